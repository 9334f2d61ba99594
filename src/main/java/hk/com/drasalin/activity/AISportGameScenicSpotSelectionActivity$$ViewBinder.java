/*
 * Wires the scenic-spot selection screen to its layout. bind looks up four required views and
 * stores them in the activity's fields, casting all but the map container. It also attaches click
 * listeners that forward to the photo and photo-list handlers. unbind clears only the four fields;
 * the click listeners stay on their views.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class AISportGameScenicSpotSelectionActivity$$ViewBinder<T extends AISportGameScenicSpotSelectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing from source, so
    // every id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.map_view, "field 'originMapArea'");
    target.originMapArea = view;
    view = finder.findRequiredView(source, R.id.spot_tv, "field 'spotNameTv'");
    target.spotNameTv = finder.castView(view, R.id.spot_tv, "field 'spotNameTv'");
    view = finder.findRequiredView(source, R.id.text_header, "field 'headLine'");
    target.headLine = finder.castView(view, R.id.text_header, "field 'headLine'");
    view = finder.findRequiredView(source, R.id.bg_layout, "field 'bgLayout'");
    target.bgLayout = finder.castView(view, R.id.bg_layout, "field 'bgLayout'");
    // The two click targets are not kept as fields; DebouncingOnClickListener lets ButterKnife
    // ignore rapid repeated clicks before it calls the target method.
    view = finder.findRequiredView(source, R.id.take_photo_bg, "method 'onTakePictureButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTakePictureButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.view_photos_bg, "method 'viewPhotos'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.viewPhotos();
      }
    });
  }

  @Override public void unbind(T target) {
    target.originMapArea = null;
    target.spotNameTv = null;
    target.headLine = null;
    target.bgLayout = null;
  }
}
