/*
 * Builds the SMS sequence: query the sleeping status, clear the display, then send a notice built
 * from contactName and message. If encoding fails, the job gets status 2, stops processing and
 * posts a completion event with the exception. It then keeps an empty task list.
 */
package hk.com.drasalin.ble.L28H;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationSMSJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class L28HUpdateNotificationSMSJob extends UpdateNotificationSMSJob {
    public L28HUpdateNotificationSMSJob(@NonNull L28HBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();

        ArchonBLETask taskForGettingSleepingStatus = L28HBLETaskList.getInstance().taskForGettingSleepingStatus();
        taskForGettingSleepingStatus.job = this;

        ArchonBLETask taskForClearingDisplay = L28HBLETaskList.getInstance().taskForClearingDisplay();
        taskForClearingDisplay.job = this;

        ArchonBLETask taskForNotifyingSMS = null;
        try {
            taskForNotifyingSMS = L28HBLETaskList.getInstance().taskForNotifyingSMS(this.contactName, this.message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.lastStatusCode = 2;
            this.isProcessing = false;

            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));

            this.tasks = new ArrayList<>();
            return;
        }
        taskForNotifyingSMS.job = this;

        // The list is assembled only once all three tasks exist, so a failed encoding never leaves
        // a partial list. It also replaces whatever tasks the superclass call assigned.
        this.tasks = new ArrayList<>();
        this.tasks.add(taskForGettingSleepingStatus);
        this.tasks.add(taskForClearingDisplay);
        this.tasks.add(taskForNotifyingSMS);
    }
}
