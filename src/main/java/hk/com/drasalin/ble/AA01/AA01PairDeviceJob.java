/*
 * Pairs an AA01 bracelet by running an ordered list of BLE tasks one at a time through the
 * manager. start builds the list with initializePairDeviceTasks, flags that initialisation is
 * needed during wristband sync, records the previously active device and pushes the first task.
 * taskCompletedWithResult then advances through the list and posts a progress event after each
 * step. Before each push, recreateDateTimeTaskTaskIfRequired rebuilds any task with identifier 1
 * so that it carries the current time. If the date read from the bracelet is more than 20 seconds
 * off, a date-time setting task is appended. Success clears the sync flag, sets display flags and
 * unpairs the previous device if needed; failure unpairs the bracelet.
 */
package hk.com.drasalin.ble.AA01;

import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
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
import java.util.List;
import java.util.Map;

public class AA01PairDeviceJob extends PairDeviceJob {
    private static final String TAG = "AA01PairDeviceJob";

    /**
     * Binds the job to an AA01 manager, which the later casts rely on when they fetch the task
     * list.
     */
    public AA01PairDeviceJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    /**
     * Does not assign manager itself, and start returns 0 while manager stays null.
     */
    public AA01PairDeviceJob() {
        super();
    }

    /**
     * Replaces any previous list and passes false, so the settings tasks (target steps, sedentary
     * reminder, heart rate, SpO2, HRV) are included.
     */
    public void initializeTasks() {
        tasks = new ArrayList<>();
        initializePairDeviceTasks(this, this.manager, false);
    }

    private void deviceNameConfirmed() {
        boolean is24HourFormat = DateFormat.is24HourFormat(ArchonApplication.getInstance());
        int notificationOptions = PersonalInfo.getPersonInfo().notificationSettings;
        boolean enableScreenTimeoutWhenTouchOn = isSettingEnabled(notificationOptions, 12);

        ArchonBLETask task = AA01BLETaskList.getInstance().taskForBasicParams(
                is24HourFormat,
                Util.calcBleNotificationOptions(notificationOptions, manager.getDeviceType()),
                enableScreenTimeoutWhenTouchOn,
                PersonalInfo.getPersonInfo().clockSettings,
                PersonalInfo.getPersonInfo().brightness
        );
        task.job = this;
        tasks.add(task);

        // track distance task
        task = AA01BLETaskList.getInstance().taskForTrackDistance(PersonalInfo.getPersonInfo().trackDistance);
        task.job = this;
        Log.d(TAG, "set track distance: " + PersonalInfo.getPersonInfo().trackDistance);
        tasks.add(task);
    }

    /**
     * Returns 2 when a run is already in progress, 1 when a manager exists and 0 otherwise. The
     * busy check comes after super.start(), so that call runs even when the job is rejected.
     */
    @Override
    public int start() {
        super.start();

        if (isProcessing) return 2;

        if (manager != null) {
            // Set before the list is built and cleared only on successful completion, so a failed
            // pairing leaves it set.
            SharePreferenceManager.setNeedInitDuringWristbandSync(true);
            currentProcessingTaskIndex = 0;

            initializeTasks();

            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                // push task to manager
                isProcessing = true;
                progress = 0;      // always started at 0%

                // Recorded before the first task is pushed, so it reflects the device that was
                // active when pairing began.
                previousActiveArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
                if (previousActiveArchonDevice != null) {
                    Log.d(TAG, "previousActiveArchonDevice device id : " + previousActiveArchonDevice.deviceId
                            + ", macaAddress : " + previousActiveArchonDevice.macAddress);
                }

                // The first task is checked as well, so a date-time task at index 0 would also
                // carry the time of its push.
                recreateDateTimeTaskTaskIfRequired(currentProcessingTaskIndex);
                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
                manager.pushTask(task);
            }

            return 1;
        }

        return 0;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int processedValue) {

    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception exception) {
        super.taskCompletedWithResult(task, result, exception);

        // A completion for any task other than the current one is ignored here, although the
        // superclass call above still receives it.
        if (tasks.get(currentProcessingTaskIndex).equals(task)) {
            // stop processing on failure
            if (exception != null) {
                lastStatusCode = 2;
                isProcessing = false;
                Log.e(TAG, "exception : " + exception.getMessage());
                // On failure the bracelet is unpaired, and the completed event is posted with the
                // exception instead of a progress event.
                manager.unpairDevice();

                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, exception));
            } else {
                // Only a map result from a task with identifier 65 is inspected for a bracelet
                // date.
                if (task.getIdentifier() == 65 && result instanceof Map) {
                    Object datetime = ((Map) result).get(AA01BLEParser.BLE_PARSER_DATE_KEY);
                    if (datetime != null) {
                        Date date = (Date) datetime;

                        Log.d(TAG, "got wristband datetime: " + date);
                        Log.d(TAG, "current datetime: " + System.currentTimeMillis() + ", wristband time: " + date.getTime() +
                                ", diff: " + (System.currentTimeMillis() - date.getTime()));

                        // Example: a bracelet clock 25000 ms ahead or behind exceeds 20000, so a
                        // date-time task is appended after the device-id task and runs last; a
                        // 15000 ms difference adds nothing.
                        if (Math.abs(date.getTime() - System.currentTimeMillis()) > 20 * 1000) {
                            // wristband clock is off by more than 20 seconds, append a task setting the current time
                            task = ((AA01BLEManager) manager).getTaskList().taskForSettingDateTime(new Date());
                            task.job = this;
                            tasks.add(task);
                        }
                    }
                }

                // move to next task and check if we reached the end
                currentProcessingTaskIndex++;
                // The list may have grown by one task, so progress uses the current size.
                progress = getCurrentProgress();
                Log.d(TAG, "get processing task index : " + currentProcessingTaskIndex + ", get progress : " + progress);

                if (currentProcessingTaskIndex >= tasks.size()) {
                    // job completed
                    lastStatusCode = 1;
                    isProcessing = false;

                    unpairPreviousDeviceIfNeeded();

                    // always show heart rate data on sync
                    SharePreferenceManager.setShowHeartrateInActivityGraph(true);

                    // show hrv and spo2 data
                    SharePreferenceManager.setShowHrvSpo2Data(true);

                    // set need init during wristband sync completed
                    SharePreferenceManager.setNeedInitDuringWristbandSync(false);

                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));

                    SharePreferenceManager.setShouldUpdateBraceletSettings(false);
                } else {
                    // push the next task
                    recreateDateTimeTaskTaskIfRequired(currentProcessingTaskIndex);
                    task = tasks.get(currentProcessingTaskIndex);
                    Log.d(TAG, "will push task <" + Util.bytesToHex(task.data) + ">");
                    manager.pushTask(task);

                    // Posted after each task except the last one, which posts the completed event
                    // instead.
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }

    /**
     * Integer percentage of tasks finished, truncated: 7 done out of 22 gives 700 / 22 = 31.8,
     * returned as 31. Callers increment the index first, so the last completion gives 100.
     */
    private int getCurrentProgress() {
        return (int) (currentProcessingTaskIndex * 100.0 / tasks.size());
    }

    /**
     * Tests bit pos of value. For example, value 4096 with pos 12 gives 4096 & 4096 = 4096, which
     * is greater than 0, so the result is true.
     */
    private static boolean isSettingEnabled(int value, int pos) {
        return ((value & (1 << pos)) > 0);
    }

    /**
     * Appends the pairing tasks to job.tasks, which must already exist; nothing is added when the
     * manager is not an AA01BLEManager. The order is user info, read date-time, screen timeout,
     * read software version, then the settings tasks only when isBeginPairOrSync is false, then
     * ten reminder deletions, the enabled care reminds, and finally reading the device id.
     */
    public static void initializePairDeviceTasks(ArchonBLEJob job, BraceletBLEManager braceletBLEManager, boolean isBeginPairOrSync) {
        if (!(braceletBLEManager instanceof AA01BLEManager)) {
            Log.e(TAG, "initializePairDeviceTasks not instance of AA01BLEManager");
            return;
        }

        AA01BLETaskList taskList = ((AA01BLEManager) braceletBLEManager).getTaskList();
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        ArchonBLETask task;

        // user info
        task = taskList.taskForSettingUserInfo(personalInfo.gender, DateUtil.toBirthdayDate(personalInfo.birthday),
                personalInfo.height, personalInfo.weight);
        task.job = job;
        job.tasks.add(task);

        // get current datetime from the bracelet
        task = taskList.taskForGettingDateTime();
        task.job = job;
        job.tasks.add(task);

        // screen timeout
        task = taskList.taskForScreenSleepTimer(personalInfo.screenTimeout);
        task.job = job;
        job.tasks.add(task);

        // get software version
        task = taskList.taskForGettingSoftwareVersion();
        task.job = job;
        job.tasks.add(task);

        if (!isBeginPairOrSync) {
            task = taskList.taskForSettingTargetSteps(personalInfo.targetSteps);
            task.job = job;
            job.tasks.add(task);

            task = taskList.taskForSedentaryReminder(personalInfo.sedentaryReminder, personalInfo.sedentaryReminderDays,
                    personalInfo.sedentaryReminderStartTime, personalInfo.sedentaryReminderEndTime);
            task.job = job;
            job.tasks.add(task);

            // heartrate setting
            task = taskList.taskForHeartrateSetting(
                    personalInfo.bpmFrequency != 0,
                    personalInfo.bpmFrequency,
                    personalInfo.bpmDays,
                    personalInfo.bpmStartTime,
                    personalInfo.bpmEndTime
            );
            task.job = job;
            job.tasks.add(task);

            // spo2 setting
            task = taskList.taskForSpo2Setting(
                    personalInfo.spo2Frequency != 0,
                    personalInfo.spo2Frequency,
                    personalInfo.spo2Days,
                    personalInfo.spo2StartTime,
                    personalInfo.spo2EndTime
            );
            task.job = job;
            job.tasks.add(task);

            // hrv setting
            task = taskList.taskForHrvSetting(
                    personalInfo.hrvFrequency != 0,
                    personalInfo.hrvFrequency,
                    personalInfo.hrvDays,
                    personalInfo.hrvStartTime,
                    personalInfo.hrvEndTime
            );
            task.job = job;
            job.tasks.add(task);
        }

        // reminders
        for (int index = 0; index < 10; index++) {
            task = taskList.taskForDeleteRemindAlert(index);
            task.job = job;
            job.tasks.add(task);
        }

        int index = 0;
        List<CareRemind> careReminds = CareRemind.getAllEnabledCareRemindAlerts();
        // Runs one step past the end so that the final pass can append the end-of-reminders task,
        // which is added only when at least one enabled remind exists. Skipped types still use up
        // an index, and each task gets the full list size. For types [1, 2, 4], the tasks carry
        // indexes 0 and 2 with a total of 3, followed by the end task.
        for (; index <= careReminds.size(); index++) {
            if (index == careReminds.size()) {
                if (index > 0) {
                    task = taskList.taskForSettingRemindAlertEnd();
                    task.job = job;
                    job.tasks.add(task);
                }
                break;
            }

            CareRemind careRemind = careReminds.get(index);
            // alert types 2 and 3 are not sent to the device
            if (careRemind.alertType == 2 ||
                    careRemind.alertType == 3) {
                continue;
            }

            // Hour and minute are read in the default time zone from the stored alert time.
            Date date = DateUtil.toCareRemindDate(careRemind.alertTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            task = taskList.taskForSettingRemindAlert(
                    careRemind.alertType,
                    hour,
                    minute,
                    index,
                    careReminds.size(),
                    careRemind.alertPeriod
            );
            task.job = job;
            job.tasks.add(task);
        }

        // device id (the last command of all)
        task = taskList.taskForGettingDeviceId();
        task.job = job;
        job.tasks.add(task);
    }

    private void recreateDateTimeTaskTaskIfRequired(int index) {
        // replace a task with identifier 1 by a fresh date-time setting task carrying the current time
        if (tasks.get(index).getIdentifier() == 1) {
            ArchonBLETask task = ((AA01BLEManager) manager).getTaskList().taskForSettingDateTime(new Date());
            task.job = this;
            tasks.set(index, task);
        }
    }
}
