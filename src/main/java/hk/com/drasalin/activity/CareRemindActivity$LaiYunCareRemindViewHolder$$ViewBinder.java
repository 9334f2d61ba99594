/*
 * Binds the four child views of one lai_yun_care_remind_cell row to a LaiYunCareRemindViewHolder.
 * bind finds each id in source, casts the view to the field's type and assigns it, throwing
 * IllegalStateException with the quoted field description if an id is missing or of the wrong
 * type. unbind clears the same four fields to null.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class CareRemindActivity$LaiYunCareRemindViewHolder$$ViewBinder<T extends CareRemindActivity.LaiYunCareRemindViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.animal_icon, "field 'animal_icon'");
    target.animal_icon = finder.castView(view, R.id.animal_icon, "field 'animal_icon'");
    view = finder.findRequiredView(source, R.id.time_name, "field 'time_name'");
    target.time_name = finder.castView(view, R.id.time_name, "field 'time_name'");
    view = finder.findRequiredView(source, R.id.time_value, "field 'time_value'");
    target.time_value = finder.castView(view, R.id.time_value, "field 'time_value'");
    view = finder.findRequiredView(source, R.id.yun_healthy_care_remind_cell_switch, "field 'careSwitch'");
    target.careSwitch = finder.castView(view, R.id.yun_healthy_care_remind_cell_switch, "field 'careSwitch'");
  }

  @Override public void unbind(T target) {
    target.animal_icon = null;
    target.time_name = null;
    target.time_value = null;
    target.careSwitch = null;
  }
}
