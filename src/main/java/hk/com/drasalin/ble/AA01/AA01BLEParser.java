/*
 * Decodes packets received from an AA01 BLE device into maps of named values and hands each result
 * to AA01BLEManager. parseData drops the first byte of the packet, switches on the separately
 * supplied response identifier, and reads fields at fixed payload offsets. Every recognised case
 * ends in notifyParseResult, which throws ParseException when decoding failed and otherwise
 * forwards the map to manager.didParseData. The map keys are the public constants built by
 * keyGenerator. One shared instance comes from getInstance; the parser keeps no per-packet state,
 * because every parseData call builds its own map.
 */
package hk.com.drasalin.ble.AA01;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.Hex;

import hk.com.drasalin.utils.Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AA01BLEParser {
    protected static final String TAG = "AA01BLEParser";

    /**
     * Wraps a field name so that every map key has the same prefix and suffix; for example "Date"
     * becomes "BLEParserDatekey".
     */
    public static String keyGenerator(String key) {
        return "BLEParser" + key + "key";

    }
    /**
     * Checked exception thrown by notifyParseResult with the response identifier as reason and a
     * fixed message, which is why parseData declares it.
     */
    public static class ParseException extends Exception {
        public ParseException(int reason, String message) {
            super(message);
        }
    }

    /**
     * Every key is built through keyGenerator, so the string values differ from the constant
     * names. The value type stored under a key depends on the case that writes it: Integer, Float,
     * Boolean, Date, String, List<Integer>, or Byte for the 0x90 and 0x91 replies.
     */
    public static final String BLE_PARSER_DEVICE_NAME_KEY = keyGenerator("DeviceName");
    public static final String BLE_PARSER_SOFTWARE_VERSION_KEY = keyGenerator("SoftwareVersion");
    public static final String BLE_PARSER_SAVING_ALARM_KEY = keyGenerator("SavingAlarm");
    public static final String BLE_PARSER_BATTERY_LEVEL_KEY = keyGenerator("BatteryLevel");
    public static final String BLE_PARSER_SPORTS_TYPE_KEY = keyGenerator("SportsType");
    public static final String BLE_PARSER_DATA_ID_KEY = keyGenerator("DataId");
    public static final String BLE_PARSER_DATE_OFFSET_KEY = keyGenerator("DateOffset");
    public static final String BLE_PARSER_DATE_KEY = keyGenerator("Date");
    public static final String BLE_PARSER_STEPS_KEY = keyGenerator("Steps");
    public static final String BLE_PARSER_CALORIE_KEY = keyGenerator("Calorie");
    public static final String BLE_PARSER_DISTANCE_KEY = keyGenerator("Distance");
    public static final String BLE_PARSER_SLEEP_QUALITY_KEY = keyGenerator("SleepQuality");
    public static final String BLE_PARSER_SINGLE_HEARTRATE_KEY = keyGenerator("SingleHeartRate");
    public static final String BLE_PARSER_HEARTRATE_KEY = keyGenerator("HeartRate");
    public static final String BLE_PARSER_DURATION_KEY = keyGenerator("Duration");
    public static final String BLE_PARSER_LAPS_KEY = keyGenerator("Laps");
    public static final String BLE_PARSER_HRV_KEY = keyGenerator("Hrv");
    public static final String BLE_PARSER_STRESS_KEY = keyGenerator("Stress");
    public static final String BLE_PARSER_SPO2_KEY = keyGenerator("Spo2");
    public static final String BLE_PARSER_ACTIVE_TIME_KEY = keyGenerator("ActiveTime");
    public static final String BLE_PARSER_FAST_ACTIVE_TIME_KEY = keyGenerator("FastActiveTime");
    public static final String BLE_PARSER_TARGET_KEY = keyGenerator("Target");
    public static final String BLE_PARSER_PACKET_KEY = keyGenerator("Packet");
    public static final String BLE_PARSER_SUCCESS = keyGenerator("Success");
    public static final String BLE_PARSER_COMMAND_TYPE = keyGenerator("CommandType");
    public static final String BLE_PARSER_ANSWER_CALL = keyGenerator("answerCall");
    public static final String BLE_PARSER_RESOURCE_COMMAND_TYPE = keyGenerator("ResCmdType");
    public static final String BLE_PARSER_RESOURCE_RESPONSE_STATUS = keyGenerator("ResRespStatus");
    public static final String BLE_PARSER_RESOURCE_UPDATED_INDEX = keyGenerator("ResUpdatedIndex");
    public static final String BLE_PARSER_PACKET_MAX_LENGTH = keyGenerator("PacketMaxLength");

    private static AA01BLEParser instance = null;
    /**
     * Creates the instance lazily; the lock is taken only while the field is still null, and the
     * second check inside the lock keeps two racing threads from each creating one.
     */
    public static AA01BLEParser getInstance() {
        if (instance == null) {
            synchronized(AA01BLEParser.class) {
                if (instance == null) {
                    instance = new AA01BLEParser();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a copy of every byte after the first, so payload[i] is data[i + 1]. A one-byte
     * packet gives an empty payload, and an empty packet makes Arrays.copyOfRange throw
     * IllegalArgumentException because its start (1) exceeds its end (0).
     */
    public byte[] getPayload(byte[] data) {
        return Arrays.copyOfRange(data, 1, data.length);
    }

    public void notifyParseResult(@NonNull AA01BLEManager manager,
                                  boolean isParsed,
                                  int responseIdentifier,
                                  @NonNull Map<String, Object> parsedData,
                                  boolean noData) throws ParseException {
        // Throwing before the manager call means a failed decode never reaches didParseData; the
        // exception propagates out of parseData to its caller.
        if (!isParsed) {
            throw new ParseException(responseIdentifier, "Fail to parse data.");
        }
        manager.didParseData(responseIdentifier, parsedData, noData);
    }

    /**
     * Returns true for every identifier it recognises, even when the device reported no data, and
     * false only from the default branch, where the manager is not called. currentVersion is read
     * only by the 0x5C case. Locals declared inside one case stay in scope for later cases of the
     * same switch, which is why 0x09 reuses isParsed and the session cases reuse noData without
     * declaring them.
     */
    public boolean parseData(@NonNull AA01BLEManager manager, byte responseIdentifier, byte[] data, String currentVersion) throws ParseException {
        byte[] payload = getPayload(data);
        boolean isHandled = true;
        // A fresh map per call; each case puts only the keys it decodes, so a no-data session
        // result reaches the manager with an empty map.
        Map<String, Object> parsedData = new HashMap<String, Object>();

        switch (responseIdentifier) {
            case 0x27: // software version
                boolean isParsed = true;
                int[] swVesion = new int[4];
                for (int index = 0; index < swVesion.length; index++) {
                    swVesion[index] = Util.bcdToInt(payload[index]);
                }
                String softwareVersion = String.format("%d.%d.%d.%d", swVesion[0], swVesion[1], swVesion[2], swVesion[3]);
                parsedData.put(BLE_PARSER_SOFTWARE_VERSION_KEY, softwareVersion);
                // The one-shot replies (version, name, alarm, battery and the rest) always pass
                // true as the noData flag, whatever they contain; only the record cases compute
                // it.
                notifyParseResult(manager, isParsed, responseIdentifier, parsedData, true);
                break;
            case 0x3E: // device name
                int validLength = 0;
                // Counts the leading printable bytes and stops at the first one outside 32..127.
                // Java bytes are signed, so any byte of 0x80 or more is negative and fails the <
                // 32 test. The last payload byte is never examined or included.
                for (int index = 0; index < payload.length - 1; index++) {
                    if (payload[index] < 32 || payload[index] > 127) {
                        break;
                    }
                    validLength++;
                }
                String deviceName = new String(Arrays.copyOfRange(payload, 0, validLength), StandardCharsets.US_ASCII);
                parsedData.put(BLE_PARSER_DEVICE_NAME_KEY, deviceName);
                notifyParseResult(manager, true, responseIdentifier, parsedData, true);
                break;
            case 0x23: // energy saving alarm
                // Only the exact byte 0xEE reports the alarm as active; every other value stores
                // false.
                boolean isActive = (payload[0] & 0xFF) == 0xEE;
                parsedData.put(BLE_PARSER_SAVING_ALARM_KEY, isActive);
                notifyParseResult(manager, true, responseIdentifier, parsedData, true);
                break;
            case 0x09: // realtime data
                isParsed = true;
                // A 22-byte packet gives a 21-byte payload, so index 20 is the smallest length
                // that holds the heart rate byte. Anything shorter makes notifyParseResult throw.
                if (data.length < 22) {
                    isParsed = false;
                }
                else {
                    int heartRate = payload[20] & 0xFF;
                    parsedData.put(BLE_PARSER_HEARTRATE_KEY, heartRate);
                }
                notifyParseResult(manager, isParsed, responseIdentifier, parsedData, true);
                break;
            case 0x18: // immediate heart rate in sports mode
                // A heart rate byte of 0xFF marks an empty reading; the map then stays empty and
                // noData is true. Otherwise steps come from payload bytes 1..4, and bytes 5..8 are
                // reinterpreted as IEEE float bits for calorie.
                boolean noData = (payload[0] & 0xFF) == 0xFF;
                if (!noData) {
                    int heartRate = payload[0] & 0xFF;
                    int steps = (int) Util.getLong(payload, 1, 4);
                    float calorie = Float.intBitsToFloat((int) Util.getLong(payload, 5, 4));
                    parsedData.put(BLE_PARSER_HEARTRATE_KEY, heartRate);
                    parsedData.put(BLE_PARSER_STEPS_KEY, steps);
                    parsedData.put(BLE_PARSER_CALORIE_KEY, calorie);
                }
                notifyParseResult(manager, true, responseIdentifier, parsedData, noData);
                break;
            case 0x19: // start/stop sports mode
                // Only the byte 0x01 counts as success; any other value stores false.
                boolean success = (payload[0] & 0xFF) == 0x01;
                parsedData.put(BLE_PARSER_SUCCESS, success);
                notifyParseResult(manager, true, responseIdentifier, parsedData, true);
                break;
            case 0x5C: // sports session
                // && binds tighter than ||, so this reads: a 16-byte packet, or an id read as -1
                // together with a leading 0xFF byte. The same test is used by every session case
                // below.
                noData = data.length == 16 || (int)Util.getLong(payload, 0, 2) == -1 && (payload[0] & 0xFF) == 0xFF;
                if (!noData) {
                    int id = (int)Util.getLong(payload, 0, 2);
                    int year = Util.bcdToInt(payload[2]) + 2000;
                    int month = Util.bcdToInt(payload[3]);
                    int day = Util.bcdToInt(payload[4]);
                    int hour = Util.bcdToInt(payload[5]);
                    int minute = Util.bcdToInt(payload[6]);
                    int second = Util.bcdToInt(payload[7]);
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are zero-based, hence month - 1. set does not clear the
                    // millisecond field, so the Date keeps the milliseconds of the moment
                    // getInstance ran, in the default time zone. The other session cases build
                    // their timestamps the same way.
                    calendar.set(year, month - 1, day, hour, minute, second);
                    Date datetime = calendar.getTime();
                    boolean hasLapsInfo = Util.versionCompare(currentVersion, "0.7.4.5") >= 0;
                    int type = payload[8] & 0xFF;
                    int heartRate = payload[9] & 0xFF;
                    int duration = (int) Util.getLong(payload, 10, 2);
                    int steps = (int) Util.getLong(payload, 12, 2);
                    int laps = 0;
                    if (hasLapsInfo) {
                        laps = 0xFF & payload[16];
                    }
                    // the laps byte shifts the calorie and distance fields by one
                    int calorieOffset = 16;
                    if (hasLapsInfo) {
                        calorieOffset += 1;
                    }
                    // Distance follows the four-byte calorie field directly. Without laps, calorie
                    // is bytes 16..19 and distance starts at 20; with laps, calorie is 17..20 and
                    // distance starts at 21.
                    int distanceOffset = hasLapsInfo ? 21 : 20;
                    float calorie = Float.intBitsToFloat((int) Util.getLong(payload, calorieOffset, 4));
                    // The float is scaled by 1000 and truncated toward zero; a float of 1.2345
                    // stores 1234.
                    int distance = (int)(Float.intBitsToFloat((int) Util.getLong(payload, distanceOffset, 4)) * 1000);
                    parsedData.put(BLE_PARSER_DATA_ID_KEY, id);
                    parsedData.put(BLE_PARSER_DATE_KEY, datetime);
                    parsedData.put(BLE_PARSER_SPORTS_TYPE_KEY, type);
                    if (hasLapsInfo) {
                        parsedData.put(BLE_PARSER_LAPS_KEY, laps);
                    }
                    parsedData.put(BLE_PARSER_HEARTRATE_KEY, heartRate);
                    parsedData.put(BLE_PARSER_DURATION_KEY, duration);
                    parsedData.put(BLE_PARSER_STEPS_KEY, steps);
                    parsedData.put(BLE_PARSER_CALORIE_KEY, calorie);
                    parsedData.put(BLE_PARSER_DISTANCE_KEY, distance);
                }
                notifyParseResult(manager, true, responseIdentifier, parsedData, noData);
                break;
            case 0x51: // daily sports summary
                // A day offset of 0xFF means no summary, and the map stays empty. Otherwise the
                // layout is: date bytes 1..3, steps 4..7, active time 8..11, distance 12..15,
                // calorie 16..19, target 20..21 and fast active time 22..25.
                int dayOffset = payload[0] & 0xFF;
                noData = dayOffset == 0xFF;
                if (!noData) {
                    int year = Util.bcdToInt(payload[1]) + 2000;
                    int month = Util.bcdToInt(payload[2]);
                    int day = Util.bcdToInt(payload[3]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day, 0, 0, 0);
                    Date date = calendar.getTime();
                    int steps = (int) Util.getLong(payload, 4, 4);
                    // The cast applies to the getLong result before the int multiply, so the raw
                    // value is in tens: raw 150 stores 1500.
                    int distance = (int) Util.getLong(payload, 12, 4) * 10;
                    // The raw calorie is in hundredths: raw 12345 gives 123.45f.
                    float calorie = (int) Util.getLong(payload, 16, 4) * 0.01f;
                    int target = (int) Util.getLong(payload, 20, 2);
                    int fastActiveTime = (int) Util.getLong(payload, 22, 4);
                    int activeTime = (int) Util.getLong(payload, 8, 4);
                    parsedData.put(BLE_PARSER_DATE_OFFSET_KEY, dayOffset);
                    parsedData.put(BLE_PARSER_DATE_KEY, date);
                    parsedData.put(BLE_PARSER_STEPS_KEY, steps);
                    parsedData.put(BLE_PARSER_DISTANCE_KEY, distance);
                    parsedData.put(BLE_PARSER_CALORIE_KEY, calorie);
                    parsedData.put(BLE_PARSER_ACTIVE_TIME_KEY, activeTime);
                    parsedData.put(BLE_PARSER_TARGET_KEY, target);
                    parsedData.put(BLE_PARSER_FAST_ACTIVE_TIME_KEY, fastActiveTime);
                }
                notifyParseResult(manager, true, responseIdentifier, parsedData, noData);
                break;
            case 0x52: // sports history
                // Uses the same empty-record test as the other sessions, but calls
                // notifyParseResult separately in each branch instead of through a noData
                // variable.
                if (data.length == 16 || (int)Util.getLong(payload, 0, 2) == -1 && (payload[0] & 0xFF) == 0xFF) {
                    notifyParseResult(manager, true, responseIdentifier, parsedData, true);
                }
                else {
                    int id = (int)Util.getLong(payload, 0, 2);
                    int year = Util.bcdToInt(payload[2]) + 2000;
                    int month = Util.bcdToInt(payload[3]);
                    int day = Util.bcdToInt(payload[4]);
                    int hour = Util.bcdToInt(payload[5]);
                    int minute = Util.bcdToInt(payload[6]);
                    int second = Util.bcdToInt(payload[7]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day, hour, minute, second);
                    Date datetime = calendar.getTime();
                    // Unlike 0x51, all three values here are two bytes wide, with calorie in
                    // hundredths (raw 250 gives 2.5f) and distance in tens (raw 42 gives 420).
                    int steps = (int) Util.getLong(payload, 8, 2);
                    float calorie = ((int) Util.getLong(payload, 10, 2)) * 0.01f;
                    int distance = ((int) Util.getLong(payload, 12, 2)) * 10;
                    parsedData.put(BLE_PARSER_DATA_ID_KEY, id);
                    parsedData.put(BLE_PARSER_DATE_KEY, datetime);
                    parsedData.put(BLE_PARSER_STEPS_KEY, steps);
                    parsedData.put(BLE_PARSER_DISTANCE_KEY, distance);
                    parsedData.put(BLE_PARSER_CALORIE_KEY, calorie);
                    // Keeps the whole packet, first byte included, as lowercase hex with a 0x
                    // prefix; the bytes 0x52 and 0x01 would give "0x5201".
                    parsedData.put(BLE_PARSER_PACKET_KEY, String.format("0x%s", Hex.bytesToStringLowercase(data)));
                    notifyParseResult(manager, true, responseIdentifier, parsedData, false);
                }
                break;
            case 0x53: // sleep session
                noData = data.length == 16 || (int)Util.getLong(payload, 0, 2) == -1 && (payload[0] & 0xFF) == 0xFF;
                if (!noData) {
                    int id = (int)Util.getLong(payload, 0, 2);
                    int year = Util.bcdToInt(payload[2]) + 2000;
                    int month = Util.bcdToInt(payload[3]);
                    int day = Util.bcdToInt(payload[4]);
                    int hour = Util.bcdToInt(payload[5]);
                    int minute = Util.bcdToInt(payload[6]);
                    int second = Util.bcdToInt(payload[7]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day, hour, minute, second);
                    Date datetime = calendar.getTime();
                    // payload[8] declares how many sleep bytes follow. The loop stops at whichever
                    // ends first, the declared count or the payload, so a declared 10 with a
                    // 15-byte payload yields only indexes 9..14, which is six values.
                    int length = payload[8] & 0xFF;
                    List<Integer> data2 = new ArrayList<Integer>();
                    int endIndex = 9 + length;
                    for (int index = 9; index < endIndex && index < payload.length; index++) {
                        int value = payload[index] & 0xFF;
                        data2.add(value);
                    }
                    parsedData.put(BLE_PARSER_DATA_ID_KEY, id);
                    parsedData.put(BLE_PARSER_DATE_KEY, datetime);
                    parsedData.put(BLE_PARSER_SLEEP_QUALITY_KEY, data2);
                }
                notifyParseResult(manager, true, responseIdentifier, parsedData, noData);
                break;
            case 0x54: // heart rate session
                noData = data.length == 16 || (int)Util.getLong(payload, 0, 2) == -1 && (payload[0] & 0xFF) == 0xFF;
                if (!noData) {
                    int id = (int)Util.getLong(payload, 0, 2);
                    int year = Util.bcdToInt(payload[2]) + 2000;
                    int month = Util.bcdToInt(payload[3]);
                    int day = Util.bcdToInt(payload[4]);
                    int hour = Util.bcdToInt(payload[5]);
                    int minute = Util.bcdToInt(payload[6]);
                    int second = Util.bcdToInt(payload[7]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day, hour, minute, second);
                    Date datetime = calendar.getTime();
                    List<Integer> data2 = new ArrayList<Integer>();
                    // There is no count byte here; every payload byte from index 8 to the end
                    // becomes one unsigned heart rate sample, which is stored as a list under the
                    // same key that other cases use for a single Integer.
                    for (int index = 8; index < payload.length; index++) {
                        int value = payload[index] & 0xFF;
                        data2.add(value);
                    }
                    parsedData.put(BLE_PARSER_DATA_ID_KEY, id);
                    parsedData.put(BLE_PARSER_DATE_KEY, datetime);
                    parsedData.put(BLE_PARSER_HEARTRATE_KEY, data2);
                }
                notifyParseResult(manager, true, responseIdentifier, parsedData, noData);
                break;
            case 0x55: // single heart rate session
                noData = data.length == 16 || (int)Util.getLong(payload, 0, 2) == -1 && (payload[0] & 0xFF) == 0xFF;
                if (!noData) {
                    int id = (int)Util.getLong(payload, 0, 2);
                    int year = Util.bcdToInt(payload[2]) + 2000;
                    int month = Util.bcdToInt(payload[3]);
                    int day = Util.bcdToInt(payload[4]);
                    int hour = Util.bcdToInt(payload[5]);
                    int minute = Util.bcdToInt(payload[6]);
                    int second = Util.bcdToInt(payload[7]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day, hour, minute, second);
                    Date datetime = calendar.getTime();
                    // One unsigned byte at index 8; it goes under its own key so it is not
                    // confused with the list stored by 0x54.
                    int heartRate = payload[8] & 0xFF;
                    parsedData.put(BLE_PARSER_DATA_ID_KEY, id);
                    parsedData.put(BLE_PARSER_DATE_KEY, datetime);
                    parsedData.put(BLE_PARSER_SINGLE_HEARTRATE_KEY, heartRate);
                }
                notifyParseResult(manager, true, responseIdentifier, parsedData, noData);
                break;
            case 0x56: // hrv session
                noData = data.length == 16 || (int)Util.getLong(payload, 0, 2) == -1 && (payload[0] & 0xFF) == 0xFF;
                if (!noData) {
                    int id = (int)Util.getLong(payload, 0, 2);
                    int year = Util.bcdToInt(payload[2]) + 2000;
                    int month = Util.bcdToInt(payload[3]);
                    int day = Util.bcdToInt(payload[4]);
                    int hour = Util.bcdToInt(payload[5]);
                    int minute = Util.bcdToInt(payload[6]);
                    int second = Util.bcdToInt(payload[7]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day, hour, minute, second);
                    Date datetime = calendar.getTime();
                    // HRV is payload[8] and stress is payload[11]; bytes 9 and 10 are not read.
                    int hrv = payload[8] & 0xFF;
                    int stress = payload[11] & 0xFF;
                    parsedData.put(BLE_PARSER_DATA_ID_KEY, id);
                    parsedData.put(BLE_PARSER_DATE_KEY, datetime);
                    parsedData.put(BLE_PARSER_HRV_KEY, hrv);
                    parsedData.put(BLE_PARSER_STRESS_KEY, stress);
                }
                notifyParseResult(manager, true, responseIdentifier, parsedData, noData);
                break;
            case 0x5B: // automatic hrv session
                noData = data.length == 16 || (int)Util.getLong(payload, 0, 2) == -1 && (payload[0] & 0xFF) == 0xFF;
                if (!noData) {
                    int id = (int)Util.getLong(payload, 0, 2);
                    int year = Util.bcdToInt(payload[2]) + 2000;
                    int month = Util.bcdToInt(payload[3]);
                    int day = Util.bcdToInt(payload[4]);
                    int hour = Util.bcdToInt(payload[5]);
                    int minute = Util.bcdToInt(payload[6]);
                    int second = Util.bcdToInt(payload[7]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day, hour, minute, second);
                    Date datetime = calendar.getTime();
                    int hrv = payload[8] & 0xFF;
                    // Unlike 0x56, stress here sits directly after HRV, at payload[9].
                    int stress = payload[9] & 0xff;
                    parsedData.put(BLE_PARSER_DATA_ID_KEY, id);
                    parsedData.put(BLE_PARSER_DATE_KEY, datetime);
                    parsedData.put(BLE_PARSER_HRV_KEY, hrv);
                    parsedData.put(BLE_PARSER_STRESS_KEY, stress);
                }
                notifyParseResult(manager, true, responseIdentifier, parsedData, noData);
                break;
            case 0x60: // spo2 session
                noData = data.length == 16 || (int)Util.getLong(payload, 0, 2) == -1 && (payload[0] & 0xFF) == 0xFF;
                if (!noData) {
                    int id = (int)Util.getLong(payload, 0, 2);
                    int year = Util.bcdToInt(payload[2]) + 2000;
                    int month = Util.bcdToInt(payload[3]);
                    int day = Util.bcdToInt(payload[4]);
                    int hour = Util.bcdToInt(payload[5]);
                    int minute = Util.bcdToInt(payload[6]);
                    int second = Util.bcdToInt(payload[7]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day, hour, minute, second);
                    Date datetime = calendar.getTime();
                    // One unsigned byte at index 8 holds the SpO2 value.
                    int spo2 = payload[8] & 0xFF;
                    parsedData.put(BLE_PARSER_DATA_ID_KEY, id);
                    parsedData.put(BLE_PARSER_DATE_KEY, datetime);
                    parsedData.put(BLE_PARSER_SPO2_KEY, spo2);
                }
                notifyParseResult(manager, true, responseIdentifier, parsedData, noData);
                break;
            case 0x13: // battery level
                // Masking with 0xFF makes the byte unsigned, so 0xC8 stores 200 rather than -56.
                int batteryLevel = payload[0] & 0xFF;
                parsedData.put(BLE_PARSER_BATTERY_LEVEL_KEY, batteryLevel);
                notifyParseResult(manager, true, responseIdentifier, parsedData, true);
                break;
            case 0x16: // command sent by the band
                int command = payload[0] & 0xFF;
                // payload[0] is stored as the command code. answerCall is true only when
                // payload[2] is zero, and payload[1] is not read.
                boolean answerCall = (payload[2] & 0xFF) == 0x0;
                parsedData.put(BLE_PARSER_COMMAND_TYPE, command);
                parsedData.put(BLE_PARSER_ANSWER_CALL, answerCall);
                notifyParseResult(manager, true, responseIdentifier, parsedData, true);
                break;
            // The identifier parameter is a signed byte, and 0x91 is above 127, so the label needs
            // a byte cast to compile and to match. The & 0xFF followed by the cast back to byte
            // returns the original signed byte, so these values are stored boxed as Byte, not
            // Integer. payload[2] is skipped.
            case (byte) 0x91: // resource response
                byte cmdType = (byte) (payload[0] & 0xFF);
                byte updatedIndex = (byte) (payload[1] & 0xFF);
                byte responseStatus = (byte) (payload[3] & 0xFF);
                parsedData.put(BLE_PARSER_RESOURCE_COMMAND_TYPE, cmdType);
                parsedData.put(BLE_PARSER_RESOURCE_UPDATED_INDEX, updatedIndex);
                parsedData.put(BLE_PARSER_RESOURCE_RESPONSE_STATUS, responseStatus);
                notifyParseResult(manager, true, responseIdentifier, parsedData, true);
                break;
            case (byte) 0x90: // general response
                // Same Byte-typed storage as 0x91. It shares the command-type and status keys, so
                // the two replies can only be told apart by the response identifier passed to the
                // manager.
                byte getCommand = (byte) (payload[0] & 0xFF);
                byte status = (byte) (payload[1] & 0xFF);
                parsedData.put(BLE_PARSER_RESOURCE_COMMAND_TYPE, getCommand);
                parsedData.put(BLE_PARSER_RESOURCE_RESPONSE_STATUS, status);
                notifyParseResult(manager, true, responseIdentifier, parsedData, true);
                break;
            case 0x41: // time sync
                // At least eight payload bytes are required, which keeps payload[7] in range. A
                // shorter payload sets isParsed to false, so notifyParseResult throws.
                boolean successSync = payload.length >= 8;
                if (successSync) {
                    Date bandDate = Util.bcdToDate(payload);
                    // If Util.bcdToDate returns null, the date key is left out but the packet
                    // length is still stored and the result still counts as parsed.
                    if (bandDate != null) {
                        parsedData.put(BLE_PARSER_DATE_KEY, bandDate);
                    }
                    int pMaxLength = ((int)payload[7] & 0xFF) & 0xFF;
                    parsedData.put(BLE_PARSER_PACKET_MAX_LENGTH, pMaxLength);
                }
                notifyParseResult(manager, successSync, responseIdentifier, parsedData, true);
                break;
            default:
                // Unknown identifiers are not reported to the manager and throw nothing; the false
                // return is the only signal to the caller.
                isHandled = false;
                break;
        }
        return isHandled;
    }
}
