/*
 * Sends the phone's current date and time to an AM04 bracelet and reads its battery level,
 * optionally after setting the UID and reading the device id. start(boolean) builds the list and
 * pushes the first task to the manager. Each success in taskCompletedWithResult advances
 * currentProcessingTaskIndex, updates progress and pushes the next task, until the last one
 * finishes and a completion event is posted. A task error ends the run at once with lastStatusCode
 * 2.
 */
package hk.com.drasalin.ble.AM04;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.L38T.L38TBLETaskList;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Date;

public class AM04SetDayTimePairJob extends ArchonBLEJob {
    private static final String TAG = "AM04SetDayTimePairJob";

    /**
     * Battery reading from the latest run: reset to 0 on every start(boolean) call and set when
     * the task with identifier 8 returns an Integer.
     */
    public int batteryLevel;

    public AM04SetDayTimePairJob(@NonNull AM04BLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Percentage of tasks finished. For example, with four tasks and index 1 this gives 1 * 100.0
     * / 4 = 25, and the double arithmetic keeps the fraction until the cast to int.
     */
    private int getCurrentProgress() {
        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    /**
     * A fresh list is built on each call, so a rerun never keeps tasks from an earlier run. With
     * setUID the list holds four tasks, otherwise two, and the battery task comes from
     * L38TBLETaskList rather than the AM04 list.
     */
    private void initializeTasks(boolean setUID) {
        tasks = new ArrayList<>();
        if (setUID) {
            ArchonBLETask setUidTask = AM04BLETaskList.getInstance().taskForSetUid();
            setUidTask.job = this;
            tasks.add(setUidTask);

            ArchonBLETask getDeviceIdTask = AM04BLETaskList.getInstance().taskForGettingDeviceId();
            getDeviceIdTask.job = this;
            tasks.add(getDeviceIdTask);
        }

        // The date is captured when the list is built, not when the task is actually sent.
        ArchonBLETask setDateTimeTask = AM04BLETaskList.getInstance().taskForSettingDateTime(new Date());
        ArchonBLETask getBatteryLevelTask = L38TBLETaskList.getInstance().taskForGettingElectricityPowerLevel();
        getBatteryLevelTask.job = this;
        setDateTimeTask.job = this;
        tasks.add(setDateTimeTask);
        tasks.add(getBatteryLevelTask);
    }

    @Override
    public int start() {
        return start(false);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception error) {
        // Callbacks for any task other than the current one are ignored, so a stray completion
        // does not advance the index.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (error != null) {
                Log.d(TAG, "exception : " + error.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                // Task 8 reports the bracelet battery level
                if (task.getIdentifier() == 8) {
                    if (result instanceof Integer) {
                        batteryLevel = (int)result;
                        SharePreferenceManager.updateBraceletBatteryLevel(batteryLevel);
                    }
                }
                Log.d(TAG, "get prcessing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);
                // After the last task nothing more is pushed, and the completion event is posted
                // in place of a progress event.
                if (currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
                    Log.d(TAG, "will push task <" + Util.bytesToHex(nextTask.data) + ">" );
                    manager.pushTask(nextTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int newCounts) {
        Log.d(TAG, task.toString() + " taskProgressUpdate: " + newCounts);
    }

    public int start(boolean setUID) {
        // Cleared on every call, including one that returns 2 because a run is already in
        // progress.
        batteryLevel = 0;
        // Returns 2 while busy, 1 once a run has been set up, and 0 when no manager is set.
        if (isProcessing) {
            return 2;
        }
        if (manager != null) {
            currentProcessingTaskIndex = 0;
            initializeTasks(setUID);
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;

                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">" );
                manager.pushTask(task);
            }
            return 1;
        } else {
            return 0;
        }
    }
}
