/*
 * Settings screen for a paired device, shaped by deviceType from the starting Intent. initViews
 * picks which rows are visible and what the first and second rows do. Device-side settings share a
 * pattern: a handler updates a pending field, a send method starts a job from the active device's
 * BLE manager and shows progressDialog, and onEventMainThread matches the finished job. On success
 * the pending value is saved into personalInfo; on failure the field and its label are restored
 * from personalInfo. Wheel size and bike weight skip the device and are saved straight away.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AA01.AA01SetTrackDistanceJob;
import hk.com.drasalin.ble.AA01.AA01UpdateNotificationSettingsJob;
import hk.com.drasalin.ble.AA01.AA01UpdateScreenBrightnessJob;
import hk.com.drasalin.ble.AA01.AA01UpdateScreenSleepTimerJob;
import hk.com.drasalin.ble.AM04.AM04BLEManager;
import hk.com.drasalin.ble.AM04.AM04UpdateScreenBrightnessJob;
import hk.com.drasalin.ble.AM04.AM04UpdateScreenSleepTimerJob;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateBpmFreqJob;
import hk.com.drasalin.ble.Job.UpdateNotificationSettingsJob;
import hk.com.drasalin.ble.L38T.L38TBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;

/**
 * The starting Intent supplies pair_device_type (default 2), entryOfPairAty (default false) and
 * justPairedSuccess (default false). onCreate reads all three before any view is set up.
 */
public class DeviceSettingActivity extends BaseActivity {

    private static final String TAG = "DeviceSettingActivity";

    @Bind(R.id.device_setting_first_img)
    ImageView firstImg;

    @Bind(R.id.device_setting_second_img)
    ImageView secondImg;

    @Bind(R.id.device_setting_first_text)
    TextView firstText;

    @Bind(R.id.device_setting_second_text)
    TextView secondText;

    @Bind(R.id.device_setting_title_text)
    TextView title;

    @Bind(R.id.device_setting_first_row_container)
    LinearLayout firstRow;

    @Bind(R.id.device_setting_wheel_size_name)
    TextView wheelSizeDescription;

    @Bind(R.id.device_setting_wheel_size_text)
    TextView wheelSizeTv;

    @Bind(R.id.device_setting_second_row_container)
    RelativeLayout secondRow;

    @Bind(R.id.device_setting_bike_weight_text)
    TextView bikeWeightTv;

    @Bind(R.id.device_setting_third_row_container)
    RelativeLayout thirdRow;

    @Bind(R.id.device_setting_first_nav_icon)
    ImageView firstNavIcon;

    @Bind(R.id.device_setting_second_nav_icon)
    ImageView secondNavIcon;

    @Bind(R.id.device_setting_bike_weight_description)
    TextView bikeWeightDetail;

    @Bind(R.id.device_setting_clock_display_row_container)
    RelativeLayout clockDisplayRow;

    @Bind(R.id.device_setting_hr_measuring_row_container)
    RelativeLayout hrMeasuringRow;

    @Bind(R.id.device_setting_hrv_measuring_row_container)
    RelativeLayout hrvMeasuringRow;

    @Bind(R.id.device_setting_spo2_measuring_row_container)
    RelativeLayout spo2MeasuringRow;

    @Bind(R.id.hr_mearsuring_value)
    TextView hrMeasuringTv;

    @Bind(R.id.device_setting_heart_rate_alarm)
    RelativeLayout hrAlarmRow;

    @Bind(R.id.device_setting_wake_screen_row_container)
    RelativeLayout wakeScreenRow;

    @Bind(R.id.wake_screen_value)
    TextView wakeScreenTv;

    @Bind(R.id.device_setting_song_list_picker)
    RelativeLayout songPickerRow;

    @Bind((R.id.hr_measuring_row_arrow))
    ImageView hrMeasuringArrow;

    @Bind(R.id.device_setting_screen_brightness_row_container)
    RelativeLayout screenBrightnessRow;

    @Bind(R.id.screen_brightness_value)
    TextView screenBrightnessTv;

    @Bind(R.id.device_setting_screen_timeout_row_container)
    RelativeLayout screenTimeoutRow;

    @Bind(R.id.screen_timeout_value)
    TextView screenTimeoutTv;

    @Bind(R.id.device_setting_track_distance_row_container)
    RelativeLayout trackDistanceRow;

    @Bind(R.id.track_distance_value)
    TextView trackDistanceTv;

    /**
     * The labels are loaded once, when the class initialises, through
     * ArchonApplication.getInstance(), so the application instance must exist by then. Being
     * static, they stay in the language they had at load time. Label i must describe
     * hrMeasureIntervals[i].
     */
    private static final String[] hrMeasuringIntervalStrings =
            ArchonApplication.getInstance().getResources().getStringArray(R.array.hr_measuring_freqs);

    /**
     * Frequencies stored in personalInfo.bpmFrequency and sent to the device. The position in this
     * array is the link to the labels: 15 sits at index 2 and is shown as
     * hrMeasuringIntervalStrings[2].
     */
    int[] hrMeasureIntervals = {0, 5, 15, 30, 45};

    /**
     * This comes from the Intent and controls layout and click routing only. The send methods
     * branch on device.deviceType of the active device instead, which can differ.
     */
    int deviceType;
    /**
     * When true, back navigation returns to SelectPairTypeActivity instead of ArchonActivity.
     */
    boolean fromSetting;

    /**
     * Created in onCreate after initViews. showProgressDialog and dismissProgressDialog skip work
     * while it is null, but showFailToUpdateAlert and onEventMainThread dismiss it without a null
     * check.
     */
    ProgressDialog progressDialog;
    UpdateBpmFreqJob updateBpmFreqJob;
    private UpdateNotificationSettingsJob updateNotificationSettingsJob;
    PersonalInfo personalInfo;

    /**
     * Pending values: each holds what the screen shows or last sent. They reach personalInfo only
     * in onEventMainThread on success and are reloaded from it on failure.
     */
    int bpmMeasureFreq = 0;
    /**
     * A bit set of notification flags. Bit 12 (mask 4096) is the wake-screen-on-wrist-raise flag
     * used by isSettingEnabled and setNotificationFlag.
     */
    int notificationSettings;
    int brightness = 60;
    int timeout = 1;
    int trackDistance = 400;

    /**
     * This field, like the other job fields, keeps the job that was last started.
     * onEventMainThread compares each event's job against it to tell which setting finished.
     */
    private AA01SetTrackDistanceJob trackDistanceJob;

    boolean wakeScreen = false;
    AM04UpdateScreenBrightnessJob updateBrightnessJob;
    AA01UpdateScreenBrightnessJob AA01updateBrightnessJob;

    AM04UpdateScreenSleepTimerJob updateScreenSleepTimerJob;
    AA01UpdateScreenSleepTimerJob AA01updateScreenSleepTimerJob;

    private void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads a fresh PersonalInfo.getPersonInfo() on every call rather than the cached personalInfo
     * field.
     */
    private int getBikeWeight() {
        PersonalInfo info = PersonalInfo.getPersonInfo();
        return info.bikeWeight;
    }

    private String getBikeWeightString() {
        return getBikeWeight() + " " + getString(R.string.kg_unit);
    }

    /**
     * Fills the picker in dialogView with indexes 0 to texts.length - 1, each shown as the
     * matching text, and preselects defSelect. For example, four brightness labels give range 0 to
     * 3.
     */
    private NumberPicker getPicker(View dialogView, String[] texts, int defSelect) {
        NumberPicker picker = dialogView.findViewById(R.id.value_picker);
        picker.setFocusable(false);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(defSelect);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value is chosen by scrolling, not by typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private int getWheelSizeInt() {
        PersonalInfo info = PersonalInfo.getPersonInfo();
        return info.wheelSize;
    }

    private String getWheelSizeString() {
        PersonalInfo info = PersonalInfo.getPersonInfo();
        return info.wheelSize + " " + getResources().getString(R.string.millimeter_unit);
    }

    /**
     * Hides every optional row first and then turns on only those the device type uses, so a row
     * is never left visible from defaults. personalInfo must already be loaded, because the track
     * distance line below dereferences it unconditionally.
     */
    private void initViews() {
        clockDisplayRow.setVisibility(View.GONE);
        hrMeasuringRow.setVisibility(View.GONE);
        hrAlarmRow.setVisibility(View.GONE);
        wakeScreenRow.setVisibility(View.GONE);
        screenBrightnessRow.setVisibility(View.GONE);
        screenTimeoutRow.setVisibility(View.GONE);
        songPickerRow.setVisibility(View.GONE);
        hrvMeasuringRow.setVisibility(View.GONE);
        spo2MeasuringRow.setVisibility(View.GONE);
        // Track distance is the one optional row shown for every device type.
        trackDistanceRow.setVisibility(View.VISIBLE);

        trackDistance = personalInfo.trackDistance;
        trackDistanceTv.setText(trackDistance + getString(R.string.distance_unit));

        // Types 1, 2, 5, 6, 7 and 8 turn rows one to three into notification, care reminder and
        // auto sleep entries. The same list is repeated in firstRowClicked and secondRowClicked.
        if (deviceType == 2 || deviceType == 1 || deviceType == 5 || deviceType == 8 || deviceType == 6 || deviceType == 7) {
            // Type 8 hides the third row, matching thirdRowClicked, which does nothing for type 8.
            thirdRow.setVisibility(deviceType == 8 ? View.GONE : View.VISIBLE);
            wheelSizeDescription.setVisibility(View.GONE);
            wheelSizeTv.setVisibility(View.GONE);
            firstNavIcon.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.device_setting_fitness_bracelet));
            firstImg.setImageResource(R.drawable.device_notification);
            firstText.setText(getString(R.string.device_setting_notification));
            bikeWeightTv.setVisibility(View.GONE);
            bikeWeightDetail.setVisibility(View.GONE);
            secondNavIcon.setVisibility(View.VISIBLE);
            secondImg.setImageResource(R.drawable.device_care_reminder);
            secondText.setText(getString(R.string.care_remind_title));
            // Types 5, 6, 7 and 8 add the clock display and heart-rate rows. Types 1 and 2 stop at
            // the three basic rows.
            if (deviceType == 5 || deviceType == 8 || deviceType == 6 || deviceType == 7) {
                clockDisplayRow.setVisibility(View.VISIBLE);
                hrMeasuringRow.setVisibility(View.VISIBLE);
                // these device types open a separate auto measurement screen
                if(deviceType == 7 || deviceType == 8){
                    // For 7 and 8 the row shows an arrow and no value text, because
                    // hrMeasuringRowClicked navigates away instead of picking a frequency.
                    hrMeasuringTv.setVisibility(View.GONE);
                    hrMeasuringArrow.setVisibility(View.VISIBLE);
                }else{
                    hrMeasuringArrow.setVisibility(View.GONE);
                }
                // Only type 8 also shows the HRV and SpO2 rows, and only for type 8 do their click
                // handlers act.
                if (deviceType == 8) {
                    spo2MeasuringRow.setVisibility(View.VISIBLE);
                    hrvMeasuringRow.setVisibility(View.VISIBLE);
                }
                if (deviceType == 7 || deviceType == 8) {
                    screenBrightnessRow.setVisibility(View.VISIBLE);
                    screenTimeoutRow.setVisibility(View.VISIBLE);
                    if (personalInfo != null) {
                        brightness = personalInfo.brightness;
                        timeout = personalInfo.screenTimeout;
                        if(deviceType == 8){// the minimum sleep time of this device is 6 seconds
                            // The clamp changes only the in-memory and displayed value: a stored 3
                            // shows as 6. personalInfo keeps 3 until a new timeout is sent and
                            // succeeds.
                            if(timeout<6){
                                timeout=6;
                            }

                        }
                        String brightnessText ;
                        // Bands are up to 33 low, 34 to 38 medium, 39 to 43 medium-high, and above
                        // that high. The default 60 and the picker's 52 both fall in high. The
                        // same bands appear in onEventMainThread and screenBrightnessRowClicked.
                        if (brightness <= 33) {
                            brightnessText =getResources().getString(R.string.low_title);
                        } else if (brightness <= 38) {
                            brightnessText =getResources().getString(R.string.medium_title);
                        } else if (brightness <= 43) {
                            brightnessText =getResources().getString(R.string.medium_high);
                        } else {
                            brightnessText =getResources().getString(R.string.high_title);
                        }
                        screenBrightnessTv.setText(brightnessText);
                        screenTimeoutTv.setText(String.format(getString(R.string.screen_timeout_value),timeout));
                    }
                } else {
                    // Types 5 and 6 show the stored frequency as text chosen by
                    // refreshBpmFreqDisplay.
                    if (personalInfo != null) {
                        bpmMeasureFreq = personalInfo.bpmFrequency;
                        refreshBpmFreqDisplay(bpmMeasureFreq);
                    }
                }
            }
            // Types 6, 7 and 8 show the wake-screen row. Type 8 hides the heart-rate alarm and
            // song list rows.
            if (deviceType == 8 || deviceType == 6 || deviceType == 7) {
                hrAlarmRow.setVisibility(deviceType == 8 ? View.GONE : View.VISIBLE);
                wakeScreenRow.setVisibility(View.VISIBLE);
                songPickerRow.setVisibility(deviceType == 8 ? View.GONE : View.VISIBLE);

                // The field is reloaded from personalInfo here, though onCreate already set it, so
                // the label reflects the saved flags.
                notificationSettings = personalInfo.notificationSettings;

                // bit 12 holds the wake-screen-on-wrist-raise flag
                wakeScreen = isSettingEnabled(notificationSettings, 12);
                wakeScreenTv.setText(wakeScreen ? R.string.on : R.string.off);
            }
        } else if (deviceType == 3) {
            title.setText(getString(R.string.device_setting_bike_sensor));
            thirdRow.setVisibility(View.GONE);
            wheelSizeDescription.setVisibility(View.VISIBLE);
            wheelSizeTv.setVisibility(View.VISIBLE);
            firstNavIcon.setVisibility(View.GONE);
            refreshWheelSize(); // wheel size

            firstImg.setImageResource(R.drawable.device_wheel_size);
            firstText.setText(getString(R.string.device_setting_wheel_size));

            bikeWeightTv.setVisibility(View.VISIBLE);
            bikeWeightDetail.setVisibility(View.VISIBLE);
            secondNavIcon.setVisibility(View.GONE);
            secondImg.setImageResource(R.drawable.bike_weight_icon);
            secondText.setText(getString(R.string.device_setting_bike_weight_title));
            refreshBikeWeight(); // bike weight
        }
    }

    /**
     * Tests one bit. With settings 4096 and bitIndex 12, mask is 4096 and the result is true; with
     * settings 4095 it is false.
     */
    private boolean isSettingEnabled(int settings, int bitIndex) {
        int mask = 1 << bitIndex;
        return (settings & mask) > 0;
    }

    private void refreshBikeWeight() {
        bikeWeightTv.setText(getBikeWeightString());
    }

    /**
     * Searches the interval table for freq and shows the label at the same index. For example,
     * freq 30 shows label 3. A value not in the table clears the text instead of showing a stale
     * label.
     */
    private void refreshBpmFreqDisplay(int freq) {
        for (int i = 0; i < hrMeasureIntervals.length; i++) {
            if (freq == hrMeasureIntervals[i]) {
                hrMeasuringTv.setText(hrMeasuringIntervalStrings[i]);
                return;
            }
        }
        hrMeasuringTv.setText("");
    }

    private void refreshWheelSize() {
        wheelSizeTv.setText(getWheelSizeString());
    }

    /**
     * Mutates the cached personalInfo and persists it through DataManager's locking save. No
     * device communication is involved.
     */
    private void saveBikeWeight(int value) {
        personalInfo.bikeWeight = value;
        DataManager.getDataManager().savePersoninfoWithLock(personalInfo);
    }

    private void saveWheelSize(int value) {
        personalInfo.wheelSize = value;
        DataManager.getDataManager().savePersoninfoWithLock(personalInfo);
    }

    /**
     * Needs an active device, else it shows the no-device alert. It then shows the sync and
     * progress dialogs and starts the manager's bpm job. The result arrives in onEventMainThread,
     * which saves bpmMeasureFreq only on success.
     */
    private void sendHRMeasuringFreq(int freq) {
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        if (device == null) {
            showNoDeviceAlert();
            return;
        }
        showDeviceSyncDialog();
        showProgressDialog();
        // Casts the active device's manager to L38TBLEManager, so this path is only valid when
        // that device's manager is of that class.
        L38TBLEManager bleManager = (L38TBLEManager) device.bleManager();
        if (bleManager == null) {
            Log.e(TAG, "BLEManager is null");
            return;
        }
        updateBpmFreqJob = bleManager.getUpdateBpmFreqJob();
        int scheduled = 0;
        // A missing job or one still processing leaves scheduled at 0. Only a start result of
        // exactly 1 counts as scheduled, so any other result also triggers the failure alert.
        if (updateBpmFreqJob != null && !updateBpmFreqJob.isProcessing) {
            scheduled = updateBpmFreqJob.start(freq);
        }
        if (scheduled != 1) {
            showFailToUpdateAlert();
        }
    }

    /**
     * Builds the new flag set, sends it, and leaves it in notificationSettings as the pending
     * value. onEventMainThread writes it to personalInfo on success or reloads the field on
     * failure.
     */
    private void sendRaiseWristSetting(boolean isWakeScreenOn) {
        // Starts from the saved flags, not the field, so an earlier unsaved attempt is discarded.
        // For example, saved 0 and turning the setting on gives 4096.
        notificationSettings = personalInfo.notificationSettings;
        notificationSettings = setNotificationFlag(notificationSettings, 12, isWakeScreenOn);

        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        if (device == null) {
            showNoDeviceAlert();
            return;
        }
        showDeviceSyncDialog();
        showProgressDialog();
        com.activeandroid.util.Log.d(TAG, "active archon device : " + device);
        BraceletBLEManager bleManager = device.bleManager();
        if (bleManager == null) {
            com.activeandroid.util.Log.e(TAG, "BLEManager is null");
            return;
        }
        updateNotificationSettingsJob = bleManager.getUpdateNotificationSettingsJob();
        // Converts the stored flag layout into the options value for this device's type; that
        // value is what start receives.
        int options = Util.calcBleNotificationOptions(notificationSettings, device.deviceType);
        // The AA01 job also receives the wake-screen flag directly, read back from the same bit
        // that was just set.
        if(updateNotificationSettingsJob instanceof AA01UpdateNotificationSettingsJob){
            ((AA01UpdateNotificationSettingsJob) updateNotificationSettingsJob).wakeScreen = isSettingEnabled(notificationSettings, 12);
        }


        int scheduled = 0;

        if (updateNotificationSettingsJob != null && !updateNotificationSettingsJob.isProcessing) {
            com.activeandroid.util.Log.d(TAG, "updateNotificationSettingsJob did start");
            scheduled = updateNotificationSettingsJob.start(options);
        } else {
            com.activeandroid.util.Log.d(TAG, "Invalid updateNotificationSettingsJob");
        }
        if (scheduled != 1) {
            com.activeandroid.util.Log.d(TAG, "updateNotificationSettingsJob is processing");
            showFailToUpdateAlert();
        }
    }

    /**
     * Routes by the active device's type: 8 uses the AM04 manager and 9 uses the AA01 manager. Any
     * other type only logs. Either job's completion is handled by the brightness branch of
     * onEventMainThread.
     */
    private void sendScreenBrightness(int brightness) {
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();

        if (device == null) {
            showNoDeviceAlert();
            return;
        }
        showDeviceSyncDialog();
        showProgressDialog();
        int scheduled = 0;


        if(device.deviceType == 8){
            AM04BLEManager bleManager = (AM04BLEManager) device.bleManager();
            if (bleManager == null) {
                Log.e(TAG, "BLEManager is null");
                return;
            }

            updateBrightnessJob = bleManager.getUpdateScreenBrightnessJob();
            if (updateBrightnessJob != null && !updateBrightnessJob.isProcessing) {
                scheduled = updateBrightnessJob.start(brightness);
            }
        }else if(device.deviceType == 9){
            AA01BLEManager bleManager = (AA01BLEManager) device.bleManager();
            if (bleManager == null) {
                Log.e(TAG, "BLEManager is null");
                return;
            }
            AA01updateBrightnessJob = bleManager.getUpdateScreenBrightnessJob();
            if (AA01updateBrightnessJob != null && ! AA01updateBrightnessJob.isProcessing) {
                scheduled = AA01updateBrightnessJob.start(brightness);
            }
        }else{
            Log.e(TAG, "invalid device type to set screen brightness");
            return;
        }

        if (scheduled != 1) {
            showFailToUpdateAlert();
        }
    }

    /**
     * Same routing as sendScreenBrightness, for type 8 and type 9 managers. Here second is the
     * timeout the picker produced, for example 6 to 20 on type 8.
     */
    private void sendScreenTimeout(int second) {
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();

        if (device == null) {
            showNoDeviceAlert();
            return;
        }
        showDeviceSyncDialog();
        showProgressDialog();
        int scheduled = 0;
        if(device.deviceType == 8) {
            AM04BLEManager bleManager = (AM04BLEManager) device.bleManager();
            if (bleManager == null) {
                Log.e(TAG, "BLEManager is null");
                return;
            }
            updateScreenSleepTimerJob = bleManager.getUpdateScreenSleepTimerJob();
            if (updateScreenSleepTimerJob != null && !updateScreenSleepTimerJob.isProcessing) {
                scheduled = updateScreenSleepTimerJob.start(second);
            }
        }else if(device.deviceType == 9){
            AA01BLEManager bleManager = (AA01BLEManager) device.bleManager();
            if (bleManager == null) {
                Log.e(TAG, "BLEManager is null");
                return;
            }
            AA01updateScreenSleepTimerJob = bleManager.getUpdateScreenSleepTimerJob();
            if (AA01updateScreenSleepTimerJob != null && ! AA01updateScreenSleepTimerJob.isProcessing) {
                scheduled = AA01updateScreenSleepTimerJob.start(second);
            }
        }else {
            Log.e(TAG, "invalid device type to set screen timeout");
            return;
        }

        if (scheduled != 1) {
            showFailToUpdateAlert();
        }

    }

    /**
     * Only a type 9 device reporting support for track distance gets a BLE job. Its result is
     * saved by the trackDistanceJob branch of onEventMainThread.
     */
    private void sendTrackDistanceIfNeeded(int distance) {
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        if (device == null) {
            showNoDeviceAlert();
            return;
        }
        if (device.deviceType == 9 && device.supportTrackDistance()) { // need to check whether support TD
            showDeviceSyncDialog();
            showProgressDialog();
            AA01BLEManager bleManager = (AA01BLEManager) device.bleManager();
            if (bleManager == null) {
                Log.e(TAG, "BLEManager is null");
                return;
            }
            trackDistanceJob = bleManager.getSetTrackDistanceJob();
            trackDistanceJob.start(distance);
        } else { // other device type don't support any upload action
            // Other devices get no transfer, so the value is stored at once through personalInfo.
            // No completion event follows.
            personalInfo.updateTrackDistance(distance);
        }
    }

    /**
     * Set notification flag according to setting type.
     * Inputs are original setting flags, setting type in integer and its boolean value
     *
     * @param originSettings original notification settings
     * @param settingType    setting type in integer
     * @param enable         setting flag turn on/off
     * @return updated notification settings
     */
    private int setNotificationFlag(int originSettings, int settingType, boolean enable) {
        // Enabling ORs in the bit. Disabling ANDs with 2^14 - 1 minus the bit. For settingType 12
        // that mask is 16383 - 4096 = 12287, so bit 12 and every bit at 14 or above are cleared.
        return enable ? originSettings | (1 << settingType) : originSettings & (int) (Math.pow(2, 14) - 1 - (1 << settingType));
    }

    /**
     * An alert dialog to remind user not to input empty text
     */
    private void showEmptyContentAlert() {
        // Shown by trackDistanceRowClicked when the trimmed input is blank.
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_setting_wheel_size)
                .setMessage(R.string.can_not_be_empty)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * Pressing OK dismisses progressDialog, so the spinner shown by a send method stays up behind
     * this alert until the user acknowledges it.
     */
    private void showFailToUpdateAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.generic_error_title))
                .setMessage(R.string.fail_to_sync_bracelet_warning)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                })
                .show();
    }

    private void showInvalidTrackDistanceAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.track_distance)
                .setMessage(R.string.track_distance_limit_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * Shows the dialog only when it exists and is not already showing, so repeated sends do not
     * call show twice.
     */
    private void showProgressDialog() {
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Check if validate track distance value. Validate input: 10 ~ 10000
     *
     * @param value new track distance value
     * @return validate result
     */
    private boolean validateTrackDistance(int value) {
        // Both ends are inclusive: 10 and 10000 pass, while 9 and 10001 fail.
        return value >= 10 && value <= 10000;
    }

    @OnClick(R.id.device_setting_clock_display_row_container)
    public void clockDisplayRowClicked() {
        startActivity(new Intent(this, ClockDisplaySettingActivity.class));
    }

    @OnClick(R.id.device_setting_first_row_container)
    public void firstRowClicked() {
        // For a user where isSchool2User is true and isSchool2Parent is false, notification
        // settings are blocked with an alert while isInSchool2CampaignPeriod holds. Everyone else
        // goes straight to NotificationSettingActivity.
        if (deviceType == 2 || deviceType == 1 || deviceType == 5 || deviceType == 8 || deviceType == 6 || deviceType == 7) {
            if (DataManager.getDataManager().isSchool2User() && !DataManager.getDataManager().isSchool2Parent()) {
                if (DataManager.getDataManager().isInSchool2CampaignPeriod()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.settings_cannot_change_title)
                            .setMessage(R.string.settings_cannot_change_msg)
                            .setNegativeButton(R.string.ok, null)
                            .show();
                    return;
                }
            }
            startActivity(new Intent(this, NotificationSettingActivity.class));
        } else if (deviceType == 3) {
            // Wheel size is picked from 1000 to 3000 and shown with four digits, for example 1000
            // as "1000". The OK handler saves it locally and refreshes the label.
            final NumberPicker wheelSizePicker = new NumberPicker(this);
            wheelSizePicker.setMaxValue(3000);
            wheelSizePicker.setMinValue(1000);
            wheelSizePicker.setValue(getWheelSizeInt());

            wheelSizePicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format("%04d", value);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.wheel_size_text)
                    .setView(wheelSizePicker)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing focus first makes the picker commit any typed text, so
                            // getValue returns what the user entered rather than the last scrolled
                            // value.
                            wheelSizePicker.clearFocus();
                            int newValue = wheelSizePicker.getValue();
                            saveWheelSize(newValue);
                            dialog.dismiss();
                            refreshWheelSize();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, null);

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Clicks the picker once the dialog is on screen. The bike weight dialog does
                    // the same.
                    wheelSizePicker.performClick();
                }
            });
            dialog.show();

        }
    }

    @OnClick(R.id.device_setting_hr_measuring_row_container)
    public void hrMeasuringRowClicked() {
        // Types 7 and 8 open AutoMeasurementSettingActivity with "setting type" 2. The HRV and
        // SpO2 rows pass 3 and 4 through the same extra.
        if (deviceType == 7 || deviceType == 8) { // auto measurement setting activity navigation
            Intent intent = new Intent(DeviceSettingActivity.this,AutoMeasurementSettingActivity.class);
            intent.putExtra("setting type",2);
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.hr_measuring_freq)
                    .setItems(hrMeasuringIntervalStrings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which > hrMeasureIntervals.length) {
                                Log.e(TAG, "HR Measuring Freq selected index out of range: " + which);
                                which = 1;
                            }
                            // which is the tapped list position, so tapping the third label sends
                            // 15. The display is updated only after the job succeeds.
                            bpmMeasureFreq = hrMeasureIntervals[which];
                            sendHRMeasuringFreq(bpmMeasureFreq);
                        }
                    }).show();
        }
    }

    @OnClick(R.id.device_setting_hrv_measuring_row_container)
    public void hrvMeasuringRowClicked() {
        if (deviceType == 8) { // auto measurement setting activity navigation
            Intent intent = new Intent(DeviceSettingActivity.this,AutoMeasurementSettingActivity.class);
            intent.putExtra("setting type",3);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        Intent i;
        // Starts another activity instead of calling super. From the pairing flow it reuses
        // SelectPairTypeActivity with CLEAR_TOP and SINGLE_TOP; otherwise it starts ArchonActivity
        // in a cleared new task.
        if (fromSetting) {
            i = new Intent(this, SelectPairTypeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            i = new Intent(this, ArchonActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        // Fields must be bound before initViews runs, because initViews writes to every row.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        deviceType = intent.getIntExtra("pair_device_type", 2);
        fromSetting = intent.getBooleanExtra("entryOfPairAty", false);

        boolean justPairedSuccess = intent.getBooleanExtra("justPairedSuccess", false);
        // Right after pairing, offers a firmware upgrade if the active device supports one and
        // Util reports an update is available.
        if (justPairedSuccess) {
            ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
            if (archonDevice != null) {
                if (archonDevice.supportFirmwareUpgrade() && Util.isFirmwareUpdateAvailable(archonDevice)) {
                    Util.showFirmwareUpgradeAlert(this);
                }
            }
        }

        // personalInfo must be set before initViews, which reads its track distance and other
        // values.
        personalInfo = PersonalInfo.getPersonInfo();
        notificationSettings = personalInfo.notificationSettings;

        initViews();

        // The progress dialog is built after initViews, which never shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.communication_with_bracelet));
    }

    /**
     * Every BLE job completion on the main thread comes here. The event's job is compared against
     * each stored job field to pick the setting. A job not matching any field is ignored after the
     * base class handles it.
     */
    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        super.onEventMainThread(event);
        // With Bluetooth off, the spinner is closed and no value is saved or restored, so the
        // screen keeps whatever it showed.
        if (isBluetoothDisabled(event)) {
            progressDialog.dismiss();
            return;
        }
        // The comparison works because each send method keeps the job it started in a field. A
        // field still null simply never matches.
        if (event.archonBLEJob.equals(updateBpmFreqJob)) { // bpm measuring frequency case for BLE communication process
            cancelSyncDevice();

            boolean success = event.exception == null;
            if (!success) {
                Log.e(TAG, event.exception.getMessage());
                showFailToUpdateAlert();
            } else {
                personalInfo.bpmFrequency = bpmMeasureFreq;
                DataManager.getDataManager().savePersoninfoWithLock(personalInfo);
                refreshBpmFreqDisplay(bpmMeasureFreq);
                progressDialog.dismiss();
            }
        } else if (event.archonBLEJob.equals(updateNotificationSettingsJob)) { //notification settings case for BLE communication process
            cancelSyncDevice();
            boolean success = event.exception == null;
            if (!success) {
                com.activeandroid.util.Log.e(TAG, event.exception.getMessage());
                showFailToUpdateAlert();
                // Rolls the pending flags and the wake-screen label back to the saved state,
                // undoing the label already changed in onWakeScreenClicked.
                notificationSettings = personalInfo.notificationSettings;
                wakeScreen = isSettingEnabled(notificationSettings, 12);
                wakeScreenTv.setText(wakeScreen ? R.string.on : R.string.off);
            } else {
                // Saving the pending flags commits the new wake-screen bit.
                personalInfo.notificationSettings = notificationSettings;
                DataManager.getDataManager().savePersoninfoWithLock(personalInfo);
                progressDialog.dismiss();
            }
        }else if(event.archonBLEJob.equals(updateBrightnessJob)||event.archonBLEJob.equals(AA01updateBrightnessJob)){
            //screen brightness case for BLE communication process
            cancelSyncDevice();
            boolean success = event.exception == null;
            if (!success) {
                Log.e(TAG, event.exception.getMessage());
                showFailToUpdateAlert();
                // Restores brightness and its band label from the saved value, undoing the
                // picker's optimistic update.
                brightness = personalInfo.brightness;
                String brightnessText ;
                if (brightness <= 33) {
                    brightnessText =getResources().getString(R.string.low_title);
                } else if (brightness <= 38) {
                    brightnessText =getResources().getString(R.string.medium_title);
                } else if (brightness <= 43) {
                    brightnessText =getResources().getString(R.string.medium_high);
                } else {
                    brightnessText =getResources().getString(R.string.high_title);
                }
                screenBrightnessTv.setText(brightnessText);
            } else {
                // On success the pending brightness is handed to personalInfo.updateBrightness.
                personalInfo.updateBrightness(brightness);
                progressDialog.dismiss();
            }

        }else if(event.archonBLEJob.equals(updateScreenSleepTimerJob)||event.archonBLEJob.equals(AA01updateScreenSleepTimerJob)){
            //screen sleep timer case for BLE communication process
            cancelSyncDevice();
            boolean success = event.exception == null;
            if (!success) {
                Log.e(TAG, event.exception.getMessage());
                showFailToUpdateAlert();
                // Restores the saved timeout and its label. Because of that, the clamp to 6 done
                // in initViews no longer applies to the field.
                timeout = personalInfo.screenTimeout;
                screenTimeoutTv.setText(String.format(getString(R.string.screen_timeout_value),timeout));
            } else {
                personalInfo.updateScreenTimeout(timeout);
                progressDialog.dismiss();
            }

        } else if (event.archonBLEJob.equals(trackDistanceJob)) { // track distance value case for BLE communication process (AA01)
            cancelSyncDevice();
            boolean success = event.exception == null;
            if (success) {
                // trackDistance was already shown when the user confirmed; it is stored only now.
                personalInfo.updateTrackDistance(trackDistance);
                progressDialog.dismiss();
            } else {
                Log.e(TAG, event.exception.getMessage());
                showFailToUpdateAlert();
                trackDistance = personalInfo.trackDistance;
                trackDistanceTv.setText(trackDistance + getString(R.string.distance_unit)); // reset distance on screen
            }
        }
    }

    @OnClick(R.id.device_setting_heart_rate_alarm)
    public void onHeartrateAlarmClicked() {
        startActivity(new Intent(this, HeartRateAlarmActivity.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration lasts from onResume to onPause, so this screen only receives job results
        // while it is in the foreground.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.getEventBus().register(this);
    }

    @OnClick(R.id.device_setting_song_list_picker)
    public void onSongListSettingClicked() {
        startActivity(new Intent(this, MusicPickerActivity.class));
    }

    @OnClick(R.id.device_setting_wake_screen_row_container)
    public void onWakeScreenClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_wake_screen, null);
        builder.setView(dialogView);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
        // Preselects from the current wakeScreen field. The OK handler updates that field and the
        // label before sending, and a failure event restores both.
        radioGroup.check(wakeScreen ? R.id.radio_button_on : R.id.radio_button_off);
        builder.setTitle(R.string.wake_screen_on_wrist_raise)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wakeScreen = radioGroup.getCheckedRadioButtonId() == R.id.radio_button_on;
                        wakeScreenTv.setText(wakeScreen ? R.string.on : R.string.off);
                        sendRaiseWristSetting(wakeScreen);
                    }
                }).show();

    }


    @OnClick(R.id.device_setting_second_row_container)
    public void secondRowClicked() {
        // For the bracelet types the second row opens CareRemindActivity. For type 3 it edits bike
        // weight from 1 to 99, shown with two digits, and saves it locally.
        if (deviceType == 2 || deviceType == 1 || deviceType == 5 ||
                deviceType == 8 || deviceType == 6 || deviceType == 7) {
            startActivity(new Intent(this, CareRemindActivity.class));
        } else if (deviceType == 3) {
            final NumberPicker bikeWeightPicker = new NumberPicker(this);
            bikeWeightPicker.setMaxValue(99);
            bikeWeightPicker.setMinValue(1);
            bikeWeightPicker.setValue(getBikeWeight());

            bikeWeightPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format("%02d", value);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.device_setting_bike_weight)
                    .setView(bikeWeightPicker)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bikeWeightPicker.clearFocus();
                            int newValue = bikeWeightPicker.getValue();
                            saveBikeWeight(newValue);
                            dialog.dismiss();
                            refreshBikeWeight();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, null);

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    bikeWeightPicker.performClick();
                }
            });
            dialog.show();

        }
    }

    @OnClick(R.id.device_setting_spo2_measuring_row_container)
    public void spo2MeasuringRowClicked() {
        if (deviceType == 8) { // auto measurement setting activity navigation
            Intent intent = new Intent(DeviceSettingActivity.this,AutoMeasurementSettingActivity.class);
            intent.putExtra("setting type",4);
            startActivity(intent);
        }
    }

    @OnClick(R.id.device_setting_third_row_container)
    public void thirdRowClicked() {
        // Type 8 is left out, matching the hidden third row for that type in initViews.
        if (deviceType == 2 || deviceType == 1 || deviceType == 5 ||
                deviceType == 6 || deviceType == 7) {
            startActivity(new Intent(this, AutoSleepActivity.class));
        }
    }

    @OnClick(R.id.device_setting_screen_brightness_row_container)
    public void screenBrightnessRowClicked() {
        final String[] brightnessTexts = new String[]{
                getResources().getString(R.string.low_title),
                getResources().getString(R.string.medium_title),
                getResources().getString(R.string.medium_high),
                getResources().getString(R.string.high_title)
        };

        // Maps the current brightness to its band's index. For example, 40 is above 38 and at most
        // 43, so index 2 (medium-high) is preselected.
        int defIndex = 0;
        if (this.brightness > 33) {
            if (this.brightness <= 38) {
                defIndex = 1;
            } else if (this.brightness <= 43) {
                defIndex = 2;
            } else {
                defIndex = 3;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_single_value_picker, null);
        builder.setView(dialogView);
        final NumberPicker picker = getPicker(dialogView, brightnessTexts, defIndex);
        builder.setTitle(R.string.screen_brightness)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int value = picker.getValue();
                        // Each index writes the top of its band, or 52 for high, so the value sent
                        // falls back into the same band when shown again. The label is updated
                        // before the send.
                        switch (value) {
                            case 0:
                                brightness =  33;
                                screenBrightnessTv.setText(getResources().getString(R.string.low_title));
                                break;
                            case 1:
                                brightness = 38;
                                screenBrightnessTv.setText(getResources().getString(R.string.medium_title));
                                break;
                            case 2:
                                brightness = 43;
                                screenBrightnessTv.setText(getResources().getString(R.string.medium_high));
                                break;
                            case 3:
                                brightness  = 52;
                                screenBrightnessTv.setText(getResources().getString(R.string.high_title));
                                break;
                            default:
                                brightness = 38;
                                screenBrightnessTv.setText(getResources().getString(R.string.medium_title));

                        }

                        sendScreenBrightness(brightness);
                    }
                })
                .show();

    }

    @OnClick(R.id.device_setting_screen_timeout_row_container)
    public void screenTimeoutRowClicked() {
        // The range runs from 1 to 20, or from 6 to 20 for type 8. That gives 20 or 15 labels.
        int minDeviceScreenTimeout = 1;
        if (deviceType == 8) {
            minDeviceScreenTimeout = 6;
        }
        int maxScreenTimeout = 20;
        final String[] intervals = new String[maxScreenTimeout - minDeviceScreenTimeout + 1];
        // With type 8 and timeout 10, the index is 10 - 6 = 4, which is the label "10". A timeout
        // below the minimum is pulled up to index 0.
        int defaultIndex = timeout - minDeviceScreenTimeout;
        if (defaultIndex < 0)
            defaultIndex = 0;
        for (int i = minDeviceScreenTimeout; i <= maxScreenTimeout; i++)
            intervals[i - minDeviceScreenTimeout] = String.format("%d", i);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_single_value_picker, null);
        builder.setView(dialogView);
        final NumberPicker picker = getPicker(dialogView, intervals, defaultIndex);
        final int finalMinDeviceScreenTimeout = minDeviceScreenTimeout;
        builder.setTitle(R.string.screen_timeout)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int index = picker.getValue();
                        if (index > intervals.length) {
                            Log.e(TAG, "screen timeout selected index out of range: " + index);
                            index = maxScreenTimeout - finalMinDeviceScreenTimeout;
                        }
                        // The index is turned back into seconds. For example, index 4 on type 8
                        // gives 4 + 6 = 10, which is shown and then sent.
                        timeout = index + finalMinDeviceScreenTimeout;
                        screenTimeoutTv.setText(String.format(getString(R.string.screen_timeout_value),timeout));
                        sendScreenTimeout(timeout);
                    }
                })
                .show();


    }

    @OnClick(R.id.device_setting_track_distance_row_container)
    public void trackDistanceRowClicked() {
        // A numeric text field prefilled with the current distance. Validation happens only when
        // OK is pressed.
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText("" + trackDistance);
        editText.setPadding(30, editText.getPaddingTop(), 30, editText.getPaddingBottom());

        new AlertDialog.Builder(this)
                .setTitle(R.string.track_distance)
                .setView(editText)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = editText.getText().toString().trim();
                        if (input.equals("")) {
                            showEmptyContentAlert();
                        } else {
                            try {
                                // Non-numeric or out-of-int-range text such as "99999999999"
                                // throws here and shows the invalid-distance alert. Values outside
                                // 10 to 10000 show the same alert.
                                int newValue = Integer.parseInt(input);
                                if (validateTrackDistance(newValue)) {
                                    trackDistance = newValue;
                                    trackDistanceTv.setText(trackDistance + getString(R.string.distance_unit));
                                    // The label changes before sending. A failed AA01 job restores
                                    // it from personalInfo; other devices store the value
                                    // immediately.
                                    sendTrackDistanceIfNeeded(trackDistance);
                                    dialog.dismiss();
                                } else {
                                    showInvalidTrackDistanceAlert();
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                showInvalidTrackDistanceAlert();
                            }
                        }
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }
}
