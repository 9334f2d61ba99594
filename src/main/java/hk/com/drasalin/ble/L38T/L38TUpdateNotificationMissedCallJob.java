/*
 * Builds the L38T task list for a missed call. The list has four entries in order: the
 * sleeping-status task, a picked-up-call count task with the fixed value 1, the missed-call notice
 * built from message, and msgCount as the missed-call count. If any of the three encoded tasks
 * throws UnsupportedEncodingException, the job posts a failure completion event and keeps an empty
 * task list.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithMessageJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class L38TUpdateNotificationMissedCallJob extends UpdateNotificationsWithMessageJob {
    public L38TUpdateNotificationMissedCallJob(@NonNull L38TBLEManager manager) {
        super(manager);
    }
    @Override
    public void initializeTasks() {
        super.initializeTasks();

        L38TBLETaskList taskList = L38TBLETaskList.getInstance();
        ArchonBLETask wakeTask = taskList.taskForGettingSleepingStatus();
        wakeTask.job = this;

        ArchonBLETask decreaseIncomingCallMsgCountTask = null;
        ArchonBLETask notifyingMissedCallTask = null;
        ArchonBLETask updateMissedCallMsgCountTask = null;

        try {
            // The count task is built with taskForNotifMessageCountPickedUpCall and the literal 1,
            // not with msgCount.
            decreaseIncomingCallMsgCountTask = L38TBLETaskList.getInstance().taskForNotifMessageCountPickedUpCall(1);
            notifyingMissedCallTask = L38TBLETaskList.getInstance().taskForNotifyingMissedCall(this.message);
            updateMissedCallMsgCountTask = L38TBLETaskList.getInstance().taskForNotifMessageCountMissedCall(this.msgCount);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Failure path: status 2, processing cleared, exception posted with the completion
            // event, and no tasks kept.
            this.lastStatusCode = 2;
            this.isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            this.tasks = new ArrayList<>();
            return;
        }

        decreaseIncomingCallMsgCountTask.job = this;
        notifyingMissedCallTask.job = this;
        updateMissedCallMsgCountTask.job = this;

        // The order sets the picked-up count before the missed-call notice and count are written.
        this.tasks = new ArrayList<>();
        this.tasks.add(wakeTask);
        this.tasks.add(decreaseIncomingCallMsgCountTask);
        this.tasks.add(notifyingMissedCallTask);
        this.tasks.add(updateMissedCallMsgCountTask);
    }
}
