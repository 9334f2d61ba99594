/*
 * Sends the user's care reminder alerts to the AA01 device as a chain of BLE tasks: one per
 * eligible reminder, then a closing end-of-list task. start resets the index and builds the list
 * from the inherited careReminds. Each successful completion reported to taskCompletedWithResult
 * pushes the next task and posts a progress event, until the last one ends the job with status 1.
 * Both methods call the superclass version first, and an error on the current task stops the chain
 * with status 2.
 */
package hk.com.drasalin.ble.AA01;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateCareRemindAlertJob;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Job to send care remind alerts to device.
 */
@SuppressLint("LongLogTag")
public class AA01UpdateCareRemindAlertJob extends UpdateCareRemindAlertJob {
    private final static String TAG = "AA01UpdateCareRemindAlertJob";
    /**
     * Shared by every instance of this class and created by getTaskList on its first call.
     */
    private static AA01BLETaskList taskList = null;

    /**
     * Does not assign manager; start returns 0 while manager is null.
     */
    public AA01UpdateCareRemindAlertJob() {
    }

    private int getCurrentProgress () {
        return (int)((double)currentProcessingTaskIndex * 100.0 / (double)tasks.size());
    }

    @Override
    public void reset () {
        super.reset();
    }

    public AA01BLETaskList getTaskList() {
        if(taskList == null) {
            taskList = new AA01BLETaskList();
        }
        return taskList;
    }

    /**
     * Loops one step past the end of careReminds so that the final pass adds the end-of-list task.
     * An empty list yields just that one task, and careReminds must be non-null. The index sent
     * with each alert is its position in careReminds, and the total is the full list size, both
     * counting skipped reminders. For example, three reminders where the second has type 2 give
     * tasks for indices 0 and 2, each with total 3, then the end task.
     */
    public void initializeTasks() {
        tasks = new ArrayList<>();

        for (int i=0; i<=careReminds.size(); i++) {
            // End of alerts
            if (i == careReminds.size()) {
                ArchonBLETask task = getTaskList().taskForSettingRemindAlertEnd();
                task.job = this;
                tasks.add(task);
                break;
            }

            // Alert types 2 and 3 are not sent to the device
            CareRemind alert = careReminds.get(i);
            if (alert.alertType == 2 || alert.alertType == 3) {
                continue;
            }

            // Only the hour and minute of the parsed time are sent, read in the default time zone
            // used by Calendar.getInstance.
            Date date = DateUtil.toCareRemindDate(alert.alertTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            ArchonBLETask task = getTaskList().taskForSettingRemindAlert(alert.alertType, hour, minute, i, careReminds.size(), alert.alertPeriod);
            task.job = this;
            tasks.add(task);
        }
    }

    public AA01UpdateCareRemindAlertJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    @Override
    public int start() {
        // The superclass start runs before the isProcessing check, so it runs even when this call
        // then returns 2.
        super.start();
        if(isProcessing)
            return 2;
        if(manager == null)
            return 0;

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
        super.taskCompletedWithResult(completedTask, result, error);
        // Only a completion for the task at the current index advances the chain; other callbacks
        // are ignored after the superclass has seen them.
        ArchonBLETask taskInProgress = tasks.get(currentProcessingTaskIndex);
        if(taskInProgress.equals(completedTask)) {
            if(error != null) {
                new StringBuilder().append("exception : ").append(error.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                currentProcessingTaskIndex ++;
                // Progress is truncated: 1 of 3 tasks done gives 33.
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
