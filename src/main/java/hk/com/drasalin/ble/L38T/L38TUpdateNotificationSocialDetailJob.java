/*
 * Builds the L38T task list for a social app notification with details. It sends four tasks in
 * order: the app name, the message text, the current date and time, and msgCount as the social
 * count. Unlike the other notification jobs shown, it adds no sleeping-status task. It takes any
 * BraceletBLEManager. On UnsupportedEncodingException it fails with status 2 and posts a
 * completion event carrying the exception.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateNotificationSocialDetailJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class L38TUpdateNotificationSocialDetailJob extends UpdateNotificationSocialDetailJob {

    public L38TUpdateNotificationSocialDetailJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();

        ArchonBLETask notifyingSocialDetailNameTask = null;
        ArchonBLETask notifyingSocialDetailContentTask = null;
        ArchonBLETask notifyingSocialDetailDateTask = null;
        ArchonBLETask updateMsgCountTask = null;
        // A failure in any of the four builders stops the whole list from being built.
        try {
            notifyingSocialDetailNameTask = L38TBLETaskList.getInstance().taskForNotifyingSocialDetailName(this.appName);
            notifyingSocialDetailContentTask = L38TBLETaskList.getInstance().taskForNotifyingSocialDetailContent(this.message);
            // The timestamp is taken when the tasks are built, not from the notification itself.
            notifyingSocialDetailDateTask = L38TBLETaskList.getInstance().taskForNotifyingSocialDetailDate(new Date());
            updateMsgCountTask = L38TBLETaskList.getInstance().taskForNotifMessageCountSocial(this.msgCount);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Reports the error through the event bus and leaves an empty task list.
            this.lastStatusCode = 2;
            this.isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            this.tasks = new ArrayList<>();
            return;
        }
        notifyingSocialDetailNameTask.job = this;
        notifyingSocialDetailContentTask.job = this;
        notifyingSocialDetailDateTask.job = this;
        updateMsgCountTask.job = this;

        // Starts directly with the name task; there is no sleeping-status task first.
        this.tasks = new ArrayList<>();
        this.tasks.add(notifyingSocialDetailNameTask);
        this.tasks.add(notifyingSocialDetailContentTask);
        this.tasks.add(notifyingSocialDetailDateTask);
        this.tasks.add(updateMsgCountTask);
    }
}
