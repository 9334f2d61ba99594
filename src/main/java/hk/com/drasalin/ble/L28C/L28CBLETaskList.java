/*
 * Wraps each frame from L28CBLEProfile in a new ArchonBLETask, with one factory method per device
 * request, for jobs to queue on the manager. Every call builds a fresh frame and a fresh task, so
 * no task object is shared between jobs or runs. A job such as L28CGetBatteryLevelJob sets the
 * task's job field and pushes it with manager.pushTask. The list itself is a lazily created shared
 * instance.
 */
package hk.com.drasalin.ble.L28C;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.ArchonBLETaskList;

import java.util.Date;

public class L28CBLETaskList extends ArchonBLETaskList {
    private static L28CBLETaskList instance = null;

    /**
     * Uses the same double-checked lazy creation as L28CBLEProfile.getInstance.
     */
    public static L28CBLETaskList getInstance() {
        if (instance == null) {
            synchronized (L28CBLETaskList.class) {
                if (instance == null) {
                    instance = new L28CBLETaskList();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the command 15 frame, which the profile names as electricity power level.
     */
    public ArchonBLETask taskForGettingBatteryLevel() {
        byte[] data = L28CBLEProfile.getInstance().dataForGettingElectricityPowerLevel();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingDeviceId() {
        byte[] data = L28CBLEProfile.getInstance().dataForGettingDeviceId();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingSoftwareVersion() {
        byte[] data = L28CBLEProfile.getInstance().dataForGettingSoftwareVersion();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingDailySportsData() {
        byte[] data = L28CBLEProfile.getInstance().dataForGettingDailySportsData();
        return new ArchonBLETask(data);
    }

    /**
     * Passes values through unchanged; the month shift, weight scaling and one-byte limits are
     * applied in the profile.
     */
    public ArchonBLETask taskForInitializingUserInfo(int sex, Date birthday, int height, int weight) {
        byte[] data = L28CBLEProfile.getInstance().dataForInitializingUserInfo(sex, birthday, height, weight);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForSettingUserInfo(int height, int weight) {
        byte[] data = L28CBLEProfile.getInstance().dataForSettingUserInfo(height, weight);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForSettingTargetSteps(int targetSteps) {
        byte[] data = L28CBLEProfile.getInstance().dataForSettingTargetSteps(targetSteps);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForSettingManualClearData() {
        byte[] data = L28CBLEProfile.getInstance().dataForSettingManualClearData();
        return new ArchonBLETask(data);
    }

    /**
     * The profile splits the date into default-time-zone calendar fields, so the band gets local
     * wall-clock time.
     */
    public ArchonBLETask taskForSettingDateTime(Date dateTime) {
        byte[] data = L28CBLEProfile.getInstance().dataForSettingDateTime(dateTime);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForSettingRemindAlert(int hour, int min, int repeat) {
        byte[] data = L28CBLEProfile.getInstance().dataForSettingRemindAlert(hour, min, repeat);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingAllRemindAlerts() {
        byte[] data = L28CBLEProfile.getInstance().dataForDeletingAllRemindAlerts();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingSportsData() {
        byte[] data = L28CBLEProfile.getInstance().dataForDownloadingSportsData();
        return new ArchonBLETask(data);
    }

    /**
     * Its answers come through parser case 49, while the count request below is answered through
     * case 48.
     */
    public ArchonBLETask taskForDownloadSleepData() {
        byte[] data = L28CBLEProfile.getInstance().dataForDownloadingSleepData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingSleepDataCount() {
        byte[] data = L28CBLEProfile.getInstance().dataForGettingSleepDataCount();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingSleepData() {
        byte[] data = L28CBLEProfile.getInstance().dataForDeletingSleepData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingSportsDataCount() {
        byte[] data = L28CBLEProfile.getInstance().dataForGettingSportsDataCount();
        return new ArchonBLETask(data);
    }

    /**
     * Sends command 50 with sub-byte 1.
     */
    public ArchonBLETask taskForDeletingSportsData() {
        byte[] data = L28CBLEProfile.getInstance().dataForDeletingSportsData();
        return new ArchonBLETask(data);
    }
}
