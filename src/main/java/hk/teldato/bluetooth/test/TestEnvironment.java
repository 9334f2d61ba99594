/*
 * Eagerly created singleton that fakes an LE scan. startLeScan calls the callback once, on the
 * caller's thread and before returning, with the shared test device, an rssi of -90 and an empty
 * scan record.
 */
package hk.teldato.bluetooth.test;

import hk.teldato.bluetooth.BluetoothAdapter;
import hk.teldato.bluetooth.BluetoothDevice;

public class TestEnvironment {
    public static TestEnvironment getInstance(){
        return instance;
    }

    public void startLeScan(BluetoothAdapter.LeScanCallback callback){
        callback.onLeScan(simpleTestDevice, -90, new byte[0]);
    }

    BluetoothDevice simpleTestDevice = new SimpleTestDevice();

    private static TestEnvironment instance = new TestEnvironment();

    private TestEnvironment(){ }
}
