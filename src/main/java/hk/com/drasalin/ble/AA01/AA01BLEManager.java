/*
 * Drives one paired wristband over BLE by queueing command tasks, writing each task's bytes to the
 * device in chunks, and turning the device's notifications into parsed records that are saved as
 * sports, sleep, heart rate and exercise-session data. A job calls pushTask, which appends the
 * task to taskQueue on the background taskHandler thread; when the queue had been empty,
 * processTask takes the head as poppedTask, scans or connects if needed, and sendTaskDataBuffer
 * writes the first chunk. Write confirmations send further chunks; notifications are framed in
 * processBufferByAppendingData, checked in processBuffer and handed to the parser, which calls
 * back didParseData to route each result to a download or finish handler. didTaskCompleted then
 * gives the result to the task's job, removes the head and starts the next task, while watchdog
 * runnables on timeOutHandler end any task that goes silent.
 */
package hk.com.drasalin.ble.AA01;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.AM03.AM03BLEManager;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.GetBatteryLevelJob;
import hk.com.drasalin.ble.Job.PairDeviceJob;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.ble.Job.UpdateCareRemindAlertJob;
import hk.com.drasalin.ble.Job.UpdateNotificationSMSJob;
import hk.com.drasalin.ble.Job.UpdateNotificationSettingsJob;
import hk.com.drasalin.ble.Job.UpdateNotificationSocialDetailJob;
import hk.com.drasalin.ble.Job.UpdateNotificationsJob;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithDetailsJob;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithMessageJob;
import hk.com.drasalin.ble.Job.UpdatePersonalInfoJob;
import hk.com.drasalin.ble.Job.UpgradeJob;
import hk.com.drasalin.ble.events.BleTaskStartSuccessEvent;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.DailyBraceletData;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.HrvData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SleepRecordData;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.Spo2Data;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.service.AutoSyncBraceletJobService;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.teldato.ble.ILBLECharacteristic;
import hk.teldato.ble.ILBLEDevice;
import hk.teldato.ble.ILBLEMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Device-specific manager built on BraceletBLEManager; it owns the single task queue and every job
 * for this device, and one shared instance is reached through getInstance.
 */
public class AA01BLEManager extends BraceletBLEManager {
    private static final String TAG = "AA01BLEManager";

    /**
     * Milliseconds a task may go without a notification or parse before taskTimeoutRunnable fails
     * it; every incoming notification and every parse result re-arms this timer, so only true
     * silence triggers it.
     */
    private static final long TASK_TIME_OUT = 7000;
    /**
     * For batch download identifiers, this many milliseconds without new data is taken as the end
     * of the download: continuousBatchTaskTimeoutRunnable then completes the task with the result
     * true and no error.
     */
    private static final long CONTINUOUS_BATCH_DATA_TASK_TIME_OUT = 3000;
    /**
     * Largest chunk sent per characteristic write; a 600-byte task goes out as 251, 251 and 98
     * bytes, each chunk only after the previous write has been confirmed.
     */
    private static final int PACKET_SIZE = 251;
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * All task bytes are written to this characteristic, and didWriteValueForCharacteristic only
     * reacts to confirmations that carry this UUID.
     */
    public static final String READ_WRITE_CHAR_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHAR_UUID = "0000fff7-0000-1000-8000-00805f9b34fb";
    /**
     * Bytes of the in-flight task that have not been written yet; null after the last chunk is
     * sent, which is how a write confirmation tells that the whole task has gone out.
     */
    private byte[] taskDataBuffer;
    /**
     * Head of taskQueue that is currently in flight; set by processTask and cleared by
     * didTaskCompleted. processBuffer matches reply heads against its identifier, and buffered
     * replies that arrive while it is null are dropped.
     */
    private ArchonBLETask poppedTask;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the manager; it carries the scan timeout and both task watchdogs.
     */
    private Handler timeOutHandler = new Handler();
    /**
     * Scan timeout posted by processTask when the paired device is unknown; didDiscoverDevice
     * removes it once the paired address is seen.
     */
    private Runnable timeOutRunnable;
    private int didUpdateCharacteristicValueCount = 0;

    /**
     * Sleep and sports windows collect the earliest start and latest end seen across one download;
     * the reset methods set start to now and end to the epoch, so the first record always replaces
     * both.
     */
    private Date sleepStarttime;
    private Date sleepEndtime;
    private Date sportsStarttime;
    private Date sportsEndtime;
    /**
     * Latest distance and speed supplied through updateDistance and updateKph; they are sent back
     * with the heartrate measurement response when a finishing heartrate frame arrives, and
     * resetDistanceKph zeroes them.
     */
    private float distance = 0.0F;
    private float kph = 0.0F;

    /**
     * One instance per job, built by the create methods in initializeJobs; cancelDeviceSync resets
     * several of them and compares task.job against some of them to decide which queued tasks
     * survive.
     */
    protected AA01PairDeviceJob pairDeviceJob;
    private AA01GetBatteryLevelJob getBatteryLevelJob;
    private AA01GetDailySportsDataJob getDailySportsDataJob;
    private AA01UpdateNotificationSettingsJob updateNotificationSettingsJob;
    private AA01UpdateAutoHeartrateMeasurementJob updateAutoHeartrateMeasurementJob;
    private AA01UpdateAutoHrvMeasurementJob updateAutoHrvMeasurementJob;
    private AA01UpdateAutoSpo2MeasurementJob updateAutoSpo2MeasurementJob;
    protected AA01SyncBraceletJob syncBraceletJob;
    private AA01UpdatePersonalInfoJob updatePersonalInfoJob;
    protected AA01UpdateCareRemindAlertJob updateCareRemindAlertJob;
    private AA01UpdateClockSettingsJob updateClockSettingsJob;
    private AA01HeartRateMeasureActionJob heartRateMeasureActionJob;
    private AA01CameraJob cameraJob;
    private AA01UpdateNotificationSMSJob updateNotificationSMSJob;
    private AA01UpdateNotificationSocialDetailJob updateNotificationSocialDetailJob;
    private AA01UpdateNotificationIncomingCallJob updateNotificationIncomingCallJob;
    private AA01UpdateNotificationMissedCallJob updateNotificationMissedCallJob;
    private AA01UpdateNotificationEmailJob updateNotificationEmailJob;
    private AA01UpdateNotificationSocialJob updateNotificationSocialJob;
    private AA01UpdateNotificationScheduleJob updateNotificationScheduleJob;
    private AA01UpdateScreenBrightnessJob updateScreenBrightnessJob;
    private AA01UpdateScreenSleepTimerJob updateScreenSleepTimerJob;
    private AA01UpdateSedentaryReminderJob updateSedentaryReminderJob;
    private AA01ActivityRealtimeHeartrateJob activityRealtimeHeartrateJob;
    private AA01SetTrackDistanceJob setTrackDistanceJob;
    private AA01UpgradeJob upgradeJob;
    private AA01ResourceUpdateJob resourceUpdateJob;

    /**
     * Static and created lazily by getParser, so every manager instance shares one parser.
     */
    private static AA01BLEParser parser = null;
    /**
     * Set from the today's-packet of a daily sports download and handed to the job as the task
     * result when that download finishes; it keeps its last value between downloads.
     */
    SportsData todaySportData = null;
    /**
     * Sleep and sports frames are held here until their finish frame arrives, then processed
     * together and cleared.
     */
    private ArrayList<Map> tempSleepRecord = new ArrayList<>();
    private ArrayList<Map> tempSportsRecord = new ArrayList<>();
    /**
     * Per-minute heart rate samples from identifier 84 downloads; generateSportSession takes the
     * samples that fall inside each session and removes them, and the session-download finish
     * clears the rest.
     */
    private ArrayList<HeartrateData> tempHeartRateRecord = new ArrayList<>();
    /**
     * Guarded by synchronizing on the list itself in subscribe, unsubscribe and
     * copyOfHeartrateListeners.
     */
    private ArrayList<ArchonBLE.ImmediateHeartrateListener> immediateHeartrateListeners = new ArrayList<>();
    /**
     * Pending action that sends the popped task once the device can be written; processTask sets
     * it, it fires either directly when already connected or from didDeviceReadWriteReady, and it
     * is cleared on completion and on errors. didDiscoverDevice only connects while it is set.
     */
    private ConnectionStatusListener connectionStatusListener;
    private Runnable heartrateTimeOutRunnable;
    /**
     * Five seconds without a positive realtime heartrate value makes listeners receive
     * didTimedOutHeartrate.
     */
    private static int IMMEDIATE_HEARTRATE_TIMEOUT = 1000 * 5;
    private static AA01BLEManager instance;
    private static AA01BLETaskList taskList;
    /**
     * The head element is always the task being worked on; pushTask, didTaskCompleted and
     * cancelDeviceSync change it through taskHandler, so those changes run one at a time in
     * posting order.
     */
    private ArrayList<ArchonBLETask> taskQueue;
    /**
     * Backed by a dedicated HandlerThread created in the constructor; completions, queue additions
     * and queue pruning all run on it.
     */
    private Handler taskHandler;
    private Handler heartrateTimeOutHandler = new Handler();

    /**
     * Jobs are built first, then the queue; the sleep and sports windows are reset before any
     * download can run, because the finish handlers compare against them and would fail on null
     * dates.
     */
    public AA01BLEManager() {
        initializeJobs();

        taskQueue = new ArrayList<>();
        this.resetSportsStartEndTime();
        this.resetSleepStartEndTime();

        // The looper is read after start; HandlerThread.getLooper waits until that thread has
        // prepared its looper, so taskHandler is ready when the constructor returns.
        HandlerThread handlerThread = new HandlerThread("BackgroundTaskHandler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        taskHandler = new Handler(looper);
    }

    /**
     * Each job receives this manager as its owner. Because this runs from the constructor, an
     * overriding create method in a subclass runs before that subclass's own field initializers.
     */
    private void initializeJobs() {
        pairDeviceJob = createPairDeviceJob();
        getBatteryLevelJob = createGetBatteryLevelJob();
        getDailySportsDataJob = createGetDailySportsDataJob();
        updateNotificationSettingsJob = createUpdateNotificationSettingsJob();
        updateAutoHeartrateMeasurementJob = createUpdateAutoHeartrateMeasurementJob();
        updateAutoHrvMeasurementJob = createUpdateAutoHrvMeasurementJob();
        updateAutoSpo2MeasurementJob = createUpdateAutoSpo2MeasurementJob();
        syncBraceletJob = createSyncBraceletJob();
        updatePersonalInfoJob = createUpdatePersonalInfoJob();
        updateCareRemindAlertJob = createUpdateCareRemindAlertJob();
        updateClockSettingsJob = createUpdateClockSettingsJob();
        heartRateMeasureActionJob = createHeartRateMeasureActionJob();
        cameraJob = createCameraJob();
        updateNotificationSMSJob = createUpdateNotificationSMSJob();
        updateNotificationSocialDetailJob = createUpdateNotificationSocialDetailJob();
        updateNotificationIncomingCallJob = createUpdateNotificationIncomingCallJob();
        updateNotificationMissedCallJob = createUpdateNotificationMissedCallJob();
        updateNotificationEmailJob = createUpdateNotificationEmailJob();
        updateNotificationScheduleJob = createUpdateNotificationScheduleJob();
        updateNotificationSocialJob = createUpdateNotificationSocialJob();
        activityRealtimeHeartrateJob = createActivityRealtimeHeartrateJob();
        updateScreenBrightnessJob = createUpdateScreenBrightnessJob();
        updateScreenSleepTimerJob = createUpdateScreenSleepTimerJob();
        updateSedentaryReminderJob = createUpdateSedentaryReminderJob();
        setTrackDistanceJob = createSetTrackDistanceJob();
        upgradeJob = createUpgradeJob();
        resourceUpdateJob = createResourceUpdateJob();
    }

    /**
     * Factory methods, one per job, each returning a new job bound to this manager; the request
     * methods for heartrate measurement and realtime activity heartrate call two of them again so
     * every measurement gets a fresh job.
     */
    public AA01PairDeviceJob createPairDeviceJob() {
        return new AA01PairDeviceJob(this);
    }

    public AA01GetBatteryLevelJob createGetBatteryLevelJob() {
        return new AA01GetBatteryLevelJob(this);
    }

    public AA01GetDailySportsDataJob createGetDailySportsDataJob() {
        return new AA01GetDailySportsDataJob(this);
    }

    public AA01UpdateNotificationSettingsJob createUpdateNotificationSettingsJob() {
        return new AA01UpdateNotificationSettingsJob(this);
    }

    public AA01UpdateAutoHeartrateMeasurementJob createUpdateAutoHeartrateMeasurementJob() {
        return new AA01UpdateAutoHeartrateMeasurementJob(this);
    }

    public AA01UpdateAutoHrvMeasurementJob createUpdateAutoHrvMeasurementJob() {
        return new AA01UpdateAutoHrvMeasurementJob(this);
    }

    public AA01UpdateAutoSpo2MeasurementJob createUpdateAutoSpo2MeasurementJob() {
        return new AA01UpdateAutoSpo2MeasurementJob(this);
    }

    public AA01SyncBraceletJob createSyncBraceletJob() {
        return new AA01SyncBraceletJob(this);
    }

    public AA01UpdatePersonalInfoJob createUpdatePersonalInfoJob() {
        return new AA01UpdatePersonalInfoJob(this);
    }

    public AA01UpdateCareRemindAlertJob createUpdateCareRemindAlertJob() {
        return new AA01UpdateCareRemindAlertJob(this);
    }

    public AA01UpdateClockSettingsJob createUpdateClockSettingsJob() {
        return new AA01UpdateClockSettingsJob(this);
    }

    public AA01HeartRateMeasureActionJob createHeartRateMeasureActionJob() {
        return new AA01HeartRateMeasureActionJob(this);
    }

    public AA01CameraJob createCameraJob() {
        return new AA01CameraJob(this);
    }

    public AA01UpdateNotificationSMSJob createUpdateNotificationSMSJob() {
        return new AA01UpdateNotificationSMSJob(this);
    }

    public AA01UpdateNotificationSocialDetailJob createUpdateNotificationSocialDetailJob() {
        return new AA01UpdateNotificationSocialDetailJob(this);
    }

    public AA01UpdateNotificationIncomingCallJob createUpdateNotificationIncomingCallJob() {
        return new AA01UpdateNotificationIncomingCallJob(this);
    }

    public AA01UpdateNotificationMissedCallJob createUpdateNotificationMissedCallJob() {
        return new AA01UpdateNotificationMissedCallJob(this);
    }

    public AA01UpdateNotificationEmailJob createUpdateNotificationEmailJob() {
        return new AA01UpdateNotificationEmailJob(this);
    }

    public AA01UpdateNotificationScheduleJob createUpdateNotificationScheduleJob() {
        return new AA01UpdateNotificationScheduleJob(this);
    }

    public AA01UpdateNotificationSocialJob createUpdateNotificationSocialJob() {
        return new AA01UpdateNotificationSocialJob(this);
    }

    public AA01ActivityRealtimeHeartrateJob createActivityRealtimeHeartrateJob() {
        return new AA01ActivityRealtimeHeartrateJob(this);
    }

    public AA01UpdateScreenBrightnessJob createUpdateScreenBrightnessJob() {
        return new AA01UpdateScreenBrightnessJob(this);
    }

    public AA01UpdateScreenSleepTimerJob createUpdateScreenSleepTimerJob() {
        return new AA01UpdateScreenSleepTimerJob(this);
    }

    public AA01UpdateSedentaryReminderJob createUpdateSedentaryReminderJob() {
        return new AA01UpdateSedentaryReminderJob(this);
    }

    public AA01SetTrackDistanceJob createSetTrackDistanceJob() {
        return new AA01SetTrackDistanceJob(this);
    }

    public AA01UpgradeJob createUpgradeJob() {
        return new AA01UpgradeJob(this);
    }

    public AA01ResourceUpdateJob createResourceUpdateJob() {
        return new AA01ResourceUpdateJob(this);
    }

    /**
     * Runs on the taskHandler thread. Processing starts only when the new task is the sole
     * element; otherwise it waits until didTaskCompleted removes the current head and calls
     * processTask.
     */
    private void addTaskToTaskQueue(@NonNull ArchonBLETask task) {
        taskQueue.add(task);
        if (taskQueue.size() == 1) {
            processTask();
        }
    }

    /**
     * Only removes the pending timeout runnable; a later setHeartrateTimeout posts a new one.
     */
    private void clearHeartrateTimeout() {
        if (heartrateTimeOutRunnable != null) {
            heartrateTimeOutHandler.removeCallbacks(heartrateTimeOutRunnable);
        }
    }

    /**
     * Drops every task including the in-flight head without completing it; poppedTask is left as
     * it is, so a following didTaskCompleted finds an empty queue and has nothing to remove or
     * start.
     */
    private void clearTaskQueue() {
        taskQueue.clear();
    }

    /**
     * Only the frame with date offset 0 is used. If its date is not within today, the date becomes
     * local midnight today and steps, calorie and distance become zero, so a stale frame records
     * an empty day rather than old totals. The target calorie comes from the stored personal info.
     */
    private void didDownloadDailySportsData(Map data) {
        SportsData sportsData;
        int packetId = (int) data.get(AA01BLEParser.BLE_PARSER_DATE_OFFSET_KEY);
        // A frame with offset 1 or any other non-zero offset returns here without touching
        // todaySportData.
        if (packetId != 0) {
            return;
        }

        Integer steps = (Integer) data.get(AA01BLEParser.BLE_PARSER_STEPS_KEY);
        Float calorie = (Float) data.get(AA01BLEParser.BLE_PARSER_CALORIE_KEY);
        int distance = (Integer) data.get(AA01BLEParser.BLE_PARSER_DISTANCE_KEY);
        int activeTime = (int) data.get(AA01BLEParser.BLE_PARSER_ACTIVE_TIME_KEY);
        int target = (int) data.get(AA01BLEParser.BLE_PARSER_TARGET_KEY);
        int fastActiveTime = (int) data.get(AA01BLEParser.BLE_PARSER_FAST_ACTIVE_TIME_KEY);

        PersonalInfo personInfo = PersonalInfo.getPersonInfo();

        int targetCalorie = Util.getTargetCalorie(personInfo.height, personInfo.weight, DateUtil.toBirthdayDate(personInfo.birthday), personInfo.gender, personInfo.physicalType);

        Date date = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);

        // Example: a frame dated yesterday at 18:00 is stored as today 00:00:00.000 with 0 steps,
        // 0 calorie and 0 distance.
        if (!DateUtil.withinToday(date)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            date = calendar.getTime();

            steps = 0;
            calorie = 0f;
            distance = 0;
        }

        sportsData = SportsData.newSportsData(steps, distance, calorie, targetCalorie, 0, date, 0, 7, 0, 0, 0, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute());

        //update steps to today
        DailyBraceletData dailyBraceletData = DailyBraceletData.newDailyBraceletData(steps, activeTime, distance, calorie, target, fastActiveTime, date);
        // This object becomes the task result in didFinishDownloadDailySportsData.
        todaySportData = sportsData;

        String.format("didDownloadDailySportsData: date: %s, steps: %d, calorie: %.2f", date, steps, calorie);
        return;
    }

    /**
     * Sample i in the list is timestamped start plus i minutes. Example: start 10:00 with values
     * 70, 0, 72 stores 70 at 10:00 and 72 at 10:02; the 0 is skipped but still uses up its minute.
     */
    private void didDownloadHeartrateData(Map data) {
        Date startDate = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);

        // Date.getYear returns year minus 1900 for both dates, so the check passes start years
        // from one before to one after the current year and rejects anything further.
        if (startDate.getYear() > new Date().getYear() + 1 || startDate.getYear() < new Date().getYear() - 1) {
            Log.e(TAG, "Invalid heartrate data: date: " + startDate);
            return;
        }

        List<Integer> heartRates = (List<Integer>) data.get(AA01BLEParser.BLE_PARSER_HEARTRATE_KEY);
        for (int i = 0; i < heartRates.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.MINUTE, i);
            int heartrate = heartRates.get(i);

            // Values must be in 1 to 1000 inclusive; others are skipped without ending the loop.
            if (heartrate > 1000 || heartrate <= 0) {
                String.format("Invalid heartrate: %d", heartrate);
                continue;
            }

            HeartrateData heartrateData = HeartrateData.newHeartrateData(heartrate, calendar.getTime());
            tempHeartRateRecord.add(heartrateData);
        }
    }

    /**
     * Validated through isHrvDataValid first; the HRV value, stress and record data id are then
     * read from the same map.
     */
    private void didDownloadHrvData(Map data) {
        if (!isHrvDataValid(data)) {
            return;
        }

        Date timestamp = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        Integer hrv = (Integer) data.get(AA01BLEParser.BLE_PARSER_HRV_KEY);
        Integer stress = (Integer) data.get(AA01BLEParser.BLE_PARSER_STRESS_KEY);

        HrvData hrvData = HrvData.newHrvData(hrv, stress, timestamp);
        int dataId = (int) data.get(AA01BLEParser.BLE_PARSER_DATA_ID_KEY);
    }

    /**
     * Builds a single reading from the date and single-heartrate keys after isHeartrateDataValid
     * accepts the frame.
     */
    private void didDownloadSingleHeartrateData(Map data) {
        if (!isHeartrateDataValid(data)) {
            return;
        }

        Date startDate = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        int heartrate = (int) data.get(AA01BLEParser.BLE_PARSER_SINGLE_HEARTRATE_KEY);

        HeartrateData heartrateData = HeartrateData.newHeartrateData(heartrate, startDate);
    }

    /**
     * Valid frames are only queued; sessions are built from the whole batch in
     * generateSleepRecordsAndSession once the finish frame arrives.
     */
    private void didDownloadSleepData(Map data) {
        if (!isSleepDataValid(data)) {
            return;
        }

        this.tempSleepRecord.add(data);
    }

    /**
     * Accepts values 0 to 100 together with a date within the one-year window, then builds the
     * reading.
     */
    private void didDownloadSpo2Data(Map data) {
        if (!isSpo2DataValid(data)) {
            return;
        }

        Date timestamp = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        int spo2 = (int) data.get(AA01BLEParser.BLE_PARSER_SPO2_KEY);

        Spo2Data spo2Data = Spo2Data.newSpo2Data(spo2, timestamp);
    }

    /**
     * Queued like sleep frames; didFinishDownloadSportsData turns the whole batch into SportsData.
     */
    private void didDownloadSportsData(Map data) {
        if (!isSportsDataValid(data)) {
            return;
        }

        tempSportsRecord.add(data);
    }

    /**
     * Laps default to -1 when the frame carries no laps key; the session is matched against heart
     * rate samples already gathered from earlier identifier 84 downloads.
     */
    private void didDownloadSportsSession(Map data) {
        Date startDate = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        int mode = (int) data.get(AA01BLEParser.BLE_PARSER_SPORTS_TYPE_KEY);
        int duration = (int) data.get(AA01BLEParser.BLE_PARSER_DURATION_KEY);
        int steps = (int) data.get(AA01BLEParser.BLE_PARSER_STEPS_KEY);
        float calorie = (float) data.get(AA01BLEParser.BLE_PARSER_CALORIE_KEY);
        int distance = (int) data.get(AA01BLEParser.BLE_PARSER_DISTANCE_KEY);
        int laps = -1;
        if (data.containsKey(AA01BLEParser.BLE_PARSER_LAPS_KEY)) {
            laps = (int) data.get(AA01BLEParser.BLE_PARSER_LAPS_KEY);
        }

        generateSportSession(startDate, mode, duration, steps, calorie, distance, laps);
    }

    /**
     * Completes the daily download with todaySportData as the result, which may still hold a value
     * from an earlier download when today's frame was absent.
     */
    private void didFinishDownloadDailySportsData() {
        didTaskCompleted(todaySportData, null);
    }

    private void didFinishDownloadHeartrateData() {
        didTaskCompleted(null, null);
    }

    private void didFinishDownloadHrvData() {
        didTaskCompleted(null, null);
    }

    private void didFinishDownloadSingleHeartrateData() {
        didTaskCompleted(null, null);
    }

    /**
     * Sessions are generated first because that widens sleepStarttime and sleepEndtime; the
     * summary then gets its own copies of that window before the reset sets new values for the
     * next download.
     */
    private void didFinishDownloadSleepData() {
        generateSleepRecordsAndSession();
        didTaskCompleted(null, null);

        processSleepSummary(new Date(sleepStarttime.getTime()), new Date(sleepEndtime.getTime()));
        this.resetSleepStartEndTime();
    }

    private void didFinishDownloadSpo2Data() {
        didTaskCompleted(null, null);
    }

    /**
     * The frames are reversed, so the loop walks them in the opposite order from arrival. Each
     * frame's step duration is measured against the previous SportsData, and the strength level 0,
     * 1 or 2 decides whether that duration counts as low, medium or high intensity time; any other
     * level leaves all three at zero.
     */
    private void didFinishDownloadSportsData() {
        Collections.reverse(tempSportsRecord);

        SportsData lastSportsData = null;

        for (Map sportsData : tempSportsRecord) {
            Date startDate = (Date) sportsData.get(AA01BLEParser.BLE_PARSER_DATE_KEY);

            // Example: after a reset the window is now to epoch; a frame at 08:00 sets both ends
            // to 08:00, and a later frame at 08:10 keeps the start and moves the end to 08:10.
            sportsStarttime = sportsStarttime.before(startDate) ? sportsStarttime : startDate;
            sportsEndtime = sportsEndtime.after(startDate) ? sportsEndtime : startDate;

            Integer steps = (Integer) sportsData.get(AA01BLEParser.BLE_PARSER_STEPS_KEY);
            Float calorie = (Float) sportsData.get(AA01BLEParser.BLE_PARSER_CALORIE_KEY);

            // Only the first frame is compared with the newest stored ten-minute record for its
            // date; each later frame is compared with the SportsData built in the previous pass.
            if (lastSportsData == null) {
                lastSportsData = SportsData.getLatestTenMinuteSportsDataByDate(startDate);
            }

            PersonalInfo personInfo = PersonalInfo.getPersonInfo();
            int distance = (int) sportsData.get(AA01BLEParser.BLE_PARSER_DISTANCE_KEY);
            int strengthLevel = Util.getStrengthFrom(calorie.intValue(), personInfo.weight);
            int stepDuration = SportsData.calIntensityTime(startDate, lastSportsData);
            int lowStrengthTime = 0;
            int mediumStrengthTime = 0;
            int highStrengthTime = 0;

            if (strengthLevel == 0) {
                lowStrengthTime = stepDuration;
            }

            if (strengthLevel == 1) {
                mediumStrengthTime = stepDuration;
            }

            if (strengthLevel == 2) {
                highStrengthTime = stepDuration;
            }

            String packet = (String) sportsData.get(AA01BLEParser.BLE_PARSER_PACKET_KEY);

            int targetCalorie = Util.getTargetCalorie(personInfo.height, personInfo.weight, DateUtil.toBirthdayDate(personInfo.birthday), personInfo.gender, personInfo.physicalType);
            lastSportsData = SportsData.newSportsData(steps, distance, calorie, targetCalorie, 0, startDate, 0, 0, lowStrengthTime, mediumStrengthTime, highStrengthTime, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute(), packet);
        }

        // The buffer is cleared before completion so the next download starts empty; the summary
        // then runs on copies of the window before it is reset.
        tempSportsRecord.clear();
        didTaskCompleted(null, null);

        processSportsSummary(new Date(sportsStarttime.getTime()), new Date(sportsEndtime.getTime()));
        this.resetSportsStartEndTime();
    }

    /**
     * Heart rate samples not claimed by any session are discarded here so they cannot be matched
     * to sessions of a later download.
     */
    private void didFinishDownloadSportsSession() {
        tempHeartRateRecord.clear();
        didTaskCompleted(null, null);
    }

    /**
     * Listeners are told the record ended with false, and the distance and speed sent with
     * measurement responses return to zero.
     */
    private void didFinishReceiveImmediateHeartrate() {
        notifyBraceletEndRecord(false);
        resetDistanceKph();
    }

    /**
     * The version is stored on the saved device record when one exists; the task completes either
     * way.
     */
    private void didGetSoftwareVersion(String softwareVersion) {
        ArchonDevice archonDevice = this.getArchonDevice();

        if (archonDevice != null) {
            archonDevice.softwareVersion = softwareVersion;
            archonDevice.save();
        }

        didTaskCompleted(null, null);
    }

    /**
     * The value read under the device name key is stored as the device id on the stored device and
     * as the active device id in personal info; the task completes even when no device record is
     * found.
     */
    private void didPairNewDevice(String mac) {
        new StringBuilder().append("didPairNewDevice: ").append(mac);

        ArchonDevice archonDevice = this.getArchonDevice();

        if (archonDevice != null) {
            archonDevice.updateDeviceId(mac);
            PersonalInfo.getPersonInfo().updateActiveDeviceId(mac);
        }

        didTaskCompleted(null, null);
    }

    /**
     * Each positive value reaches listeners and re-arms the five-second timeout, so that timeout
     * only fires after five seconds without a positive value. A finishing frame makes the
     * measurement job push its response task carrying the current distance and speed.
     */
    private void didReceiveImmediateHeartrate(int heartrate, boolean isFinished) {
        if (heartrate > 0) {
            notifyImmediateHeartrate(heartrate);
            setHeartrateTimeout();
        }

        if (isFinished) {
            heartRateMeasureActionJob.pushHeartrateMeasureActionResponseTask(distance, kph);
        }
    }

    /**
     * Frames are reversed, then walked in order; each holds one quality value per minute from its
     * start time. A new session begins when a frame starts more than 3 hours after the previous
     * frame's start, or lies more than a day away in either direction; the open session is then
     * saved with its minute records before counting starts again.
     */
    private void generateSleepRecordsAndSession() {
        if (tempSleepRecord.size() == 0) {
            return;
        }

        String.format("generateSleepRecordsAndSession: count %d", tempSleepRecord.size());

        Collections.reverse(tempSleepRecord);

        ArrayList<SleepRecordData> recordsForSession = new ArrayList<>();
        Date lastRecordStartTime = (Date) tempSleepRecord.get(0).get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        Date sessionStartTime = (Date) tempSleepRecord.get(0).get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        Date sessionEndTime = null;
        // isSleeing marks that a sleep minute has been seen in the current session; isWake marks
        // that the current run of awake minutes has already been counted.
        Boolean isSleeing = false;
        Boolean isWake = false;

        int goToSleepDuration = 0;
        int wakeDuration = 0;
        int shallowSleepDuration = 0;
        int deepSleepDuration = 0;
        int remDuration = 0;
        int awakeCount = 0;

        // Only the first frame can lower the window start; later frames do not change it.
        sleepStarttime = sleepStarttime.before(sessionStartTime) ? sleepStarttime : sessionStartTime;

        for (Map record : tempSleepRecord) {
            Date recordStartTime = (Date) record.get(AA01BLEParser.BLE_PARSER_DATE_KEY);
            List<Integer> sleepQualityRawData = (List<Integer>) record.get(AA01BLEParser.BLE_PARSER_SLEEP_QUALITY_KEY);
            long recordStartDiff = Math.abs(recordStartTime.getTime() - lastRecordStartTime.getTime());

            // The absolute difference means a frame more than a day earlier than the previous one
            // also starts a new session.
            Boolean moreThan1Day = recordStartDiff > 86400000L;

            String.format("generateSleepRecordsAndSession currentStartTime: %s, lastRecordStartTime: %s, diff: %d, moreThanDay: %s", recordStartTime, lastRecordStartTime, recordStartTime.getTime() - sessionStartTime.getTime(), moreThan1Day);
            // Example: previous frame at 23:00 and this one at 03:30 is a 4.5-hour forward gap,
            // above the 10,800,000 ms limit, so the open session is closed here.
            if ((lastRecordStartTime.before(recordStartTime) && (recordStartTime.getTime() - lastRecordStartTime.getTime()) > 10800000L) || moreThan1Day) {
                //gap of more than 3 hours, or more than 1 day apart: close the session and start a new one
                int totalTime = (int) ((sessionEndTime.getTime() - sessionStartTime.getTime()) / 60000);
                String.format("generateSleepRecordsAndSession new sleep session: start: %s, end: %s,  goToSleepDuration: %d, wakeDuration: %d, shallowSleepDuration: %d, remDuration: %d, deepSleepDuration: %d, awakeCount: %d, totalTime: %d", sessionStartTime, sessionEndTime, goToSleepDuration, wakeDuration, shallowSleepDuration, remDuration, deepSleepDuration, awakeCount, totalTime);
                SleepSummaryData sleepSummaryData = SleepSummaryData.newSessionSleepSummaryData(
                        sessionStartTime, sessionEndTime, 0,
                        goToSleepDuration, wakeDuration, shallowSleepDuration, deepSleepDuration, remDuration,
                        awakeCount, totalTime, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute()
                );

                // Every minute record of the closed session is linked to its new summary and
                // saved.
                for (SleepRecordData sleepRecordData : recordsForSession) {
                    sleepRecordData.summaryData = sleepSummaryData;
                    sleepRecordData.save();
                }

                // The new frame opens the next session, and all counters and flags return to their
                // initial values.
                sessionStartTime = recordStartTime;
                lastRecordStartTime = recordStartTime;

                recordsForSession.clear();
                goToSleepDuration = 0;
                wakeDuration = 0;
                shallowSleepDuration = 0;
                remDuration = 0;
                deepSleepDuration = 0;
                awakeCount = 0;
                isSleeing = false;
                isWake = false;
            }

            // Minute i falls at the frame start plus i minutes.
            for (int i = 0; i < sleepQualityRawData.size(); i++) {
                int qualityRawData = sleepQualityRawData.get(i);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(recordStartTime);
                calendar.add(Calendar.MINUTE, i);
                int recordType = 0;

                // Values up to 1 count as deep sleep, 2 as shallow, 3 as REM, and anything higher
                // as awake, stored with record types 0, 1, 5 and 2.
                if (qualityRawData <= 1) {
                    deepSleepDuration += 1;
                    recordType = 0;
                    isSleeing = true;
                    isWake = false;
                } else if (qualityRawData <= 2) {
                    shallowSleepDuration += 1;
                    recordType = 1;
                    isSleeing = true;
                    isWake = false;
                } else if (qualityRawData <= 3) {
                    remDuration += 1;
                    recordType = 5;
                    isSleeing = true;
                    isWake = false;
                } else {
                    // Example: values 4, 4, 1, 1, 4, 2 give go-to-sleep 2, deep 2, shallow 1,
                    // awake duration 3 and awake count 2: both opening awake minutes count before
                    // sleep begins, and each separate awake run adds one count.
                    if (!isSleeing) {
                        //goto sleep duration
                        goToSleepDuration += 1;
                    }

                    if (!isWake) {
                        //awake once
                        awakeCount += 1;
                        isWake = true;
                    }

                    wakeDuration += 1;
                    recordType = 2;
                }

                // The session end tracks the last minute processed, so totalTime spans from the
                // session start to that minute; a session starting 23:00 whose last minute is
                // 06:59 gives 479 minutes.
                sessionEndTime = calendar.getTime();
                String.format("generateSleepRecordsAndSession new sleep record: date: %s recordType: %d", sessionEndTime, recordType);
                SleepRecordData sleepRecordData = SleepRecordData.newSleepRecordData(sessionEndTime, recordType, 1);
                recordsForSession.add(sleepRecordData);
            }

            // A large sleep download can take longer than the watchdogs, so both are re-armed
            // after each record. The completion that follows removes them again.
            resetTaskWatchdog();
            resetContinuousTaskWatchdog();
            // The gap test always compares consecutive frames' start times, not a frame against
            // the session start.
            lastRecordStartTime = recordStartTime;
        }

        // The last open session is saved after the loop; stored sessions overlapping its span are
        // deleted first.
        if (recordsForSession.size() > 0) {
            SleepSummaryData.deleteOverlapSessionData(sessionStartTime, sessionEndTime);
            int totalTime = (int) ((sessionEndTime.getTime() - sessionStartTime.getTime()) / 60000);
            String.format("generateSleepRecordsAndSession new sleep session: start: %s, end: %s,  goToSleepDuration: %d, wakeDuration: %d, shallowSleepDuration: %d, remDuration: %d, deepSleepDuration: %d, awakeCount: %d, totalTime: %d", sessionStartTime, sessionEndTime, goToSleepDuration, wakeDuration, shallowSleepDuration, remDuration, deepSleepDuration, awakeCount, totalTime);
            SleepSummaryData sleepSummaryData = SleepSummaryData.newSessionSleepSummaryData(
                    sessionStartTime, sessionEndTime, 0,
                    goToSleepDuration, wakeDuration, shallowSleepDuration, deepSleepDuration, remDuration,
                    awakeCount, totalTime, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute()
            );

            for (SleepRecordData sleepRecordData : recordsForSession) {
                sleepRecordData.summaryData = sleepSummaryData;
                sleepRecordData.save();
            }
        }

        tempSleepRecord.clear();
        // The window end takes sessionEndTime unless the current end is already after the last
        // session's start.
        sleepEndtime = sleepEndtime.after(sessionStartTime) ? sleepEndtime : sessionEndTime;

        String.format("generateSleepRecordsAndSession sleepStartTime: %s, sleepEndtime: %s", sleepStarttime, sleepEndtime);
    }

    /**
     * Samples are sorted by device time, then those inside the session's start-to-end span are
     * summed, maximised and split into heart rate zones by the seconds HeartrateSummary.timeInZone
     * gives against the previous in-range sample, which is null for the first. Used samples are
     * removed so a later session in the same download cannot count them again.
     */
    private void generateSportSession(Date startDate, int mode, int duration, int steps, float calorie, int distance, int laps) {
        String.format("generateSportSession: heartRateData size: %d", tempHeartRateRecord.size());

        tempHeartRateRecord.sort(Comparator.comparing(data -> data.deviceCreatedAt));

        int fatBurnTime = 0;
        int cardioTime = 0;
        int anaerobicTime = 0;
        int peakTime = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Duration is in seconds; a session starting 07:00 with duration 1800 ends at 07:30.
        calendar.add(Calendar.SECOND, duration);

        Date endTime = calendar.getTime();
        int avgHeartrate = 0;
        int maxHeartrate = 0;
        int heartrateSum = 0;
        List<HeartrateData> dataInRange = new ArrayList<>();
        HeartrateData lastHeartrateData = null;

        for (HeartrateData heartrateData : tempHeartRateRecord) {
            // Both boundaries are included, since only samples strictly before the start or
            // strictly after the end are skipped.
            if (heartrateData.deviceCreatedAt.before(startDate) || heartrateData.deviceCreatedAt.after(endTime)) {
                continue;
            }

            maxHeartrate = Math.max(heartrateData.heartrate, maxHeartrate);
            heartrateSum += heartrateData.heartrate;
            Constant.HeartRateZone zone = Util.getZoneFromHeartrate(heartrateData.heartrate);

            int secsInZone = HeartrateSummary.timeInZone(heartrateData, lastHeartrateData);
            if (secsInZone < 0) {
                Log.e(TAG, "generateSportSession: negative secsInZone: " + secsInZone + " " + heartrateData.toString() + " " + lastHeartrateData.toString());
            }

            // Zones other than the four listed add nothing to any zone total, though the sample
            // still counts toward average and maximum.
            switch (zone) {
                case FatBurn:
                    fatBurnTime += secsInZone;
                    break;
                case Cardio:
                    cardioTime += secsInZone;
                    break;
                case Anaerobic:
                    anaerobicTime += secsInZone;
                    break;
                case Peak:
                    peakTime += secsInZone;
                    break;
            }

            dataInRange.add(heartrateData);
            lastHeartrateData = heartrateData;
        }

        // Integer division: samples 70, 75 and 81 sum to 226 and give an average of 75; no samples
        // give 0.
        avgHeartrate = dataInRange.size() > 0 ? (heartrateSum / dataInRange.size()) : 0;

        SportsSession session = SportsSession.createNewSportModeSessionWithType(
            startDate, endTime, steps,
            distance, calorie, avgHeartrate,
            maxHeartrate, fatBurnTime, cardioTime,
            anaerobicTime, peakTime, laps,
            mappedExerciseType(mode)
        );

        // Removal happens even when the session object comes back null, so those samples are gone
        // either way.
        tempHeartRateRecord.removeAll(dataInRange);

        if (session == null) {
            return;
        }

        new StringBuilder().append("generateSportSession: ").append(session.toString());

        // The bracelet's sport type is mapped through mappedExerciseType before the session is
        // created.
        session.save();
    }

    /**
     * Looked up from the database by the paired address on every call; callers handle a null
     * result.
     */
    private ArchonDevice getArchonDevice() {
        return ArchonDevice.getArchonDeviceByMacAddress(pairedArchonDeviceMacAddress);
    }

    private ILBLEDevice getILBLEDeviceFromMacAddress(@NonNull final String macAddress) {
        return ArchonBLE.getInstance().getILBLEDeviceFromMacAddress(macAddress);
    }

    /**
     * Lazily creates the shared manager; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static AA01BLEManager getInstance() {
        if (instance == null) {
            synchronized (AA01BLEManager.class) {
                if (instance == null) {
                    instance = new AA01BLEManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rejects dates more than a year from the current year and heart rates outside 1 to 1000
     * inclusive.
     */
    private boolean isHeartrateDataValid(Map data) {
        final Date startDate = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        final Integer heartrate = (Integer) data.get(AA01BLEParser.BLE_PARSER_SINGLE_HEARTRATE_KEY);

        if (startDate.getYear() > new Date().getYear() + 1 || startDate.getYear() < new Date().getYear() - 1) {
            String.format("Invalid heartrate data: date: %s", startDate);
            return false;
        }

        if (heartrate > 1000 || heartrate <= 0) {
            String.format("Invalid heartrate: %d", heartrate);
            return false;
        }

        return true;
    }

    /**
     * Only the date window and stress range 0 to 100 decide the outcome; the HRV value is read but
     * not range-checked.
     */
    private boolean isHrvDataValid(Map data) {
        final Date startDate = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        final Integer hrv = (Integer) data.get(AA01BLEParser.BLE_PARSER_HRV_KEY);
        final Integer stress = (Integer) data.get(AA01BLEParser.BLE_PARSER_STRESS_KEY);

        if (startDate.getYear() > new Date().getYear() + 1 || startDate.getYear() < new Date().getYear() - 1) {
            String.format("Invalid heartrate data: date: %s", startDate);
            return false;
        }

        if (stress > 100 || stress < 0) {
            String.format("Invalid stress: %d", stress);
            return false;
        }

        return true;
    }

    /**
     * Only the date window is checked; the quality values are used as they come.
     */
    private boolean isSleepDataValid(Map data) {
        final Date startDate = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);

        if (startDate.getYear() > new Date().getYear() + 1 || startDate.getYear() < new Date().getYear() - 1) {
            String.format("Invalid sleep data: date: %s", startDate);
            return false;
        }

        return true;
    }

    /**
     * Accepts SpO2 values from 0 to 100 inclusive within the date window.
     */
    private boolean isSpo2DataValid(Map data) {
        final Date startDate = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        final Integer spo2 = (Integer) data.get(AA01BLEParser.BLE_PARSER_SPO2_KEY);

        if (startDate.getYear() > new Date().getYear() + 1 || startDate.getYear() < new Date().getYear() - 1) {
            String.format("Invalid heartrate data: date: %s", startDate);
            return false;
        }

        if (spo2 > 100 || spo2 < 0) {
            String.format("Invalid spo2: %d", spo2);
            return false;
        }

        return true;
    }

    /**
     * Steps and calorie must each be from 0 to 1,000,000 inclusive, besides the date window.
     */
    private boolean isSportsDataValid(Map data) {
        final Date startDate = (Date) data.get(AA01BLEParser.BLE_PARSER_DATE_KEY);
        final Integer steps = (Integer) data.get(AA01BLEParser.BLE_PARSER_STEPS_KEY);
        final Float calorie = (Float) data.get(AA01BLEParser.BLE_PARSER_CALORIE_KEY);

        if (startDate.getYear() > new Date().getYear() + 1 || startDate.getYear() < new Date().getYear() - 1) {
            String.format("Invalid sports data: date: %s steps: %s calorie: %s", startDate, steps, calorie);
            return false;
        }

        if (steps > 1000000 || steps < 0 || calorie > 1000000 || calorie < 0) {
            String.format("Invalid sports data: date: %s steps: %s calorie: %s", startDate, steps, calorie);
            return false;
        }

        return true;
    }

    /**
     * Listeners are notified through a copy so a subscribe or unsubscribe during notification does
     * not change the list being iterated.
     */
    private void notifyBraceletEndRecord(boolean success) {
        for (ArchonBLE.ImmediateHeartrateListener listener : copyOfHeartrateListeners()) {
            listener.didBraceletEndRecord(success);
        }
    }

    /**
     * Posts the current connected state, read from the device object for the paired address, on
     * the app event bus.
     */
    private void notifyConnectionStatusChanged() {
        Util.getEventBus().post(new BraceletConnectionStatusEvent(isDeviceConnected()));
    }

    /**
     * Each listener gets the value stamped with the phone's current time, not the device time.
     */
    private void notifyImmediateHeartrate(int heartrate) {
        for (ArchonBLE.ImmediateHeartrateListener listener : copyOfHeartrateListeners()) {
            listener.didReceiveHeartrate(heartrate, new Date());
        }
    }

    /**
     * The listeners as they stand, so that notifying them on the parse thread can't collide with a
     * subscribe.
     */
    private List<ArchonBLE.ImmediateHeartrateListener> copyOfHeartrateListeners() {
        synchronized (immediateHeartrateListeners) {
            return new ArrayList<>(immediateHeartrateListeners);
        }
    }

    /**
     * Called by the five-second heartrate timeout and on disconnect.
     */
    private void notifyImmediateHeartrateTimedOut() {
        for (ArchonBLE.ImmediateHeartrateListener listener : immediateHeartrateListeners) {
            listener.didTimedOutHeartrate();
        }
    }

    /**
     * A notification can carry several fixed-length reply frames, so it is cut into frames whose
     * length depends on the in-flight task's identifier, 16 when none matches. Example: identifier
     * 84 uses 24 bytes, so a 60-byte notification is split into 24, 24 and 12 bytes, each passed
     * to processBuffer in order.
     */
    private void processBufferByAppendingData(byte[] result) {
        int packetSize = 16;

        int resultLength = result.length;

        if (this.poppedTask == null) {
            Log.e(TAG, "processBufferByAppendingData this.poppedTask == null");
            return;
        }

        // Identifiers are signed bytes, so the negative cases match head bytes of 0x80 and above.
        switch (this.poppedTask.getIdentifier()) {
            case -117:
                packetSize = 1;
                break;
            case 96:
                packetSize = 10;
                break;
            case -112:
            case -111:
                packetSize = 40;
                break;
            case 91:
                packetSize = 11;
                break;
            case 92:
                packetSize = 26;
                break;
            case 81:
                packetSize = 27;
                break;
            case 82:
                packetSize = 25;
                break;
            case 83:
                packetSize = 130;
                break;
            case 84:
                packetSize = 24;
                break;
            case 85:
                packetSize = 10;
                break;
            case 86:
                packetSize = 15;
                break;
        }

        // A notification no longer than the frame size, or an exact echo of the task's own bytes,
        // is handled as one piece of its full length.
        if (resultLength > packetSize && !Arrays.equals(result, this.poppedTask.data)) {
            resultLength = packetSize;
        }

        //Process splitted result
        int batchCount = result.length / resultLength;
        // Example: a 10-byte notification with frame size 16 keeps resultLength 10, giving one
        // batch of 10 bytes with no remainder.
        int lastPacketLength = result.length % resultLength;

        if (lastPacketLength > 0) {
            batchCount++;
        } else {
            lastPacketLength = resultLength;
        }

        for (int i = 0; i < batchCount; i++) {
            int packetLength = resultLength;

            if (i == (batchCount - 1)) {
                //use last packet length;
                packetLength = lastPacketLength;
            } else {
                packetLength = resultLength;
            }

            byte[] subData = Arrays.copyOfRange(result, (i * resultLength), (i * resultLength) + packetLength);
            processBuffer(subData);
        }
    }

    /**
     * The head is read but not removed; didTaskCompleted removes it. The checks run in order:
     * server sync in progress fails the task, Bluetooth off fails it, an unknown device starts a
     * scan with a 20-second timeout, a connected device gets the data at once, and any other state
     * starts a connection whose read/write-ready callback sends later.
     */
    private void processTask() {
        if (taskQueue.size() == 0) {
            return;
        }

        poppedTask = taskQueue.get(0);

        new StringBuilder().append("processTask: ").append(Integer.toHexString(poppedTask.getIdentifier() & 0xFF));

        // The listener captures this particular task so it sends the right bytes even if
        // poppedTask changes before the connection finishes.
        ArchonBLETask _poppedTask = poppedTask;
        if (_poppedTask == null) {
            return;
        }

        connectionStatusListener = new ConnectionStatusListener() {
            @Override
            public void doConnectionRequiredTask(@NonNull BraceletBLEManager manager) {
                ArchonBLE.getInstance().stopScan("wristband_ble_manager");
                new StringBuilder().append("processTask connectionStatusListener connected. Task: ")
                        .append(Integer.toHexString(_poppedTask.getIdentifier())).append(" data: ")
                        .append(Util.bytesToHex(_poppedTask.data));
                // The whole task payload becomes the outgoing buffer; null data fails the task
                // instead of writing.
                AA01BLEManager.this.taskDataBuffer = _poppedTask.data;
                if (AA01BLEManager.this.taskDataBuffer == null) {
                    Log.e(TAG, "taskDataBuffer is null");
                    didTaskCompleted(null, new CommandFailureException("Command Failure: empty task data"));
                } else {
                    // The watchdog is armed before the first write so a device that never answers
                    // still ends the task.
                    AA01BLEManager.this.resetTaskWatchdog();
                    Util.getEventBus().post(new BleTaskStartSuccessEvent());
                    sendTaskDataBuffer();
                }
            }
        };

        ILBLEDevice device = getILBLEDeviceFromMacAddress(pairedArchonDeviceMacAddress);

        // Both failure paths also call cancelDeviceSync, which prunes queued tasks other than the
        // few it keeps.
        if (NetworkManager.getInstance().isSychronizing()) {
            didTaskCompleted(null, new SyncBraceletJob.SyncNotAvailableException(SyncBraceletJob.SyncNotAvailableException.SERVER_SYNCHRONIZING));
            cancelDeviceSync();
        } else {
            if (!ArchonBLE.getInstance().isBluetoothEnabled()) {
                didTaskCompleted(null, new BLEDisabledException("Bluetooth is not enabled."));
                cancelDeviceSync();
            } else if (device == null) {
                ArchonBLE.getInstance().startScan("wristband_ble_manager");

                // On timeout the task only fails when the BLE layer reports a communication
                // failure; the queue is then cleared on the task thread, and otherwise the scan
                // goes on without a deadline.
                timeOutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (ArchonBLE.getInstance().didBLECommunicationFail()) {
                            taskHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    taskQueue.clear();
                                }
                            });
                            didTaskCompleted(null, new BLECommunicationException("timeout for scanning device."));
                        }
                    }
                };

                timeOutHandler.postDelayed(timeOutRunnable, 20000l);
            } else if (device.getDeviceState() == ILBLEDevice.DeviceState.CONNECTED) {
                // Called inline and then cleared so a later read/write-ready callback cannot send
                // the same task a second time.
                connectionStatusListener.doConnectionRequiredTask(this);
                connectionStatusListener = null;
            } else {
                ArchonBLE.getInstance().connectDevice(pairedArchonDeviceMacAddress);
            }
        }
    }

    /**
     * Once posted, this runnable starts the daily sports job and reposts itself every 1000 ms,
     * even when start throws, until it is removed from mHandler.
     */
    Handler mHandler = new Handler();
    Runnable readJobDataRunnable = new Runnable() {
        @Override
        public void run()
        {
            try {
                getDailySportsDataJob.start();
            } finally {
                mHandler.postDelayed(readJobDataRunnable, 1000);
            }
        }
    };

    /**
     * Ends a batch download after a quiet period with the result true, which the job treats as the
     * end of data rather than a failure.
     */
    Runnable continuousBatchTaskTimeoutRunnable = new Runnable() {
        @Override
        public void run()
        {
            Log.e(TAG, "continuousBatchTaskTimeoutRunnable called");
            didTaskCompleted(true, null);
        }
    };

    /**
     * Fails the in-flight task with a communication timeout and then prunes the queue through
     * cancelDeviceSync.
     */
    Runnable taskTimeoutRunnable = new Runnable() {
        @Override
        public void run()
        {
            Log.e(TAG, "taskTimeoutRunnable called");
            didTaskCompleted(null, new BLECommunicationException("timeout for communication task."));
            cancelDeviceSync();
        }
    };

    /**
     * Removing before posting restarts the timer from now instead of stacking another run.
     */
    private void resetContinuousTaskWatchdog() {
        timeOutHandler.removeCallbacks(continuousBatchTaskTimeoutRunnable);
        timeOutHandler.postDelayed(continuousBatchTaskTimeoutRunnable, CONTINUOUS_BATCH_DATA_TASK_TIME_OUT);
    }

    /**
     * Start at now and end at the epoch make the first min and max comparisons always take the
     * record's time.
     */
    private void resetSleepStartEndTime() {
        sleepStarttime = new Date();
        sleepEndtime = new Date(0);
    }

    private void resetSportsStartEndTime() {
        sportsStarttime = new Date();
        sportsEndtime = new Date(0);
    }

    /**
     * Same remove-then-post pattern as the batch watchdog, using the longer task timeout.
     */
    private void resetTaskWatchdog() {
        timeOutHandler.removeCallbacks(taskTimeoutRunnable);
        timeOutHandler.postDelayed(taskTimeoutRunnable, TASK_TIME_OUT);
    }

    /**
     * Requires a non-null buffer; the buffer is advanced before the write so the write
     * confirmation sees what is left, or null after the final chunk.
     */
    private void sendTaskDataBuffer() {
        byte[] data = Arrays.copyOfRange(this.taskDataBuffer, 0, Math.min(PACKET_SIZE, this.taskDataBuffer.length));
        shiftByteForTaskDataBuffer();

        new StringBuilder().append("will send data <").append(Util.bytesToHex(data)).append("> at char <")
                .append(READ_WRITE_CHAR_UUID).append(">");
        ArchonBLE.getInstance().sendAA01Data(data, READ_WRITE_CHAR_UUID);
    }

    /**
     * Any pending timeout is removed first, so at most one is ever queued.
     */
    private void setHeartrateTimeout() {
        clearHeartrateTimeout();

        heartrateTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                notifyImmediateHeartrateTimedOut();
            }
        };

        heartrateTimeOutHandler.postDelayed(heartrateTimeOutRunnable, IMMEDIATE_HEARTRATE_TIMEOUT);
    }

    /**
     * Example: a 300-byte payload keeps 49 bytes after the first send and becomes null after the
     * second.
     */
    private void shiftByteForTaskDataBuffer() {
        if (this.taskDataBuffer.length > PACKET_SIZE) {
            this.taskDataBuffer = Arrays.copyOfRange(this.taskDataBuffer, PACKET_SIZE, this.taskDataBuffer.length);
        } else {
            this.taskDataBuffer = null;
        }
    }

    /**
     * Forwards progress to the in-flight task's job when both exist.
     */
    private void updateTaskProgress(int progress) {
        if (this.poppedTask != null && this.poppedTask.job != null) {
            this.poppedTask.job.taskProgressUpdate(this.poppedTask, progress);
        }
    }

    /**
     * The listed jobs are reset at once, while queue pruning is posted to the task thread so it
     * runs after queue changes already posted there.
     */
    @Override
    public void cancelDeviceSync() {
        pairDeviceJob.reset();
        updatePersonalInfoJob.reset();
        updateCareRemindAlertJob.reset();
        syncBraceletJob.reset();
        updateNotificationSettingsJob.reset();
        updateNotificationSMSJob.reset();
        updateNotificationSocialDetailJob.reset();
        updateNotificationIncomingCallJob.reset();
        updateNotificationMissedCallJob.reset();
        updateNotificationEmailJob.reset();
        updateNotificationScheduleJob.reset();

        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                //keep the in-flight task and battery level, daily sports data and resource update tasks; drop all others
                List<ArchonBLETask> tasksToBeRemoved = new ArrayList<>();
                for (ArchonBLETask task : AA01BLEManager.this.taskQueue) {
                    boolean removeTask = true;

                    if (task == AA01BLEManager.this.poppedTask) {
                        removeTask = false;
                    }

                    if (task.job == getBatteryLevelJob) {
                        removeTask = false;
                    }

                    if (task.job == getDailySportsDataJob) {
                        removeTask = false;
                    }

                    if (task.job == resourceUpdateJob) {
                        removeTask = false;
                    }

                    if (removeTask) {
                        tasksToBeRemoved.add(task);
                    }
                }

                for (ArchonBLETask task : tasksToBeRemoved) {
                    new StringBuilder().append("pop task (cancelDeviceSync): ").append(Util.bytesToHex(task.data));
                    AA01BLEManager.this.taskQueue.remove(task);
                }
            }
        });
    }

    /**
     * Posted for an identifier 22 frame whose command type is not 1, 2 or 3.
     */
    public static class FindPhoneEvent {
    }

    /**
     * The queue is cleared before the completion is posted, so that completion has no head to
     * remove and starts no further task.
     */
    @Override
    public void didBtStatusDisabled() {
        connectionStatusListener = null;
        clearTaskQueue();
        didTaskCompleted(null, new BLECommunicationException(ILBLEMessages.getMessageDescription(41)));
        cancelDeviceSync();
    }

    @Override
    public void didBtStatusEnabled() {

    }

    /**
     * Notification settings are pushed on every connection unless a firmware upgrade is in
     * progress; an automatic sync is started and the new state is posted.
     */
    @Override
    public void didConnectDevice(@NonNull ILBLEDevice device) {
        ArchonBLE.getInstance().stopScan("wristband_ble_manager");
        ArchonDevice archonDevice = getArchonDevice();

        if (archonDevice != null) {
            if (!archonDevice.isUpgradingFirmware()) {
                updateNotificationSettingsJob.start();
            }
        }

        AutoSyncBraceletJobService.startSyncImmediately();
        notifyConnectionStatusChanged();
    }

    /**
     * Fires the pending send once when the device becomes writable; later ready callbacks find no
     * listener.
     */
    @Override
    public void didDeviceReadWriteReady(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        if (connectionStatusListener != null) {
            connectionStatusListener.doConnectionRequiredTask(this);
            connectionStatusListener = null;
        }
    }

    /**
     * The in-flight task fails only while some job is processing and a task is popped; the queue
     * is cleared only when the BLE layer reports a communication failure, so other tasks wait for
     * reconnection.
     */
    @Override
    public void didDisconnectDevice(@NonNull ILBLEDevice device) {
        if (hasProcessingJob()) {
            if (this.poppedTask != null) {
                didTaskCompleted(null, new BLECommunicationException("Device is disconnected"));
            }
            if (ArchonBLE.getInstance().didBLECommunicationFail()) {
                clearTaskQueue();
            }
        }

        tryToReconnect();
        notifyConnectionStatusChanged();
        clearHeartrateTimeout();
        notifyImmediateHeartrateTimedOut();
    }

    /**
     * Acts only while a task is waiting for the device, only for the paired address and only for
     * the active device; the scan timeout is cancelled before connecting.
     */
    @Override
    public void didDiscoverDevice(@NonNull ILBLEDevice device) {
        if (connectionStatusListener != null && device.getAddress().equals(pairedArchonDeviceMacAddress)) {
            if (!isActiveDevice()) {
                return;
            }

            if (timeOutHandler != null && timeOutRunnable != null) {
                timeOutHandler.removeCallbacks(timeOutRunnable);
                timeOutRunnable = null;
            }

            ArchonBLE.getInstance().connectDevice(pairedArchonDeviceMacAddress);
        }
    }

    /**
     * Same sequence as Bluetooth being turned off, with the BLE library's message for the reported
     * error code.
     */
    @Override
    public void didErrorOccured(@NonNull ILBLEDevice device, int errorCode) {
        connectionStatusListener = null;
        clearTaskQueue();
        didTaskCompleted(null, new BLECommunicationException(ILBLEMessages.getMessageDescription(errorCode)));
        cancelDeviceSync();
    }

    /**
     * Runs on an AsyncTask background thread; execute uses the serial executor, so parse results
     * are handled one at a time in arrival order. A done flag on a continuous identifier runs that
     * download's finish handler; otherwise a non-empty map goes to the per-frame handlers.
     */
    @Override
    public void didParseData(int identifier, @NonNull Map<String, Object> resultMap, boolean done) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Every parsed result counts as activity and pushes the task timeout back.
                resetTaskWatchdog();

                if (isContinuousBatchDataTask(identifier)) {
                    resetContinuousTaskWatchdog();
                }

                // Identifiers 81 and 24 are continuous but not batch, so only the task watchdog
                // covers them; a done flag on a non-continuous identifier falls through to the
                // per-frame branch instead.
                if (done && isContinuousDataTask(identifier)) {
                    timeOutHandler.removeCallbacks(taskTimeoutRunnable);
                    if (isContinuousBatchDataTask(identifier)) {
                        timeOutHandler.removeCallbacks(continuousBatchTaskTimeoutRunnable);
                    }

                    switch (identifier) {
                        case 82:
                            didFinishDownloadSportsData();
                            break;
                        case 81:
                            didFinishDownloadDailySportsData();
                            break;
                        case 84:
                            didFinishDownloadHeartrateData();
                            break;
                        case 96:
                            didFinishDownloadSpo2Data();
                            break;
                        case 86:
                        case 91:
                            didFinishDownloadHrvData();
                            break;
                        case 92:
                            didFinishDownloadSportsSession();
                            break;
                        case 83:
                            didFinishDownloadSleepData();
                            break;
                        case 24:
                            didFinishReceiveImmediateHeartrate();
                            break;
                        case 85:
                            didFinishDownloadSingleHeartrateData();
                            break;
                    }
                } else if (resultMap != null && resultMap.size() != 0) {
                    switch (identifier) {
                        case 39: {
                            String softwareVersion = (String) resultMap.get(AA01BLEParser.BLE_PARSER_SOFTWARE_VERSION_KEY);
                            new StringBuilder().append("Software version: ").append(softwareVersion);
                            didGetSoftwareVersion(softwareVersion);
                            break;
                        }
                        // The battery level is the task result.
                        case 19: {
                            Integer batteryLevel = (Integer) resultMap.get(AA01BLEParser.BLE_PARSER_BATTERY_LEVEL_KEY);
                            didTaskCompleted(batteryLevel, null);
                            break;
                        }
                        case 62: {
                            String macAddress = (String) resultMap.get(AA01BLEParser.BLE_PARSER_DEVICE_NAME_KEY);
                            didPairNewDevice(macAddress);
                            break;
                        }
                        case 81: {
                            didDownloadDailySportsData(resultMap);
                            break;
                        }
                        case 82: {
                            didDownloadSportsData(resultMap);
                            break;
                        }
                        case 84: {
                            didDownloadHeartrateData(resultMap);
                            break;
                        }
                        case 96: {
                            didDownloadSpo2Data(resultMap);
                            break;
                        }
                        case 86:
                        case 91: {
                            didDownloadHrvData(resultMap);
                            break;
                        }
                        case 83: {
                            didDownloadSleepData(resultMap);
                            break;
                        }
                        case 85: {
                            didDownloadSingleHeartrateData(resultMap);
                            break;
                        }
                        case 92: {
                            didDownloadSportsSession(resultMap);
                            break;
                        }
                        // Both identifiers deliver realtime heartrate, but only 24 finishes the
                        // measurement: it also stores steps and calorie on the measurement job and
                        // posts that job as completed.
                        case 9:
                        case 24: {
                            int heartrate = (int) resultMap.get(AA01BLEParser.BLE_PARSER_HEARTRATE_KEY);
                            boolean isFinish = identifier == 24;

                            didReceiveImmediateHeartrate(heartrate, isFinish);

                            if (identifier == 24) {
                                int step = (int) resultMap.get(AA01BLEParser.BLE_PARSER_STEPS_KEY);
                                float calorie = (float) resultMap.get(AA01BLEParser.BLE_PARSER_CALORIE_KEY);

                                heartRateMeasureActionJob.step = step;
                                heartRateMeasureActionJob.calorie = calorie;
                                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(heartRateMeasureActionJob));
                            }
                            break;
                        }
                        // When the reply reports no success, listeners are told the record ended
                        // and distance and speed are reset; the task completes in both cases.
                        case 25: {
                            boolean success = (boolean) resultMap.get(AA01BLEParser.BLE_PARSER_SUCCESS);

                            if (!success) {
                                notifyBraceletEndRecord(true);
                                resetDistanceKph();
                            }

                            didTaskCompleted(null, null);
                            break;
                        }
                        // Command type 2 posts a camera event, 3 a music control event with 0, and
                        // any other type except 1 posts FindPhoneEvent; none of these complete a
                        // task.
                        case 22: {
                            int state = (int) resultMap.get(AA01BLEParser.BLE_PARSER_COMMAND_TYPE);

                            switch (state) {
                                case 1: {
                                    final boolean isKeycall = (boolean) resultMap.get(AA01BLEParser.BLE_PARSER_ANSWER_CALL);
                                    break;
                                }
                                case 2:
                                    Util.getEventBus().post(new AM03BLEManager.CameraEvent());
                                    break;
                                case 3:
                                    Util.getEventBus().post(new AM03BLEManager.MusicControlEvent(0));
                                    break;
                                default:
                                    Util.getEventBus().post(new FindPhoneEvent());
                                    break;
                            }

                            break;
                        }
                        case 35: {
                            final boolean savingAlarm = (boolean) resultMap.get(AA01BLEParser.BLE_PARSER_SAVING_ALARM_KEY);
                            didTaskCompleted(null, null);
                            break;
                        }
                        // The whole parsed map is handed to the job as its result.
                        case -112:
                        case -111:
                        case 65: {
                            didTaskCompleted(resultMap, null);
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public void didReadValueForCharacteristic(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {

    }

    /**
     * Runs on the task thread. When a popped task with a job exists, the job gets the result and
     * both watchdogs are removed. If the queue is non-empty its head must be the popped task,
     * otherwise IllegalStateException is thrown; the head is removed, poppedTask is cleared and
     * the next task, if any, starts.
     */
    public void didTaskCompleted(final Object data, final Exception error) {
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing the pending send here stops a late read/write-ready callback from
                // writing a task that has already ended.
                AA01BLEManager.this.connectionStatusListener = null;

                if (AA01BLEManager.this.poppedTask != null && AA01BLEManager.this.poppedTask.job != null) {
                    new StringBuilder().append("didTaskCompleted Remove completed poppedTask: ")
                            .append(Integer.toHexString(AA01BLEManager.this.poppedTask.getIdentifier()));
                    AA01BLEManager.this.poppedTask.job.taskCompletedWithResult(AA01BLEManager.this.poppedTask, data, error);
                    AA01BLEManager.this.timeOutHandler.removeCallbacks(taskTimeoutRunnable);
                    AA01BLEManager.this.timeOutHandler.removeCallbacks(continuousBatchTaskTimeoutRunnable);
                } else {
                    Log.e(TAG, "didTaskCompleted poppedTask or job is null");
                }

                if (AA01BLEManager.this.taskQueue.size() > 0) {
                    ArchonBLETask topTask = AA01BLEManager.this.taskQueue.get(0);
                    if (topTask == AA01BLEManager.this.poppedTask) {
                        new StringBuilder().append("didTaskCompleted Remove completed task:  ")
                                .append(Integer.toHexString(topTask.getIdentifier()));
                    } else {
                        throw new IllegalStateException("taskQueue is not consistent with poppedTask");
                    }

                    new StringBuilder().append("didTaskCompleted task queue length: ")
                            .append(AA01BLEManager.this.taskQueue.size());
                    AA01BLEManager.this.taskQueue.remove(0);
                }

                AA01BLEManager.this.poppedTask = null;

                if (!AA01BLEManager.this.taskQueue.isEmpty()) {
                    new StringBuilder().append("called processTask in didTaskCompleted ")
                            .append(AA01BLEManager.this.taskQueue.size());
                    processTask();
                }
            }
        });
    }

    /**
     * Runs in the background; heads 9, 24 and 22 are parsed at once without the popped-task check
     * or framing, and every other notification goes through processBufferByAppendingData.
     */
    @Override
    public void didValueOfCharacteristicChanged(@NonNull final ILBLEDevice device, @NonNull final ILBLECharacteristic characteristic) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {

                byte[] result = characteristic.value;
                // Every notification, matched or not, re-arms the task timeout.
                resetTaskWatchdog();
                byte head = result[0];

                if (isContinuousBatchDataTask(head)) {
                    resetContinuousTaskWatchdog();
                }

                Log.w(TAG, "didValueOfCharacteristicChanged: " + characteristic.uuid + " values: " + Util.bytesToHex(result));

                if (head == 9) {
                    //Realtime heartrate should be handled immediately without concerning buffering.
                    try {
                        ArchonDevice archonDevice = getArchonDevice();
                        // The stored device's software version is passed to the parser for each
                        // frame.
                        getParser().parseData(AA01BLEManager.this, head, result, archonDevice.softwareVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (head == 24) {
                    //Realtime heartrate should be handled immediately without concerning buffering.
                    try {
                        ArchonDevice archonDevice = getArchonDevice();
                        getParser().parseData(AA01BLEManager.this, head, result, archonDevice.softwareVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (head == 22) {
                    try {
                        ArchonDevice archonDevice = getArchonDevice();
                        getParser().parseData(AA01BLEManager.this, head, result, archonDevice.softwareVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //Splitted data will be appended in sequence here.
                    processBufferByAppendingData(result);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Only confirmations for the write characteristic count. allChunksWritten is taken before the
     * next chunk is sent, so it is true only when this confirmation follows the final chunk.
     */
    @Override
    public void didWriteValueForCharacteristic(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        if (characteristic.uuid.equals(READ_WRITE_CHAR_UUID)) {
            boolean allChunksWritten = this.taskDataBuffer == null;
            if (this.taskDataBuffer != null) {
                new StringBuilder().append("didWriteValueForCharacteristic: ").append(Util.bytesToHex(this.taskDataBuffer));
                sendTaskDataBuffer();
            }

            if (this.poppedTask != null) {
                // Tasks with identifier 23 or 9 complete on any write confirmation, without
                // waiting for a reply.
                if (this.poppedTask.getIdentifier() == 23 || this.poppedTask.getIdentifier() == 9) {
                    didTaskCompleted(null, null);
                }
            }

            if (this.poppedTask != null && allChunksWritten) {
                // Tasks of this type expect no reply and complete once their last chunk is
                // confirmed.
                if (this.poppedTask instanceof AA01IgnoreResponseBLETask) {
                    didTaskCompleted(null, null);
                }
            }

            // Identifier 71 reports completion to the upgrade job on each write confirmation.
            if (this.poppedTask != null && this.poppedTask.getIdentifier() == 71) {
                getUpgradeJob().onJobCompleted();
            }

            // Outgoing writes during a batch download also keep that download's quiet-period timer
            // from firing.
            if (isDoingContinuousBatchDataTask()) {
                resetContinuousTaskWatchdog();
            }
        }
    }

    public AA01CameraJob getCameraJob() {
        return cameraJob;
    }

    @Override
    public int getDeviceType() {
        return 9;
    }

    @Override
    public GetBatteryLevelJob getGetBatteryLevelJob() {
        return getBatteryLevelJob;
    }

    @Override
    public PairDeviceJob getPairDeviceJob() {
        return pairDeviceJob;
    }

    /**
     * Lazily creates the static parser shared by all instances.
     */
    public AA01BLEParser getParser() {
        if (parser == null) {
            parser = new AA01BLEParser();
        }

        return parser;
    }

    public AA01ResourceUpdateJob getResourceUpdateJob() {
        return resourceUpdateJob;
    }

    public AA01SetTrackDistanceJob getSetTrackDistanceJob() {
        return setTrackDistanceJob;
    }

    @Override
    public SyncBraceletJob getSyncBraceletJob() {
        return this.syncBraceletJob;
    }

    public AA01UpdateAutoHeartrateMeasurementJob getUpdateAutoHeartrateMeasurementJob() {
        return updateAutoHeartrateMeasurementJob;
    }

    public AA01UpdateAutoHrvMeasurementJob getUpdateAutoHrvMeasurementJob() {
        return updateAutoHrvMeasurementJob;
    }

    public AA01UpdateAutoSpo2MeasurementJob getUpdateAutoSpo2MeasurementJob() {
        return updateAutoSpo2MeasurementJob;
    }

    @Override
    public UpdateCareRemindAlertJob getUpdateCareRemindAlertJob() {
        return this.updateCareRemindAlertJob;
    }

    public AA01UpdateClockSettingsJob getUpdateClockSettingsJob() {
        return updateClockSettingsJob;
    }

    @Override
    public UpdateNotificationsWithDetailsJob getUpdateNotificationEmailJob() {
        return this.updateNotificationEmailJob;
    }

    @Override
    public UpdateNotificationsWithMessageJob getUpdateNotificationIncomingCallJob() {
        return this.updateNotificationIncomingCallJob;
    }

    @Override
    public UpdateNotificationsWithMessageJob getUpdateNotificationMissedCallJob() {
        return this.updateNotificationMissedCallJob;
    }

    /**
     * No picked-up-call job exists for this device, so callers receive null.
     */
    @Override
    public UpdateNotificationsJob getUpdateNotificationPickedUpCallJob() {
        return null;
    }

    @Override
    public UpdateNotificationSMSJob getUpdateNotificationSMSJob() {
        return this.updateNotificationSMSJob;
    }

    @Override
    public UpdateNotificationsWithDetailsJob getUpdateNotificationScheduleJob() {
        return this.updateNotificationScheduleJob;
    }

    @Override
    public UpdateNotificationSettingsJob getUpdateNotificationSettingsJob() {
        return updateNotificationSettingsJob;
    }

    @Override
    public UpdateNotificationSocialDetailJob getUpdateNotificationSocialDetailJob() {
        return this.updateNotificationSocialDetailJob;
    }

    @Override
    public UpdateNotificationsWithDetailsJob getUpdateNotificationSocialJob() {
        return this.updateNotificationSocialJob;
    }

    @Override
    public UpdatePersonalInfoJob getUpdatePersonalInfoJob() {
        return updatePersonalInfoJob;
    }

    public AA01UpdateScreenBrightnessJob getUpdateScreenBrightnessJob() {
        return this.updateScreenBrightnessJob;
    }

    public AA01UpdateScreenSleepTimerJob getUpdateScreenSleepTimerJob() {
        return this.updateScreenSleepTimerJob;
    }

    public AA01UpdateSedentaryReminderJob getUpdateSedentaryReminderJob() {
        return updateSedentaryReminderJob;
    }

    @Override
    public UpgradeJob getUpgradeJob() {
        return upgradeJob;
    }

    /**
     * During a server sync, the connection to the locally stored device matching the server's
     * device id is cancelled.
     */
    @Override
    public void handleLogin(boolean isSynchronizing, String serverDeviceId) {
        if (isSynchronizing) {
            ArchonDevice localArchonDevice = ArchonDevice.getArchonDeviceByDeviceId(serverDeviceId);

            if (localArchonDevice != null) {
                ArchonBLE.getInstance().cancelDeviceConnection(localArchonDevice.macAddress);
            }
        }
    }

    /**
     * Stops this manager's scan and drops the paired connection when an address is set.
     */
    @Override
    public void handleLogout() {
        ArchonBLE.getInstance().stopScan("wristband_ble_manager");

        if (pairedArchonDeviceMacAddress != null) {
            ArchonBLE.getInstance().cancelDeviceConnection(pairedArchonDeviceMacAddress);
        }
    }

    /**
     * True when any of the listed jobs reports it is processing; didDisconnectDevice uses it to
     * decide whether to fail the in-flight task.
     */
    public boolean hasProcessingJob() {
        return pairDeviceJob.isProcessing ||
                getBatteryLevelJob.isProcessing ||
                getDailySportsDataJob.isProcessing ||
                updateNotificationSettingsJob.isProcessing ||
                updateAutoHeartrateMeasurementJob.isProcessing ||
                updateAutoHrvMeasurementJob.isProcessing ||
                updateAutoSpo2MeasurementJob.isProcessing ||
                syncBraceletJob.isProcessing ||
                updatePersonalInfoJob.isProcessing ||
                updateCareRemindAlertJob.isProcessing ||
                updateClockSettingsJob.isProcessing ||
                updateScreenBrightnessJob.isProcessing ||
                updateScreenSleepTimerJob.isProcessing ||
                heartRateMeasureActionJob.isProcessing ||
                activityRealtimeHeartrateJob.isProcessing ||
                cameraJob.isProcessing ||
                updateNotificationSMSJob.isProcessing ||
                updateNotificationSocialDetailJob.isProcessing ||
                updateNotificationIncomingCallJob.isProcessing ||
                updateNotificationMissedCallJob.isProcessing ||
                updateNotificationEmailJob.isProcessing ||
                updateNotificationSocialJob.isProcessing ||
                updateNotificationScheduleJob.isProcessing ||
                updateSedentaryReminderJob.isProcessing ||
                upgradeJob.isProcessing ||
                resourceUpdateJob.isProcessing;
    }

    /**
     * Batch downloads are watched by the quiet-period timer as well as the task timer.
     */
    public boolean isContinuousBatchDataTask(int identifier) {
        return identifier == 82 ||
                identifier == 83 ||
                identifier == 84 ||
                identifier == 85 ||
                identifier == 86 ||
                identifier == 91 ||
                identifier == 92 ||
                identifier == 96;
    }

    /**
     * The batch identifiers plus 81 and 24; a done flag on any of these runs a finish handler.
     */
    public boolean isContinuousDataTask(int identifier) {
        return identifier == 82 ||
                identifier == 81 ||
                identifier == 83 ||
                identifier == 84 ||
                identifier == 85 ||
                identifier == 86 ||
                identifier == 91 ||
                identifier == 24 ||
                identifier == 92 ||
                identifier == 96;
    }

    /**
     * Connected means a device object exists for the paired address and its state is CONNECTED.
     */
    @Override
    public boolean isDeviceConnected() {
        ILBLEDevice device = getILBLEDeviceFromMacAddress(pairedArchonDeviceMacAddress);
        return device != null && device.getDeviceState() == ILBLEDevice.DeviceState.CONNECTED;
    }

    /**
     * Drives the extra watchdog re-arm on write confirmations.
     */
    public boolean isDoingContinuousBatchDataTask() {
        return this.poppedTask != null && this.isContinuousBatchDataTask(this.poppedTask.getIdentifier());
    }

    @Override
    public boolean isProcessing() {
        return this.hasProcessingJob();
    }

    @Override
    public boolean isReadingJogData() {
        return this.isJogging;
    }

    /**
     * Maps the bracelet's sport type numbers 0 to 11 onto the app's exercise type codes; any other
     * number maps to 1103.
     */
    public int mappedExerciseType(int braceletSportsType) {
        int actualType;

        switch (braceletSportsType) {
            case 1:
                actualType = 1209;
                break;
            case 2:
                actualType = 1210;
                break;
            case 3:
                actualType = 1205;
                break;
            case 4:
                actualType = 1206;
                break;
            case 5:
                actualType = 1202;
                break;
            case 6:
                actualType = 1203;
                break;
            case 8:
                actualType = 1211;
                break;
            case 9:
                actualType = 1204;
                break;
            case 10:
                actualType = 1207;
                break;
            case 11:
                actualType = 1201;
                break;
            case 0:
                actualType = 1200;
                break;
            case 7:
                actualType = 1208;
                break;
            default:
                actualType = 1103;
                break;
        }

        return actualType;
    }

    /**
     * Empty frames are ignored. A head equal to the task identifier plus 0x80 is a failure reply:
     * task 0x52 answered with 0xD2 fails. Any other head mismatch is dropped without completing,
     * leaving the watchdog to end the task. A parse that returns false completes with no result,
     * and an exception fails the task with that exception.
     */
    public void processBuffer(byte[] result) {
        if (result.length > 0) {

            if (this.poppedTask == null) {
                Log.e(TAG, "processBuffer this.poppedTask == null");
                return;
            }

            byte head = this.poppedTask.getIdentifier();

            try {
                new StringBuilder().append("processBuffer <").append(Util.bytesToHex(result)).append(">");
                final int receivedIdentifier = (result[0] & 0xFF);

                if ((receivedIdentifier - 0x80) == head) {
                    didTaskCompleted(null, new CommandFailureException("Task Failed"));
                    return;
                }

                if (result[0] != head) {
                    String.format("command identifier not match: %02X %02X", head, result[0]);
                    return;
                }

                ArchonDevice archonDevice = getArchonDevice();

                if (!getParser().parseData(AA01BLEManager.this, head, result, archonDevice.softwareVersion)) {
                    didTaskCompleted(null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                didTaskCompleted(null, e);
            }
        }
    }

    /**
     * Posting keeps queue additions on the task thread, in order with completions and pruning.
     */
    @Override
    public void pushTask(@NonNull final ArchonBLETask task) {
        new StringBuilder().append("pushTask: ").append(Integer.toHexString(task.getIdentifier())).append(" ")
                .append(Util.bytesToHex(task.data));
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                addTaskToTaskQueue(task);
            }
        });
    }

    /**
     * A new job replaces the field for every request, so end acts on the latest one.
     */
    public void requestActivityRealtimeHeartrateJob() {
        activityRealtimeHeartrateJob = createActivityRealtimeHeartrateJob();
        activityRealtimeHeartrateJob.start();
    }

    public void requestEndActivityRealtimeHeartrateJob() {
        activityRealtimeHeartrateJob.end();
    }

    public void requestEndHeartRateMeasurementAction() {
        heartRateMeasureActionJob.end();
    }

    /**
     * A new measurement job is started with the given timeout, and distance and speed start from
     * zero.
     */
    public void requestHeartRateMeasurementAction(int heartrateTimeOut) {
        heartRateMeasureActionJob = createHeartRateMeasureActionJob();
        heartRateMeasureActionJob.start(heartrateTimeOut);
        resetDistanceKph();
    }

    public void requestPauseHeartRateMeasurementAction() {
        heartRateMeasureActionJob.pause();
    }

    public void requestResumeHeartRateMeasurementAction() {
        heartRateMeasureActionJob.resume();
    }

    public void resetDistanceKph() {
        this.distance = 0;
        this.kph = 0;
    }

    @Override
    public void sendEnterOTAModeCommand() {

    }

    @Override
    public void setIsReadingJogData(boolean isJogging) {
        this.isJogging = isJogging;
    }

    /**
     * Reconnection is attempted as soon as the new address is stored.
     */
    public void setPairedArchonDeviceMacAddress(String macAddress) {
        this.pairedArchonDeviceMacAddress = macAddress;
        tryToReconnect();
    }

    /**
     * Builds a new job on each call, separate from the instance returned by
     * getSetTrackDistanceJob.
     */
    public AA01SetTrackDistanceJob setTrackDistanceJob() {
        return new AA01SetTrackDistanceJob(this);
    }

    @Override
    public void startReadingJogData() {

    }

    @Override
    public void stopReadingJogData() {

    }

    /**
     * Duplicates are ignored; only the first subscriber turns on heartrate notification, and the
     * timeout is armed only when the BLE layer accepts that request.
     */
    public void subscribeHeartRateNotification(ArchonBLE.ImmediateHeartrateListener listener) {
        synchronized (immediateHeartrateListeners) {
            if (!immediateHeartrateListeners.contains(listener)) {
                immediateHeartrateListeners.add(listener);

                if (immediateHeartrateListeners.size() == 1) {
                    if (ArchonBLE.getInstance().setHeartRateNotification(true)) {
                        setHeartrateTimeout();
                    }
                }
            }
        }
    }

    /**
     * Pending tasks are dropped before the connection to the paired address is cancelled.
     */
    @Override
    public void unpairDevice() {
        clearTaskQueue();

        ArchonBLE.getInstance().cancelDeviceConnection(pairedArchonDeviceMacAddress);
    }

    /**
     * Removing the last listener turns off heartrate notification and cancels the pending timeout.
     */
    public void unsubscribeHeartRateNotification(ArchonBLE.ImmediateHeartrateListener listener) {
        synchronized (immediateHeartrateListeners) {
            if (immediateHeartrateListeners.contains(listener)) {
                immediateHeartrateListeners.remove(listener);

                if (immediateHeartrateListeners.size() == 0) {
                    ArchonBLE.getInstance().setHeartRateNotification(false);
                    clearHeartrateTimeout();
                }
            }
        }
    }

    public void updateDistance(float distance) {
        this.distance = distance;
    }

    public void updateKph(float kph) {
        this.kph = kph;
    }

    /**
     * Lazily creates the static task list shared across instances.
     */
    @Override
    public AA01BLETaskList getTaskList() {
        if (this.taskList == null) {
            this.taskList = new AA01BLETaskList();
        }

        return this.taskList;
    }
}
