/*
 * Builds the L38T task list for an incoming-call notification. It sends the sleeping-status task,
 * then the call notice built from message, then msgCount as the incoming-call count. Two of the
 * builders can throw UnsupportedEncodingException. In that case the job reports failure through
 * the event bus and leaves an empty task list.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithMessageJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class L38TUpdateNotificationIncomingCallJob extends UpdateNotificationsWithMessageJob {

    public L38TUpdateNotificationIncomingCallJob(@NonNull L38TBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();

        L38TBLETaskList taskList = L38TBLETaskList.getInstance();
        ArchonBLETask wakeTask = taskList.taskForGettingSleepingStatus();
        wakeTask.job = this;

        ArchonBLETask notifyingIncomingCallTask = null;
        ArchonBLETask updateMsgCountTask = null;
        // Both encoded tasks are built before either is used, so a failure in either one leaves
        // nothing half-added.
        try {
            notifyingIncomingCallTask = L38TBLETaskList.getInstance().taskForNotifyingIncomingCall(this.message);
            updateMsgCountTask = L38TBLETaskList.getInstance().taskForNotifMessageCountIncomingCall(this.msgCount);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Marks the job as failed here because there is no caller return value to carry the
            // error: status 2, not processing, and a completion event with the exception.
            this.lastStatusCode = 2;
            this.isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            // An empty list replaces any tasks from an earlier run, so none of them can be sent
            // again.
            this.tasks = new ArrayList<>();
            return;
        }
        notifyingIncomingCallTask.job = this;
        updateMsgCountTask.job = this;
        this.tasks = new ArrayList<>();
        this.tasks.add(wakeTask);
        this.tasks.add(notifyingIncomingCallTask);
        this.tasks.add(updateMsgCountTask);
    }
}
