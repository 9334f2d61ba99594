/*
 * Starts a firmware upgrade on an AA01 band by pushing one upgrade task to the manager. Its
 * per-task callbacks are empty. The outcome arrives through onJobCompleted and onJobFailed, which
 * set the status code, clear isProcessing and post the L28H upgrade job's result event type.
 */
package hk.com.drasalin.ble.AA01;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpgradeJob;
import hk.com.drasalin.ble.L28H.L28HUpgradeJob;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

public class AA01UpgradeJob extends UpgradeJob {
    private static final String TAG = "AA01UpgradeJob";

    public AA01UpgradeJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    private void initializeTasks() {
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForUpgrade();
        task.job = this;

        this.tasks = new ArrayList<>();

        this.tasks.add(task);
    }

    /**
     * Marks success with status 1 and posts UpgradeResultEvent(true), so listeners of that event
     * type also receive this device's result.
     */
    @Override
    public void onJobCompleted() {
        this.lastStatusCode = 1;
        this.isProcessing = false;
        Util.getEventBus().post(new L28HUpgradeJob.UpgradeResultEvent(true));
    }

    /**
     * Marks failure with status 2 and posts UpgradeResultEvent(false). Clearing isProcessing lets
     * start run again.
     */
    @Override
    public void onJobFailed() {
        this.lastStatusCode = 2;
        this.isProcessing = false;
        Util.getEventBus().post(new L28HUpgradeJob.UpgradeResultEvent(false));
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object obj, Exception e) {

    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }

    @Override
    public int start() {
        super.start();

        if (this.isProcessing) {
            return 2; // already processing
        }

        if (this.manager == null) {
            return 0;
        }

        this.currentProcessingTaskIndex = 0;
        this.initializeTasks();


        if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex) {
            this.isProcessing = true;
            this.progress = 0;

            ArchonBLETask pushingTask = this.tasks.get(this.currentProcessingTaskIndex);
            new StringBuilder().append("will push task <").append(Util.bytesToHex(pushingTask.data)).append(">");
            manager.pushTask(pushingTask);
        }

        return 1;
    }
}
