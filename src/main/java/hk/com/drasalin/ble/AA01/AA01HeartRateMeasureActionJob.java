/*
 * Drives a heart-rate measurement session on the AA01 bracelet by turning requests into BLE tasks
 * pushed to the manager. start(int) stores the exercise type, builds a two-task list (a vibration
 * command, then the start-mode measurement command) and pushes only the first.
 * taskCompletedWithResult pushes each following task as the previous one completes, and clears
 * isProcessing at the end or on error. pause, resume, end and the response method each push one
 * task outside the list, built with the stored exercise type, so start(int) must run first for
 * them to carry the right type.
 */
package hk.com.drasalin.ble.AA01;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class AA01HeartRateMeasureActionJob extends ArchonBLEJob {

    private static final String TAG = "AA01HeartRateMeasureActionJob";

    /**
     * Mode codes passed to the task list's measurement-action builder, one for each session
     * command below.
     */
    public static int HEART_MEASURE_MODE_START = 0x01;
    public static int HEART_MEASURE_MODE_PAUSE = 0x02;
    public static int HEART_MEASURE_MODE_RESUME = 0x03;
    public static int HEART_MEASURE_MODE_END = 0x04;

    public int step = 0;
    public float calorie = 0f;
    int exerciseType;

    public AA01HeartRateMeasureActionJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    /**
     * Returns 2 if a run is already in progress, 1 once a manager is present and 0 without one.
     * The exercise type is stored before the busy check, so a rejected call still changes the type
     * that later pause, resume and end commands use.
     */
    public int start(int exerciseType) {
        this.exerciseType = exerciseType;

        if (isProcessing) return 2;

        if (manager != null) {
            currentProcessingTaskIndex = 0;

            initializeTasks();

            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;

                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
                manager.pushTask(task);
            }

            return 1;
        }

        return 0;
    }

    /**
     * Blocked so every run goes through start(int), which supplies the exercise type; it returns
     * 0, the same code as having no manager.
     */
    @Override
    public int start() {
        Log.e(TAG, "Should not call start directly");
        return 0;
    }

    @Override
    public void reset() {
        super.reset();
    }

    private void initializeTasks() {
        Log.d(TAG, "initializeTasks exerciseType: " + exerciseType);
        tasks = new ArrayList<>();

        ArchonBLETask task = AA01BLETaskList.getInstance().taskForVibration();
        task.job = this;
        tasks.add(task);

        task = AA01BLETaskList.getInstance().taskForHeartrateMeasureAction(HEART_MEASURE_MODE_START, exerciseType);
        task.job = this;
        tasks.add(task);
    }

    public void pause() {
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForHeartrateMeasureAction(HEART_MEASURE_MODE_PAUSE, exerciseType);
        task.job = this;
        Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
        manager.pushTask(task);
    }

    public void resume() {
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForHeartrateMeasureAction(HEART_MEASURE_MODE_RESUME, exerciseType);
        task.job = this;
        Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
        manager.pushTask(task);
    }

    public void end() {
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForHeartrateMeasureAction(HEART_MEASURE_MODE_END, exerciseType);
        task.job = this;
        Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
        manager.pushTask(task);
    }

    /**
     * Sends the given step and calorie values in a task pushed directly rather than through the
     * task list; the float parameters shadow the fields of the same names.
     */
    public void pushHeartrateMeasureActionResponseTask(float step, float calorie) {
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForHeartrateMeasureActionResponse(step, calorie);
        task.job = this;
        Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
        manager.pushTask(task);
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int processedValue) {

    }

    /**
     * On error, records status 2 and stops without pushing more tasks. Otherwise it advances the
     * index and pushes the next task, or records status 1 once the index passes the last one
     * (index 2 of the two-task list).
     */
    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception exception) {
        // stop processing on failure
        if (exception != null) {
            Log.e(TAG, "exception : " + exception.getMessage());
            lastStatusCode = 2;
            isProcessing = false;
        } else {
            // move to next task and check if we reached the end
            currentProcessingTaskIndex++;

            if (tasks == null || currentProcessingTaskIndex >= tasks.size()) {
                // job completed
                lastStatusCode = 1;
                isProcessing = false;
            } else {
                // push the next task
                task = tasks.get(currentProcessingTaskIndex);
                Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
                manager.pushTask(task);
            }
        }
    }
}
