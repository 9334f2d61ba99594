/*
 * Wraps a command payload, the job that issued it and whether it is a write, and derives an
 * identifier from the payload's leading bytes.
 */
package hk.com.drasalin.ble;

import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.utils.Util;

public class ArchonBLETask {

    private static final String TAG = "ArchonBLETask";

    public boolean isWriteCharacteristic = true;
    public byte[] data;
    public ArchonBLEJob job;

    public ArchonBLETask(@NonNull byte[] data) {
        this.data = data;
    }

    /**
     * With 0x6e followed by 0x01 the third byte is returned, with 0x6f the second, otherwise the
     * first; data must be long enough for the byte read.
     */
    public byte getIdentifier() {
        if (data[0] == (byte)0x6e && data[1] == 0x01) {
            Log.d(TAG, "getIdentifier: " + (data[2] & 0xff));
            return data[2];
        } else if (data[0] == (byte)0x6f) {
            Log.d(TAG, "getIdentifier: " + Util.bytesToHex(new byte[] { (byte) (data[1] & 0xff ) }));
            return data[1];
        } else {
            return data[0];
        }
    }

    /**
     * Masking gives an unsigned value, so byte 0xA5 yields 165 rather than -91.
     */
    public int getIdentifierInt() {
        return (int) getIdentifier() & 0xFF;
    }
}
