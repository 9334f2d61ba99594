/*
 * Synchronises an AM04 bracelet by giving the AM03 sync job an AM04-specific task list and
 * callback hooks. initializeTasks replaces the list with status reads, four data-count reads, four
 * downloads, four deletes and a device clock read. It adds two heart-rate setting tasks when the
 * user qualifies. The callback overrides update totalDataCount and currentProgress before handing
 * every callback to the parent. addSettingTasksToTaskList appends the AM04 pairing settings
 * through AM04PairDeviceJob.
 */
package hk.com.drasalin.ble.AM04;

import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.AM03.AM03SyncBraceletJob;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.model.DataManager;

import java.util.ArrayList;
import java.util.Date;

public class AM04SyncBraceletJob extends AM03SyncBraceletJob {
    private static final String TAG = "AM04SyncBraceletJob";

    public AM04SyncBraceletJob(@NonNull AM04BLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Passes this job as the target and false for reminderFromSplashActivity, so the settings
     * tasks are appended to this job's own list.
     */
    @Override
    public void addSettingTasksToTaskList() {
        AM04PairDeviceJob.initializePairDeviceTasks(this, manager, false);
    }

    /**
     * The list is rebuilt from scratch on each call, and every task is given this job through its
     * job field before insertion.
     */
    @Override
    public void initializeTasks() {
        tasks = new ArrayList<>();
        ArchonBLETask isSleepingTask = AM04BLETaskList.getInstance().taskForGettingSleepingStatus();
        isSleepingTask.job = this;

        ArchonBLETask softwareVersionTask = AM04BLETaskList.getInstance().taskForGettingSoftwareVersion();
        softwareVersionTask.job = this;

        ArchonBLETask setDateTimeTask = AM04BLETaskList.getInstance().taskForSettingDateTime(new Date());
        setDateTimeTask.job = this;

        ArchonBLETask sportsSessionTask = AM04BLETaskList.getInstance().taskForGettingSportsSessionCount();
        sportsSessionTask.job = this;

        ArchonBLETask sportsDataTask = AM04BLETaskList.getInstance().taskForGettingSportsDataCount();
        sportsDataTask.job = this;

        ArchonBLETask sleepDataTask = AM04BLETaskList.getInstance().taskForGettingSleepDataCount();
        sleepDataTask.job = this;

        ArchonBLETask heartrateDataTask = AM04BLETaskList.getInstance().taskForGettingHeartrateDataCount();
        heartrateDataTask.job = this;

        ArchonBLETask downloadSportsSessionTask = AM04BLETaskList.getInstance().taskForDownloadingSportsSession();
        downloadSportsSessionTask.job = this;

        ArchonBLETask deleteSportsSessionTask = AM04BLETaskList.getInstance().taskForDeletingSportsSession();
        deleteSportsSessionTask.job = this;

        ArchonBLETask downloadSportsDataTask = AM04BLETaskList.getInstance().taskForDownloadingSportsData();
        downloadSportsDataTask.job = this;

        ArchonBLETask deleteSportsDataTask = AM04BLETaskList.getInstance().taskForDeletingSportsData();
        deleteSportsDataTask.job = this;

        ArchonBLETask downloadSleepDataTask = AM04BLETaskList.getInstance().taskForDownloadSleepData();
        downloadSleepDataTask.job = this;

        ArchonBLETask deleteSleepDataTask = AM04BLETaskList.getInstance().taskForDeletingSleepData();
        deleteSleepDataTask.job = this;

        ArchonBLETask downloadHeartrateDataTask = AM04BLETaskList.getInstance().taskForDownloadHeartrateData();
        downloadHeartrateDataTask.job = this;

        ArchonBLETask deleteHeartrateDataTask = AM04BLETaskList.getInstance().taskForDeletingHeartrateData();
        deleteHeartrateDataTask.job = this;

        boolean is24HourFormat = DateFormat.is24HourFormat(ArchonApplication.getInstance());
        int clockSettings = PersonalInfo.getPersonInfo().clockSettings;
        ArchonBLETask setHourFormatTask = AM04BLETaskList.getInstance().taskForSettingHourFormat(is24HourFormat, clockSettings);
        setHourFormatTask.job = this;

        ArchonBLETask batteryLevelTask = AM04BLETaskList.getInstance().taskForGettingElectricityPowerLevel();
        batteryLevelTask.job = this;

        ArchonBLETask getCurrentDailySportsData = AM04BLETaskList.getInstance().taskForGettingDailySportsData();
        getCurrentDailySportsData.job = this;

        ArchonBLETask getDeviceDateTime = AM04BLETaskList.getInstance().taskForGettingDeviceDateTime();
        getDeviceDateTime.job = this;

        // Insertion order: sleeping status, software version, battery and daily data first. Then
        // all four counts, then all four downloads, then all four deletes, so in list order every
        // delete follows every download.
        tasks.add(isSleepingTask);

        tasks.add(softwareVersionTask);

        tasks.add(batteryLevelTask);

        tasks.add(getCurrentDailySportsData);

        tasks.add(sportsSessionTask);

        tasks.add(sportsDataTask);

        tasks.add(sleepDataTask);

        tasks.add(heartrateDataTask);

        tasks.add(downloadSportsSessionTask);

        tasks.add(downloadSportsDataTask);

        tasks.add(downloadSleepDataTask);

        tasks.add(downloadHeartrateDataTask);

        tasks.add(deleteSportsSessionTask);

        tasks.add(deleteSportsDataTask);

        tasks.add(deleteSleepDataTask);

        tasks.add(deleteHeartrateDataTask);

        // The device date-time read is the last entry unless the heart-rate block below appends
        // more.
        tasks.add(getDeviceDateTime);

        // Both checks must hold for the two extra tasks. Without them the list has 17 entries;
        // with them it has 19.
        if (DataManager.getDataManager().isSchool2User() && DataManager.getDataManager().isInSchool2CampaignPeriod()) {
            PersonalInfo info = PersonalInfo.getPersonInfo();
            ArchonBLETask heartrateMeasurementTask = AM04BLETaskList.getInstance()
                    .taskForAutoHeartrateMeasurementPeriod(info.bpmStartTime, info.bpmEndTime, info.bpmDays);
            heartrateMeasurementTask.job = this;

            // The frequency comes from the same PersonalInfo object that supplies the measurement
            // window above.
            int bpmFrequency = info.bpmFrequency;
            ArchonBLETask heartrateSettingTask =  AM04BLETaskList.getInstance().taskForHeartrateSetting(bpmFrequency);
            heartrateSettingTask.job = this;

            tasks.add(heartrateMeasurementTask);
            tasks.add(heartrateSettingTask);
        }
    }

    @Override
    public int start() {
        return super.start();
    }

    /**
     * Only a successful callback for the current task, when its identifier is 102, adds its result
     * to totalDataCount. The result is cast straight to int, so such tasks must deliver an
     * Integer. The parent then receives every callback, after the total has already been updated.
     */
    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception error) {
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            if (error == null) {
                if (task.getIdentifier() == 102) {
                    // Add the data count reported by this task to the total
                    int dataCount = (int) result;
                    totalDataCount += dataCount;
                }
            }
        }
        super.taskCompletedWithResult(task, result, error);
    }

    /**
     * Counts from tasks with identifier 103 accumulate into currentProgress before the parent sees
     * the update; other identifiers pass straight through.
     */
    @Override
    public void taskProgressUpdate(ArchonBLETask task, int newCounts) {
        if (task.getIdentifier() == 103) {
            currentProgress += newCounts;
        }
        super.taskProgressUpdate(task, newCounts);
    }
}
