/*
 * Fetches the device's daily sports data as a one-task job built on GetDailySportsDataJob. start
 * calls the parent's start, returns 2 while a run is in progress, and otherwise builds a list
 * holding only the daily-sports task and pushes it through the manager. When that task completes,
 * an exception ends the run with lastStatusCode 2. Success moves past the only task, stores the
 * result in sportsData, sets lastStatusCode 1 and posts BLEJobCompletedEvent.
 */
package hk.com.drasalin.ble.AA01;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.GetDailySportsDataJob;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

/**
 * TAG is 25 characters long, over the 23-character limit that the LongLogTag lint check flags.
 */
@SuppressLint("LongLogTag")
public class AA01GetDailySportsDataJob extends GetDailySportsDataJob {

    private static final String TAG = "AA01GetDailySportsDataJob";

    public AA01GetDailySportsDataJob(@NonNull AA01BLEManager manager) {
        super();
        this.manager = manager;
    }

    private int getCurrentProgress() {
        // Truncated percentage of tasks done; with the one task finished, 1*100.0/1 = 100.
        double p = currentProcessingTaskIndex*100.0 / this.tasks.size();
        return (int)p;
    }

    private void initializeTasks() {
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForGettingDailySportsData();
        task.job = this;
        tasks = new ArrayList<>();
        tasks.add(task); // only check once
    }

    @Override
    public void reset() {
        super.reset();
    }

    public int start() {
        // The parent's start runs before the isProcessing test, so it runs even when this call
        // then returns 2.
        super.start();
        if (isProcessing)
            return 2;
        // A null manager returns 0 with nothing pushed; otherwise the result is 1 once the task is
        // pushed.
        if (this.manager != null) {
            currentProcessingTaskIndex = 0;
            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                // push the first task
                isProcessing = true;
                progress = 0;
                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                StringBuilder sb = new StringBuilder()
                        .append("will push task <")
                        .append(Util.bytesToHex(task.data))
                        .append(">");

                manager.pushTask(task);
            }

            return 1;
        }
        return 0;
    }

    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
        // The parent sees every completion first; only a completion of the task at the current
        // index goes on to change this job's state.
        super.taskCompletedWithResult(task, result, e);
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (e != null) {
                StringBuilder sb = new StringBuilder()
                        .append("exception : ")
                        .append(e).append(", message : ").append(e.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else {

                currentProcessingTaskIndex ++;

                progress = getCurrentProgress();
                StringBuilder sb = new StringBuilder()
                        .append("get prcessing task index : ")
                        .append(currentProcessingTaskIndex)
                        .append(", get progress : ")
                        .append(progress);

                // With the single daily-sports task, index 1 equals the list size, so the first
                // success always lands here.
                if (currentProcessingTaskIndex >= tasks.size()) { // all things done
                    lastStatusCode = 1;
                    // The result must be a SportsData or null, or this cast throws; a null result
                    // leaves sportsData null while the status is still 1.
                    sportsData = (SportsData)result;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else { // push next task
                    ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
                    StringBuilder sbx = new StringBuilder()
                            .append("will push task <")
                            .append(Util.bytesToHex(nextTask.data))
                            .append(">");
                    manager.pushTask(nextTask);

                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }
}
