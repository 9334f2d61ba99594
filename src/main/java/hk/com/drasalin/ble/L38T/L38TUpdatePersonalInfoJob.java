/*
 * Sends the pending personal settings held in personalInfo to an L38T device as a chain of BLE
 * tasks that run one at a time. start builds the task list and pushes the first task to the
 * manager. Each time the current task completes, taskCompletedWithResult either pushes the next
 * task and posts a progress event, or posts the job-completed event after the last one. An error
 * at any step ends the whole job. personalInfo must be filled before start, because the task list
 * is built from it.
 */
package hk.com.drasalin.ble.L38T;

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
public class L38TUpdatePersonalInfoJob extends UpdatePersonalInfoJob {

    private static final String TAG = "L38TUpdatePersonalInfoJob";

    /**
     * The manager goes into the inherited field that start and taskCompletedWithResult push tasks
     * to; if it is null, start returns 0.
     */
    public L38TUpdatePersonalInfoJob(@NonNull L38TBLEManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Gives the percentage of tasks finished, truncated. It is read after the index moves forward,
     * so with three tasks the second completion gives 2*100/3 = 66.67, stored as 66.
     */
    private int getCurrentProgress() {
        return (int) ((double) currentProcessingTaskIndex * 100.0 / (double) tasks.size());
    }

    private void initializeTasks() {

        PersonalInfo personInfo = PersonalInfo.getPersonInfo();

        // personInfo is the stored profile and personalInfo holds the new values. A user-info
        // write is queued only when gender, birthday, height or weight differ; target steps and
        // the auto-sleep period are sent every time.
        boolean isGenderBirthdayChanged = !((personInfo.gender == personalInfo.gender) && personInfo.birthday.equals(personalInfo.birthday));
        boolean isHeightWeightChanged = !((personInfo.height == personalInfo.height) && (personInfo.weight == personalInfo.weight));

        ArchonBLETask userInfoTask = null;
        if (isGenderBirthdayChanged || isHeightWeightChanged) {
            userInfoTask = L38TBLETaskList.getInstance().taskForSettingUserInfo(personalInfo.gender, DateUtil.toBirthdayDate(personalInfo.birthday), personalInfo.height, personalInfo.weight);
            // Pointing each task's job back here is what routes its completion to
            // taskCompletedWithResult.
            userInfoTask.job = this;
        }

        ArchonBLETask targetStepsTask = L38TBLETaskList.getInstance().taskForSettingTargetSteps(personalInfo.targetSteps);
        targetStepsTask.job = this;

        ArchonBLETask sleepPeriodTask = L38TBLETaskList.getInstance().taskForSettingAutoSleepPeriod(DateUtil.toCareRemindDate(personalInfo.autoSleepStartTime), DateUtil.toCareRemindDate(personalInfo.autoSleepEndTime));
        sleepPeriodTask.job = this;

        tasks = new ArrayList<>();

        // List order is send order: user info first when present, then target steps, then the
        // sleep period, so the list holds two or three tasks.
        if (userInfoTask != null)
            tasks.add(userInfoTask);

        tasks.add(targetStepsTask);
        tasks.add(sleepPeriodTask);
    }

    /**
     * @brief reset the job
     */
    @Override
    public void reset() {
        super.reset();
    }

    /**
     * @brief start processing job
     * @return status code
     */
    @Override
    public int start() {
        super.start();

        // Returns 2 while a run is active, leaving the current list alone. Otherwise it returns 1
        // after pushing the first task, or 0 when there is no manager.
        if (isProcessing) {
            return 2;
        }

        if (manager != null) {

            // The index is reset before the list is rebuilt, so both the first push and the
            // completion matching start at element 0.
            currentProcessingTaskIndex = 0;

            ArchonBLETask task;
            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex) {
                isProcessing = true;
                progress = 0;
                task = tasks.get(currentProcessingTaskIndex);
                manager.pushTask(task);
            }

            return 1;
        }
        return 0;
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int currentProgress) {

    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object callbackArgument, Exception err) {
        super.taskCompletedWithResult(task, callbackArgument, err);

        // no matter what result is, if the task is in queue, only handle the one we are processing
        if (!tasks.get(currentProcessingTaskIndex).equals(task))
            return;

        // Any error stops the job with status 2, and the remaining tasks are never pushed.
        if (err != null) {
            this.lastStatusCode = 2;
            isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, err));
            return;
        }

        ++currentProcessingTaskIndex;
        progress = getCurrentProgress();

        if (currentProcessingTaskIndex >= tasks.size()) {
            this.lastStatusCode = 1;
            isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));

        } else {
            // Only one task is queued at a time; the next is pushed only after the previous one
            // reports success.
            ArchonBLETask newTask = tasks.get(currentProcessingTaskIndex);
            manager.pushTask(newTask);

            Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
        }
    }
}
