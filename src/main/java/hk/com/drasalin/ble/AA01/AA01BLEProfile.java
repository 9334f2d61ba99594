/*
 * Builds the byte frames this app sends to a BLE wristband, one public method per command. Each
 * frame starts with one of the DataIdentifier constants and is followed by parameter bytes. Most
 * methods then pass the bytes through dataAppendCRC, which pads them to a fixed 16-byte frame
 * whose last byte is an 8-bit sum of the payload. The alarm frames and the notification frame are
 * returned without that padding, and the resource request instead carries two CRC-16 values
 * computed by calcCRC16. One lazily created instance is shared through getInstance, and the
 * methods keep no state of their own between calls.
 */
package hk.com.drasalin.ble.AA01;

import android.util.Log;

import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.StringUtil;
import hk.com.drasalin.utils.Util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class AA01BLEProfile {

    /**
     * Computes a reflected CRC-16 over the first len bytes of data, using polynomial 0xA001, start
     * value 0xFFFF and no final XOR, which are the Modbus CRC parameters. Each byte is XORed into
     * the low end and then shifted out one bit at a time. The result always fits in 16 bits. When
     * len is 0 the result is 0xFFFF, and a len larger than data.length throws
     * ArrayIndexOutOfBoundsException. For example, a single byte 0x01 gives 0xFFFE after the XOR,
     * and eight shift steps take it to 0x807E.
     */
    public static int calcCRC16(byte[] data, int len) {
        int crc = 0xFFFF;
        int n = 0;
        int i;
        while (len > 0) {
            len--;
            // The & 0xFF stops a negative Java byte from being sign-extended, which would flip the
            // upper eight bits of crc.
            crc ^= (data[n++] & 0xFF);
            i = 8;
            do {
                //如果最低位为1
                if ((crc & 0x01) == 1) {
                    //右移并对多项式0xA001异或
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    //右移
                    crc = crc >> 1;
                }
            } while ((--i) > 0);
        }
        // Callers split this value into a low byte followed by a high byte; see
        // dataForResourceRequest.
        return crc;
    }

    public byte[] dataForResourceUpgrade() { return dataAppendCRC(new byte[] {}); }

    public byte[] dataForUpgrade() { return dataAppendCRC(new byte[] {}); }

    /**
     * Each of these values goes in byte 0 of a frame and tells the band which command or data kind
     * the rest of the frame holds. Some builders reuse an identifier with a sub-code, as
     * dataForDeleteRemindAlert does with GetAlarmData and 0x99.
     */
    protected static final byte DataIdentifier_SetDateTime = 0x01;
    protected static final byte DataIdentifier_SetUserInfo = 0x02;
    protected static final byte DataIdentifier_SetBasicParam = 0x03;
    protected static final byte DataIdentifier_GetBasicParam = 0x04;
    protected static final byte DataIdentifier_SetIdCode = 0x05;
    protected static final byte DataIdentifier_GetSoftwareVersion = 0x27;
    protected static final byte DataIdentifier_SetScreenTimeout = 0x07;
    protected static final byte DataIdentifier_GetBatteryLevel = 0x13;
    protected static final byte DataIdentifier_GetMacAddress = 0x22;
    protected static final byte DataIdentifier_OtaMode = 0x47;
    protected static final byte DataIdentifier_SetAlarm = 0x23;
    protected static final byte DataIdentifier_StartCameraMode = 0x20;
    protected static final byte DataIdentifier_StopCameraMode = 0x10;
    protected static final byte DataIdentifier_SetTargetStep = 0x0B;
    protected static final byte DataIdentifier_SetSedentaryReminderJob = 0x25;
    protected static final byte DataIdentifier_McuSoftResetInstruction = 0x2E; // byte1 as reset
    protected static final byte DataIdentifier_SetTrackDistanceJob = (byte)0x8B;
    protected static final byte DataIdentifier_HeartRatePacketToBracelet = (byte) 0x17;
    protected static final byte DataIdentifier_Notification = 0x4D;
    protected static final byte DataIdentifier_RealtimeData = 0x09;
    protected static final byte DataIdentifier_Vibration = 0x36;

    protected static final byte DataIdentifier_StartStopSportMode = 0x19;
    protected static final byte DataIdentifier_CommandFromBracelet = 0x16;
    protected static final byte DataIdentifier_HeartRatePacketFromBracelet = 0x18;
    protected static final byte DataIdentifier_SetHeartRateMeasureFreq = 0x2A;
    protected static final byte DataIdentifier_SetBleDeviceName = 0x3D;
    protected static final byte DataIdentifier_GetHeartRateMeasureFreq = 0x2B;
    protected static final byte DataIdentifier_SetSpo2MeasureFreq = 0x35;
    protected static final byte DataIdentifier_GetSp02MeasureFreq = 0x38;
    protected static final byte DataIdentifier_SetHrvMeasureFreq = 0x39;
    protected static final byte DataIdentifier_GetHrvMeasureFreq = 0x40;
    protected static final byte DataIdentifier_GetDateTime = 0x41;
    protected static final byte DataIdentifier_GetUserInfo = 0x42;
    protected static final byte DataIdentifier_GetBleDeviceName = 0x3E;
    protected static final byte DataIdentifier_GetAlarmData = 0x57;
    protected static final byte DataIdentifier_GetSportsSession = 0x5C;
    protected static final byte DataIdentifier_GetAutoHrvData = 0x5B;
    protected static final byte DataIdentifier_GetHrvData = 0x56;
    protected static final byte DataIdentifier_GetSingleHeartRateData = 0x55;
    protected static final byte DataIdentifier_GetHeartRateData = 0x54;
    protected static final byte DataIdentifier_GetSleepDetail = 0x53;
    protected static final byte DataIdentifier_GetSportsData = 0x52;
    protected static final byte DataIdentifier_GetDailySportsData = 0x51;
    protected static final byte DataIdentifier_GetSpo2Data = 0x60;
    protected static final byte DataIdentifier_GetTargetStep = 0x4B;
    protected static final byte DataIdentifier_ResourceRequest = (byte) 0x90;
    protected static final byte DataIdentifier_ResourceUpgrade = (byte) 0x91;

    private static final String TAG = "";

    /**
     * Holds the shared instance. It is created on the first getInstance call and returned by every
     * later call.
     */
    private static AA01BLEProfile _profile;

    /**
     * Uses double-checked locking, so only the first callers take the class lock and later calls
     * return the existing instance directly.
     */
    public static AA01BLEProfile getInstance() {
        if (_profile == null) {
            synchronized (AA01BLEProfile.class) {
                if (_profile == null) {
                    _profile = new AA01BLEProfile();
                }
            }
        }
        return _profile;
    }

    /**
     * When the active device reports supportNewWatchFace, the result is one of 0x82, 0x81, 0x83 or
     * 0x80. Otherwise it is only 0x81 or 0x80. The choice is made by matching parts of the default
     * locale tag, with '-' turned into '_' before the match.
     */
    private static byte getLanguageByte() {
        ArchonDevice activeArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
        String languageString = Locale.getDefault().toLanguageTag().replace("-", "_");
        Log.w(TAG, "getLanguageByte: " + languageString);
        if (activeArchonDevice != null && activeArchonDevice.supportNewWatchFace()) {
            if (languageString.contains("") && (languageString.contains("Hans") || languageString.contains(""))) {
                return (byte) 0x82;
            } else if (languageString.contains("")) {
                return (byte) 0x81;
            } else if (languageString.contains(""))
                return (byte) 0x83;
            return (byte) 0x80;
        }
        if (languageString.contains(""))
            return (byte) 0x81;
        return (byte) 0x80;
    }

    /**
     * Reports whether bit testBit of setting is set. For example, setting 5 with testBit 2 gives 5
     * & 4 = 4, which returns true.
     */
    private boolean isSettingEnabled(int setting, int testBit) {
        return (setting & (1 << testBit)) > 0;
    }

    /**
     * Uses the standard 16-byte frame length.
     */
    public byte[] dataAppendCRC(byte[] data) {
        return dataAppendCRC(data, 16);
    }

    // pads the data to the given length, the last byte holds the sum of the data bytes
    public byte[] dataAppendCRC(byte[] data, int length) {
        byte[] dataResult = new byte[length];
        int crcVal = 0;

        // Payload bytes are copied across, and their unsigned values are added up. Every slot
        // after the payload is zero except the last, which gets the sum modulo 256. For example,
        // payload {0x01, 0x02, 0xFF} sums to 258, so byte 15 is 0x02. If data is as long as length
        // or longer, it is cut to length and the last slot keeps a payload byte, so no sum byte is
        // written.
        for (int i = 0; i < length; i++) {
            if (i < data.length) {
                dataResult[i] = data[i];
                crcVal += ((int) data[i]) & 0xFF;
            } else if (i == (length - 1)) {
                dataResult[length - 1] = (byte) (crcVal & 0xFF);
            } else {
                dataResult[i] = 0x00;
            }
        }
        return dataResult;
    }

    /**
     * A higher input value gives a lower code. For example, 35 fails the first test and passes
     * value <= 38, so it returns 0x8A. Anything above 43 returns 0x80.
     */
    public int mappedScreenBrightness(int value) {
        if (value <= 33) // low
            return 0x8F;
        else if (value <= 38) // medium
            return 0x8A;
        else if (value <= 43) // high
            return 0x85;
        else // extreme
            return 0x80;
    }

    /**
     * Inputs 2 and 3, and any value not listed, fall to the default code 0x01.
     */
    public int mappedCareReminderType(int value) {
        switch (value) {
            case 0: // stand up
                return 0x04;
            case 1: // call
                return 0x02;
            case 4: // medicine
                return 0x03;
            case 5: // heart
                return 0x05;
            case 6: // wear
                return 0x06;
            case 7: // cold
                return 0x07;
            case 8: // move
                return 0x08;
            case 9: // run
                return 0x09;
            case 10: // bedtime
                return 0x0A;
            default:
                return 0x01;
        }
    }

    /**
     * Both 103 and 108 map to 0, and any input not listed is sent as 2.
     */
    public int mappedExerciseType(int value) {
        switch (value) {
            case 102: // jumpropes
                return 11;
            case 103: // comtemplation
                return 0;
            case 105: // exercise
                return 3;
            case 108: // breath
                return 0;
            case 109: // cycle
                return 5;
            case 110: // yoga
                return 6;
            case 111: // elliptical
                return 9;
            case 112: // jog
                return 4;
            case 113: // indoor run
                return 10;
            case 114: // basketball
                return 7;
            case 115: // walk
                return 1;
            case 116: // football
                return 8;
            default: // run
                return 2;
        }
    }

    /**
     * Sets the high bit for inputs 0 to 127. For example, 3 becomes 0x83.
     */
    public int mappedClockSetting(int value) {
        return value + 0x80;
    }

    public byte[] dataForSettingUserInfo(int sex, Date birthday, int height, int weight) {

        // Age is counted in whole years between the birthday and today's date using Joda-Time. A
        // birthday one day short of a 30th anniversary therefore gives 29.
        int ageYear = Years.yearsBetween(new LocalDate(birthday), new LocalDate()).getYears();
        // Sex 0 is sent as 0x01 and any other value as 0x00. Age, height and weight keep only
        // their low 8 bits, so a height of 300 would be sent as 44.
        return dataAppendCRC(new byte[]{
                DataIdentifier_SetUserInfo,
                (byte) (sex == 0 ? 0x01 : 0x00),
                (byte) ageYear,
                (byte) height,
                (byte) weight,
                0x00 // HR Threshold
        });
    }

    public byte[] dataForBasicParams(boolean is24Clock, int dateFormat, boolean isKm, int languageSetting, int screenSetting) {
        int clockVal = mappedClockSetting(languageSetting);
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForScreenSleepTimer(int seconds) {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForStartCameraMode() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForStopCameraMode() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForVibration() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForRealtimeDataMode(boolean enabled) {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForSettingTargetStep(int targetSteps) {
        return dataAppendCRC(new byte[]{});
    }

    /**
     * Produces a bare 8-byte frame with no padding or sum byte. Byte 1 is the slot position and
     * byte 2 is the count passed in. The repeat mask rotates bits 0 to 6 left by one. For example,
     * repeats 0x41 gives 0x41 >> 6 = 0x01 ORed with (0x82 & 0x7F) = 0x02, which is 0x03. The mask
     * is expected in 0 to 0x7F, because higher bits would leak in through the right shift.
     */
    public byte[] dataForSettingRemindAlert(int type, int hour, int minute, int count, int position, int repeats) {
        return new byte[]{
                DataIdentifier_SetAlarm,
                (byte) position,
                (byte) count,
                (byte) 0x01,
                (byte) mappedCareReminderType(type),
                Util.intToBCD(hour),
                Util.intToBCD(minute),
                // bit 0 right shift to bit 1, bit 1 -> bit 2 .... and bit 6 -> bit 0
                (byte) (repeats >> 6 | ((repeats << 1) & 0x7F)),
        };
    }

    /**
     * Sends position 0xFF as a two-byte end marker after a run of dataForSettingRemindAlert
     * frames.
     */
    public byte[] dataForSettingRemindAlertEnd() {
        return new byte[]{
                DataIdentifier_SetAlarm,
                (byte) 0xFF,
        };
    }

    /**
     * Deletion reuses the GetAlarmData identifier, with sub-code 0x99 followed by the alarm index,
     * and is padded to 16 bytes.
     */
    public byte[] dataForDeleteRemindAlert(int index) {
        return dataAppendCRC(new byte[]{
                DataIdentifier_GetAlarmData,
                (byte) 0x99,
                (byte) index
        });
    }

    public byte[] dataForDeletingHeartrateData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingHeartrateData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingAdditionalHeartrateData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDeletingSingleHeartrateData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingSingleHeartrateData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingAdditionalSingleHeartrateData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDeletingAutoHrvData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingAutoHrvData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingAdditionalAutoHrvData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDeletingHrvData() {

        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingHrvData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingAdditionalHrvData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDeletingSportsData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingSportsData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingAdditionalSportsData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDeletingSportsSession() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingSportsSession() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingAdditionalSportsSession() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDeletingSleepData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingSleepData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingAdditionalSleepData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDeletingSpo2Data() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingSpo2Data() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForDownloadingAdditionalSpo2Data() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForGettingDailySportsData() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForGettingSoftwareVersion() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForGettingElectricityPowerLevel() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForGettingDeviceId() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForGettingDateTime() {
        return dataAppendCRC(new byte[]{});
    }

    public byte[] dataForSetTrackDistance(int distance) {
        return dataAppendCRC(new byte[]{});
    }

    /**
     * The text is cut by getCompleteBytes to fewer than 60 UTF-8 bytes, so the length byte is at
     * most 59. The frame is 3 + length bytes long and is not padded. If the encoding fails, a
     * single 0x3F byte is returned instead. Java requires UTF-8 to be supported, so the catch is
     * not reached in practice.
     */
    public byte[] dataForNotification(int type, String text) {
        try {
            byte[] textBytes;
            textBytes = getCompleteBytes(text, 60);
            byte[] notBytes = new byte[textBytes.length + 3];
            notBytes[0] = DataIdentifier_Notification;
            notBytes[1] = (byte) type;
            notBytes[2] = (byte) textBytes.length;
            for (int i = 0; i < textBytes.length; i++) {
                notBytes[3 + i] = textBytes[i];
            }
            return notBytes;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "dataForNotification: " + e.getMessage());
            return new byte[]{0x3F};
        }
    }

    /**
     * A null input is treated as an empty string. While the encoded form is maxLength bytes or
     * longer, two chars are dropped from the end. If that leaves a high surrogate last, it is
     * dropped too, so an emoji's surrogate pair is never split. The result is always shorter than
     * maxLength. For example, 30 three-byte CJK chars (90 bytes) with maxLength 60 shrink 28, 26,
     * 24, 22, 20, then 18 chars, ending at 54 bytes, because 60 bytes still fails the test.
     */
    public byte[] getCompleteBytes(String text, int maxLength) throws UnsupportedEncodingException {
        if (text == null)
            text = "";
        byte[] textBytes = text.getBytes("UTF-8");
        while (textBytes.length >= maxLength) {
            text = text.substring(0, text.length() - 2);
            if (text.length() > 0 && Character.isHighSurrogate(text.charAt(text.length() - 1)))
                text = text.substring(0, text.length() - 1);
            textBytes = text.getBytes("UTF-8");
        }
        textBytes = text.getBytes("UTF-8");
        return textBytes;
    }

    /**
     * Start and end times are read from the two time strings by StringUtil, and each hour and
     * minute passes through Util.intToBCD. The weekday mask is rotated exactly as in
     * dataForSettingRemindAlert. The enable flag goes in the last payload byte, as 1 or 0.
     */
    public byte[] dataForSedentaryReminder(boolean jobEnable, int jobRepetition, String start, String end) {
        return dataAppendCRC(new byte[]{
                DataIdentifier_SetSedentaryReminderJob,
                Util.intToBCD(StringUtil.getHourFromTimeString(start)),
                Util.intToBCD(StringUtil.getMinuteFromTimeString(start)),
                Util.intToBCD(StringUtil.getHourFromTimeString(end)),
                Util.intToBCD(StringUtil.getMinuteFromTimeString(end)),
                (byte) (jobRepetition >> 6 | ((jobRepetition << 1) & 0x7F)), // repeat
                0x3c,
                (byte) 100,
                (byte) (jobEnable ? 1 : 0),
        });
    }

    // param shall be 2 bytes in LITTLE_ENDIAN
    public byte[] dataForSpo2Setting(boolean enable, int freq, int days, String timeStart, String timeEnd) {
        // The weekday mask is rotated left by one within seven bits, as for alarms. freq is sent
        // low byte first and keeps only 16 bits. For example, freq 300 is sent as 0x2C then 0x01.
        int repeats = days >> 6 | ((days << 1) & 0x7F);
        return dataAppendCRC(new byte[]{
                DataIdentifier_SetSpo2MeasureFreq,
                (byte) (enable ? 0x02 : 0),               //switch of measure freq, 02-- open, 00--- close
                Util.intToBCD(StringUtil.getHourFromTimeString(timeStart)),          //start hour, low position
                Util.intToBCD(StringUtil.getMinuteFromTimeString(timeStart)),         //start minute, low position
                Util.intToBCD(StringUtil.getHourFromTimeString(timeEnd)),          //end hour, Hh
                Util.intToBCD(StringUtil.getMinuteFromTimeString(timeEnd)),         //end minute, Hh
                (byte) (repeats),             //repeted week
                (byte) (freq & 0xFF),         //time interval, low position
                (byte) ((freq >> 8) & 0xFF),       //time interval, Hh
        });
    }

    // param shall be 2 bytes in LITTLE_ENDIAN
    public byte[] dataForHeartrateSetting(boolean enable, int freq, int days, String timeStart, String timeEnd) {
        // Uses the same layout as dataForSpo2Setting and differs only in the identifier byte, so
        // the two must be kept in step if the frame layout changes.
        int repeats = days >> 6 | ((days << 1) & 0x7F);
        return dataAppendCRC(new byte[]{
                DataIdentifier_SetHeartRateMeasureFreq,
                (byte) (enable ? 0x02 : 0),               //switch of HeartRate measure freq, 02-- open, 00--- close
                Util.intToBCD(StringUtil.getHourFromTimeString(timeStart)),          //start hour, low position
                Util.intToBCD(StringUtil.getMinuteFromTimeString(timeStart)),         //start minute, low position
                Util.intToBCD(StringUtil.getHourFromTimeString(timeEnd)),          //end hour, Hh
                Util.intToBCD(StringUtil.getMinuteFromTimeString(timeEnd)),         //end minute, Hh
                (byte) (repeats),             //repeted week
                (byte) (freq & 0xFF),         //time interval, low position
                (byte) ((freq >> 8) & 0xFF),       //time interval, Hh
        });
    }

    // param shall be 2 bytes in LITTLE_ENDIAN
    public byte[] dataForHrvSetting(boolean enable, int freq, int days, String timeStart, String timeEnd) {
        // Again the same layout, with the HRV identifier. An enabled flag is sent as 0x02, not
        // 0x01.
        int repeats = days >> 6 | ((days << 1) & 0x7F);
        return dataAppendCRC(new byte[]{
                DataIdentifier_SetHrvMeasureFreq,
                (byte) (enable ? 0x02 : 0),               //switch of measure freq, 02-- open, 00--- close
                Util.intToBCD(StringUtil.getHourFromTimeString(timeStart)),          //start hour, low position
                Util.intToBCD(StringUtil.getMinuteFromTimeString(timeStart)),         //start minute, low position
                Util.intToBCD(StringUtil.getHourFromTimeString(timeEnd)),          //end hour, Hh
                Util.intToBCD(StringUtil.getMinuteFromTimeString(timeEnd)),         //end minute, Hh
                (byte) (repeats),             //repeted week
                (byte) (freq & 0xFF),         //time interval, low position
                (byte) ((freq >> 8) & 0xFF),       //time interval, Hh
        });
    }

    /**
     * action is sent as given, and the exercise code is first translated by mappedExerciseType.
     * For example, 115 is sent as 1.
     */
    public byte[] dataForHeartrateMeasureAction(int action, int exerciseType) {
        return dataAppendCRC(new byte[]{
                DataIdentifier_StartStopSportMode,
                (byte) action,
                (byte) mappedExerciseType(exerciseType)
        });
    }

    /**
     * speed is taken as distance units per hour, and pace is derived as seconds per unit. For
     * example, speed 8 gives (int)(3600 / 8) = 450 seconds, which is 7 minutes 30 seconds. A speed
     * of zero or less sends 0:00. If pace reaches 256 minutes or more, both pace bytes become 0.
     * For example, speed 0.2 gives 18000 seconds, which is 300 minutes.
     */
    public byte[] dataForHeartrateMeasureActionResponse(float distance, float speed) {
        int paceMinutes;
        int paceSeconds;
        if (speed > 0.0f) {
            // seconds needed per distance unit
            int paceTotalSeconds = (int) (1.0f / speed * 60.0f * 60.0f);
            paceMinutes = paceTotalSeconds / 60;
            paceSeconds = paceTotalSeconds % 60;
        } else {
            paceSeconds = 0;
            paceMinutes = 0;
        }
        // distance is sent as a 4-byte IEEE 754 float in little-endian order, placed in bytes 1 to
        // 4.
        byte[] distanceBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(distance).array();
        return dataAppendCRC(new byte[]{
                DataIdentifier_HeartRatePacketToBracelet,
                distanceBytes[0],
                distanceBytes[1],
                distanceBytes[2],
                distanceBytes[3],
                (byte) (paceMinutes <= 255 ? paceMinutes : 0),
                (byte) (paceMinutes <= 255 ? paceSeconds : 0)
        });
    }

    /**
     * Fields are read in the default time zone. The year is sent as an offset from 2000, and the
     * month is sent 1-based because Calendar months start at 0. Each field passes through
     * Util.intToBCD.
     */
    public byte[] dataForSettingDateTime(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // The offset is treated as milliseconds and truncated to whole hours, so +5.5 h becomes 5.
        // A positive hour count is sent with bit 7 set, and a negative one as its magnitude with
        // bit 7 clear. For example, +8 becomes 0x88 and -5 becomes 0x05, while 0 stays 0.
        int timeZone = Util.getTimezoneOffset() / 3600000;
        if (timeZone > 0) {
            timeZone = timeZone | 0x80;
        } else {
            timeZone = -timeZone;
        }
        ;

        return dataAppendCRC(new byte[]{
                DataIdentifier_SetDateTime,
                Util.intToBCD(year),
                Util.intToBCD(month),
                Util.intToBCD(day),
                Util.intToBCD(hour),
                Util.intToBCD(minute),
                Util.intToBCD(second),
                (byte) (timeZone)
        });
    }

    /**
     * Builds a fixed 26-byte frame with no dataAppendCRC padding. Byte 1 is 0x01, bytes 2 to 5
     * hold the resource length in little-endian order, and the name starts at byte 6. The name
     * must be at most 16 bytes to stay clear of the CRC at byte 22. Name bytes 17 to 20 would be
     * overwritten by the CRCs, and anything longer throws. Unused name bytes stay zero.
     */
    public byte[] dataForResourceRequest(byte[] resourceBytes, byte[] resourceNameBytes) {
        // 24 + 2 bytes
        int resourceLen = resourceBytes.length;
        // This first CRC covers the whole resource. It is stored low byte first in bytes 22 and
        // 23.
        int crcVal16 = AA01BLEProfile.calcCRC16(resourceBytes, resourceLen);
        byte[] resourceData = new byte[26];
        resourceData[0] = DataIdentifier_ResourceRequest;
        resourceData[1] = (byte) 0x01;
        resourceData[2] = (byte) (resourceLen & 0xFF);
        resourceData[3] = (byte) ((resourceLen >> 8) & 0xFF);
        resourceData[4] = (byte) ((resourceLen >> 16) & 0xFF);
        resourceData[5] = (byte) ((resourceLen >> 24) & 0xFF);
        System.arraycopy(resourceNameBytes, 0, resourceData, 6, resourceNameBytes.length);
        resourceData[22] = (byte) (crcVal16 & 0xFF);
        resourceData[23] = (byte) ((crcVal16 >> 8) & 0xFF);

        // This second CRC covers bytes 0 to 23, including the resource CRC. It must therefore be
        // computed only after bytes 22 and 23 are written, and it is then stored low byte first in
        // bytes 24 and 25.
        int crcFullVal16 = AA01BLEProfile.calcCRC16(resourceData, 24);
        resourceData[24] = (byte) (crcFullVal16 & 0xFF);
        resourceData[25] = (byte) ((crcFullVal16 >> 8) & 0xFF);
        return resourceData;
    }
}
