/*
 * Builds and runs the ordered list of BLE tasks that configure an L38T bracelet during pairing,
 * sending one task at a time. The static initializePairDeviceTasks fills any job's task list, and
 * the sync job reuses it. start resets the index, rebuilds the list and pushes the first task;
 * each matching completion then advances currentProcessingTaskIndex and pushes the next task. An
 * error stops the job and unpairs the device, while finishing the list marks success and updates
 * several preference flags. The date-time task is rebuilt just before it is sent, so the bracelet
 * gets the clock as it is at that moment.
 */
package hk.com.drasalin.ble.L38T;

import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.AM04.AM04BLEManager;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.Job.PairDeviceJob;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class L38TPairDeviceJob extends PairDeviceJob {

    private static final String TAG = "L38TPairDeviceJob";

    /**
     * Share of tasks already finished, as a whole percent; for example 5 done out of 20 gives 5 *
     * 100.0 / 20 = 25, and the last completion gives 100. It is only called after a completion,
     * when the list holds tasks.
     */
    private int getCurrentProgress() {
        return (int)(this.currentProcessingTaskIndex * 100.0 / this.tasks.size());
    }

    /**
     * Appends the pairing tasks to job.tasks in the order they will be sent, and points each
     * task's job field at the given job. When the manager is not an L38TBLEManager it only logs an
     * error and adds nothing. Every setting is read from the stored PersonalInfo and CareRemind
     * records at the moment of the call.
     */
    public static void initializePairDeviceTasks(ArchonBLEJob job, BraceletBLEManager manager, boolean shouldClearData) {
        if(!(manager instanceof L38TBLEManager)) {
            Log.e("L38TPairDeviceJob", "initializePairDeviceTasks not instance of L38TBLEManager");
            return;
        }
        L38TBLEManager targetManager = (L38TBLEManager)manager;
        L38TBLETaskList taskList = targetManager.getTaskList();

        ArchonBLETask taskUid = taskList.taskForSetUid();
        taskUid.job = job;

        ArchonBLETask taskSetUserInfo;
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        // shouldClearData picks the initializing variant of the user-info task instead of the
        // plain setting one; both variants take the same gender, birthday, height and weight.
        if(shouldClearData) {
            taskSetUserInfo = taskList.taskForInitializingUserInfo(personInfo.gender, DateUtil.toBirthdayDate(personInfo.birthday), personInfo.height, personInfo.weight);
        }
        else {
            taskSetUserInfo = taskList.taskForSettingUserInfo(personInfo.gender, DateUtil.toBirthdayDate(personInfo.birthday), personInfo.height, personInfo.weight);
        }
        taskSetUserInfo.job = job;

        // The date is fixed here, but the jobs that run this list replace this task with a fresh
        // one right before sending it.
        ArchonBLETask settingDateTimeTask = taskList.taskForSettingDateTime(new Date());
        settingDateTimeTask.job = job;
        ArchonBLETask settingHourFormatTask = taskList.taskForSettingHourFormat(DateFormat.is24HourFormat(ArchonApplication.getInstance()), PersonalInfo.getPersonInfo().clockSettings);
        settingHourFormatTask.job = job;

        // The UID task goes first, and only while the needs-init preference is set; the pairing
        // job sets that preference in start, so pairing always includes it.
        if (SharePreferenceManager.getNeedInitDuringWristbandSync()) {
            job.tasks.add(taskUid);
        }

        job.tasks.add(taskSetUserInfo);
        job.tasks.add(settingDateTimeTask);
        job.tasks.add(settingHourFormatTask);

        // Queues four clear-target tasks, for indices 1 to 4.
        int indexId = 1;
        while(indexId < 5) {
            ArchonBLETask clearTask = taskList.taskForClearingTarget(indexId);
            clearTask.job = job;
            job.tasks.add(clearTask);
            indexId++;
        }

        ArchonBLETask taskStepTarget = taskList.taskForSettingTargetSteps(personInfo.targetSteps);
        taskStepTarget.job = job;

        Log.d(TAG,"starttime : " + personInfo.autoSleepStartTime + ", endtime : " + personInfo.autoSleepEndTime);

        ArchonBLETask taskSleepPeriod = taskList.taskForSettingAutoSleepPeriod(
                DateUtil.toCareRemindDate(personInfo.autoSleepStartTime),
                DateUtil.toCareRemindDate(personInfo.autoSleepEndTime));
        taskSleepPeriod.job = job;

        // This task is created after the clear-target tasks but added right away, so it sits
        // before the step target in the list.
        if (SharePreferenceManager.getNeedInitDuringWristbandSync() || !(manager instanceof AM04BLEManager)) {
            ArchonBLETask taskNotification = taskList.taskForNotificationOptions(Util.calcBleNotificationOptions(PersonalInfo.getPersonInfo().notificationSettings, targetManager.getDeviceType()));
            taskNotification.job = job;
            job.tasks.add(taskNotification);
        }

        ArchonBLETask taskHRSetting = taskList.taskForHeartrateSetting(personInfo.bpmFrequency);
        taskHRSetting.job = job;

        ArchonBLETask taskHRAlarm = taskList.taskForHeartrateAlarmSetting(personInfo.hrAlarm, personInfo.hrAlarmLo, personInfo.hrAlarmHi);
        taskHRAlarm.job = job;

        // Deleting all reminders is queued before the loop below, so the bracelet ends up holding
        // only the reminders that are currently enabled.
        ArchonBLETask taskDeleteAllReminderAlarm = taskList.taskForDeletingAllRemindAlerts();
        taskDeleteAllReminderAlarm.job = job;

        job.tasks.add(taskStepTarget);
        job.tasks.add(taskSleepPeriod);
        job.tasks.add(taskHRSetting);
        job.tasks.add(taskHRAlarm);
        job.tasks.add(taskDeleteAllReminderAlarm);

        for(CareRemind client : CareRemind.getAllEnabledCareRemindAlerts()) {
            // Only the hour and minute of the stored alert time are sent, read in the default time
            // zone; an alert at 07:30 becomes hourOfDay 7 and minute 30.
            Date date = DateUtil.toCareRemindDate(client.alertTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int alertPeriod = client.alertPeriod;
            ArchonBLETask taskSetAlarm = taskList.taskForSettingRemindAlert(client.alertType, hourOfDay, minute, alertPeriod);
            taskSetAlarm.job = job;
            job.tasks.add(taskSetAlarm);
        }

        ArchonBLETask taskGetVersion = taskList.taskForGettingSoftwareVersion();
        taskGetVersion.job = job;

        ArchonBLETask taskGetDeviceId = taskList.taskForGettingDeviceId();
        taskGetDeviceId.job = job;

        job.tasks.add(taskGetVersion);
        job.tasks.add(taskGetDeviceId);
    }

    /**
     * If the task at index has identifier 4, replaces it in place with a new date-time task built
     * from the current Date and bound to this job. The clock is therefore taken when the task is
     * sent, not when the list was built.
     */
    private void recreateDateTimeTaskTaskIfRequired(int index) {
        ArchonBLETask task = this.tasks.get(index);
        // id == 4 is setting datetime task.
        if (task.getIdentifier() == 4) {
            L38TBLETaskList taskList = ((L38TBLEManager)this.manager).getTaskList();
            ArchonBLETask settingDateTimeTask = taskList.taskForSettingDateTime(new Date());
            settingDateTimeTask.job = this;
            this.tasks.set(index, settingDateTimeTask);
        }
    }

    /**
     * Always starts from a new empty list, so a restart does not append to the previous run's
     * tasks.
     */
    public void initializeTasks() {
        this.tasks = new ArrayList<ArchonBLETask>();
        L38TPairDeviceJob.initializePairDeviceTasks(this, this.manager, this.shouldClearData);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public int start() {
        // Returns 2 if the job is already running and 0 without a manager. Otherwise it returns 1,
        // even when the task list ended up empty and nothing was pushed.
        super.start();
        if (this.isProcessing) {
            return 2;
        }
        if (this.manager != null) {
            // Set before initializeTasks so that the UID task is included; it is cleared again
            // only when the whole list succeeds.
            SharePreferenceManager.setNeedInitDuringWristbandSync(true);
            this.currentProcessingTaskIndex = 0;
            this.initializeTasks();
            if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex) {
                this.isProcessing = true;
                this.progress = 0;
                previousActiveArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
                if (previousActiveArchonDevice != null) {
                    Log.d(TAG,"previousActiveArchonDevice device id : " + previousActiveArchonDevice.deviceId + ", macaAddress : " + previousActiveArchonDevice.macAddress);
                }
                this.recreateDateTimeTaskTaskIfRequired(this.currentProcessingTaskIndex);
                ArchonBLETask task = this.tasks.get(this.currentProcessingTaskIndex);
                Log.d(TAG,"will push task <" + Util.bytesToHex(task.data) + ">");
                this.manager.pushTask(task);
            }
            return 1;
        }
        return 0;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
        super.taskCompletedWithResult(task, result, e);
        // Completions for any task other than the current one are ignored.
        ArchonBLETask currentProgressTask = this.tasks.get(this.currentProcessingTaskIndex);
        if (currentProgressTask.equals(task)) {
            if (e != null) {
                Log.d(TAG,"exception : " + e.getMessage());
                this.lastStatusCode = 2;
                this.isProcessing = false;
                // A failed step aborts the whole pairing: the status code becomes 2, the device is
                // unpaired and a completed event carrying the exception is posted.
                this.manager.unpairDevice();
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));

                return;
            }

            this.currentProcessingTaskIndex += 1;
            this.progress = getCurrentProgress();
            Log.d(TAG,"get prcessing task index : " + this.currentProcessingTaskIndex + ", get progress : " + this.progress);
            // After the last task, status code 1 is set, the previous device may be unpaired, and
            // the needs-init flag is cleared before the completed event is posted. The
            // update-settings flag is cleared after the event.
            if (this.currentProcessingTaskIndex >= this.tasks.size()) {
                this.lastStatusCode = 1;
                this.isProcessing = false;
                unpairPreviousDeviceIfNeeded();

                SharePreferenceManager.setShowHeartrateInActivityGraph(true);
                SharePreferenceManager.setNeedInitDuringWristbandSync(false);

                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));

                SharePreferenceManager.setShouldUpdateBraceletSettings(false);

                return;
            } else {
                // Otherwise the next task is refreshed if it is the date-time task, then pushed,
                // and a progress event is posted.
                this.recreateDateTimeTaskTaskIfRequired(this.currentProcessingTaskIndex);
                ArchonBLETask newTask = this.tasks.get(this.currentProcessingTaskIndex);
                Log.d(TAG,"will push task <" + Util.bytesToHex(newTask.data) + ">");
                this.manager.pushTask(newTask);
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                return;
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }

    /**
     * Without a manager, start returns 0 until one is assigned.
     */
    public L38TPairDeviceJob() {

    }

    public L38TPairDeviceJob(@NonNull L38TBLEManager manager) {
        this.manager = manager;
    }
}
