/*
 * Reads jog data from the device with a one-task job driven by BLE completion callbacks. start
 * builds the list through initializeTasks, which takes the task from getReadJogDataTask, marks it
 * as not a write and links it to this job, then pushes it to the manager. taskCompletedWithResult
 * moves through the list, pushing each next task and posting progress. It posts a completed event
 * on the first error or after the last task. isProcessing and currentProcessingTaskIndex carry the
 * state between these calls.
 */
package hk.com.drasalin.ble.Job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

/**
 * A BLE Job that should fetch Jog data from the device
 */
@Deprecated
public class ReadJogDataJob extends ArchonBLEJob {

    protected static final String TAG = "ReadJogDataJob";

    /**
     * Constructor
     *
     * @param manager the BLE manager of the device
     */
    public ReadJogDataJob(@NonNull BraceletBLEManager manager) {
        super();

        this.manager = manager;
    }

    // MARK: private methods
    private int getCurrentProgress() {
        // Gives the truncated percentage of finished tasks; with the single read task, index 1
        // gives 1 * 100.0 / 1 = 100.
        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    /**
     * Fill the "tasks" list
     */
    private void initializeTasks() {
        // The task from getReadJogDataTask is used without a null check, so that method must yield
        // a task whenever start runs.
        ArchonBLETask taskToRead = getReadJogDataTask();
        taskToRead.isWriteCharacteristic = false;
        taskToRead.job = this;

        tasks = new ArrayList<>();
        tasks.add(taskToRead);
    }

    /**
     * Task to get jog data
     * @return task to get jog data
     */
    @Nullable
    public ArchonBLETask getReadJogDataTask() {
        return null;
    }

    // MARK: public methods

    /**
     * Start the job
     *
     * @return one of the START_STATUS_CODE values
     */
    @Override
    public int start() {
        // Calling start again while a run is pending reports ALREADY_STARTED without touching the
        // list.
        if (isProcessing) {
            return START_STATUS_CODE_ALREADY_STARTED;
        }

        if (manager != null) {
            currentProcessingTaskIndex = 0;

            initializeTasks();

            // With an empty list nothing is pushed and isProcessing stays false, yet the method
            // still reports success.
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
    public void taskCompletedWithResult(ArchonBLETask task, Object result,
                                        Exception e) {
        // Only the completion of the task at the current index is handled; callbacks for any other
        // task are ignored.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (e != null) {
                Util.Logd(TAG, "exception : " + e.getMessage());

                // An error ends the run at once: no later task is pushed, and the completed event
                // carries the exception.
                lastStatusCode = STATUS_CODE_FAIL;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else {
                if (currentProcessingTaskIndex == 0
                        && result instanceof Integer) {
                }

                // The index is advanced before the bounds check, so after the last task it equals
                // the size, and that signals completion.
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                Util.Logd(TAG, "get prcessing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);

                if (currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = STATUS_CODE_SUCCESS;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
                    Util.Logd(TAG, "will push task <" + Util.bytesToHex(nextTask.data) + ">");
                    manager.pushTask(nextTask);
                    // Progress events are posted only between tasks; the final step posts a
                    // completed event instead.
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }


    @Override
    public void taskProgressUpdate(ArchonBLETask task, int percent) {
    }

}
