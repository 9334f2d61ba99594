/*
 * Reads the L28H device's battery level as a job with one task. start builds a list holding a
 * single power-level task and pushes it to the manager, which reports back through
 * taskCompletedWithResult. On success the Integer result goes into batteryLevel and a completion
 * event is posted on the shared event bus. On error the job stops and posts a completion event
 * carrying the error. isProcessing keeps a second start from overlapping a run in progress.
 */
package hk.com.drasalin.ble.L28H;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.GetBatteryLevelJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class L28HGetBatteryLevelJob extends GetBatteryLevelJob {
    private static final String TAG = "L28HGetBatteryLevelJob";

    public L28HGetBatteryLevelJob(@NonNull L28HBLEManager manager) {
        this.manager = manager;
    }

    /**
     * Gives the share of tasks finished as a whole percent, truncated. With this job's single task
     * it is 0 before the result and 100*1/1 = 100 after it.
     */
    private int getCurrentProgress() {
        int progress = (int)(100.0 * ((double)currentProcessingTaskIndex)/((double)tasks.size()));
        return progress;
    }

    /**
     * The list is rebuilt on every start, so each run sends a newly built power-level task.
     */
    private void initializeTasks() {
        ArchonBLETask getBatteryLevelTask = L28HBLETaskList.getInstance().taskForGettingElectricityPowerLevel();
        getBatteryLevelTask.job = this;
        tasks = new ArrayList<ArchonBLETask>();
        tasks.add(getBatteryLevelTask);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public int start() {
        // start returns 2 if a run is already in progress, 1 when a manager is present and the run
        // has been started, and 0 when there is no manager.
        super.start();

        // This check comes after super.start, so the base class sees every call, including ones
        // this method refuses.
        if(isProcessing) {
            return 2;
        }

        if(manager != null) {
            currentProcessingTaskIndex = 0;
            initializeTasks();
            if(tasks != null) {
                if(tasks.size() > currentProcessingTaskIndex) {
                    isProcessing = true;
                    progress = 0;
                    ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                    manager.pushTask(task);
                }
            }
            return 1;
        }
        return 0;
    }

    /**
     * Progress is only reported as whole tasks finish, so partial progress from the manager is
     * ignored.
     */
    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        return;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object object, Exception error) {
        super.taskCompletedWithResult(task, object, error);
        // Completions for any task other than the current one are dropped, so stray results cannot
        // advance the index.
        ArchonBLETask currentTask = tasks.get(currentProcessingTaskIndex);
        if(currentTask.equals(task)) {
            if(error != null) {
                Log.e(TAG, "exception : "+error.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                // A result that is not an Integer leaves batteryLevel at its earlier value, yet
                // the job still completes with status 1.
                if((currentProcessingTaskIndex==0) && (object instanceof Integer)) {
                    batteryLevel = ((Integer)object).intValue();
                }
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                if(currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
                    manager.pushTask(nextTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }
}
