/*
 * Builds the three-step task list the inherited job runs for this device: read the sleeping
 * status, clear the display, then send the schedule notification with the inherited message count.
 */
package hk.com.drasalin.ble.L28H;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithDetailsJob;

import java.util.ArrayList;

public class L28HUpdateNotificationScheduleJob extends UpdateNotificationsWithDetailsJob {

    public L28HUpdateNotificationScheduleJob(@NonNull L28HBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        // The parent's setup runs first, and the task list it may leave is then replaced wholesale
        // by the fresh list built below.
        super.initializeTasks();
        ArchonBLETask sleepingStatusTask = L28HBLETaskList.getInstance().taskForGettingSleepingStatus();
        sleepingStatusTask.job = this;
        ArchonBLETask clearingTask = L28HBLETaskList.getInstance().taskForClearingDisplay();
        clearingTask.job = this;
        ArchonBLETask scheduleTask = L28HBLETaskList.getInstance().taskForNotifyingSchedule(msgCount);
        scheduleTask.job = this;
        tasks = new ArrayList<>();
        tasks.add(sleepingStatusTask);
        tasks.add(clearingTask);
        tasks.add(scheduleTask);
    }
}
