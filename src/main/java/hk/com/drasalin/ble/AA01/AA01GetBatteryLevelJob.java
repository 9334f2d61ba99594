/*
 * Reads the device's battery level as a one-task job built on GetBatteryLevelJob. start lets the
 * parent's start run first. Then, unless a run is already in progress, it builds a list holding
 * only the power-level task, marks the job as processing, and pushes that task through the
 * manager. taskCompletedWithResult also calls the parent first. For the current task it stores an
 * Integer result in batteryLevel, sets lastStatusCode 1 and posts BLEJobCompletedEvent; on an
 * exception it sets lastStatusCode 2 and posts the event with that exception.
 */
package hk.com.drasalin.ble.AA01;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.GetBatteryLevelJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AA01GetBatteryLevelJob extends GetBatteryLevelJob {

    private static final String TAG = "AA01GetBatteryLevelJob";

    public AA01GetBatteryLevelJob(@NonNull AA01BLEManager manager) {
        super();
        this.manager = manager;
    }

    private int getCurrentProgress() {
        // Truncated percentage of tasks done: the single task's success gives 1*100.0/1 = 100.
        double p = currentProcessingTaskIndex*100.0 / this.tasks.size();
        return (int)p;
    }

    private void initializeTasks() {
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForGettingElectricityPowerLevel();
        task.job = this;
        tasks = new ArrayList<>();
        tasks.add(task); // only check the battery level
    }

    @Override
    public void reset() {
        super.reset();
    }

    public int start() {
        // super.start() runs before the isProcessing test, so it runs even when this call then
        // returns 2 because a run is already in progress.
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

        super.taskCompletedWithResult(task, result, e);
        // Only a completion of the task at the current index is acted on; any other task is
        // ignored here after the parent has seen it.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (e != null) {
                Log.e(TAG, "exception : " + e.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else {
                // Only the first task's result is read, and only when it is an Integer. A null or
                // differently typed result leaves batteryLevel at its previous value, yet the job
                // still finishes with status 1.
                if (currentProcessingTaskIndex == 0 && result instanceof Integer) {
                    this.batteryLevel = (Integer) result;
                    StringBuilder sb = new StringBuilder()
                            .append(" : Get Battery Level<")
                            .append(batteryLevel)
                            .append(">");
                }

                currentProcessingTaskIndex ++;

                progress = getCurrentProgress();
                StringBuilder sb = new StringBuilder()
                        .append("get prcessing task index : ")
                        .append(currentProcessingTaskIndex)
                        .append(", get progress : ")
                        .append(progress);

                // With the single battery task, index 1 equals the list size, so the first success
                // always takes this branch.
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
}
