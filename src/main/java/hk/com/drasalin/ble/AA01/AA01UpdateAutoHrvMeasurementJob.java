/*
 * Sends one automatic HRV measurement setting to the wristband as a single-task job. start copies
 * the period, the day mask and the interval into fields, and initializeTasks turns them into one
 * setting task. The completion callback then ends the job with status 1, or with status 2 and the
 * exception on error. The no-argument start measures all day, 00:00 to 23:59, on all seven days,
 * every 240 minutes.
 */
package hk.com.drasalin.ble.AA01;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class AA01UpdateAutoHrvMeasurementJob extends ArchonBLEJob {

    private static final String TAG = "AA01UpdateAutoHrvMeasurementJob";

    /**
     * These fields carry the start arguments into initializeTasks, so they must be assigned before
     * it runs.
     */
    String startTime, endTime;
    int days, frequency;

    public AA01UpdateAutoHrvMeasurementJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    /**
     * With a single task this gives 0 before completion and 100 after it.
     */
    private int getCurrentProgress(){
        return (int)(currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    private void initializeTasks() {
        // A frequency of 0 builds the setting with HRV measurement switched off.
        boolean isOn = frequency != 0;
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForHrvSetting(isOn, frequency, days, startTime, endTime);
        task.job = this;

        tasks = new ArrayList<>();
        tasks.add(task);
    }

    @Override
    public int start() {
        // 0b1111111 is 127, one bit per day, and 240 minutes means one measurement every 4 hours.
        return start("00:00", "23:59", 0b1111111, 240);
    }

    /**
     * start Automatic Hrv Measurement Job
     * @param startTime start of the measuring period, "HH:mm"
     * @param endTime end of the measuring period, "HH:mm"
     * @param days bit mask of the days to measure on
     * @param frequency measuring interval in minutes, 0 turns the measurement off
     */
    public int start(String startTime, String endTime, int days, int frequency){

        // No staleness timeout applies: start keeps returning 2 until a completion or error clears
        // isProcessing.
        if (isProcessing) {
            return 2;
        } else if (manager != null) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.days = days;
            this.frequency = frequency;
            currentProcessingTaskIndex = 0;

            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex){
                isProcessing = true;
                progress = 0;

                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                new StringBuilder().append("will push task <").append(Util.bytesToHex(task.data)).append(">");
                manager.pushTask(task);

            }
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {

        // A callback for any other task is ignored without logging, and the cursor stays put.
        if (tasks.get(currentProcessingTaskIndex).equals(task)){
            if (e != null) {
                new StringBuilder().append("exception : ").append(e.getMessage());
                // On error the cursor is not advanced, so progress keeps its previous value.
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            } else {
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                new StringBuilder().append("get prcessing task index : ").append(currentProcessingTaskIndex).append(", get progress : ").append(progress);
                if (currentProcessingTaskIndex >= tasks.size()) {
                    // job completed
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    ArchonBLETask next = tasks.get(currentProcessingTaskIndex);
                    new StringBuilder().append("will push task <").append(Util.bytesToHex(next.data)).append(">");
                    manager.pushTask(next);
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
