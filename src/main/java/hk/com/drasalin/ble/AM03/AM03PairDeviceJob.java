/*
 * Extends the shared pairing setup with one device-specific step. After the base pairing tasks are
 * added to a job, a sedentary-reminder task built from the stored personal info is appended, so it
 * runs after them.
 */
package hk.com.drasalin.ble.AM03;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.L38T.L38TPairDeviceJob;
import hk.com.drasalin.database.PersonalInfo;

public class AM03PairDeviceJob extends L38TPairDeviceJob {
    private static final String TAG = "AM03PairDeviceJob";

    public AM03PairDeviceJob(@NonNull AM03BLEManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();
    }

    public static void initializePairDeviceTasks(ArchonBLEJob job, BraceletBLEManager manager, boolean shouldCheckAPPVersionSetting) {
        // Any other manager type leaves the job's task list unchanged; only a log entry records
        // the mismatch.
        if (!(manager instanceof AM03BLEManager)) {
            Log.e(TAG, "initializePairDeviceTasks not instance of AM03BLEManager");
            return;
        }

        L38TPairDeviceJob.initializePairDeviceTasks(job, manager, shouldCheckAPPVersionSetting);

        /* Add sedentary reminder task */
        AM03BLETaskList taskList = ((AM03BLEManager) manager).getTaskList();
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        // Uses the stored sedentary-reminder value with the auto-sleep end and start times, in
        // that order; job.tasks must already exist, since the task is appended to it.
        ArchonBLETask sedentaryReminderTask = taskList.taskForSedentaryReminder(personInfo.sedentaryReminder, personInfo.autoSleepEndTime, personInfo.autoSleepStartTime);
        sedentaryReminderTask.job = job;
        job.tasks.add(sedentaryReminderTask);
    }
}
