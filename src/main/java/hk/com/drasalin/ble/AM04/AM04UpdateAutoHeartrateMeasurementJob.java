/*
 * Writes an automatic heart-rate measurement window and a heart-rate frequency setting to an AM04
 * bracelet as a two-task job. start(...) stores the four parameters in fields, builds both tasks
 * from them and pushes the first. taskCompletedWithResult pushes the second once the first
 * succeeds, then posts completion with lastStatusCode 1. An error in either task ends the run with
 * lastStatusCode 2, and nothing further is pushed.
 */
package hk.com.drasalin.ble.AM04;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AM04UpdateAutoHeartrateMeasurementJob extends ArchonBLEJob {
    private static final String TAG = "AM04AutoHRMeasJob";
    /**
     * These fields hold the latest accepted start(...) arguments. initializeTasks reads them, so
     * they must be assigned before it runs.
     */
    String startTime;
    String endTime;
    int days;
    int frequency;

    public AM04UpdateAutoHeartrateMeasurementJob(@NonNull AM04BLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * With two tasks this yields 50 after the first success and 100 after the second.
     */
    private int getCurrentProgress() {
        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    /**
     * The window task goes first and the frequency task second, so the frequency is pushed only
     * after the window task has succeeded.
     */
    private void initializeTasks() {
        ArchonBLETask autoHeartrateTask = AM04BLETaskList.getInstance().taskForAutoHeartrateMeasurementPeriod(startTime, endTime, days);
        autoHeartrateTask.job = this;

        ArchonBLETask heartrateSettingTask = AM04BLETaskList.getInstance().taskForHeartrateSetting(frequency);
        heartrateSettingTask.job = this;

        tasks = new ArrayList<>();
        tasks.add(autoHeartrateTask);
        tasks.add(heartrateSettingTask);
    }

    /**
     * Uses a fixed default: start "08:00", end "22:00", days value 0x7F and frequency 30.
     */
    @Override
    public int start() {
        return start("08:00", "22:00", 0x7F, 30);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception error) {
        // Callbacks for a task other than the current one are dropped without changing any state.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (error != null) {
                Log.d(TAG, "exception : " + error.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                Log.d(TAG, "get prcessing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);
                if (currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
                    Log.d(TAG, "will push task <" + Util.bytesToHex(nextTask.data) + ">" );
                    manager.pushTask(nextTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int newCounts) {
        Log.d(TAG, task.toString() + " taskProgressUpdate: " + newCounts);
    }

    /**
     * Returns 2 without touching the stored parameters when a run is active, so the running job
     * keeps its values. Returns 1 after starting and 0 when there is no manager.
     */
    public int start(String startTime, String endTime, int days, int frequency) {
        if (isProcessing) {
            return 2;
        }
        if (manager != null) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.days = days;
            this.frequency = frequency;

            currentProcessingTaskIndex = 0;
            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;

                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">" );
                manager.pushTask(task);
            }
            return 1;
        } else {
            return 0;
        }
    }
}
