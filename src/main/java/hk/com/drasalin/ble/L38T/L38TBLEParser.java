/*
 * Decodes L38T BLE response packets into key/value maps and hands each result to the BLE manager.
 * parseData first strips the packet's first and last byte with getPayload and reads the identifier
 * and action bytes. It then picks a decoder by the type the caller passes in, reading multi-byte
 * fields little-endian through getLong. Each known type ends in notifyParseResult, which forwards
 * the map to the manager's didParseData or throws ParseException when decoding failed. Map keys
 * are the keyGenerator constants, and the only shared state is the lazily created singleton.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class to parse BLE data
 *
 */
public class L38TBLEParser {
    /* BLE Parser Tag */
    protected static final String TAG = "L38TBLEParser";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static L38TBLEParser instance = null;

    /**
     * The outer null check skips locking once the instance exists. The check repeated inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static L38TBLEParser getInstance() {
        if (instance == null) {
            synchronized (L38TBLEParser.class) {
                if (instance == null)
                    instance = new L38TBLEParser();
            }
        }
        return instance;
    }

    /**
     * Wraps a name with a fixed prefix and suffix, so "Steps" becomes "BLEParserStepskey". The
     * constants below are built from it when the class is initialised.
     */
    public static String keyGenerator(String key) {
        return "BLEParser" + key + "key";
    }

    /* BLE Parser Key */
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
    public static final String BLE_PARSER_HEARTRATE_KEY = keyGenerator("HeartRate");
    public static final String BLE_PARSER_DATA_COUNT_KEY = keyGenerator("DataCount");
    public static final String BLE_PARSER_HEARTRATE_DATA_COUNT_KEY = keyGenerator("HeartrateDataCount");
    public static final String BLE_PARSER_SLEEP_STATUS_KEY = keyGenerator("SleepStatus");


    /**
     * Reads an unsigned little-endian integer of 2 or 4 bytes. It returns -1 when the range runs
     * past the array or the length is anything else. Valid results are never negative, so -1
     * cannot clash with real data. For example, bytes {0x34, 0x12} at start 0 with length 2: i=2
     * gives 0x12, then i=1 gives (0x12<<8)+0x34 = 0x1234 = 4660.
     */
    public long getLong(byte[] bytes, int start, int length) {
        if (bytes.length < start + length || (length != 2 && length != 4)) {
            return -1;
        }
        long result = 0;
        for (int i = length; i > 0; i--) {
            // Masking with 0xFF stops sign extension, so a byte 0x80 adds 128 rather than -128.
            long aByte = (bytes[start + i - 1] & 0xFF);
            result = (result << 8) + aByte;
        }
        return result;
    }

    /**
     * Drops the first and last byte of the packet, so a 10-byte packet yields the 8 bytes at
     * indices 1 to 8. Input shorter than 2 bytes makes copyOfRange throw IllegalArgumentException.
     */
    public byte[] getPayload(byte[] value) {
        return Arrays.copyOfRange(value, 1, value.length - 1);
    }

    /**
     * Pass a parse result to the BLE Manager.
     *
     * @param bleManager The BLE Manager
     * @param status     Whether the data was parsed successfully
     * @param type       The data type
     * @param object     The parsed values
     * @param isComplete Whether this is the last packet of the data
     * @throws ParseException Thrown if the data could not be parsed
     */
    public void notifyParseResult(@NonNull L38TBLEManager bleManager, boolean status, int type, @NonNull Map<String, Object> object, boolean isComplete) throws ParseException {
        // A false status becomes an exception, so the manager only ever receives maps from
        // successful decodes.
        if (status) {
            bleManager.didParseData(type, object, isComplete);
        } else
            throw new ParseException(type, "Fail to parse data.");
    }

    /**
     * Returns false, without notifying, only when the type is unknown. Otherwise it notifies the
     * manager and returns true, or throws ParseException. The type comes from the caller, not from
     * the packet. The payload needs at least 2 bytes for the reads below, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public boolean parseData(@NonNull L38TBLEManager bleManager, int type, byte[] value) throws ParseException {
        boolean status = false;
        byte[] payload = getPayload(value);
        int responseIdentifier = payload[0] & 0xFF;
        int action = payload[1] & 0xFF;
        String returnString = "";
        Map<String, Object> object = new HashMap<>();
        boolean isComplete = false;
        returnString = "parseData payload: " + Util.bytesToHex(payload) + " responseIdentifier: " + responseIdentifier + " action: " + action;

        switch (type) {
            /* Firmware version */
            case 3: {
                // Action 128 carries data. In the streamed types, 129 marks the end. Any other
                // action leaves status false and ends in ParseException.
                if (action == 128) {
                    // Byte 4 is a success flag. The version text runs from byte 5 to the end and
                    // is decoded with the platform default charset.
                    int success = payload[4] & 0xFF;
                    if (success == 1) {
                        byte[] version = Arrays.copyOfRange(payload, 5, payload.length);
                        String softwareVersion = new String(version);
                        returnString = "did parse softwareVersion:" + softwareVersion;
                        object.put(BLE_PARSER_SOFTWARE_VERSION_KEY, softwareVersion);
                        status = true;
                    }
                }
                /* Notify BLE Manager SDK */
                notifyParseResult(bleManager, status, type, object, true);
                break;
            }

            /* Device id */
            case 2: {
                if (action == 128) {
                    // The device id text starts at byte 4, and unlike the firmware version it is
                    // not gated by a success flag.
                    byte[] deviceIdBytes = Arrays.copyOfRange(payload, 4, payload.length);
                    String deviceId = new String(deviceIdBytes);
                    returnString = "did parse deviceId:" + deviceId;
                    object.put(BLE_PARSER_DEVICE_ID_KEY, deviceId);
                    status = true;
                }
                /* Notify BLE Manager SDK */
                notifyParseResult(bleManager, status, type, object, true);
                break;
            }

            /* Sports data */
            case 84: {
                // Layout: index at bytes 4-5, time in seconds at 6-9, steps at 10-13, calorie at
                // 14-17, distance at 18-21, duration at 22-25. A payload shorter than 26 bytes
                // throws nothing here; the fields past the end come back as -1.
                if (action == 128) {
                    int sportsIndex = (int) getLong(payload, 4, 2);
                    long sportsUnixTime = getLong(payload, 6, 4);
                    // Seconds are scaled to milliseconds before DateUtil.getRealTimestamp. A time
                    // that read as -1 becomes -1000.
                    Date date = new Date(DateUtil.getRealTimestamp(sportsUnixTime * 1000));
                    int steps = (int) getLong(payload, 10, 4);
                    int calorie = (int) getLong(payload, 14, 4);
                    int distance = (int) getLong(payload, 18, 4);
                    int sportDuration = (int) getLong(payload, 22, 4);
                    returnString = "did parse sports data index:" + sportsIndex + " date:" + date + " steps:" + steps + " calorie:" + calorie + " distance:" + distance + " duration:" + sportDuration;
                    // The sports type is fixed at 1 and energy at 0 for every record.
                    object.put(BLE_PARSER_SPORTS_TYPE_KEY, 1);
                    object.put(BLE_PARSER_DATE_KEY, date);
                    object.put(BLE_PARSER_STEPS_KEY, steps);
                    object.put(BLE_PARSER_ENERGY_KEY, 0);
                    // Calorie is divided by 1000 as a float, so a raw 2500 becomes 2.5.
                    object.put(BLE_PARSER_CALORIE_KEY, (float) calorie / 1000);
                    status = true;
                } else if (action == 129) {
                    // The end marker sends an empty map with isComplete true, which closes the
                    // record stream.
                    isComplete = true;
                    status = true;
                }
                /* Notify BLE Manager SDK */
                notifyParseResult(bleManager, status, type, object, isComplete);
                break;
            }

            /* Daily activity */
            case 87: {
                // Steps are at bytes 4-7 and calorie at 8-11. The summary is a single packet, so
                // it is always reported as complete.
                if (action == 128) {
                    int dailySteps = (int) getLong(payload, 4, 4);
                    int dailyCalorie = (int) getLong(payload, 8, 4);

                    returnString = "did parse daily sports data - dailySteps:" + dailySteps + " dailyCalorie:" + dailyCalorie;
                    object.put(BLE_PARSER_ENERGY_KEY, 0);
                    object.put(BLE_PARSER_CALORIE_KEY, (float) dailyCalorie / 1000);
                    object.put(BLE_PARSER_STEPS_KEY, dailySteps);
                    object.put(BLE_PARSER_TARGET_ENERGY_KEY, 0);
                    status = true;

                }
                /* Notify BLE Manager SDK */
                notifyParseResult(bleManager, status, type, object, true);
                break;
            }

            /* Sleep data */
            case 86: {
                // Index is at bytes 4-5, time at 6-9 and the type at byte 10. Byte 10 is read by
                // direct indexing, so a short payload throws ArrayIndexOutOfBoundsException
                // instead of yielding -1.
                if (action == 128) {
                    int sleepIndex = (int) getLong(payload, 4, 2);
                    long sleepUnixTime = getLong(payload, 6, 4);
                    Date date = new Date(DateUtil.getRealTimestamp(sleepUnixTime * 1000));
                    int sleepType = payload[10] & 0xFF;
                    returnString = "did parse sleep data - index:" + sleepIndex + " date:" + date + " type:" + sleepType;
                    object.put(BLE_PARSER_SLEEP_TYPE_KEY, sleepType);
                    object.put(BLE_PARSER_DATE_KEY, date);
                    object.put(BLE_PARSER_IS_SLEEP_RECORD_KEY, true);
                    status = true;
                } else if (action == 129) {
                    isComplete = true;
                    status = true;
                }
                /* Notify BLe Manager SDK */
                notifyParseResult(bleManager, status, type, object, isComplete);
                break;
            }

            /* Heart rate data */
            case 91: {
                if (action == 128) {
                    // Heart rate fields sit one byte later than sports and sleep: index at 5-6,
                    // time at 7-10 and the rate at byte 11.
                    int heartrateIndex = (int) getLong(payload, 5, 2);
                    long unixTime = getLong(payload, 7, 4);
                    Date date = new Date(DateUtil.getRealTimestamp(unixTime * 1000));
                    int heartRate = payload[11] & 0xFF;
                    returnString = "did parse heartrate data - index:" + heartrateIndex + " date:" + date + " heartrate:" + heartRate;
                    object.put(BLE_PARSER_HEARTRATE_KEY, heartRate);
                    object.put(BLE_PARSER_DATE_KEY, date);
                    status = true;
                } else if (action == 129) {
                    isComplete = true;
                    status = true;
                }
                /* Notify BLe Manager SDK */
                notifyParseResult(bleManager, status, type, object, isComplete);
                break;
            }

            /* Heart rate count */
            case 89: {
                if (action == 128) {
                    // The count is an unsigned 2-byte value at bytes 4-5, from 0 to 65535.
                    int heartrateCount = (int) getLong(payload, 4, 2);

                    returnString = "did parse heartrate count:" + heartrateCount;
                    object.put(BLE_PARSER_HEARTRATE_DATA_COUNT_KEY, heartrateCount);
                    status = true;
                }
                /* Notify BLe Manager SDK */
                notifyParseResult(bleManager, status, type, object, true);
                break;
            }

            /* Sports or sleep data count */
            case 82: {
                if (action == 128) {
                    // Type 0 is labelled sports and any other value sleep, but only in the text.
                    // The map holds just the count and does not say which kind it was.
                    int dataType = payload[4] & 0xFF;
                    int dataCount = (int) getLong(payload, 5, 2);

                    returnString = "did parse " + ((dataType == 0) ? "sports" : "sleep") + " data count : " + dataCount;
                    object.put(BLE_PARSER_DATA_COUNT_KEY, dataCount);
                    status = true;
                }
                /* Notify BLe Manager SDK */
                notifyParseResult(bleManager, status, type, object, true);
                break;
            }

            /* Sleep mode */
            case 81: {
                if (action == 128) {
                    boolean sleepMode;
                    // The signed byte is compared with 1, so only exactly 1 means sleep mode and
                    // every other value, including 0xFF, gives false.
                    sleepMode = payload[4] == 1;
                    object.put(BLE_PARSER_SLEEP_STATUS_KEY, sleepMode);
                    returnString = "did parse sleep mode:" + sleepMode;

                    status = true;
                }
                /* Notify BLe Manager SDK */
                notifyParseResult(bleManager, status, type, object, true);
                break;
            }

            /* Battery level */
            case 8: {
                if (action == 128) {
                    int batteryLevel = payload[4];
                    // After masking, the value lies in 0 to 255, so only the upper bound of 100
                    // can change it. A raw 150 becomes 100, while 57 stays 57.
                    batteryLevel = Math.max(0, Math.min(100, batteryLevel & 0xFF));

                    returnString = "did parse battery level: " + batteryLevel;
                    object.put(BLE_PARSER_BATTERY_LEVEL_KEY, batteryLevel);
                    status = true;
                }
                /* Notify BLE Manager SDK */
                notifyParseResult(bleManager, status, type, object, true);
                break;
            }

            // An unknown type is not an error: the manager is not called and no exception is
            // thrown.
            default:
                return false;
        }
        return true;
    }

    /**
     * Byte Parse Exception
     */
    public static class ParseException extends Exception {
        /**
         * Thrown by notifyParseResult with the message "Fail to parse data." whenever a decoder
         * sets no success status.
         */
        public ParseException(int command, String misc) {
            super(misc);
        }
    }

}
