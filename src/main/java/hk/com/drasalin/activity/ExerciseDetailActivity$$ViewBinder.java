/*
 * Binds the exercise detail layout's views into ExerciseDetailActivity's fields and attaches click
 * handlers to the speed and heart-rate buttons. bind looks up each id in source through the
 * ButterKnife Finder, casts the view to the field's type and stores it on the target. unbind sets
 * the same fields back to null. bind must run before the activity touches any of these fields,
 * because they are null until then.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

/**
 * The type parameter lets the binder accept the activity or a subclass of it. The fields are
 * written directly from this class, so in the activity they must stay non-private.
 */
public class ExerciseDetailActivity$$ViewBinder<T extends hk.com.drasalin.activity.ExerciseDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step looks up one id in source, then casts the view and stores it. The quoted description
   * names the field, and the method where there is one, in any error the Finder raises.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the description when the id is absent from the layout. Binding
    // then stops at that point, and the fields after it stay null.
    view = finder.findRequiredView(source, R.id.bicycle_rope_chart_view, "field 'exerciseChartView'");
    // castView casts to the field's declared type. A view of another class fails with this
    // description rather than with a bare ClassCastException.
    target.exerciseChartView = finder.castView(view, R.id.bicycle_rope_chart_view, "field 'exerciseChartView'");
    view = finder.findRequiredView(source, R.id.history_detail_horizontal_pager, "field 'detailInfoViewPager'");
    target.detailInfoViewPager = finder.castView(view, R.id.history_detail_horizontal_pager, "field 'detailInfoViewPager'");
    view = finder.findRequiredView(source, R.id.data_type_choose_box, "field 'bicycleChartDataTypeBox'");
    target.bicycleChartDataTypeBox = finder.castView(view, R.id.data_type_choose_box, "field 'bicycleChartDataTypeBox'");
    view = finder.findRequiredView(source, R.id.bicycle_first_value, "field 'bicycleAltitudeOption'");
    target.bicycleAltitudeOption = finder.castView(view, R.id.bicycle_first_value, "field 'bicycleAltitudeOption'");
    view = finder.findRequiredView(source, R.id.bicycle_second_value, "field 'bicycleSpeedOption'");
    target.bicycleSpeedOption = finder.castView(view, R.id.bicycle_second_value, "field 'bicycleSpeedOption'");
    view = finder.findRequiredView(source, R.id.bicycle_third_value, "field 'bicycleCadenceOption'");
    target.bicycleCadenceOption = finder.castView(view, R.id.bicycle_third_value, "field 'bicycleCadenceOption'");
    view = finder.findRequiredView(source, R.id.detail_duration_btn, "field 'durationPresentationButton'");
    target.durationPresentationButton = finder.castView(view, R.id.detail_duration_btn, "field 'durationPresentationButton'");
    view = finder.findRequiredView(source, R.id.detail_distance_btn, "field 'distancePresentationButton'");
    target.distancePresentationButton = finder.castView(view, R.id.detail_distance_btn, "field 'distancePresentationButton'");
    view = finder.findRequiredView(source, R.id.bicycle_prezentation_type_box, "field 'bicyclePrezentationTypeBox'");
    target.bicyclePrezentationTypeBox = finder.castView(view, R.id.bicycle_prezentation_type_box, "field 'bicyclePrezentationTypeBox'");
    view = finder.findRequiredView(source, R.id.first_y_axies_icon, "field 'first_y_axies_icon'");
    target.first_y_axies_icon = finder.castView(view, R.id.first_y_axies_icon, "field 'first_y_axies_icon'");
    view = finder.findRequiredView(source, R.id.second_y_axies_icon, "field 'second_y_axies_icon'");
    target.second_y_axies_icon = finder.castView(view, R.id.second_y_axies_icon, "field 'second_y_axies_icon'");
    view = finder.findRequiredView(source, R.id.first_y_axies_unit, "field 'first_y_axies_unit'");
    target.first_y_axies_unit = finder.castView(view, R.id.first_y_axies_unit, "field 'first_y_axies_unit'");
    view = finder.findRequiredView(source, R.id.second_y_axies_unit, "field 'second_y_axies_unit'");
    target.second_y_axies_unit = finder.castView(view, R.id.second_y_axies_unit, "field 'second_y_axies_unit'");
    view = finder.findRequiredView(source, R.id.x_axies_unit, "field 'x_axies_unit'");
    target.x_axies_unit = finder.castView(view, R.id.x_axies_unit, "field 'x_axies_unit'");
    view = finder.findRequiredView(source, R.id.detail_page_indicators, "field 'detailPageIndicators'");
    target.detailPageIndicators = finder.castView(view, R.id.detail_page_indicators, "field 'detailPageIndicators'");
    view = finder.findRequiredView(source, R.id.chart_background_img, "field 'chartBackgroundImg'");
    target.chartBackgroundImg = finder.castView(view, R.id.chart_background_img, "field 'chartBackgroundImg'");
    view = finder.findRequiredView(source, R.id.history_detail_top_title, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.history_detail_top_title, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.map_chart_swicth, "field 'mapChartSwitch'");
    target.mapChartSwitch = finder.castView(view, R.id.map_chart_swicth, "field 'mapChartSwitch'");
    view = finder.findRequiredView(source, R.id.detail_middle_box, "field 'detailMiddleBox'");
    target.detailMiddleBox = finder.castView(view, R.id.detail_middle_box, "field 'detailMiddleBox'");
    view = finder.findRequiredView(source, R.id.bicycle_rope_chart_view_box, "field 'chartViewBox'");
    target.chartViewBox = finder.castView(view, R.id.bicycle_rope_chart_view_box, "field 'chartViewBox'");
    view = finder.findRequiredView(source, R.id.detail_bottom_btn, "field 'detailBottomBtn'");
    target.detailBottomBtn = finder.castView(view, R.id.detail_bottom_btn, "field 'detailBottomBtn'");
    view = finder.findRequiredView(source, R.id.session_share_button, "field 'shareButton'");
    target.shareButton = finder.castView(view, R.id.session_share_button, "field 'shareButton'");
    view = finder.findRequiredView(source, R.id.fat_burn_circle, "field 'fatBurnCircle'");
    target.fatBurnCircle = finder.castView(view, R.id.fat_burn_circle, "field 'fatBurnCircle'");
    view = finder.findRequiredView(source, R.id.cardio_circle, "field 'cardioCircle'");
    target.cardioCircle = finder.castView(view, R.id.cardio_circle, "field 'cardioCircle'");
    view = finder.findRequiredView(source, R.id.anaerobic_circle, "field 'anaerobicCircle'");
    target.anaerobicCircle = finder.castView(view, R.id.anaerobic_circle, "field 'anaerobicCircle'");
    view = finder.findRequiredView(source, R.id.peak_circle, "field 'peakCircle'");
    target.peakCircle = finder.castView(view, R.id.peak_circle, "field 'peakCircle'");
    view = finder.findRequiredView(source, R.id.heart_rate_percent_container, "field 'heartRateCircleContainer'");
    target.heartRateCircleContainer = finder.castView(view, R.id.heart_rate_percent_container, "field 'heartRateCircleContainer'");
    view = finder.findRequiredView(source, R.id.btn_detail_delete, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.btn_detail_delete, "field 'btnDelete'");
    view = finder.findRequiredView(source, R.id.speed_heartrate_container, "field 'speedHeartrateLayout'");
    target.speedHeartrateLayout = finder.castView(view, R.id.speed_heartrate_container, "field 'speedHeartrateLayout'");
    // This description also names the method because the same view receives the click listener set
    // just below.
    view = finder.findRequiredView(source, R.id.speed_button, "field 'speedButton' and method 'onSpeedOrHeartrateButtonClicked'");
    target.speedButton = finder.castView(view, R.id.speed_button, "field 'speedButton'");
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself on the
    // main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the Button parameter the handler expects. target
        // and finder are final so the anonymous listener can capture them.
        target.onSpeedOrHeartrateButtonClicked(finder.<Button>castParam(p0, "doClick", 0, "onSpeedOrHeartrateButtonClicked", 0));
      }
    });
    // No listener is attached to this button here. The activity sets its own in initViews.
    view = finder.findRequiredView(source, R.id.bicycle_heartrate_button, "field 'bicycleHeartRateButton'");
    target.bicycleHeartRateButton = finder.castView(view, R.id.bicycle_heartrate_button, "field 'bicycleHeartRateButton'");
    // Shares onSpeedOrHeartrateButtonClicked with speedButton. The handler tells the two apart by
    // view id.
    view = finder.findRequiredView(source, R.id.heartrate_button, "field 'heartrateButton' and method 'onSpeedOrHeartrateButtonClicked'");
    target.heartrateButton = finder.castView(view, R.id.heartrate_button, "field 'heartrateButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeedOrHeartrateButtonClicked(finder.<Button>castParam(p0, "doClick", 0, "onSpeedOrHeartrateButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.mid_options_container, "field 'midOptionsContainer'");
    target.midOptionsContainer = finder.castView(view, R.id.mid_options_container, "field 'midOptionsContainer'");
  }

  /**
   * Clears each field bound in bind so the activity no longer refers to the views. Click listeners
   * set during bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.exerciseChartView = null;
    target.detailInfoViewPager = null;
    target.bicycleChartDataTypeBox = null;
    target.bicycleAltitudeOption = null;
    target.bicycleSpeedOption = null;
    target.bicycleCadenceOption = null;
    target.durationPresentationButton = null;
    target.distancePresentationButton = null;
    target.bicyclePrezentationTypeBox = null;
    target.first_y_axies_icon = null;
    target.second_y_axies_icon = null;
    target.first_y_axies_unit = null;
    target.second_y_axies_unit = null;
    target.x_axies_unit = null;
    target.detailPageIndicators = null;
    target.chartBackgroundImg = null;
    target.titleBar = null;
    target.mapChartSwitch = null;
    target.detailMiddleBox = null;
    target.chartViewBox = null;
    target.detailBottomBtn = null;
    target.shareButton = null;
    target.fatBurnCircle = null;
    target.cardioCircle = null;
    target.anaerobicCircle = null;
    target.peakCircle = null;
    target.heartRateCircleContainer = null;
    target.btnDelete = null;
    target.speedHeartrateLayout = null;
    target.speedButton = null;
    target.bicycleHeartRateButton = null;
    target.heartrateButton = null;
    target.midOptionsContainer = null;
  }
}
