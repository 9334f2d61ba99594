/*
 * Builds the L38T task list for a picked-up call. The list has two entries: the sleeping-status
 * task, then the picked-up-call count task with the fixed value 1. The constructor accepts any
 * BraceletBLEManager rather than only an L38TBLEManager.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateNotificationsJob;

import java.util.ArrayList;

public class L38TUpdateNotificationPickedUpCallJob extends UpdateNotificationsJob {

    public L38TUpdateNotificationPickedUpCallJob(@NonNull BraceletBLEManager manager) {
        super(manager);
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();
        L38TBLETaskList taskList = L38TBLETaskList.getInstance();
        ArchonBLETask wakeTask = taskList.taskForGettingSleepingStatus();
        wakeTask.job = this;

        // Uses the literal 1 and no inherited message or count field.
        ArchonBLETask updateMsgCountTask = L38TBLETaskList.getInstance().taskForNotifMessageCountPickedUpCall(1);
        updateMsgCountTask.job = this;
        // Replaces any tasks the parent's initializeTasks may have built.
        this.tasks = new ArrayList<>();
        this.tasks.add(wakeTask);
        this.tasks.add(updateMsgCountTask);
    }
}
