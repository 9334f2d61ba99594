/*
 * Game record screen showing the player's current level and a list of completed levels, each with
 * a medal, description and finish date. onCreate inflates the layout, then initViews finds the
 * views, gives the three character images one drawable, adds the header mask and builds the list
 * once. Level data comes from GameData and the shared GameDataHelper, and nothing is listed unless
 * GameDataHelper.hasStartedGame is true. The event bus is registered only between onResume and
 * onPause.
 */
package hk.com.drasalin.activity;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.utils.Utils;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.GameData;
import hk.com.drasalin.helper.AwardLevelHelper;
import hk.com.drasalin.model.Achievement;
import hk.com.drasalin.model.GameDataHelper;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.MaskView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AISportGameRecordActivity extends BaseActivity {
    LayoutInflater inflater;
    LinearLayout recordList;
    ImageView mainIv;
    TextView curLevelNum;
    TextView curLevelDesc;
    TextView curLevelStatus;
    LinearLayout bgLayout;
    TextView headLine;
    /**
     * Filled by mappingViews with the three character views, which setCharViews all give the same
     * drawable.
     */
    List<ImageView> charImageViews = new ArrayList<>();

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

    private void initListView() {
        // With no game started, the list stays empty and the current-level labels keep their
        // layout text.
        if (GameDataHelper.hasStartedGame()) {
            GameDataHelper gameDataHelper = GameDataHelper.sharedInstance();
            // Finish dates are keyed by level number, starting at 1.
            HashMap<Integer, Date> completedLevelList = gameDataHelper.getFinishedDateList();
            ArrayList<Achievement> achievements = gameDataHelper.achievements;

            DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            GameData gameData = GameData.getGameData();
            // Caps the loop at 10 levels. A currentLevel of 0 or less skips the loop and leaves
            // the current-level labels unset.
            int maxLoopTime = Math.min(gameData.currentLevel, 10);
            for (int i = 1; i <= maxLoopTime; i++) {
                Date finishDate = completedLevelList.get(i);

                // the level in progress is not listed as done, unless every level has been passed
                if (i == maxLoopTime && gameData.currentLevel != 11) {
                    // hide it
                } else {
                    RelativeLayout listCell = (RelativeLayout) inflater.inflate(R.layout.record_list_done_cell, null);
                    ImageView levelIndexImage = listCell.findViewById(R.id.level_index);
                    TextView levelNameTv = listCell.findViewById(R.id.level_name);
                    TextView levelCompletedDate = listCell.findViewById(R.id.level_completed_date);
                    Drawable drawable = AwardLevelHelper.getMedalDrawable(this, i);
                    levelIndexImage.setImageDrawable(drawable);
                    // The achievements list is 0-based, so level i uses index i - 1.
                    levelNameTv.setText(achievements.get(i - 1).getDescription());
                    // A level with no recorded finish date shows an empty date.
                    levelCompletedDate.setText(finishDate == null ? "" : df.format(finishDate));
                    recordList.addView(listCell);
                }

                // The current-level labels are set once, on the last pass of the loop.
                if (i == maxLoopTime) {
                    // if the current level has been completed today, stay at the last complete level
                    // otherwise move to the new level.
                    int newLevelIndex = i;
                    Date today = new Date();
                    Date lastCheckingDate = gameData.lastCheckingTime;
                    // For example, at level 5 with the last check earlier today the labels show
                    // level 4, while a check on an earlier day shows 5. Level 1 never steps back,
                    // so the index used below stays at least 0.
                    if (i > 1 && DateUtil.getStartOfTheDay(lastCheckingDate).equals(DateUtil.getStartOfTheDay(today))) {
                        newLevelIndex = i - 1;
                    }
                    curLevelNum.setText(Util.getLevelIndexNumString(this, newLevelIndex));
                    curLevelDesc.setText(achievements.get(newLevelIndex - 1).getDescription());
                }
            }
        }
    }

    private void initViews() {
        mappingViews();
        setFontStyle();
        setCharViews();
        initHeader();
        initListView();
    }

    private void mappingViews() {
        recordList = findViewById(R.id.record_list);
        curLevelNum = findViewById(R.id.cur_level_num);
        curLevelDesc = findViewById(R.id.cur_level_desc);
        curLevelStatus = findViewById(R.id.cur_level_status);
        charImageViews.add((ImageView) findViewById(R.id.char1));
        charImageViews.add((ImageView) findViewById(R.id.char2));
        charImageViews.add((ImageView) findViewById(R.id.char3));
    }

    /**
     * Resolves the user's image name to a drawable id once and sets that id on all three character
     * views.
     */
    private void setCharViews() {
        String staticImageResName = Util.getUserStaticImageResName();
        int staticImageResId = getResources().getIdentifier(staticImageResName, "drawable", getPackageName());
        for (ImageView view : charImageViews) {
            view.setImageResource(staticImageResId);
        }
    }

    private void setFontStyle() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_sport_record);
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(this);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // topProgressBar is inherited from BaseActivity and reset each time the screen pauses.
        topProgressBar.setProgress(0);
        // Paired with the register in onResume, so bus events reach this screen only while it is
        // in the foreground.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);
    }
}
