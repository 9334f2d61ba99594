/*
 * Sends one basic-parameters task to an AA01 band. The task carries the screen brightness along
 * with the phone's 24-hour clock setting, notification options and clock settings. start(int)
 * stores the brightness, builds the one-task list and pushes it to the manager. The completion
 * callback then records success or failure and posts a job event. Because the list holds a single
 * task, a successful completion always finishes the job at progress 100.
 */
package hk.com.drasalin.ble.AA01;

import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AA01UpdateScreenBrightnessJob extends ArchonBLEJob {
    private static final String TAG = AA01UpdateScreenBrightnessJob.class.getSimpleName();
    /**
     * Used by start() with no argument, so that call resets brightness to 60 rather than reusing
     * the last value.
     */
    private static final int DEFAULT_BRIGHTNESS = 60;
    protected int brightness = DEFAULT_BRIGHTNESS;

    public AA01UpdateScreenBrightnessJob(@NonNull BraceletBLEManager manager) {
        this.manager = manager;
    }
    private int getCurrentProgress() {
        return (int)((((double)currentProcessingTaskIndex) * 100.0) / tasks.size());
    }
    /**
     * Reads the settings afresh on each call, so the task reflects the notification and clock
     * settings at start time, not at construction.
     */
    private void initializeTasks() {
        // get updated personal info to update

        boolean is24Hour = DateFormat.is24HourFormat(ArchonApplication.getInstance());
        int notificationOptions = PersonalInfo.getPersonInfo().notificationSettings;
        // Bit 12 of the stored notification settings is passed separately as the phone-call flag,
        // alongside the options mapped for this manager's device type.
        boolean turnOnPhoneCallNotification = isSettingEnabled(notificationOptions, 12);
        int bleNotificationOptions = Util.calcBleNotificationOptions(notificationOptions, this.manager.getDeviceType());
        int clockSettings = PersonalInfo.getPersonInfo().clockSettings;
        int brightness = this.brightness;

        ArchonBLETask task = AA01BLETaskList.getInstance().taskForBasicParams(is24Hour, bleNotificationOptions, turnOnPhoneCallNotification, clockSettings, brightness);
        task.job = this;

        String.format("brightness: %d", brightness);

        this.tasks = new ArrayList<>();

        this.tasks.add(task);
    }

    /**
     * Tests one bit. For checkBit 12 the mask is 4096, so data 0x1001 gives true and 0x0001 gives
     * false.
     */
    private static boolean isSettingEnabled(int data, int checkBit) {
        int shiftedBit = 1 << checkBit;
        return (data & shiftedBit) > 0;
    }

    @Override
    public int start() {
        return start(DEFAULT_BRIGHTNESS);
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object obj, Exception e) {
        // only response to current processing task
        if (this.tasks.get(this.currentProcessingTaskIndex).equals(task)) {
            // check if success
            if (e != null) {
                // failed, DO NOT push next task
                new StringBuilder().append("exception : ").append(e.getMessage());
                this.lastStatusCode = 2;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
                return;
            }

            this.currentProcessingTaskIndex += 1;
            this.progress = getCurrentProgress();
            StringBuilder append = new StringBuilder().append("get prcessing task index : ").append(this.currentProcessingTaskIndex).append(", get progress : ");
            append.append(this.progress);

            // if out of index, finish
            if (this.currentProcessingTaskIndex >= this.tasks.size()) {
                this.lastStatusCode = 1;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
            }
            else {
                // get next task
                ArchonBLETask pushingTask = this.tasks.get(this.currentProcessingTaskIndex);
                new StringBuilder().append("will push task <").append(Util.bytesToHex(pushingTask.data)).append(">");
                this.manager.pushTask(pushingTask);

                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        new StringBuilder().append(task.toString()).append(" taskProgressUpdate: ").append(progress);
    }

    /**
     * The isProcessing check runs before brightness is stored, so a call made while a job is
     * running returns 2 and leaves the pending value untouched. The method returns 0 when there is
     * no manager and 1 once the task is pushed.
     */
    public int start(int brightness) {
        if (this.isProcessing) {
            return 2; // already processing
        }

        if (this.manager == null) {
            return 0;
        }

        this.brightness = brightness;

        this.currentProcessingTaskIndex = 0;
        this.initializeTasks();


        if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex) {
            this.isProcessing = true;
            this.progress = 0;

            ArchonBLETask pushingTask = this.tasks.get(this.currentProcessingTaskIndex);
            new StringBuilder().append("will push task <").append(Util.bytesToHex(pushingTask.data)).append(">");
            manager.pushTask(pushingTask);
        }

        return 1;
    }
}
