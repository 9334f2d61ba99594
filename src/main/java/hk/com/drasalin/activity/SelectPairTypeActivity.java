/*
 * Shows the device pairing screen, with one section each for the wristband, the bike and the rope.
 * Each section shows either an add button or the paired device's details with settings and remove
 * controls. onResume registers for event-bus events and redraws all three sections from the stored
 * active devices, and onPause unregisters; a finished wristband sync or pairing job also redraws
 * the wristband section. Taps open the pairing, settings or firmware screens, passing an int
 * pair_device_type and the entryOfPairAty flag, or unpair a device after a confirmation dialog.
 * onCreate starts the Bluetooth and location permission flow, which
 * SelectPairTypeActivityPermissionsDispatcher routes to the annotated methods at the end of the
 * class.
 */
package hk.com.drasalin.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.R;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.ble.biking.BikingBLEManager;
import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.helper.PermissionHelper;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.Util;

import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * RuntimePermissions pairs this class with SelectPairTypeActivityPermissionsDispatcher. Its
 * WithPermissionCheck methods call the NeedsPermission methods below once permission is granted,
 * and its result handler calls the denied and never-ask methods.
 */
@RuntimePermissions
public class SelectPairTypeActivity extends BaseActivity {


    private static final String TAG = "SelectPairTypeActivity";
    @Bind(R.id.select_device_type_bracelet_info_name_text)
    TextView braceletNameTv;

    @Bind(R.id.select_device_type_bracelet_info_ver_text)
    TextView braceletVerTv;


    @Bind(R.id.select_device_type_bracelet_info_serial_text)
    TextView  braceletSerTv;

    @Bind(R.id.select_device_type_bike_info_name_text)
    TextView  bikeNameTv;

    @Bind(R.id.select_device_type_bracelet_add)
    ImageView braceletAdd;

    @Bind(R.id.select_device_type_bike_add)
    ImageView bikeAdd;

    @Bind(R.id.select_device_type_rope_add)
    ImageView ropeAdd;

    /**
     * These are the settings-and-remove rows and the info panels. While a device of that kind is
     * active they are shown in place of the add button.
     */
    @Bind(R.id.select_device_type_bracelet_setting_remove)
    LinearLayout braceletSetRemove;

    @Bind(R.id.select_device_type_bike_setting_remove)
    LinearLayout bikeSetRemove;

    @Bind(R.id.select_device_type_bracelet_info)
    LinearLayout braceletInfo;

    @Bind(R.id.select_device_type_bike_info)
    LinearLayout bikeInfo;

    @Bind(R.id.select_device_type_rope_setting_remove)
    ViewGroup ropeSetRemove;

    @Bind(R.id.select_device_type_rope_info)
    LinearLayout   ropeInfo;

    @Bind(R.id.select_device_type_rope_info_name_text)
    TextView  ropeNameTv;

    @Bind( R.id.upgrade_firmware_label)
    TextView upgradeFirmwareLabel;


    @Bind(R.id.device_skip)
    TextView skipLabel;

    /**
     * These are the whole rope and bike sections. onCreate hides them for school users, so those
     * users see only the wristband section.
     */
    @Bind(R.id.rope_view)
    View ropeView;

    @Bind(R.id.bike_view)
    View bikeView;

    /**
     * Read from the entryOfPairAty extra in onCreate. When true, the skip label is hidden; the
     * value is also passed on to each pairing screen.
     */
    boolean fromSetting;

    /**
     * Set in onCreate when the active wristband's name is recognised as a school wristband or the
     * user is a school user. It stays false when neither holds.
     */
    boolean archonSchoolRestricted = false;

    /**
     * Redraws all three sections. Each refresh reads the current active device again rather than
     * keeping it, so this works both after resume and after an unpair.
     */
    private void initViews()
    {
        refreshBraceletView();
        refreshRopeView();
        refreshBikeView();

    }
    /**
     * Reads the active bike from ArchonDevice. With a bike, its name is shown with the
     * settings/remove row and add is hidden. With none, only add is shown, and the previous name
     * text stays hidden in place.
     */
    private  void refreshBikeView()
    {
        ArchonDevice activeBikeDevice = ArchonDevice.getActiveBikingDevice();

        if(activeBikeDevice != null)
        {
            bikeSetRemove.setVisibility(View.VISIBLE);
            bikeAdd.setVisibility(View.GONE);
            bikeInfo.setVisibility(View.VISIBLE);
            bikeNameTv.setText(activeBikeDevice.name);;
        }
        else{
            bikeSetRemove.setVisibility(View.GONE);
            bikeAdd.setVisibility(View.VISIBLE);
            bikeInfo.setVisibility(View.GONE);

        }
    }

    /**
     * Unlike the bike and rope, the wristband comes from DataManager. Besides the name, software
     * version and device id, it decides whether the upgrade label shows. With no wristband, the
     * upgrade label's visibility is left as it was.
     */
    private void refreshBraceletView()
    {
        ArchonDevice braceletDevice =DataManager.getDataManager().getActiveArchonDevice();

        if(braceletDevice != null)
        {
            braceletSetRemove.setVisibility(View.VISIBLE);
            braceletAdd.setVisibility(View.GONE);
            braceletInfo.setVisibility(View.VISIBLE);
            braceletNameTv.setText(braceletDevice.name);
            braceletVerTv.setText(braceletDevice.softwareVersion);
            braceletSerTv.setText(braceletDevice.deviceId);
            setVisibilityOfUpgradeLabel(braceletDevice) ;
        }
        else{
            braceletSetRemove.setVisibility(View.GONE);
            braceletAdd.setVisibility(View.VISIBLE);
            braceletInfo.setVisibility(View.GONE);
        }
    }

    private void  refreshRopeView()
    {
       ArchonDevice activeRopeDevice =  ArchonDevice.getActiveRopeDevice();

       if(activeRopeDevice != null)
       {
           ropeSetRemove.setVisibility(View.VISIBLE);
           ropeAdd.setVisibility(View.GONE);
           ropeInfo.setVisibility(View.VISIBLE);

           // Device type 10 is labelled with the fixed text JR02 instead of its stored name; every
           // other rope type shows its name.
           if(activeRopeDevice.deviceType == 10)
           {
               ropeNameTv.setText("JR02");
           }
           else {
               ropeNameTv.setText(activeRopeDevice.name);
           }

       }
       else {
           ropeSetRemove.setVisibility(View.GONE);
           ropeAdd.setVisibility(View.VISIBLE);
           ropeInfo.setVisibility(View.GONE);

       }


    }

    /**
     * Runs only on Android 10 and later, and only while background location is not yet granted.
     * The dialog cannot be dismissed by back or an outside tap. OK starts the dispatcher's
     * permission check, while Cancel closes the dialog without asking.
     */
    private void requestBackgroundPermission()
    {
        //request for background location
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            new AlertDialog.Builder(SelectPairTypeActivity.this)
                    .setTitle(R.string.permission_title)
                    .setMessage(R.string.background_location_permission_for_bluetooth_explanation)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelectPairTypeActivityPermissionsDispatcher.startBackgroundLocationWithPermissionCheck(SelectPairTypeActivity.this);

                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, null).setCancelable(false).show();

        }
    }


    /**
     * Only device types 2, 6, 7, 8 and 9 can show the label, and only when Util reports an
     * available firmware update. For example, type 6 with an update shows it, and type 0 always
     * hides it. Every other case sets GONE explicitly, so a VISIBLE state left by an earlier
     * device does not linger.
     */
    private void setVisibilityOfUpgradeLabel(ArchonDevice device)
    {
        int deviceType = device.deviceType;

        if(deviceType == 2 || deviceType == 6 || deviceType == 9 || deviceType == 7 || deviceType == 8)
        {
            if(Util.isFirmwareUpdateAvailable(device))
            {
                upgradeFirmwareLabel.setVisibility(View.VISIBLE);
            }
            else{
                upgradeFirmwareLabel.setVisibility(View.GONE);
            }
        }
        else{
            upgradeFirmwareLabel.setVisibility(View.GONE);
        }
    }

    /**
     * On OK, and only when getBleManager returns a manager, unpairs the wristband and clears its
     * local records, then initViews shows the add button again. With no manager the dialog just
     * closes and nothing changes.
     */
    private void showUnpairConfirmationoAlert()
    {
        new AlertDialog.Builder(SelectPairTypeActivity.this).setTitle(getString(R.string.device_title))
                                                            .setMessage(R.string.unpair_device_warning)
                                                            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    BraceletBLEManager bleManager =getBleManager();
                                                                    if(bleManager != null) {
                                                                        bleManager.unpairDevice();
                                                                        // Must run before deleteAllWristbands, because it
                                                                        // looks up the active device again.
                                                                        DataManager.getDataManager().getActiveArchonDevice().updateIsActive(0);
                                                                        PersonalInfo.getPersonInfo().updateActiveDeviceId(null);
                                                                        ArchonDevice.deleteAllWristbands();
                                                                        // Resets the stored last wristband sync time to time
                                                                        // 0, the epoch.
                                                                        SyncHistory.updateLastBraceletSyncTime(new Date(0));
                                                                        initViews();
                                                                    }

                                                                }
                                                            }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
    }

    /**
     * The dialog only informs; OK just closes it.
     */
    private void showCannotEditSetting()
    {
        new  AlertDialog.Builder(SelectPairTypeActivity.this).setTitle(R.string.device_setting_title)
                                                             .setMessage(R.string.cannot_edit_device_setting)
                                                             .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    /**
     * Opens the first pairing screen and passes fromSetting on, but sends no pair_device_type,
     * unlike the bike (3) and rope (4).
     */
    @OnClick(R.id.select_device_type_bracelet_add)
    public void braceletClicked(View view)
    {
        Intent intent = new Intent(SelectPairTypeActivity.this, DevicePair1Activity.class);
        intent.putExtra("entryOfPairAty", fromSetting);
        startActivity(intent);
    }

    @OnClick(R.id.select_device_type_bracelet_remove)
    public void  braceletRemoveClicked(View view)
    {
        showUnpairConfirmationoAlert();
    }

    @OnClick(R.id.select_device_type_bracelet_setting)
    public void braceletSettingClicked(View view)
    {
        // School users get an alert instead of the settings screen.
        if(DataManager.getDataManager().isArchonSchoolUser())
        {
            showCannotEditSetting();
            return;
        }

        Intent intent = new Intent(SelectPairTypeActivity.this, DeviceSettingActivity.class);
        // The default of 1 covers every type not listed. For example, type 6 sends 5, type 0 sends
        // 2, and type 2 falls through to 1.
        int bt_type = 1;
        // Dereferences the active wristband directly, so a wristband must be active when this
        // runs.
        int deviceType = DataManager.getDataManager().getActiveArchonDevice().deviceType;
        // map the device type to the pairing type expected by the settings screen
        switch (deviceType)
        {
            case 0 :
                bt_type = 2;
                break;

            case 6 :
                bt_type = 5;
                break;

            case 7 :
                bt_type = 6;
                break;

            case 8 :
                bt_type = 7;
                break;

            case 9 :
                bt_type = 8;
                break;

        }



        intent.putExtra("pair_device_type", bt_type);
        // The settings screen is always opened with entryOfPairAty true, whatever fromSetting
        // holds.
        intent.putExtra("entryOfPairAty", true);
        startActivity(intent);
    }
    /**
     * Opens the bike pairing screen with pair_device_type 3. The parameter is ImageView because
     * the binder casts the tapped view to that type.
     */
    @OnClick(R.id.select_device_type_bike_add)
    public void bicycleClicked(ImageView view)
    {
        Intent intent = new Intent(SelectPairTypeActivity.this, DevicePair2Activity.class);
        intent.putExtra("pair_device_type", 3);
        intent.putExtra("entryOfPairAty", fromSetting);
        startActivity(intent);
    }

    /**
     * After the user confirms, the bike manager unpairs the active bike, and only the bike section
     * is redrawn.
     */
    @OnClick(R.id.select_device_type_bike_remove)
    public void bicycleRemoveClicked(View view)
    {
        new AlertDialog.Builder(SelectPairTypeActivity.this).setTitle(R.string.remove_device_title).setMessage(R.string.remove_device_message).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BikingBLEManager.getInstance().unpairActiveDevice();
                refreshBikeView();
            }
        }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
    }

    /**
     * Has no school-user check, unlike the wristband settings.
     */
    @OnClick(R.id.select_device_type_bike_setting)
    public void bikeSettingClicked(View view)
    {
        Intent intent = new Intent(SelectPairTypeActivity.this, DeviceSettingActivity.class);
        intent.putExtra("pair_device_type", 3);
        intent.putExtra("entryOfPairAty", true);
        startActivity(intent);
    }

    /**
     * Opens the rope pairing screen with pair_device_type 4, passing fromSetting on.
     */
    @OnClick(R.id.select_device_type_rope_add)
    public  void ropeClicked(ImageView view)
    {
        Intent intent = new Intent(SelectPairTypeActivity.this, DevicePair3Activity.class);
        intent.putExtra("pair_device_type", 4);
        intent.putExtra("entryOfPairAty", fromSetting);
        startActivity(intent);
    }

    /**
     * Uses RopeBLEManager.getActiveInstance, where the bike uses getInstance, and redraws only the
     * rope section.
     */
    @OnClick(R.id.select_device_type_rope_remove)
    public void ropeRemoveClicked(View view)
    {
        new AlertDialog.Builder(SelectPairTypeActivity.this).setTitle(R.string.remove_device_title).setMessage(R.string.remove_device_message).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RopeBLEManager.getActiveInstance().unpairActiveDevice();
                refreshRopeView();
            }
        }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
    }

    /**
     * The label is tappable only while visible, that is, for an eligible wristband with a firmware
     * update.
     */
    @OnClick(R.id.upgrade_firmware_label)
    public void gotoUpgradePage(View view)
    {
        Intent intent = new Intent(SelectPairTypeActivity.this, UpgradeFirmwareActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // If this is the only activity in the task, go to ArchonActivity instead of leaving the app.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Tasks come most recent first, so index 0 is this app's current task. Up to 10 are
        // requested, but only the first is read.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
        if (taskInfo.get(0).numActivities == 1
                && taskInfo.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
            Intent intent = new Intent(SelectPairTypeActivity.this, ArchonActivity.class);
            // NEW_TASK with CLEAR_TASK discards the current task, so ArchonActivity becomes its
            // only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind, whose required lookups fail if an id is
        // missing from the layout. The bound fields are used right after.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pair_type);

        ButterKnife.bind(SelectPairTypeActivity.this);

        Intent intent = getIntent();

        // A caller that omits the extra counts as coming from settings, so the skip option stays
        // hidden.
        fromSetting = intent.getBooleanExtra("entryOfPairAty",true);

        if(fromSetting)
        {
            skipLabel.setVisibility(View.GONE);
        }
        else{

            skipLabel.setVisibility(View.VISIBLE);
            skipLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records that pairing was skipped, then replaces the whole task with
                    // ArchonActivity, so back does not return here.
                    SharePreferenceManager.setSkipDevicePairFlag(true);
                    Intent intent = new Intent(SelectPairTypeActivity.this, ArchonActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        }

        // Starts the permission requests each time the activity is created. Permissions already
        // held go straight to the start method.
        startBluetoothForAllAndroidVersions();

        ArchonDevice activeBraceletDevice = DataManager.getDataManager().getActiveArchonDevice();

        // The name check is made only when a wristband is active; the school-user check alone can
        // also set the flag.
        archonSchoolRestricted = (activeBraceletDevice != null && DataManager.getDataManager().isArchonSchoolWristband(activeBraceletDevice.name))
                                                                || DataManager.getDataManager().isArchonSchoolUser();
        if(DataManager.getDataManager().isArchonSchoolUser())
        {
            ropeView.setVisibility(View.GONE);
            bikeView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent e) {

        // The base handler runs first. The redraw happens only for jobs that finished without an
        // exception.
        super.onEventMainThread(e);

        if(e.exception == null)
        {

            SyncBraceletJob syncBraceletJob = getSyncBraceletJob();

            // Uses equals against the activity's current sync job and set-day-time-pair job, so
            // other BLE jobs leave the view unchanged.
            if(e.archonBLEJob.equals(syncBraceletJob) || e.archonBLEJob.equals(getSetDayTimePairJob()))
            {
                refreshBraceletView();
            }
        }




    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so events arrive only while the screen is in the
        // foreground.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher lets a grant reach the NeedsPermission methods and a
        // refusal reach the denied or never-ask toasts.
        SelectPairTypeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
        // Redraws on every resume, so devices paired or removed in screens opened from here appear
        // on return.
        initViews();
    }

    //region Bluetooth Permission
    public void startBluetoothForAllAndroidVersions() {
        // Android 12 and later ask for the scan and connect permissions; earlier versions ask for
        // location and the legacy Bluetooth permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SelectPairTypeActivityPermissionsDispatcher.startBluetoothSdk31WithPermissionCheck(this);
        } else {
            SelectPairTypeActivityPermissionsDispatcher.startBluetoothWithPermissionCheck(this);
        }
    }

    /**
     * Runs once the location and legacy Bluetooth permissions are held. The background-location
     * dialog does not block, so onForegroundServicePermissionGranted runs straight after it is
     * shown.
     */
    @NeedsPermission({
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
    })
    public void startBluetooth() {
        requestBackgroundPermission();
        onForegroundServicePermissionGranted();
    }

    /**
     * The Android 12 path skips the background-location prompt and goes straight on.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    @NeedsPermission({
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    })
    public void startBluetoothSdk31() {
        onForegroundServicePermissionGranted();
    }


    /**
     * Shows a short toast when notification permission has been refused permanently.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @OnNeverAskAgain(Manifest.permission.POST_NOTIFICATIONS)
    public void showNeverAskForNotifications() {
        Toast.makeText(this, R.string.notification_permission_requirement, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the same message as the plain denial below, for when the user has chosen not to be
     * asked again.
     */
    @OnNeverAskAgain({  Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN})
    public void showNeverAskForBluetooth() {
        Toast.makeText(this, R.string.permission_denied_for_location, Toast.LENGTH_SHORT).show();
    }


    /**
     * Asks for background location together with the foreground set. Its only caller here is the
     * OK button of the dialog in requestBackgroundPermission.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @NeedsPermission({
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    })
    public void startBackgroundLocation() {
        //empty function used as dummy for background location permission request
    }

    /**
     * Shown when background location has been refused permanently.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_BACKGROUND_LOCATION })
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void showNeverAskForBackgroundLocation() {
        Toast.makeText(this, R.string.permission_denied_for_background_location, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the foreground location and Bluetooth request of the pre-Android 12 path is
     * refused.
     */
    @OnPermissionDenied({
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN})
    public void showDeniedForBluetooth() {
        Toast.makeText(this, R.string.permission_denied_for_location, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the combined request with background location is refused.
     */
    @OnPermissionDenied({
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION })
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void showDeniedForBackgroundLocation() {
        Toast.makeText(this, R.string.permission_denied_for_background_location, Toast.LENGTH_SHORT).show();
    }


    /**
     * Shown when scan or connect is refused on the Android 12 path; it uses a more general message
     * than the location ones.
     */
    @OnPermissionDenied({
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    })
    @RequiresApi(api = Build.VERSION_CODES.S)
    public void showDeniedForBluetoothSdk31() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    //endregion
}
