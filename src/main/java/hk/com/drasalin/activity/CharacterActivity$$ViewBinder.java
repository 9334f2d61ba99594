/*
 * Connects CharacterActivity's annotated fields and click handlers to the views in its layout, for
 * the ButterKnife binding library. bind looks up each view id through the supplied finder and
 * stores the back button and two ten-element view lists on the target. It also attaches debounced
 * click listeners that forward taps to the activity's handler methods. All ten character boxes
 * share one handler, so the activity tells them apart by the view it is passed, not by which
 * listener fired. unbind clears the same three fields, so it is meant to follow a bind on the same
 * target.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

/**
 * Generic over T so the same binder also serves subclasses of the activity; it writes the
 * activity's package-private fields directly, which only works because it sits in the same
 * package.
 */
public class CharacterActivity$$ViewBinder<T extends CharacterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches, the activity itself when bound with
   * ButterKnife.bind(this); each required lookup fails with its quoted description if the id is
   * absent, so a layout missing any of these ids breaks binding instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A single lookup serves both the field and the click binding, which is why its description
    // names both.
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackButtonClicked'");
    target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
    // The debouncing listener guards against a rapid repeat tap calling the handler twice, so a
    // double tap should not save and finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onBackButtonClicked(clickedView);
      }
    });
    // Each of the ten boxes gets its own listener instance, but every one calls the same handler
    // with the tapped view, and the handler reads the character type from that view's tag.
    view = finder.findRequiredView(source, R.id.characters_default_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.characters_beke_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.characters_macy_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.characters_horse_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.characters_hua_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.characters_shadow_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.characters_dad_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.characters_girl_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.characters_mom_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.characters_boy_box, "method 'onCharacterBoxesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onCharacterBoxesClicked(clickedView);
      }
    });
    // The boxes are looked up a second time for the list field, in the order of the @Bind array,
    // from default first to boy last.
    target.characterBoxes = ButterKnife.Finder.listOf(
        finder.<LinearLayout>findRequiredView(source, R.id.characters_default_box, "field 'characterBoxes'"), 
        finder.<LinearLayout>findRequiredView(source, R.id.characters_beke_box, "field 'characterBoxes'"), 
        finder.<LinearLayout>findRequiredView(source, R.id.characters_macy_box, "field 'characterBoxes'"), 
        finder.<LinearLayout>findRequiredView(source, R.id.characters_horse_box, "field 'characterBoxes'"), 
        finder.<LinearLayout>findRequiredView(source, R.id.characters_hua_box, "field 'characterBoxes'"), 
        finder.<LinearLayout>findRequiredView(source, R.id.characters_shadow_box, "field 'characterBoxes'"), 
        finder.<LinearLayout>findRequiredView(source, R.id.characters_dad_box, "field 'characterBoxes'"), 
        finder.<LinearLayout>findRequiredView(source, R.id.characters_girl_box, "field 'characterBoxes'"), 
        finder.<LinearLayout>findRequiredView(source, R.id.characters_mom_box, "field 'characterBoxes'"), 
        finder.<LinearLayout>findRequiredView(source, R.id.characters_boy_box, "field 'characterBoxes'")
    );
    // Ticks are listed in the same order as the boxes, but the activity matches ticks by tag and
    // not by list index, so selection does not depend on this order.
    target.characterTicks = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.characters_default_tick, "field 'characterTicks'"), 
        finder.<ImageView>findRequiredView(source, R.id.characters_beke_tick, "field 'characterTicks'"), 
        finder.<ImageView>findRequiredView(source, R.id.characters_macy_tick, "field 'characterTicks'"), 
        finder.<ImageView>findRequiredView(source, R.id.characters_horse_tick, "field 'characterTicks'"), 
        finder.<ImageView>findRequiredView(source, R.id.characters_hua_tick, "field 'characterTicks'"), 
        finder.<ImageView>findRequiredView(source, R.id.characters_shadow_tick, "field 'characterTicks'"), 
        finder.<ImageView>findRequiredView(source, R.id.characters_dad_tick, "field 'characterTicks'"), 
        finder.<ImageView>findRequiredView(source, R.id.characters_girl_tick, "field 'characterTicks'"), 
        finder.<ImageView>findRequiredView(source, R.id.characters_mom_tick, "field 'characterTicks'"), 
        finder.<ImageView>findRequiredView(source, R.id.characters_boy_tick, "field 'characterTicks'")
    );
  }

  /**
   * Releases the view references so the target no longer holds the layout; the click listeners
   * already set on those views are not removed here.
   */
  @Override public void unbind(T target) {
    target.backButton = null;
    target.characterBoxes = null;
    target.characterTicks = null;
  }
}
