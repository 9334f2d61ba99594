/*
 * Connects the view fields of CareRemindActivity to the views of its inflated layout, and later
 * releases them. bind looks up each resource id in source through the Finder, casts the view it
 * finds to the declared type of the matching field, and stores it on target. unbind sets the same
 * fields back to null. CareRemindActivity reaches this code through ButterKnife.bind(this) in
 * onCreate, after setContentView, so every id listed here must already exist in
 * activity_care_remind by then. The quoted strings are not used for lookup; they only describe the
 * field in the error the Finder raises when a view is missing or has the wrong type.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

/**
 * T is bounded by CareRemindActivity, so target can be the activity or any subclass, and the
 * binder assigns the activity's package-private fields directly. Both methods handle the same 43
 * fields in the same order.
 */
public class CareRemindActivity$$ViewBinder<T extends CareRemindActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Binding is strictly sequential. findRequiredView throws an IllegalStateException when source
   * has no view with the id, and castView throws one when the view is not of the field's type. A
   * failing id therefore stops the method with the earlier fields already set and the later ones
   * untouched. The activity dereferences these fields without null checks, so a missing view
   * surfaces here rather than at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch reference is reused for every lookup; only the cast result is kept on target.
    View view;
    // The twelve row containers, one per reminder kind. refreshRemindersList and the add handlers
    // insert care_remind_cell rows into them. Each is cast to LinearLayout, the declared type of
    // its field.
    view = finder.findRequiredView(source, R.id.care_remind_sport_box, "field 'sportBox'");
    target.sportBox = finder.castView(view, R.id.care_remind_sport_box, "field 'sportBox'");
    view = finder.findRequiredView(source, R.id.care_remind_sleep_box, "field 'sleepBox'");
    target.sleepBox = finder.castView(view, R.id.care_remind_sleep_box, "field 'sleepBox'");
    view = finder.findRequiredView(source, R.id.care_remind_event_box, "field 'eventBox'");
    target.eventBox = finder.castView(view, R.id.care_remind_event_box, "field 'eventBox'");
    view = finder.findRequiredView(source, R.id.care_remind_diet_box, "field 'dietBox'");
    target.dietBox = finder.castView(view, R.id.care_remind_diet_box, "field 'dietBox'");
    view = finder.findRequiredView(source, R.id.care_remind_drink_box, "field 'drinkBox'");
    target.drinkBox = finder.castView(view, R.id.care_remind_drink_box, "field 'drinkBox'");
    view = finder.findRequiredView(source, R.id.care_remind_medicine_box, "field 'medicineBox'");
    target.medicineBox = finder.castView(view, R.id.care_remind_medicine_box, "field 'medicineBox'");
    view = finder.findRequiredView(source, R.id.care_remind_toilet_box, "field 'toiletBox'");
    target.toiletBox = finder.castView(view, R.id.care_remind_toilet_box, "field 'toiletBox'");
    view = finder.findRequiredView(source, R.id.care_remind_pour_box, "field 'pourBox'");
    target.pourBox = finder.castView(view, R.id.care_remind_pour_box, "field 'pourBox'");
    view = finder.findRequiredView(source, R.id.care_remind_sleep2_box, "field 'sleep2Box'");
    target.sleep2Box = finder.castView(view, R.id.care_remind_sleep2_box, "field 'sleep2Box'");
    view = finder.findRequiredView(source, R.id.care_remind_yoga_box, "field 'yogaBox'");
    target.yogaBox = finder.castView(view, R.id.care_remind_yoga_box, "field 'yogaBox'");
    view = finder.findRequiredView(source, R.id.care_remind_muse_box, "field 'museBox'");
    target.museBox = finder.castView(view, R.id.care_remind_muse_box, "field 'museBox'");
    view = finder.findRequiredView(source, R.id.care_remind_care_box, "field 'careBox'");
    target.careBox = finder.castView(view, R.id.care_remind_care_box, "field 'careBox'");
    // The twelve add bars, each cast to PercentRelativeLayout. A layout that declared a different
    // widget under one of these ids would fail here in castView rather than on the first click.
    view = finder.findRequiredView(source, R.id.care_remind_sport_add_bar, "field 'sportAddButton'");
    target.sportAddButton = finder.castView(view, R.id.care_remind_sport_add_bar, "field 'sportAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_sleep_add_bar, "field 'sleepAddButton'");
    target.sleepAddButton = finder.castView(view, R.id.care_remind_sleep_add_bar, "field 'sleepAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_event_add_bar, "field 'eventAddButton'");
    target.eventAddButton = finder.castView(view, R.id.care_remind_event_add_bar, "field 'eventAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_diet_add_bar, "field 'dietAddButton'");
    target.dietAddButton = finder.castView(view, R.id.care_remind_diet_add_bar, "field 'dietAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_drink_add_bar, "field 'drinkAddButton'");
    target.drinkAddButton = finder.castView(view, R.id.care_remind_drink_add_bar, "field 'drinkAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_medicine_add_bar, "field 'medicineAddButton'");
    target.medicineAddButton = finder.castView(view, R.id.care_remind_medicine_add_bar, "field 'medicineAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_toilet_add_bar, "field 'toiletAddButton'");
    target.toiletAddButton = finder.castView(view, R.id.care_remind_toilet_add_bar, "field 'toiletAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_pour_add_bar, "field 'pourAddButton'");
    target.pourAddButton = finder.castView(view, R.id.care_remind_pour_add_bar, "field 'pourAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_sleep2_add_bar, "field 'sleep2AddButton'");
    target.sleep2AddButton = finder.castView(view, R.id.care_remind_sleep2_add_bar, "field 'sleep2AddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_yoga_add_bar, "field 'yogaAddButton'");
    target.yogaAddButton = finder.castView(view, R.id.care_remind_yoga_add_bar, "field 'yogaAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_muse_add_bar, "field 'museAddButton'");
    target.museAddButton = finder.castView(view, R.id.care_remind_muse_add_bar, "field 'museAddButton'");
    view = finder.findRequiredView(source, R.id.care_remind_care_add_bar, "field 'careAddButton'");
    target.careAddButton = finder.castView(view, R.id.care_remind_care_add_bar, "field 'careAddButton'");
    // A RecyclerView that initViews always hides; refreshRemindersList is the only code that gives
    // it a layout manager.
    view = finder.findRequiredView(source, R.id.yun_healthy_care_remind_list, "field 'yunHealthyCareRemindList'");
    target.yunHealthyCareRemindList = finder.castView(view, R.id.yun_healthy_care_remind_list, "field 'yunHealthyCareRemindList'");
    // The drinking and medicine section blocks. initViews sets their visibility from
    // supportDrinkWaterReminder and supportMedicineReminder.
    view = finder.findRequiredView(source, R.id.care_remind_drink_block, "field 'careRemindDrinkBlock'");
    target.careRemindDrinkBlock = finder.castView(view, R.id.care_remind_drink_block, "field 'careRemindDrinkBlock'");
    view = finder.findRequiredView(source, R.id.care_remind_medicine_block, "field 'careRemindMedicineBlock'");
    target.careRemindMedicineBlock = finder.castView(view, R.id.care_remind_medicine_block, "field 'careRemindMedicineBlock'");
    // The sedentary switch and arrow. initViews shows exactly one of them: the arrow for device
    // types 8 and 9, the switch otherwise.
    view = finder.findRequiredView(source, R.id.care_remind_sedentary_switch, "field 'careRemindSedentarySwitch'");
    target.careRemindSedentarySwitch = finder.castView(view, R.id.care_remind_sedentary_switch, "field 'careRemindSedentarySwitch'");
    view = finder.findRequiredView(source, R.id.care_remind_sedentary_arrow, "field 'careRemindSedentaryArrow'");
    target.careRemindSedentaryArrow = finder.castView(view, R.id.care_remind_sedentary_arrow, "field 'careRemindSedentaryArrow'");
    view = finder.findRequiredView(source, R.id.care_remind_sedentary_block, "field 'careRemindSedentaryBlock'");
    target.careRemindSedentaryBlock = finder.castView(view, R.id.care_remind_sedentary_block, "field 'careRemindSedentaryBlock'");
    view = finder.findRequiredView(source, R.id.care_remind_sport_block, "field 'careRemindSportBlock'");
    target.careRemindSportBlock = finder.castView(view, R.id.care_remind_sport_block, "field 'careRemindSportBlock'");
    view = finder.findRequiredView(source, R.id.care_remind_sleep_block, "field 'careRemindSleepBlock'");
    target.careRemindSleepBlock = finder.castView(view, R.id.care_remind_sleep_block, "field 'careRemindSleepBlock'");
    // The title and icon of the event section; initViews replaces both when the device type is 9.
    view = finder.findRequiredView(source, R.id.care_remind_event_title, "field 'reminderTitleTv'");
    target.reminderTitleTv = finder.castView(view, R.id.care_remind_event_title, "field 'reminderTitleTv'");
    view = finder.findRequiredView(source, R.id.care_remind_event_icon, "field 'reminderIcon'");
    target.reminderIcon = finder.castView(view, R.id.care_remind_event_icon, "field 'reminderIcon'");
    // The ScrollView that initViews makes visible. Unlike the LinearLayout blocks it is cast to
    // ScrollView, so its id must name that widget.
    view = finder.findRequiredView(source, R.id.archon_care_remind_list, "field 'archonCareRemindList'");
    target.archonCareRemindList = finder.castView(view, R.id.archon_care_remind_list, "field 'archonCareRemindList'");
    // The blocks for the six newer reminder kinds. initViews shows or hides all six together,
    // according to supportNewCareRemind.
    view = finder.findRequiredView(source, R.id.care_remind_toilet_block, "field 'careRemindToiletBlock'");
    target.careRemindToiletBlock = finder.castView(view, R.id.care_remind_toilet_block, "field 'careRemindToiletBlock'");
    view = finder.findRequiredView(source, R.id.care_remind_pour_block, "field 'careRemindPourBlock'");
    target.careRemindPourBlock = finder.castView(view, R.id.care_remind_pour_block, "field 'careRemindPourBlock'");
    view = finder.findRequiredView(source, R.id.care_remind_sleep2_block, "field 'careRemindSleep2Block'");
    target.careRemindSleep2Block = finder.castView(view, R.id.care_remind_sleep2_block, "field 'careRemindSleep2Block'");
    view = finder.findRequiredView(source, R.id.care_remind_yoga_block, "field 'careRemindYogaBlock'");
    target.careRemindYogaBlock = finder.castView(view, R.id.care_remind_yoga_block, "field 'careRemindYogaBlock'");
    view = finder.findRequiredView(source, R.id.care_remind_muse_block, "field 'careRemindMuseBlock'");
    target.careRemindMuseBlock = finder.castView(view, R.id.care_remind_muse_block, "field 'careRemindMuseBlock'");
    view = finder.findRequiredView(source, R.id.care_remind_care_block, "field 'careRemindCareBlock'");
    target.careRemindCareBlock = finder.castView(view, R.id.care_remind_care_block, "field 'careRemindCareBlock'");
    // Save and cancel are cast to TextView, so any text view in the layout satisfies the cast; the
    // activity attaches their click handlers itself.
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton'");
    target.saveButton = finder.castView(view, R.id.save_button, "field 'saveButton'");
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
  }

  /**
   * Clears every field bound above so the activity no longer references the layout's views. It
   * removes no listeners and changes no view, and activity code that reads one of these fields
   * afterwards gets null.
   */
  @Override public void unbind(T target) {
    target.sportBox = null;
    target.sleepBox = null;
    target.eventBox = null;
    target.dietBox = null;
    target.drinkBox = null;
    target.medicineBox = null;
    target.toiletBox = null;
    target.pourBox = null;
    target.sleep2Box = null;
    target.yogaBox = null;
    target.museBox = null;
    target.careBox = null;
    target.sportAddButton = null;
    target.sleepAddButton = null;
    target.eventAddButton = null;
    target.dietAddButton = null;
    target.drinkAddButton = null;
    target.medicineAddButton = null;
    target.toiletAddButton = null;
    target.pourAddButton = null;
    target.sleep2AddButton = null;
    target.yogaAddButton = null;
    target.museAddButton = null;
    target.careAddButton = null;
    target.yunHealthyCareRemindList = null;
    target.careRemindDrinkBlock = null;
    target.careRemindMedicineBlock = null;
    target.careRemindSedentarySwitch = null;
    target.careRemindSedentaryArrow = null;
    target.careRemindSedentaryBlock = null;
    target.careRemindSportBlock = null;
    target.careRemindSleepBlock = null;
    target.reminderTitleTv = null;
    target.reminderIcon = null;
    target.archonCareRemindList = null;
    target.careRemindToiletBlock = null;
    target.careRemindPourBlock = null;
    target.careRemindSleep2Block = null;
    target.careRemindYogaBlock = null;
    target.careRemindMuseBlock = null;
    target.careRemindCareBlock = null;
    target.saveButton = null;
    target.cancelButton = null;
  }
}
