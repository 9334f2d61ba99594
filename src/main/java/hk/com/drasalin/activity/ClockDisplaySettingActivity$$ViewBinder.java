/*
 * Wires the clock display settings screen to its layout. bind looks up the option list, the save
 * button and the cancel button by resource id in the given source, casts each to its field's type
 * and assigns it onto the activity. unbind sets the same three fields back to null so the activity
 * stops referencing those views.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ClockDisplaySettingActivity$$ViewBinder<T extends hk.com.drasalin.activity.ClockDisplaySettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the label the Finder reports if this id is not found in the layout.
    view = finder.findRequiredView(source, R.id.clock_display_option_list, "field 'clockDisplayOptionRecyclerView'");
    target.clockDisplayOptionRecyclerView = finder.castView(view, R.id.clock_display_option_list, "field 'clockDisplayOptionRecyclerView'");
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton'");
    target.saveButton = finder.castView(view, R.id.save_button, "field 'saveButton'");
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
  }

  @Override
  public void unbind(T target) {
    target.clockDisplayOptionRecyclerView = null;
    target.saveButton = null;
    target.cancelButton = null;
  }
}
