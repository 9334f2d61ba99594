/*
 * Binds the jogging screen's views onto the fragment's fields and wires both track-distance
 * setting buttons to the fragment's click handlers. unbind clears the same fields. The parent
 * binder runs first in both directions. bind must complete before the fragment touches any of
 * these fields, and after unbind they are null again. Every lookup goes through findRequiredView,
 * so a layout missing one of these ids fails during bind instead of leaving a null field behind.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class JoggingMeasureFragment$$ViewBinder<T extends JoggingMeasureFragment> extends BaseBikeJogMeasureFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder binds its own views first, so inherited fields are ready before the
    // jogging-specific ones are filled.
    super.bind(finder, target, source);
    target.joggingDistanceLabel = finder.castView(finder.findRequiredView(source, R.id.jogging_distance_tv, "field 'joggingDistanceLabel'"), R.id.jogging_distance_tv, "field 'joggingDistanceLabel'");
    target.joggingDistanceUnitLabel = finder.castView(finder.findRequiredView(source, R.id.jogging_distance_unit_tv, "field 'joggingDistanceUnitLabel'"), R.id.jogging_distance_unit_tv, "field 'joggingDistanceUnitLabel'");
    target.topTvDistanceUnit = finder.castView(finder.findRequiredView(source, R.id.top_tv_biking_distance_unit, "field 'topTvDistanceUnit'"), R.id.top_tv_biking_distance_unit, "field 'topTvDistanceUnit'");
    target.topTvJoggingSteps = finder.castView(finder.findRequiredView(source, R.id.top_tv_jogging_steps, "field 'topTvJoggingSteps'"), R.id.top_tv_jogging_steps, "field 'topTvJoggingSteps'");
    target.joggingStepsBox = finder.castView(finder.findRequiredView(source, R.id.jogging_steps_box, "field 'joggingStepsBox'"), R.id.jogging_steps_box, "field 'joggingStepsBox'");
    target.joggingTimerView = finder.castView(finder.findRequiredView(source, R.id.jogging_timer_view, "field 'joggingTimerView'"), R.id.jogging_timer_view, "field 'joggingTimerView'");
    target.weatherInformationBar = finder.castView(finder.findRequiredView(source, R.id.weather_information_bar, "field 'weatherInformationBar'"), R.id.weather_information_bar, "field 'weatherInformationBar'");
    target.tvJoggingKph = finder.castView(finder.findRequiredView(source, R.id.tv_biking_kph, "field 'tvJoggingKph'"), R.id.tv_biking_kph, "field 'tvJoggingKph'");
    target.tvJoggingSteps = finder.castView(finder.findRequiredView(source, R.id.tv_jogging_steps, "field 'tvJoggingSteps'"), R.id.tv_jogging_steps, "field 'tvJoggingSteps'");
    // Stored as a plain View with no cast, because the fragment only switches its visibility
    // between VISIBLE and GONE.
    target.trackDistanceContainer = finder.findRequiredView(source, R.id.track_distance_container, "field 'trackDistanceContainer'");
    target.tvTrackDistance = finder.castView(finder.findRequiredView(source, R.id.tv_track_distance, "field 'tvTrackDistance'"), R.id.tv_track_distance, "field 'tvTrackDistance'");
    target.tvLaps = finder.castView(finder.findRequiredView(source, R.id.tv_laps, "field 'tvLaps'"), R.id.tv_laps, "field 'tvLaps'");
    target.topTrackDistanceContainer = finder.findRequiredView(source, R.id.top_track_distance_container, "field 'topTrackDistanceContainer'");
    target.topTvTrackDistance = finder.castView(finder.findRequiredView(source, R.id.top_tv_track_distance, "field 'topTvTrackDistance'"), R.id.top_tv_track_distance, "field 'topTvTrackDistance'");
    target.topTvLaps = finder.castView(finder.findRequiredView(source, R.id.top_tv_laps, "field 'topTvLaps'"), R.id.top_tv_laps, "field 'topTvLaps'");
    // One local is reused for both buttons, because each view needs a field assignment and a click
    // listener from a single lookup.
    View view;
    view = finder.findRequiredView(source, R.id.top_btn_track_distance_setting, "field 'topBtnTrackDistanceSetting' and method 'topTrackDistanceSettingClicked'");
    target.topBtnTrackDistanceSetting = finder.castView(view, R.id.top_btn_track_distance_setting, "field 'topBtnTrackDistanceSetting'");
    // Butter Knife's debouncing listener ignores rapid repeat clicks, so a double tap reaches
    // topTrackDistanceSettingClicked once and opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.topTrackDistanceSettingClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_track_distance_setting, "field 'btnTrackDistanceSetting' and method 'trackDistanceSettingClicked'");
    target.btnTrackDistanceSetting = finder.castView(view, R.id.btn_track_distance_setting, "field 'btnTrackDistanceSetting'");
    // Leads to trackDistanceSettingClicked. Both buttons end in the same track-distance dialog in
    // the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trackDistanceSettingClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Mirrors bind: the parent clears its fields, then every field set above is nulled so the
    // fragment keeps no view references after its view is gone.
    super.unbind(target);
    target.joggingDistanceLabel = null;
    target.joggingDistanceUnitLabel = null;
    target.topTvDistanceUnit = null;
    target.topTvJoggingSteps = null;
    target.joggingStepsBox = null;
    target.joggingTimerView = null;
    target.weatherInformationBar = null;
    target.tvJoggingKph = null;
    target.tvJoggingSteps = null;
    target.trackDistanceContainer = null;
    target.tvTrackDistance = null;
    target.tvLaps = null;
    target.topTrackDistanceContainer = null;
    target.topTvTrackDistance = null;
    target.topTvLaps = null;
    target.topBtnTrackDistanceSetting = null;
    target.btnTrackDistanceSetting = null;
  }
}
