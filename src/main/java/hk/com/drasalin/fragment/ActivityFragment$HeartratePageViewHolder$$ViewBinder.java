/*
 * Binds the heart-rate page's maximum, resting and average value views and its previous arrow onto
 * the view holder by id and clears them in unbind, following the same required lookup then cast
 * pattern as the fragment's own binder.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ActivityFragment$HeartratePageViewHolder$$ViewBinder<T extends hk.com.drasalin.fragment.ActivityFragment.HeartratePageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each of these ids missing from source throws, so the page layout must contain all four.
    view = finder.findRequiredView(source, R.id.heartrate_max_value, "field 'heartrateMaxTextView'");
    target.heartrateMaxTextView = finder.castView(view, R.id.heartrate_max_value, "field 'heartrateMaxTextView'");
    view = finder.findRequiredView(source, R.id.heartrate_rest_value, "field 'heartrateRestTextView'");
    target.heartrateRestTextView = finder.castView(view, R.id.heartrate_rest_value, "field 'heartrateRestTextView'");
    view = finder.findRequiredView(source, R.id.heartrate_avg_value, "field 'heartrateAvgTextView'");
    target.heartrateAvgTextView = finder.castView(view, R.id.heartrate_avg_value, "field 'heartrateAvgTextView'");
    view = finder.findRequiredView(source, R.id.arrow_previous, "field 'arrowPrevious'");
    target.arrowPrevious = finder.castView(view, R.id.arrow_previous, "field 'arrowPrevious'");
  }

  /**
   * Nulls exactly the four fields bind filled, so the two methods must keep listing the same
   * fields.
   */
  @Override public void unbind(T target) {
    target.heartrateMaxTextView = null;
    target.heartrateRestTextView = null;
    target.heartrateAvgTextView = null;
    target.arrowPrevious = null;
  }
}
