/*
 * Shows one friends challenge: its name, goal, period and countdown, plus a ranked list of
 * challengers. The creator can edit, invite, remove members or cancel the challenge, and other
 * members can quit it. onResume registers for bus events and asks NetworkManager for the challenge
 * whose id came from the intent. The ChallengerDetailResultEvent handler then replaces challengers
 * and currentChallenge, recomputes the flags, rewrites the header and listeners, and notifies
 * ChallengerListAdapter. Remove, quit and cancel requests show a progress dialog; the matching
 * result handler dismisses it and shows an outcome alert.
 */
package hk.com.drasalin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.FriendsChallenge;
import hk.com.drasalin.model.UserChallengeDetail;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.RoundImageView;
import hk.com.drasalin.view.TimeCircle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 好友挑戰詳情
public class FriendChallengeDetailActivity extends BaseActivity {
    private static final String TAG = "ChallengeDetailActivity";
    /**
     * Fallback challenge id for an intent without the id extra. It is still sent in the challenger
     * request and compared against event ids like any real id.
     */
    private static final int INVALID_FID = -9999;
    public static final int SHARE_WECHAT_SESSION = 1;
    public static final int SHARE_WECHAT_MOMENT = 2;
    /**
     * Receives share results that onActivityResult forwards; shareToFacebook registers its
     * callback on this same manager.
     */
    public CallbackManager callbackManager = CallbackManager.Factory.create();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Set from the intent in extractInfoFromIntent. Result events carrying a different challengeId
     * are ignored, and the invitation URL ends with this id.
     */
    private int challengeID;
    /**
     * Replaced as a whole by each successful detail event that carries a list. The adapter reads this field directly,
     * so the new list shows after notifyDataSetChanged.
     */
    private List<UserChallengeDetail> challengers = new ArrayList<>();
    /**
     * Created once in onCreate. It holds no list of its own: it reads challengers and
     * currentChallenge from the activity on every bind.
     */
    private ChallengerListAdapter adapter;
    @Bind(R.id.back_button)
    ImageView backButton;
    @Bind(R.id.challenger_detail_list)
    RecyclerView challengerListView;
    @Bind(R.id.challenge_name_lable)
    TextView challengNameLable;
    @Bind(R.id.edit_challenge)
    ImageView editChallengeButton;
    @Bind(R.id.cancle_or_quit_challenge)
    ImageView cancleOrQuitChallengeButton;
    @Bind(R.id.friend_challenge_invite_friend)
    ImageView inviteFriendsButton;
    /**
     * Created in onCreate. It is shown non-cancelable while a remove, quit or cancel request is
     * pending, and is closed by dismissProgressDialog at the start of each result handler.
     */
    ProgressDialog progressDialog;
    // 進行中 還有2天
    @Bind(R.id.challenge_date_remind)
    TextView challengeDateRemind;
    // 挑戰者
    @Bind(R.id.challenger_num)
    TextView challenger_num;
    @Bind(R.id.challenge_goal_value)
    TextView challengeGoalValue;
    @Bind(R.id.challenge_period_start)
    TextView challengePeriodStartLabel;
    @Bind(R.id.challenge_period_end)
    TextView challengePeriodEndLabel;
    /**
     * These flags are recomputed by initFlags from currentChallenge on each detail event.
     * isCreator and notStarted together gate the edit and invite buttons, their listeners and
     * swipe-to-delete on rows. isFinished hides the cancel or quit button.
     */
    private boolean isCreator = false;
    /**
     * Read from each intent. When true, the next detail event clicks the invite button once after
     * a delay and then resets this flag.
     */
    private boolean fromCreation = false;
    private boolean isFinished = false;
    private boolean notStarted = false;
    @Bind(R.id.my_rank_cell_upper_border)
    View myRankCellUpperBorder;
    @Bind(R.id.my_rank_cell)
    PercentRelativeLayout myRankCell;
    @Bind(R.id.my_rank_icon)
    RoundImageView myRankIcon;
    @Bind(R.id.my_rank_text)
    TextView myRankText;
    @Bind(R.id.my_rank_name)
    TextView myRankName;
    @Bind(R.id.my_rank_progress_detail)
    TextView myRankProgressValue;
    @Bind(R.id.my_rank_type_unit)
    TextView myRankTypeUnit;
    @Bind(R.id.my_rank_progress_percent)
    TextView myRankProgressPercent;
    @Bind(R.id.my_rank_progress_bar)
    ProgressBar myRankProgressBar;
    /**
     * Unset until the first successful detail event with a non-empty list. showViews, initFlags,
     * getProgressValue and the adapter's bind all dereference it.
     */
    private FriendsChallenge currentChallenge;
    /**
     * Row index of the member whose removal is pending. The remove result handler checks it
     * against the current list again before deleting, since a refresh may have replaced the list
     * in between.
     */
    private int toDeletePos;

    // Appends the current time to the given prefix
    private String buildTransaction(String type) {
        // A null prefix yields only the millisecond count, rather than a string that starts with
        // the word null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void extractInfoFromIntent() {
        // Reads the intent that launched the activity; onNewIntent calls the overload with the
        // newer intent instead.
        extractInfoFromIntent(getIntent());
    }

    private String getFBFriendChallengeInvitationUrl() {
        // Adds the source tag fb and the current locale's string form, for example en_US, as query
        // parameters on the base invitation URL.
        return getFriendChallengeInvitationUrl() + "?src=fb&lang="
                + ArchonApplication.getInstance().getResources().getConfiguration().locale.toString();
    }

    private String getFriendChallengeInvitationDescription() {
        // Requires currentChallenge to be set. The challenge name is put in double quotes after
        // the localized invitation text.
        return getString(R.string.invite_friends_content) + " \"" + currentChallenge.name + "\"";
    }

    private String getFriendChallengeInvitationUrl() {
        return "https://app.example/redirect/friends-challenge/" + challengeID;
    }

    /**
     * Picks the figure shown next to a progress bar. Below 100 percent it shows the member's own
     * value: distance for fcType 0, steps for 1, and for 3 the sum of mediumIntensityHour and
     * highIntensityHour capped at targetValueLight, so 20 + 15 with a target of 30 gives "30". At
     * 100 percent or more, types 0, 1 and 3 show the target itself. Type 2 and any other type give
     * an empty string.
     */
    private String getProgressValue(UserChallengeDetail challenger) {
        if (challenger.percent >= 100) {
            if (currentChallenge.fcType == 0
                            || currentChallenge.fcType == 1) {
                return currentChallenge.targetValueLight + "";
            } else if (currentChallenge.fcType == 3) {
                return currentChallenge.targetValueLight + "";
            }
        } else {
            if (currentChallenge.fcType == 0) {
                return challenger.distance + "";
            } else if (currentChallenge.fcType == 1) {
                return challenger.steps + "";
            } else if (currentChallenge.fcType == 3) {
                int exerciseMinute = Math.min(challenger.mediumIntensityHour + challenger.highIntensityHour, currentChallenge.targetValueLight);
                return exerciseMinute + "";
            }
        }
        return "";
    }

    private String getWXFriendChallengeInvitationUrl() {
        return getFriendChallengeInvitationUrl() + "?src=wx&lang="
                + ArchonApplication.getInstance().getResources().getConfiguration().locale.toString();
    }

    private void initFlags() {
        // isCreator compares the creator id with the signed-in user's id. Status 2 counts as
        // finished and status 0 as not started, so any other status, such as 1, leaves both flags
        // false.
        isCreator = currentChallenge.createdBy == User.getUser().userId;
        isFinished = currentChallenge.status == 2;
        notStarted = currentChallenge.status == 0;
    }

    private void initRemindLabel() {
        // Status 0 counts down to the start date, status 1 counts down to the end date, and every
        // other status shows the ended text.
        switch (currentChallenge.status) {
            case 0:
                challengeDateRemind.setText(DateUtil.getNonStartRemainTime(currentChallenge.startDate));
                break;
            case 1:
                challengeDateRemind.setText(DateUtil.getEndRemainTime(currentChallenge.endDate));
                break;
            default:
                challengeDateRemind.setText(getString(R.string.challenge_has_end));
                break;
        }
    }

    /**
     * Runs on every successful detail event, so the header is rewritten and the listeners are
     * reattached each time from the current flags.
     */
    private void initViews() {
        showViews();
        setListenersToViews();
        initViewsForMyRecordsInOfficialChallenge();
    }

    private void initViewsForMyRecordsInOfficialChallenge() {
        // A creator id of 0 is treated as an official challenge. The signed-in user's own rank row
        // is then filled from the entry that Util.getMyDetail picks out of the current
        // challengers.
        if (currentChallenge.createdBy == 0) {
            // 官方挑戰，在列表底部預留空間給我的記錄欄位
            int listPaddingBot = getResources().getDimensionPixelSize(R.dimen.challenger_detail_list_padding_bot);
            challengerListView.setPadding(0, 0, 0, listPaddingBot);
            myRankCellUpperBorder.setVisibility(View.VISIBLE);
            myRankCell.setVisibility(View.VISIBLE);
            UserChallengeDetail myDetail = Util.getMyDetail(challengers);
            myRankText.setText(myDetail.rank + "");
            // Skips Picasso's memory cache and the HTTP cache, so the photo is downloaded again on
            // every refresh instead of being reused.
            Picasso.with(this).load(myDetail.userPhotoPath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(myRankIcon);
            myRankName.setText(myDetail.userName);
            myRankTypeUnit.setText(Util.getUnitText(currentChallenge.fcType));
            myRankProgressValue.setText(getProgressValue(myDetail));
            myRankProgressPercent.setText(myDetail.percent + "");
            myRankProgressBar.setProgress(myDetail.percent);
        }
    }

    private void prepareListview() {
        // Called once from onCreate, before any detail event. The list shows nothing until
        // challengers is replaced and notifyDataSetChanged runs.
        adapter = new ChallengerListAdapter();
        challengerListView.setLayoutManager(new LinearLayoutManager(this));
        challengerListView.setAdapter(adapter);
        challengerListView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setListenersToViews() {
        // Shared by every row's delete box; the row position comes from the view tag set in
        // onBindViewHolder. Tapping the delete box on one's own row starts the whole-challenge
        // cancel flow instead of a member removal.
        itemClickDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                int rID = challengers.get(pos).userId;
                if (rID == User.getUser().userId) {
                    showCancelChallengeAlert();
                } else {
                    showProgressDialog();
                    NetworkManager.getInstance().removeFriendFromChallenge(currentChallenge.fid, rID);
                    toDeletePos = pos;
                }

            }
        };
        cancleOrQuitChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A creator cancels the whole challenge; everyone else can only remove themselves.
                if (isCreator) {
                    showCancelChallengeAlert();
                } else {
                    showQuitAlert();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only a creator of a challenge that has not started gets these listeners; in every other
        // case showViews hides both buttons.
        if (isCreator && notStarted) {
            editChallengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FriendChallengeDetailActivity.this, FriendChallengeEditActivity.class);
                    intent.putExtra("friend_challenge", currentChallenge);
                    startActivity(intent);
                }
            });
            inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContextMenu(v);
                }
            });
            // Registering the button lets openContextMenu build the share menu through
            // onCreateContextMenu.
            registerForContextMenu(inviteFriendsButton);
        }
    }

    // Facebook share
    private void shareToFacebook() {
        String url = getFriendChallengeInvitationUrl();
        FacebookDialogBase<ShareContent, Sharer.Result> shareDialog = new ShareDialog(this);
        // The dialog opens only when ShareDialog reports that it can present link content. The
        // callback is registered in either case.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(getString(R.string.app_name))
                    .setContentDescription(getFriendChallengeInvitationDescription())
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(linkContent);
        }
        // Results come back through callbackManager, which onActivityResult feeds. All three
        // outcomes are left empty here.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    private void shareToSocialMedia() {
        String url = getFriendChallengeInvitationUrl();
        Util.shareUrl(FriendChallengeDetailActivity.this, getFriendChallengeInvitationDescription(), url);
    }

    /**
     * Confirming shows the progress dialog and sends the cancel request, and
     * ChallengeCancelResultEvent later dismisses that dialog. The negative button only closes the
     * alert.
     */
    private void showCancelChallengeAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.friend_challenge_title).setMessage(R.string.cancel_challenge_alert).setNegativeButton(R.string.alert_dialog_cancel, null)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        NetworkManager.getInstance().cancelChallenge(currentChallenge.fid);
                    }
                });
        alertDialog.show();
    }

    private void showCancelChallengeFailedAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.friend_challenge_title).setMessage(R.string.friend_challeng_cancel_fail).setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showCancelChallengeSuccessAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.friend_challenge_title).setMessage(R.string.friend_challeng_cancel_success).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * Non-cancelable, so the user must press OK, which closes the activity. The detail handler
     * uses it for a failed request and for a null or empty challenger list.
     */
    private void showChallengeCanceledAlert(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.friend_challenge_title).setCancelable(false).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    private void showProgressDialog() {
        // Skips a dialog that is already showing, so overlapping requests never call show twice.
        // Making it non-cancelable keeps the back key from closing it before a result arrives.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void showQuitAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.friend_challenge_title).setMessage(R.string.quit_challenge_alert).setNegativeButton(R.string.alert_dialog_cancel, null)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        NetworkManager.getInstance().removeSelfFromChallenge(currentChallenge.fid);
                    }
                });
        alertDialog.show();
    }

    /**
     * Unlike a failed cancel, a failed quit also closes the activity when OK is pressed.
     */
    private void showQuitFailedAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.friend_challenge_title).setMessage(R.string.friend_challeng_remove_self_fail).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FriendChallengeDetailActivity.this.finish();
            }
        }).show();
    }

    private void showQuitSuccessAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.friend_challenge_title).setMessage(R.string.friend_challeng_remove_self_success).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FriendChallengeDetailActivity.this.finish();
            }
        }).show();
    }

    private void showRemoveFriendFailedAlert(String description) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Pressing OK requests the challenger list again, so the rows match the server after the
        // failed removal.
        dialog.setTitle(R.string.friend_challenge_title).setMessage(description).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NetworkManager.getInstance().requestAllChallengers(challengeID);
            }
        }).show();
    }

    private void showViews() {
        // Uses whatever list challengers holds at call time. The detail handler assigns the new
        // list before calling initViews, so this count matches the rows.
        challenger_num.setText(challengers.size() + "");
        challengNameLable.setText(currentChallenge.name);
        challengeGoalValue.setText(Util.getFriendsChallengeGoal(currentChallenge));
        challengePeriodStartLabel.setText(dateFormat.format(currentChallenge.startDate));
        challengePeriodEndLabel.setText(dateFormat.format(currentChallenge.getDisplayEndDate()));
        initRemindLabel();

        if (isCreator && notStarted) {
            editChallengeButton.setVisibility(View.VISIBLE);
            inviteFriendsButton.setVisibility(View.VISIBLE);
        } else {
            editChallengeButton.setVisibility(View.GONE);
            inviteFriendsButton.setVisibility(View.GONE);
        }
        // Only finished challenges hide the button; not-started and running ones show it to the
        // creator and to members alike.
        cancleOrQuitChallengeButton.setVisibility(isFinished?View.GONE:View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook share dialog deliver its outcome to the callback
        // registered in shareToFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share_Facebook:
                shareToFacebook();
                return true;
            case R.id.share_social_media:
                shareToSocialMedia();
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_detail);
        // Binding must follow setContentView so the views exist. The detail request itself is sent
        // from onResume, not here.
        ButterKnife.bind(this);
        // Created before any request can be sent, because the show and dismiss helpers act only on
        // a non-null dialog.
        progressDialog = new ProgressDialog(this);
        extractInfoFromIntent();
        prepareListview();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the invite button gets menu entries here; any other view gets just what the
        // superclass adds.
        switch(v.getId()) {
            case R.id.friend_challenge_invite_friend:
                menu.setHeaderTitle(getString(R.string.invite_friends));
                getMenuInflater().inflate(R.menu.menu_friend_challenge_share, menu);
                break;
            default:
                break;
        }
    }

    // Challenger detail
    public void onEventMainThread(NetworkRequestResultEvents.ChallengerDetailResultEvent event) {
        // Events for other challenge ids are dropped. A failed request, a null list and an empty
        // list are each handled alike, ending in the non-cancelable alert that closes the
        // activity.
        if (challengeID == event.challengeId) {
            if (event.isSuccess) {
                if (event.friendsChallenge.userChallengeDetailList == null) {
                    showChallengeCanceledAlert(event.description);
                } else {
                    // challengers is replaced before currentChallenge, and both before initFlags
                    // and initViews, because those steps read the new values.
                    challengers = event.friendsChallenge.userChallengeDetailList;
                    int challengerAmount = challengers.size();
                    if (challengerAmount == 0) {
                        showChallengeCanceledAlert(event.description);
                    } else {
                        currentChallenge = event.friendsChallenge;
                        challenger_num.setText(challengerAmount + "");
                        initFlags();
                        initViews();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                showChallengeCanceledAlert(event.description);
            }

            // Runs after both the success and the failure branches. After one second it clicks the
            // invite button, whose listener opens the share menu only if setListenersToViews
            // attached it for a creator of a challenge that has not started. The flag is cleared
            // so later refreshes do not repeat the click.
            if (fromCreation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inviteFriendsButton.performClick();
                    }
                }, 1000);
                fromCreation = false;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        extractInfoFromIntent(intent);
        // Anonymous users send no request, so no detail event arrives to refresh the screen.
        if (!User.isAnonymousUser()) {
            NetworkManager.getInstance().requestAllChallengers(challengeID);
        }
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
        // Registration comes before the request, so the activity is subscribed before the detail
        // result can be delivered. onPause unregisters, so results posted while the activity is
        // paused do not reach these handlers.
        Util.getEventBus().register(this);
        if (!User.isAnonymousUser()) {
            NetworkManager.getInstance().requestAllChallengers(challengeID);
        }
        ArchonApplication.getInstance().setCurrentAty(this);
    }

    private void extractInfoFromIntent(Intent intent) {
        // A missing id falls back to INVALID_FID. fromCreation is read fresh from each intent, so
        // a reused activity takes the flag from its newest intent.
        challengeID = intent.getIntExtra("Challenge_detail_id", INVALID_FID);
        fromCreation = intent.getBooleanExtra("CHALLENGE_DETAIL_FROM_CREATION", false);
        boolean isFromNotification = intent.getBooleanExtra("From_Notification", false);
        if (isFromNotification) {
            showLoginAlertIfAnonymous();
        }
    }

    // Remove challenge member
    public void onEventMainThread(NetworkRequestResultEvents.ChallengeRemoveFriendResultEvent event) {
        // Every result handler dismisses the dialog first, on success and on failure alike.
        dismissProgressDialog();
        if (event.isSuccess) {
            // The row is removed locally only if the stored position is in range and still holds
            // the removed member's id, so a list replaced in between never loses the wrong row.
            // The full list is then requested again regardless.
            if (toDeletePos >= 0
                    && toDeletePos < challengers.size()
                    && event.friendId == challengers.get(toDeletePos).userId) {
                challengers.remove(toDeletePos);
                challenger_num.setText(challengers.size() + "");
                adapter.notifyDataSetChanged();
            }
            NetworkManager.getInstance().requestAllChallengers(challengeID);
        } else {
            showRemoveFriendFailedAlert(event.message);
        }
    }

    public void onEventMainThread(NetworkRequestResultEvents.ChallengeRemoveSelfResultEvent event) {
        dismissProgressDialog();
        if (event.isSuccess) {
            showQuitSuccessAlert();
        } else {
            showQuitFailedAlert();
        }
    }

    public void onEventMainThread(NetworkRequestResultEvents.ChallengeCancelResultEvent event) {
        dismissProgressDialog();
        if (event.isSuccess) {
            showCancelChallengeSuccessAlert();
        } else {
            showCancelChallengeFailedAlert();
        }
    }

    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Relies on the activity's fields rather than its own copy, so replacing challengers and
     * calling notifyDataSetChanged is enough to refresh the rows.
     */
    public class ChallengerListAdapter extends RecyclerView.Adapter<FriendChallengerViewHolder> {
        private LayoutInflater inflater;

        public ChallengerListAdapter() {
            inflater = LayoutInflater.from(FriendChallengeDetailActivity.this);
        }

        @Override
        public int getItemCount() {
            return challengers.size();
        }

        @Override
        public void onBindViewHolder(FriendChallengerViewHolder holder, int position) {
            // day is one more than DateUtil.getDaysBetween returns, so a result of 4 gives 5. It
            // divides the type 3 minute total below.
            Date currentDate = new Date();
            int day = DateUtil.getDaysBetween(currentChallenge.startDate, currentDate) + 1;
            // The position tag tells the shared delete listener which challengers entry this row
            // shows. It is set again on each bind because rows are recycled.
            holder.deleteBox.setTag(position);
            holder.deleteBox.setOnClickListener(itemClickDeleteListener);
            UserChallengeDetail item = challengers.get(position);
            holder.userName.setText(item.userName);
            holder.progressValue.setText(getProgressValue(item));
            holder.unit.setText(Util.getUnitText(currentChallenge.fcType));
            holder.percent.setText(item.percent + "");
            holder.progressBar.setProgress(item.percent);
            int rank = item.rank;
            // No rank is shown before the start. After that, ranks 1 to 3 show the matching crown
            // image instead of a number, and higher ranks show the number.
            if (notStarted) {
                holder.crown.setVisibility(View.INVISIBLE);
                holder.rankValue.setVisibility(View.INVISIBLE);
            } else {
                if (rank < 4) {
                    holder.crown.setVisibility(View.VISIBLE);
                    holder.rankValue.setVisibility(View.INVISIBLE);
                    switch (rank) {
                        case 1:
                            holder.crown.setImageResource(R.drawable.crown_1);
                            break;
                        case 2:
                            holder.crown.setImageResource(R.drawable.crown_2);
                            break;
                        case 3:
                            holder.crown.setImageResource(R.drawable.crown_3);
                            break;
                        default:
                            break;
                    }
                } else {
                    holder.crown.setVisibility(View.INVISIBLE);
                    holder.rankValue.setVisibility(View.VISIBLE);
                    holder.rankValue.setText(item.rank + "");
                }
            }
            // Type 2 fills all three circles, each with its own value and target; type 3 sets only
            // the second circle; every other type hides the box.
            if (currentChallenge.fcType == 2) {
                holder.timeCirclesBox.setVisibility(View.VISIBLE);
                holder.firstTimeCircle.setMinute(item.lowIntensityHour, currentChallenge.targetValueLight);
                holder.secondTimeCircle.setMinute(item.mediumIntensityHour, currentChallenge.targetValueMedium);
                holder.thirdTimeCircle.setMinute(item.highIntensityHour, currentChallenge.targetValueHigh);
            } else if (currentChallenge.fcType == 3) {
                // For example, mediumIntensityHour 30 plus highIntensityHour 20 on day 5 gives
                // 10.0, drawn against targetValueLight.
                holder.timeCirclesBox.setVisibility(View.VISIBLE);
                // Daily average of medium and high intensity minutes
                holder.secondTimeCircle.setMinute((item.mediumIntensityHour + item.highIntensityHour) * 1.0f / day,
                        currentChallenge.targetValueLight);
            } else {
                holder.timeCirclesBox.setVisibility(View.GONE);
            }
            Picasso.with(FriendChallengeDetailActivity.this).load(item.userPhotoPath).memoryPolicy(
                            MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(holder.userIcon);
        }

        @Override
        public FriendChallengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Swipe is configured only when a row is created, from the flags at that moment. A
            // recycled row keeps that setting even after a refresh changes isCreator or
            // notStarted.
            View v = inflater.inflate(R.layout.challenger_list_cell, parent, false);
            SwipeLayout swipeLayout = (SwipeLayout)v;
            RelativeLayout itemDeleteBox = (RelativeLayout)(swipeLayout.findViewById(R.id.challenger_delete_box));
            if (isCreator && notStarted) {
                swipeLayout.setSwipeEnabled(true);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                // In PullOut mode the delete box is revealed by dragging from the right edge and
                // slides in beside the row.
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemDeleteBox);
            } else {
                swipeLayout.setSwipeEnabled(false);
            }
            return new FriendChallengerViewHolder(v);
        }
    }

    /**
     * Holds the views of one row; ButterKnife fills them in the constructor from the inflated
     * challenger_list_cell.
     */
    public class FriendChallengerViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.challenger_delete_box)
        RelativeLayout deleteBox;
        @Bind(R.id.rank_progress_value)
        TextView progressValue;
        @Bind(R.id.challenge_type_unit)
        TextView unit;
        @Bind(R.id.rank_progress_bar)
        ProgressBar progressBar;
        @Bind(R.id.rank_progress_percent)
        TextView percent;
        @Bind(R.id.rank_value_text)
        TextView rankValue;
        @Bind(R.id.rank_user_icon)
        RoundImageView userIcon;
        @Bind(R.id.rank_user_name)
        TextView userName;
        @Bind(R.id.first_time_circle)
        TimeCircle firstTimeCircle;
        @Bind(R.id.second_time_circle)
        TimeCircle secondTimeCircle;
        @Bind(R.id.third_time_circle)
        TimeCircle thirdTimeCircle;
        @Bind(R.id.time_circles_box)
        View timeCirclesBox;
        @Bind(R.id.challenge_detail_crown)
        ImageView crown;

        public FriendChallengerViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Assigned in setListenersToViews during each detail event, before notifyDataSetChanged, so it
     * is already set when the first rows are bound.
     */
    private View.OnClickListener itemClickDeleteListener;
}
