/*
 * Binds the rope measurement screen's layout to its fragment and wires its session buttons. bind
 * looks up each view by resource id in the inflated source, casts it to the type of the matching
 * field and stores it there. It gives the start, pause, play and stop buttons debounced click
 * listeners that call the fragment's session handlers. unbind clears the same fields, so the
 * fragment holds no view references after its layout goes away.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;
import hk.com.drasalin.view.StaticCircleView;

/**
 * Works for any subclass of the fragment as well, because the target is generic and only reads or
 * writes fields and methods that the fragment declares.
 */
public class RopeMeasureFragment$$ViewBinder<T extends hk.com.drasalin.fragment.RopeMeasureFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view except the last two is looked up with findRequiredView, so binding fails with a
   * message naming the field if the layout lacks one of those ids.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is found first and then cast in a separate step. The description string appears in
    // any lookup or cast error, which tells which field could not be bound.
    view = finder.findRequiredView(source, R.id.jumps_tv, "field 'jumpTv'");
    target.jumpTv = finder.castView(view, R.id.jumps_tv, "field 'jumpTv'");
    view = finder.findRequiredView(source, R.id.temp_status_tv, "field 'tempStatusTv'");
    target.tempStatusTv = finder.castView(view, R.id.temp_status_tv, "field 'tempStatusTv'");
    view = finder.findRequiredView(source, R.id.target_setting_btn, "field 'targetSettingBtn'");
    target.targetSettingBtn = finder.castView(view, R.id.target_setting_btn, "field 'targetSettingBtn'");
    view = finder.findRequiredView(source, R.id.rope_elasped_tv, "field 'elapsedTimeTv'");
    target.elapsedTimeTv = finder.castView(view, R.id.rope_elasped_tv, "field 'elapsedTimeTv'");
    view = finder.findRequiredView(source, R.id.rope_calories_tv, "field 'kcalTv'");
    target.kcalTv = finder.castView(view, R.id.rope_calories_tv, "field 'kcalTv'");
    view = finder.findRequiredView(source, R.id.rope_speed_tv, "field 'speedTv'");
    target.speedTv = finder.castView(view, R.id.rope_speed_tv, "field 'speedTv'");
    view = finder.findRequiredView(source, R.id.circle_target_text, "field 'targetTv'");
    target.targetTv = finder.castView(view, R.id.circle_target_text, "field 'targetTv'");
    view = finder.findRequiredView(source, R.id.circle_target_img, "field 'targetImg'");
    target.targetImg = finder.castView(view, R.id.circle_target_img, "field 'targetImg'");
    // The description names both the field and the click method, because this one view feeds both
    // of them.
    view = finder.findRequiredView(source, R.id.rope_start_btn, "field 'startBtn' and method 'startSessionClicked'");
    target.startBtn = finder.castView(view, R.id.rope_start_btn, "field 'startBtn'");
    // DebouncingOnClickListener drops taps that arrive before a previous tap has been handled. A
    // quick double tap therefore starts, pauses, resumes or stops the session only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.startSessionClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.rope_pause_btn, "field 'pauseBtn' and method 'pauseSessionClicked'");
    target.pauseBtn = finder.castView(view, R.id.rope_pause_btn, "field 'pauseBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.pauseSessionClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.rope_play_btn, "field 'playBtn' and method 'restartSessionClicked'");
    target.playBtn = finder.castView(view, R.id.rope_play_btn, "field 'playBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.restartSessionClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.rope_stop_btn, "field 'stopBtn' and method 'stopSessionClicked'");
    target.stopBtn = finder.castView(view, R.id.rope_stop_btn, "field 'stopBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.stopSessionClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.rope_bluetooth_icon, "field 'bluetoothImg'");
    target.bluetoothImg = finder.castView(view, R.id.rope_bluetooth_icon, "field 'bluetoothImg'");
    view = finder.findRequiredView(source, R.id.rope_percent_circle, "field 'circleView'");
    target.circleView = finder.castView(view, R.id.rope_percent_circle, "field 'circleView'");
    view = finder.findRequiredView(source, R.id.circle_target_unit, "field 'circleTargetUnitLabel'");
    target.circleTargetUnitLabel = finder.castView(view, R.id.circle_target_unit, "field 'circleTargetUnitLabel'");
    view = finder.findRequiredView(source, R.id.jump_rope_set_target_hint, "field 'setTargetHint'");
    target.setTargetHint = finder.castView(view, R.id.jump_rope_set_target_hint, "field 'setTargetHint'");
    view = finder.findRequiredView(source, R.id.text_rope_battery, "field 'batteryLabel'");
    target.batteryLabel = finder.castView(view, R.id.text_rope_battery, "field 'batteryLabel'");
    view = finder.findRequiredView(source, R.id.heartrate_chart, "field 'hrmChartContainer'");
    target.hrmChartContainer = finder.castView(view, R.id.heartrate_chart, "field 'hrmChartContainer'");
    view = finder.findRequiredView(source, R.id.heartrate_measure_chart_container, "field 'heartRateChartContainer'");
    target.heartRateChartContainer = finder.castView(view, R.id.heartrate_measure_chart_container, "field 'heartRateChartContainer'");
    view = finder.findRequiredView(source, R.id.heartrate_container, "field 'heartRateContainer'");
    target.heartRateContainer = finder.castView(view, R.id.heartrate_container, "field 'heartRateContainer'");
    // The two heart-rate views are optional. findOptionalView gets no description, and the fields
    // can be left null when the layout has no such id.
    view = finder.findOptionalView(source, R.id.heartrate_backgroundview, null);
    target.heartrateBackgroundView = finder.castView(view, R.id.heartrate_backgroundview, "field 'heartrateBackgroundView'");
    view = finder.findOptionalView(source, R.id.heartrate_textview, null);
    target.heartrateTextView = finder.castView(view, R.id.heartrate_textview, "field 'heartrateTextView'");
  }

  /**
   * Sets every field that bind assigned back to null, including the optional ones. The click
   * listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.jumpTv = null;
    target.tempStatusTv = null;
    target.targetSettingBtn = null;
    target.elapsedTimeTv = null;
    target.kcalTv = null;
    target.speedTv = null;
    target.targetTv = null;
    target.targetImg = null;
    target.startBtn = null;
    target.pauseBtn = null;
    target.playBtn = null;
    target.stopBtn = null;
    target.bluetoothImg = null;
    target.circleView = null;
    target.circleTargetUnitLabel = null;
    target.setTargetHint = null;
    target.batteryLabel = null;
    target.hrmChartContainer = null;
    target.heartRateChartContainer = null;
    target.heartRateContainer = null;
    target.heartrateBackgroundView = null;
    target.heartrateTextView = null;
  }
}
