/*
 * Supplies AM04 command tasks. Each method fetches the matching frame from the AM04 profile
 * singleton and wraps it in a new ArchonBLETask, keeping no state beyond its own singleton.
 * Replies to these frames are decoded by AM04BLEParser using the same type bytes.
 */
package hk.com.drasalin.ble.AM04;

import hk.com.drasalin.ble.AM03.AM03BLETaskList;
import hk.com.drasalin.ble.ArchonBLETask;

public class AM04BLETaskList extends AM03BLETaskList {
    private static AM04BLETaskList instance;

    public static AM04BLETaskList getInstance() {
        if (instance == null) {
            synchronized (AM04BLETaskList.class) {
                if (instance == null) {
                    instance = new AM04BLETaskList();
                }
            }
        }
        return instance;
    }

    @Override
    public ArchonBLETask taskForGettingDeviceDateTime() {
        // Overridden to take the frame from the AM04 profile instance, so any AM04 version of
        // dataForGettingDateTime is the one used.
        byte []data = AM04BLEProfile.getInstance().dataForGettingDateTime();
        return new ArchonBLETask(data);
    }

    /**
     * Each call builds a fresh frame and task, so callers never share a task object.
     */
    public ArchonBLETask taskForGettingScreenBrightness() {
        byte []data = AM04BLEProfile.getInstance().dataForGettingScreenBrightness();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForScreenBrightness(int level) {
        byte []data = AM04BLEProfile.getInstance().dataForScreenBrightness(level);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingScreenSleepTimer() {
        byte []data = AM04BLEProfile.getInstance().dataForGettingScreenSleepTimer();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForScreenSleepTimer(int seconds) {
        byte []data = AM04BLEProfile.getInstance().dataForScreenSleepTimer(seconds);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForGettingSportsSessionCount() {
        byte []data = AM04BLEProfile.getInstance().dataForGettingSportsSessionCount();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDownloadingSportsSession() {
        byte []data = AM04BLEProfile.getInstance().dataForDownloadingSportsSession();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForDeletingSportsSession() {
        byte []data = AM04BLEProfile.getInstance().dataForDeletingSportsSession();
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForAutoHeartrateMeasurementPeriod(String startTime, String endTime, int days) {
        byte []data = AM04BLEProfile.getInstance().dataForAutoHeartRateMeasurementPeriod(startTime, endTime, days);
        return new ArchonBLETask(data);
    }

    public ArchonBLETask taskForSedentaryReminder(boolean enable, int duration, String start, String end) {
        // A shorter form that fixes the third and sixth arguments of the inherited six-argument
        // builder at 60 and 100; enable, duration and the time range pass through unchanged.
        return this.taskForSedentaryReminder(enable, duration, 60, start, end, 100);
    }
}
