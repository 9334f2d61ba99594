/*
 * Builds the byte frames the app writes to the band. Every frame starts with 110, 1, then a
 * command byte matching the commandByte cases in L28CBLEParser, then any parameters, and ends with
 * -113. Multi-byte parameters go low byte first. Each call returns a new array, and the single
 * shared instance holds no state.
 */
package hk.com.drasalin.ble.L28C;

import java.util.Calendar;
import java.util.Date;

public class L28CBLEProfile {
    /**
     * Created on the first getInstance call; the second null check inside the lock keeps two
     * racing threads from each creating one.
     */
    private static L28CBLEProfile instance = null;

    public static L28CBLEProfile getInstance() {
        if (instance == null) {
            synchronized (L28CBLEProfile.class) {
                if (instance == null) {
                    instance = new L28CBLEProfile();
                }
            }
        }
        return instance;
    }

    public byte[] dataForGettingElectricityPowerLevel() {
        return new byte[]{110, 1, 15, 1, -113};
    }

    public byte[] dataForGettingDeviceId() {
        return new byte[]{110, 1, 3, 1, -113};
    }

    public byte[] dataForGettingSoftwareVersion() {
        // Shares command 3 with the device id request and differs only in the sub-byte, 3 against
        // 1; the parser tells the answers apart by identifier 9 or 4.
        return new byte[]{110, 1, 3, 3, -113};
    }

    public byte[] dataForSettingRemindAlert(int hour, int min, int repeat) {
        return new byte[]{110, 1, 64, (byte)hour, (byte)min, (byte)repeat, -1, -113};
    }

    public byte[] dataForGettingDailySportsData() {
        return new byte[]{110, 1, 27, 1, -113};
    }

    /**
     * Month is sent 1-based because Calendar.MONTH counts from zero, and year takes two bytes.
     * Weight is sent times 100 in two bytes, so 70 becomes 7000, sent as 0x58, 0x1B. Height takes
     * one byte, so values above 255 wrap.
     */
    public byte[] dataForInitializingUserInfo(int sex, Date birthday, int height, int weight) {
        byte[] data = new byte[12];
        data[0] = 110;
        data[1] = 1;
        data[2] = 18;
        data[3] = (byte)sex;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);

        int year = calendar.get(Calendar.YEAR);
        data[4] = (byte)year;
        data[5] = (byte)(year >> 8);
        data[6] = (byte)(calendar.get(Calendar.MONTH) + 1);
        data[7] = (byte)calendar.get(Calendar.DATE);
        data[8] = (byte)height;

        int weight100 = weight * 100;
        data[9] = (byte)weight100;
        data[10] = (byte)(weight100 >> 8);
        data[11] = -113;
        return data;
    }

    public byte[] dataForSettingUserInfo(int height, int weight) {
        byte[] data = new byte[7];
        data[0] = 110;
        data[1] = 1;
        data[2] = 12;
        data[3] = (byte)height;

        int weight100 = weight * 100;
        data[4] = (byte)weight100;
        data[5] = (byte)(weight100 >> 8);
        data[6] = -113;
        return data;
    }

    public byte[] dataForSettingTargetSteps(int targetSteps) {
        // A 32-bit value, so 10000 is sent as 0x10, 0x27, 0, 0.
        return new byte[]{110, 1, 13, (byte)targetSteps,(byte)(targetSteps >> 8), (byte)(targetSteps >> 16), (byte)(targetSteps >> 24), -113};
    }

    /**
     * Command 50 is shared, and its sub-byte picks what is removed: 4 here, 2 for sleep data, 1
     * for sports data.
     */
    public byte[] dataForSettingManualClearData() {
        return new byte[]{110, 1, 50, 4, -113};
    }

    public byte[] dataForDeletingAllRemindAlerts() {
        return new byte[]{110, 1, 33, 1, -113};
    }

    public byte[] dataForSettingDateTime(Date dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);

        int year = calendar.get(Calendar.YEAR);
        // Fields come from Calendar in the default time zone, in the order year (two bytes),
        // 1-based month, day, hour, minute, second.
        return new byte[]{110, 1, 21, (byte)year,(byte)(year >> 8), (byte)(calendar.get(Calendar.MONTH) + 1), (byte)calendar.get(Calendar.DATE), (byte)calendar.get(Calendar.HOUR_OF_DAY), (byte)calendar.get(Calendar.MINUTE), (byte)calendar.get(Calendar.SECOND), -113};
    }

    public byte[] dataForDownloadingSportsData() {
        return new byte[]{110, 1, 6, 1, -113};
    }

    public byte[] dataForDownloadingSleepData() {
        return new byte[]{110, 1, 49, 1, -113};
    }

    /**
     * Sub-byte 2 asks for the sleep count and 1 for the sports count; the parser's case 48 handles
     * both answers.
     */
    public byte[] dataForGettingSleepDataCount() {
        return new byte[]{110, 1, 48, 2, -113};
    }

    public byte[] dataForDeletingSleepData() {
        return new byte[]{110, 1, 50, 2, -113};
    }

    public byte[] dataForGettingSportsDataCount() {
        return new byte[]{110, 1, 48, 1, -113};
    }

    public byte[] dataForDeletingSportsData() {
        return new byte[]{110, 1, 50, 1, -113};
    }
}
