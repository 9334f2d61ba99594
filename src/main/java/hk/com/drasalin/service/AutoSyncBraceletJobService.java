/*
 * Starts silent bracelet syncs from two entry points. The job scheduler calls onStartJob, which
 * posts sync(false) to a shared static Handler and finishes the job after it returns.
 * startSyncImmediately posts sync(true) to the same handler without any job. Both paths share the
 * static archonDevice and lastAutoSyncBraceletDate fields. sync starts the device's sync-bracelet
 * job only when an active device of non-zero type is connected and no server sync, measuring,
 * jog-data read or firmware upgrade is in progress.
 */
package hk.com.drasalin.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.biking.BikingBLEManager;
import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import java.util.Date;

public class AutoSyncBraceletJobService extends JobService {

    // ================= Debug ================= //
    private static final String TAG = AutoSyncBraceletJobService.class.getSimpleName();
    // ================= Debug ================= //

    boolean isWorking = false;
    boolean jobCancelled = false;
    static Handler handler = new Handler();
    static ArchonDevice archonDevice;
    /**
     * Read once from SyncHistory when the class loads; after that, sync updates it only in memory,
     * after each start attempt.
     */
    static Date lastAutoSyncBraceletDate = SyncHistory.getLastBraceletSyncTime();

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // Return true as there's more work to be done with this job.

        isWorking = true;
        jobCancelled = false;

        startJob(jobParameters);
        // startJob only posts the work, so isWorking is still true here and the job stays active
        // until the posted runnable calls jobFinished.
        return isWorking;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // Return true to indicate that the job should be tried again at some point in time.

        jobCancelled = true;
        // If the posted sync has not finished yet, isWorking is still true, so the scheduler is
        // asked to retry the job.
        boolean reschedule = isWorking;
        jobFinished(params, reschedule);
        return reschedule;
    }



    private void startJob(final JobParameters jobParameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If a stop arrives before this runnable runs, the sync is skipped; onStopJob has
                // already finished the job.
                if (jobCancelled) return;

                sync(false);

                isWorking = false;
                jobFinished(jobParameters, false);
            }
        });
    }


    public static void startSyncImmediately () {

        handler.post(new Runnable() {
            @Override
            public void run() {
                sync(true);
            }
        });

    }

    private static boolean hasPairedDevice () {

        archonDevice = DataManager.getDataManager().getActiveArchonDevice();
        return archonDevice != null;
    }

    private static void sync (boolean immediateSync) {

        if (!hasPairedDevice()) return;

        // Start Auto Sync Bracelet
        if (archonDevice.deviceType != 0 && ArchonBLE.getInstance().connectedDevice!= null) {

            Date currentTime = new Date();
            long diff = currentTime.getTime() - lastAutoSyncBraceletDate.getTime();

            // Scheduled runs skip only when no time has passed since the last attempt. For
            // example, last 10:00:00 and now 10:00:05 gives diff 5000, so the sync proceeds.
            // Immediate requests ignore this check.
            if (immediateSync == false && diff <= 0) {
                String toast1 = "run: autoSyncBracelet interval not enough";
                String toast2 = "curentTime:[" + currentTime + "] ";
                String toast3 = "lastTime:[" + lastAutoSyncBraceletDate + "] ";
                String toast4 = "diff:" + diff;

            }
            else {

                // 在 measuring 和 syncing 的時候都不要 sync bracelet.

                BraceletBLEManager braceletBLEManager = archonDevice.bleManager();
                // Every busy check must pass. Calling hasPairedDevice again re-reads the active
                // device before its jog-data state is checked.
                if (braceletBLEManager != null &&
                        NetworkManager.getInstance().isSychronizing() == false &&
                        BikingBLEManager.getInstance().isMeasuring() == false &&
                        (RopeBLEManager.getActiveInstance() == null || RopeBLEManager.getActiveInstance().isMeasuring() == false) &&
                        DataManager.getDataManager().isMeasuringHeartrate == false &&
                        (!hasPairedDevice() || archonDevice.bleManager().isReadingJogData() == false) &&
                        Util.isFirmwareUpgrading() == false) {

                    // 為 user silent 的 sync bracelet
                    int startResult = braceletBLEManager.getSyncBraceletJob().start();

                    // Result 1 marks the sync as not started by the user, 2 is accepted without
                    // action, and any other value is logged as an error.
                    if (startResult == 1) {
                        ArchonApplication.getInstance().setSyncedBraceletByUser(false);
                    }
                    else if (startResult != 2) {
                        Log.e(TAG, "autoSyncBracelet: something wrong: syncBraceletJob returned " + startResult);
                    }

                    // Recorded whatever the start result was, so a start that returned an error
                    // still counts as the latest attempt.
                    lastAutoSyncBraceletDate = currentTime;
                }
            }
        }
    }

}
