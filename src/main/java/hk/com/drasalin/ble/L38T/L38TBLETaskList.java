/*
 * Builds ArchonBLETask objects for the L38T device. Each method asks the L38TBLEProfile singleton
 * for the command data of one operation and wraps that data in a new task. The class is itself a
 * lazily created singleton, so the L38T jobs reach it through getInstance and never construct it.
 * Nothing is cached, queued or sent here: whoever receives a task pushes it to a manager, and the
 * jobs attach themselves to the task before doing so. Argument handling and encoding, including
 * the UnsupportedEncodingException on the text methods, happen inside the profile calls.
 */
package hk.com.drasalin.ble.L38T;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.ArchonBLETaskList;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class L38TBLETaskList extends ArchonBLETaskList {

    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    private static L38TBLETaskList instance;

    /**
     * The outer null test skips locking once the instance exists. The second test inside the class
     * lock stops a thread that waited on the lock from building another instance after the first
     * thread already did.
     */
    public static L38TBLETaskList getInstance() {
        if(instance == null)
        {
            synchronized (L38TBLETaskList.class){
                if (instance == null)
                    instance = new L38TBLETaskList();
            }
        }

        return instance;
    }

    /**
     * Each call builds a new task around fresh profile data. A job that sets task.job on the
     * result therefore does not touch a task held by another job. count is passed through
     * unchanged.
     */
    public ArchonBLETask taskForClearingTarget(int count)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForClearingTarget(count));
    }

    public ArchonBLETask taskForDeletingAllRemindAlerts()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForDeletingAllRemindAlerts());
    }

    public ArchonBLETask taskForDeletingHeartrateData()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForDeletingHeartrateData());
    }

    public ArchonBLETask taskForDeletingSleepData()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForDeletingSleepData());
    }

    public ArchonBLETask taskForDeletingSportsData()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForDeletingSportsData());
    }

    /**
     * Only the request is wrapped here. What the device sends back reaches the task's job through
     * taskCompletedWithResult, not through this return value.
     */
    public ArchonBLETask taskForDownloadHeartrateData()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForDownloadingHeartrateData());
    }

    public ArchonBLETask taskForDownloadSleepData()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForDownloadingSleepData());
    }

    public ArchonBLETask taskForDownloadingSportsData()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForDownloadingSportsData());
    }

    /**
     * L38TGetDailySportsDataJob uses this task and casts its completion result to SportsData.
     */
    public ArchonBLETask taskForGettingDailySportsData()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForGettingDailySportsData());
    }

    public ArchonBLETask taskForGettingDeviceId()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForGettingDeviceId());
    }

    /**
     * L38TGetBatteryLevelJob uses this task and reads its completion result as an Integer battery
     * level.
     */
    public ArchonBLETask taskForGettingElectricityPowerLevel()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForGettingElectricityPowerLevel());
    }

    public ArchonBLETask taskForGettingHeartrateDataCount()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForGettingHeartrateDataCount());
    }

    public ArchonBLETask taskForGettingJogReading()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForGettingElectricityPowerLevel());
    }

    public ArchonBLETask taskForGettingSleepDataCount()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForGettingSleepDataCount());
    }

    public ArchonBLETask taskForGettingSleepingStatus()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForGettingSleepingStatus());
    }

    public ArchonBLETask taskForGettingSoftwareVersion()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForGettingSoftwareVersion());
    }

    public ArchonBLETask taskForGettingSportsDataCount()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForGettingSportsDataCount());
    }

    /**
     * isOpen, minutes and seconds go to the profile unchanged, and no range check is made here.
     */
    public ArchonBLETask taskForHeartrateAlarmSetting(boolean isOpen, int minutes, int seconds)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForHeartrateAlarmSetting(isOpen, minutes, seconds));
    }

    public ArchonBLETask taskForHeartrateSetting(int userSetting)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForHeartrateSetting(userSetting));
    }

    /**
     * Takes the same four values as taskForSettingUserInfo in the same order (height, birthday,
     * gender, weight), but asks the profile for its initializing command rather than the setting
     * command.
     */
    public ArchonBLETask taskForInitializingUserInfo(int height, Date birthday, int gender, int weight)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForInitializingUserInfo(height, birthday, gender, weight));
    }

    /**
     * The notification count methods each pick a different profile builder for the message kind
     * and pass count unchanged.
     */
    public ArchonBLETask taskForNotifMessageCountEmail(int count)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifMessageCountEmail(count));
    }

    public ArchonBLETask taskForNotifMessageCountIncomingCall(int count)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifMessageCountIncomingCall(count));
    }

    public ArchonBLETask taskForNotifMessageCountMissedCall(int count)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifMessageCountMissedCall(count));
    }

    public ArchonBLETask taskForNotifMessageCountPickedUpCall(int count)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifMessageCountPickedUpCall(count));
    }

    public ArchonBLETask taskForNotifMessageCountSMS(int count)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifMessageCountSMS(count));
    }

    public ArchonBLETask taskForNotifMessageCountSchedule(int count)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifMessageCountSchedule(count));
    }

    public ArchonBLETask taskForNotifMessageCountSocial(int count)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifMessageCountSocial(count));
    }

    /**
     * Delegates to dataForVibrationSetting. type is an L38TBLEProfile.NotifVibrationType value
     * chosen by the caller.
     */
    public ArchonBLETask taskForNotifVibrationSetting(int count, L38TBLEProfile.NotifVibrationType type)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForVibrationSetting(count, type));
    }

    public ArchonBLETask taskForNotificationOptions(int userSetting)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotificationOptions(userSetting));
    }

    /**
     * The profile call this wraps declares UnsupportedEncodingException, so the exception
     * propagates unchanged and no task is built when it is thrown.
     */
    public ArchonBLETask taskForNotifyingEmailContent(String content) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingEmailContent(content));
    }

    /**
     * Dates are separate tasks from content and sender. A caller sending the sender, content and
     * date of one email therefore builds three tasks.
     */
    public ArchonBLETask taskForNotifyingEmailDate(Date date) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingEmailDate(date));
    }

    public ArchonBLETask taskForNotifyingEmailSender(String content) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingEmailSender(content));
    }

    public ArchonBLETask taskForNotifyingIncomingCall(String content) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingIncomingCall(content));
    }

    public ArchonBLETask taskForNotifyingMissedCall(String content) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingMissedCall(content));
    }

    public ArchonBLETask taskForNotifyingSMSContent(String content) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingSMSContent(content));
    }

    public ArchonBLETask taskForNotifyingSMSDate(Date date) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingSMSDate(date));
    }

    public ArchonBLETask taskForNotifyingSMSName(String content) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingSMSName(content));
    }

    public ArchonBLETask taskForNotifyingScheduleContent(String content) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingScheduleContent(content));
    }

    public ArchonBLETask taskForNotifyingScheduleDate(Date date) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingScheduleDate(date));
    }

    /**
     * Unlike the other social methods, this one takes an int and declares no checked exception.
     */
    public ArchonBLETask taskForNotifyingSocial(int social)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingSocial(social));
    }

    public ArchonBLETask taskForNotifyingSocialDetailContent(String content) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingSocialDetailContent(content));
    }

    public ArchonBLETask taskForNotifyingSocialDetailDate(Date date) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingSocialDetailDate(date));
    }

    public ArchonBLETask taskForNotifyingSocialDetailName(String content) throws UnsupportedEncodingException
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForNotifyingSocialDetailName(content));
    }

    public ArchonBLETask taskForSetUid()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForSetUid());
    }

    /**
     * Both dates go to the profile unchanged. Nothing here checks that startDate precedes endDate.
     */
    public ArchonBLETask taskForSettingAutoSleepPeriod(Date startDate, Date endDate)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForSettingAutoSleepPeriod(startDate, endDate));
    }

    /**
     * now comes from the caller rather than the clock, so the caller decides which moment the
     * device is set to.
     */
    public ArchonBLETask taskForSettingDateTime(Date now)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForSettingDateTime(now));
    }

    /**
     * is24h and weekDay go into one command, so both must be supplied together even when only one
     * changes.
     */
    public ArchonBLETask taskForSettingHourFormat(boolean is24h, int weekDay)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForSettingHourFormat(is24h, weekDay));
    }

    /**
     * hour, minute, interval and repeat count are passed through without range checks.
     */
    public ArchonBLETask taskForSettingRemindAlert(int hour, int minute, int intervalInMinute, int repeatCount)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForSettingRemindAlert(hour, minute, intervalInMinute, repeatCount));
    }

    public ArchonBLETask taskForSettingTargetSteps(int steps)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForSettingTargetSteps(steps));
    }

    public ArchonBLETask taskForSettingUserInfo(int height, Date birthday, int gender, int weight)
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForSettingUserInfo(height, birthday, gender, weight));
    }

    /**
     * Like every method here, this only builds the task and sends nothing.
     */
    public ArchonBLETask taskForUpgrade()
    {
        return new ArchonBLETask(L38TBLEProfile.getInstance().dataForUpgrade());
    }
}
