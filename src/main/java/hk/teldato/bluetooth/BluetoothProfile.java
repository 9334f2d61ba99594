package hk.teldato.bluetooth;

/**
 * A profile proxy of this test mirror of android.bluetooth (type only).
 */
public interface BluetoothProfile {

    interface ServiceListener {
    }
}
