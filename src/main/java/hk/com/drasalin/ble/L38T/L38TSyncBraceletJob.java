/*
 * Runs a full bracelet sync as one ordered chain of BLE tasks: the same configuration tasks used
 * for pairing, then status reads, data counts, downloads of sports, sleep and heart-rate data, a
 * clock update, and deletes of that data on the device. Each matching completion advances
 * currentProcessingTaskIndex and pushes the next task. Progress is measured by downloaded records
 * against the counts the device reported, not by task index. An error ends the run at once, while
 * reaching the end stores preferences, posts a completed event and starts background heart-rate
 * summary, award and server-sync work. A run that has been processing for more than two minutes is
 * reset on the next start.
 */
package hk.com.drasalin.ble.L38T;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.helper.AwardHelper;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Date;

public class L38TSyncBraceletJob extends SyncBraceletJob {

    private static final String TAG = "L38TSyncBraceletJob";

    /**
     * Sum of the record counts reported by the sports and heart-rate count tasks in this run; it
     * is the denominator for progress.
     */
    protected int totalDataCount = 0;
    /**
     * Sum of the progress amounts reported by the download tasks; it is the numerator for
     * progress.
     */
    protected int currentProgress = 0;
    /**
     * Set when the first task is pushed; start uses it to spot a run that has been processing for
     * too long.
     */
    protected Date lastSyncStarted = null;
    /**
     * Copy of the update-settings preference taken at start, so the flag is cleared at the end
     * only if it was set when this run began.
     */
    protected boolean hasNewSetting = false;

    private Handler delayHandler = new Handler();

    /**
     * Percentage of downloaded records, or 0 while no count is known; for example currentProgress
     * 30 against totalDataCount 120 gives 0.25, which is returned as 25.
     */
    private int getCurrentProgress() {
        float progress = 0.0f;
        if (this.totalDataCount > 0) {
            Log.d(TAG,"log progress count : " + this.currentProgress + ", totalDataCount : " + this.totalDataCount);
            progress = (float)this.currentProgress / this.totalDataCount;
        }
        return (int)(progress * 100.0f);
    }

    /**
     * Like the pairing job's version, but a date-time task is rebuilt with the current Date only
     * when its data is not 7 bytes long.
     */
    private void recreateDateTimeTaskTaskIfRequired(int index) {
        ArchonBLETask task = this.tasks.get(index);
        // id == 4 is setting datetime task.
        if (task.getIdentifier() == 4 && task.data.length != 7) {
            ArchonBLETask settingDateTimeTask = L38TBLETaskList.getInstance().taskForSettingDateTime(new Date());
            settingDateTimeTask.job = this;
            this.tasks.set(index, settingDateTimeTask);
        }
    }

    public void initializeTasks() {
        this.tasks = new ArrayList<>();
        // The pairing tasks come first, without clearing user data; the UID task is among them
        // only if the needs-init preference is still set.
        L38TPairDeviceJob.initializePairDeviceTasks(this, this.manager, false);

        ArchonBLETask taskGetSleepStatus = L38TBLETaskList.getInstance().taskForGettingSleepingStatus();
        taskGetSleepStatus.job = this;

        ArchonBLETask taskGetVersion = L38TBLETaskList.getInstance().taskForGettingSoftwareVersion();
        taskGetVersion.job = this;

        // A second date-time task, queued after the downloads.
        ArchonBLETask settingDateTimeTask = L38TBLETaskList.getInstance().taskForSettingDateTime(new Date());
        settingDateTimeTask.job = this;

        ArchonBLETask taskGetSportsDataCount = L38TBLETaskList.getInstance().taskForGettingSportsDataCount();
        taskGetSportsDataCount.job = this;

        ArchonBLETask taskGetSleepDataCount = L38TBLETaskList.getInstance().taskForGettingSleepDataCount();
        taskGetSleepDataCount.job = this;

        ArchonBLETask taskGetHeartRateDataCount = L38TBLETaskList.getInstance().taskForGettingHeartrateDataCount();
        taskGetHeartRateDataCount.job = this;

        ArchonBLETask taskDownloadSports = L38TBLETaskList.getInstance().taskForDownloadingSportsData();
        taskDownloadSports.job = this;

        ArchonBLETask taskDeleteSportsData = L38TBLETaskList.getInstance().taskForDeletingSportsData();
        taskDeleteSportsData.job = this;

        ArchonBLETask taskDownloadSleepData = L38TBLETaskList.getInstance().taskForDownloadSleepData();
        taskDownloadSleepData.job = this;

        ArchonBLETask taskDeleteSleepData = L38TBLETaskList.getInstance().taskForDeletingSleepData();
        taskDeleteSleepData.job = this;

        ArchonBLETask taskDownloadHRData = L38TBLETaskList.getInstance().taskForDownloadHeartrateData();
        taskDownloadHRData.job = this;

        ArchonBLETask taskDeleteHRData = L38TBLETaskList.getInstance().taskForDeletingHeartrateData();
        taskDeleteHRData.job = this;

        boolean bl = DateFormat.is24HourFormat(ArchonApplication.getInstance());
        int n = PersonalInfo.getPersonInfo().clockSettings;
        ArchonBLETask taskTimeFormat = L38TBLETaskList.getInstance().taskForSettingHourFormat(bl,n);
        taskTimeFormat.job = this;

        ArchonBLETask taskGetElectricityPowerLevel = L38TBLETaskList.getInstance().taskForGettingElectricityPowerLevel();
        taskGetElectricityPowerLevel.job = this;

        ArchonBLETask taskGetDailySportsData = L38TBLETaskList.getInstance().taskForGettingDailySportsData();
        taskGetDailySportsData.job = this;

        // The count tasks run before the downloads, so totalDataCount is known while download
        // progress arrives. Each delete runs only after all three downloads, since any failure
        // stops the chain before it is reached.
        this.tasks.add(taskGetSleepStatus);
        this.tasks.add(taskGetVersion);
        this.tasks.add(taskGetElectricityPowerLevel);
        this.tasks.add(taskGetDailySportsData);
        this.tasks.add(taskTimeFormat);
        this.tasks.add(taskGetSportsDataCount);
        this.tasks.add(taskGetSleepDataCount);
        this.tasks.add(taskGetHeartRateDataCount);
        this.tasks.add(taskDownloadSports);
        this.tasks.add(taskDownloadSleepData);
        this.tasks.add(taskDownloadHRData);
        this.tasks.add(settingDateTimeTask);
        this.tasks.add(taskDeleteSportsData);
        this.tasks.add(taskDeleteSleepData);
        this.tasks.add(taskDeleteHRData);
    }


    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public int start() {
        super.start();
        if (this.isProcessing) {
            // A run still marked as processing blocks a new one for 120000 ms, two minutes, after
            // it started; past that it is reset and started afresh. Returns 2 when blocked, 0
            // without a manager, and otherwise 1.
            Date nowDate = new Date();
            long diff = nowDate.getTime() - this.lastSyncStarted.getTime();
            if (diff > 120000L) {
                Log.w(TAG,"isProcessing but lastSyncStarted is over 2 minutes");
                this.reset();
            } else {
                return 2;
            }
        }

        if (this.manager != null) {
            this.hasNewSetting = SharePreferenceManager.getShouldUpdateBraceletSettings();
            this.currentProcessingTaskIndex = 0;
            this.initializeTasks();

            if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex) {
                this.isProcessing = true;
                this.progress = 0;
                this.totalDataCount = 0;
                this.currentProgress = 0;
                this.recreateDateTimeTaskTaskIfRequired(this.currentProcessingTaskIndex);
                ArchonBLETask task = this.tasks.get(this.currentProcessingTaskIndex);
                Log.d(TAG,"will push task <" + Util.bytesToHex(task.data) + ">");
                this.manager.pushTask(task);
                // Taken only after a task was pushed, so it stays unset when the list is empty.
                this.lastSyncStarted = new Date();
            }
            return 1;
        }
        return 0;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object payload, Exception e) {

        super.taskCompletedWithResult(task, payload, e);

        ArchonBLETask targetTask = this.tasks.get(this.currentProcessingTaskIndex);
        if (targetTask.equals(task)) {

            // Any failure ends the run with status code 2, a completed event carrying the
            // exception, and syncCompleted(2); unlike pairing, the bracelet stays paired.
            if (e != null) {
                Log.e(TAG,"exception : " + e.getMessage());
                this.lastStatusCode = 2;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
                this.syncCompleted(2);
                return;
            }

            // 82: sports data count, 89: heartrate data count
            if (task.getIdentifier() == 82 || task.getIdentifier() == 89) {
                this.totalDataCount += (Integer)payload;
            }
            // 8: battery level
            if (task.getIdentifier() == 8 && payload instanceof Integer) {
                this.batteryLevel = (Integer)payload;
                SharePreferenceManager.updateBraceletBatteryLevel(this.batteryLevel);
            }
            this.currentProcessingTaskIndex += 1;
            // Progress here still comes from record counts, not from the new task index.
            this.progress = getCurrentProgress();
            Log.d(TAG,"taskCompletedWithResult: currentProcessingTaskIndex " + this.currentProcessingTaskIndex);
            Log.d(TAG,"get prcessing task index : " + this.currentProcessingTaskIndex + ", get progress : " + this.progress);
            Log.d(TAG,"taskCompletedWithResult: this.currentProcessingTaskIndex  "+this.currentProcessingTaskIndex+ "   this.tasks.size() "+this.tasks.size());
            // On success the status becomes 1, the completed event is posted and syncCompleted(1)
            // is called. After that, the bracelet's time-zone offset is saved and the needs-init
            // flag is cleared.
            if (this.currentProcessingTaskIndex >= this.tasks.size()) {
                this.lastStatusCode = 1;
                this.isProcessing = false;

                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                this.syncCompleted(1);

                SharePreferenceManager.setBraceletTimeZoneOffset(Util.getTimezoneOffset());
                SharePreferenceManager.setNeedInitDuringWristbandSync(false);

                if (hasNewSetting) {
                    SharePreferenceManager.setShouldUpdateBraceletSettings(false);
                }
                // The heart-rate summary, award updates and server sync run off the main thread;
                // the award checks and the server sync happen only when the user's domain is 1.
                new AsyncTask<Void, Void, Void>(){

                    @Override
                    public Void doInBackground(Void... voids) {
                        DataManager.getDataManager().calculateHeartrateSummary();
                        PersonalInfo pi = PersonalInfo.getPersonInfo();
                        if(pi != null && pi.user.domain == 1){
                            boolean newSchoolMileStoneAward = AwardHelper.updateSchoolAward(pi);
                            boolean newSchoolSpecialMileStoneAward = AwardHelper.updateSchoolAwardSpecial(pi);
                            if(AwardHelper.shouldShowAward(newSchoolMileStoneAward, newSchoolSpecialMileStoneAward)){
                                // When a new award should be shown, a flag is saved and an event
                                // is posted with both award results.
                                SharePreferenceManager.setShouldShowAwardActivity(true);
                                Util.getEventBus().post(new CommonEvents.SchoolStarsChangedEvent(newSchoolMileStoneAward, newSchoolSpecialMileStoneAward));
                            }
                            NetworkManager.getInstance().startSyncServer();
                        }

                        return null;
                    }
                }.execute();

            } else {
                this.recreateDateTimeTaskTaskIfRequired(this.currentProcessingTaskIndex);
                ArchonBLETask newTask = this.tasks.get(this.currentProcessingTaskIndex);
                Log.d(TAG,"taskCompletedWithResult will push task <" + Util.bytesToHex(newTask.data) + ">");
                this.manager.pushTask(newTask);
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
            }
        }else {
            // A completion for any task other than the current one only logs both identifiers and
            // changes nothing.
            Log.e(TAG,"taskCompletedWithResult: mismatch task. currentProgressTask "+(int)targetTask.getIdentifier()+" currentProcessingTaskIndex "+this.currentProcessingTaskIndex+" | received task "+(int)task.getIdentifier());
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        // 84, 86, 91: data download tasks
        if (task.getIdentifier() == 84 || task.getIdentifier() == 86 || task.getIdentifier() == 91) {
            // Only download tasks add to currentProgress; for other tasks the percentage is
            // recomputed unchanged and a progress event is still posted.
            this.currentProgress += progress;
        }
        this.progress = getCurrentProgress();
        String infoStr = this.getClass().toString() + " : " + (int)task.getIdentifier()+ ": progress<" + this.progress + ">";
        Log.d(TAG,"taskProgressUpdate: " + infoStr);
        Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
    }

    /**
     * Without a manager, start returns 0.
     */
    public L38TSyncBraceletJob() {
    }

    public L38TSyncBraceletJob(@NonNull L38TBLEManager manager) {
        this.manager = manager;
    }
}
