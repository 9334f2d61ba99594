/*
 * Runs one bracelet model over BLE as a single shared manager that works through a queue of tasks
 * one at a time. processTask starts the queue head, connecting or scanning first if needed, and
 * then writes the task bytes in 20-byte chunks paced by write callbacks. Notification bytes are
 * gathered in a receive buffer, cut into frames at a two-byte marker and passed to the parser or
 * matched as a generic reply. Parsed results come back through didParseData and are saved as
 * sports, sleep or heart-rate records. didTaskCompleted reports to the head task's job, removes
 * the head and starts the next task, and a 7-second watchdog and a scan timeout end tasks that
 * stall.
 */
package hk.com.drasalin.ble.L38T;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.GetBatteryLevelJob;
import hk.com.drasalin.ble.Job.PairDeviceJob;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.ble.Job.UpdateBpmFreqJob;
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
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SleepRecordData;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.SportsData;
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
import java.util.Date;
import java.util.Map;

/**
 * Subclasses can replace the jobs by overriding the create methods, because initializeJobs builds
 * every job field through them. The parser and task list are static, so all instances share them.
 */
public class L38TBLEManager extends BraceletBLEManager {
    private static final String TAG = "L38TBLEManager";
    /**
     * Allowed gap in milliseconds between a task's first write or any non-heart-rate notification
     * and the next one, before taskTimeoutRunnable ends the task.
     */
    private static final long TASK_TIME_OUT = 7 * 1000;
    private static L38TBLEManager instance;
    private static L38TBLEParser parser;
    private static L38TBLETaskList taskList;
    private ArrayList<ArchonBLE.ImmediateHeartrateListener> immediateHeartrateListeners;
    private BraceletBLEManager.ConnectionStatusListener connectionStatusListener;
    /**
     * cancelDeviceSync and the task timeout keep queued tasks of this job and of
     * getDailySportsDataJob, and drop every other queued task.
     */
    private L38TGetBatteryLevelJob getBatteryLevelJob;
    private L38TGetDailySportsDataJob getDailySportsDataJob;
    /**
     * Raw sleep maps of the session being collected. Each map gets its period in minutes only when
     * the next valid record arrives, so the newest map has no period yet.
     */
    private ArrayList<Map> tempSleepRecord;
    /**
     * The queue head once processTask has started it, and null after didTaskCompleted. Parsed
     * frames, progress updates and the generic reply check all go through its job and identifier.
     */
    private ArchonBLETask poppedTask;

    protected L38TPairDeviceJob pairDeviceJob;
    protected L38TUpdateCareRemindAlertJob updateCareRemindAlertJob;
    private L38TUpdateClockSettingsJob updateClockSettingsJob;
    private L38TUpdateBpmFreqJob updateBpmFreqJob;
    private L38TUpgradeJob upgradeJob;
    private L38TUpdatePersonalInfoJob updatePersonalInfoJob;

    private L38TUpdateNotificationEmailJob updateNotificationEmailJob;
    private L38TUpdateNotificationIncomingCallJob updateNotificationIncomingCallJob;
    private L38TUpdateNotificationMissedCallJob updateNotificationMissedCallJob;
    private L38TUpdateNotificationPickedUpCallJob updateNotificationPickedUpCallJob;
    private L38TUpdateNotificationSMSJob updateNotificationSMSJob;
    private L38TUpdateNotificationSettingsJob updateNotificationSettingsJob;
    private L38TUpdateNotificationSocialDetailJob updateNotificationSocialDetailJob;
    private L38TUpdateNotificationSocialJob updateNotificationSocialJob;
    private L38TUpdateNotificationScheduleJob updateNotificationScheduleJob;

    /**
     * Receive buffer of MAX_BUFFER_SIZE bytes, of which only bytes[0..byteCount) are valid.
     * clearBuffer leaves marker[0] at index 0.
     */
    private byte[] bytes;
    /**
     * Outgoing bytes of the current task that have not been written yet. It is set to null once
     * the last chunk has been cut off.
     */
    private byte[] taskDataBuffer;
    /**
     * Set after each chunk is cut. didWriteValueForCharacteristic reads it to choose between
     * sending the next chunk and sending the closing byte to the second characteristic.
     */
    private boolean lastChunkSent;
    private int byteCount;
    private byte[] marker;
    /**
     * Used only for the 20-second scan timeout set in processTask. The task watchdog uses
     * taskTimeoutRunnable on the same timeOutHandler.
     */
    private Runnable timeOutRunnable;
    private Handler timeOutHandler;

    private Handler heartrateTimeOutHandler;
    private Runnable heartrateTimeOutRunnable;
    /**
     * Milliseconds without a live heart-rate reading before listeners get didTimedOutHeartrate.
     * Each new reading restarts the wait.
     */
    private static int IMMEDIATE_HEARTRATE_TIMEOUT = 5000;

    protected L38TSyncBraceletJob syncBraceletJob;
    /**
     * Each summary window starts with start at now and end at the epoch, so the first record
     * always moves both bounds. After that the window only widens, until the matching finish
     * method resets it.
     */
    private Date sportsStarttime;
    private Date sportsEndtime;
    private Date sleepStarttime;
    private Date sleepEndtime;
    Handler mHandler;
    /**
     * Polls getDailySportsDataJob once a second while jog reading is on. stopReadingJogData
     * removes the pending post to end the loop.
     */
    Runnable readJobDataRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                getDailySportsDataJob.start();
            } finally {
                // The next poll is posted in finally, so an exception thrown by start() does not
                // end the polling loop.
                mHandler.postDelayed(readJobDataRunnable, 1000);
            }
        }
    };

    /**
     * Fires when resetTaskWatchdog has not run again within TASK_TIME_OUT. It fails the head task
     * with a communication exception and then cancels the sync.
     */
    Runnable taskTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Queued tasks that cancelDeviceSync drops are removed first, so none of them starts.
            for (int i = taskQueue.size() - 1; i > 0; i--) {
                ArchonBLETask t = taskQueue.get(i);
                if (t.job != getBatteryLevelJob && t.job != getDailySportsDataJob) {
                    taskQueue.remove(i);
                }
            }
            // The loop above stops at index 1 and so keeps the head. didTaskCompleted then removes
            // the head as the finished task and reports the timeout to its job.
            didTaskCompleted(null, new BLECommunicationException("timeout for communication task."));
            cancelDeviceSync();
        }
    };

    /**
     * Bytes per write. For example, a 45-byte task goes out as chunks of 20, 20 and 5 bytes.
     */
    private final static int PACKET_SIZE = 20;
    private static int MAX_BUFFER_SIZE = 200;
    /**
     * Index 0 is the running or waiting task. A task stays in the list until didTaskCompleted
     * removes it.
     */
    private ArrayList<ArchonBLETask> taskQueue;
    /**
     * initializeJobs runs before taskQueue exists. clearBuffer must run last so the receive buffer
     * starts primed with marker[0] and a byte count of 1.
     */
    public L38TBLEManager() {
        this.tempSleepRecord = new ArrayList<>();
        this.bytes = new byte[MAX_BUFFER_SIZE];
        this.marker = new byte[]{(byte) 0x8f, (byte) 0x6f};
        this.timeOutHandler = new Handler();
        this.immediateHeartrateListeners = new ArrayList<>();
        this.heartrateTimeOutHandler = new Handler();
        this.mHandler = new Handler();

        this.initializeJobs();

        this.taskQueue = new ArrayList<>();
        this.resetSportsStartEndTime();
        this.resetSleepStartEndTime();
        this.clearBuffer();
    }

    /**
     * Only a push into an empty queue starts processing. Later tasks wait until didTaskCompleted
     * removes the head and calls processTask.
     */
    private void addTaskToTaskQueue(@NonNull ArchonBLETask task){
        this.taskQueue.add(task);
        if(taskQueue.size() == 1){
            processTask();
        }
    }

    /**
     * Leaves marker[0] as the only byte, so a frame whose first byte is marker[1] completes the
     * marker at position 0 right away.
     */
    private void clearBuffer() {
        this.bytes[0] = marker[0];
        this.byteCount = 1;
    }

    private void clearHeartrateTimeout() {
        if (this.heartrateTimeOutRunnable != null) {
            this.heartrateTimeOutHandler.removeCallbacks(this.heartrateTimeOutRunnable);
        }
    }

    private void clearTaskQueue(){
        taskQueue.clear();
    }

    /**
     * Builds today's sports totals from a parsed map and hands the SportsData object to the
     * waiting job as the task result.
     */
    private void didDownloadDailySportsData(Map result) {
        Integer steps = (Integer) result.get(L38TBLEParser.BLE_PARSER_STEPS_KEY);
        Integer energy = (Integer) result.get(L38TBLEParser.BLE_PARSER_ENERGY_KEY);
        Float calorie = (Float) result.get(L38TBLEParser.BLE_PARSER_CALORIE_KEY);

        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        // Distance comes from the step count together with the stored gender and height, not from
        // the bracelet.
        int distance = (int) Util.getDistanceFrom(steps.intValue(), personalInfo.gender, personalInfo.height);
        int goal = Util.getTargetCalorie(personalInfo.height, personalInfo.weight, DateUtil.toBirthdayDate(personalInfo.birthday), personalInfo.gender, personalInfo.physicalType);

        // The record is dated at the start of the current day, whatever time the reading arrives.
        Date date = DateUtil.getStartOfTheDay(new Date());
        SportsData data = SportsData.newSportsData(steps.intValue(), distance, calorie.floatValue(), goal, energy.intValue(), date, 0, 7, 0, 0, 0, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute());
        String.format("didDownloadDailySportsData: steps: %d calorie: %.2f", steps, calorie);

        this.didTaskCompleted(data, null);
    }

    /**
     * Stores one valid heart-rate sample and reports one unit of progress. Invalid samples are
     * skipped without any progress.
     */
    private void didDownloadHeartrateData(Map result, boolean isEndOfData) {
        if (!this.isHeartrateDataValid(result)) {
            return;
        }
        Date date = (Date) result.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
        Integer heartrate = (Integer) result.get(L38TBLEParser.BLE_PARSER_HEARTRATE_KEY);
        HeartrateData.newHeartrateData(heartrate, date);
        this.updateTaskProgress(1);
    }

    /**
     * Collects sleep records into tempSleepRecord and closes a session when one of the closing
     * types arrives. Invalid dates are skipped without any progress.
     */
    private void didDownloadSleepData(Map result, boolean isEndOfData) {
        if (isEndOfData) {
            this.generateSleepRecordsAndSession();
            this.didFinishDownloadSleepData();
            return;
        }
        if (!this.isSleepDataValid(result)) {
            return;
        }
        Date date = (Date) result.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
        Integer recordType = (Integer) result.get(L38TBLEParser.BLE_PARSER_SLEEP_TYPE_KEY);
        // The previous record's period is the gap in whole minutes up to this record. For example,
        // records at 23:00 and 23:15 give the 23:00 record a period of 15.
        if (tempSleepRecord.size() > 0) {
            Map previousRecord = tempSleepRecord.get(tempSleepRecord.size() - 1);
            Date previousDate = (Date) previousRecord.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
            long previousDateMs = previousDate.getTime();
            long currentDateMs = date.getTime();
            long duration = currentDateMs - previousDateMs;
            long dataPeriod = duration / (60 * 1000);
            previousRecord.put(L38TBLEParser.BLE_PARSER_SLEEP_PERIOD_KEY, dataPeriod);
        }
        // These types close the session. The records gathered so far become a session, and the
        // closing record itself is not kept, although it has already given the previous record its
        // period.
        if (recordType == 0x4 ||
                recordType == 0x10 ||
                recordType == 0x11 ||
                recordType == 0x12) {
            this.generateSleepRecordsAndSession();
        } else {
            // Type 3 is stored as type 2, so the summary counts it as deep sleep.
            if (recordType == 0x3) {
                result.put(L38TBLEParser.BLE_PARSER_SLEEP_TYPE_KEY, 0x2);
            }
            this.tempSleepRecord.add(result);
        }
        this.updateTaskProgress(1);
    }

    /**
     * Checks one sports record, widens the sports summary window to its date and builds its
     * SportsData. The task ends through didFinishDownloadSportsData.
     */
    private void didDownloadSportsData(Map result, boolean isEndOfData) {
        if (!this.isSportsDataValid(result)) {
            return;
        }
        Integer sportMode = (Integer) result.get(L38TBLEParser.BLE_PARSER_SPORTS_TYPE_KEY);
        Date date = (Date) result.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
        sportsStarttime = sportsStarttime.before(date) ? sportsStarttime : date;
        sportsEndtime = sportsEndtime.after(date) ? sportsEndtime : date;
        Integer steps = (Integer) result.get(L38TBLEParser.BLE_PARSER_STEPS_KEY);
        Integer energy = (Integer) result.get(L38TBLEParser.BLE_PARSER_ENERGY_KEY);
        Float calorie = (Float) result.get(L38TBLEParser.BLE_PARSER_CALORIE_KEY);
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        int distance = (int) Util.getDistanceFrom(steps.intValue(), personalInfo.gender, personalInfo.height);
        int strengthLevel0 = 0;
        int strengthLevel1 = 0;
        int strengthLevel2 = 0;
        // Exactly one of the three strength buckets gets 10 when the level is 0, 1 or 2. For
        // example, level 1 gives (0, 10, 0), and any other level leaves all three at 0.
        int strengthLevel = Util.getStrengthFrom(calorie.intValue(), personalInfo.weight);
        strengthLevel0 += strengthLevel == 0 ? 10 : 0;
        strengthLevel1 += strengthLevel == 1 ? 10 : 0;
        strengthLevel2 += strengthLevel == 2 ? 10 : 0;

        int goal = Util.getTargetCalorie(personalInfo.height, personalInfo.weight, DateUtil.toBirthdayDate(personalInfo.birthday), personalInfo.gender, personalInfo.physicalType);
        String.format("new sports data: steps: %d distance: %d calorie: %.2f", steps, distance, calorie);
        SportsData data = SportsData.newSportsData(steps.intValue(), distance, calorie.floatValue(), goal, energy.intValue(), date, sportMode.intValue(), 0, strengthLevel0, strengthLevel1, strengthLevel2, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute());
        this.updateTaskProgress(1);
    }

    private void didFinishDownloadHeartrateData() {
        this.didTaskCompleted(null, null);
    }

    /**
     * The task is completed first, so the next queued task starts before the summary is built over
     * a copy of the window. The window is then reset for the next download.
     */
    private void didFinishDownloadSleepData() {
        this.didTaskCompleted(null, null);
        this.processSleepSummary(new Date(this.sleepStarttime.getTime()), new Date(this.sleepEndtime.getTime()));
        this.resetSleepStartEndTime();
    }

    private void didFinishDownloadSportsData() {
        this.didTaskCompleted(null, null);
        // As with sleep, the summary uses copies of the window dates, which are reset right after.
        this.processSportsSummary(new Date(this.sportsStarttime.getTime()), new Date(this.sportsEndtime.getTime()));
        this.resetSportsStartEndTime();
    }

    /**
     * The version is saved only when a device record exists for the paired address, but the task
     * completes either way.
     */
    private void didGetSoftwareVersion(String softwareVersion) {
        ArchonDevice device = this.getArchonDevice();
        if (device != null) {
            device.softwareVersion = softwareVersion;
            device.save();
        }
        this.didTaskCompleted(null, null);
    }

    /**
     * The device id and the active device id are updated only when a device record exists. The
     * task completes either way.
     */
    private void didPairNewDevice(String deviceID) {
        ArchonDevice device = this.getArchonDevice();
        if (device != null) {
            device.updateDeviceId(deviceID);
            PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
            personalInfo.updateActiveDeviceId(deviceID);
        }
        this.didTaskCompleted(null, null);
    }

    /**
     * Decodes a live heart-rate notification, in which bit 0 of the first byte selects a 16-bit
     * little-endian value or an 8-bit value.
     */
    private void didReceiveImmediateHeartrate(byte[] bytes) {
        int value;
        // For example, the bytes 01 48 00 give (0x00 << 8) + 0x48 = 72, and the bytes 00 48 give
        // 72 from the single byte.
        if ((bytes[0] & 0x1) > 0) {
            // 16 bits format
            value = ((bytes[2] & 0xff) << 8) + (bytes[1] & 0xff);
        } else {
            // 8 bits format
            value = bytes[1] & 0xff;
        }
        // A value of 0 is ignored. Other values are handed to mHandler, so listeners and the
        // timeout run on its thread and not on the AsyncTask worker that decoded them.
        if (value > 0) {
            final int heartrate = value;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyImmediateHeartrate(heartrate);
                    setHeartrateTimeout();
                }
            });
        }
    }

    /**
     * Returns the first index at which both marker bytes appear in order within the valid bytes,
     * or -1.
     */
    private int findMarker() {
        // The bound stops the search while a whole marker still fits, so a marker split across two
        // chunks is not read past byteCount.
        for (int i = 0; i <= this.byteCount - this.marker.length; i++) {
            for (int j = 0; j < this.marker.length; j++) {
                if (this.bytes[i + j] == this.marker[j]) {
                    if (j == this.marker.length - 1) {
                        return i;
                    }
                } else {
                    break;
                }
            }
        }
        return -1;
    }

    // return: complete message length, or -1 if the message is not complete yet
    private int findResponse(int markerPosition) {
        // The header is not complete until the marker and four more bytes plus at least one byte
        // past them are buffered.
        if (this.byteCount <= markerPosition + this.marker.length + 4) {
            return -1;
        }
        // The payload length is little-endian at offsets 4 and 5 from the marker start. For
        // example, bytes 02 00 there mean 2 payload bytes.
        int dataLength = ((this.bytes[markerPosition + this.marker.length + 3] & 0xff) << 8) + ((this.bytes[markerPosition + this.marker.length + 2] & 0xff));
        if (this.byteCount < markerPosition + this.marker.length + 4 + dataLength + 1) {
            return -1;
        } else {
            // A whole frame is the 2 marker bytes, 4 header bytes, the payload and 1 trailing
            // byte. For example, a payload of 2 gives 9 bytes.
            return this.marker.length + 4 + dataLength + 1;
        }
    }

    /**
     * Turns tempSleepRecord into one session summary plus its linked SleepRecordData rows, and
     * clears the temporary list. It does nothing when no records are pending.
     */
    private void generateSleepRecordsAndSession() {
        if (this.tempSleepRecord.size() <= 0) {
            return;
        }

        int deepMins = 0;
        int lightMins = 0;
        int awakeMins = 0;
        int numbOfMovements = 0;
        int numbOfDeepSleep = 0;

        Boolean wasAwake = false;
        Boolean inDeepSleep = false;

        ArrayList newSleepRecords = new ArrayList();
        Map record = this.tempSleepRecord.get(0);
        Date startTime = (Date) record.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
        record = this.tempSleepRecord.get(this.tempSleepRecord.size() - 1);
        // The session ends one period after the last record's date. For example, a last record at
        // 06:50 with a period of 10 gives an end of 07:00.
        Long duration = (Long) record.get(L38TBLEParser.BLE_PARSER_SLEEP_PERIOD_KEY);
        Date endTime = (Date) record.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
        endTime = new Date(endTime.getTime() + duration*60*1000l);

        // Minutes from the first record to the end. For example, 23:00 to 07:00 gives 480.
        int sleepLength = (int)((endTime.getTime() - startTime.getTime())/(60 * 1000));

        for (Map recordDic : this.tempSleepRecord) {
            Boolean isValid = true;
            Date recordDate = (Date) recordDic.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
            Integer recordType = (Integer) recordDic.get(L38TBLEParser.BLE_PARSER_SLEEP_TYPE_KEY);
            duration = (Long) recordDic.get(L38TBLEParser.BLE_PARSER_SLEEP_PERIOD_KEY);

            // Sums each record's minutes by type. wasAwake and inDeepSleep carry state from record
            // to record, so the order of the records changes the results.
            switch (recordType) {
                case 0x0:
                    inDeepSleep = false;
                    numbOfMovements += duration;
                    wasAwake = true;
                    break;
                case 0x1:
                    inDeepSleep = false;
                    lightMins += duration;
                    wasAwake = true;
                    break;
                case 0x2:
                    // Deep minutes count as awake minutes only while no type 0, 1 or 3 record has
                    // been seen yet in this session.
                    awakeMins += !wasAwake ? duration : 0;
                    // A deep stretch is counted when a type 2 record follows a type that is not 2.
                    // For example, types 1, 2, 2, 1, 2 count two stretches.
                    numbOfDeepSleep += !inDeepSleep ? 1 : 0;
                    inDeepSleep = true;
                    deepMins += duration;
                    break;
                case 0x3:
                    wasAwake = true;
                    inDeepSleep = false;
                    break;
                // Records of any other type are left out of the saved records, but they still
                // affect the start, end and sleep length.
                default:
                    isValid = false;
            }
            if (isValid) {
                String.format("new sleep record: date: %s recordType: %d period: %d", recordDate, recordType, duration);
                SleepRecordData data = SleepRecordData.newSleepRecordData(recordDate, recordType.intValue(), duration);
                newSleepRecords.add(data);
            }
        }
        // The list is cleared before anything is saved, so a failure while saving does not replay
        // these records into the next session.
        this.tempSleepRecord.clear();
        // Widens the sleep window used later by processSleepSummary to cover this session.
        this.sleepStarttime = this.sleepStarttime.before(startTime) ? this.sleepStarttime : startTime;
        this.sleepEndtime = this.sleepEndtime.after(endTime) ? this.sleepEndtime : endTime;
        // Existing sessions that overlap this time span are deleted before the new session is
        // created, so downloading the same night again replaces it instead of duplicating it.
        SleepSummaryData.deleteOverlapSessionData(startTime, endTime);
        SleepSummaryData sessionData = SleepSummaryData.newSessionSleepSummaryData(startTime, endTime, 0, awakeMins, deepMins, lightMins, numbOfMovements, numbOfDeepSleep, sleepLength, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute());
        // Each record is saved only after it has been linked to the session summary it belongs to.
        for (Object o : newSleepRecords) {
            SleepRecordData data = (SleepRecordData) o;
            data.summaryData = sessionData;
            data.save();
        }
    }

    private ArchonDevice getArchonDevice() {
        return ArchonDevice.getArchonDeviceByMacAddress(this.pairedArchonDeviceMacAddress);
    }

    private ILBLEDevice getILBLEDeviceFromMacAddress(@NonNull String address) {
        return ArchonBLE.getInstance().getILBLEDeviceFromMacAddress(address);
    }

    /**
     * Lazily creates the shared manager. The second null check inside the lock stops two threads
     * from both building one.
     */
    public static L38TBLEManager getInstance() {
        if (instance == null) {
            synchronized (L38TBLEManager.class) {
                if (instance == null)
                    instance = new L38TBLEManager();
            }
        }
        return instance;
    }

    /**
     * A sample is accepted when its year is within one of the current year and its heart rate is
     * at most 1000.
     */
    private boolean isHeartrateDataValid(Map result) {
        Date date = (Date) result.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
        Integer heartrate = (Integer) result.get(L38TBLEParser.BLE_PARSER_HEARTRATE_KEY);
        // Date.getYear counts years from 1900 on both sides, so only the difference matters. A
        // sample dated two years back fails.
        if ((date.getYear() <= new Date().getYear() + 1) && date.getYear() >= new Date().getYear() - 1) {
            if (heartrate > 1000) {
                String.format("Invalid heartrate: %d", heartrate);
                return false;
            }
            return true;
        }
        String.format("Invalid heartrate data: date: %s", date);
        return false;
    }

    private boolean isSleepDataValid(Map result) {
        Date date = (Date) result.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
        if ((date.getYear() <= new Date().getYear() + 1) && date.getYear() >= new Date().getYear() - 1) {
            return true;
        }
        String.format("Invalid sleep data: date: %s", date);
        return false;
    }

    /**
     * Requires the same year window, steps from 0 to 1,000,000 and calories from 0 to 1,000,000.
     * The calorie tests are written as negations, so a NaN calorie value passes them.
     */
    private boolean isSportsDataValid(Map result) {
        Date date = (Date) result.get(L38TBLEParser.BLE_PARSER_DATE_KEY);
        Integer steps = (Integer) result.get(L38TBLEParser.BLE_PARSER_STEPS_KEY);
        Integer energy = (Integer) result.get(L38TBLEParser.BLE_PARSER_ENERGY_KEY);
        Float calorie = (Float) result.get(L38TBLEParser.BLE_PARSER_CALORIE_KEY);
        if ((date.getYear() <= new Date().getYear() + 1) &&
                date.getYear() >= new Date().getYear() - 1 &&
                steps <= 1000000 &&
                steps >= 0 &&
                !(calorie > 1000000) &&
                !(calorie < 0)) {
            return true;
        }
        String.format("Invalid sports data: date: %s steps: %s calorie: %s", date, steps, calorie);
        return false;
    }

    /**
     * Posts the current connection state on the shared event bus as a
     * BraceletConnectionStatusEvent.
     */
    private void notifyConnectionStatusChanged() {
        Util.getEventBus().post(new BraceletConnectionStatusEvent(this.isDeviceConnected()));
    }

    private void notifyImmediateHeartrate(int heartrate) {
        for (ArchonBLE.ImmediateHeartrateListener listener : this.immediateHeartrateListeners) {
            listener.didReceiveHeartrate(heartrate, new Date());
        }
    }

    private void notifyImmediateHeartrateTimedOut() {
        for (ArchonBLE.ImmediateHeartrateListener listener : this.immediateHeartrateListeners) {
            listener.didTimedOutHeartrate();
        }
    }

    /**
     * Appends one notification to the receive buffer and handles every complete frame now present.
     * Bytes that do not fit in the 200-byte buffer are not appended.
     */
    private void processBufferByAppendingData(byte[] data) {
        // append data to the buffer
        int copyCount = Math.min(MAX_BUFFER_SIZE - this.byteCount, data.length);
        for (int i = 0; i < copyCount; i++) {
            this.bytes[this.byteCount++] = data[i];
        }

        // The loop repeats, because one notification can finish one frame and also hold the start
        // of another.
        while (true) {
            int markerPosition = this.findMarker();
            if (markerPosition >= 0) {
                int completedMessageLength = this.findResponse(markerPosition);
                if (completedMessageLength > 0) {
                    // a complete message is available
                    byte[] buffer = Arrays.copyOfRange(this.bytes, markerPosition + 1, markerPosition + completedMessageLength);
                    // The frame's last byte is left in the buffer. In the example above the buffer
                    // goes back to the single byte 8f, which can pair with the next frame's first
                    // byte to form the marker.
                    this.removeFirstBytes(markerPosition + completedMessageLength - 1);
                    String.format("packet available: %s", Util.bytesToHex(buffer));
                    this.processBuffer(buffer);
                } else if (completedMessageLength == -2) {
                    // remove the first received bytes to avoid infinite loop
                    this.removeFirstBytes(markerPosition + this.marker.length);
                } else {
                    // drop the bytes before the marker and wait until more bytes are received
                    this.removeFirstBytes(markerPosition);
                    break;
                }
            } else {
                // Without a marker only the last byte is kept, since it could be the first half of
                // a marker that the next chunk completes. With one byte or none, nothing is
                // removed.
                this.removeFirstBytes(this.byteCount - (this.marker.length - 1));
                break;
            }
        }
    }


    /**
     * Starts the queue head. It leaves the head in place, and every path ends in the listener
     * running later or in didTaskCompleted, which removes the head.
     */
    private void processTask() {
        if (taskQueue.size() == 0)
            return;
        poppedTask = taskQueue.get(0);
        if(poppedTask == null)
            return;

        // The listener captures this final copy, so it writes the data of the task that was head
        // when it was created.
        final ArchonBLETask _poppedTask =  poppedTask;
        // The listener runs once, either right away if the device is already connected or from
        // didDeviceReadWriteReady after a connect. Clearing it, as didTaskCompleted does, cancels
        // the start.
        this.connectionStatusListener = new ConnectionStatusListener() {
                @Override
            public void doConnectionRequiredTask(@NonNull BraceletBLEManager bleManager) {
                ArchonBLE.getInstance().stopScan("wristband_ble_manager");
                String.format("processTask connectionStatusListener connected. Task: %d data: %s", _poppedTask.getIdentifier(), Util.bytesToHex(_poppedTask.data));
                taskDataBuffer = _poppedTask.data;
                // The first write is delayed by 100 ms. Task data that is null ends the task with
                // a CommandFailureException instead of writing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (taskDataBuffer == null) {
                            Log.e(TAG, "taskDataBuffer is null");
                            didTaskCompleted(null, new BraceletBLEManager.CommandFailureException("Command Failure: empty task data"));
                        } else {
                            // The watchdog starts only when the write really begins, so the scan
                            // and connect time does not count against TASK_TIME_OUT.
                            resetTaskWatchdog();
                            Util.getEventBus().post(new BleTaskStartSuccessEvent());
                            sendTaskDataBuffer();
                        }
                    }
                }, 100);
            }
        };
        // While the network manager is synchronizing, the task fails with SERVER_SYNCHRONIZING and
        // the sync is cancelled.
        if (NetworkManager.getInstance().isSychronizing()) {
            this.didTaskCompleted(null, new SyncBraceletJob.SyncNotAvailableException(SyncBraceletJob.SyncNotAvailableException.SERVER_SYNCHRONIZING));
            this.cancelDeviceSync();
        } else {
            if (ArchonBLE.getInstance().isBluetoothEnabled()) {
                ILBLEDevice device = this.getILBLEDeviceFromMacAddress(this.pairedArchonDeviceMacAddress);
                // The device is not known yet, so a scan starts and didDiscoverDevice connects
                // when the paired address is seen.
                if (device == null) { // device not found yet, scan for it
                    ArchonBLE.getInstance().startScan("wristband_ble_manager");
                    this.timeOutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // After 20 seconds the task ends only when ArchonBLE reports a
                            // communication failure. Otherwise the task keeps waiting and the
                            // watchdog is not running yet.
                            if (ArchonBLE.getInstance().didBLECommunicationFail()) {
                                didTaskCompleted(null, new BLECommunicationException("timeout for scanning device."));
                                clearTaskQueue();
                                cancelDeviceSync();
                            }

                        }
                    };
                    this.timeOutHandler.postDelayed(this.timeOutRunnable, 20 * 1000);
                } else {
                    if (device.getDeviceState() == ILBLEDevice.DeviceState.CONNECTED) {
                        if (this.connectionStatusListener != null) {
                            this.connectionStatusListener.doConnectionRequiredTask(this);
                        } else {
                            Log.e(TAG, "processTask: connectionStatusListener is null");
                       }
                        // Cleared so that a later didDeviceReadWriteReady does not start the same
                        // task a second time.
                        connectionStatusListener = null;
                    } else {
                        // The listener stays set, and didDeviceReadWriteReady runs it once the
                        // connection can be read and written.
                        ArchonBLE.getInstance().connectDevice(this.pairedArchonDeviceMacAddress);
                    }
                }
            } else {
                this.didTaskCompleted(null, new BLEDisabledException("Bluetooth is not enabled."));
                this.cancelDeviceSync();
            }
        }
    }


    /**
     * Shifts the remaining bytes to the front. Counts of zero or less, or larger than byteCount,
     * change nothing.
     */
    private void removeFirstBytes(int count) {
        if (count <= 0 || this.byteCount < count) {
            return;
        }
        for (int i = 0; i < this.byteCount - count; i++) {
            this.bytes[i] = this.bytes[count + i];
        }
        this.byteCount = this.byteCount - count;
    }

    private void resetSleepStartEndTime() {
        this.sleepStarttime = new Date();
        this.sleepEndtime = new Date(0l);
    }

    private void resetSportsStartEndTime() {
        this.sportsStarttime = new Date();
        this.sportsEndtime = new Date(0l);
    }

    /**
     * Restarts the 7-second countdown. It runs at task start and on every non-heart-rate
     * notification, so a long download only times out when the bytes stop arriving.
     */
    private void resetTaskWatchdog() {
        this.timeOutHandler.removeCallbacks(taskTimeoutRunnable);
        this.timeOutHandler.postDelayed(taskTimeoutRunnable, TASK_TIME_OUT);
    }

    /**
     * Writes the next chunk of at most 20 bytes and advances taskDataBuffer. It needs a non-null
     * taskDataBuffer.
     */
    private void sendTaskDataBuffer() {
        byte[] array = Arrays.copyOfRange(this.taskDataBuffer, 0, Math.min(this.PACKET_SIZE, this.taskDataBuffer.length));
        this.shiftByteForTaskDataBuffer();
        // For example, with 25 bytes left, the first call sends 20 and leaves 5, so this is false.
        // The next call sends 5 and sets it true.
        lastChunkSent = taskDataBuffer == null;
        String.format("will send data <%s> at char <%s>", Util.bytesToHex(array), "00008001-0000-1000-8000-00805f9b34fb");
        ArchonBLE.getInstance().sendData(array, "00008001-0000-1000-8000-00805f9b34fb");
    }

    private void setHeartrateTimeout() {
        this.clearHeartrateTimeout();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                L38TBLEManager.this.notifyImmediateHeartrateTimedOut();
            }
        };

        this.heartrateTimeOutRunnable = runnable;
        this.heartrateTimeOutHandler.postDelayed(this.heartrateTimeOutRunnable, IMMEDIATE_HEARTRATE_TIMEOUT);
    }

    /**
     * Drops the first PACKET_SIZE bytes, or sets the buffer to null when no more than PACKET_SIZE
     * bytes remain.
     */
    private void shiftByteForTaskDataBuffer() {
        if (this.taskDataBuffer.length > this.PACKET_SIZE) {
            this.taskDataBuffer = Arrays.copyOfRange(this.taskDataBuffer, this.PACKET_SIZE, this.taskDataBuffer.length);
        } else {
            this.taskDataBuffer = null;
        }
    }

    /**
     * Reports progress only while a task with a job is running, and drops it otherwise.
     */
    private void updateTaskProgress(int progress) {
        if (this.poppedTask != null && this.poppedTask.job != null) {
            this.poppedTask.job.taskProgressUpdate(this.poppedTask, progress);
        }
    }

    /**
     * The task in flight and battery-level and daily-sports tasks stay queued, and every other
     * queued task is dropped.
     * The framing buffer is cleared as well, so partial frames do not carry over.
     */
    @Override
    public void cancelDeviceSync() {
        // Resets the listed jobs. The battery-level, daily-sports, clock-settings, BPM-frequency
        // and upgrade jobs are not reset here.
        this.pairDeviceJob.reset();
        this.updatePersonalInfoJob.reset();
        this.updateCareRemindAlertJob.reset();
        this.syncBraceletJob.reset();

        this.updateNotificationSettingsJob.reset();
        this.updateNotificationSMSJob.reset();
        this.updateNotificationSocialDetailJob.reset();
        this.updateNotificationIncomingCallJob.reset();
        this.updateNotificationPickedUpCallJob.reset();
        this.updateNotificationMissedCallJob.reset();
        this.updateNotificationEmailJob.reset();
        this.updateNotificationSocialJob.reset();
        this.updateNotificationScheduleJob.reset();

        // Removal is done in a second pass, because removing from the list while iterating it
        // would throw ConcurrentModificationException.
        ArrayList <ArchonBLETask> tasksToRemove = new ArrayList<>();
        for (ArchonBLETask t: this.taskQueue) {
            if(t != this.poppedTask && t.job != this.getBatteryLevelJob && t.job != this.getDailySportsDataJob){
                tasksToRemove.add(t);
            }
        }
        for(ArchonBLETask task :  tasksToRemove){
            String.format("pop task (cancelDeviceSync): %s",  Util.bytesToHex(task.data));
            this.taskQueue.remove(task);
        }

        this.clearBuffer();
    }

    /**
     * These factories are what initializeJobs calls, and each one ties its new job to this
     * manager.
     */
    public L38TGetBatteryLevelJob createGetBatteryLevelJob() { return new L38TGetBatteryLevelJob(this); }

    public L38TGetDailySportsDataJob createGetDailySportsDataJob() {
        return new L38TGetDailySportsDataJob(this);
    }

    public L38TPairDeviceJob createPairDeviceJob() {
        return new L38TPairDeviceJob(this);
    }

    public L38TSyncBraceletJob createSyncBraceletJob() {
        return new L38TSyncBraceletJob(this);
    }

    public L38TUpdateBpmFreqJob createUpdateBpmFreqJob() {
        return new L38TUpdateBpmFreqJob(this);
    }

    public L38TUpdateCareRemindAlertJob createUpdateCareRemindAlertJob() { return new L38TUpdateCareRemindAlertJob(this); }

    public L38TUpdateClockSettingsJob createUpdateClockSettingsJob() {
        return new L38TUpdateClockSettingsJob(this);
    }

    public L38TUpdateNotificationEmailJob createUpdateNotificationEmailJob() {
        return new L38TUpdateNotificationEmailJob(this);
    }

    public L38TUpdateNotificationIncomingCallJob createUpdateNotificationIncomingCallJob() { return new L38TUpdateNotificationIncomingCallJob(this); }

    public L38TUpdateNotificationMissedCallJob createUpdateNotificationMissedCallJob() { return new L38TUpdateNotificationMissedCallJob(this); }

    public L38TUpdateNotificationPickedUpCallJob createUpdateNotificationPickedUpCallJob() { return new L38TUpdateNotificationPickedUpCallJob(this); }

    public L38TUpdateNotificationSMSJob createUpdateNotificationSMSJob() {
        return new L38TUpdateNotificationSMSJob(this);
    }

    public L38TUpdateNotificationScheduleJob createUpdateNotificationScheduleJob() { return new L38TUpdateNotificationScheduleJob(this); }

    public L38TUpdateNotificationSettingsJob createUpdateNotificationSettingsJob() { return new L38TUpdateNotificationSettingsJob(this); }

    public L38TUpdateNotificationSocialDetailJob createUpdateNotificationSocialDetailJob() { return new L38TUpdateNotificationSocialDetailJob(this); }

    public L38TUpdateNotificationSocialJob createUpdateNotificationSocialJob() { return new L38TUpdateNotificationSocialJob(this); }

    public L38TUpdatePersonalInfoJob createUpdatePersonalInfoJob() {
        return new L38TUpdatePersonalInfoJob(this);
    }

    public L38TUpgradeJob createUpgradeJob() {
        return new L38TUpgradeJob(this);
    }

    /**
     * The queue is cleared before didTaskCompleted, so only the running job gets the failure and
     * no next task is started. The listener is dropped, so no task starts when a connection comes
     * back.
     */
    @Override
    public void didBtStatusDisabled() {
        this.connectionStatusListener = null;
        this.clearTaskQueue();
        this.didTaskCompleted(null, new BLECommunicationException(ILBLEMessages.getMessageDescription(41)));
        this.cancelDeviceSync();
    }

    @Override
    public void didBtStatusEnabled() {
    }

    @Override
    public void didConnectDevice(@NonNull ILBLEDevice device) {
        // The receive buffer is reset so that bytes left over from an earlier connection are not
        // joined to new frames. Live heart-rate notifications are switched back on only when
        // listeners exist.
        ArchonBLE.getInstance().stopScan("wristband_ble_manager");
        this.clearBuffer();
        AutoSyncBraceletJobService.startSyncImmediately();
        if (this.immediateHeartrateListeners.size() > 0) {
            if (ArchonBLE.getInstance().setHeartRateNotification(true)) {
                this.setHeartrateTimeout();
            }
        }
        this.notifyConnectionStatusChanged();
    }

    @Override
    public void didDeviceReadWriteReady(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        // A task waiting for the connection starts here, and the listener is cleared so that it
        // runs only once.
        if (this.connectionStatusListener != null) {
            this.connectionStatusListener.doConnectionRequiredTask(this);
            this.connectionStatusListener = null;
        }
    }

    @Override
    public void didDisconnectDevice(@NonNull ILBLEDevice device) {
        // Fails the running task only when some job reports that it is processing. The rest of the
        // queue is dropped only when ArchonBLE reports a communication failure.
        if (this.hasProcessingJob()) {
            if (this.poppedTask != null) {
                this.didTaskCompleted(null, new BLECommunicationException("Device is disconnected"));
            }
            if (ArchonBLE.getInstance().didBLECommunicationFail()){
                this.clearTaskQueue();
            }
        }
        this.tryToReconnect();
        this.notifyConnectionStatusChanged();
        this.clearHeartrateTimeout();
        // Live heart-rate listeners are told the stream has stopped, and the pending timeout is
        // cleared so they are not told twice.
        this.notifyImmediateHeartrateTimedOut();
    }

    @Override
    public void didDiscoverDevice(@NonNull ILBLEDevice device) {
        // Reacts only while a task is waiting for a connection and the paired address is seen. A
        // device that is not the active one is ignored.
        if (this.connectionStatusListener != null &&
                device.getAddress().equals(this.pairedArchonDeviceMacAddress)) {

            if (!this.isActiveDevice()) {
                return;
            }

            // The scan timeout is cancelled before connecting, so it cannot fail the task while
            // the connection is being made.
            if (this.timeOutHandler != null && this.timeOutRunnable != null) {
                this.timeOutHandler.removeCallbacks(this.timeOutRunnable);
                this.timeOutRunnable = null;
            }
            ArchonBLE.getInstance().connectDevice(this.pairedArchonDeviceMacAddress);
        }
    }

    @Override
    public void didErrorOccured(@NonNull ILBLEDevice device, int errorCode) {
        // As with a Bluetooth shutdown, the queue is cleared before the failure is reported, so no
        // further task starts.
        this.connectionStatusListener = null;
        this.clearTaskQueue();
        this.didTaskCompleted(null, new BLECommunicationException(ILBLEMessages.getMessageDescription(errorCode)));
        this.cancelDeviceSync();
    }

    @Override
    public void didParseData(int identifier, @NonNull Map<String, Object> resultMap, boolean endOfData) {
        // Parsed results are handled on an AsyncTask worker. Identifiers 84, 86 and 91 with
        // endOfData go to the finish branch, and every other call goes to the per-record branch.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (!endOfData || (identifier != 84 && identifier != 86 && identifier != 91)) {
                    // An empty or null result does nothing and leaves the task waiting, so the
                    // watchdog eventually ends it.
                    if (resultMap == null || resultMap.size() == 0) {
                        return null;
                    }
                    switch (identifier) {
                        case 2:
                            String deviceId = (String) resultMap.get(L38TBLEParser.BLE_PARSER_DEVICE_ID_KEY);
                            didPairNewDevice(deviceId);
                            break;
                        case 3:
                            String softwareVersion = (String) resultMap.get(L38TBLEParser.BLE_PARSER_SOFTWARE_VERSION_KEY);
                            didGetSoftwareVersion(softwareVersion);
                            break;
                        case 8:
                            Integer batteryLevel = (Integer) resultMap.get(L38TBLEParser.BLE_PARSER_BATTERY_LEVEL_KEY);
                            didTaskCompleted(batteryLevel, null);
                            break;
                        case 81:
                            Boolean isSleeping = (Boolean) resultMap.get(L38TBLEParser.BLE_PARSER_SLEEP_STATUS_KEY);
                            // When the sleeping flag is set, the task fails. The exception is
                            // chosen by whether the job is a SyncBraceletJob, and the sync is
                            // cancelled so no queued task runs.
                            if (isSleeping) {
                                Exception exception;
                                // Reads poppedTask as it is at this moment, so a task must still
                                // be running when this identifier arrives.
                                if (poppedTask.job instanceof SyncBraceletJob){
                                    exception = new SyncBraceletJob.SyncNotAvailableException(SyncBraceletJob.SyncNotAvailableException.SLEEPING);
                                }else{
                                    exception = new UpdateNotificationsJob.UpdateNotificationNotAvailableException(UpdateNotificationsJob.UpdateNotificationNotAvailableException.SLEEPING);
                                }
                                didTaskCompleted(isSleeping, exception);
                                cancelDeviceSync();
                            } else {
                                didTaskCompleted(isSleeping, null);
                            }
                            break;
                        case 82:
                            Integer dataSize = (Integer) resultMap.get(L38TBLEParser.BLE_PARSER_DATA_COUNT_KEY);
                            didTaskCompleted(dataSize, null);
                            break;
                        case 84:
                            didDownloadSportsData(resultMap, endOfData);
                            break;
                        case 86:
                            didDownloadSleepData(resultMap, endOfData);
                            break;
                        case 87:
                            didDownloadDailySportsData(resultMap);
                            break;
                        case 89:
                            Integer heartrateDataSize = (Integer) resultMap.get(L38TBLEParser.BLE_PARSER_HEARTRATE_DATA_COUNT_KEY);
                            didTaskCompleted(heartrateDataSize, null);
                            break;
                        case 91:
                            didDownloadHeartrateData(resultMap, endOfData);
                            break;
                        default:
                            return null;
                    }
                } else {
                    switch (identifier) {
                        case 84:
                            didFinishDownloadSportsData();
                            break;
                        case 86:
                            didFinishDownloadSleepData();
                            break;
                        case 91:
                            didFinishDownloadHeartrateData();
                            break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();

    }

    @Override
    public void didReadValueForCharacteristic(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        String.format("didReadValueForCharacteristic: %s value: %s", characteristic.uuid, Util.bytesToHex(characteristic.value));
    }

    /**
     * This finishes the head task. It clears any pending connection listener and scan timeout,
     * reports to the job, stops the watchdog, removes the queue head even when no task was popped,
     * and starts the next task.
     */
    public void didTaskCompleted(Object result, Exception exception) {
        // Clearing the listener stops a task that was still waiting for a connection from writing
        // after it has been finished.
        this.connectionStatusListener = null;
        if (this.timeOutRunnable != null) {
            this.timeOutHandler.removeCallbacks(this.timeOutRunnable);
            this.timeOutRunnable = null;
        }
        // The watchdog is stopped and poppedTask is cleared only when there was a job to report
        // to.
        if (this.poppedTask != null && this.poppedTask.job != null) {
            this.poppedTask.job.taskCompletedWithResult(this.poppedTask, result, exception);
            this.timeOutHandler.removeCallbacks(this.taskTimeoutRunnable);
            this.poppedTask = null;
        } else {
            Log.e(TAG, "poppedTask is null");
        }
        // The head is removed even when no task was running, so a completion with no task still
        // drops the first queued task.
        if (this.taskQueue.size() > 0) {
            ArchonBLETask removeTask = this.taskQueue.get(0);
            String.format("Remove completed task: %s", Util.bytesToHex(removeTask.data));
            this.taskQueue.remove(0);
        }
        // processTask is called directly, so the next task starts on whatever thread finished the
        // current one.
        if (this.taskQueue.size() != 0) {
            this.processTask();
        }
    }

    @Override
    public void didValueOfCharacteristicChanged(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        // Notifications are handled on an AsyncTask worker. Those on the 2A37 characteristic are
        // decoded as live heart rate, and all others are frame bytes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String.format("didValueOfCharacteristicChanged: %s values: %s", characteristic.uuid, Util.bytesToHex(characteristic.value));
                byte[] values = characteristic.value;
                if (characteristic.uuid.equalsIgnoreCase("00002A37-0000-1000-8000-00805f9b34fb")) {
                    didReceiveImmediateHeartrate(values);
                } else {
                    // Every frame notification counts as activity and restarts the watchdog before
                    // its bytes are processed.
                    resetTaskWatchdog();
                    processBufferByAppendingData(values);
                }
                return null;
            }
        }.execute();
    }



    @Override
    public void didWriteValueForCharacteristic(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        String hexValue = Util.bytesToHex(characteristic.value);
        String.format("didWriteValueForCharacteristic : %s, with values : %s", characteristic.uuid, hexValue);
        // A write whose value is exactly this hex string marks the upgrade job as completed, and
        // nothing else is done for it.
        if (hexValue.equals("6E011C018F")) {
            this.getUpgradeJob().onJobCompleted();
        } else {
            // Only writes on the data characteristic drive chunking. Each confirmed write
            // schedules the next step 100 ms later.
            if (characteristic.uuid.equals("00008001-0000-1000-8000-00805f9b34fb")) {
                // as sent: the band's answer can come before this, and the next task refill the buffer
                final boolean lastChunk = lastChunkSent;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastChunk) {
                            // After the last chunk, a single byte 3 is written to the second
                            // characteristic.
                            byte[] array = {3};
                            ArchonBLE.getInstance().sendData(array, "00008002-0000-1000-8000-00805f9b34fb");
                        } else {
                            sendTaskDataBuffer();
                        }
                    }
                }, 100);
            }
        }
    }

    @Override
    public int getDeviceType() {
        return 6;
    }

    @Override
    public GetBatteryLevelJob getGetBatteryLevelJob() {
        return this.getBatteryLevelJob;
    }

    @Override
    public PairDeviceJob getPairDeviceJob() {
        return this.pairDeviceJob;
    }

    /**
     * Creates the shared parser on first use. It is static, so every instance uses the same
     * parser.
     */
    public L38TBLEParser getParser() {
        if (parser == null) {
            parser = new L38TBLEParser();
        }
        return parser;
    }


    @Override
    public SyncBraceletJob getSyncBraceletJob() {
        return this.syncBraceletJob;
    }

    public UpdateBpmFreqJob getUpdateBpmFreqJob() {
        return this.updateBpmFreqJob;
    }
    @Override
    public UpdateCareRemindAlertJob getUpdateCareRemindAlertJob() {
        return this.updateCareRemindAlertJob;
    }

    public L38TUpdateClockSettingsJob getUpdateClockSettingsJob() {
        return this.updateClockSettingsJob;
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

    @Override
    public UpdateNotificationsJob getUpdateNotificationPickedUpCallJob() {
        return this.updateNotificationPickedUpCallJob;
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
        return this.updateNotificationSettingsJob;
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
        return this.updatePersonalInfoJob;
    }

    @Override
    public UpgradeJob getUpgradeJob() {
        return this.upgradeJob;
    }

    /**
     * On login, any connection to the device record matching the given active id is cancelled.
     * Nothing happens when no record matches or on logout here.
     */
    @Override
    public void handleLogin(boolean isLoggedIn, String activeDeviceId) {
        if (isLoggedIn) {
            ArchonDevice activeDevice = ArchonDevice.getArchonDeviceByDeviceId(activeDeviceId);
            if (activeDevice != null) {
                ArchonBLE.getInstance().cancelDeviceConnection(activeDevice.macAddress);
            }
        }
    }

    @Override
    public void handleLogout() {
        ArchonBLE.getInstance().stopScan("wristband_ble_manager");
        if (this.pairedArchonDeviceMacAddress != null) {
            ArchonBLE.getInstance().cancelDeviceConnection(this.pairedArchonDeviceMacAddress);
        }
    }

    /**
     * True while any of the eighteen jobs reports that it is processing.
     */
    public boolean hasProcessingJob() {
        return this.pairDeviceJob.isProcessing ||
                this.updatePersonalInfoJob.isProcessing ||
                this.updateCareRemindAlertJob.isProcessing ||
                this.syncBraceletJob.isProcessing ||
                this.updateNotificationSettingsJob.isProcessing ||
                this.updateNotificationSMSJob.isProcessing ||
                this.updateNotificationSocialDetailJob.isProcessing ||
                this.updateNotificationIncomingCallJob.isProcessing ||
                this.updateNotificationPickedUpCallJob.isProcessing ||
                this.updateNotificationMissedCallJob.isProcessing ||
                this.updateNotificationEmailJob.isProcessing ||
                this.getBatteryLevelJob.isProcessing ||
                this.getDailySportsDataJob.isProcessing ||
                this.updateNotificationSocialJob.isProcessing ||
                this.updateNotificationScheduleJob.isProcessing ||
                this.updateClockSettingsJob.isProcessing ||
                this.updateBpmFreqJob.isProcessing ||
                this.upgradeJob.isProcessing;
    }

    /**
     * Assigns every job field through the create methods, so an override of a create method
     * changes which job the manager uses.
     */
    public void initializeJobs(){
        this.pairDeviceJob = this.createPairDeviceJob();
        this.updatePersonalInfoJob = this.createUpdatePersonalInfoJob();
        this.updateCareRemindAlertJob = this.createUpdateCareRemindAlertJob();
        this.getBatteryLevelJob = this.createGetBatteryLevelJob();
        this.getDailySportsDataJob = this.createGetDailySportsDataJob();

        this.syncBraceletJob = this.createSyncBraceletJob();
        this.updateNotificationSettingsJob = this.createUpdateNotificationSettingsJob();
        this.updateNotificationSMSJob = this.createUpdateNotificationSMSJob();
        this.updateNotificationSocialDetailJob = this.createUpdateNotificationSocialDetailJob();
        this.updateNotificationIncomingCallJob = this.createUpdateNotificationIncomingCallJob();
        this.updateNotificationPickedUpCallJob = this.createUpdateNotificationPickedUpCallJob();
        this.updateNotificationMissedCallJob = this.createUpdateNotificationMissedCallJob();
        this.updateNotificationEmailJob = this.createUpdateNotificationEmailJob();
        this.updateNotificationSocialJob = this.createUpdateNotificationSocialJob();
        this.updateNotificationScheduleJob = this.createUpdateNotificationScheduleJob();

        this.upgradeJob = this.createUpgradeJob();
        this.updateClockSettingsJob = this.createUpdateClockSettingsJob();
        this.updateBpmFreqJob = this.createUpdateBpmFreqJob();
    }
    @Override
    public boolean isDeviceConnected() {
        ILBLEDevice device = this.getILBLEDeviceFromMacAddress(this.pairedArchonDeviceMacAddress);
        if (device == null || device.getDeviceState() != ILBLEDevice.DeviceState.CONNECTED) {
            return false;
        } else {
            return true;
        }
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
     * Handles one frame, starting at marker[1]. Frames that arrive while no task is running are
     * dropped.
     */
    public void processBuffer(byte[] data) {
        if (data.length > 0) {
            if (this.poppedTask == null) {
                Log.e(TAG, "processBuffer this.poppedTask == null");
                return;
            }
            byte jobIdentifier = this.poppedTask.getIdentifier();
            String.format("processBuffer <%s>", Util.bytesToHex(data));
            try {
                // A false return from the parser means the frame was not a data reply. It is then
                // checked as a generic reply whose byte 5 must match the running task's
                // identifier.
                if (!this.getParser().parseData(this, jobIdentifier, data)) {
                    if (data[0] == (byte) 0x6f &&
                            data[1] == (byte) 0x01 &&
                            data[2] == (byte) 0x81 &&
                            data[5] == jobIdentifier) {
                        byte result = data[6];
                        // Result 0 is success, 1 is a command failure and 2 is an illegal command.
                        // Any other value leaves the task running until the watchdog ends it.
                        if (result == 0) {
                            this.didTaskCompleted(null, null);
                        } else if (result == 1) {
                            this.didTaskCompleted(null, new BraceletBLEManager.CommandFailureException("Command Failure"));
                        } else if (result == 2) {
                            this.didTaskCompleted(null, new BraceletBLEManager.CommandFailureException("Illegal Command"));
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                this.didTaskCompleted(null, ex);
            }
        }
    }

    /**
     * Tasks are queued on the thread of mHandler, so the first task of an empty queue starts from
     * there.
     */
    @Override
    public void pushTask(@NonNull final ArchonBLETask task) {
        String.format("pushTask: %s", Util.bytesToHex(task.data));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                L38TBLEManager.this.addTaskToTaskQueue(task);
            }
        });
    }

    @Override
    public void sendEnterOTAModeCommand() {
    }

    @Override
    public void setIsReadingJogData(boolean isJogging) {
        this.isJogging = isJogging;
    }

    /**
     * Setting the address also calls tryToReconnect, so the new device is connected to when
     * possible.
     */
    public void setPairedArchonDeviceMacAddress(String macAddress) {
        this.pairedArchonDeviceMacAddress = macAddress;
        this.tryToReconnect();
    }

    @Override
    public void startReadingJogData() {
        // Removing first means that repeated calls never run two polling loops at once.
        stopReadingJogData();
        mHandler.post(readJobDataRunnable);
    }

    @Override
    public void stopReadingJogData() {
        mHandler.removeCallbacks(readJobDataRunnable);
    }

    /**
     * Notifications are switched on only for the first listener, and the timeout is armed only if
     * switching them on succeeded. Adding the same listener again does nothing.
     */
    public void subscribeHeartRateNotification(ArchonBLE.ImmediateHeartrateListener listener) {
        if (!this.immediateHeartrateListeners.contains(listener)) {
            this.immediateHeartrateListeners.add(listener);
            if (this.immediateHeartrateListeners.size() == 1) {
                if (ArchonBLE.getInstance().setHeartRateNotification(true)) {
                    this.setHeartrateTimeout();
                }
            }
        }
    }

    @Override
    public void unpairDevice() {
        // Queued tasks are dropped before disconnecting, so none of them tries to reconnect to the
        // unpaired device.
        this.clearTaskQueue();
        ArchonBLE.getInstance().cancelDeviceConnection(this.pairedArchonDeviceMacAddress);
    }

    /**
     * Notifications are switched off and the timeout cleared only when the last listener leaves.
     * Removing a listener that was never added does nothing.
     */
    public void unsubscribeHeartRateNotification(ArchonBLE.ImmediateHeartrateListener listener) {
        if (this.immediateHeartrateListeners.contains(listener)) {
            this.immediateHeartrateListeners.remove(listener);
            if (this.immediateHeartrateListeners.size() == 0) {
                ArchonBLE.getInstance().setHeartRateNotification(false);
                this.clearHeartrateTimeout();
            }
        }
    }


    /**
     * Creates the shared task list on first use and returns the same one afterwards.
     */
    @Override
    public L38TBLETaskList getTaskList() {
        if(taskList == null){
            taskList = new L38TBLETaskList();
        }
        return taskList;
    }
}
