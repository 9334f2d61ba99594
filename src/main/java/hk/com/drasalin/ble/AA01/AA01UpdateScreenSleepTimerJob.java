/*
 * Sends a screen sleep timer value to an AA01 band as one BLE task. start(int) stores the value,
 * builds a one-task list and pushes it to the manager. The completion callback for that task sets
 * the status code and posts a completed event, with the error attached on failure. start() without
 * arguments uses the default of 5.
 */
package hk.com.drasalin.ble.AA01;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AA01UpdateScreenSleepTimerJob extends ArchonBLEJob {
    private static final String TAG = "AA01UpdScrSleepTimerJob";
    /**
     * Applied by start() with no argument, replacing any value set by an earlier call.
     */
    private static final int DEFAULT_TIME = 5;
    // go sleep automatically after 'time'.
    protected int time = DEFAULT_TIME;

    public AA01UpdateScreenSleepTimerJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }
    private int getCurrentProgress() {
        return (int)((((double)currentProcessingTaskIndex) * 100.0) / tasks.size());
    }
    /**
     * Rebuilt on each start, so the list always holds exactly one task built from the current time
     * field.
     */
    private void initializeTasks() {
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForScreenSleepTimer(this.time);
        task.job = this;

        new StringBuilder().append("screen go sleep time: ").append(time);

        this.tasks = new ArrayList<>();

        this.tasks.add(task);
    }

    @Override
    public int start() {
        return start(DEFAULT_TIME);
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
     * Checks isProcessing before assigning time, so a call during a running job returns 2 and
     * keeps the pending value. It returns 0 without a manager and 1 once the task is pushed. The
     * time value is passed to the task factory unchecked.
     */
    public int start(int time) {
        if (this.isProcessing) {
            return 2; // already processing
        }

        if (this.manager == null) {
            return 0;
        }

        this.time = time;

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
