/*
 * Binds BikeMeasureBotBtnFragment's resume and end buttons and wires their clicks to
 * OnResumeClicked and OnEndClicked. Each button gets a DebouncingOnClickListener, so rapid
 * repeated taps are collapsed into one call. unbind nulls both fields but leaves the listeners on
 * the views.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class BikeMeasureBotBtnFragment$$ViewBinder<T extends BikeMeasureBotBtnFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_resume_session, "field 'resumeBtn' and method 'OnResumeClicked'");
    target.resumeBtn = finder.castView(view, R.id.btn_resume_session, "field 'resumeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnResumeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_end_session, "field 'endBtn' and method 'OnEndClicked'");
    target.endBtn = finder.castView(view, R.id.btn_end_session, "field 'endBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnEndClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.resumeBtn = null;
    target.endBtn = null;
  }
}
