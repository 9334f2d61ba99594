/*
 * Sends a single screen-brightness value to an AM04 bracelet as a one-task job. start(int) records
 * the brightness, builds the task and pushes it to the manager. taskCompletedWithResult then
 * either posts a failure with lastStatusCode 2 or, because there is only one task, goes straight
 * to completion with lastStatusCode 1.
 */
package hk.com.drasalin.ble.AM04;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AM04UpdateScreenBrightnessJob extends ArchonBLEJob {
    private static final String TAG = "AM04UpdScreenBrightJob";
    /**
     * Starts at 60 and is replaced only by a start(int) call that gets past both the busy check
     * and the manager check; initializeTasks reads it.
     */
    protected int brightness = DEFAULT_BRIGHTNESS;

    private static final int DEFAULT_BRIGHTNESS = 60;

    public AM04UpdateScreenBrightnessJob(@NonNull AM04BLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * With one task, progress moves from 0 straight to 100 on the single success.
     */
    private int getCurrentProgress() {
        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    /**
     * A new list on each call means a rerun never leaves the previous brightness task in it.
     */
    private void initializeTasks() {
        ArchonBLETask brightnessTask = AM04BLETaskList.getInstance().taskForScreenBrightness(brightness);
        brightnessTask.job = this;
        Log.d(TAG, "screen brightness: " + brightness);

        tasks = new ArrayList<>();
        tasks.add(brightnessTask);
    }

    @Override
    public int start() {
        return start(DEFAULT_BRIGHTNESS);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception error) {
        // Matching against the current task filters out other callbacks. Since the list has one
        // entry, a success always reaches the completion branch.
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
     * Returns 2 when busy and 0 when there is no manager, and in both cases leaves brightness
     * unchanged. Returns 1 once the task has been pushed.
     */
    public int start(int brightness) {
        if (isProcessing) {
            return 2;
        }
        if (manager != null) {
            this.brightness = brightness;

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
