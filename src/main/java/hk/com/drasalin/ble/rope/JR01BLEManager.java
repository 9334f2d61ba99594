/*
 * Drives a jumping-rope device over BLE: command bytes go out to the write characteristic through
 * the ArchonBLE singleton, and notifications on the notify characteristic are parsed into events
 * on the shared event bus. Starting a session schedules a poll every second that asks for the
 * record count and battery level, and also sends the date, a clear-memory command and the weight
 * setting. A 0x81 reply to a poll leads to a request for the newest record, and the 0x82 reply to
 * that becomes a JumpingRopeReadEvent. Stopping a session cancels the poll.
 */
package hk.com.drasalin.ble.rope;

import android.os.Handler;
import android.util.Log;

import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.utils.Util;
import hk.teldato.ble.ILBLECharacteristic;
import hk.teldato.ble.ILBLEDevice;

import java.util.Calendar;

/**
 * Handles the jumping rope data & BLE detail
 *
 */
public class JR01BLEManager extends RopeBLEManager {

    public static final String TAG = "JR01BLEManager";

    // constant
    public static final String SERVICE_UUID = "00005301-0000-0041-4C50-574953450000";
    public static final String NOTIF_CHAR_UUID = "00005303-0000-0041-4C50-574953450000";
    public static final String WRITE_CHAR_UUID = "00005302-0000-0041-4C50-574953450000";

    // singleton

    private static JR01BLEManager _instance;

    /**
     * Creates the shared instance on the first call, and later calls return that same object.
     */
    public static JR01BLEManager getInstance() {
        if (_instance == null) {
            _instance = new JR01BLEManager();
        }
        return _instance;
    }

    /**
     * Handler() with no argument binds to the Looper of the thread that constructs this manager,
     * so polls run on that thread.
     */
    Handler requestDataHandler = new Handler();
    /**
     * Each run sends one count request, then reposts itself 1000 ms later, so polling continues
     * until stopRequestData removes the callback.
     */
    Runnable requestDataRunnable = new Runnable() {
        @Override
        public void run() {
            requestDataCount();
            requestDataHandler.postDelayed(requestDataRunnable, 1000);
        }
    };

    public void startRequestData() {
        // Removing any pending run first keeps a repeated start from creating two parallel polling
        // chains.
        requestDataHandler.removeCallbacks(requestDataRunnable);
        requestDataHandler.postDelayed(requestDataRunnable, 100); // start after a short delay
    }

    public void stopRequestData() {
        requestDataHandler.removeCallbacks(requestDataRunnable);
    }

    /**
     * Tells a 0x81 reply to a poll apart from one to requestReadBattery: it is set just before a
     * poll is sent and cleared once that reply is handled.
     */
    private boolean isRequestingDataCount;

    private void requestDataCount() {

        // When disconnected, this tick sends nothing, but the runnable still reposts itself and
        // keeps polling.
        if (isDeviceConnected()) {
            isRequestingDataCount = true;
            sendDataCountAndBatteryCommand();
        }
    }

    private void clearMemory() {
        if (isDeviceConnected())
            ArchonBLE.getInstance().sendRopeData(new byte[]{0x33}, getServiceUuid(), getWriteCharUuid());

    }

    /** set current time to rope */
    private void sendDate() {

        // Packet layout is 0x31, second, minute, hour, day, month, then year as an offset from
        // 2000, so year 2000+N is sent as N.
        Calendar calendar = Calendar.getInstance();

        byte sec = (byte) calendar.get(Calendar.SECOND);
        byte min = (byte) calendar.get(Calendar.MINUTE);
        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY); // to 24h
        byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 sends 1 to 12.
        byte month = (byte) (calendar.get(Calendar.MONTH)+1);
        byte year = (byte) (calendar.get(Calendar.YEAR)-2000 < 0 ? 0 : calendar.get(Calendar.YEAR)-2000); //[years since 2000]

        if (isDeviceConnected())
            ArchonBLE.getInstance().sendRopeData(new byte[]{0x31, sec, min, hour, day, month, year}, getServiceUuid(), getWriteCharUuid());
    }

    /** set user personal info(weight, step) to rope */
    private void sendPersonalInformation() {

        // Weight is clamped to 30..136 before the byte cast, so 150 is sent as 136, and 20 as 30.
        int weight = PersonalInfo.getPersonInfo().weight;
        int MIN_WEIGHT = 30;
        int MAX_WEIGHT = 136;
        if (weight < MIN_WEIGHT)
            weight = MIN_WEIGHT; // min weight 30KG
        else if (weight > MAX_WEIGHT)
            weight = MAX_WEIGHT; // max weight 136KG

        int step = 10; // fixed step value

        if (isDeviceConnected())
            ArchonBLE.getInstance().sendRopeData(new byte[]{0x32, (byte)weight, (byte)step}, getServiceUuid(), getWriteCharUuid());
    }

    private void setTarget() {

    }

    private void requestDataAtIndex(int index) {
        if (isDeviceConnected()) {

            // A record request is 0x34, 1, then the zero-based record index.
            byte[] payloads = {0x34, (byte)1 , (byte)index};
            ArchonBLE.getInstance().sendRopeData(payloads, getServiceUuid(), getWriteCharUuid());
        }
    }

    /** request first data count and battery level */
    private void sendDataCountAndBatteryCommand() {

        // 0x34, 0, 0 asks for the record count and battery level, and the device answers with a
        // 0x81 notification.
        byte[] payloads = {0x34, (byte)0 , (byte)0};
        ArchonBLE.getInstance().sendRopeData(payloads, getServiceUuid(), getWriteCharUuid());
    }

    @Override
    public void requestReadBattery() {
        // The polling flag is not set here, so the 0x81 reply is routed to handleBatteryValue.
        sendDataCountAndBatteryCommand();
    }

    @Override
    public void didValueOfCharacteristicChanged(ILBLEDevice device, ILBLECharacteristic characteristic) {
        String logMessage = "didValueOfCharacteristicChanged : " + characteristic.uuid + ", with values : " + Util.bytesToHex(characteristic.value);

        byte[] received = characteristic.value;

        String uuid = characteristic.uuid;

        // Empty notifications and those from any other characteristic are ignored.
        if (received.length <= 0) {

        }
        else if (uuid.equalsIgnoreCase(getNotifyCharUuid())) {
            // Masking makes the opcode byte compare as unsigned, so 0x81 and 0x82 match.
            switch (received[0] & 0xFF) {
                case 0x81 : // data count and battery received
                    // The flag is cleared after the count is handled, so the next 0x81 counts as a
                    // battery reply unless another poll sets it again.
                    if (isRequestingDataCount) {
                        handleDataCountResult(received);
                        isRequestingDataCount = false;
                    }
                    else {
                        handleBatteryValue(received);
                    }
                    break;

                case 0x82 :
                    handleDataResult(received);
                    break;
            }
        }
    }

    /** received the total data count from rope. if larger than zero, request data at the last index */
    public void handleDataCountResult(byte[] received) {

        if (received.length > 0) {
            // The count byte is read as unsigned and records are zero-based, so a count of 5
            // requests index 4, the newest record.
            int count = received[1];
            if ((count & 0xFF) > 0) {
                // the lastest count - last index of data`s
                requestDataAtIndex((received[1]&0xFF) - 1);
            }
        }
    }

    /** parse data received from the device */
    public void handleDataResult(byte[] received) {

        // Byte 2 is the day, byte 3 the month and byte 4 the years since 2000; the later fields
        // are little-endian.
        int day = received[2]&0xFF;
        int month = received[3]&0xFF;
        int year = 2000;
        // The jump count is built from bytes 7 to 10. For example, bytes 0x10, 0x27, 0, 0 give
        // 0x2710 = 10000. A top byte of 0x80 or more makes the int negative, which the check below
        // logs.
        year += received[4]&0xFF;

        // active minutes
        int actMin = (received[5]&0xFF)+((received[6]&0xFF)<<8);

        // jumps
        int jumps = (received[7]&0xFF)+((received[8]&0xFF)<<8)+((received[9]&0xFF)<<16)+((received[10]&0xFF)<<24);

        // calories
        int calories = (received[11]&0xFF)+((received[12]&0xFF)<<8);

        // speed
        int speed = (received[13]&0xFF)+((received[14]&0xFF)<<8);

        RopeBLEManager.JumpingRopeReadEvent event = RopeBLEManager.JumpingRopeReadEvent.getEmptyEvent();
        event.day = day;
        event.month = month;
        event.year = year;
        event.actMin = actMin;
        event.jumps = jumps;
        event.calories = calories;

        if (calories < 0 || jumps < 0)
            Log.e(TAG, "suspected wrong value received : " + Util.bytesToHex(received));

        event.speed = speed;
        // The event is posted even when the values were logged as suspect.
        Util.getEventBus().post(event);
    }

    @Override
    public String getServiceUuid() {
        return SERVICE_UUID;
    }

    @Override
    public String getNotifyCharUuid() {
        return NOTIF_CHAR_UUID;
    }

    @Override
    public String getWriteCharUuid() {
        return WRITE_CHAR_UUID;
    }

    @Override
    public int getDeviceType() {
        return 4;
    }

    @Override
    public String getManagerType() {
        return "jr01_ble_manager";
    }

    @Override
    public void onPairDevice(ArchonDevice device) {
        // Pairing is reported as successful at once, without exchanging any data with the device.
        pairDeviceResult(device.macAddress, true);
    }

    /**
     * Order sent: date, clear memory, personal information, then target.
     */
    public void startWorkingWithDevice() {
        sendDate();
        clearMemory();
        sendPersonalInformation();
        setTarget();
    }

    public void handleBatteryValue(byte[] received) {
        // Only a reply of exactly 3 bytes is treated as a battery reading, and the level is read
        // unsigned from byte 2.
        if (received.length == 3) {
            int batteryLevel = received[2]&0xFF;
            Util.getEventBus().post(new RopeBLEManager.RopeBatteryEvent(batteryLevel));

            String.format("got battery level : %d", batteryLevel);
        }
    }

    @Override
    public void startSession(TargetType type, float time) {
        super.startSession(type, time);
        // The setup commands below are written synchronously here, before the first poll, which is
        // posted 100 ms later.
        startRequestData();
        startWorkingWithDevice();
    }

    @Override
    public void stopSession() {
        // Only the polling stops; no command is sent to the rope.
        super.stopSession();
        stopRequestData();
    }
}
