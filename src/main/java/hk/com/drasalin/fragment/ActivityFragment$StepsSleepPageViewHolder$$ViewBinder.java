/*
 * Fills the view holder of the steps and sleep page with three icon and value pairs plus a next
 * arrow, each found by a required id and cast to its field's type, and nulls them again in unbind.
 * A missing id or a view of the wrong class makes bind throw at that field, so the page layout
 * must supply all seven.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

/**
 * T may be the holder class or a subclass; the fields are set directly from this package, so they
 * cannot be private.
 */
public class ActivityFragment$StepsSleepPageViewHolder$$ViewBinder<T extends hk.com.drasalin.fragment.ActivityFragment.StepsSleepPageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Pairs are bound first, second, third, each icon before its value; the digit in
    // dashboardIcon1 to dashboardIcon3 and dashboardValue1 to dashboardValue3 follows the first,
    // second and third ids.
    view = finder.findRequiredView(source, R.id.dashboard_first_icon, "field 'dashboardIcon1'");
    target.dashboardIcon1 = finder.castView(view, R.id.dashboard_first_icon, "field 'dashboardIcon1'");
    view = finder.findRequiredView(source, R.id.dashboard_first_value, "field 'dashboardValue1'");
    target.dashboardValue1 = finder.castView(view, R.id.dashboard_first_value, "field 'dashboardValue1'");
    view = finder.findRequiredView(source, R.id.dashboard_second_icon, "field 'dashboardIcon2'");
    target.dashboardIcon2 = finder.castView(view, R.id.dashboard_second_icon, "field 'dashboardIcon2'");
    view = finder.findRequiredView(source, R.id.dashboard_second_value, "field 'dashboardValue2'");
    target.dashboardValue2 = finder.castView(view, R.id.dashboard_second_value, "field 'dashboardValue2'");
    view = finder.findRequiredView(source, R.id.dashboard_third_icon, "field 'dashboardIcon3'");
    target.dashboardIcon3 = finder.castView(view, R.id.dashboard_third_icon, "field 'dashboardIcon3'");
    view = finder.findRequiredView(source, R.id.dashboard_third_value, "field 'dashboardValue3'");
    target.dashboardValue3 = finder.castView(view, R.id.dashboard_third_value, "field 'dashboardValue3'");
    view = finder.findRequiredView(source, R.id.arrow_next, "field 'arrowNext'");
    target.arrowNext = finder.castView(view, R.id.arrow_next, "field 'arrowNext'");
  }

  /**
   * Clears all seven fields; reading one of them before the next bind gives null.
   */
  @Override public void unbind(T target) {
    target.dashboardIcon1 = null;
    target.dashboardValue1 = null;
    target.dashboardIcon2 = null;
    target.dashboardValue2 = null;
    target.dashboardIcon3 = null;
    target.dashboardValue3 = null;
    target.arrowNext = null;
  }
}
