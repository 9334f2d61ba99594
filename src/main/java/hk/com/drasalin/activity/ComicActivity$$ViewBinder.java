/*
 * Assigns the comic screen's WebView, found by resource id in the source and cast, to the
 * activity's webView field on bind, and sets that field back to null on unbind.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ComicActivity$$ViewBinder<T extends hk.com.drasalin.activity.ComicActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comic_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.comic_view, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.webView = null;
  }
}
