/*
 * Drives one kind of bracelet over Bluetooth LE through a single shared manager. Callers push
 * tasks into a queue, and the tasks run one at a time: the head task's bytes are written in
 * 20-byte segments once the paired device is connected and ready. Incoming notification bytes go
 * into a fixed buffer that is cut into frames at a three-byte marker. Each frame is either an
 * acknowledgement of the running task or input for L28HBLEParser.parseData, and parsed maps
 * arriving at didParseData are routed by identifier to handlers that store sports and sleep data,
 * update device records or finish the task. didTaskCompleted reports to the task's job, pops the
 * head and starts the next task; timeouts, errors, disconnection and Bluetooth being switched off
 * also end tasks and call cancelDeviceSync.
 */
package hk.com.drasalin.ble.L28H;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.Job.GetBatteryLevelJob;
import hk.com.drasalin.ble.Job.PairDeviceJob;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.ble.Job.UpdateCareRemindAlertJob;
import hk.com.drasalin.ble.Job.UpdateNotificationSMSJob;
import hk.com.drasalin.ble.Job.UpdateNotificationSocialDetailJob;
import hk.com.drasalin.ble.Job.UpdateNotificationsJob;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithDetailsJob;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithMessageJob;
import hk.com.drasalin.ble.Job.UpdatePersonalInfoJob;
import hk.com.drasalin.ble.Job.UpgradeJob;
import hk.com.drasalin.ble.events.BleTaskStartSuccessEvent;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SleepRecordData;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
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
 * pairedArchonDeviceMacAddress, isJogging and tryToReconnect are not declared here and are
 * inherited from BraceletBLEManager; getInstance hands out one shared manager.
 */
public class L28HBLEManager extends BraceletBLEManager {

    private static final String TAG = "L28HBLEManager";
    private static L28HBLEManager instance;
    /**
     * Milliseconds allowed without an incoming notification before taskTimeoutRunnable fails the
     * running task; resetTaskWatchdog rearms it at task start and on every notification, so the
     * limit counts from the last notification rather than from the start.
     */
    private static final long TASK_TIME_OUT = 7000L;
    /**
     * Capacity of the receive buffer; processBufferByAppendingData copies at most MAX_BUFFER_SIZE
     * - byteCount bytes of each notification, so with 190 bytes held only 10 bytes of the next
     * notification are taken.
     */
    private static int MAX_BUFFER_SIZE = 200;
    /**
     * Largest segment written per sendDataIfNeeded call; a 45-byte task payload goes out as 20, 20
     * and 5 bytes, each after an acknowledgement carrying response code 0x05.
     */
    private static int PACKET_SIZE = 20;
    /**
     * Static and created lazily by getTaskList, so it is shared by every manager instance.
     */
    private static L28HBLETaskList taskList;
    /**
     * Created with the Looper of the thread that constructs the manager and used only for the
     * repeating readJobDataRunnable poll.
     */
    Handler mHandler = new Handler();
    private L28HPairDeviceJob pairDeviceJob;
    private L28HUpdatePersonalInfoJob updatePersonalInfoJob;
    private L28HUpdateCareRemindAlertJob updateCareRemindAlertJob;
    private L28HUpdateNotificationSettingsJob updateNotificationSettingsJob;
    private L28HUpdateNotificationSMSJob updateNotificationSMSJob;
    private L28HUpdateNotificationSocialDetailJob updateNotificationSocialDetailJob;
    private L28HUpdateNotificationIncomingCallJob updateNotificationIncomingCallJob;
    private L28HUpdateNotificationPickedUpCallJob updateNotificationPickedUpCallJob;
    private L28HUpdateNotificationMissedCallJob updateNotificationMissedCallJob;
    private L28HUpdateNotificationEmailJob updateNotificationEmailJob;
    private L28HUpdateNotificationSocialJob updateNotificationSocialJob;
    private L28HUpdateNotificationScheduleJob updateNotificationScheduleJob;
    private L28HUpgradeJob upgradeJob;
    private L28HSyncBraceletJob syncBraceletJob;
    private L28HGetBatteryLevelJob getBatteryLevelJob;
    private L28HGetDailySportsDataJob getDailySportsDataJob;
    /**
     * Bytes of the running task not yet acknowledged; its first PACKET_SIZE bytes are the segment
     * last written, and shiftByteForTaskDataBuffer drops them when the device asks for more.
     */
    private byte[] taskDataBuffer;
    /**
     * Receive buffer; only indexes below byteCount hold data, and frames are cut from its front by
     * removeFirstBytes.
     */
    private byte[] bytes = new byte[MAX_BUFFER_SIZE];
    /**
     * Scan timeout for a task whose device was not known; set only in processTask and cancelled by
     * didDiscoverDevice or didTaskCompleted.
     */
    private Runnable timeOutRunnable;

    //[-113, 110, 1]
    private byte[] marker = {(byte) 143, 110, 1};
    /**
     * Count of valid bytes in bytes; clearBuffer sets it to 1, so even a reset buffer holds
     * marker[0].
     */
    private int byteCount;
    /**
     * Sleep maps of the session being received; each map gets its period in minutes only when the
     * following record arrives, and generateSleepRecordsAndSession empties the list.
     */
    private ArrayList<Map> tempSleepRecord = new ArrayList<>();
    private int didUpdateCharacteristicValueCount = 0; //每收到一個資料封包就將這個變數+1，用來更新 poppedTask的progress，在didTaskCompleted的method中重置
    /**
     * The head entry is the running task and stays in the list until didTaskCompleted removes it;
     * every read and change locks on the list itself.
     */
    private ArrayList<ArchonBLETask> taskQueue;
    /**
     * The running task, the same object as the queue head; null between tasks, which makes
     * processBuffer drop incoming frames and updateTaskProgress do nothing.
     */
    private ArchonBLETask poppedTask;
    /**
     * Earliest and latest sports record times of the current download, widened per record and
     * passed to processSportsSummary when the download ends.
     */
    private Date sportsStarttime;
    private Date sportsEndtime;
    /**
     * Earliest and latest sleep session bounds of the current download, widened by
     * generateSleepRecordsAndSession and passed to processSleepSummary.
     */
    private Date sleepStarttime;
    private Date sleepEndtime;
    /**
     * Runs both the scan timeout and the task watchdog; removing one runnable leaves the other
     * posted.
     */
    private Handler timeOutHandler = new Handler();
    /**
     * One-shot action that starts sending the current task; processTask creates it, and it is run
     * and cleared either at once if the device is connected or by didDeviceReadWriteReady.
     */
    private BraceletBLEManager.ConnectionStatusListener connectionStatusListener;

    /**
     * Builds every job, an empty queue, the two time windows and a buffer holding only marker[0];
     * getInstance is the shared path to an instance, though the constructor is public.
     */
    public L28HBLEManager() {
        initializeJobs();
        taskQueue = new ArrayList<>();
        resetSportsStartEndTime();
        resetSleepStartEndTime();
        clearBuffer();
    }

    private int findMarker() { //return marker的第一個byte的array index
        // Only start positions up to byteCount - 3 are tried, so bytes[p + q] never reads past the
        // valid data; with byteCount 5 and bytes m0 x m0 m1 m2, p = 0 fails at q = 1 and p = 2
        // matches, giving 2.
        for (int p = 0; p <= byteCount - marker.length; p++) {
            if (bytes[p] == marker[0]) {
                for (int q = 1; q < marker.length; q++) {
                    if (bytes[p + q] != marker[q]) {
                        break;
                    }
                    if (q == marker.length - 1) {
                        return p;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the frame length counted from the marker start when the whole frame has arrived, -1
     * when more bytes are needed, and -2 when the byte after the marker is not a known command.
     */
    private int findResponse(int newStart) {
        // Flat pairs: each even index holds a command byte and the entry after it holds the length
        // added for that command.
        int[] responseTable = new int[]{
                0, 1,
                1, 2,
                2, 2,
                4, 20,
                5, 19,
                7, 7,
                8, 20,
                9, 2,
                10, 1,
                11, 8,
                13, 10,
                15, 16,
                16, 1,
                17, 4,
                18, 4,
                19, 5,
                20, 13,
                21, 4,
                22, 4,
                23, 17,
                24, 4,
                25, 8,
                26, 10,
                27, 4,
                28, 4,
                29, 8,
                30, 4
        };
        int start = newStart;
        // At least the marker and the command byte must be present; with start 0 and byteCount 3
        // only the marker has arrived, so the caller waits.
        if (byteCount <= start + marker.length) {
            return -1;
        }
        byte command = bytes[start + marker.length];
        //-1 have no command
        //-2 invalid command
        //>0 封包長度
        int len = 0;
        // Linear scan over the pairs; the first match wins and len stays 0 when nothing matches.
        for (int j = 0; j < responseTable.length; j += 2) {
            if (responseTable[j] == command) {
                len = responseTable[j + 1];
                break;
            }
        }
        if (len <= 0) {
            return -2; //invalid data, remove first marker;
        }
        // A frame counts as complete only when byteCount is strictly greater than start + 3 + len;
        // for a command listed with length 1 at start 0, byteCount must reach at least 5 and the
        // result is 3 + 1 + 2 = 6.
        if (byteCount > start + marker.length + len) {
            return marker.length + len + 2;
        }
        return -1;
    }

    private void clearBuffer() {
        // Leaves marker[0] at index 0, so a notification that begins with the other two marker
        // bytes is still recognised as a frame start.
        bytes[0] = marker[0];
        byteCount = 1;
    }

    /**
     * Drops every entry, the running head included, without telling any job and without clearing
     * poppedTask.
     */
    private void clearTaskQueue() {
        synchronized (taskQueue) {
            taskQueue.clear();
        }
    }

    /**
     * The head of the queue is the running task, so processing starts only when the queue goes
     * from empty to one entry. Later tasks wait until didTaskCompleted removes the head. Tasks are
     * added on a background thread while Bluetooth callbacks complete them on others, so the queue
     * is read and changed under its own lock.
     */
    private void addTaskToTaskQueue(@NonNull ArchonBLETask task) {
        boolean first;
        synchronized (taskQueue) {
            taskQueue.add(task);
            first = taskQueue.size() == 1;
        }
        if (first) {
            processTask();
        }
    }

    /**
     * Answers the daily-sports request with one SportsData for the start of today, built from the
     * profile's gender, height, weight, birthday and physical type, and ends the task with it as
     * the result.
     */
    private void didDownloadDailySportsData(Map retValues) {
        Integer steps = (Integer) retValues.get(L28HBLEParser.BLE_PARSER_STEPS_KEY);
        Integer energy = (Integer) retValues.get(L28HBLEParser.BLE_PARSER_ENERGY_KEY);
        Float calorie = (Float) retValues.get(L28HBLEParser.BLE_PARSER_CALORIE_KEY);
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        int distance = (int) Util.getDistanceFrom(steps, personInfo.gender, personInfo.height);
        int targetCal = Util.getTargetCalorie(personInfo.height, personInfo.weight, DateUtil.toBirthdayDate(personInfo.birthday), personInfo.gender, personInfo.physicalType);
        Date timeStamp = DateUtil.getStartOfTheDay(new Date());
        String.format("didDownloadDailySportsData steps: %d calorie: %.2f", steps, calorie);

        // The record is the task result, so the running job receives it through
        // taskCompletedWithResult.
        SportsData data = SportsData.newSportsData(steps, distance, calorie, targetCal, energy, timeStamp, 0, 7, 0, 0, 0, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute());
        didTaskCompleted(data, null);
    }


    /**
     * Turns each valid sleep record into a pending map, or closes the session when the record type
     * marks an end; endOfData builds the last session and finishes the download.
     */
    private void didDownloadSleepData(Map retValues, boolean endOfData) {
        if (endOfData) {
            generateSleepRecordsAndSession();
            didFinishDownloadSleepData();
        } else {
            if (!isSleepDataValid(retValues))
                return;
            Date date = (Date) retValues.get(L28HBLEParser.BLE_PARSER_DATE_KEY);
            Integer sleepType = (Integer) retValues.get(L28HBLEParser.BLE_PARSER_SLEEP_TYPE_KEY);
            if (tempSleepRecord.size() > 0) {
                Map mapToAddSleepTime = tempSleepRecord.get(tempSleepRecord.size() - 1);
                Date lastTimeStamp = (Date) mapToAddSleepTime.get(L28HBLEParser.BLE_PARSER_DATE_KEY);
                // Whole minutes from the previous record to this one, stored on the previous map;
                // records at 23:00 and 23:30 give the 23:00 map a period of 30.
                long sleepPeriod = (date.getTime() - lastTimeStamp.getTime()) / 1000 / 60;
                mapToAddSleepTime.put(L28HBLEParser.BLE_PARSER_SLEEP_PERIOD_KEY, sleepPeriod);
            }
            // These types are not stored; they only close the session, after the previous record
            // has just received its period, which generateSleepRecordsAndSession reads from the
            // last map.
            if (sleepType == 4 || sleepType == 16 || sleepType == 17 || sleepType == 18) {
                generateSleepRecordsAndSession();
            } else {
                // Type 3 is stored as type 2, so it is counted with type 2 in the session totals.
                if (sleepType == 3) retValues.put(L28HBLEParser.BLE_PARSER_SLEEP_TYPE_KEY, 2);
                tempSleepRecord.add(retValues);
            }
            // Progress is the number of frames handed to the parser since the task started.
            updateTaskProgress(didUpdateCharacteristicValueCount);
        }
    }

    /**
     * Stores one SportsData per valid sports record through SportsData.newSportsData, whose return
     * value is not kept, widens the sports window and reports progress; invalid records are
     * skipped without progress.
     */
    private void didDownloadSportsData(Map retValues, boolean endOfData) {
        if (!isSportsDataValid(retValues))
            return;

        Integer sportsType = (Integer) retValues.get(L28HBLEParser.BLE_PARSER_SPORTS_TYPE_KEY);
        Date timeStamp = (Date) retValues.get(L28HBLEParser.BLE_PARSER_DATE_KEY);
        // The window is the earliest and latest record time seen; because a reset sets the start
        // to now and the end to the epoch, records at 08:00 and 09:00 give 08:00 to 09:00.
        sportsStarttime = sportsStarttime.before(timeStamp) ? sportsStarttime : timeStamp;
        sportsEndtime = sportsEndtime.after(timeStamp) ? sportsEndtime : timeStamp;
        Integer steps = (Integer) retValues.get(L28HBLEParser.BLE_PARSER_STEPS_KEY);
        Integer energy = (Integer) retValues.get(L28HBLEParser.BLE_PARSER_ENERGY_KEY);
        Float calorie = (Float) retValues.get(L28HBLEParser.BLE_PARSER_CALORIE_KEY);
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();

        int distance = (int) Util.getDistanceFrom(steps, personInfo.gender, personInfo.height);
        // calorie.intValue truncates, so 12.7 is passed as 12; only strengths 0, 1 and 2 set one
        // of the three intensity slots to 10, and any other value leaves all three at 0.
        int intensity = Util.getStrengthFrom(calorie.intValue(), personInfo.weight);
        int lightIntensity = intensity == 0 ? 10 : 0;
        int moderateIntensity = intensity == 1 ? 10 : 0;
        int vigorousIntensity = intensity == 2 ? 10 : 0;
        int targetCal = Util.getTargetCalorie(personInfo.height, personInfo.weight, DateUtil.toBirthdayDate(personInfo.birthday), personInfo.gender, personInfo.physicalType);

        new StringBuilder().append("new sports data: steps: ").append(steps).append(" distance: ").append(distance).append(" calorie: ").append(calorie);
        SportsData.newSportsData(steps, distance, calorie, targetCal, energy, timeStamp, sportsType, 0, lightIntensity, moderateIntensity, vigorousIntensity, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute());
        updateTaskProgress(didUpdateCharacteristicValueCount);
    }

    /**
     * The task is completed first, then the summary is built from copies of the window and the
     * window is reset; with no records the bounds stay now and the epoch, so the start passed is
     * later than the end.
     */
    private void didFinishDownloadSleepData() {
        didTaskCompleted(null, null);
        processSleepSummary(new Date(sleepStarttime.getTime()), new Date(sleepEndtime.getTime()));
        resetSleepStartEndTime();
    }

    /**
     * Same order as the sleep case: complete the task, summarise the sports window, then reset it
     * for the next download.
     */
    private void didFinishDownloadSportsData() {
        didTaskCompleted(null, null);
        processSportsSummary(new Date(sportsStarttime.getTime()), new Date(sportsEndtime.getTime()));
        resetSportsStartEndTime();
    }

    /**
     * Saves the version only when a device record exists for the paired address; the task
     * completes either way.
     */
    private void didGetSoftwareVersion(String deviceSoftwareVersion) {
        ArchonDevice archonDevice = getArchonDevice();
        if (archonDevice != null) {
            archonDevice.softwareVersion = deviceSoftwareVersion;
            archonDevice.save();
        }
        didTaskCompleted(null, null);
    }

    /**
     * Updates the device record and the profile's active device id only when a record exists for
     * the paired address; the task completes either way.
     */
    private void didPairNewDevice(String deviceId) {
        ArchonDevice archonDevice = getArchonDevice();
        if (archonDevice != null) {
            archonDevice.updateDeviceId(deviceId);
            PersonalInfo.getPersonInfo().updateActiveDeviceId(deviceId);
        }
        didTaskCompleted(null, null);
    }

    /**
     * Ends the running task and starts the next one. The listener, scan timeout and frame counter
     * are cleared even when no task is running. If poppedTask or its job is null, the method
     * returns before removing the head, so the queue does not advance.
     */
    private void didTaskCompleted(Object result, Exception e) {
        connectionStatusListener = null;
        if (timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutRunnable = null;
        }
        didUpdateCharacteristicValueCount = 0;
        if (poppedTask == null) return;
        ArchonBLEJob job = poppedTask.job;
        if (job == null) return;
        // The job is told before the head is removed and before the next task starts, so its
        // handler still sees this task as the running one.
        job.taskCompletedWithResult(poppedTask, result, e);
        poppedTask = null;
        boolean hasNext;
        synchronized (taskQueue) {
            // The size check matters because clearTaskQueue may already have emptied the list, in
            // which case nothing is removed.
            if (taskQueue.size() > 0) {
                taskQueue.remove(0);
            }
            hasNext = taskQueue.size() != 0;
        }
        // With no task left the watchdog is cancelled; otherwise it stays posted until the next
        // task's connection step rearms it.
        if (hasNext) {
            processTask();
        } else {
            timeOutHandler.removeCallbacks(taskTimeoutRunnable);
        }
    }

    private ArchonDevice getArchonDevice() {
        // May return null when no stored device matches the paired address, which the callers
        // check.
        return ArchonDevice.getArchonDeviceByMacAddress(pairedArchonDeviceMacAddress);
    }

    private ILBLEDevice getILBLEDeviceFromMacAddress(@NonNull String macAddress) {
        return ArchonBLE.getInstance().getILBLEDeviceFromMacAddress(macAddress);
    }

    /**
     * The null check is repeated inside the lock on L28HBLEProfile.class, so two threads racing on
     * the first call construct one instance between them.
     */
    public static L28HBLEManager getInstance() {
        if (instance == null) {
            synchronized (L28HBLEProfile.class) {
                if (instance == null) instance = new L28HBLEManager();
            }
        }
        return instance;
    }

    /**
     * True while any of the fifteen listed jobs reports isProcessing; the upgrade job is not among
     * them, so an upgrade alone counts as not processing.
     */
    private boolean hasProcessingJob() {
        return pairDeviceJob.isProcessing
                || updatePersonalInfoJob.isProcessing
                || updateCareRemindAlertJob.isProcessing
                || syncBraceletJob.isProcessing
                || updateNotificationSettingsJob.isProcessing
                || updateNotificationSMSJob.isProcessing
                || updateNotificationSocialDetailJob.isProcessing
                || updateNotificationIncomingCallJob.isProcessing
                || updateNotificationPickedUpCallJob.isProcessing
                || updateNotificationMissedCallJob.isProcessing
                || updateNotificationEmailJob.isProcessing
                || getBatteryLevelJob.isProcessing
                || getDailySportsDataJob.isProcessing
                || updateNotificationSocialJob.isProcessing
                || updateNotificationScheduleJob.isProcessing;
    }

    /**
     * Each job is built through the public create method and bound to this manager; the job fields
     * are non-null only after this runs in the constructor.
     */
    private void initializeJobs() {
        pairDeviceJob = createPairDeviceJob();
        updatePersonalInfoJob = createUpdatePersonalInfoJob();
        updateCareRemindAlertJob = createUpdateCareRemindAlertJob();
        getBatteryLevelJob = createGetBatteryLevelJob();
        getDailySportsDataJob = createGetDailySportsDataJob();
        syncBraceletJob = createSyncBraceletJob();
        updateNotificationSettingsJob = createUpdateNotificationSettingsJob();
        updateNotificationSMSJob = createUpdateNotificationSMSJob();
        updateNotificationSocialDetailJob = createUpdateNotificationSocialDetailJob();
        updateNotificationIncomingCallJob = createUpdateNotificationIncomingCallJob();
        updateNotificationPickedUpCallJob = createUpdateNotificationPickedUpCallJob();
        updateNotificationMissedCallJob = createUpdateNotificationMissedCallJob();
        updateNotificationEmailJob = createUpdateNotificationEmailJob();
        updateNotificationSocialJob = createUpdateNotificationSocialJob();
        updateNotificationScheduleJob = createUpdateNotificationScheduleJob();
        upgradeJob = createUpgradeJob();
    }

    /**
     * Accepts dates from the year before to the year after the current one; getYear is relative to
     * 1900 on both sides, so only the difference matters.
     */
    private boolean isSleepDataValid(Map sleepData) {
        Date date = (Date) sleepData.get(L28HBLEParser.BLE_PARSER_DATE_KEY);
        if (date.getYear() > (new Date().getYear() + 1) || (date.getYear() < new Date().getYear() - 1)) {
            new StringBuilder().append("Invalid sleep data - date:").append(date);
            return false;
        }
        return true;
    }

    /**
     * Applies the same one-year window as for sleep and also rejects more than 1000000 steps or
     * calories.
     */
    private boolean isSportsDataValid(Map sleepData) {
        Date date = (Date) sleepData.get(L28HBLEParser.BLE_PARSER_DATE_KEY);
        Integer steps = (Integer) sleepData.get(L28HBLEParser.BLE_PARSER_STEPS_KEY);
        Integer energy = (Integer) sleepData.get(L28HBLEParser.BLE_PARSER_ENERGY_KEY);
        Float calorie = (Float) sleepData.get(L28HBLEParser.BLE_PARSER_CALORIE_KEY);

        if (date.getYear() > (new Date().getYear() + 1) || (date.getYear() < new Date().getYear() - 1)
                || steps > 1000000 || calorie > 1000000) {
            Log.e(TAG, "invalid sports data: date: " + date + " steps: " + steps + " calorie: " + calorie);
            return false;
        }
        return true;
    }

    private void notifyConnectionStatusChanged() {
        // The event carries the state isDeviceConnected reports at posting time, which is false
        // while no device is known for the paired address.
        BraceletConnectionStatusEvent event = new BraceletConnectionStatusEvent(isDeviceConnected());
        Util.getEventBus().post(event);
    }

    private void processBuffer(byte[] packet) {
        // Frames from processBufferByAppendingData are at least five bytes long (3 + 1 + 2 - 1 for
        // the shortest table length), so indexes up to 4 below are in range.
        if (packet.length <= 0) {
            return;
        }
        // Frames arriving with no running task are logged and dropped.
        if (poppedTask == null) {
            Log.e(TAG, "processBuffer: this.poppedTask == null");
            return;
        }
        byte expectedTaskIdentifier = poppedTask.getIdentifier();
        new StringBuilder().append("processBuffer <").append(Util.bytesToHex(packet)).append(">");
        // The buffer copy skips marker[0], so a frame's first two bytes are marker[1] and
        // marker[2]; anything else is dropped silently.
        if (!(packet[0] == 0x6E && packet[1] == 0x01)) return;

        // An acknowledgement for the running task's identifier ends or continues the task;
        // identifiers 0x06 and 0x31 are excluded so their frames always reach the parser.
        if (packet[2] == 0x01
                && packet[3] == expectedTaskIdentifier
                && packet[3] != (byte) 0x06 && packet[3] != (byte) 0x31) {
            byte responseCsde = packet[4];
            // Codes 0, 1 and 2 end the task; 5 asks for the next segment; any other code leaves
            // the task running until another frame or the watchdog ends it.
            if (responseCsde == (byte) 0x00) {
                didTaskCompleted(null, null);
            } else if (responseCsde == (byte) 0x01) {
                didTaskCompleted(null, new CommandFailureException("Command Failure"));
            } else if (responseCsde == (byte) 0x02) {
                didTaskCompleted(null, new CommandFailureException("Illegal Command"));
            } else if (responseCsde == (byte) 0x05) {
                // The segment already written is dropped before sending; a 45-byte payload leaves
                // 25 after the first 0x05 and 5 after the second, and a third 0x05 finds nothing
                // left and fails the task with Illegal Response.
                shiftByteForTaskDataBuffer();
                if (!sendDataIfNeeded()) {
                    didTaskCompleted(null, new CommandFailureException("Illegal Response"));
                }
            }
        } else {
            try {
                // Every frame given to the parser counts toward progress; the counter is reset by
                // didTaskCompleted.
                didUpdateCharacteristicValueCount++;
                L28HBLEParser.parseData(this, expectedTaskIdentifier, packet);
            } catch (Exception ex) {
                ex.printStackTrace();
                // A parser exception ends the running task with that exception, and the loop in
                // processBufferByAppendingData goes on with later frames.
                didTaskCompleted(null, ex);
            }
        }
    }

    /**
     * Appends a notification and extracts every complete frame in the buffer, so one notification
     * can yield several frames or, split across notifications, part of one.
     */
    private void processBufferByAppendingData(byte[] data) {
        int lenToCopy = Math.min(MAX_BUFFER_SIZE - byteCount, data.length);
        for (int i = 0; i < lenToCopy; i++) {
            bytes[byteCount++] = data[i];
        }
        while (true) {
            int markerStartPosition = findMarker();
            if (markerStartPosition < 0) {
                // With no marker, everything except the last marker.length - 1 bytes is discarded,
                // since those may start a marker split across notifications; byteCount 10 keeps 2,
                // and a count below 3 removes nothing.
                int lenToRemove = byteCount - (marker.length - 1);
                removeFirstBytes(lenToRemove);
                break;
            }
            int lenEndIndex = findResponse(markerStartPosition);
            if (lenEndIndex > 0) {
                // The copy runs from the byte after marker[0] to the end of the frame; a marker at
                // 0 and a result of 6 copy bytes 1 to 5 and then remove 5 bytes, so byte 5 moves
                // to index 0.
                byte[] packet = Arrays.copyOfRange(bytes, markerStartPosition + 1, markerStartPosition + lenEndIndex);
                int confirmedByteSize = markerStartPosition + lenEndIndex - 1;
                removeFirstBytes(confirmedByteSize);
                new StringBuilder().append("packet available: ").append(Util.bytesToHex(packet));
                processBuffer(packet);
                //不用走，因为可能有多个buffer要处理。
            } else if (lenEndIndex == -2) {
                // An unknown command drops everything through the marker, so the next search
                // starts after it.
                int confirmedByteSize = markerStartPosition + marker.length;
                removeFirstBytes(confirmedByteSize);
            } else {
                //-1
                removeFirstBytes(markerStartPosition);
                // An incomplete frame keeps its bytes from the marker on and waits for the next
                // notification.
                break;
            }
        }
    }

    /**
     * Starts the queue head without removing it: it checks the server sync and Bluetooth state,
     * then sends at once if the device is connected, connects if it is known, or scans for it
     * first.
     */
    private void processTask() {
        final ArchonBLETask currentTask;
        synchronized (taskQueue) {
            if (taskQueue.size() == 0) return;
            // The head is read but kept in the queue; didTaskCompleted removes it when the task
            // ends.
            currentTask = taskQueue.get(0);
        }
        poppedTask = currentTask;
        if (poppedTask == null)
            return;
        // Built before the checks below; their failure paths go through didTaskCompleted, which
        // clears it again, so none of them leaves a listener pending.
        connectionStatusListener = new ConnectionStatusListener() {
            @Override
            public void doConnectionRequiredTask(@NonNull BraceletBLEManager profileManager) {
                ArchonBLE.getInstance().stopScan("wristband_ble_manager");
                // Payload, watchdog and first segment are set in this order so the watchdog covers
                // the first write and shiftByteForTaskDataBuffer works on this task's bytes.
                taskDataBuffer = currentTask.data;
                resetTaskWatchdog();
                Util.getEventBus().post(new BleTaskStartSuccessEvent());
                sendDataIfNeeded();
            }
        };

        if (NetworkManager.getInstance().isSychronizing()) {
            // didTaskCompleted may already start the next task here, and cancelDeviceSync then
            // keeps that new running task while dropping other tasks it does not exempt.
            didTaskCompleted(null, new SyncBraceletJob.SyncNotAvailableException(SyncBraceletJob.SyncNotAvailableException.SERVER_SYNCHRONIZING));
            cancelDeviceSync();
            return;
        }
        if (!ArchonBLE.getInstance().isBluetoothEnabled()) {
            didTaskCompleted(null, new BLEDisabledException("Bluetooth is not enabled."));
            cancelDeviceSync();
            return;
        }
        ILBLEDevice ilbleDevice = getILBLEDeviceFromMacAddress(pairedArchonDeviceMacAddress);
        if (ilbleDevice == null) {
            ArchonBLE.getInstance().startScan("wristband_ble_manager");
            // After 20 seconds the scan fails the task and clears the queue only if ArchonBLE
            // reports a communication failure; otherwise the runnable does nothing and is not
            // posted again.
            timeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (ArchonBLE.getInstance().didBLECommunicationFail()) {
                        didTaskCompleted(null, new BLECommunicationException("timeout for scanning device."));
                        clearTaskQueue();
                        cancelDeviceSync();
                    }
                }
            };
            timeOutHandler.postDelayed(timeOutRunnable, 20000);
        } else {
            if (ilbleDevice.getDeviceState() == ILBLEDevice.DeviceState.CONNECTED) {
                // Cleared right after running, so a later didDeviceReadWriteReady does not send
                // the same task a second time.
                connectionStatusListener.doConnectionRequiredTask(this);
                connectionStatusListener = null;
            } else {
                // Sending waits for didDeviceReadWriteReady, which runs the listener once the
                // connection can read and write.
                ArchonBLE.getInstance().connectDevice(pairedArchonDeviceMacAddress);
            }
        }
    }

    /**
     * Shifts the remaining bytes to the front; a count of zero or less, or one larger than
     * byteCount, changes nothing, and removing 5 of 7 bytes leaves 2.
     */
    private void removeFirstBytes(int lenToRemove) {
        if (lenToRemove <= 0 || byteCount < lenToRemove) return;
        for (int i = 0; i < byteCount - lenToRemove; i++) {
            bytes[i] = bytes[i + lenToRemove];
        }
        byteCount -= lenToRemove;
    }

    private void resetSleepStartEndTime() {
        // Start at now and end at the epoch make the first comparison in either window replace
        // both bounds.
        sleepStarttime = new Date();
        sleepEndtime = new Date(0);
    }

    private void resetSportsStartEndTime() {
        sportsStarttime = new Date();
        sportsEndtime = new Date(0);
    }

    private void resetTaskWatchdog() {
        // Removing before posting keeps at most one watchdog pending, so each call restarts the
        // 7-second count.
        timeOutHandler.removeCallbacks(taskTimeoutRunnable);
        timeOutHandler.postDelayed(taskTimeoutRunnable, TASK_TIME_OUT);
    }

    /**
     * Starts the daily-sports job and reposts itself every second; the repost sits in finally so a
     * throwing start does not end the poll, which stops only through stopReadingJogData.
     */
    Runnable readJobDataRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                getDailySportsDataJob.start();
            } finally {
                mHandler.postDelayed(readJobDataRunnable, 1000);
            }
        }
    };

    /**
     * Writes at most the first PACKET_SIZE bytes of the remaining payload without consuming them;
     * returns false only when nothing is left, so 45 bytes send 20 and keep all 45 until the next
     * acknowledgement.
     */
    private boolean sendDataIfNeeded() {
        byte[] segmentData = taskDataBuffer;
        if (taskDataBuffer.length > PACKET_SIZE) {
            segmentData = Arrays.copyOfRange(taskDataBuffer, 0, PACKET_SIZE);
        } else if (taskDataBuffer.length <= 0) {
            return false;
        }
        new StringBuilder().append("will send data <").append(Util.bytesToHex(segmentData)).append("> at char <").append("00008001-0000-1000-8000-00805f9b34fb").append(">");
        ArchonBLE.getInstance().sendData(segmentData, "00008001-0000-1000-8000-00805f9b34fb");
        return true;
    }

    private void shiftByteForTaskDataBuffer() {
        // Payloads of PACKET_SIZE bytes or fewer become empty, which makes the next
        // sendDataIfNeeded return false.
        if (taskDataBuffer.length > PACKET_SIZE) {
            taskDataBuffer = Arrays.copyOfRange(taskDataBuffer, PACKET_SIZE, taskDataBuffer.length);
        } else {
            taskDataBuffer = new byte[0];
        }
    }

    private void updateTaskProgress(int didUpdateCharacteristicValueCount) {
        // Does nothing between tasks or when the task has no job.
        if (poppedTask == null) return;
        ArchonBLEJob job = poppedTask.job;
        if (job == null) return;
        job.taskProgressUpdate(poppedTask, didUpdateCharacteristicValueCount);
    }

    /**
     * Resets every job except the battery, daily sports and upgrade jobs. Drops queued tasks
     * except the task in flight and those of the battery and daily sports jobs. Frame bytes
     * buffered so far are discarded as well.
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
        updateNotificationPickedUpCallJob.reset();
        updateNotificationMissedCallJob.reset();
        updateNotificationEmailJob.reset();
        updateNotificationSocialJob.reset();
        updateNotificationScheduleJob.reset();

        // This is the queue itself, not a copy, so removals are collected first and applied after
        // the scan, as removing while iterating a list breaks the iteration.
        ArrayList<ArchonBLETask> newTaskQueue = taskQueue;
        ArrayList<ArchonBLETask> taskToRemoveList = new ArrayList<>();
        synchronized (taskQueue) {
            for (ArchonBLETask task : newTaskQueue) {
                if (task != poppedTask && task.job != getBatteryLevelJob && task.job != getDailySportsDataJob)
                    taskToRemoveList.add(task);
            }
            for (ArchonBLETask task : taskToRemoveList) {
                taskQueue.remove(task);
            }
        }
        // Any partial frame is discarded with the cancelled work.
        clearBuffer();
    }


    /**
     * Each create method builds a job bound to this manager; initializeJobs calls every one of
     * them once.
     */
    public L28HGetBatteryLevelJob createGetBatteryLevelJob() {
        return new L28HGetBatteryLevelJob(this);
    }

    public L28HGetDailySportsDataJob createGetDailySportsDataJob() {
        return new L28HGetDailySportsDataJob(this);
    }

    public L28HPairDeviceJob createPairDeviceJob() {
        return new L28HPairDeviceJob(this);
    }

    public L28HSyncBraceletJob createSyncBraceletJob() {
        return new L28HSyncBraceletJob(this);
    }

    public L28HUpdateCareRemindAlertJob createUpdateCareRemindAlertJob() {
        return new L28HUpdateCareRemindAlertJob(this);
    }

    public L28HUpdateNotificationEmailJob createUpdateNotificationEmailJob() {
        return new L28HUpdateNotificationEmailJob(this);
    }

    public L28HUpdateNotificationIncomingCallJob createUpdateNotificationIncomingCallJob() {
        return new L28HUpdateNotificationIncomingCallJob(this);
    }

    public L28HUpdateNotificationMissedCallJob createUpdateNotificationMissedCallJob() {
        return new L28HUpdateNotificationMissedCallJob(this);
    }

    public L28HUpdateNotificationPickedUpCallJob createUpdateNotificationPickedUpCallJob() {
        return new L28HUpdateNotificationPickedUpCallJob(this);
    }

    public L28HUpdateNotificationSMSJob createUpdateNotificationSMSJob() {
        return new L28HUpdateNotificationSMSJob(this);
    }

    public L28HUpdateNotificationScheduleJob createUpdateNotificationScheduleJob() {
        return new L28HUpdateNotificationScheduleJob(this);
    }

    public L28HUpdateNotificationSettingsJob createUpdateNotificationSettingsJob() {
        return new L28HUpdateNotificationSettingsJob(this);
    }

    public L28HUpdateNotificationSocialDetailJob createUpdateNotificationSocialDetailJob() {
        return new L28HUpdateNotificationSocialDetailJob(this);
    }

    public L28HUpdateNotificationSocialJob createUpdateNotificationSocialJob() {
        return new L28HUpdateNotificationSocialJob(this);
    }

    public L28HUpdatePersonalInfoJob createUpdatePersonalInfoJob() {
        return new L28HUpdatePersonalInfoJob(this);
    }

    public L28HUpgradeJob createUpgradeJob() {
        return new L28HUpgradeJob(this);
    }

    @Override
    public void didBtStatusDisabled() {
        connectionStatusListener = null;
        // The queue is cleared before the task ends, so didTaskCompleted tells the running job but
        // finds no next task to start.
        clearTaskQueue();
        didTaskCompleted(null, new BLECommunicationException(ILBLEMessages.getMessageDescription(41)));
        cancelDeviceSync();
    }

    @Override
    public void didBtStatusEnabled() {

    }

    @Override
    public void didConnectDevice(@NonNull ILBLEDevice device) {
        // The receive buffer is reset on connect so bytes held from before the connection are not
        // joined with new ones.
        ArchonBLE.getInstance().stopScan("wristband_ble_manager");
        clearBuffer();
        notifyConnectionStatusChanged();
    }

    @Override
    public void didDeviceReadWriteReady(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        // Runs a task's pending send once the connection can read and write, then clears it so it
        // runs only once.
        if (connectionStatusListener != null) {
            connectionStatusListener.doConnectionRequiredTask(this);
            connectionStatusListener = null;
        }
    }

    @Override
    public void didDisconnectDevice(@NonNull ILBLEDevice device) {
        // Only when some job is processing is the running task failed; the queue is cleared as
        // well only when ArchonBLE reports a communication failure, otherwise the next task starts
        // and reconnects.
        if (hasProcessingJob()) {
            if (poppedTask != null) {
                didTaskCompleted(null, new BLECommunicationException("Device is disconnected"));
            }
            if (ArchonBLE.getInstance().didBLECommunicationFail()) {
                clearTaskQueue();
            }
        }
        tryToReconnect();
        notifyConnectionStatusChanged();
    }

    @Override
    public void didDiscoverDevice(@NonNull ILBLEDevice device) {
        // Connects only while a task is waiting to send, the address is the paired one and this
        // device is active; the scan timeout is cancelled first so it cannot fail the task during
        // the connection.
        if (connectionStatusListener == null) {
            return;
        }
        if (!device.getAddress().equals(pairedArchonDeviceMacAddress)) {
            return;
        }
        if (!isActiveDevice()) {
            return;
        }
        if (timeOutHandler != null && timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutRunnable = null;
        }
        ArchonBLE.getInstance().connectDevice(pairedArchonDeviceMacAddress);
    }

    @Override
    public void didErrorOccured(@NonNull ILBLEDevice device, int errorCode) {
        connectionStatusListener = null;
        // Same order as when Bluetooth is switched off: clear the queue, fail the running task
        // with the library's message for the code, then cancel sync.
        clearTaskQueue();
        didTaskCompleted(null, new BLECommunicationException(ILBLEMessages.getMessageDescription(errorCode)));
        cancelDeviceSync();
    }

    @Override
    public void didParseData(int identifier, @NonNull Map<String, Object> resultMap, boolean endOfData) {
        // Runs on an AsyncTask, and execute uses the shared serial executor, so parsed results are
        // handled one at a time along with the notifications and pushed tasks that also use
        // execute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // End of data for sports or sleep finishes the download even when the map is
                // empty; other empty maps are ignored, and unknown identifiers leave the task
                // running until the watchdog fires.
                if (endOfData && (identifier == 0x06 || identifier == 0x31)) {
                    switch (identifier) {
                        case 0x06:
                            didFinishDownloadSportsData();
                            break;
                        case 0x31:
                            didFinishDownloadSleepData();
                            break;
                    }
                    return null;
                } else {
                    if (resultMap == null || resultMap.size() == 0)
                        return null;
                    switch (identifier) {
                        case 0x06: // download sports data
                            didDownloadSportsData(resultMap, endOfData);
                            break;
                        case 0x31: // download sleep data
                            didDownloadSleepData(resultMap, endOfData);
                            break;
                        case 0x30: // get data count
                            // The record count becomes the task result and is not kept by this
                            // manager.
                            Integer historicalDataCount = (Integer) resultMap.get(L28HBLEParser.BLE_PARSER_DATA_COUNT_KEY);
                            didTaskCompleted(historicalDataCount, null);
                            break;
                        case 0x36: // get device sleep status
                            Boolean isSleeping = (Boolean)
                                    resultMap.get(L28HBLEParser.BLE_PARSER_SLEEP_STATUS_KEY);
                            // A sleeping device fails the task and cancels the sync.
                            // SyncBraceletJob and its subclasses get the sync exception; any
                            // other job gets the notification exception.
                            if (isSleeping) {
                                Exception e = poppedTask.job instanceof SyncBraceletJob ?
                                        new SyncBraceletJob.SyncNotAvailableException(SyncBraceletJob.SyncNotAvailableException.SLEEPING)
                                        : new UpdateNotificationsJob.UpdateNotificationNotAvailableException(UpdateNotificationsJob.UpdateNotificationNotAvailableException.SLEEPING);
                                didTaskCompleted(isSleeping, e);
                                cancelDeviceSync();
                            } else {
                                didTaskCompleted(isSleeping, null);
                            }
                            break;
                        case 0x0F: // get battery level
                            Integer batteryLevel = (Integer) resultMap.get(L28HBLEParser.BLE_PARSER_BATTERY_LEVEL_KEY);
                            didTaskCompleted(batteryLevel, null);
                            break;
                        case 0x1B:
                            didDownloadDailySportsData(resultMap);
                            break;
                        case 0x03: {// get device information
                            String deviceSoftwareVersion = (String) resultMap.get(L28HBLEParser.BLE_PARSER_SOFTWARE_VERSION_KEY);
                            // A map holding a software version is a version reply; any other map
                            // is taken as a pairing reply, even when its device id is null.
                            if (deviceSoftwareVersion != null) {
                                didGetSoftwareVersion(deviceSoftwareVersion);
                            } else {
                                String deviceIdAnswered = (String) resultMap.get(L28HBLEParser.BLE_PARSER_DEVICE_ID_KEY);
                                didPairNewDevice(deviceIdAnswered);
                            }
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    @Override
    public void didReadValueForCharacteristic(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        new StringBuilder().append("didReadValueForCharacteristic: ").append(characteristic.uuid).append(" values: ").append(Util.bytesToHex(characteristic.value));
    }

    @Override
    public void didValueOfCharacteristicChanged(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        // Each notification rearms the watchdog before buffering, so a steady stream of frames
        // keeps a long download alive.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                new StringBuilder().append("didValueOfCharacteristicChanged: ").append(characteristic.uuid).append(" values: ").append(Util.bytesToHex(characteristic.value));
                resetTaskWatchdog();
                byte[] data = characteristic.value;
                processBufferByAppendingData(data);
                return null;
            }
        }.execute();
    }

    @Override
    public void didWriteValueForCharacteristic(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        String bytesToHex = Util.bytesToHex(characteristic.value);
        new StringBuilder().append("didWriteValueForCharacteristic: ").append(characteristic.uuid).append(" value: ").append(bytesToHex);
        // Only a written value whose hex form equals this fixed string marks the upgrade job
        // complete; other writes are ignored.
        if (bytesToHex.equals("6E011C018F")) {
            getUpgradeJob().onJobCompleted();
        }
    }

    @Override
    public int getDeviceType() {
        return 2;
    }

    /**
     * The getters return the jobs built in initializeJobs, typed as the shared job classes.
     */
    @Override
    public GetBatteryLevelJob getGetBatteryLevelJob() {
        return getBatteryLevelJob;
    }

    @Override
    public PairDeviceJob getPairDeviceJob() {
        return pairDeviceJob;
    }

    @Override
    public SyncBraceletJob getSyncBraceletJob() {
        return syncBraceletJob;
    }

    @Override
    public UpdateCareRemindAlertJob getUpdateCareRemindAlertJob() {
        return updateCareRemindAlertJob;
    }

    @Override
    public UpdateNotificationsWithDetailsJob getUpdateNotificationEmailJob() {
        return updateNotificationEmailJob;
    }

    @Override
    public UpdateNotificationsWithMessageJob getUpdateNotificationIncomingCallJob() {
        return updateNotificationIncomingCallJob;
    }

    @Override
    public UpdateNotificationsWithMessageJob getUpdateNotificationMissedCallJob() {
        return updateNotificationMissedCallJob;
    }

    @Override
    public UpdateNotificationsJob getUpdateNotificationPickedUpCallJob() {
        return updateNotificationPickedUpCallJob;
    }

    @Override
    public UpdateNotificationSMSJob getUpdateNotificationSMSJob() {
        return updateNotificationSMSJob;
    }

    @Override
    public UpdateNotificationsWithDetailsJob getUpdateNotificationScheduleJob() {
        return updateNotificationScheduleJob;
    }

    @Override
    public UpdateNotificationSocialDetailJob getUpdateNotificationSocialDetailJob() {
        return updateNotificationSocialDetailJob;
    }

    @Override
    public UpdateNotificationsWithDetailsJob getUpdateNotificationSocialJob() {
        return updateNotificationSocialJob;
    }

    @Override
    public UpdatePersonalInfoJob getUpdatePersonalInfoJob() {
        return updatePersonalInfoJob;
    }

    @Override
    public UpgradeJob getUpgradeJob() {
        return upgradeJob;
    }

    @Override
    public void handleLogin(boolean isFirstTimeLogin, String deviceId) {
        // On first login, any connection to the device stored under that id is cancelled; later
        // logins change nothing.
        if (isFirstTimeLogin) {
            ArchonDevice archonDevice = ArchonDevice.getArchonDeviceByDeviceId(deviceId);
            if (archonDevice != null) {
                ArchonBLE.getInstance().cancelDeviceConnection(archonDevice.macAddress);
            }
        }
    }

    @Override
    public void handleLogout() {
        // The scan is stopped under the same tag used when scanning for a task, and the connection
        // is cancelled only when a paired address is set.
        ArchonBLE.getInstance().stopScan("wristband_ble_manager");
        if (pairedArchonDeviceMacAddress != null)
            ArchonBLE.getInstance().cancelDeviceConnection(pairedArchonDeviceMacAddress);
    }

    @Override
    public boolean isDeviceConnected() {
        // False when ArchonBLE knows no device for the paired address.
        ILBLEDevice ilbleDevice = getILBLEDeviceFromMacAddress(pairedArchonDeviceMacAddress);
        return (ilbleDevice != null) && (ilbleDevice.getDeviceState() == ILBLEDevice.DeviceState.CONNECTED);
    }

    @Override
    public boolean isProcessing() {
        return hasProcessingJob();
    }

    @Override
    public boolean isReadingJogData() {
        return isJogging;
    }

    @Override
    public void pushTask(@NonNull ArchonBLETask task) {
        // Queuing runs on an AsyncTask, so pushTask returns before processTask runs and tasks
        // enter the queue in call order.
        class AddTaskToQueueAsyncTask extends AsyncTask<Void, Void, Void> {
            @Override
            public Void doInBackground(Void... params) {
                addTaskToTaskQueue(task);
                return null;
            }
        }
        AddTaskToQueueAsyncTask addTaskToQueueAsyncTask = new AddTaskToQueueAsyncTask();
        addTaskToQueueAsyncTask.execute();
    }

    @Override
    public void sendEnterOTAModeCommand() {

    }

    @Override
    public void setIsReadingJogData(boolean isJogging) {
        this.isJogging = isJogging;
    }


    public void setPairedArchonDeviceMacAddress(String pairedArchonDeviceMacAddress) {
        // The address is stored before tryToReconnect runs, so any reconnect it attempts uses the
        // new address.
        this.pairedArchonDeviceMacAddress = pairedArchonDeviceMacAddress;
        tryToReconnect();
    }

    @Override
    public void startReadingJogData() {
        // Removing any pending poll first keeps a single polling chain when this is called twice.
        stopReadingJogData();
        mHandler.post(readJobDataRunnable);
    }

    @Override
    public void stopReadingJogData() {
        mHandler.removeCallbacks(readJobDataRunnable);
    }

    @Override
    public void unpairDevice() {
        // Only the connection is cancelled; the paired address stays set.
        ArchonBLE.getInstance().cancelDeviceConnection(pairedArchonDeviceMacAddress);
    }

    @Override
    public L28HBLETaskList getTaskList() {
        if (taskList == null)
            taskList = new L28HBLETaskList();
        return taskList;
    }

    @Override
    public L28HUpdateNotificationSettingsJob getUpdateNotificationSettingsJob() {
        return updateNotificationSettingsJob;
    }

    Runnable taskTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // didTaskCompleted may start the next task here, and cancelDeviceSync then keeps that
            // new running task while dropping other tasks it does not exempt.
            didTaskCompleted(null, new BLECommunicationException("timeout for communication task."));
            cancelDeviceSync();
        }
    };

    /**
     * Turns the pending sleep maps into one session summary plus saved records. The session runs
     * from the first record's time to the last record's time plus its period. For 23:00 type 2 (30
     * min), 23:30 type 1 (60) and 00:30 type 2 (20), the session runs 23:00 to 00:50 with a total
     * of 110, a leading type 2 of 30, type 2 of 50, type 1 of 60 and 2 type 2 runs.
     */
    private void generateSleepRecordsAndSession() {
        if (tempSleepRecord.size() > 0) {
            Boolean hasNonType2Record = false;
            Boolean inType2Run = false;
            ArrayList<SleepRecordData> sleepRecordList = new ArrayList<>();
            Map firstSleepRecordMap = tempSleepRecord.get(0);
            Date sleepRecordStart = (Date) firstSleepRecordMap.get(L28HBLEParser.BLE_PARSER_DATE_KEY);
            Map lastSleepRecordMap = tempSleepRecord.get(tempSleepRecord.size() - 1);
            // The last map's period was set by didDownloadSleepData when the record that closed
            // the session arrived.
            Long sleepPeriod = (Long) lastSleepRecordMap.get(L28HBLEParser.BLE_PARSER_SLEEP_PERIOD_KEY);
            Date sleepRecordEnd = (Date) lastSleepRecordMap.get(L28HBLEParser.BLE_PARSER_DATE_KEY);
            sleepRecordEnd = new Date(sleepRecordEnd.getTime() + (sleepPeriod * 60 * 1000));
            // Whole minutes between the session bounds, including the last record's period.
            int totalMinutes = (int) ((sleepRecordEnd.getTime() - sleepRecordStart.getTime()) / 1000 / 60);

            // durations per sleep type; the type 2 duration before the first other type is counted separately
            int leadingType2Duration = 0;
            int type2Duration = 0;
            int type1Duration = 0;
            int type0Duration = 0;
            int type2RunCount = 0;

            // Each record is counted under its type; types outside 0 to 3 are neither counted nor
            // saved.
            for (Map record : tempSleepRecord) {
                Boolean isDataValid = true;
                Date date = (Date) record.get(L28HBLEParser.BLE_PARSER_DATE_KEY);
                Integer sleepType = (Integer) record.get(L28HBLEParser.BLE_PARSER_SLEEP_TYPE_KEY);
                Long sleepPeriodFromRecord = (Long) record.get(L28HBLEParser.BLE_PARSER_SLEEP_PERIOD_KEY);

                switch (sleepType) {
                    case 0:
                        inType2Run = false;
                        type0Duration += sleepPeriodFromRecord;
                        hasNonType2Record = true;
                        break;
                    case 1:
                        inType2Run = false;
                        type1Duration += sleepPeriodFromRecord;
                        hasNonType2Record = true;
                        break;
                    case 2:
                        // Type 2 minutes count as leading only until the first record of another
                        // type.
                        if (!hasNonType2Record) leadingType2Duration += sleepPeriodFromRecord;
                        // A run begins at a type 2 record that follows a record of another type or
                        // starts the session, so 2, 2, 1, 2 gives 2 runs.
                        if (!inType2Run) {
                            type2RunCount += 1;
                            inType2Run = true;
                        }
                        type2Duration += sleepPeriodFromRecord;
                        break;
                    case 3:
                        inType2Run = false;
                        hasNonType2Record = true;
                        break;
                    default:
                        isDataValid = false;
                        break;
                }
                if (isDataValid) {
                    new StringBuilder().append("new sleep record: date: ").append(date).append(" recordType: ").append(sleepType).append(" period: ").append(sleepPeriodFromRecord);
                    SleepRecordData sleepRecordData = SleepRecordData.newSleepRecordData(date, sleepType, sleepPeriodFromRecord);
                    sleepRecordList.add(sleepRecordData);
                }
            }
            // Emptied so the next session starts with no records.
            tempSleepRecord.clear();
            // Widens the download's overall sleep window, which didFinishDownloadSleepData passes
            // to processSleepSummary.
            sleepStarttime = sleepStarttime.before(sleepRecordStart) ? sleepStarttime : sleepRecordStart;
            sleepEndtime = sleepEndtime.after(sleepRecordEnd) ? sleepEndtime : sleepRecordEnd;

            // Stored sessions overlapping the new bounds are deleted before the new summary is
            // created.
            SleepSummaryData.deleteOverlapSessionData(sleepRecordStart, sleepRecordEnd);
            SleepSummaryData sessionSleepSummaryData = SleepSummaryData.newSessionSleepSummaryData(sleepRecordStart, sleepRecordEnd, 0, leadingType2Duration, type2Duration, type1Duration, type0Duration, type2RunCount, totalMinutes, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute());
            // Every kept record is linked to the new summary before it is saved.
            for (SleepRecordData sleepRecordData : sleepRecordList) {
                sleepRecordData.summaryData = sessionSleepSummaryData;
                sleepRecordData.save();
            }
        }
    }
}
