package hk.com.drasalin.ble.L28C;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.GetDailySportsDataJob;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

/**
 * Runs one device task that fetches the daily sports data. The tag is longer than Android's
 * 23-character log tag limit, so the lint check is suppressed.
 */
@SuppressLint("LongLogTag")
public class L28CGetDailySportsDataJob extends GetDailySportsDataJob {
    private static final String TAG = "L28CGetDailySportsDataJob";

    public L28CGetDailySportsDataJob(@NonNull L28CBLEManager manager) {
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
        // A running job returns 2 before its task list and index are rebuilt, so a second start
        // cannot replace the tasks of the run in flight.
        if (isProcessing) {
            return 2;
        }

        if (manager != null) {
            // The index is reset before the tasks are built because the guard below compares the
            // list size with it.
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
     *    2.1 Failed: broadcast the job has been completed(failed) with exception.
     *    2.2 Succeed (task completed without exception):
     *        2.2.1 Save the data about to be post to the SDK listeners. Update the progress.
     *        2.2.2 Check if the task is the last task. IF so, broadcast the compeleted events, else, push the next task and broadcast the progress events.
     *
     * @param completedTask The completed task
     * @param result        The result that the task completed callback returned
     * @param e             The e
     */
    @Override
    public void taskCompletedWithResult(ArchonBLETask completedTask, Object result, Exception e) {
        super.taskCompletedWithResult(completedTask, result, e);
        // Only the task at the current index moves the job forward. Completion callbacks for any
        // other task are ignored.
        if (tasks.get(currentProcessingTaskIndex).equals(completedTask)) { //current task is completed
            if (e != null) { //task failed
                Log.d(TAG, "exception : " + e + ", message : " + e.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents
                        .BLEJobCompletedEvent(this, e));
            } else { //task succeed
                // The index moves on before progress is computed, so progress counts finished
                // tasks. With this one-task list that gives 100.
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                Log.w(TAG, "get prcessing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);
                if (currentProcessingTaskIndex >= tasks.size()) { //job completed
                    lastStatusCode = 1;
                    // The result of the last task is kept as the job's data. It must be a
                    // SportsData or null, since any other type throws ClassCastException here.
                    sportsData = (SportsData) result;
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
     * @param progressTask the current progressing task
     * @param progress the current progress of this task.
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
        // The total is never zero here, because this runs only after a task from the list has
        // completed. The float result is truncated, so 2 of 7 tasks gives 28, not 29.
        float total = tasks.size(), processedCount = currentProcessingTaskIndex;
        double instance = 100.0d;
        return (int) (processedCount * instance / total);
    }


    /**
     * Initialize the necessary data in order to process the job, configure the task relate with the job.
     */
    private void initializeTasks() {
        // The list has a single task, so its first successful completion ends the job.
        ArchonBLETask getDailySportsData = L28CBLETaskList.getInstance().taskForGettingDailySportsData();
        getDailySportsData.job = this;
        tasks = new ArrayList<>();
        tasks.add(getDailySportsData);
    }

}
