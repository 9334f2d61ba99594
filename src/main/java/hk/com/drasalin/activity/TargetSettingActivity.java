/*
 * Lets the user pick one exercise target (a duration, a jump count or a calorie count) and returns
 * it to the caller as an activity result. onCreate binds the views, then getTarget reads the
 * starting type, value and device type from the launching intent, and initViews wires the
 * listeners and clicks the matching tab. The tabs set currentType and refresh the text from the
 * stored hour/min, jumps or cals. Tapping the text opens a picker for currentType, and its result
 * updates those fields through setTarget. Save returns only the current type's value with result
 * code 101, 102 or 103, and cancel finishes without setting a result.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.utils.Util;

public class TargetSettingActivity extends BaseActivity {
    private static final String TAG = "TargetSettingActivity";

    /**
     * Intent extra keys read by getTarget: the type is a string, while the value and the device
     * type are ints.
     */
    public final static String EXTRA_TARGET_TYPE = "targetType";
    public final static String EXTRA_TARGET_VALUE = "targetValue";
    public final static String EXTRA_DEVICE_VALUE = "deviceValue";

    /**
     * Internal type codes held in currentType; the save button maps them to result codes 101, 102
     * and 103.
     */
    public final static int TARGET_TYPE_TIME = 1;
    public final static int TARGET_TYPE_JUMP = 2;
    public final static int TARGET_TYPE_KCAL = 3;

    /**
     * Used when the intent has no value extra: 900 seconds, which getTarget turns into 0 h 15 min,
     * the same as the hour/min field defaults.
     */
    public  static final int DEFALUT_TIME_IN_SECOND = 900;
    @Bind(R.id.target_setting_time)
    ImageView timeBtn;
    @Bind(R.id.target_setting_time_label)
    TextView timeLabel;

    @Bind(R.id.target_setting_jump)
    ImageView jumpBtn;

    @Bind(R.id.target_setting_jump_label)
    TextView jumpLabel;

    @Bind(R.id.target_setting_kcal)
    ImageView kcalBtn;

    @Bind(R.id.target_setting_kcal_label)
    TextView kcalLabel;

    @Bind(R.id.target_text)
    TextView targetText;

    @Bind(R.id.save_button)
    TextView saveButton;

    @Bind(R.id.cancel_button)
    TextView cancelButton;
    //current setting target value;
    int hour = 0;
    /**
     * The time target is kept as hours plus minutes, not seconds, because that is what the
     * duration picker and the save result use.
     */
    int min = 15;

    /**
     * Strings expected in the type extra; getTargetTypeFromStringRepresenation maps any other
     * string to the time type.
     */
    static String TIME_STRING = "time";
    static String JUMPS_STRING = "jumps";
    static String CALORIES_STRING = "calories";

    /**
     * Jump targets move in steps of 100, and the jump picker lists only multiples of this.
     */
    static final int JUMPS_MULTIPLE = 100;
    /**
     * Starting jump and calorie targets; they are kept when the intent brings a different type.
     */
    int jumps = 1000;
    int cals = 100;

    /**
     * The selected target type; it decides which picker the text opens and what save returns.
     */
    public int currentType;



    /**
     * Device type from the intent, 10 by default. A value of 10 caps the jump picker at 3000, and
     * any other value caps it at 90000.
     */
    private int deviceType;

    /**
     * Set to this in onCreate. The dialogs built by the listeners use it, so they can only open
     * after onCreate.
     */
    public Context context;

    /**
     * Opens the picker for currentType when the target text is tapped. Each dialog starts at the
     * stored value, and on OK it writes the new value back and shows it through setTarget. Closing
     * a dialog without OK leaves the stored value unchanged.
     */
    private View.OnClickListener targetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialogBuilder;
            switch (currentType){
                case TARGET_TYPE_TIME:
                    // The 24-hour view makes hour a plain count of hours, and timeSetListener
                    // receives the chosen duration.
                    DurationPickerDialog durationPickerDialog = new DurationPickerDialog(context, timeSetListener, hour, min, true)
                    ;
                    durationPickerDialog.show();
                    break;


                case TARGET_TYPE_JUMP:

                    final NumberPicker jumpDialogNumberPicker = new NumberPicker(context);

                    // Rounds down to a multiple of 100 so the value matches a picker entry; for
                    // example, 1250 becomes 1200.
                    jumps = jumps / JUMPS_MULTIPLE * JUMPS_MULTIPLE;

                    int maxJumps = 3000;
                    if(deviceType == 10){
                        maxJumps = 3000;
                    }
                    else{
                        maxJumps = 90000;
                    }

                    // Clamps the start so its index stays inside the list; for example, 5000 on
                    // device type 10 becomes 3000.
                    if(jumps > maxJumps) jumps = maxJumps;

                    // One entry per step of 100: 30 entries for a cap of 3000, and 900 entries for
                    // 90000.
                    int dialogJumpParams = maxJumps / JUMPS_MULTIPLE;

                    String[] jumpDialogValues = new String[dialogJumpParams];
                    // Entry i shows (i + 1) * 100, so index 0 shows 100 and index 29 shows 3000.
                    for (int i = 0; i < dialogJumpParams; i++) {
                        String jumpValue = String.valueOf((i + 1) * JUMPS_MULTIPLE);
                        jumpDialogValues[i] = jumpValue;
                    }


                    jumpDialogNumberPicker.setMaxValue(dialogJumpParams - 1);
                    jumpDialogNumberPicker.setMinValue(0); //set value to avoid exception
                    // Picker index of the stored value: 1200 gives 1200 / 100 - 1 = 11, which
                    // displays "1200".
                    jumpDialogNumberPicker.setValue(jumps/JUMPS_MULTIPLE - 1 );
                    // The label array has exactly dialogJumpParams entries, matching the index
                    // range 0 to dialogJumpParams - 1 that NumberPicker requires.
                    jumpDialogNumberPicker.setDisplayedValues(jumpDialogValues);

                    dialogBuilder = new AlertDialog.Builder(context);

                    dialogBuilder.setTitle(getString(R.string.jump_unit));

                    dialogBuilder.setView(jumpDialogNumberPicker);
                    dialogBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Clearing focus commits any number typed into the picker's edit field
                            // before getValue reads it.
                            jumpDialogNumberPicker.clearFocus();

                            int value = jumpDialogNumberPicker.getValue();


                            // Maps the index back to a jump count; for example, index 11 gives
                            // 1200. The rounding on the next line leaves a multiple of 100
                            // unchanged.
                            value = (value + 1) * JUMPS_MULTIPLE;

                            value = value / JUMPS_MULTIPLE * JUMPS_MULTIPLE;

                            jumps = value;

                            // This text uses the jump_unit label, while tab switches use the
                            // rope_jumps_target_format string.
                            String targetTextToDisplay = String.format("%d %s", jumps, getString(R.string.jump_unit));


                            setTarget(targetTextToDisplay);

                        }
                    });
                    Dialog dialog = dialogBuilder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                          jumpDialogNumberPicker.performClick();
                        }
                    });
                    dialog.show();

                    break;
                case TARGET_TYPE_KCAL:
                    // The calorie picker accepts any whole value from 1 to 999999, with no step,
                    // and starts at the stored cals.
                    final NumberPicker cal = new NumberPicker(context);

                    cal.setMaxValue(999999);
                    cal.setMinValue(1);
                    cal.setValue(cals);

                    dialogBuilder = new AlertDialog.Builder(context);

                    dialogBuilder.setTitle(getString(R.string.kilo_calorie_unit));

                    dialogBuilder.setView(cal);
                    dialogBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            cal.clearFocus();

                            int value = cal.getValue();


                            // The unit text here is written inline, while tab switches use the
                            // rope_calories_target_format string.
                            String text = value + "  kcal";

                            cals = value;

                            setTarget(text);

                        }
                    });
                    Dialog calDialog = dialogBuilder.create();
                    calDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            cal.performClick();
                        }
                    });
                    calDialog.show();
                    break;
            }
        }
    };

    /**
     * Receives the duration chosen in DurationPickerDialog, stores it in hour and min, and
     * refreshes the target text.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            hour = hourOfDay;
            min = minute;
            String text = getFormattedTimeString();

            setTarget(text);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_setting);
        // Binding must follow setContentView so the views exist. initData must run before
        // initViews, because initViews clicks the tab chosen by currentType.
        ButterKnife.bind(this);

        context = this;

        initData();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The activity stays registered on the event bus only while it is in the foreground,
        // between onResume and onPause.
        Util.getEventBus().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        Util.getEventBus().register(this);

    }

    private void initData() {
        getTarget();
    }

    /**
     * Reads the launch intent into currentType, deviceType and the value field for that type; the
     * other two types keep their defaults.
     */
    private void getTarget(){
        Intent intent = getIntent();

        String type = intent.getStringExtra(EXTRA_TARGET_TYPE);

        int value = intent.getIntExtra(EXTRA_TARGET_VALUE, DEFALUT_TIME_IN_SECOND);
        deviceType = intent.getIntExtra(EXTRA_DEVICE_VALUE, 10);

        currentType = getTargetTypeFromStringRepresenation(type);

        switch (currentType){
            case TARGET_TYPE_TIME:
                int second = value;
                // The value is in seconds. For example, 5400 gives 90 minutes, so min is 30 and
                // hour is 1. The % 60 on hours wraps any count of 60 hours or more.
                int totalMinute  = second / 60;
                min = totalMinute % 60;
                hour = totalMinute / 60 % 60;
                StringBuilder sb = new StringBuilder();
                sb.append("getTarget: hour ").append(hour).append(" min ").append(min);
                break;

            case TARGET_TYPE_JUMP:
                // Jump and calorie values are stored as given; the jump picker rounds and clamps
                // its value only when it opens.
                jumps = value;
                break;

            case TARGET_TYPE_KCAL:
                cals = value;
                break;

        }
    }

    /**
     * Wires all the click listeners, then clicks the tab for currentType so the icons, label
     * colours and text match the launch type.
     */
    private void initViews() {
        targetText.setOnClickListener(targetListener);

        // Each tab shows its own icon in the "1" state and the others in the "2" state, makes its
        // label white and the others green, and then shows that type's stored value. Switching
        // tabs therefore keeps each type's value.
        timeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentType = TARGET_TYPE_TIME;
                timeBtn.setImageResource(R.drawable.jump_target_time1);
                jumpBtn.setImageResource(R.drawable.jump_target_jump2);
                kcalBtn.setImageResource(R.drawable.jump_target_kcal2);

                timeLabel.setTextColor(getResources().getColor(R.color.white));
                jumpLabel.setTextColor(getResources().getColor(R.color.green_text));
                kcalLabel.setTextColor(getResources().getColor(R.color.green_text));

                setTargetDefaultText(currentType);
            }

        });

        jumpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                currentType = TARGET_TYPE_JUMP;

                timeBtn.setImageResource(R.drawable.jump_target_time2);
                jumpBtn.setImageResource(R.drawable.jump_target_jump1);
                kcalBtn.setImageResource(R.drawable.jump_target_kcal2);

                timeLabel.setTextColor(getResources().getColor(R.color.green_text));
                jumpLabel.setTextColor(getResources().getColor(R.color.white));
                kcalLabel.setTextColor(getResources().getColor(R.color.green_text));

                setTargetDefaultText(currentType);
            }

        });

        kcalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                currentType = TARGET_TYPE_KCAL;

                timeBtn.setImageResource(R.drawable.jump_target_time2);
                jumpBtn.setImageResource(R.drawable.jump_target_jump2);
                kcalBtn.setImageResource(R.drawable.jump_target_kcal1);

                timeLabel.setTextColor(getResources().getColor(R.color.green_text));
                jumpLabel.setTextColor(getResources().getColor(R.color.green_text));
                kcalLabel.setTextColor(getResources().getColor(R.color.white));

                setTargetDefaultText(currentType);
            }

        });

        // Returns only the current type's value: extras "hour" and "minute" with code 101, "jumps"
        // with 102, or "kcal" with 103.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (currentType){
                    case TARGET_TYPE_TIME:
                        intent.putExtra("hour", hour);
                        intent.putExtra("minute", min);

                        setResult(101, intent);
                        finish();
                        break;
                    case TARGET_TYPE_JUMP:
                        intent.putExtra("jumps", jumps);

                        setResult(102, intent);
                        finish();
                        break;
                    case TARGET_TYPE_KCAL:
                        intent.putExtra("kcal", cals);
                        setResult(103, intent);
                        finish();
                        break;
                }
            }

        });

        // Finishes without calling setResult, so the caller receives no target extras.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // performClick runs the tab listeners above, which applies the tab styling and fills the
        // text for the launch type.
        switch (currentType){
            case TARGET_TYPE_TIME:
                timeBtn.performClick();
                break;
            case TARGET_TYPE_JUMP:
                jumpBtn.performClick();

                break;
            case TARGET_TYPE_KCAL:
                kcalBtn.performClick();
                break;
        }
    }



    /**
     * A TimePickerDialog used to choose a duration: its title shows the hours and minutes through
     * rope_time_target_format. Both constructors set the title, and it is rewritten on every
     * change of the spinners.
     */
    public class DurationPickerDialog extends TimePickerDialog {

        public DurationPickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);

            updateTitle(hourOfDay, minute);
        }

        public DurationPickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24Hour) {
            super(context, theme, listener, hourOfDay, minute, is24Hour);

            updateTitle(hourOfDay, minute);
        }

        @Override
        public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
            // The superclass handles the change first; then the title is rewritten with the new
            // hour and minute.
            super.onTimeChanged(timePicker, hour, minute);

            updateTitle(hour, minute);
        }

        public void updateTitle(int hour, int minute) {
            this.setTitle(String.format(getString(R.string.rope_time_target_format), hour, minute));
        }

    }
    /**
     * The only place the target text is changed; callers pass text that is already formatted.
     */
    private void setTarget(String targetTextToDisplay) {
        targetText.setText(targetTextToDisplay);
    }

    /**
     * Shows the stored value for a type; an unknown type clears the text.
     */
    private void setTargetDefaultText(int type) {
        switch (type){
            case TARGET_TYPE_TIME:
                String timeTarget = getFormattedTimeString();
                setTarget(timeTarget);
                break;
            case TARGET_TYPE_JUMP:
                setTarget(getFormatteJumpString());

                break;
            case TARGET_TYPE_KCAL:
                setTarget(getFormattedKcalString());
                break;
            default:
                setTarget("");
                break;
        }
    }

    private String getFormattedTimeString(){
        return String.format(getString(R.string.rope_time_target_format), hour, min);
    }

    private String getFormatteJumpString(){
        return String.format(getString(R.string.rope_jumps_target_format), jumps);
    }

    private String getFormattedKcalString(){
        return String.format(getString(R.string.rope_calories_target_format), cals);
    }

    /**
     * Maps the type extra to a type code, and unknown strings give the time type. The argument
     * must not be null, since equals is called on it.
     */
    public int getTargetTypeFromStringRepresenation(String targetTypeRepresentation){

        if(targetTypeRepresentation.equals(TIME_STRING)){
            return  TARGET_TYPE_TIME;
        }else if(targetTypeRepresentation.equals(JUMPS_STRING)){
            return  TARGET_TYPE_JUMP;
        }else if(targetTypeRepresentation.equals(CALORIES_STRING)){
            return  TARGET_TYPE_KCAL;
        }else{
            return TARGET_TYPE_TIME;
        }
    }

}
