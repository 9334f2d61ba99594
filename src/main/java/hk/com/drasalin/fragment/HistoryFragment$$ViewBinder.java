/*
 * Wires the history screen's views into a HistoryFragment. bind looks up each required view in
 * source, casts it to its field's type and stores it on the target, then attaches click listeners
 * to the sixteen exercise chooser buttons and the all-history button. Every chooser button
 * forwards to the same onExerciseButtonClicked, which tells them apart by view id, while the
 * all-history button forwards to onAllHistoryButtonClicked. unbind nulls the same twenty fields.
 * The fragment reaches this binder through ButterKnife.bind(this, view) in onCreateView, so these
 * fields are usable only after that call.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

/**
 * It assigns the target's fields directly from the same package, so the bound fields in
 * HistoryFragment must stay non-private for this to compile. The bound T extends HistoryFragment
 * lets subclasses use the same binder.
 */
public class HistoryFragment$$ViewBinder<T extends HistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that includes the description string when the id is
    // missing from source, so a layout without one of these ids breaks binding instead of leaving
    // a null field. The local view is reused for each button, so each listener goes on the same
    // view that was just assigned.
    view = finder.findRequiredView(source, R.id.bicycle_choose_btn, "field 'bicycleBtn' and method 'onExerciseButtonClicked'");
    target.bicycleBtn = finder.castView(view, R.id.bicycle_choose_btn, "field 'bicycleBtn'");
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so a fast double tap does not run the filter change twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // p0 is the tapped button itself, and onExerciseButtonClicked turns its id into a filter
        // status through getStatus.
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rope_choose_btn, "field 'ropeBtn' and method 'onExerciseButtonClicked'");
    target.ropeBtn = finder.castView(view, R.id.rope_choose_btn, "field 'ropeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.jog_choose_btn, "field 'jogBtn' and method 'onExerciseButtonClicked'");
    target.jogBtn = finder.castView(view, R.id.jog_choose_btn, "field 'jogBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.yoga_choose_btn, "field 'yogaBtn' and method 'onExerciseButtonClicked'");
    target.yogaBtn = finder.castView(view, R.id.yoga_choose_btn, "field 'yogaBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gymnasium_choose_btn, "field 'gymnasiumBtn' and method 'onExerciseButtonClicked'");
    target.gymnasiumBtn = finder.castView(view, R.id.gymnasium_choose_btn, "field 'gymnasiumBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ball_games_choose_btn, "field 'ballGamesBtn' and method 'onExerciseButtonClicked'");
    target.ballGamesBtn = finder.castView(view, R.id.ball_games_choose_btn, "field 'ballGamesBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.archon_school_btn, "field 'archonSchoolBtn' and method 'onExerciseButtonClicked'");
    target.archonSchoolBtn = finder.castView(view, R.id.archon_school_btn, "field 'archonSchoolBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.badminton_choose_btn, "field 'badmintonBtn' and method 'onExerciseButtonClicked'");
    target.badmintonBtn = finder.castView(view, R.id.badminton_choose_btn, "field 'badmintonBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.football_choose_btn, "field 'footballBtn' and method 'onExerciseButtonClicked'");
    target.footballBtn = finder.castView(view, R.id.football_choose_btn, "field 'footballBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.basketball_choose_btn, "field 'basketballBtn' and method 'onExerciseButtonClicked'");
    target.basketballBtn = finder.castView(view, R.id.basketball_choose_btn, "field 'basketballBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tennis_choose_btn, "field 'tennisBtn' and method 'onExerciseButtonClicked'");
    target.tennisBtn = finder.castView(view, R.id.tennis_choose_btn, "field 'tennisBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.breath_choose_btn, "field 'breathBtn' and method 'onExerciseButtonClicked'");
    target.breathBtn = finder.castView(view, R.id.breath_choose_btn, "field 'breathBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dance_choose_btn, "field 'danceBtn' and method 'onExerciseButtonClicked'");
    target.danceBtn = finder.castView(view, R.id.dance_choose_btn, "field 'danceBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hiking_choose_btn, "field 'hikingBtn' and method 'onExerciseButtonClicked'");
    target.hikingBtn = finder.castView(view, R.id.hiking_choose_btn, "field 'hikingBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.table_tennis_choose_btn, "field 'tableTennisBtn' and method 'onExerciseButtonClicked'");
    target.tableTennisBtn = finder.castView(view, R.id.table_tennis_choose_btn, "field 'tableTennisBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.heartrate_choose_btn, "field 'heartrateBtn' and method 'onExerciseButtonClicked'");
    target.heartrateBtn = finder.castView(view, R.id.heartrate_choose_btn, "field 'heartrateBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExerciseButtonClicked(p0);
      }
    });
    // The list and the title get no listener, so the found view is cast and stored in one step
    // without going through the local view.
    target.historyList = finder.castView(finder.<View>findRequiredView(source, R.id.history_list_view, "field 'historyList'"), R.id.history_list_view, "field 'historyList'");
    target.history_title = finder.castView(finder.<View>findRequiredView(source, R.id.history_title, "field 'history_title'"), R.id.history_title, "field 'history_title'");
    // This is the only view routed to onAllHistoryButtonClicked; getStatus maps its id to status
    // 3.
    view = finder.findRequiredView(source, R.id.all_history_button, "field 'allHistoryButton' and method 'onAllHistoryButtonClicked'");
    target.allHistoryButton = finder.castView(view, R.id.all_history_button, "field 'allHistoryButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAllHistoryButtonClicked(p0);
      }
    });
    // buttonsView is kept as a plain View, so no cast is needed; setFilter shows or hides it as
    // one block.
    target.buttonsView = finder.findRequiredView(source, R.id.history_choose_box, "field 'buttonsView'");
  }

  /**
   * Clears every field that bind set, so the fragment stops referring to that view tree. Listeners
   * already attached to the views are not removed here.
   */
  @Override public void unbind(T target) {
    target.bicycleBtn = null;
    target.ropeBtn = null;
    target.jogBtn = null;
    target.yogaBtn = null;
    target.gymnasiumBtn = null;
    target.ballGamesBtn = null;
    target.archonSchoolBtn = null;
    target.badmintonBtn = null;
    target.footballBtn = null;
    target.basketballBtn = null;
    target.tennisBtn = null;
    target.breathBtn = null;
    target.danceBtn = null;
    target.hikingBtn = null;
    target.tableTennisBtn = null;
    target.heartrateBtn = null;
    target.historyList = null;
    target.history_title = null;
    target.allHistoryButton = null;
    target.buttonsView = null;
  }
}
