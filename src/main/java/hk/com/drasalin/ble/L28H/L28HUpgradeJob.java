/*
 * Runs an upgrade as a single BLE task and reports the outcome through an UpgradeResultEvent.
 * start builds the task and pushes it to the manager. The outcome is published by onJobCompleted
 * or onJobFailed, which clear isProcessing and set lastStatusCode.
 */
package hk.com.drasalin.ble.L28H;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpgradeJob;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class L28HUpgradeJob extends UpgradeJob {

    private static final String TAG = "L28HUpgradeJob";

    public static final String BLE_COMMAND = "6E" + "01" + "1C" + "01" + "8F";
    public L28HUpgradeJob(@NonNull L28HBLEManager manager) {
        super();
        this.manager = manager;
    }

    private void initializeTasks() {
        ArchonBLETask upgradeTask =  L28HBLETaskList.getInstance().taskForUpgrade();
        upgradeTask.job = this;
        tasks = new ArrayList<>();
        tasks.add(upgradeTask);
    }

    @Override
    public void onJobCompleted() {
        // Status 1 marks success and a true UpgradeResultEvent is posted; onJobFailed mirrors this
        // with status 2 and false.
        lastStatusCode = 1;
        isProcessing = false;
        Util.getEventBus().post(new UpgradeResultEvent(true));
    }

    @Override
    public void onJobFailed() {
        lastStatusCode = 2;
        isProcessing = false;
        Util.getEventBus().post(new UpgradeResultEvent(false));
    }

    @Override
    public int start() {
        // The busy check follows the parent's start; this returns 2 when a run is already active,
        // 1 once a manager is present, and 0 without one.
        super.start();
        if (isProcessing == true) {
            return 2;
        }
        if (manager != null) {
            currentProcessingTaskIndex = 0;
            initializeTasks();
            if (this.tasks != null && tasks.size() > this.currentProcessingTaskIndex) {
                isProcessing = true;

                progress = 0;

                ArchonBLETask taskToPush = tasks.get(currentProcessingTaskIndex);
                manager.pushTask(taskToPush);
            }

            return 1;
        }
        return 0;
    }

    /**
     * Posted on the shared event bus; isSuccess is true only when sent from onJobCompleted.
     */
    public static class UpgradeResultEvent {

        public boolean isSuccess;

        public UpgradeResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception exception) {

    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }
}
