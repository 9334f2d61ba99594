/*
 * Decodes AM04 reply frames for sports sessions, screen brightness, screen sleep timer and the
 * automatic heart-rate measurement period, and passes every other type to the AM03 parser.
 * parseData reads the action byte, fills a result map under the keys declared here, and reports it
 * through notifyParseResult with a success flag and a completed flag. Sports-session records keep
 * completed false until the 0x81 frame, so a download yields one notification per record and then
 * a closing one. The manager reads these maps back by the same keys.
 */
package hk.com.drasalin.ble.AM04;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.AM03.AM03BLEParser;
import hk.com.drasalin.ble.L38T.L38TBLEManager;
import hk.com.drasalin.ble.L38T.L38TBLEParser;
import hk.com.drasalin.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AM04BLEParser extends AM03BLEParser {
    private static AM04BLEParser instance;

    public static AM04BLEParser getInstance() {
        if (instance == null) {
            synchronized (AM04BLEParser.class) {
                if (instance == null) {
                    instance = new AM04BLEParser();
                }
            }
        }
        return instance;
    }

    /**
     * Keys come from the shared key generator, so they follow the same scheme as the L38T step and
     * calorie keys used alongside them in one map.
     */
    public static final String BLE_PARSER_DATE_TIME_KEY = L38TBLEParser.keyGenerator("DateTime");
    public static final String BLE_PARSER_SCREEN_BRIGHTNESS_KEY = L38TBLEParser.keyGenerator("ScreenBrightness");
    public static final String BLE_PARSER_SCREEN_SLEEP_TIMER_KEY = L38TBLEParser.keyGenerator("ScreenSleepTimer");

    public static final String BLE_PARSER_SPORTS_SESSION_COUNT_KEY = L38TBLEParser.keyGenerator("SportsSessionCount");
    public static final String BLE_PARSER_DISTANCE_KEY = L38TBLEParser.keyGenerator("Distance");
    public static final String BLE_PARSER_DURATION_IN_MINUTES_KEY = L38TBLEParser.keyGenerator("Duration");
    public static final String BLE_PARSER_AVE_HEART_RATE_KEY = L38TBLEParser.keyGenerator("AverageHeartRate");
    public static final String BLE_PARSER_START_TIME_KEY = L38TBLEParser.keyGenerator("StartTime");
    public static final String BLE_PARSER_END_TIME_KEY = L38TBLEParser.keyGenerator("EndTime");

    public static final String BLE_PARSER_DAYS_KEY = L38TBLEParser.keyGenerator("Days");

    // payload[0] holds the response identifier, payload[1] the action:
    // 0x80 = response carrying data, 0x81 = acknowledgement / end of data
    @Override
    public boolean parseData(@NonNull L38TBLEManager manager, int type, byte[] buffer) throws L38TBLEParser.ParseException {
        // The offsets below index this payload, not the raw buffer.
        byte []payload = this.getPayload(buffer);

        int operation = payload[1] & 0xff;

        boolean success = false;
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // completed defaults to true so that single-reply types close their task on the first
        // frame; isParsed records whether this class handled the type.
        boolean completed = true;
        boolean isParsed = false;

        switch (type)
        {
            case AM04BLEProfile.DataIdentifierSportsSessionCount: {
                isParsed = true;
                // Only a data frame succeeds, and the count is the 2-byte field at offset 4. Any
                // other action is still reported, with success false and an empty map.
                if (operation == 0x80) {
                    int sportsSessionCount = (int) this.getLong(payload, 4, 2);
                    resultMap.put(BLE_PARSER_SPORTS_SESSION_COUNT_KEY, sportsSessionCount);
                    success = true;
                }

                break;
            }
            case AM04BLEProfile.DataIdentifierSportsSession: {
                isParsed = true;
                // Stays false for each 0x80 record, so more records are expected; the 0x81 frame
                // sets it to true and sends an empty map as the end marker.
                completed = false;
                if (operation == 0x80) {
                    int sportsSessionIndex = (int) this.getLong(payload, 4, 2);
                    // After the 2-byte index at offset 4 come fixed 4-byte fields: start at 6,
                    // steps at 10, calorie at 14, distance at 18, duration at 22, average heart
                    // rate at 26 and end at 30.
                    long start = this.getLong(payload, 6, 4);
                    int steps = (int) this.getLong(payload, 10, 4);
                    int calorie = (int) this.getLong(payload, 14, 4);

                    int distance = (int) this.getLong(payload, 18, 4);
                    int durationInSeconds = (int) this.getLong(payload, 22, 4);
                    int aveHeartBeat = (int) this.getLong(payload, 26, 4);
                    long end = this.getLong(payload, 30, 4);

                    // Device times are in seconds and are multiplied by 1000 to milliseconds
                    // before DateUtil.getRealTimestamp converts them.
                    Date startDate = new Date(DateUtil.getRealTimestamp(start * 1000));
                    Date endDate = new Date(DateUtil.getRealTimestamp(end * 1000));

                    resultMap.put(L38TBLEParser.BLE_PARSER_STEPS_KEY, steps);
                    // Calories arrive scaled by 1000, so a raw 2500 is stored as 2.5f.
                    resultMap.put(L38TBLEParser.BLE_PARSER_CALORIE_KEY, calorie/1000F);
                    resultMap.put(BLE_PARSER_DISTANCE_KEY, distance);
                    // Integer division truncates to whole minutes, so 90 seconds are stored as 1.
                    resultMap.put(BLE_PARSER_DURATION_IN_MINUTES_KEY, durationInSeconds / 60);
                    resultMap.put(BLE_PARSER_AVE_HEART_RATE_KEY, aveHeartBeat);
                    resultMap.put(BLE_PARSER_START_TIME_KEY, startDate);
                    resultMap.put(BLE_PARSER_END_TIME_KEY, endDate);

                    success = true;
                } else if (operation == 0x81) {
                    completed = true;
                    success = true;
                } else {
                    success = false;
                }
                break;
            }
            case AM04BLEProfile.DataIdentifierDeleteSportsSession: {
                isParsed = true;

                // Deletion succeeds only on the acknowledgement frame; a data frame counts as a
                // failure.
                if (operation == 0x81) {
                    success = true;
                }
                else
                    success = false;
                break;
            }
            case AM04BLEProfile.DataIdentifierScreenBrightness: {
                isParsed = true;

                if (operation == 0x80) {
                    // A single unsigned byte, so the value ranges from 0 to 255; the sleep timer
                    // below is read the same way.
                    int brightness = payload[4] & 0xff;
                    resultMap.put(BLE_PARSER_SCREEN_BRIGHTNESS_KEY, brightness);
                    success = true;
                }
                else if (operation == 0x81) {
                    success = true;
                }
                else
                    success = false;
                break;
            }
            case AM04BLEProfile.DataIdentifierScreenSleepTimer: {
                isParsed = true;

                if (operation == 0x80) {
                    int timer = payload[4] & 0xff;
                    resultMap.put(BLE_PARSER_SCREEN_SLEEP_TIMER_KEY, timer);
                    success = true;
                }
                else if (operation == 0x81) {
                    success = true;
                }
                else
                    success = false;
                break;
            }
            case AM04BLEProfile.DataIdentifierAutoHeartRateMeasurementPeriod: {
                isParsed = true;

                if (operation == 0x80) {
                    // %02d pads with zeros, so hour 8 and minute 5 become "08:05".
                    String start = String.format("%02d:%02d", (payload[5] & 0xff), (payload[6] & 0xff));
                    String end = String.format("%02d:%02d", (payload[7] & 0xff), (payload[8] & 0xff));
                    int days = payload[9] & 0xff;
                    // These reuse the sports-session time keys but hold "HH:mm" strings rather
                    // than Date objects.
                    resultMap.put(BLE_PARSER_START_TIME_KEY, start);
                    resultMap.put(BLE_PARSER_END_TIME_KEY, end);
                    resultMap.put(BLE_PARSER_DAYS_KEY, days);
                    success = true;
                }
                else if (operation == 0x81) {
                    success = true;
                }
                else
                    success = false;
                break;
            }
            default: {
                break;
            }
        }

        // A handled type is always reported and returns true; an unhandled one returns whatever
        // the parent parser returns.
        if (isParsed) {
            this.notifyParseResult(manager, success, type, resultMap, completed);
        }
        else
            return super.parseData(manager, type, buffer);

        return true;
    }
}
