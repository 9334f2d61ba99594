/*
 * Wires the percentage circle and the character image from the layout into percentView and
 * middlePic through ButterKnife's Finder, and nulls both on unbind. Both views are required, and
 * the quoted field name is used in any error raised during lookup or cast.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.view.LargePercentCircleView;

public class ActivityTopFragment$$ViewBinder<T extends hk.com.drasalin.fragment.ActivityTopFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_complete_percent_circle, "field 'percentView'");
    target.percentView = (LargePercentCircleView) finder.castView(view, R.id.activity_complete_percent_circle, "field 'percentView'");
    view = finder.findRequiredView(source, R.id.top_part_middle_pic, "field 'middlePic'");
    target.middlePic = (ImageView) finder.castView(view, R.id.top_part_middle_pic, "field 'middlePic'");
  }

  @Override public void unbind(T target) {
    target.percentView = null;
    target.middlePic = null;
  }
}
