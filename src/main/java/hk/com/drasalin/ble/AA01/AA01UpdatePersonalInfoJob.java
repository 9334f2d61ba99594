/*
 * Sends changed personal settings to an AA01 band as a short series of BLE tasks that run one at a
 * time. start builds the task list by comparing the stored PersonalInfo with this job's
 * personalInfo. It then pushes the first task to the manager and marks the job as processing. Each
 * completion callback for the current task either stops the job on error, or moves the inherited
 * index on and pushes the next task. Once the list is used up, the callback posts a completed
 * event.
 */
package hk.com.drasalin.ble.AA01;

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
public class AA01UpdatePersonalInfoJob extends UpdatePersonalInfoJob {
    private static final String TAG = AA01UpdatePersonalInfoJob.class.getSimpleName();

    public AA01UpdatePersonalInfoJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }
    /**
     * Gives the integer percent of tasks finished, truncated. With two tasks, index 1 gives 50 and
     * index 2 gives 100; with three tasks, index 1 gives 33.
     */
    private int getCurrentProgress() {
        return (int)((((double)currentProcessingTaskIndex) * 100.0) / tasks.size());
    }
    /**
     * Rebuilds the list on every start. A user-info task is added only when gender, birthday,
     * height or weight differ from the stored record. The target-steps task is always added, so
     * the list holds one or two tasks. The stored birthday must be non-null because equals is
     * called on it.
     */
    private void initializeTasks() {
        // get updated personal info to update
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();

        boolean needToUpdateUserInfo = false;

        if (personInfo.gender != this.personalInfo.gender || !personInfo.birthday.equals(this.personalInfo.birthday)) {
            needToUpdateUserInfo = true;
        }
        if (personInfo.height != this.personalInfo.height || personInfo.weight != this.personalInfo.weight) {
            needToUpdateUserInfo = true;
        }

        ArchonBLETask userInfoTask = null;
        if (needToUpdateUserInfo) {
            userInfoTask = AA01BLETaskList.getInstance().taskForSettingUserInfo(this.personalInfo.gender, DateUtil.toBirthdayDate(this.personalInfo.birthday), this.personalInfo.height, this.personalInfo.weight);
            userInfoTask.job = this;
        }

        ArchonBLETask targetStepsTask = AA01BLETaskList.getInstance().taskForSettingTargetSteps(this.personalInfo.targetSteps);
        targetStepsTask.job = this;

        this.tasks = new ArrayList<>();

        // IMPORTANT: always add UserInfo task at first
        if (userInfoTask != null) {
            this.tasks.add(userInfoTask);
        }
        this.tasks.add(targetStepsTask);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public int start() {
        super.start();

        if (this.isProcessing) {
            return 2; // already processing
        }

        if (this.manager == null) {
            return 0;
        }

        this.currentProcessingTaskIndex = 0;
        this.initializeTasks();


        if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex) {
            this.isProcessing = true;
            this.progress = 0;

            ArchonBLETask pushingTask = this.tasks.get(this.currentProcessingTaskIndex);
            new StringBuilder().append("will push task <").append(Util.bytesToHex(pushingTask.data)).append(">");
            manager.pushTask(pushingTask);
        }

        return 1;
    }


    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object obj, Exception e) {
        super.taskCompletedWithResult(task, obj, e);

        // only response to current processing task
        if (this.tasks.get(this.currentProcessingTaskIndex).equals(task)) {
            // check if success
            if (e != null) {
                // failed, DO NOT push next task
                new StringBuilder().append("exception : ").append(e.getMessage());
                this.lastStatusCode = 2;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
                return;
            }

            this.currentProcessingTaskIndex += 1;
            this.progress = getCurrentProgress();
            StringBuilder append = new StringBuilder().append("get prcessing task index : ").append(this.currentProcessingTaskIndex).append(", get progress : ");
            append.append(this.progress);

            // if out of index, finish
            if (this.currentProcessingTaskIndex >= this.tasks.size()) {
                this.lastStatusCode = 1;
                this.isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
            }
            else {
                // get next task
                ArchonBLETask pushingTask = this.tasks.get(this.currentProcessingTaskIndex);
                new StringBuilder().append("will push task <").append(Util.bytesToHex(pushingTask.data)).append(">");
                this.manager.pushTask(pushingTask);

                Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
            }
        }
    }

    /**
     * Per-task progress is not forwarded; job progress changes only when a task completes.
     */
    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
    }
}
