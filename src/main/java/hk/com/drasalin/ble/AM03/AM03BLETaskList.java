/*
 * Wraps AM03 command frames from the AM03BLEProfile singleton into ArchonBLETask objects for jobs
 * and the manager to push. Each method only fetches the bytes and builds a task; nothing is queued
 * or sent here.
 */
package hk.com.drasalin.ble.AM03;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.L38T.L38TBLETaskList;

public class AM03BLETaskList extends L38TBLETaskList {

    private static AM03BLETaskList instance;

    /**
     * AM03 jobs fetch tasks through this singleton, which is a different object from the one
     * AM03BLEManager.getTaskList creates.
     */
    public static AM03BLETaskList getInstance() {
        if (instance == null) {
            synchronized (AM03BLETaskList.class) {
                if (instance == null) {
                    instance = new AM03BLETaskList();
                }
            }
        }

        return instance;
    }

    // getter
    public ArchonBLETask taskForGettingDeviceDateTime() {
        byte[] data = AM03BLEProfile.getInstance().dataForGettingDateTime();

        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingSedentaryReminder() {
        byte[] data = AM03BLEProfile.getInstance().dataForGettingSedentaryReminder();

        return new ArchonBLETask(data);
    }

    // setter
    public ArchonBLETask taskForSedentaryReminder(boolean isOn, String startTimeStr, String endTimeStr) {
        // Short form with defaults: day mask 0x7F, period 60 and threshold 100.
        return taskForSedentaryReminder(isOn, 0x7F, 60, startTimeStr, endTimeStr, 100);
    }

    public ArchonBLETask taskForSedentaryReminder(boolean isOn, int activeDays, int periodLength, String startTimeStr, String endTimeStr, int threshold) {
        byte[] data = AM03BLEProfile.getInstance().dataForSedentaryReminder(isOn, activeDays, periodLength, startTimeStr, endTimeStr, threshold);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForHeartrateZoneSetting(int zone1Interval, int zone2Interval, int zone3Interval) {
        byte[] data = AM03BLEProfile.getInstance().dataForHeartrateZoneSetting(zone1Interval, zone2Interval, zone3Interval);

        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForHeartrateMeasureAction(boolean enable) {
        byte[] data = AM03BLEProfile.getInstance().dataForHeartrateMeasureAction(enable);

        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForCamera(boolean enable) {
        byte[] data = AM03BLEProfile.getInstance().dataForCamera(enable);

        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForMusicControl(int param, String songInfo) {
        byte[] data = AM03BLEProfile.getInstance().dataForMusicControl(param, songInfo);

        return new ArchonBLETask(data);
    }

    @Override
    public ArchonBLETask taskForSettingRemindAlert(
            int startHour,
            int startMinute,
            int endHour,
            int endMinute) {
        // Builds the frame through the AM03 profile singleton.
        byte[] data = AM03BLEProfile.getInstance().dataForSettingRemindAlert(startHour, startMinute, endHour, endMinute);

        return new ArchonBLETask(data);
    }
}
