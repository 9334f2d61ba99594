/*
 * Decodes response frames from the band into a map of named values and hands that map to an
 * L28CBLEManager. parseData checks the frame length, strips the framing with getPayload, then
 * picks a field layout from the command byte and the first payload byte, the response identifier.
 * Multi-byte fields are read little-endian. Each command case ends in notifyParseResult, which
 * either forwards the map to the manager's didParseData or throws ParseException when no layout
 * matched. The didParseFullData flag is false for frames holding one sports record, one sleep
 * record or the sleep summary, and true for the rest.
 */
package hk.com.drasalin.ble.L28C;

import androidx.annotation.NonNull;

import hk.com.drasalin.utils.DateUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class L28CBLEParser {
    private static final String TAG = L28CBLEParser.class.getSimpleName();

    /**
     * Wraps the name so that "Steps" becomes "BLEParserStepskey".
     */
    private static String keyGenerator(String key) {
        return "BLEParser" + key + "key";
    }

    /**
     * Values under these keys have fixed types: String for device id and software version, Float
     * for calorie, Date for date, Boolean for the sleep-record flag, and Integer for the others.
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

    // Strips the two header bytes and the trailing end byte
    private static byte[] getPayload(final byte[] bytes) {
        return Arrays.copyOfRange(bytes, 2, bytes.length - 1);
    }

    /**
     * Applied first to the whole frame and then to the payload, so each layout's minimum on the
     * payload counts the identifier byte at index 0.
     */
    private static void checkLength(final byte[] data, int minLength, int commandByte) throws ParseException {
        if (data == null || data.length < minLength) {
            throw new ParseException(commandByte, "Fail to parse data.");
        }
    }

    public static class ParseException extends Exception {
        public ParseException(int errorCode, String description) {
            super(description);
        }
    }

    /**
     * Turns an unmatched identifier into a ParseException; otherwise the manager receives the
     * command byte, the filled map and the didParseFullData flag.
     */
    public static void notifyParseResult(@NonNull final L28CBLEManager manager, boolean didParseData, int commandByte, @NonNull final Map<String, Object> parseResult, boolean didParseFullData) throws ParseException {
        if (!didParseData) {
            throw new ParseException(commandByte, "Fail to parse data.");
        }

        manager.didParseData(commandByte, parseResult, didParseFullData);
    }

    public static boolean parseData(@NonNull final L28CBLEManager manager, int commandByte, byte[] bytes) throws ParseException {
        // Four bytes is the smallest frame that still leaves one payload byte once the two header
        // bytes and the end byte are removed, so payloadData[0] below always exists.
        checkLength(bytes, 4, commandByte);
        byte[] payloadData = getPayload(bytes);
        byte responseIdentifier = payloadData[0];

        Map<String, Object> map = new HashMap<>();
        boolean didParseFullData = true;
        boolean didParseData = false;

        switch (commandByte) {
            case 3: { // device id / software version
                if (responseIdentifier == 4) {
                    didParseData = true;
                    // Takes payload bytes 1 to 20 and decodes them with the platform default
                    // charset; Arrays.copyOfRange pads with zero bytes when the payload is
                    // shorter.
                    byte[] deviceIdByte = Arrays.copyOfRange(payloadData, 1, 21);
                    String deviceId = new String(deviceIdByte);
                    map.put(BLE_PARSER_DEVICE_ID_KEY, deviceId);
                } else if (responseIdentifier == 9) {
                    checkLength(payloadData, 3, commandByte);
                    didParseData = true;
                    // Joins the two signed byte values with a dot, so bytes 1 and 12 give "1.12".
                    String softwareVersion = payloadData[1] + "." + payloadData[2];
                    map.put(BLE_PARSER_SOFTWARE_VERSION_KEY, softwareVersion);
                }
                notifyParseResult(manager, didParseData, commandByte, map, didParseFullData);
                break;
            }

            case 15: { // battery level
                if (responseIdentifier == 0) {
                    checkLength(payloadData, 2, commandByte);
                    didParseData = true;
                    // The raw byte is read unsigned and counts steps of five percent, then clamped
                    // to 0..100: a raw 18 gives 90, while a raw 25 gives 125 and is reported as
                    // 100.
                    float batteryLevel = payloadData[1] & 0xFF;
                    batteryLevel = batteryLevel * 5.0F;
                    batteryLevel = Math.max(0, batteryLevel);
                    batteryLevel = Math.min(100, batteryLevel);

                    map.put(BLE_PARSER_BATTERY_LEVEL_KEY, (int) batteryLevel);
                }
                notifyParseResult(manager, didParseData, commandByte, map, didParseFullData);
                break;
            }

            case 27: { // daily sports data
                if (responseIdentifier == 15) {
                    // Sixteen bytes follow the identifier: 32-bit values for energy, calorie,
                    // steps and target energy, in that order; for example, bytes 0x10, 0x27, 0x00,
                    // 0x00 give 10000.
                    checkLength(payloadData, 17, commandByte);
                    didParseData = true;
                    int energy = (payloadData[1] & 0xFF) + ((payloadData[2] & 0xFF) << 8) + ((payloadData[3] & 0xFF) << 16) + ((payloadData[4] & 0xFF) << 24);
                    int calorie = (payloadData[5] & 0xFF) + ((payloadData[6] & 0xFF) << 8) + ((payloadData[7] & 0xFF) << 16) + ((payloadData[8] & 0xFF) << 24);
                    int steps = (payloadData[9] & 0xFF) + ((payloadData[10] & 0xFF) << 8) + ((payloadData[11] & 0xFF) << 16) + ((payloadData[12] & 0xFF) << 24);
                    int targetEnergy = (payloadData[13] & 0xFF) + ((payloadData[14] & 0xFF) << 8) + ((payloadData[15] & 0xFF) << 16) + ((payloadData[16] & 0xFF) << 24);

                    map.put(BLE_PARSER_ENERGY_KEY, energy);
                    // Calorie is stored as a Float here without the division by 1000 used for
                    // sports records.
                    map.put(BLE_PARSER_CALORIE_KEY, (float) calorie);
                    map.put(BLE_PARSER_STEPS_KEY, steps);
                    map.put(BLE_PARSER_TARGET_ENERGY_KEY, targetEnergy);
                }

                notifyParseResult(manager, didParseData, commandByte, map, didParseFullData);
                break;
            }

            case 6: { // sports data records
                if (responseIdentifier == 5) {
                    checkLength(payloadData, 18, commandByte);
                    final int sportData = payloadData[1] & 0xFF;
                    // Clears the top bit so only the remaining bits form the sports type; 0x83
                    // becomes 3.
                    final int sportsType = sportData & ~0x80;
                    // Device time is in seconds and is multiplied by 1000 into milliseconds before
                    // it passes through DateUtil.getRealTimestamp.
                    final long timestamp = (payloadData[2] & 0xFF) + ((payloadData[3] & 0xFF) << 8) + ((payloadData[4] & 0xFF) << 16) + ((payloadData[5] & 0xFF) << 24);
                    final Date date = new Date(DateUtil.getRealTimestamp(timestamp * 1000));
                    // In the record, steps sit at bytes 6..9, energy at 10..13 and calorie at
                    // 14..17, although these lines read calorie before energy.
                    final int steps = (payloadData[6] & 0xFF) + ((payloadData[7] & 0xFF) << 8) + ((payloadData[8] & 0xFF) << 16) + ((payloadData[9] & 0xFF) << 24);
                    final int calorie = (payloadData[14] & 0xFF) + ((payloadData[15] & 0xFF) << 8) + ((payloadData[16] & 0xFF) << 16) + ((payloadData[17] & 0xFF) << 24);
                    final int energy = (payloadData[10] & 0xFF) + ((payloadData[11] & 0xFF) << 8) + ((payloadData[12] & 0xFF) << 16) + ((payloadData[13] & 0xFF) << 24);
                    map.put(BLE_PARSER_SPORTS_TYPE_KEY, sportsType);
                    map.put(BLE_PARSER_DATE_KEY, date);
                    map.put(BLE_PARSER_STEPS_KEY, steps);
                    map.put(BLE_PARSER_ENERGY_KEY, energy);
                    // Float division, so a raw 52300 is reported as 52.3.
                    map.put(BLE_PARSER_CALORIE_KEY, (float) calorie / 1000);
                    didParseFullData = false;
                }

                // Always passes true, so a frame with any other identifier is forwarded with an
                // empty map and didParseFullData true instead of raising ParseException.
                notifyParseResult(manager, true, commandByte, map, didParseFullData);
                break;
            }

            case 49: { // sleep data records
                if (responseIdentifier == 19) {
                    // Needs a one-byte sleep type and a 32-bit time in seconds after the
                    // identifier; the time becomes a Date the same way as for sports records.
                    checkLength(payloadData, 6, commandByte);
                    final int qualitySleepType = payloadData[1] & 0xFF;
                    final long timestamp = (payloadData[2] & 0xFF) + ((payloadData[3] & 0xFF) << 8) + ((payloadData[4] & 0xFF) << 16) + ((payloadData[5] & 0xFF) << 24);
                    final Date date = new Date(DateUtil.getRealTimestamp(timestamp * 1000));
                    map.put(BLE_PARSER_SLEEP_TYPE_KEY, qualitySleepType);
                    map.put(BLE_PARSER_DATE_KEY, date);
                    map.put(BLE_PARSER_IS_SLEEP_RECORD_KEY, true);
                    didParseFullData = false;
                    didParseData = true;
                } else if (responseIdentifier == 1) {
                    didParseData = true;
                } else if (responseIdentifier == 20) {
                    // Needs a one-byte quality and six 16-bit little-endian values after the
                    // identifier; bytes 0x1E, 0x01, for instance, give 286.
                    checkLength(payloadData, 14, commandByte);
                    final int sleepQuality = payloadData[1] & 0xFF;
                    final int goToSleepDuration = (payloadData[2] & 0xFF) + ((payloadData[3] & 0xFF) << 8);
                    final int wakeDuration = (payloadData[4] & 0xFF) + ((payloadData[5] & 0xFF) << 8);
                    final int shallowSleepDuration = (payloadData[6] & 0xFF) + ((payloadData[7] & 0xFF) << 8);
                    final int deepSleepDuration = (payloadData[8] & 0xFF) + ((payloadData[9] & 0xFF) << 8);
                    final int awakeCount = (payloadData[10] & 0xFF) + ((payloadData[11] & 0xFF) << 8);
                    final int totalTime = (payloadData[12] & 0xFF) + ((payloadData[13] & 0xFF) << 8);
                    map.put(BLE_PARSER_SLEEP_QUALITY_KEY, sleepQuality);
                    map.put(BLE_PARSER_GO_TO_SLEEP_DURATION_KEY, goToSleepDuration);
                    map.put(BLE_PARSER_WAKE_DURATION_KEY, wakeDuration);
                    map.put(BLE_PARSER_SHALLOW_SLEEP_DURATION_KEY, shallowSleepDuration);
                    map.put(BLE_PARSER_DEEP_SLEEP_DURATION_KEY, deepSleepDuration);
                    map.put(BLE_PARSER_AWAKE_COUNT_KEY, awakeCount);
                    map.put(BLE_PARSER_TOTAL_TIME_KEY, totalTime);
                    // The sleep-record flag tells consumers which shape the map holds: true for
                    // the identifier 19 record, false for this summary.
                    map.put(BLE_PARSER_IS_SLEEP_RECORD_KEY, false);
                    didParseFullData = false;
                    didParseData = true;
                }

                notifyParseResult(manager, didParseData, commandByte, map, didParseFullData);
                break;
            }

            case 48: { // sports / sleep data count
                // Both identifiers carry the same layout, a 32-bit count in payload bytes 1..4.
                if (responseIdentifier == 18 || responseIdentifier == 21) {
                    checkLength(payloadData, 5, commandByte);
                    didParseData = true;
                    int dataCount = (payloadData[1] & 0xFF) + ((payloadData[2] & 0xFF) << 8) + ((payloadData[3] & 0xFF) << 16) + ((payloadData[4] & 0xFF) << 24);
                    map.put(BLE_PARSER_DATA_COUNT_KEY, dataCount);
                }

                notifyParseResult(manager, didParseData, commandByte, map, true);
                break;
            }

            // Unknown commands never reach the manager; the caller sees only the false return.
            default: return false;
        }

        return true;
    }
}
