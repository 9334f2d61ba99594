// Device stand-in: a wristband playing the L28H model (name with "AT01", service 6006, write 8001, notify 8002).
// Frames are 6E 01 cmd args 8F; it answers the commands from the data it is given (steps, calories, sports and
// sleep records, battery, software version, device id) and keeps what the app writes to it (time, user info,
// target, reminders, notification settings, ...).
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class L28HWristbandStandIn extends BleDeviceStandIn {
    static final UUID SERVICE = uuid16(0x6006);
    static final UUID WRITE = uuid16(0x8001);
    static final UUID NOTIFY = uuid16(0x8002);

    // data it is given
    public volatile int steps, calories, energy, targetEnergy;
    public volatile int battery = 80;
    public volatile int versionMajor = 1, versionMinor = 0;
    public volatile String deviceId = "AT01SIM0000000000001";
    public volatile boolean sleeping;
    /** {type, time in ms, steps, calories x 1000} */
    public final List<long[]> sportsRecords = new ArrayList<>();
    /** {type, time in ms} */
    public final List<long[]> sleepRecords = new ArrayList<>();

    // what the app wrote
    /** year, month, day, hour, minute, second */
    public volatile int[] time;
    /** gender, birth year, month, day, the byte after the birthday (callers pass the height), weight x 100 */
    public volatile int[] userInfo;
    public volatile int targetSteps;
    public volatile Boolean hour24;
    public volatile int notificationOptions = -1;
    /** start hour, start minute, end hour, end minute */
    public volatile int[] sleepPeriod;
    /** the three argument bytes of each reminder set, in order */
    public final List<int[]> reminders = new ArrayList<>();
    /** call, message and count notifications, as whole frames */
    public final List<byte[]> alerts = new ArrayList<>();

    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    public L28HWristbandStandIn(String address, String name) {
        super(address, name, SERVICE);
        BluetoothGattService s = addService(SERVICE);
        addCharacteristic(s, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        addCharacteristic(s, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    @Override
    protected synchronized void onWrite(UUID characteristic, byte[] value) {
        if (!characteristic.equals(WRITE)) return;
        frame.write(value, 0, value.length);
        byte[] f = frame.toByteArray();
        if (f.length < 4) return;
        int cmd = f[2] & 0xFF;
        // text frames carry their length in byte 3 and arrive in 20-byte segments
        int need = (cmd == 0xB2 || cmd == 0xB5 || cmd == 0xB6 || cmd == 0xB7) ? 5 + (f[3] & 0xFF) : f.length;
        if (f.length < need) {
            status(cmd, 5);
            return;
        }
        frame.reset();
        handle(cmd, f);
    }

    private void handle(int cmd, byte[] f) {
        int a = f[3] & 0xFF;
        switch (cmd) {
            case 0x0C: // set user info
            case 0x12: // initialize user info
                userInfo = new int[]{a, u16(f, 4), f[6], f[7], f[8], u16(f, 9)};
                break;
            case 0x15:
                time = new int[]{u16(f, 3), f[5], f[6], f[7], f[8], f[9]};
                break;
            case 0x34:
                hour24 = a == 0;
                break;
            case 0x0D:
                targetSteps = (int) u32(f, 3);
                break;
            case 0x90:
                notificationOptions = a;
                break;
            case 0x21:
                reminders.clear();
                break;
            case 0x40:
                reminders.add(new int[]{a, f[4] & 0xFF, f[5] & 0xFF});
                break;
            case 0x32: // 1 sports, 2 sleep, 4 all
                if (a == 1 || a == 4) sportsRecords.clear();
                if (a == 2 || a == 4) sleepRecords.clear();
                break;
            case 0x36:
                if (a == 0x80) {
                    reply(0x1E, sleeping ? 1 : 0, 0, 0, 0);
                    return;
                }
                sleepPeriod = new int[]{a, f[4], f[5], f[6]};
                break;
            case 0x03:
                if (a == 1) {
                    byte[] id = Arrays.copyOf(deviceId.getBytes(), 20);
                    byte[] p = new byte[21];
                    p[0] = 0x04;
                    System.arraycopy(id, 0, p, 1, 20);
                    send(p);
                } else {
                    reply(0x09, versionMajor, versionMinor);
                }
                return;
            case 0x0F:
                reply(0x00, battery / 5);
                return;
            case 0x1B:
                send(concat(new byte[]{0x0F}, le32(energy), le32(calories), le32(steps), le32(targetEnergy)));
                return;
            case 0x30:
                send(concat(new byte[]{(byte) (a == 1 ? 0x12 : 0x15)}, le32(a == 1 ? sportsRecords.size() : sleepRecords.size())));
                return;
            case 0x06:
                for (long[] r : new ArrayList<>(sportsRecords)) {
                    send(concat(new byte[]{0x05, (byte) r[0]}, le32(deviceSeconds(r[1])), le32(r[2]), le32(r[3]), new byte[6]));
                }
                status(0x06, 0);
                return;
            case 0x31:
                for (long[] r : new ArrayList<>(sleepRecords)) {
                    send(concat(new byte[]{0x13, (byte) r[0]}, le32(deviceSeconds(r[1]))));
                }
                status(0x31, 0);
                return;
            case 0xB2:
            case 0xB3:
            case 0xB5:
            case 0xB6:
            case 0xB7:
                alerts.add(f);
                break;
            default:
                status(cmd, 2);
                return;
        }
        status(cmd, 0);
    }

    public void addSportsRecord(int type, Date time, int steps, float calories) {
        sportsRecords.add(new long[]{type, time.getTime(), steps, Math.round(calories * 1000)});
    }

    public void addSleepRecord(int type, Date time) {
        sleepRecords.add(new long[]{type, time.getTime()});
    }

    private void status(int cmd, int code) {
        reply(0x01, cmd, code);
    }

    private void reply(int id, int... payload) {
        byte[] p = new byte[payload.length + 1];
        p[0] = (byte) id;
        for (int i = 0; i < payload.length; i++) p[i + 1] = (byte) payload[i];
        send(p);
    }

    private void send(byte[] payload) {
        notifySegmented(NOTIFY, concat(new byte[]{0x6E, 0x01}, payload, new byte[]{(byte) 0x8F}));
    }

    private static int u16(byte[] f, int i) {
        return (f[i] & 0xFF) | (f[i + 1] & 0xFF) << 8;
    }

    private static long u32(byte[] f, int i) {
        return u16(f, i) | (long) u16(f, i + 2) << 16;
    }
}
