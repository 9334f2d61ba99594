/*
 * Drives a Bluetooth firmware upgrade screen. A tap checks preconditions, then either asks the
 * connected device to run its upgrade job or scans at once, and the first matching scan result
 * gets a firmware zip uploaded through DfuServiceInitiator. Event-bus handlers and the DFU
 * progress listener move the flow forward, with isUpgrading gating scan results and
 * hasScannedTargetDevice letting one upload start per scan. One lazily created progress dialog is
 * reused across stages. After a completed transfer some devices go on to a resource update job,
 * whose result event ends the flow.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.BleUpgrade.DfuService;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AA01.AA01ResourceUpdateJob;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.Job.UpgradeJob;
import hk.com.drasalin.ble.L28H.L28HUpgradeJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.helper.OTAHelper;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;
import hk.teldato.ble.ILBLEManagerService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class UpgradeFirmwareActivity extends BaseActivity {

    private static final String TAG = "UpgradeFirmwareActivity";

    /**
     * These codes are only keys for showErrorMessage; INTERNAL_ERROR has no case of its own and
     * takes the switch's default branch, as would any other unlisted value.
     */
    private static final int UPGRADE_ERROR_INTERNAL_ERROR = 2;
    private static final int UPGRADE_ERROR_SCAN_TIME_OUT = 3;
    private static final int UPGRADE_ERROR_SYNCING_BRACELET = 4;
    private static final int UPGRADE_ERROR_UNKNOWN_VERSION = 5;

    @Bind(R.id.start_upgrade_button) Button startUpgradeButton;
    @Bind(R.id.upgrade_firmware_device_pic) ImageView upgradeFirmwareDevicePic;

    ProgressDialog progressDialog;

    /**
     * Set when an upgrade begins and cleared on DFU completion, abort, error, scan timeout and
     * failure results; scan events are ignored while it is false.
     */
    private boolean isUpgrading = false;
    /**
     * Reset before each scan. The first matching scan result sets it, which blocks further uploads
     * for that scan and stops the 7-second timeout from reporting an error.
     */
    private boolean hasScannedTargetDevice = false;

    @OnClick(R.id.start_upgrade_button)
    public void onClick() {
        startUpgrade();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade_firmware);
        ButterKnife.bind(this);

        // Lets the onEventMainThread handlers receive job, scan and progress events; onDestroy
        // undoes it.
        Util.getEventBus().register(this);

        // -1 means no extra was passed: the picture then follows the active device's deviceType,
        // and with no active device it is left unchanged. Otherwise the extra decides, e.g. 8
        // gives the aa01 picture, 1 the 28h one, and any other value such as 3 the 38t one.
        int pairDeviceType = getIntent().getIntExtra("pair_device_type", -1);

        if (pairDeviceType == -1) {
            ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();

            if (device != null) {
                if(device.deviceType == 2) upgradeFirmwareDevicePic.setImageResource(R.drawable.device_activity02_28h);
                else if(device.deviceType == 9) upgradeFirmwareDevicePic.setImageResource(R.drawable.device_activity02_aa01);
                else upgradeFirmwareDevicePic.setImageResource(R.drawable.device_activity02_38t);
            }
        } else if (pairDeviceType == 1) {
            upgradeFirmwareDevicePic.setImageResource(R.drawable.device_activity02_28h);
        } else if (pairDeviceType == 8) {
            upgradeFirmwareDevicePic.setImageResource(R.drawable.device_activity02_aa01);
        } else {
            upgradeFirmwareDevicePic.setImageResource(R.drawable.device_activity02_38t);
        }

        // Without this registration none of the DFU callbacks that update the dialog and trigger
        // onTransferCompleted would reach the activity; onDestroy removes it.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.getEventBus().unregister(this);
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    /**
     * On success the device is looked for by scanning and the upload continues from the scan
     * result handler; on failure the dialog closes, the internal error is shown, and both
     * isUpgrading and the device's upgrading mark are cleared.
     */
    public void onEventMainThread(L28HUpgradeJob.UpgradeResultEvent event) {
        Log.d(TAG, "onEventMainThread() called with: event = [" + event + "]");
        if (event.isSuccess) {
            scanUpgradeableDevice();
        } else {
            Log.e(TAG, "onEventMainThread: send upgrade command fail");
            dismissProgressDialog();
            showErrorMessage(UPGRADE_ERROR_INTERNAL_ERROR);
            isUpgrading = false;
            ArchonDevice activeDevice = DataManager.getDataManager().getActiveArchonDevice();
            if (activeDevice != null) {
                activeDevice.setUpgradingFirmware(false);
            }
        }
    }

    /**
     * Handles the resource update job's result. Both branches close the dialog and clear the
     * active device's upgrading mark; success shows the success dialog, failure shows the internal
     * error and resets isUpgrading.
     */
    public void onEventMainThread(AA01ResourceUpdateJob.ResourceUpdateResultEvent event) {
        Log.d(TAG, "onEventMainThread() called with: event = [" + event + "]");
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        if (event.success) {
            dismissProgressDialog();
            showUpgradeSuccessMessage();
            device.setUpgradingFirmware(false);
        } else {
            Log.e(TAG, "onEventMainThread: send upgrade command fail");
            dismissProgressDialog();
            showErrorMessage(UPGRADE_ERROR_INTERNAL_ERROR);
            isUpgrading = false;
            device.setUpgradingFirmware(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkCanUpgradeFirmware();
    }

    private void checkCanUpgradeFirmware() {
    }

    /**
     * Each scan callback lists only devices of type 5; an empty list just waits for the next
     * callback. Only the first match passes the lock and flag, stops the scan and gets the upload.
     */
    public void onEventMainThread(BLERequestResultEvents.DeviceScanResultEvent event) {
        if (!isUpgrading)
            return;
        ArrayList<Integer> list = new ArrayList<>();
        list.add(5);
        List<ArchonDevice> devices = ArchonBLE.getInstance().getDeviceList(list);

        if (devices.size() == 0) {
            return;
        }

        // Locking on the class object makes the check-and-set shared by every instance of this
        // activity, so two callbacks cannot both start an upload.
        synchronized (UpgradeFirmwareActivity.class) {
            if (hasScannedTargetDevice) return;
            hasScannedTargetDevice = true;
            ArchonDevice device = devices.get(0);

            ArchonBLE.getInstance().stopScan("wristband_ble_manager");
            stopArchonBleService();

            uploadZipFileToDevice(device);
        }
    }

    private void uploadZipFileToDevice(ArchonDevice fotaTargetDevice) {
        Log.d(TAG, "uploadZipFileToDevice() called with: device = [" + fotaTargetDevice.name + "]");

        int resourceId;

        if (fotaTargetDevice.name.startsWith("DfuTarg")) {
            resourceId = R.raw.l28h_2_11;
        } else {
            ArchonDevice activeDevice = DataManager.getDataManager().getActiveArchonDevice();
            if (activeDevice != null) {
                if (activeDevice.deviceType == 6) resourceId = R.raw.l38t_3_0_06;
                else if (activeDevice.deviceType == 9) {
                    String availableVersion = Util.latestFirmwareVersion(activeDevice);

                    if (Util.versionCompare(availableVersion, activeDevice.softwareVersion) > 0 ||
                            activeDevice.resourceUpgradeFlag == 2) {
                        if (availableVersion.equals("0.7.3.0")) {
                            resourceId = R.raw.aa01_0_7_3_0;
                        } else if (availableVersion.equals("0.7.6.4")) {
                            resourceId = OTAHelper.latestFirmwareResourceID();
                        } else {
                            resourceId = -1;
                        }
                    } else {
                        resourceId = -1;
                    }
                } else if (activeDevice.deviceType == 7) resourceId = R.raw.am03_4_0_06;
                else resourceId = R.raw.am04_5_0_08;
            } else {
                resourceId = R.raw.aa01_0_7_3_0;
            }
        }

        Log.d(TAG, String.format("uploadZipFileToDevice: resId = %d (%d=0.7.3.0, %d=0.7.6.4)",
                resourceId, R.raw.aa01_0_7_3_0, R.raw.aa01_0_7_6_4));
        // -1 means no usable package, so the flow stops with the unknown-version error before any
        // DFU starts.
        if (resourceId == -1) {
            showErrorMessage(UPGRADE_ERROR_UNKNOWN_VERSION);
            dismissProgressDialog();
            isUpgrading = false;
            return;
        }

        // Addresses the device found by the scan, whose MAC and name come from that result rather
        // than from the stored active device.
        final DfuServiceInitiator starter = new DfuServiceInitiator(fotaTargetDevice.macAddress)
                .setDeviceName(fotaTargetDevice.name)
                .setKeepBond(false)
                .setForeground(false);

        if (resourceId == OTAHelper.latestFirmwareResourceID()) {
            upgradeFromCompleteZip(starter, resourceId, OTAHelper.latestFirmwareVersionString());
        } else starter.setZip(resourceId);
        // start returns at once; progress, completion, abort and errors come back through
        // mDfuProgressListener.
        starter.start(this, DfuService.class);
    }

    private void upgradeFromCompleteZip(DfuServiceInitiator starter, int resourceId, String firmwareVersionString) {
        File appDocumentsDirectory = new File(getFilesDir(), firmwareVersionString);
        OTAHelper.unzipFirmwareIfNecessary(this, resourceId, appDocumentsDirectory);

        File file = new File(appDocumentsDirectory, "firmware.zip");
        starter.setZip(file.getPath());
    }

    /**
     * The checks run in order: Bluetooth on, supported deviceType, no bracelet sync running. A
     * null active device passes the type check and goes straight to scanning.
     */
    private void startUpgrade() {
        if (!ILBLEManagerService.isBluetoothEnabled()) {
            showBleDisabledMessage();
            return;
        }

        ArchonDevice activeArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
        if (activeArchonDevice != null) {
            // Only types 2, 6, 7, 8 and 9 continue; any other type is logged and dropped without
            // showing the user anything.
            if (activeArchonDevice.deviceType != 2
                    && activeArchonDevice.deviceType != 6
                    && activeArchonDevice.deviceType != 7
                    && activeArchonDevice.deviceType != 8
                    && activeArchonDevice.deviceType != 9) {
                Log.e(TAG, "startUpgrade failed: Not 28H/38T/AM03/AM04/AA01");
                return;
            }
        }

        if (Util.isSyncingBracelet()) {
            showErrorMessage(UPGRADE_ERROR_SYNCING_BRACELET);
            return;
        }

        // A connected device first gets its upgrade job; a disconnected or missing one is scanned
        // for immediately.
        if (activeArchonDevice != null && activeArchonDevice.bleManager().isDeviceConnected()) {
            sendEnterOTAModeCommand(activeArchonDevice);
        } else {
            scanUpgradeableDevice();
        }
        isUpgrading = true;
    }

    private void stopArchonBleService() {

    }

    /**
     * Starts a fresh search: clears the found flag, arms a 7000 ms timeout and restarts the scan
     * with repeated callbacks, stopping any running scan first.
     */
    private void scanUpgradeableDevice() {
        showProgressDialog(getString(R.string.scanning_upgrading_firmware));

        hasScannedTargetDevice = false;
        // The timer is not cancelled; when it fires it only checks the flag, so a target found
        // within 7 seconds silences it even if the upload fails later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasScannedTargetDevice) {
                    showErrorMessage(UPGRADE_ERROR_SCAN_TIME_OUT);
                    dismissProgressDialog();
                    isUpgrading = false;
                }
            }
        }, 7000);

        ArchonBLE.getInstance().stopScan("wristband_ble_manager");
        ArchonBLE.getInstance().startScanForRepeatedCallback("wristband_ble_manager");
    }

    /**
     * For type 9 the flag is cleared and the device saved as upgrading before the check job
     * starts, and any bracelet sync is cancelled first. If starting the job throws, the mark is
     * cleared and the exception rethrown unchecked. Other types are only unmarked.
     */
    private void sendCheckResourceUpgradeCommand(ArchonDevice device) {
        if (device.deviceType == 9) {
            device.resourceUpgradeFlag = 0;
            device.setUpgradingFirmware(true);
            device.save();
            showProgressDialog(getString(R.string.upgrading_firmware));
            cancelSyncDevice();

            try {
                OTAHelper.getCheckResourceUpdateJob(this, device).start();
            } catch (Exception e) {
                device.setUpgradingFirmware(false);
                throw new RuntimeException(e);
            }
        } else {
            device.setUpgradingFirmware(false);
        }
    }

    private void sendEnterOTAModeCommand(ArchonDevice activeDevice) {
        showProgressDialog(getString(R.string.prepare_upgrading_firmware));
        UpgradeJob upgradeJob = activeDevice.bleManager().getUpgradeJob();

        // Without a job, an error is logged, the dialog is dismissed and an error message is
        // shown. isUpgrading is not reset here.
        if (upgradeJob != null) {
            // Fail the job if it is still running after two seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (upgradeJob.isProcessing) {
                        upgradeJob.onJobFailed();
                    }
                }
            }, 2000);
            // The device is marked before the job starts, so the mark holds while the two-second
            // check can still fail the job.
            activeDevice.setUpgradingFirmware(true);
            upgradeJob.start();
        } else {
            Log.e(TAG, "sendEnterOTAModeCommand: upgradeJob ==null");
            dismissProgressDialog();
            showErrorMessage(UPGRADE_ERROR_INTERNAL_ERROR);
        }
    }

    /**
     * Keep-screen-on is cleared only when a visible dialog closes, matching showProgressDialog,
     * which sets it only when it shows a hidden dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Runs 200 ms after DFU completion. Type 9 devices whose name lacks the "AA010" prefix go on
     * to the resource check with the dialog still up; the rest end here with the success dialog.
     */
    private void onTransferCompleted() {
        resumeArchonBleService();

        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        if (device != null && device.deviceType == 9 && !device.name.startsWith("AA010")) {
            sendCheckResourceUpgradeCommand(device);
        } else {
            if (device != null) {
                device.setUpgradingFirmware(false);
            }
            dismissProgressDialog();
            showUpgradeSuccessMessage();
        }

        // Runs on both branches: the stored version becomes the latest known firmware and is
        // saved, whether or not a following resource check succeeds.
        if (device != null) {
            device.softwareVersion = Util.latestFirmwareVersion(device);
            device.save();
        }
    }

    private void resumeArchonBleService() {

    }

    /**
     * Each stage reuses the same dialog, and a call while it is showing only swaps the message.
     * Back cannot cancel it.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            // Keep the screen on while the dialog is showing
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Not cancellable, so OK is the only way out, and it finishes the activity.
     */
    private void showUpgradeSuccessMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.upgrade_firmware_success_title)
                .setMessage(null)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Unlike the success dialog this one stays cancellable: OK finishes the activity, while back
     * only closes the dialog and leaves the screen open.
     */
    private void showErrorMessage(final int errorCode) {
        String errorMsg;

        switch (errorCode) {
            case UPGRADE_ERROR_UNKNOWN_VERSION:
                errorMsg = getString(R.string.upgrade_error_msg_unknown_version);
                break;
            case UPGRADE_ERROR_SCAN_TIME_OUT:
                errorMsg = getString(R.string.scan_time_out);
                break;
            case UPGRADE_ERROR_SYNCING_BRACELET:
                errorMsg = getString(R.string.upgrade_error_msg_sync_bracelet);
                break;
            default:
                errorMsg = getString(R.string.upgrade_error_msg_internal_error);
                break;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.upgrade_firmware_failed_title)
                .setMessage(errorMsg)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Requires showProgressDialog to have created the dialog first. E.g. progress 42 shows the
     * upgrading text followed by "42%".
     */
    private void refreshProgressDialog(int progress) {
        progressDialog.setMessage(getString(R.string.upgrading_firmware) + progress + "%");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * OK has no listener, so only the dialog closes and the user can retry after enabling
     * Bluetooth.
     */
    private void showBleDisabledMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.upgrade_firmware_failed_title)
                .setMessage(R.string.bluetooth_disabled_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * DFU service callbacks set the dialog text and end the flow; onDfuCompleted, onDfuAborted and
     * onError each clear isUpgrading and, after 200 ms, cancel notification 283.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            Log.d(TAG, "onDeviceConnecting() called with: deviceAddress = [" + deviceAddress + "]");
            showProgressDialog(getString(R.string.connecting_upgrading_firmware));
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            Log.d(TAG, "onDeviceDisconnecting() called with: deviceAddress = [" + deviceAddress + "]");
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            Log.d(TAG, "onDfuProcessStarting() called with: deviceAddress = [" + deviceAddress + "]");
            showProgressDialog(getString(R.string.starting_upgrading_firmware));
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            Log.d(TAG, "onEnablingDfuMode() called with: deviceAddress = [" + deviceAddress + "]");
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            Log.d(TAG, "onProgressChanged() called with: " + " percent = [" + percent + "]" + ", speed = [" + speed + "]" + ", avgSpeed = [" + avgSpeed + "]" + ", currentPart = [" + currentPart + "]" + ", partsTotal = [" + partsTotal + "]");
            refreshProgressDialog(percent);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            Log.d(TAG, "onFirmwareValidating() called with: deviceAddress = [" + deviceAddress + "]");
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            Log.d(TAG, "onDfuCompleted() called with: deviceAddress = [" + deviceAddress + "]");
            isUpgrading = false;

            // Cancel the DFU notification after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    manager.cancel(283);
                    onTransferCompleted();
                }
            }, 200);

        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            Log.d(TAG, "onDfuAborted() called with: deviceAddress = [" + deviceAddress + "]");
            ArchonDevice activeDevice = DataManager.getDataManager().getActiveArchonDevice();
            if (activeDevice != null) {
                activeDevice.setUpgradingFirmware(false);
            }
            dismissProgressDialog();
            isUpgrading = false;
            // Cancel the DFU notification after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    manager.cancel(283);
                }
            }, 200);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            Log.d(TAG, "onError() called with: deviceAddress = [" + deviceAddress + "]" + ", error = [" + error + "], errorType = [" + errorType + "], message = [" + message + "]");
            showErrorMessage(UPGRADE_ERROR_INTERNAL_ERROR);
            ArchonDevice activeDevice = DataManager.getDataManager().getActiveArchonDevice();
            if (activeDevice != null) {
                activeDevice.setUpgradingFirmware(false);
            }
            dismissProgressDialog();
            isUpgrading = false;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    manager.cancel(283);
                }
            }, 200);
        }

    };

    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobProgressEvent event) {
        if (isPaused) {
            return;
        }

        ArchonBLEJob job = getResourceUpdateJob();
        if (event.archonBLEJob.equals(job)) {
            refreshProgressDialog(job.progress);
        }
    }

    /**
     * Returns the job only when the base class's BLE manager is an AA01BLEManager, otherwise null.
     */
    public AA01ResourceUpdateJob getResourceUpdateJob() {
        final BraceletBLEManager manager = getBleManager();
        if (manager != null && manager instanceof AA01BLEManager) {
            return ((AA01BLEManager) manager).getResourceUpdateJob();
        }
        return null;
    }
}
