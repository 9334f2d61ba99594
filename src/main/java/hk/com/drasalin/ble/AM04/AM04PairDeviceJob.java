/*
 * Pairs an AM04 bracelet by reusing the L38T pairing job and then adding AM04-only settings. The
 * static initializePairDeviceTasks fills whichever ArchonBLEJob it is given, so the sync job can
 * share it. It lets L38TPairDeviceJob add its tasks first, then appends four tasks built from the
 * stored PersonalInfo.
 */
package hk.com.drasalin.ble.AM04;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.L38T.L38TPairDeviceJob;
import hk.com.drasalin.database.PersonalInfo;

public class AM04PairDeviceJob extends L38TPairDeviceJob {
    private static final String TAG = "AM04PairDeviceJob";

    /**
     * Assigned after super() so that the inherited manager field holds the AM04 manager for this
     * job.
     */
    public AM04PairDeviceJob(@NonNull AM04BLEManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();
    }

    /**
     * Returns without adding anything when manager is not an AM04BLEManager, because the AM04 task
     * list is reached only through that cast. Otherwise the base L38T tasks come first, followed
     * by brightness, screen timeout, sedentary reminder and heart-rate period, in that order.
     */
    public static void initializePairDeviceTasks(ArchonBLEJob job, BraceletBLEManager manager, boolean reminderFromSplashActivity) {
        if (!(manager instanceof AM04BLEManager)) {
            Log.e(TAG, "initializePairDeviceTasks not instance of AM04BLEManager");
            return;
        }
        L38TPairDeviceJob.initializePairDeviceTasks(job, manager, reminderFromSplashActivity);

        AM04BLETaskList taskList = ((AM04BLEManager) manager).getTaskList();
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();

        // Each task is tied to the target job through its job field before it is queued.
        ArchonBLETask brightnessTask = taskList.taskForScreenBrightness(personalInfo.brightness);
        brightnessTask.job = job;

        ArchonBLETask screenTimeOutTask = taskList.taskForScreenSleepTimer(personalInfo.screenTimeout);
        screenTimeOutTask.job = job;

        ArchonBLETask sedentaryReminderTask = taskList.taskForSedentaryReminder(personalInfo.sedentaryReminder, personalInfo.sedentaryReminderDays, personalInfo.sedentaryReminderStartTime, personalInfo.sedentaryReminderEndTime);
        sedentaryReminderTask.job = job;

        ArchonBLETask autoHeartrateMeasurementPeriodTask = taskList.taskForAutoHeartrateMeasurementPeriod(personalInfo.bpmStartTime, personalInfo.bpmEndTime, personalInfo.bpmDays);
        autoHeartrateMeasurementPeriodTask.job = job;

        job.tasks.add(brightnessTask);
        job.tasks.add(screenTimeOutTask);
        job.tasks.add(sedentaryReminderTask);
        job.tasks.add(autoHeartrateMeasurementPeriodTask);
    }
}
