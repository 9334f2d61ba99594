/*
 * Holds integer codes for BLE events, completions, failures and timeouts, and maps a code back to
 * its constant's name by reflection.
 */
package hk.teldato.ble;

import java.lang.reflect.Field;

public class ILBLEMessages {

    /**
     * Codes are grouped by range: negatives for bad state or argument, 5 to 41 for events and
     * completions, 101 to 125 for failures and timeouts, and 901 for a general connect failure.
     */
    public static final int MSG_ILLEGAL_STATE = -1;
    public static final int MSG_ILLEGAL_ARGUMENT = -2;
    public static final int MSG_BT_ENABLED = 40;
    public static final int MSG_BT_DISABLED = 41;

    //CALLBACK
    public static final int MSG_DEVICE_OUT_OF_RANGE = 12;
    public static final int MSG_CONNECTING = 5;
    public static final int MSG_DISCONNECTING = 6;
    public static final int MSG_CONNECTED = 21;
    public static final int MSG_DISCONNECTED = 22;
    public static final int MSG_WRITE_COMPLETED = 31;
    public static final int MSG_CHARACTERISTIC_CHANGED = 33;
    public static final int MSG_RSSI_READ = 35;
    public static final int MSG_DEVICE_SCANNED = 11;

    public static final int  MSG_READ_COMPLETED = 32;
    public static final int  MSG_SET_NOTIFICATION_STATE_COMPLETED = 34;
    public static final int  MSG_CONNECT_FAIL = 101;
    public static final int  MSG_READ_FAIL = 102;
    public static final int  MSG_WRITE_FAIL = 103;
    public static final int  MSG_DISCONNECT_FAIL = 104;
    public static final int  MSG_SET_NOTIFICATION_STATE_FAIL = 105;
    public static final int  MSG_READ_TIME_OUT = 112;
    public static final int  MSG_CONNECT_FULL = 109;
    public static final int  MSG_CONNECT_TIME_OUT = 111;
    public static final int  MSG_WRITE_TIME_OUT = 113;
    public static final int  MSG_DISCONNECT_TIME_OUT = 114;
    public static final int  MSG_SET_NOTIFICATION_STATE_TIME_OUT = 115;
    public static final int  MSG_START_CONNECT_FAILED = 121;
    public static final int  MSG_START_READ_FAILED = 122;
    public static final int  MSG_START_WRITE_FAILED = 123;
    public static final int  MSG_START_DISCONNECT_FAILED = 124;
    public static final int  MSG_START_SET_NOTIFICATION_FAILED = 125;
    public static final int  MSG_BLUETOOTH_CONNECT_FAILURE = 901;


    /**
     * Scans every public field of this class, reads it statically and compares the boxed value
     * with the boxed argument, returning the matching field's name; for example 21 gives
     * MSG_CONNECTED. An unknown code returns an empty string. The loop does not stop early, so if
     * two constants shared a value the last one visited would win.
     */
    public static String getMessageDescription(int i) {
        String result = "";
        for (final Field field : ILBLEMessages.class.getFields()) {
            try {
                Object object = field.get(null);
                if(object != null && object.equals(i)) {
                    result = field.getName();
                }
            }
            catch (Exception e) {
                // A field that cannot be read is logged and skipped.
                e.printStackTrace();
            }
        }
        return result;
    }

}
