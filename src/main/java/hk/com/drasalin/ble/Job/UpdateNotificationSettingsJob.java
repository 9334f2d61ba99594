/*
 * Notification-settings job that sends nothing: both start overloads log an error and return
 * START_STATUS_CODE_FAIL, and the task callbacks are empty.
 */
package hk.com.drasalin.ble.Job;

import android.util.Log;

import hk.com.drasalin.ble.ArchonBLETask;

public class UpdateNotificationSettingsJob extends ArchonBLEJob {

    private static final String TAG = "UpdateNotifSettingsJob";

    public int notificationSettings;

    // MARK: public methods


    @Override
    public int start() {
        Log.e(TAG, "Should not call this");
        // not implemented
        return START_STATUS_CODE_FAIL;
    }

    /**
     * The argument is ignored and notificationSettings is not set; this simply returns the result
     * of start().
     */
    public int start(int notifSettings) {
        return start();
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
        // no implementation
    }


    @Override
    public void taskProgressUpdate(ArchonBLETask task, int percent) {
        // no implementation
    }

    @Override
    public void reset() {
        super.reset();
    }
}
