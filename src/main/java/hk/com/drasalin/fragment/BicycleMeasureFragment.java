/*
 * Runs the cycling measurement screen: it obtains location and Bluetooth permissions, keeps a bike
 * sensor connected through BikingBLEManager, and turns cumulative wheel and crank counts into
 * distance, speed, cadence and per-minute stored records. Readings arrive as BicycleReadingEvent
 * on the event bus; the handler sanitizes them, keeps the two newest in recentReadings, and
 * advances totalWheelVal from a per-period baseline. calcKPH and calcRPM smooth speed and cadence
 * from those two readings, refreshSpecialUI animates the dials and labels, and
 * recordTimerSaveRecord or saveEndRecordIfNeeded store deltas since the previous record. The
 * prev*, lastRecord* and periodStart* fields are shared by all of these, so initSpecialValues or
 * initValuesWithSession must set them before readings are counted.
 */
package hk.com.drasalin.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AA01.AA01HeartRateMeasureActionJob;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.biking.BikingBLEManager;
import hk.com.drasalin.ble.events.BicycleReadingEvent;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.BicycleData;
import hk.com.drasalin.database.GPSData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.helper.PermissionHelper;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@SuppressLint("LongLogTag")
@RuntimePermissions
public class BicycleMeasureFragment extends BaseBikeJogMeasureFragment {
    private static final String TAG = "BicycleMeasureFragment";

    /**
     * recentReadings is trimmed to this size, so calcKPH and calcRPM compare the two newest
     * accepted readings.
     */
    private static final int CACHE_READINGS_COUNT = 2;
    public List<BicycleReadingEvent> recentReadings = new ArrayList<>();
    /**
     * Set only by the connection-status event. startSessionClicked refuses to start while it is
     * false.
     */
    private boolean speedDeviceConnected = false;

    private static final long BIKE_AUTO_PAUSE_DURATION = 10 * 1000; // 10s
    /**
     * Also used by initValuesWithSession to end, rather than resume, a restored session whose last
     * activity is at least this old.
     */
    private static final long BIKE_AUTO_END_SESSION_DURATION = 120 * 60 * 1000; // 2 hours
    /**
     * A speed or cadence above zero is forced to 0 once its raw count has not changed for longer
     * than this.
     */
    private static final long BIKE_READING_CHANGE_TOLERANCE = 5 * 1000; // 5s

    /**
     * Sensor event times count in 1/1024 s: a difference of 1024 is 1000 ms in
     * milliSecondFromBikingEventTime.
     */
    private static final int BIKE_CLOCK_PER_SECOND = 1024;
    /**
     * Upper bound for wheel counts, 4294967295, passed to calcIncrement.
     */
    private static final long BIKE_WHEEL_MAX = new Double(Math.pow(2, 32) - 1).longValue();
    /**
     * Largest 16-bit crank count, 65535. The reading handler adds BIKE_CRANK_MAX + 1 to unwrap a
     * crank counter that rolled over.
     */
    private static final int BIKE_CRANK_MAX = new Double(Math.pow(2, 16) - 1).intValue();
    /**
     * 65536 is added to a negative event-time difference, so a wrapped 16-bit event clock still
     * gives a positive interval.
     */
    private static final int BIKE_MAX_CLOCK = new Double(Math.pow(2, 16)).intValue();

    // Store our previous speed sensor value so as to calculate the difference in
    // the next update.
    public long prevWheelValue;

    // Store our previous crank sensor value so as to calculate the difference in
    // the next update
    public long prevCrankValue;

    /**
     * Event times of the last accepted reading. A rejected reading is given these instead of its
     * own, so its interval does not advance.
     */
    public long prevWheelTime;
    public long prevCrankTime;

    // Sum of the wheel cycle counts
    public long totalWheelVal;

    // Wheel circumference in m
    private float circumference;

    // RPM speed value
    private float rpmVal;

    /**
     * lastRecordWheelTotal is totalWheelVal at the last saved record. lastWheelRecordReading and
     * lastCrankRecordVal are the raw counts at that save and stay -1 until the first per-minute
     * save. periodStart* hold the raw counts that began the current period.
     */
    public long lastRecordWheelTotal;
    public long lastWheelRecordReading;
    public long lastCrankRecordVal;
    public long periodStartWheelVal;
    public long periodStartCrankVal;
    /**
     * Wall-clock time of the last change in each raw count. calcKPH and calcRPM zero their value
     * when this is older than BIKE_READING_CHANGE_TOLERANCE.
     */
    public Date lastWheelChangeTime;
    public Date lastCrankChangeTime;

    /**
     * These fields are filled by BicycleMeasureFragment$$ViewBinder and are null after unbind.
     */
    @Bind(R.id.speed_pointer)
    ImageView speedPointer;

    @Bind(R.id.rpm_pointer)
    ImageView rpmPointer;

    @Bind(R.id.dial_bg)
    ImageView dialBg;

    @Bind(R.id.rpm_meter_unit)
    TextView rpmMeterUnit;

    @Bind(R.id.top_tv_biking_rpm)
    TextView topTvRPM;

    @Bind(R.id.tv_biking_distance)
    TextView tvDistance;

    @Bind(R.id.bicycle_meter_box)
    PercentRelativeLayout bicycleMeterBox;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_measure_biking;
    }

    @Override
    public int getCurrentSessionType() {
        return 102; // biking session
    }

    @Override
    public long getAutoEndInterval() {
        return BIKE_AUTO_END_SESSION_DURATION;
    }

    @Override
    public long getAutoPauseInterval() {
        return BIKE_AUTO_PAUSE_DURATION;
    }

    @Override
    public void bindButterKnife(View fragmentView) {
        ButterKnife.bind(this, fragmentView);
    }

    @Override
    public void startBleDevice() {

    }

    @Override
    public void resetBleDevice() {
        // Turns auto-connect off and stops scanning; initBLEMeasureDevice does the reverse.
        BikingBLEManager.getInstance().setShouldAutoConnect(false);
        BikingBLEManager.getInstance().stopScan();
    }

    @Override
    public void setBleAutoConnectEnable(boolean shouldEnable) {
        BikingBLEManager.getInstance().setShouldAutoConnect(shouldEnable);
    }

    @Override
    public void startSessionClicked(Button sender) {
        // Without a connected sensor, no session starts: an error dialog is shown and the base
        // start logic is skipped.
        if (!speedDeviceConnected) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(R.string.error);
            alertDialog.setMessage(R.string.archon_speed_is_not_connected);
            alertDialog.setPositiveButton(R.string.alert_dialog_ok, null);
            alertDialog.show();
            return;
        }
        super.startSessionClicked(sender);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The permission flow starts as soon as the view exists. On success, startBluetoothCommon
        // sets up the map, GPS, heart rate and the BLE service.
        startBluetoothForAllAndroidVersions();
        return view;
    }

    @Override
    public void initCustomData() {
        // The profile's wheel size is divided by 1000 below. For example, 2000 mm becomes a 2.0 m
        // circumference, which distanceInMeter multiplies by the wheel tick count.
        PersonalInfo info = PersonalInfo.getPersonInfo();
        //wheelSize in mm
        circumference = info.wheelSize / 1000.0F;
    }

    @Override
    public void calcSpecialValue() {
        // Only cadence is computed here; speed has its own calcKPH override.
        calcRPM();
    }

    @Override
    public void registerEventBus() {
        Util.getEventBus().register(this);
    }

    @Override
    public void unregisterEventBus() {
        Util.getEventBus().unregister(this);
    }

    private void animateRpmPointer() {
        // Animates over 200 ms from the pointer's current angle to the angle for rpmVal, so each
        // refresh continues from wherever the previous animation stopped.
        ValueAnimator rpmAnimator = ValueAnimator.ofFloat(rpmPointer.getRotation(), getRpmRotationDegree());
        rpmAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                rpmPointer.setRotation(animatedValue);
            }
        });
        rpmAnimator.setDuration(200);
        rpmAnimator.start();    //animate
    }

    @Override
    public void disconnectDeviceIfAny() {
        BikingBLEManager.getInstance().disconnectActiveDeviceIfAny();
    }

    @Override
    public void initSpecialViews() {
    }

    /**
     * Path for Android 12 and later, which needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT together
     * with location.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void startBluetoothSdk31() {
        startBluetoothCommon();
    }

    public void startBluetoothCommon() {
        // Reached only after the foreground permissions are granted. requestBackgroundPermission
        // may then open a second dialog for background location.
        initMap();
        startRequestGPSData();
        startHeartRateMeasurement();
        requestBackgroundPermission();
        ArchonApplication.getInstance().setupBLEService();
    }

    /**
     * Empty because it only serves as the target of the background-location request. Refusal is
     * reported by the two toast methods below.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @NeedsPermission({Manifest.permission.ACCESS_BACKGROUND_LOCATION})
    public void startBackgroundLocation() {
        // Nothing to be done here
    }

    public void startBluetoothForAllAndroidVersions() {
        // Picks the permission set by platform level: S and later ask for BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT, older versions for BLUETOOTH and BLUETOOTH_ADMIN. Both paths end in
        // startBluetoothCommon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            BicycleMeasureFragmentPermissionsDispatcher.startBluetoothSdk31WithPermissionCheck(this);
        } else {
            BicycleMeasureFragmentPermissionsDispatcher.startBluetoothWithPermissionCheck(this);
        }
    }

    private void requestBackgroundPermission() {
        // Shown only on Android 10 and later, and only while background location is missing. OK
        // starts the request, Cancel keeps measuring with foreground access only, and the dialog
        // cannot be dismissed any other way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionHelper.hasPermission(this.getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.permission_title)
                    .setMessage(R.string.background_location_permission_explanation)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BicycleMeasureFragmentPermissionsDispatcher.startBackgroundLocationWithPermissionCheck(BicycleMeasureFragment.this);
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Both background-location refusals only show a toast, while foreground refusals close the
     * screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnNeverAskAgain(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    public void showNeverAskForBackgroundLocation() {
        Toast.makeText(getActivity(), R.string.permission_denied_for_background_location,
                Toast.LENGTH_SHORT).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnPermissionDenied(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    public void showDeniedForBackgroundLocation() {
        Toast.makeText(getActivity(), R.string.permission_denied_for_background_location,
                Toast.LENGTH_SHORT).show();
    }

    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void startBluetooth() {
        startBluetoothCommon();
    }

    /**
     * Every refusal of the foreground permissions, on either API path, ends in
     * showNoPermissionDialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void showNeverAskForBluetoothSdk31() {
        showNoPermissionDialog();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void showNeverAskForBluetooth() {
        showNoPermissionDialog();
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void showDeniedForBluetoothSdk31() {
        showNoPermissionDialog();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void showDeniedForBluetooth() {
        showNoPermissionDialog();
    }

    private void showNoPermissionDialog() {
        // The dialog cannot be cancelled, and its only button finishes the hosting activity, so
        // measurement cannot go on without these permissions.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_denied_for_location)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void sendReadBatteryToDevice() {
        // Each call requests the battery level, whose answer arrives as BikingBatteryEvent. The
        // next read is posted 5 s later only while the sensor is connected, so polling stops after
        // a disconnect.
        BikingBLEManager.getInstance().readBikingBattery();
        if (BikingBLEManager.getInstance().isDeviceConnected()) {
            batteryHandle.postDelayed(readBatteryRunnable, 5000);
        }
    }

    @Override
    public void saveEndRecordIfNeeded() {
        // A final partial record is saved only if the wheel moved since the last saved reading.
        // Before any per-minute save, lastWheelRecordReading is -1, so the period-start count is
        // compared instead and must be above 0. For example, with a period start of 1000 and
        // prevWheelValue 1040, the crank increment is measured from periodStartCrankVal.
        boolean willSave = false;
        long crankIncrement = 0L;
        if (lastWheelRecordReading > 0) {
            if (prevWheelValue > lastWheelRecordReading) {
                crankIncrement = calcCrankIncrement(lastCrankRecordVal, prevCrankValue);
                willSave = true;
            }
        } else if (prevWheelValue > periodStartWheelVal && periodStartWheelVal > 0) {
            crankIncrement = calcCrankIncrement(periodStartCrankVal, prevCrankValue);
            willSave = true;
        }

        if (willSave) {
            // Stamped at the end of the current minute; per-minute records use the end of the
            // previous minute.
            Date recordTime = DateUtil.endOfThisMinute(new Date());
            saveRecord(crankIncrement, totalWheelVal - lastRecordWheelTotal, recordTime);
        }
    }

    public int distanceInMeter(long wheelTicks) {
        // Truncates to whole metres: with a 2.0 m circumference, 7 ticks give 14 m.
        return (int) Math.floor(circumference * wheelTicks);
    }

    @Override
    public void initSpecialValues() {
        // -1 means no reading yet. The jump checks in the reading handler skip it, and
        // saveEndRecordIfNeeded takes the period-start branch while lastWheelRecordReading is -1.
        prevWheelValue = -1L;
        lastWheelRecordReading = -1L;
        prevCrankValue = -1L;
        lastCrankRecordVal = -1L;
        totalWheelVal = 0L;

        rpmVal = 0;
        recentReadings.clear();
    }

    @Override
    public void logGpsSpeed(Location location, Date currentTime) {
    }

    @Override
    public void refreshSpecialUI() {
        animateSpeedPointer();    //animate speed pointer dial to the new value
        animateRpmPointer();

        // calculateTotalDistance is in metres, so dividing by 1000 gives kilometres for the
        // labels; for example, 1534 m becomes 1.534.
        float totalDistanceInM = (float) calculateTotalDistance() / 1000.f; //in km for display
        String distanceStr = numberWithFormattedAccuracy(totalDistanceInM, 1); //round to 1 decimal place

        ArchonDevice connectedBLEArchonDevice = archonDevice;
        // device type 9 is the AA01
        if (connectedBLEArchonDevice != null && connectedBLEArchonDevice.deviceType == 9) {
            // The rounded kilometre string is parsed back to a float and sent to the AA01, so the
            // device shows the same figure as the screen.
            AA01BLEManager aa01BLEManager = (AA01BLEManager) connectedBLEArchonDevice.bleManager();
            aa01BLEManager.updateDistance(Float.parseFloat(distanceStr));
        }

        topTvDistance.setText(distanceStr);
        tvDistance.setText(distanceStr);
        topTvRPM.setText(numberWithFormattedAccuracy(rpmVal, 1)); //round to 1 decimal place
        topTvKPH.setText(numberWithFormattedAccuracy(kphVal, 0));
    }

    public void animateSpeedPointer() {
        // Same 200 ms animation as the RPM pointer, aimed at the angle for kphVal.
        ValueAnimator rpmAnimator = ValueAnimator.ofFloat(speedPointer.getRotation(), getKphRotationDegree());
        rpmAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                speedPointer.setRotation(animatedValue);

            }
        });
        rpmAnimator.setDuration(200);
        rpmAnimator.start();    //animate
    }

    /**
     * Worked values: 20 km/h gives 5*20/2 + 80 = 130 degrees; 100 km/h gives 330, which is clamped
     * to 280.
     */
    public float getKphRotationDegree() {
        //KPH pointer rotate 80 degree (0 km) to 280 degree (80 km)
        //equation y = 5/2x + 80. y = rotation degree, x = kph
        //Move pointer according to kph value
        float rotationDegree = (5 * kphVal) / 2 + 80;
        new StringBuilder().append("getKphRotationDegree() returned: ").append(rotationDegree);

        if (rotationDegree > 280) {
            rotationDegree = 280;
        }
        return rotationDegree;
    }

    /**
     * For example, 90 rpm gives 8*90/10 + 40 = 112 degrees, and anything from 250 rpm up stays at
     * 240.
     */
    private float getRpmRotationDegree() {
        //RPM pointer rotate 40 degree (0 RPM) to at most 240 degree
        //equation y = 8x / 10 + 40, y = rotation degree, x = rpm
        float rotationDegree = (8 * rpmVal) / 10 + 40;
        if (rotationDegree > 240) {
            rotationDegree = 240;
        }
        return rotationDegree;
    }

    @Override
    public void initBLEMeasureDevice() {
        // Enables auto-connect and starts scanning; resetBleDevice undoes both.
        BikingBLEManager.getInstance().setShouldAutoConnect(true);
        BikingBLEManager.getInstance().startScan();
    }

    public void onEventMainThread(BikingBLEManager.BikingConnectionStatusChangedEvent event) {
        speedDeviceConnected = event.isConnected;
        if (speedDeviceConnected) {
            bleIcon.setImageResource(R.drawable.bluet_01);
            bleIconInMap.setImageResource(R.drawable.bluet_01);
            // Battery polling starts on connect and is cancelled on disconnect.
            scheduleReadBatteryIfNeeded();
        } else {
            cancelRequestBattery();

            bleIcon.setImageResource(R.drawable.bluet_02);
            bleIconInMap.setImageResource(R.drawable.bluet_02);

            // A disconnect during measuring pauses the session automatically. isManualPause is
            // cleared so that the first changed reading after reconnecting resumes the session in
            // the reading handler.
            if (measureStatus == 1) { // measuring
                isManualPause = false;
                pauseSession();
            }

            // Scanning restarts to reconnect unless the activity is closing.
            if (!getActivity().isFinishing()) {
                BikingBLEManager.getInstance().startScan();
            }
        }
    }

    @Override
    public void hideTopMeterView() {
        bicycleMeterBox.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTopMeterView() {
        bicycleMeterBox.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        ArchonBLEJob archonBLEJob = event.archonBLEJob;
        // For the AA01 heart-rate job, the device's own calorie total replaces totalCaloriesVal
        // while measuring. calcCalories returns early for that device type, so the two sources are
        // not added together.
        if (archonBLEJob instanceof AA01HeartRateMeasureActionJob && measureStatus == 1) {
            AA01HeartRateMeasureActionJob actionJob = (AA01HeartRateMeasureActionJob) archonBLEJob;
            totalCaloriesVal = actionJob.calorie;
            new StringBuilder().append("onEventMainThread: totalCaloriesVal: ").append(totalCaloriesVal);
        }
    }

    public void onEventMainThread(BikingBLEManager.BikingBatteryEvent event) {
        // Shows the same percentage in both the dashboard and the map overlay.
        batteryLabel.setText(event.batteryLevel + "%");
        batteryLabelInMap.setText(event.batteryLevel + "%");
    }

    @Override
    public boolean getBleDeviceConnectionStatus() {
        return BikingBLEManager.getInstance().isDeviceConnected();
    }

    @Override
    public boolean isBLEMeasuring() {
        return BikingBLEManager.getInstance().isMeasuring();
    }

    @Override
    public void setBleDeviceMeasuringStatus(boolean shouldMeasure) {
        BikingBLEManager.getInstance().setIsMeasuring(shouldMeasure);
    }

    /**
     * Main reading path: resume if auto-paused, ignore unless measuring, reject invalid counts,
     * cache the reading, then add the wheel ticks since the previous reading, or since the period
     * baseline, to totalWheelVal.
     */
    public void onEventMainThread(BicycleReadingEvent event) {
        String.format("BicycleReadingEvent - crank : %d, prevCrankTime : %d, wheelVal : %d, prevWheelTime : %d", event.crankVal, event.lastCrankTime, event.wheelVal, event.lastWheelTime);

        // Compared against the raw values before sanitizing, so even a reading rejected below
        // counts as a change for auto-resume.
        boolean isReadingChanged = event.wheelVal != prevWheelValue || event.crankVal != prevCrankValue;

        // status 2: paused, status 1: measuring
        if (measureStatus == 2 && !isManualPause && isReadingChanged) {
            // need to resume
            resumeSession();
        }

        // Readings are counted only in status 1; while paused or stopped, nothing beyond the
        // resume check happens.
        if (measureStatus != 1) {
            return;
        }

        // lastActiveTime is saved on every measured reading. initValuesWithSession uses it to
        // decide whether a restored session has expired.
        sportsSession.lastActiveTime = event.receivedTime;
        sportsSession.save();

        long eventWheelVal = event.wheelVal;
        long wheelDelta = eventWheelVal - prevWheelValue;
        // Negative counts, decreases and jumps of more than 100 ticks are replaced by the previous
        // count and time. A wheel decrease is not treated as a rollover the way the crank is. The
        // jump limit is skipped for the first reading, when prevWheelValue is -1.
        if (eventWheelVal < 0 || wheelDelta < 0 || (prevWheelValue != -1 && wheelDelta > 100)) {
            // Sanity check, see if any incoming data is illegal.
            event.wheelVal = prevWheelValue;
            event.lastWheelTime = prevWheelTime;
        }

        long eventCrankVal = event.crankVal;
        long crankDelta = eventCrankVal - prevCrankValue;
        // Example: previous 65530 and new 4 give -65526 + 65536 = 10 revolutions.
        if (crankDelta < 0 && prevCrankValue != -1) {
            // 16-bit crank counter wrapped
            crankDelta += BIKE_CRANK_MAX + 1;
        }
        // Same rejection rule as the wheel, applied to the unwrapped delta.
        if (eventCrankVal < 0 || crankDelta < 0 || (prevCrankValue != -1 && crankDelta > 100)) {
            // Sanity check, see if any incoming data is illegal.
            event.crankVal = prevCrankValue;
            event.lastCrankTime = prevCrankTime;
        }

        // The sanitized event is cached, so a rejected reading repeats the previous counts and
        // times and gives calcKPH and calcRPM a zero increment.
        recentReadings.add(event);
        if (recentReadings.size() > CACHE_READINGS_COUNT) {
            recentReadings.remove(0);
        }

        long eventWheelTime = event.lastWheelTime;
        long eventCrankTime = event.lastCrankTime;
        //1. Check the pause status
        long currentWheelVal = event.wheelVal;
        long currentCrankVal = event.crankVal;
        Date currentTime = new Date();

        boolean shouldStartNewPeriod = false;
        // When isPauseRestarted is false, as initValuesWithSession leaves it, this reading becomes
        // the baseline of a new period and is processed even if unchanged.
        if (!isPauseRestarted) {
            periodStartWheelVal = currentWheelVal;
            periodStartCrankVal = currentCrankVal;
            isPauseRestarted = true;
            shouldStartNewPeriod = true;
        }

        // Change times follow the sanitized counts, so a rejected jump does not refresh them.
        if (currentWheelVal != prevWheelValue) {
            lastWheelChangeTime = currentTime;
        }

        if (currentCrankVal != prevCrankValue) {
            lastCrankChangeTime = currentTime;
        }

        // An unchanged reading leaves the totals alone and does not reschedule auto-pause.
        if (!isReadingChanged && !shouldStartNewPeriod) {
            return;
        }

        // At a period start, the increment is measured from the baseline just set to this same
        // count, not from the count seen before the pause.
        long wheelTicksDelta = calcWheelIncrement(shouldStartNewPeriod ? periodStartWheelVal : prevWheelValue, currentWheelVal); //included situation after auto pause

        totalWheelVal += wheelTicksDelta;
        int totalDistance = distanceInMeter(totalWheelVal);
        String.format("distanceInMeter increased : %d", totalDistance);

        // Updated only after the increment is computed, so the next reading is compared with this
        // one.
        prevWheelValue = currentWheelVal;
        prevCrankValue = currentCrankVal;

        prevWheelTime = eventWheelTime;
        prevCrankTime = eventCrankTime;
        isPauseRestarted = true;

        // Every reading that gets this far pushes the auto-pause deadline back.
        rescheduleAutoPause();
    }

    public boolean isEventInLastSecond(BicycleReadingEvent event) {
        // The calendar is truncated to the start of the current second, and the event counts as
        // recent if received after one second before that. For example, at 12:00:05.700 the cutoff
        // is 12:00:04.000, so 04.300 passes and 03.900 fails.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        Date lastSecondEnd = calendar.getTime();

        return (event.receivedTime.getTime() > lastSecondEnd.getTime() - 1000);
    }

    @Override
    public void calcKPH() {
        float oldKPH = kphVal;
        float newKPH = 0;
        // Needs two cached readings; with fewer, newKPH stays 0 and the smoothed value decays
        // toward 0.
        if (recentReadings.size() >= 2) {
            int currentReadings = recentReadings.size();
            BicycleReadingEvent e1 = recentReadings.get(currentReadings - 2);
            BicycleReadingEvent e2 = recentReadings.get(currentReadings - 1);
            // A stale latest reading gives no new sample: speed drops to 0 if paused, otherwise
            // the previous value is held.
            boolean isReceivedTimeValid = isEventInLastSecond(e2);
            String.format("calcKPH isReceivedTimeValid - eventReceivedTime : %s", e2.receivedTime.toString());
            if (isReceivedTimeValid) {
                long wheelIncrement = calcWheelIncrement(e1.wheelVal, e2.wheelVal);
                // The interval comes from the sensor's own event times, not from when the events
                // arrived.
                long timeIncrement = milliSecondFromBikingEventTime(e2.lastWheelTime - e1.lastWheelTime);
                // A zero wheel increment keeps the previous speed; the tolerance check below
                // zeroes it after a real stop.
                if (wheelIncrement != 0) {
                    newKPH = kphSpeedWithWheelValue(wheelIncrement, timeIncrement);
                } else {
                    newKPH = oldKPH;
                }
            } else {
                if (measureStatus == 2) {
                    newKPH = 0.f;
                } else {
                    newKPH = oldKPH;
                }
            }
        }
        // Exponential smoothing: alpha weights the previous value against the new sample.
        kphVal = (alpha * kphVal) + (1.f - alpha) * newKPH;
        Date current = new Date();
        if (kphVal > 0 && lastWheelChangeTime != null && current.getTime() - lastWheelChangeTime.getTime() > BIKE_READING_CHANGE_TOLERANCE) {
            // No change, reset now
            kphVal = 0;
        }
        String.format("oldKPH : %.2f, newKPH : %.2f, result: %.2f", oldKPH, newKPH, kphVal);
        ArchonDevice archonDevice = this.archonDevice;
        // AA01 devices (type 9) also receive the smoothed speed.
        if (archonDevice != null && archonDevice.deviceType == 9) {
            AA01BLEManager aa01BLEManager = (AA01BLEManager)archonDevice.bleManager();
            aa01BLEManager.updateKph(kphVal);
        }
    }


    /**
     * Returns milliseconds and unwraps one 16-bit rollover. For example, event times 65000 then
     * 500 give -64500 + 65536 = 1036 ticks, and round(1036 * 1000 / 1024) = 1012 ms.
     */
    private long milliSecondFromBikingEventTime(long elapsedClock) {
        long clock = elapsedClock;
        if (clock < 0) {
            clock += BIKE_MAX_CLOCK;
        }
        long seconds = Math.round(clock * 1000.f / BIKE_CLOCK_PER_SECOND);
        return seconds;
    }

    private long calcWheelIncrement(long prevWheelValue, long currentWheelValue) {
        // Wheel counts use limit 500 and the 32-bit maximum; calcCrankIncrement uses 50 and the
        // 16-bit maximum.
        return calcIncrement(prevWheelValue, currentWheelValue, 500, BIKE_WHEEL_MAX);
    }

    private float kphSpeedWithWheelValue(long wheelRotation, long timeInMillSecond) {
        // Distance is truncated to whole metres before the speed is computed.
        int distance = distanceInMeter(wheelRotation);
        return kphSpeedWithDistance(distance, timeInMillSecond);
    }

    /**
     * Mirrors calcKPH using crank counts and crank event times, but does not send the value to any
     * device.
     */
    private void calcRPM() {
        float oldRPM = rpmVal;
        float newRPM = 0;
        if (recentReadings.size() >= 2) {
            int currentReadings = recentReadings.size();
            BicycleReadingEvent e1 = recentReadings.get(currentReadings - 2);
            BicycleReadingEvent e2 = recentReadings.get(currentReadings - 1);
            boolean isReceivedTimeValid = isEventInLastSecond(e2);
            String eventReceivedTime = e2.receivedTime.toString();
            String.format("calcRPM isReceivedTimeValid - eventReceivedTime : %s, isLastEventValid : %s, e1.crank : %d, e2.crank : %d", eventReceivedTime, isReceivedTimeValid ? "Yes" : "No", e1.crankVal, e2.crankVal);
            if (isReceivedTimeValid) {
                long crankIncrement = calcCrankIncrement(e1.crankVal, e2.crankVal);
                long timeIncrement = milliSecondFromBikingEventTime(e2.lastCrankTime - e1.lastCrankTime);
                if (crankIncrement != 0) {
                    newRPM = rpmSpeedWithCrankValue(crankIncrement, timeIncrement);
                } else {
                    newRPM = oldRPM;
                }

                String.format("rpm crankIncrement : %d, timeIncrement : %d, e1.prevCrankTime: %d, e2.prevCrankTime: %d", crankIncrement, timeIncrement, e1.lastCrankTime, e2.lastCrankTime);

            } else {
                if (measureStatus == 2) {
                    newRPM = 0;
                } else {
                    newRPM = oldRPM;
                }
            }
        }
        rpmVal = (alpha * rpmVal) + (1.f - alpha) * newRPM;
        Date current = new Date();
        if (rpmVal > 0 && lastCrankChangeTime != null && current.getTime() - lastCrankChangeTime.getTime() > BIKE_READING_CHANGE_TOLERANCE) {
            // No change, reset now
            rpmVal = 0;
        }

        String.format("oldRPM : %.2f, newRPM : %.2f, result: %.2f", oldRPM, newRPM, rpmVal);
    }

    private long calcCrankIncrement(long prevCrankValue, long currentCrankValue) {
        return calcIncrement(prevCrankValue, currentCrankValue, 50, BIKE_CRANK_MAX);
    }

    private float rpmSpeedWithCrankValue(long crankValue, long timeInMillSecond) {
        // A zero interval, such as two readings with the same event time, yields 0 instead of
        // dividing by zero. Otherwise, 3 revolutions in 2000 ms give 3 * 60 / 2.0 = 90 rpm.
        if (timeInMillSecond == 0) {
            return 0;
        }
        float durationInSeconds = timeInMillSecond / 1000.f;
        return (crankValue * 60) / durationInSeconds;
    }

    @Override
    public void recordTimerSaveRecord() {
        long crankIncrement = 0L;
        if (lastCrankRecordVal > 0) {
            // Measures cranks from the last saved minute, or from the period start before the
            // first save.
            crankIncrement = calcCrankIncrement(lastCrankRecordVal, prevCrankValue);
        } else {
            crankIncrement = calcCrankIncrement(periodStartCrankVal, prevCrankValue);
        }

        // The wheel increment comes from the accumulated total, which leaves out ticks made while
        // paused; the crank increment comes from raw counts.
        long wheelIncrement = totalWheelVal - lastRecordWheelTotal;
        // Stamped at the end of the minute just completed.
        Date thisMinute = DateUtil.endOfLastMinute(new Date());
        saveRecord(crankIncrement, wheelIncrement, thisMinute);
        // These raw counts become the baseline for the next record and for saveEndRecordIfNeeded.
        lastWheelRecordReading = prevWheelValue;
        lastCrankRecordVal = prevCrankValue;
    }

    private void saveRecord(long crankIncrement, long wheelIncrement, Date recordTime) {
        String.format("saveRecord() called with: crankIncrement = [%s], wheelIncrement = [%s], recordTime = [%s]", crankIncrement, wheelIncrement, recordTime);
        // Duration, calories and distance are differences from the previous record's snapshot,
        // which is refreshed after saving.
        long recordTimeInSeconds = passedTime - lastRecordPassedTime;
        float caloriesIncrement = totalCaloriesVal - lastRecordCalories;

        Date currentTime = new Date();
        // altitude is only used when it was received within the last 3 minutes
        boolean altitudeAvailable = isAltitudeAvailable && (currentTime.getTime() - lastAltitudeTime.getTime() < 180000L);
        BicycleData bicyclingRecord = new BicycleData();
        bicyclingRecord.crankCount = crankIncrement;
        bicyclingRecord.wheelCount = wheelIncrement;
        bicyclingRecord.session = sportsSession;
        bicyclingRecord.duration = (int) recordTimeInSeconds;
        bicyclingRecord.distance = calculateDistanceDiff();
        // Seconds are converted to milliseconds, so the stored speed is the average over the whole
        // record.
        int recordDuration = bicyclingRecord.duration * 1000;
        float kphVal = kphSpeedWithWheelValue(wheelIncrement, recordDuration);
        bicyclingRecord.speed = kphVal;
        bicyclingRecord.hasAltitude = altitudeAvailable;
        bicyclingRecord.altitude = altitudeAvailable ? (float) altitudeVal : 0.f;
        bicyclingRecord.calories = Math.round(caloriesIncrement);
        bicyclingRecord.updatedAt = recordTime;
        bicyclingRecord.dataCreatedAt = recordTime;
        bicyclingRecord.createdAt = recordTime;
        bicyclingRecord.save();
        String.format("saved biking record - dataCreatedAt : %s, wheelCount: %d, distance : %d, recordTcreatedAtime: %s, duration : %d, kphVal : %.2f, crankCount : %d, calories: %d", bicyclingRecord.dataCreatedAt.toString(), bicyclingRecord.wheelCount, bicyclingRecord.distance, bicyclingRecord.createdAt.toString(), bicyclingRecord.duration, bicyclingRecord.speed, bicyclingRecord.crankCount, bicyclingRecord.calories);

        lastRecordPassedTime = passedTime;
        lastRecordCalories = totalCaloriesVal;
        lastRecordWheelTotal = totalWheelVal;

        // maxSpeed follows the highest per-record average, not the smoothed kphVal field, which
        // the local variable hides here.
        if (kphVal > sportsSession.maxSpeed) {
            sportsSession.maxSpeed = kphVal;
        }
        sportsSession.save();
    }

    private void showLocationPermissionNeedExplanation() {
        // Cancel leads to showNoPermissionDialog, which closes the screen.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_title)
                .setMessage(R.string.background_location_permission_for_bluetooth_explanation)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BicycleMeasureFragmentPermissionsDispatcher.startBackgroundLocationWithPermissionCheck(BicycleMeasureFragment.this);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNoPermissionDialog();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to the generated dispatcher so the annotated grant, denial and never-ask
        // methods run.
        BicycleMeasureFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private int calculateDistanceDiff() {
        // Difference of truncated totals, so per-record distances add up exactly to
        // calculateTotalDistance.
        return distanceInMeter(totalWheelVal) - distanceInMeter(lastRecordWheelTotal);
    }

    @Override
    public int calculateTotalDistance() {
        return distanceInMeter(totalWheelVal);
    }

    @Override
    public int getTotalSteps() {
        // Bike sessions count no steps.
        return 0;
    }

    @Override
    public long getRecordSaveInterval() {
        return 60 * 1000L;
    }

    @Override
    public Date getTimeToStartTimer() {
        // The record timer is aligned to minute boundaries, matching the minute stamps used by the
        // save methods.
        return DateUtil.endOfThisMinute(new Date());
    }

    @Override
    public void resetSpecialVal() {
        // Clears cadence and the reading cache but leaves the wheel and crank counters.
        rpmVal = 0;
        recentReadings.clear();
    }

    @Override
    public void initValuesWithSession(SportsSession session) {
        int prevStatus = session.status;
        Date lastActiveTime = session.lastActiveTime;
        // Without lastActiveTime nothing is restored, and the fields keep their current values.
        if (lastActiveTime == null) {
            Log.e(TAG, "initValuesWithSession: lastActiveTime == null ");
            return;
        }

        String.format("initValuesWithSession - prevStatus : %d, lastActiveTime : %s", prevStatus, lastActiveTime.toString());
        Date currentTime = new Date();
        // A session idle for two hours or more is ended at its last active time instead of being
        // resumed.
        if (currentTime.getTime() - lastActiveTime.getTime() >= BIKE_AUTO_END_SESSION_DURATION) { // 2 hours or more
            endSession(lastActiveTime);
            return;
        }

        GPSData lastGpsData = session.lastGPSData();
        // Rebuilds the map track from each stored GPS point, in list order.
        initPolyLineOptionIfNeed();
        List<GPSData> gpsDataList = session.getGpsDatas();
        for (int i = 0; i < gpsDataList.size(); i++) {
            GPSData sessionGpsData = gpsDataList.get(i);
            LatLng latLng = new LatLng(sessionGpsData.latitude, sessionGpsData.longitude);
            googlePolylineOptions.add(latLng);
        }
        resetCacheValues();

        // Distance counting continues from the stored wheel total; the next raw reading becomes
        // the new baseline.
        long lastTick = session.getTotalWheelCount();

        //session is last saved
        totalWheelVal = lastTick;
        // The sensor's raw count is not restored, so no comparison spans the restore.
        // lastWheelRecordReading at -1 sends an early end save through the period-start branch.
        prevWheelValue = -1L;
        lastWheelRecordReading = -1L;
        isPauseRestarted = false;

        long lastTime = session.duration;

        // passedTime and the record snapshot both start at the stored duration, so the first new
        // record covers only time after the restore; calories are handled the same way.
        passedTime = lastTime;
        lastRecordPassedTime = lastTime;

        float lastCal = session.calories;
        lastRecordCalories = lastCal;
        totalCaloriesVal = lastCal;

        // Altitude is seeded from the last GPS point, or 0 when the session has none.
        altitudeVal = lastGpsData != null ? lastGpsData.altitude : 0;

        float curClimb = session.climb;
        lastCalcCaloriesClimb = curClimb;
        totalClimb = curClimb;

        float curDescend = session.descend;
        totalDescend = curDescend;

        updateDisplayedValue();
    }

    @Override
    public void calcCalories() {
        ArchonDevice archonDevice = this.archonDevice;
        if (archonDevice != null) {
            // AA01 devices report calories themselves through the heart-rate job event, so no
            // estimate is added for them.
            if (archonDevice.deviceType == 9) {
                return;
            }
        }
        float oldCalories = totalCaloriesVal;
        // Each call adds an estimate based on the current smoothed speed.
        float caloriesIncrement = caloriesInKCal(kphVal, 1000);
        totalCaloriesVal += caloriesIncrement;
        String.format("oldCalories : %.2f, caloriesIncrement : %.2f, result: %.2f", oldCalories, caloriesIncrement, totalCaloriesVal);
    }
}
