/*
 * Connects the agreement screen's views: bind stores the web view in the target's field and sends
 * back-button clicks to onBackClick through a debouncing listener, which ignores repeated clicks
 * in quick succession. Unbind clears only the web view field.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class AgreementActivity$$ViewBinder<T extends AgreementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agreement_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.agreement_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.back_button, "method 'onBackClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBackClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
