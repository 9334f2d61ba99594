/*
 * Hosts a HeartRateMeasureFragment and passes it the session id and exercise type taken from the
 * launching intent. It also acts as the fragment's SessionCompletedListener. Back presses go to
 * the fragment instead of closing the activity. When the fragment reports that a session is
 * complete, the activity loads the latest heart-rate related SportsSession, maps its exercise type
 * to a history list status, opens ExerciseDetailActivity for that session and finishes.
 */
package hk.com.drasalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.customInterface.SessionCompletedListener;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.fragment.HeartRateMeasureFragment;

public class HeartRateMeasureActivity extends BaseActivity implements SessionCompletedListener {
    private static final String TAG = "HeartRateMeasureAct";
    /**
     * Assigned by showMeasureFragment during onCreate. onBackPressed relies on it being set.
     */
    HeartRateMeasureFragment fragment;
    private void showMeasureFragment() {
        Intent intent = getIntent();
        // When an extra is absent, the default of -1 is passed on to the fragment unchanged.
        long sessionId = intent.getLongExtra("sessionId", -1);
        int exerciseType = intent.getIntExtra("exercise_type", -1);
        Bundle bundle = new Bundle();
        bundle.putLong("sessionId", sessionId);
        bundle.putInt("exercise_type", exerciseType);
        fragment  = new HeartRateMeasureFragment();
        fragment.setArguments(bundle);
        fragment.setSessionCompletedListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace clears whatever fragment the container already holds, so each onCreate ends with
        // exactly one fresh measuring fragment.
        transaction.replace(R.id.hr_measure_content, fragment, "hrFrag");
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_heart_rate_measure);
        ButterKnife.bind(this);
        showMeasureFragment();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes nothing here unless the fragment itself does.
        fragment.onBackPressed();
    }

    @Override
    public void sessionCompleted() {
        // A Handler created this way uses the calling thread's looper. Posting to it runs the
        // lookup and navigation after the current callback has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                SportsSession session = SportsSession.getLatestHeartrateRelatedSession();
                // maps the session's exercise type to the history list status
                int historyStatus = 3;
                // Exercise types not listed keep the default status of 3. Some types share a
                // status: 1101 and 101 both give 2.
                switch (session.exerciseType){
                    case 1101:
                        historyStatus = 2;
                        break;
                    case 1102:
                        historyStatus = 1;
                        break;
                    case 101:
                        historyStatus = 2;
                        break;
                    case 102:
                        historyStatus = 1;
                        break;
                    case 103:
                        historyStatus = 0;
                        break;
                    case 104:
                        historyStatus = 4;
                        break;
                    case 105:
                        historyStatus = 5;
                        break;
                    case 106:
                        historyStatus = 7;
                        break;
                    case 107:
                        historyStatus = 6;
                        break;
                    case 109:
                        historyStatus = 15;
                        break;
                    case 110:
                        historyStatus = 11;
                        break;
                    case 111:
                        historyStatus = 9;
                        break;
                    case 112:
                        historyStatus = 13;
                        break;
                    case 113:
                        historyStatus = 12;
                        break;
                    case 114:
                        historyStatus = 14;
                        break;
                    case 115:
                        historyStatus = 10;
                        break;
                    case 116:
                        historyStatus = 16;
                        break;

                }

                Intent intent = new Intent(HeartRateMeasureActivity.this,ExerciseDetailActivity.class);
                intent.putExtra("sessionId",session.getId());
                intent.putExtra("HISTORY_LIST_STATUS",historyStatus);
                // Position 0 selects the first item in the history list.
                intent.putExtra("HISTORY_ITEM_POS", 0);
                // 2 * 60 * 1000L is 120000 milliseconds, which is two minutes.
                intent.putExtra("Minimum Break Duration",2*60*1000L);

                startActivity(intent);
                // Finishing here means going back from the detail screen does not return to the
                // measurement screen.
                finish();
            }
        });
    }
}
