/*
 * Synchronises an AM03 bracelet by running a fixed sequence of read, download and delete tasks,
 * mostly built from L38TBLETaskList, ending with a read of the device clock. When that clock
 * result arrives, taskCompletedWithResult may append more tasks before handing the result to the
 * parent class. These are either the full setting tasks from AM03PairDeviceJob or a single
 * clock-setting task. The appended tasks then run after the clock read within the same job.
 */
package hk.com.drasalin.ble.AM03;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.L38T.L38TBLETaskList;
import hk.com.drasalin.ble.L38T.L38TSyncBraceletJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AM03SyncBraceletJob extends L38TSyncBraceletJob {

    private static final String TAG = "AM03SyncBraceletJob";

    public AM03SyncBraceletJob(@NonNull AM03BLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Leaves manager unassigned, so addSettingTasksToTaskList reaches the early-return branch of
     * AM03PairDeviceJob.initializePairDeviceTasks unless a manager is set later.
     */
    public AM03SyncBraceletJob() {}

    public void addSettingTasksToTaskList() {
        // Passes false for shouldCheckAPPVersionSetting; the appended tasks land after the
        // date-time read at the end of the list.
        AM03PairDeviceJob.initializePairDeviceTasks(this, manager, false); /* add setting tasks to tasks */
    }

    @Override
    public void initializeTasks() {
        /* Constructing task */
        tasks = new ArrayList<>();

        /* sleeping status */
        ArchonBLETask sleepingStatusTask = L38TBLETaskList.getInstance().taskForGettingSleepingStatus();
        sleepingStatusTask.job = this;

        /* software version */
        ArchonBLETask softwareVersionTask = L38TBLETaskList.getInstance().taskForGettingSoftwareVersion();
        softwareVersionTask.job = this;

        /* device date time */
        ArchonBLETask dateTimeTask = AM03BLETaskList.getInstance().taskForGettingDeviceDateTime();
        dateTimeTask.job = this;

        /* sport task */
        ArchonBLETask countSportsDataTask = L38TBLETaskList.getInstance().taskForGettingSportsDataCount();
        countSportsDataTask.job = this;

        /* sleep task */
        ArchonBLETask countSleepDataTask = L38TBLETaskList.getInstance().taskForGettingSleepDataCount();
        countSleepDataTask.job = this;

        /* heartrate task */
        ArchonBLETask countHeartrateDataTask = L38TBLETaskList.getInstance().taskForGettingHeartrateDataCount();
        countHeartrateDataTask.job = this;

        /* download sports task */
        ArchonBLETask downloadSportsDataTask = L38TBLETaskList.getInstance().taskForDownloadingSportsData();
        downloadSportsDataTask.job = this;

        /* delete sports task */
        ArchonBLETask deleteSportsTask = L38TBLETaskList.getInstance().taskForDeletingSportsData();
        deleteSportsTask.job = this;

        /* download sleep task */
        ArchonBLETask downloadSleepDataTask = L38TBLETaskList.getInstance().taskForDownloadSleepData();
        downloadSleepDataTask.job = this;

        /* delete sleep task */
        ArchonBLETask deleteSleepTask = L38TBLETaskList.getInstance().taskForDeletingSleepData();
        deleteSleepTask.job = this;

        /* download heartrate task */
        ArchonBLETask downloadHeartrateDataTask = L38TBLETaskList.getInstance().taskForDownloadHeartrateData();
        downloadHeartrateDataTask.job = this;

        /* delete heartrate task */
        ArchonBLETask deleteHeartrateTask = L38TBLETaskList.getInstance().taskForDeletingHeartrateData();
        deleteHeartrateTask.job = this;

        /* electricity power level */
        ArchonBLETask electricityPowerLevel = L38TBLETaskList.getInstance().taskForGettingElectricityPowerLevel();
        electricityPowerLevel.job = this;

        /* daily sports data */
        ArchonBLETask dailySportsDataTask = L38TBLETaskList.getInstance().taskForGettingDailySportsData();
        dailySportsDataTask.job = this;

        /* Add to tasks */
        tasks.add(sleepingStatusTask);
        tasks.add(softwareVersionTask);
        tasks.add(electricityPowerLevel);
        tasks.add(dailySportsDataTask);
        tasks.add(countSportsDataTask);
        tasks.add(countSleepDataTask);
        tasks.add(countHeartrateDataTask);
        tasks.add(downloadSportsDataTask);
        tasks.add(downloadSleepDataTask);
        tasks.add(downloadHeartrateDataTask);
        tasks.add(deleteSportsTask);
        tasks.add(deleteSleepTask);
        tasks.add(deleteHeartrateTask);

        tasks.add(dateTimeTask);
    }

    @Override
    public int start() {
        return super.start();
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object object, Exception exception) {
        // Only the result for the current task is inspected here; mismatched callbacks pass on to
        // the parent unchanged.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            /* 4: get device date time */
            if (exception == null && task.getIdentifier() == 4) {
                Date date = (Date) object;
                if (date != null) {
                    new StringBuilder().append("getDateTime: ")
                            .append(date);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // A device year before 2019, or a pending new setting, re-queues all pairing
                    // settings; otherwise only the clock drift is checked.
                    if (calendar.get(Calendar.YEAR) < 2019 || hasNewSetting) { /* 小于最小年份，重新设置所有设置 */
                        addSettingTasksToTaskList();
                    } else {
                        Date deviceDate = date;
                        Date now = new Date();
                        long timeInterval = 20 * 1000;
                        // Drift over 20 000 ms in either direction queues a clock reset to the
                        // phone's current time. For example, a device 25 seconds behind gives |−25
                        // 000| > 20 000 and adds the task, while 15 seconds behind does not.
                        if (Math.abs(deviceDate.getTime() - now.getTime()) > timeInterval) {
                            ArchonBLETask date2 = AM03BLETaskList.getInstance().taskForSettingDateTime(new Date());
                            date2.job = this;
                            tasks.add(date2);
                        }
                    }
                }
            }

        }

        // Called after the appends above, so the parent handles this result with the extended task
        // list already in place.
        super.taskCompletedWithResult(task, object, exception);
    }
}
