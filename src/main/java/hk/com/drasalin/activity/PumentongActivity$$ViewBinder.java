/*
 * Binds PumentongActivity's startBtn field to the start_btn view and routes its clicks to
 * onStartBtnClicked, and unbind clears the field again. findRequiredView fails at bind time,
 * quoting the given text, if the layout lacks the id.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class PumentongActivity$$ViewBinder<T extends PumentongActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.start_btn, "field 'startBtn' and method 'onStartBtnClicked'");
    target.startBtn = finder.castView(view, R.id.start_btn, "field 'startBtn'");
    // The debouncing listener ignores clicks that follow a handled click too closely, so a double
    // tap opens the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartBtnClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.startBtn = null;
  }
}
