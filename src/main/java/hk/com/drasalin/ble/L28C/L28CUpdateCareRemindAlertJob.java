package hk.com.drasalin.ble.L28C;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateCareRemindAlertJob;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Replaces every reminder on the device with the reminders in careReminds. The tag exceeds the
 * 23-character log tag limit, hence the suppression.
 */
@SuppressLint("LongLogTag")
public class L28CUpdateCareRemindAlertJob extends UpdateCareRemindAlertJob {
    private static final String TAG = "L28CUpdateCareRemindAlertJob";

    public L28CUpdateCareRemindAlertJob(@NonNull L28CBLEManager manager) {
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
     * 2.1 Failed: broadcast the job has been completed(failed) with exception.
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
        // Only the task at the current index moves the job forward. Other completions are ignored.
        if (tasks.get(currentProcessingTaskIndex).equals(completedTask)) { //current task is completed
            if (e != null) { //task failed
                Log.d(TAG, "exception : " + e.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                // A failure stops the chain, so the device keeps only the reminders that were set
                // before the failing task.
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else { //task succeed
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                Log.w(TAG, "get prcessing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);
                if (currentProcessingTaskIndex >= tasks.size()) { //job completed
                    lastStatusCode = 1;
                    isProcessing = false;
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
        // With 3 reminders there are 4 tasks, so progress runs 25, 50, 75, 100.
        float total = tasks.size(), processedCount = currentProcessingTaskIndex;
        double instance = 100.0d;
        return (int) (processedCount * instance / total);
    }


    /**
     * Initialize the necessary data in order to process the job, configure the task relate with the job.
     */
    private void initializeTasks() {
        // Everything is deleted first, so the device ends up with exactly the reminders in
        // careReminds.
        ArchonBLETask deleteAllRemind = L28CBLETaskList.getInstance().taskForDeletingAllRemindAlerts();
        deleteAllRemind.job = this;

        tasks = new ArrayList<>();
        tasks.add(deleteAllRemind);

        // An empty careReminds leaves only the delete task, which clears all reminders on the
        // device.
        for (CareRemind careRemind : careReminds) {
            Date alertDateTime = DateUtil.toCareRemindDate(careRemind.alertTime);
            // Hour and minute come from the default time zone, so an alert at 21:05 sends hour 21
            // and minute 5.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(alertDateTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            ArchonBLETask settingRemindAlert = L28CBLETaskList.getInstance().taskForSettingRemindAlert(careRemind.alertType, hour, min);
            settingRemindAlert.job = this;
            tasks.add(settingRemindAlert);
        }
    }

}
