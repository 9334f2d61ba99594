/*
 * Looks up each widget of the activity fragment's layout by its resource id through ButterKnife's
 * Finder, stores it in the matching field of the target fragment, and clears those fields again in
 * unbind. bind and unbind cover the same twenty-seven fields, so a field added to one must be
 * added to the other. bind has to run once the views holding these ids exist and before the
 * fragment reads any of the fields; after unbind every one of them is null. Every lookup is
 * required, so a layout without one of these ids stops binding with an error instead of leaving
 * that field null.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

/**
 * The bound on T lets one binder serve ActivityFragment or any subclass; the fields are assigned
 * directly from this package, so they cannot be private.
 */
public class ActivityFragment$$ViewBinder<T extends hk.com.drasalin.fragment.ActivityFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches, and the Finder decides how an id is resolved against
   * it. The quoted string in each call names the field only for the error message raised when the
   * id is absent or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup; each found view is held only until it is cast and
    // stored.
    View view;
    // findRequiredView throws when the id is not found in source, so a failure at any lookup stops
    // bind and leaves the fields after it unassigned by this call.
    view = finder.findRequiredView(source, R.id.top_part_view_pager, "field 'viewPager'");
    // castView casts to the declared type of the field being assigned, so a layout element of
    // another class fails here rather than at first use.
    target.viewPager = finder.castView(view, R.id.top_part_view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.activity_date_selector, "field 'dateSelector'");
    target.dateSelector = finder.castView(view, R.id.activity_date_selector, "field 'dateSelector'");
    view = finder.findRequiredView(source, R.id.previous_day_button, "field 'previousDayButton'");
    target.previousDayButton = finder.castView(view, R.id.previous_day_button, "field 'previousDayButton'");
    view = finder.findRequiredView(source, R.id.latter_day_button, "field 'latterDayButton'");
    target.latterDayButton = finder.castView(view, R.id.latter_day_button, "field 'latterDayButton'");
    view = finder.findRequiredView(source, R.id.activity_complete_percent_label, "field 'completePercentLabel'");
    target.completePercentLabel = finder.castView(view, R.id.activity_complete_percent_label, "field 'completePercentLabel'");
    view = finder.findRequiredView(source, R.id.activity_share_button, "field 'shareButton'");
    target.shareButton = finder.castView(view, R.id.activity_share_button, "field 'shareButton'");
    view = finder.findRequiredView(source, R.id.activity_quick_sync_button, "field 'quickSyncButton'");
    target.quickSyncButton = finder.castView(view, R.id.activity_quick_sync_button, "field 'quickSyncButton'");
    // From here on several ids differ from their field names (activity_pair_button to
    // deviceButton, activity_chart_view to barChartView, sleep_chart_box to
    // horizontalSleepScrollView, btn_measure to realTimeHrmButton); only these calls define that
    // mapping.
    view = finder.findRequiredView(source, R.id.activity_pair_button, "field 'deviceButton'");
    target.deviceButton = finder.castView(view, R.id.activity_pair_button, "field 'deviceButton'");
    view = finder.findRequiredView(source, R.id.heartrate_container, "field 'heartrateContainer'");
    target.heartrateContainer = finder.castView(view, R.id.heartrate_container, "field 'heartrateContainer'");
    view = finder.findRequiredView(source, R.id.heartrate_textview, "field 'heartrateTextView'");
    target.heartrateTextView = finder.castView(view, R.id.heartrate_textview, "field 'heartrateTextView'");
    view = finder.findRequiredView(source, R.id.heartrate_backgroundview, "field 'heartrateBackgroundView'");
    target.heartrateBackgroundView = finder.castView(view, R.id.heartrate_backgroundview, "field 'heartrateBackgroundView'");
    view = finder.findRequiredView(source, R.id.dashboard_pager, "field 'dashboardPager'");
    target.dashboardPager = finder.castView(view, R.id.dashboard_pager, "field 'dashboardPager'");
    view = finder.findRequiredView(source, R.id.dashboard_page_indicator_view, "field 'dashboardPageIndicatorView'");
    target.dashboardPageIndicatorView = finder.castView(view, R.id.dashboard_page_indicator_view, "field 'dashboardPageIndicatorView'");
    view = finder.findRequiredView(source, R.id.chart_top_icon, "field 'chartTopIcon'");
    target.chartTopIcon = finder.castView(view, R.id.chart_top_icon, "field 'chartTopIcon'");
    view = finder.findRequiredView(source, R.id.heartrate_icon, "field 'heartrateIcon'");
    target.heartrateIcon = finder.castView(view, R.id.heartrate_icon, "field 'heartrateIcon'");
    view = finder.findRequiredView(source, R.id.activity_chart_view, "field 'barChartView'");
    target.barChartView = finder.castView(view, R.id.activity_chart_view, "field 'barChartView'");
    view = finder.findRequiredView(source, R.id.sleep_chart_box, "field 'horizontalSleepScrollView'");
    target.horizontalSleepScrollView = finder.castView(view, R.id.sleep_chart_box, "field 'horizontalSleepScrollView'");
    view = finder.findRequiredView(source, R.id.sleep_chart_labels_box, "field 'sleepChartLabelsBox'");
    target.sleepChartLabelsBox = finder.castView(view, R.id.sleep_chart_labels_box, "field 'sleepChartLabelsBox'");
    view = finder.findRequiredView(source, R.id.sleep_chart, "field 'sleepChartView'");
    target.sleepChartView = finder.castView(view, R.id.sleep_chart, "field 'sleepChartView'");
    // The three time circles each come as a label and a circle, bound label first; each lookup
    // stands alone, so the order does not change the result.
    view = finder.findRequiredView(source, R.id.first_time_circle_label, "field 'firstCircleLabel'");
    target.firstCircleLabel = finder.castView(view, R.id.first_time_circle_label, "field 'firstCircleLabel'");
    view = finder.findRequiredView(source, R.id.first_time_circle, "field 'firstTimeCircle'");
    target.firstTimeCircle = finder.castView(view, R.id.first_time_circle, "field 'firstTimeCircle'");
    view = finder.findRequiredView(source, R.id.second_time_circle_label, "field 'secondCircleLabel'");
    target.secondCircleLabel = finder.castView(view, R.id.second_time_circle_label, "field 'secondCircleLabel'");
    view = finder.findRequiredView(source, R.id.second_time_circle, "field 'secondTimeCircle'");
    target.secondTimeCircle = finder.castView(view, R.id.second_time_circle, "field 'secondTimeCircle'");
    view = finder.findRequiredView(source, R.id.third_time_circle_label, "field 'thirdCircleLabel'");
    target.thirdCircleLabel = finder.castView(view, R.id.third_time_circle_label, "field 'thirdCircleLabel'");
    view = finder.findRequiredView(source, R.id.third_time_circle, "field 'thirdTimeCircle'");
    target.thirdTimeCircle = finder.castView(view, R.id.third_time_circle, "field 'thirdTimeCircle'");
    view = finder.findRequiredView(source, R.id.heartrate_view, "field 'heartrateView'");
    target.heartrateView = finder.castView(view, R.id.heartrate_view, "field 'heartrateView'");
    view = finder.findRequiredView(source, R.id.btn_measure, "field 'realTimeHrmButton'");
    target.realTimeHrmButton = finder.castView(view, R.id.btn_measure, "field 'realTimeHrmButton'");
  }

  /**
   * Drops the fragment's reference to each view that bind set, without touching the views
   * themselves; reading any of these fields afterwards gives null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.dateSelector = null;
    target.previousDayButton = null;
    target.latterDayButton = null;
    target.completePercentLabel = null;
    target.shareButton = null;
    target.quickSyncButton = null;
    target.deviceButton = null;
    target.heartrateContainer = null;
    target.heartrateTextView = null;
    target.heartrateBackgroundView = null;
    target.dashboardPager = null;
    target.dashboardPageIndicatorView = null;
    target.chartTopIcon = null;
    target.heartrateIcon = null;
    target.barChartView = null;
    target.horizontalSleepScrollView = null;
    target.sleepChartLabelsBox = null;
    target.sleepChartView = null;
    target.firstCircleLabel = null;
    target.firstTimeCircle = null;
    target.secondCircleLabel = null;
    target.secondTimeCircle = null;
    target.thirdCircleLabel = null;
    target.thirdTimeCircle = null;
    target.heartrateView = null;
    target.realTimeHrmButton = null;
  }
}
