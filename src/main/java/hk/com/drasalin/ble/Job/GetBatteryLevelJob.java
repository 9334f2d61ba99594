/*
 * Battery-level job whose start always returns START_STATUS_CODE_FAIL and whose callbacks do
 * nothing; reset also sets batteryLevel back to 0.
 */
package hk.com.drasalin.ble.Job;

import hk.com.drasalin.ble.ArchonBLETask;

public class GetBatteryLevelJob extends ArchonBLEJob {
    public int batteryLevel;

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

    @Override
    public void reset() {
        super.reset();
        batteryLevel = 0;
    }
}
