/*
 * Binds the views and click handlers of GameStartedMainFragment from an inflated layout and clears
 * those references again on unbind. bind looks up each id in the source view and, where the
 * fragment has a field, stores the view there, cast to the field's type. Where the fragment
 * declares a click method, it attaches a ButterKnife debouncing listener that forwards the click
 * to that method. bind has to run (ButterKnife.bind in onCreateView) before the fragment touches
 * any of these fields; unbind only nulls the fields again.
 */
package hk.com.drasalin.fragment;

import android.view.View;

import hk.com.drasalin.R;

/**
 * Being generic over T lets one binder serve GameStartedMainFragment and any subclass of it,
 * because only the fields and methods declared there are used.
 */
public class GameStartedMainFragment$$ViewBinder<T extends hk.com.drasalin.fragment.GameStartedMainFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required: findRequiredView fails with the quoted description when an id
   * is missing from source. castView fails the same way when the view isn't of the field's
   * declared type, so one bad id or type stops the whole bind.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.training_img, "field 'trainingImgView'");
    target.trainingImgView = finder.castView(view, R.id.training_img, "field 'trainingImgView'");
    view = finder.findRequiredView(source, R.id.level_title_b, "field 'levelTv'");
    target.levelTv = finder.castView(view, R.id.level_title_b, "field 'levelTv'");
    view = finder.findRequiredView(source, R.id.level_badge_tv, "field 'badgeLevelTv'");
    target.badgeLevelTv = finder.castView(view, R.id.level_badge_tv, "field 'badgeLevelTv'");
    view = finder.findRequiredView(source, R.id.level_name, "field 'currentLevelName'");
    target.currentLevelName = finder.castView(view, R.id.level_name, "field 'currentLevelName'");
    view = finder.findRequiredView(source, R.id.level_progress, "field 'currentProgress'");
    target.currentProgress = finder.castView(view, R.id.level_progress, "field 'currentProgress'");
    view = finder.findRequiredView(source, R.id.achievement_progress_percent_label, "field 'currentProgressPercTv'");
    target.currentProgressPercTv = finder.castView(view, R.id.achievement_progress_percent_label, "field 'currentProgressPercTv'");
    view = finder.findRequiredView(source, R.id.achievement_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.achievement_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.total_time, "field 'targetTimeTv'");
    target.targetTimeTv = finder.castView(view, R.id.total_time, "field 'targetTimeTv'");
    view = finder.findRequiredView(source, R.id.daily_time, "field 'dailyTimeTv'");
    target.dailyTimeTv = finder.castView(view, R.id.daily_time, "field 'dailyTimeTv'");
    view = finder.findRequiredView(source, R.id.achievement_time_percent, "field 'timeProgressPercTv'");
    target.timeProgressPercTv = finder.castView(view, R.id.achievement_time_percent, "field 'timeProgressPercTv'");
    view = finder.findRequiredView(source, R.id.achievement_time_progress, "field 'timeProgressBar'");
    target.timeProgressBar = finder.castView(view, R.id.achievement_time_progress, "field 'timeProgressBar'");
    view = finder.findRequiredView(source, R.id.time_progress, "field 'timeProgressTv'");
    target.timeProgressTv = finder.castView(view, R.id.time_progress, "field 'timeProgressTv'");
    // No castView here, because the target field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.restart_disable_cover, "field 'restartBtnDisableView'");
    target.restartBtnDisableView = view;
    view = finder.findRequiredView(source, R.id.achievement_restart_tv, "field 'restartBtnTv'");
    target.restartBtnTv = finder.castView(view, R.id.achievement_restart_tv, "field 'restartBtnTv'");
    // This view is both stored in a field and given a click listener. Its description names both,
    // so a missing id reports both bindings.
    view = finder.findRequiredView(source, R.id.video_btn, "field 'takePhotoBtn' and method 'onTakePhotoBtnClicked'");
    target.takePhotoBtn = view;
    // The debouncing listener drops quick repeat taps and forwards one click to doClick, which
    // calls the fragment method without passing the view.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onTakePhotoBtnClicked();
      }
    });
    // The lookup and cast to Button happen first, and the listener is then attached to that same
    // view object.
    view = finder.findRequiredView(source, R.id.inter_school_board, "field 'interSchoolLeaderboardBtn' and method 'onInterSchoolLeaderBoardClicked'");
    target.interSchoolLeaderboardBtn = finder.castView(view, R.id.inter_school_board, "field 'interSchoolLeaderboardBtn'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onInterSchoolLeaderBoardClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.school_board, "field 'schoolLeaderboardBtn' and method 'onSchoolLeaderBoardClicked'");
    target.schoolLeaderboardBtn = finder.castView(view, R.id.school_board, "field 'schoolLeaderboardBtn'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onSchoolLeaderBoardClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.parent_board, "field 'parentLeaderboardBtn' and method 'onParentLeaderBoardClicked'");
    target.parentLeaderboardBtn = finder.castView(view, R.id.parent_board, "field 'parentLeaderboardBtn'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onParentLeaderBoardClicked();
      }
    });
    // This id has only a method binding. No field keeps the view, so unbind has nothing to clear
    // for it or for the next three buttons.
    view = finder.findRequiredView(source, R.id.info, "method 'onInfoBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onInfoBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.achievement_guide, "method 'onGuideBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onGuideBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.achievement_record, "method 'onRecordsBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onRecordsBtnClicked();
      }
    });
    // Taps on the achievement_restart container go to onRestartBtnClicked. The
    // achievement_restart_tv label bound above is kept only as a field for text styling.
    view = finder.findRequiredView(source, R.id.achievement_restart, "method 'onRestartBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onRestartBtnClicked();
      }
    });
  }

  /**
   * Only the 18 stored fields are set to null. The click listeners stay attached to their views,
   * and the fragment must not touch the fields again until bind runs once more.
   */
  @Override public void unbind(T target) {
    target.trainingImgView = null;
    target.levelTv = null;
    target.badgeLevelTv = null;
    target.currentLevelName = null;
    target.currentProgress = null;
    target.currentProgressPercTv = null;
    target.progressBar = null;
    target.targetTimeTv = null;
    target.dailyTimeTv = null;
    target.timeProgressPercTv = null;
    target.timeProgressBar = null;
    target.timeProgressTv = null;
    target.restartBtnDisableView = null;
    target.restartBtnTv = null;
    target.takePhotoBtn = null;
    target.interSchoolLeaderboardBtn = null;
    target.schoolLeaderboardBtn = null;
    target.parentLeaderboardBtn = null;
  }
}
