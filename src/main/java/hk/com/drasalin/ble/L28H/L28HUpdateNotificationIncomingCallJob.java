/*
 * Builds the incoming-call sequence: query the sleeping status, clear the display, then show the
 * call using message. Each task is tagged with this job. If encoding the message fails, the job is
 * marked failed with status 2 and a completion event carries the exception. An empty task list is
 * then left, so nothing is sent.
 */
package hk.com.drasalin.ble.L28H;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithMessageJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class L28HUpdateNotificationIncomingCallJob extends UpdateNotificationsWithMessageJob {
    public L28HUpdateNotificationIncomingCallJob(@NonNull L28HBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();

        ArchonBLETask taskForGettingSleepingStatus = L28HBLETaskList.getInstance().taskForGettingSleepingStatus();
        taskForGettingSleepingStatus.job = this;

        ArchonBLETask taskForClearingDisplay = L28HBLETaskList.getInstance().taskForClearingDisplay();
        taskForClearingDisplay.job = this;

        ArchonBLETask taskForNotifyingIncomingCall = null;
        try {
            taskForNotifyingIncomingCall = L28HBLETaskList.getInstance().taskForNotifyingIncomingCall(this.message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.lastStatusCode = 2;
            this.isProcessing = false;

            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));

            this.tasks = new ArrayList<>();
            return;
        }
        taskForNotifyingIncomingCall.job = this;


        // The list is assembled only after every task exists, so a failed encoding never leaves a
        // partial list. It also replaces whatever tasks the superclass call assigned.
        this.tasks = new ArrayList<>();
        this.tasks.add(taskForGettingSleepingStatus);
        this.tasks.add(taskForClearingDisplay);
        this.tasks.add(taskForNotifyingIncomingCall);

    }
}
