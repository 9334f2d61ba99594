package hk.com.drasalin.ble.L28C;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdatePersonalInfoJob;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

/**
 * Sends changed personal info to the device as one user info task followed by the target steps.
 * The tag exceeds the 23-character log tag limit.
 */
@SuppressLint("LongLogTag")
public class L28CUpdatePersonalInfoJob extends UpdatePersonalInfoJob {
    private static final String TAG = "L28CUpdatePersonalInfoJob";

    /**
     * @param manager the L28C BLE manager
     */
    public L28CUpdatePersonalInfoJob(@NonNull L28CBLEManager manager) {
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
                Log.d(TAG, "exception : " + e.getClass() + ", message : " + e.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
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
        // There are always two tasks, so progress is 50 after the first and 100 after the second.
        float total = tasks.size(), processedCount = currentProcessingTaskIndex;
        double instance = 100.0d;
        return (int) (processedCount * instance / total);
    }


    /**
     * Initialize the necessary data in order to process the job, configure the task relate with the job.
     */
    private void initializeTasks() {
        ArchonBLETask task;
        // The stored record is read when the tasks are built. It must still hold the old values at
        // that point, or the full re-initialisation path is never taken.
        PersonalInfo currentPersonalinfo = PersonalInfo.getPersonInfo();
        // A changed gender or birthday needs a full re-initialisation of the user info
        if (currentPersonalinfo.gender != personalInfo.gender || !currentPersonalinfo.birthday.equals(personalInfo.birthday)) {
            task = L28CBLETaskList.getInstance().taskForInitializingUserInfo(personalInfo.gender,
                    DateUtil.toBirthdayDate(personalInfo.birthday),
                    personalInfo.height,
                    personalInfo.weight);
            task.job = this;
        } else {
            // When gender and birthday are unchanged, only height and weight are sent.
            task = L28CBLETaskList.getInstance().taskForSettingUserInfo(personalInfo.height, personalInfo.weight);
            task.job = this;
        }

        ArchonBLETask setTargetSteps = L28CBLETaskList.getInstance().taskForSettingTargetSteps(personalInfo.targetSteps);
        setTargetSteps.job = this;

        tasks = new ArrayList<>();
        tasks.add(task);
        tasks.add(setTargetSteps);
    }

}
