/*
 * Sends one automatic SpO2 measurement settings command to the AA01 device as a single-task BLE
 * job. start records the schedule fields, initializeTasks builds the one task from them through
 * AA01BLETaskList, and the task is pushed to the manager. The manager later reports back through
 * taskCompletedWithResult, which clears isProcessing, sets lastStatusCode and posts a completion
 * event on the shared event bus.
 */
package hk.com.drasalin.ble.AA01;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

/*
   AA01UpdateAutoSpo2MeasurementJob
   Sends automatic SpO2 measurement settings to the AA01 device
*/
@SuppressLint("LongLogTag")
public class AA01UpdateAutoSpo2MeasurementJob extends ArchonBLEJob {
    private static final String TAG = "AA01UpdateAutoSpo2MeasurementJob";
    /**
     * Zero turns measurement off; any other value is passed through unchanged with enable set to
     * true.
     */
    int frequency;
    String startTime;
    String endTime;
    int days;


    /**
     * Percent of tasks finished, truncated toward zero: with the one task here, index 0 gives 0
     * and index 1 gives 100.
     */
    private int getCurrentProgress () {
        return (int)((double)currentProcessingTaskIndex * 100.0 / (double)tasks.size());
    }

    private void initializeTasks() {
        // A frequency of 0 disables automatic measurement
        boolean enable = frequency != 0;
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForSpo2Setting(enable, frequency, days, startTime, endTime);
        task.job = this;
        tasks = new ArrayList<>();
        tasks.add(task);
    }

    public AA01UpdateAutoSpo2MeasurementJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    @Override
    public int start() {
        // Default schedule: from 00:00 to 23:59, days 0x7f, frequency 4*60 = 240, which is nonzero
        // so measurement is enabled.
        return start("00:00", "23:59", 0x7f, 4*60);
    }

    /**
     * Returns 2 if a run is already in progress, 0 if there is no manager, and 1 otherwise. The
     * fields must be stored before initializeTasks, which reads them to build the task.
     */
    public int start(String startTime, String endTime, int days, int frequency) {
        if(isProcessing)
            return 2;
        if(manager == null)
            return 0;

        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
        this.frequency = frequency;

        currentProcessingTaskIndex = 0;
        initializeTasks();

        if(tasks != null && tasks.size() > currentProcessingTaskIndex) {
            isProcessing = true;
            progress = 0;
            ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
            new StringBuilder().append("will push task <").append(Util.bytesToHex(task.data)).append(">");
            manager.pushTask(task);
        }
        return 1;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask completedTask, Object result, Exception error) {
        // Only a callback for the task at the current index moves the job forward; any other
        // completed task is ignored.
        ArchonBLETask taskInProgress = tasks.get(currentProcessingTaskIndex);
        if(taskInProgress.equals(completedTask)) {
            if(error != null) {
                new StringBuilder().append("exception : ").append(error.getMessage());
                // On error the job stops at once, keeps its index, and reports status 2 along with
                // the exception.
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                currentProcessingTaskIndex ++;
                progress = getCurrentProgress();
                new StringBuilder().append("get prcessing task index : ").append(currentProcessingTaskIndex)
                        .append(", get progress : ").append(progress);

                // With the single task here, the first successful completion raises the index to 1
                // and ends the job with status 1 and progress 100.
                if( currentProcessingTaskIndex >= tasks.size() ) {
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));

                    return;

                } else {
                    taskInProgress = tasks.get(currentProcessingTaskIndex);
                    new StringBuilder().append("will push task <").append(Util.bytesToHex(taskInProgress.data)).append(">");
                    manager.pushTask(taskInProgress);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        new StringBuilder().append(task.toString()).append(" taskProgressUpdate: ").append(progress);
    }
}
