/*
 * Runs a jogging, running or hiking measurement screen fed by cumulative step and calorie readings
 * from a BLE bracelet. Readings arrive as job-completed events on the main thread. The handler
 * rejects implausible jumps, detects the device counters restarting after midnight, keeps a
 * six-reading sliding window, and updates cadence, total steps and calories; it can also resume an
 * automatically paused session. The parent's timers then call calcKPH to smooth speed from the
 * window, refreshSpecialUI to add distance and redraw, and recordTimerSaveRecord to store one
 * JoggingData row per period. The -1 sentinels must be reset by initSpecialValues or
 * initValuesWithSession before readings are processed.
 */
package hk.com.drasalin.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.BaseActivity;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AA01.AA01HeartRateMeasureActionJob;
import hk.com.drasalin.ble.AA01.AA01SetTrackDistanceJob;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.Job.GetBatteryLevelJob;
import hk.com.drasalin.ble.Job.GetDailySportsDataJob;
import hk.com.drasalin.ble.events.JoggingReadingEvent;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.GPSData;
import hk.com.drasalin.database.JoggingData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.helper.PermissionHelper;
import hk.com.drasalin.helper.TrackDistanceEditDialog;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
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
public class JoggingMeasureFragment extends BaseBikeJogMeasureFragment {
    private static final String TAG = "JoggingMeasureFragment";
    /**
     * Record period of 20 s. saveJogRecord treats a period shorter than 80% of it (20000 / 1000 *
     * 0.8 = 16 s) as short.
     */
    private static final long JOGGING_DATA_TIME_INTERVAL = 20 * 1000;
    /**
     * Idle limit of 2 hours. initValuesWithSession also uses it to end a restored session whose
     * lastActiveTime is at least this old.
     */
    private static final long JOGGING_END_SESSION_DURATION = 7200 * 1000;
    /**
     * Auto-pause delay of 2 minutes, handed to the parent. Each accepted step change calls
     * rescheduleAutoPause to push it back.
     */
    private static final long JOGGING_AUTO_PAUSE_DURATION = 120 * 1000;

    private static final double WALK_FACTOR = 1;
    private static final double SLOW_JOGGING_FACTOR = 1.15;
    private static final double JOGGING_FACTOR = 1.26;
    private static final double RUNNING_FACTOR = 1.4;

    /**
     * When steps have not changed for more than 20 s, calcKPH forces the smoothed speed to 0.
     */
    private static final long JOGGING_READING_CHANGE_TOLERANCE = 20 * 1000;

    /**
     * Size of the sliding window of readings. Speed and cadence are taken from the difference
     * between its first and last entries.
     */
    private static final int JOG_CACHE_READINGS_COUNT = 6;
    /**
     * Sentinel for "no calorie reading yet". It keeps the first reading from failing the jump
     * check and makes record code fall back to the period start.
     */
    private static final float CAL_INIT_VALUE = -1F;
    private static final int STEP_INIT_VALUE = -1;
    private static final float LARGEST_CALORIE_DIFF = 1000F;
    /**
     * Largest accepted rise between two consecutive readings. A bigger rise is treated as bad data
     * and replaced by the previous value.
     */
    private static final long LARGEST_STEP_DIFF = 100;

    /**
     * Last accepted cumulative step count from the device, or -1 before the first reading.
     */
    int latestStepValue;
    /**
     * Up to six recent validated readings, oldest first, trimmed from the front.
     */
    List<JoggingReadingEvent> jogRecentReadingEvents = new ArrayList<>();

    float prevCalorie;

    Date lastStepChangeTime;
    Date lastCalChangeTime;

    /**
     * Time carried with the last accepted step value, copied back into a reading whose steps are
     * rejected.
     */
    Date prevStepTime;

    Date prevCalTime;

    /**
     * Step value seen by the previous refreshSpecialUI. Its difference from latestStepValue is the
     * distance increment, so each step is counted once.
     */
    int previousStepValue = 0;



    /**
     * Cadence computed from the window. When it is 0, calculateDistance returns 0 whatever the
     * step count.
     */
    int stepsPerMinute = 0;
    private Location lastSaveLocation;
    private Date lastLocationTime;

    /**
     * Speed of the last saved record, averaged into the next record when that period is short.
     */
    float lastSpeed;

    BraceletBLEManager bleManager;

    /**
     * Taken once when the fragment is created. Its trackDistance drives the labels and the lap
     * count.
     */
    PersonalInfo personalInfo = PersonalInfo.getPersonInfo();

    Calendar utilCalendar = Calendar.getInstance();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    ProgressDialog progressDialog;

    @Bind(R.id.btn_track_distance_setting)
    ImageButton btnTrackDistanceSetting;

    @Bind(R.id.jogging_distance_tv)
    TextView joggingDistanceLabel;

    @Bind(R.id.jogging_distance_unit_tv)
    TextView joggingDistanceUnitLabel;

    @Bind(R.id.top_tv_biking_distance_unit)
    TextView topTvDistanceUnit;

    @Bind(R.id.top_tv_jogging_steps)
    TextView topTvJoggingSteps;

    @Bind(R.id.jogging_steps_box)
    RelativeLayout joggingStepsBox;

    @Bind(R.id.jogging_timer_view)
    RelativeLayout joggingTimerView;

    @Bind(R.id.weather_information_bar)
    RelativeLayout weatherInformationBar;

    @Bind(R.id.tv_biking_kph)
    TextView tvJoggingKph;

    @Bind(R.id.tv_jogging_steps)
    TextView tvJoggingSteps;

    @Bind(R.id.track_distance_container)
    View trackDistanceContainer;

    @Bind(R.id.tv_track_distance)
    TextView tvTrackDistance;

    @Bind(R.id.tv_laps)
    TextView tvLaps;

    @Bind(R.id.top_track_distance_container)
    View topTrackDistanceContainer;

    @Bind(R.id.top_tv_track_distance)
    TextView topTvTrackDistance;

    /**
     * Step value at the last saved record, or -1 when none has been saved since the reset; in that
     * case the period start value is used.
     */
    int lastRecordStep;

    /**
     * Holds the device's cumulative count as received, not a sum of increments.
     */
    int totalSteps;
    /**
     * Metres accumulated by refreshSpecialUI, or restored from the session.
     */
    double totalDistance;

    int exerciseType;

    /**
     * Values of the first reading after a start or resume. They serve as the baseline until a
     * record is saved.
     */
    float periodStartCalorie;
    int periodStartStepVal;

    @Bind(R.id.top_tv_laps)
    TextView topTvLaps;

    @Bind(R.id.top_btn_track_distance_setting)
    ImageButton topBtnTrackDistanceSetting;

    /**
     * Job most recently started by sendTrackDistanceIfNeeded. The completed-event handler matches
     * incoming jobs against it.
     */
    private AA01SetTrackDistanceJob trackDistanceJob;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_measure_jogging;
    }

    @Override
    public long getAutoEndInterval() {
        return JOGGING_END_SESSION_DURATION;
    }

    @Override
    public long getAutoPauseInterval() {
        return JOGGING_AUTO_PAUSE_DURATION;
    }

    @Override
    public long getRecordSaveInterval() {
        return JOGGING_DATA_TIME_INTERVAL;
    }

    @Override
    public Date getTimeToStartTimer() {
        return DateUtil.endOfTenSeconds(new Date());
    }

    @Override
    public void startSession() {
        super.startSession();
        // The current track distance is copied into the session at start. Hiding both buttons
        // stops it from changing mid-session.
        sportsSession.trackDistance = personalInfo.trackDistance;
        topBtnTrackDistanceSetting.setVisibility(View.GONE);
        btnTrackDistanceSetting.setVisibility(View.GONE);
    }

    @Override
    public void initCustomData() {

    }

    @Override
    public void initSpecialValues() {
        // Restores the sentinels so the next reading is treated as the first of a period and is
        // not compared with stale counts.
        latestStepValue = STEP_INIT_VALUE;
        lastRecordStep = STEP_INIT_VALUE;
        prevCalorie = CAL_INIT_VALUE;
        lastRecordCalories = CAL_INIT_VALUE;
        lastSpeed = 0;
        totalSteps = 0;
        totalDistance = 0;
    }

    @Override
    public void initBLEMeasureDevice() {
        DataManager dataManager = DataManager.getDataManager();

        ArchonDevice device = dataManager.getActiveArchonDevice();

        // With no active device bleManager stays null, and each BLE method below logs and returns
        // a default.
        if (device != null) {
            bleManager = device.bleManager();
        }
        // Runs even without a device; sendReadBatteryToDevice itself returns early when bleManager
        // is null.
        scheduleReadBatteryIfNeeded();
    }

    @Override
    public void startBleDevice() {
        if (bleManager == null) {
            Log.e(TAG, "initBLEMeasureDevice: bleManager is null");
            return;
        }
        bleManager.startReadingJogData();
    }

    @Override
    public void setBleDeviceMeasuringStatus(boolean isMeasuring) {
        if (bleManager == null) {
            Log.e(TAG, "setBleDeviceMeasuringStatus: bleManager is null");
            return;
        }
        bleManager.setIsReadingJogData(isMeasuring);
    }

    @Override
    public boolean isBLEMeasuring() {
        if (bleManager == null) {
            Log.e(TAG, "isBLEMeasuring: bleManager is null");
            return false;
        }
        return bleManager.isReadingJogData();
    }

    @Override
    public void disconnectDeviceIfAny() {
    }

    @Override
    public boolean getBleDeviceConnectionStatus() {
        if (bleManager == null) {
            return false;
        }
        return bleManager.isDeviceConnected();
    }

    @Override
    public void resetBleDevice() {
        if (bleManager == null) {
            Log.e(TAG, "resetBleDevice: bleManager is null");
            return;
        }
        bleManager.stopReadingJogData();

    }

    @Override
    public void bindButterKnife(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void hideTopMeterView() {
        joggingTimerView.setVisibility(View.INVISIBLE);
        weatherInformationBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTopMeterView() {
        joggingTimerView.setVisibility(View.VISIBLE);
        weatherInformationBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void recordTimerSaveRecord() {
        float calVal;
        int stepVal;

        // The period starts at the last saved record if one exists, otherwise at the period start.
        // Example: lastRecordStep 1200 and latestStepValue 1290 give 90 steps; calcStepIncrement
        // turns a drop into 0.
        if (lastRecordStep > 0) {
            stepVal = calcStepIncrement(lastRecordStep, latestStepValue);
        } else {
            stepVal = calcStepIncrement(periodStartStepVal, latestStepValue);
        }

        // The calorie difference is not clamped here; saveJogRecord stores 0 for a negative value.
        // Example: prevCalorie 52.5 and lastRecordCalories 50 give 2.5.
        if (lastRecordCalories > 0) {
            calVal = prevCalorie - lastRecordCalories;
        } else {
            calVal = prevCalorie - periodStartCalorie;
        }
        saveJogRecord(stepVal, calVal, DateUtil.endOfLastTenSeconds(new Date()));
        // Moving the markers after saving makes the next period start exactly where this one
        // ended.
        lastRecordStep = latestStepValue;
        lastRecordCalories = prevCalorie;
        lastRecordPassedTime = passedTime;
    }

    @Override
    public void saveEndRecordIfNeeded() {
        new StringBuilder().append("saveEndRecordIfNeeded: prevStepValue ").append(latestStepValue).append(" lastRecordStep ").append(lastRecordStep);
        // The step difference is raw here. saveJogRecord stores 0 for a negative value, and
        // calculateDistance returns 0 for a non-positive increment.
        int stepsIncrement = latestStepValue - (lastRecordStep > 0 ? lastRecordStep : periodStartStepVal);
        float calIncrement = prevCalorie - (lastRecordCalories > 0 ? lastRecordCalories : periodStartCalorie);
        // An end record is written only when a period start was captured (a value above 0) and
        // steps have risen since; otherwise nothing is saved.
        if (latestStepValue > periodStartStepVal && periodStartStepVal > 0) {
            saveJogRecord(stepsIncrement, calIncrement, DateUtil.endOfTenSeconds(new Date()));
        }
    }

    private void saveJogRecord(int stepsIncrement, float calVal, Date stopDate) {
        SportsSession sportsSession = this.sportsSession;

        // Time since the last record in passedTime units. It is cast to int and later passed to
        // calculatekphSpeed as seconds.
        long duration = passedTime - lastRecordPassedTime;

        Date currDate = new Date();
        // Altitude is attached only when it is available and the last altitude reading is under
        // 180 s old.
        boolean altitudeIsAvailable = isAltitudeAvailable && (currDate.getTime() - lastAltitudeTime.getTime() < 180 * 1000);

        JoggingData jogData = new JoggingData();
        jogData.steps = stepsIncrement >= 0 ? stepsIncrement : 0;
        jogData.session = sportsSession;
        jogData.duration = (int) duration;
        // Metres from the raw step increment, truncated to whole metres.
        jogData.distance = (int) calculateDistance(stepsIncrement, jogData.duration);
        new StringBuilder().append("saveJogRecord: called calculateDistance stepIncrement ").append(stepsIncrement).append(" passedTimeForCurrMinute ").append(duration).append(" distance ").append(jogData.distance);

        jogData.hasAltitude = altitudeIsAvailable;
        jogData.altitude = altitudeIsAvailable ? (float) altitudeVal : 0;

        jogData.calories = calVal >= 0 ? calVal : 0;
        jogData.updatedAt = stopDate;
        jogData.dataCreatedAt = stopDate;
        jogData.createdAt = stopDate;

        // Example: 50 m over 20 s gives 50 / 1000 / (20 / 3600) = 9.0 km/h.
        float kphVal = calculatekphSpeed(jogData.distance, jogData.duration);
        // average with the previous speed when the period is short
        if (jogData.duration < JOGGING_DATA_TIME_INTERVAL / 1000 * 0.8) {
            // Example: a 10 s period at 12 km/h with lastSpeed 8 is stored as 10 km/h. Periods of
            // 16 s or more keep their own speed.
            kphVal = (kphVal + lastSpeed) / 2;
        }
        jogData.speed = kphVal;
        lastSpeed = kphVal;

        jogData.save();

        // The session's maxSpeed follows the speeds of saved records, not the live smoothed
        // kphVal.
        if (kphVal > sportsSession.maxSpeed) {
            sportsSession.maxSpeed = kphVal;
        }

        sportsSession.save();
    }

    @Override
    public void logGpsSpeed(Location location, Date now) {
        // The first fix is only stored. From the second fix on, the metre distance from
        // Location.distanceTo and the elapsed milliseconds go to kphSpeedWithDistance.
        if (lastSaveLocation != null) {
            float distance = location.distanceTo(lastSaveLocation);
            long locationTimeSpan = now.getTime() - lastLocationTime.getTime();
            kphSpeedWithDistance(distance, locationTimeSpan);

        }

        lastLocationTime = now;
        lastSaveLocation = location;
    }

    @Override
    public void calcKPH() {

        // Starts from the current smoothed value, so a stale window keeps the previous target
        // unless the session is paused.
        float newKPH = kphVal;
        float comparedValue = 0;

        // With fewer than six readings the target is 0, so speed decays toward 0 until the window
        // fills.
        if (jogRecentReadingEvents.size() >= JOG_CACHE_READINGS_COUNT) {

            JoggingReadingEvent firstEvent = jogRecentReadingEvents.get(0);
            JoggingReadingEvent lastEvent = jogRecentReadingEvents.get(JOG_CACHE_READINGS_COUNT - 1);

            // Only the newest reading's age is checked; the oldest may be older than a minute.
            boolean isLatestValid = isEventTimeValid(lastEvent);

            comparedValue = lastEvent.calories;

            if (isLatestValid) {
                int stepIncrement = lastEvent.stepVal - firstEvent.stepVal;
                // milliSecondFromJoggingEventTime returns its argument unchanged, so this is the
                // window span in milliseconds.
                long timeIncrement = milliSecondFromJoggingEventTime(lastEvent.receivedTime.getTime() - firstEvent.receivedTime.getTime());

                // A window with no step change keeps the previous target. The 20 s idle check
                // below brings speed to 0 instead.
                if (stepIncrement != 0) {
                    new StringBuilder().append("calcKPH: stepsIncrement ").append(stepIncrement).append(" timeIncrement ").append(timeIncrement);
                    newKPH = kphSpeedWithStepsVal(stepIncrement, timeIncrement);
                }
            } else {
                // paused
                if (measureStatus == 2) {
                    newKPH = 0F;
                }
            }
        } else {
            newKPH = 0F;
        }

        new StringBuilder().append("calcKPH: kphVal ").append(kphVal).append(" newKPH ").append(newKPH);
        // Exponential smoothing with 80% old and 20% new. Example: kphVal 10 and newKPH 5 give
        // 9.0.
        kphVal = kphVal * 0.8F + (1 - 0.8F) * newKPH;

        Date currDate = new Date();
        // Example: a last step change 25 s ago exceeds the 20 s tolerance, so a positive speed is
        // forced to 0.
        if (kphVal > 0 && lastStepChangeTime != null && currDate.getTime() - lastStepChangeTime.getTime() > JOGGING_READING_CHANGE_TOLERANCE) {
            Log.e(TAG, "calcKPH: reset kphval");
            kphVal = 0;
        }

        // jogger sensor
        if (archonDevice.deviceType == 9) {
            // The cast relies on devices of type 9 returning an AA01BLEManager. The device
            // receives the smoothed speed each time this runs.
            AA01BLEManager bleManager = (AA01BLEManager) archonDevice.bleManager();
            bleManager.updateKph(kphVal);
        }
    }

    /**
     * Now is truncated to whole seconds, and readings received within the 60 s before that are
     * accepted.
     */
    private boolean isEventTimeValid(JoggingReadingEvent event) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        Date lastSecondDate = calendar.getTime();
        return event.receivedTime.getTime() > lastSecondDate.getTime() - 60 * 1000;
    }

    private long milliSecondFromJoggingEventTime(long millisecondVal) {
        return millisecondVal;
    }

    private float kphSpeedWithStepsVal(int stepsIncrement, long timeIncrementInMilli) {
        // Integer division drops the remainder (4999 ms gives 4 s), but the speed below uses the
        // full millisecond span.
        int seconds = (int) (timeIncrementInMilli / 1000);
        new StringBuilder().append("kphSpeedWithStepsVal: call calculateDistance stepsIncrement ").append(stepsIncrement).append(" seconds ").append(seconds);
        double distance = calculateDistance(stepsIncrement, seconds);
        final float kphSpeed = kphSpeedWithDistance((float) distance, timeIncrementInMilli);
        new StringBuilder().append("kphSpeedWithStepsVal() returned: ").append(kphSpeed);

        return kphSpeed;
    }

    private double calculateDistance(int stepsIncrement, int durationInSec) {
        double standardDistance = 0;

        // Util.getDistanceFrom derives metres from steps, cadence, gender and height. A
        // non-positive step count or zero cadence yields 0.
        if (stepsIncrement > 0 && stepsPerMinute > 0) {
            standardDistance = Util.getDistanceFrom(stepsIncrement, stepsPerMinute, personalInfo.gender, personalInfo.height);
        } else {
            standardDistance = 0;
        }
        StringBuilder msg = new StringBuilder ("calculateDistance: stepsIncrement ");
        msg.append(stepsIncrement);
        msg.append(" stepsPerMinute ");
        msg.append(stepsPerMinute);
        msg.append(" standardDistance ");
        msg.append(standardDistance);
        return standardDistance;
    }

    private float calculatekphSpeed(int distance, int durationInSec) {
        new StringBuilder().append("calculatekphSpeed() called with: distance = [").append(distance).append("], durationInSec = [").append(durationInSec).append("]");
        // A zero duration returns 0 instead of dividing. Example: 1000 m over 360 s gives 10 km/h.
        if (durationInSec == 0) {
            return 0;
        }
        float speed = distance / 1000F / (durationInSec / 3600F);
        new StringBuilder().append("calculatekphSpeed() returned: ").append(speed);
        return speed;
    }

    @Override
    public void calcCalories() {
    }

    @Override
    public void calcSpecialValue() {
    }

    @Override
    public int calculateTotalDistance() {
        // distance is in metre
        return (int) Math.round(totalDistance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Once permissions are granted this starts the map, GPS, heart rate and BLE service. The
        // view setup below runs either way.
        startBluetoothForAllAndroidVersions();

        // The fragment must be created with arguments, since getArguments() is dereferenced
        // directly. Value 3 means running, 4 means hiking and any other value means jogging;
        // hiking alone hides the track containers.
        int measureType = getArguments().getInt("measure_type");

        switch (measureType) {
            case 3:
                exerciseType = SportsData.EXERCISE_TYPE_RUNNING;
                titleLabel.setText(R.string.running);
                topTrackDistanceContainer.setVisibility(View.VISIBLE);
                trackDistanceContainer.setVisibility(View.VISIBLE);
                break;

            case 4:
                exerciseType = SportsData.EXERCISE_TYPE_HIKING;
                titleLabel.setText(R.string.hiking);
                topTrackDistanceContainer.setVisibility(View.GONE);
                trackDistanceContainer.setVisibility(View.GONE);
                break;

            default:
                exerciseType = SportsData.EXERCISE_TYPE_JOGGING;
                titleLabel.setText(R.string.jogging_title);
                topTrackDistanceContainer.setVisibility(View.VISIBLE);
                trackDistanceContainer.setVisibility(View.VISIBLE);
                break;
        }

        tvTrackDistance.setText("" + personalInfo.trackDistance);
        topTvTrackDistance.setText("" + personalInfo.trackDistance);

        initBotPager();

        return v;
    }

    @Override
    public void refreshSpecialUI() {
        topTvTrackDistance.setText("" + personalInfo.trackDistance);
        tvTrackDistance.setText("" + personalInfo.trackDistance);

        new StringBuilder().append("refreshSpecialUI: prevStepValue ").append(latestStepValue).append(" previousStepValue ").append(previousStepValue);

        if (lastRecordStep != -1) {
            new StringBuilder().append("refreshSpecialUI: call calculateDistance stepsIncrement ").append(latestStepValue - previousStepValue);
        }
        // The increment is measured since the previous refresh, not the previous record. Before
        // any reading, -1 - 0 = -1, so the added distance is 0.
        double stepIncrementAfterPreviousRecord = latestStepValue - previousStepValue;
        double durationFromLastRecord = passedTime - lastRecordPassedTime;

        double distanceIncrement = calculateDistance((int) stepIncrementAfterPreviousRecord, (int) durationFromLastRecord);

        logCSV(distanceIncrement * 100);

        double newDistance = distanceIncrement + totalDistance;
        new StringBuilder().append("display distance: ").append(newDistance);
        totalDistance = newDistance;

        // Advancing this marker after adding stops the same steps from adding distance on the next
        // refresh.
        previousStepValue = latestStepValue;

        topTvJoggingSteps.setText("" + totalSteps); // this will be total step
        tvJoggingSteps.setText("" + totalSteps);

        // jogger sensor
        if (archonDevice.deviceType == 9) {
            AA01BLEManager bleManager = (AA01BLEManager) archonDevice.bleManager();
            // The device receives the distance in kilometres.
            bleManager.updateDistance((float) (newDistance / 1000));
        }

        // Below 1000 m the display shows whole metres; otherwise kilometres to 2 decimals.
        // Example: 1234.6 m becomes 1.2346, shown to 2 decimals with the km unit.
        if (newDistance < 1000) {
            final String distanceDisplays = numberWithFormattedAccuracy(newDistance, 0);
            joggingDistanceLabel.setText(distanceDisplays);
            topTvDistance.setText(distanceDisplays);

            Resources resources = ArchonApplication.getInstance().getResources();
            final String meterUnit = resources.getString(R.string.bike_unit_meter);

            joggingDistanceUnitLabel.setText(meterUnit);
            topTvDistanceUnit.setText(meterUnit);

        } else {
            final String distanceDisplays = numberWithFormattedAccuracy(newDistance / 1000, 2);
            joggingDistanceLabel.setText(distanceDisplays);
            topTvDistance.setText(distanceDisplays);

            Resources resources = ArchonApplication.getInstance().getResources();
            final String kmUnit = resources.getString(R.string.km_unit);

            joggingDistanceUnitLabel.setText(kmUnit);
            topTvDistanceUnit.setText(kmUnit);
        }

        tvJoggingKph.setText(numberWithFormattedAccuracy(kphVal, 1));
        topTvKPH.setText(numberWithFormattedAccuracy(kphVal, 1));

        // Completed laps are floor(distance / track distance). Example: 950 m on a 400 m track
        // gives 2. A track distance of 0 gives Infinity (or NaN at 0 m) from double division
        // rather than an exception.
        String laps = numberWithFormattedAccuracy(Math.floor(newDistance / personalInfo.trackDistance), 0);
        topTvLaps.setText(laps);
        tvLaps.setText(laps);
    }

    private void logCSV(double estimatedDistance) {
        Date now = new Date();
        int stepIncrement = latestStepValue - previousStepValue;

        // Example: height 170 gives stride 59, cadence 160 gives speed factor 21 (160 * 0.4095 -
        // 44.32 = 21.2), and male gives 80 while female gives 76. The speed factor never goes
        // below 0.
        int strideMetricsFactor = (int) (personalInfo.height * 0.35);
        int speedMetricsFactor = Math.max(0, (int) (stepsPerMinute * 0.4095 - 44.32));
        int genderMetricsFactor = (int) ((strideMetricsFactor + speedMetricsFactor) * (personalInfo.gender == 0 ? 1.0 : 0.95));
        String fmt = "%s,%s,%d,%d,%d,%d,%d,%d,%.02f";
        String gender = personalInfo.gender == 0 ? "M" : "F";
        String csvString = String.format(fmt, dateFormat.format(now), gender, personalInfo.height, stepIncrement, stepsPerMinute, strideMetricsFactor, speedMetricsFactor, genderMetricsFactor, estimatedDistance);
        new StringBuilder().append("output csv:").append(csvString);
    }

    @Override
    public void resetSpecialVal() {
        // Only the record speed average is reset here. Step and calorie sentinels are reset
        // elsewhere.
        lastSpeed = 0;
    }

    @Override
    public void registerEventBus() {
        Util.getEventBus().register(this);
    }

    @Override
    public void unregisterEventBus() {
        Util.getEventBus().unregister(this);
    }

    @SuppressWarnings({"unused", "TryWithIdenticalCatches"})
    public void onEventMainThread(BraceletBLEManager.BraceletConnectionStatusEvent braceletConnectionStatusEvent) {
        // On connect the start button is enabled, battery polling resumes and jog reading
        // restarts. On disconnect the steps run in reverse.
        if (braceletConnectionStatusEvent.isConnected) {
            btnStartSession.setEnabled(true);
            bleIcon.setImageResource(R.drawable.bluet_01);
            bleIconInMap.setImageResource(R.drawable.bluet_01);
            scheduleReadBatteryIfNeeded();

            if (bleManager == null) {
                Log.e(TAG, "BraceletConnectionStatusEvent: bleManager is null");
            } else {
                bleManager.startReadingJogData();
            }
        } else {
            if (bleManager == null) {
                Log.e(TAG, "BraceletConnectionStatusEvent: bleManager is null");
            } else {
                bleManager.stopReadingJogData();
            }

            cancelRequestBattery();
            btnStartSession.setEnabled(false);
            bleIcon.setImageResource(R.drawable.bluet_02);
            bleIconInMap.setImageResource(R.drawable.bluet_02);

            // in progress
            if (measureStatus == 1) {
                isManualPause = false;
                pauseSession();
            }
        }
    }

    @SuppressWarnings({"unused", "TryWithIdenticalCatches"})
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        ArchonBLEJob job = event.archonBLEJob;
        // Battery results update both labels and return before any reading processing.
        if (job instanceof GetBatteryLevelJob) {

            int batteryVal = ((GetBatteryLevelJob) job).batteryLevel;
            batteryLabel.setText(batteryVal + "%");
            batteryLabelInMap.setText(batteryVal + "%");
            return;
        }

        JoggingReadingEvent readingEvent = null;

        if (job instanceof GetDailySportsDataJob) {
            GetDailySportsDataJob getDailySportsDataJob = (GetDailySportsDataJob) job;
            SportsData sportsData = getDailySportsDataJob.sportsData;
            new StringBuilder().append("onEventMainThread: GetDailySportsDataJob sportsData: ").append(sportsData);

            // Both reading job types become a JoggingReadingEvent stamped with the local receive
            // time, not a device time.
            readingEvent = new JoggingReadingEvent(sportsData.calorie, sportsData.steps, new Date());

        } else if (job instanceof AA01HeartRateMeasureActionJob) {
            AA01HeartRateMeasureActionJob aa01HeartRateMeasureActionJob = (AA01HeartRateMeasureActionJob) job;
            readingEvent = new JoggingReadingEvent(aa01HeartRateMeasureActionJob.calorie, aa01HeartRateMeasureActionJob.step, new Date());
        } else if (job.equals(trackDistanceJob)) {

            final Throwable exception = event.exception;
            boolean isSuccess = exception == null;
            if (isSuccess) {
                personalInfo.updateTrackDistance(trackDistanceJob.getTrackDistance());

                tvTrackDistance.setText("" + personalInfo.trackDistance);
                topTvTrackDistance.setText("" + personalInfo.trackDistance);
                progressDialog.dismiss();
            } else {
                Log.e(TAG, String.valueOf(exception.getMessage()));
                showFailToUpdateAlert();
            }
            return;
        } else {
            // Any other job type is ignored.
            return;
        }
        boolean isStepChanged = false;
        // Compared against the raw reading, before validation, so a rejected jump still counts as
        // a change for resuming.
        if (readingEvent.stepVal != latestStepValue) { // step get
            isStepChanged = true;
        }
        // check if measure is in paused state due to ble disconnection
        if (measureStatus == 2) {

            // Only automatic pauses resume here, and only when the step count moved.
            if (!isManualPause && isStepChanged) { // restart only happen when there is step change
                resumeSession();
            }
        }

        // in progress
        if (measureStatus == 1) {
            // Saved for every reading while the session is in progress. initValuesWithSession
            // compares it with the 2-hour limit.
            sportsSession.lastActiveTime = readingEvent.receivedTime;
            sportsSession.save();

            int latestStepValue = readingEvent.stepVal;

            int stepDiff = latestStepValue - this.latestStepValue;
            // Rejects counts above 20000, negative counts, and rises over 100 since the last
            // accepted value; the reading is replaced by the previous value. Example: previous
            // 5000 and new 5150 give a diff of 150, which is rejected.
            if (latestStepValue > 20000 || latestStepValue < 0 || ((this.latestStepValue != STEP_INIT_VALUE) && stepDiff > LARGEST_STEP_DIFF)) {
                Log.e(TAG, "onEventMainThread: invalid data stepVal");
                readingEvent.stepVal = this.latestStepValue;
                readingEvent.lastStepTime = prevStepTime;
            }


            boolean stepHasCrossDay = false;
            // A drop to 100 or fewer steps is taken as the device counter restarting after
            // midnight. Any larger drop is treated as noise and replaced. Example: previous 8000
            // and new 40 count as crossing midnight.
            if (stepDiff < 0) { // cross day
                if (readingEvent.stepVal <= 100) {
                    stepHasCrossDay = true;
                    new StringBuilder().append("jogging cross midnight step midnightStepFlag").append(stepHasCrossDay);
                } else {
                    readingEvent.stepVal = this.latestStepValue;
                    readingEvent.lastStepTime = prevStepTime;
                }
            }

            float calVal = readingEvent.calories;
            float calDiff = calVal - prevCalorie;
            // Same rules for calories: outside 0..10000, or a rise above 1000 since the last
            // accepted value, is replaced by the previous value.
            if (calVal < 0 || calVal > 10000 || (prevCalorie != CAL_INIT_VALUE && calDiff > LARGEST_CALORIE_DIFF)) {
                Log.e(TAG, "onEventMainThread: invalid data calories");
                readingEvent.calories = prevCalorie;
                readingEvent.lastCalTime = prevCalTime;
            }

            boolean calHasCrossDay = false;
            // Calories use a stricter threshold than steps: a drop to 10 or less counts as
            // crossing midnight, and anything higher is replaced.
            if (calDiff < 0) {
                //Cross Day
                if (readingEvent.calories > 10) {
                    readingEvent.calories = prevCalorie;
                    readingEvent.lastCalTime = prevCalTime;
                } else {
                    calHasCrossDay = true;
                    new StringBuilder().append("jogging cross midnight cal midnightCalFlag ").append(calHasCrossDay);
                }
            }

            // Only validated readings enter the window, so speed and cadence never see rejected
            // jumps.
            jogRecentReadingEvents.add(readingEvent);

            if (jogRecentReadingEvents.size() > JOG_CACHE_READINGS_COUNT) {
                jogRecentReadingEvents.remove(0);
            }

            JoggingReadingEvent firstEvent = null;

            if (jogRecentReadingEvents.size() > 0) {
                // The oldest entry may be this reading itself when the window holds one entry. The
                // cadence then comes out as 0f / 0 = NaN, which the int cast turns into 0.
                firstEvent = jogRecentReadingEvents.get(0);
            }

            int stepVal = readingEvent.stepVal;
            float calVal1 = readingEvent.calories;
            Date lastStepTime = readingEvent.lastStepTime;
            Date lastCalTime = readingEvent.lastCalTime;
            Date currDate = new Date();

            boolean justRestartPeriod = false;
            // The first reading after a start or resume sets the period baseline. The save branch
            // below then runs even without a step change.
            if (!isPauseRestarted) { // it is resume/start period not restarted
                periodStartStepVal = stepVal;
                periodStartCalorie = calVal1;
                isPauseRestarted = true;
                justRestartPeriod = true;
            }

            int prevStepValue = this.latestStepValue;
            // Change times use the phone clock. calcKPH's idle reset reads lastStepChangeTime.
            if (stepVal != prevStepValue) { // step get
                lastStepChangeTime = currDate;
            }
            if (calVal1 != prevCalorie) {
                lastCalChangeTime = currDate;
            }

            if (isStepChanged || justRestartPeriod) { // need to save step
                int stepIncrement;
                if (!stepHasCrossDay) {
                    if (justRestartPeriod) {
                        prevStepValue = periodStartStepVal;
                    }
                    stepIncrement = calcStepIncrement(prevStepValue, stepVal);
                }

                // Cadence spans the whole window. Example: 140 steps over 50000 ms gives 140 /
                // 50000 * 60000 = 168 steps per minute.
                if (firstEvent != null) {
                    // calculate user step per min
                    long timeDiffMs = (readingEvent.receivedTime.getTime() - firstEvent.receivedTime.getTime());
                    int stepDiff1 = readingEvent.stepVal - firstEvent.stepVal;

                    float stepsPerSecond = stepDiff1 * 1.0f / timeDiffMs;
                    stepsPerSecond = stepsPerSecond * 60 * 1000;
                    stepsPerMinute = (int) (stepsPerSecond);
                } else {
                    stepsPerMinute = 0;
                }

                totalSteps = stepVal;
                float calIncrement;
                // After midnight the new calorie value is itself the increment. Otherwise the
                // increment is the difference from prevCalorie, or from the baseline on a restart.
                // The first reading therefore adds 0.
                if (calHasCrossDay) {
                    calIncrement = calVal1;
                } else {
                    float caloriesDiff = calVal1 - prevCalorie;
                    if (justRestartPeriod) {
                        caloriesDiff = calVal1 - periodStartCalorie;
                    }
                    calIncrement = caloriesDiff;
                }

                totalCaloriesVal += calIncrement;

                // Markers move only inside this branch. A calorie change without a step change is
                // held back and added in full with the next step change.
                this.latestStepValue = stepVal;
                new StringBuilder().append("onEventMainThread: latestStepValue ").append(this.latestStepValue);
                prevCalorie = calVal1;
                prevStepTime = lastStepTime;
                prevCalTime = lastCalTime;
                isPauseRestarted = true;

                // Only readings that change steps or start a period push back the auto-pause.
                rescheduleAutoPause();
            }
        }
    }

    private int calcStepIncrement(int prevStepValue, int stepVal) {
        int stepIncrement = stepVal - prevStepValue;

        // A negative difference is clamped to 0. Example: prev 100 and new 90 give 0.
        stepIncrement = stepIncrement >= 0 ? stepIncrement : 0;
        return stepIncrement;
    }

    private void showNoPermissionDialog() {
        // The dialog cannot be cancelled, and OK finishes the host activity, so the screen is not
        // used without these permissions.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_denied_for_location).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().finish();
            }
        })
                .setCancelable(false)
                .show();
    }

    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void startBluetooth() {
        startBluetoothCommon();
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void startBluetoothSdk31() {
        startBluetoothCommon();
    }

    public void startBluetoothCommon() {
        initMap();
        startRequestGPSData();

        startHeartRateMeasurement();

        requestBackgroundPermission();
        ArchonApplication.getInstance().setupBLEService();
    }

    public void startBluetoothForAllAndroidVersions() {
        // Android 12 and later ask for BLUETOOTH_SCAN and BLUETOOTH_CONNECT instead of the legacy
        // BLUETOOTH and BLUETOOTH_ADMIN permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            JoggingMeasureFragmentPermissionsDispatcher.startBluetoothSdk31WithPermissionCheck(this);
        } else {
            JoggingMeasureFragmentPermissionsDispatcher.startBluetoothWithPermissionCheck(this);
        }
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void showDeniedForBluetooth() {
        showNoPermissionDialog();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void showNeverAskForBluetooth() {
        showNoPermissionDialog();
    }

    // If Android 12+
    @RequiresApi(api = Build.VERSION_CODES.S)
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void showDeniedForBluetoothSdk31() {
        showNoPermissionDialog();
    }

    // Android 12+
    @RequiresApi(api = Build.VERSION_CODES.S)
    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void showNeverAskForBluetoothSdk31() {
        showNoPermissionDialog();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the generated dispatcher call the granted, denied or
        // never-ask method.
        JoggingMeasureFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // Need permission for background location for Android 10+
    private void requestBackgroundPermission() {
        // Background location exists only from API 29, so older versions skip the prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        boolean isDeniedForPermission = PermissionHelper.hasPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The explanation dialog shows when hasPermission returns false. OK starts the dispatcher
        // request, and Cancel leaves it unrequested.
        if (!isDeniedForPermission) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.permission_title)
                    .setMessage(R.string.background_location_permission_explanation)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            JoggingMeasureFragmentPermissionsDispatcher.startBackgroundLocationWithPermissionCheck(JoggingMeasureFragment.this);
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, null).setCancelable(false).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @NeedsPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    public void startBackgroundLocation() {
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnPermissionDenied(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    public void showDeniedForBackgroundLocation() {
        Toast.makeText(getActivity(), R.string.permission_denied_for_background_location, Toast.LENGTH_SHORT).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @OnNeverAskAgain(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    public void showNeverAskForBackgroundLocation() {
        Toast.makeText(getActivity(), R.string.permission_denied_for_background_location, Toast.LENGTH_SHORT).show();
    }

    // change track distance
    @OnClick(R.id.btn_track_distance_setting)
    public void trackDistanceSettingClicked() {
        showTrackDistanceSettingDialog();
    }

    @OnClick(R.id.top_btn_track_distance_setting)
    public void topTrackDistanceSettingClicked() {
        showTrackDistanceSettingDialog();
    }

    private void showTrackDistanceSettingDialog() {
        // Reads a fresh PersonalInfo for the dialog's starting value. Invalid and empty input are
        // ignored by the listener.
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        int initialTrackDistance = personalInfo.trackDistance;

        TrackDistanceEditDialog.showTrackDistanceEditDialog(getActivity(), initialTrackDistance, new TrackDistanceEditDialog.TrackDistanceDialogListener() {
            @Override
            public void onTrackDistanceChanged(int distance) {
                sendTrackDistanceIfNeeded(distance);
            }

            @Override
            public void onInvalidInput() {
            }

            @Override
            public void onEmptyInput() {

            }
        });
    }

    private void sendTrackDistanceIfNeeded(int distance) {
        ArchonDevice activeDevice = DataManager.getDataManager().getActiveArchonDevice();

        FragmentActivity activity = getActivity();
        boolean isBaseActivity = activity instanceof BaseActivity;
        if (activeDevice != null) {
            // jogger sensor
            if (activeDevice.deviceType == 9 && activeDevice.supportTrackDistance()) {
                showProgressDialog();
                AA01BLEManager bleManager = (AA01BLEManager) activeDevice.bleManager();

                if (bleManager == null) {
                    Log.e(TAG, "BLEManager is null");
                    return;
                }
                trackDistanceJob = bleManager.getSetTrackDistanceJob();
                trackDistanceJob.start(distance);
            } else {
                personalInfo.updateTrackDistance(distance);
                topTvTrackDistance.setText("" + distance);
                tvTrackDistance.setText("" + distance);
            }
        } else {
            // With no active device, an alert appears only when the host is a BaseActivity.
            if (isBaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.showNoDeviceAlert();
            }
        }
    }

    private void showProgressDialog() {
        // Created lazily on first use and reused, so later dismiss calls refer to the same dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.communication_with_bracelet));
        }
        progressDialog.show();
    }

    private void showFailToUpdateAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.generic_error_title))
                .setMessage(R.string.fail_to_sync_bracelet_warning)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public int getTotalSteps() {
        // Reports 0 rather than a negative count.
        return totalSteps >= 0 ? totalSteps : 0;
    }

    @Override
    public void initSpecialViews() {

    }

    @Override
    public void initValuesWithSession(SportsSession session) {
        long prevStatus = session.status;
        Date lastActiveTime = session.lastActiveTime;
        // Without lastActiveTime, nothing is restored from the session.
        if (lastActiveTime == null) {
            Log.e(TAG, "initValuesWithSession: lastActiveTime == null ");
            return;
        }
        String.format("initValuesWithSession - prevStatus : %d, lastActiveTime : %s", prevStatus, lastActiveTime.toString());

        // A session idle for 2 hours or more is ended at its last active time instead of resumed.
        if (new Date().getTime() - lastActiveTime.getTime() >= getAutoEndInterval()) {
            endSession(lastActiveTime);
            return;
        }
        initPolyLineOptionIfNeed();

        List<GPSData> gpsDataList = session.getGpsDatas();
        int gpsCount = gpsDataList.size();
        GPSData lastGpsData = null;
        if (gpsCount > 0) {
            lastGpsData = gpsDataList.get(gpsCount - 1);
        }
        // Rebuilds the route line from the stored GPS points in their stored order.
        for (int i = 0; i < gpsCount; i++) {
            GPSData data = gpsDataList.get(i);
            LatLng latLng = new LatLng(data.latitude, data.longitude);

            googlePolylineOptions.add(latLng);
        }
        resetCacheValues();
        // Sentinels are reset so the next reading starts a new period and jump checks do not
        // compare against counts from before the restore. Totals come from the saved session.
        latestStepValue = STEP_INIT_VALUE;
        lastRecordStep = STEP_INIT_VALUE;
        prevCalorie = CAL_INIT_VALUE;

        totalSteps = session.steps;
        totalDistance = session.distance;

        passedTime = session.duration;
        lastRecordPassedTime = passedTime;

        totalCaloriesVal = session.calories;
        lastRecordCalories = CAL_INIT_VALUE;

        altitudeVal = lastGpsData != null ? lastGpsData.altitude : 0;
        totalClimb = session.climb;

        totalDescend = session.descend;

        // The climb baseline starts at the restored climb, so climb already in the session is not
        // counted again.
        lastCalcCaloriesClimb = totalClimb;

        //update graphics
        updateDisplayedValue();

        // INVISIBLE keeps the buttons' layout space, while startSession uses GONE.
        btnTrackDistanceSetting.setVisibility(View.INVISIBLE);
        topBtnTrackDistanceSetting.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void sendReadBatteryToDevice() {
        if (bleManager == null) {
            Log.e(TAG, "sendReadBatteryToDevice: bleManager is null");
            return;
        }
        // start() runs inside the log expression, so the request is sent every time. Polling
        // repeats every 20 s while connected and every 5 s while disconnected.
        Log.e(TAG, "sendReadBatteryToDevice: GetBatteryLevelJob start " + bleManager.getGetBatteryLevelJob().start());
        if (bleManager.isDeviceConnected()) {
            batteryHandle.postDelayed(readBatteryRunnable, 20 * 1000);
        } else {
            // wait for 5 seconds and request again
            batteryHandle.postDelayed(readBatteryRunnable, 1000 * 5);
        }
    }

    @Override
    public void setBleAutoConnectEnable(boolean isAutoConnect) {
    }

    @Override
    public int getCurrentSessionType() {
        // Set in onCreateView from the measure_type argument.
        return exerciseType;
    }
}
