/*
 * Starts an L38T upgrade by pushing the single task from taskForUpgrade to the manager. The
 * outcome arrives through onJobCompleted or onJobFailed, not through taskCompletedWithResult,
 * which does nothing here. Both handlers set lastStatusCode, clear isProcessing and post an
 * UpgradeResultEvent.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpgradeJob;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class L38TUpgradeJob extends UpgradeJob {

    private static final String TAG = "L38TUpgradeJob";

    public static final String BLE_COMMAND = "6E011C018F";

    public L38TUpgradeJob(@NonNull L38TBLEManager manager) {
        super();

        this.manager = manager;
    }

    private void initializeTasks() {
        ArchonBLETask abt = L38TBLETaskList.getInstance().taskForUpgrade();
        abt.job = this;
        tasks = new ArrayList<>();
        tasks.add(abt);
    }

    /**
     * Status 1 means success here, matching the other jobs. Clearing isProcessing lets a later
     * start run again instead of returning 2.
     */
    @Override
    public void onJobCompleted() {
        this.lastStatusCode = 1;
        isProcessing = false;
        Util.getEventBus().post(new L38TUpgradeJob.UpgradeResultEvent(true));
    }

    @Override
    public void onJobFailed() {
        // Status 2 marks failure, and the event carries false.
        this.lastStatusCode = 2;
        isProcessing = false;
        Util.getEventBus().post(new L38TUpgradeJob.UpgradeResultEvent(false));
    }

    /**
     * @brief start processing job
     * @return status code
     */
    @Override
    public int start() {
        super.start();

        // Uses the same return codes as the other jobs: 2 when already running, 1 when the task is
        // pushed, 0 with no manager.
        if (isProcessing) {
            return 2;
        }

        if (manager != null) {

            currentProcessingTaskIndex = 0;

            ArchonBLETask task;
            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;
                task = tasks.get(currentProcessingTaskIndex);
                manager.pushTask(task);
            }

            return 1;
        }
        return 0;
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int currentProgress) {

    }

    /**
     * This is left empty because the upgrade result is reported only through onJobCompleted and
     * onJobFailed.
     */
    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object callbackArgument, Exception err) {

    }

    /**
     * Building this event, whether for success or failure, also sets the shared preference asking
     * the next wristband sync to run initialisation.
     */
    public static class UpgradeResultEvent {
        public boolean isSuccess;

        public UpgradeResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
            SharePreferenceManager.setNeedInitDuringWristbandSync(true);
        }
    }



}
