/*
 * Shows the special award screen, whose content depends on the stage returned by AwardHelper. It
 * shows either a scrolling message or a table of target, today's and total MVPA. A button that
 * switches between the two appears only in the Game1 stage when the intent allows progress and no
 * school award is held. onCreate hides everything, then the stage switch reveals what applies.
 */
package hk.com.drasalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.helper.AwardHelper;
import hk.com.drasalin.utils.DateUtil;

import java.util.Date;

public class AwardSpecialProgressActivity extends BaseActivity {
    private final static String TAG = "AwardSpecialProgressActivity";

    @Bind(R.id.progress_container)      TableLayout progressLayout;
    @Bind(R.id.progress_target_mvpa)    TextView progressTargetMvpa;
    @Bind(R.id.progress_today_mvpa)     TextView progressTodayMvpa;
    @Bind(R.id.progress_total_mvpa)     TextView progressTotalMvpa;

    @Bind(R.id.intro_message)           TextView introMessage;
    @Bind(R.id.to_intro_btn)            Button toIntroButton;


    /**
     * Tracks which view the toggle button currently shows; true means the progress table.
     */
    boolean showingProgress = false;
    /**
     * Read from the "can_show_progress" intent extra; stays false when the extra or the intent is
     * absent.
     */
    boolean canShowProgress = false;

    /*
	 ******************************************************************************************************
	 * BUTTON CLICK
	 ******************************************************************************************************
	 */
    @OnClick(R.id.to_intro_btn)
    public void introButtonClicked() {
        // The figures are refreshed each time the table becomes visible. The button text then
        // names the other view, so the intro label appears while progress is shown.
        showingProgress = !showingProgress;
        if (showingProgress) {
            updateProgressDetails();
        }
        toIntroButton.setText(showingProgress ? R.string.y2023_special_intro : R.string.y2023_special_progress);
        progressLayout.setVisibility(showingProgress ? View.VISIBLE : View.INVISIBLE);
        introMessage.setVisibility(showingProgress ? View.INVISIBLE : View.VISIBLE);
    }

    @OnClick(R.id.progress_close_btn)
    public void onCloseButtonClicked() {
        finish();
    }


    /*
	 ******************************************************************************************************
	 * BASE ACTIVITY LIFE CYCLE
	 ******************************************************************************************************
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_easter_special_progress);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            canShowProgress = intent.getBooleanExtra("can_show_progress", false);
        }

        // Everything starts hidden, with the button GONE so it takes no space. Only the Game1
        // progress case makes the button visible.
        progressLayout.setVisibility(View.INVISIBLE);
        introMessage.setVisibility(View.INVISIBLE);
        toIntroButton.setVisibility(View.GONE);

        AwardHelper.LCSDEasterAwardSpecialStage specialStage = AwardHelper.getLCSDEasterAwardStage();
        boolean hasSchoolAward = AwardHelper.hasSchoolAwardSpecial(2);

        switch (specialStage) {
            // After the game ends the screen shows only a message, congratulation or failure,
            // depending on the school award.
            case GameEnd:
                if (hasSchoolAward) {
                    introMessage.setText(R.string.y2023_special_congrat_text);
                } else {
                    introMessage.setText(R.string.y2023_special_failed_text);
                }
                introMessage.setVisibility(View.VISIBLE);
                break;
            // An existing award wins over progress. Without one, the table shows only if the
            // intent allowed it, and otherwise the 1b promotion text shows.
            case Game1:
                // show progress
                if (hasSchoolAward) {
                    introMessage.setText(R.string.y2023_special_congrat_text);
                    introMessage.setVisibility(View.VISIBLE);
                } else if (canShowProgress) {
                    progressLayout.setVisibility(View.VISIBLE);
                    updateProgressDetails();
                    showingProgress = true;
                    toIntroButton.setVisibility(View.VISIBLE);

                } else {
                    introMessage.setText(R.string.y2023_special_promotion_1b_text);
                    introMessage.setVisibility(View.VISIBLE);
                }
                break;

            // The two promotion stages show only their fixed text, whatever the award state.
            case Promotion1A:
                introMessage.setText(R.string.y2023_special_promotion_1a_text);
                introMessage.setVisibility(View.VISIBLE);
                break;
            case Promotion1B:
                introMessage.setText(R.string.y2023_special_promotion_1b_text);
                introMessage.setVisibility(View.VISIBLE);
                break;
        }

        // Lets the message scroll inside its TextView when the text is longer than the view.
        introMessage.setMovementMethod(new ScrollingMovementMethod());

    }


    /*
	 ******************************************************************************************************
	 * PROGRESS
	 ******************************************************************************************************
	 */

    public void updateProgressDetails() {
        // The target comes from the stored personal info and today's MVPA is counted from the
        // start of the current day. Each number is shown as a plain integer string.
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();

        int target = AwardHelper.getSpecialAwardTarget(personalInfo);
        progressTargetMvpa.setText(Integer.toString(target));


        int todayMVPA = AwardHelper.mvpa(DateUtil.getStartOfTheDay(new Date()));
        progressTodayMvpa.setText(Integer.toString(todayMVPA));


        int totalMvpa = AwardHelper.getTotalMvpa();
        progressTotalMvpa.setText(Integer.toString(totalMvpa));
    }

}
