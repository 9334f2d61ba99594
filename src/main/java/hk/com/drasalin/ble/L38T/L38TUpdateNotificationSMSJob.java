/*
 * Builds the L38T task list for an SMS notification. It sends five tasks in order: the
 * sleeping-status task, the contact name, the message text, the current date and time, and
 * msgCount as the SMS count. If any of the four encoded tasks throws UnsupportedEncodingException,
 * the job fails with status 2 and a completion event carrying the exception, and the task list is
 * left empty.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationSMSJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class L38TUpdateNotificationSMSJob extends UpdateNotificationSMSJob {
    public L38TUpdateNotificationSMSJob(@NonNull L38TBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();

        L38TBLETaskList taskList = L38TBLETaskList.getInstance();
        ArchonBLETask wakeTask = taskList.taskForGettingSleepingStatus();
        wakeTask.job = this;

        ArchonBLETask notifyingSMSNameTask = null;
        ArchonBLETask notifyingSMSContentTask = null;
        ArchonBLETask notifyingSMSDateTask = null;
        ArchonBLETask updateMsgCountTask = null;

        // All four encoded tasks are built inside one try block, so a failure in any of them stops
        // the whole list from being built.
        try {
            notifyingSMSNameTask = taskList.taskForNotifyingSMSName(this.contactName);
            notifyingSMSContentTask = taskList.taskForNotifyingSMSContent(this.message);
            // The date sent is the moment the tasks are built, not when the SMS arrived.
            notifyingSMSDateTask = taskList.taskForNotifyingSMSDate(new Date());
            updateMsgCountTask = taskList.taskForNotifMessageCountSMS(this.msgCount);

        } catch (UnsupportedEncodingException e) {
            // Failure is reported through the event bus: status 2, processing cleared, and an
            // empty task list so no stale tasks remain.
            e.printStackTrace();
            this.lastStatusCode = 2;
            this.isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            this.tasks = new ArrayList<>();
            return;
        }

        notifyingSMSNameTask.job = this;
        notifyingSMSContentTask.job = this;
        notifyingSMSDateTask.job = this;
        updateMsgCountTask.job = this;

        // The name, content and date tasks are written before the count update.
        this.tasks = new ArrayList<>();
        this.tasks.add(wakeTask);
        this.tasks.add(notifyingSMSNameTask);
        this.tasks.add(notifyingSMSContentTask);
        this.tasks.add(notifyingSMSDateTask);
        this.tasks.add(updateMsgCountTask);
    }
}
