/*
 * Sends the AA01 device's basic parameters with a caller-chosen notification option as a single
 * BLE task. start(int) builds the task from that option, the phone's 24-hour setting, a day-mode
 * flag, and the clockSettings and brightness stored in PersonalInfo, then pushes it to the
 * manager. The public wakeScreen field, if set before start, replaces the stored day-mode bit.
 * taskCompletedWithResult finishes with status 1 on success or 2 on error and posts a completion
 * event.
 */
package hk.com.drasalin.ble.AA01;

import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationSettingsJob;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

/*
   AA01UpdateNotificationSettingsJob
   Sends Notification settings to the Band
*/
public class AA01UpdateNotificationSettingsJob extends UpdateNotificationSettingsJob {
    private final static String TAG = "AA01UpdateNotifSettings";

    /**
     * Null means bit 12 of the stored notificationSettings is used; true or false overrides it.
     * Nothing here clears it after a run, so a set value stays in effect for later starts.
     */
    public Boolean wakeScreen = null;

    private int getCurrentProgress () {
        return (int)((double)currentProcessingTaskIndex * 100.0 / (double)tasks.size());
    }

    /**
     * Tests one bit: value 4096 at position 12 gives true.
     */
    private boolean isSettingEnabled (int value, int position) {
        return ((value & (1 << position)) > 0);
    }

    private void initializeTasks(int option) {
        boolean use24h = DateFormat.is24HourFormat(ArchonApplication.getInstance());

        // An explicit wakeScreen value overrides the stored setting
        boolean isDayMode;
        if (wakeScreen != null) {
            isDayMode = wakeScreen.booleanValue();
        } else {
            isDayMode = isSettingEnabled(PersonalInfo.getPersonInfo().notificationSettings, 12);
        }

        // Unlike the clock job, clockSettings and brightness both come from the stored
        // PersonalInfo rather than from the caller.
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForBasicParams(use24h, option, isDayMode, PersonalInfo.getPersonInfo().clockSettings, PersonalInfo.getPersonInfo().brightness);
        task.job = this;
        tasks = new ArrayList<>();
        tasks.add(task);
    }

    public AA01UpdateNotificationSettingsJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    @Override
    public void reset() {
    }

    @Override
    public int start() {
        // Derives the option from the stored notificationSettings, passing the literal 9 where the
        // clock job passes the manager's device type.
        return start(Util.calcBleNotificationOptions(PersonalInfo.getPersonInfo().notificationSettings, 9));
    }

    @Override
    public int start(int option) {
        if(isProcessing)
            return 2;
        if(manager == null)
            return 0;

        // The task list is built before the index is reset. Both happen before anything is pushed,
        // so their relative order does not matter.
        initializeTasks(option);

        currentProcessingTaskIndex = 0;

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
        // Only the callback for the current task is acted on.
        ArchonBLETask taskInProgress = tasks.get(currentProcessingTaskIndex);
        if(taskInProgress.equals(completedTask)) {
            if(error != null) {
                new StringBuilder().append("exception : ").append(error.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                currentProcessingTaskIndex ++;
                progress = getCurrentProgress();
                new StringBuilder().append("get prcessing task index : ").append(currentProcessingTaskIndex)
                        .append(", get progress : ").append(progress);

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

    }
}
