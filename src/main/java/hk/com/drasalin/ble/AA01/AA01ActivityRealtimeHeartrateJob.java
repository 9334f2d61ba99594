/*
 * Turns realtime data mode on and off for the AA01 device through the job framework. start builds
 * a one-task list from taskForRealtimeDataMode(true) and pushes that task to the manager, and end
 * pushes the matching false task. Each task holds a reference back to this job, so completion
 * comes back through taskCompletedWithResult.
 */
package hk.com.drasalin.ble.AA01;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class AA01ActivityRealtimeHeartrateJob extends ArchonBLEJob {

    private static final String TAG = "AA01ActivityRealtimeHeartrateJob";

    /**
     * The manager is the only collaborator; start returns 0 without pushing anything if it is
     * null.
     */
    public AA01ActivityRealtimeHeartrateJob(@NonNull AA01BLEManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        // ignore
    }

    /**
     * Only a failed task changes state: status code 2 is recorded and isProcessing is cleared so
     * start can run again. A successful result leaves isProcessing as it is.
     */
    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception exception) {
        if (exception != null) {
            Log.d(TAG, "exception : " + exception.getMessage());
            lastStatusCode = 2;
            isProcessing = false;
        }
    }

    /**
     * Rebuilds the list on every start, so each run begins with a fresh one-element list whose
     * task points back to this job.
     */
    private void initializeTasks() {
        ArchonBLETask initialTask = AA01BLETaskList.getInstance().taskForRealtimeDataMode(true);
        initialTask.job = this;
        tasks = new ArrayList<>();
        tasks.add(initialTask);
    }

    /**
     * Returns 2 while a run is in progress, 0 without a manager, and otherwise 1 after pushing the
     * first task.
     */
    @Override
    public int start() {
        if (isProcessing) {
            return 2;
        }

        if (manager != null) {
            currentProcessingTaskIndex = 0;
            initializeTasks();
            if  (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;
                ArchonBLETask firstTask = tasks.get(currentProcessingTaskIndex);
                Log.d(TAG, "will push task <" + Util.bytesToHex(firstTask.data) + ">");
                manager.pushTask(firstTask);
            }
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Pushes the closing task unconditionally; it neither checks nor resets isProcessing.
     */
    public void end() {
        ArchonBLETask finalTask = AA01BLETaskList.getInstance().taskForRealtimeDataMode(false);
        finalTask.job = this;
        Log.d(TAG, "will push task <" + Util.bytesToHex(finalTask.data) + ">");
        manager.pushTask(finalTask);
    }
}
