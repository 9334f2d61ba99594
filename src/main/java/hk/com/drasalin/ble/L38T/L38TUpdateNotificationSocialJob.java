/*
 * Builds an L38T task list for a social notification without details. The list has two entries:
 * the sleeping-status task, then taskForNotifyingSocial with msgCount. An error is logged every
 * time the list is built, but the tasks are still built and replace the parent's list.
 */
package hk.com.drasalin.ble.L38T;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithDetailsJob;

import java.util.ArrayList;

public class L38TUpdateNotificationSocialJob extends UpdateNotificationsWithDetailsJob {

    public L38TUpdateNotificationSocialJob(@NonNull L38TBLEManager manager) {
        super(manager);
    }

    private static final String TAG = "L38TUpdateNotifSocialJo";

    @Override
    public void initializeTasks() {
        super.initializeTasks();
        // Logging does not stop the method; the tasks below are still built.
        Log.e(TAG, "Should never reach this!");

        L38TBLETaskList taskList = L38TBLETaskList.getInstance();
        ArchonBLETask wakeTask = taskList.taskForGettingSleepingStatus();
        wakeTask.job = this;

        // Uses taskForNotifyingSocial rather than the message-count builder that the other
        // notification jobs use.
        ArchonBLETask updateMsgCountTask = L38TBLETaskList.getInstance().taskForNotifyingSocial(this.msgCount);
        updateMsgCountTask.job = this;

        this.tasks = new ArrayList<>();
        this.tasks.add(wakeTask);
        this.tasks.add(updateMsgCountTask);
    }
}
