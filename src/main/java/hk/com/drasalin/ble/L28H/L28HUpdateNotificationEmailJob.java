/*
 * Builds the email notification sequence: query the sleeping status, clear the display, then send
 * an email notice carrying msgCount. Each task is tagged with this job so its completion comes
 * back here. The new list replaces whatever tasks the superclass initializeTasks assigned.
 */
package hk.com.drasalin.ble.L28H;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithDetailsJob;

import java.util.ArrayList;

public class L28HUpdateNotificationEmailJob extends UpdateNotificationsWithDetailsJob {
    public L28HUpdateNotificationEmailJob(@NonNull L28HBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();

        ArchonBLETask taskForGettingSleepingStatus = L28HBLETaskList.getInstance().taskForGettingSleepingStatus();
        taskForGettingSleepingStatus.job = this;

        ArchonBLETask taskForClearingDisplay = L28HBLETaskList.getInstance().taskForClearingDisplay();
        taskForClearingDisplay.job = this;

        ArchonBLETask taskForNotifyingEmail = L28HBLETaskList.getInstance().taskForNotifyingEmail(this.msgCount);
        taskForNotifyingEmail.job = this;


        this.tasks = new ArrayList<>();
        this.tasks.add(taskForGettingSleepingStatus);
        this.tasks.add(taskForClearingDisplay);
        this.tasks.add(taskForNotifyingEmail);
    }
}
