/*
 * Sends a notification-options bitmask to an L38T device as two sequential tasks: the
 * sleeping-status task, then the options task. start(int) builds the list and pushes the first
 * task. taskCompletedWithResult moves the index forward, pushes the next task and posts progress,
 * then posts completion with status 1. On error it posts completion with status 2 and the
 * exception. The no-argument start() only logs an error and returns 0, and reset() does nothing.
 */
package hk.com.drasalin.ble.L38T;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationSettingsJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class L38TUpdateNotificationSettingsJob extends UpdateNotificationSettingsJob {

    /**
     * Assigns the manager directly instead of passing it to a parent constructor.
     */
    public L38TUpdateNotificationSettingsJob(@NonNull L38TBLEManager manager) {
        this.manager = manager;
    }

    private static final String TAG = "L38TUpdateNotifSettings";

    /**
     * With two tasks, progress reads 50 after the first completes and 100 after the second.
     */
    private int getCurrentProgress() {
        double progressValue = ((double)this.currentProcessingTaskIndex * 100) / (this.tasks.size());
        return (int)progressValue;
    }

    /**
     * The bitmask is passed straight to taskForNotificationOptions; it is not checked or changed
     * here.
     */
    private void initializeTasks(int optionBitMask) {
        L38TBLETaskList taskList = L38TBLETaskList.getInstance();
        ArchonBLETask wakeTask = taskList.taskForGettingSleepingStatus();
        wakeTask.job = this;

        ArchonBLETask notifOptionsTask = L38TBLETaskList.getInstance().taskForNotificationOptions(optionBitMask);
        notifOptionsTask.job = this;

        this.tasks = new ArrayList<>();
        this.tasks.add(wakeTask);
        this.tasks.add(notifOptionsTask);
    }

    /**
     * Empty body, so reset leaves the index, progress and tasks exactly as they were.
     */
    @Override
    public void reset() {

    }

    /**
     * Do not call
     */
    @Override
    public int start() {
        // Returns 0 without sending anything, because no bitmask is available.
        Log.e(TAG, "Should not call this");
        return 0;
    }

    @Override
    public void taskCompletedWithResult(@NonNull ArchonBLETask task, Object result, Exception e) {
        // Results for tasks other than the one in flight are ignored.
        if (!this.tasks.get(this.currentProcessingTaskIndex).equals(task)) {return;}
        // On failure: status 2, processing stops, and a completion event with the exception is
        // posted; the options task is not sent if the first task fails.
        if (e != null) {
            new StringBuilder().append("exception : ").append(e.getMessage());
            this.lastStatusCode = 2;
            this.isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            return;
        }
        this.currentProcessingTaskIndex ++;
        this.progress = this.getCurrentProgress();
        new StringBuilder().append("get prcessing task index : ").append(this.currentProcessingTaskIndex).append(", get progress : ").append(this.progress);
        // Completion uses status 1 and posts no final progress event.
        if (this.currentProcessingTaskIndex >= this.tasks.size()) {
            this.lastStatusCode = 1;
            this.isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
            return;
        }
        ArchonBLETask nextTask = this.tasks.get(this.currentProcessingTaskIndex);
        new StringBuilder().append("will push task <").append(Util.bytesToHex(nextTask.data)).append(">");
        this.manager.pushTask(nextTask);
        Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
    }

    @Override
    public void taskProgressUpdate(@NonNull ArchonBLETask task, int progress) {}

    @Override
    public int start(int optionBitMask) {
        // Returns 2 while a run is in progress, 0 without a manager, and 1 otherwise.
        if (this.isProcessing) return 2;
        if (this.manager == null) return 0;
        // Tasks are built before the index is reset; this does not matter here because
        // initializeTasks never reads the index.
        this.initializeTasks(optionBitMask);
        this.currentProcessingTaskIndex = 0;
        if (this.tasks == null) return 1;
        if (this.tasks.size() <= this.currentProcessingTaskIndex) return 1;
        this.isProcessing = true;
        this.progress = 0;
        ArchonBLETask task = this.tasks.get(this.currentProcessingTaskIndex);
        new StringBuilder().append("will push task <").append(Util.bytesToHex(task.data)).append(">");
        this.manager.pushTask(task);
        return 1;
    }
}
