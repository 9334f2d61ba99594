/*
 * Hosts the game's home screen. It has a background that is either one image or a non-swipeable
 * ViewPager2 of level images, and a content area that holds the not-started or the started
 * fragment. onCreate sets up the pager and the header mask, and resets the game for school2 users
 * when needed. It then picks a fragment from hasStartedGame. The fragments call back through
 * startTheGame and reStartTheGame. updateBgImage switches the background to the current training
 * level, and setBackgroundImage advances the pager one page.
 */
package hk.com.drasalin.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.mikephil.charting.utils.Utils;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.fragment.GameNotStartMainFragment;
import hk.com.drasalin.fragment.GameStartedMainFragment;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.GameDataHelper;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.MaskView;

import java.util.Date;

public class GameMainActivity extends BaseActivity
    implements GameNotStartMainFragment.StartButtonListener, GameStartedMainFragment.ReStartButtonListener {
  static final String TAG = "GameMainActivity";

  @Bind(R.id.main_iv)
  ImageView mainIv;

  @Bind(R.id.main_iv_pager)
  ViewPager2 mainIvPager;

  @Bind(R.id.top_buttons_ph)
  View topButtonPlaceHolder;

  LinearLayout bgLayout;
  PagerAdapter pagerAdapter;
  TextView headLine;

  /**
   * Each fragment is created once with the activity and reused; showHomeFragment and
   * showProfileFragment swap them into the same container.
   */
  GameNotStartMainFragment homeFragment = new GameNotStartMainFragment();
  GameStartedMainFragment profileFragment = new GameStartedMainFragment();

  String homeFragmentTag = "homeFragmentTag";
  String profileFragmentTag = "profileFragmentTag";

  /*
  private functions
   */

  private void checkGameStatusForSchool2User() {
    // Acts only in the school2 campaign period before its game has started. A game already running
    // is ended, and a new one begins at the event start date.
    if (DataManager.getDataManager().isInSchool2CampaignPeriod() && !DataManager.getDataManager().hasSchool2CampaignGameStarted()) {

      if (GameDataHelper.hasStartedGame()) {
        GameDataHelper.sharedInstance().endCurrentGame();
      }

      Date startDate = DataManager.getDataManager().school2EventStartDate();
      if (startDate != null) {
        GameDataHelper.sharedInstance().startNewGame(startDate);
      }
      else {
        Log.e(TAG, "No school2 event start date");
      }
    }
  }

  /**
   * Clamps the displayed training level into 1..10, the range in which PagerAdapter reports pages;
   * for example 0 becomes 1, 12 becomes 10 and 7 stays 7.
   */
  private int getValidCurrentTrainingLevel() {
    int displayCurrentTrainingLevel =  GameDataHelper.sharedInstance().getDisplayCurrentTrainingLevel();
    if ( displayCurrentTrainingLevel > 10) {
      displayCurrentTrainingLevel = 10;
    }

    if ( displayCurrentTrainingLevel < 1) {
      displayCurrentTrainingLevel = 1;
    }

    return displayCurrentTrainingLevel;
  }

  private void initFragmentsAndUpdateProgress() {
    // Listeners are set before either fragment is shown, so a start or restart from either one
    // reaches this activity.
    homeFragment.setListener(this);
    profileFragment.setListener(this);

    if (GameDataHelper.sharedInstance().hasStartedGame()) {
      showProfileFragment();
    }
    else {
      showHomeFragment();
    }
  }

  private void initHeader() {
    headLine = findViewById(R.id.text_header);
    Typeface antonTypeFace = Util.getHeaderTypeface(this);
    headLine.setTypeface(antonTypeFace);

    bgLayout = findViewById(R.id.bg_layout);

    MaskView mask2 = new MaskView(this);

    // Posted so it runs after layout, when mainIv's left edge and measured size are known; before
    // layout they read as zero.
    bgLayout.post(() -> {
      // The rectangle spans mainIv's measured width and height from its left edge, with a 36dp
      // value converted to pixels as the last argument.
      mask2.setRectLocation(mainIv.getLeft(), 0, mainIv.getMeasuredWidth(), mainIv.getMeasuredHeight(), Utils.convertDpToPixel(36));

      mask2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
      bgLayout.addView(mask2);
    });
  }

  private void showHomeFragment() {
    topButtonPlaceHolder.setVisibility(View.GONE);
    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
    trans.replace(R.id.achievement_front_content, homeFragment, homeFragmentTag);
    trans.commit();
  }

  private void showProfileFragment() {
    topButtonPlaceHolder.setVisibility(View.VISIBLE);
    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
    trans.replace(R.id.achievement_front_content, profileFragment, profileFragmentTag);
    trans.commit();
  }

  /*
  override functions
   */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ai_sport_home);
    ButterKnife.bind(this);

    pagerAdapter = new PagerAdapter(this);
    mainIvPager.setAdapter(pagerAdapter);
    mainIvPager.setUserInputEnabled(false);

    initHeader();

    // Runs before the fragment choice, because it may end or start a game and so change what
    // hasStartedGame reports.
    if (DataManager.getDataManager().isSchool2User()) {
      checkGameStatusForSchool2User();
    }

    initFragmentsAndUpdateProgress();
  }

  @Override
  public void onDestroy() {
    ButterKnife.unbind(this);
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    topProgressBar.setProgress(0);
    Util.getEventBus().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    Util.getEventBus().register(this);
    ArchonApplication.getInstance().setCurrentAty(this);
  }

  /*
  game not start main fragment override
   */
  @Override
  public void startTheGame() {
    showProfileFragment();
  }

  /*
  game start main fragment override
   */
  @Override
  public void reStartTheGame() {
    finish();
  }

  /*
  public functions
   */
  public int setBackgroundImage() {
    // With a level outside 1..10 the adapter has no pages and the pager stays put; otherwise it
    // moves one page forward and returns the new index.
    if (pagerAdapter.getItemCount() > 0) {
      mainIvPager.setCurrentItem(mainIvPager.getCurrentItem() + 1);
    }

    return mainIvPager.getCurrentItem();
  }

  public void updateBgImage() {
    if (GameDataHelper.sharedInstance().hasStartedGame()) {
      // For example, a displayed level of 3 gives game_location_3, and the same clamped level
      // selects the pager's images.
      String resourceName = String.format("game_location_%d", getValidCurrentTrainingLevel());
      int id = ArchonApplication.getInstance().getResources().getIdentifier(resourceName, "drawable", ArchonApplication.getInstance().getPackageName());

      mainIv.setImageResource(id);
      pagerAdapter.setLevel(getValidCurrentTrainingLevel());
      pagerAdapter.notifyDataSetChanged();

      // Once a game has started, the single image is hidden and the pager shows the level's
      // images; otherwise the home image shows and the pager is hidden.
      mainIv.setVisibility(View.INVISIBLE);
      mainIvPager.setVisibility(View.VISIBLE);
    }
    else {
      mainIv.setImageResource(R.drawable.bg_game_home);
      mainIv.setVisibility(View.VISIBLE);

      mainIvPager.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Shows one drawable as its whole view. imageResId is kept in saved state because a fragment the
   * system restores is built through the no-argument constructor, which leaves it at 0.
   */
  public static class BackgroundImageFragment extends Fragment {
    int imageResId;

    public BackgroundImageFragment() {
    }

    public BackgroundImageFragment(int id) {
      imageResId = id;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null) {
        imageResId = savedInstanceState.getInt("imageResId");
      }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("imageResId", imageResId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      ImageView iv = new ImageView(getContext());
      iv.setImageResource(imageResId);
      return iv;
    }
  }

  public static class PagerAdapter extends FragmentStateAdapter {
    /**
     * Starts at 0, which gives no pages until setLevel is called with a value in 1..10.
     */
    private int level = 0;

    public PagerAdapter(@NonNull FragmentActivity fragmentActivity) {
      super(fragmentActivity);
    }

    public PagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
      super(fragmentManager, lifecycle);
    }

    public PagerAdapter(@NonNull Fragment fragment) {
      super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
      // Pages alternate between two images of the level: for level 3, position 0 uses
      // game_location_3_1, position 1 uses game_location_3_2, and position 2 uses
      // game_location_3_1 again.
      String resourceName = String.format("game_location_%d_%d", level, (position % 2) + 1);
      int id = ArchonApplication.getInstance().getResources().getIdentifier(resourceName, "drawable", ArchonApplication.getInstance().getPackageName());
      BackgroundImageFragment frag = new BackgroundImageFragment(id);
      return frag;
    }

    @Override
    public int getItemCount() {
      if (level >= 1 && level <= 10) {
        // Integer.MAX_VALUE pages let setBackgroundImage keep stepping forward through the
        // alternating images.
        return Integer.MAX_VALUE;
      }
      return 0;
    }

    public void setLevel(int level) {
      this.level = level;
    }
  }
}
