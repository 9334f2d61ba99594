/*
 * Connects the seven arc-menu items of an inflated layout to the fragment's single click handler.
 * bind looks up each id in the source view and attaches a listener that passes the clicked view to
 * onArcMenuItemClicked, which tells the items apart by id. Nothing is stored on the target, so
 * unbind has no work.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

public class ArcMenuBottomSheetFragment$$ViewBinder<T extends ArcMenuBottomSheetFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: if the source lacks one of these ids, ButterKnife throws, and the
   * quoted description appears in the message. The same local is reused for every id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.jump_rope, "method 'onArcMenuItemClicked'");
    // The debouncing listener ignores rapid repeat clicks, so a fast double tap on an item reaches
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onArcMenuItemClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.biking, "method 'onArcMenuItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onArcMenuItemClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.jogging, "method 'onArcMenuItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onArcMenuItemClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.ball_games, "method 'onArcMenuItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onArcMenuItemClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.gymnasium, "method 'onArcMenuItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onArcMenuItemClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.yoga, "method 'onArcMenuItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onArcMenuItemClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.heartrate_exercise, "method 'onArcMenuItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onArcMenuItemClicked(clickedView);
      }
    });
  }

  /**
   * Empty because bind sets no fields on the target. The listeners stay on the views and go away
   * with them.
   */
  @Override public void unbind(T target) {
  }
}
