/*
 * Lets the user switch the heart rate alarm on or off and pick a lower and an upper limit between
 * 50 and 220. onCreate copies the current settings out of PersonalInfo into working fields, and
 * the limit dialogs edit those copies through three single-digit NumberPickers. Save sends the
 * values to an AM03 bracelet through its update job. Only when the BLEJobCompletedEvent for that
 * job arrives with no exception are the copies written back to PersonalInfo and the screen
 * finished. The event bus is registered in onResume and unregistered in onPause, so a completion
 * is handled only while the screen is resumed.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.activeandroid.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AM03.AM03BLEManager;
import hk.com.drasalin.ble.AM03.AM03UpdateHeartRateAlarmJob;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

public class HeartRateAlarmActivity extends BaseActivity{

    /**
     * These bounds limit the digits the pickers can show to a range from 050 to 220, and
     * getNumberPickerValue clamps any combination that still falls outside them.
     */
    private static final int  LIMIT_OF_LOWER_LIMIT = 50;
    private static final int  LIMIT_OF_UPPER_LIMIT = 220;
    private static final String TAG = "HeartRateAlarmActivity";
    @Bind(R.id.heart_rate_alarm_switch)
    Switch heartRateSwitch;
    @Bind(R.id.lower_limit_value)
    TextView lowerLimitValue;
    @Bind(R.id.upper_limit_value)
    TextView upperLimitValue;

    /**
     * These are working copies of the PersonalInfo alarm settings. The dialogs and save change
     * them, but they reach PersonalInfo only after the bracelet job succeeds.
     */
    private boolean hrAlarm;
    private int hrAlarmHi;
    private int hrAlarmLo;

    /**
     * Set by a switch toggle or by any picker change, even in a dialog that is then dismissed.
     * When it is set, cancel asks before discarding.
     */
    private boolean hasChanged = false;
    /**
     * These are the hundreds, tens and ones digit pickers of the most recently opened limit
     * dialog. They are reassigned each time initDialogView runs.
     */
    NumberPicker numberPicker1;
    NumberPicker numberPicker2;
    NumberPicker numberPicker3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_alarm);
        ButterKnife.bind(this);

        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        hrAlarm = personInfo.hrAlarm;
        hrAlarmHi = personInfo.hrAlarmHi;
        hrAlarmLo = personInfo.hrAlarmLo;
        // ButterKnife.bind has already attached the checked listener, so setChecked can mark
        // hasChanged when the state differs. The next line resets the flag after loading.
        heartRateSwitch.setChecked(hrAlarm);
        hasChanged = false;

        // Save parses these labels back with Integer.parseInt, so they must hold plain integers.
        lowerLimitValue.setText(String.format("%d",hrAlarmLo));
        upperLimitValue.setText(String.format("%d",hrAlarmHi));
    }

    @OnClick(R.id.lower_limit)
    public void onLowerLimitClicked() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_heart_rate_alarm_limit, null);
        builder.setView(dialogView);
        // Points the picker fields at this dialog's views and loads the current lower limit into
        // them.
        initDialogView(dialogView,hrAlarmLo);

        builder.setTitle(R.string.lower_limit)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        int currentPickerValue = getNumberPickerValue();
                        // The lower limit is capped at the upper one. For example, with hrAlarmHi
                        // 120, a picked value of 150 becomes 120. There is no negative button, so
                        // dismissing the dialog keeps the old value.
                        hrAlarmLo = currentPickerValue > hrAlarmHi ? hrAlarmHi : currentPickerValue;


                        lowerLimitValue.setText(String.format("%d",hrAlarmLo));
                    }
                }).show();
    }

    @OnClick(R.id.upper_limit)
    public void onUpperLimitClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_heart_rate_alarm_limit, null);
        builder.setView(dialogView);
        initDialogView(dialogView,hrAlarmHi);


        builder.setTitle(R.string.upper_limit)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int currentPickerValue = getNumberPickerValue();
                        // The upper limit is raised to at least the lower one. For example, with
                        // hrAlarmLo 80, a picked value of 60 becomes 80.
                        hrAlarmHi = currentPickerValue < hrAlarmLo ? hrAlarmLo : currentPickerValue;

                        upperLimitValue.setText(String.format("%d",hrAlarmHi));

                    }
                }).show();
    }

    @OnClick(R.id.cancel_button)
    public void onCancelButtonClicked() {
        // Confirmation is asked only after an edit. The null negative listener just dismisses the
        // dialog and leaves the screen open.
        if(hasChanged) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.heart_rate_alarm);
            builder.setMessage(R.string.give_up_modification);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_cancel, null);
            builder.show();
        }else{
            finish();
        }
    }

    @OnClick(R.id.save_button)
    public void onSaveButtonClicked() {
        boolean newHas = heartRateSwitch.isChecked();
        // The limits are read from the labels, which every dialog updates together with hrAlarmLo
        // and hrAlarmHi.
        int newLest = Integer.parseInt(lowerLimitValue.getText().toString());
        int newMost = Integer.parseInt(upperLimitValue.getText().toString());

        // The working copies take the edits before the device check. Even on the no-device path
        // they are not persisted, because only the completion handler writes PersonalInfo.
        hrAlarm = newHas;
        hrAlarmHi = newMost;
        hrAlarmLo = newLest;

        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        if (device == null) {
            showNoDeviceAlert();
            return;
        }

        Log.d(TAG,"onSaveButtonClicked - active archon device : "+device);

        BraceletBLEManager manager = device.bleManager();
        Log.d(TAG,"onSaveButtonClicked - bracelet manager : "+manager);
        // Only an AM03 manager receives the update. Any other manager closes the screen without
        // sending or storing anything.
        if (manager instanceof AM03BLEManager) {
            // The sync dialog shown here is cancelled by either of the failure paths below, or by
            // the completion handler for this job.
            showDeviceSyncDialog();
            AM03UpdateHeartRateAlarmJob job = ((AM03BLEManager) manager).getUpdateHeartRateAlarmJob();
            // The job is kept in a field so onEventMainThread can recognise this job's completion
            // event.
            updateHeartRateAlarmJob = job;

            // rc stays 0 when the job is missing or already processing, so those cases fall into
            // the failure branch. Only a start result of 1 counts as started.
            int rc = 0;
            if (this.updateHeartRateAlarmJob != null && !this.updateHeartRateAlarmJob.isProcessing) {
                Log.d(TAG, "updateHeartRateAlarmJob job did start");
                rc = this.updateHeartRateAlarmJob.start(newHas,newLest,newMost);
            } else {
                Log.d(TAG, "Invalid updateHeartRateAlarmJob");
            }

            if (rc != 1) {
                cancelSyncDevice();
                Log.d(TAG, "update personal info job is processing");
                showFailToUpdateAlert();
            }
        } else {
            finish();
        }
    }

    @OnCheckedChanged(R.id.heart_rate_alarm_switch)
    public void onHeartRateAlarmSwitchChanged() {
        hasChanged = true;
    }

    private void showFailToUpdateAlert() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.device_title))
                .setMessage(R.string.fail_to_update)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private AM03UpdateHeartRateAlarmJob updateHeartRateAlarmJob;
    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        // The checks that follow return early for the Bluetooth-disabled and server-synchronising
        // events, so those never reach the job handling below.
        super.onEventMainThread(event);
        if (isBluetoothDisabled(event)) {
            return;
        }

        if(isServerSynchronizing(event)){
            return;
        }

        // Completions of other jobs are ignored. If updateHeartRateAlarmJob is still null, equals
        // returns false.
        if (event.archonBLEJob.equals(updateHeartRateAlarmJob)) {
            cancelSyncDevice();
            boolean ok = event.exception == null;
            if (ok) {
                // A fresh PersonalInfo is loaded and only its three alarm fields are overwritten
                // before it is saved under the data manager's lock.
                PersonalInfo personInfo = PersonalInfo.getPersonInfo();
                personInfo.hrAlarm = hrAlarm;
                personInfo.hrAlarmHi = hrAlarmHi;
                personInfo.hrAlarmLo = hrAlarmLo;

                DataManager.getDataManager().savePersoninfoWithLock(personInfo);
                finish();
            } else {
                showFailToUpdateAlert();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Completion events are delivered here only while the screen is resumed, since onPause
        // unregisters it.
        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.getEventBus().unregister(this);
    }

    /**
     * Narrows the tens and ones pickers so the digits cannot spell a value outside 50 to 220. At
     * 215 the hundreds digit is 2, so tens max becomes 2 and ones stays 0 to 9. At 220 ones max
     * becomes 0. At 50 to 99 tens min becomes 5.
     */
    private void updateNumberPickerRange(int value){
        int buf = getTensDigit(value);
        int num = getHundredsDigit(value);
        // The hundreds digit of LIMIT_OF_UPPER_LIMIT is 2 and its tens digit is 2. The hundreds
        // digit of LIMIT_OF_LOWER_LIMIT is 0 and its tens digit is 5.
        if(num == getHundredsDigit(LIMIT_OF_UPPER_LIMIT)) {
            numberPicker2.setMaxValue(getTensDigit(LIMIT_OF_UPPER_LIMIT));
        }else{
            numberPicker2.setMaxValue(9);
        }
        if(num == getHundredsDigit(LIMIT_OF_LOWER_LIMIT)){
            numberPicker2.setMinValue(getTensDigit(LIMIT_OF_LOWER_LIMIT));
        }else{
            numberPicker2.setMinValue(0);
        }
        if( buf == getTensDigit(LIMIT_OF_UPPER_LIMIT) && num == getHundredsDigit(LIMIT_OF_UPPER_LIMIT)){
            numberPicker3.setMaxValue(getDigit(LIMIT_OF_UPPER_LIMIT));
        }else{
            numberPicker3.setMaxValue(9);
        }
        if( buf == getTensDigit(LIMIT_OF_LOWER_LIMIT) && num == getHundredsDigit(LIMIT_OF_LOWER_LIMIT)){
            numberPicker3.setMinValue(getDigit(LIMIT_OF_LOWER_LIMIT));
        }else{
            numberPicker3.setMinValue(0);
        }
    }

    /**
     * Sets up the three pickers of a freshly inflated dialog to show value. Each picker change
     * then re-checks the allowed digit ranges and marks the screen as edited.
     */
    private void initDialogView(View dialogView, int value){
        numberPicker1 = dialogView.findViewById(R.id.number_picker_1);
        numberPicker2 = dialogView.findViewById(R.id.number_picker_2);
        numberPicker3 = dialogView.findViewById(R.id.number_picker_3);
        // The hundreds picker allows 0 to 2, while tens and ones start with the full 0 to 9 range
        // until updateNumberPickerRange narrows them.
        numberPicker1.setMinValue(getHundredsDigit(LIMIT_OF_LOWER_LIMIT));
        numberPicker1.setMaxValue(getHundredsDigit(LIMIT_OF_UPPER_LIMIT));
        numberPicker2.setMinValue(0);
        numberPicker2.setMaxValue(9);
        numberPicker3.setMinValue(0);
        numberPicker3.setMaxValue(9);

        //initView
        setNumberPickerValue(value);
        updateNumberPickerRange(getNumberPickerValue());

        //setOnChangedListener
        numberPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A change of hundreds or tens can shift the allowed ranges of the lower pickers.
                // A change of ones cannot, so picker 3's listener only sets the flag.
                updateNumberPickerRange(getNumberPickerValue());
                hasChanged = true;
            }
        });
        numberPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateNumberPickerRange(getNumberPickerValue());
                hasChanged = true;
            }
        });
        numberPicker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hasChanged = true;
            }
        });
    }

    /**
     * These digit helpers assume a non-negative value. For 215 they give a hundreds digit of 2, a
     * tens digit of 1 and a ones digit of 5.
     */
    private int getHundredsDigit(int num){
        return num/100;
    }

    private int getTensDigit(int num){
        return (num%100)/10;
    }

    private int getDigit(int num){
        return num%10;
    }

    private int getNumberPickerValue(){
        // The three digits are combined and clamped into range. For example, 2, 5, 9 gives 259,
        // which becomes 220, and 0, 1, 0 gives 10, which becomes 50.
        int value = numberPicker1.getValue()*100+numberPicker2.getValue()*10+numberPicker3.getValue();
        if(value<LIMIT_OF_LOWER_LIMIT){
            value = LIMIT_OF_LOWER_LIMIT;
        }else if(value>LIMIT_OF_UPPER_LIMIT){
            value = LIMIT_OF_UPPER_LIMIT;
        }
        return value;
    }

    private void setNumberPickerValue(int value){
        numberPicker1.setValue(getHundredsDigit(value));
        numberPicker2.setValue(getTensDigit(value));
        numberPicker3.setValue(getDigit(value));
    }

}
