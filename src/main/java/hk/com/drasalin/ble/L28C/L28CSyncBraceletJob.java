package hk.com.drasalin.ble.L28C;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * Syncs the bracelet. Unlike the other jobs, progress here follows downloaded record counts rather
 * than finished tasks.
 */
public class L28CSyncBraceletJob extends SyncBraceletJob {
    private static final String TAG = "L28CSyncBraceletJob";

    //Current job need to download totally data count
    private int totalDataCount = 0;

    //Current downloaded data count
    private int currentProgress = 0;

    public L28CSyncBraceletJob(@NonNull L28CBLEManager manager) {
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

                // These counters are private to this class and reset() leaves them alone, so each
                // start must clear them.
                totalDataCount = 0;
                currentProgress = 0;
                //Push the first task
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
     * 2.2.1 Save the data about to be post to the SDK listeners. Update the progress.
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
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
                // The sync is reported as failed with the same code stored in lastStatusCode.
                syncCompleted(2);
            } else { //task succeed
                // For identifier 48, the result must be a non-null Integer. It is added to the
                // total, and until such a task completes the total stays 0 and progress reads 0.
                if (completedTask.getIdentifier() == 48) {
                    totalDataCount += (Integer) result;
                }

                // The instanceof check means a battery result of another type is ignored instead
                // of throwing.
                if (completedTask.getIdentifier() == 15 && (result instanceof Integer)) {
                    batteryLevel = (Integer) result;
                    SharePreferenceManager.updateBraceletBatteryLevel(batteryLevel);
                }

                currentProcessingTaskIndex++;
                // Progress uses the record counters, so task completions that download nothing
                // leave it unchanged.
                progress = getCurrentProgress();
                Log.w(TAG, "get prcessing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);
                if (currentProcessingTaskIndex >= tasks.size()) { //job completed
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                    // The timezone offset is saved only when every task has succeeded.
                    syncCompleted(1);
                    SharePreferenceManager.setBraceletTimeZoneOffset(Util.getTimezoneOffset());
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
     * Give the task and percentage, get the job whole percentage.
     *
     * @param progressTask the current progressing task
     * @param progress     the current progress of this task.
     */
    @Override
    public void taskProgressUpdate(ArchonBLETask progressTask, int progress) {
        // Identifier 6 reports a running value, which replaces the counter. Identifier 49 reports
        // increments, which are added. For example, 40 then 5 gives 45.
        if (progressTask.getIdentifier() == 6) {
            currentProgress = progress;
        } else if (progressTask.getIdentifier() == 49) {
            currentProgress += progress;
        }

        this.progress = getCurrentProgress();

        // A progress event is posted on every per-task update, so listeners may receive many
        // events while one task runs.
        Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
    }

    /**
     * Calculate the progress
     * Handle what to return if total is smaller than zero, e.g return zero as the default value.
     *
     * @return the current job progress
     */
    private int getCurrentProgress() {
        // A total of 0 yields 0%. Otherwise 45 of 120 records gives 0.375, which becomes 37.
        float progressPercentage = 0;
        if (totalDataCount > 0) {
            progressPercentage = (float) currentProgress / totalDataCount;
        }

        return (int) (100.0f * progressPercentage);
    }

    /**
     * Initialize the necessary data in order to process the job, configure the task relate with the job.
     */
    private void initializeTasks() {
        ArchonBLETask getDeviceFirmwareVersion = L28CBLETaskList.getInstance().taskForGettingSoftwareVersion();
        getDeviceFirmwareVersion.job = this;

        ArchonBLETask setDateTime = L28CBLETaskList.getInstance().taskForSettingDateTime(new Date());
        setDateTime.job = this;

        ArchonBLETask getSportsDataCount = L28CBLETaskList.getInstance().taskForGettingSportsDataCount();
        getSportsDataCount.job = this;

        ArchonBLETask getSleepDataCount = L28CBLETaskList.getInstance().taskForGettingSleepDataCount();
        getSleepDataCount.job = this;

        ArchonBLETask downloadingSportsData = L28CBLETaskList.getInstance().taskForDownloadingSportsData();
        downloadingSportsData.job = this;

        ArchonBLETask downloadingSleepData = L28CBLETaskList.getInstance().taskForDownloadSleepData();
        downloadingSleepData.job = this;

        ArchonBLETask deleteSportsData = L28CBLETaskList.getInstance().taskForDeletingSportsData();
        deleteSportsData.job = this;

        ArchonBLETask deleteSleepData = L28CBLETaskList.getInstance().taskForDeletingSleepData();
        deleteSleepData.job = this;

        ArchonBLETask getCurrentBatteryLevel = L28CBLETaskList.getInstance().taskForGettingBatteryLevel();
        getCurrentBatteryLevel.job = this;

        ArchonBLETask getDailySportsData = L28CBLETaskList.getInstance().taskForGettingDailySportsData();
        getDailySportsData.job = this;

        // The counts are fetched before the downloads, so the total is known while download
        // progress arrives. Downloads come before the deletes, and a failure stops the job, so
        // data is never deleted unless the downloads succeeded.
        tasks = new ArrayList<>();
        tasks.add(getCurrentBatteryLevel);
        tasks.add(getDailySportsData);
        tasks.add(getDeviceFirmwareVersion);
        tasks.add(getSportsDataCount);
        tasks.add(getSleepDataCount);
        tasks.add(downloadingSportsData);
        tasks.add(downloadingSleepData);
        tasks.add(setDateTime);
        tasks.add(deleteSportsData);
        tasks.add(deleteSleepData);
    }

}
