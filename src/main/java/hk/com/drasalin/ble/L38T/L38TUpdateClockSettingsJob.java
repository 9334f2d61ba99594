/*
 * Sends the phone's 12/24-hour preference, together with a caller-supplied clockSettings value, to
 * an L38T device as a single task. start(int) stores the value, builds the one-task list and
 * pushes it. The completion callback then ends the job with status 1 or, on error, with status 2
 * and the exception. Calling the no-argument start() logs an error and runs the job with
 * clockSettings 0.
 */
package hk.com.drasalin.ble.L38T;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateClockSettingsJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class L38TUpdateClockSettingsJob extends UpdateClockSettingsJob {

    private static final String TAG = "L38TUpdateClockSettingsJob";

    public L38TUpdateClockSettingsJob(@NonNull L38TBLEManager manager) {
        this.manager = manager;
    }

    /**
     * Index times 100 divided by task count; with a single task this jumps from 0 straight to 100.
     */
    private int getCurrentProgress() {
        double progressValue = ((double)this.currentProcessingTaskIndex * 100) / (this.tasks.size());
        return (int)progressValue;
    }

    private void initializeTasks() {
        // Reads the system 24-hour setting through the application context at the moment tasks are
        // built, not when the job is constructed.
        boolean is24Hours = DateFormat.is24HourFormat(ArchonApplication.getInstance());
        // Reads the clockSettings field, so start(int) must assign it before calling this method.
        ArchonBLETask setHourFormatTask = L38TBLETaskList.getInstance().taskForSettingHourFormat(is24Hours, this.clockSettings);
        setHourFormatTask.job = this;
        new StringBuilder().append("24hr: ").append(is24Hours).append(", clockSettings: ").append(clockSettings);
        this.tasks = new ArrayList<>();
        this.tasks.add(setHourFormatTask);
    }

    /**
     * Should not call this
     */
    @Override
    public int start() {
        Log.e(TAG, "Should not call start directly");
        // Still runs the job, using 0 as the clock settings.
        return this.start(0);
    }

    @Override
    public void taskCompletedWithResult(@NonNull ArchonBLETask task, Object result, Exception e) {
        // Ignores results for any task other than the current one.
        if (!this.tasks.get(this.currentProcessingTaskIndex).equals(task)) {return;}
        // On error: status 2, processing stops, and a completion event carrying the exception is
        // posted.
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
        // With one task this branch is taken on the first success, so no progress event is ever
        // posted.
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

    /**
     * Value passed to the most recent start(int); it is kept until the next start.
     */
    private int clockSettings;
    @Override
    public int start(int clockSettings) {
        // Returns 2 while already running, 0 without a manager, and 1 otherwise; the stored
        // settings are left unchanged when it returns 2 or 0.
        if (this.isProcessing) return 2;
        if (this.manager == null) return 0;
        this.clockSettings = clockSettings;
        this.currentProcessingTaskIndex = 0;
        this.initializeTasks();
        if (this.tasks == null) return 1;
        if (this.tasks.size() <= this.currentProcessingTaskIndex) return 1;
        this.isProcessing = true;
        this.progress = 0;
        ArchonBLETask firstTask = this.tasks.get(this.currentProcessingTaskIndex);
        new StringBuilder().append("will push task <").append(Util.bytesToHex(firstTask.data)).append(">");
        this.manager.pushTask(firstTask);
        return 1;
    }
}
