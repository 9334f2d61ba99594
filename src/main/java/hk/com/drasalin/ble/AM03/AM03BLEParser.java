/*
 * Decodes AM03-specific frames (camera notifications, music-control notifications and date-time
 * replies) and hands every other identifier to the L38T parser. parseData splits the payload into
 * identifier and action bytes, fills a map under the keys declared here and reports it through
 * notifyParseResult, which feeds the manager's didParseData. A return of true means the frame was
 * consumed here; otherwise the base parser's result is returned.
 */
package hk.com.drasalin.ble.AM03;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.L38T.L38TBLEManager;
import hk.com.drasalin.ble.L38T.L38TBLEParser;
import hk.com.drasalin.utils.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AM03BLEParser extends L38TBLEParser {
    protected static final String TAG = "AM03BLEParser";

    public static final String BLE_PARSER_CAMERA_NOTIF_KEY = L38TBLEParser.keyGenerator("CameraNotif");
    public static final String BLE_PARSER_MUSIC_NOTIF_KEY = L38TBLEParser.keyGenerator("MusicNotif");
    public static final String BLE_PARSER_DATE_TIME_KEY = L38TBLEParser.keyGenerator("DateTime");

    private static AM03BLEParser instance;

    public static AM03BLEParser getInstance() {
        if (instance == null) {
            synchronized (AM03BLEParser.class) {
                if (instance == null) {
                    instance = new AM03BLEParser();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean parseData(@NonNull L38TBLEManager manager, int dataIdentifier, byte[] receivedData) throws L38TBLEParser.ParseException {
        byte[] payloadData = getPayload(receivedData);

        // Masking with 255 maps the signed bytes onto 0–255 so comparisons such as == 0x80 hold;
        // unmasked, 0x80 would read as -128.
        int payloadIdentifier = payloadData[0] & 255;
        int payloadActionIdentifier = payloadData[1] & 255;

        new StringBuilder().append("parseData payload: ").append(Util.bytesToHex(payloadData)).append(" responseIdentifier: ").append(payloadIdentifier).append(" action: ").append(payloadActionIdentifier);

        Map<String, Object> parseData = new HashMap<>();
        boolean handled = false;
        switch (dataIdentifier) {
            case AM03BLEProfile.DataIdentifierCameraNotif:
                // Camera and music notifications count as handled whatever the action byte: a
                // non-0x80 action is reported as invalid with an empty map and never reaches the
                // base parser.
                handled = true;
                boolean valid = false;
                if (payloadActionIdentifier == 0x80) {
                    // The notification value sits at payload index 4.
                    int cameraNotif = payloadData[4] & 255;
                    new StringBuilder().append("did parse camera notif: ").append(cameraNotif);
                    parseData.put(AM03BLEParser.BLE_PARSER_CAMERA_NOTIF_KEY, cameraNotif);
                    valid = true;
                }
                notifyParseResult(manager, valid, dataIdentifier, parseData, true);
                break;
            case AM03BLEProfile.DataIdentifierMusicControlNotif:
                handled = true;
                valid = false;
                if (payloadActionIdentifier == 0x80) {
                    int musicNotif = payloadData[4] & 255;
                    new StringBuilder().append("did parse music notif: ").append(musicNotif);
                    parseData.put(AM03BLEParser.BLE_PARSER_MUSIC_NOTIF_KEY, musicNotif);
                    valid = true;
                }
                notifyParseResult(manager, valid, dataIdentifier, parseData, true);
                break;
            case AM03BLEProfile.DataIdentifierDateTime:
                // Date-time is only handled for action 0x80; any other action leaves handled false
                // and falls through to the base parser.
                if (payloadActionIdentifier == 0x80) {
                    // The year is little-endian across payload bytes 4 and 5, so bytes 0x34, 0x12
                    // give 0x1234; the & 65280 drops the sign bits left when a negative byte is
                    // shifted.
                    int year = (((payloadData[5] << 8 & 65280) + (payloadData[4] & 255)));
                    int month = payloadData[6] & 255;
                    int date = payloadData[7] & 255;
                    int hours = payloadData[8] & 255;
                    int minutes = payloadData[9] & 255;
                    int seconds = payloadData[10] & 255;

                    new StringBuilder().append("parseDateTime: ").append(year).append("-").append(month).append("-").append(date).append(" ").append(hours).append(":").append(minutes).append(":").append(seconds);

                    Calendar calendar = Calendar.getInstance();
                    // The device counts months from 1 while Calendar counts from 0, hence month -
                    // 1.
                    calendar.set(year, month - 1, date, hours, minutes, seconds);
                    Date now = calendar.getTime();

                    parseData.put(AM03BLEParser.BLE_PARSER_DATE_TIME_KEY, now);
                    notifyParseResult(manager, true, dataIdentifier, parseData, true);

                    handled = true;
                }
                break;
            default:
                break;
        }

        if (!handled) {
            return super.parseData(manager, dataIdentifier, receivedData);
        }
        return true;
    }
}
