/*
 * Upgrade job with empty hooks: start always returns START_STATUS_CODE_FAIL, and onJobCompleted,
 * onJobFailed and both task callbacks do nothing.
 */
package hk.com.drasalin.ble.Job;

import hk.com.drasalin.ble.ArchonBLETask;

public class UpgradeJob extends ArchonBLEJob {

    // MARK: public method


    public void onJobCompleted () {

    }

    public void onJobFailed() {

    }


    @Override
    public int start() {
        return START_STATUS_CODE_FAIL;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
    }


    @Override
    public void taskProgressUpdate(ArchonBLETask task, int percent) {
    }

}
