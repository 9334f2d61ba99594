/*
 * Sends a sedentary reminder setting to an AA01 band as one BLE task: an on flag, start and end
 * times, and a days value. start with arguments stores these in package-visible fields, builds the
 * one-task list and pushes it. The completion callback records status 1 or 2 and posts a completed
 * event. The no-argument start sends a switched-off reminder.
 */
package hk.com.drasalin.ble.AA01;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AA01UpdateSedentaryReminderJob extends ArchonBLEJob {
    private static final String TAG = "AA01SedentaryJob";
    /**
     * Set only by start(boolean, String, String, int), just before initializeTasks reads them.
     */
    boolean on;
    String startTime;
    String endTime;
    int days;

    public AA01UpdateSedentaryReminderJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    private int getCurrentProgress() {
        return (int)((((double)currentProcessingTaskIndex) * 100.0) / tasks.size());
    }

    private void initializeTasks() {
        // The task factory takes days before the two times, which differs from the order of
        // start's parameters. Keep this mapping when changing either signature.
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForSedentaryReminder(this.on, this.days, this.startTime, this.endTime);
        task.job = this;

        tasks = new ArrayList<>();

        tasks.add(task);
    }

    @Override
    public int start() {
        // Sends off, 07:00 to 23:00 and days 0, overwriting any values stored by an earlier call.
        return start(false, "07:00", "23:00", 0x0);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object obj, Exception e) {
        // only response to current processing task
        if (this.tasks.get(this.currentProcessingTaskIndex).equals(task)) {
            // check if success
            if (e != null) {
                // failed, DO NOT push next task
                new StringBuilder().append("exception : ").append(e.getMessage());
                this.lastStatusCode = 2;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
                return;
            }

            this.currentProcessingTaskIndex += 1;
            this.progress = getCurrentProgress();
            StringBuilder append = new StringBuilder().append("get prcessing task index : ").append(this.currentProcessingTaskIndex).append(", get progress : ");
            append.append(this.progress);

            // if out of index, finish
            if (this.currentProcessingTaskIndex >= this.tasks.size()) {
                this.lastStatusCode = 1;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
            }
            else {
                // get next task
                ArchonBLETask pushingTask = this.tasks.get(this.currentProcessingTaskIndex);
                new StringBuilder().append("will push task <").append(Util.bytesToHex(pushingTask.data)).append(">");
                this.manager.pushTask(pushingTask);

                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        new StringBuilder().append(task.toString()).append(" taskProgressUpdate: ").append(progress);
    }


    /**
     * Stores the values only after the isProcessing and manager checks, so a rejected call
     * (returning 2 or 0) leaves the earlier settings in place.
     */
    public int start(boolean on, String startTime, String endTime, int days) {
        if (this.isProcessing) {
            return 2; // already processing
        }

        if (this.manager == null) {
            return 0;
        }

        this.on = on;
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;

        this.currentProcessingTaskIndex = 0;
        this.initializeTasks();


        if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex) {
            this.isProcessing = true;
            this.progress = 0;

            ArchonBLETask pushingTask = this.tasks.get(this.currentProcessingTaskIndex);
            new StringBuilder().append("will push task <").append(Util.bytesToHex(pushingTask.data)).append(">");
            manager.pushTask(pushingTask);
        }

        return 1;
    }
}
