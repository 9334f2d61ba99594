/*
 * Sends one track-distance setting to the device as a single-task BLE job. start(int) stores the
 * distance, builds the task and pushes it. taskCompletedWithResult then posts a
 * BLEJobCompletedEvent, carrying the exception on failure, and clears isProcessing so the job can
 * run again. start() uses a distance of 400.
 */
package hk.com.drasalin.ble.AA01;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AA01SetTrackDistanceJob extends ArchonBLEJob {
    private static final String TAG = "AA01SetTrackDistanceJob";
    /**
     * The last value given to start(int); it is used to build the task.
     */
    private int distance;
    public AA01SetTrackDistanceJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    public int getTrackDistance() {
        return distance;
    }

    /**
     * With the single task, progress goes from 0 to 100 when that task completes.
     */
    private int getCurrentProgress() {
        return (int)(currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    private void initializeTasks() {

        ArchonBLETask task = AA01BLETaskList.getInstance().taskForTrackDistance(distance);
        task.job = this;

        Log.d(TAG,"set track distance: " + distance);

        tasks = new ArrayList<>();
        tasks.add(task);
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        Log.d(TAG,task.toString() + " taskProgressUpdate: " + progress);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception exception) {

        // Completions of any other task are ignored without logging.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (exception != null) {
                Log.d(TAG,"exception : " + exception.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, exception));

            } else {

                currentProcessingTaskIndex ++;

                progress = getCurrentProgress();

                Log.d(TAG,"get processing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);

                // With one task this branch is always taken after success, so this job never posts
                // the progress event below.
                if (currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    ArchonBLETask currentTask = tasks.get(currentProcessingTaskIndex);

                    Log.d(TAG,"will push task <" + Util.bytesToHex(currentTask.data) + ">");

                    manager.pushTask(currentTask);

                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    @Override
    public int start(){
        return start(400);
    }

    /**
     * Returns 2 while a run is active, 0 without a manager, and 1 otherwise. The distance is
     * stored first because initializeTasks reads it.
     */
    public int start(int distance) {

        if (isProcessing) {
            return 2;
        }
        if (manager != null) {
            this.distance = distance;
            currentProcessingTaskIndex = 0;
            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;
                ArchonBLETask currentTask = tasks.get(currentProcessingTaskIndex);

                Log.d(TAG,"will push task <" + Util.bytesToHex(currentTask.data) + ">");

                manager.pushTask(currentTask);
            }
            return 1;
        } else {
            return 0;
        }
    }
}
