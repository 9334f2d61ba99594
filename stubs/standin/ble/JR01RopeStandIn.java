// Device stand-in: a JR01 jump rope (service 5301..., write 5302, notify 5303). It keeps the time and user
// data the app writes, and answers the app's polls with the jumps it is given.
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Calendar;
import java.util.UUID;

public class JR01RopeStandIn extends BleDeviceStandIn {
    static final UUID SERVICE = UUID.fromString("00005301-0000-0041-4C50-574953450000");
    static final UUID WRITE = UUID.fromString("00005302-0000-0041-4C50-574953450000");
    static final UUID NOTIFY = UUID.fromString("00005303-0000-0041-4C50-574953450000");

    public volatile int battery = 90;
    public volatile int jumps, activeMinutes, calories, speed;
    private volatile boolean hasRecord;

    // what the app wrote
    /** second, minute, hour, day, month, year - 2000 */
    public volatile int[] time;
    public volatile int weight, step;
    public volatile int clears;

    public JR01RopeStandIn(String address, String name) {
        super(address, name, SERVICE);
        BluetoothGattService s = addService(SERVICE);
        addCharacteristic(s, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        addCharacteristic(s, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** The user jumps n times in the current record. */
    public void jump(int n) {
        jumps += n;
        hasRecord = true;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] v) {
        if (!characteristic.equals(WRITE) || v.length == 0) return;
        switch (v[0]) {
            case 0x31:
                time = new int[]{v[1], v[2], v[3], v[4], v[5], v[6]};
                break;
            case 0x32:
                weight = v[1] & 0xFF;
                step = v[2] & 0xFF;
                break;
            case 0x33:
                jumps = activeMinutes = calories = speed = 0;
                hasRecord = false;
                clears++;
                break;
            case 0x34:
                if (v[1] == 0) {
                    // record count and battery level
                    notify(NOTIFY, new byte[]{(byte) 0x81, (byte) (hasRecord ? 1 : 0), (byte) battery});
                } else {
                    Calendar c = Calendar.getInstance();
                    int j = jumps;
                    notify(NOTIFY, new byte[]{(byte) 0x82, 0, (byte) c.get(Calendar.DAY_OF_MONTH),
                            (byte) (c.get(Calendar.MONTH) + 1), (byte) (c.get(Calendar.YEAR) - 2000),
                            (byte) activeMinutes, (byte) (activeMinutes >> 8),
                            (byte) j, (byte) (j >> 8), (byte) (j >> 16), (byte) (j >> 24),
                            (byte) calories, (byte) (calories >> 8), (byte) speed, (byte) (speed >> 8)});
                }
                break;
        }
    }
}
