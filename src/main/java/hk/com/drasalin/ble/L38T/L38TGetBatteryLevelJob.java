/*
 * Reads the L38T battery level as a job with a single task. start builds the task through
 * L38TBLETaskList, tags it with this job and pushes it to the manager. The manager later calls
 * taskCompletedWithResult with the device's answer. That callback stores an Integer result in
 * batteryLevel, updates progress and lastStatusCode, clears isProcessing and posts a completion
 * event on the shared event bus.
 */
package hk.com.drasalin.ble.L38T;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.GetBatteryLevelJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class L38TGetBatteryLevelJob extends GetBatteryLevelJob {

    private static final String TAG = "L38TGetBatteryLevelJob";

    public L38TGetBatteryLevelJob(@NonNull L38TBLEManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void reset() {

        super.reset();
    }

    /**
     * The index reset and the task list rebuild happen only after the two early exits, so a
     * rejected start leaves a running job's state untouched.
     */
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

        this.currentProcessingTaskIndex = 0;
        initializeTasks();

        // initializeTasks always adds one task, so this branch runs. With that one task,
        // completing it moves progress from 0 to 1 * 100.0 / 1 = 100.
        if (tasks != null && tasks.size() > this.currentProcessingTaskIndex){
            isProcessing = true;
            progress = 0;

            ArchonBLETask task = tasks.get(this.currentProcessingTaskIndex);
            manager.pushTask(task);
        }

        // 1: request accepted
        return 1;
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
        super.taskCompletedWithResult(task, result, e);

        // Only the task at the current index is acted on. Completions for any other task are
        // ignored.
        if (this.tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (e != null) {

                Log.e(TAG, "exception : "+ e.getMessage());

                // Status 2 marks failure, and the exception travels with the completion event.
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else {

                if (this.currentProcessingTaskIndex == 0) {

                    // A non-Integer result leaves batteryLevel as it was, while the job still ends
                    // with status 1.
                    if (result instanceof Integer) {
                        batteryLevel = (int)result;
                    }
                }

                this.currentProcessingTaskIndex ++;

                //progress
                progress = getCurrentProgress();

                if (this.currentProcessingTaskIndex >= this.tasks.size()) {

                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    // With more tasks, this pushes the next one and posts a progress event. The
                    // single battery task never reaches this branch.
                    ArchonBLETask nextTask = tasks.get(this.currentProcessingTaskIndex);
                    manager.pushTask(nextTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    private void initializeTasks() {
        ArchonBLETask task = L38TBLETaskList.getInstance().taskForGettingElectricityPowerLevel();
        task.job = this;

        tasks = new ArrayList<>();
        tasks.add(task);
    }

    private int getCurrentProgress() {

        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }
}
