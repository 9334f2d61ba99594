/*
 * Wires the views of the personal-info screen into the fields of a PersonInfoActivity instance and
 * later releases them. bind looks up sixteen views by id in the given source, checks their type
 * and stores them in the activity's package-visible fields. unbind sets the same sixteen fields
 * back to null. bind must run after the activity's layout is set, or every lookup fails, and the
 * activity's handlers can only use these fields between bind and unbind.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

/**
 * Typed on the activity class or a subclass, so the same binder fills the inherited fields of
 * either.
 */
public class PersonInfoActivity$$ViewBinder<T extends hk.com.drasalin.activity.PersonInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: findRequiredView fails when the id is absent from source, and the
   * quoted field name goes into that error so a missing view can be traced to its field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The seven row containers are cast to RelativeLayout; the activity attaches a click listener
    // to each one to open the matching editor dialog.
    target.genderBox = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.gender_box, "field 'genderBox'"), R.id.gender_box, "field 'genderBox'");
    target.birthdayBox = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.birthday_box, "field 'birthdayBox'"), R.id.birthday_box, "field 'birthdayBox'");
    target.heightBox = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.height_box, "field 'heightBox'"), R.id.height_box, "field 'heightBox'");
    target.weightBox = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.weight_box, "field 'weightBox'"), R.id.weight_box, "field 'weightBox'");
    target.strengthTypeBox = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.strength_type_box, "field 'strengthTypeBox'"), R.id.strength_type_box, "field 'strengthTypeBox'");
    target.sleepGoalBox = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.sleep_goal_box, "field 'sleepGoalBox'"), R.id.sleep_goal_box, "field 'sleepGoalBox'");
    target.stepsGoalBox = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.steps_goal_box, "field 'stepsGoalBox'"), R.id.steps_goal_box, "field 'stepsGoalBox'");
    // The value labels and the two buttons are cast to TextView; a view of another type under one
    // of these ids makes castView fail instead of storing a mistyped reference.
    target.genderLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gender_value, "field 'genderLabel'"), R.id.gender_value, "field 'genderLabel'");
    target.birthdayLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.birthday_value, "field 'birthdayLabel'"), R.id.birthday_value, "field 'birthdayLabel'");
    target.heightLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.height_value, "field 'heightLabel'"), R.id.height_value, "field 'heightLabel'");
    target.weightLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.weight_value, "field 'weightLabel'"), R.id.weight_value, "field 'weightLabel'");
    target.strengthTypeLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.strength_type_value, "field 'strengthTypeLabel'"), R.id.strength_type_value, "field 'strengthTypeLabel'");
    target.sleepGoalLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.sleep_goal_value, "field 'sleepGoalLabel'"), R.id.sleep_goal_value, "field 'sleepGoalLabel'");
    target.stepsGoalValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.steps_goal_value, "field 'stepsGoalValue'"), R.id.steps_goal_value, "field 'stepsGoalValue'");
    target.saveButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.save_button, "field 'saveButton'"), R.id.save_button, "field 'saveButton'");
    target.cancelButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'"), R.id.cancel_button, "field 'cancelButton'");
  }

  /**
   * Clearing every reference releases the views once the screen is torn down; any handler that
   * touches these fields after this call sees null.
   */
  @Override public void unbind(T target) {
    target.genderBox = null;
    target.birthdayBox = null;
    target.heightBox = null;
    target.weightBox = null;
    target.strengthTypeBox = null;
    target.sleepGoalBox = null;
    target.stepsGoalBox = null;
    target.genderLabel = null;
    target.birthdayLabel = null;
    target.heightLabel = null;
    target.weightLabel = null;
    target.strengthTypeLabel = null;
    target.sleepGoalLabel = null;
    target.stepsGoalValue = null;
    target.saveButton = null;
    target.cancelButton = null;
  }
}
