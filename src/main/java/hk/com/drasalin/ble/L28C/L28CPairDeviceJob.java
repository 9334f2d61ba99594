package hk.com.drasalin.ble.L28C;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.PairDeviceJob;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Pairing sends the user settings and clears all reminders on the device. It then sets one
 * reminder per enabled care reminder and finally reads the firmware version and device id.
 */
public class L28CPairDeviceJob extends PairDeviceJob {
    private static final String TAG = "L28CPairDeviceJob";

    public L28CPairDeviceJob(@NonNull L28CBLEManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Start the job and chain the tasks, listen the task of completed events
     *
     * @return job start status code. 0: failed with internal error, 1 : job started, 2 : job already in progress
     */
    @Override
    public int start() {
        super.start();
        if (isProcessing) {
            return 2;
        }

        if (manager != null) {
            currentProcessingTaskIndex = 0;
            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;

                //Fetch previous active device to unpair
                previousActiveArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
                if (previousActiveArchonDevice != null) {
                    Log.w(TAG, "previousActiveArchonDevice device id : " + previousActiveArchonDevice.deviceId + ", macaAddress : " + previousActiveArchonDevice.macAddress);
                }

                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
                manager.pushTask(task);
            }
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Check the completed task is current processing/interested task
     * 1. Check the completed task is processing task.
     * 2. If it is, check the completed task is succeed or failed.
     * 2.1 Failed: unpair the device and broadcast the job has been completed(failed) with exception.
     * 2.2 Succeed (task completed without exception):
     * 2.2.1 Update the progress.
     * 2.2.2 Check if the task is the last task. IF so, broadcast the compeleted events, else, push the next task and broadcast the progress events.
     *
     * @param completedTask The completed task
     * @param result        The result that the task completed callback returned
     * @param e             The e
     */
    @Override
    public void taskCompletedWithResult(ArchonBLETask completedTask, Object result, Exception e) {
        super.taskCompletedWithResult(completedTask, result, e);
        if (tasks.get(currentProcessingTaskIndex).equals(completedTask)) { //current task is completed
            if (e != null) { //task failed
                Log.d(TAG, "exception : " + e.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                // On failure the manager unpairs before the failure event is posted. No further
                // tasks are pushed.
                manager.unpairDevice();
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else { //task succeed
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                Log.w(TAG, "get prcessing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);
                if (currentProcessingTaskIndex >= tasks.size()) { //job completed
                    lastStatusCode = 1;
                    isProcessing = false;
                    // The previous device is acted on only after every task has succeeded.
                    unpairPreviousDeviceIfNeeded();
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else { //send next task
                    ArchonBLETask currentPushingTask = tasks.get(currentProcessingTaskIndex);
                    Log.d(TAG, "will push task <" + Util.bytesToHex(currentPushingTask.data) + ">");
                    manager.pushTask(currentPushingTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    /**
     * Called with the progress of a single task; this job does not track per-task progress.
     *
     * @param progressTask the current progressing task
     * @param progress     the current progress of this task.
     */
    @Override
    public void taskProgressUpdate(ArchonBLETask progressTask, int progress) {

    }

    /**
     * Calculate the progress from the number of processed tasks.
     *
     * @return the current job progress
     */
    private int getCurrentProgress() {
        // The reminder tasks change the total. With 2 enabled reminders there are 9 tasks, so
        // after 3 of them progress is 3 * 100 / 9 = 33.
        float total = tasks.size(), processedCount = currentProcessingTaskIndex;
        double instance = 100.0d;
        return (int) (processedCount * instance / total);
    }


    /**
     * Initialize the necessary data in order to process the job, configure the task relate with the job.
     */
    private void initializeTasks() {
        // The stored personal info must exist, because its fields are read directly below.
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();

        ArchonBLETask initUserInfo = L28CBLETaskList.getInstance().taskForInitializingUserInfo(personalInfo.gender, DateUtil.toBirthdayDate(personalInfo.birthday), personalInfo.height, personalInfo.weight);
        initUserInfo.job = this;

        ArchonBLETask setDateTime = L28CBLETaskList.getInstance().taskForSettingDateTime(new Date());
        setDateTime.job = this;

        ArchonBLETask setManualClearData = L28CBLETaskList.getInstance().taskForSettingManualClearData();
        setManualClearData.job = this;

        ArchonBLETask setTargetSteps = L28CBLETaskList.getInstance().taskForSettingTargetSteps(personalInfo.targetSteps);
        setTargetSteps.job = this;

        ArchonBLETask deleteAllRemind = L28CBLETaskList.getInstance().taskForDeletingAllRemindAlerts();
        deleteAllRemind.job = this;

        ArchonBLETask getDeviceFirmwareVersion = L28CBLETaskList.getInstance().taskForGettingSoftwareVersion();
        getDeviceFirmwareVersion.job = this;

        ArchonBLETask getDeviceId = L28CBLETaskList.getInstance().taskForGettingDeviceId();
        getDeviceId.job = this;

        // Order matters. Deleting all reminders comes before the loop that adds them, so the
        // device ends up holding only the currently enabled reminders. The firmware version and
        // device id are read last.
        tasks = new ArrayList<>();
        tasks.add(initUserInfo);
        tasks.add(setDateTime);
        tasks.add(setManualClearData);
        tasks.add(setTargetSteps);
        tasks.add(deleteAllRemind);

        for (CareRemind careRemind : CareRemind.getAllEnabledCareRemindAlerts()) {
            Date alertDateTime = DateUtil.toCareRemindDate(careRemind.alertTime);
            // A reminder whose time cannot be parsed is skipped, so it does not fail the whole
            // pairing.
            if (alertDateTime == null) {
                continue;
            }

            // Hour and minute come from the default time zone, so an alert time of 08:30 sends
            // hour 8 and minute 30.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(alertDateTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            ArchonBLETask settingRemindAlert = L28CBLETaskList.getInstance().taskForSettingRemindAlert(careRemind.alertType, hour, min);
            settingRemindAlert.job = this;
            tasks.add(settingRemindAlert);
        }

        tasks.add(getDeviceFirmwareVersion);
        tasks.add(getDeviceId);
    }

}
