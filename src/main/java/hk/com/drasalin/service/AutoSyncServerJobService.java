/*
 * When the job scheduler starts this job, posts a single server sync to the handler and finishes
 * the job once it returns. That sync asks NetworkManager to sync with the server only when all of
 * these hold: the network is available; Wi-Fi is available if the user chose Wi-Fi only (outside
 * the campaign period); more than an hour has passed since the last server download recorded in
 * SyncHistory; no bracelet sync job is processing; and no measuring, syncing, jog-data read or
 * firmware upgrade is running.
 */
package hk.com.drasalin.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;

import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.biking.BikingBLEManager;
import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.network.NetworkStatusMonitor;
import hk.com.drasalin.utils.Util;

import java.util.Date;

public class AutoSyncServerJobService extends JobService {

    // ================= Debug ================= //
    private static final String TAG = AutoSyncServerJobService.class.getSimpleName();
    // ================= Debug ================= //

    boolean isWorking = false;
    boolean jobCancelled = false;
    Handler handler = new Handler();
    ArchonDevice archonDevice;


    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // Return true as there's more work to be done with this job.

        isWorking = true;
        jobCancelled = false;

        // startJob only posts the work, so this returns true and the job stays active until the
        // runnable calls jobFinished.
        startJob(jobParameters);
        return isWorking;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // Return true to indicate that the job should be tried again at some point in time.

        jobCancelled = true;
        // True while the posted sync has not completed, which asks the scheduler to retry the job
        // later.
        boolean reschedule = isWorking;
        jobFinished(params, reschedule);
        return reschedule;
    }



    private void startJob(final JobParameters jobParameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (jobCancelled) return;

                sync();

                isWorking = false;
                jobFinished(jobParameters, false);
            }
        });
    }

    private boolean hasPairedDevice () {

        archonDevice = DataManager.getDataManager().getActiveArchonDevice();
        return archonDevice != null;
    }

    /**
     * Relies on archonDevice having been set by hasPairedDevice; sync calls this only after
     * hasPairedDevice has returned true, through short-circuit evaluation.
     */
    private boolean isSyncingBracelet() {
        BraceletBLEManager braceletBLEManager = archonDevice.bleManager();
        if (braceletBLEManager != null) {
            DataManager.getDataManager().getActiveArchonDevice();
            if (braceletBLEManager.getSyncBraceletJob().isProcessing) {
                return true;
            }
        }
        return false;
    }

    private void sync () {

        if (!NetworkStatusMonitor.isNetworkAvailable()) { return; }

        // If user want-to sync data using wifi only, we need to check if Wifi is available or in 'School2Campaign' period
        if (SharePreferenceManager.isUseWifiOnly() && !DataManager.getDataManager().isInSchool2CampaignPeriod() && !NetworkStatusMonitor.isWifiAvailable()) { return; }

        Date currentTime = new Date();
        Date lastAutoSyncServerDate = SyncHistory.getLastServerDownloadTime();
        long diff = currentTime.getTime() - lastAutoSyncServerDate.getTime();

        // One hour is 3,600,000 ms. For example, after a download at 09:30, a run at 10:20 (diff
        // 3,000,000) is skipped, and runs proceed only after 10:30.
        if (diff <=(60 * 60 * 1000)) {

            String toast1 = "autoSyncServer interval not enough ";
            String toast2 = "currentDate:[" + currentTime + "] ";
            String toast3 = "lastAutoSyncServerDate:[" + lastAutoSyncServerDate + "] ";
            String toast4 = "diff: " + diff;

        }
        else {

            // if bracelet syncing, do not sync server
            if (!hasPairedDevice() || !isSyncingBracelet()) {

                // 在 measuring 和 syncing 的時候都不要 sync server.

                if (NetworkManager.getInstance().isSychronizing() == false &&
                        BikingBLEManager.getInstance().isMeasuring() == false &&
                        (RopeBLEManager.getActiveInstance() == null|| RopeBLEManager.getActiveInstance().isMeasuring() == false) &&
                        DataManager.getDataManager().isMeasuringHeartrate == false &&
                        (!hasPairedDevice() || archonDevice.bleManager() == null || archonDevice.bleManager().isReadingJogData() == false) &&
                        Util.isFirmwareUpgrading() == false) {

                    // Reached only when every check passes. A paired device without a bracelet
                    // manager is treated as not reading jog data.
                    NetworkManager.getInstance().startSyncServer();
                }
            }
        }

    }


}
