/*
 * Builds the command tasks for the L28H device. Each method asks the L28HBLEProfile singleton for
 * the command's byte payload and wraps it in a new ArchonBLETask. Nothing is sent from here: the
 * jobs set each task's job field and hand the task to their manager's pushTask. Every call makes a
 * fresh task, so a job can hold several tasks of the same kind. The class is a lazily created
 * singleton shared by the L28H jobs, and it keeps no state of its own.
 */
package hk.com.drasalin.ble.L28H;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.ArchonBLETaskList;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class L28HBLETaskList extends ArchonBLETaskList {
    /**
     * Single shared instance, null until the first getInstance call.
     */
    private static L28HBLETaskList instance;

    /**
     * Checks for null once without the lock so that later calls skip synchronization. It checks
     * again inside the class lock so that two threads racing on the first call create only one
     * instance.
     */
    public static L28HBLETaskList getInstance() {
        if(instance==null) {
            synchronized (L28HBLETaskList.class) {
                if(instance==null) {
                    instance = new L28HBLETaskList();
                }
            }
        }
        return instance;
    }

    /**
     * Sends gender, birthday, height and weight as a normal update. The pair job uses this method
     * when shouldClearData is false and taskForInitializingUserInfo when it is true.
     */
    public ArchonBLETask taskForSettingUserInfo(int gender, Date birthday, int height, int weight) {
        byte[] data = L28HBLEProfile.getInstance().dataForSettingUserInfo(gender, birthday, height, weight);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForInitializingUserInfo(int gender, Date birthday, int height, int weight) {
        byte[] data = L28HBLEProfile.getInstance().dataForInitializingUserInfo(gender, birthday, height, weight);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * The payload is built from the given date when the task is created, so a task that waits in a
     * list carries an old time. For that reason the pair job rebuilds this task just before
     * sending it.
     */
    public ArchonBLETask taskForSettingDateTime(Date date) {
        byte[] data = L28HBLEProfile.getInstance().dataForSettingDateTime(date);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForGettingSoftwareVersion() {
        byte[] data = L28HBLEProfile.getInstance().dataForGettingSoftwareVersion();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForGettingDeviceId() {
        byte[] data = L28HBLEProfile.getInstance().dataForGettingDeviceId();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }


    public ArchonBLETask taskForNotifyingSocial(int type) {
        byte[] data = L28HBLEProfile.getInstance().dataForNotifyingSocial(type);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForNotifyingSchedule(int type) {
        byte[] data = L28HBLEProfile.getInstance().dataForNotifyingSchedule(type);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * The caller text is encoded inside the profile. Its UnsupportedEncodingException passes
     * straight up to whoever calls this method, and the same holds for the other string-taking
     * notification methods below.
     */
    public ArchonBLETask taskForNotifyingIncomingCall(String caller) throws UnsupportedEncodingException {
        byte[] data = L28HBLEProfile.getInstance().dataForNotifyingIncomingCall(caller);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForNotifyingMissedCall(String caller) throws UnsupportedEncodingException {
        byte[] data = L28HBLEProfile.getInstance().dataForNotifyingMissedCall(caller);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * The pair job builds one of these with fixed sender and message text as its final step, and
     * catches the encoding exception itself.
     */
    public ArchonBLETask taskForNotifyingSMS(String sender, String msg) throws UnsupportedEncodingException {
        byte[] data = L28HBLEProfile.getInstance().dataForNotifyingSMS(sender, msg);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForNotifyingSocialDetail(String app, String content) throws UnsupportedEncodingException {
        byte[] data = L28HBLEProfile.getInstance().dataForNotifyingSocialDetail(app, content);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForNotifyingEmail(int emailType) {
        byte[] data = L28HBLEProfile.getInstance().dataForNotifyingEmail(emailType);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForSettingManualClearData() {
        byte[] data = L28HBLEProfile.getInstance().dataForSettingManualClearData();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForDeletingSportsData() {
        byte[] data = L28HBLEProfile.getInstance().dataForDeletingSportsData();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForDeletingSleepData() {
        byte[] data = L28HBLEProfile.getInstance().dataForDeletingSleepData();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForClearingDisplay() {
        byte[] data = L28HBLEProfile.getInstance().dataForClearingDisplay();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * The pair job queues this ahead of the reminder tasks it builds from the enabled CareRemind
     * rows.
     */
    public ArchonBLETask taskForDeletingAllRemindAlerts() {
        byte[] data = L28HBLEProfile.getInstance().dataForDeletingAllRemindAlerts();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForGettingSleepingStatus() {
        byte[] data = L28HBLEProfile.getInstance().dataForGettingSleepingStatus();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForGettingSleepDataCount() {
        byte[] data = L28HBLEProfile.getInstance().dataForGettingSleepDataCount();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForGettingSportsDataCount() {
        byte[] data = L28HBLEProfile.getInstance().dataForGettingSportsDataCount();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * This method's name says Download rather than Downloading, but it calls the profile's
     * dataForDownloadingSleepData. It is the sleep counterpart of taskForDownloadingSportsData.
     */
    public ArchonBLETask taskForDownloadSleepData() {
        byte[] data = L28HBLEProfile.getInstance().dataForDownloadingSleepData();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForDownloadingSportsData() {
        byte[] data = L28HBLEProfile.getInstance().dataForDownloadingSportsData();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * The pair job passes the phone's own 24-hour setting, read through Android's DateFormat.
     */
    public ArchonBLETask taskForSettingHourFormat(boolean used24HourFormat) {
        byte[] data = L28HBLEProfile.getInstance().dataForSettingHourFormat(used24HourFormat);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * The pair job converts the stored auto-sleep start and end times with
     * DateUtil.toCareRemindDate before calling this.
     */
    public ArchonBLETask taskForSettingAutoSleepPeriod(Date from, Date to) {
        byte[] data = L28HBLEProfile.getInstance().dataForSettingAutoSleepPeriod(from, to);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * Takes a value whose options are already combined. The pair job computes it with
     * Util.calcBleNotificationOptions from the stored notification settings and the manager's
     * device type.
     */
    public ArchonBLETask taskForNotificationOptions(int type) {
        byte[] data = L28HBLEProfile.getInstance().dataForNotificationOptions(type);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * Parameters arrive in the order type, hour, minute, but the profile takes hour, minute, type,
     * so the order is swapped on the way through. Keep both in step if either signature changes.
     */
    public ArchonBLETask taskForSettingRemindAlert(int type, int hour, int minute) {
        byte[] data = L28HBLEProfile.getInstance().dataForSettingRemindAlert(hour, minute, type);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * This is the sole task of L28HGetBatteryLevelJob, which reads an Integer result as the
     * battery level.
     */
    public ArchonBLETask taskForGettingElectricityPowerLevel() {
        byte[] data = L28HBLEProfile.getInstance().dataForGettingElectricityPowerLevel();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForUpgrade() {
        byte[] data = L28HBLEProfile.getInstance().dataForUpgrade();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * Called by L28HReadJogDataJob. The profile method it uses is named
     * dataForGettingJoggingReading.
     */
    public ArchonBLETask taskForGettingJogReading() {
        byte[] data = L28HBLEProfile.getInstance().dataForGettingJoggingReading();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    /**
     * This is the sole task of L28HGetDailySportsDataJob, which casts the task's result to
     * SportsData.
     */
    public ArchonBLETask taskForGettingDailySportsData() {
        byte[] data = L28HBLEProfile.getInstance().dataForGettingDailySportsData();
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

    public ArchonBLETask taskForSettingTargetSteps(int targetSteps) {
        byte[] data = L28HBLEProfile.getInstance().dataForSettingTargetSteps(targetSteps);
        ArchonBLETask task = new ArchonBLETask(data);
        return task;
    }

}
