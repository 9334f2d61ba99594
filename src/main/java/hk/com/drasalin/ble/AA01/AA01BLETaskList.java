/*
 * Builds the command tasks for the AA01 device. Each public method asks the AA01BLEProfile
 * singleton for the byte payload of one command, passing its arguments through in the same order,
 * and wraps those bytes in a new ArchonBLETask. No state is kept between calls; the only shared
 * state is the lazily created instance. The returned task has no job attached, so the jobs in this
 * package set task.job themselves before handing the task to the manager's pushTask.
 */
package hk.com.drasalin.ble.AA01;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.ArchonBLETaskList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AA01BLETaskList extends ArchonBLETaskList {

    /**
     * Single shared instance, created on the first call to getInstance and returned by every later
     * call; nothing in this class clears it.
     */
    private static AA01BLETaskList instance;

    // lazy initialize
    public static AA01BLETaskList getInstance() {
        // This unlocked check lets calls after creation return at once without taking the class
        // lock, so only the first callers contend for it.
        if (instance == null) {
            synchronized (AA01BLETaskList.class) {
                // Checked again under the lock so that a thread that waited while another thread
                // created the instance returns that instance instead of building a second one.
                if (instance == null) {
                    instance = new AA01BLETaskList();
                }
            }
        }
        return instance;
    }

    private List<ArchonBLETask> generateTasksForCRCCheck(byte[] data) {
        List<ArchonBLETask> tasks = new ArrayList<>();
        return tasks;
    }

    /**
     * All five arguments reach dataForBasicParams unchanged and in this order; the task carries
     * whatever bytes the profile encodes from them.
     */
    public ArchonBLETask taskForBasicParams(boolean lift, int control, boolean navi, int take, int run) {
        byte[] data = AA01BLEProfile.getInstance().dataForBasicParams(lift, control, navi, take, run);
        return new ArchonBLETask(data);
    }

    /**
     * num is forwarded untouched to dataForDeleteRemindAlert; nothing here checks its range.
     */
    public ArchonBLETask taskForDeleteRemindAlert(int num) {
        byte[] data = AA01BLEProfile.getInstance().dataForDeleteRemindAlert(num);
        return new ArchonBLETask(data);
    }

    /**
     * This delete task and the others down to taskForDeletingSportsSession take no arguments. Each
     * call still builds a fresh ArchonBLETask, so two jobs never share one task object even when
     * they ask for the same command.
     */
    public ArchonBLETask taskForDeletingAutoHrvData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDeletingAutoHrvData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingHeartrateData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDeletingHeartrateData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingHrvData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDeletingHrvData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingSingleHeartrateData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDeletingSingleHeartrateData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingSleepData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDeletingSleepData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingSpo2Data() {
        byte[] data = AA01BLEProfile.getInstance().dataForDeletingSpo2Data();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingSportsData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDeletingSportsData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingSportsSession() {
        byte[] data = AA01BLEProfile.getInstance().dataForDeletingSportsSession();
        return new ArchonBLETask(data);
    }

    /**
     * The download tasks are named taskForDownload..., but they call the profile's
     * dataForDownloading... methods; use that mapping when looking for the matching encoder.
     */
    public ArchonBLETask taskForDownloadAutoHrvData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingAutoHrvData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadHeartrateData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingHeartrateData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadHrvData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingHrvData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadSingleHeartrateData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingSingleHeartrateData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadSleepData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingSleepData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadSpo2Data() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingSpo2Data();
        return new ArchonBLETask(data);
    }

    /**
     * The Additional variants call separate profile encoders from the plain download tasks, so the
     * plain and Additional tasks for one data kind carry payloads from two different profile
     * methods.
     */
    public ArchonBLETask taskForDownloadingAdditionalAutoHrvData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingAdditionalAutoHrvData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingAdditionalHeartrateData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingAdditionalHeartrateData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingAdditionalHrvData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingAdditionalHrvData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingAdditionalSingleHeartrateData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingAdditionalSingleHeartrateData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingAdditionalSleepData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingAdditionalSleepData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingAdditionalSpo2Data() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingAdditionalSpo2Data();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingAdditionalSportsData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingAdditionalSportsData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingAdditionalSportsSession() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingAdditionalSportsSession();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingSportsData() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingSportsData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingSportsSession() {
        byte[] data = AA01BLEProfile.getInstance().dataForDownloadingSportsSession();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingDailySportsData() {
        byte[] data = AA01BLEProfile.getInstance().dataForGettingDailySportsData();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingDateTime() {
        byte[] data = AA01BLEProfile.getInstance().dataForGettingDateTime();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingDeviceId() {
        byte[] data = AA01BLEProfile.getInstance().dataForGettingDeviceId();
        return new ArchonBLETask(data);
    }

    /**
     * AA01GetBatteryLevelJob reads an Integer result from this task when it completes. How the
     * reply becomes that Integer is not decided in this class.
     */
    public ArchonBLETask taskForGettingElectricityPowerLevel() {
        byte[] data = AA01BLEProfile.getInstance().dataForGettingElectricityPowerLevel();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingSoftwareVersion() {
        byte[] data = AA01BLEProfile.getInstance().dataForGettingSoftwareVersion();
        return new ArchonBLETask(data);
    }

    /**
     * action and time go straight to dataForHeartrateMeasureAction, in that order and with no
     * checks here.
     */
    public ArchonBLETask taskForHeartrateMeasureAction(int action, int time) {
        byte[] data = AA01BLEProfile.getInstance().dataForHeartrateMeasureAction(action, time);
        return new ArchonBLETask(data);
    }

    /**
     * The two floats are handed to the profile method as they are; this class does no rounding or
     * scaling.
     */
    public ArchonBLETask taskForHeartrateMeasureActionResponse(float sys, float dia) {
        byte[] data = AA01BLEProfile.getInstance().dataForHeartrateMeasureActionResponse(sys, dia);
        return new ArchonBLETask(data);
    }

    /**
     * The heart-rate, HRV and SpO2 setting tasks share the same five-argument shape: state,
     * duration, interval, timeStart, timeEnd. The time strings are forwarded exactly as given, and
     * this class does not check their format.
     */
    public ArchonBLETask taskForHeartrateSetting(boolean state, int duration, int interval, String timeStart, String timeEnd) {
        byte[] data = AA01BLEProfile.getInstance().dataForHeartrateSetting(state, duration, interval, timeStart, timeEnd);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForHrvSetting(boolean state, int duration, int interval, String timeStart, String timeEnd) {
        byte[] data = AA01BLEProfile.getInstance().dataForHrvSetting(state, duration, interval, timeStart, timeEnd);
        return new ArchonBLETask(data);
    }

    /**
     * alertNum and msg are forwarded unchanged. Nothing here trims msg or checks it for null, so a
     * null message reaches the profile.
     */
    public ArchonBLETask taskForNotification(int alertNum, String msg) {
        byte[] data = AA01BLEProfile.getInstance().dataForNotification(alertNum, msg);
        return new ArchonBLETask(data);
    }

    /**
     * One boolean chooses between starting and stopping this mode. The camera mode, by contrast,
     * has separate start and stop tasks.
     */
    public ArchonBLETask taskForRealtimeDataMode(boolean start) {
        byte[] data = AA01BLEProfile.getInstance().dataForRealtimeDataMode(start);
        return new ArchonBLETask(data);
    }

    /**
     * This task is named a check, but its payload comes from dataForResourceRequest. The start and
     * end addresses are raw byte arrays of whatever length the caller supplies.
     */
    public ArchonBLETask taskForResourceCheck(byte[] startAddress, byte[] endAddress) {
        byte[] data = AA01BLEProfile.getInstance().dataForResourceRequest(startAddress, endAddress);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForScreenSleepTimer(int timer) {
        byte[] data = AA01BLEProfile.getInstance().dataForScreenSleepTimer(timer);
        return new ArchonBLETask(data);
    }

    /**
     * Unlike the measurement settings, this one takes no interval: only the switch, a duration,
     * and the start and end time strings.
     */
    public ArchonBLETask taskForSedentaryReminder(boolean switchFlag, int duration, String timeStart, String timeEnd) {
        byte[] data = AA01BLEProfile.getInstance().dataForSedentaryReminder(switchFlag, duration, timeStart, timeEnd);
        return new ArchonBLETask(data);
    }

    /**
     * The Date goes to dataForSettingDateTime as given; a null Date is not caught here.
     */
    public ArchonBLETask taskForSettingDateTime(Date current) {
        byte[] data = AA01BLEProfile.getInstance().dataForSettingDateTime(current);
        return new ArchonBLETask(data);
    }

    /**
     * The parameter order is hour, min, repeat, second, year, day, and the profile receives them
     * in exactly that order. Callers must follow this order rather than a natural date order.
     */
    public ArchonBLETask taskForSettingRemindAlert(int hour, int min, int repeat, int second, int year, int day) {
        byte[] data = AA01BLEProfile.getInstance().dataForSettingRemindAlert(hour, min, repeat, second, year, day);
        return new ArchonBLETask(data);
    }

    /**
     * Takes no arguments; its payload comes from dataForSettingRemindAlertEnd, an encoder separate
     * from the per-alert one above.
     */
    public ArchonBLETask taskForSettingRemindAlertEnd() {
        byte[] data = AA01BLEProfile.getInstance().dataForSettingRemindAlertEnd();
        return new ArchonBLETask(data);
    }

    /**
     * Calls the singular dataForSettingTargetStep; target is not range-checked here.
     */
    public ArchonBLETask taskForSettingTargetSteps(int target) {
        byte[] data = AA01BLEProfile.getInstance().dataForSettingTargetStep(target);
        return new ArchonBLETask(data);
    }

    /**
     * birth is a Date and the other three are ints, forwarded in the order gender, birth, height,
     * weight.
     */
    public ArchonBLETask taskForSettingUserInfo(int gender, Date birth, int height, int weight) {
        byte[] data = AA01BLEProfile.getInstance().dataForSettingUserInfo(gender, birth, height, weight);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForSpo2Setting(boolean state, int duration, int interval, String timeStart, String timeEnd) {
        byte[] data = AA01BLEProfile.getInstance().dataForSpo2Setting(state, duration, interval, timeStart, timeEnd);
        return new ArchonBLETask(data);
    }

    /**
     * Starting and stopping camera mode are two separate tasks without arguments; AA01CameraJob
     * builds exactly one of them on each run.
     */
    public ArchonBLETask taskForStartCameraMode() {
        byte[] data = AA01BLEProfile.getInstance().dataForStartCameraMode();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForStopCameraMode() {
        byte[] data = AA01BLEProfile.getInstance().dataForStopCameraMode();
        return new ArchonBLETask(data);
    }

    /**
     * The parameter is named duration, but it is the value passed to dataForSetTrackDistance, the
     * encoder for this command.
     */
    public ArchonBLETask taskForTrackDistance(int duration) {
        byte[] data = AA01BLEProfile.getInstance().dataForSetTrackDistance(duration);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForUpgrade() {
        byte[] data = AA01BLEProfile.getInstance().dataForUpgrade();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForVibration() {
        byte[] data = AA01BLEProfile.getInstance().dataForVibration();
        return new ArchonBLETask(data);
    }

    public List<ArchonBLETask> tasksForCRCCheck(byte[] fileData) {
        return this.generateTasksForCRCCheck(fileData);
    }
}
