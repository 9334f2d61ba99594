/*
 * Sends one heart-rate alarm setting, an on/off flag plus low and high limits, to the bracelet as
 * a single-task job. start(boolean, int, int) builds the task through AM03BLETaskList and pushes
 * it to the manager. taskCompletedWithResult then records success or failure, clears isProcessing
 * and posts a completed event. Its progress branch is reached only when more tasks remain in the
 * list.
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
public class AM03UpdateHeartRateAlarmJob extends ArchonBLEJob {

    private static final String TAG = "AM03UpdateHeartRateAlarmJob";

    public AM03UpdateHeartRateAlarmJob(@NonNull AM03BLEManager manager) {
        super();
        this.manager = manager;
    }

    private int getCurrentProgress() {
        // With one task, progress goes from 0 straight to 100 when it completes.
        return (int) ((double)currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    private void initializeTasks(boolean on, int low, int high) {

        ArchonBLETask task = AM03BLETaskList.getInstance().taskForHeartrateAlarmSetting(on, low, high);
        task.job = this;

        new StringBuilder().append("initializeTasks on:").append(on)
                .append(" low:").append(low)
                .append(" high:").append(high);

        // A fresh list replaces any tasks from an earlier run, so a restart never replays old
        // settings.
        tasks = new ArrayList<>();
        tasks.add(task);
    }

    @Override
    public void reset() {
        super.reset();
        return ;
    }

    @Override
    public int start() {
        // Refuses to run without alarm values and returns 0, the same code start(boolean, int,
        // int) returns when no manager is set.
        Log.e(TAG, "Should not call start directly");
        return 0;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object object, Exception exception) {
        // Results for other tasks are ignored, so the index moves only on the current task's
        // callback.
        if (!tasks.get(currentProcessingTaskIndex).equals(task)) {
            return;
        }

        if (exception != null) {
            new StringBuilder().append("exception : ").append(exception.getMessage());
            // Failure keeps the index where it is and frees the job for another start; the
            // exception travels with the completed event.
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

    public int start(boolean on, int low, int high) {
        // A running job is left alone and 2 is returned; the index is reset only after this check
        // passes, so an in-flight alarm update keeps its position.
        if (isProcessing)
            return 2;

        if (manager == null)
            return 0;

        currentProcessingTaskIndex = 0;
        initializeTasks(on, low, high);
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
