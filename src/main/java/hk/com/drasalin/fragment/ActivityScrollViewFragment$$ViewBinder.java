/*
 * Binds the recycler_view found in the source to the target's recyclerView field, failing if it is
 * missing, and unbind clears that field so the view can be released.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ActivityScrollViewFragment$$ViewBinder<T extends ActivityScrollViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
