/*
 * Builds the L38T task list for a schedule notification. The list has two entries: the
 * sleeping-status task, then msgCount written as the schedule count. The list replaces anything
 * set by the parent's initializeTasks.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithDetailsJob;

import java.util.ArrayList;

public class L38TUpdateNotificationScheduleJob extends UpdateNotificationsWithDetailsJob {

    public L38TUpdateNotificationScheduleJob(@NonNull L38TBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();
        L38TBLETaskList taskList = L38TBLETaskList.getInstance();
        ArchonBLETask wakeTask = taskList.taskForGettingSleepingStatus();
        wakeTask.job = this;

        // msgCount is the field inherited from UpdateNotificationsWithDetailsJob.
        ArchonBLETask updateMsgCountTask = taskList.taskForNotifMessageCountSchedule(this.msgCount);
        updateMsgCountTask.job = this;

        this.tasks = new ArrayList<>();
        this.tasks.add(wakeTask);
        this.tasks.add(updateMsgCountTask);
    }
}
