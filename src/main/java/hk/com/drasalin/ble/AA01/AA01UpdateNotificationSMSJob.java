/*
 * Sends an SMS notification to the AA01 device as one notification task.
 */
package hk.com.drasalin.ble.AA01;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateNotificationSMSJob;

import java.util.ArrayList;

/**
 * Job to send SMS notification to device.
 */
public class AA01UpdateNotificationSMSJob extends UpdateNotificationSMSJob {
    public AA01UpdateNotificationSMSJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }

    /**
     * After the superclass setup, tasks is replaced by one type-1 notification with message;
     * contactName is not included in what is sent.
     */
    @Override
    public void initializeTasks() {
        super.initializeTasks();
        AA01BLETaskList taskList = AA01BLETaskList.getInstance();
        String.format("contactName: %s, message: %S", contactName, message);
        ArchonBLETask task = taskList.taskForNotification(1, message);

        task.job = this;
        tasks = new ArrayList<>();
        tasks.add(task);
    }
}
