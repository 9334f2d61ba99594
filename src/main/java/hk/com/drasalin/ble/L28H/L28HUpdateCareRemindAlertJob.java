/*
 * Replaces the reminders stored on the bracelet. The first task deletes all of them, then one task
 * per entry in careReminds sets an alert by type, hour and minute. start builds the list and
 * pushes the first task, and each matching completion pushes the next. The chain ends with status
 * 1 at the end of the list, or with status 2 when an error stops it.
 */
package hk.com.drasalin.ble.L28H;

import android.annotation.SuppressLint;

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

@SuppressLint("LongLogTag")
public class L28HUpdateCareRemindAlertJob extends UpdateCareRemindAlertJob {
    private static final String TAG = "L28HUpdateCareRemindAlertJob";
    public L28HUpdateCareRemindAlertJob(@NonNull L28HBLEManager manager) {
        this.manager = manager;
    }

    /**
     * Gives the percentage of finished tasks: with four tasks and one done, 100.0 * 1 / 4 gives
     * 25.
     */
    private int getCurrentProgress(){
        return (int)(100.0 * this.currentProcessingTaskIndex / this.tasks.size());
    }


    /**
     * Because deletion runs first, reminders no longer in careReminds disappear from the bracelet.
     * An empty careReminds leaves only the delete task.
     */
    private void initializeTasks(){
        ArchonBLETask taskForDeletingAllCareRemind = L28HBLETaskList.getInstance().taskForDeletingAllRemindAlerts();
        taskForDeletingAllCareRemind.job = this;
        this.tasks = new ArrayList<>();

        this.tasks.add(taskForDeletingAllCareRemind);

//      add all reminds
        for(CareRemind r : careReminds){
            // Only the hour and minute of the converted alert time, read in the default time
            // zone's calendar, are sent; the date part is dropped.
            Date rd = DateUtil.toCareRemindDate(r.alertTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(rd);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            ArchonBLETask task = L28HBLETaskList.getInstance().taskForSettingRemindAlert(r.alertType, hour, minute);
            task.job = this;
            this.tasks.add(task);
        }



    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public int start(){
        super.start();

        // A job still processing makes start return 2 at once, with no age check.
        if(this.isProcessing){
            return 2;
        }

        if(this.manager != null){

            this.currentProcessingTaskIndex = 0;

            initializeTasks();

            if (this.tasks != null && this.tasks.size() > this.currentProcessingTaskIndex){
                this.isProcessing = true;
                this.progress = 0;
                ArchonBLETask tmpTask = this.tasks.get(this.currentProcessingTaskIndex);
                this.manager.pushTask(tmpTask);
            }

            // Returns 1 whenever a manager exists, even if no task was pushed, and 0 without one.
            return 1;

        }

        return 0;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask completedTask, Object result, Exception error) {
        super.taskCompletedWithResult(completedTask, result, error);

        ArchonBLETask currentProgressTask = this.tasks.get(this.currentProcessingTaskIndex);
        // Completions for any other task are ignored silently.
        if(currentProgressTask.equals(completedTask)){
            // An error posts a failed completion event and pushes nothing more, leaving the later
            // reminders unset.
            if(error != null){
                this.lastStatusCode = 2;
                this.isProcessing = false;

                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));

            } else {
                this.currentProcessingTaskIndex++;

                this.progress = this.getCurrentProgress();

                if (this.currentProcessingTaskIndex >= this.tasks.size()) {

                    this.lastStatusCode = 1;
                    this.isProcessing = false;

                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));


                } else {
                    ArchonBLETask tmpTask = this.tasks.get(this.currentProcessingTaskIndex);
                    this.manager.pushTask(tmpTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));

                }

            }
        }

    }

    /**
     * Progress here comes only from task counts, so per-task progress reports are ignored.
     */
    @Override
    public void taskProgressUpdate(ArchonBLETask progressTask, int newProgress) {}
}
