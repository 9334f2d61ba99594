/*
 * Runs the pairing screen for one device category, chosen by the "pair_device_type" extra. It
 * starts BLE scans on the manager ids for that category and fills a ListView with the matching
 * devices from ArchonBLE. A pair job starts either automatically (wristband categories, a delay
 * after the first scan result) or from a row's pair button. Results arrive as event-bus callbacks,
 * registered between onResume and onPause, and end in a success or failure alert. One Handler runs
 * all the timers (a repeating flag that limits list refreshes, the scan and rope timeouts, and the
 * delayed auto pair), and pairingArchonDevice, pairDeviceJob and isPairing are shared by the auto
 * path, the row buttons and the event handlers.
 */
package hk.com.drasalin.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AM04.AM04SetDayTimePairJob;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.PairDeviceJob;
import hk.com.drasalin.ble.biking.BikingBLEManager;
import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class DevicePair3Activity extends BaseActivity {

    /**
     * Extra key set to true on the intent that opens DeviceSettingActivity after a successful
     * pair.
     */
    public static final String EXTRA_JUST_PAIRED_SUCCESS = "justPairedSuccess";
    private static final String TAG = "DevicePair3Activity";
    /**
     * Milliseconds, passed to Handler.postDelayed, before jumpRopePairingTimedOut runs after each
     * rope pair attempt.
     */
    private static final int JUMP_ROPE_PAIRING_TIMEOUT = 20000;
    /**
     * Milliseconds the wristband scan started in onCreate may run before wristbandScanTimedOut
     * shows the not-found alert.
     */
    private static final int SCAN_TIMEOUT = 20000;
    /**
     * Milliseconds between the first scan result and the autoPair run.
     */
    private static final int AUTO_PAIR_DELAY = 5000;
    /**
     * Period of the updateFlag runnable, so list redraws driven by scan results happen about once
     * per second.
     */
    private static final int UPDATE_DEVICE_LIST_INTERVAL = 1000;

    @Bind(R.id.pair_device_list_view)
    ListView deviceList;
    @Bind(R.id.pair_device_pic)
    ImageView pairDevicePic;
    @Bind(R.id.instruction_big_text)
    TextView instructionText;

    /**
     * Snapshot of matching devices taken from ArchonBLE; the adapter reads this field directly, so
     * a newly assigned list shows only after notifyDataSetChanged.
     */
    private List<ArchonDevice> archonDeviceList = new ArrayList<ArchonDevice>();
    /**
     * Device whose pair is in progress; its deviceId marks the row that shows the spinning sync
     * icon, and its bleManager is used to cancel a sync or to unpair.
     */
    private ArchonDevice pairingArchonDevice;
    /**
     * Both the auto path and the row button take this from the device's bracelet manager and set
     * dayTimePairJob to null; completion events are matched against either field.
     */
    private PairDeviceJob pairDeviceJob;
    private AM04SetDayTimePairJob dayTimePairJob;
    private DeviceAdapter deviceAdapter;
    /**
     * Category from the "pair_device_type" extra (default 1); it selects the picture, the manager
     * ids, the desired device type codes and the pair path.
     */
    private int deviceType;
    private ProgressDialog pairingProgressDialog;
    private Handler handler = new Handler();
    /**
     * Gate for list redraws: updateFlag raises it every interval and code that must redraw at once
     * raises it itself, while refreshListView clears it after each redraw.
     */
    private boolean shouldUpdate = true;
    /**
     * Passed on unchanged as "entryOfPairAty" to DeviceSettingActivity after a successful pair.
     */
    private boolean fromSetting;
    /**
     * Set once autoPair is posted so that later scan results do not post it again; nothing in this
     * class sets it back to false.
     */
    private Boolean autoPairScheduled = false;
    /**
     * Counts failed rope pair results since the pair button was pressed; the third failure ends
     * the attempt.
     */
    private int jumpRopePairTrial = 0;

    /**
     * Dialog from showWristbandSyncAlert, kept so dismissDeviceSyncAlert can close it.
     */
    private AlertDialog syncDialog;
    /**
     * Device type codes passed to ArchonBLE.getDeviceList, built once by initDeviceTypes from
     * deviceType.
     */
    private ArrayList<Integer> desiredDeviceTypes;
    private boolean checkingAvailableAA01Device;

    /**
     * Set when a pair starts from autoPair or from a row button; while it is true, every row that
     * gets bound has its pair button disabled.
     */
    boolean isPairing = false;

    /**
     * Whether this screen's scan runs, and whether onPause stopped it so onResume starts it again.
     */
    private boolean scanning, resumeScan;

    /**
     * Maps deviceType to the manager ids whose scans this screen starts and stops. Wristband
     * categories give one id, 3 gives one and 4 gives two. Any other value logs an error and gives
     * an empty list, so starting or stopping a scan then only changes the scanning flag.
     */
    private ArrayList<String> getManagerIdByType(){
        ArrayList<String> ips = new ArrayList<>();
        if(isWristbandType()){
            ips.add("wristband_ble_manager");
        }else if(deviceType == 3){
            ips.add("bike_ble_manager");
        }else if(deviceType == 4){
            ips.add("jr01_ble_manager");
            ips.add("jr02_ble_manager");
        }else{
            Log.e(TAG, "getManagerIdByType: invalid device type: " + deviceType);
        }
        return ips;
    }

    /**
     * Translates the screen's category into the device type codes to list. Case 4 asks for two
     * codes, and any category without a case, including 6, falls to code 7.
     */
    private void initDeviceTypes(){
        ArrayList<Integer> deviceTypes = new ArrayList<Integer>();
        switch (deviceType){
            case 1:
                deviceTypes.add(2);
                break;
            case 2:
                deviceTypes.add(0);
                break;
            case 3:
                deviceTypes.add(3);
                break;
            case 4:
                deviceTypes.add(4);
                deviceTypes.add(10);
                break;
            case 5:
                deviceTypes.add(6);
                break;
            case 7:
                deviceTypes.add(8);
                break;
            case 8:
                deviceTypes.add(9);
                break;
            default:
                deviceTypes.add(7);
                break;
        }
        this.desiredDeviceTypes = deviceTypes;
    }

    /**
     * Reposts itself every interval, so once started it keeps running until
     * stopUpdateDeviceListTimer removes it. It only raises the flag; the redraw waits for the next
     * scan event or an explicit refresh.
     */
    private Runnable updateFlag = new Runnable() {
        @Override
        public void run() {
            shouldUpdate = true;
            handler.postDelayed(updateFlag, UPDATE_DEVICE_LIST_INTERVAL);
        }
    };

    // Picks the device with the strongest signal, skipping Archon School wristbands
    // unless the user is an Archon School user.
    private ArchonDevice findClosestWristband(List<ArchonDevice> deviceList){
        ArchonDevice closestWristband = null;
        for(ArchonDevice device : deviceList){
            if(DataManager.getDataManager().isArchonSchoolUser()
                    || !DataManager.getDataManager().isArchonSchoolWristband(device.name)){
                // A higher rssi wins, so -50 beats -70, and on equal rssi the earlier device
                // stays. The method returns null when the list is empty or every device is
                // skipped.
                if(closestWristband == null || closestWristband.rssi < device.rssi){
                    closestWristband = device;
                }
            }
        }
        return closestWristband;
    }

    /**
     * Runs once, AUTO_PAIR_DELAY after the first scan result or at once from
     * checkAvailableAA01Device. It cancels the scan timeout, stops scanning, reads the device list
     * again and pairs with the strongest eligible device. When that is not possible it shows a
     * failure alert, which closes the screen.
     */
    private Runnable autoPair = new Runnable() {
        @Override
        public void run() {
            // Removing the timeout first keeps the not-found alert from firing while a pair is
            // under way.
            handler.removeCallbacks(wristbandScanTimedOut);
            stopScanByType();
            // Reading the list again here includes every device seen during the delay, not only
            // the one that triggered scheduling.
            archonDeviceList = ArchonBLE.getInstance().getDeviceList(desiredDeviceTypes);
            if(archonDeviceList.size() > 0){
                if (deviceType == 8 && archonDeviceList.size() > 1) {
                    // Several devices found, let the user pick one from the list.
                    hidePairProgressDialog();
                    deviceList.setVisibility(View.VISIBLE);
                    return;
                }
                ArchonDevice closestWristband = findClosestWristband(archonDeviceList);
                if(closestWristband != null){
                    // Reuses the spinner shown since onCreate and only changes its text.
                    setPairProgressDialogMessage(getString(R.string.pairing));

                    // Set before the job starts, so rows drawn from now on have their pair button
                    // disabled.
                    isPairing = true;
                    pairingArchonDevice = closestWristband;
                    BraceletBLEManager bleManager = closestWristband.bleManager();
                    pairDeviceJob = bleManager.getPairDeviceJob();
                    dayTimePairJob = null;
                    // A missing job or one that is already processing is reported as a failure
                    // rather than waited for.
                    if (pairDeviceJob != null && pairDeviceJob.isProcessing == false) {
                        // Device type codes 2, 6, 9, 7 and 8 pair with clearData false; any other
                        // code pairs with clearData true.
                        if (pairingArchonDevice.deviceType == 2 ||
                                pairingArchonDevice.deviceType == 6 ||
                                pairingArchonDevice.deviceType == 9 ||
                                pairingArchonDevice.deviceType == 7 ||
                                pairingArchonDevice.deviceType == 8) {
                            startPairingWristband(false);
                        } else {
                            startPairingWristband(true);
                        }
                    } else {
                        Log.e(TAG,"autoPair pairDeviceJob is null or isProcessing");
                        hidePairProgressDialog();
                        showPairFailAlert(getString(R.string.pair_failure));
                    }
                }else{
                    hidePairProgressDialog();
                    showPairFailAlert(getString(R.string.pair_failure));
                }
            }else{
                hidePairProgressDialog();
                showPairFailAlert(getString(R.string.pair_failure_move_closer));
            }
        }
    };

    /**
     * Posted in onCreate for wristband categories and removed by the first scan result, by
     * autoPair or by checkAvailableAA01Device. If none of these happens within SCAN_TIMEOUT, it
     * stops scanning and ends the screen with the not-found alert.
     */
    private Runnable wristbandScanTimedOut = new Runnable() {
        @Override
        public void run() {
            stopScanByType();
            dismissDeviceSyncAlert();
            hidePairProgressDialog();
            showPairFailAlert(getString(R.string.no_wristband_found));
        }
    };

    /**
     * Posted for each rope pair attempt and removed when a RopePairResultEvent arrives, so running
     * means no result came within JUMP_ROPE_PAIRING_TIMEOUT. It reads pairingArchonDevice, which
     * the pair button sets before posting. It does not count toward jumpRopePairTrial and ends the
     * attempt at once.
     */
    private Runnable jumpRopePairingTimedOut = new Runnable() {
        @Override
        public void run() {
            ArchonBLE.getInstance().cancelDeviceConnection(pairingArchonDevice.macAddress);
            RopeBLEManager.setActiveRopeDevice(pairingArchonDevice.macAddress, false);
            //Be sure to refresh listView' view.
            shouldUpdate = true;
            refreshListView();

            stopScanByType();
            hidePairProgressDialog();
            showPairFailAlert(getString(R.string.failed_to_connect_device));
        }
    };

    /**
     * With exactly one device listed it runs autoPair immediately, and with several it shows the
     * list for a manual pick and cancels the scan timeout. With none it only clears the flag,
     * leaving the scan timeout armed.
     */
    private Runnable checkAvailableAA01Device = new Runnable() {
        @Override
        public void run() {
            if(archonDeviceList.size() == 1){
                handler.postDelayed(autoPair, 0);
                autoPairScheduled = true;
            }else if(archonDeviceList.size() > 1){
                hidePairProgressDialog();
                deviceList.setVisibility(View.VISIBLE);
                handler.removeCallbacks(wristbandScanTimedOut);
            }
            checkingAvailableAA01Device = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair3_device);

        // inject view
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Defaults to category 1 when the extra is absent.
        deviceType = intent.getIntExtra("pair_device_type", 1);
        fromSetting = intent.getBooleanExtra("entryOfPairAty", false);

        showViewByType();

        initDeviceTypes();
        // Initial list taken before any scan result, so the adapter has data at once.
        archonDeviceList = ArchonBLE.getInstance().getDeviceList(desiredDeviceTypes);

        // initialize device list adapter
        deviceAdapter = new DeviceAdapter();
        deviceList.setAdapter(deviceAdapter);

        // Created before any path that can show or hide it, because the timers and alerts below
        // call hide on it.
        pairingProgressDialog = new ProgressDialog(this);

        // With Bluetooth off nothing is scanned or scheduled, and the alert's button closes the
        // screen.
        if (!ArchonBLE.getInstance().isBluetoothEnabled()) {
            showBluetoothDisabledAlert();
        }else{
            // Wristband categories hide the list and wait behind a spinner for autoPair; the other
            // categories show the list for a manual pick.
            if (isWristbandType()) {
                showPairProgressDialog(getString(R.string.searching_for_wristband));
                deviceList.setVisibility(View.INVISIBLE);
                handler.postDelayed(wristbandScanTimedOut, SCAN_TIMEOUT);
            }

            startUpdateDeviceListTimer();
            startScanByType();
        }
    }

    @Override
    public void onDestroy() {
        // Pending timeouts, the refresh timer and a scheduled autoPair are removed so they do not
        // run after the activity is gone.
        handler.removeCallbacks(wristbandScanTimedOut);
        handler.removeCallbacks(jumpRopePairingTimedOut);
        stopUpdateDeviceListTimer();
        if (autoPairScheduled) {
            handler.removeCallbacks(autoPair);
        }
        hidePairProgressDialog();
        pairingProgressDialog.dismiss();
        super.onDestroy();
        // For the bike and rope categories, any connection their manager still holds is dropped.
        if (deviceType == 3) {
            BikingBLEManager.getInstance().disconnectActiveDeviceIfAny();
        } else if (deviceType == 4) {
            RopeBLEManager ropeBLEManager = RopeBLEManager.getActiveInstance();
            if (ropeBLEManager != null) {
                ropeBLEManager.disconnectActiveDeviceIfAny();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means the onEventMainThread handlers below receive nothing while the
        // screen is paused.
        Util.getEventBus().unregister(this);

        // The timer and scan are touched only when Bluetooth is on, matching onCreate, which
        // starts them only then.
        if(ArchonBLE.getInstance().isBluetoothEnabled()){
            stopUpdateDeviceListTimer();
            // Saved before stopScanByType clears scanning, so onResume restarts a scan only if one
            // was running.
            resumeScan = scanning;
            stopScanByType();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);

        ArchonApplication.getInstance().setCurrentAty(this);
        // What onPause stopped starts again.
        if (ArchonBLE.getInstance().isBluetoothEnabled()) {
            restartUpdateDeviceListTimer();
            if (resumeScan) {
                startScanByType();
            }
        }
    }

    /**
     * Redraws at most once per raised flag, so callers that need an immediate redraw set
     * shouldUpdate first. The adapter's notifyDataSetChanged also restarts the timer, so the next
     * flag comes a full interval after this redraw.
     */
    public void refreshListView() {
        if (shouldUpdate) {
            deviceAdapter.notifyDataSetChanged();
            shouldUpdate = false;
        }
    }

    /**
     * Categories without a branch here keep the picture and text that the layout provides.
     */
    private void showViewByType(){
        if(deviceType == 1){
            pairDevicePic.setImageResource(R.drawable.device_activity02_28h);
            instructionText.setText(R.string.device_pair_3_instruction);
        } else if (deviceType == 5 ||
                deviceType == 6 ||
                deviceType == 7) {
            pairDevicePic.setImageResource(R.drawable.device_activity02_38t);
            instructionText.setText(R.string.device_pair_3_instruction);
        } else if (deviceType == 8) {
            pairDevicePic.setImageResource(R.drawable.device_activity02_aa01);
            instructionText.setText(R.string.device_pair_3_instruction);
        } else if (deviceType == 2) {
            pairDevicePic.setImageResource(R.drawable.device_activity02);
            instructionText.setText(R.string.device_pair_3_instruction);
        } else if (deviceType == 3) {
            pairDevicePic.setImageResource(R.drawable.device_bike02);
            instructionText.setText(R.string.device_pair_3_bike_instruction);
        } else if (deviceType == 4) {
            pairDevicePic.setImageResource(R.drawable.device_jump02);
            instructionText.setText(R.string.device_pair_3_rope_instruction);
        }
    }

    /**
     * Starts a repeating scan on each manager id and records that scanning runs, which onPause
     * reads.
     */
    private void startScanByType(){
        ArrayList<String> ips = getManagerIdByType();
        for(String ip : ips){
            ArchonBLE.getInstance().startScanForRepeatedCallback(ip);
        }
        scanning = true;
    }

    private void stopScanByType(){
        ArrayList<String> ips = getManagerIdByType();
        for(String ip : ips){
            ArchonBLE.getInstance().stopScan(ip);
        }
        scanning = false;
    }

    public void startUpdateDeviceListTimer() {
        handler.postDelayed(updateFlag, UPDATE_DEVICE_LIST_INTERVAL);
    }

    public void stopUpdateDeviceListTimer() {
        handler.removeCallbacks(updateFlag);
    }

    /**
     * Removing before posting keeps only one chain of updateFlag posts pending.
     */
    public void restartUpdateDeviceListTimer() {
        stopUpdateDeviceListTimer();
        startUpdateDeviceListTimer();
    }

    /**
     * Not cancelable, so the back key cannot close it and each outcome path has to hide it itself.
     */
    private void showPairProgressDialog(String message) {
        pairingProgressDialog.setMessage(message);
        pairingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pairingProgressDialog.setIndeterminate(true);
        pairingProgressDialog.setCancelable(false);
        pairingProgressDialog.show();
    }

    /**
     * hide keeps the dialog so the same object can be shown again; it is dismissed only in
     * onDestroy.
     */
    private void hidePairProgressDialog() {
        pairingProgressDialog.hide();
    }

    private void setPairProgressDialogMessage(String message) {
        pairingProgressDialog.setMessage(message);
    }

    /**
     * Stops scanning and cancels any sync on the pairing device before showing the alert; its OK
     * button finishes the activity, so each failure alert ends this screen.
     */
    private void showPairFailAlert(String message){
        cancelDeviceSyncProcess();
        new AlertDialog.Builder(this)
                .setTitle(R.string.pair_device_title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                )
                .show();
    }

    /**
     * Not cancelable, so the user must press OK. When isArchonSchoolUser holds, OK goes back to
     * SelectPairTypeActivity with CLEAR_TOP; category 4 just finishes; other categories open
     * DeviceSettingActivity with the same type and entry flag plus EXTRA_JUST_PAIRED_SUCCESS.
     */
    private void showPairSuccessAlert(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.pair_device_title)
                .setMessage(R.string.pair_success)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DataManager.getDataManager().isArchonSchoolUser()) {
                                    Intent devicePairIntent = new Intent(DevicePair3Activity.this, SelectPairTypeActivity.class);
                                    devicePairIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(devicePairIntent);
                                } else if (deviceType == 4) {
                                    finish();
                                } else {
                                    Intent intent = new Intent(DevicePair3Activity.this, DeviceSettingActivity.class);
                                    intent.putExtra("pair_device_type", deviceType);
                                    intent.putExtra("entryOfPairAty", fromSetting);
                                    intent.putExtra(EXTRA_JUST_PAIRED_SUCCESS, true);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                )
                .setCancelable(false)
                .show();
    }

    @Override
    public void showBluetoothDisabledAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.device_title))
                .setMessage(R.string.bluetooth_disabled_warning)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .show();
    }

    /**
     * Lets the user decide whether startPairingWristband clears data: yes passes true, and no
     * passes false.
     */
    public void showNonSyncDataAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.device_title))
                .setMessage(R.string.clear_nonsync_data_warning)
                .setPositiveButton(R.string.alert_dialog_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startPairingWristband(true);
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startPairingWristband(false);
                            }
                        })
                .show();
    }

    /**
     * Categories 1, 2, 5, 6, 7 and 8 count as wristbands; 3, 4 and every other value do not.
     */
    private Boolean isWristbandType() {
        if (deviceType == 1 ||
                deviceType == 2 ||
                deviceType == 5 ||
                deviceType == 8 ||
                deviceType == 6 ||
                deviceType == 7) {
            return true;
        }
        return false;
    }

    /**
     * Starts whichever job is set, falling back to dayTimePairJob.start(true) when pairDeviceJob
     * is null. A start result other than 1 is reported as a failure at once; a result of 1 leaves
     * the outcome to BLEJobCompletedEvent.
     */
    private void startPairingWristband(boolean clearData) {
        int result;
        if (pairDeviceJob != null) {
            pairDeviceJob.shouldClearData = clearData;
            result = pairDeviceJob.start();
        } else {
            result = dayTimePairJob.start(true);
        }
        if (result != 1) {
            hidePairProgressDialog();
            showPairFailAlert(getString(R.string.pair_failure));
            // Forces an immediate redraw instead of waiting for the next flag.
            shouldUpdate = true;
            refreshListView();
        }
    }

    /**
     * Cancels scanning and any sync first, then shows a non-cancelable dialog whose single button
     * drops a pending autoPair and finishes the screen.
     */
    public void showWristbandSyncAlert() {
        cancelDeviceSyncProcess();
        syncDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.sync_device_alert_dialog_title))
                .setMessage(getString(R.string.sync_device_alert_dialog_message))
                .setNegativeButton(R.string.sync_device_alert_dialog_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.removeCallbacks(autoPair);
                                finish();
                            }
                        }
                )
                .setCancelable(false)
                .show();
    }

    public void dismissDeviceSyncAlert() {
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
    }

    /**
     * Stops this screen's scans and, when a device is being paired and has a manager, asks that
     * manager to cancel its sync; with no pairing device only the scan stops.
     */
    public void cancelDeviceSyncProcess() {
        stopScanByType();
        if (pairingArchonDevice != null) {
            BraceletBLEManager bleManager = pairingArchonDevice.bleManager();
            if (bleManager != null) {
                bleManager.cancelDeviceSync();
            }
        }
    }

    /**
     * Each scan result refreshes the list at most once per interval. For wristband categories the
     * first result also schedules autoPair after AUTO_PAIR_DELAY and cancels the scan timeout, so
     * from then on a failure comes from autoPair instead.
     */
    public void onEventMainThread(BLERequestResultEvents.DeviceScanResultEvent event) {
        if (shouldUpdate) {
            archonDeviceList = ArchonBLE.getInstance().getDeviceList(desiredDeviceTypes);
            refreshListView();
        }
        if (autoPairScheduled == false && isWristbandType()) {
            handler.postDelayed(autoPair, AUTO_PAIR_DELAY);
            handler.removeCallbacks(wristbandScanTimedOut);
            autoPairScheduled = true;
        }
    }

    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobProgressEvent event) {}

    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        // Only completions of this screen's current job count and all others are ignored; when one
        // of the two job fields is null, equals against it is false, so the other field decides.
        if (event.archonBLEJob.equals(pairDeviceJob)
                || event.archonBLEJob.equals(dayTimePairJob)) {
            // A null exception means success; BLEDisabledException leads to the Bluetooth alert;
            // any other exception unpairs the device, clears pairingArchonDevice and shows the
            // exception's message.
            boolean isSuccess = (event.exception == null) ? true : false;
            if (isSuccess) {
                hidePairProgressDialog();
                showPairSuccessAlert();
            } else if (BraceletBLEManager.BLEDisabledException.class.isInstance(event.exception)) {
                showBluetoothDisabledAlert();
            } else {
                hidePairProgressDialog();

                if (pairingArchonDevice != null) {
                    BraceletBLEManager bleManager = pairingArchonDevice.bleManager();
                    bleManager.unpairDevice();
                    pairingArchonDevice = null;
                }
                showPairFailAlert(event.exception.getMessage());
            }
        } else {
            String log = String.format("BLEJobCompletedEvent archonBLEJob:%s pairDeviceJob:%s dayTimePairJob:%s",
                    event.archonBLEJob, pairDeviceJob, dayTimePairJob);
        }
    }

    /**
     * Bike pairs report through this event instead of a job completion, ending in success or a
     * fixed bike failure message.
     */
    public void onEventMainThread(BikingBLEManager.BikingPairResultEvent event) {
        dismissDeviceSyncAlert();
        hidePairProgressDialog();
        if (event.isSuccess) {
            showPairSuccessAlert();
        } else {
            showPairFailAlert(getString(R.string.pair_bike_failed_msg));
        }
    }

    /**
     * Any result cancels the pending timeout and redraws the list. On failure it retries by
     * reposting the timeout and pairing the same device again, so failures 1 and 2 retry and
     * failure 3 (jumpRopePairTrial reaching 3) shows the failure alert.
     */
    public void onEventMainThread(RopeBLEManager.RopePairResultEvent event) {
        handler.removeCallbacks(jumpRopePairingTimedOut);
        shouldUpdate = true;
        refreshListView();
        if (event.isSuccess) {
            hidePairProgressDialog();
            showPairSuccessAlert();
        } else {
            ++jumpRopePairTrial;
            if (jumpRopePairTrial >= 3) {
                hidePairProgressDialog();
                showPairFailAlert(getString(R.string.pair_rope_failed_msg));
            } else {
                handler.postDelayed(jumpRopePairingTimedOut, JUMP_ROPE_PAIRING_TIMEOUT);
                RopeBLEManager.pairDevice(pairingArchonDevice);
            }
        }
    }

    // inner devices list view adapter class
    public class DeviceAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(DevicePair3Activity.this);

        // Get the data item associated with the specified position
        // in the data set.
        @Override
        public Object getItem(int position) {
            return null;
        }

        // Get the row id associated with the specified position
        // in the list
        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Get the number of items in the list
        @Override
        public int getCount() {
            return DevicePair3Activity.this.archonDeviceList.size();
        }

        // Get a View that displays the device at the specified position.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions past the current list size skip all binding.
            if (position < getCount()) {
                final ArchonDevice archonDevice = DevicePair3Activity.this.archonDeviceList
                        .get(position);
                final ViewHolder viewHolder;

                // Rows are recycled, so the holder, animator and macAddress are set up once per
                // inflated view; macAddress holds the device that the view was first made for.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.pair_device_list_cell, null);
                    mappingViewholder(viewHolder, convertView, archonDevice.macAddress);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                String name = archonDevice.name;
                // Rows for device type code 10 show a fixed label instead of the device's name.
                if(archonDevice.deviceType == 10){
                    name = "JR02";
                }

                viewHolder.deviceName.setText(name);
                viewHolder.deviceRssiText.setText(String.valueOf(archonDevice.rssi));

                // The listener is replaced on every bind, so a recycled row acts on the device it
                // currently shows.
                viewHolder.pairButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Category 3 hands pairing to the bike manager, whose result arrives as
                        // BikingPairResultEvent.
                        if (deviceType == 3) {
                            showPairProgressDialog(getString(R.string.pairing_device));
                            BikingBLEManager bleManager = BikingBLEManager.getInstance();
                            bleManager.pairDevice(archonDevice);
                        } else if (deviceType == 4 ||
                                deviceType == 10) {
                            // Resets the retry count, marks the device as pairing, arms the
                            // timeout and starts the rope pair; the result arrives as
                            // RopePairResultEvent.
                            showPairProgressDialog(getString(R.string.pairing_device));
                            jumpRopePairTrial = 0;
                            pairingArchonDevice = archonDevice;
                            handler.postDelayed(jumpRopePairingTimedOut, JUMP_ROPE_PAIRING_TIMEOUT);
                            RopeBLEManager.pairDevice(archonDevice);
                        } else {
                            if (!DataManager.getDataManager().isArchonSchoolUser()
                                    && DataManager.getDataManager().isArchonSchoolWristband(archonDevice.name)) {
                                // The return here comes before any button, flag or pairing state
                                // changes.
                                Toast.makeText(DevicePair3Activity.this, "This wristband cannot be paired", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            showPairProgressDialog(getString(R.string.pairing_device));
                            BraceletBLEManager bleManager = archonDevice.bleManager();
                            pairDeviceJob = bleManager.getPairDeviceJob();
                            dayTimePairJob = null;
                            pairingArchonDevice = archonDevice;
                            // When the job is missing or already running, no job is started and
                            // the pair failure alert is shown.
                            if (pairDeviceJob != null && pairDeviceJob.isProcessing == false) {
                                if (pairingArchonDevice.deviceType == 2 ||
                                        pairingArchonDevice.deviceType == 6 ||
                                        pairingArchonDevice.deviceType == 9 ||
                                        pairingArchonDevice.deviceType == 7 ||
                                        pairingArchonDevice.deviceType == 8) {
                                    startPairingWristband(false);
                                } else {
                                    startPairingWristband(true);
                                }
                            } else {
                                hidePairProgressDialog();
                                showPairFailAlert(getString(R.string.pair_failure));
                            }
                        }

                        // Switches this row to the spinning sync icon right away, before the
                        // redraw below.
                        viewHolder.pairButton.setVisibility(View.GONE);
                        viewHolder.syncButton.setVisibility(View.VISIBLE);
                        viewHolder.animator.start();

                        shouldUpdate = true;
                        refreshListView();

                        isPairing = true;
                    }
                });

                // Resets this row to its pair button and redraws; no pair job, device or flag is
                // changed here.
                viewHolder.syncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.pairButton.setVisibility(View.VISIBLE);
                        viewHolder.animator.cancel();
                        viewHolder.syncButton.setVisibility(View.GONE);

                        shouldUpdate = true;
                        refreshListView();
                    }
                });

                // Rows are matched by deviceId, so with no pairing device or a null id no row
                // shows the sync icon.
                boolean isPairedDevice = false;
                if (pairingArchonDevice != null && pairingArchonDevice.deviceId != null) {
                    isPairedDevice = pairingArchonDevice.deviceId.equals(archonDevice.deviceId);
                }

                viewHolder.pairButton.setVisibility(isPairedDevice ? View.GONE : View.VISIBLE);
                viewHolder.syncButton.setVisibility(isPairedDevice ? View.VISIBLE : View.GONE);
                // Every row's pair button is disabled once any pair has started.
                viewHolder.pairButton.setEnabled(!isPairing);

                // Starting or cancelling only when the state differs keeps a running rotation from
                // restarting on each redraw.
                if (isPairedDevice) {
                    if (viewHolder.animator.isStarted() == false) {
                        viewHolder.animator.start();
                    }
                } else {
                    if (viewHolder.animator.isStarted()) {
                        viewHolder.animator.cancel();
                    }
                }
            }
            return convertView;
        }

        /**
         * Each redraw restarts the refresh timer, which pushes the next flag a full interval after
         * this redraw.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            restartUpdateDeviceListTimer();
        }

        /**
         * Finds the row views once and builds an endless rotation on the sync icon, from 360 to 0
         * degrees over 1000 ms, restarting each cycle.
         */
        private void mappingViewholder(ViewHolder viewHolder, View convertView, String macAddress) {

            viewHolder.deviceName = (TextView) convertView
                    .findViewById(R.id.device_name_text);
            viewHolder.deviceRssiText = (TextView) convertView
                    .findViewById(R.id.device_rssi_text);
            viewHolder.pairButton = (TextView) convertView
                    .findViewById(R.id.device_pair_button);

            viewHolder.syncButton = convertView.findViewById(R.id.device_sync_button);
            viewHolder.animator = ObjectAnimator.ofFloat(viewHolder.syncButton,
                    "rotation", 360.0f, 0.0f);
            viewHolder.animator.setDuration(1000);
            viewHolder.animator
                    .setRepeatCount(ObjectAnimator.INFINITE);
            viewHolder.animator.setRepeatMode(ObjectAnimator.RESTART);

            viewHolder.macAddress = macAddress;

            // Sets the initial enabled state only; getView sets it again on every bind.
            if(isPairing){
                viewHolder.pairButton.setEnabled(false);
            }else{
                viewHolder.pairButton.setEnabled(true);
            }
        }

        /**
         * Row views and the rotation animator, cached as the row view's tag.
         */
        public class ViewHolder {
            TextView deviceName;
            TextView deviceRssiText;
            TextView pairButton;
            String macAddress;
            ImageView syncButton;
            ObjectAnimator animator;
        }
    }
}
