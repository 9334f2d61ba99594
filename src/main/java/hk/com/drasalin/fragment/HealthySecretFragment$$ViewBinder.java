/*
 * Connects HealthySecretFragment's webView field to the view with id healthy_secret_webview in a
 * bound source, and clears it again on unbind.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class HealthySecretFragment$$ViewBinder<T extends hk.com.drasalin.fragment.HealthySecretFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with the given field description if the id is absent, instead of leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.healthy_secret_webview, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.healthy_secret_webview, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.webView = null;
  }
}
