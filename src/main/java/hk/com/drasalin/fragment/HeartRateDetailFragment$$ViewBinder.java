/*
 * Connects ten view fields of HeartRateDetailFragment to views found by id in a bound source, and
 * unbind sets each of them back to null. Each lookup goes through findRequiredView, so a layout
 * missing any of these ids fails the whole bind rather than leaving a field null. The hrm_* ids
 * end up in fields named rope_detail_*, tvMaxHeartRate and similar, so the id and field names do
 * not line up one to one.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class HeartRateDetailFragment$$ViewBinder<T extends hk.com.drasalin.fragment.HeartRateDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The one reused view local holds each lookup only until it is cast and stored in its field.
    view = finder.findRequiredView(source, R.id.hrm_detail_start_time, "field 'rope_detail_start_time'");
    target.rope_detail_start_time = (TextView) finder.castView(view, R.id.hrm_detail_start_time, "field 'rope_detail_start_time'");
    view = finder.findRequiredView(source, R.id.hrm_detail_end_time, "field 'rope_detail_end_time'");
    target.rope_detail_end_time = (TextView) finder.castView(view, R.id.hrm_detail_end_time, "field 'rope_detail_end_time'");
    view = finder.findRequiredView(source, R.id.hrm_detail_date, "field 'rope_detail_date'");
    target.rope_detail_date = (TextView) finder.castView(view, R.id.hrm_detail_date, "field 'rope_detail_date'");
    view = finder.findRequiredView(source, R.id.steps_container, "field 'stepsContainer'");
    // stepsContainer is typed as plain View, so it is stored without a castView check; every other
    // field is cast to TextView or ImageView, and castView reports a wrong widget type using the
    // field description.
    target.stepsContainer = view;
    view = finder.findRequiredView(source, R.id.hrm_detail_duration, "field 'rope_detail_duration'");
    target.rope_detail_duration = (TextView) finder.castView(view, R.id.hrm_detail_duration, "field 'rope_detail_duration'");
    view = finder.findRequiredView(source, R.id.hrm_detail_calories, "field 'rope_detail_calories'");
    target.rope_detail_calories = (TextView) finder.castView(view, R.id.hrm_detail_calories, "field 'rope_detail_calories'");
    view = finder.findRequiredView(source, R.id.hrm_detail_max_hr, "field 'tvMaxHeartRate'");
    target.tvMaxHeartRate = (TextView) finder.castView(view, R.id.hrm_detail_max_hr, "field 'tvMaxHeartRate'");
    view = finder.findRequiredView(source, R.id.hrm_detail_avg_hr, "field 'tvAvgHeartRate'");
    target.tvAvgHeartRate = (TextView) finder.castView(view, R.id.hrm_detail_avg_hr, "field 'tvAvgHeartRate'");
    // history_detail_img is the one id here without the hrm_ prefix, yet it must still be present
    // in the same layout.
    view = finder.findRequiredView(source, R.id.history_detail_img, "field 'exerciseIcon'");
    target.exerciseIcon = (ImageView) finder.castView(view, R.id.history_detail_img, "field 'exerciseIcon'");
    view = finder.findRequiredView(source, R.id.hrm_detail_steps, "field 'stepsTv'");
    target.stepsTv = (TextView) finder.castView(view, R.id.hrm_detail_steps, "field 'stepsTv'");
  }

  @Override
  public void unbind(T target) {
    target.rope_detail_start_time = null;
    target.rope_detail_end_time = null;
    target.rope_detail_date = null;
    target.stepsContainer = null;
    target.rope_detail_duration = null;
    target.rope_detail_calories = null;
    target.tvMaxHeartRate = null;
    target.tvAvgHeartRate = null;
    target.exerciseIcon = null;
    target.stepsTv = null;
  }
}
