/*
 * Drives a bicycle or jogging measuring screen whose subclass supplies the device readings,
 * distance, records and layout. onCreateView binds the views, calls the subclass init hooks, and
 * either shows the start button or restores an unfinished session as paused, then starts a
 * one-second tick on the fragment's handler. The same handler runs the record, auto-pause and
 * auto-end runnables, which start, pause, resume and end switch on and off through the shared
 * measureStatus and sessionEnded fields. GPS, map-touch and weather events arrive through
 * onEventMainThread, and heart rate callbacks are moved onto the UI thread before they touch the
 * chart list and counters. endSession finishes the stored session on a background thread, then
 * starts the server sync and tells the SessionCompletedListener.
 */
package hk.com.drasalin.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AM03.AM03BLEManager;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.customInterface.SessionCompletedListener;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.CurrentExerciseSession;
import hk.com.drasalin.database.GPSData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.service.GPSTracker;
import hk.com.drasalin.utils.GeoLocationHelper;
import hk.com.drasalin.utils.MapUtil;
import hk.com.drasalin.utils.StringUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.BikeMeasureBotViewPager;
import hk.com.drasalin.view.CustomGoogleSupportMapFragment;
import hk.com.drasalin.view.chart.RealTimeHeartRateChart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Shared screen logic of the bicycle and jogging sessions: session start, pause, resume and end,
 * the one-second tick, the periodic records, GPS route and altitude, map, weather, heart rate and
 * battery polling. measureStatus is 0 idle, 1 measuring, 2 paused. The subclass supplies the
 * device readings, the distance and the records.
 */
public abstract class BaseBikeJogMeasureFragment extends Fragment implements OnMapReadyCallback,
        ArchonBLE.ImmediateHeartrateListener, BikeMeasureBotBtnFragment.OnBotBtnClickedListener {
    /**
     * Zoom level of every camera move in moveCameraToLastLocation.
     */
    private static final float MAP_ZOOM = 17f;
    /**
     * Cap on hrDataArray: when a 71st reading arrives the oldest is dropped, so the chart gets at
     * most 70 readings.
     */
    private static final int HR_DATA_MAX_SIZE = 70;

    /**
     * Bound by the subclass in bindButterKnife; each plain and top pair is given the same text in
     * updateDisplayedValue.
     */
    TextView topTvDistance, tvElevation, topTvElevation, topTvKPH, tvCalories, topTvCalories, topTvTime, tvTime;
    Button btnStartSession;
    ImageView bleIcon, bleIconInMap, ivGPS, ivGPSInMap, ivDirection, ivDirectionInMap;
    TextView batteryLabel, batteryLabelInMap;
    BikeMeasureBotViewPager botPager;
    RelativeLayout mapAvailableArea;
    ImageView showMapbutton, focusButton;
    RelativeLayout bicycleMeasureBubbleBox;
    LinearLayout bubblesInMap;
    RelativeLayout weatherInforBox;
    TextView humidityLabel, temperatureLabel;
    ImageView weatherIcon;
    LinearLayout topBikingMeasureBox;
    View originMapArea;
    TextView titleLabel;
    FrameLayout mapContainer;
    /**
     * heartrateContainer, heartrateTextView and heartrateBackgroundView are null-checked before
     * use, so a layout may leave them out.
     */
    RelativeLayout heartrateContainer;
    TextView heartrateTextView;
    ImageView heartrateBackgroundView;
    Button realTimeHrmButton;
    ImageView heartRateIcon;
    RelativeLayout heartRateChartContainer, hrmChartContainer;

    /**
     * Written only by startSession, pauseSession, resumeSession, endSession and the restore in
     * onCreateView; the tick, record timer, GPS and heart rate handlers read it to decide whether
     * to count.
     */
    public int measureStatus;
    /**
     * Set true by the page swipe to page 0 and false by the auto pause, start and resume.
     */
    public boolean isManualPause;
    /**
     * Cleared on start and resume; the subclass sets it once the first reading of the new period
     * has seeded its baselines.
     */
    public boolean isPauseRestarted;
    /**
     * Null until startSession or a restore; autoEndRunnable reads its lastActiveTime.
     */
    public SportsSession sportsSession;
    public ArchonDevice archonDevice;
    /** Seconds measured, pauses excluded. */
    public long passedTime, lastRecordPassedTime;
    public float kphVal, totalCaloriesVal, lastRecordCalories;
    /** Weight of the previous speed when smoothing a new one. */
    public float alpha = 0.5f;
    public double altitudeVal;
    public boolean isAltitudeAvailable;
    public Date lastAltitudeTime;
    /**
     * totalClimb and totalDescend are summed from GPS altitude changes and rounded when saved into
     * the session.
     */
    public float totalClimb, totalDescend, lastCalcCaloriesClimb;
    /**
     * Holds every route point of the session; created on first use by initPolyLineOptionIfNeed,
     * and drawRoute redraws the whole list.
     */
    public PolylineOptions googlePolylineOptions;

    /**
     * A handler apart from the main one, so onDestroy's removeCallbacksAndMessages on handler
     * leaves it alone; cancelRequestBattery clears it.
     */
    public Handler batteryHandle = new Handler();
    /**
     * Sends one battery read per run and does not repost itself.
     */
    public Runnable readBatteryRunnable = new Runnable() {
        @Override
        public void run() {
            sendReadBatteryToDevice();
        }
    };

    /**
     * Runs the tick, record, auto-pause and auto-end runnables; onDestroy removes them all in one
     * call.
     */
    private final Handler handler = new Handler();
    private SessionCompletedListener sessionCompletedListener;
    /**
     * Starts true so endSession does nothing before a session exists, and a second endSession
     * returns at once.
     */
    private boolean sessionEnded = true;
    private GPSTracker gpsTracker;
    /**
     * Null until onMapReady; fixes received earlier are kept in googlePolylineOptions and drawn
     * when the map arrives.
     */
    private GoogleMap googleMap;
    /**
     * The single polyline on the map; drawRoute removes it before adding a new one.
     */
    private Polyline route;
    private LatLng lastLatLng;
    /**
     * isFollowing is cleared by a map touch and set again by the focus button.
     */
    private boolean isFollowing = true, isMapShown;
    private boolean hasHeartRate;
    private RealTimeHeartRateChart chart;
    /**
     * Rolling list of recent readings shared with the chart, changed only on the UI thread.
     */
    private final ArrayList<CurrentExerciseSession> hrDataArray = new ArrayList<>();
    /**
     * Running maximum and mean of the session's readings; hrSessionDataCount is how many readings
     * the mean covers.
     */
    private int maxHrVal, hrSessionDataCount;
    private float avgHrVal;

    public abstract int getContentViewId();
    public abstract int getCurrentSessionType();
    public abstract long getAutoEndInterval();
    public abstract long getAutoPauseInterval();
    public abstract long getRecordSaveInterval();
    /** First run of the record timer; later runs follow every getRecordSaveInterval(). */
    public abstract Date getTimeToStartTimer();
    public abstract void bindButterKnife(View fragmentView);
    public abstract void registerEventBus();
    public abstract void unregisterEventBus();
    public abstract void initCustomData();
    public abstract void initSpecialValues();
    public abstract void initSpecialViews();
    public abstract void initBLEMeasureDevice();
    public abstract void startBleDevice();
    public abstract void resetBleDevice();
    public abstract void disconnectDeviceIfAny();
    public abstract void setBleAutoConnectEnable(boolean shouldEnable);
    public abstract boolean getBleDeviceConnectionStatus();
    public abstract boolean isBLEMeasuring();
    public abstract void setBleDeviceMeasuringStatus(boolean shouldMeasure);
    public abstract void sendReadBatteryToDevice();
    public abstract void calcKPH();
    public abstract void calcSpecialValue();
    public abstract void calcCalories();
    public abstract int calculateTotalDistance();
    public abstract int getTotalSteps();
    public abstract void refreshSpecialUI();
    public abstract void hideTopMeterView();
    public abstract void showTopMeterView();
    public abstract void logGpsSpeed(Location location, Date currentTime);
    public abstract void recordTimerSaveRecord();
    public abstract void saveEndRecordIfNeeded();
    public abstract void resetSpecialVal();
    /** Restores an unfinished session; it may end it at once through endSession. */
    public abstract void initValuesWithSession(SportsSession session);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout comes from the subclass.
        View view = inflater.inflate(getContentViewId(), container, false);
        // Must run before any view field is used below.
        bindButterKnife(view);
        registerEventBus();
        DataManager dataManager = DataManager.getDataManager();
        // Read before the init hooks so they and aa01Manager see the active device.
        archonDevice = dataManager.getActiveArchonDevice();
        initCustomData();
        initSpecialValues();
        initSpecialViews();
        initBLEMeasureDevice();
        // bluet_01 when the device is connected, bluet_02 otherwise.
        int bleRes = getBleDeviceConnectionStatus() ? R.drawable.bluet_01 : R.drawable.bluet_02;
        bleIcon.setImageResource(bleRes);
        bleIconInMap.setImageResource(bleRes);

        hasHeartRate = dataManager.activeWristbandSupportsHeartrate();
        // Without heart rate support the heart rate views are hidden and updateHeartRateChart
        // returns early on every tick.
        if (!hasHeartRate) {
            if (heartrateContainer != null) {
                heartrateContainer.setVisibility(View.GONE);
            }
            heartRateChartContainer.setVisibility(View.GONE);
        }

        showMapbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapShown(!isMapShown);
            }
        });
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFollowing = true;
                focusButton.setVisibility(View.INVISIBLE);
                moveCameraToLastLocation();
            }
        });
        // The focus button only shows after a map touch stops the camera following.
        focusButton.setVisibility(View.INVISIBLE);
        setMapShown(false);
        // The cached weather is shown; a new one is fetched at most once an hour.
        if (new Date().getTime() - SharePreferenceManager.getWeatherRequestTime() > 3600000L) {
            NetworkManager.getInstance().requestWeatherInformation();
        }
        refreshWeatherViews();

        // The start button stays until startSession or a restore calls showSessionControls.
        btnStartSession.setVisibility(View.VISIBLE);
        botPager.setVisibility(View.GONE);
        initBotPager();

        // Arguments must be set; only a positive sessionId loads a stored session, so the -1
        // default means a new screen.
        long sessionId = getArguments().getLong("sessionId", -1L);
        SportsSession session = sessionId > 0 ? SportsSession.getSportsSession(sessionId) : null;
        if (session != null) {
            // An unfinished session comes back paused automatically, so the next reading change
            // resumes it.
            sportsSession = session;
            measureStatus = 2;
            sessionEnded = false;
            // The stored average is counted as one reading: with heartbeat 110 the next reading
            // 130 gives (110 × 1 + 130) / 2 = 120; with heartbeat 0 the count is 0 and the first
            // reading replaces it.
            maxHrVal = session.maxHeartbeat;
            avgHrVal = session.heartbeat;
            hrSessionDataCount = session.heartbeat > 0 ? 1 : 0;
            // This may end the session through endSession, which sets sessionEnded, hence the
            // check below.
            initValuesWithSession(session);
            if (!sessionEnded) {
                setBleDeviceMeasuringStatus(true);
                startBleDevice();
                // Page 0 holds resume and end, which fits a paused session.
                showSessionControls(0);
                startRecordTimer();
                // A restored session is paused, so the auto end is armed rather than the auto
                // pause.
                scheduleAutoEnd();
            }
        }
        // The tick starts even when idle so speed, display and chart still refresh; it only stops
        // in onDestroy.
        handler.post(tickRunnable);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled on every resume of the fragment.
        setBleAutoConnectEnable(true);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cancelRequestBattery();
        stopHeartRateMeasurement();
        if (gpsTracker != null) {
            gpsTracker.stopListenLocationChange();
        }
        // Measuring is switched off before the device is reset and disconnected.
        if (isBLEMeasuring()) {
            setBleDeviceMeasuringStatus(false);
        }
        resetBleDevice();
        disconnectDeviceIfAny();
        unregisterEventBus();
        super.onDestroy();
    }

    public void setSessionCompletedListener(SessionCompletedListener sessionCompletedListener) {
        this.sessionCompletedListener = sessionCompletedListener;
    }

    /**
     * Outside a session this closes the screen; during one it asks whether to end the session.
     */
    public void onBackPressed() {
        if (measureStatus == 0) {
            // Nothing is running, so the activity closes without asking.
            getActivity().finish();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.session_in_progress_alert_title)
                .setMessage(R.string.session_in_progress_alert_msg)
                .setPositiveButton(R.string.session_in_progress_alert_end, (dialog, which) -> endSession(new Date()))
                .setNegativeButton(R.string.cancel_text, null)
                .show();
    }

    // ---------------------------------------------------------------- session

    public void startSessionClicked(Button sender) {
        startSession();
    }

    /**
     * Saves the new session at once with status 0; the tick keeps its totals up to date.
     */
    public void startSession() {
        Date now = new Date();
        sportsSession = new SportsSession();
        sportsSession.uuid = UUID.randomUUID().toString();
        sportsSession.exerciseType = getCurrentSessionType();
        sportsSession.status = SportsSession.SPORT_SESSION_STATUS_IN_PROGRESS;
        sportsSession.createdAt = now;
        sportsSession.updatedAt = now;
        sportsSession.startTime = now;
        sportsSession.lastActiveTime = now;
        sportsSession.userId = User.getUser().userId;
        sportsSession.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();
        sportsSession.syncState = 0;
        // Saved first so GPS points and records created afterwards can refer to it.
        sportsSession.save();
        // Clears stored readings of any earlier session, so those saved from now on belong to this
        // one.
        CurrentExerciseSession.deleteAll();

        AA01BLEManager aa01 = aa01Manager();
        if (aa01 != null) {
            // The AA01 is given the session type when its measurement starts.
            aa01.requestHeartRateMeasurementAction(getCurrentSessionType());
        }
        // State is set before the device starts, so the first readings already see a measuring
        // session.
        sessionEnded = false;
        measureStatus = 1;
        isManualPause = false;
        isPauseRestarted = false;
        setBleDeviceMeasuringStatus(true);
        startBleDevice();
        showSessionControls(1);
        startRecordTimer();
        // The auto pause fires after getAutoPauseInterval unless rescheduleAutoPause pushes it
        // back.
        rescheduleAutoPause();
    }

    /**
     * Callers set isManualPause first. A pause arms the auto end.
     */
    public void pauseSession() {
        // Only a measuring session pauses, so repeated pause calls are ignored.
        if (measureStatus != 1) {
            return;
        }
        measureStatus = 2;
        AA01BLEManager aa01 = aa01Manager();
        if (aa01 != null) {
            aa01.requestPauseHeartRateMeasurementAction();
        }
        sportsSession.status = SportsSession.SPORT_SESSION_STATUS_PAUSE;
        sportsSession.save();
        // While paused only the auto end runs: it ends the session after getAutoEndInterval.
        handler.removeCallbacks(autoPauseRunnable);
        scheduleAutoEnd();
        // measureStatus is already 2, so the page listener's pause branch does not fire again for
        // this move.
        botPager.setCurrentItem(0);
    }

    public void resumeSession() {
        // Only a paused session resumes.
        if (measureStatus != 2) {
            return;
        }
        measureStatus = 1;
        isManualPause = false;
        isPauseRestarted = false;
        AA01BLEManager aa01 = aa01Manager();
        if (aa01 != null) {
            aa01.requestResumeHeartRateMeasurementAction();
        }
        sportsSession.status = SportsSession.SPORT_SESSION_STATUS_IN_PROGRESS;
        sportsSession.save();
        // The pending auto end is cancelled and the auto pause armed again.
        handler.removeCallbacks(autoEndRunnable);
        rescheduleAutoPause();
        // measureStatus is already 1, so the page listener's resume branch (page 1 while paused)
        // does not run again.
        botPager.setCurrentItem(1);
    }

    /**
     * Saves the last record, names the start and end places, closes the session at endTime and
     * moves, dedupes and summarises its heart rate readings as a heart rate session does, then
     * syncs and reports completion.
     */
    public void endSession(final Date endTime) {
        if (sessionEnded) {
            return;
        }
        // The last record is saved before the totals are written.
        saveEndRecordIfNeeded();
        // The tick saves totals only while measuring, so a paused session's totals are already
        // stored.
        if (measureStatus == 1) {
            updateSportsSession();
        }
        // Must run while sessionEnded is still false, or the AA01 gets no end request.
        if (aa01Manager() != null) {
            stopHeartRateMeasurement();
        }
        // From here any further endSession call returns at once.
        sessionEnded = true;
        measureStatus = 0;
        handler.removeCallbacks(recordRunnable);
        handler.removeCallbacks(autoPauseRunnable);
        handler.removeCallbacks(autoEndRunnable);
        setBleDeviceMeasuringStatus(false);

        // Runs on the thread pool so place-name lookups do not block the UI; the progress dialog
        // cannot be cancelled meanwhile.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(R.string.processing_data);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                List<GPSData> gpsDatas = sportsSession.getGpsDatas();
                // Start and end places come from the first and last stored fix; without fixes they
                // are left unset.
                if (gpsDatas.size() > 0) {
                    GPSData first = gpsDatas.get(0), last = gpsDatas.get(gpsDatas.size() - 1);
                    sportsSession.startLocation = GeoLocationHelper.getLocationName(first.latitude, first.longitude);
                    sportsSession.endLocation = GeoLocationHelper.getLocationName(last.latitude, last.longitude);
                }
                sportsSession.status = SportsSession.SPORT_SESSION_STATUS_COMPLETED;
                sportsSession.endTime = endTime;
                sportsSession.updatedAt = new Date();
                HeartRateMeasureFragment.saveEndedSession(sportsSession);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressDialog.dismiss();
                // sessionCompletedListener must have been set with setSessionCompletedListener
                // before a session ends.
                NetworkManager.getInstance().startSyncServer();
                sessionCompletedListener.sessionCompleted();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Page 0 holds the resume and end buttons, page 1 the slide that pauses. */
    private void showSessionControls(int page) {
        btnStartSession.setVisibility(View.GONE);
        botPager.setVisibility(View.VISIBLE);
        botPager.setCurrentItem(page, false);
        // Paging is switched on so the slides can pause and resume.
        botPager.setPagingEnabled(true);
    }

    private void updateSportsSession() {
        // Seconds measured, pauses excluded.
        sportsSession.duration = (int) passedTime;
        sportsSession.calories = totalCaloriesVal;
        sportsSession.distance = calculateTotalDistance();
        sportsSession.steps = getTotalSteps();
        // Average speed over the measured time: 3000 m in 600 s gives 3000 × 3600 / 600000 = 18
        // km/h.
        sportsSession.speed = kphSpeedWithDistance(sportsSession.distance, passedTime * 1000);
        sportsSession.climb = Math.round(totalClimb);
        sportsSession.descend = Math.round(totalDescend);
        sportsSession.heartbeat = Math.round(avgHrVal);
        sportsSession.maxHeartbeat = maxHrVal;
        // Laps are written only for a positive trackDistance, so no division by zero.
        if (sportsSession.trackDistance > 0) {
            sportsSession.laps = sportsSession.distance / sportsSession.trackDistance;
        }
        sportsSession.updatedAt = new Date();
        sportsSession.save();
    }

    /** Clears the smoothed and cached readings before a stored session is restored. */
    public void resetCacheValues() {
        kphVal = 0;
        isAltitudeAvailable = false;
        resetSpecialVal();
    }

    // ---------------------------------------------------------------- timers

    /** Every second: speed, calories and duration while measuring, then the display and chart. */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Speed and the subclass values are recomputed every tick, even while idle or paused.
            calcKPH();
            calcSpecialValue();
            if (measureStatus == 1) {
                // Counting only measuring ticks keeps pauses out of the duration.
                passedTime++;
                calcCalories();
                // The session row is saved once a second while measuring.
                updateSportsSession();
            }
            updateDisplayedValue();
            updateHeartRateChart();
            // Reposts itself every 1000 ms.
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            // The record timer keeps running while paused but saves nothing then.
            if (measureStatus == 1) {
                recordTimerSaveRecord();
            }
            handler.postDelayed(this, getRecordSaveInterval());
        }
    };

    private final Runnable autoPauseRunnable = new Runnable() {
        @Override
        public void run() {
            // An automatic pause is never marked as manual.
            isManualPause = false;
            pauseSession();
        }
    };

    private final Runnable autoEndRunnable = new Runnable() {
        @Override
        public void run() {
            // The end time is the last activity recorded, not the moment this timer fires.
            endSession(sportsSession.lastActiveTime);
        }
    };

    private void startRecordTimer() {
        handler.removeCallbacks(recordRunnable);
        // Waits until getTimeToStartTimer, or runs at once if that is past: a target 4 s ahead
        // gives 4000 ms.
        handler.postDelayed(recordRunnable, Math.max(0, getTimeToStartTimer().getTime() - new Date().getTime()));
    }

    /** Pushes the automatic pause a full interval past now. */
    public void rescheduleAutoPause() {
        // Removing first keeps a single auto pause pending.
        handler.removeCallbacks(autoPauseRunnable);
        handler.postDelayed(autoPauseRunnable, getAutoPauseInterval());
    }

    private void scheduleAutoEnd() {
        // Removing first keeps a single auto end pending.
        handler.removeCallbacks(autoEndRunnable);
        handler.postDelayed(autoEndRunnable, getAutoEndInterval());
    }

    /** The first battery read comes one second later; only one polling loop runs. */
    public void scheduleReadBatteryIfNeeded() {
        cancelRequestBattery();
        batteryHandle.postDelayed(readBatteryRunnable, 1000);
    }

    public void cancelRequestBattery() {
        batteryHandle.removeCallbacks(readBatteryRunnable);
    }

    // ---------------------------------------------------------------- display and arithmetic

    public void updateDisplayedValue() {
        // Hours, minutes and seconds of passedTime: 3725 s shows 01:02:05.
        String time = String.format("%02d:%02d:%02d", passedTime / 3600, passedTime / 60 % 60, passedTime % 60);
        tvTime.setText(time);
        topTvTime.setText(time);
        // Calories and elevation are shown with no decimals.
        String calories = numberWithFormattedAccuracy(totalCaloriesVal, 0);
        tvCalories.setText(calories);
        topTvCalories.setText(calories);
        String elevation = numberWithFormattedAccuracy(altitudeVal, 0);
        tvElevation.setText(elevation);
        topTvElevation.setText(elevation);
        refreshSpecialUI();
    }

    public String numberWithFormattedAccuracy(double number, int digits) {
        return StringUtil.numWithFormattedAccuracy(number, digits);
    }

    /**
     * km/h from metres and milliseconds, e.g. 100 m in 20000 ms gives 18. A zero time gives 0.
     */
    public float kphSpeedWithDistance(float distanceInMeter, long timeInMilliSecond) {
        return timeInMilliSecond <= 0 ? 0 : distanceInMeter * 3600f / timeInMilliSecond;
    }

    /**
     * Rise of a counter that wraps after maxValue. A fall is taken as a wrap only when the step
     * over the wrap is at most maxWrapIncrement (65530 to 4 on a 16-bit counter is 10); any other
     * fall counts 0.
     */
    public long calcIncrement(long prevValue, long currentValue, int maxWrapIncrement, long maxValue) {
        if (currentValue >= prevValue) {
            return currentValue - prevValue;
        }
        long wrapped = maxValue - prevValue + currentValue + 1;
        // A fall too big for a wrap counts 0: 100 to 50 with maxValue 65535 gives 65535 − 100 + 50
        // + 1 = 65486, above 10.
        return wrapped <= maxWrapIncrement ? wrapped : 0;
    }

    /**
     * kcal = MET × kg × 3.5 / 200 × minutes, with the cycling MET for the speed (0 at rest).
     * Example: 20 km/h (MET 8) and 60 kg for 1000 ms give 0.014.
     */
    public float caloriesInKCal(float kph, int durationInMilliSecond) {
        float met = kph <= 0 ? 0 : kph < 16 ? 4f : kph < 19.3f ? 6.8f : kph < 22.5f ? 8f : kph < 25.7f ? 10f : kph < 30.6f ? 12f : 15.8f;
        // Weight is read from PersonalInfo on each call, so a changed profile counts from the next
        // tick.
        return met * PersonalInfo.getPersonInfo().weight * 3.5f / 200 * durationInMilliSecond / 60000f;
    }

    // ---------------------------------------------------------------- bottom pager

    public class BotPagerAdapter extends FragmentPagerAdapter {
        BotPagerAdapter() {
            // The child fragment manager ties the two pages to this fragment.
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the button page, reporting resume and end back to this fragment.
            if (position == 0) {
                BikeMeasureBotBtnFragment fragment = BikeMeasureBotBtnFragment.newInstance(false);
                fragment.setListener(BaseBikeJogMeasureFragment.this);
                return fragment;
            }
            return BikeMeasureBotSlideFragment.newInstance(getCurrentSessionType(), false);
        }
    }

    /**
     * Sliding to page 0 pauses, back to page 1 resumes. Set up once however often it is called.
     */
    public void initBotPager() {
        // A set adapter means the pager and its listener are already in place.
        if (botPager.getAdapter() != null) {
            return;
        }
        botPager.setAdapter(new BotPagerAdapter());
        botPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe to page 0 while measuring is a manual pause, so isManualPause is set
                // before pauseSession as it requires.
                if (position == 0 && measureStatus == 1) {
                    isManualPause = true;
                    pauseSession();
                } else if (position == 1 && measureStatus == 2) {
                    resumeSession();
                }
            }
        });
    }

    @Override
    public void onResumeClicked() {
        resumeSession();
    }

    @Override
    public void onStopClicked() {
        endSession(new Date());
    }

    // ---------------------------------------------------------------- map and GPS

    public void initMap() {
        CustomGoogleSupportMapFragment mapFragment = new CustomGoogleSupportMapFragment();
        // The map fragment goes into mesuring_map; getMapAsync later calls onMapReady.
        getChildFragmentManager().beginTransaction().add(R.id.mesuring_map, mapFragment, MapUtil.GOOGLE_MAP_TAG).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Draws any route gathered before the map was ready, then centres on the last fix.
        drawRoute();
        moveCameraToLastLocation();
    }

    public void initPolyLineOptionIfNeed() {
        if (googlePolylineOptions == null) {
            // A geodesic line in the select_data_color colour.
            googlePolylineOptions = new PolylineOptions().geodesic(true).color(getResources().getColor(R.color.select_data_color));
        }
    }

    private void drawRoute() {
        if (googleMap != null && googlePolylineOptions != null) {
            if (route != null) {
                // The old polyline is removed so only one copy of the route is drawn.
                route.remove();
            }
            route = googleMap.addPolyline(googlePolylineOptions);
        }
    }

    private void moveCameraToLastLocation() {
        if (googleMap != null && lastLatLng != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, MAP_ZOOM));
        }
    }

    /** The map replaces the top meters; the indicator copies on the map show with it. */
    private void setMapShown(boolean shown) {
        isMapShown = shown;
        if (shown) {
            hideTopMeterView();
        } else {
            showTopMeterView();
        }
        // The map is made invisible, not gone, when hidden.
        mapContainer.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        bubblesInMap.setVisibility(shown ? View.VISIBLE : View.GONE);
        topBikingMeasureBox.setVisibility(shown ? View.VISIBLE : View.GONE);
        bicycleMeasureBubbleBox.setVisibility(shown ? View.GONE : View.VISIBLE);
        showMapbutton.setImageResource(shown ? R.drawable.chart_view : R.drawable.map_view);
    }

    public void startRequestGPSData() {
        // One tracker is created and reused by later calls.
        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(getActivity());
        }
        gpsTracker.startListenLocationChange();
        // The GPS icons are dimmed to alpha 0.3 when no location can be got.
        setGpsIcons(gpsTracker.canGetLocation());
        Util.checkLocation(getActivity());
    }

    private void setGpsIcons(boolean enabled) {
        ivGPS.setAlpha(enabled ? 1f : 0.3f);
        ivGPSInMap.setAlpha(enabled ? 1f : 0.3f);
    }

    public void onEventMainThread(GPSTracker.GPSStatusChangeEvent event) {
        setGpsIcons(event.isEnabled);
    }

    /** A touch on the map stops the camera from following; the focus button brings it back. */
    public void onEventMainThread(CustomGoogleSupportMapFragment.GoogleMapTouchEvent event) {
        isFollowing = false;
        focusButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each fix moves the camera, turns the direction arrow and updates altitude, climb and
     * descent. While measuring it is also stored and added to the route.
     */
    public void onEventMainThread(GPSTracker.GPSDataEvent event) {
        Location location = event.receivedLocation;
        Date time = event.receivedTime;
        setGpsIcons(true);
        // Kept for the camera and the route.
        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (location.hasBearing()) {
            ivDirection.setRotation(location.getBearing());
            ivDirectionInMap.setRotation(location.getBearing());
        }
        logGpsSpeed(location, time);
        if (location.hasAltitude()) {
            // The first altitude only seeds altitudeVal; later, 50 to 53 m adds 3 to climb and 53
            // to 51 m adds 2 to descent.
            double diff = location.getAltitude() - altitudeVal;
            // Altitude still updates while paused, so a change during a pause is not counted after
            // resume.
            if (isAltitudeAvailable && measureStatus == 1) {
                if (diff > 0) {
                    totalClimb += diff;
                } else {
                    totalDescend -= diff;
                }
            }
            altitudeVal = location.getAltitude();
            isAltitudeAvailable = true;
            lastAltitudeTime = time;
        }
        if (measureStatus == 1) {
            GPSData gpsData = new GPSData();
            gpsData.session = sportsSession;
            gpsData.latitude = location.getLatitude();
            gpsData.longitude = location.getLongitude();
            // Altitude, accuracy, speed and course are stored even when missing; the has flags
            // tell which are real.
            gpsData.altitude = location.getAltitude();
            gpsData.horizontalAccuracy = location.getAccuracy();
            gpsData.speed = location.getSpeed();
            gpsData.course = location.getBearing();
            gpsData.hasAltitude = location.hasAltitude();
            gpsData.hasHorizontalAccuracy = location.hasAccuracy();
            gpsData.hasSpeed = location.hasSpeed();
            gpsData.hasCourse = location.hasBearing();
            gpsData.dataCreatedAt = time;
            gpsData.createdAt = time;
            gpsData.updatedAt = time;
            gpsData.save();
            initPolyLineOptionIfNeed();
            // Points join the route only while measuring.
            googlePolylineOptions.add(lastLatLng);
            drawRoute();
        }
        if (isFollowing) {
            moveCameraToLastLocation();
        }
    }

    // ---------------------------------------------------------------- weather

    public void onEventMainThread(NetworkRequestResultEvents.WeatherInformationEvent event) {
        if (event.isSuccess) {
            refreshWeatherViews();
        }
    }

    private void refreshWeatherViews() {
        int weatherCode = SharePreferenceManager.getWeatherCode();
        // With no stored weather the box is hidden.
        if (weatherCode == SharePreferenceManager.NO_WEATHER_CODE) {
            weatherInforBox.setVisibility(View.GONE);
            return;
        }
        weatherInforBox.setVisibility(View.VISIBLE);
        humidityLabel.setText(SharePreferenceManager.getHumidity() + "%");
        temperatureLabel.setText(SharePreferenceManager.getTemperature() + "°C");
        Picasso.with(getActivity()).load(Util.getWeatherIconId(weatherCode)).into(weatherIcon);
    }

    // ---------------------------------------------------------------- heart rate

    private AA01BLEManager aa01Manager() {
        // deviceType 9 selects the AA01 manager; any other device, or none, gives null and the
        // AA01 requests are skipped.
        return archonDevice != null && archonDevice.deviceType == 9 ? (AA01BLEManager) archonDevice.bleManager() : null;
    }

    /**
     * Subscribes to live heart rate. Wristbands other than the AA01 are switched on here; the AA01
     * is started with the session.
     */
    public void startHeartRateMeasurement() {
        DataManager dataManager = DataManager.getDataManager();
        if (dataManager.activeWristbandSupportsHeartrate()) {
            dataManager.subscribeImmediateHeartrateMonitoring(this);
            if (dataManager.activeWristbandSupportsHeartrateMeasurementAction()) {
                // An AA01 is started with the session instead; other devices are cast to
                // AM03BLEManager.
                if (archonDevice.deviceType != 9) {
                    ((AM03BLEManager) archonDevice.bleManager()).requestHeartRateMeasurementAction(true);
                }
            } else {
                // Wristbands without a measurement action get a toast with the turn-on message
                // instead.
                showLargeToast(R.string.turn_on_heart_rate_measurement_message);
            }
        }
    }

    private void stopHeartRateMeasurement() {
        DataManager dataManager = DataManager.getDataManager();
        if (dataManager.activeWristbandSupportsHeartrate()) {
            dataManager.unsubscribeImmediateHeartrateMonitoring(this);
            if (dataManager.activeWristbandSupportsHeartrateMeasurementAction()) {
                if (archonDevice.deviceType == 9) {
                    // The AA01 gets its end request only while the session is still open.
                    if (!sessionEnded) {
                        aa01Manager().requestEndHeartRateMeasurementAction();
                    }
                } else {
                    ((AM03BLEManager) archonDevice.bleManager()).requestHeartRateMeasurementAction(false);
                }
            } else {
                showLargeToast(R.string.turn_off_heart_rate_measurement_message);
            }
        }
    }

    private void showLargeToast(int stringRes) {
        String msg = getString(stringRes);
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        // The whole message is shown 1.35 times the normal size.
        ssb.setSpan(new RelativeSizeSpan(1.35f), 0, msg.length(), 0);
        Toast.makeText(getContext(), ssb, Toast.LENGTH_LONG).show();
    }

    /**
     * Every reading is shown and charted; it is stored and counted into the maximum and average
     * only outside idle.
     */
    @Override
    public void didReceiveHeartrate(final int heartRateValue, final Date receiveTime) {
        // Posted to the UI thread, so hrDataArray and the counters change on the same thread as
        // the tick's chart update.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHeartRate("" + heartRateValue, Util.getHRBackgroundResourceIDForHeartrate(heartRateValue),
                        Util.getHRTextColorForHeartrate(heartRateValue));
                CurrentExerciseSession session = CurrentExerciseSession.newTempHeartrateData(heartRateValue, receiveTime);
                hrDataArray.add(session);
                if (hrDataArray.size() > HR_DATA_MAX_SIZE) {
                    hrDataArray.remove(0);
                }
                // Paused counts as well as measuring, so readings during a pause are stored and
                // averaged.
                if (measureStatus != 0) {
                    session.save();
                    maxHrVal = Math.max(maxHrVal, heartRateValue);
                    // Incremental mean: an average of 100 over 3 readings and a new 120 give (300
                    // + 120) / 4 = 105.
                    avgHrVal = (avgHrVal * hrSessionDataCount + heartRateValue) / (hrSessionDataCount + 1);
                    hrSessionDataCount++;
                }
            }
        });
    }

    @Override
    public void didTimedOutHeartrate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A timeout shows "--" in the invalid zone's colours.
                Constant.HeartRateZone zone = Constant.HeartRateZone.Invalid;
                showHeartRate("--", Util.getHRBackgroundResourceIDForZone(zone), Util.getHRTextColorForZone(zone));
            }
        });
    }

    @Override
    public void didBraceletEndRecord(boolean ended) {
    }

    private void showHeartRate(String text, int backgroundRes, int color) {
        if (heartrateBackgroundView != null) {
            heartrateBackgroundView.setImageResource(backgroundRes);
        }
        if (heartrateTextView != null) {
            heartrateTextView.setTextColor(color);
            heartrateTextView.setText(text);
        }
    }

    /** The chart shows the 60 s ending one second ago. */
    private void updateHeartRateChart() {
        if (!hasHeartRate) {
            return;
        }
        // The window ends 1000 ms before now and starts 60000 ms before that.
        Date end = new Date(new Date().getTime() - 1000);
        Date start = new Date(end.getTime() - 60 * 1000);
        if (chart == null) {
            // The chart is built on the first tick with heart rate and added to hrmChartContainer;
            // later ticks only pass it the list and window.
            chart = new RealTimeHeartRateChart(getActivity(), start, end, hrDataArray, false);
            hrmChartContainer.addView(chart.getChart(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            chart.setData(hrDataArray, start, end);
        }
    }
}
