/*
 * Holds the bookkeeping that follows a bracelet sync; its own start always returns
 * START_STATUS_CODE_FAIL. When a completion callback reports the task that is last in the tasks
 * list, it records the sync time, schedules a delayed server sync and reschedules the daily
 * progress notification alarm. syncCompleted starts a server sync at once.
 */
package hk.com.drasalin.ble.Job;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * A BLE Job that syncs all the data from the device
 */
public class SyncBraceletJob extends ArchonBLEJob {

    private static final String TAG = "SyncBraceletJob";

    public int batteryLevel;


    // MARK: public method
    @Override
    public int start() {
        return START_STATUS_CODE_FAIL;
    }

    @Override
    public void reset() {
        super.reset();
        batteryLevel = 0;
    }

    public void syncCompleted(int processResult) {

        // Only a processResult of 1 starts the server sync; any other value does nothing.
        if (processResult == 1) {
            NetworkManager.getInstance().startSyncServer();
        }
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
        Util.Logd(TAG, "taskCompletedWithResult: " + task.getClass().getSimpleName() + " task size: " + tasks.size());

        // The exception argument is not checked, so the last task triggers the same bookkeeping
        // even when it failed, while earlier tasks trigger nothing.
        int taskSize = tasks.size();
        ArrayList<ArchonBLETask> tasks = this.tasks;
        // only the last task of the sync finishes it
        if (tasks != null && taskSize > 0 && task.equals(tasks.get(taskSize - 1))) {
            SyncHistory.updateLastBraceletSyncTime(new Date());

            NetworkManager.getInstance().syncServerDelayed();

            Util.scheduleDailyProgressNotifAlarm(ArchonApplication.getInstance());
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int percent) {
    }

    public static class SyncNotAvailableException extends Exception {
        /**
         * These messages are read from resources when the class is first loaded, so
         * ArchonApplication must already have an instance by then.
         */
        public static final String SLEEPING = ArchonApplication.getInstance().getResources().getString(R.string.sleeping_warning);
        public static final String SERVER_SYNCHRONIZING = ArchonApplication.getInstance().getResources().getString(R.string.server_synchronizing_warning);

        public SyncNotAvailableException(String message) {
            super(message);
        }
    }


}
