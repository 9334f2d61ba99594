/*
 * Lets the user edit the automatic sleep start and end times, kept as "HH:mm" strings, and send
 * them to the active bracelet over BLE. onCreate copies both times from PersonalInfo into working
 * fields and shows them. Each of the two boxes opens a 24-hour time picker that updates its field
 * and sets hasChanged. Save builds a PersonalInfo with the working times and starts the device's
 * update job. The result comes back as a BLEJobCompletedEvent on the event bus, which is
 * registered only between onResume and onPause. Only a successful job saves the record to the
 * database and closes the screen; Cancel and Back ask for confirmation only when something
 * changed.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdatePersonalInfoJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.PermanentTitleTimePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AutoSleepActivity extends BaseActivity {

    private final static String TAG = "AutoSleepActivity";


    // UI
    @Bind(R.id.save_button)             TextView saveButton;
    @Bind(R.id.cancel_button)           TextView cancelButton;
    @Bind(R.id.auto_start_sleep_value)  TextView autoStartSleepValue;
    @Bind(R.id.auto_end_sleep_value)    TextView autonEndSleepValue;

    @Bind(R.id.auto_end_sleep_box)      RelativeLayout autoEndSleepBox;
    @Bind(R.id.auto_start_sleep_box)    RelativeLayout autoStartSleepBox;

    // Data
    private String autoSleepStartTime;
    /**
     * Working copy of the end time, in the same "HH:mm" form as autoSleepStartTime. The picker
     * splits it on ':' and parses both parts, so a stored value without a colon or with
     * non-numeric parts throws when its box is tapped.
     */
    private String autoSleepEndTime;
    /**
     * Set only when a picker returns a time different from the current working value, and never
     * cleared. Picking a new time and then picking the old one back still counts as a change.
     */
    private boolean hasChanged;
    /**
     * Job started by the last Save. Completion events are matched against it with equals, so
     * results of other BLE jobs are ignored here.
     */
    private UpdatePersonalInfoJob updatePersonalInfoJob;


    /*
	 ******************************************************************************************************
	 * Base Activity life cycle
	 ******************************************************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_sleep);
        ButterKnife.bind(this);

        // The working times are seeded once from the stored record. Later edits touch only the
        // fields until a successful save writes them back.
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        autoSleepStartTime = personalInfo.autoSleepStartTime;
        autoSleepEndTime = personalInfo.autoSleepEndTime;

        initViews();
	}

    @Override
    public void onBackPressed() {
        // Back goes through the cancel button's listener so it shows the same discard
        // confirmation.
        cancelButton.performClick();
    }

    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        super.onEventMainThread(event);

        // The base class handles the event first; if either base check reports true, this screen
        // does not act on the event.
        if (isBluetoothDisabled(event) || isServerSynchronizing(event)) return;

        // Only the job started by Save is handled. The sync dialog opened on Save is closed before
        // either outcome is shown.
        if (event.archonBLEJob.equals(updatePersonalInfoJob)) {
            cancelSyncDevice();
            // The job counts as successful when the event carries no exception.
            boolean isSuccess = (event.exception == null);
            if (isSuccess) {
                // The database is written only after the device accepted the update, so the local
                // record changes only when the bracelet has the same times.
                savePersonInfo();
                showPersonInfoUpdateSuccessAlertAndExit();
            } else {
                showFailToUpdatePersonalInfoAlert();
            }
        }
    }


    @Override
	public void onPause() {
		super.onPause();
        // The activity receives events only while it is resumed, from register in onResume until
        // this unregister.
        Util.getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
        Util.getEventBus().register(this);

        RelativeLayout bg = findViewById(R.id.activity_auto_sleep);
        bg.setBackgroundResource(R.drawable.bg);
        // Check bracelet exists and is supported
        ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
        // With no active device, the alert finishes the activity on OK, and the device type check
        // is skipped.
        if (archonDevice == null) {
            showNoDeviceAlert();
            return;
        }

        int deviceType = archonDevice.deviceType;
        // Only device types 2, 6, 7 and 8 pass; any other type gets a non-cancelable alert whose
        // OK finishes the activity.
        if (deviceType != 2 && deviceType != 6 &&
                deviceType != 7 && deviceType != 8) {
            // Show unsupport alert then exit
            showDeviceNotSupportAlert();
        }

	}


    /*
	 ******************************************************************************************************
	 *  Data
	 ******************************************************************************************************
	 */
    private void savePersonInfo() {
        // Re-reads the stored record, overwrites only the two sleep times, and saves it through
        // the locked save.
        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        personInfo.autoSleepStartTime = autoSleepStartTime;
        personInfo.autoSleepEndTime = autoSleepEndTime;

        // Save record in DB
        DataManager.getDataManager().savePersoninfoWithLock(personInfo);
    }



    /*
	 ******************************************************************************************************
	 *  Init UI
	 ******************************************************************************************************
	 */
	private void initViews() {
        // Text is filled from the working fields first, then the click handlers that change those
        // fields are attached.
        initDisplay();
        setListenersToViews();
	}

    private void initDisplay() {
        autoStartSleepValue.setText(autoSleepStartTime);
        autonEndSleepValue.setText(autoSleepEndTime);
    }


    /*
	 ******************************************************************************************************
	 *  Settings
	 ******************************************************************************************************
	 */
    private void setListenersToViews() {
        autoStartSleepBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example "22:30" splits into 22 and 30, which become the picker's initial
                // hour and minute; the final true selects the 24-hour view.
                String[] timeArr = autoSleepStartTime.split(":");

                TimePickerDialog tpd =
                        new PermanentTitleTimePickerDialog(
                                AutoSleepActivity.this,
                                new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        // The current date is kept and only hour and minute are
                                        // replaced. The "HH:mm" format zero-pads, so 7 and 5 give
                                        // "07:05", the same form as the stored string, which lets
                                        // equals detect an unchanged pick.
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);

                                        DateFormat formatter = new SimpleDateFormat("HH:mm");
                                        String time = formatter.format(calendar.getTime());

                                        // Picking the same time again leaves the field, the label
                                        // and hasChanged untouched.
                                        if (!autoSleepStartTime.equals(time)) {
                                            // Set to start time
                                            autoSleepStartTime = time;
                                            autoStartSleepValue.setText(time);

                                            hasChanged = true;
                                        }
                                    }
                                }, Integer.parseInt(timeArr[0]), Integer.parseInt(timeArr[1]),true);

                String dialogTitle = ArchonApplication.getInstance().getResources().getString(R.string.auto_start_sleep_label);
                ((PermanentTitleTimePickerDialog) tpd).setPermanentTitle(dialogTitle);
                // Taps outside the dialog do not dismiss it; only its own buttons close it.
                tpd.setCanceledOnTouchOutside(false);
                tpd.show();
            }
        });


        autoEndSleepBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow as the start-time picker, but it reads and writes autoSleepEndTime and
                // its label.
                String[] timeArr = autoSleepEndTime.split(":");

                TimePickerDialog tpd =
                        new PermanentTitleTimePickerDialog(
                                AutoSleepActivity.this,
                                new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);

                                        DateFormat formatter = new SimpleDateFormat("HH:mm");
                                        String time = formatter.format(calendar.getTime());

                                        if (!autoSleepEndTime.equals(time)) {
                                            // Set to end time
                                            hasChanged = true;
                                            autoSleepEndTime = time;
                                            autonEndSleepValue.setText(time);
                                        }
                                    }
                                }, Integer.parseInt(timeArr[0]), Integer.parseInt(timeArr[1]),true);

                String dialogTitle = ArchonApplication.getInstance().getResources().getString(R.string.auto_end_sleep_label);
                ((PermanentTitleTimePickerDialog) tpd).setPermanentTitle(dialogTitle);
                tpd.setCanceledOnTouchOutside(false);
                tpd.show();
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active device is checked again at save time, since it may differ from the
                // one checked in onResume.
                ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();

                if (archonDevice == null) {
                    showNoDeviceAlert();
                    return;
                } else {
                    // The sync dialog opens before the job is fetched; every path below that does
                    // not start the job closes it again with cancelSyncDevice.
                    showDeviceSyncDialog();
                    Log.d(TAG, "update personal info - active archon device : " + archonDevice);
                    BraceletBLEManager braceletBLEManager = archonDevice.bleManager();
                    Log.d(TAG, "update personal info - bracelet manager : " + braceletBLEManager);
                    updatePersonalInfoJob = braceletBLEManager.getUpdatePersonalInfoJob();
                    Log.d(TAG, "update personal info - updatePersonalInfoJob : " + updatePersonalInfoJob);

                    boolean jobStarted = false;
                    // start job to update personal info
                    PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
                    personalInfo.autoSleepStartTime = autoSleepStartTime;
                    personalInfo.autoSleepEndTime = autoSleepEndTime;

                    // The job carries a PuppetPersonalInfo built from the record with the new
                    // times, rather than the record itself.
                    PersonalInfo.PuppetPersonalInfo puppetPersonalInfo = new PersonalInfo.PuppetPersonalInfo(personalInfo);
                    updatePersonalInfoJob.personalInfo = puppetPersonalInfo;

                    // The job is started only if it exists, is not already running and has
                    // personal info attached.
                    if (updatePersonalInfoJob != null && !updatePersonalInfoJob.isProcessing && updatePersonalInfoJob.personalInfo != null) {
                        Log.d(TAG, "update personal info job did start");
                        // a start result of 1 means the job was started
                        jobStarted = (updatePersonalInfoJob.start() == 1);
                    } else {
                        Log.d(TAG, "Invalid updatePersonalInfoJob");
                    }

                    // If the job did not start, the sync dialog closes and the failure alert shows
                    // at once. Otherwise the screen waits for the completion event.
                    if (!jobStarted){
                        cancelSyncDevice();
                        Log.d(TAG, "update personal info job is processing");
                        showFailToUpdatePersonalInfoAlert();
                    }
                }
             }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation appears only when hasChanged is set. OK finishes and discards the
                // edits; the negative button has no listener, so it only closes the dialog.
                if (hasChanged) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AutoSleepActivity.this);

                    builder.setTitle(R.string.auto_sleep_title);
                    builder.setMessage(R.string.give_up_modification);
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

                    builder.setNegativeButton(R.string.alert_dialog_cancel, null);
                    builder.show();
                } else {
                    AutoSleepActivity.this.finish();
                }
             }
        });
    }



    /*
	 ******************************************************************************************************
	 * Alert
	 ******************************************************************************************************
	 */

    private void showDeviceNotSupportAlert() {
        // The alert cannot be cancelled, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.auto_sleep_title)
                .setMessage(R.string.auto_device_not_support_alert)

                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })

                .setCancelable(false)
                .show();
    }

    private void showFailToUpdatePersonalInfoAlert() {
        // The failure alert does not finish the activity, so the user can keep the edits and tap
        // Save again.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.device_title))
                .setMessage(R.string.fail_to_update_personal_info_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * Shown after the database save; OK closes the screen.
     */
    private void showPersonInfoUpdateSuccessAlertAndExit() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.auto_sleep_title)

                .setMessage(R.string.update_person_info_success)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void showNoDeviceAlert() {
        // Unlike the not-supported alert this one stays cancelable, so dismissing it without OK
        // leaves the activity open.
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_title)
                .setMessage(R.string.no_device_pairing_warning)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }



}
