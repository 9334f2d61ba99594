/*
 * Builds the care-reminder update from the parent's tasks, then appends one sedentary-reminder
 * task using the stored reminder value with its start and end times.
 */
package hk.com.drasalin.ble.AM03;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.L38T.L38TUpdateCareRemindAlertJob;
import hk.com.drasalin.database.PersonalInfo;

public class AM03UpdateCareRemindAlertJob extends L38TUpdateCareRemindAlertJob {
    public AM03UpdateCareRemindAlertJob(@NonNull AM03BLEManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void initializeTasks() {
        super.initializeTasks();

        /* add sedentary reminder */
        AM03BLETaskList taskList = ((AM03BLEManager) manager).getTaskList();
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        ArchonBLETask sedentaryReminderTask = taskList.taskForSedentaryReminder(personInfo.sedentaryReminder, personInfo.sedentaryReminderStartTime, personInfo.sedentaryReminderEndTime);
        sedentaryReminderTask.job = this;
        tasks.add(sedentaryReminderTask);
    }

    private static AM03BLETaskList taskList;

    @Override
    public AM03BLETaskList getTaskList() {
        // Created on the first call and then shared by every instance through the static field.
        if (taskList == null) {
            taskList =  new AM03BLETaskList();
        }
        return taskList;
    }

}
