/*
 * Connects a MediaRecorderFragment to its inflated layout. bind looks up each required view by
 * resource id, casts it to the field's widget type and stores it on the target. It also attaches
 * click listeners that forward taps on the capture, camera-change and mode-switch buttons to the
 * fragment's handler methods. unbind clears the same seven fields so the fragment stops holding
 * the views. bind must run before the fragment reads any of these fields, and a layout missing one
 * of the ids makes findRequiredView fail with a message naming the field.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

/**
 * Generic over T so the same binder also serves subclasses of the fragment. Fields are assigned
 * directly from this class, so the bound fields in the fragment must stay non-private.
 */
public class MediaRecorderFragment$$ViewBinder<T extends hk.com.drasalin.fragment.MediaRecorderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.Text_ZoomLevel, "field 'mTextZoomLevel'");
    target.mTextZoomLevel = finder.<TextView>castView(view, R.id.Text_ZoomLevel, "field 'mTextZoomLevel'");
    view = finder.findRequiredView(source, R.id.record_time, "field 'mTextRecordTime'");
    target.mTextRecordTime = finder.<TextView>castView(view, R.id.record_time, "field 'mTextRecordTime'");
    view = finder.findRequiredView(source, R.id.record_time_layout, "field 'mLayoutRecordTime'");
    target.mLayoutRecordTime = finder.<RelativeLayout>castView(view, R.id.record_time_layout, "field 'mLayoutRecordTime'");
    // The description names both the field and the click method, so a missing id reports both uses
    // of the button.
    view = finder.findRequiredView(source, R.id.Button_Capture, "field 'btnCapture' and method 'onCaptureButtonClicked'");
    target.btnCapture = finder.<ImageButton>castView(view, R.id.Button_Capture, "field 'btnCapture'");
    // The debouncing listener swallows a rapid second click, so a double tap does not fire two
    // captures or two camera switches.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onCaptureButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.Button_ChangeCamera, "field 'btnChangeCam' and method 'changeCamera'");
    target.btnChangeCam = finder.<ImageButton>castView(view, R.id.Button_ChangeCamera, "field 'btnChangeCam'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.changeCamera();
        }
      });
    view = finder.findRequiredView(source, R.id.switch_mode_button, "field 'btnSwitchMode' and method 'onSwitchModeButtonClicked'");
    target.btnSwitchMode = finder.<ImageButton>castView(view, R.id.switch_mode_button, "field 'btnSwitchMode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          // castParam turns the clicked View into an ImageButton, because the handler takes the
          // button itself and changes its icon.
          target.onSwitchModeButtonClicked(
            finder.<android.widget.ImageButton>castParam(v, "doClick", 0, "onSwitchModeButtonClicked", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.Container_CameraPreview, "field 'mContainer'");
    target.mContainer = finder.<FrameLayout>castView(view, R.id.Container_CameraPreview, "field 'mContainer'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTextZoomLevel = null;
    target.mTextRecordTime = null;
    target.mLayoutRecordTime = null;
    target.btnCapture = null;
    target.btnChangeCam = null;
    target.btnSwitchMode = null;
    target.mContainer = null;
  }
}
