/*
 * Guidance screen that lists every achievement level and, for school-2 users inside the campaign
 * period, a second list of ten parent-children targets. onCreate inflates the layout, binds the
 * two annotated views through ButterKnife and then runs initViews: it finds the main list, styles
 * the header and builds both lists. onConfigurationChanged clears both lists and builds them
 * again. The screen is on the event bus only between onResume and onPause.
 */
package hk.com.drasalin.activity;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.mikephil.charting.utils.Utils;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.User;
import hk.com.drasalin.model.Achievement;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.GameDataHelper;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.MaskView;

import java.util.List;

public class AISportGameGuidanceActivity extends BaseActivity {
    LayoutInflater inflater;
    LinearLayout menuList;
    ImageView mainIv;
    LinearLayout bgLayout;
    TextView headLine;

    /**
     * Replaced by the helper's list each time fulfillLevelList runs.
     */
    List<Achievement> achievements;

    @Bind(R.id.parent_children_game_level_list)
    LinearLayout parentChildrenGameLevelList;

    @Bind(R.id.title_parent)
    TextView conditionListTitle;

    /**
     * Appends one level_list_cell per achievement to menuList and, when the campaign check passes,
     * ten more to parentChildrenGameLevelList. Rows are only appended, so a rebuild must clear
     * both containers first.
     */
    private void fulfillLevelList() {
        GameDataHelper gameDataHelper = GameDataHelper.sharedInstance();
        // Achievements are regenerated before the helper's list is read, so each build uses a
        // freshly generated list.
        gameDataHelper.generateAchievements();
        achievements = gameDataHelper.achievements;

        int levelNum = achievements.size();
        for (int i = 0; i < levelNum; i++) {
            Achievement achievement = achievements.get(i);

            // Inflated with a null parent, so the cell's own root layout attributes are dropped
            // and addView gives it default LayoutParams.
            RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.level_list_cell, null);
            TextView levelNumTv = cell.findViewById(R.id.level_index);
            TextView levelDescription = cell.findViewById(R.id.level_description);

            levelNumTv.setText(getIndexString(achievement));
            levelDescription.setText(achievement.getDescription());

            menuList.addView(cell);
        }

        // parent-children view
        boolean isSchool2UserInSchool2CampaignPeriod = DataManager.getDataManager().isSchool2User() && DataManager.getDataManager().isInSchool2CampaignPeriod();
        // If either condition is false, the second list is left with the visibility the layout
        // gives it.
        if (isSchool2UserInSchool2CampaignPeriod) {
            // parent-children summary title and the summary list
            parentChildrenGameLevelList.setVisibility(View.VISIBLE);

            // A null category counts as 0. Like any value other than 1, it picks the
            // secondary-target title.
            int category = User.getUser().category == null ? 0 : User.getUser().category;
            int categoryTitleStrId = category == 1 ? R.string.ai_sport_physical_activity_parent_children_primary_target : R.string.ai_sport_physical_activity_parent_children_secondary_target;
            conditionListTitle.setText(categoryTitleStrId);

            // Always ten rows. Row i pairs the level_index_i label with description entry i - 1,
            // so the description array needs at least ten entries.
            for (int i = 1; i <= 10; i++) {
                RelativeLayout parentChildrenLevelListCell = (RelativeLayout) inflater.inflate(R.layout.level_list_cell, null);
                TextView levelNumTv = parentChildrenLevelListCell.findViewById(R.id.level_index);
                TextView levelDescription = parentChildrenLevelListCell.findViewById(R.id.level_description);

                // getIdentifier returns 0 when no level_index_i string exists, and getString(0)
                // then throws.
                int levelNumIdentifier = this.getResources().getIdentifier("level_index_" + i , "string", this.getPackageName());
                levelNumTv.setText(getString(levelNumIdentifier));
                String levelDescText = GameDataHelper.sharedInstance().getParentChildrenAchievementsDescription()[i - 1];
                levelDescription.setText(levelDescText);
                parentChildrenGameLevelList.addView(parentChildrenLevelListCell);
            }
        }
    }

    /**
     * Maps the achievement's level to the string named by it. For example, level 3 looks up
     * level_index_3 and returns that text.
     */
    private String getIndexString(Achievement achievement) {
        int levelIndex = achievement.getLevel();
        int identifier = this.getResources().getIdentifier("level_index_" + levelIndex, "string", this.getPackageName());
        return getString(identifier);
    }

    /**
     * Sets the header typeface and, once the top image has been laid out, adds a MaskView sized to
     * that image into bgLayout.
     */
    private void initHeader() {
        headLine = findViewById(R.id.text_header);
        Typeface typefaceHead = Util.getHeaderTypeface(this);
        headLine.setTypeface(typefaceHead);

        mainIv = findViewById(R.id.top_bg);
        bgLayout = findViewById(R.id.bg_layout);

        final MaskView maskView = new MaskView(this);

        // post runs after layout. Read directly in onCreate, the measured width and height would
        // still be 0.
        mainIv.post(() -> {
            int height = mainIv.getMeasuredHeight();
            int width = mainIv.getMeasuredWidth();
            int startX = mainIv.getLeft();

            // 36 dp is converted to pixels using the screen density, e.g. 72 px at density 2, and
            // passed to the mask as its radius.
            float radius = Utils.convertDpToPixel(36);
            maskView.setRectLocation(startX, 0, width, height, radius);
            maskView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            bgLayout.addView(maskView);
        });
    }

    private void initViews() {
        mappingViews();
        initHeader();
        fulfillLevelList();
    }

    private void mappingViews() {
        menuList = findViewById(R.id.game_level_list);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs the list build again on a configuration change, replacing the rows already
        // shown.
        menuList.removeAllViews();
        // Both containers are cleared because fulfillLevelList only appends rows.
        parentChildrenGameLevelList.removeAllViews();
        fulfillLevelList();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_sport_guidance);
        // Must come after setContentView, because binding looks the two annotated views up in the
        // inflated layout.
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(this);

        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // topProgressBar is inherited from BaseActivity and is reset each time the screen pauses.
        topProgressBar.setProgress(0);
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. setCurrentAty then records this screen as the
        // current activity.
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
