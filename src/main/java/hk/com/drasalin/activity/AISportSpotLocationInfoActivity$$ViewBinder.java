/*
 * Fills the location info activity's userImages with the three user image views, looked up in id
 * order, each required to exist. Indexes 0 to 2 therefore match user_image1 to user_image3. unbind
 * drops the list.
 */
package hk.com.drasalin.activity;

import android.widget.ImageView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class AISportSpotLocationInfoActivity$$ViewBinder<T extends hk.com.drasalin.activity.AISportSpotLocationInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.userImages = ButterKnife.Finder.listOf(new ImageView[] {
        (ImageView) finder.findRequiredView(source, R.id.user_image1, "field 'userImages'"),
        (ImageView) finder.findRequiredView(source, R.id.user_image2, "field 'userImages'"),
        (ImageView) finder.findRequiredView(source, R.id.user_image3, "field 'userImages'")});
  }

  @Override public void unbind(T target) {
    target.userImages = null;
  }
}
