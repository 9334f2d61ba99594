// Device stand-in: a cycling speed-and-cadence sensor (service 1816, measurement 2A5B by notification,
// battery 180F/2A19 by read). It sends the wheel and crank revolutions it is given.
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class CyclingSensorStandIn extends BleDeviceStandIn {
    static final UUID SERVICE = uuid16(0x1816);
    static final UUID MEASUREMENT = uuid16(0x2A5B);
    static final UUID BATTERY_SERVICE = uuid16(0x180F);
    static final UUID BATTERY_LEVEL = uuid16(0x2A19);

    public volatile int battery = 90;

    public CyclingSensorStandIn(String address, String name) {
        super(address, name, SERVICE);
        addCharacteristic(addService(SERVICE), MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        addCharacteristic(addService(BATTERY_SERVICE), BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ);
    }

    /** One measurement with wheel and crank data: cumulative revolutions and last event times (1/1024 s). */
    public void revolutions(long wheelRevs, int wheelEventTime, int crankRevs, int crankEventTime) {
        notify(MEASUREMENT, new byte[]{0x03,
                (byte) wheelRevs, (byte) (wheelRevs >> 8), (byte) (wheelRevs >> 16), (byte) (wheelRevs >> 24),
                (byte) wheelEventTime, (byte) (wheelEventTime >> 8),
                (byte) crankRevs, (byte) (crankRevs >> 8),
                (byte) crankEventTime, (byte) (crankEventTime >> 8)});
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
    }

    @Override
    protected void onRead(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(BATTERY_LEVEL)) characteristic.setValue(new byte[]{(byte) battery});
    }
}
