/*
 * Drives one paired L28C bracelet over Bluetooth LE as a singleton. Callers push tasks into a
 * queue whose head is the task being run, and that task's bytes are written once the device is
 * found, connected and ready. After the write to characteristic 8001, a single 0x03 byte is
 * written to 8002. A later notification starting with 0x01 either finishes the task or, for
 * identifiers that return data, triggers a read whose replies starting 0x6e 0x01 go to
 * L28CBLEParser. didParseData stores sports, sleep, version and pairing results, and
 * didTaskCompleted reports each result to the task's job, dequeues the task and starts the next
 * one.
 */
package hk.com.drasalin.ble.L28C;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.Job.GetBatteryLevelJob;
import hk.com.drasalin.ble.Job.GetDailySportsDataJob;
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
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SchoolAward;
import hk.com.drasalin.database.SleepRecordData;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.teldato.ble.ILBLECharacteristic;
import hk.teldato.ble.ILBLEDevice;
import hk.teldato.ble.ILBLEMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Bracelet manager for the L28C model. The Bluetooth callbacks below act on whatever task
 * poppedTask holds, so the queue, poppedTask and connectionStatusListener have to stay in step: a
 * task is popped in processTask, sent through the listener, and retired only in didTaskCompleted.
 */
public class L28CBLEManager extends BraceletBLEManager {

    private static final String TAG = "L28CBLEManager";

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static L28CBLEManager instance;

    /**
     * One-shot callback that writes the current task's bytes. processTask installs it, and
     * processTask or didDeviceReadWriteReady runs it once. didTaskCompleted, didBtStatusDisabled
     * and didErrorOccured null it. didDiscoverDevice treats a non-null value as meaning that a
     * task is still waiting to be sent.
     */
    private BraceletBLEManager.ConnectionStatusListener connectionStatusListener;

    /**
     * Pending tasks in arrival order. Index 0 is the task in flight and is removed only in
     * didTaskCompleted. Access goes through synchronized blocks on this list.
     */
    private ArrayList<ArchonBLETask> taskQueue;
    /**
     * The task whose replies are being handled. Its identifier selects how notifications and reads
     * are treated. While it is null, incoming notifications and reads are ignored.
     */
    private ArchonBLETask poppedTask;
    /**
     * Sleep records buffered until a sleep summary arrives. Each record's period is filled in when
     * the record after it arrives.
     */
    private ArrayList<Map> tempSleepRecord = new ArrayList<>();
    /**
     * Number of valid reply packets read for the current task. It is reported as the progress
     * value and set back to 0 in didTaskCompleted.
     */
    private int didUpdateCharacteristicValueCount = 0;
    private static L28CBLETaskList taskList;
    /**
     * Fires the scan timeout that processTask arms when the paired device is not known yet.
     */
    private Handler timeOutHandler = new Handler();
    private Runnable timeOutRunnable;

    Handler mHandler = new Handler();
    /**
     * Polls the daily-sports job about once a second while jog reading is on. The re-post sits in
     * finally, so it is queued even if start throws.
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
     * Earliest and latest record dates seen during one sports download. The reset puts the start
     * at now and the end at epoch 0, so the first record narrows both.
     */
    private Date sportsStarttime;
    private Date sportsEndtime;
    /**
     * The same window for sleep sessions across one sleep download.
     */
    private Date sleepStarttime;
    private Date sleepEndtime;

    /**
     * Created once in initializeJobs. Each job is handed this manager, and task completion is
     * routed back to whichever job owns the popped task.
     */
    private L28CPairDeviceJob pairDeviceJob;
    private L28CUpdatePersonalInfoJob updatePersonalInfoJob;
    private L28CUpdateCareRemindAlertJob updateCareRemindAlertJob;
    private L28CGetBatteryLevelJob getBatteryLevelJob;
    private L28CGetDailySportsDataJob getDailySportsDataJob;
    private L28CSyncBraceletJob syncBraceletJob;

    /**
     * The jobs must exist before anything else runs, because hasProcessingJob and cancelDeviceSync
     * dereference them.
     */
    public L28CBLEManager() {
        initializeJobs();
        this.taskQueue = new ArrayList<>();
        resetSportsStartEndTime();
        resetSleepStartEndTime();
    }

    /*
     * ============================================================
     * region ArchonBLEManager Interface implementation
     * ============================================================
     */
    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public void setIsReadingJogData(boolean isReadingJogData) {
        // isJogging is inherited state. Only this setter and isReadingJogData touch it here, and
        // it is separate from the polling that startReadingJogData controls.
        isJogging = isReadingJogData;
    }

    @Override
    public boolean isReadingJogData() {
        return isJogging;
    }

    @Override
    public void handleLogin(boolean isHistoricalDataSyncFinish, String accountId) {
    }

    @Override
    public void handleLogout() {
        // Cancel scanning
        ArchonBLE.getInstance().stopScan("wristband_ble_manager");
        // Disconnect and remove device from cache
        if (pairedArchonDeviceMacAddress != null) {
            ArchonBLE
                    .getInstance()
                    .cancelDeviceConnection(pairedArchonDeviceMacAddress);
        }
    }

    /**
     * Resets the pairing, profile, alert and sync jobs. It drops every queued task except the
     * task in flight and battery-level and daily-sports reads.
     */
    @Override
    public void cancelDeviceSync() {
        pairDeviceJob.reset();
        updatePersonalInfoJob.reset();
        updateCareRemindAlertJob.reset();
        syncBraceletJob.reset();

        synchronized (taskQueue) {
            Iterator<ArchonBLETask> iterator = taskQueue.iterator();
            while (iterator.hasNext()) {
                ArchonBLETask t = iterator.next();
                ArchonBLEJob j = t.job;
                // The in-flight head must stay because didTaskCompleted removes index 0 on the
                // assumption that it is the running task. If the head were dropped, the next
                // completion would remove a task that is still waiting.
                if (t != poppedTask && j != getBatteryLevelJob && j != getDailySportsDataJob) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public boolean isDeviceConnected() {
        // Connected means that ArchonBLE has a device object for the paired address and that its
        // state is CONNECTED.
        ILBLEDevice device = getILBLEDeviceFromMacAddress(this.pairedArchonDeviceMacAddress);

        return (device != null && device.getDeviceState() == ILBLEDevice.DeviceState.CONNECTED);
    }

    @Override
    public void sendEnterOTAModeCommand() {
    }

    @Override
    public void unpairDevice() {
        // Only drops the connection. pairedArchonDeviceMacAddress stays set, so a later task
        // reconnects to the same address.
        ArchonBLE.getInstance().cancelDeviceConnection(this.pairedArchonDeviceMacAddress);
    }

    public void setPairedArchonDeviceMacAddress(String pairedArchonDeviceMacAddress) {
        this.pairedArchonDeviceMacAddress = pairedArchonDeviceMacAddress;
    }

    @Override
    public void startReadingJogData() {
        // Removing any earlier post first keeps a single polling chain. Calling start twice
        // without this would double the poll rate.
        stopReadingJogData();
        mHandler.post(readJobDataRunnable);
    }

    @Override
    public void stopReadingJogData() {
        mHandler.removeCallbacks(readJobDataRunnable);
    }

    @Override
    public boolean isProcessing() {
        // Answers from the six jobs' isProcessing flags, not from the queue contents.
        return hasProcessingJob();
    }
    /* endregion */

    @Override
    public void pushTask(final @NonNull ArchonBLETask task) {
        // Enqueues on an AsyncTask so the caller returns at once. When the queue was empty,
        // processTask for this task therefore starts on the background thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                addTaskToTaskQueue(task);
                return null;
            }
        }.execute();
    }

    @NonNull
    @Override
    public L28CBLETaskList getTaskList() {
        // taskList is static, so every instance shares the one list created on first call.
        if (this.taskList == null) {
            this.taskList = new L28CBLETaskList();
        }

        return this.taskList;
    }

    /**
     * The head of the queue is the task in flight, and it stays there until didTaskCompleted
     * removes it. Processing is started only when the queue goes from empty to one entry. Later
     * tasks wait and are started one at a time by didTaskCompleted. Tasks are added on a
     * background thread while Bluetooth callbacks complete them on others, so the queue is read
     * and changed under its own lock.
     */
    private void addTaskToTaskQueue(@NonNull ArchonBLETask task) {
        boolean first;
        synchronized (taskQueue) {
            this.taskQueue.add(task);
            first = this.taskQueue.size() == 1;
        }

        // processTask runs outside the lock because it takes the lock itself and then calls into
        // ArchonBLE, so a slow Bluetooth call never holds up enqueuing.
        if (first) {
            processTask();
        }
    }

    /**
     * Empties the queue including the head. poppedTask is left as it is, so the caller's following
     * didTaskCompleted still reports to that task's job, and the size check there keeps it from
     * failing on the empty list.
     */
    private void clearTaskQueue() {
        synchronized (taskQueue) {
            this.taskQueue.clear();
        }
    }

    public static L28CBLEManager getInstance() {
        // Double-checked creation guarded by the L28CBLEProfile class lock, so two threads racing
        // on first use build only one instance.
        if (instance == null) {
            synchronized (L28CBLEProfile.class) {
                if (instance == null) {
                    instance = new L28CBLEManager();
                }
            }
        }
        return instance;
    }

    private ArchonDevice getArchonDevice() {
        // Database lookup by the paired address. It may return null, and both callers check for
        // that.
        return ArchonDevice.getArchonDeviceByMacAddress(pairedArchonDeviceMacAddress);
    }

    private ILBLEDevice getILBLEDeviceFromMacAddress(@NonNull String macAddress) {
        return ArchonBLE.getInstance().getILBLEDeviceFromMacAddress(macAddress);
    }

    private void notifyConnectionStatusChanged() {
        // Posts the current connected state on the event bus whenever a connect or disconnect
        // callback arrives.
        BraceletConnectionStatusEvent evt =
                new BraceletConnectionStatusEvent(isDeviceConnected());

        Util.getEventBus().post(evt);
    }

    /**
     * Starts the head task without removing it. The checks run in a fixed order: server sync in
     * progress, then Bluetooth off, then whether the device is known and its connection state.
     * Each failure completes the task with an exception. didTaskCompleted then starts the next
     * task, which hits the same check, so the failure runs down the queue before cancelDeviceSync
     * resets the jobs.
     */
    private void processTask() {
        final ArchonBLETask task;
        synchronized (taskQueue) {
            if (this.taskQueue.size() == 0) {
                return;
            }

            task = this.taskQueue.get(0);
        }
        this.poppedTask = task;

        // A null head leaves poppedTask null, so any replies are ignored and nothing advances the
        // queue.
        if (task == null) {
            return;
        }

        // Built before the device checks so that every path can use it: sent at once when already
        // connected, or later from didDeviceReadWriteReady after a connect.
        this.connectionStatusListener = new BraceletBLEManager.ConnectionStatusListener() {
            @Override
            public void doConnectionRequiredTask(@NonNull BraceletBLEManager pairedBLEManager) {
                Util.getEventBus().post(new BleTaskStartSuccessEvent());

                String bleData = "will send data <" + Util.bytesToHex(task.data) +
                        "> at char <" + "00008001-0000-1000-8000-00805f9b34fb" + ">";

                // The task's raw bytes go to characteristic 00008001-0000-1000-8000-00805f9b34fb.
                // didWriteValueForCharacteristic reacts when this write completes.
                ArchonBLE.getInstance().sendData(task.data, "00008001-0000-1000-8000-00805f9b34fb");
            }
        };

        ILBLEDevice device = getILBLEDeviceFromMacAddress(this.pairedArchonDeviceMacAddress);

        if (NetworkManager.getInstance().isSychronizing()) {
            didTaskCompleted(null, new SyncBraceletJob.SyncNotAvailableException(
                    SyncBraceletJob.SyncNotAvailableException.SERVER_SYNCHRONIZING));
            cancelDeviceSync();
            return;
        }

        if (!ArchonBLE.getInstance().isBluetoothEnabled()) {
            didTaskCompleted(null, new BLEDisabledException("Bluetooth is not enabled."));
            cancelDeviceSync();
            return;
        }

        // Unknown device: start scanning and arm a 20000 ms timer. If didDiscoverDevice sees the
        // paired address first, it cancels the timer and connects. If the timer fires and
        // ArchonBLE reports a communication failure, the task fails and the queue is emptied;
        // otherwise the task keeps waiting.
        if (device == null) {
            ArchonBLE.getInstance().startScan("wristband_ble_manager");
            timeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (ArchonBLE.getInstance().didBLECommunicationFail()) {
                        didTaskCompleted(null, new BLECommunicationException("timeout for scanning device."));
                        clearTaskQueue();
                    }
                }
            };

            timeOutHandler.postDelayed(timeOutRunnable, 20000L);
        } else if (device.getDeviceState() == ILBLEDevice.DeviceState.CONNECTED) {
            this.connectionStatusListener.doConnectionRequiredTask(this);
            // Cleared right after use so a later didDeviceReadWriteReady does not write the same
            // task a second time.
            this.connectionStatusListener = null;
        } else {
            // Connecting only. The bytes are sent once didDeviceReadWriteReady runs the pending
            // listener.
            ArchonBLE.getInstance().connectDevice(this.pairedArchonDeviceMacAddress);
        }
    }

    /*
     * ============================================================
     * region ArchonBLEManager Delegate implementation
     * ============================================================
     */
    @Override
    public void didValueOfCharacteristicChanged(@NonNull ILBLEDevice device,
                                                @NonNull ILBLECharacteristic characteristic) {
        String bleData = "didValueOfCharacteristicChanged: " + characteristic.uuid +
                " values: " + Util.bytesToHex(characteristic.value);

        // An empty notification is ignored and leaves the task pending.
        byte[] value = characteristic.value;

        if (value.length > 0 ) {
            if (this.poppedTask == null) {
                Log.e(TAG, "didValueOfCharacteristicChanged this.poppedTask == null");
                return;
            }

            byte taskIdentifier = this.poppedTask.getIdentifier();

            // Only a first byte of 0x01 moves the task on. These identifiers match the result
            // cases in didParseData: 3 version or pairing, 6 sports, 15 battery, 27 daily sports,
            // 48 data count, 49 sleep. Their result has to be fetched with readData, while every
            // other task counts as done at this point.
            if (value[0] == 0x01) {
                // Tasks that return data need a read; the others are done once acknowledged
                if (taskIdentifier == 15
                        || taskIdentifier == 6
                        || taskIdentifier == 49
                        || taskIdentifier == 27
                        || taskIdentifier == 3
                        || taskIdentifier == 48) {
                    ArchonBLE.getInstance().readData();
                } else {
                    didTaskCompleted(null, null);
                }
            }
        }
    }

    @Override
    public void didWriteValueForCharacteristic(@NonNull ILBLEDevice device,
                                               @NonNull ILBLECharacteristic characteristic) {
        String bleData = "didWriteValueForCharacteristic: " + characteristic.uuid +
                " values: " + Util.bytesToHex(characteristic.value);

        // Only a completed write to 8001 triggers the 0x03 write to 8002. That second write also
        // comes back through this callback, and the UUID check keeps it from triggering yet
        // another write.
        if (characteristic.uuid.equals("00008001-0000-1000-8000-00805f9b34fb")) {
            ArchonBLE
                    .getInstance()
                    .sendData(new byte[]{0x03}, "00008002-0000-1000-8000-00805f9b34fb");
        }
    }

    @Override
    public void didReadValueForCharacteristic(@NonNull ILBLEDevice device,
                                              @NonNull ILBLECharacteristic characteristic) {
        String bleData = "didReadValueForCharacteristic: " + characteristic.uuid +
                " values: " + Util.bytesToHex(characteristic.value);

        byte[] value = characteristic.value;
        if (poppedTask == null) {
            return;
        }
        byte taskIdentifier = poppedTask.getIdentifier();

        // Replies that do not start with 0x6e 0x01 are dropped without ending the task.
        if (value.length > 0) {

            if (value[0] == 0x6e
                    && value[1] == 0x01) {
                // valid reply header
                try {
                    // Counted before parsing, so the third valid packet of a download reports
                    // progress 3 even if a later packet fails to parse.
                    didUpdateCharacteristicValueCount += 1;
                    L28CBLEParser.parseData(this, taskIdentifier, value);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error fails the current task with that exception, and the queue
                    // moves on.
                    didTaskCompleted(null, e);
                }
            }
        }
    }

    @Override
    public void didBtStatusEnabled() {
    }

    @Override
    public void didBtStatusDisabled() {
        // The listener is cleared first so that a late ready callback cannot write. Emptying the
        // queue before failing means didTaskCompleted finds nothing to remove and starts no
        // further task.
        this.connectionStatusListener = null;
        clearTaskQueue();
        didTaskCompleted(null, new BLECommunicationException(ILBLEMessages.getMessageDescription(41)));
        cancelDeviceSync();
    }

    @Override
    public void didConnectDevice(@NonNull ILBLEDevice device) {
        // Only the connection event is posted here. Sending waits for didDeviceReadWriteReady.
        this.notifyConnectionStatusChanged();
    }

    @Override
    public void didDeviceReadWriteReady(@NonNull ILBLEDevice device, @NonNull ILBLECharacteristic characteristic) {
        // The null check makes this one-shot: repeated ready callbacks write the task only once.
        if (this.connectionStatusListener != null) {
            this.connectionStatusListener.doConnectionRequiredTask(this);
            this.connectionStatusListener = null; // Remove the listener
        }
    }

    @Override
    public void didDisconnectDevice(@NonNull ILBLEDevice device) {
        // A disconnect fails the task only while some job reports that it is processing.
        // didTaskCompleted then starts the next task, which reconnects through processTask, unless
        // ArchonBLE reports a communication failure and the queue is cleared.
        if (hasProcessingJob()) {
            if (poppedTask != null) {
                didTaskCompleted(null, new BLECommunicationException(
                        ArchonApplication.getInstance().getString(R.string.device_disconnect)));
            }

            if (ArchonBLE.getInstance().didBLECommunicationFail()) {
                clearTaskQueue();
            }
        }


        this.notifyConnectionStatusChanged();
    }

    @Override
    public void didDiscoverDevice(@NonNull ILBLEDevice discoverDevice) {
        String bleData = "didDiscoverDevice : " + discoverDevice.getAddress();

        // Scan results act only while a task is waiting to be sent and the address equals the
        // paired one. Other devices and idle scans are ignored.
        if (this.connectionStatusListener != null && discoverDevice.getAddress().equals(this.pairedArchonDeviceMacAddress)) {
            if (timeOutHandler != null && timeOutRunnable != null) {
                timeOutHandler.removeCallbacks(timeOutRunnable);
                timeOutRunnable = null;
            }

            ArchonBLE.getInstance().connectDevice(this.pairedArchonDeviceMacAddress);
        }
    }

    @Override
    public void didErrorOccured(@NonNull ILBLEDevice device, int errorCode) {
        // Same teardown as Bluetooth being disabled, except that the jobs are not reset with
        // cancelDeviceSync.
        this.connectionStatusListener = null;
        clearTaskQueue();
        didTaskCompleted(null, new BLECommunicationException(ILBLEMessages.getMessageDescription(errorCode)));
    }

    @Override
    public void didParseData(final int identifier, @NonNull final Map<String, Object> resultMap,
                             final boolean endOfData) {
        // AsyncTask.execute runs on the shared serial executor, so parsed results are handled one
        // at a time in arrival order, off the Bluetooth callback thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The end-of-data marker for sports or sleep closes that download and is not
                // treated as a record, even if its map holds values.
                if (endOfData) {
                    if (identifier == 6) {
                        didFinishDownloadSportsData();
                        return null;
                    } else if (identifier == 49) {
                        didFinishDownloadSleepData();
                        return null;
                    }
                }

                // After the end-of-data check, a null or empty result does nothing and leaves the
                // task waiting for more packets.
                if (resultMap == null || resultMap.size() == 0) {
                    return null;
                }

                switch (identifier) {
                    case 3: {
                        String softwareVersion =
                                (String) resultMap.get(L28CBLEParser.BLE_PARSER_SOFTWARE_VERSION_KEY);

                        // Identifier 3 serves two tasks: a reply carrying a software version
                        // stores it, and otherwise the reply's device ID is taken as a new
                        // pairing.
                        if (softwareVersion != null) {
                            didGetSoftwareVersion(softwareVersion);
                        } else {
                            String deviceID = (String) resultMap.get(L28CBLEParser.BLE_PARSER_DEVICE_ID_KEY);
                            didPairNewDevice(deviceID);
                        }
                        break;
                    }
                    case 6:
                        didDownloadSportsData(resultMap, endOfData);
                        break;
                    case 15: {
                        Integer batteryLevel = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_BATTERY_LEVEL_KEY);
                        // The battery level, possibly null if the key is absent, becomes the task
                        // result directly.
                        didTaskCompleted(batteryLevel, null);
                        break;
                    }
                    case 27:
                        didDownloadDailySportsData(resultMap);
                        break;
                    case 48: {
                        Integer dataCount = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_DATA_COUNT_KEY);
                        didTaskCompleted(dataCount, null);
                        break;
                    }
                    case 49:
                        didDownloadSleepData(resultMap, endOfData);
                        break;
                    default:
                        break;
                }

                return null;
            }
        }.execute();
    }

    /**
     * Clears all per-task state, even when no task is popped, so calling it again after a task has
     * finished is harmless. The job hears the result before the queue advances, and poppedTask is
     * nulled first so that replies arriving in between are ignored. A popped task with a null job
     * is neither removed nor followed.
     */
    private void didTaskCompleted(Object taskResult, Exception exception) {
        connectionStatusListener = null;

        ArchonBLE.getInstance().stopScan("wristband_ble_manager");
        if (timeOutRunnable != null) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutRunnable = null;
        }

        didUpdateCharacteristicValueCount = 0;

        if (this.poppedTask != null) {
            ArchonBLEJob task = poppedTask.job;
            if (task != null) {
                task.taskCompletedWithResult(poppedTask, taskResult, exception);
                poppedTask = null;

                boolean hasNext;
                synchronized (taskQueue) {
                    // The size guard covers callers that cleared the queue just before calling
                    // here.
                    if (taskQueue.size() > 0) {
                        taskQueue.remove(0);
                    }
                    hasNext = taskQueue.size() != 0;
                }

                if (hasNext) {
                    processTask();
                }
            }
        }
    }

    /**
     * Reports the count of valid reply packets, not a percentage.
     */
    private void updateTaskProgress(int progress) {
        if (this.poppedTask != null) {
            ArchonBLEJob task = poppedTask.job;
            if (task != null) {
                task.taskProgressUpdate(poppedTask, progress);
            }
        }
    }

    private boolean hasProcessingJob() {
        // True if any of the six jobs has its isProcessing flag set. didDisconnectDevice uses it
        // to decide whether a disconnect should fail the current task.
        return (pairDeviceJob.isProcessing || updatePersonalInfoJob.isProcessing ||
                updateCareRemindAlertJob.isProcessing || getBatteryLevelJob.isProcessing ||
                getDailySportsDataJob.isProcessing || syncBraceletJob.isProcessing);
    }
    /* endregion */


    /*
     * ============================================================
     * region didParseData Handling from different Job.
     * ============================================================
     */
    private void didGetSoftwareVersion(String softwareVersion) {
        ArchonDevice device = getArchonDevice();

        // The version is stored only when the paired device has a database row. The task completes
        // either way.
        if (device != null) {
            device.softwareVersion = softwareVersion;
            device.save();
        }

        this.didTaskCompleted(null, null);
    }

    private void didPairNewDevice(String deviceID) {
        ArchonDevice device = getArchonDevice();

        if (device != null) {
            // Both the device row and the personal info's active device take the new ID. Without a
            // device row, neither is changed.
            device.updateDeviceId(deviceID);

            PersonalInfo.getPersonInfo().updateActiveDeviceId(deviceID);
        }

        this.didTaskCompleted(null, null);
    }

    private void didDownloadSportsData(Map resultMap, boolean isEndOfData) {
        Integer sportsType = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_SPORTS_TYPE_KEY);
        Date date = (Date) resultMap.get(L28CBLEParser.BLE_PARSER_DATE_KEY);

        // Widens the download window, for example records at 08:00 then 09:30 give a start of
        // 08:00 and an end of 09:30.
        sportsStarttime = sportsStarttime.before(date)?sportsStarttime:date;
        sportsEndtime = sportsEndtime.after(date)?sportsEndtime:date;

        Integer steps = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_STEPS_KEY);
        Integer energy = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_ENERGY_KEY);
        Float calorie = (Float) resultMap.get(L28CBLEParser.BLE_PARSER_CALORIE_KEY);
        PersonalInfo pi = PersonalInfo.getPersonInfo();
        // Distance is derived from steps with gender and height, and the intensity class is
        // derived from whole calories and weight.
        int distance = (int)Util.getDistanceFrom(steps, pi.gender, pi.height);

        int strength = Util.getStrengthFrom(calorie.intValue(), pi.weight);
        // Exactly one bucket gets 10 when strength is 0, 1 or 2; for example strength 1 gives
        // medium 10 and the others 0. Any other strength leaves all three at 0.
        int lightStrENRGYSS = (strength == 0) ? 10 : 0;
        int mediumStrENRGYSS = (strength == 1) ? 10 : 0;
        int hardStrENRGYSS = (strength == 2) ? 10 : 0;
        int targetCalorie = Util.getTargetCalorie(pi.height, pi.weight, DateUtil.toBirthdayDate(pi.birthday),
                pi.gender, pi.physicalType);
        int offsetInMin = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();

        SportsData.newSportsData(steps, distance, calorie, targetCalorie, energy, date,
                sportsType, 0,
                lightStrENRGYSS, mediumStrENRGYSS, hardStrENRGYSS,
                offsetInMin);

        updateTaskProgress(didUpdateCharacteristicValueCount);
    }
    private void resetSportsStartEndTime(){
        // Start at now and end at epoch 0, so any real record date lowers the start and raises the
        // end. If no record arrives, start stays after end.
        sportsStarttime = new Date();
        sportsEndtime = new Date(0);
    }

    private void didFinishDownloadSportsData(){

        // The task is completed first so the queue can move on, then the summary is built from
        // copies of the window, and the window is reset for the next download.
        didTaskCompleted(null, null);
        processSportsSummary(new Date(sportsStarttime.getTime()),new Date(sportsEndtime.getTime()));
        resetSportsStartEndTime();
    }
    private void resetSleepStartEndTime(){
        sleepStarttime = new Date();
        sleepEndtime = new Date(0);
    }
    private void didFinishDownloadSleepData(){

        // Mirrors the sports path: complete the task, summarise the widened sleep window, reset
        // it.
        didTaskCompleted(null, null);
        processSleepSummary(new Date(sleepStarttime.getTime()),new Date(sleepEndtime.getTime()));
        resetSleepStartEndTime();

    }
    private void didDownloadSleepData(Map resultMap, boolean isEndOfData) {
        Boolean isSleepRecord = (Boolean) resultMap.get(L28CBLEParser.BLE_PARSER_IS_SLEEP_RECORD_KEY);

        if (isSleepRecord) { // Sleep record
            Date currentDate = (Date) resultMap.get(L28CBLEParser.BLE_PARSER_DATE_KEY);
            int tempRecordCount = this.tempSleepRecord.size();

            if (tempRecordCount > 0) {
                Map lastSavedData = this.tempSleepRecord.get(tempRecordCount - 1);
                Date lastSavedDate = (Date) lastSavedData.get(L28CBLEParser.BLE_PARSER_DATE_KEY);
                String debugMsg = " date : " + currentDate;

                // The gap to the previous record, in whole minutes, becomes that record's period;
                // for example 23:00 then 23:45 puts 45 on the 23:00 record. The newest record has
                // no period until a later record arrives.
                long sleepTimeInterval = (currentDate.getTime() - lastSavedDate.getTime()) / 60000;

                lastSavedData.put(L28CBLEParser.BLE_PARSER_SLEEP_PERIOD_KEY, sleepTimeInterval);
            }

            this.tempSleepRecord.add(resultMap);
        } else { // Summary
            // A summary closes the session made of every buffered record. With no buffered
            // records, sleepStartTime stays null and nothing is stored for this summary.
            Integer sleepQuality = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_SLEEP_QUALITY_KEY);
            Integer goToSleepDuration = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_GO_TO_SLEEP_DURATION_KEY);
            Integer wakeDuration = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_WAKE_DURATION_KEY);
            Integer shallowSleepDuration = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_SHALLOW_SLEEP_DURATION_KEY);
            Integer deepSleepDuration = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_DEEP_SLEEP_DURATION_KEY);
            Integer awakeCount = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_AWAKE_COUNT_KEY);
            Integer totalTime = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_TOTAL_TIME_KEY);
            SleepSummaryData sleepSummaryData = null;
            Date sleepStartTime = null;
            Date sleepEndTime = null;
            ArrayList<SleepRecordData> sleepRecordList = new ArrayList<>();

            for (Map r : this.tempSleepRecord) {
                sleepEndTime = (Date) r.get(L28CBLEParser.BLE_PARSER_DATE_KEY);
                Integer sleepType = (Integer) r.get(L28CBLEParser.BLE_PARSER_SLEEP_TYPE_KEY);
                Long sleepPeriod = (Long) r.get(L28CBLEParser.BLE_PARSER_SLEEP_PERIOD_KEY);

                // The first record's date is the session start, and the loop leaves sleepEndTime
                // at the last record's date. A record without a period, normally the last one,
                // gets 0.
                if (sleepStartTime == null) {
                    sleepStartTime = sleepEndTime;
                }

                String record = "new sleep record date : " + sleepEndTime + " record type : " + sleepType + " period :" + sleepPeriod;
                SleepRecordData sleepRecord =
                        SleepRecordData.newSleepRecordData(sleepEndTime, sleepType,
                                sleepPeriod == null ? 0 : sleepPeriod);

                sleepRecordList.add(sleepRecord);
            }

            // The buffer is cleared even when no summary gets saved, so records never carry over
            // into the next session.
            this.tempSleepRecord.clear();

            if(sleepEndTime==null){
                sleepEndTime = sleepStartTime;
            }

            // The local sleepStartTime and sleepEndTime bound this session, while the fields
            // sleepStarttime and sleepEndtime widen to cover the whole download.
            if (sleepStartTime != null) {
                sleepStarttime = (sleepStarttime.before(sleepStartTime))? sleepStarttime : sleepStartTime;
                sleepEndtime = (sleepEndtime.after(sleepEndTime))?sleepEndtime:sleepEndTime;
                // Summaries overlapping this session are deleted before the new one is created, so
                // a re-download replaces data rather than duplicating it.
                SleepSummaryData.deleteOverlapSessionData(sleepStartTime, sleepEndTime);

                String debugMsg = "create sleep summary data - sleepstarttime : " + sleepStartTime
                        + ", sleependtime : " + sleepEndTime
                        + ",sleepQuality : " + sleepQuality
                        + ", goToSleepDuration : " + goToSleepDuration
                        + ", wakeDuration : " + wakeDuration
                        + ", shallowSleepDuration : " + shallowSleepDuration
                        + ", deepSleepDuration : " + deepSleepDuration
                        + ", awakeCount : " + awakeCount
                        + ", totalTime : " + totalTime;

                sleepSummaryData = SleepSummaryData.newSessionSleepSummaryData(sleepStartTime, sleepEndTime, sleepQuality, goToSleepDuration,
                        wakeDuration, shallowSleepDuration, deepSleepDuration,
                        awakeCount, totalTime, SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute());

                // Every record of the session is linked to the new summary before it is saved.
                for (SleepRecordData r : sleepRecordList) {
                    r.summaryData = sleepSummaryData;
                    r.save();
                }
            }
        }

        updateTaskProgress(didUpdateCharacteristicValueCount);

    }
    private void didDownloadDailySportsData(Map resultMap) {
        Integer steps = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_STEPS_KEY);
        Integer energy = (Integer) resultMap.get(L28CBLEParser.BLE_PARSER_ENERGY_KEY);
        Float calorie = (Float) resultMap.get(L28CBLEParser.BLE_PARSER_CALORIE_KEY);
        PersonalInfo pi = PersonalInfo.getPersonInfo();
        int distance = (int)Util.getDistanceFrom(steps, pi.gender, pi.height);
        int targetCalorie = Util.getTargetCalorie(pi.height, pi.weight, DateUtil.toBirthdayDate(pi.birthday),
                pi.gender, pi.physicalType);
        // The record is always dated at the start of today, whatever the bracelet's own time, so
        // each poll refers to today's totals.
        Date now = new Date();
        Date todayStartTime = DateUtil.getStartOfTheDay(now);

        // Only update today's data
        SportsData todaySportsData =
                SportsData.newSportsData(steps, distance, calorie, targetCalorie, energy, todayStartTime,
                        0, 7,
                        0, 0, 0,
                        SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute());

        String debugStr = String.format("didDownloadDailySportsData - steps : %d, calorie : %.2f", steps, calorie);

        // The created SportsData is the task's result, and this single packet ends the task.
        didTaskCompleted(todaySportsData, null);
    }
    /* endregion */

    @Override
    public UpdatePersonalInfoJob getUpdatePersonalInfoJob() {
        return this.updatePersonalInfoJob;
    }

    @Override
    public PairDeviceJob getPairDeviceJob() {
        return this.pairDeviceJob;
    }

    @Override
    public UpdateCareRemindAlertJob getUpdateCareRemindAlertJob() {
        return this.updateCareRemindAlertJob;
    }

    @Override
    public GetBatteryLevelJob getGetBatteryLevelJob() {
        return this.getBatteryLevelJob;
    }

    /**
     * This manager provides no notification or upgrade jobs. These getters return null, so callers
     * have to handle a missing job.
     */
    @Override
    public UpdateNotificationsWithMessageJob getUpdateNotificationIncomingCallJob() {
        return null;
    }

    @Override
    public UpdateNotificationsWithMessageJob getUpdateNotificationMissedCallJob() {
        return null;
    }

    @Override
    public UpdateNotificationsJob getUpdateNotificationPickedUpCallJob() {
        return null;
    }

    @Override
    public UpdateNotificationsWithDetailsJob getUpdateNotificationEmailJob() {
        return null;
    }

    @Override
    public UpdateNotificationsWithDetailsJob getUpdateNotificationScheduleJob() {
        return null;
    }

    @Override
    public UpdateNotificationsWithDetailsJob getUpdateNotificationSocialJob() {
        return null;
    }

    @Override
    public UpdateNotificationSMSJob getUpdateNotificationSMSJob() {
        return null;
    }

    @Override
    public SyncBraceletJob getSyncBraceletJob() {
        return this.syncBraceletJob;
    }

    @Override
    public UpdateNotificationSettingsJob getUpdateNotificationSettingsJob() {
        return null;
    }

    @Override
    public UpdateNotificationSocialDetailJob getUpdateNotificationSocialDetailJob() {
        return null;
    }

    @Override
    public UpgradeJob getUpgradeJob() {
        return null;
    }

    /**
     * Rebuilds the school star awards for the 14 days ending on the sync day. It returns at once
     * for users who are not school users.
     */
    private void processAwardData(Date syncTime) {
        if (!DataManager.getDataManager().isArchonSchoolUser()) {
            return;
        }

        int originalTotalStars = SchoolAward.getTotalStars();

        LocalDateTime localdate = LocalDateTime.fromDateFields(syncTime).withTime(0,0,0,0);

        // Recalculate the awards of the last 14 days
        for (LocalDateTime i = localdate.minusDays(13); i.isBefore(localdate) || i.isEqual(localdate); i = i.plusDays(1)) {
            LocalDateTime startTime = i.withTime(0,0,0,0);
            LocalDateTime endTime = i.withTime(23,59,59,999);
            Date sDate = startTime.toDate();
            Date eDate = endTime.toDate();

            SchoolAward yesterdayAward = SchoolAward.getSchoolAward(startTime.minusDays(1).toDate());
            int yesterdayTotalStars = 0;

            if (yesterdayAward != null) {
                yesterdayTotalStars = yesterdayAward.totalStars;
            }

            // Stars per day: exercise if a sport-mode session starts that day, steps if the total
            // is over 8000, and activity if summed mediumIntensity is over 60. For example 9000
            // steps, no session and 30 minutes give one star.
            int exerciseStars = SportsSession.getSportModeSportsSessionStartWithTime(sDate, eDate)!=null?1:0;
            List<HeartrateData> hrList = HeartrateData.heartrateData(sDate, eDate);
            boolean hasHeartRateData = (hrList != null && !hrList.isEmpty());

            int totalSteps = 0;
            int totalActivityInMin = 0;

            for (SportsData data : SportsData.getDailyData(sDate, eDate)) {
                totalSteps += data.steps;
                totalActivityInMin += data.mediumIntensity;
            }

            int stepStars = (totalSteps > 8000) ? 1:0;
            int mvpaStars = (totalActivityInMin > 60) ? 1:0;
            boolean isEffectiveDay = totalSteps>0;

            SchoolAward award = SchoolAward.getSchoolAward(sDate);

            if (award == null) {
                award = new SchoolAward();
                award.user = User.getUser();
                award.awardDate = sDate;
                award.stepStars = stepStars;
                award.exerciseStars = exerciseStars;
                award.mvpaStars = mvpaStars;
                // Totals are cumulative: the previous day's total plus today's stars, for example
                // 5 + 1 = 6.
                award.totalStars = yesterdayTotalStars + stepStars + exerciseStars + mvpaStars;
                award.isEffectiveDay = isEffectiveDay;
                award.syncState = 0;
                award.updatedAt = new Date();
                award.createdAt = new Date();
                award.save();

                String debug = "processAwardData new award: " + award;
            } else {
                // An existing award is rewritten only when its stars changed, it newly became an
                // effective day, or the cumulative total would grow. Math.max means the stored
                // total never goes down.
                if (award.stepStars != stepStars
                        || award.exerciseStars != exerciseStars
                        || award.mvpaStars != mvpaStars
                        || !award.isEffectiveDay && isEffectiveDay
                        || yesterdayTotalStars + stepStars + exerciseStars + mvpaStars > award.totalStars) {
                    award.stepStars = stepStars;
                    award.exerciseStars = exerciseStars;
                    award.mvpaStars = mvpaStars;
                    award.totalStars = Math.max(award.totalStars, yesterdayTotalStars + stepStars + exerciseStars + mvpaStars);
                    award.isEffectiveDay = isEffectiveDay;
                    award.syncState = 0;
                    award.updatedAt = new Date();
                    award.save();
                }
                String debug = "processAwardData existing award: " + award;
            }
        }

        int newTotalStars = SchoolAward.getTotalStars();

        // The award screen is flagged and requested only when the overall star count grew.
        if (originalTotalStars < newTotalStars) {
            SharePreferenceManager.setShouldShowAwardActivity(true);
            Util.getEventBus().post(new CommonEvents.StartAwardActivityEvent());
        }
    }

    /**
     * Each job comes from a public factory method, so a subclass can supply its own job types.
     * These run inside the constructor.
     */
    private void initializeJobs() {
        pairDeviceJob = createPairDeviceJob();
        updatePersonalInfoJob = createUpdatePersonalInfoJob();
        updateCareRemindAlertJob = createUpdateCareRemindAlertJob();
        getBatteryLevelJob = createGetBatteryLevelJob();
        getDailySportsDataJob = createGetDailySportsDataJob();
        syncBraceletJob = createSyncBraceletJob();
    }

    public L28CPairDeviceJob createPairDeviceJob() {
        return new L28CPairDeviceJob(this);
    }

    public L28CUpdatePersonalInfoJob createUpdatePersonalInfoJob() {
        return new L28CUpdatePersonalInfoJob(this);
    }

    public L28CUpdateCareRemindAlertJob createUpdateCareRemindAlertJob() {
        return new L28CUpdateCareRemindAlertJob(this);
    }

    public L28CGetBatteryLevelJob createGetBatteryLevelJob() {
        return new L28CGetBatteryLevelJob(this);
    }

    public L28CGetDailySportsDataJob createGetDailySportsDataJob() {
        return new L28CGetDailySportsDataJob(this);
    }

    public L28CSyncBraceletJob createSyncBraceletJob() {
        return new L28CSyncBraceletJob(this);
    }

    /**
     * Exposes the same instance that readJobDataRunnable polls during jog reading.
     */
    public GetDailySportsDataJob getGetDailySportsDataJob() {
        return this.getDailySportsDataJob;
    }
}
