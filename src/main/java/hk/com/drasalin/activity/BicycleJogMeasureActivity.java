/*
 * Hosts one measurement fragment, chosen from the intent's measure type and session id, and opens
 * exercise detail when the fragment reports the session complete. Bicycle uses the bicycle
 * fragment; jogging, running and hiking use the jogging fragment but first need an active device,
 * or an alert leads to pair-type selection. Any other type is logged and the activity finishes.
 * The event bus is registered only between onResume and onPause.
 */
package hk.com.drasalin.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.customInterface.SessionCompletedListener;
import hk.com.drasalin.fragment.BaseBikeJogMeasureFragment;
import hk.com.drasalin.fragment.BicycleMeasureFragment;
import hk.com.drasalin.fragment.JoggingMeasureFragment;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

@SuppressLint("LongLogTag")
public class BicycleJogMeasureActivity extends BaseActivity implements SessionCompletedListener {
	/**
	 * Tag under which the chosen fragment replaces the content container.
	 */
	public static final String measurementFragTag = "measurementFragTag";
	public static final String EXTRA_MEASURE_TYPE = "measure_type";
	public static final int EXTRA_BICYCLE_MESAURE = 1;
	public static final int EXTRA_JOGGING_MESAURE = 2;
	public static final int EXTRA_RUNNING_MESAURE = 3;
	public static final int EXTRA_HIKING_MESAURE = 4;
	private static final String TAG ="BicycleJogMeasureActivity";
	/**
	 * Set in showMeasureFragment and reused by sessionCompleted to choose the history status.
	 */
	private int measureType;

	BaseBikeJogMeasureFragment fragment;
	private void showMeasureFragment(){
		// -1 when the intent carries no session id; passed to the fragment unchanged.
		long sessionId = getIntent().getLongExtra("sessionId", -1);
		Bundle bundle = new Bundle();
		bundle.putLong("sessionId", sessionId);
		// A missing type defaults to bicycle.
		measureType = getIntent().getIntExtra(EXTRA_MEASURE_TYPE, EXTRA_BICYCLE_MESAURE);
		bundle.putInt(EXTRA_MEASURE_TYPE, measureType);

		if(measureType == EXTRA_BICYCLE_MESAURE){
			fragment = new BicycleMeasureFragment();
		} else if(measureType == EXTRA_JOGGING_MESAURE || measureType == EXTRA_RUNNING_MESAURE || measureType == EXTRA_HIKING_MESAURE){
				fragment = new JoggingMeasureFragment();
				// Checked after creating the fragment but before attaching it; returning here
				// leaves it unattached while the alert is up.
				if (DataManager.getDataManager().getActiveArchonDevice() == null) {
					showNoDeviceAlert(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(BicycleJogMeasureActivity.this, SelectPairTypeActivity.class));
							// Finishing means back from pair selection does not return to this
							// screen.
							finish();
						}
					});
					return;
				}

		} else{
			Log.e(TAG, "showMeasureFragment: illegal  measureType " + measureType );
			finish();
			return;
		}

		fragment.setArguments(bundle);
		// Makes this activity the listener whose sessionCompleted opens the detail screen.
		fragment.setSessionCompletedListener(this);
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.biking_measure_content, fragment, measurementFragTag);
				fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed(){
		// Only forwards to the fragment; super.onBackPressed is not called here, so leaving
		// depends on the fragment.
		fragment.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure_biking);
		ButterKnife.bind(this);

		showMeasureFragment();
	}

	@Override
	public void onPause() {
		super.onPause();
		Util.getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregister in onPause, so events reach this activity only while it is in the
		// foreground.
		Util.getEventBus().register(this);
	}

	@Override
	public void sessionCompleted() {
		Intent toHistoryList = new Intent(BicycleJogMeasureActivity.this, ExerciseDetailActivity.class);
		// Maps bicycle to 1, hiking to 10, running to 8, and jogging or anything else to 0; the
		// item position is always 0.
		if(measureType == EXTRA_BICYCLE_MESAURE){
			toHistoryList.putExtra("HISTORY_LIST_STATUS", 1);
		} else if(measureType == EXTRA_HIKING_MESAURE){
			toHistoryList.putExtra("HISTORY_LIST_STATUS", 10);
		} else if(measureType == EXTRA_RUNNING_MESAURE){
			toHistoryList.putExtra("HISTORY_LIST_STATUS", 8);
		} else toHistoryList.putExtra("HISTORY_LIST_STATUS", 0);
		toHistoryList.putExtra("HISTORY_ITEM_POS", 0);
		startActivity(toHistoryList);
		finish();
	}
}
