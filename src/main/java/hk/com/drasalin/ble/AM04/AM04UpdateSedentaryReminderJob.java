/*
 * Sends one sedentary-reminder settings command to an AM04 device and reports the outcome on the
 * app event bus. A start call stores the on flag, time window and days. It then builds a
 * one-element task list from the AM04BLETaskList singleton and pushes that task to the manager.
 * The later completion callback either records failure, or advances the index and records success
 * once it passes the end of the list. isProcessing blocks overlapping starts between those two
 * calls.
 */
package hk.com.drasalin.ble.AM04;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AM04UpdateSedentaryReminderJob extends ArchonBLEJob {
    /**
     * These settings are copied in by start(boolean, String, String, int) and read by
     * initializeTasks when the command is built.
     */
    int days;
    String endTime;
    String startTime;
    boolean on;

    private static final String TAG = "AM04SedentaryJob";

    /**
     * The AM04 manager is kept in the inherited manager field, and every task of this job is
     * pushed through it.
     */
    public AM04UpdateSedentaryReminderJob(@NonNull AM04BLEManager manager) {
        super();

        this.manager = manager;
    }

    // MARK: private methods

    private int getCurrentProgress() {
        // Gives the truncated percentage of finished tasks: with one task, index 1 gives 1 * 100.0
        // / 1 = 100; with three tasks, index 1 gives 33.
        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    private void initializeTasks() {
        ArchonBLETask task = AM04BLETaskList.getInstance().taskForSedentaryReminder(on, days, startTime, endTime);
        task.job = this;
        // A new list on every start replaces the tasks of any earlier run, so the index that start
        // resets to 0 points at the new command.
        tasks = new ArrayList<>();
        tasks.add(task);
    }

    // MARK: public methods

    @Override
    public int start() {
        // Uses the defaults: reminder off, window 07:00 to 23:00, days 0.
        return start(false, "07:00", "23:00", 0);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result,
                                        Exception e) {
        // Callbacks for any task other than the one at the current index are ignored, so a stale
        // completion cannot advance or finish the job.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (e != null) {
                Util.Logd(TAG, "exception : " + e.getMessage());
                // On error the job stops without pushing further tasks, and the completed event
                // carries the exception.
                lastStatusCode = STATUS_CODE_FAIL;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else {
                // The index is advanced before the bounds check, so after the last task it equals
                // the list size, and that is what ends the run.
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
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }


    @Override
    public void taskProgressUpdate(ArchonBLETask task, int percent) {
        Util.Logd(TAG, task.toString() + " taskProgressUpdate: " + percent);
    }

    public int start(boolean on, String startTime, String endTime, int days) {
        // A second start while a run is pending returns ALREADY_STARTED and leaves the stored
        // settings and tasks unchanged.
        if (isProcessing) {
            return START_STATUS_CODE_ALREADY_STARTED;
        }

        if (manager != null) {
            this.on = on;
            this.startTime = startTime;
            this.endTime = endTime;
            this.days = days;
            // The parameters must be stored before initializeTasks, because it reads them to build
            // the command.
            this.currentProcessingTaskIndex = 0;
            initializeTasks();

            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                this.progress = 0;
                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                Util.Logd(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
                manager.pushTask(task);
            }

            // Success only means the command was queued; the device result arrives later through
            // taskCompletedWithResult.
            return START_STATUS_CODE_SUCCESS;
        }

        // Without a manager, nothing is stored or sent.
        return START_STATUS_CODE_FAIL;
    }
}
