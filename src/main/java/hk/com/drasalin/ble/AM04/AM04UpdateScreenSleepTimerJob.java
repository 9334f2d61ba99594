/*
 * Sends a screen sleep-timer value to an AM04 bracelet as a one-task job. start(int) stores the
 * value, builds the task and pushes it to the manager. taskCompletedWithResult ends the run either
 * with lastStatusCode 2 and a failure event, or with lastStatusCode 1 and a completion event,
 * since no second task exists.
 */
package hk.com.drasalin.ble.AM04;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AM04UpdateScreenSleepTimerJob extends ArchonBLEJob {
    private static final String TAG = "AM04UpdScrSleepTimerJob";
    /**
     * Starts at 5 and changes only when a start(int) call passes both the busy and manager checks;
     * initializeTasks builds the task from it.
     */
    protected int time = DEFAULT_TIME;

    private static final int DEFAULT_TIME = 5;

    public AM04UpdateScreenSleepTimerJob(@NonNull AM04BLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * For the single-task list this gives 100 once the task succeeds, computed as 1 * 100.0 / 1.
     */
    private int getCurrentProgress() {
        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    /**
     * The list is recreated on every start, so it always holds exactly the one sleep-timer task
     * for the current value.
     */
    private void initializeTasks() {
        ArchonBLETask sleepTimerTask = AM04BLETaskList.getInstance().taskForScreenSleepTimer(time);
        sleepTimerTask.job = this;
        Log.d(TAG, "screen go sleep time: " + time);

        tasks = new ArrayList<>();
        tasks.add(sleepTimerTask);
    }

    @Override
    public int start() {
        return start(DEFAULT_TIME);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception error) {
        // A callback for any task that is not the current one is ignored. An error sets
        // isProcessing to false, so the job can be started again.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (error != null) {
                Log.d(TAG, "exception : " + error.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                Log.d(TAG, "get prcessing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);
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

    /**
     * A call made while a run is active returns 2 and keeps the value already in use. Without a
     * manager it returns 0, otherwise 1 after the push.
     */
    public int start(int time) {
        if (isProcessing) {
            return 2;
        }
        if (manager != null) {
            this.time = time;

            currentProcessingTaskIndex = 0;
            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;

                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">" );
                manager.pushTask(task);
            }
            return 1;
        }
        return 0;
    }
}
