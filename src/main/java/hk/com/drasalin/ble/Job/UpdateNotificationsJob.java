/*
 * Sends a list of notification tasks to the bracelet one at a time and reports progress and the
 * result on the app event bus. Subclasses fill tasks by overriding initializeTasks, which start
 * calls after resetting the index. start then pushes the first task, and each successful callback
 * pushes the next, until the list runs out or an error ends the run. isProcessing marks a run in
 * progress from start until the final callback.
 */
package hk.com.drasalin.ble.Job;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class UpdateNotificationsJob extends ArchonBLEJob {
    private static final String TAG = "UpdateNotificationsJob";

    public UpdateNotificationsJob(@NonNull BraceletBLEManager manager) {
        super();

        this.manager = manager;
    }

    // MARK: private methods
    private int getCurrentProgress() {
        // Gives the integer percentage of finished tasks: with 4 tasks, index 3 gives 3 * 100.0 /
        // 4 = 75.
        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    /**
     * Fill the "tasks" list
     */
    public void initializeTasks() {

    }

    // MARK: public methods


    @Override
    public int start() {
        if (isProcessing) {
            return START_STATUS_CODE_ALREADY_STARTED;
        }

        if (manager != null) {
            currentProcessingTaskIndex = 0;

            initializeTasks();

            // With a null or empty list nothing is pushed and isProcessing stays false, but start
            // still returns success.
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;
                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                Util.Logd(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
                manager.pushTask(task);
            }

            return START_STATUS_CODE_SUCCESS;
        }

        return START_STATUS_CODE_FAIL;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
        // The task must be the one at the current index; completions from any other task are
        // dropped.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (e != null) {
                Util.Logd(TAG, "exception : " + e.getMessage());

                // A failure stops the run, so later tasks are never pushed, and the completed
                // event carries the exception.
                lastStatusCode = STATUS_CODE_FAIL;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else {

                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                Util.Logd(TAG, "get prcessing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);

                // After the last task the index equals the size, so success is recorded and a
                // completed event is posted instead of a progress event.
                if (currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = STATUS_CODE_SUCCESS;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
                    Util.Logd(TAG, "will push task <" + Util.bytesToHex(nextTask.data) + ">");
                    manager.pushTask(nextTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }


    @Override
    public void taskProgressUpdate(ArchonBLETask task, int percent) {
    }

    @Override
    public void reset() {
        super.reset();
    }

    public static class UpdateNotificationNotAvailableException extends Exception {
        /**
         * This message is resolved from resources when the class loads, so the application
         * instance must exist by then.
         */
        public static final String SLEEPING = ArchonApplication.getInstance().getResources().getString(R.string.sleeping_warning);
        public UpdateNotificationNotAvailableException(String message) {
            super(message);
        }
    }
}
