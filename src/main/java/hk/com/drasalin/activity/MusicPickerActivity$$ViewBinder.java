/*
 * Generated ButterKnife binder that wires MusicPickerActivity's views. bind fills the recyclerView
 * field and attaches click handlers that call the activity's save and cancel methods, and unbind
 * clears the field again. findRequiredView fails if the layout lacks one of these ids, and puts
 * the description string in its error message.
 */
package hk.com.drasalin.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class MusicPickerActivity$$ViewBinder<T extends hk.com.drasalin.activity.MusicPickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.save_button, "method 'onSaveButtonClicked'");
    // DebouncingOnClickListener drops a rapid second tap, so save or cancel runs once per burst of
    // taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSaveButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_button, "method 'onCancelButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCancelButtonClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    // Only the field is cleared; the button listeners stay on their views.
    target.recyclerView = null;
  }
}
