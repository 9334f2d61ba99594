/*
 * Wires the views of a bike or jog measuring screen into fields of BaseBikeJogMeasureFragment and
 * hooks up its start-session button. bind resolves each id in the source view, casts it to the
 * field's widget type and stores it on the target. Required ids throw if the layout lacks them,
 * while the five heart-rate widgets from heartrate_container to heartrate_icon are optional and
 * may be left null. unbind nulls every field bind set, so the fragment must not touch these views
 * after unbinding until bind runs again.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;
import hk.com.drasalin.view.BikeMeasureBotViewPager;

public class BaseBikeJogMeasureFragment$$ViewBinder<T extends BaseBikeJogMeasureFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * A single view local is reused: each pair of lines looks up an id, then casts it. A cast to the
   * wrong widget type throws with the quoted field name in the message rather than as a bare
   * ClassCastException.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Several stats come as a top_ id and a plain id (elevation, calories, timer). Each goes to
    // its own field, so setting text on one TextView leaves the other unchanged.
    view = finder.findRequiredView(source, R.id.top_tv_biking_distance, "field 'topTvDistance'");
    target.topTvDistance = finder.<TextView>castView(view, R.id.top_tv_biking_distance, "field 'topTvDistance'");
    view = finder.findRequiredView(source, R.id.tv_biking_elevation, "field 'tvElevation'");
    target.tvElevation = finder.<TextView>castView(view, R.id.tv_biking_elevation, "field 'tvElevation'");
    view = finder.findRequiredView(source, R.id.top_tv_biking_elevation, "field 'topTvElevation'");
    target.topTvElevation = finder.<TextView>castView(view, R.id.top_tv_biking_elevation, "field 'topTvElevation'");
    view = finder.findRequiredView(source, R.id.top_tv_biking_kph, "field 'topTvKPH'");
    target.topTvKPH = finder.<TextView>castView(view, R.id.top_tv_biking_kph, "field 'topTvKPH'");
    view = finder.findRequiredView(source, R.id.tv_biking_calories, "field 'tvCalories'");
    target.tvCalories = finder.<TextView>castView(view, R.id.tv_biking_calories, "field 'tvCalories'");
    view = finder.findRequiredView(source, R.id.top_tv_biking_calories, "field 'topTvCalories'");
    target.topTvCalories = finder.<TextView>castView(view, R.id.top_tv_biking_calories, "field 'topTvCalories'");
    view = finder.findRequiredView(source, R.id.top_tv_biking_timer, "field 'topTvTime'");
    target.topTvTime = finder.<TextView>castView(view, R.id.top_tv_biking_timer, "field 'topTvTime'");
    view = finder.findRequiredView(source, R.id.tv_biking_timer, "field 'tvTime'");
    target.tvTime = finder.<TextView>castView(view, R.id.tv_biking_timer, "field 'tvTime'");
    // This id feeds both a field and a click handler, so the description names both. One lookup
    // serves the field cast and the listener.
    view = finder.findRequiredView(source, R.id.btn_start_session, "field 'btnStartSession' and method 'startSessionClicked'");
    target.btnStartSession = finder.<Button>castView(view, R.id.btn_start_session, "field 'btnStartSession'");
    // Debounced like the other generated listeners, so a rapid second tap is ignored. The click
    // goes to startSessionClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // castParam turns the clicked View into the Button that the handler's first parameter
        // expects. It throws with the method names if the view is some other type.
        target.startSessionClicked(finder.<Button>castParam(clickedView, "doClick", 0, "startSessionClicked", 0));
      }
    });
    // Status icons and labels are bound twice, once under plain ids and once under _in_map ids,
    // giving the fragment two separate sets. Both sets must exist in the layout.
    view = finder.findRequiredView(source, R.id.iv_biking_ble, "field 'bleIcon'");
    target.bleIcon = finder.<ImageView>castView(view, R.id.iv_biking_ble, "field 'bleIcon'");
    view = finder.findRequiredView(source, R.id.iv_biking_ble_in_map, "field 'bleIconInMap'");
    target.bleIconInMap = finder.<ImageView>castView(view, R.id.iv_biking_ble_in_map, "field 'bleIconInMap'");
    view = finder.findRequiredView(source, R.id.iv_biking_gps, "field 'ivGPS'");
    target.ivGPS = finder.<ImageView>castView(view, R.id.iv_biking_gps, "field 'ivGPS'");
    view = finder.findRequiredView(source, R.id.iv_biking_gps_in_map, "field 'ivGPSInMap'");
    target.ivGPSInMap = finder.<ImageView>castView(view, R.id.iv_biking_gps_in_map, "field 'ivGPSInMap'");
    view = finder.findRequiredView(source, R.id.iv_biking_direction, "field 'ivDirection'");
    target.ivDirection = finder.<ImageView>castView(view, R.id.iv_biking_direction, "field 'ivDirection'");
    view = finder.findRequiredView(source, R.id.iv_biking_direction_in_map, "field 'ivDirectionInMap'");
    target.ivDirectionInMap = finder.<ImageView>castView(view, R.id.iv_biking_direction_in_map, "field 'ivDirectionInMap'");
    view = finder.findRequiredView(source, R.id.text_biking_battery, "field 'batteryLabel'");
    target.batteryLabel = finder.<TextView>castView(view, R.id.text_biking_battery, "field 'batteryLabel'");
    view = finder.findRequiredView(source, R.id.text_biking_battery_in_map, "field 'batteryLabelInMap'");
    target.batteryLabelInMap = finder.<TextView>castView(view, R.id.text_biking_battery_in_map, "field 'batteryLabelInMap'");
    // Cast to the app's own BikeMeasureBotViewPager, so the widget at bottom_part_view_pager must
    // be that class or a subclass.
    view = finder.findRequiredView(source, R.id.bottom_part_view_pager, "field 'botPager'");
    target.botPager = finder.<BikeMeasureBotViewPager>castView(view, R.id.bottom_part_view_pager, "field 'botPager'");
    // mapAvailableArea comes from the id bottom_part. Field names and ids differ in places here,
    // so trace changes by id.
    view = finder.findRequiredView(source, R.id.bottom_part, "field 'mapAvailableArea'");
    target.mapAvailableArea = finder.<RelativeLayout>castView(view, R.id.bottom_part, "field 'mapAvailableArea'");
    view = finder.findRequiredView(source, R.id.show_map_button, "field 'showMapbutton'");
    target.showMapbutton = finder.<ImageView>castView(view, R.id.show_map_button, "field 'showMapbutton'");
    view = finder.findRequiredView(source, R.id.focus_button, "field 'focusButton'");
    target.focusButton = finder.<ImageView>castView(view, R.id.focus_button, "field 'focusButton'");
    view = finder.findRequiredView(source, R.id.bicycle_measure_bubble_box, "field 'bicycleMeasureBubbleBox'");
    target.bicycleMeasureBubbleBox = finder.<RelativeLayout>castView(view, R.id.bicycle_measure_bubble_box, "field 'bicycleMeasureBubbleBox'");
    view = finder.findRequiredView(source, R.id.bicycle_measure_bubbles_in_map, "field 'bubblesInMap'");
    target.bubblesInMap = finder.<LinearLayout>castView(view, R.id.bicycle_measure_bubbles_in_map, "field 'bubblesInMap'");
    // The weather box, humidity, temperature and icon are all required, so every layout used with
    // this binder must carry them.
    view = finder.findRequiredView(source, R.id.weather_information_box, "field 'weatherInforBox'");
    target.weatherInforBox = finder.<RelativeLayout>castView(view, R.id.weather_information_box, "field 'weatherInforBox'");
    view = finder.findRequiredView(source, R.id.humidity_label, "field 'humidityLabel'");
    target.humidityLabel = finder.<TextView>castView(view, R.id.humidity_label, "field 'humidityLabel'");
    view = finder.findRequiredView(source, R.id.temperature_label, "field 'temperatureLabel'");
    target.temperatureLabel = finder.<TextView>castView(view, R.id.temperature_label, "field 'temperatureLabel'");
    view = finder.findRequiredView(source, R.id.weather_icon, "field 'weatherIcon'");
    target.weatherIcon = finder.<ImageView>castView(view, R.id.weather_icon, "field 'weatherIcon'");
    view = finder.findRequiredView(source, R.id.top_biking_measure_box, "field 'topBikingMeasureBox'");
    target.topBikingMeasureBox = finder.<LinearLayout>castView(view, R.id.top_biking_measure_box, "field 'topBikingMeasureBox'");
    // No cast: originMapArea is typed as a plain View, so any widget at this id is accepted.
    view = finder.findRequiredView(source, R.id.origin_map_area, "field 'originMapArea'");
    target.originMapArea = view;
    view = finder.findRequiredView(source, R.id.bicycle_measure_title, "field 'titleLabel'");
    target.titleLabel = finder.<TextView>castView(view, R.id.bicycle_measure_title, "field 'titleLabel'");
    // The map container id is spelled mesuring_map, and the layout must use that exact id.
    view = finder.findRequiredView(source, R.id.mesuring_map, "field 'mapContainer'");
    target.mapContainer = finder.<FrameLayout>castView(view, R.id.mesuring_map, "field 'mapContainer'");
    // From here, five lookups are optional. With no such view, findOptionalView returns null and
    // castView passes the null through. The field then stays null, and the fragment has to check
    // it before use.
    view = finder.findOptionalView(source, R.id.heartrate_container, null);
    target.heartrateContainer = finder.<RelativeLayout>castView(view, R.id.heartrate_container, "field 'heartrateContainer'");
    view = finder.findOptionalView(source, R.id.heartrate_textview, null);
    target.heartrateTextView = finder.<TextView>castView(view, R.id.heartrate_textview, "field 'heartrateTextView'");
    view = finder.findOptionalView(source, R.id.heartrate_backgroundview, null);
    target.heartrateBackgroundView = finder.<ImageView>castView(view, R.id.heartrate_backgroundview, "field 'heartrateBackgroundView'");
    view = finder.findOptionalView(source, R.id.btn_measure, null);
    target.realTimeHrmButton = finder.<Button>castView(view, R.id.btn_measure, "field 'realTimeHrmButton'");
    view = finder.findOptionalView(source, R.id.heartrate_icon, null);
    target.heartRateIcon = finder.<ImageView>castView(view, R.id.heartrate_icon, "field 'heartRateIcon'");
    // The two chart containers are required again, so a layout without the optional heart-rate
    // widgets still needs these ids.
    view = finder.findRequiredView(source, R.id.heartrate_measure_chart_container, "field 'heartRateChartContainer'");
    target.heartRateChartContainer = finder.<RelativeLayout>castView(view, R.id.heartrate_measure_chart_container, "field 'heartRateChartContainer'");
    view = finder.findRequiredView(source, R.id.heartrate_chart, "field 'hrmChartContainer'");
    target.hrmChartContainer = finder.<RelativeLayout>castView(view, R.id.heartrate_chart, "field 'hrmChartContainer'");
  }

  /**
   * Clears every field set in bind, so the fragment no longer holds these views, while the click
   * listener stays on its view. Any access after this sees null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.topTvDistance = null;
    target.tvElevation = null;
    target.topTvElevation = null;
    target.topTvKPH = null;
    target.tvCalories = null;
    target.topTvCalories = null;
    target.topTvTime = null;
    target.tvTime = null;
    target.btnStartSession = null;
    target.bleIcon = null;
    target.bleIconInMap = null;
    target.ivGPS = null;
    target.ivGPSInMap = null;
    target.ivDirection = null;
    target.ivDirectionInMap = null;
    target.batteryLabel = null;
    target.batteryLabelInMap = null;
    target.botPager = null;
    target.mapAvailableArea = null;
    target.showMapbutton = null;
    target.focusButton = null;
    target.bicycleMeasureBubbleBox = null;
    target.bubblesInMap = null;
    target.weatherInforBox = null;
    target.humidityLabel = null;
    target.temperatureLabel = null;
    target.weatherIcon = null;
    target.topBikingMeasureBox = null;
    target.originMapArea = null;
    target.titleLabel = null;
    target.mapContainer = null;
    // The optional heart-rate fields are nulled as well, whether or not bind found them.
    target.heartrateContainer = null;
    target.heartrateTextView = null;
    target.heartrateBackgroundView = null;
    target.realTimeHrmButton = null;
    target.heartRateIcon = null;
    target.heartRateChartContainer = null;
    target.hrmChartContainer = null;
  }
}
