/*
 * Hooks for GATT client events: connection changes, service discovery, characteristic and
 * descriptor reads and writes, notifications, reliable-write completion and RSSI reads. Each
 * method body is empty, so a subclass overrides only the events it cares about and any event it
 * leaves alone does nothing.
 */
package hk.teldato.bluetooth;

public class BluetoothGattCallback {
    public BluetoothGattCallback(){}

    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {}

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {}

    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic,
                                     int status) {}

    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status) {}

    /**
     * Unlike the read and write hooks, this one takes no status argument, so a handler can't check
     * for failure here.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {}

    public void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor,
                                 int status) {}

    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor,
                                  int status) {}

    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {}

    /**
     * The rssi value comes only through this hook; the simulated scan in TestEnvironment reports
     * its rssi through LeScanCallback instead.
     */
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {}

}
