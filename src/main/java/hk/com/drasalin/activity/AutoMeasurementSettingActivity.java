/*
 * Lets the user edit one automatic bracelet setting, chosen by an int extra: the sedentary
 * reminder, or automatic heart-rate, HRV or SpO2 measurement. It then pushes that setting to the
 * paired device over BLE. onCreate copies the stored values from PersonalInfo into working fields,
 * and layoutUI renders them; the click handlers change those fields and set hasChange. onSave
 * starts the device job that matches the active device type and the setting type.
 * onEventMainThread receives the job's completion event and writes the working values back to
 * PersonalInfo only when the job succeeded.
 */
package hk.com.drasalin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AA01.AA01UpdateAutoHeartrateMeasurementJob;
import hk.com.drasalin.ble.AA01.AA01UpdateAutoHrvMeasurementJob;
import hk.com.drasalin.ble.AA01.AA01UpdateAutoSpo2MeasurementJob;
import hk.com.drasalin.ble.AA01.AA01UpdateSedentaryReminderJob;
import hk.com.drasalin.ble.AM04.AM04BLEManager;
import hk.com.drasalin.ble.AM04.AM04UpdateAutoHeartrateMeasurementJob;
import hk.com.drasalin.ble.AM04.AM04UpdateSedentaryReminderJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.StringUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.PermanentTitleTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One activity serves four setting types, and every type-specific branch switches on settingType.
 * In loadValues and layoutUI an unknown type falls into the heart-rate case, while onSave sends it
 * to the reminder job.
 */
@SuppressLint("LongLogTag")
public class AutoMeasurementSettingActivity extends BaseActivity {

    private static final String TAG = "AdditionalSettingActivity";

    /**
     * Intent extra key holding one of the SETTING_TYPE_ values; a missing extra is read as
     * SETTING_TYPE_REMINDER.
     */
    public static final String SETTING_TYPE = "setting type";
    public static final int SETTING_TYPE_REMINDER = 1;
    public static final int SETTING_TYPE_AUTO_HEARTRATE = 2;
    public static final int SETTING_TYPE_AUTO_HRV = 3;
    public static final int SETTING_TYPE_AUTO_SPO2 = 4;

    @Bind(R.id.am04_setting_title_text)
    TextView titleTv;

    @Bind(R.id.am04_setting_on_off_row_text)
    TextView onOffTitleTv;

    @Bind(R.id.am04_setting_on_off_switch)
    Switch onOffSwitch;

    @Bind(R.id.am04_setting_days_row_container)
    View daysRow;

    @Bind(R.id.am04_setting_start_time_row_container)
    View startTimeRow;

    @Bind(R.id.start_time_value)
    TextView startTimeTv;

    @Bind(R.id.am04_setting_end_time_row_container)
    View endTimeRow;

    @Bind(R.id.end_time_value)
    TextView endTimeTv;

    @Bind(R.id.am04_setting_frequency_row_container)
    View frequencyRow;

    @Bind(R.id.frequency_value)
    TextView frequencyTv;

    @Bind(R.id.interval_row_container)
    View intervalRow;

    @Bind(R.id.interval_hrs_value)
    TextView intervalTv;

    @Bind(R.id.btn_mon)
    Button monBtn;

    @Bind(R.id.btn_tue)
    Button tueBtn;

    @Bind(R.id.btn_wed)
    Button wedBtn;

    @Bind(R.id.btn_thu)
    Button thuBtn;

    @Bind(R.id.btn_fri)
    Button friBtn;

    @Bind(R.id.btn_sat)
    Button satBtn;

    @Bind(R.id.btn_sun)
    Button sunBtn;

    ArchonDevice archonDevice;
    ProgressDialog progressDialog;
    /**
     * Stays the reminder type until onCreate reads the intent extra.
     */
    int settingType = 1;
    /**
     * Kept so onEventMainThread can write confirmed values back to the same record loadValues read
     * from.
     */
    PersonalInfo personalInfo = null;
    boolean on = false;
    /**
     * Bitmask of selected weekdays, one bit per PersonalInfo.DaysOfWeek value. layoutUI and
     * onDayButtonClicked narrow it to a byte before combining it with a day's value.
     */
    int days = 0;
    /**
     * Times are held as HH:mm strings, the format the time pickers write back.
     */
    String startTime = null;
    String endTime = null;
    /**
     * For heart rate the picker lists the values as they are (5 to 45). For HRV and SpO2 each
     * value is divided by 60 for display, so 180 shows as 3. A stored value of 0 loads as off.
     */
    int frequency = 0;
    /**
     * Set by every edit and by onSave's frequency default. It decides whether back asks for
     * confirmation and whether onSave contacts the device at all.
     */
    boolean hasChange = false;
    /**
     * Allowed values for the current type. It stays null for the reminder type, whose frequency
     * and interval rows are always hidden.
     */
    int[] frequencies;

    /**
     * Only the job started by the latest onSave is assigned. onEventMainThread compares incoming
     * completion events against these fields to decide which stored setting to update.
     */
    AM04UpdateAutoHeartrateMeasurementJob autoHeartrateMeasurementJob;
    AM04UpdateSedentaryReminderJob sedentaryReminderJob;

    AA01UpdateAutoHeartrateMeasurementJob AA01autoHeartrateMeasurementJob;
    AA01UpdateAutoHrvMeasurementJob AA01autoHrvMeasurementJob;
    AA01UpdateAutoSpo2MeasurementJob AA01autoSpo2MeasurementJob;
    AA01UpdateSedentaryReminderJob AA01sedentaryReminderJob;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_am04_setting);

        ButterKnife.bind(this);

        // Read once here and checked in onResume; onSave looks the active device up again.
        archonDevice = DataManager.getDataManager().getActiveArchonDevice();
        settingType = getIntent().getIntExtra(SETTING_TYPE, SETTING_TYPE_REMINDER);

        // loadValues must run before layoutUI, because layoutUI reads frequencies, which
        // loadValues creates for the measurement types.
        loadValues();
        layoutUI();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.communication_with_bracelet));
    }

    /**
     * Rebuilds the whole screen from the working fields, so it is run again after the on switch
     * toggles. Rows that only apply to an enabled setting are shown only while on is true.
     */
    private void layoutUI() {
        switch (settingType) {
            case SETTING_TYPE_REMINDER:
                titleTv.setText(R.string.care_remind_sedentary_title);
                onOffTitleTv.setText(R.string.care_remind_sedentary_title);
                frequencyRow.setVisibility(View.GONE);
                intervalRow.setVisibility(View.GONE);
                break;
            case SETTING_TYPE_AUTO_HEARTRATE:
            default:
                titleTv.setText(R.string.heart_rate_measurement);
                onOffTitleTv.setText(R.string.heart_rate_measurement);
                // A frequency below the smallest option, including 0 for off, is replaced by a
                // default so the row has a valid value once switched on. For example, heart rate 0
                // < 5 becomes frequencies[2] = 15. This runs even while on is false, and onSave
                // still sends 0 in that case.
                if (frequency < frequencies[0]) {
                    frequency = frequencies[2];
                }
                frequencyTv.setText(String.format("%d", frequency));
                frequencyRow.setVisibility(on?View.VISIBLE:View.GONE);
                intervalRow.setVisibility(View.GONE);
                break;
            case SETTING_TYPE_AUTO_HRV:
                titleTv.setText(R.string.hrv_measurement);
                onOffTitleTv.setText(R.string.hrv_measurement);
                frequencyRow.setVisibility(View.GONE);
                // For HRV the default is frequencies[1] = 120, which the interval row shows as
                // 120/60 = 2.
                if (frequency < frequencies[0]) {
                    frequency = frequencies[1];
                }
                intervalTv.setText(String.format("%d", frequency/60));
                intervalRow.setVisibility(on?View.VISIBLE:View.GONE);
                break;
            case SETTING_TYPE_AUTO_SPO2:
                titleTv.setText(R.string.spo2_measurement);
                onOffTitleTv.setText(R.string.spo2_measurement);
                frequencyRow.setVisibility(View.GONE);
                if (frequency < frequencies[0]) {
                    frequency = frequencies[1];
                }
                intervalTv.setText(String.format("%d", frequency/60));
                intervalRow.setVisibility(on?View.VISIBLE:View.GONE);
                break;
        }
        onOffSwitch.setChecked(on);
        daysRow.setVisibility(on?View.VISIBLE:View.GONE);
        startTimeRow.setVisibility(on?View.VISIBLE:View.GONE);
        endTimeRow.setVisibility(on?View.VISIBLE:View.GONE);
        startTimeTv.setText(startTime);
        endTimeTv.setText(endTime);

        // Each button's tag is a string index into DaysOfWeek.values(). A button is selected when
        // that day's bit is set in days.
        byte day_of_week = (byte)days;
        monBtn.setSelected((day_of_week & PersonalInfo.DaysOfWeek.values()[Integer.valueOf((String)monBtn.getTag())].value) > 0);
        tueBtn.setSelected((day_of_week & PersonalInfo.DaysOfWeek.values()[Integer.valueOf((String)tueBtn.getTag())].value) > 0);
        wedBtn.setSelected((day_of_week & PersonalInfo.DaysOfWeek.values()[Integer.valueOf((String)wedBtn.getTag())].value) > 0);
        thuBtn.setSelected((day_of_week & PersonalInfo.DaysOfWeek.values()[Integer.valueOf((String)thuBtn.getTag())].value) > 0);
        friBtn.setSelected((day_of_week & PersonalInfo.DaysOfWeek.values()[Integer.valueOf((String)friBtn.getTag())].value) > 0);
        satBtn.setSelected((day_of_week & PersonalInfo.DaysOfWeek.values()[Integer.valueOf((String)satBtn.getTag())].value) > 0);
        sunBtn.setSelected((day_of_week & PersonalInfo.DaysOfWeek.values()[Integer.valueOf((String)sunBtn.getTag())].value) > 0);
    }

    /**
     * Copies one setting from the stored PersonalInfo into the working fields. For the measurement
     * types, on is derived from a non-zero frequency; the reminder has its own flag and no
     * frequencies array.
     */
    private void loadValues() {
        PersonalInfo info = PersonalInfo.getPersonInfo();
        personalInfo = info;
        switch (settingType) {
            case SETTING_TYPE_REMINDER:
                on = personalInfo.sedentaryReminder;
                days = personalInfo.sedentaryReminderDays;
                startTime = personalInfo.sedentaryReminderStartTime;
                endTime = personalInfo.sedentaryReminderEndTime;
                break;
            case SETTING_TYPE_AUTO_HEARTRATE:
            default:
                frequencies = new int[] {5, 10, 15, 30, 45};
                frequency = info.bpmFrequency;
                on = frequency == 0 ? false:true;
                days = personalInfo.bpmDays;
                startTime = personalInfo.bpmStartTime;
                endTime = personalInfo.bpmEndTime;
                break;
            case SETTING_TYPE_AUTO_HRV:
                frequencies = new int[] {60, 120, 180, 240, 300, 360, 420};
                frequency = info.hrvFrequency;
                on = frequency == 0 ? false:true;
                days = personalInfo.hrvDays;
                startTime = personalInfo.hrvStartTime;
                endTime = personalInfo.hrvEndTime;
                break;
            case SETTING_TYPE_AUTO_SPO2:
                frequencies = new int[] {60, 120, 180, 240, 300, 360, 420};
                frequency = info.spo2Frequency;
                on = frequency == 0 ? false:true;
                days = personalInfo.spo2Days;
                startTime = personalInfo.spo2StartTime;
                endTime = personalInfo.spo2EndTime;
                break;
        }
    }

    /**
     * Flips the field instead of reading the switch's checked state. layoutUI then sets the switch
     * from on and shows or hides the dependent rows.
     */
    @OnClick(R.id.am04_setting_on_off_switch)
    public void onClickOnOffButton() {
        on = !on;
        hasChange = true;
        layoutUI();
    }

    /**
     * Opens a 24-hour picker at the current start time. The listener marks a change only when the
     * picked time differs from the current one, so confirming the same time leaves hasChange as it
     * was.
     */
    @OnClick(R.id.am04_setting_start_time_row_container)
    public void onClickStartTimeRow() {
        PermanentTitleTimePickerDialog startTimePicker = new PermanentTitleTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The Calendar only carries the hour and minute through SimpleDateFormat, which
                // gives zero-padded text, such as 07:05 for 7 and 5.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);

                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                String time = dateFormat.format(cal.getTime());

                if (startTime == null || !startTime.equals(time)) {
                    startTime = time;
                    hasChange = true;
                    startTimeTv.setText(startTime);
                }
            }
        }, StringUtil.getHourFromTimeString(startTime), StringUtil.getMinuteFromTimeString(startTime), true);
        startTimePicker.setPermanentTitle(ArchonApplication.getInstance().getResources().getString(R.string.auto_start_sleep_label));
        // Touching outside does not close the picker; it must be confirmed or cancelled.
        startTimePicker.setCanceledOnTouchOutside(false);
        startTimePicker.show();
    }

    /**
     * Mirrors the start-time row for endTime, with its own permanent title.
     */
    @OnClick(R.id.am04_setting_end_time_row_container)
    public void onClickEndTimeRow() {
        PermanentTitleTimePickerDialog endTimePicker = new PermanentTitleTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);

                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                String time = dateFormat.format(cal.getTime());

                if (endTime == null || !endTime.equals(time)) {
                    endTime = time;
                    hasChange = true;
                    endTimeTv.setText(endTime);
                }
            }
        }, StringUtil.getHourFromTimeString(endTime), StringUtil.getMinuteFromTimeString(endTime), true);
        endTimePicker.setPermanentTitle(ArchonApplication.getInstance().getResources().getString(R.string.auto_end_sleep_label));
        endTimePicker.setCanceledOnTouchOutside(false);
        endTimePicker.show();
    }

    /**
     * Shows the frequencies in a NumberPicker whose values are indexes 0..length-1, with the
     * numbers as display labels. The picker starts on the index of the current frequency, or on 0
     * if that value is not in the list. For example, heart rate 15 starts at index 2.
     */
    @OnClick(R.id.am04_setting_frequency_row_container)
    public void onClickFrequencyRow() {
        final String[] options = new String[frequencies.length];
        int selectedIndex = 0;
        for (int i = 0; i < frequencies.length; i++) {
            options[i] = String.format("%d", frequencies[i]);
            if (frequencies[i] == frequency) {
                selectedIndex = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_single_value_picker, null);
        builder.setView(dialogLayout);

        final NumberPicker picker = dialogLayout.findViewById(R.id.value_picker);
        picker.setFocusable(false);
        picker.setMinValue(0);
        picker.setMaxValue(options.length - 1);
        picker.setDisplayedValues(options);
        picker.setValue(selectedIndex);
        // Blocks focus on the picker's inner fields so a value is chosen by scrolling rather than
        // typed in.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        builder.setTitle(R.string.hr_measuring_freq)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getValue returns an index, which is mapped back through frequencies. The
                        // field and label change only when the choice differs from the current
                        // frequency.
                        int i = picker.getValue();
                        if (i > options.length) {
                            Log.e(TAG, "frequency selected index out of range: " + i);
                            i = 0;
                        }
                        if (frequency != frequencies[i]) {
                            frequency = frequencies[i];
                            hasChange = true;
                            frequencyTv.setText(options[i]);
                        }
                    }
                }).show();
    }

    /**
     * Same picker as the frequency row, but each label is the entry divided by 60, so the list
     * 60..420 shows as 1..7. The stored value stays the undivided entry.
     */
    @OnClick(R.id.interval_row_container)
    public void onClickIntervalRow() {
        final String[] options = new String[frequencies.length];
        int selectedIndex = 0;
        for (int i = 0; i < frequencies.length; i++) {
            options[i] = String.format("%d", frequencies[i]/60);
            if (frequencies[i] == frequency) {
                selectedIndex = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_single_value_picker, null);
        builder.setView(dialogLayout);

        final NumberPicker picker = dialogLayout.findViewById(R.id.value_picker);
        picker.setFocusable(false);
        picker.setMinValue(0);
        picker.setMaxValue(options.length - 1);
        picker.setDisplayedValues(options);
        picker.setValue(selectedIndex);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        builder.setTitle(R.string.measuring_interval_hrs)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int i = picker.getValue();
                        if (i > options.length) {
                            Log.e(TAG, "frequency selected index out of range: " + i);
                            i = 0;
                        }
                        // frequency keeps the undivided value (e.g. 240), while the label shows
                        // options[i] (e.g. 4).
                        if (frequency != frequencies[i]) {
                            frequency = frequencies[i];
                            hasChange = true;
                            intervalTv.setText(options[i]);
                        }
                    }
                }).show();
    }

    /**
     * Flips the button's selection and XORs that day's bit into days, which keeps the mask and the
     * highlighted buttons in step. Pressing a selected day clears its bit; pressing an unselected
     * day sets it.
     */
    @OnClick({R.id.btn_mon, R.id.btn_tue, R.id.btn_wed, R.id.btn_thu, R.id.btn_fri, R.id.btn_sat, R.id.btn_sun})
    public void onDayButtonClicked(View v) {
        v.setSelected(! v.isSelected());
        byte day_of_week = (byte)days;
        days = PersonalInfo.DaysOfWeek.values()[Integer.valueOf((String)v.getTag())].value ^ day_of_week;
        hasChange = true;
    }

    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        super.onEventMainThread(event);
        // Bluetooth-off and server-sync events return before the progress dialog is dismissed.
        if (isBluetoothDisabled(event) || isServerSynchronizing(event)) {
            return;
        }
        dismissProgressDialog();
        // The event's job is matched against the stored job fields. Only a match ends the sync
        // state, and only a match with no exception saves the working values and shows the success
        // alert.
        if (event.archonBLEJob.equals(autoHeartrateMeasurementJob) || event.archonBLEJob.equals(AA01autoHeartrateMeasurementJob)) {
            cancelSyncDevice();
            if (event.exception == null) {
                personalInfo.updateAutoBpmMeasuring(on, days, startTime, endTime, frequency);
                showPersonInfoUpdateSuccessAlertAndExit();
            } else {
                showFailToUpdatePersonalInfoAlert();
            }
        } else if (event.archonBLEJob.equals(AA01autoSpo2MeasurementJob)) {
            cancelSyncDevice();
            if (event.exception == null) {
                personalInfo.updateAutoSpo2Measuring(on, days, startTime, endTime, frequency);
                showPersonInfoUpdateSuccessAlertAndExit();
            } else {
                showFailToUpdatePersonalInfoAlert();
            }
        } else if (event.archonBLEJob.equals(AA01autoHrvMeasurementJob)) {
            cancelSyncDevice();
            if (event.exception == null) {
                personalInfo.updateAutoHrvMeasuring(on, days, startTime, endTime, frequency);
                showPersonInfoUpdateSuccessAlertAndExit();
            } else {
                showFailToUpdatePersonalInfoAlert();
            }
        } else if (event.archonBLEJob.equals(sedentaryReminderJob) || event.archonBLEJob.equals(AA01sedentaryReminderJob)) {
            cancelSyncDevice();
            if (event.exception == null) {
                personalInfo.updateSedentaryReminder(on, days, startTime, endTime);
                showPersonInfoUpdateSuccessAlertAndExit();
            } else {
                showFailToUpdatePersonalInfoAlert();
            }
        }
    }

    @Override
    public void onPause() {
        // Registering in onResume and unregistering here means job completion events reach this
        // activity only while it is in the foreground.
        Util.getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Util.getEventBus().register(this);

        // Checked each time the activity returns to the foreground. With no device, or a type the
        // device cannot handle, the alert's OK button finishes the activity.
        if (archonDevice == null) {
            showNoDeviceAlert();
        } else {
            if (! isDeviceSupport()) {
                showDeviceNotSupportAlert();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back asks first and leaves only on OK; cancel keeps the screen open.
        if (hasChange) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleTv.getText());
            builder.setMessage(R.string.give_up_modification);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The qualified super is needed because inside the anonymous listener a plain
                    // super would refer to the listener's own superclass.
                    AutoMeasurementSettingActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_cancel, null);
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Check whether the setting is supported with pairing device
     *
     * @return boolean
     */
    private boolean isDeviceSupport() {
        // Type 8 is driven through AM04BLEManager in onSave and supports only the reminder and
        // heart rate. Type 9 uses AA01BLEManager and supports all four settings. Any other type is
        // unsupported. archonDevice must be non-null, which onResume checks first.
        switch (archonDevice.deviceType) {
            case 8: // AM04: no HRV or SpO2 measurement
                if (settingType == SETTING_TYPE_AUTO_HRV || settingType == SETTING_TYPE_AUTO_SPO2) {
                    return false;
                }
                return true;
            case 9: // AA01
                return true;
            default:
                return false;
        }
    }

    @OnClick(R.id.am04_setting_cancel_button)
    public void onCancel() {
        // Takes the same path as the back key, including the discard prompt.
        onBackPressed();
    }

    @OnClick(R.id.am04_setting_save_button)
    public void onSave() {
        //check days is selected
        if (days == 0) {
            // The day check also applies when switching a setting off, so at least one day must
            // stay selected to save.
            showNoDaysSelectedAlert();
            return;
        }

        // frequencies is null for the reminder type, so the reminder never takes a default here.
        if (on && frequency == 0) {
            if (frequencies != null) {
                frequency = frequencies[0];
                hasChange = true;
            }
        }

        if (hasChange) {
            // Looked up again rather than taken from archonDevice, so a device change since
            // onCreate is picked up.
            ArchonDevice activeArchonDevice = DataManager.getDataManager().getActiveArchonDevice();
            if (activeArchonDevice == null) {
                showNoDeviceAlert();
                return;
            }
            // Every failure path below, and every matched completion event, calls cancelSyncDevice
            // after this.
            showDeviceSyncDialog();
            com.activeandroid.util.Log.d(TAG, "update personal info - active archon device : " + activeArchonDevice);
            // job start result: 1 means the job did start
            if (activeArchonDevice.deviceType == 8) {
                AM04BLEManager braceletManager = (AM04BLEManager) activeArchonDevice.bleManager();
                com.activeandroid.util.Log.d(TAG, "update personal info - bracelet manager : " + braceletManager);
                int ret = 0;
                if (settingType == SETTING_TYPE_AUTO_HEARTRATE) {
                    autoHeartrateMeasurementJob = braceletManager.getUpdateAutoHeartrateMeasurementJob();
                    com.activeandroid.util.Log.d(TAG, "update personal info - autoHeartrateMeasurementJob : " + autoHeartrateMeasurementJob);
                    if (autoHeartrateMeasurementJob != null && !autoHeartrateMeasurementJob.isProcessing) {
                        com.activeandroid.util.Log.d(TAG, "update personal info job did start");
                        // When off, the device is sent frequency 0 while the working frequency
                        // keeps its value.
                        ret = autoHeartrateMeasurementJob.start(startTime, endTime, days, on?frequency:0);
                    } else {
                        com.activeandroid.util.Log.d(TAG, "Invalid autoHeartrateMeasurementJob");
                    }

                    // ret stays 0 when the job is missing or busy, so both cases fall into the
                    // failure branch.
                    if (ret != 1) {
                        cancelSyncDevice();
                        com.activeandroid.util.Log.d(TAG, "autoHeartrateMeasurementJob is processing");
                        showFailToUpdatePersonalInfoAlert();
                    } else {
                        showProgressDialog();
                    }
                } else {
                    // On this device type, any setting type other than heart rate goes to the
                    // reminder job; onResume has already shown the unsupported alert for HRV and
                    // SpO2.
                    sedentaryReminderJob = braceletManager.getUpdateSedentaryReminderJob();
                    com.activeandroid.util.Log.d(TAG, "update personal info - sedentaryReminderJob : " + sedentaryReminderJob);
                    if (sedentaryReminderJob != null && !sedentaryReminderJob.isProcessing) {
                        com.activeandroid.util.Log.d(TAG, "update personal info job did start");
                        ret = sedentaryReminderJob.start(on, startTime, endTime, days);
                    } else {
                        com.activeandroid.util.Log.d(TAG, "Invalid sedentaryReminderJob");
                    }

                    if (ret != 1) {
                        cancelSyncDevice();
                        com.activeandroid.util.Log.d(TAG, "sedentaryReminderJob is processing");
                        showFailToUpdatePersonalInfoAlert();
                    } else {
                        showProgressDialog();
                    }
                }
            } else if (activeArchonDevice.deviceType == 9) {
                // Each setting type has its own job and follows the same start, check and report
                // pattern. The reminder job takes the on flag directly, while the measurement jobs
                // are sent frequency 0 when off.
                AA01BLEManager braceletManager = (AA01BLEManager) activeArchonDevice.bleManager();
                com.activeandroid.util.Log.d(TAG, "update personal info - bracelet manager : " + braceletManager);
                int ret = 0;
                switch (settingType) {
                    case SETTING_TYPE_AUTO_HEARTRATE:
                        AA01autoHeartrateMeasurementJob = braceletManager.getUpdateAutoHeartrateMeasurementJob();
                        com.activeandroid.util.Log.d(TAG, "update personal info - autoHeartrateMeasurementJob : " + AA01autoHeartrateMeasurementJob);
                        if (AA01autoHeartrateMeasurementJob != null && !AA01autoHeartrateMeasurementJob.isProcessing) {
                            com.activeandroid.util.Log.d(TAG, "update personal info job did start");
                            ret = AA01autoHeartrateMeasurementJob.start(startTime, endTime, days, on?frequency:0);
                        } else {
                            com.activeandroid.util.Log.d(TAG, "Invalid AA01autoHeartrateMeasurementJob");
                        }

                        if (ret != 1) {
                            cancelSyncDevice();
                            com.activeandroid.util.Log.d(TAG, "AA01autoHeartrateMeasurementJob is processing");
                            showFailToUpdatePersonalInfoAlert();
                        } else {
                            showProgressDialog();
                        }
                        break;
                    case SETTING_TYPE_AUTO_HRV:
                        AA01autoHrvMeasurementJob = braceletManager.getUpdateAutoHrvMeasurementJob();
                        com.activeandroid.util.Log.d(TAG, "update personal info - autoHrvMeasurementJob : " + AA01autoHrvMeasurementJob);
                        if (AA01autoHrvMeasurementJob != null && !AA01autoHrvMeasurementJob.isProcessing) {
                            com.activeandroid.util.Log.d(TAG, "update personal info job did start");
                            ret = AA01autoHrvMeasurementJob.start(startTime, endTime, days, on?frequency:0);
                        } else {
                            com.activeandroid.util.Log.d(TAG, "Invalid AA01autoHrvMeasurementJob");
                        }

                        if (ret != 1) {
                            cancelSyncDevice();
                            com.activeandroid.util.Log.d(TAG, "AA01autoHrvMeasurementJob is processing");
                            showFailToUpdatePersonalInfoAlert();
                        } else {
                            showProgressDialog();
                        }
                        break;
                    case SETTING_TYPE_AUTO_SPO2:
                        AA01autoSpo2MeasurementJob = braceletManager.getUpdateAutoSpo2MeasurementJob();
                        com.activeandroid.util.Log.d(TAG, "update personal info - autoSpo2MeasurementJob : " + AA01autoSpo2MeasurementJob);
                        if (AA01autoSpo2MeasurementJob != null && !AA01autoSpo2MeasurementJob.isProcessing) {
                            com.activeandroid.util.Log.d(TAG, "update personal info job did start");
                            ret = AA01autoSpo2MeasurementJob.start(startTime, endTime, days, on?frequency:0);
                        } else {
                            com.activeandroid.util.Log.d(TAG, "Invalid AA01autoSpo2MeasurementJob");
                        }

                        if (ret != 1) {
                            cancelSyncDevice();
                            com.activeandroid.util.Log.d(TAG, "AA01autoSpo2MeasurementJob is processing");
                            showFailToUpdatePersonalInfoAlert();
                        } else {
                            showProgressDialog();
                        }
                        break;
                    default:
                        AA01sedentaryReminderJob = braceletManager.getUpdateSedentaryReminderJob();
                        com.activeandroid.util.Log.d(TAG, "update personal info - sedentaryReminderJob : " + AA01sedentaryReminderJob);
                        if (AA01sedentaryReminderJob != null && !AA01sedentaryReminderJob.isProcessing) {
                            com.activeandroid.util.Log.d(TAG, "update personal info job did start");
                            ret = AA01sedentaryReminderJob.start(on, startTime, endTime, days);
                        } else {
                            com.activeandroid.util.Log.d(TAG, "Invalid sedentaryReminderJob");
                        }

                        if (ret != 1) {
                            cancelSyncDevice();
                            com.activeandroid.util.Log.d(TAG, "sedentaryReminderJob is processing");
                            showFailToUpdatePersonalInfoAlert();
                        } else {
                            showProgressDialog();
                        }
                        break;
                }
            }
        } else {
            // Nothing changed, so it leaves without the discard prompt.
            super.onBackPressed();
        }
    }

    /**
     * Only informs the user; the screen stays open so a day can be picked.
     */
    public void showNoDaysSelectedAlert() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.no_days_selected_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    @Override
    public void showNoDeviceAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_title)
                .setMessage(R.string.no_device_pairing_warning)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no device to configure, acknowledging the alert closes the screen.
                        finish();
                    }
                })
                .show();
    }

    /**
     * The guards make dismiss and show idempotent, so repeated calls from events or onSave do
     * nothing extra.
     */
    private void dismissProgressDialog() {
        if ( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if ( progressDialog != null && ! progressDialog.isShowing() ) {
            progressDialog.show();
        }
    }

    /**
     * Leaves the screen only after the user acknowledges the success message.
     */
    private void showPersonInfoUpdateSuccessAlertAndExit() {
        new AlertDialog.Builder(this)
                .setTitle(titleTv.getText())
                .setMessage(R.string.update_person_info_success)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Does not finish, so the user can try saving again with the same working values.
     */
    private void showFailToUpdatePersonalInfoAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.device_title))
                .setMessage(R.string.fail_to_update_personal_info_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes the activity.
     */
    private void showDeviceNotSupportAlert() {
        new AlertDialog.Builder(this)
                .setTitle(titleTv.getText())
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
}
