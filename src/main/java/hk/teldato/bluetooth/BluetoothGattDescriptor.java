package hk.teldato.bluetooth;

/**
 * Type of this test mirror of android.bluetooth, used in BluetoothGattCallback and BluetoothGattService.
 */
public class BluetoothGattDescriptor {
}
