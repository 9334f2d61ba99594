/*
 * Runs a full bracelet sync as a fixed chain of BLE tasks from L28HBLETaskList. It pushes one task
 * at a time to the manager and moves on only when taskCompletedWithResult reports the task at
 * currentProcessingTaskIndex. Count results add up in totalDataCount and taskProgressUpdate feeds
 * currentProgress; together they give the percentage posted in progress events. start must run
 * first to build the list and push the first task. An error ends the job with status 2, while
 * reaching the end gives status 1 and stores the time zone offset. The simulate methods pass
 * generated sleep and sport readings straight to the manager's didParseData.
 */
package hk.com.drasalin.ble.L28H;

import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class L28HSyncBraceletJob extends SyncBraceletJob {
    private static final String TAG = "L28HSyncBraceletJob";
    /**
     * Denominator for progress. start resets it to 0; the integer result of each task with
     * identifier 48 and the simulate methods add to it.
     */
    private int totalDataCount = 0;
    /**
     * Numerator for progress. taskProgressUpdate replaces it or adds to it, depending on the
     * reporting task's identifier.
     */
    private int currentProgress = 0;
    /**
     * Set when start pushes the first task. start reads it to tell whether a job still marked as
     * processing has been running for more than two minutes.
     */
    private Date lastSyncStarted = null;


    public L28HSyncBraceletJob(@NonNull L28HBLEManager manager) {
        this.manager = manager;
    }

    /**
     * Returns currentProgress as a percentage of totalDataCount, truncated toward zero: 30 of 120
     * gives 0.25 and returns 25. With no counted data yet it returns 0, which avoids dividing by
     * zero. Values above the total are not clamped, so the result can exceed 100.
     */
    private int getCurrentProgress() {
        float realProgress = 0;
        if (this.totalDataCount > 0) {
            realProgress = (float) this.currentProgress / (float) this.totalDataCount;
        }
        return (int) (realProgress * 100);
    };


    /**
     * Builds a fresh set of task objects on every call and tags each with this job so its
     * completion comes back here. The order in which the tasks are created does not matter; only
     * the order of the adds to tasks sets the run order.
     */
    private void initializeTasks() {
        ArchonBLETask taskForGettingSleepingStatus = L28HBLETaskList.getInstance().taskForGettingSleepingStatus();
        taskForGettingSleepingStatus.job = this;

        ArchonBLETask taskForGettingSoftwareVersion = L28HBLETaskList.getInstance().taskForGettingSoftwareVersion();
        taskForGettingSoftwareVersion.job = this;

        //update bracelet time to current time
        Date currentTime = new Date();
        // The current time is captured when the list is built, although this task runs near the
        // end of the sequence.
        ArchonBLETask settingDateTimeTask = L28HBLETaskList.getInstance().taskForSettingDateTime(currentTime);
        settingDateTimeTask.job = this;

        ArchonBLETask taskForGettingSportsDataCount = L28HBLETaskList.getInstance().taskForGettingSportsDataCount();
        taskForGettingSportsDataCount.job = this;

        ArchonBLETask taskForGettingSleepDataCount = L28HBLETaskList.getInstance().taskForGettingSleepDataCount();
        taskForGettingSleepDataCount.job = this;

        ArchonBLETask taskForDownloadingSportsData = L28HBLETaskList.getInstance().taskForDownloadingSportsData();
        taskForDownloadingSportsData.job = this;

        ArchonBLETask taskForDeletingSportsData = L28HBLETaskList.getInstance().taskForDeletingSportsData();
        taskForDeletingSportsData.job = this;

        ArchonBLETask taskForDownloadSleepData = L28HBLETaskList.getInstance().taskForDownloadSleepData();
        taskForDownloadSleepData.job = this;

        ArchonBLETask taskForDeletingSleepData = L28HBLETaskList.getInstance().taskForDeletingSleepData();
        taskForDeletingSleepData.job = this;

        //set bracelet ui time format
        boolean timeFormat24 = android.text.format.DateFormat.is24HourFormat(ArchonApplication.getInstance());
        // The hour format follows the phone's 24-hour setting at the moment the list is built.
        ArchonBLETask taskForSettingHourFormat = L28HBLETaskList.getInstance().taskForSettingHourFormat(timeFormat24);
        taskForSettingHourFormat.job = this;

        ArchonBLETask taskForGetPower = L28HBLETaskList.getInstance().taskForGettingElectricityPowerLevel();
        taskForGetPower.job = this;

        ArchonBLETask taskForDailySportsData = L28HBLETaskList.getInstance().taskForGettingDailySportsData();
        taskForDailySportsData.job = this;


        // Run order is: sleeping status, software version, battery, daily data, hour format, the
        // two count queries, the two downloads, the time setting, and last the two deletions.
        // Deletion tasks are pushed only after both downloads have reported completion without an
        // exception.
        tasks = new ArrayList<>();
        tasks.add(taskForGettingSleepingStatus);
        tasks.add(taskForGettingSoftwareVersion);

        tasks.add(taskForGetPower);
        tasks.add(taskForDailySportsData);

        tasks.add(taskForSettingHourFormat);
        tasks.add(taskForGettingSportsDataCount);
        tasks.add(taskForGettingSleepDataCount);
        tasks.add(taskForDownloadingSportsData);
        tasks.add(taskForDownloadSleepData);
        tasks.add(settingDateTimeTask);
        tasks.add(taskForDeletingSportsData);
        tasks.add(taskForDeletingSleepData);

    }


    /**
     * Only defers to the superclass. The private counters of this class are out of its reach, and
     * start re-initialises them instead.
     */
    @Override
    public void reset() {
        super.reset();

    }

/**

    this will generate simulated sleep records
 */
    public void simulateSleepRecords(){
        // Adds one to the total for each of the 19 sections generated below, so these records
        // count toward the progress denominator.
        totalDataCount += 19;
        simulateSleepRecords(2015, 10, 31, 3, 0, 0, 480);
        simulateSleepRecords(2015, 10, 31, 23, 0, 0, 480);
        simulateSleepRecords(2015, 11, 1, 3, 30, 0, 480);
        simulateSleepRecords(2015, 11, 2, 23, 0, 0, 480);
        simulateSleepRecords(2015, 11, 3, 12, 0, 0, 180);
        simulateSleepRecords(2015, 11, 4, 3, 0, 0, 420);
        simulateSleepRecords(2015, 11, 4, 23, 0, 0, 300);
        simulateSleepRecords(2015, 11, 6, 4, 0, 0, 240);
        simulateSleepRecords(2015, 11, 8, 3, 40, 0, 720);
        simulateSleepRecords(2015, 11, 8, 23, 30, 0, 360);
        simulateSleepRecords(2015, 11, 9, 22, 40, 0, 420);
        simulateSleepRecords(2015, 11, 11, 0, 30, 0, 360);
        simulateSleepRecords(2015, 11, 11, 23, 30, 0, 360);
        simulateSleepRecords(2015, 11, 12, 23, 20, 0, 420);
        simulateSleepRecords(2015, 11, 13, 23, 0, 0, 420);
        simulateSleepRecords(2015, 11, 14, 23, 50, 0, 420);
        simulateSleepRecords(2015, 11, 15, 23, 20, 0, 420);
        simulateSleepRecords(2015, 11, 16, 22, 50, 0, 480);

        // latest sleep date
        simulateSleepRecords(2015, 11, 17, 23, 50, 0, 300);

    }

    /***
     * this will generate simulated sport records
     */
    public void simulateSportRecords(){
        // Adds one to the total for each of the 13 sections generated below.
        totalDataCount += 13;
        simulateSportRecords(2015, 10, 31, 23, 55, 0, 600);
        simulateSportRecords(2015, 11, 1, 7, 30, 0, 600);
        simulateSportRecords(2015, 11, 2, 12, 30, 0, 600);
        simulateSportRecords(2015, 11, 3, 23, 30, 0, 600);
        simulateSportRecords(2015, 11, 4, 3, 30, 0, 600);
        simulateSportRecords(2015, 11, 7, 15, 30, 0, 600);
        simulateSportRecords(2015, 11, 11, 7, 30, 0, 600);
        simulateSportRecords(2015, 11, 12, 8, 30, 0, 780);
        simulateSportRecords(2015, 11, 13, 9, 0, 0, 360);
        simulateSportRecords(2015, 11, 14, 8, 0, 0, 720);
        simulateSportRecords(2015, 11, 15, 7, 50, 0, 660);
        simulateSportRecords(2015, 11, 16, 8, 0, 0, 540);


        // latest sport date
        simulateSportRecords(2015, 11, 17, 8, 0, 0, 720);
    }

    /**
     * Returns 2 when a job started at most 120000 ms (two minutes) ago is still processing. It
     * returns 0 when there is no manager, and 1 otherwise, even if no task was pushed.
     */
    @Override
    public int start() {
        super.start();

        // A run still marked as processing after more than two minutes is treated as stuck. It is
        // logged and reset, and a new run then starts below.
        if (this.isProcessing) {

            Date now = new Date();
            long diff = now.getTime() - this.lastSyncStarted.getTime();
            if (diff <= 120000) {
                return 2;
            } else {
                Log.w(TAG, "isProcessing but lastSyncStarted is over 2 minutes");
                this.reset();
            }

        }

        if (this.manager != null) {

            // The index and the list are rebuilt before anything is pushed, so
            // taskCompletedWithResult compares against the new first task.
            this.currentProcessingTaskIndex = 0;

            initializeTasks();

            if (tasks != null && tasks.size() > this.currentProcessingTaskIndex) {
                this.isProcessing = true;
                this.progress = 0;
                // The counters are cleared here rather than in reset, so each run starts its
                // percentage from zero.
                this.totalDataCount = 0;
                this.currentProgress = 0;
                ArchonBLETask tmpTask = tasks.get(this.currentProcessingTaskIndex);
                manager.pushTask(tmpTask);

                // Recorded after the first push; the stale-run check above depends on it.
                lastSyncStarted = new Date();
            }

            return 1;
        }

        return 0;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask completedTask, Object taskResult, Exception exception) {
        super.taskCompletedWithResult(completedTask, taskResult, exception);
        // Only a completion for the task at the current index is acted on. Any other completion is
        // logged as a mismatch and the chain does not move.
        ArchonBLETask currentProgressTask = tasks.get(this.currentProcessingTaskIndex);
        if (currentProgressTask.equals(completedTask)) {
            // Any error stops the whole chain: the remaining tasks are never pushed, the status
            // becomes 2, and both the completion event and syncCompleted(2) report the failure.
            if (exception != null) {
                Log.e(TAG, "exception : " + exception.getMessage());
                this.lastStatusCode = 2;
                this.isProcessing = false;


                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, exception));

                syncCompleted(2);

            } else {
                // The result of an identifier 48 task is cast to int and added to the total, so
                // later progress is measured against it. Two such results of 40 and 80 make a
                // total of 120.
                if (completedTask.getIdentifier() == 48) {
                    this.totalDataCount += (int) taskResult;
                }
                // An identifier 15 result is stored as the battery level and persisted only when
                // it is an Integer.
                if (completedTask.getIdentifier() == 15 && taskResult instanceof Integer) {
                    this.batteryLevel = (Integer) taskResult;
                    SharePreferenceManager.updateBraceletBatteryLevel(this.batteryLevel);
                }
                this.currentProcessingTaskIndex++;

                // Progress comes from the data counters, not the task index, so it can stay at 0
                // until counts and downloads report.
                this.progress = this.getCurrentProgress();
                if (this.currentProcessingTaskIndex >= this.tasks.size()) {

                    this.lastStatusCode = 1;
                    this.isProcessing = false;

                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                    syncCompleted(1);

                    //we update bracelet time zone offset after synchronization completed
                    SharePreferenceManager.setBraceletTimeZoneOffset(Util.getTimezoneOffset());

                } else {
                    // Otherwise the next task is pushed first, and then a progress event is
                    // posted.
                    ArchonBLETask tmpTask = tasks.get(this.currentProcessingTaskIndex);
                    manager.pushTask(tmpTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));

                }

            }
        } else {
            Log.e(TAG, "taskCompletedWithResult: mismatch task. currentProgressTask " + currentProgressTask + " currentProcessingTaskIndex " + this.currentProcessingTaskIndex + " | received task " + completedTask);
        }

    }

    @Override
    public void taskProgressUpdate(ArchonBLETask progressTask, int progress) {
        // An identifier 6 report replaces currentProgress, and an identifier 49 report adds to it.
        // Other identifiers leave it unchanged but still post an event. With a total of 100, a
        // report of 20 from 6 gives 20 percent, and a following report of 10 from 49 gives 30.
        int numberOfData = progress;
        if (progressTask.getIdentifier() == 6) {
            this.currentProgress = numberOfData;
        } else if (progressTask.getIdentifier() == 49) {
            this.currentProgress += numberOfData;
        }
        this.progress = this.getCurrentProgress();
        Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));

    }


    /***
     *
     * @param year full year
     * @param month month, starting at 1
     * @param date day
     * @param hour hour
     * @param minute minute
     * @param second second
     * @param duration: duration of sport section in minutes
     */
    public void simulateSportRecords(int year, int month, int date, int hour, int minute, int second, int duration){

        BraceletBLEManager mananger = this.manager;

        // The deprecated Date constructor takes years since 1900 and a zero-based month, hence the
        // two offsets. The date is read in the default time zone.
        Date calculationDate = new Date(year - 1900, month - 1, date, hour, minute, second);

        // Records are spaced 600000 ms, which is ten minutes, apart.
        double intervalMs = 600000;

        double t = 0;


        // Converts the length to milliseconds: 600 minutes gives 36,000,000.
        double maxTime = duration * 60 * 1000;

        int minuteStep = 0;

        // t is advanced before the date is built, so the first record lands ten minutes after the
        // start and the last lands exactly at the end. A 600-minute section yields 60 records.
        while (t < maxTime) {

            t += intervalMs;

            Date now = new Date((long) (calculationDate.getTime() + t));

            double randomMinuteStep = Math.random();
            randomMinuteStep *= 30;
            // Steps per record are 5 plus the square of a random value below 30. They range from 5
            // to 904 and lean toward the low end.
            minuteStep = (int) (5 + randomMinuteStep * randomMinuteStep);

            double randCal = Math.random() * 50;
            // Calories are 6 plus a random factor below 50 times the steps, and are stored below
            // divided by 1000 as a float. For example, 100 steps with a factor of 10 gives 1006,
            // stored as 1.006.
            int currentCalories = (int) (6 + randCal * minuteStep);
            Map<String, Object> brosReadings = new HashMap<>();
            brosReadings.put(L28HBLEParser.BLE_PARSER_SPORTS_TYPE_KEY, 1);
            brosReadings.put(L28HBLEParser.BLE_PARSER_DATE_KEY, now);
            brosReadings.put(L28HBLEParser.BLE_PARSER_STEPS_KEY, minuteStep);
            brosReadings.put(L28HBLEParser.BLE_PARSER_ENERGY_KEY, 0);
            brosReadings.put(L28HBLEParser.BLE_PARSER_CALORIE_KEY, ((float) currentCalories) / 1000.0f);
            // Each record goes to the manager as if parsed under identifier 6, with the last
            // argument false.
            mananger.didParseData(6, brosReadings, false);

        }
    }

    /***
     *
     * @param year full year
     * @param month month, starting at 1
     * @param date day
     * @param hour hour
     * @param minute minute
     * @param second second
     * @param duration: duration of sleep section in minutes
     */
    public void simulateSleepRecords(int year, int month, int date, int hour, int minute, int second, int duration) {

        BraceletBLEManager mananger = this.manager;

        // Same year and month offsets as in the sport simulation.
        Date calculationDate = new Date(year - 1900, month - 1, date, hour, minute, second);


        double t = 0;


        double maxTime = duration * 60 * 1000;


        Date now = calculationDate;
        Map<String, Object> brosReadings = new HashMap<>();

        now = calculationDate;
        // Two opening records at the start time, with sleep types 16 and then 3, are sent before
        // any state records.
        brosReadings.put(L28HBLEParser.BLE_PARSER_DATE_KEY, now);
        brosReadings.put(L28HBLEParser.BLE_PARSER_SLEEP_TYPE_KEY, 16);
        mananger.didParseData(49, brosReadings, false);
        brosReadings = new HashMap<>();
        brosReadings.put(L28HBLEParser.BLE_PARSER_DATE_KEY, now);
        brosReadings.put(L28HBLEParser.BLE_PARSER_SLEEP_TYPE_KEY, 3);
        mananger.didParseData(49, brosReadings, false);

        // States cycle 1, 2, 0, 1 and so on. The first state record falls at the start time
        // itself, because t is still 0 on the first pass.
        int sleepStateCount = 1;
        while (t < maxTime) {
            now = new Date((long) (calculationDate.getTime() + t));
            brosReadings = new HashMap<>();
            brosReadings.put(L28HBLEParser.BLE_PARSER_DATE_KEY, now);
            brosReadings.put(L28HBLEParser.BLE_PARSER_SLEEP_TYPE_KEY, sleepStateCount % 3);
            mananger.didParseData(49, brosReadings, false);


            // Each gap is 600000 ms plus a random amount below 1.02e7 ms, so 10 to just under 180
            // minutes. A 480-minute section therefore produces between 3 and 48 state records.
            double rand = Math.random() * 1.02e7;
            t += rand + 600000;
            sleepStateCount++;
        }

        // the closing record reuses the time of the last sleep state record
        brosReadings = new HashMap<>();
        brosReadings.put(L28HBLEParser.BLE_PARSER_DATE_KEY, now);
        // The section closes with sleep type 17. Its time is that of the last state record, which
        // falls before the section's nominal end.
        brosReadings.put(L28HBLEParser.BLE_PARSER_SLEEP_TYPE_KEY, 17);
        mananger.didParseData(49, brosReadings, false);


    }
}
