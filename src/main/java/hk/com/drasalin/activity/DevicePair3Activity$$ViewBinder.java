/*
 * Binds the three views that DevicePair3Activity reads from its layout. bind looks each one up by
 * id through the finder, which requires the view to exist, and casts it into the matching target
 * field. unbind sets the same three fields back to null.
 */
package hk.com.drasalin.activity;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class DevicePair3Activity$$ViewBinder<T extends DevicePair3Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pair_device_list_view, "field 'deviceList'");
    target.deviceList = finder.castView(view, R.id.pair_device_list_view, "field 'deviceList'");
    view = finder.findRequiredView(source, R.id.pair_device_pic, "field 'pairDevicePic'");
    target.pairDevicePic = finder.castView(view, R.id.pair_device_pic, "field 'pairDevicePic'");
    view = finder.findRequiredView(source, R.id.instruction_big_text, "field 'instructionText'");
    target.instructionText = finder.castView(view, R.id.instruction_big_text, "field 'instructionText'");
  }

  @Override public void unbind(T target) {
    target.deviceList = null;
    target.pairDevicePic = null;
    target.instructionText = null;
  }
}
