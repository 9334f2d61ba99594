/*
 * Lets the user pick a clock face for the active device and pushes the choice to the device over
 * BLE. initViews builds parallel arrays of device option codes and 12/24-hour preview images,
 * preselects the row matching the stored setting, and wires the buttons and the list. Save starts
 * the device's update clock settings job, whose result arrives through the event bus, registered
 * only between onResume and onPause. On success the chosen code is saved to PersonalInfo and the
 * screen closes. Cancel and back share one path that asks for confirmation only when the selection
 * differs from the initial one.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.Job.UpdateClockSettingsJob;
import hk.com.drasalin.ble.L38T.L38TBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

public class ClockDisplaySettingActivity extends BaseActivity {

    private static final String TAG = "ClockDisplaySettingActivity";
    @Bind(R.id.clock_display_option_list)
    RecyclerView clockDisplayOptionRecyclerView;
    @Bind(R.id.save_button)
    TextView saveButton;
    @Bind(R.id.cancel_button)
    TextView cancelButton;


    public int[] images12hr;
    public int[] images24hr;

    ArchonDevice archonDevice;
    UpdateClockSettingsJob updateClockSettingsJob;
    /**
     * Index into clockSettingsOptions of the highlighted row; it is -1 until initViews finds one.
     */
    int selectedItem = -1;
    /**
     * Row selected when the screen opened; clicking that row again resets hasChanged to false.
     */
    int initSelectedItem = -1;
    /**
     * Device option code: the stored value at start, then the code computed by the last save,
     * which is what gets persisted on success.
     */
    int clockSettings;
    int[] clockSettingsOptions;
    ProgressDialog progressDialog;
    boolean is24HourFormat;
    private boolean hasChanged;

    /**
     * Maps the selected row to the code the device expects, falling back to row 0 if the index is
     * out of range. Example: on a non-AA01 device row 2 yields 8, while on an AA01 row 2 yields 2.
     */
    private int calcClockSettings() {
        int index = selectedItem;
        if (index < 0 || index >= clockSettingsOptions.length)
            index = 0;
        return clockSettingsOptions[index];
    }

    private void initViews() {

        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        if (personalInfo != null) {
            clockSettings = personalInfo.clockSettings;
            archonDevice = DataManager.getDataManager().getActiveArchonDevice();
            // device type 9 is the AA01 watch
            if (archonDevice != null && archonDevice.deviceType == 9) {
                if (!archonDevice.supportNewWatchFace()){
                    // An AA01 without new watch face support offers five faces whose codes equal
                    // their row index; only rows 3 and 4 have separate 24-hour previews.
                    clockSettingsOptions = new int[]{0, 1, 2, 3, 4};
                    images12hr = new int[]{R.drawable.aa01_ui_80, R.drawable.aa01_ui_81, R.drawable.aa01_ui_82,
                            R.drawable.aa01_ui_83, R.drawable.aa01_ui_84,
                    };
                    images24hr = new int[]{R.drawable.aa01_ui_80, R.drawable.aa01_ui_81, R.drawable.aa01_ui_82,
                            R.drawable.aa01_ui_83_24, R.drawable.aa01_ui_84_24,
                    };
                }else {
                    clockSettingsOptions = new int[]{0, 1, 2, 3, 4,5,6,7,8,9};
                    images12hr = new int[]{R.drawable.aa01_ui_80, R.drawable.aa01_ui_81, R.drawable.aa01_ui_82,
                            R.drawable.aa01_ui_83, R.drawable.aa01_ui_84,R.drawable.aa01_ui_85,R.drawable.aa01_ui_86,R.drawable.aa01_ui_87,R.drawable.aa01_ui_88,R.drawable.aa01_ui_89
                    };
                    images24hr = new int[]{R.drawable.aa01_ui_80, R.drawable.aa01_ui_81, R.drawable.aa01_ui_82,
                            R.drawable.aa01_ui_83_24, R.drawable.aa01_ui_84_24,R.drawable.aa01_ui_85,R.drawable.aa01_ui_86,R.drawable.aa01_ui_87,R.drawable.aa01_ui_88,R.drawable.aa01_ui_89
                    };
                }
            } else {
                // For other devices the codes are not in row order, so row i sends
                // clockSettingsOptions[i]. Both image arrays are indexed by the same row and must
                // stay the same length, since getItemCount uses images12hr.
                clockSettingsOptions = new int[]{10, 14, 8, 2, 6, 11, 15, 9, 3, 7};
                images12hr = new int[]{R.drawable.ui_00, R.drawable.ui_01, R.drawable.ui_02, R.drawable.ui_03, R.drawable.ui_04, R.drawable.ui_05, R.drawable.ui_06, R.drawable.ui_07, R.drawable.ui_08, R.drawable.ui_09};
                images24hr = new int[]{R.drawable.ui_10, R.drawable.ui_11, R.drawable.ui_12, R.drawable.ui_13, R.drawable.ui_14, R.drawable.ui_15, R.drawable.ui_16, R.drawable.ui_17, R.drawable.ui_18, R.drawable.ui_19};
            }

            // Finds the row whose code equals the stored setting; for example, a stored 8 on a
            // non-AA01 device selects row 2.
            for (int i = 0; i < clockSettingsOptions.length; i++) {
                if (clockSettings == clockSettingsOptions[i]) {
                    selectedItem = i;
                    initSelectedItem = i;
                    break;
                }
            }

            // A stored code not offered for this device falls back to the first row, which also
            // becomes the baseline for hasChanged.
            if (selectedItem < 0) {
                selectedItem = 0;
                initSelectedItem = 0;
            }
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The device is read again at click time; with no active device, nothing is sent
                // and an alert is shown instead.
                ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
                if (archonDevice == null) {
                    showNoDeviceAlert();
                    return;
                }

                progressDialog.show();
                showDeviceSyncDialog();
                // Only a start() return of 1 counts as accepted. result stays 0 when no job is
                // available or one is already processing, and that leads to the failure alert.
                int result = 0;

                clockSettings = calcClockSettings();

                // The manager cast follows the device type: type 9 uses the AA01 manager, and
                // every other type uses the L38T one.
                if (archonDevice.deviceType == 9) {
                    AA01BLEManager aa01BleManager = (AA01BLEManager) archonDevice.bleManager();
                    updateClockSettingsJob = aa01BleManager.getUpdateClockSettingsJob();
                } else {
                    L38TBLEManager l38tBleManager = (L38TBLEManager) archonDevice.bleManager();
                    updateClockSettingsJob = l38tBleManager.getUpdateClockSettingsJob();
                }

                if (updateClockSettingsJob != null && !updateClockSettingsJob.isProcessing) {
                    Log.d(TAG, "update clock settings job did start");
                    result = updateClockSettingsJob.start(clockSettings);
                } else {
                    Log.d(TAG, "Invalid updateClockSettingsJob");
                }

                if (result != 1) {
                    Log.d(TAG, "update clock settings job is processing");
                    showFailToUpdateAlert();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation is asked only when the current selection differs from the initial
                // row.
                if (hasChanged) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ClockDisplaySettingActivity.this);
                    builder.setTitle(R.string.clock_display_title);
                    builder.setMessage(R.string.give_up_modification);

                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.alert_dialog_cancel, null);
                    builder.show();
                } else
                    finish();

            }
        });


        clockDisplayOptionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        clockDisplayOptionRecyclerView.setAdapter(new ClockDisplayOptionAdapter());
    }

    /**
     * The progress dialog stays up until the user presses OK on this alert.
     */
    private void showFailToUpdateAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.generic_error_title)).
                setMessage(R.string.fail_to_sync_bracelet_warning).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                progressDialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void cancelDeviceSync() {
        super.cancelDeviceSync();

        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the cancel button, so unsaved selections get the same confirmation.
        cancelButton.performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_display_setting);
        ButterKnife.bind(this);

        initViews();

    }


    public class ClockDisplayOptionViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.clock_display_image)
        ImageView clockDisplayImage;
        @Bind(R.id.tick_image)
        ImageView tickImage;

        View itemView;

        public ClockDisplayOptionViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }
    }

    public class ClockDisplayOptionAdapter extends RecyclerView.Adapter<ClockDisplayOptionViewHolder> {

        LayoutInflater inflater;

        public ClockDisplayOptionAdapter() {

            inflater = LayoutInflater.from(ClockDisplaySettingActivity.this);

        }

        @Override
        public int getItemCount() {
            // The row count comes from the 12-hour images, so images24hr must have the same
            // length.
            return images12hr.length;
        }

        @Override
        public void onBindViewHolder(ClockDisplayOptionViewHolder viewHolder, final int position) {

            // is24HourFormat is read from the system setting in onResume.
            if (is24HourFormat)
                viewHolder.clockDisplayImage.setImageResource(images24hr[position]);
            else viewHolder.clockDisplayImage.setImageResource(images12hr[position]);

            viewHolder.tickImage.setVisibility(position == selectedItem ? View.VISIBLE : View.INVISIBLE);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hasChanged compares against the initial row, so clicking back to it clears
                    // the change.
                    if (position == initSelectedItem)
                        hasChanged = false;
                    else hasChanged = true;
                    selectedItem = position;
                    // Rebinds every row so the tick moves from the previous row to this one.
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public ClockDisplayOptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = inflater.inflate(R.layout.clock_display_option_cell, viewGroup, false);
            return new ClockDisplayOptionViewHolder(itemView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        topProgressBar.setProgress(0);
        // Pairs with the register in onResume, so job results are handled only while the screen is
        // resumed.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);
        // Re-read on each resume, so rows bound afterwards follow the system 12/24-hour setting.
        is24HourFormat = DateFormat.is24HourFormat(ArchonApplication.getInstance());

    }

    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        super.onEventMainThread(event);

        // Bluetooth-off and server-synchronizing results close the progress dialog and show their
        // own alert before the job is compared.
        if (isBluetoothDisabled(event)) {
            progressDialog.dismiss();
            showBluetoothDisabledAlert();
            return;
        }

        if (isServerSynchronizing(event)) {
            progressDialog.dismiss();
            showServerSynchronizingAlert();
            return;
        }

        // Only completion of the job started by save is handled here; events for other jobs fall
        // through.
        if (event.archonBLEJob.equals(updateClockSettingsJob)) {
            cancelSyncDevice();

            if (event.exception == null) {
                PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
                // Persists the code computed at save time, so the next time the screen opens it
                // preselects this row.
                personalInfo.clockSettings = clockSettings;
                DataManager.getDataManager().savePersoninfoWithLock(personalInfo);
                progressDialog.dismiss();
                finish();
            } else {
                Log.e(TAG, event.exception.getMessage());
                showFailToUpdateAlert();
            }
        }

    }
}
