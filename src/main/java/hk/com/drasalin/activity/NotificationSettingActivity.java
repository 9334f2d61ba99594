/*
 * Lets the user choose which phone events are forwarded to the active device and writes that
 * choice to it. The choice is a bitmask copied from PersonalInfo in onCreate; each switch listener
 * sets or clears one bit, and the call, SMS and calendar switches pass a runtime permission check
 * before setting theirs. Save hands the mask, converted for the device type, to the device's
 * update job, and onEventMainThread stores the mask back into PersonalInfo only when that job's
 * completion event arrives without an exception. Registering with the event bus in onResume and
 * unregistering in onPause limits that handling to the time the screen is in front.
 */
package hk.com.drasalin.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01UpdateNotificationSettingsJob;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateNotificationSettingsJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NotificationSettingActivity extends BaseActivity {
	public static final String READ_CONTACT_PERMISSION = "android.permission.READ_CONTACTS";
	private static final String TAG = "NotificationSettingActivity";

	/**
	 * Rows that initViews hides for device types without these options; the switches inside them
	 * are still bound and filled.
	 */
	@Bind(R.id.vibration_box)PercentRelativeLayout vibrationBox;
	@Bind(R.id.linklost_box)PercentRelativeLayout listLostBox;

	@Bind(R.id.notifications_details) LinearLayout notificationsDetails;
	@Bind(R.id.save_button) TextView saveButton;
	@Bind(R.id.cancel_button) TextView cancelButton;
	@Bind(R.id.vibration_switch) Switch vibrationSwitch;

	@Bind(R.id.incoming_call_switch) Switch incomingCallSwitch;
	@Bind(R.id.missed_call_switch) Switch missedCallSwitch;
	@Bind(R.id.sms_switch) Switch smsSwitch;
	@Bind(R.id.email_switch) Switch emailSwitch;
	@Bind(R.id.facebook_switch) Switch facebookSwitch;
	@Bind(R.id.twitter_switch) Switch twitterSwitch;

	@Bind(R.id.whatsapp_switch) Switch whatsappSwitch;
	@Bind(R.id.wechat_switch) Switch wechatSwitch;
	@Bind(R.id.calendar_switch) Switch calendarSwitch;
    @Bind(R.id.linklost_switch) Switch linklostSwitch;
	@Bind(R.id.line_switch) Switch lineSwitch;
	AlertDialog needContactReadPermissionDialog;

	PersonalInfo personInfo;
	/**
	 * Working copy of the mask, one bit per switch: each listener passes its own index, for
	 * example 0 for incomingCallSwitch, 2 for smsSwitch, 9 for calendarSwitch and 13 for
	 * vibrationSwitch, while bit 12 is only read as the wake-screen flag. Edits change only this
	 * field until a save succeeds.
	 */
	int notificationSettings;

	ProgressDialog progressDialog;
	/**
	 * Kept so onEventMainThread can tell this screen's job apart from other completed BLE jobs.
	 */
	private UpdateNotificationSettingsJob updateNotificationSettingsJob;
	private boolean hasChanged;
	/**
	 * Captured once in onCreate and used to choose which rows show; the save handler reads the
	 * active device again at click time.
	 */
	ArchonDevice archonDevice;

	/**
	 * Checks make the call a no-op when the dialog is missing or already closed.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Supported device types get the full screen; any other device, or none, leaves only a cancel
	 * button that finishes.
	 */
	private void initViews() {
        if (archonDevice != null && (
                archonDevice.deviceType == 2 ||
                archonDevice.deviceType == 6 ||
                        archonDevice.deviceType == 9 ||
                        archonDevice.deviceType == 7 ||
                        archonDevice.deviceType == 8))  {

            // vibration setting is only offered on device types 7 and 8
            if (archonDevice.deviceType != 7 && archonDevice.deviceType != 8) {
            	vibrationBox.setVisibility(View.GONE);
			}

			if(archonDevice.deviceType == 9)
			{
				listLostBox.setVisibility(View.GONE);
			}

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read again rather than using archonDevice, so the job goes to whichever
                    // device is active when Save is pressed.
                    ArchonDevice activeArchonDevice = DataManager.getDataManager().getActiveArchonDevice();

                    if (activeArchonDevice == null) {
                        showNoDeviceAlert();
                        return;
                    }

                    showDeviceSyncDialog();
                    showProgressDialog();

                    Log.d(TAG, "update personal info - active archon device : " + activeArchonDevice);

                    BraceletBLEManager bleManager = activeArchonDevice.bleManager();
                    if (bleManager == null) {
                        Log.e(TAG, "BLEManager is null");
                        cancelSyncDevice();
                        dismissProgressDialog();
                        return;
                    }

                    updateNotificationSettingsJob = bleManager.getUpdateNotificationSettingsJob();

                    // The device receives the mask only after Util.calcBleNotificationOptions
                    // converts it for the device type; notificationSettings keeps its own layout
                    // and is what gets saved.
                    int options = Util.calcBleNotificationOptions(notificationSettings, activeArchonDevice.deviceType);

                    // Only AA01 jobs carry a wake-screen flag, taken from bit 12, which no switch
                    // here changes, so it keeps the value loaded from PersonalInfo.
                    if (updateNotificationSettingsJob instanceof AA01UpdateNotificationSettingsJob) {
                        ((AA01UpdateNotificationSettingsJob)updateNotificationSettingsJob).wakeScreen = isSettingEnabled(12);
                    }
                    int state;
                    // A job already running is not restarted; that case and a missing job both
                    // give state 0 and so the failure alert, and the progress dialog stays up
                    // until that alert's OK. When the job starts, its result arrives later in
                    // onEventMainThread.
                    if (updateNotificationSettingsJob != null && !updateNotificationSettingsJob.isProcessing) {
                        Log.d(TAG, "updateNotificationSettingsJob did start");
                        state = updateNotificationSettingsJob.start(options);
                    } else {
                        Log.d(TAG, "Invalid updateNotificationSettingsJob");
                        state = 0;
                    }

                    // a state other than 1 means the job did not start
                    if (state != 1) {
                        Log.d(TAG, "updateNotificationSettingsJob is processing");
                        showFailToUpdateAlert();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK finishes without writing notificationSettings anywhere, so pending edits
                    // are lost; the negative button only closes the dialog.
                    if (hasChanged) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationSettingActivity.this);
                        alertDialog.setTitle(R.string.notification_title);
                        alertDialog.setMessage(R.string.give_up_modification);
                        alertDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        alertDialog.setNegativeButton(R.string.alert_dialog_cancel, null);
                        alertDialog.show();
                    } else {
                        finish();
                    }
                }
            });

            // Listeners go on before showSwitches so that checking a switch there runs its
            // listener.
            setSwitchesListener();
            showSwitches();
        } else {
            // With no supported device the settings cannot be saved, so the screen offers only
            // leaving.
            saveButton.setVisibility(View.GONE);
            notificationsDetails.setVisibility(View.GONE);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	finish();
                }
            });
        }
	}

	/**
	 * Tests one bit of the working mask. Example: with notificationSettings 8197 (bits 0, 2, 13),
	 * index 13 gives 8192 > 0, true; index 1 gives 0, false. Indices used here stay below 31, so
	 * the sign bit never makes the test negative.
	 */
	private boolean isSettingEnabled(int index) {
		return (((1 << index) & notificationSettings) > 0);
	}

	/**
	 * Turning the call, SMS or calendar switches on goes through the dispatcher's permission check
	 * rather than turnOnOffOperation; turning them off needs no permission and clears the bit at
	 * once.
	 */
	private void setSwitchesListener() {
		vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				turnOnOffOperation(13, isChecked);
			}
		});

		incomingCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				if (isChecked) {
					// Incoming and missed calls share turnOnCalls, which receives the bit index (0
					// here, 1 for missed calls) and applies it once the contacts, phone state and
					// call log permissions are held.
					NotificationSettingActivityPermissionsDispatcher.turnOnCallsWithPermissionCheck(NotificationSettingActivity.this, 0, isChecked);
				} else {
					turnOnOffOperation(0, isChecked);
				}
			}
		});

		missedCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				if (isChecked) {
					NotificationSettingActivityPermissionsDispatcher.turnOnCallsWithPermissionCheck(NotificationSettingActivity.this, 1, isChecked);
				} else {
					turnOnOffOperation(1, isChecked);
				}
			}
		});

		smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				if (isChecked) {
					NotificationSettingActivityPermissionsDispatcher.turnOnSMSWithPermissionCheck(NotificationSettingActivity.this, isChecked);
				} else {
					turnOnOffOperation(2, isChecked);
				}
			}
		});

		emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				turnOnOffOperation(3, isChecked);
			}
		});

		facebookSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				turnOnOffOperation(5, isChecked);
			}
		});

		twitterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				turnOnOffOperation(6, isChecked);
			}
		});

		whatsappSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				turnOnOffOperation(7, isChecked);
			}
		});

		wechatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				turnOnOffOperation(8, isChecked);
			}
		});

		calendarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				if (isChecked) {
					NotificationSettingActivityPermissionsDispatcher.turnOnCalendarWithPermissionCheck(NotificationSettingActivity.this, isChecked);
				} else {
					turnOnOffOperation(9, isChecked);
				}
			}
		});
		linklostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				turnOnOffOperation(10, isChecked);
			}
		});

		lineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hasChanged = true;
				turnOnOffOperation(11, isChecked);
			}
		});
	}

	/**
	 * Reached when the job cannot start or ends with an exception; OK here is what closes the
	 * progress dialog, and the activity stays open so Save can be pressed again.
	 */
	private void showFailToUpdateAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationSettingActivity.this);
		alertDialog.setTitle(getString(R.string.notifications_title));
		alertDialog.setMessage(R.string.fail_to_update_notification_settings);
		alertDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Not cancelable, so back or an outside touch cannot close it; the user must press OK, which
	 * finishes the activity.
	 */
	private void showIncompatibleDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationSettingActivity.this);
		alertDialog.setTitle(R.string.notification_title);
		alertDialog.setMessage(R.string.feature_not_avail_on_device_type);
		alertDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private void showProgressDialog() {
		// Shows the dialog created in onCreate only if it is not already up.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@SuppressLint("LongLogTag")
	private void showSwitches() {
		vibrationSwitch.setChecked(isSettingEnabled(13));

		if (isSettingEnabled(0) || isSettingEnabled(1)) {
			// Checking a switch runs its listener, which asks for the permissions. The one that is
			// off stays unchecked and its bit stays cleared.
			incomingCallSwitch.setChecked(isSettingEnabled(0));
			missedCallSwitch.setChecked(isSettingEnabled(1));
		} else {
			incomingCallSwitch.setChecked(isSettingEnabled(0));
			missedCallSwitch.setChecked(isSettingEnabled(1));
		}

		if (isSettingEnabled(2)) {
			smsSwitch.setChecked(isSettingEnabled(2));
		} else {
			smsSwitch.setChecked(isSettingEnabled(2));
		}

		emailSwitch.setChecked(isSettingEnabled(3));
		facebookSwitch.setChecked(isSettingEnabled(5));
		twitterSwitch.setChecked(isSettingEnabled(6));
		whatsappSwitch.setChecked(isSettingEnabled(7));
		wechatSwitch.setChecked(isSettingEnabled(8));

		if (isSettingEnabled(9)) {
			calendarSwitch.setChecked(isSettingEnabled(9));
		} else {
			calendarSwitch.setChecked(isSettingEnabled(9));
		}

		linklostSwitch.setChecked(isSettingEnabled(10));
		lineSwitch.setChecked(isSettingEnabled(11));
	}

	/**
	 * Accepts the same device types as initViews. Any other type shows a dialog whose OK finishes
	 * the activity, and the false result makes onResume skip refreshing the switches.
	 */
	private boolean checkValidDevice() {

		if (archonDevice == null) {
			showNoDeviceAlert();
		} else {
			switch (archonDevice.deviceType) {
				case 2:
				case 6:
				case 9:
				case 7:
				case 8:
					return true;
				default:
					showIncompatibleDialog();
					break;
			}
		}

		return false;
	}

	/**
	 * Clearing ANDs with 2^14 − 1 − 2^index, which keeps bits 0 to 13 except index and drops every
	 * bit from 14 upward. Example: notificationSettings 13 (1101) and index 2: mask 16383 − 4 =
	 * 16379, and 13 & 16379 = 9 (1001).
	 */
	private void turnOnOffOperation(int index, boolean isChecked) {
		if (isChecked) {
			notificationSettings = notificationSettings | (1 << index);
		} else {
			notificationSettings = notificationSettings & (int)(Math.pow(2, 14) - 1 - (1 << index));
		}
	}

	@NeedsPermission(Manifest.permission.READ_CALENDAR)
	public void turnOnCalendar(boolean isChecked) {
		turnOnOffOperation(9, isChecked);
	}

	/**
	 * Unchecking the switch runs its listener with false, which clears bit 9 and keeps the mask in
	 * step with the switch.
	 */
	@OnPermissionDenied(Manifest.permission.READ_CALENDAR)
	public void showDeniedForCalendar() {
		Toast.makeText(NotificationSettingActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
		calendarSwitch.setChecked(false);
	}

	@NeedsPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG})
	public void turnOnCalls(int index, boolean isChecked) {
		turnOnOffOperation(index, isChecked);
	}

	/**
	 * Both call switches are cleared whichever one asked; each setChecked(false) that changes a
	 * switch runs its listener and clears bit 0 or 1.
	 */
	@OnPermissionDenied({Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG})
	public void showDeniedForCalls() {
		Toast.makeText(NotificationSettingActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
		missedCallSwitch.setChecked(false);
		incomingCallSwitch.setChecked(false);
	}

	@NeedsPermission(Manifest.permission.RECEIVE_SMS)
	public void turnOnSMS(boolean isChecked) {
		turnOnOffOperation(2, isChecked);
	}

	/**
	 * Unchecking runs the SMS listener, which clears bit 2.
	 */
	@OnPermissionDenied(Manifest.permission.RECEIVE_SMS)
	public void showDeniedForSMS() {
		Toast.makeText(NotificationSettingActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
		smsSwitch.setChecked(false);
	}

	/**
	 * Back takes the same path as Cancel, so it asks first when edits are pending.
	 */
	@Override
	public void onBackPressed() {
		cancelButton.performClick();
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		ButterKnife.bind(this);

		personInfo = PersonalInfo.getPersonInfo();
		// The PersonalInfo object is kept so a successful save writes the mask back into the same
		// object.
		notificationSettings = personInfo.notificationSettings;

		// Created once and reused; showProgressDialog and dismissProgressDialog only show and hide
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.communication_with_bracelet));

		archonDevice = DataManager.getDataManager().getActiveArchonDevice();

        // initViews hides the rows for an invalid device itself. onResume shows the alert.
        initViews();
        // Filling the switches in initViews can run listeners that set hasChanged; clearing it
        // afterwards means only the user's own edits trigger the cancel confirmation.
        hasChanged = false;
	}

	@Override
	public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
		super.onEventMainThread(event);

		// With Bluetooth off the wait ends here and the mask is not saved.
		if (isBluetoothDisabled(event)) {
			progressDialog.dismiss();
			return;
		}

		// Events for other jobs are ignored; only the job started by Save leads to saving or the
		// failure alert.
		if (event.archonBLEJob.equals(updateNotificationSettingsJob)) {
			cancelSyncDevice();

			boolean succeeded = event.exception == null;
			if (succeeded) {
				// The mask reaches PersonalInfo and storage only after the job finished without an
				// exception, so a failed write leaves the stored settings as they were.
				personInfo.notificationSettings = notificationSettings;
				DataManager.getDataManager().savePersoninfoWithLock(personInfo);
                progressDialog.dismiss();
				finish();
			} else {
				Log.e(TAG, event.exception.getMessage());
				// The edits stay in notificationSettings, so Save can be retried without setting
				// the switches again.
				showFailToUpdateAlert();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		topProgressBar.setProgress(0);
		// Pairs with register in onResume, so completion events are handled only while the screen
		// is resumed.
		Util.getEventBus().unregister(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The dispatcher calls the matching @NeedsPermission method when granted or the
		// @OnPermissionDenied method when not.
		NotificationSettingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.getEventBus().register(this);
		ArchonApplication.getInstance().setCurrentAty(this);
		// Runs on every resume, so a missing or unsupported device alerts here; the switches are
		// refilled from the working mask, not from PersonalInfo, so edits survive a pause.
		if(checkValidDevice()){
			showSwitches();
		}
	}

	@Override
	public void showNoDeviceAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationSettingActivity.this);
		alertDialog.setTitle(R.string.device_title);
		alertDialog.setMessage(R.string.no_device_pairing_warning);
		alertDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();
	}

	@Override
	public void showNotificationPermissionSettingGuideAlertInTime() {
		showNotificationPermissionSettingGuideAlert();
	}
}
