/*
 * Simulated device with a fixed name and address, handed out by TestEnvironment's scan.
 */
package hk.teldato.bluetooth.test;

import hk.teldato.bluetooth.BluetoothDevice;

class SimpleTestDevice extends BluetoothDevice {
    public SimpleTestDevice() { }

    @Override
    public String getName(){
        return "Neonlite";
    }

    @Override
    public String getAddress() {
        return "12:34:56:78:12:34";
    }
}
