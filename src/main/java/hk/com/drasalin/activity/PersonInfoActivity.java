/*
 * Shows and edits the user's personal profile (gender, birthday, height, weight, strength type,
 * sleep goal and daily step goal), then stores it locally, pushes it to the paired bracelet, or
 * both. onCreate binds the views, copies the stored PersonalInfo into plain fields and fills the
 * labels. Each row's dialog then changes only those fields and its label, and nothing reaches
 * storage until save. Save and cancel depend on isFromSetting, read from the launching intent.
 * From settings with an active device, save starts a bracelet job, and its completion event,
 * received only between onResume and onPause, triggers the database write; otherwise the profile
 * is stored directly.
 */
package hk.com.drasalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdatePersonalInfoJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.PermanentTitleTimePickerDialog;
import hk.teldato.ble.ILBLEManagerService;

import java.util.Calendar;

public class PersonInfoActivity extends BaseActivity {

	private static final String TAG = "PersonInfoActivity";

	/**
	 * Intent extra key naming the launching screen; only the value FROM_SETTING turns on settings
	 * mode, and any other value or none selects the setup flow.
	 */
	public static final String SOURCE_CLASS = "source_class";
	public static final String FROM_SETTING = "SettingFragment";
	/**
	 * Prefixes recognised in the step-goal input: when the entered number divided by 100 equals
	 * one of these, its last two digits set a BLE scan timing instead of the goal.
	 */
	private static final int SET_SCAN_PERIOD_PREFIX_CODE = 9981;
	private static final int SET_SCAN_PAUSE_PERIOD_PREFIX_CODE = 8864;

	@Bind(R.id.gender_box)
	RelativeLayout genderBox;

	@Bind(R.id.birthday_box)
	RelativeLayout birthdayBox;

	@Bind(R.id.height_box)
	RelativeLayout heightBox;

	@Bind(R.id.weight_box)
	RelativeLayout weightBox;

	@Bind(R.id.strength_type_box)
	RelativeLayout strengthTypeBox;

	@Bind(R.id.sleep_goal_box)
	RelativeLayout sleepGoalBox;

	@Bind(R.id.steps_goal_box)
	RelativeLayout stepsGoalBox;

	@Bind(R.id.gender_value)
	TextView genderLabel;

	@Bind(R.id.birthday_value)
	TextView birthdayLabel;

	@Bind(R.id.height_value)
	TextView heightLabel;

	@Bind(R.id.weight_value)
	TextView weightLabel;

	@Bind(R.id.strength_type_value)
	TextView strengthTypeLabel;

	@Bind(R.id.sleep_goal_value)
	TextView sleepGoalLabel;

	@Bind(R.id.steps_goal_value)
	TextView stepsGoalValue;

	@Bind(R.id.save_button)
	TextView saveButton;

	@Bind(R.id.cancel_button)
	TextView cancelButton;

	/**
	 * Inclusive bounds for an accepted step goal, checked by validateTargetStepNum.
	 */
	private static final int MIN_TARGET_STEPS = 1000;
	private static final int MAX_TARGET_STEPS = 100000;

	/**
	 * Working copies of the profile, loaded in initPersonalInfoData and changed only by the edit
	 * dialogs; updatePersonalInfoWithChanges writes them back on save.
	 */
	int gender;

	/**
	 * Must be three dash-separated integers, year-month-day with a 1-based month, because the
	 * birthday dialog splits and parses it that way.
	 */
	String birthday;

	int height;

	int weight;

	int physicalType;

	/**
	 * Sleep goal in minutes; the labels show it as hours plus two-digit minutes.
	 */
	int sleepingGoal;

	int targetSteps;

	/**
	 * Filled from the application's resources when the activity object is constructed, so they are
	 * ready before onCreate; list positions double as the stored codes for gender and strength
	 * type.
	 */
	final String[] genderTyps = ArchonApplication.getInstance().getResources().getStringArray(R.array.genders);
	final String[] strengthTypes = ArchonApplication.getInstance().getResources().getStringArray(R.array.strength_types);

	boolean isFromSetting = false;

	private AlertDialog syncDialog;
	/**
	 * Taken from the active bracelet's manager on sync; completion events are compared against
	 * this reference, so results of other jobs are ignored.
	 */
	private UpdatePersonalInfoJob updatePersonalInfoJob;

	/**
	 * Set only by the gender and birthday editors; when set, a save from settings first shows a
	 * warning and waits for the user to confirm.
	 */
	boolean dangerDirtyMark = false;

	/**
	 * As the expression groups, editing is blocked when isArchonSchoolUser holds, or when
	 * isSchool2User holds, isSchool2Parent does not and isInSchool2CampaignPeriod does. Save is
	 * then hidden and the warning's OK finishes the screen. Runs on every onResume.
	 */
	private void checkCanEditPersonalInfo() {
		if(DataManager.getDataManager().isArchonSchoolUser() || DataManager.getDataManager().isSchool2User()
				&& !DataManager.getDataManager().isSchool2Parent()
				&& DataManager.getDataManager().isInSchool2CampaignPeriod()) {
			saveButton.setVisibility(View.GONE);
			new AlertDialog.Builder(this)
					.setTitle(R.string.person_info_title)
					.setMessage(R.string.cannot_edit_personal_info_warning)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
	}

	/**
	 * Copies the stored profile into the working fields so edits stay local until saved or
	 * discarded.
	 */
	private void initPersonalInfoData() {
		PersonalInfo personalInfo = PersonalInfo.getPersonInfo();

		gender = personalInfo.gender;
		birthday = personalInfo.birthday;
		height = personalInfo.height;
		weight = personalInfo.weight;
		physicalType = personalInfo.physicalType;
		sleepingGoal = personalInfo.sleepingGoal;
		targetSteps = personalInfo.targetSteps;
	}

	private void initViews() {
		showViews();

		setListenersToViews();
	}

	/**
	 * Writes the working fields over the current stored profile through the data manager's locked
	 * save, with no bracelet involved.
	 */
	private void savePersonInfoIntoDB() {
		PersonalInfo pInfo = PersonalInfo.getPersonInfo();
		pInfo = updatePersonalInfoWithChanges(pInfo);

		DataManager.getDataManager().savePersoninfoWithLock(pInfo);
	}

	/**
	 * Starts the bracelet update and leaves the database write to onEventMainThread, so the stored
	 * profile changes only once the bracelet job reports success. Without an active device it
	 * returns at once and shows nothing.
	 */
	private void savePersonalInfoAndSyncBracelet() {
		ArchonDevice activeArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
		if (activeArchonDevice == null) {
			return;
		}

		showDeviceSyncDialog();

		Log.d(TAG, "update personal info - active archon device : " + activeArchonDevice);

		BraceletBLEManager braceletManager = activeArchonDevice.bleManager();
		Log.d(TAG, "update personal info - bracelet manager : " + braceletManager);

		updatePersonalInfoJob = braceletManager.getUpdatePersonalInfoJob();

		Log.d(TAG, "update personal info - updatePersonalInfoJob : " + updatePersonalInfoJob);

		PersonalInfo pInfo = PersonalInfo.getPersonInfo();
		pInfo = updatePersonalInfoWithChanges(pInfo);

		// The job receives a PuppetPersonalInfo built from the updated profile; the stored record
		// itself is not saved here.
		PersonalInfo.PuppetPersonalInfo puppetInfo = new PersonalInfo.PuppetPersonalInfo(pInfo);
		if (updatePersonalInfoJob != null) {
			updatePersonalInfoJob.personalInfo = puppetInfo;
		}

		// Only a start() result of 1 counts as started; a missing job or one already processing
		// leaves this at 0, which closes the sync dialog and reports failure.
		int jobStartStateType = 0;

		if (updatePersonalInfoJob != null && !updatePersonalInfoJob.isProcessing) {
			Log.d(TAG, "update personal info job did start");
			jobStartStateType = updatePersonalInfoJob.start();
		} else {
			Log.d(TAG, "Invalid updatePersonalInfoJob");
		}

		if (jobStartStateType != 1) {
			cancelSyncDevice();
			Log.d(TAG, "update personal info job is processing");
			showFailToUpdatePersonalInfoAlert();
		}
	}

	private void setListenersToViews() {
		genderBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
				builder.setTitle(R.string.gender_text);
				builder.setItems(genderTyps, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						genderLabel.setText(genderTyps[which]);

						// The first list entry maps to 0 and every other entry to 1, matching
						// showViews, which shows entry 0 for 0 and entry 1 otherwise.
						gender = which == 0 ? 0 : 1;
						new StringBuilder().append("current gender : ").append(gender);
						markDangerousDirty();
					}
				}).show();
			}
		});

		birthdayBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// DatePickerDialog months are 0-based: "1990-03-07" opens at (1990, 2, 7), and
				// picking that date gives monthOfYear 2, formatted back as "1990-03-07".
				String[] components = birthday.split("-");

				DatePickerDialog dialog = new DatePickerDialog(PersonInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String newBirthday = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
						birthdayLabel.setText(newBirthday);

						birthday = newBirthday;
						markDangerousDirty();
					}
				}, Integer.parseInt(components[0]), Integer.parseInt(components[1]) - 1, Integer.parseInt(components[2]));

				dialog.show();
			}
		});

		heightBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Height range is 50 to 200, set before setValue so a stored value in range is
				// shown; the formatter pads to three digits, so 50 appears as "050".
				final NumberPicker numberPicker = new NumberPicker(PersonInfoActivity.this);
				numberPicker.setMaxValue(200);
				numberPicker.setMinValue(50);
				numberPicker.setValue(height);
				numberPicker.setFormatter(new NumberPicker.Formatter() {
					@Override
					public String format(int value) {
						String result = String.format("%03d", value);

						return result;
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
				builder.setTitle(getString(R.string.height_text) + "(" + getString(R.string.cm_unit) + ")");
				builder.setView(numberPicker);
				builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clearing focus commits any number typed into the picker's text field
						// before getValue reads it.
						numberPicker.clearFocus();
						int newHeight = numberPicker.getValue();
						String newHeightText = "" + newHeight;
						height = newHeight;
						heightLabel.setText(newHeightText + getString(R.string.cm_unit));
					}
				});

				Dialog dialog = builder.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						numberPicker.performClick();
					}
				});
				dialog.show();
			}
		});

		weightBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final NumberPicker numberPicker = new NumberPicker(PersonInfoActivity.this);
				numberPicker.setMaxValue(200);
				// Weight range is 20 to 200, padded to three digits like height.
				numberPicker.setMinValue(20);
				numberPicker.setValue(weight);
				numberPicker.setFormatter(new NumberPicker.Formatter() {
					@Override
					public String format(int value) {
						String result = String.format("%03d", value);

						return result;
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
				builder.setTitle(getString(R.string.weight_text) + "(" + getString(R.string.kg_unit) + ")");
				builder.setView(numberPicker);
				builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						numberPicker.clearFocus();
						int newWeight = numberPicker.getValue();
						String newWeightText = "" + newWeight;
						weight = newWeight;
						weightLabel.setText(newWeightText + getString(R.string.kg_unit));
					}
				});

				Dialog dialog = builder.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						numberPicker.performClick();
					}
				});
				dialog.show();
			}
		});

		strengthTypeBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
				builder.setTitle(R.string.strength_type_text);
				builder.setItems(strengthTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						strengthTypeLabel.setText(strengthTypes[which]);
						// Indices 0 to 2 are stored as-is; any other index would change the label
						// but leave physicalType as it was.
						switch (which) {
							case 2:
								physicalType = 2;
								break;
							case 1:
								physicalType = 1;
								break;
							case 0:
								physicalType = 0;
								break;
							default:
								break;
						}
					}
				}).show();
			}
		});

		sleepGoalBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermanentTitleTimePickerDialog dialog = new PermanentTitleTimePickerDialog(PersonInfoActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

						int hour = hourOfDay;

						// A picked time of 0:00 is replaced by 7 hours, so the goal never becomes
						// zero: 0:00 stores 420 minutes and shows 7 hours 00, while 7:30 stores
						// 7*60+30 = 450.
						if (hour < 1 && minute < 1) {
							hour = 7;
						}

						sleepingGoal = hour * 60 + minute;

						sleepGoalLabel.setText(hour + getString(R.string.hours_unit) + String.format("%02d", minute) + getString(R.string.minute_unit));
					}
				}, sleepingGoal / 60, sleepingGoal % 60, true);
				dialog.setPermanentTitle(ArchonApplication.getInstance().getString(R.string.sleep_goal_text));
				dialog.show();
			}
		});

		final Activity self = this;
		stepsGoalBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText editText = new EditText(PersonInfoActivity.this);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText.setText(targetSteps + "");
				editText.setPadding(30, editText.getPaddingTop(), 30, editText.getPaddingBottom());

				new AlertDialog.Builder(PersonInfoActivity.this)
						.setTitle(R.string.steps_goal_text)
						.setView(editText)
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String strSteps = editText.getText().toString().trim();

								if (strSteps.equals("")) {
									showEmptyContentAlert();
								} else {
									try {
										int steps = Integer.parseInt(strSteps);
										// Input 998105 gives 998105/100 = 9981, so 5*1000 = 5000
										// goes to setScanPeriod and the goal is untouched; 886412
										// passes 12000 to setScanPausePeriod. These checks run
										// before range validation because such inputs exceed
										// MAX_TARGET_STEPS.
										if (steps / 100 == SET_SCAN_PERIOD_PREFIX_CODE) {
											long scanPeriod = steps % 100 * 1000;
											ILBLEManagerService.setScanPeriod(scanPeriod);
											Toast.makeText(self, "Set scan period to " + scanPeriod, Toast.LENGTH_SHORT).show();
											return;
										} else if (steps / 100 == SET_SCAN_PAUSE_PERIOD_PREFIX_CODE) {
											long scanPausePeriod = steps % 100 * 1000;
											ILBLEManagerService.setScanPausePeriod(scanPausePeriod);
											Toast.makeText(self, "Set scan pause period to " + scanPausePeriod, Toast.LENGTH_SHORT).show();
											return;
										}

										// Same School2 condition as in checkCanEditPersonalInfo:
										// the goal is left unchanged and a notice is shown.
										if(DataManager.getDataManager().isSchool2User()
												&& !DataManager.getDataManager().isSchool2Parent()
												&& DataManager.getDataManager().isInSchool2CampaignPeriod()) {
											new AlertDialog.Builder(PersonInfoActivity.this)
													.setTitle(R.string.settings_cannot_change_title)
													.setMessage(R.string.settings_cannot_change_msg)
													.setNegativeButton(R.string.ok, null)
													.show();
											return;
										}

										// With the bounds above, 500 and 100001 are rejected while
										// 1000 and 100000 are accepted.
										if (validateTargetStepNum(steps)) {
											targetSteps = steps;
											stepsGoalValue.setText(steps + "");
											dialog.dismiss();
										} else {
											showInvalidStepsAlert();
										}
									} catch (NumberFormatException e) {
										e.printStackTrace();
										dialog.dismiss();
										showInvalidStepsAlert();
									}

								}
							}
						})
						.setNegativeButton(R.string.alert_dialog_cancel, null)
						.show();
			}
		});

		// From settings with a device, a changed gender or birthday passes through a confirmation
		// before syncing, while other changes sync at once. From settings without a device the
		// profile is saved and the screen closes. In the setup flow it is saved and the next
		// screen opens.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "save button did press");
				if (isFromSetting) {
					if (DataManager.getDataManager().hasActiveDevice()) {
						if (dangerDirtyMark) {
							showGenderAndBirthdayChangeAlert();
						} else {
							savePersonalInfoAndSyncBracelet();
						}
					} else {
						savePersonInfoIntoDB();
						finish();
					}
				} else {
					Log.d(TAG, "update personal info job save directly");
					savePersonInfoIntoDB();
					toNextPage();
				}
			}
		});

		// From settings, cancel only confirms and closes, discarding the working fields. In the
		// setup flow it deletes every stored user and profile and returns to login.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFromSetting) {
					AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
					builder.setTitle(R.string.person_info_title);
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
					User.deleteAllUser();
					PersonalInfo.deleteAll();

					toLoginActivity();
				}
			}
		});
	}

	private void showEmptyContentAlert() {
		new AlertDialog.Builder(PersonInfoActivity.this)
				.setTitle(R.string.person_info_title)
				.setMessage(R.string.can_not_be_empty)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.show();
	}

	private void showExitAlert() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.device_title))
				.setMessage(R.string.no_active_device_warning2)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						User.deleteAllUser();
						PersonalInfo.deleteAll();

						toLoginActivity();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, null)
				.show();
	}

	private void showFailToUpdatePersonalInfoAlert() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.device_title))
				.setMessage(R.string.fail_to_update_personal_info_warning)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.show();
	}

	/**
	 * OK goes on with the sync; Cancel closes the screen without saving anything.
	 */
	private void showGenderAndBirthdayChangeAlert() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.person_info_title)
				.setMessage(R.string.gender_or_birthday_change_warning)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						savePersonalInfoAndSyncBracelet();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();

	}

	private void showInvalidStepsAlert() {
		new AlertDialog.Builder(PersonInfoActivity.this)
				.setTitle(R.string.steps_goal_text)
				.setMessage(R.string.target_steps_limit_warning)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.show();
	}

	/**
	 * Not cancelable, so this alert only closes the screen through OK.
	 */
	private void showPersonalInfoUpdateSuccessAlert() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.person_info_title)
				.setMessage(R.string.update_person_info_success)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	private void showViews() {
		// Any gender other than 0 shows the second entry, and any physicalType other than 0 or 1
		// shows the third.
		if (gender == 0) {
			genderLabel.setText(genderTyps[0]);
		} else {
			genderLabel.setText(genderTyps[1]);
		}

		birthdayLabel.setText(birthday);

		heightLabel.setText(height + " " + getString(R.string.cm_unit));

		weightLabel.setText(weight + " " + getString(R.string.kg_unit));

		if (physicalType == 0) {
			strengthTypeLabel.setText(strengthTypes[0]);
		} else if (physicalType == 1) {
			strengthTypeLabel.setText(strengthTypes[1]);
		} else {
			strengthTypeLabel.setText(strengthTypes[2]);
		}

		// For example, 450 minutes shows as 7, the hours unit, "30", then the minutes unit.
		sleepGoalLabel.setText(sleepingGoal / 60 + getString(R.string.hours_unit) + String.format("%02d", sleepingGoal % 60) + getString(R.string.minute_unit));

		stepsGoalValue.setText(targetSteps + "");
	}

	/**
	 * Clearing the task leaves login as the only activity, so back cannot return here.
	 */
	private void toLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Both targets clear the task; the pairing screen also gets entryOfPairAty set to false.
	 */
	private void toNextPage() {

		if (DataManager.getDataManager().hasActiveDevice()) {
			Intent intent = new Intent(this, ArchonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SelectPairTypeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("entryOfPairAty", false);
			startActivity(intent);
		}
	}

	/**
	 * Mutates and returns the same object. calculateHeartrateZones runs once gender and birthday
	 * hold the edited values, but before height, weight and the rest are copied. isInit is set to
	 * 1 and syncState to 0 on every save.
	 */
	private PersonalInfo updatePersonalInfoWithChanges(PersonalInfo pInfo) {
		new StringBuilder().append("current gender : ").append(gender);
		pInfo.gender = gender;

		pInfo.birthday = birthday;

		pInfo.calculateHeartrateZones();

		pInfo.height = height;
		pInfo.weight = weight;
		pInfo.physicalType = physicalType;
		pInfo.sleepingGoal = sleepingGoal;
		pInfo.targetSteps = targetSteps;
		pInfo.isInit = 1;
		pInfo.syncState = 0;

		return pInfo;
	}

	private boolean validateTargetStepNum(int targetStepNum) {
		return (targetStepNum >= MIN_TARGET_STEPS) && (targetStepNum <= MAX_TARGET_STEPS);
	}

	public void markDangerousDirty() {
		dangerDirtyMark = true;
	}

	/**
	 * Back is routed through the cancel button, so it gets the same confirmation or reset as
	 * tapping cancel.
	 */
	@Override
	public void onBackPressed() {
		cancelButton.performClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		// Views must be bound before initViews, which sets their text and listeners.
		ButterKnife.bind(this);
		initPersonalInfoData();
		initViews();

		// Read after initViews, which is in time because the listeners check isFromSetting only
		// when clicked.
		Intent intent = getIntent();
		String sourceClass = intent.getStringExtra(SOURCE_CLASS);
		if (FROM_SETTING.equals(sourceClass)) {
			isFromSetting = true;
		} else {
			isFromSetting = false;
		}
	}

	/**
	 * Returns early when isBluetoothDisabled or isServerSynchronizing holds. Only the job started
	 * by this screen is handled: with no exception the edited profile is saved and success shown,
	 * otherwise failure is shown and storage is left as it was.
	 */
	@Override
	public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
		super.onEventMainThread(event);
		if (isBluetoothDisabled(event)) return;
		if (isServerSynchronizing(event)) return;

		if (event.archonBLEJob.equals(updatePersonalInfoJob)) {
			cancelSyncDevice();
			boolean isSuccess = event.exception == null;
			if (isSuccess) {
				PersonalInfo pInfo = PersonalInfo.getPersonInfo();
				pInfo = updatePersonalInfoWithChanges(pInfo);
				DataManager.getDataManager().savePersoninfoWithLock(pInfo);
				showPersonalInfoUpdateSuccessAlert();
			} else {
				showFailToUpdatePersonalInfoAlert();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		topProgressBar.setProgress(0);
		Util.getEventBus().unregister(this);
	}

	/**
	 * Registering here and unregistering in onPause limits event delivery to while the screen is
	 * in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Util.getEventBus().register(this);
		ArchonApplication.getInstance().setCurrentAty(this);

		checkCanEditPersonalInfo();
	}

	@Override
	public void showFailToSyncBraceletAlert() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.device_title))
				.setMessage(R.string.fail_to_sync_bracelet_warning)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.show();

		// Both bracelet-sync alerts also clear the application's synced-by-user flag once the
		// message is shown.
		ArchonApplication.getInstance().setSyncedBraceletByUser(false);
	}

	@Override
	public void showSucceedToSyncBraceletAlert() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.device_title))
				.setMessage(R.string.succeed_to_sync_bracelet)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.show();

		ArchonApplication.getInstance().setSyncedBraceletByUser(false);
	}
}
