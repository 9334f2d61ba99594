/*
 * Sends a single heart-rate measuring-frequency setting to an L38T bracelet as a one-task job.
 * start(int) stores the frequency, builds the task list and pushes that task. Its completion ends
 * the job with status 1, or with status 2 and the exception when the task failed, posting a
 * completed event either way.
 */
package hk.com.drasalin.ble.L38T;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateBpmFreqJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class L38TUpdateBpmFreqJob extends UpdateBpmFreqJob {

    private static final String TAG = "L38TUpdateBpmFreqJob";

    /**
     * The frequency given to the last start(int) call; initializeTasks reads it, so it must be set
     * before the list is built.
     */
    protected int measuringFreq = 0;

    /**
     * With one task, this is 0 before the completion and 100 after it.
     */
    private int getCurrentProgress() {
        return (int)(this.currentProcessingTaskIndex * 100.0 / this.tasks.size());
    }

    /**
     * Rebuilds the list on each start, so the task carries the latest frequency.
     */
    private void initializeTasks() {
        L38TBLETaskList taskList = L38TBLETaskList.getInstance();
        ArchonBLETask taskForHRSetting = taskList.taskForHeartrateSetting(this.measuringFreq);
        taskForHRSetting.job = this;
        Log.d(TAG,"bpm freq: " + this.measuringFreq);
        this.tasks = new ArrayList<>();
        this.tasks.add(taskForHRSetting);
    }

    public L38TUpdateBpmFreqJob(@NonNull L38TBLEManager manager) {
        this.manager = manager;
    }

    @Override
    public int start() {
        Log.e(TAG,"Should not called start() directly");
        // The plain start() sends a frequency of 0 through start(int).
        return L38TUpdateBpmFreqJob.this.start(0);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object payload, Exception e) {
        ArchonBLETask targetTask = this.tasks.get(this.currentProcessingTaskIndex);
        // A completion for any other task is ignored.
        if (targetTask.equals(task)) {

            if (e != null) {
                Log.d(TAG,"exception : " + e.getMessage());
                this.lastStatusCode = 2;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
                return;
            }

            this.currentProcessingTaskIndex += 1;
            this.progress = getCurrentProgress();
            Log.d(TAG,"get prcessing task index : " + this.currentProcessingTaskIndex + ", get progress : " + this.progress);
            if (this.currentProcessingTaskIndex >= this.tasks.size()) {
                this.lastStatusCode = 1;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                return;
            } else {
                ArchonBLETask newTask = this.tasks.get(this.currentProcessingTaskIndex);
                Log.d(TAG,"will push task <" + Util.bytesToHex(newTask.data) + ">");
                this.manager.pushTask(newTask);
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                return;
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }

    @Override
    public int start(int measuringFreq) {
        // Returns 2 while a run is in progress, 0 without a manager, and otherwise 1; the
        // frequency is stored only when the job can start.
        if (this.isProcessing) {
            return 2;
        }
        if (this.manager != null) {
            this.measuringFreq = measuringFreq;
            this.currentProcessingTaskIndex = 0;
            this.initializeTasks();

            if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex) {
                this.isProcessing = true;
                this.progress = 0;
                ArchonBLETask task = this.tasks.get(this.currentProcessingTaskIndex);
                Log.d(TAG,"will push task <" + Util.bytesToHex(task.data) + ">");
                this.manager.pushTask(task);
            }
            return 1;
        }
        return 0;
    }
}
