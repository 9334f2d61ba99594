/*
 * Pairs an L28H device by sending setup commands one at a time. The order is: user profile,
 * current date and time, hour format, manual clearing, step goal, auto-sleep window, notification
 * options, a reminder wipe followed by one task per enabled reminder, then reads of software
 * version and device id, and a final text message. Each successful completion pushes the next
 * task, and the date/time task is rebuilt just before it is sent. When every task succeeds, the
 * previously active device is handled by unpairPreviousDeviceIfNeeded. Any error unpairs the
 * device being paired and ends the job with that error.
 */
package hk.com.drasalin.ble.L28H;

import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.PairDeviceJob;
import hk.com.drasalin.ble.L28C.L28CBLETaskList;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class L28HPairDeviceJob extends PairDeviceJob {
    private static final String TAG = "L28HPairDeviceJob";

    public L28HPairDeviceJob(@NonNull L28HBLEManager manager) {
        this.manager = manager;
   }

    /**
     * Gives the truncated percent of tasks done. With no enabled reminders the list holds 11
     * tasks, so after the first completion progress is 100*1/11 = 9.
     */
    private int getCurrentProgress() {
        int progress = (int)(100.0 * ((double)currentProcessingTaskIndex)/((double)tasks.size()));
        return progress;
    }


    /**
     * Reads PersonalInfo and CareRemind when called, so each start sends the values stored at that
     * moment.
     */
    private void initializeTasks() {
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();

        ArchonBLETask setUserInfoTask;

        if (shouldClearData) {
            setUserInfoTask = L28HBLETaskList.getInstance()
                    .taskForInitializingUserInfo(personInfo.gender, DateUtil.toBirthdayDate(personInfo.birthday), personInfo.height, personInfo.weight);
        } else {
            setUserInfoTask = L28HBLETaskList.getInstance()
                    .taskForSettingUserInfo(personInfo.gender, DateUtil.toBirthdayDate(personInfo.birthday), personInfo.height, personInfo.weight);
        }
        setUserInfoTask.job = this;

        ArchonBLETask clearRemindTask = L28HBLETaskList.getInstance().taskForDeletingAllRemindAlerts();
        clearRemindTask.job = this;

        ArchonBLETask clearLogTask = L28HBLETaskList.getInstance().taskForDeletingSportsData();
        clearLogTask.job = this;

        ArchonBLETask clearSleepTask = L28HBLETaskList.getInstance().taskForDeletingSleepData();
        clearSleepTask.job = this;

        ArchonBLETask dateTimeTask = L28HBLETaskList.getInstance().taskForSettingDateTime(new Date());
        dateTimeTask.job = this;

        ArchonBLETask manualClearDataTask = L28HBLETaskList.getInstance().taskForSettingManualClearData();
        manualClearDataTask.job = this;

        // This task is built from L28CBLETaskList rather than L28HBLETaskList, unlike the other
        // tasks in this method.
        ArchonBLETask setTargetStepsTask = L28CBLETaskList.getInstance().taskForSettingTargetSteps(personInfo.targetSteps);
        setTargetStepsTask.job = this;

        ArchonBLETask setAutoSleepPeriodTask = L28HBLETaskList.getInstance().taskForSettingAutoSleepPeriod(DateUtil.toCareRemindDate(personInfo.autoSleepStartTime), DateUtil.toCareRemindDate(personInfo.autoSleepEndTime));
        setAutoSleepPeriodTask.job = this;

        int notificationSettings = PersonalInfo.getPersonInfo().notificationSettings;
        ArchonBLETask notificationSettingTask = L28HBLETaskList.getInstance().taskForNotificationOptions(Util.calcBleNotificationOptions(notificationSettings, manager.getDeviceType()));
        notificationSettingTask.job = this;

        ArchonBLETask clearAllRemindAlertTask = L28HBLETaskList.getInstance().taskForDeletingAllRemindAlerts();
        clearAllRemindAlertTask.job = this;

        ArchonBLETask getSoftwareVersionTask = L28HBLETaskList.getInstance().taskForGettingSoftwareVersion();
        getSoftwareVersionTask.job = this;

        ArchonBLETask getDeviceIdTask = L28HBLETaskList.getInstance().taskForGettingDeviceId();
        getDeviceIdTask.job = this;

        ArchonBLETask notifySMSTask = null;
        try {
            notifySMSTask = L28HBLETaskList.getInstance().taskForNotifyingSMS("Archon", "Device paired  successfully");
            notifySMSTask.job = this;
        } catch (UnsupportedEncodingException e) {
            // Swallow
        }

        // Follows the phone's 24-hour setting, read through the application context.
        boolean is24HourFormat = DateFormat.is24HourFormat(ArchonApplication.getInstance());
        ArchonBLETask setHourFormatTask = L28HBLETaskList.getInstance().taskForSettingHourFormat(is24HourFormat);
        setHourFormatTask.job = this;

        // List order is the order of sending. The clear-all reminder task comes before the
        // per-reminder tasks, so the enabled reminders are written after the wipe.
        tasks = new ArrayList<ArchonBLETask>();
        tasks.add(setUserInfoTask);
        tasks.add(dateTimeTask);
        tasks.add(setHourFormatTask);
        tasks.add(manualClearDataTask);
        tasks.add(setTargetStepsTask);
        tasks.add(setAutoSleepPeriodTask);
        tasks.add(notificationSettingTask);

        tasks.add(clearAllRemindAlertTask);
        List<CareRemind> enabledCareRemindAlerts = CareRemind.getAllEnabledCareRemindAlerts();
        // Converts each reminder's stored time with DateUtil.toCareRemindDate, then splits it into
        // hour of day (0–23) and minute in the default time zone. For example, a time that reads
        // 07:30 gives hour 7 and minute 30.
        for (CareRemind remind : enabledCareRemindAlerts) {
            Date utcDate = DateUtil.toCareRemindDate(remind.alertTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(utcDate);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            ArchonBLETask task = L28HBLETaskList.getInstance().taskForSettingRemindAlert(remind.alertType, hour, minute);
            task.job = this;
            tasks.add(task);
        }
        tasks.add(getSoftwareVersionTask);
        tasks.add(getDeviceIdTask);
        tasks.add(notifySMSTask);
    }

    // Refreshes the date/time task (identifier 21) so it carries the current time when sent
    private void recreateDateTimeTaskTaskIfRequired(int index) {
        // Only the identifier is checked. A matching task is replaced at the same index, so the
        // list size and the current index stay valid.
        ArchonBLETask t = tasks.get(index);
        if (t.getIdentifier() == 21) {
            ArchonBLETask task = L28HBLETaskList.getInstance().taskForSettingDateTime(new Date());
            task.job = this;
            tasks.set(index, task);
        }
    }
    
    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public int start() {
        super.start();

        if(isProcessing) {
            return 2;
        }

        if(manager != null) {
            currentProcessingTaskIndex = 0;

            initializeTasks();
            if(tasks != null) {
                if(tasks.size() > currentProcessingTaskIndex) {
                    isProcessing = true;
                    progress = 0;

                    DataManager dataManager = DataManager.getDataManager();
                    // Saves the device that was active before pairing so that
                    // unpairPreviousDeviceIfNeeded can act on it after a successful run.
                    previousActiveArchonDevice = dataManager.getActiveArchonDevice();

                    // Also applied to the first task, so the refresh happens wherever the
                    // date/time task sits in the list.
                    recreateDateTimeTaskTaskIfRequired(currentProcessingTaskIndex);

                    ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                    manager.pushTask(task);
                }
            }

            return 1;
        }
        return 0;
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        return;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object object, Exception error) {
        // Completions of tasks other than the current one fall through without any effect.
        super.taskCompletedWithResult(task, object, error);
        ArchonBLETask currentTask = tasks.get(currentProcessingTaskIndex);
        if(currentTask.equals(task)) {
            if (error != null ) {
                lastStatusCode = 2;
                isProcessing = false;

                // The device being paired is unpaired before the completion event carrying the
                // error is posted.
                manager.unpairDevice();
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
            } else {
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                if(currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = 1;
                    isProcessing = false;
                    // Runs only after all tasks have succeeded, and before the completion event.
                    unpairPreviousDeviceIfNeeded();
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    // Rebuilding the next task right before the push gives it the time of sending
                    // rather than the time the list was built.
                    recreateDateTimeTaskTaskIfRequired(currentProcessingTaskIndex);
                    ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
                    manager.pushTask(nextTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }
}
