package hk.teldato.bluetooth;

/**
 * A remote device of this test mirror of android.bluetooth. Subclasses (test/SimpleTestDevice)
 * give the name and address.
 */
public class BluetoothDevice {

    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }
}
