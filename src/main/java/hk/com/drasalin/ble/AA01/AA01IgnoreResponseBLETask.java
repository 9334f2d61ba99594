/*
 * Wraps a raw command payload in a task subtype that adds no behaviour of its own.
 */
package hk.com.drasalin.ble.AA01;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;

public class AA01IgnoreResponseBLETask extends ArchonBLETask {

    public AA01IgnoreResponseBLETask(@NonNull byte[] data) {
        super(data);
    }
}
