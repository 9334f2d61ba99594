/*
 * Sends an incoming call notification to the AA01 device as one notification task.
 */
package hk.com.drasalin.ble.AA01;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithMessageJob;

import java.util.ArrayList;

/**
 * Job to send incoming call notification to device.
 */
public class AA01UpdateNotificationIncomingCallJob extends UpdateNotificationsWithMessageJob {
    public AA01UpdateNotificationIncomingCallJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }

    /**
     * The superclass setup runs first, then its task list is replaced by a single type-0
     * notification carrying message. The missed call job builds the same type-0 task.
     */
    @Override
    public void initializeTasks() {
        super.initializeTasks();
        AA01BLETaskList taskList = AA01BLETaskList.getInstance();
        String.format("message: %S", message);
        ArchonBLETask task = taskList.taskForNotification(0, message);

        task.job = this;
        tasks = new ArrayList<>();
        tasks.add(task);
    }
}
