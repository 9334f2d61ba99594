/*
 * Runs a two-step BLE job that reads the sleeping status and then sends notification options for a
 * given type. start(int) builds the tasks and pushes the first one to the manager. Each matching
 * completion in taskCompletedWithResult advances currentProcessingTaskIndex, updates progress and
 * pushes the next task, posting progress, success or failure events on the shared event bus.
 * isProcessing stops a second run from starting while one is active.
 */
package hk.com.drasalin.ble.L28H;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationSettingsJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class L28HUpdateNotificationSettingsJob extends UpdateNotificationSettingsJob {

    private static final String TAG = "L28HUpdateNotifSettings";

    public L28HUpdateNotificationSettingsJob(@NonNull L28HBLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Gives the percentage of tasks finished, truncated to int: with two tasks, index 1 gives 50
     * and index 2 gives 100.
     */
    private int getCurrentProgress() {
        return (int) (100.0 * this.currentProcessingTaskIndex / this.tasks.size());
    }

    private void initializeTasks(int type) {
        ArchonBLETask sleepingStatusTask = L28HBLETaskList.getInstance().taskForGettingSleepingStatus();
        sleepingStatusTask.job = this;
        ArchonBLETask notificationOptionsTask = L28HBLETaskList.getInstance().taskForNotificationOptions(type);
        notificationOptionsTask.job = this;
        tasks = new ArrayList<>();
        tasks.add(sleepingStatusTask);
        tasks.add(notificationOptionsTask);
    }

    @Override
    public void reset() {
    }

    @Override
    public int start() {
        // Returns 0 and queues nothing; work only starts through start(int type).
        Log.e(TAG, "Should not call this");
        return 0;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception exception) {
        ArchonBLETask taskInQueue = this.tasks.get(currentProcessingTaskIndex);
        // Callbacks for any task other than the one at the current index are ignored, so a stray
        // completion cannot advance the queue.
        if (taskInQueue.equals(task)) {
            if (exception != null) {
                // Status 2 marks failure, and the remaining tasks are not pushed.
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, exception));
                return;
            }
            currentProcessingTaskIndex++;
            progress = getCurrentProgress();
            if (currentProcessingTaskIndex >= tasks.size()) {
                lastStatusCode = 1;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                return;
            } else {
                ArchonBLETask taskToPush = tasks.get(currentProcessingTaskIndex);
                manager.pushTask(taskToPush);
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                return;
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }

    @Override
    public int start(int type) {
        // Returns 2 while a run is in progress, 1 once a manager is set and a run is set up, and 0
        // when there is no manager.
        if (isProcessing == true) {
            return 2;
        }
        if (manager != null) {
            initializeTasks(type);
            currentProcessingTaskIndex = 0;
            if (this.tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;

                progress = 0;

                ArchonBLETask taskToPush = tasks.get(currentProcessingTaskIndex);
                manager.pushTask(taskToPush);
            }

            return 1;
        }
        return 0;
    }
}
