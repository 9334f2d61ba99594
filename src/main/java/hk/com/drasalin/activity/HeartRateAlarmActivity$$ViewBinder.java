/*
 * Connects the heart rate alarm screen's views to its activity. bind looks up each required view
 * in source through the finder, casts and stores the switch and the two value labels, and attaches
 * listeners that forward the switch toggle and four clicks to the activity's handler methods.
 * unbind clears only the three stored fields and leaves the listeners on the views. The
 * description strings passed to the finder name the field or method being bound, for the message
 * the finder reports when a view is missing or has the wrong type.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class HeartRateAlarmActivity$$ViewBinder<T extends HeartRateAlarmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup of the switch serves two purposes: it is stored as a field and it also gets the
    // checked-change listener.
    view = finder.findRequiredView(source, R.id.heart_rate_alarm_switch, "field 'heartRateSwitch' and method 'onHeartRateAlarmSwitchChanged'");
    target.heartRateSwitch = (Switch) finder.castView(view, R.id.heart_rate_alarm_switch, "field 'heartRateSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The new checked state and the button are ignored. The activity only records that
        // something changed and reads isChecked again when saving.
        target.onHeartRateAlarmSwitchChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.lower_limit_value, "field 'lowerLimitValue'");
    target.lowerLimitValue = (TextView) finder.castView(view, R.id.lower_limit_value, "field 'lowerLimitValue'");
    view = finder.findRequiredView(source, R.id.upper_limit_value, "field 'upperLimitValue'");
    target.upperLimitValue = (TextView) finder.castView(view, R.id.upper_limit_value, "field 'upperLimitValue'");
    // The lower_limit view is only given a click listener and is never stored. The number shown is
    // the separate lower_limit_value label bound above.
    view = finder.findRequiredView(source, R.id.lower_limit, "method 'onLowerLimitClicked'");
    // The debouncing listener drops clicks that arrive in quick succession. A fast double tap
    // therefore opens one limit dialog or starts one save, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onLowerLimitClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.upper_limit, "method 'onUpperLimitClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onUpperLimitClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.save_button, "method 'onSaveButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSaveButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_button, "method 'onCancelButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onCancelButtonClicked();
      }
    });
  }

  /**
   * Only the stored view references are released. The four click targets were never kept as
   * fields, so there is nothing of theirs to clear.
   */
  @Override public void unbind(T target) {
    target.heartRateSwitch = null;
    target.lowerLimitValue = null;
    target.upperLimitValue = null;
  }
}
