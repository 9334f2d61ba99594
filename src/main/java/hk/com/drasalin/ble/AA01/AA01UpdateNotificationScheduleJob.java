/*
 * Sends a schedule notification to the AA01 device as one notification task.
 */
package hk.com.drasalin.ble.AA01;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithDetailsJob;

import java.util.ArrayList;

/**
 * Job to send Schedule notification to device.
 */
public class AA01UpdateNotificationScheduleJob extends UpdateNotificationsWithDetailsJob {
    public AA01UpdateNotificationScheduleJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }

    /**
     * Unlike the email and social jobs, this sends title rather than message as the type-1
     * notification text. The superclass task list is replaced by this single task.
     */
    @Override
    public void initializeTasks() {
        super.initializeTasks();
        AA01BLETaskList taskList = AA01BLETaskList.getInstance();
        String.format("title: %s, message: %S", title, message);
        ArchonBLETask task = taskList.taskForNotification(1, title);

        task.job = this;
        tasks = new ArrayList<>();
        tasks.add(task);
    }
}
