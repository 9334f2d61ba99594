/*
 * Builds AM04 command frames for the screen settings, the sports sessions and the heart-rate
 * measurement period, and inherits all other frames from the AM03 profile. Each method returns a
 * fixed byte array, which the task list wraps into a task. Read requests use action 0x70 with zero
 * placeholder data, and set requests use 0x71 with the value as data.
 */
package hk.com.drasalin.ble.AM04;

import hk.com.drasalin.ble.AM03.AM03BLEProfile;
import hk.com.drasalin.utils.StringUtil;

public class AM04BLEProfile extends AM03BLEProfile {
    private static final String TAG = "AM04BLEProfile";

    private static AM04BLEProfile instance;

    protected static final byte DataIdentifierElectricityPowerLevel = 0x08;
    /**
     * Type bytes shared with the parser, which switches on them to decode replies.
     */
    protected static final byte DataIdentifierScreenBrightness = 0x07;
    protected static final byte DataIdentifierScreenSleepTimer = 0x13;

    protected static final byte DataIdentifierSportsSessionCount = 0x66;
    protected static final byte DataIdentifierSportsSession = 0x67;
    protected static final byte DataIdentifierDeleteSportsSession = 0x68;

    protected static final byte DataIdentifierAutoHeartRateMeasurementPeriod = 0x6C;

    public static AM04BLEProfile getInstance() {
        if (instance == null) {
            synchronized (AM04BLEProfile.class) {
                if (instance == null) {
                    instance = new AM04BLEProfile();
                }
            }
        }
        return instance;
    }

    // Frame: [0x6F][Type][Action (0x70 get, 0x71 set)][Length (2 bytes)][Data ...][0x8F]
    public byte[] dataForGettingScreenBrightness() {
        // The length is written low byte first, so 1, 0 means one data byte, here a zero
        // placeholder.
        return new byte[]{0x6F, DataIdentifierScreenBrightness, 0x70, 1, 0, 0, (byte) 0x8F};
    }

    public byte[] dataForScreenBrightness(int level) {
        // The cast keeps only the low 8 bits, so a level of 256 would be sent as 0.
        return new byte[]{0x6F, DataIdentifierScreenBrightness, 0x71, 1, 0, (byte) level, (byte) 0x8F};
    }

    public byte[] dataForGettingScreenSleepTimer() {
        return new byte[]{0x6F, DataIdentifierScreenSleepTimer, 0x70, 1, 0, 0, (byte) 0x8F};
    }

    public byte[] dataForScreenSleepTimer(int seconds) {
        // The same 8-bit cast applies, so 300 seconds would be sent as 44 (300 - 256).
        return new byte[]{0x6F, DataIdentifierScreenSleepTimer, 0x71, 1, 0, (byte) seconds, (byte) 0x8F};
    }

    public byte[] dataForGettingSportsSessionCount() {
        return new byte[]{0x6F, DataIdentifierSportsSessionCount, 0x70, 1, 0, 0, (byte) 0x8F};
    }

    public byte[] dataForDownloadingSportsSession() {
        // The only request here with a two-byte zero data field, hence the length 2, 0.
        return new byte[]{0x6F, DataIdentifierSportsSession, 0x70, 2, 0, 0, 0, (byte) 0x8F};
    }

    public byte[] dataForDeletingSportsSession() {
        return new byte[]{0x6F, DataIdentifierDeleteSportsSession, 0x71, 1, 0, 0, (byte) 0x8F};
    }

    public byte[] dataForAutoHeartRateMeasurementPeriod(String startTime, String endTime, int days) {
        // Five data bytes: start hour, start minute, end hour, end minute and days, in the same
        // order the parser reads them back from payload bytes 5 to 9.
        return new byte[]{0x6F, DataIdentifierAutoHeartRateMeasurementPeriod, 0x71, 5, 0,
                (byte)StringUtil.getHourFromTimeString(startTime),
                (byte)StringUtil.getMinuteFromTimeString(startTime),
                (byte)StringUtil.getHourFromTimeString(endTime),
                (byte)StringUtil.getMinuteFromTimeString(endTime),
                (byte)days, (byte) 0x8F};
    }
}
