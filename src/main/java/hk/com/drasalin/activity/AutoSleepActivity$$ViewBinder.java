/*
 * Binds the auto-sleep screen's six view fields by id through the ButterKnife finder, and clears
 * them again. bind looks each view up as required, so a missing id fails with the quoted field
 * name in the message. It then casts the view to the field's declared type. unbind nulls the same
 * six fields so the activity stops holding its views.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class AutoSleepActivity$$ViewBinder<T extends hk.com.drasalin.activity.AutoSleepActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton'");
    target.saveButton = finder.castView(view, R.id.save_button, "field 'saveButton'");
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
    view = finder.findRequiredView(source, R.id.auto_start_sleep_value, "field 'autoStartSleepValue'");
    target.autoStartSleepValue = finder.castView(view, R.id.auto_start_sleep_value, "field 'autoStartSleepValue'");
    // The description string repeats the target field's name exactly as declared, so an error
    // points at that field.
    view = finder.findRequiredView(source, R.id.auto_end_sleep_value, "field 'autonEndSleepValue'");
    target.autonEndSleepValue = finder.castView(view, R.id.auto_end_sleep_value, "field 'autonEndSleepValue'");
    view = finder.findRequiredView(source, R.id.auto_end_sleep_box, "field 'autoEndSleepBox'");
    target.autoEndSleepBox = finder.castView(view, R.id.auto_end_sleep_box, "field 'autoEndSleepBox'");
    view = finder.findRequiredView(source, R.id.auto_start_sleep_box, "field 'autoStartSleepBox'");
    target.autoStartSleepBox = finder.castView(view, R.id.auto_start_sleep_box, "field 'autoStartSleepBox'");
  }

  /**
   * Only the field references are cleared; no listeners are attached here, so there is nothing
   * else to undo.
   */
  @Override public void unbind(T target) {
    target.saveButton = null;
    target.cancelButton = null;
    target.autoStartSleepValue = null;
    target.autonEndSleepValue = null;
    target.autoEndSleepBox = null;
    target.autoStartSleepBox = null;
  }
}
