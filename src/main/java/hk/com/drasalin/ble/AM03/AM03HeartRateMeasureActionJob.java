/*
 * Runs the AM03 heart-rate measurement job. Turning measurement on sends an off command followed
 * by an on command; turning it off sends only the off command. AM03BLEManager calls start(boolean)
 * after its one-second delay. Each completion reported through taskCompletedWithResult pushes the
 * next task until the list is done, and progress and completion events are posted on the event
 * bus.
 */
package hk.com.drasalin.ble.AM03;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class AM03HeartRateMeasureActionJob extends ArchonBLEJob {
    private static final String TAG = "AM03HeartRateMeasureActionJob";

    public AM03HeartRateMeasureActionJob(@NonNull AM03BLEManager manager) {
        this.manager = manager;
    }

    private int getCurrentProgress() {
        // With two tasks, progress reads 50 after the first completes and 100 after the second.
        return (int) (this.currentProcessingTaskIndex * 100.0 / this.tasks.size());
    }

    private void initializeTasks(boolean on) {
        new StringBuilder().append("initializeTasks on:").append(on);
        // create tasks
        ArchonBLETask task1 = AM03BLETaskList.getInstance().taskForHeartrateMeasureAction(false);
        task1.job = this;

        this.tasks = new ArrayList<>();
        this.tasks.add(task1);

        if (on) {
            ArchonBLETask task2 = AM03BLETaskList.getInstance().taskForHeartrateMeasureAction(true);
            task2.job = this;
            this.tasks.add(task2);
        }
    }

    @Override
    public void reset(){
        super.reset();

    }

    @Override
    public int start() {
        // Does nothing and returns 0, so only start(boolean) can run this job.
        Log.e(TAG, "Should not call start directly");
        return 0;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception error) {
        // Only the task at the current index can advance the job; completions for any other task
        // are dropped.
        if (this.tasks.get(this.currentProcessingTaskIndex).equals(task)) {
            if(error != null){
                // Task failed, end the job with the error
                new StringBuilder().append("exception : ").append(error.getMessage());

                // Failure ends the job at once, so a pending on command is never pushed.
                this.lastStatusCode = 2;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                // Tasks completed updated processing index & check still have more task
                this.currentProcessingTaskIndex++;
                this.progress = getCurrentProgress();

                new StringBuilder().append("get prcessing task index : ").append(this.currentProcessingTaskIndex).append(", get progress : ").append(this.progress);

                // Reaching the end of the list marks success with status 1 and frees the job for
                // the next start.
                if (this.currentProcessingTaskIndex >= this.tasks.size()) {
                    // update Job status code & send event
                    this.lastStatusCode = 1;
                    this.isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    // push new task
                    ArchonBLETask alarmTask = this.tasks.get(this.currentProcessingTaskIndex);

                    new StringBuilder().append("will push task <").append(Util.bytesToHex(alarmTask.data)).append(">");
                    this.manager.pushTask(alarmTask);

                    // send job progress event
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }

    public int start(boolean on){
        if (isProcessing) {
            // Returns 2 while busy, 0 without a manager and 1 otherwise; resetting the index
            // before rebuilding the tasks makes the off command the first one pushed.
            return 2;
        } else if (this.manager != null) {
            this.currentProcessingTaskIndex = 0;

            initializeTasks(on);

            if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex) {
                this.isProcessing = true;
                this.progress = 0;
                ArchonBLETask alarmTask = this.tasks.get(this.currentProcessingTaskIndex);
                new StringBuilder().append("will push task <").append(Util.bytesToHex(alarmTask.data)).append(">");
                this.manager.pushTask(alarmTask);
            }

            return 1;
        } else {
            return 0;
        }
    }
}
