/*
 * After a call is answered, only queries the sleeping status and clears the display, sending no
 * further notice. The two-task list replaces any the superclass call set. The constructor accepts
 * any BraceletBLEManager, not only an L28H one.
 */
package hk.com.drasalin.ble.L28H;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateNotificationsJob;

import java.util.ArrayList;

public class L28HUpdateNotificationPickedUpCallJob extends UpdateNotificationsJob {
    public L28HUpdateNotificationPickedUpCallJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();

        ArchonBLETask taskForGettingSleepingStatus = L28HBLETaskList.getInstance().taskForGettingSleepingStatus();
        taskForGettingSleepingStatus.job = this;

        ArchonBLETask taskForClearingDisplay = L28HBLETaskList.getInstance().taskForClearingDisplay();
        taskForClearingDisplay.job = this;

        this.tasks = new ArrayList<>();
        this.tasks.add(taskForGettingSleepingStatus);
        this.tasks.add(taskForClearingDisplay);
    }
}
