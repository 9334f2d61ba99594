/*
 * Connects the eight views that ArchonActivity marks with @Bind to their layout ids, and releases
 * them again. ButterKnife.bind calls bind, which looks up each view by id and casts it into the
 * activity's field. unbind sets the same fields back to null.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class ArchonActivity$$ViewBinder<T extends hk.com.drasalin.activity.ArchonActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step looks up a view through findRequiredView and then casts it with castView. The quoted
   * "field '...'" text names the target field in the error thrown when an id is missing or the
   * view has the wrong type. A layout that lacks any one of these ids therefore fails here, before
   * the activity uses the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_to_home, "field 'homeButton'");
    target.homeButton = (RelativeLayout) finder.castView(view, R.id.button_to_home, "field 'homeButton'");
    view = finder.findRequiredView(source, R.id.button_to_activity, "field 'activityButton'");
    target.activityButton = (RelativeLayout) finder.castView(view, R.id.button_to_activity, "field 'activityButton'");
    view = finder.findRequiredView(source, R.id.button_to_games, "field 'gameButton'");
    target.gameButton = (RelativeLayout) finder.castView(view, R.id.button_to_games, "field 'gameButton'");
    view = finder.findRequiredView(source, R.id.button_to_history, "field 'historyButton'");
    target.historyButton = (RelativeLayout) finder.castView(view, R.id.button_to_history, "field 'historyButton'");
    view = finder.findRequiredView(source, R.id.button_to_health_secret, "field 'healthSecretButton'");
    target.healthSecretButton = (RelativeLayout) finder.castView(view, R.id.button_to_health_secret, "field 'healthSecretButton'");
    view = finder.findRequiredView(source, R.id.button_to_setting, "field 'settingButton'");
    target.settingButton = (RelativeLayout) finder.castView(view, R.id.button_to_setting, "field 'settingButton'");
    view = finder.findRequiredView(source, R.id.button_to_dollar, "field 'dollarButton'");
    target.dollarButton = (RelativeLayout) finder.castView(view, R.id.button_to_dollar, "field 'dollarButton'");
    view = finder.findRequiredView(source, R.id.main_fragment_container, "field 'fragmentContainer'");
    target.fragmentContainer = (FrameLayout) finder.castView(view, R.id.main_fragment_container, "field 'fragmentContainer'");
  }

  /**
   * Clears every field that bind set, so the activity stops holding its views. After this, any
   * code that touches these fields will see null.
   */
  @Override public void unbind(T target) {
    target.homeButton = null;
    target.activityButton = null;
    target.gameButton = null;
    target.historyButton = null;
    target.healthSecretButton = null;
    target.settingButton = null;
    target.dollarButton = null;
    target.fragmentContainer = null;
  }
}
