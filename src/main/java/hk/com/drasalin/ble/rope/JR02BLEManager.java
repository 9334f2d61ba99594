/*
 * Drives a jump-rope device over BLE. It builds fixed 16-byte command frames that end in a
 * byte-sum checksum, writes them through the shared BLE layer, and sends each notification to a
 * response handler chosen by its command byte. Each response triggers the next command: connecting
 * sends the date and time, and that reply leads to battery and history reads during a download, or
 * to firmware and a mode query otherwise. History replies are parsed into a list that
 * startDownload creates. On the end marker they are stored as sessions and a delete-history
 * command is sent. During live sessions, mode notifications are added to a running helper and
 * posted as jump events, and a one-shot timeout handler fails a download that stalls.
 */
package hk.com.drasalin.ble.rope;

import android.os.Handler;
import android.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.JumpingRopeData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.database.User;
import hk.com.drasalin.helper.JumpDataHelper;
import hk.com.drasalin.model.JR02History;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;
import hk.teldato.ble.ILBLECharacteristic;
import hk.teldato.ble.ILBLEDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Shared through getInstance. The handlers, the record list and the session flags below all live
 * on that one instance.
 */
public class JR02BLEManager extends RopeBLEManager {

    /**
     * Command ids go in the first byte of each frame. A reply carries the same id, with bit 0x80
     * set when the device reports an error.
     */
    private static final byte CMD_DATETIME = 0x01;
    private static final byte CMD_MODE = 0x09;
    private static final byte CMD_LOCK = 0x0c;
    private static final byte CMD_FIRMWARE = 0x27;
    private static final byte CMD_BATTERY = 0x13;
    private static final byte CMD_HISTORY = 0x58;

    /**
     * Ids the device sends on its own when its target value or target mode changes; both are
     * handled by targetResponse.
     */
    private static final byte CMD_TARGET_VALUE_NOTIF = 0x0a;
    private static final byte CMD_TARGET_MODE_NOTIF = 0x0b;

    public static final String TAG = "";

    public static final String SERVICE_UUID = "";
    public static final String WRITE_CHAR_UUID = "";
    public static final String NOTIF_CHAR_UUID = "";

    /**
     * Records parsed during one download. The list is created only by startDownload, so that must
     * run before any history reply is parsed.
     */
    private ArrayList<JR02History> histories;

    /**
     * Turns live mode counts into total jumps, calories and speed; startSession resets it and
     * gives it the user's weight.
     */
    private JumpDataHelper dataHelper = new JumpDataHelper();

    /**
     * Id of the most recent command passed to sendCommand.
     */
    byte currentCommandId;
    /**
     * Jump total after the previous mode frame, used to tell whether the latest frame added jumps.
     */
    private int lastTotalJumps;

    /**
     * Set by sendTarget and cleared after its 1-second delay or by a mode frame whose byte 1 is
     * 0xff; while it is set, mode counts are not added to the helper.
     */
    private boolean waitingForExistingSessionEnd;
    /**
     * Created without a looper argument, so it runs its delayed work on the looper of the thread
     * that built this instance.
     */
    Handler delayHandler = new Handler();

    Handler commandTimeoutHandler = new Handler();

    /**
     * Posted on commandTimeoutHandler; each reschedule removes the pending post first, so at most
     * one timeout is waiting at a time.
     */
    Runnable commandTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handleCommandTimeout();
        }
    };

    public JR02BLEManager() {
    }


    private static JR02BLEManager _instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static JR02BLEManager getInstance() {
        if (_instance == null) {
            _instance = new JR02BLEManager();
        }
        return _instance;
    }

    @Override
    public void didConnectDevice(ILBLEDevice ilbleDevice) {
        super.didConnectDevice(ilbleDevice);

        if(isDownloading()){
            this.stopScan();
        }

        sendDateTime();
    }

    @Override
    public void didDisconnectDevice(ILBLEDevice ilbleDevice) {
        super.didDisconnectDevice(ilbleDevice);

        if(isDownloading()){
            this.setIsDownloading(false);
            this.notifyDownloadFailed(ArchonApplication.getInstance().getString(R.string.device_disconnect));
        }
    }

    @Override
    public void failedToConnectDevice(ILBLEDevice ilbleDevice) {
        super.failedToConnectDevice(ilbleDevice);

        if(isDownloading()){
            this.stopScan();
            this.setIsDownloading(false);
            this.notifyDownloadFailed(ArchonApplication.getInstance().getString(R.string.failed_to_connect_device));
        }
    }

    @Override
    public void didValueOfCharacteristicChanged(ILBLEDevice device, ILBLECharacteristic characteristic) {

        new StringBuilder().append("didValueOfCharacteristicChanged : ").append(characteristic.uuid)
                .append(", with values : ").append(Util.bytesToHex(characteristic.value));

        if (characteristic.uuid.equalsIgnoreCase(NOTIF_CHAR_UUID)) {
            handleBleNotif(characteristic.value);
        }

    }

    @Override
    public String getManagerType() {
        return JR02BLEManager.TAG;
    }

    @Override
    public String getServiceUuid() {
        return JR02BLEManager.SERVICE_UUID;
    }

    @Override
    public String getWriteCharUuid() {
        return JR02BLEManager.WRITE_CHAR_UUID;
    }

    @Override
    public String getNotifyCharUuid() {
        return JR02BLEManager.NOTIF_CHAR_UUID;
    }

    @Override
    public int getDeviceType() {
        return 10;
    }

    /**
     * Checksum is the low byte of the sum of every byte except the last, compared with the last
     * byte. For example, 0x01, 0x02, 0x03, 0x06 passes because 1+2+3 is 6. An empty array would
     * throw when the last byte is read.
     */
    private boolean crcCheck(byte[] bytes) {
        int sum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            sum += (bytes[i] & 0xFF);
        }
        return bytes[bytes.length - 1] == (byte) (sum & 0xFF);
    }

    /**
     * The mode and history exemption compares the raw first byte, so a mode or history reply with
     * the 0x80 error bit set is still checked against its checksum.
     */
    private void handleBleNotif(byte[] bytes) {

        // Mode and history notifications are not CRC checked
        boolean error = bytes[0] == CMD_MODE ||
                bytes[0] == CMD_HISTORY ||
                crcCheck(bytes);

        // At this point the flag is true when the frame is exempt or its checksum matched, so a
        // frame that fails the check is logged and dropped.
        if (!error) {
            Log.e(TAG, "handleBleNotif CRC failed");
            return;
        }


        byte commandId = (byte) (bytes[0] & ~0x80);

        // From here on the flag means the device's error bit. For example, 0x81 goes to
        // dateTimeResponse with error true. Ids with no case are ignored.
        error = (bytes[0] & 0x80) == 0x80;

        switch (commandId) {
            case CMD_DATETIME:
                dateTimeResponse(error, bytes);
                break;
            case CMD_FIRMWARE:
                firmwareResponse(error, bytes);
                break;
            case CMD_BATTERY:
                batteryResponse(error, bytes);
                break;
            case CMD_MODE:
                modeResponse(error, bytes);
                break;
            case CMD_HISTORY:
                historyResponse(error, bytes);
                break;
            case CMD_LOCK:
                lockResponse(error, bytes);
                break;

            case CMD_TARGET_VALUE_NOTIF:
            case CMD_TARGET_MODE_NOTIF:
                targetResponse(error, bytes);
                break;
        }

    }

    /**
     * Runs when no reply has re-armed or cancelled the timer within its delay; it fails the
     * download only if one is still running.
     */
    private void handleCommandTimeout() {
        if (isDownloading()) {
            this.notifyDownloadFailed(ArchonApplication.getInstance().getString(R.string.timed_out));
        }
    }

    /**
     * The download flag is cleared before the disconnect, so the disconnect callback that follows
     * does not post a second failure.
     */
    private void notifyDownloadFailed(String msg) {

        Log.e(TAG, "notifyDownloadFailed");

        this.setIsDownloading(false);

        this.setShouldAutoConnect(false); //No more retry connect
        this.disconnectActiveDeviceIfAny();

        RopeDownloadResultEvent event = new RopeDownloadResultEvent(false, msg);

        Util.getEventBus().post(event);
    }


    /**
     * Reached when the device answers the delete-history command. It then stamps now as the last
     * jump-rope sync time.
     */
    private void notifyDownloadSuccess() {

        Log.e(TAG, "notifyDownloadSuccess");

        this.setIsDownloading(false);

        this.setShouldAutoConnect(false); //No more retry connect
        this.disconnectActiveDeviceIfAny();

        RopeDownloadResultEvent event = new RopeDownloadResultEvent(true, null);

        Util.getEventBus().post(event);

        SyncHistory.updateLastJumpRopeSyncTime(new Date());
    }

    /**
     * Stamps the event with today's local date, adding 1 to Calendar's zero-based month, and sets
     * active minutes to 0. Callers pass calories and speed already truncated to int.
     */
    private void postJumpRopeEvent(int jumps, int calories, int speed) {
        JumpingRopeReadEvent event = JumpingRopeReadEvent.getEmptyEvent();

        Date currDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currDate);

        event.day = calendar.get(Calendar.DAY_OF_MONTH);
        event.month = calendar.get(Calendar.MONTH) + 1;
        event.year = calendar.get(Calendar.YEAR);
        event.actMin = 0;
        event.jumps = jumps;
        event.calories = calories;
        event.speed = speed;

        Util.getEventBus().post(event);
    }

    private void scheduleCommandTimeout() {
        scheduleCommandTimeout(5000);
    }

    /**
     * Replaces any pending timeout, so only the latest schedule counts; the no-argument overload
     * waits 5000 ms.
     */
    private void scheduleCommandTimeout(int time) {
        commandTimeoutHandler.removeCallbacks(commandTimeoutRunnable);
        commandTimeoutHandler.postDelayed(commandTimeoutRunnable, time);
    }

    private void cancelCommandTimeout() {
        commandTimeoutHandler.removeCallbacks(commandTimeoutRunnable);
    }

    //region handle response
    private void dateTimeResponse(boolean errorResponse, byte[] data) {
        if (this.isPairing() && errorResponse) {
            this.pairDeviceResult(ArchonDevice.getActiveRopeDevice().macAddress, false);
            return;
        }

        if (isDownloading()) {
            sendBattery();
        } else {
            sendFirmware();
        }
    }


    /**
     * Bytes 1 to 4 become an 8-character hex string, saved only when it differs from the stored
     * value ignoring case. Pairing succeeds only when the reply had no error; outside pairing the
     * mode query comes next.
     */
    private void firmwareResponse(boolean errorResponse, byte[] data) {

        ArchonDevice device = ArchonDevice.getActiveRopeDevice();

        if (!errorResponse) {
            String firmware = Util.bytesToHex(Arrays.copyOfRange(data, 1, 5));

            if (device.firmware_version == null || !device.firmware_version.equalsIgnoreCase(firmware)) {
                device.firmware_version = firmware;
                device.save();
            }
        }

        if (isPairing()) {
            this.pairDeviceResult(device.macAddress, !errorResponse);
        } else {
            sendQueryMode();
        }
    }

    /**
     * Byte 1 is a level multiplied by 25 and clamped to 0..100: level 3 gives 75, and level 5
     * would give 125 and is capped at 100. During a download the history read follows even if the
     * battery reply was an error.
     */
    private void batteryResponse(boolean errorResponse, byte[] data) {
        if (!errorResponse) {
            int battery = data[1] & 0xff;

            String.format("got battery level : %d", battery);

            int batteryPercent = Math.max(0, Math.min(100, battery * 25));

            SharePreferenceManager.updateJumpRopeBatteryLevel(batteryPercent);

            RopeBatteryEvent event = new RopeBatteryEvent(batteryPercent);
            Util.getEventBus().post(event);
        }
        if (this.isDownloading()) {
            sendReadHistory();
        }
    }


    /**
     * Does nothing while a session is measuring. Byte 1 chooses the target kind. With 2, byte 2 is
     * minutes posted as seconds, so 5 gives 300. With 3, byte 2 counts hundreds of jumps, so 5
     * gives 500. Other values post nothing.
     */
    private void targetResponse(boolean errorResponse, byte[] data) {
        if (errorResponse) {
            return;
        }

        if (isMeasuring()) {
            return;
        }

        int value = data[1] & 0xff;
        switch (value) {
            case 2: {
                //minutes
                int val = (data[2] & 0xff) * 60;

                RopeModeEvent event = new RopeModeEvent(RopeBLEManager.TargetType.Time, val);
                Util.getEventBus().post(event);
                break;
            }
            case 3: {
                //jumps 100
                int val = (data[2] & 0xff) * 100;
                RopeModeEvent event = new RopeModeEvent(RopeBLEManager.TargetType.Jumps, val);
                Util.getEventBus().post(event);
                break;
            }
        }
    }

    private void modeResponse(boolean errorResponse, byte[] data) {

        if (errorResponse) {
            return;
        }

        // The same frame is offered to targetResponse, so a mode frame whose byte 1 is 2 or 3 also
        // posts a target event.
        targetResponse(errorResponse, data);

        // A byte 1 of 0xff clears the helper's reference. If a target was just sent, the current
        // totals are posted and waiting stops. Otherwise an empty calories target is sent 2
        // seconds later, which sets the waiting flag again.
        if (data[1] == (byte) 0xff) {
            dataHelper.clearReference();

            if (waitingForExistingSessionEnd) {
                postJumpRopeEvent(dataHelper.totalJumps, (int) dataHelper.totalCalories, (int) dataHelper.speed);
                waitingForExistingSessionEnd = false;
                return;
            }

            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendTarget(RopeBLEManager.TargetType.Calories,0);
                }
            }, 2000);

            return;

        } else if (data[1] == (byte) 0x31 || data[1] == (byte) 0x32 || data[1] == (byte) 0x33) {
            return;
        }

        //Ignore the data
        if (waitingForExistingSessionEnd) {
            return;
        }

        // Elapsed seconds are read with Util.getLong as 4 bytes from offset 3, and the jump count
        // as 4 bytes from offset 7. Jumps are added only when the seconds value is positive.
        int seconds = (int) Util.getLong(data, 3, 4);
        if (seconds > 0) {
            int jumps = (int) Util.getLong(data, 7, 4);

            String.format("modeResponse: seconds:%d jumps%d", seconds, jumps);

            dataHelper.addJump(jumps);
        }

        // isManualPause is called only when this frame changed the total since the previous one.
        if (lastTotalJumps != dataHelper.totalJumps) {
            isManualPause();
        }

        String.format("modeResponse: Total jumps:%d total calories:%f speed:%f", dataHelper.totalJumps, dataHelper.totalCalories, dataHelper.speed);

        postJumpRopeEvent(dataHelper.totalJumps, (int) dataHelper.totalCalories, (int) dataHelper.speed);

        lastTotalJumps = dataHelper.totalJumps;

    }

    private void lockResponse(boolean errorResponse, byte[] data) {

    }

    /**
     * Ignored unless a download is running. A byte 1 of 0x99 answers the delete command and
     * finishes the download successfully. A byte 1 of 0xff means no records are left, so the
     * collected records are processed.
     */
    private void historyResponse(boolean errorResponse, byte[] data) {

        if (errorResponse || !this.isDownloading()) {
            return;
        }

        int eofValue = data[1] & 0xff;

        if (eofValue == 0x99) {
            notifyDownloadSuccess();
            return;
        }
        if (eofValue == 0xff) {
            cancelCommandTimeout();
            this.downloadComplete();
            return;
        }


        // Each record has three skipped bytes, BCD year (offset from 2000), month, day, hour,
        // minute and second, a target-kind byte, a 4-byte duration and a 4-byte jump count. A
        // record is parsed only when at least 19 bytes remain from ptr. So a 38-byte frame yields
        // two records, with ptr ending at 36.
        int ptr = 0;

        // Each record is 18 bytes long
        while (ptr + 18 < data.length) {
            ptr++;
            ptr++;
            ptr++;

            int endYear = Util.bcdToInt(data[ptr++]) + 2000;
            int endMonth = Util.bcdToInt(data[ptr++]);
            int endDay = Util.bcdToInt(data[ptr++]);

            int endHour = Util.bcdToInt(data[ptr++]);
            int endMinute = Util.bcdToInt(data[ptr++]);
            int endSecond = Util.bcdToInt(data[ptr++]);

            // Target kind 2 maps to Time and 3 maps to Jumps; any other value stays Calories.
            RopeBLEManager.TargetType targetType = RopeBLEManager.TargetType.Calories;
            if (data[ptr] == 0x2) {
                targetType = RopeBLEManager.TargetType.Time;
            } else if (data[ptr] == 0x3) {
                targetType = RopeBLEManager.TargetType.Jumps;
            }

            ptr++;

            int duration = (int) Util.getLong(data, ptr, 4);
            ptr += 4;

            int jumps = (int) Util.getLong(data, ptr, 4);
            ptr += 4;


            String.format("downloaded: %d/%02d/%02d %02d:%02d:%02d duration:%d jumps:%d",
                    endYear, endMonth, endDay, endHour, endMinute, endSecond, duration, jumps);

            Date currDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currDate);
            int currYear = calendar.get(Calendar.YEAR);

            // A session from late last year is still valid in early January.
            if (endYear == currYear || endYear == currYear - 1) {
                // This Date constructor takes years since 1900 and a zero-based month, and reads
                // the fields in the default time zone.
                Date endDate = new Date(endYear - 1900, endMonth - 1, endDay, endHour, endMinute, endSecond);
                JR02History dayHistory = new JR02History(endDate, duration, jumps, targetType);

                histories.add(dayHistory);
            } else {
                //Wrong endDate ignore
                Log.e(TAG, "Invalid date ignored");
            }

        }

        // A 0xff byte just after the last parsed record marks the final frame. Otherwise the timer
        // is re-armed to wait 5 seconds for the next frame.
        if (ptr + 1 < data.length && data[ptr + 1] == (byte) 0xff) {
            cancelCommandTimeout();
            this.downloadComplete();

        } else {
            scheduleCommandTimeout();
        }

    }
    //endregion

    private void downloadComplete() {
        int weight = PersonalInfo.getPersonInfo().weight;

        for (int i = 0; i < histories.size(); i++) {
            JR02History history = histories.get(i);

            if(history.hasOverlappingRecord()){
                Log.e(TAG, String.format("Jump rope session overlapped: end:%s duration:%d", history.endDate, history.duration));
                continue;
            }

            if (history.jumps <= 0 || history.duration <= 0) {
                Log.e(TAG, String.format("Invalid history: jumps:%d duration:%d", history.jumps, history.duration));
                continue;
            }

            String.format("Jump rope save history: end:%s jump:%d duration:%d", history.endDate, history.jumps, history.duration);

            saveHistory(history, weight);

            NetworkManager.getInstance().startSyncServer();
        }

        //Mark the current download complete

        sendDeleteHistory();

    }

    //region send command

    private void sendCommand(byte commandId, byte[] data) {

        String.format("sendCommand: %s", Util.bytesToHex(data));

        currentCommandId = commandId;

        if (this.isDeviceConnected()) {
            ArchonBLE.getInstance().sendRopeData(data, getServiceUuid(), getWriteCharUuid());
        }
    }


    private void sendDateTime() {
        sendCommand(CMD_DATETIME, dataForSendDateTime(new Date()));
    }

    /**
     * An empty source leaves the checksum at 0, so this frame is 16 zero bytes.
     */
    private void sendQueryMode() {
        sendCommand(CMD_MODE, dataAppendCRC(new byte[]{}));
    }

    private void sendStop() {
        sendCommand(CMD_MODE, dataAppendCRC(new byte[]{}));
    }

    /**
     * The lock id is followed by the value. For example, value 1 gives 0x0c, 0x01, zero padding
     * and a checksum byte of 0x0d.
     */
    private void sendLock(byte value) {
        sendCommand(CMD_LOCK, dataAppendCRC(new byte[]{CMD_LOCK, value}));
    }

    private void sendFirmware() {
        sendCommand(CMD_FIRMWARE, dataAppendCRC(new byte[]{CMD_FIRMWARE}));
    }

    private void sendBattery() {
        sendCommand(CMD_BATTERY, dataAppendCRC(new byte[]{CMD_BATTERY}));
    }

    private void sendReadHistory() {
        //0x0 reset to fetch all data
        sendHistory((byte)0x00);
    }

    private void sendDeleteHistory() {
        //0x99 deletes the downloaded history
        sendHistory((byte) 0x99);
    }

    private void sendHistory(byte value) {
        sendCommand(CMD_HISTORY, dataAppendCRC(new byte[]{CMD_HISTORY, value}));
    }

    /**
     * The waiting flag is set before the write so that counts from the device's reply are not
     * added. After 1 second the flag is cleared and the current totals are posted again, whether
     * or not a reply came.
     */
    private void sendTarget(RopeBLEManager.TargetType type, int value) {
        waitingForExistingSessionEnd = true;
        sendCommand(CMD_MODE, dataForSendTarget(type, value));

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingForExistingSessionEnd = false;
                postJumpRopeEvent(dataHelper.totalJumps, (int) dataHelper.totalCalories, (int) dataHelper.speed);
            }
        }, 1000);
    }
    //endregion

    //region functions
    private byte[] dataForSendDateTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        byte[] data = {CMD_DATETIME, Util.intToBCD(year), Util.intToBCD(month), Util.intToBCD(day),
                Util.intToBCD(hour), Util.intToBCD(minute), Util.intToBCD(second)};

        return dataAppendCRC(data);
    }

    private byte[] dataAppendCRC(byte[] source) {
        return dataAppendCRC(source, 16);
    }

    /**
     * Copies source into a zero-filled array of the given length and puts the low byte of the
     * source sum in the last byte. For example, {0x13} becomes 0x13, fourteen zeros, then 0x13. If
     * source is as long as length or longer, it is cut off and its own byte fills the last slot.
     */
    private byte[] dataAppendCRC(byte[] source, int length) {
        byte[] dest = new byte[length];
        int sum = 0;
        for (int i = 0; i < dest.length; i++) {
            if (i < source.length) {
                dest[i] = source[i];
                sum += (dest[i] & 0xff);
            } else if (i == dest.length - 1) {
                dest[i] = (byte) (sum & 0xFF);
            } else {
                dest[i] = 0;
            }
        }
        return dest;
    }


    /**
     * Jumps are sent in hundreds clamped to 1..30, so 2550 gives 25 and 50 gives 1. Time sends
     * minutes clamped to 1..60 plus the leftover seconds, so 150 gives 2 and 30, and 30 gives 1
     * and 30. Calories sends the all-zero frame, and any other type is logged and returns null.
     */
    private byte[] dataForSendTarget(RopeBLEManager.TargetType type, int value) {
        int min, sec;
        byte[] data;
        switch (type) {
            case Jumps: {
                int jumps = Math.max(1, value / 100);
                jumps = Math.min(30, jumps);

                data = new byte[]{CMD_MODE, (byte) 0x03, (byte) jumps};
                return dataAppendCRC(data);
            }
            case Time: {
                min = value / 60;
                sec = value % 60;

                min = Math.max(1, min);
                min = Math.min(60, min);

                data = new byte[]{CMD_MODE, (byte) 0x02, (byte) min, (byte) sec};
                return dataAppendCRC(data);
            }
            case Calories: {
                return dataAppendCRC(new byte[]{});
            }
            default: {
                Log.e(TAG, String.format("dateForSendTarget: invalid targetType:%s", type.getStringRepresentation()));
            }
        }

        return null;
    }

    //endregion

    public void startDownload() {
        this.histories = new ArrayList<JR02History>();
        this.setIsDownloading(true);
        this.setShouldAutoConnect(true);
        this.startScan();
    }

    @Override
    public void requestReadBattery() {
        sendBattery();
    }

    @Override
    public void startSession(RopeBLEManager.TargetType targetType, float target) {
        super.startSession(targetType, target);
        dataHelper.reset();
        dataHelper.weight = PersonalInfo.getPersonInfo().weight;
        sendLock((byte) 0x01);

        sendTarget(targetType, (int) target);
    }

    @Override
    public void stopSession() {
        super.stopSession();
        sendStop();
        sendLock((byte) 0x00);
    }

    @Override
    public void onPairDevice(ArchonDevice device) {
        ArchonBLE.getInstance().connectDevice(device.macAddress);
    }

    /**
     * Speed is jumps per minute, so 300 jumps in 120 s gives 150. Start time is the end time minus
     * the duration in seconds. The session is saved first because both data points reference it:
     * one at the start with zero counts, and one at the end with the full totals.
     */
    private void saveHistory(JR02History history, int userWeight) {

        float speed = 0;
        float cal = 0;
        int jumps = history.jumps;
        int duration = history.duration;

        speed = jumps / (duration / 60.0f);
        cal = JumpDataHelper.calcCalories(jumps, duration, speed, userWeight);

        Date startDate = new Date(history.endDate.getTime() - history.duration * 1000);//In milliseconds

        SportsSession session = new SportsSession();
        session.status = 1;
        session.uuid = UUID.randomUUID().toString();
        session.startTime = startDate;
        session.endTime = history.endDate;
        session.lastActiveTime = history.endDate;
        session.createdAt = session.updatedAt = new Date();
        session.userId = User.getUser().userId;
        session.exerciseType = 101;//Jump rope
        session.targetCalories = 0;//There is no target
        session.targetJumps = 0;
        session.targetPeriod = 0;
        // The raw offset leaves out daylight saving and is converted from milliseconds to minutes,
        // so 28800000 gives 480.
        session.timezoneOffset = TimeZone.getDefault().getRawOffset() / 1000 / 60;//make minute

        session.calories = cal;
        session.jumps = history.jumps;
        session.duration = history.duration;
        session.speed = speed;
        session.climb = 0;
        session.descend = 0;
        session.pace = 0f;
        session.maxSpeed = 0f;
        session.endLocation = null;
        session.startLocation = null;
        session.syncState = 0;

        session.save();


        //Create to indicate start date and end date
        JumpingRopeData startData = new JumpingRopeData();
        startData.session = session;
        startData.jumps = 0;
        startData.calories = 0;
        startData.speed = (int) speed;
        startData.duration = 0;
        startData.dataCreatedAt = startDate;

        startData.save();


        //The final data
        JumpingRopeData endData = new JumpingRopeData();
        endData.session = session;
        endData.jumps = history.jumps;
        endData.calories = (int) cal;
        endData.speed = (int) speed;
        endData.duration = history.duration;
        endData.dataCreatedAt = history.endDate;

        endData.save();

    }
}
