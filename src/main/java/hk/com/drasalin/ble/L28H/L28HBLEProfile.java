package hk.com.drasalin.ble.L28H;

import com.activeandroid.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

/**
 * Builds command frames for the device. Every frame starts with 0x6E 0x01, then a command byte and
 * its arguments, and ends with 0x8F.
 */
public class L28HBLEProfile {
    private static final String TAG = "L28HBLEProfile";

    private static L28HBLEProfile instance;

    /**
     * Created lazily on the first call. The class holds no per-call state, so every caller shares
     * the same builder.
     */
    public static L28HBLEProfile getInstance() {
        if (instance == null) {
            synchronized (L28HBLEProfile.class) {
                if (instance == null) {
                    instance = new L28HBLEProfile();
                }
            }
        }
        return instance;
    }

    /**
     * These helpers use the default time zone of Calendar.getInstance(), so the bytes sent follow
     * the phone's local time.
     */
    private int getYearFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.YEAR);
    }

    private int getMonthFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar months run from 0 to 11, which is why callers add 1 before sending.
        return calendar.get(Calendar.MONTH);
    }

    private int getDayFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private int getHourFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private int getMinuteFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.MINUTE);
    }

    // Shortens the text until its UTF-8 form is shorter than len bytes
    private byte[] getCompleteBytes(String data, int len) throws UnsupportedEncodingException {
        // A null string is sent as empty.
        String candidate = data == null ? "" : data;
        while (candidate.getBytes("UTF-8").length >= len) {
            // Two characters are dropped per pass, so the result can be shorter than the limit
            // strictly needs. With len 30, a 31-byte ASCII name ends at 29 bytes.
            candidate = candidate.substring(0, candidate.length() - 2);
            // A high surrogate left without its pair would be sent as '?'.
            if (candidate.length() > 0 && Character.isHighSurrogate(candidate.charAt(candidate.length() - 1))) {
                candidate = candidate.substring(0, candidate.length() - 1);
            }
        }
        return candidate.getBytes("UTF-8");
    }

    /*
        Sample data for syncing time
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x15,
        (byte) 0xD5, (byte) 0x07,// year
        (byte) 0x0B,// month
        (byte) 0x1B,// date
        (byte) 0x0F,// hour
        (byte) 0x1E,// minute
        (byte) 0x1E,// second
        (byte) 0x8F};*/
    public byte[] dataForSettingDateTime(Date date) {
        int year = getYearFromDate(date);
        int month = getMonthFromDate(date) + 1;
        int day = getDayFromDate(date);
        int hour = getHourFromDate(date);
        int minute = getMinuteFromDate(date);
        int second = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        second = calendar.get(Calendar.SECOND);

        // The year goes low byte first: 2024 is 0x07E8 and is sent as E8 07. Month, day, hour,
        // minute and second take one byte each.
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x15,
                (byte) year, (byte) (year >> 8),  // year
                (byte) month,  // month
                (byte) day,  // date
                (byte) hour,  // hour
                (byte) minute,  // minute
                (byte) second,  // second
                (byte) 0x8F};
        return data;
    }

    /*
        Sample data for setting target steps
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x0D,
        (byte) targetSteps,
        (byte) (targetSteps >> 8),
        (byte) (targetSteps >> 16),
        (byte) (targetSteps >> 24),
        (byte) 0x8F};
     */
    public byte[] dataForSettingTargetSteps(int targetSteps) {
        // The target is 32-bit little-endian, so 10000 is sent as 10 27 00 00.
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x0D,
                (byte) targetSteps,
                (byte) (targetSteps >> 8),
                (byte) (targetSteps >> 16),
                (byte) (targetSteps >> 24),
                (byte) 0x8F};
        return data;
    }

    /*
    Sample data ask for current electricity power level
    byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x0F, (byte) 0x01, (byte) 0x8F};
     */
    public byte[] dataForGettingElectricityPowerLevel() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x0F, (byte) 0x01, (byte) 0x8F};
        return data;
    }

    /*
        Sample data for settingUserInfo
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x0C,
        (byte) gender,
        (byte) year,
        (byte) (year >> 8),
        (byte) month,
        (byte) day,
        (byte) age,
        (byte) weight,
        (byte) (weight >> 8),
        (byte) 0x8F};
     */
    public byte[] dataForSettingUserInfo(int gender, Date dateOfBirth, int age, int weight) {
        int year = getYearFromDate(dateOfBirth);
        int month = getMonthFromDate(dateOfBirth) + 1;
        int day = getDayFromDate(dateOfBirth);
        // Weight is scaled by 100 and sent in two bytes, low byte first. 65 becomes 6500 = 0x1964
        // and is sent as 64 19. Weights above 655 do not fit in 16 bits and lose their high bits.
        weight = weight * 100;
        // Gender and age take one byte each, so values above 255 keep only their low 8 bits.
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x0C,
                (byte) gender,
                (byte) year,
                (byte) (year >> 8),
                (byte) month,
                (byte) day,
                (byte) age,
                (byte) weight,
                (byte) (weight >> 8),
                (byte) 0x8F};
        return data;
    }

    /*
        Sample data for initializingUserInfo
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x12,
        (byte) gender,
        (byte) year,
        (byte) (year >> 8),
        (byte) month,
        (byte) day,
        (byte) age,
        (byte) weight,
        (byte) (weight >> 8),
        (byte) 0x8F};
     */
    public byte[] dataForInitializingUserInfo(int gender, Date dateOfBirth, int age, int weight) {
        int year = getYearFromDate(dateOfBirth);
        int month = getMonthFromDate(dateOfBirth) + 1;
        int day = getDayFromDate(dateOfBirth);
        weight = weight * 100;
        // Same layout as dataForSettingUserInfo; only the command byte differs (0x12 instead of
        // 0x0C).
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x12,
                (byte) gender,
                (byte) year,
                (byte) (year >> 8),
                (byte) month,
                (byte) day,
                (byte) age,
                (byte) weight,
                (byte) (weight >> 8),
                (byte) 0x8F};
        return data;
    }

    /*
        Sample data ask for device id
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x03, (byte) 0x01, (byte) 0x8F,};
     */
    public byte[] dataForGettingDeviceId() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x03, (byte) 0x01, (byte) 0x8F,};
        return data;
    }

    /*
         Sample data ask for software version
         byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x03, (byte) 0x03, (byte) 0x8F,};
     */
    public byte[] dataForGettingSoftwareVersion() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x03, (byte) 0x03, (byte) 0x8F,};
        return data;
    }

    /*
         Sample data ask for jogging reading
         byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x0F, (byte) 0x01, (byte) 0x8F,};
     */
    public byte[] dataForGettingJoggingReading() {
        // Byte-for-byte the same request as dataForGettingElectricityPowerLevel.
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x0F, (byte) 0x01, (byte) 0x8F,};
        return data;
    }

    /*
        Sample data ask for download sports data
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x06, (byte) 0x01, (byte) 0x8F,};
     */
    public byte[] dataForDownloadingSportsData() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x06, (byte) 0x01, (byte) 0x8F,};
        return data;
    }

    /*
        Sample data ask for download sleep data
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x31, (byte) 0x01, (byte) 0x8F,};
     */
    public byte[] dataForDownloadingSleepData() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x31, (byte) 0x01, (byte) 0x8F,};
        return data;
    }

    /*
        Sample data for setting hour format (0x00 when is24Format is set, else 0x80)
        byte[] data = { (byte) 0x6E, (byte) 0x01, (byte) 0x34, (byte) 0x80, (byte) 0x8F, };
     */
    public byte[] dataForSettingHourFormat(boolean is24Format) {
        byte flag = (byte) (is24Format ? 0x00 : 0x80);
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x34, flag, (byte) 0x8F,};
        return data;
    }

    /*
        Sample data ask for total sport data count
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x30, (byte) 0x01, (byte) 0x8F,};
     */
    public byte[] dataForGettingSportsDataCount() {
        // Command 0x30 asks for a record count. The next byte selects sports (0x01) or sleep
        // (0x02), and the reply is parsed under type 48.
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x30, (byte) 0x01, (byte) 0x8F,};
        return data;
    }

    /*
        Sample data for deleting sports data
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x32, (byte) 0x01, (byte) 0x8F,};
     */
    public byte[] dataForDeletingSportsData() {
        // Command 0x32 takes a selector byte: 0x01 here, 0x02 for sleep data and 0x04 for
        // dataForSettingManualClearData.
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x32, (byte) 0x01, (byte) 0x8F,};
        return data;
    }

    /*
        Sample data for deleting sleep data
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x32, (byte) 0x02, (byte) 0x8F,};
     */
    public byte[] dataForDeletingSleepData() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x32, (byte) 0x02, (byte) 0x8F,};
        return data;
    }

    /*
        Sample data for setting remind alert
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x40,
        (byte) hour,
        (byte) minutes,
        (byte) index,
        (byte) 0x7F,
        (byte) 0x8F};
     */
    public byte[] dataForSettingRemindAlert(int hour, int minutes, int index) {
        // Hour, minute and index take one byte each. The 0x7F before the end byte is fixed.
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x40,
                (byte) hour,
                (byte) minutes,
                (byte) index,
                (byte) 0x7F,
                (byte) 0x8F};
        return data;
    }

    /*
        Sample data for deleting all remind alerts
        byte[] data = {(byte)0x6E, (byte)0x01, (byte)0x21, (byte)0x01, (byte)0x8F};
     */
    public byte[] dataForDeletingAllRemindAlerts() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x21, (byte) 0x01, (byte) 0x8F};
        return data;
    }

    /*
        Sample data for setting manual clear data
        byte[] data = {(byte)0x6E, (byte)0x01, (byte)0x32, (byte)0x04, (byte)0x8F};
     */
    public byte[] dataForSettingManualClearData() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x32, (byte) 0x04, (byte) 0x8F};
        return data;
    }

    /*
        Sample data for get L28h sports data
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x1B, (byte) 0x01, (byte) 0x8F};
     */
    public byte[] dataForGettingDailySportsData() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x1B, (byte) 0x01, (byte) 0x8F};
        return data;
    }

    /*
        Sample data for get L28h sleep data count
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x30, (byte) 0x02, (byte) 0x8F};
     */
    public byte[] dataForGettingSleepDataCount() {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x30, (byte) 0x02, (byte) 0x8F};
        return data;
    }

    /*
        Sample data for get L28h sleeping status
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x36, (byte) 0x80, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x8F};
     */
    public byte[] dataForGettingSleepingStatus() {
        // Shares command 0x36 with dataForSettingAutoSleepPeriod. Here the four argument bytes are
        // 0x80, 0, 0, 0 rather than a start and end hour and minute.
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x36, (byte) 0x80, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x8F};
        return data;
    }


    /*
        Sample data for auto sleep period time
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x36, (byte) start_hour, (byte) start_minute,
        (byte) end_hour, (byte) end_minute, (byte) 0x8F};
     */
    public byte[] dataForSettingAutoSleepPeriod(Date startTime, Date endTime){
        int startHour = getHourFromDate(startTime);
        int startMinute = getMinuteFromDate(startTime);
        int endHour = getHourFromDate(endTime);
        int endMinute = getMinuteFromDate(endTime);

        Log.d(TAG, "starttime : " + startTime + ", endtime : " + endTime);
        Log.d(TAG, "startHour : " + startHour + ", startMinute : " + startMinute);
        Log.d(TAG, "endHour : " + endHour + ", endMinute : " + endMinute);

        // Only the hour and minute of each Date are sent; the day is ignored. 22:30 to 07:00 is
        // sent as 16 1E 07 00, whatever days the Dates fall on.
        byte[] data = { (byte) 0x6E, (byte) 0x01, (byte) 0x36, (byte) startHour, (byte) startMinute,
                (byte) endHour, (byte) endMinute, (byte) 0x8F };
        return data;
    }

    /*
        Sample data for notification options (bit mask from Util.calcBleNotificationOptions)
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x90, (byte) options, (byte) 0x8F};
     */
    public byte[] dataForNotificationOptions(int options) {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0x90, (byte) options, (byte) 0x8F};
        return data;
    }

    /*
        Sample data asking for upgrade
    */
    public byte[] dataForUpgrade() {
        byte[] data = { (byte) 0x6E, (byte) 0x01, (byte) 0x1C, (byte) 0x01, (byte) 0x8F,};
        return data;
    }


    /*
        Sample data for display clear
        byte[] data = { (byte) 0x6E, (byte) 0x01, (byte) 0xB3, (byte) 0x02, (byte) 0x40,
        (byte) 0x01, (byte) 0x8F };
     */
    public byte[] dataForClearingDisplay() {
        // Same 0xB3 command, but with sub-byte 0x02 instead of the 0x01 used for counts.
        byte[] data = {
                (byte) 0x6E,
                (byte) 0x01,
                (byte) 0xB3,
                (byte) 0x02,
                (byte) 0x40,
                (byte) 0x01,
                (byte) 0x8F
        };

        return data;
    }

    /*
        Sample data to notifying email
        byte[] data = { (byte) 0x6E, (byte) 0x01, (byte) 0xB3, (byte) 0x01,
        (byte) 0x01, (byte) count, (byte) 0x8F };
     */
    public byte[] dataForNotifyingEmail(int count) {
        // Under 0xB3 with sub-byte 0x01, the next byte picks the kind of count: 0x01 email, 0x04
        // schedule, 0x20 social. The count is one byte, so 256 is sent as 0.
        byte[] data = {
                (byte) 0x6E,
                (byte) 0x01,
                (byte) 0xB3,
                (byte) 0x01,
                (byte) 0x01,
                (byte) count,
                (byte) 0x8F
        };

        return data;
    }

    /*
        Sample data to notifying incoming call
        byte[] data = {
        (byte) 0x6E,
        (byte) 0x01,
        (byte) 0xB2,
        (byte) callerNameBytes.length,//Length
        (byte) callerNameBytes[0],
        (byte) callerNameBytes[1],
        (byte) callerNameBytes[2],
        (byte) 0x8F
        };
     */
    public byte[] dataForNotifyingIncomingCall(String callerName) throws UnsupportedEncodingException {
        // The name stays under 30 bytes of UTF-8, so it is at most 29 bytes and fits the one-byte
        // length field.
        byte[] callerNameBytes = getCompleteBytes(callerName, 30);

        // The frame is 4 header bytes, then the name, then the 0x8F end byte. "Ann" gives an
        // 8-byte frame with 0x03 at index 3.
        byte[] data = new byte[callerNameBytes.length + 5];

        for (int i = 0; i < data.length; i++) {
            switch (i) {
                case 0: {
                    data[i] = (byte) 0x6E;
                    break;
                }
                case 1: {
                    data[i] = (byte) 0x01;
                    break;
                }
                case 2: {
                    data[i] = (byte) 0xB2;
                    break;
                }
                case 3: {
                    data[i] = (byte) callerNameBytes.length;
                    break;
                }
                default: {
                    // The last slot always holds the end byte; every slot from index 4 up to it
                    // holds a name byte.
                    if (i == data.length - 1) {
                        data[i] = (byte) 0x8F;
                    } else {
                        data[i] = callerNameBytes[i - 4];
                    }
                    break;
                }

            }
        }

        return data;
    }

    /*
        Sample data to notifying missed call
        byte[] data = {
        (byte) 0x6E,
        (byte) 0x01,
        (byte) 0xB5,
        (byte) callerNameBytes.length,//Length
        (byte) callerNameBytes[0],
        (byte) callerNameBytes[1],
        (byte) callerNameBytes[2],
        (byte) 0x8F
        };
     */
    public byte[] dataForNotifyingMissedCall(String callerName) throws UnsupportedEncodingException {
        // Same layout as the incoming-call frame with command 0xB5, but the name may use up to 35
        // bytes.
        byte[] callerNameBytes = getCompleteBytes(callerName, 36);

        byte[] data = new byte[callerNameBytes.length + 5];

        for (int i = 0; i < data.length; i++) {
            switch (i) {
                case 0: {
                    data[i] = (byte) 0x6E;
                    break;
                }
                case 1: {
                    data[i] = (byte) 0x01;
                    break;
                }
                case 2: {
                    data[i] = (byte) 0xB5;
                    break;
                }
                case 3: {
                    data[i] = (byte) callerNameBytes.length;
                    break;
                }
                default: {
                    if (i == data.length - 1) {
                        data[i] = (byte) 0x8F;
                    } else {
                        data[i] = callerNameBytes[i - 4];
                    }
                    break;
                }

            }
        }

        return data;
    }

    /*
        Sample data to notifying SMS message
        byte[] data = {
        (byte) 0x6E,
        (byte) 0x01,
        (byte) 0xB6,
        (byte) ((0x03 + senderNameBytes.length + messageBytes.length)),//Length
        (byte) callerNameBytes[0],
        (byte) callerNameBytes[1],
        (byte) callerNameBytes[2],
        (byte) 0x8F
        };
     */
    public byte[] dataForNotifyingSMS(String senderName, String message) throws UnsupportedEncodingException {
        Log.d(TAG, "contact name : " + senderName + ", message : " + message);
        // The sender stays under 30 bytes and the message under 92 minus the sender's bytes, so
        // together they take at most 91 bytes.
        byte[] senderNameBytes = getCompleteBytes(senderName, 30);
        byte[] messageBytes = getCompleteBytes(message, 92 - senderNameBytes.length);

        // The frame is 4 header bytes, then the sender, 3 separator bytes, the message and the end
        // byte. A 5-byte sender and a 10-byte message give 23 bytes, and index 3 holds 3 + 5 + 10
        // = 18.
        byte[] data = new byte[senderNameBytes.length + messageBytes.length + 3 + 5];

        for (int i = 0; i < data.length; i++) {
            switch (i) {
                case 0: {
                    data[i] = (byte) 0x6E;
                    break;
                }
                case 1: {
                    data[i] = (byte) 0x01;
                    break;
                }
                case 2: {
                    data[i] = (byte) 0xB6;
                    break;
                }
                case 3: {
                    data[i] = (byte) ((0x03 + senderNameBytes.length + messageBytes.length));
                    break;
                }
                default: {

                    int senderNameConcATIndex = i - 4;
                    int senderNameConcATEndIndex = 4 + senderNameBytes.length;
                    int fixedConcATIndex1 = senderNameConcATEndIndex + 0;
                    int fixedConcATIndex2 = senderNameConcATEndIndex + 1;
                    int fixedConcATIndex3 = senderNameConcATEndIndex + 2;
                    int messageConcATIndex = senderNameConcATEndIndex + 3;
                    int messageConcATEndIndex = messageConcATIndex + messageBytes.length;
                    // Order matters. The sender index i - 4 is checked first, then the three
                    // separator slots right after the sender, then the message. Only the last slot
                    // reaches the final branch and gets 0x8F.
                    if (senderNameConcATIndex < senderNameBytes.length) {
                        data[i] = senderNameBytes[senderNameConcATIndex];
                    } else if (i == fixedConcATIndex1) {
                        data[i] = (byte) 0x20;
                    } else if (i == fixedConcATIndex2) {
                        data[i] = (byte) 0x02;
                    } else if (i == fixedConcATIndex3) {
                        data[i] = (byte) 0x3A;
                    } else if ((i >= messageConcATIndex) && (i < messageConcATEndIndex)) {
                        data[i] = messageBytes[i - messageConcATIndex];
                    } else {
                        data[i] = (byte) 0x8F;
                    }
                    break;
                }
            }
        }

        return data;
    }

    /*
        Sample data to notifying schedule
        byte[] data = { (byte) 0x6E, (byte) 0x01, (byte) 0xB3, (byte) 0x01,
        (byte) 0x04, (byte) count, (byte) 0x8F, };
     */
    public byte[] dataForNotifyingSchedule(int count) {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0xB3, (byte) 0x01, (byte) 0x04,
                (byte) count, (byte) 0x8F,};

        return data;
    }

    /*
        Sample data to notifying social count
        byte[] data = { (byte) 0x6E, (byte) 0x01, (byte) 0xB3, (byte) 0x01,
        (byte) 0x20, (byte) count, (byte) 0x8F, };
     */
    public byte[] dataForNotifyingSocial(int count) {
        byte[] data = {(byte) 0x6E, (byte) 0x01, (byte) 0xB3, (byte) 0x01, (byte) 0x20,
                (byte) count, (byte) 0x8F, };

        return data;
    }

    /*
        Sample data to notifying social detail
        byte[] data = {
        (byte) 0x6E,
        (byte) 0x01,
        (byte) 0xB7,
        (byte) ((0x03 + nameBytes.length + detailBytes.length)),//Length
        (byte) callerNameBytes[0],
        (byte) callerNameBytes[1],
        (byte) callerNameBytes[2],
        (byte) 0x8F
        };
     */
    public byte[] dataForNotifyingSocialDetail(String name, String detail) throws UnsupportedEncodingException {
        // The name may use up to 31 bytes and the detail less than 92 minus the name's bytes, so
        // together they take at most 91.
        byte[] nameBytes = getCompleteBytes(name, 32);
        byte[] detailBytes = getCompleteBytes(detail, 92 - nameBytes.length);

        byte[] data = new byte[nameBytes.length + detailBytes.length + 3 + 5];

        for (int i = 0; i < data.length; i++) {
            switch (i) {
                case 0: {
                    data[i] = (byte) 0x6E;
                    break;
                }
                case 1: {
                    data[i] = (byte) 0x01;
                    break;
                }
                case 2: {
                    data[i] = (byte) 0xB7;
                    break;
                }
                case 3: {
                    data[i] = (byte) ((0x03 + nameBytes.length + detailBytes.length));
                    break;
                }
                default: {

                    int nameConcATIndex = i - 4;
                    int nameConcATEndIndex = 4 + nameBytes.length;
                    int fixedConcATIndex1 = nameConcATEndIndex + 0;
                    int fixedConcATIndex2 = nameConcATEndIndex + 1;
                    int fixedConcATIndex3 = nameConcATEndIndex + 2;
                    int detailConcATIndex = nameConcATEndIndex + 3;
                    int detailConcATEndIndex = detailConcATIndex + detailBytes.length;
                    if (nameConcATIndex < nameBytes.length) {
                        data[i] = nameBytes[nameConcATIndex];
                    } else if (i == fixedConcATIndex1) {
                        data[i] = (byte) 0x20;
                    } else if (i == fixedConcATIndex2) {
                        data[i] = (byte) 0x02;
                    } else if (i == fixedConcATIndex3) {
                        data[i] = (byte) 0x3A;
                    } else if ((i >= detailConcATIndex) && (i < detailConcATEndIndex)) {
                        data[i] = detailBytes[i - detailConcATIndex];
                    } else if (i == data.length - 1) {
                        data[i] = (byte) 0x8F;
                    }
                    break;
                }
            }
        }

        return data;
    }
}
