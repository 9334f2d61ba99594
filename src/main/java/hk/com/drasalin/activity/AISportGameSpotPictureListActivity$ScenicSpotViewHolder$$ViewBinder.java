/*
 * Fills one row holder's four view fields by id and wires the row's edit button to the holder's
 * onEditButtonClick through a debouncing listener, which drops repeated taps that arrive in quick
 * succession. Every lookup is required, so a row layout that lacks any of these ids fails in bind.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class AISportGameSpotPictureListActivity$ScenicSpotViewHolder$$ViewBinder<T extends hk.com.drasalin.activity.AISportGameSpotPictureListActivity.ScenicSpotViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spot_pic, "field 'spotPicIv'");
    target.spotPicIv = finder.castView(view, R.id.spot_pic, "field 'spotPicIv'");
    view = finder.findRequiredView(source, R.id.spot_tv, "field 'spotTv'");
    target.spotTv = finder.castView(view, R.id.spot_tv, "field 'spotTv'");
    view = finder.findRequiredView(source, R.id.submit_time_tv, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.submit_time_tv, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.rec_tv, "field 'recommendationTv'");
    target.recommendationTv = finder.castView(view, R.id.rec_tv, "field 'recommendationTv'");
    // The edit button is looked up only to attach the listener and is not stored in a field, so
    // unbind has nothing to clear for it and clears only the four view fields.
    view = finder.findRequiredView(source, R.id.edit_button, "method 'onEditButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEditButtonClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.spotPicIv = null;
    target.spotTv = null;
    target.timeTv = null;
    target.recommendationTv = null;
  }
}
