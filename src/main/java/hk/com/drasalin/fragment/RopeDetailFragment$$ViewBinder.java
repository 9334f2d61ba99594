/*
 * Binds each of the nine TextView fields of a RopeDetailFragment to the view with the matching id
 * under a given root, and clears them again. bind has to run before the fragment reads any of
 * these fields, and unbind nulls every one so the fragment keeps no view references after
 * teardown.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class RopeDetailFragment$$ViewBinder<T extends RopeDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks this id, and the quoted field name
    // only goes into that error message, so a wrong layout shows up here instead of as a null
    // field later.
    view = finder.findRequiredView(source, R.id.rope_detail_start_time, "field \'rope_detail_start_time\'");
    // castView returns the view typed as the target field, a TextView here, so no explicit cast is
    // written.
    target.rope_detail_start_time = finder.castView(view, R.id.rope_detail_start_time, "field \'rope_detail_start_time\'");
    view = finder.findRequiredView(source, R.id.rope_detail_end_time, "field \'rope_detail_end_time\'");
    target.rope_detail_end_time = finder.castView(view, R.id.rope_detail_end_time, "field \'rope_detail_end_time\'");
    view = finder.findRequiredView(source, R.id.rope_detail_date, "field \'rope_detail_date\'");
    target.rope_detail_date = finder.castView(view, R.id.rope_detail_date, "field \'rope_detail_date\'");
    view = finder.findRequiredView(source, R.id.rope_detail_duration, "field \'rope_detail_duration\'");
    target.rope_detail_duration = finder.castView(view, R.id.rope_detail_duration, "field \'rope_detail_duration\'");
    view = finder.findRequiredView(source, R.id.rope_detail_calories, "field \'rope_detail_calories\'");
    target.rope_detail_calories = finder.castView(view, R.id.rope_detail_calories, "field \'rope_detail_calories\'");
    view = finder.findRequiredView(source, R.id.rope_detail_speed, "field \'rope_detail_speed\'");
    target.rope_detail_speed = finder.castView(view, R.id.rope_detail_speed, "field \'rope_detail_speed\'");
    view = finder.findRequiredView(source, R.id.rope_detail_jumps, "field \'rope_detail_jumps\'");
    target.rope_detail_jumps = finder.castView(view, R.id.rope_detail_jumps, "field \'rope_detail_jumps\'");
    // The heart-rate fields take their ids from the hrm_detail group, while the message names the
    // Java field rather than the id.
    view = finder.findRequiredView(source, R.id.hrm_detail_max_hr, "field \'tvMaxHeartRate\'");
    target.tvMaxHeartRate = finder.castView(view, R.id.hrm_detail_max_hr, "field \'tvMaxHeartRate\'");
    view = finder.findRequiredView(source, R.id.hrm_detail_avg_hr, "field \'tvAvgHeartRate\'");
    target.tvAvgHeartRate = finder.castView(view, R.id.hrm_detail_avg_hr, "field \'tvAvgHeartRate\'");
  }

  /**
   * Must null exactly the fields bind set; a field added to bind but left out here would keep its
   * view alive after the fragment's view is destroyed.
   */
  @Override public void unbind(T target) {
    target.rope_detail_start_time = null;
    target.rope_detail_end_time = null;
    target.rope_detail_date = null;
    target.rope_detail_duration = null;
    target.rope_detail_calories = null;
    target.rope_detail_speed = null;
    target.rope_detail_jumps = null;
    target.tvMaxHeartRate = null;
    target.tvAvgHeartRate = null;
  }
}
