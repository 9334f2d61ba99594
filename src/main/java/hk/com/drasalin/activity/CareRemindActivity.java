/*
 * Lets the user edit care reminders grouped by kind, where each row holds a time, an on/off switch
 * and seven weekday toggles, and then sends the enabled reminders to the active device over BLE.
 * onCreate calls initViews, which creates the shared listeners, shows or hides sections from the
 * device's capabilities, loads the lists from the database, builds the rows and wires the add
 * bars. Edits change the CareRemind objects in place and queue them in needUpdateRemindList or
 * needRemoveRemindList. Save validates the reminders and hands the enabled ones to
 * UpdateCareRemindAlertJob; onEventMainThread writes the two queues to the database only when that
 * job completes without an exception. hasChanged decides whether cancel and back ask before
 * discarding.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.util.Log;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.UpdateCareRemindAlertJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.PermanentTitleTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps one in-memory list per reminder kind, told apart by alertType: 2 sports, 3 sleep, 255
 * event, 0 diet, 4 drinking, 1 medicine, and 5 to 10 for toilet, pour, sleep2, yoga, muse and
 * care. getReminderListFromDB and deleteReminder both rely on this pairing, so a new kind must be
 * added in both places.
 */
public class CareRemindActivity extends BaseActivity {

    private static final String TAG = "CareRemindActivity";

    /**
     * Each box gets one care_remind_cell row per reminder of its kind. refreshRemindersList builds
     * the rows and the add handlers append to them; removeAllViews in refreshRemindersList
     * discards any earlier rows first.
     */
    @Bind(R.id.care_remind_sport_box)
    LinearLayout sportBox;
    @Bind(R.id.care_remind_sleep_box)
    LinearLayout sleepBox;
    @Bind(R.id.care_remind_event_box)
    LinearLayout eventBox;
    @Bind(R.id.care_remind_diet_box)
    LinearLayout dietBox;
    @Bind(R.id.care_remind_drink_box)
    LinearLayout drinkBox;
    @Bind(R.id.care_remind_medicine_box)
    LinearLayout medicineBox;

    @Bind(R.id.care_remind_toilet_box)
    LinearLayout toiletBox;
    @Bind(R.id.care_remind_pour_box)
    LinearLayout pourBox;
    @Bind(R.id.care_remind_sleep2_box)
    LinearLayout sleep2Box;
    @Bind(R.id.care_remind_yoga_box)
    LinearLayout yogaBox;
    @Bind(R.id.care_remind_muse_box)
    LinearLayout museBox;
    @Bind(R.id.care_remind_care_box)
    LinearLayout careBox;

    /**
     * A click on an add bar creates a reminder of that kind, appends a row to the matching box and
     * opens the time picker for it.
     */
    @Bind(R.id.care_remind_sport_add_bar)
    PercentRelativeLayout sportAddButton;
    @Bind(R.id.care_remind_sleep_add_bar)
    PercentRelativeLayout sleepAddButton;
    @Bind(R.id.care_remind_event_add_bar)
    PercentRelativeLayout eventAddButton;
    @Bind(R.id.care_remind_diet_add_bar)
    PercentRelativeLayout dietAddButton;
    @Bind(R.id.care_remind_drink_add_bar)
    PercentRelativeLayout drinkAddButton;
    @Bind(R.id.care_remind_medicine_add_bar)
    PercentRelativeLayout medicineAddButton;

    @Bind(R.id.care_remind_toilet_add_bar)
    PercentRelativeLayout toiletAddButton;
    @Bind(R.id.care_remind_pour_add_bar)
    PercentRelativeLayout pourAddButton;
    @Bind(R.id.care_remind_sleep2_add_bar)
    PercentRelativeLayout sleep2AddButton;
    @Bind(R.id.care_remind_yoga_add_bar)
    PercentRelativeLayout yogaAddButton;
    @Bind(R.id.care_remind_muse_add_bar)
    PercentRelativeLayout museAddButton;
    @Bind(R.id.care_remind_care_add_bar)
    PercentRelativeLayout careAddButton;

    /**
     * Kept hidden by initViews; the visible list is archonCareRemindList.
     */
    @Bind(R.id.yun_healthy_care_remind_list)
    RecyclerView yunHealthyCareRemindList;

    /**
     * Section blocks whose visibility initViews sets from the active device. With no device, the
     * drinking, sedentary, medicine and six newer-kind sections are all hidden.
     */
    @Bind(R.id.care_remind_drink_block)
    LinearLayout careRemindDrinkBlock;
    @Bind(R.id.care_remind_medicine_block)
    LinearLayout careRemindMedicineBlock;
    /**
     * For device types 8 and 9 the switch is hidden and the arrow shown, and tapping the block
     * opens AutoMeasurementSettingActivity. Otherwise the switch edits sedentaryReminder directly.
     */
    @Bind(R.id.care_remind_sedentary_switch)
    Switch careRemindSedentarySwitch;
    @Bind(R.id.care_remind_sedentary_arrow)
    ImageView careRemindSedentaryArrow;
    @Bind(R.id.care_remind_sedentary_block)
    LinearLayout careRemindSedentaryBlock;

    @Bind(R.id.care_remind_sport_block)
    LinearLayout careRemindSportBlock;
    @Bind(R.id.care_remind_sleep_block)
    LinearLayout careRemindSleepBlock;
    /**
     * For device type 9 the event section is retitled with R.string.alarm and given the sleep
     * icon, and the sport and sleep sections are hidden.
     */
    @Bind(R.id.care_remind_event_title)
    TextView reminderTitleTv;
    @Bind(R.id.care_remind_event_icon)
    ImageView reminderIcon;

    @Bind(R.id.archon_care_remind_list)
    ScrollView archonCareRemindList;

    @Bind(R.id.care_remind_toilet_block)
    LinearLayout careRemindToiletBlock;
    @Bind(R.id.care_remind_pour_block)
    LinearLayout careRemindPourBlock;
    @Bind(R.id.care_remind_sleep2_block)
    LinearLayout careRemindSleep2Block;
    @Bind(R.id.care_remind_yoga_block)
    LinearLayout careRemindYogaBlock;
    @Bind(R.id.care_remind_muse_block)
    LinearLayout careRemindMuseBlock;
    @Bind(R.id.care_remind_care_block)
    LinearLayout careRemindCareBlock;

    @Bind(R.id.save_button)
    TextView saveButton;
    @Bind(R.id.cancel_button)
    TextView cancelButton;

    /**
     * Loaded when the activity object is constructed, before onCreate, through the application
     * instance. initLaiYunReminders and the adapter index it from 0 to 11, so the array needs at
     * least 12 entries.
     */
    final String[] timeValues = ArchonApplication.getInstance().getResources().getStringArray(R.array.lai_yun_time_list);

    /**
     * The first six lists start null and are assigned in getReminderListFromDB, so
     * refreshRemindersList and both save checks depend on it having run. The six lists below start
     * empty and are replaced there as well.
     */
    List<CareRemind> sportsReminders;
    List<CareRemind> sleepReminders;
    List<CareRemind> eventReminders;
    List<CareRemind> dietReminders;
    List<CareRemind> drinkingReminders;
    List<CareRemind> medicineReminders;
    List<CareRemind> toiletReminders = new ArrayList<>();
    List<CareRemind> pourReminders = new ArrayList<>();
    List<CareRemind> sleep2Reminders = new ArrayList<>();
    List<CareRemind> yogaReminders = new ArrayList<>();
    List<CareRemind> museReminders = new ArrayList<>();
    List<CareRemind> careReminders = new ArrayList<>();
    /**
     * The adapter reads this list by row position. initLaiYunReminders calls clear() on it, so it
     * must be assigned before that call.
     */
    List<CareRemind> laiYunReminders;
    /**
     * Holds the reminders created or edited since opening, and the next list holds those deleted.
     * onEventMainThread hands both lists to DataManager.saveCareRemindersWithLock once the device
     * confirms, so until then the edits exist only in memory.
     */
    List<CareRemind> needUpdateRemindList = new ArrayList<>();
    List<CareRemind> needRemoveRemindList = new ArrayList<>();
    /**
     * A working copy of PersonalInfo.sedentaryReminder, read at load time and written back when
     * save is pressed.
     */
    private boolean sedentaryReminder;

    /**
     * Set by every edit path; while true, cancel and back ask for confirmation before leaving.
     */
    private boolean hasChanged;

    LayoutInflater inflater;

    /**
     * Shared by all rows. initViews creates timeLabelListener, longClickListener and
     * switchListener before any row is built, because initAndAssignListeners attaches whatever
     * these fields hold at that moment.
     */
    View.OnClickListener timeLabelListener;
    View.OnLongClickListener longClickListener;
    CompoundButton.OnCheckedChangeListener switchListener;
    /**
     * Assigned only for device types 8 and 9. Otherwise it stays null, and setting it on the
     * sedentary block leaves the block with no click action.
     */
    View.OnClickListener sedentaryReminderListener;

    /**
     * Kept so onEventMainThread can pick this job's completion out of all BLE job events.
     */
    private UpdateCareRemindAlertJob updateCareRemindAlertJob;
    /**
     * Created anew on each save and dismissed by the failure alert, cancelDeviceSync and
     * onEventMainThread.
     */
    ProgressDialog progressDialog;

    /**
     * The contains check keeps one entry per reminder, as judged by equals, however many times it
     * is deleted.
     */
    private void addToRemoveList(CareRemind remind) {
        if (!needRemoveRemindList.contains(remind)) {
            needRemoveRemindList.add(remind);
        }
    }

    /**
     * Every edit path goes through here, so a reminder whose time, switch and days all change is
     * still queued once.
     */
    private void addToUpdateList(CareRemind remind) {
        if (!needUpdateRemindList.contains(remind)) {
            needUpdateRemindList.add(remind);
        }
    }

    /**
     * Returns true when two enabled reminders share the same alertTime on at least one common
     * weekday. The six newer lists are added only for a device that supports them. For other
     * devices initNewReminders has already moved those reminders into the diet or event list, so
     * each reminder is still counted once.
     */
    private boolean checkDuplicatedTime() {
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();

        List<CareRemind> list = new ArrayList<>();
        list.addAll(sportsReminders);
        list.addAll(sleepReminders);
        list.addAll(eventReminders);
        list.addAll(dietReminders);
        list.addAll(drinkingReminders);
        list.addAll(medicineReminders);

        if (device != null && device.supportNewCareRemind()) {
            list.addAll(toiletReminders);
            list.addAll(pourReminders);
            list.addAll(sleep2Reminders);
            list.addAll(yogaReminders);
            list.addAll(museReminders);
            list.addAll(careReminders);
        }

        // Disabled reminders are skipped, so two reminders at the same time pass the check when
        // one of them is switched off.
        List<CareRemind> enabledRemindList = new ArrayList<>();

        for (CareRemind remind : list) {
            if (remind.isEnabled == 1) {
                enabledRemindList.add(remind);
            }
        }

        // Maps weekday index 0 to 6 to the times already claimed on that day. Example: an enabled
        // reminder at 8:00 for day 0 is stored; a second one at 8:00 for days 0 and 1 finds (0,
        // 8:00) already present, and the method returns true at once.
        Multimap<Integer, String> multimap = ArrayListMultimap.create();

        for (CareRemind remind : enabledRemindList) {
            for (int dayOfWeekId = 0; dayOfWeekId < 7; dayOfWeekId++) {
                PersonalInfo.DaysOfWeek dayOfWeek = PersonalInfo.DaysOfWeek.values()[dayOfWeekId];
                // A day counts only when its bit is set in alertPeriod.
                if ((remind.alertPeriod & dayOfWeek.value) > 0) {
                    // Times are compared as exact strings; the time picker writes them in the H:mm
                    // form.
                    if (multimap.containsEntry(dayOfWeekId, remind.alertTime)) {
                        return true;
                    } else {
                        multimap.put(dayOfWeekId, remind.alertTime);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true when any enabled reminder has no weekday bit set, which the save button
     * refuses. All twelve lists are added regardless of device, so a reminder held in two lists is
     * tested twice; that cannot change a yes-or-no result.
     */
    private boolean checkEmptyWeekdayReminder() {
        List<CareRemind> list = new ArrayList<>();
        list.addAll(sportsReminders);
        list.addAll(sleepReminders);
        list.addAll(eventReminders);
        list.addAll(dietReminders);
        list.addAll(drinkingReminders);
        list.addAll(medicineReminders);

        list.addAll(toiletReminders);
        list.addAll(pourReminders);
        list.addAll(sleep2Reminders);
        list.addAll(yogaReminders);
        list.addAll(museReminders);
        list.addAll(careReminders);

        for (CareRemind remind : list) {
            if (remind.isEnabled == 1 && remind.alertPeriod == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the list by alertType and returns without changes for any other code. Removing the
     * reminder from needUpdateRemindList stops an edited but deleted reminder from being written
     * back. addToRemoveList then queues the deletion, and refreshRemindersList rebuilds every box
     * so the row disappears.
     */
    private void deleteReminder(CareRemind remind) {
        List<CareRemind> list;
        switch (remind.alertType) {
            case 2:
                list = sportsReminders;
                break;

            case 3:
                list = sleepReminders;
                break;

            case 255:
                list = eventReminders;
                break;

            case 0:
                list = dietReminders;
                break;

            case 4:
                list = drinkingReminders;
                break;

            case 1:
                list = medicineReminders;
                break;

            case 5:
                list = toiletReminders;
                break;

            case 6:
                list = pourReminders;
                break;

            case 7:
                list = sleep2Reminders;
                break;

            case 8:
                list = yogaReminders;
                break;

            case 9:
                list = museReminders;
                break;

            case 10:
                list = careReminders;
                break;

            default:
                return;
        }
        // List.remove(Object) matches by equals, so no index is needed.
        list.remove(remind);
        needUpdateRemindList.remove(remind);
        addToRemoveList(remind);
        refreshRemindersList();
    }

    /**
     * Performs a click on the row's time label, which runs timeLabelListener and opens the picker
     * straight after a reminder is added.
     */
    private void forceShowTimeEditor(View view) {
        TextView timeTextView = view.findViewById(R.id.care_remind_cell_time);
        timeTextView.performClick();
    }

    /**
     * Replaces all twelve lists with the database contents for each alertType and reads the
     * sedentary flag. It then lets initNewReminders fold the newer kinds into an older device's
     * lists.
     */
    private void getReminderListFromDB(ArchonDevice device) {
        sportsReminders = CareRemind.getAllCareRemindAlertsByType(2);
        sleepReminders = CareRemind.getAllCareRemindAlertsByType(3);
        eventReminders = CareRemind.getAllCareRemindAlertsByType(255);
        dietReminders = CareRemind.getAllCareRemindAlertsByType(0);
        drinkingReminders = CareRemind.getAllCareRemindAlertsByType(4);
        medicineReminders = CareRemind.getAllCareRemindAlertsByType(1);
        sedentaryReminder = PersonalInfo.getPersonInfo().sedentaryReminder;

        toiletReminders = CareRemind.getAllCareRemindAlertsByType(5);
        pourReminders = CareRemind.getAllCareRemindAlertsByType(6);
        sleep2Reminders = CareRemind.getAllCareRemindAlertsByType(7);
        yogaReminders = CareRemind.getAllCareRemindAlertsByType(8);
        museReminders = CareRemind.getAllCareRemindAlertsByType(9);
        careReminders = CareRemind.getAllCareRemindAlertsByType(10);

        // Must come after every list is loaded, since it appends the last six lists to the diet or
        // event list.
        initNewReminders(device);
    }

    /**
     * Builds the list handed to the device job. Null lists are skipped, and only enabled reminders
     * are returned, so a reminder that is switched off is not sent.
     */
    private ArrayList<CareRemind> getSyncList() {
        ArrayList<CareRemind> syncList = new ArrayList<>();
        if (sportsReminders != null) {
            syncList.addAll(sportsReminders);
        }
        if (sleepReminders != null) {
            syncList.addAll(sleepReminders);
        }
        if (eventReminders != null) {
            syncList.addAll(eventReminders);
        }
        if (dietReminders != null) {
            syncList.addAll(dietReminders);
        }
        if (drinkingReminders != null) {
            syncList.addAll(drinkingReminders);
        }
        if (medicineReminders != null) {
            syncList.addAll(medicineReminders);
        }

        // When initNewReminders has merged types 5 to 10 into the diet or event list, they are
        // already included above.
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        // With no active device the six lists are included too; the save button returns before
        // calling this when there is no device.
        boolean separateNewKinds = device == null || device.supportNewCareRemind();
        if (separateNewKinds && toiletReminders != null) {
            syncList.addAll(toiletReminders);
        }
        if (separateNewKinds && pourReminders != null) {
            syncList.addAll(pourReminders);
        }
        if (separateNewKinds && sleep2Reminders != null) {
            syncList.addAll(sleep2Reminders);
        }
        if (separateNewKinds && yogaReminders != null) {
            syncList.addAll(yogaReminders);
        }
        if (separateNewKinds && museReminders != null) {
            syncList.addAll(museReminders);
        }
        if (separateNewKinds && careReminders != null) {
            syncList.addAll(careReminders);
        }

        ArrayList<CareRemind> enabledRemindList = new ArrayList<>();
        for (CareRemind remind : syncList) {
            if (remind.isEnabled == 1) {
                enabledRemindList.add(remind);
            }
        }
        return enabledRemindList;
    }

    /**
     * Ties one row to one CareRemind: the row, its time label and its switch each carry the
     * reminder as tag, which the shared listeners read back. setChecked runs before the switch
     * listener is attached, so filling a row never counts as an edit.
     */
    private void initAndAssignListeners(View view, final CareRemind remind) {
        view.setOnLongClickListener(longClickListener);
        view.setTag(remind);

        TextView timeTextView = view.findViewById(R.id.care_remind_cell_time);
        timeTextView.setText(remind.alertTime);
        timeTextView.setTag(remind);
        timeTextView.setOnClickListener(timeLabelListener);

        Switch remindSwitch = view.findViewById(R.id.care_remind_cell_switch);
        remindSwitch.setTag(remind);
        remindSwitch.setChecked(remind.isEnabled == 1);
        remindSwitch.setOnCheckedChangeListener(switchListener);

        // Button i's selected state mirrors DaysOfWeek.values()[i], and its click handler reads
        // the day index from the button's tag.
        final int buttonIds[] = {R.id.btn_mon, R.id.btn_tue, R.id.btn_wed, R.id.btn_thu, R.id.btn_fri, R.id.btn_sat, R.id.btn_sun};
        for (int i = 0; i < 7; i++) {
            TextView button = view.findViewById(buttonIds[i]);
            // Each day button gets its own handler that captures this row's remind, unlike the
            // time, switch and long-click listeners, which are shared.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                    int alertPeriod = remind.alertPeriod;
                    // the button's tag holds the index of its day of week
                    PersonalInfo.DaysOfWeek day = PersonalInfo.DaysOfWeek.values()[Integer.valueOf((String) view.getTag())];
                    // XOR flips only this day's bit. With alertPeriod 5 and a day value of 4 the
                    // result is 1, and a second press restores 5.
                    alertPeriod ^= day.value;
                    remind.alertPeriod = alertPeriod;
                    addToUpdateList(remind);
                    hasChanged = true;
                }
            });
            button.setSelected((remind.alertPeriod & PersonalInfo.DaysOfWeek.values()[i].value) > 0);
        }
    }

    /**
     * Rebuilds laiYunReminders from the first 12 entries of timeValues. Each reminder is saved to
     * the database immediately and queued for the device update.
     */
    private void initLaiYunReminders() {
        laiYunReminders.clear();
        for (int i = 0; i < 12; i++) {
            CareRemind remind = CareRemind.getLaiYunReminder(this.timeValues[i]);
            remind.save();
            this.laiYunReminders.add(remind);
            this.addToUpdateList(remind);
        }
    }

    /**
     * Does nothing when there is no device or the device supports the newer kinds. Otherwise it
     * appends the toilet, pour, sleep2, yoga, muse and care reminders to the diet list on device
     * type 9, or to the event list on any other type, so they are shown and synced within a kind
     * the device handles.
     */
    private void initNewReminders(ArchonDevice device) {
        if (device == null || device.supportNewCareRemind()) {
            return;
        }

        List<CareRemind> reminderList;
        int alertType;
        if (device.deviceType == 9) {
            reminderList = dietReminders;
            alertType = 0;
        } else {
            reminderList = eventReminders;
            alertType = 255;
        }

        reminderList.addAll(toiletReminders);
        reminderList.addAll(pourReminders);
        reminderList.addAll(sleep2Reminders);
        reminderList.addAll(yogaReminders);
        reminderList.addAll(museReminders);
        reminderList.addAll(careReminders);

        // Every entry gets the target list's alertType; the original entries already have it, so
        // only the merged ones change. The change is made in memory only, and this method saves
        // nothing.
        for (CareRemind remind : reminderList) {
            if (remind.alertType != alertType) {
                remind.alertType = alertType;
            }
        }
    }

    /**
     * Each add handler creates a reminder of its kind and inflates a row with attachToRoot false,
     * so the row can be set up before addView. It then queues the reminder, appends it to the list
     * and the box, and opens the time picker. The new object is added to needUpdateRemindList
     * directly, since it cannot already be there.
     */
    private void initReminderAddButtons() {
        sportAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newSportsRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, sportBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                sportsReminders.add(remind);
                sportBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        sleepAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newSleepRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, sleepBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                sleepReminders.add(remind);
                sleepBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        eventAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newEventRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, eventBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                eventReminders.add(remind);
                eventBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        dietAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newDietRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, dietBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                dietReminders.add(remind);
                dietBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        drinkAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newDrinkRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, drinkBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                drinkingReminders.add(remind);
                drinkBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        medicineAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newMedicineRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, medicineBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                medicineReminders.add(remind);
                medicineBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        // This listener is attached before the setChecked call below, so restoring the loaded
        // value can fire it and set hasChanged. onCreate clears hasChanged after initViews, which
        // undoes that.
        careRemindSedentarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                sedentaryReminder = isChecked;
                button.setChecked(sedentaryReminder);

                hasChanged = true;
            }
        });
        careRemindSedentarySwitch.setChecked(sedentaryReminder);
        // For device types other than 8 and 9 this passes null, leaving the block without a click
        // handler.
        careRemindSedentaryBlock.setOnClickListener(sedentaryReminderListener);

        toiletAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newToiletRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, toiletBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                toiletReminders.add(remind);
                toiletBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        pourAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newPourRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, pourBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                pourReminders.add(remind);
                pourBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        sleep2AddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newSleep2RemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, sleep2Box, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                sleep2Reminders.add(remind);
                sleep2Box.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        yogaAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newYogaRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, yogaBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                yogaReminders.add(remind);
                yogaBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        museAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newMuseRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, museBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                museReminders.add(remind);
                museBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });

        careAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CareRemind remind = CareRemind.newCareRemindAlert();
                View cell = inflater.inflate(R.layout.care_remind_cell, careBox, false);
                initAndAssignListeners(cell, remind);
                needUpdateRemindList.add(remind);
                careReminders.add(remind);
                careBox.addView(cell);
                forceShowTimeEditor(cell);
                hasChanged = true;
            }
        });
    }

    /**
     * Runs once, from onCreate, and its order matters. The shared listeners are created before
     * getReminderListFromDB and refreshRemindersList so every row receives them.
     * initReminderAddButtons comes last because it sets the sedentary switch from the loaded flag
     * and uses sedentaryReminderListener, which is assigned above.
     */
    private void initViews() {
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Validation runs in order: active device, duplicate times, then empty weekdays.
                // The first failure shows its alert and returns before anything is saved or sent.
                ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
                if (device == null) {
                    showNoDeviceAlert();
                    return;
                }
                if (checkDuplicatedTime()) {
                    showDuplicatedTimeAlert();
                    return;
                }
                if (checkEmptyWeekdayReminder()) {
                    showEmptyReminderAlert();
                    return;
                }

                // Cancelable, so the user can dismiss the wait; dismissing it does not stop the
                // job.
                progressDialog = new ProgressDialog(CareRemindActivity.this);
                progressDialog.setCancelable(true);
                progressDialog.show();

                // The sedentary flag is saved here, before the device answers, and stays saved
                // even if the job then fails.
                PersonalInfo personInfo = PersonalInfo.getPersonInfo();
                personInfo.sedentaryReminder = sedentaryReminder;
                personInfo.save();

                showDeviceSyncDialog();
                Log.d(TAG, "update care reminders - active archon device : " + device);

                BraceletBLEManager manager = device.bleManager();
                Log.d(TAG, "update care reminders - bracelet manager : " + manager);

                int success = 0;
                updateCareRemindAlertJob = manager.getUpdateCareRemindAlertJob();
                Log.d(TAG, "update care reminders - updateCareRemindAlertJob : " + updateCareRemindAlertJob);

                // Only enabled reminders are handed to the job.
                ArrayList<CareRemind> list = getSyncList();
                if (updateCareRemindAlertJob != null) {
                    updateCareRemindAlertJob.careReminds = list;
                }

                // The job starts only if it exists, is not already processing and has a list;
                // otherwise success stays 0. Any start() result other than 1 counts as failure and
                // shows the failure alert, whose OK button dismisses the progress dialog.
                if (updateCareRemindAlertJob != null && !updateCareRemindAlertJob.isProcessing && updateCareRemindAlertJob.careReminds != null) {
                    Log.d(TAG, "update care reminders job did start");
                    success = updateCareRemindAlertJob.start();
                } else {
                    Log.d(TAG, "Invalid updateCareRemindAlertJob");
                }

                if (success != 1) {
                    Log.d(TAG, "update care reminders job is processing");
                    showFailToUpdateCareRemindersAlert();
                }
            }
        });

        // Asks for confirmation only when hasChanged is set. Finishing drops the queued update and
        // remove lists without writing them.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (hasChanged) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CareRemindActivity.this);
                    builder.setTitle(R.string.care_remind_title);
                    builder.setMessage(R.string.give_up_modification);
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.alert_dialog_cancel, null);
                    builder.show();
                }
                else {
                    finish();
                }
            }
        });

        // Opens a 24-hour picker (the last argument is true), preset from the reminder's current
        // alertTime. alertTime is split at ':' and both parts are parsed, so it must hold two
        // integers around a colon or parseInt throws. On confirmation the reminder, its label and
        // the update queue all change together.
        timeLabelListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final CareRemind tempRemind = (CareRemind) v.getTag();
                // tempRemind and v are captured for the callback; v is the tapped label itself, so
                // the new text lands on that row.
                final PermanentTitleTimePickerDialog timePickerDialog = new PermanentTitleTimePickerDialog(CareRemindActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.set(Calendar.HOUR_OF_DAY, hour);
                        tempCal.set(Calendar.MINUTE, minute);
                        // H:mm gives an unpadded hour and a two-digit minute: hour 7 and minute 5
                        // give 7:05, and 19:30 stays 19:30. Only the time fields of the current
                        // date's Calendar matter.
                        String result = new SimpleDateFormat("H:mm").format(tempCal.getTime());

                        tempRemind.alertTime = result;
                        addToUpdateList(tempRemind);
                        ((TextView) v).setText(result);
                        hasChanged = true;
                    }
                }, Integer.parseInt(tempRemind.alertTime.split(":")[0]), Integer.parseInt(tempRemind.alertTime.split(":")[1]), true);

                timePickerDialog.setPermanentTitle(ArchonApplication.getInstance().getString(R.string.care_remind_title));
                // Touching outside the picker does not close it; a change is applied only through
                // onTimeSet.
                timePickerDialog.setCanceledOnTouchOutside(false);
                timePickerDialog.show();
            }
        };

        // A long press on any row asks to delete that row's reminder; returning false leaves the
        // long click unconsumed.
        longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                final CareRemind tempRemind = (CareRemind) view.getTag();
                showDeleteWarning(tempRemind);
                return false;
            }
        };

        // The recycler is hidden and the scroll view shown, so only the per-kind boxes are
        // visible.
        yunHealthyCareRemindList.setVisibility(View.GONE);
        archonCareRemindList.setVisibility(View.VISIBLE);

        // The drinking and sedentary sections both depend on supportDrinkWaterReminder.
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        if (device != null && device.supportDrinkWaterReminder()) {
            careRemindDrinkBlock.setVisibility(View.VISIBLE);
            careRemindSedentaryBlock.setVisibility(View.VISIBLE);
        } else {
            careRemindDrinkBlock.setVisibility(View.GONE);
            careRemindSedentaryBlock.setVisibility(View.GONE);
        }

        if (device != null && device.supportMedicineReminder()) {
            careRemindMedicineBlock.setVisibility(View.VISIBLE);
        } else {
            careRemindMedicineBlock.setVisibility(View.GONE);
        }

        // On device types 8 and 9 the sedentary reminder is set on another screen, which receives
        // the extra "setting type" with the value 1.
        if (device != null && (device.deviceType == 8 || device.deviceType == 9)) {
            careRemindSedentarySwitch.setVisibility(View.GONE);
            careRemindSedentaryArrow.setVisibility(View.VISIBLE);
            sedentaryReminderListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CareRemindActivity.this, AutoMeasurementSettingActivity.class);
                    intent.putExtra("setting type", 1);
                    startActivity(intent);
                }
            };
        } else {
            careRemindSedentarySwitch.setVisibility(View.VISIBLE);
            careRemindSedentaryArrow.setVisibility(View.GONE);
        }

        // When a type 9 device lacks the newer kinds, initNewReminders merges them into the diet
        // list rather than the event list.
        if (device != null && device.deviceType == 9) {
            careRemindSportBlock.setVisibility(View.GONE);
            careRemindSleepBlock.setVisibility(View.GONE);
            reminderTitleTv.setText(R.string.alarm);
            reminderIcon.setImageResource(R.drawable.care_reminder_sleep);
        }

        // When an active device lacks the newer kinds, these sections are hidden and
        // initNewReminders shows their reminders inside the diet or event section instead.
        if (device != null && device.supportNewCareRemind()) {
            careRemindToiletBlock.setVisibility(View.VISIBLE);
            careRemindPourBlock.setVisibility(View.VISIBLE);
            careRemindSleep2Block.setVisibility(View.VISIBLE);
            careRemindYogaBlock.setVisibility(View.VISIBLE);
            careRemindMuseBlock.setVisibility(View.VISIBLE);
            careRemindCareBlock.setVisibility(View.VISIBLE);
        } else {
            careRemindToiletBlock.setVisibility(View.GONE);
            careRemindPourBlock.setVisibility(View.GONE);
            careRemindSleep2Block.setVisibility(View.GONE);
            careRemindYogaBlock.setVisibility(View.GONE);
            careRemindMuseBlock.setVisibility(View.GONE);
            careRemindCareBlock.setVisibility(View.GONE);
        }

        // Stores the switch state in isEnabled as 1 or 0 and queues the reminder. getSyncList and
        // both save checks look only at isEnabled == 1.
        switchListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compundButton, boolean isChecked) {
                CareRemind tempRemind = (CareRemind) compundButton.getTag();
                tempRemind.isEnabled = isChecked ? 1 : 0;
                addToUpdateList(tempRemind);
                hasChanged = true;
            }
        };

        // Runs after every listener above exists, since refreshRemindersList attaches them to each
        // row.
        getReminderListFromDB(device);
        refreshRemindersList();
        initReminderAddButtons();
    }

    /**
     * Discards and rebuilds every box from its list, so the screen matches the lists after loading
     * and after each delete. Rows are inflated with attachToRoot false and added with addView.
     */
    private void refreshRemindersList() {

        // A new LinearLayoutManager is set on the hidden recycler on every call.
        yunHealthyCareRemindList.setLayoutManager(new LinearLayoutManager(this));

        int size = sportsReminders.size();
        sportBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, sportBox, false);
            initAndAssignListeners(cell, sportsReminders.get(i));
            sportBox.addView(cell);
        }
        size = sleepReminders.size();
        sleepBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, sleepBox, false);
            initAndAssignListeners(cell, sleepReminders.get(i));
            sleepBox.addView(cell);
        }
        size = eventReminders.size();
        eventBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, eventBox, false);
            initAndAssignListeners(cell, eventReminders.get(i));
            eventBox.addView(cell);
        }
        size = dietReminders.size();
        dietBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, dietBox, false);
            initAndAssignListeners(cell, dietReminders.get(i));
            dietBox.addView(cell);
        }
        size = drinkingReminders.size();
        drinkBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, drinkBox, false);
            initAndAssignListeners(cell, drinkingReminders.get(i));
            drinkBox.addView(cell);
        }
        size = medicineReminders.size();
        medicineBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, medicineBox, false);
            initAndAssignListeners(cell, medicineReminders.get(i));
            medicineBox.addView(cell);
        }

        size = toiletReminders.size();
        toiletBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, toiletBox, false);
            initAndAssignListeners(cell, toiletReminders.get(i));
            toiletBox.addView(cell);
        }
        size = pourReminders.size();
        pourBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, pourBox, false);
            initAndAssignListeners(cell, pourReminders.get(i));
            pourBox.addView(cell);
        }
        size = sleep2Reminders.size();
        sleep2Box.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, sleep2Box, false);
            initAndAssignListeners(cell, sleep2Reminders.get(i));
            sleep2Box.addView(cell);
        }
        size = yogaReminders.size();
        yogaBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, yogaBox, false);
            initAndAssignListeners(cell, yogaReminders.get(i));
            yogaBox.addView(cell);
        }
        size = museReminders.size();
        museBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, museBox, false);
            initAndAssignListeners(cell, museReminders.get(i));
            museBox.addView(cell);
        }
        size = careReminders.size();
        careBox.removeAllViews();
        for (int i = 0; i < size; i++) {
            View cell = inflater.inflate(R.layout.care_remind_cell, careBox, false);
            initAndAssignListeners(cell, careReminders.get(i));
            careBox.addView(cell);
        }
    }

    /**
     * The reminder is deleted only on OK. The dialog has no negative button, so closing it any
     * other way keeps the reminder.
     */
    private void showDeleteWarning(final CareRemind tempRemind) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_care_remind_title)
                .setMessage(R.string.delete_care_remind_message)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hasChanged = true;
                        deleteReminder(tempRemind);
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Shown by save when checkDuplicatedTime finds a clash; nothing is saved or sent.
     */
    private void showDuplicatedTimeAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.care_remind_title)
                .setMessage(R.string.duplicated_alert_time)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showEmptyReminderAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.care_remind_title)
                .setMessage(R.string.reminder_empty_weekday)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    /**
     * Shown when the job cannot start or finishes with an exception. Its OK button dismisses
     * progressDialog, which save has created by then.
     */
    private void showFailToUpdateCareRemindersAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.care_remind_title))
                .setMessage(R.string.fail_to_update_care_remind_warning)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * After the base class handles the sync cancel, the save progress dialog is closed as well.
     */
    @Override
    public void cancelDeviceSync() {
        super.cancelDeviceSync();
        progressDialog.dismiss();
    }

    /**
     * Back is routed through the cancel button, so it also asks before discarding changes.
     */
    @Override
    public void onBackPressed() {
        cancelButton.performClick();
    }

    /**
     * setContentView precedes ButterKnife.bind so the ids exist. inflater is set before initViews
     * because refreshRemindersList inflates rows with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care_remind);
        ButterKnife.bind(this);
        inflater = LayoutInflater.from(this);
        initViews();
        // initViews can set hasChanged through the sedentary switch while restoring its state, so
        // the flag is cleared here and the screen starts unchanged.
        hasChanged = false;
    }

    /**
     * Bluetooth-off and server-synchronizing results end the wait with their own alert, whichever
     * job sent them. Otherwise only this screen's job is handled: with no exception, the queued
     * updates and removals go to DataManager.saveCareRemindersWithLock and the screen closes. With
     * an exception, the failure alert is shown and the progress dialog stays open until its OK.
     */
    @Override
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        super.onEventMainThread(event);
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

        // Events from any other job fall through here without effect.
        if (event.archonBLEJob.equals(updateCareRemindAlertJob)) {
            cancelSyncDevice();
            boolean success = (event.exception == null);
            if (success) {
                DataManager.saveCareRemindersWithLock(needUpdateRemindList, needRemoveRemindList);
                progressDialog.dismiss();
                finish();
            } else {
                showFailToUpdateCareRemindersAlert();
            }
        }
    }

    /**
     * Unregisters from the event bus, pairing with the registration in onResume, so job events
     * arrive only while this screen is resumed. The top progress bar is also reset to 0.
     */
    @Override
    public void onPause() {
        super.onPause();

        topProgressBar.setProgress(0);
        Util.getEventBus().unregister(this);
    }

    /**
     * Registers for job events and records this activity as the application's current one each
     * time it comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);

        RelativeLayout layout = findViewById(R.id.activity_care_remind);
        layout.setBackgroundResource(R.drawable.bg);
    }

    /**
     * Holds the four views of one row in the 12-row list; ButterKnife fills the fields from the
     * row view passed in.
     */
    public class LaiYunCareRemindViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.animal_icon)
        ImageView animal_icon;
        @Bind(R.id.time_name)
        TextView time_name;
        @Bind(R.id.time_value)
        TextView time_value;
        @Bind(R.id.yun_healthy_care_remind_cell_switch)
        Switch careSwitch;

        public LaiYunCareRemindViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Always reports 12 rows. Row i takes its name, time and icon from index i of timeNames,
     * timeValues and images, so each array needs at least 12 entries, and the row's switch edits
     * laiYunReminders at the same index.
     */
    public class LaiYunCareremindersAdapter extends RecyclerView.Adapter<LaiYunCareRemindViewHolder> {
        LayoutInflater inflater;
        public int[] images = {
                R.drawable.icon_1_rat,
                R.drawable.icon_2_ox,
                R.drawable.icon_3_tiger,
                R.drawable.icon_4_rabbit,
                R.drawable.icon_5_dragon,
                R.drawable.icon_6_snake,
                R.drawable.icon_7_horse,
                R.drawable.icon_8_goat,
                R.drawable.icon_9_monkey,
                R.drawable.icon_10_chicken,
                R.drawable.icon_11_dog,
                R.drawable.icon_12_pig,
        };

        final String[] timeNames = ArchonApplication.getInstance().getResources().getStringArray(R.array.lai_yun_time_name_list);

        public LaiYunCareremindersAdapter() {
            this.inflater = LayoutInflater.from(CareRemindActivity.this);
        }

        @Override
        public int getItemCount() {
            return 12;
        }

        @Override
        public void onBindViewHolder(final LaiYunCareRemindViewHolder holder, int position) {
            holder.time_name.setText(timeNames[position]);
            holder.time_value.setText(timeValues[position]);
            holder.animal_icon.setImageResource(images[position]);

            // A row with no matching reminder in laiYunReminders shows its switch on.
            if (position < laiYunReminders.size()) {
                CareRemind reminder = laiYunReminders.get(position);
                holder.careSwitch.setChecked(reminder.isEnabled == 1);
            } else {
                holder.careSwitch.setChecked(true);
            }

            // Reads the holder's adapter position at toggle time instead of the bound position,
            // since holders are reused for other rows; that position must be within
            // laiYunReminders. The toggle queues the reminder but does not set hasChanged.
            holder.careSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int index = holder.getAdapterPosition();
                    CareRemind remind = laiYunReminders.get(index);
                    remind.isEnabled = isChecked ? 1 : 0;

                    addToUpdateList(remind);
                }
            });
        }

        /**
         * Rows are inflated with attachToRoot false, since RecyclerView attaches them itself.
         */
        @Override
        public LaiYunCareRemindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = inflater.inflate(R.layout.lai_yun_care_remind_cell, parent, false);
            return new LaiYunCareRemindViewHolder(cell);
        }
    }
}
