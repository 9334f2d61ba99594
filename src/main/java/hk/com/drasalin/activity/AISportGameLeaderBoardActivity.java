/*
 * Leaderboard screen that shows one of three rankings, chosen by the LEADERBOARD_TYPE intent extra
 * and defaulting to inter-school. onCreate registers on the event bus, reads the type, sets the
 * title, picture and which view is visible, then asks NetworkManager for that ranking. The school
 * board shows a scroll view whose rows initListView builds from a list of GameRanking. The parent
 * and inter-school boards show a WebView that the HTML result event fills. Both result handlers
 * run on the main thread, and the bus stays registered until onDestroy.
 */
package hk.com.drasalin.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.github.mikephil.charting.utils.Utils;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.GameRanking;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.MaskView;

import java.util.ArrayList;
import java.util.List;

public class AISportGameLeaderBoardActivity extends BaseActivity {
    private static final String TAG = "AISportGameLeaderBoardA";

    /**
     * Intent extra key for the board type. Its value should be one of the three constants below;
     * any other value matches no switch case, so no title is set, both views stay visible and
     * nothing is fetched.
     */
    public static String LEADERBOARD_TYPE = "LeaderBoardType";

    public final static int INTER_SCHOOL_LEADERBOARD = 1;
    public final static int SCHOOL_LEADERBOARD = 2;
    public final static int PARENT_LEADERBOARD = 3;

    LayoutInflater inflater;
    LinearLayout recordList;
    ImageView mainIv;
    ImageView charImageView;
    LinearLayout bgLayout;
    TextView headLine;
    ScrollView leaderboardScrollView;
    WebView leaderboardWebView;
    TextView leaderBoardTitle;
    /**
     * Keeps INTER_SCHOOL_LEADERBOARD when the intent carries no extra.
     */
    int currentLeaderBoardType = INTER_SCHOOL_LEADERBOARD;

    /**
     * Cleared and refilled by each rankings event. Each entry becomes a heading cell followed by
     * its rows.
     */
    private List<GameRanking> mRankings = new ArrayList<>();

    /**
     * Adds one full-width heading using only the first heading of the ranking.
     */
    private void addFullWidthHeadingCell(GameRanking ranking) {
        ConstraintLayout cell = (ConstraintLayout) inflater.inflate(R.layout.leaderboard_list_single_title_cell, null);
        TextView headingTextView = cell.findViewById(R.id.heading);
        int currentLanguageId = Util.getCurrentLanguage();
        // Language ids 0 and 1 select the Chinese headings; any other id selects English. The same
        // test is used in the other cell builders.
        if (currentLanguageId != 1 && currentLanguageId != 0) {
            headingTextView.setText(ranking.getHeadingsEn().get(0));
        } else {
            headingTextView.setText(ranking.getHeadingsZh().get(0));
        }
        recordList.addView(cell);
    }

    /**
     * Shows column 0 of the row formatted through ai_sport_ranking_no. It reuses the full-width
     * heading layout but sets a left margin in code so the line is indented.
     */
    private void addCurrentRankCell(List<String> row) {
        ConstraintLayout cell = (ConstraintLayout) inflater.inflate(R.layout.leaderboard_list_single_title_cell, null);
        TextView headingTextView = cell.findViewById(R.id.heading);
        // The cast requires the heading's parent in this layout to be a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)headingTextView.getLayoutParams();
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.ai_sport_medium_margin);
        layoutParams.setMargins(leftMargin,0,0,0);
        headingTextView.setLayoutParams(layoutParams);
        headingTextView.setText(getResources().getString(R.string.ai_sport_ranking_no, row.get(0)));
        recordList.addView(cell);
    }

    /**
     * Two-column heading built from headings 0 and 1, so the ranking needs at least two headings
     * in the chosen language.
     */
    private void addHeadingCell(GameRanking ranking) {
        RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.leaderboard_list_title_cell, null);
        TextView headingTextView1 = cell.findViewById(R.id.heading1);
        TextView headingTextView2 = cell.findViewById(R.id.heading2);

        int currentLanguageId = Util.getCurrentLanguage();
        if (currentLanguageId != 1 && currentLanguageId != 0) {
            headingTextView1.setText(ranking.getHeadingsEn().get(0));
            headingTextView2.setText(ranking.getHeadingsEn().get(1));
        } else {
            headingTextView1.setText(ranking.getHeadingsZh().get(0));
            headingTextView2.setText(ranking.getHeadingsZh().get(1));
        }

        recordList.addView(cell);
    }

    /**
     * Adds one multi-line cell per data row. Each row needs five values: index, English name,
     * Chinese name, and two values shown after headings 1 and 2. The ranking therefore needs three
     * headings.
     */
    private void addProgressCell(GameRanking ranking) {
        for (List<String> row : ranking.getData()) {
            ConstraintLayout cell = (ConstraintLayout) inflater.inflate(R.layout.leaderboard_list_multiline_cell, null);
            TextView levelIndex = cell.findViewById(R.id.level_num);
            TextView orgName = cell.findViewById(R.id.school_name);
            TextView rankName = cell.findViewById(R.id.level_name);
            TextView targetDate = cell.findViewById(R.id.count);

            boolean en = false;
            int currentLanguageId = Util.getCurrentLanguage();
            if (currentLanguageId != 1 && currentLanguageId != 0) {
                en = true;
            } else {
                en = false;
            }

            levelIndex.setText(row.get(0));
            orgName.setText(en ? row.get(1) : row.get(2));
            // The %s%s format joins the heading and the value with no separator between them.
            rankName.setText(String.format("%s%s", en ? ranking.getHeadingsEn().get(1) : ranking.getHeadingsZh().get(1), row.get(3)));
            targetDate.setText(String.format("%s%s", en ? ranking.getHeadingsEn().get(2) : ranking.getHeadingsZh().get(2), row.get(4)));
            recordList.addView(cell);
        }
    }

    /**
     * Row columns are rank, English name, Chinese name and value. In English, the row "1", "East",
     * "West", "500" shows "1 East" with 500 beside it.
     */
    private void addSchoolRankingCell(List<String> row) {
        RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.leaderboard_list_cell, null);
        TextView rankName = cell.findViewById(R.id.level_name);
        TextView rankValue = cell.findViewById(R.id.level_num);

        String schoolName = "";
        int currentLanguageId = Util.getCurrentLanguage();
        if (currentLanguageId != 1 && currentLanguageId != 0) {
            schoolName = row.get(1);
        } else {
            schoolName = row.get(2);
        }
        rankName.setText(String.format("%s %s", row.get(0), schoolName));

        rankValue.setText(row.get(3));
        recordList.addView(cell);
    }

    /**
     * Uses columns 1 and 3 whatever the language, and leaves out the rank in column 0.
     */
    private void addYourRankingCell(List<String> row) {
        RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.leaderboard_list_cell, null);
        TextView rankName = cell.findViewById(R.id.level_name);
        TextView rankValue = cell.findViewById(R.id.level_num);
        rankName.setText(row.get(1));
        rankValue.setText(row.get(3));
        recordList.addView(cell);
    }

    /**
     * Only starts the request; results arrive later through the onEventMainThread handlers. An
     * unknown type requests nothing.
     */
    private void fetchData() {
        switch (currentLeaderBoardType) {
            case SCHOOL_LEADERBOARD: {
                NetworkManager.getInstance().fetchGameSchoolLeaderBoard();
                break;
            }
            case PARENT_LEADERBOARD: {
                NetworkManager.getInstance().fetchGameParentChildrenLeaderBoard();
                break;
            }
            case INTER_SCHOOL_LEADERBOARD: {
                NetworkManager.getInstance().fetchGameInterSchoolLeaderBoard();
                break;
            }
        }
    }

    private void initHeader() {
        headLine = findViewById(R.id.text_header);
        Typeface typefaceHead = Util.getHeaderTypeface(this);
        headLine.setTypeface(typefaceHead);

        mainIv = findViewById(R.id.top_bg);
        bgLayout = findViewById(R.id.bg_layout);

        final MaskView maskView = new MaskView(this);

        mainIv.post(() -> {
            int height = mainIv.getMeasuredHeight();
            int width = mainIv.getMeasuredWidth();
            int startX = mainIv.getLeft();

            float radius = Utils.convertDpToPixel(36);
            maskView.setRectLocation(startX, 0, width, height, radius);
            maskView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            bgLayout.addView(maskView);
        });
    }

    /**
     * Routes each ranking by its first English heading, whatever the display language. Three known
     * headings get a full-width heading and all others a two-column one. Rows are then added as
     * "Your Rank" rows, progress rows, the first row only, none, or school rows. Matching uses the
     * exact text, so a heading that differs in any character falls to the default branches.
     */
    private void initListView() {
        for (GameRanking ranking : mRankings) {
            String headingEn = ranking.getHeadingsEn().get(0);
            if (headingEn.equals("Fastest Group Reach Level 10") || headingEn.equals("School Rank:") || headingEn.equals("Highest Group Daily Steps")) {
                addFullWidthHeadingCell(ranking);
            } else {
                addHeadingCell(ranking);
            }

            if (headingEn.equals("Your Rank")) {
                for (List<String> row : ranking.getData()) {
                    addYourRankingCell(row);
                }
            } else if (headingEn.equals("Fastest Group Reach Level 10")){
                addProgressCell(ranking);
            } else if (headingEn.equals("Highest Group Daily Steps")){
                List<List<String>> rows = ranking.getData();
                // Only row 0 is shown, so this ranking must have at least one row or get(0)
                // throws.
                addCurrentRankCell(rows.get(0));
            } else if (headingEn.equals("School Rank:")){
                // Only the "School Rank:" heading is shown, no rows.
            } else {
                for (List<String> row : ranking.getData()) {
                    addSchoolRankingCell(row);
                }
            }
        }
    }

    /**
     * mappingViews must run first, because setCharImage writes into the views it finds.
     */
    private void initViews() {
        mappingViews();
        setCharImage();
        initHeader();
    }

    private void mappingViews() {
        leaderboardScrollView = findViewById(R.id.leaderboard_scrollview);
        leaderboardWebView = findViewById(R.id.leaderboard_webview);
        charImageView = findViewById(R.id.character_image);
        recordList = findViewById(R.id.record_list);
        leaderBoardTitle = findViewById(R.id.leaderboard_title);
        // The school board keeps the scroll view and hides the WebView; the other two boards do
        // the reverse.
        switch (currentLeaderBoardType) {
            case SCHOOL_LEADERBOARD: {
                leaderboardWebView.setVisibility(View.GONE);
                break;
            }
            case PARENT_LEADERBOARD: {
                leaderboardScrollView.setVisibility(View.GONE);
                break;
            }
            case INTER_SCHOOL_LEADERBOARD: {
                leaderboardScrollView.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Sets the title and picture for the board. For the school board, gender 1 picks the female
     * pictures and anything else the male ones. An age over 30 picks the adult picture, so age 31
     * gives record_woman or record_man, and age 30 gives record_girl or record_boy.
     */
    private void setCharImage() {
        switch (currentLeaderBoardType) {
            case SCHOOL_LEADERBOARD: {
                leaderBoardTitle.setText(R.string.school_leaderboard);
                PersonalInfo person = PersonalInfo.getPersonInfo();
                int age = Util.getAge(DateUtil.toBirthdayDate(person.birthday));
                if (person.gender == 1) {
                    charImageView.setImageResource(age > 30 ?
                            R.drawable.record_woman :
                            R.drawable.record_girl);
                } else {
                    charImageView.setImageResource(age > 30 ?
                            R.drawable.record_man :
                            R.drawable.record_boy);
                }

                break;
            }
            case PARENT_LEADERBOARD: {
                leaderBoardTitle.setText(R.string.parent_leaderboard);
                charImageView.setImageResource(R.drawable.howto_family);
                break;
            }
            case INTER_SCHOOL_LEADERBOARD: {
                leaderBoardTitle.setText(R.string.inter_school_leaderboard);
                charImageView.setImageResource(R.drawable.howto_family);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_sport_leaderboard);
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(this);
        // Registered before fetchData sends the request and kept until onDestroy, so results that
        // arrive while the screen is paused still reach it.
        Util.getEventBus().register(this);
        // Read before initViews and fetchData, since both switch on it.
        currentLeaderBoardType = getIntent().getIntExtra(LEADERBOARD_TYPE, currentLeaderBoardType);
        initViews();
        fetchData();
    }

    @Override
    public void onDestroy() {
        Util.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Replaces the stored rankings and builds rows from them. recordList is not cleared here, so
     * each event's rows are added after any already shown.
     */
    public void onEventMainThread(NetworkRequestResultEvents.GameRankingsResultEvent event) {
        mRankings.clear();
        mRankings.addAll(event.gameRankingList);
        initListView();
    }

    public void onEventMainThread(NetworkRequestResultEvents.GameRankingsHtmlResultEvent event) {
        // Shows the HTML string directly, with no base URL and UTF-8 encoding.
        leaderboardWebView.loadDataWithBaseURL(null, event.htmlResponse, "text/html", "UTF-8", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // topProgressBar is inherited from BaseActivity and reset to 0 whenever the screen pauses.
        topProgressBar.setProgress(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        ArchonApplication.getInstance().setCurrentAty(this);
    }
}
