// Device stand-in: a band of the L38T family, named as the app's scan types it ("AM01" for the L38T, "AM03",
// "AM04"); service 6006 (write 8001; notify 8002, which also takes the 03 the app writes after each frame) and
// heart rate 180D/2A37. Frames are 6F id dir len16 payload 8F: dir 70 asks for a value, answered 6F id 80 len16
// data 8F; any other dir sets one, and the band keeps the payload (reported back on the matching get) and
// acknowledges it with 6F 01 81 02 00 id 00 8F, which also ends a download. It answers the sync from the steps,
// sleep and heart-rate records it is given, sends heart rate on 2A37, and has camera and music keys.
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class L38TBandStandIn extends BleDeviceStandIn {
    static final UUID SERVICE = uuid16(0x6006);
    static final UUID WRITE = uuid16(0x8001);
    static final UUID NOTIFY = uuid16(0x8002);
    static final UUID MEASUREMENT = uuid16(0x2A37);

    // data it is given
    public volatile int steps, calories, battery = 80;
    public volatile boolean sleeping;
    public volatile String deviceId, version = "1.0.0";
    /** {time in ms, steps, calories x 1000} */
    public final List<long[]> sportsRecords = new ArrayList<>();
    /** {time in ms, type} */
    public final List<long[]> sleepRecords = new ArrayList<>();
    /** {time in ms, heart rate} */
    public final List<long[]> heartRateRecords = new ArrayList<>();

    /** What the app set: the payload of each set command by its identifier (0x5D heart-rate alarm, 0xD0 music, ...). */
    public final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();

    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    public L38TBandStandIn(String address, String name) {
        super(address, name, SERVICE);
        deviceId = name.substring(0, 4) + "SIM00000001";
        BluetoothGattService s = addService(SERVICE);
        addCharacteristic(s, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        // Android refuses a write to a characteristic without the property
        addCharacteristic(s, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE);
        addCharacteristic(addService(uuid16(0x180D)), MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    public void addSportsRecord(Date time, int steps, float calories) {
        sportsRecords.add(new long[]{time.getTime(), steps, Math.round(calories * 1000)});
    }

    public void addSleepRecord(Date time, int type) {
        sleepRecords.add(new long[]{time.getTime(), type});
    }

    public void addHeartRateRecord(Date time, int heartRate) {
        heartRateRecords.add(new long[]{time.getTime(), heartRate});
    }

    /** A heart-rate measurement on 2A37, in its 8-bit format. */
    public void heartRate(int bpm) {
        notify(MEASUREMENT, new byte[]{0, (byte) bpm});
    }

    public void pressCameraKey() {
        send(0xEF, 0x80, new byte[]{1});
    }

    /** 0 play, 1 pause, 2 previous, 3 next. */
    public void pressMusicKey(int key) {
        send(0xD0, 0x80, new byte[]{(byte) key});
    }

    @Override
    protected synchronized void onWrite(UUID characteristic, byte[] value) {
        if (!characteristic.equals(WRITE)) return;
        frame.write(value, 0, value.length);
        byte[] f = frame.toByteArray();
        // a frame comes in writes of 20 bytes; a shorter write ends it
        if (value.length == 20 && f.length < 6 + u16(f, 3)) return;
        frame.reset();
        handle(f[1] & 0xFF, f[2] == 0x70, Arrays.copyOfRange(f, 5, f.length - 1));
    }

    private void handle(int id, boolean get, byte[] p) {
        if (!get) {
            if (id == 0x53) sportsRecords.clear();
            if (id == 0x55) sleepRecords.clear();
            if (id == 0x5A) heartRateRecords.clear();
            settings.put(id, p);
            // the band shows the play state and title, and answers as its music keys do, with no key (FF)
            if (id == 0xD0) send(id, 0x80, new byte[]{(byte) 0xFF});
            else send(0x01, 0x81, new byte[]{(byte) id, 0});
            return;
        }
        switch (id) {
            case 0x02:
                send(id, 0x80, deviceId.getBytes());
                break;
            case 0x03: // 1: the version follows
                send(id, 0x80, concat(new byte[]{1}, version.getBytes()));
                break;
            case 0x08:
                send(id, 0x80, new byte[]{(byte) battery});
                break;
            case 0x51:
                send(id, 0x80, new byte[]{(byte) (sleeping ? 1 : 0)});
                break;
            case 0x52: // p[0]: 0 sports, 1 sleep
                send(id, 0x80, concat(new byte[]{p[0]}, le16(p[0] == 0 ? sportsRecords.size() : sleepRecords.size())));
                break;
            case 0x59:
                send(id, 0x80, le16(heartRateRecords.size()));
                break;
            case 0x66: // it keeps no sports sessions
                send(id, 0x80, le16(0));
                break;
            case 0x57:
                send(id, 0x80, concat(le32(steps), le32(calories * 1000L)));
                break;
            case 0x54:
                download(id, sportsRecords);
                break;
            case 0x56:
                download(id, sleepRecords);
                break;
            case 0x5B:
                download(id, heartRateRecords);
                break;
            case 0x67:
                download(id, new ArrayList<>());
                break;
            default: // a setting: what was set, or zeros
                send(id, 0x80, settings.getOrDefault(id, new byte[7]));
        }
    }

    /** Each record (index, time in the band's seconds, values), then the acknowledgement that ends it. */
    private void download(int id, List<long[]> records) {
        for (int i = 0; i < records.size(); i++) {
            long[] r = records.get(i);
            byte[] values = id == 0x54 ? concat(le32(r[1]), le32(r[2]), new byte[8]) : new byte[]{(byte) r[1]};
            send(id, 0x80, concat(new byte[id == 0x5B ? 1 : 0], le16(i), le32(deviceSeconds(r[0])), values));
        }
        send(0x01, 0x81, new byte[]{(byte) id, 0});
    }

    private void send(int id, int action, byte[] data) {
        notifySegmented(NOTIFY, concat(new byte[]{0x6F, (byte) id, (byte) action}, le16(data.length), data, new byte[]{(byte) 0x8F}));
    }

    private static int u16(byte[] f, int i) {
        return (f[i] & 0xFF) | (f[i + 1] & 0xFF) << 8;
    }

    private static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }
}
