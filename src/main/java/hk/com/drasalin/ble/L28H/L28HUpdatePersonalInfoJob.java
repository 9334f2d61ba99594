/*
 * Synchronizes the user's personal settings with the device as a sequence of BLE tasks.
 * initializeTasks compares the stored profile from PersonalInfo.getPersonInfo() with the inherited
 * personalInfo and queues the user-info command only when gender, birthday, height or weight
 * differ; the target-steps and auto-sleep tasks are queued on every run. start pushes the first
 * task to the manager, and taskCompletedWithResult steps through the list, posting progress,
 * success or failure events on the shared event bus.
 */
package hk.com.drasalin.ble.L28H;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdatePersonalInfoJob;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class L28HUpdatePersonalInfoJob extends UpdatePersonalInfoJob {

    private final static String TAG = "L28HUpdatePersonalInfoJob";

    public L28HUpdatePersonalInfoJob(@NonNull L28HBLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * With three tasks, progress goes 33, 66, 100; with two it goes 50, 100, because the fraction
     * is truncated to int.
     */
    private int getCurrentProgress() {
        return (int) (100.0 * this.currentProcessingTaskIndex / this.tasks.size());
    }

    private void initializeTasks() {
        boolean genderOrBirthdayChanged = false;
        boolean heightOrWeightChanged = false;
        PersonalInfo info = PersonalInfo.getPersonInfo();
        // Gender is compared with != while the stored birthday is compared with equals, so the
        // stored birthday must not be null.
        if (info.gender != personalInfo.gender || !info.birthday.equals(personalInfo.birthday)) {
            genderOrBirthdayChanged = true;
        }
        if (info.height != personalInfo.height || info.weight != personalInfo.weight) {
            heightOrWeightChanged = true;
        }
        // The user info command is only sent when the stored values differ
        ArchonBLETask userInfoTask = null;
        if (genderOrBirthdayChanged || heightOrWeightChanged) {
            userInfoTask = L28HBLETaskList.getInstance().taskForSettingUserInfo(this.personalInfo.gender, DateUtil.toBirthdayDate(this.personalInfo.birthday), this.personalInfo.height, this.personalInfo.weight);
            userInfoTask.job = this;
        }
        ArchonBLETask targetStepTask = L28HBLETaskList.getInstance().taskForSettingTargetSteps(this.personalInfo.targetSteps);
        targetStepTask.job = this;
        ArchonBLETask autoSleepTask = L28HBLETaskList.getInstance().taskForSettingAutoSleepPeriod(DateUtil.toCareRemindDate(personalInfo.autoSleepStartTime), DateUtil.toCareRemindDate(personalInfo.autoSleepEndTime));
        autoSleepTask.job = this;

        tasks = new ArrayList<>();
        // The list holds two or three tasks, depending on whether any of the profile fields
        // changed.
        if (userInfoTask != null) {
            tasks.add(userInfoTask);
        }
        tasks.add(targetStepTask);
        tasks.add(autoSleepTask);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public int start() {
        // The parent's start runs before the busy check, so it still runs when this call then
        // returns 2.
        super.start();
        if (isProcessing == true) {
            return 2;
        }
        if (manager != null) {
            // The index is reset before the list is rebuilt, so a new run begins at the first
            // task.
            currentProcessingTaskIndex = 0;
            initializeTasks();
            if (this.tasks != null && tasks.size() > this.currentProcessingTaskIndex) {
                isProcessing = true;

                progress = 0;

                ArchonBLETask taskToPush = tasks.get(currentProcessingTaskIndex);
                manager.pushTask(taskToPush);
            }

            return 1;
        }
        return 0;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception exception) {
        // The parent handles the callback first; this class then advances its own queue only when
        // the task matches the one at the current index.
        super.taskCompletedWithResult(task, result, exception);
        ArchonBLETask taskInQueue = this.tasks.get(currentProcessingTaskIndex);
        if (taskInQueue.equals(task)) {
            if (exception != null) {
                // Any failing task ends the job with status 2, and the tasks after it are not
                // pushed.
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, exception));
                return;
            }
            currentProcessingTaskIndex++;
            progress = getCurrentProgress();
            if (currentProcessingTaskIndex >= tasks.size()) {
                lastStatusCode = 1;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                return;
            } else {
                ArchonBLETask taskToPush = tasks.get(currentProcessingTaskIndex);
                manager.pushTask(taskToPush);
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                return;
            }
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {

    }
}
