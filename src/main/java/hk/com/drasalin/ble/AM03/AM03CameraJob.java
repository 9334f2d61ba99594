/*
 * Runs a one-task job that sends the AM03 camera command through the manager and reports the
 * outcome on the event bus. start(boolean) builds the task, marks the job busy and pushes it. The
 * manager later calls taskCompletedWithResult, which ends the job on error, pushes the next task
 * if one remains, or posts the completion event. isProcessing, currentProcessingTaskIndex,
 * progress and lastStatusCode are inherited state shared by these steps.
 */
package hk.com.drasalin.ble.AM03;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AM03CameraJob extends ArchonBLEJob {
    private static final String TAG = "AM03CameraJob";

    public AM03CameraJob(@NonNull AM03BLEManager manager) {
        this.manager = manager;
    }

    private int getCurrentProgress() {
        // Percentage of tasks finished; with this job's single task it goes from 0 straight to
        // 100.
        return (int) (this.currentProcessingTaskIndex * 100.0 / this.tasks.size());
    }

    private void initializeTasks(boolean enable) {
        // create tasks
        ArchonBLETask task1 = AM03BLETaskList.getInstance().taskForCamera(enable);
        task1.job = this;

        this.tasks = new ArrayList<>();
        this.tasks.add(task1);
    }

    @Override
    public int start() {
        Log.e(TAG, "Should not called start() directly");
        // Falls back to start(false), which sends the disable byte 0x01.
        return start(false);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception error) {
        // Completions for any task other than the current one are ignored.
        if (this.tasks.get(this.currentProcessingTaskIndex).equals(task)) {
            if(error != null){
                // Task failed, end the job with the error
                new StringBuilder().append("exception : ").append(error.getMessage());

                // Status 2 marks failure and 1 below marks success; isProcessing is cleared in
                // both cases so start can run again.
                this.lastStatusCode = 2;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                // Tasks completed updated processing index & check still have more task
                this.currentProcessingTaskIndex++;
                this.progress = getCurrentProgress();

                new StringBuilder().append("get prcessing task index : ").append(this.currentProcessingTaskIndex).append(", get progress : ").append(this.progress);

                if (this.currentProcessingTaskIndex >= this.tasks.size()) {
                    // update Job status code & send event
                    this.lastStatusCode = 1;
                    this.isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    // push new task
                    ArchonBLETask alarmTask = this.tasks.get(this.currentProcessingTaskIndex);

                    new StringBuilder().append("will push task <").append(Util.bytesToHex(alarmTask.data)).append(">");
                    this.manager.pushTask(alarmTask);

                    // send job progress event
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }

    public int start(boolean enable){
        if (isProcessing) {
            // Returns 2 while busy, 0 without a manager and 1 otherwise; the index is reset before
            // the tasks are rebuilt so the first task is the one pushed.
            return 2;
        } else if (this.manager != null) {
            this.currentProcessingTaskIndex = 0;

            initializeTasks(enable);

            if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex) {
                this.isProcessing = true;
                this.progress = 0;
                ArchonBLETask alarmTask = this.tasks.get(this.currentProcessingTaskIndex);
                new StringBuilder().append("will push task <").append(Util.bytesToHex(alarmTask.data)).append(">");
                this.manager.pushTask(alarmTask);
            }

            return 1;
        } else {
            return 0;
        }
    }

}
