/*
 * Decodes response frames from a BLE device into key/value maps and hands them to an
 * L28HBLEManager. parseData checks the frame length, removes the two leading bytes and the final
 * byte, then switches on the caller's type code and on the payload's first byte, the response
 * identifier. Multi-byte fields are read little-endian into ints. Each recognised type ends in
 * notifyParseResult, which throws when parsing failed and otherwise calls manager.didParseData
 * with the map and a didEnd flag that marks whether more records will follow.
 */
package hk.com.drasalin.ble.L28H;

import androidx.annotation.NonNull;

import hk.com.drasalin.utils.DateUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class L28HBLEParser {
    private static final String TAG = "L28HBLEParser";

    /**
     * Each map key is "BLEParser" + name + "key", so this key is "BLEParserBatteryLevelkey".
     * Consumers must read values with these constants, not with the bare names.
     */
    public static final String BLE_PARSER_BATTERY_LEVEL_KEY = keyGenerator("BatteryLevel");

    public static final String BLE_PARSER_DEVICE_ID_KEY = keyGenerator("DeviceId");
    public static final String BLE_PARSER_SOFTWARE_VERSION_KEY = keyGenerator("SoftwareVersion");
    public static final String BLE_PARSER_SPORTS_TYPE_KEY = keyGenerator("SportsType");
    public static final String BLE_PARSER_DATE_KEY = keyGenerator("Date");
    public static final String BLE_PARSER_STEPS_KEY = keyGenerator("Steps");
    public static final String BLE_PARSER_CALORIE_KEY = keyGenerator("Calorie");
    public static final String BLE_PARSER_ENERGY_KEY = keyGenerator("Energy");
    public static final String BLE_PARSER_TARGET_ENERGY_KEY = keyGenerator("TargetEnergy");
    public static final String BLE_PARSER_IS_SLEEP_RECORD_KEY = keyGenerator("SleepRecord");
    public static final String BLE_PARSER_SLEEP_TYPE_KEY = keyGenerator("SleepType");
    public static final String BLE_PARSER_SLEEP_PERIOD_KEY = keyGenerator("SleepPeriod");
    public static final String BLE_PARSER_SLEEP_QUALITY_KEY = keyGenerator("SleepQuality");
    public static final String BLE_PARSER_GO_TO_SLEEP_DURATION_KEY = keyGenerator("SleepDuration");
    public static final String BLE_PARSER_WAKE_DURATION_KEY = keyGenerator("WakeDuration");
    public static final String BLE_PARSER_SHALLOW_SLEEP_DURATION_KEY = keyGenerator("ShallowSleepDuration");
    public static final String BLE_PARSER_DEEP_SLEEP_DURATION_KEY = keyGenerator("DeepSleepDuration");
    public static final String BLE_PARSER_AWAKE_COUNT_KEY = keyGenerator("AwakeCount");
    public static final String BLE_PARSER_TOTAL_TIME_KEY = keyGenerator("TotalTime");
    public static final String BLE_PARSER_DATA_COUNT_KEY = keyGenerator("DataCount");
    public static final String BLE_PARSER_SLEEP_STATUS_KEY = keyGenerator("SleepStatus");

    /**
     * Keeps bytes 2 through length-2 of the frame. For a 6-byte frame the payload is bytes 2, 3
     * and 4. parseData rejects frames under 4 bytes first, so the payload always has at least
     * payload[0].
     */
    private static byte[] getPayload(byte[] data) {
        return Arrays.copyOfRange(data, 2, data.length - 1);
    }

    /**
     * The length passed is one more than the highest payload index the caller reads next. A
     * shorter payload throws instead of raising ArrayIndexOutOfBoundsException.
     */
    private static void requireLength(byte[] payload, int length, int type) throws ParseException {
        if (payload.length < length) {
            throw new ParseException(type, "Fail to parse data.");
        }
    }

    private static String keyGenerator(String key) {
        return "BLEParser" + key + "key";
    }

    /**
     * Returns false only for a type code it does not handle, and then the manager is not called.
     * Every handled type returns true or throws ParseException.
     */
    public static boolean parseData(@NonNull L28HBLEManager manager, int type, byte[] data) throws ParseException {
        if (data == null || data.length < 4) {
            throw new ParseException(type, "Fail to parse data.");
        }
        byte[] payload = getPayload(data);
        byte responseIdentifier = payload[0];

        boolean didParse = true;
        boolean didEnd = true;

        Map<String, Object> parsedData = new HashMap<>();

        switch (type) {
            case 15:
                // electricity power level request, responseIdentifier: 0
                if (responseIdentifier == 0) {
                    requireLength(payload, 2, type);
                    // Unsigned raw byte times 5, clamped to 0..100. Raw 19 gives 95, and raw 30
                    // gives 150, which is stored as 100.
                    float batteryLevel = payload[1] & 0xFF;
                    batteryLevel = batteryLevel * 5f;
                    batteryLevel = Math.max((float) 0.0, batteryLevel);
                    batteryLevel = Math.min((float) 100.0, batteryLevel);
                    parsedData.put(BLE_PARSER_BATTERY_LEVEL_KEY, (int) batteryLevel);
                } else {
                    didParse = false;
                }
                notifyParseResult(manager, didParse, type, parsedData, true);
                break;
            case 3:
                // responseIdentifier: 4: device id, 9: software version
                if (responseIdentifier == 4) {
                    // No length check here. Arrays.copyOfRange pads with zero bytes when the
                    // payload has fewer than 21 bytes, so the string then ends in NUL characters.
                    // The platform default charset decodes it.
                    byte[] deviceIdBytes = Arrays.copyOfRange(payload, 1, 21);
                    String deviceId = new String(deviceIdBytes);
                    parsedData.put(BLE_PARSER_DEVICE_ID_KEY, deviceId);
                } else if (responseIdentifier == 9) {
                    requireLength(payload, 3, type);
                    // Bytes are read signed. Bytes 1 and 5 give "1.5", and a byte above 0x7F shows
                    // as a negative number.
                    String bigVersion = payload[1] + "";
                    String smallVersion = payload[2] + "";
                    String softwareVersion = bigVersion + "." + smallVersion;
                    parsedData.put(BLE_PARSER_SOFTWARE_VERSION_KEY, softwareVersion);
                } else {
                    didParse = false;
                }
                notifyParseResult(manager, didParse, type, parsedData, true);
                break;
            case 27:
                // responseIdentifier: 0xF: daily sports data
                if (responseIdentifier == 0xF) {
                    requireLength(payload, 17, type);
                    // Little-endian: payload[1] is the low byte. Bytes 10 27 00 00 (hex) give
                    // 0x2710 = 10000. A top byte of 0x80 or more makes the int negative. The other
                    // three fields use the same layout.
                    int energy = (payload[4] & 0xFF) << 24;
                    energy += (payload[3] & 0xFF) << 16;
                    energy += (payload[2] & 0xFF) << 8;
                    energy += payload[1] & 0xFF;

                    int calories = (payload[8] & 0xFF) << 24;
                    calories += (payload[7] & 0xFF) << 16;
                    calories += (payload[6] & 0xFF) << 8;
                    calories += payload[5] & 0xFF;

                    int steps = (payload[12] & 0xFF) << 24;
                    steps += (payload[11] & 0xFF) << 16;
                    steps += (payload[10] & 0xFF) << 8;
                    steps += payload[9] & 0xFF;

                    int targetEnergy = (payload[16] & 0xFF) << 24;
                    targetEnergy += (payload[15] & 0xFF) << 16;
                    targetEnergy += (payload[14] & 0xFF) << 8;
                    targetEnergy += payload[13] & 0xFF;
                    parsedData.put(BLE_PARSER_ENERGY_KEY, energy);
                    // Calories are boxed as Float, while the other three are Integer, so readers
                    // must cast accordingly.
                    parsedData.put(BLE_PARSER_CALORIE_KEY, (float) calories);
                    parsedData.put(BLE_PARSER_STEPS_KEY, steps);
                    parsedData.put(BLE_PARSER_TARGET_ENERGY_KEY, targetEnergy);
                } else {
                    didParse = false;
                }
                notifyParseResult(manager, didParse, type, parsedData, true);
                break;
            case 6:
                // responseIdentifier: 5: downloaded sports data record; anything else ends the download
                if (responseIdentifier == 0x5) {
                    requireLength(payload, 14, type);
                    int sportsType = payload[1] & 0xFF;
                    // Clears bit 7, so raw 0x83 becomes 3.
                    sportsType = sportsType & ~0x80;

                    // The shifts run in int before widening to long, so a top byte of 0x80 or more
                    // gives a negative timestamp. The value is in seconds and is scaled by 1000 to
                    // milliseconds below.
                    long timestamp = (payload[5] & 0xFF) << 24;
                    timestamp += (payload[4] & 0xFF) << 16;
                    timestamp += (payload[3] & 0xFF) << 8;
                    timestamp += payload[2] & 0xFF;

                    Date date = new Date(DateUtil.getRealTimestamp(timestamp * 1000));

                    int steps = (payload[9] & 0xFF) << 24;
                    steps += (payload[8] & 0xFF) << 16;
                    steps += (payload[7] & 0xFF) << 8;
                    steps += payload[6] & 0xFF;

                    int calories = (payload[13] & 0xFF) << 24;
                    calories += (payload[12] & 0xFF) << 16;
                    calories += (payload[11] & 0xFF) << 8;
                    calories += payload[10] & 0xFF;

                    // Downloaded records carry no energy field, so 0 is always stored.
                    int energy = 0;
                    parsedData.put(BLE_PARSER_SPORTS_TYPE_KEY, sportsType);
                    parsedData.put(BLE_PARSER_DATE_KEY, date);
                    parsedData.put(BLE_PARSER_STEPS_KEY, steps);
                    parsedData.put(BLE_PARSER_ENERGY_KEY, energy);
                    // Raw calories are divided by 1000, so raw 2500 becomes 2.5f.
                    parsedData.put(BLE_PARSER_CALORIE_KEY, (float) calories / (float) 1000);
                    // Keeps the download open for further records.
                    didEnd = false;
                }
                // For this type didParse is always true. Any identifier other than 5 reports an
                // empty map with didEnd true, ending the download instead of throwing.
                notifyParseResult(manager, true, type, parsedData, didEnd);
                break;
            case 48:
                // responseIdentifier: 0x12, 0x15: sports / sleep data count
                if (responseIdentifier == 0x12 || responseIdentifier == 0x15) {
                    requireLength(payload, 5, type);
                    // The same 4-byte little-endian count is read for both identifiers, so the map
                    // does not say whether it counts sports or sleep records.
                    int dataCount = (payload[4] & 0xFF) << 24;
                    dataCount += (payload[3] & 0xFF) << 16;
                    dataCount += (payload[2] & 0xFF) << 8;
                    dataCount += payload[1] & 0xFF;
                    parsedData.put(BLE_PARSER_DATA_COUNT_KEY, dataCount);
                } else {
                    didParse = false;
                }
                notifyParseResult(manager, didParse, type, parsedData, true);
                break;
            case 54:
                // responseIdentifier: 0x1E: sleep status
                if (responseIdentifier == 0x1E) {
                    requireLength(payload, 2, type);
                    // Only the exact byte 1 counts as true. Any other value, including 2, is
                    // false.
                    boolean sleepStatus = payload[1] == 1;
                    parsedData.put(BLE_PARSER_SLEEP_STATUS_KEY, sleepStatus);
                } else {
                    didParse = false;
                }
                notifyParseResult(manager, didParse, type, parsedData, true);
                break;
            case 49:
                // responseIdentifier: 0x13: downloaded sleep data record, 0x1: last response
                if (responseIdentifier == 0x13) {
                    // Six bytes cover the type byte at index 1 and the timestamp at indices 2..5.
                    requireLength(payload, 6, type);
                    int sleepType = payload[1] & 0xFF;

                    long timestamp = (payload[5] & 0xFF) << 24;
                    timestamp += (payload[4] & 0xFF) << 16;
                    timestamp += (payload[3] & 0xFF) << 8;
                    timestamp += payload[2] & 0xFF;
                    Date date = new Date(DateUtil.getRealTimestamp(timestamp * 1000));//The unit of input date must be ms (1/1000 second).
                    parsedData.put(BLE_PARSER_SLEEP_TYPE_KEY, sleepType);
                    parsedData.put(BLE_PARSER_DATE_KEY, date);
                    // Marks the map as a sleep record. Records with type 49 carry this flag,
                    // unlike type 6 records.
                    parsedData.put(BLE_PARSER_IS_SLEEP_RECORD_KEY, true);
                    didEnd = false;
                } else if (responseIdentifier == 0x1) {
                    // last response of sleep data
                } else {
                    // notifyParseResult throws because didParse is false, so this didEnd value
                    // never reaches the manager.
                    didEnd = false;
                    didParse = false;
                }
                // For identifier 0x1 the map is empty and didEnd is still true, which closes the
                // sleep download.
                notifyParseResult(manager, didParse, type, parsedData, didEnd);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The manager is reached only after the failure check, so a failed parse never produces a
     * didParseData call.
     */
    public static void notifyParseResult(@NonNull L28HBLEManager manager, boolean didParse, int type, @NonNull Map<String, Object> parsedData, boolean didEnd) throws ParseException {
        if (!didParse) {
            throw new ParseException(type, "Fail to parse data.");
        }

        manager.didParseData(type, parsedData, didEnd);
    }

    public static class ParseException extends Exception {
        /**
         * The index argument is not stored. Only the message reaches Exception, so callers cannot
         * recover the type code from the exception.
         */
        public ParseException(int index, String str) {
            super(str);
        }
    }
}
