/*
 * Hosts a RopeMeasureFragment for the session id passed in the "sessionId" extra. The activity
 * acts as the fragment's completion listener: when the session completes, it opens
 * ExerciseDetailActivity and finishes. Back presses go to the fragment first, and the activity
 * only goes back when the fragment agrees. The activity is registered on the event bus only while
 * it is resumed.
 */
package hk.com.drasalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.customInterface.SessionCompletedListener;
import hk.com.drasalin.fragment.RopeMeasureFragment;
import hk.com.drasalin.utils.Util;

public class RopeMeasureActivity extends BaseActivity implements SessionCompletedListener {
    private static final String TAG = "RopeMeasureActivity";
    public static final String measurementFragTag = "measurementFragTag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope_measure);
        ButterKnife.bind(this);
        showMeasureFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.getEventBus().unregister(this);
    }

    private void showMeasureFragment() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent, and that value is passed to the fragment
        // unchanged.
        long sessionId = intent.getLongExtra("sessionId", -1);

        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);

        RopeMeasureFragment fragment = new RopeMeasureFragment();
        fragment.setArguments(args);
        fragment.setSessionCompletedListener(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag is how onBackPressed finds this fragment again later.
        ft.replace(R.id.rope_measure_content, fragment, measurementFragTag);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        RopeMeasureFragment myFragment = (RopeMeasureFragment)getSupportFragmentManager().findFragmentByTag(measurementFragTag);
        // The activity goes back only when the fragment's onBackPressed returns true. If the
        // fragment is missing or hidden, the press is only logged and the screen stays.
        if (myFragment != null && myFragment.isVisible()) {
            if(myFragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            Log.e(TAG, "onBackPressed: myFragment == null || !myFragment.isVisible() ");
        }
    }

    @Override
    public void sessionCompleted() {
        Intent intent = new Intent(RopeMeasureActivity.this, ExerciseDetailActivity.class);
        intent.putExtra("HISTORY_LIST_STATUS", 2);
        intent.putExtra("HISTORY_ITEM_POS", 0);
        startActivity(intent);

        // Finishing removes the measurement screen, so back from the detail screen does not return
        // to it.
        finish();
    }
}
