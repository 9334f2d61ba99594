/*
 * Fetches daily sports data from the L38T device as a job with a single task. start builds the
 * daily sports task, marks it with this job and pushes it to the manager. When the manager reports
 * completion, taskCompletedWithResult keeps the result as sportsData, sets lastStatusCode to 1 and
 * posts a completion event. On an exception it instead sets status 2 and posts the event carrying
 * that exception.
 */
package hk.com.drasalin.ble.L38T;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.GetDailySportsDataJob;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class L38TGetDailySportsDataJob extends GetDailySportsDataJob {
    private static final String TAG = "L38TGetDailySportsDataJob";

    public L38TGetDailySportsDataJob (@NonNull L38TBLEManager manager)
    {
        this.manager = manager;
    }

    /**
     * Per-task progress reports are ignored; progress changes only when a task completes.
     */
    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public int start() {
        super.start();

        // 2: already processing
        if (isProcessing) {
            return 2;
        }

        // 0: no manager to push tasks to
        if (this.manager == null) {
            return 0;
        }

        // The index and task list are rebuilt on each accepted start, so a finished job can be
        // started again.
        this.currentProcessingTaskIndex = 0;
        initializeTasks();

        if (tasks != null && tasks.size() > this.currentProcessingTaskIndex){
            isProcessing = true;
            progress = 0;

            ArchonBLETask task = tasks.get(this.currentProcessingTaskIndex);

            manager.pushTask(task);
        }

        // 1: request accepted
        return 1;
    }

    private void initializeTasks() {
        ArchonBLETask task = L38TBLETaskList.getInstance().taskForGettingDailySportsData();
        task.job = this;

        tasks = new ArrayList<>();
        tasks.add(task);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
        super.taskCompletedWithResult(task, result, e);

        // Acts only on the task at the current index and ignores completions for any other task.
        if (this.tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (e != null) {

                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else {

                this.currentProcessingTaskIndex ++;

                //progress
                progress = getCurrentProgress();

                if (this.currentProcessingTaskIndex >= this.tasks.size()) {

                    lastStatusCode = 1;
                    // result is cast to SportsData only on success of the last task, so the
                    // profile must deliver that type, or null, for this task.
                    sportsData = (SportsData)result;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    ArchonBLETask nextTask = tasks.get(this.currentProcessingTaskIndex);

                    manager.pushTask(nextTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    /**
     * Returns the percentage of tasks done: 1 of 1 gives 100. The 100.0 makes the division
     * floating point, so a ratio between 0 and 1 is not truncated to 0 before scaling.
     */
    private int getCurrentProgress() {

        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }
}
