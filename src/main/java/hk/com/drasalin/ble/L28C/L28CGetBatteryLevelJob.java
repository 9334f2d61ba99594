/*
 * Runs a one-task job that asks the band for its battery level and reports the outcome on the
 * event bus. start builds the task list, links the task to this job and pushes it to the manager.
 * taskCompletedWithResult checks that the callback is for the current task, stores an Integer
 * result as batteryLevel and posts BLEJobCompletedEvent, with the exception attached if the task
 * failed. The task list, index, progress, status code and processing flag are inherited fields
 * shared between these two calls.
 */
package hk.com.drasalin.ble.L28C;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.GetBatteryLevelJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class L28CGetBatteryLevelJob extends GetBatteryLevelJob {

    private static final String TAG = L28CGetBatteryLevelJob.class.getSimpleName();

    public L28CGetBatteryLevelJob(@NonNull final L28CBLEManager manager) {
        super();
        super.manager = manager;
    }

    private int getCurrentProgress() {
        // With one task, progress is 0 after start and 100 after completion: 1 * 100.0 / 1.
        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    private void initializeTasks() {
        ArchonBLETask task = L28CBLETaskList.getInstance().taskForGettingBatteryLevel();
        task.job = this;
        // A new list is built on every start, so a restarted job holds only the task from this
        // run.
        tasks = new ArrayList<>();
        tasks.add(task);
    }

    @Override
    public void reset() {
        super.reset();
    }

    // Returns 2 if already processing, 0 without a manager, 1 otherwise
    @Override
    public int start() {
        // super.start() runs before the busy check, so it also runs when this call returns 2.
        super.start();
        if (isProcessing) {
            return 2;
        }

        if (manager != null) {
            // The index is reset before the tasks are built, so the completion callback compares
            // against the first task.
            currentProcessingTaskIndex = 0;
            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;
                final ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                manager.pushTask(task);
            }
        } else {
            return 0;
        }
        return 1;
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int taskProgress) {

    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
        super.taskCompletedWithResult(task, result, e);
        // A completion for any other task, such as a late answer from an earlier run, is ignored.
        final ArchonBLETask currentbTask = tasks.get(currentProcessingTaskIndex);
        if (currentbTask.equals(task)) {
            if (e != null) {
                // Status 2 and an event carrying the exception end the job; no further task is
                // pushed.
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
                return;
            } else {
                // Only an Integer from the first task updates batteryLevel; any other result still
                // counts as success and leaves batteryLevel unchanged.
                if (currentProcessingTaskIndex == 0 && result instanceof Integer) {
                    batteryLevel = (int) result;
                }

                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                if (currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                    return;
                } else {
                    final ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
                    manager.pushTask(nextTask);
                }
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
            }
        }
    }
}
