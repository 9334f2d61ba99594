/*
 * Rewrites the care reminders on an L38T device by building one task that deletes all remind
 * alerts, followed by one task per CareRemind that sets an alert. The tasks are then sent one at a
 * time. start() builds the list and pushes the first task to the manager. Each
 * taskCompletedWithResult callback for the current task moves the index forward, updates progress
 * and pushes the next task. A BLEJobProgressEvent is posted between tasks, and a
 * BLEJobCompletedEvent is posted at the end or on the first error. The task factory is held in a
 * static field shared by every instance of this class.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.UpdateCareRemindAlertJob;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class L38TUpdateCareRemindAlertJob extends UpdateCareRemindAlertJob {

    public L38TUpdateCareRemindAlertJob() {
    }

    public L38TUpdateCareRemindAlertJob(@NonNull L38TBLEManager manager) {
        this.manager = manager;
    }

    /**
     * Percentage of tasks finished, truncated to an int. For example, 1 of 4 tasks done gives
     * 100/4 = 25, and 1 of 3 gives 33.33, which becomes 33.
     */
    private int getCurrentProgress() {
        double progressValue = ((double)this.currentProcessingTaskIndex * 100) / (this.tasks.size());
        return (int)progressValue;
    }

    private static final String TAG = "L38TUpdateCareRemindAlertJob";
    /**
     * Static, so once created the same factory serves all instances of this job.
     */
    private static L38TBLETaskList taskList;

    /**
     * Lazily creates the shared factory on first use; the null check is not synchronized.
     */
    public L38TBLETaskList getTaskList() {
        if (taskList == null){
            taskList = new L38TBLETaskList();
        }
        return taskList;
    }

    /**
     * The delete-all task is always first, so the device drops its old alerts before the new ones
     * are written. Three reminders therefore produce four tasks.
     */
    public void initializeTasks() {
        ArchonBLETask deleteAllStepGoalAchievedReminder = getTaskList().taskForDeletingAllRemindAlerts();
        deleteAllStepGoalAchievedReminder.job = this;
        this.tasks = new ArrayList<>();
        this.tasks.add(deleteAllStepGoalAchievedReminder);
        for (CareRemind careRemind : this.careReminds) {
            // Only the hour and minute of the parsed alert time are sent; the date part and
            // seconds are dropped.
            Date taskTime = DateUtil.toCareRemindDate(careRemind.alertTime);
            Calendar taskCal = Calendar.getInstance();
            taskCal.setTime(taskTime);
            int hour = taskCal.get(Calendar.HOUR_OF_DAY);
            int minute = taskCal.get(Calendar.MINUTE);
            int periodInMin = careRemind.alertPeriod;
            ArchonBLETask setRemindAlertTask = getTaskList().taskForSettingRemindAlert(careRemind.alertType, hour, minute, periodInMin);
            setRemindAlertTask.job = this;
            this.tasks.add(setRemindAlertTask);
        }
    }

    public void reset() {
        super.reset();
    }

    public int start() {
        super.start();
        // Returns 2 if a run is already in progress, 0 if there is no manager, and 1 otherwise,
        // including when no tasks could be built.
        if (this.isProcessing) return 2;
        if (this.manager == null) return 0;
        this.currentProcessingTaskIndex = 0;
        this.initializeTasks();
        if (this.tasks == null) return 1;
        if (this.tasks.size() <= this.currentProcessingTaskIndex) return 1;
        this.isProcessing = true;
        this.progress = 0;
        ArchonBLETask task = this.tasks.get(this.currentProcessingTaskIndex);
        new StringBuilder().append("will push task <").append(Util.bytesToHex(task.data)).append(">");
        this.manager.pushTask(task);
        return 1;
    }

    public void taskCompletedWithResult(@NonNull ArchonBLETask task, Object result, Exception e) {
        super.taskCompletedWithResult(task, result, e);
        // Results for any task other than the one currently in flight are ignored, so a stray
        // callback cannot move the sequence forward.
        if (!this.tasks.get(this.currentProcessingTaskIndex).equals(task)) {return;}
        // The first failure ends the job: status 2, processing cleared, and a completion event
        // carrying the exception; the remaining tasks are never sent.
        if (e != null) {
            new StringBuilder().append("exception : ").append(e.getMessage());
            this.lastStatusCode = 2;
            this.isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
            return;
        }
        this.currentProcessingTaskIndex ++;
        this.progress = this.getCurrentProgress();
        new StringBuilder().append("get prcessing task index : ").append(this.currentProcessingTaskIndex).append(", get progress : ").append(this.progress);
        // After the last task the job finishes with status 1 and a completion event instead of a
        // progress event.
        if (this.currentProcessingTaskIndex >= this.tasks.size()) {
            this.lastStatusCode = 1;
            this.isProcessing = false;
            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
            return;
        }
        ArchonBLETask nextTask = this.tasks.get(this.currentProcessingTaskIndex);
        new StringBuilder().append("will push task <").append(Util.bytesToHex(nextTask.data)).append(">");
        this.manager.pushTask(nextTask);
        // Posted after the next task is pushed, so listeners see the share of tasks already
        // finished.
        Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
    }

    /**
     * Per-task progress is ignored; progress only changes when a whole task completes.
     */
    @Override
    public void taskProgressUpdate(@NonNull ArchonBLETask task, int progress) {}
}
