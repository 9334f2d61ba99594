/*
 * Binds the award progress screen's six view fields by id and wires two click handlers to the
 * activity's methods. The intro button is both stored in a field and given a listener that calls
 * introButtonClicked. The close button is looked up only to attach a listener that calls
 * onCloseButtonClicked. Both listeners are DebouncingOnClickListener, which drops repeat taps that
 * arrive while a click is being handled. unbind nulls the six fields.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class AwardSpecialProgressActivity$$ViewBinder<T extends hk.com.drasalin.activity.AwardSpecialProgressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_container, "field 'progressLayout'");
    target.progressLayout = finder.castView(view, R.id.progress_container, "field 'progressLayout'");
    view = finder.findRequiredView(source, R.id.progress_target_mvpa, "field 'progressTargetMvpa'");
    target.progressTargetMvpa = finder.castView(view, R.id.progress_target_mvpa, "field 'progressTargetMvpa'");
    view = finder.findRequiredView(source, R.id.progress_today_mvpa, "field 'progressTodayMvpa'");
    target.progressTodayMvpa = finder.castView(view, R.id.progress_today_mvpa, "field 'progressTodayMvpa'");
    view = finder.findRequiredView(source, R.id.progress_total_mvpa, "field 'progressTotalMvpa'");
    target.progressTotalMvpa = finder.castView(view, R.id.progress_total_mvpa, "field 'progressTotalMvpa'");
    view = finder.findRequiredView(source, R.id.intro_message, "field 'introMessage'");
    target.introMessage = finder.castView(view, R.id.intro_message, "field 'introMessage'");
    // The description names both the field and the method, since this one lookup serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.to_intro_btn, "field 'toIntroButton' and method 'introButtonClicked'");
    target.toIntroButton = finder.castView(view, R.id.to_intro_btn, "field 'toIntroButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.introButtonClicked();
      }
    });
    // No field is assigned for the close button; the view is needed only for its listener.
    view = finder.findRequiredView(source, R.id.progress_close_btn, "method 'onCloseButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCloseButtonClicked();
      }
    });
  }

  /**
   * Only fields are cleared here; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.progressLayout = null;
    target.progressTargetMvpa = null;
    target.progressTodayMvpa = null;
    target.progressTotalMvpa = null;
    target.introMessage = null;
    target.toIntroButton = null;
  }
}
