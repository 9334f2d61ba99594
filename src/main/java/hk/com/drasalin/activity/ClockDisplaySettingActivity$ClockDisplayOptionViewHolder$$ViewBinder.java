/*
 * Fills a clock display option row holder with its preview image and its tick mark. Both are found
 * by resource id in the row's view and cast to ImageView, and unbind clears both fields again. The
 * holder's constructor calls bind with the inflated row as the source.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ClockDisplaySettingActivity$ClockDisplayOptionViewHolder$$ViewBinder<T extends hk.com.drasalin.activity.ClockDisplaySettingActivity.ClockDisplayOptionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clock_display_image, "field 'clockDisplayImage'");
    target.clockDisplayImage = finder.castView(view, R.id.clock_display_image, "field 'clockDisplayImage'");
    view = finder.findRequiredView(source, R.id.tick_image, "field 'tickImage'");
    target.tickImage = finder.castView(view, R.id.tick_image, "field 'tickImage'");
  }

  @Override
  public void unbind(T target) {
    target.clockDisplayImage = null;
    target.tickImage = null;
  }
}
