/*
 * Pairing job whose BLE flow does nothing: start always returns START_STATUS_CODE_FAIL and the
 * callbacks are empty. Its working part is unpairPreviousDeviceIfNeeded, which compares
 * previousActiveArchonDevice with the device DataManager now reports as active, and unpairs the
 * old one when they differ.
 */
package hk.com.drasalin.ble.Job;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

public class PairDeviceJob extends ArchonBLEJob {

    private static final String TAG = "PairDeviceJob";

    public boolean shouldClearData = true;
    protected ArchonDevice previousActiveArchonDevice;


    // MARK: public method
    public void unpairPreviousDeviceIfNeeded() {
        ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();

        // If either device is null, nothing happens.
        if (previousActiveArchonDevice != null && archonDevice != null) {

            Util.Logd(TAG, "archonDevice.deviceId : " + archonDevice.deviceId + ", previousActiveArchonDevice.deviceId : " + previousActiveArchonDevice.deviceId);
            Util.Logd(TAG, "archonDevice.macAddress : " + archonDevice.macAddress + ", previousActiveArchonDevice.macAddress : " + previousActiveArchonDevice.macAddress);

            // Devices are compared by deviceId only, so a matching id leaves the previous device
            // paired even when the logged MAC addresses differ.
            if (!archonDevice.deviceId.equals(previousActiveArchonDevice.deviceId)) {
                // Unpairing goes through the previous device's own BLE manager, not through this
                // job's manager field.
                previousActiveArchonDevice.bleManager().unpairDevice();
            }
        }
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


    // MARK: override method

    @Override
    public void reset() {
        super.reset();
    }
}
