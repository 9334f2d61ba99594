/*
 * Connects the picture list activity's list and result text fields to views. bind looks up both
 * views by id in the given source, fails if either is missing, and casts them into the target's
 * fields. unbind clears both fields so the target no longer holds the views.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class AISportGameSpotPictureListActivity$$ViewBinder<T extends hk.com.drasalin.activity.AISportGameSpotPictureListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spot_list, "field 'spotListRv'");
    target.spotListRv = finder.castView(view, R.id.spot_list, "field 'spotListRv'");
    view = finder.findRequiredView(source, R.id.result_tv, "field 'resultTv'");
    target.resultTv = finder.castView(view, R.id.result_tv, "field 'resultTv'");
  }

  @Override public void unbind(T target) {
    target.spotListRv = null;
    target.resultTv = null;
  }
}
