/*
 * Runs a one-task job that starts or stops the device's camera mode. start(boolean) resets the
 * index, builds a list holding either the start task or the stop task with task.job pointing back
 * to this job, marks the job as processing, and pushes the task through the manager. When
 * taskCompletedWithResult is called for that task, an exception ends the run with lastStatusCode
 * 2. Because the list holds one task, the first success ends it with lastStatusCode 1. Either way
 * a BLEJobCompletedEvent is posted on the shared event bus.
 */
package hk.com.drasalin.ble.AA01;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AA01CameraJob extends ArchonBLEJob {

    private static final String TAG = "AA01CameraJob";

    /**
     * The manager goes into the inherited field; start returns 0 without pushing anything if that
     * field is null.
     */
    public AA01CameraJob(@NonNull AA01BLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Gives the percentage of tasks finished, truncated. With one task, index 1 gives 1*100.0/1 =
     * 100. The 100.0 forces floating-point division, so 1 of 3 tasks gives 33 rather than 0.
     */
    private int getCurrentProgress() {
        double p = currentProcessingTaskIndex*100.0 / this.tasks.size();
        return (int)p;
    }

    private void initializeTasks(boolean isStart) {
        ArchonBLETask task = null;
        if (isStart)
            task = AA01BLETaskList.getInstance().taskForStartCameraMode();
        else
            task = AA01BLETaskList.getInstance().taskForStopCameraMode();
        task.job = this;
        tasks = new ArrayList<>();
        tasks.add(task); // a single start or stop task
    }

    /**
     * Without an argument this sends the stop command, because it calls start(false).
     */
    public int start() {
        Log.e(TAG, "Should not called start() directly");
        return this.start(false);
    }

    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
        // Completions for any task other than the current one are ignored, so an unrelated
        // callback does not advance or end the job.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (e != null) {
                StringBuilder sb = new StringBuilder()
                        .append("exception : ")
                        .append(e.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else {
                currentProcessingTaskIndex++;

                progress = getCurrentProgress();
                StringBuilder sb = new StringBuilder()
                        .append("get prcessing task index : ")
                        .append(currentProcessingTaskIndex)
                        .append(", get progress : ")
                        .append(progress);

                if (currentProcessingTaskIndex >= tasks.size()) { // all things done
                    lastStatusCode = 1;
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

    /**
     * Returns 2 while a run is in progress, 1 once the first task has been pushed, and 0 when
     * there is no manager.
     */
    public int start(boolean isStart) {
        if (isProcessing)
            return 2;
        if (this.manager != null) {
            currentProcessingTaskIndex = 0;
            initializeTasks(isStart);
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
}
