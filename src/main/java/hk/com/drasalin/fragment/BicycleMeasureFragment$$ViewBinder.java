/*
 * Connects the fragment's seven bicycle meter views to their layout ids after the shared
 * measure-screen views are bound, and clears them again on unbind. bind looks each id up with
 * findRequiredView and casts it to the field's type. unbind nulls the same fields so the fragment
 * keeps no view references once its layout is gone.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class BicycleMeasureFragment$$ViewBinder<T extends BicycleMeasureFragment> extends BaseBikeJogMeasureFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first so the inherited fields are set before the bicycle ones.
    // findRequiredView throws if the layout lacks one of these ids.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.speed_pointer, "field 'speedPointer'");
    target.speedPointer = finder.castView(view, R.id.speed_pointer, "field 'speedPointer'");
    view = finder.findRequiredView(source, R.id.rpm_pointer, "field 'rpmPointer'");
    target.rpmPointer = finder.castView(view, R.id.rpm_pointer, "field 'rpmPointer'");
    view = finder.findRequiredView(source, R.id.dial_bg, "field 'dialBg'");
    target.dialBg = finder.castView(view, R.id.dial_bg, "field 'dialBg'");
    view = finder.findRequiredView(source, R.id.rpm_meter_unit, "field 'rpmMeterUnit'");
    target.rpmMeterUnit = finder.castView(view, R.id.rpm_meter_unit, "field 'rpmMeterUnit'");
    view = finder.findRequiredView(source, R.id.top_tv_biking_rpm, "field 'topTvRPM'");
    target.topTvRPM = finder.castView(view, R.id.top_tv_biking_rpm, "field 'topTvRPM'");
    view = finder.findRequiredView(source, R.id.tv_biking_distance, "field 'tvDistance'");
    target.tvDistance = finder.castView(view, R.id.tv_biking_distance, "field 'tvDistance'");
    view = finder.findRequiredView(source, R.id.bicycle_meter_box, "field 'bicycleMeterBox'");
    target.bicycleMeterBox = finder.castView(view, R.id.bicycle_meter_box, "field 'bicycleMeterBox'");
  }

  @Override public void unbind(T target) {
    // Clears the parent's fields first, then the seven set in bind. Each field bound above needs a
    // matching line here, or the fragment keeps that view after unbind.
    super.unbind(target);

    target.speedPointer = null;
    target.rpmPointer = null;
    target.dialBg = null;
    target.rpmMeterUnit = null;
    target.topTvRPM = null;
    target.tvDistance = null;
    target.bicycleMeterBox = null;
  }
}
