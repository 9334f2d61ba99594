/*
 * Runs a one-step Bluetooth job that sends a single music-control command, built by
 * AM03BLETaskList, to the bracelet. start(int, String) resets the job, builds the task list and
 * pushes the first task to the manager. The manager reports back through taskCompletedWithResult,
 * which advances the index, updates progress and posts a completed or progress event on the shared
 * event bus. isProcessing blocks a second start while a command is in flight.
 */
package hk.com.drasalin.ble.AM03;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AM03MusicControlJob extends ArchonBLEJob {

    private static final String TAG = "AM03MusicControlJob";

    public AM03MusicControlJob(@NonNull AM03BLEManager manager) {
        super();
        this.manager = manager;
    }

    private int getCurrentProgress() {
        // Gives the percentage of tasks finished, computed as a double before truncation; with the
        // single task here it is 0 before the result and 1 * 100 / 1 = 100 after it.
        return (int) ((double)currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    private void initializeTasks(int musicControl, String singleWord) {
        ArchonBLETask task = AM03BLETaskList.getInstance().taskForMusicControl(musicControl, singleWord);
        task.job = this;

        tasks = new ArrayList<>();
        tasks.add(task);
    }

    @Override
    public int start() {
        Log.e(TAG, "Should not called start() directly");
        // Logs, then falls back to the parameterised start with command 0 and a "-" word, so the
        // call still queues a task.
        return start(0, "-");
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object object, Exception exception) {
        // Callbacks for any task other than the one now being processed are ignored, so a stale
        // result cannot advance the index.
        if (!tasks.get(currentProcessingTaskIndex).equals(task)) {
            return;
        }

        if (exception != null) {
            new StringBuilder().append("exception : ").append(exception.getMessage());
            // A failure ends the job at once: the index is not advanced, isProcessing is cleared
            // so start can run again, and listeners receive the exception in the completed event.
            lastStatusCode = 2;
            isProcessing = false;

            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, exception));
            return;
        }

        currentProcessingTaskIndex++;
        progress = getCurrentProgress();
        new StringBuilder().append("get prcessing task index : ").append(currentProcessingTaskIndex)
                .append(", get progress : ").append(progress);

        if (currentProcessingTaskIndex >= tasks.size()) {
            /* Completed */
            lastStatusCode = 1;
            isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
        } else { /* Continue processing */
            ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
            new StringBuilder().append("will push task <").append(Util.bytesToHex(nextTask.data)).append(">");
            manager.pushTask(nextTask);
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress){
        /* pass for any progress update from any task */
    }

    public int start(int musicControl, String singleWord) {
        if (isProcessing)
            return 2;

        if (manager == null)
            return 0;

        currentProcessingTaskIndex = 0;
        initializeTasks(musicControl, singleWord);
        if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
            isProcessing = true;
            progress = 0;

            ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
            new StringBuilder().append("will push task <").append(Util.bytesToHex(task.data)).append(">");
            manager.pushTask(task);
        }

        return 1; /* Job Started */
    }
}
