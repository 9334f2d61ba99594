/*
 * Sends the AA01 device's basic display parameters, including the clock setting chosen by the
 * caller, as a single BLE task. start(int) stores the clock setting. initializeTasks combines it
 * with the phone's 24-hour preference and the notification settings and brightness stored in
 * PersonalInfo, and the task is pushed to the manager. taskCompletedWithResult ends the job with
 * status 1 on success or 2 on error and posts a completion event on the event bus.
 */
package hk.com.drasalin.ble.AA01;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateClockSettingsJob;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

/*
   AA01UpdateClockSettingsJob
   Sends clock settings to the AA01 device
*/
@SuppressLint("LongLogTag")
public class AA01UpdateClockSettingsJob extends UpdateClockSettingsJob {
    private final static String TAG = "AA01UpdateClockSettingsJob";
    /**
     * Set by start(int) before initializeTasks reads it.
     */
    private int clockSettings;

    private int getCurrentProgress () {
        return (int)((double)currentProcessingTaskIndex * 100.0 / (double)tasks.size());
    }

    /**
     * Tests one bit of a packed settings value: 4096 has only bit 12 set, so position 12 gives
     * true and any other position gives false.
     */
    private static boolean isSettingEnabled(int value, int position) {
        return ((value & (1 << position)) > 0);
    }


    private void initializeTasks() {
        // The 24-hour format follows the phone's system setting, not a stored user choice.
        boolean use24h = DateFormat.is24HourFormat(ArchonApplication.getInstance());
        int notification = PersonalInfo.getPersonInfo().notificationSettings;
        int brightness = PersonalInfo.getPersonInfo().brightness;
        // Bit 12 of notificationSettings selects the day-mode flag sent to the device.
        boolean isDayMode = isSettingEnabled(notification, 12);

        // The raw notification bits pass through Util.calcBleNotificationOptions together with the
        // manager's device type, so manager must be non-null here.
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForBasicParams(use24h, Util.calcBleNotificationOptions(notification, manager.getDeviceType()), isDayMode, clockSettings, brightness);
        task.job = this;
        new StringBuilder().append("24hr: ").append(use24h).append(", clockSettings: ").append(clockSettings);
        tasks = new ArrayList<>();
        tasks.add(task);
    }

    public AA01UpdateClockSettingsJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    @Override
    public int start() {
        // Calling without a setting logs an error and sends clock setting 0.
        Log.e(TAG, "Should not call start directly");
        return start(0);
    }

    @Override
    public int start(int ClockSettings) {
        if(isProcessing)
            return 2;
        if(manager == null)
            return 0;

        this.clockSettings = ClockSettings;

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
        // Callbacks for any task other than the current one are ignored.
        ArchonBLETask taskInProgress = tasks.get(currentProcessingTaskIndex);
        if (taskInProgress.equals(completedTask)) {
            if (error != null) {
                new StringBuilder().append("exception : ").append(error.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                new StringBuilder().append("get prcessing task index : ").append(currentProcessingTaskIndex)
                        .append(", get progress : ").append(progress);

                if (currentProcessingTaskIndex >= tasks.size()) {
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

    }
}
