/*
 * Shows the user's current training level, the progress toward that level and a 14-day tally of
 * active minutes, beside a looping character animation and a title that changes with the
 * background. onCreateView binds the views, picks the animation frames by gender and age, and
 * fills in the progress. onResume adjusts the buttons for campaign users, registers for level and
 * progress events, and starts two self-reposting runnables on one Handler; onPause unregisters and
 * stops them. Each level or progress event re-runs setCurrentProgress. Restart asks for
 * confirmation first and then calls the listener set through setListener.
 */
package hk.com.drasalin.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.AISportGameGuidanceActivity;
import hk.com.drasalin.activity.AISportGameLeaderBoardActivity;
import hk.com.drasalin.activity.AISportGameRecordActivity;
import hk.com.drasalin.activity.AISportGameScenicSpotSelectionActivity;
import hk.com.drasalin.activity.AISportSpotLocationInfoActivity;
import hk.com.drasalin.activity.GameMainActivity;
import hk.com.drasalin.database.GameData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.helper.AwardHelper;
import hk.com.drasalin.model.Achievement;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.GameDataHelper;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class GameStartedMainFragment extends Fragment
{
	private static final String TAG = "HeroGameProfilefFragment";

	/**
	 * These fields are filled by the generated binder during ButterKnife.bind in onCreateView and
	 * stay null before that.
	 */
	@Bind(R.id.training_img) ImageView trainingImgView;
	@Bind(R.id.level_title_b) TextView levelTv;
	@Bind(R.id.level_badge_tv) TextView badgeLevelTv;
	@Bind(R.id.level_name) TextView currentLevelName;
	@Bind(R.id.level_progress) TextView currentProgress;
	@Bind(R.id.achievement_progress_percent_label) TextView currentProgressPercTv;
	@Bind(R.id.achievement_progress) ProgressBar progressBar;
	@Bind(R.id.total_time) TextView targetTimeTv;
	@Bind(R.id.daily_time) TextView dailyTimeTv;
	@Bind(R.id.achievement_time_percent) TextView timeProgressPercTv;
	@Bind(R.id.achievement_time_progress) ProgressBar timeProgressBar;
	@Bind(R.id.time_progress) TextView timeProgressTv;
	@Bind(R.id.restart_disable_cover) View restartBtnDisableView;
	@Bind(R.id.achievement_restart_tv) TextView restartBtnTv;
	@Bind(R.id.video_btn) View takePhotoBtn;
	@Bind(R.id.inter_school_board) Button interSchoolLeaderboardBtn;
	@Bind(R.id.school_board) Button schoolLeaderboardBtn;
	@Bind(R.id.parent_board) Button parentLeaderboardBtn;

	/**
	 * Set from animationInfo in setCurrentProgress, and read by the frame loop for frame ids,
	 * durations and the frame count.
	 */
	private FramesDataSource framesDataSource;
	/**
	 * Cached decode options, reused as long as the bitmap to decode into stays the same.
	 */
	private BitmapFactory.Options reuseBitmapOptions;
	private FormatFramesDataSource animationInfo;
	/**
	 * Index of the next frame to show; it wraps around using the frame count.
	 */
	private int nextFrame;
	/**
	 * Stops start from posting the runnables twice and stop from running when nothing is posted.
	 */
	private boolean isRunning;

	/**
	 * Must be set through setListener before the restart dialog is confirmed, because the confirm
	 * handler calls it without a null check.
	 */
	ReStartButtonListener listener;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_ai_sport_started, container, false);

		// Binding has to come first, because setCurrentProgress writes straight into the bound
		// views.
		ButterKnife.bind(this, view);

		// generate animation frame data
		generateAnimationData();

		// Runs after generateAnimationData, because this call passes the chosen animationInfo to
		// setFramesDataSource.
		setCurrentProgress();

		return view;
	}

	/**
	 * Both runnables are posted to this one Handler, so stop can cancel both loops with two
	 * removeCallbacks calls.
	 */
	private final Handler animationHandler = new Handler();
	private final LoadNextFrameRunnable nextFrameRunnable = new LoadNextFrameRunnable();
	private final BackgroundRunnable backgroundRunnable = new BackgroundRunnable();

	/**
	 * Picks the frame set from gender and age. For example, gender 1 at age 35 gives "mom" and at
	 * age 30 gives "girl", since the test is strictly greater than 30. Any other gender value
	 * gives "dad" or "boy" by the same rule, and every set has 7 frames.
	 */
	private void generateAnimationData()
	{
		PersonalInfo personInfo = PersonalInfo.getPersonInfo();
		Date birthdayDate = DateUtil.toBirthdayDate(personInfo.birthday);
		int age = Util.getAge(birthdayDate);

		if (personInfo.gender == 1)
		{
			if (age > 30)
				animationInfo = new FormatFramesDataSource("mom", 7);
			else
				animationInfo = new FormatFramesDataSource("girl", 7);
		}
		else
		{
			if (age > 30)
				animationInfo = new FormatFramesDataSource("dad", 7);
			else
				animationInfo = new FormatFramesDataSource("boy", 7);
		}
	}

	/**
	 * Returns the duration in milliseconds to show the given frame for.
	 */
	private long getFrameDurationInMillis(int frameIndex)
	{
		return this.framesDataSource.getFrameDurationInMillis(getContext(), frameIndex);
	}

	/**
	 * Returns the cached options while the target bitmap is unchanged and builds new ones once the
	 * displayed bitmap differs. inMutable is set because the decoder writes into inBitmap, and
	 * inSampleSize 1 decodes at full size.
	 */
	private BitmapFactory.Options getReusableBitmapOptions(Bitmap inBitmap)
	{
		if (reuseBitmapOptions == null || reuseBitmapOptions.inBitmap != inBitmap)
		{
			reuseBitmapOptions = new BitmapFactory.Options();
			reuseBitmapOptions.inBitmap = inBitmap;
			reuseBitmapOptions.inMutable = true;
			reuseBitmapOptions.inSampleSize = 1;
		}

		return reuseBitmapOptions;
	}

	/**
	 * Clamps the level to the range 1..10, so 0 becomes 1 and 12 becomes 10. Callers subtract 1 to
	 * index the achievements list, so that list must hold an entry for the clamped level.
	 */
	private int getValidCurrentTrainingLevel()
	{
		int h_currentLevel = GameDataHelper.sharedInstance().getDisplayCurrentTrainingLevel();
		if (h_currentLevel > 10) h_currentLevel = 10;
		if (h_currentLevel < 1) h_currentLevel = 1;

		return h_currentLevel;
	}

	/**
	 * Runs on every resume. During the campaign period it only shows the cover and the leaderboard
	 * buttons and never hides them again. For parents it hides the photo button but keeps its
	 * space in the layout.
	 */
	private void initViews()
	{
		if (DataManager.getDataManager().isSchool2User() && DataManager.getDataManager().isInSchool2CampaignPeriod())
		{
			restartBtnDisableView.setVisibility(View.VISIBLE);
			interSchoolLeaderboardBtn.setVisibility(View.VISIBLE);
			schoolLeaderboardBtn.setVisibility(View.VISIBLE);
			parentLeaderboardBtn.setVisibility(View.VISIBLE);
			boolean isParent = DataManager.getDataManager().isSchool2Parent();
			takePhotoBtn.setVisibility(isParent ? View.INVISIBLE : View.VISIBLE);
		}

		GameDataHelper.sharedInstance().generateAchievements();

		showDebugButtonIfNeed(getView());
	}

	/**
	 * Returns the resource id of the current frame and then advances to the next frame.
	 */
	private int moveToNextFrame()
	{
		// The id is read before nextFrame advances, so the caller gets the current frame. With 7
		// frames, index 6 wraps to 0.
		int imageResId = this.framesDataSource.getFrameResourceId(getContext(), this.nextFrame);
		this.nextFrame = (this.nextFrame + 1) % this.framesDataSource.getFramesCount();
		return imageResId;
	}

	/**
	 * With language 2, the level name uses the language-1 typeface while the other two views keep
	 * the content typeface; with any other language all three share one typeface.
	 */
	private void setContentFonttype()
	{
		Typeface typefaceBold = Util.getContentTypeface(getActivity());
		Typeface typefaceThin = typefaceBold;
		if (Util.getCurrentLanguage() == 2)
		{
			typefaceThin = Util.getContentTypefaceByLang(1, getActivity());
		}

		restartBtnTv.setTypeface(typefaceBold);
		currentLevelName.setTypeface(typefaceThin);
		currentProgress.setTypeface(typefaceBold);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Unregistering and stopping together means no events or frame posts reach the fragment
		// while it is paused.
		Util.getEventBus().unregister(this);
		stop();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// initViews runs before start, so the button visibility is settled before the animation
		// begins.
		initViews();

		Util.getEventBus().register(this);

		if (getActivity() != null)
			ArchonApplication.getInstance().setCurrentAty(getActivity());

		start();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Refreshes every progress view from GameDataHelper and GameData, and can be called again at
	 * any time (for example from the event handlers).
	 */
	@SuppressLint("LongLogTag")
	public void setCurrentProgress()
	{
		int currentLevel = getValidCurrentTrainingLevel();

		GameDataHelper h_gameDataHelper = GameDataHelper.sharedInstance();
		Achievement achievement = h_gameDataHelper.achievements.get(currentLevel - 1);

		setFramesDataSource(animationInfo);

		// Shows the first name; BackgroundRunnable later switches between names 0 and 1.
		levelTv.setText(achievement.getNames()[0]);
		levelTv.setSelected(true);
		currentLevelName.setText(achievement.getDescription());
		badgeLevelTv.setText(currentLevel + "");

		HashMap<String, Object> currentPregress = h_gameDataHelper.getCurrentProgress();
		Integer total = (Integer) currentPregress.get("ProgressKeyTotal");
		Integer current = (Integer) currentPregress.get("ProgressKeyCurrent");
		Integer unit = (Integer) currentPregress.get("ProgressKeyUnit");

		String levelProgress = current + "/";
		levelProgress += total + GameDataHelper.getUnitByType(ArchonApplication.getInstance(), unit);
		currentProgress.setText(levelProgress);

		// The bar and percentage change only when both counts are present and total is non-zero.
		// Integer division rounds down, so current 3 and total 8 give 37.
		if (null != current && null != total && total != 0)
		{
			int percent = current * 100 / total;
			progressBar.setProgress(percent);

			currentProgressPercTv.setText(String.format("%d%%", percent));
		}

		// Each pass counts one calendar day, up to 14 days. The first day is counted from the
		// start time itself and later days from midnight. For a start on Monday at 15:00 checked
		// on Thursday at 10:00, the loop covers Monday from 15:00, then Tuesday and Wednesday,
		// then Thursday from 00:00, so totalDays is 4.
		Date startDate = GameData.getGameData().startingTime;
		Date todayDate = new Date();
		Calendar calendar = Calendar.getInstance();
		int totalDays = 0;
		int completedMins = 0;
		// sum the active minutes of each day since the game started, at most 14 days
		while (startDate.before(todayDate) && totalDays < 14)
		{
			Date endDate = DateUtil.getEndOfTheDay(startDate);
			int mvpa = AwardHelper.mvpa(startDate, endDate);
			completedMins += mvpa;
			totalDays++;

			calendar.setTime(DateUtil.getStartOfTheDay(startDate));
			calendar.add(Calendar.DATE, 1);
			startDate = calendar.getTime();
		}
		// The goal is 14 days × 60 minutes = 840. For 420 counted minutes the percentage is 50;
		// anything above 840 is capped at 100%.
		int MAX_MIN = 60 * 14;
		int minutes = Math.min(completedMins, MAX_MIN);
		float percent = (float) minutes / (float) MAX_MIN * 100;
		int _percent = (int) percent;

		targetTimeTv.setText(String.format("%d %s", MAX_MIN, getString(R.string.mins)));
		// The daily average uses the uncapped total, so 900 minutes over 10 days shows 90 while
		// the bar reads 840/840.
		dailyTimeTv.setText(String.format("%d %s", totalDays > 0 ? completedMins / totalDays: 0, getString(R.string.mins)));
		timeProgressPercTv.setText(String.format("%d%%", _percent));
		timeProgressBar.setProgress(_percent);
		timeProgressTv.setText(String.format("%d/%d %s", minutes, MAX_MIN, getString(R.string.mins)));

		// The cast requires the host to be a GameMainActivity or no host at all.
		GameMainActivity gameMainAty = (GameMainActivity) getActivity();
		if (gameMainAty != null)
		{
			gameMainAty.updateBgImage();
		}

	}

	public void setFramesDataSource(FramesDataSource framesDataSource)
	{
		this.framesDataSource = framesDataSource;
	}

	public void setListener(ReStartButtonListener listener)
	{
		this.listener = listener;
	}


	/**
	 * Builds drawable names as the prefix plus a 1-based index: frame 0 of "girl" is "girl1" and
	 * frame 6 is "girl7". Every frame lasts 100 ms, so a 7-frame loop takes 700 ms.
	 */
	public static class FormatFramesDataSource implements FramesDataSource
	{
		private final String resourceNameFormat;
		private final int totalFrames;

		public FormatFramesDataSource(String resourceNameFormat, int totalFrames)
		{
			this.resourceNameFormat = resourceNameFormat;
			this.totalFrames = totalFrames;
		}

		@Override
		public int getFrameResourceId(Context context, int frameIndex)
		{
			String resourceName = String.format("%s%d", resourceNameFormat, frameIndex + 1);
			return context.getResources().getIdentifier(resourceName, "drawable", context.getApplicationInfo().packageName);
		}

		@Override
		public int getFrameDurationInMillis(Context context, int frameIndex)
		{
			return 100;
		}

		@Override
		public int getFramesCount()
		{
			return totalFrames;
		}
	}


	public class LoadNextFrameRunnable implements Runnable
	{
		private LoadNextFrameRunnable()
		{
		}

		/**
		 * Decodes into the bitmap currently shown so that no new bitmap is allocated. If nothing
		 * is shown yet, the shown drawable isn't a bitmap, or decoding fails (the failure is
		 * logged), the image is set from the resource id instead.
		 */
		private void loadFrame(int frameIndex, int imageResourceId)
		{
			// decode into the bitmap currently shown when possible
			Bitmap bitmap = null;
			Drawable drawable = trainingImgView.getDrawable();
			if (drawable instanceof BitmapDrawable)
			{
				try
				{
					bitmap = BitmapFactory.decodeResource(getResources(), imageResourceId, getReusableBitmapOptions(((BitmapDrawable) drawable).getBitmap()));
				}
				catch (Exception e)
				{
					Log.e("GameStartedMainFrag", "Failed to load bitmap for " + imageResourceId + " (frameIndex " + frameIndex + ")", e);
				}
			}

			// set image
			if (bitmap != null)
				trainingImgView.setImageBitmap(bitmap);
			else
				trainingImgView.setImageResource(imageResourceId);
		}

		@Override
		public void run()
		{
			// The duration is read before moveToNextFrame advances nextFrame, so the delay belongs
			// to the frame being shown.
			long start = System.currentTimeMillis();
			final int frameIndex = nextFrame;
			long duration = getFrameDurationInMillis(frameIndex);
			loadFrame(frameIndex, moveToNextFrame());

			long loadDuration = System.currentTimeMillis() - start;

			// the loading time counts towards the frame's display duration
			animationHandler.postDelayed(this, Math.max(duration - loadDuration, 0));
		}

	}

	/**
	 * Each start restarts the animation from frame 0.
	 */
	public void start()
	{
		if (isRunning)
			return;

		nextFrame = 0;
		isRunning = true;
		animationHandler.post(nextFrameRunnable);
		animationHandler.post(backgroundRunnable);
	}

	/**
	 * Both runnables repost themselves, so removing their pending posts is what ends both loops.
	 */
	public void stop()
	{
		if (!isRunning)
			return;
		animationHandler.removeCallbacks(nextFrameRunnable);
		animationHandler.removeCallbacks(backgroundRunnable);
		isRunning = false;
	}

	/**
	 * Delivered through the event bus registered in onResume; this handler and the level-complete
	 * and progress-update handlers each redraw all of the progress.
	 */
	public void onEventMainThread(CommonEvents.GameLevelRestartEvent event)
	{
		setCurrentProgress();
	}

	@OnClick(R.id.achievement_guide)
	public void onGuideBtnClicked()
	{
		Intent intent = new Intent(getActivity(), AISportGameGuidanceActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.info)
	public void onInfoBtnClicked()
	{
		Intent intent = new Intent(getActivity(), AISportSpotLocationInfoActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.achievement_record)
	public void onRecordsBtnClicked()
	{
		Intent intent = new Intent(getActivity(), AISportGameRecordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.achievement_restart)
	public void onRestartBtnClicked()
	{
		// Campaign users can't restart during the campaign period; initViews shows the disable
		// cover for the same condition.
		if (DataManager.getDataManager().isSchool2User() && DataManager.getDataManager().isInSchool2CampaignPeriod())
			return;

		// show confirm alert dialog
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.achievement_restart)
				.setMessage(R.string.achievement_restart_alert)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Ends the current game and starts a server sync before asking the
						// listener to restart.
						GameDataHelper.sharedInstance().endCurrentGame();
						NetworkManager.getInstance().startSyncServer();
						listener.reStartTheGame();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, null)
				.show();
	}

	public void onEventMainThread(CommonEvents.GameLevelCompleteEvent event)
	{
		setCurrentProgress();
	}

	public void onEventMainThread(CommonEvents.GameProgressUpdateEvent event)
	{
		setCurrentProgress();
	}

	@OnClick(R.id.video_btn)
	public void onTakePhotoBtnClicked()
	{
		Intent intent = new Intent(getActivity(), AISportGameScenicSpotSelectionActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.inter_school_board)
	public void onInterSchoolLeaderBoardClicked()
	{
		Intent intent = new Intent(getActivity(), AISportGameLeaderBoardActivity.class);
		// The three leaderboard buttons open the same activity and differ only in the type extra:
		// 1, 2 or 3.
		intent.putExtra(AISportGameLeaderBoardActivity.LEADERBOARD_TYPE, 1);
		startActivity(intent);
	}

	@OnClick(R.id.school_board)
	public void onSchoolLeaderBoardClicked()
	{
		Intent intent = new Intent(getActivity(), AISportGameLeaderBoardActivity.class);
		intent.putExtra(AISportGameLeaderBoardActivity.LEADERBOARD_TYPE, 2);
		startActivity(intent);
	}

	@OnClick(R.id.parent_board)
	public void onParentLeaderBoardClicked()
	{
		Intent intent = new Intent(getActivity(), AISportGameLeaderBoardActivity.class);
		intent.putExtra(AISportGameLeaderBoardActivity.LEADERBOARD_TYPE, 3);
		startActivity(intent);
	}

	/**
	 * Left empty; initViews passes the fragment's root view to it on each resume.
	 */
	public void showDebugButtonIfNeed(View view)
	{
	}

	/**
	 * Every 3 seconds, asks the host activity to change the background and uses the index it
	 * returns to pick the title: an even index shows names[0] and an odd one names[1]. It reposts
	 * itself even when the host isn't a GameMainActivity.
	 */
	public class BackgroundRunnable implements Runnable
	{
		private int index = 0;

		@Override
		public void run()
		{
			FragmentActivity activity = getActivity();
			if (activity instanceof GameMainActivity)
			{
				int imageIndex = ((GameMainActivity)activity).setBackgroundImage();
				GameDataHelper h_gameDataHelper = GameDataHelper.sharedInstance();
				int gameDataLevel = getValidCurrentTrainingLevel();
				Achievement achievement = h_gameDataHelper.achievements.get(gameDataLevel - 1);
				levelTv.setText(achievement.getNames()[imageIndex %2]);
			}
			animationHandler.postDelayed(this, 3000L);
		}
	}

	/**
	 * Supplies the frame ids, per-frame durations and frame count that the animation loop reads.
	 */
	public static interface FramesDataSource
	{
		int getFrameResourceId(Context context, int frameIndex);

		int getFrameDurationInMillis(Context context, int frameIndex);

		int getFramesCount();
	}

	/**
	 * Called after the user confirms a restart and the current game has ended.
	 */
	public interface ReStartButtonListener
	{
		void reStartTheGame();
	}
}
