/*
 * Drives a fragment with four entry panels: the hero game, friends challenges, school awards and
 * the pumentong box. Each panel is switched between a start state and a detail state, or hidden,
 * according to the user type, the region and the loaded data. onResume registers on the app event
 * bus, resets the challenge panel and sends a challenge request. The result comes back to
 * onEventMainThread, which inflates a status-specific layout into the detail box. Hero progress is
 * read from the GameDataHelper singleton by refreshGameData, both when the fragment is shown and
 * on every game progress, level or server sync event.
 */
package hk.com.drasalin.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Bind;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.AwardActivity;
import hk.com.drasalin.activity.FriendChallengeActivity;
import hk.com.drasalin.activity.FriendChallengeEditActivity;
import hk.com.drasalin.activity.GameMainActivity;
import hk.com.drasalin.activity.PumentongActivity;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.Achievement;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.FriendsChallenge;
import hk.com.drasalin.model.GameDataHelper;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.network.NetworkStatusMonitor;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.FriendChallengeDetailViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields are package-visible rather than private so that the binder in the same package can assign
 * them.
 */
public class BaseGameFragment extends Fragment {

    @Bind(R.id.home_hero_game_detail_box) ConstraintLayout heroGameDetailBox;
    @Bind(R.id.home_hero_game_to_start) ConstraintLayout heroGameToStartBox;
    @Bind(R.id.to_start_friends_challenge) PercentRelativeLayout friendsChallengeToStartBox;
    @Bind(R.id.friends_challenge_detail_box) PercentRelativeLayout friendsChallengeDetailBox;
    @Bind(R.id.game_school_awards) PercentRelativeLayout gameSchoolAwards;
    @Bind(R.id.pumentong) PercentRelativeLayout pumentongBox;

    /**
     * Used to inflate the challenge layouts in the result handler, so it must be non-null before a
     * challenge result event is delivered.
     */
    protected LayoutInflater inflater;
    /**
     * Replaced as a whole by each challenge result; only its first entry is ever displayed.
     */
    protected List<FriendsChallenge> friendsChallengeList;
    /**
     * Maps and fills the inflated challenge layouts and shows the login alert, so it must be set
     * before a result arrives or an anonymous user taps the start box.
     */
    protected FriendChallengeDetailViewHelper friendChallengeDetailViewHelper;

    // Hero Game Detail Box
    @Bind(R.id.congratulation_text) TextView congratulationTextLabel;
    @Bind(R.id.completing_title) TextView currentLevelTitle;
    @Bind(R.id.level_name) TextView currentLevelName;
    @Bind(R.id.progress_title) TextView heroGameProgressTitle;
    @Bind(R.id.level_progress) TextView currentProgress;
    @Bind(R.id.achievement_progress) ProgressBar heroGameProgressBar;
    @Bind(R.id.achievement_progress_percent_label) TextView heroGameProgressPercent;
    @Bind(R.id.to_start_hero_hua_game_start_button) Button startGameButton;
    @Bind(R.id.friend_challenge_progressbar) ProgressBar friendChallengeProgressBar;

    @Bind(R.id.friend_challenge_start_bg) ImageView startBg;

    /**
     * Sets visibility from the user type and region, then installs the click listeners. From
     * onHiddenChanged it runs after showHeroGameViewsIfNeed, so its region check can hide the hero
     * start box that method has just shown.
     */
    public void initViews() {

        if (DataManager.getDataManager().isPumentongUser()) {
            pumentongBox.setVisibility(View.VISIBLE);
        } else {
            pumentongBox.setVisibility(View.GONE);
        }

        // Only GONE is set here; when Util.isHKOrCNOrMO() is true the start box keeps whatever
        // visibility showHeroGameViewsIfNeed gave it.
        if (!Util.isHKOrCNOrMO() ) {
            heroGameToStartBox.setVisibility(View.GONE);
        }

        if (!DataManager.getDataManager().isArchonSchoolUser() ) {
            gameSchoolAwards.setVisibility(View.GONE);
        }

        // Language 0 selects the sc banner and 1 selects the tc banner; every other value,
        // including 2, falls back to the en banner.
        int lan = Util.getCurrentLanguage();
        switch (lan) {
            case 0:
                startBg.setImageResource(R.drawable.fc_banner_sc);
                break;
            case 1:
                startBg.setImageResource(R.drawable.fc_banner_tc);
                break;
            default:
                startBg.setImageResource(R.drawable.fc_banner_en);
                break;
        }


        // Anonymous users get the login alert instead of the edit screen; everyone else opens it
        // with FROM set to 0.
        friendsChallengeToStartBox.setOnClickListener(view -> {
            if(User.isAnonymousUser()) {
                friendChallengeDetailViewHelper.showFriendChallengeNeedLoginAlert();
                return;
            }
            Intent intent = new Intent(getActivity(), FriendChallengeEditActivity.class);
            intent.putExtra("FROM", 0);
            startActivity(intent);
        });

        friendsChallengeDetailBox.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), FriendChallengeActivity.class);
            startActivity(intent);
        });

        // The school-user check is repeated at tap time because the listener stays installed after
        // the panel is hidden.
        gameSchoolAwards.setOnClickListener(view -> {
            if(DataManager.getDataManager().isArchonSchoolUser()) {
                Intent intent = new Intent(getActivity(), AwardActivity.class);
                // CLEAR_TOP reuses an existing AwardActivity in the task and clears the activities
                // above it, instead of stacking a second copy.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The stored should-show flag is cleared only after the award screen has been
                // started.
                SharePreferenceManager.setShouldShowAwardActivity(false);
            }
        });

        pumentongBox.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), PumentongActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Show and hide transactions do not call onResume, so this repeats the onResume refresh when
     * the fragment becomes visible again and adds initViews.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            handleFriendChallengeBehaviour();
            showHeroGameViewsIfNeed();
            initViews();
        }

    }

    /**
     * School users see neither hero box. Other users see the detail box once a game has been
     * started and the start box before that.
     */
    public void showHeroGameViewsIfNeed() {
        if (!DataManager.getDataManager().isArchonSchoolUser()) {
            GameDataHelper gameDataHelper = GameDataHelper.sharedInstance();
            if(gameDataHelper.hasStartedGame()) {
                heroGameToStartBox.setVisibility(View.GONE);
                heroGameDetailBox.setVisibility(View.VISIBLE);
                initHeroGameDetailBox();
            } else {
                heroGameToStartBox.setVisibility(View.VISIBLE);
                heroGameDetailBox.setVisibility(View.GONE);
                // Setting the listener again on each call replaces the previous one, so repeated
                // refreshes do not stack handlers.
                heroGameToStartBox.setOnClickListener(startGame -> {
                    Intent intent = new Intent(getActivity(), GameMainActivity.class);
                    startActivity(intent);
                });

            }

            // The start button opens the game in both branches, even when it sits inside a box
            // that is hidden.
            startGameButton.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), GameMainActivity.class);
                startActivity(intent);
            });
        } else {
            heroGameToStartBox.setVisibility(View.GONE);
            heroGameDetailBox.setVisibility(View.GONE);
        }
    }

    /**
     * All labels use the content typeface, except that the level name takes the language-1
     * typeface when the current language is 2. refreshGameData then fills in the text and
     * progress.
     */
    public void initHeroGameDetailBox() {

        Typeface typeface = Util.getContentTypeface(getActivity());

        Typeface typefaceName = typeface;
        int currentLang = Util.getCurrentLanguage();
        if (currentLang == 2){
            typefaceName = Util.getContentTypefaceByLang(1, getActivity());
        }

        currentLevelTitle.setTypeface(typeface);
        currentLevelName.setTypeface(typefaceName);
        heroGameProgressTitle.setTypeface(typeface);
        currentProgress.setTypeface(typeface);
        refreshGameData();

        heroGameDetailBox.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), GameMainActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while the fragment is paused are not received; onResume rebuilds the
        // panels from current data instead.
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the challenge request goes out, so its result cannot arrive unheard.
        // The hero views are updated from current data rather than waiting for an event.
        Util.getEventBus().register(this);
        handleFriendChallengeBehaviour();
        showHeroGameViewsIfNeed();
        // Applied after showHeroGameViewsIfNeed, which may have made the start box visible, so the
        // region rule takes precedence.
        if (!Util.isHKOrCNOrMO()) {
            heroGameToStartBox.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the challenge panel back into its start state before every request; the detail box
     * reappears only when a non-empty result arrives.
     */
    public void handleFriendChallengeBehaviour() {
        friendsChallengeDetailBox.setVisibility(View.GONE);
        friendsChallengeToStartBox.setVisibility(View.VISIBLE);
        sendFriendChallengeRequestIfHasLogin();
    }

    /**
     * While a request is pending, the spinner is visible and the start box ignores taps. The
     * result handler hides the spinner and makes the box clickable again when the list is empty.
     * Anonymous or offline users send no request, so only the spinner is hidden.
     */
    public void sendFriendChallengeRequestIfHasLogin() {
        if (!User.isAnonymousUser()
                && NetworkStatusMonitor.isNetworkAvailable()) {
            NetworkManager.getInstance().requestAllFriendsChallenges();
            friendChallengeProgressBar.setVisibility(View.VISIBLE);
            friendsChallengeToStartBox.setClickable(false);
        } else {
            friendChallengeProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the displayed level and the achievements list from the singleton and fills the hero
     * detail box from them.
     */
    public void refreshGameData() {
        GameDataHelper gameDataHelper = GameDataHelper.sharedInstance();
        int level = gameDataHelper.getDisplayCurrentTrainingLevel();
        ArrayList<Achievement> achievements = gameDataHelper.achievements;

        // Levels above 10 count as all complete. Otherwise a level of 0 or below is shown as level
        // 1, and level n reads achievements.get(n - 1); for example, level 3 reads index 2. The
        // list therefore needs at least as many entries as the level.
        if (level > 10 ) {
            showAllCompleteViews();
        }else {
            showNotAllCompleteViews();
            int name = level;
            if (level <= 0) {
                name = 1;
            }
            Achievement achievement = achievements.get(name - 1);
            String levelName = achievement.getDescription();
            currentLevelName.setText(levelName);

            // The progress map holds Integer values under the ProgressKey names; the unit is
            // resolved to display text by GameDataHelper.getUnitByType.
            HashMap<String, Object> map = gameDataHelper.getCurrentProgress();
            Integer total = (Integer) map.get("ProgressKeyTotal");
            Integer current = (Integer) map.get("ProgressKeyCurrent");
            Integer unit = (Integer) map.get("ProgressKeyUnit");
            String progressString = current + "/" + total
                    + GameDataHelper.getUnitByType(ArchonApplication.getInstance(), unit);
            currentProgress.setText(progressString);

            // Integer division truncates the percentage: current 7 of total 20 gives 700 / 20 =
            // 35%. A null value or a total of 0 shows 0% instead of dividing by zero.
            if (current != null && total != null && total != 0) {
                int percent = current * 100 / total;
                heroGameProgressBar.setProgress(percent);
                heroGameProgressPercent.setText(percent + "%");
            } else {
                heroGameProgressBar.setProgress(0);
                heroGameProgressPercent.setText("0%");
            }
            String message = "max: " + heroGameProgressBar.getMax() + "  progress: " + heroGameProgressBar.getProgress();
        }
    }

    /**
     * School users return early, because their hero boxes are already hidden by
     * showHeroGameViewsIfNeed.
     */
    public void showAllCompleteViews() {
        if( DataManager.getDataManager().isArchonSchoolUser() ) return;
        congratulationTextLabel.setVisibility(View.VISIBLE);
        currentLevelTitle.setVisibility(View.GONE);
        currentLevelName.setVisibility(View.GONE);
        currentLevelTitle.setVisibility(View.GONE);
        currentProgress.setVisibility(View.GONE);
        heroGameProgressBar.setVisibility(View.GONE);
        heroGameProgressPercent.setVisibility(View.GONE);
        heroGameProgressTitle.setVisibility(View.GONE);
    }

    /**
     * Mirror of showAllCompleteViews, with the same early return for school users.
     */
    public void showNotAllCompleteViews() {
        if( DataManager.getDataManager().isArchonSchoolUser() ) return;
        congratulationTextLabel.setVisibility(View.GONE);
        currentLevelTitle.setVisibility(View.VISIBLE);
        currentLevelName.setVisibility(View.VISIBLE);
        currentLevelTitle.setVisibility(View.VISIBLE);
        currentProgress.setVisibility(View.VISIBLE);
        heroGameProgressBar.setVisibility(View.VISIBLE);
        heroGameProgressPercent.setVisibility(View.VISIBLE);
        heroGameProgressTitle.setVisibility(View.VISIBLE);
    }

    /*-------------------------------------
    | Event
    --------------------------------------*/

    public void onEventMainThread(NetworkRequestResultEvents.FriendChallengeResultEvent event) {
        // Only the first challenge decides the layout. Status 0 inflates the not-started layout
        // and status 1 or 2 the in-progress layout. Any other status still shows the detail box
        // but leaves its previous content in place.
        friendsChallengeList = event.friendsChallengeList;
        if(friendsChallengeList.size() > 0) {
            friendsChallengeDetailBox.setVisibility(View.VISIBLE);
            friendsChallengeToStartBox.setVisibility(View.GONE);

            FriendsChallenge friendsChallenge = friendsChallengeList.get(0);
            int status = friendsChallenge.status;

            if(status == 0) {

                // 未開始
                View notStartedLayout = inflater.inflate(R.layout.friends_game_challenge_detail_not_started, friendsChallengeDetailBox, false);
                // Views are mapped on the new layout before it replaces the old content, so the
                // helper already points at the attached views when refresh fills them.
                friendChallengeDetailViewHelper.mappingNotStartViews(notStartedLayout);
                // Clearing first guarantees the box holds exactly one challenge layout after each
                // result.
                friendsChallengeDetailBox.removeAllViews();
                friendsChallengeDetailBox.addView(notStartedLayout);
                friendChallengeDetailViewHelper.refreshNotStartFriendChallenge(friendsChallenge);
            } else if (status == 1 || status == 2) {
                // 進行中
                View challengeStartedLayout = inflater.inflate(R.layout.friends_game_challenge_detail_ing, friendsChallengeDetailBox, false);
                // The same map, replace, refresh order as the not-started branch, using the
                // in-progress layout and helper methods.
                friendChallengeDetailViewHelper.mappingStartedViews(challengeStartedLayout);
                friendsChallengeDetailBox.removeAllViews();
                friendsChallengeDetailBox.addView(challengeStartedLayout);
                friendChallengeDetailViewHelper.refreshStartedFriendChallenge(friendsChallenge);
            }
        } else{

            // 開始第一個Challenge
            friendsChallengeToStartBox.setVisibility(View.VISIBLE);
            // The only place taps are re-enabled, which undoes the lock set when the request was
            // sent.
            friendsChallengeToStartBox.setClickable(true);

        }
        // The spinner is hidden for both outcomes, whether or not the list is empty.
        friendChallengeProgressBar.setVisibility(View.GONE);
    }

    public void onEventMainThread(CommonEvents.GameProgressUpdateEvent event) {
        refreshGameData();
    }

    /**
     * refreshGameData already switches to the complete views for levels above 10. The event flag
     * forces those views even when the displayed level has not passed 10.
     */
    public void onEventMainThread(CommonEvents.GameLevelCompleteEvent event) {
        refreshGameData();
        if (event.isAllCompleted) {
            showAllCompleteViews();
        }
    }

    public void onEventMainThread(CommonEvents.GameLevelRestartEvent event) {
        refreshGameData();
    }

    /**
     * After a server sync the local game data may have changed, so the hero detail box is rebuilt
     * from it.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ServerSyncedFinishedEvent event) {
        refreshGameData();
    }
}
