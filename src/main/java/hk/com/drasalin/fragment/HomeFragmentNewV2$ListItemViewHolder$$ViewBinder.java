/*
 * Finds the RecyclerView with id home_recycler_view inside a page view and stores it in a
 * ListItemViewHolder. Binding fails if the page lacks that view, and unbind clears the field.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class HomeFragmentNewV2$ListItemViewHolder$$ViewBinder<T extends HomeFragmentNewV2.ListItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.home_recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
