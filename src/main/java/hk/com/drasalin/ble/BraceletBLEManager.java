/*
 * Defines the common contract for bracelet managers: queueing tasks, connection and jog-data
 * state, the BLE delegate callbacks and getters for every job type. Subclasses supply all of that.
 * The shared code handles three things. It decides whether this manager's paired device is the
 * app's active device. It reconnects only in that case. It runs sleep and sports summary
 * processing on a single background thread.
 */
package hk.com.drasalin.ble;

import androidx.annotation.NonNull;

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
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.model.DataManager;
import hk.teldato.ble.ILBLECharacteristic;
import hk.teldato.ble.ILBLEDevice;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BraceletBLEManager {

    /**
     * Declared for subclasses and not read in this class; no unit is given in this code.
     */
    protected static final long READ_JOG_DATA_INTERVAL = 1000;

    /**
     * Event object carrying only the connection state as a boolean.
     */
    public static class BraceletConnectionStatusEvent {
        public boolean isConnected;
        public BraceletConnectionStatusEvent(boolean isConnected) {
            this.isConnected = isConnected;
        }
    }

    /**
     * Callback for work that can only run once a manager is available, receiving that manager.
     */
    public interface ConnectionStatusListener {
        void doConnectionRequiredTask(@NonNull BraceletBLEManager manager);
    }

    /**
     * Checked exceptions that let callers tell apart a communication failure, Bluetooth being
     * disabled and a rejected command; each only carries an optional message.
     */
    public static class BLECommunicationException extends Exception {
        public BLECommunicationException(String message) {
            super(message);
        }
    }

    public static class BLEDisabledException extends Exception {
        public BLEDisabledException() {

        }

        public BLEDisabledException(String message) {
            super(message);
        }
    }

    public static class CommandFailureException extends Exception {
        public CommandFailureException(String message) {
            super(message);
        }
    }

    private static final String TAG = "BraceletBLEManager";

    /**
     * Starts false in the constructor; only subclasses change it.
     */
    protected boolean isJogging;

    /**
     * Must be set before isActiveDevice is called with an active device present, because equals is
     * called on it directly.
     */
    public String pairedArchonDeviceMacAddress;

    /**
     * A fixed pool of one thread, so summary jobs run one at a time in the order they were
     * submitted, off the caller's thread.
     */
    ExecutorService processSummaryService;

    /**
     * Compares MAC strings exactly, so a difference in letter case counts as another device; with
     * no active device it returns false.
     */
    public boolean isActiveDevice() {
        ArchonDevice activeArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
        if (activeArchonDevice != null) {
            String currentMacAddress = activeArchonDevice.macAddress;
            return pairedArchonDeviceMacAddress.equals(currentMacAddress);
        } else {
            return false;
        }
    }

    /**
     * Returns at once; DataManager processes the range later on the summary thread, after any
     * earlier sleep or sports job.
     */
    public void processSleepSummary(final Date startDate, final Date endDate) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DataManager.getDataManager().processSleepSummaryData(startDate, endDate);
            }
        };

        processSummaryService.submit(runnable);
    }

    /**
     * Shares the sleep summary's executor, so a sports job submitted after a sleep job waits for
     * it to finish.
     */
    public void processSportsSummary(final Date startDate, final Date endDate) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DataManager.getDataManager().processSportsSummaryData(startDate, endDate);
            }
        };

        processSummaryService.submit(runnable);
    }

    /**
     * Creates the executor here, so every subclass constructor gets a ready summary thread through
     * super().
     */
    public BraceletBLEManager()
    {
        isJogging = false;
        processSummaryService = Executors.newFixedThreadPool(1);
    }

    /**
     * Subclasses queue the task for sending; jobs call this to start their command sequences.
     */
    public abstract void pushTask(@NonNull ArchonBLETask task);
    public abstract ArchonBLETaskList getTaskList();

    public abstract boolean isProcessing();

    public abstract boolean isDeviceConnected();

    /**
     * Start and stop manage a polling cycle for jog data, and isReadingJogData reports it.
     */
    public abstract void startReadingJogData();
    public abstract void stopReadingJogData();

    public abstract boolean isReadingJogData();

    public abstract void  sendEnterOTAModeCommand();

    public abstract void  unpairDevice();

    public abstract void cancelDeviceSync();

    public abstract int getDeviceType();

    public abstract void handleLogin(boolean isMale, String age);

    public abstract void handleLogout();

    public abstract void setIsReadingJogData(boolean isReadingJogData);

    // Delegate methods

    public abstract void didDiscoverDevice(@NonNull ILBLEDevice leDevice);
    public abstract void didBtStatusEnabled();
    public abstract void didBtStatusDisabled();
    /**
     * The BLE layer invokes these callbacks; subclasses react to connection, discovery, read and
     * write, parsing and error events.
     */
    public abstract void didConnectDevice(@NonNull ILBLEDevice leDevice);
    public abstract void didDisconnectDevice(@NonNull ILBLEDevice leDevice);
    public abstract void didDeviceReadWriteReady(@NonNull ILBLEDevice leDevice, @NonNull ILBLECharacteristic leCharacteristic);
    public abstract void didParseData(int type, @NonNull Map<String,Object> data, boolean isResponse);
    public abstract void didErrorOccured(@NonNull ILBLEDevice leDevice, int errorcode);
    public abstract void didReadValueForCharacteristic(@NonNull ILBLEDevice leDevice, @NonNull ILBLECharacteristic leCharacteristic);
    public abstract void didWriteValueForCharacteristic(@NonNull ILBLEDevice leDevice, @NonNull ILBLECharacteristic leCharacteristic);
    public abstract void didValueOfCharacteristicChanged(@NonNull ILBLEDevice leDevice, @NonNull ILBLECharacteristic leCharacteristic);


    // Job
    public abstract PairDeviceJob getPairDeviceJob();
    /**
     * Each getter returns the subclass's instance of a job. Notification variants share the job
     * classes with details or a message.
     */
    public abstract GetBatteryLevelJob getGetBatteryLevelJob();
    public abstract SyncBraceletJob getSyncBraceletJob();
    public abstract UpdateNotificationSocialDetailJob getUpdateNotificationSocialDetailJob();
    public abstract UpdateNotificationSettingsJob getUpdateNotificationSettingsJob();
    public abstract UpdateNotificationsJob getUpdateNotificationPickedUpCallJob();
    public abstract UpdateNotificationSMSJob getUpdateNotificationSMSJob();
    public abstract UpdateNotificationsWithDetailsJob getUpdateNotificationEmailJob();
    public abstract UpdateNotificationsWithDetailsJob getUpdateNotificationSocialJob();
    public abstract UpdateNotificationsWithDetailsJob getUpdateNotificationScheduleJob();
    public abstract UpdateNotificationsWithMessageJob getUpdateNotificationIncomingCallJob();
    public abstract UpdateNotificationsWithMessageJob getUpdateNotificationMissedCallJob();
    public abstract UpdatePersonalInfoJob getUpdatePersonalInfoJob();
    public abstract UpdateCareRemindAlertJob getUpdateCareRemindAlertJob();
    public abstract UpgradeJob getUpgradeJob();

    /**
     * Reconnects only when a paired address exists and it matches the active device. The null
     * check comes first because isActiveDevice calls equals on the address.
     */
    public void tryToReconnect() {
        if (pairedArchonDeviceMacAddress != null) {
            if (isActiveDevice()) {
                ArchonBLE.getInstance().connectDevice(pairedArchonDeviceMacAddress);
            }
        }
    }
}
