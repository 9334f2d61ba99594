/*
 * Binds and fills the two layouts of a friends challenge detail screen: one for a challenge that
 * has not started and one for a running challenge. A mapping method must run on the inflated root
 * before its matching refresh method, because the refresh methods write straight into the view
 * fields it caches. mappingNotStartViews pairs with refreshNotStartFriendChallenge, and
 * mappingStartedViews pairs with refreshStartedFriendChallenge. Both refresh paths read the
 * challenge's userChallengeDetailList, count one entry as the current user, and load photos with
 * Picasso while skipping its memory cache and the HTTP cache. The helper also shows a login prompt
 * that leads to CloudActivity.
 */
package hk.com.drasalin.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.CloudActivity;
import hk.com.drasalin.model.FriendsChallenge;
import hk.com.drasalin.model.UserChallengeDetail;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.List;

public class FriendChallengeDetailViewHelper {
    /**
     * Not-started views
     */
    TextView challengeNameLabel;
    /**
     * Shows the number of other participants as text, set by both refresh methods to the list size
     * minus one.
     */
    TextView challengerNum;
    TextView goalValue;
    /**
     * These are six icon and name slot pairs that the not-started refresh fills in list order; the
     * started refresh reuses only the first three pairs.
     */
    ImageView firstUserIcon;
    TextView firstUsername;
    ImageView secondUserIcon;
    TextView secondUsername;
    TextView thirdUsername;
    ImageView thirdUserIcon;
    ImageView fourthUserIcon;
    TextView fourthUsername;
    ImageView fifthUserIcon;
    TextView fifthUsername;
    ImageView sixthUserIcon;
    TextView sixthUsername;
    /**
     * Shown only when there are more challengers than the six slots can hold.
     */
    ImageView moreChallengerIcon;
    TextView challengeToStartRemind;


    /**
     * Started views
     */
    ImageView myChallengerIcon;
    TextView myName;
    ImageView myRankCrown;
    TextView myRankTitle;
    TextView firstPercent;
    TextView secondPercent;
    TextView thirdPercent;
    TextView mypercent;
    TextView progressText;
    ProgressBar progressbar;
    /**
     * These are row containers for the ranked users; the started refresh makes the second and
     * third rows visible only when the list holds that user as well as the current user.
     */
    RelativeLayout firstUserLayout;
    RelativeLayout secondUserLayout;
    RelativeLayout thirdUserLayout;
    /**
     * Used as the Picasso context in the started refresh and as the owner of the login dialog; the
     * not-started refresh uses the application instance instead.
     */
    final Activity activity;

    public FriendChallengeDetailViewHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Caches the not-started layout's views, including the fourth to sixth slots, the more icon
     * and the start reminder. It leaves the percent, rank, progress and row layout fields
     * untouched, so refreshStartedFriendChallenge needs mappingStartedViews instead.
     */
    public void mappingNotStartViews(View root) {
        challengeNameLabel = root.findViewById(R.id.chanllege_name_label);
        challengerNum = root.findViewById(R.id.challenger_num);
        goalValue = root.findViewById(R.id.challenge_goal_value);

        firstUserIcon = root.findViewById(R.id.first_challenger_icon);
        firstUsername = root.findViewById(R.id.first_challenger_name);
        secondUserIcon = root.findViewById(R.id.second_challenger_icon);
        secondUsername = root.findViewById(R.id.second_challenger_name);
        thirdUsername=root.findViewById(R.id.third_challenger_name);
        thirdUserIcon = root.findViewById(R.id.third_challenger_icon);
        fourthUserIcon = root.findViewById(R.id.four_challenger_icon);
        fourthUsername = root.findViewById(R.id.four_challenger_name);
        fifthUserIcon = root.findViewById(R.id.fifth_challenger_icon);
        fifthUsername = root.findViewById(R.id.fifth_challenger_name);
        sixthUserIcon = root.findViewById(R.id.sixth_challenger_icon);
        sixthUsername = root.findViewById(R.id.sixth_challenger_name);
        moreChallengerIcon = root.findViewById(R.id.more_challenger_icon);
        challengeToStartRemind = root.findViewById(R.id.challenge_date_remind);
    }

    /**
     * Caches the started layout's views: the shared name, count and goal views and the first three
     * slots, plus the percentages, the current user's row, the rank views, the progress views and
     * the row layouts. It does not look up the fourth to sixth slots, the more icon or the start
     * reminder.
     */
    public void mappingStartedViews(View root) {
        challengeNameLabel = root.findViewById(R.id.chanllege_name_label);
        challengerNum = root.findViewById(R.id.challenger_num);
        goalValue = root.findViewById(R.id.challenge_goal_value);

        firstUserIcon = root.findViewById(R.id.first_challenger_icon);
        firstUsername = root.findViewById(R.id.first_challenger_name);
        secondUserIcon = root.findViewById(R.id.second_challenger_icon);
        secondUsername = root.findViewById(R.id.second_challenger_name);
        thirdUsername=root.findViewById(R.id.third_challenger_name);
        thirdUserIcon = root.findViewById(R.id.third_challenger_icon);
        firstPercent=root.findViewById(R.id.first_completion_percent);
        secondPercent=root.findViewById(R.id.second_completion_percent);
        thirdPercent=root.findViewById(R.id.third_completion_percent);
        mypercent=root.findViewById(R.id.my_completion_percent);
        myChallengerIcon=root.findViewById(R.id.my_challenger_icon);

        mypercent=root.findViewById(R.id.my_completion_percent);
        myName=root.findViewById(R.id.my_challenger_name);
        myRankCrown=root.findViewById(R.id.my_rank_crown);
        myRankTitle=root.findViewById(R.id.my_rank_title);
        progressText=root.findViewById(R.id.challenge_progress_text);
        progressbar=root.findViewById(R.id.challenge_progress_bar);
        firstUserLayout=root.findViewById(R.id.first_challenger_layout);
        secondUserLayout=root.findViewById(R.id.second_challenger_layout);
        thirdUserLayout=root.findViewById(R.id.third_challenger_layout);
    }

    /**
     * Fills the not-started layout. The count excludes one entry as the current user, and slot k
     * is filled only when size > k, so the last entry is never drawn. Example: 4 entries fill
     * slots one to three from indices 0 to 2 and leave index 3 out, while 8 entries fill all six
     * slots and show the more icon. Slots are only ever made visible here, never hidden, so a slot
     * that is not reached keeps whatever visibility it already had.
     */
    public void refreshNotStartFriendChallenge(FriendsChallenge friendsChallenge) {
        List<UserChallengeDetail> userChallengeDetailList = friendsChallenge.userChallengeDetailList;
        int recordsSize = userChallengeDetailList.size();

        challengeNameLabel.setText(friendsChallenge.name);
        // Concatenating with an empty string turns the int into text; passing the int alone would
        // make setText treat it as a string resource id.
        challengerNum.setText((recordsSize - 1) + "");//exclude self
        goalValue.setText(Util.getFriendsChallengeGoal(friendsChallenge));

        if (recordsSize > 1) {
            UserChallengeDetail userChallengeDetail = userChallengeDetailList.get(0);// first
            // MemoryPolicy NO_CACHE and NO_STORE skip reading and writing Picasso's memory cache,
            // and NetworkPolicy.NO_CACHE skips the HTTP cache, so each refresh downloads the photo
            // again.
            Picasso.with(ArchonApplication.getInstance())
                    .load(userChallengeDetail.userPhotoPath)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(firstUserIcon);
            firstUsername.setText(userChallengeDetail.userName);
            firstUsername.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));

            if (recordsSize > 2) {
                // Unlike the first slot, each later slot is switched to VISIBLE before it is
                // filled.
                secondUserIcon.setVisibility(View.VISIBLE);
                secondUsername.setVisibility(View.VISIBLE);
                UserChallengeDetail userChallengeDetail_ = userChallengeDetailList.get(1);// second
                Picasso.with(ArchonApplication.getInstance())
                        .load(userChallengeDetail_.userPhotoPath)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(secondUserIcon);
                secondUsername.setText(userChallengeDetail_.userName);
                secondUsername.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));

                if(recordsSize >3)
                {
                    thirdUserIcon.setVisibility(View.VISIBLE);
                    thirdUsername.setVisibility(View.VISIBLE);
                    UserChallengeDetail userChallengeDetail_3 = userChallengeDetailList.get(2);// third
                    thirdUsername.setText(userChallengeDetail_3.userName);
                    thirdUsername.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));
                    Picasso.with(ArchonApplication.getInstance())
                            .load(userChallengeDetail_3.userPhotoPath)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(thirdUserIcon);

                    if (recordsSize > 4) {
                        fourthUserIcon.setVisibility(View.VISIBLE);
                        fourthUsername.setVisibility(View.VISIBLE);
                        UserChallengeDetail userChallengeDetail_4 = userChallengeDetailList.get(3);// fourth
                        fourthUsername.setText(userChallengeDetail_4.userName);
                        fourthUsername.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));
                        Picasso.with(ArchonApplication.getInstance())
                                .load(userChallengeDetail_4.userPhotoPath)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .into(fourthUserIcon);

                        if (recordsSize > 5) {
                            fifthUserIcon.setVisibility(View.VISIBLE);
                            fifthUsername.setVisibility(View.VISIBLE);
                            UserChallengeDetail userChallengeDetail_5 = userChallengeDetailList.get(4);// fifth
                            fifthUsername.setText(userChallengeDetail_5.userName);
                            fifthUsername.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));
                            Picasso.with(ArchonApplication.getInstance())
                                    .load(userChallengeDetail_5.userPhotoPath)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into(fifthUserIcon);

                            if (recordsSize > 6) {
                                sixthUsername.setVisibility(View.VISIBLE);
                                sixthUserIcon.setVisibility(View.VISIBLE);
                                UserChallengeDetail userChallengeDetail_6 = userChallengeDetailList.get(5);// sixth
                                sixthUsername.setText(userChallengeDetail_6.userName);
                                sixthUsername.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));
                                Picasso.with(ArchonApplication.getInstance())
                                        .load(userChallengeDetail_6.userPhotoPath)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .into(sixthUserIcon);

                                // A size of 8 or more means at least seven other challengers, one
                                // more than the six slots, so the more icon stands for the rest.
                                if (recordsSize > 7) {
                                    moreChallengerIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

            }
        }


        // Runs whatever the list size, so the start reminder updates even when no challenger slot
        // is filled.
        challengeToStartRemind.setText(DateUtil.getNonStartRemainTime(friendsChallenge.startDate));
    }

    /**
     * Fills the started layout. The first list entry goes to the first slot and the last entry
     * goes to the current user's row. The second and third slots need a size above 2 and 3 because
     * the last entry is never one of them. Example: 3 entries fill slot one from index 0, slot two
     * from index 1 and the user's row from index 2, and leave the third row unchanged. Null
     * entries are skipped without failing.
     */
    public void refreshStartedFriendChallenge(FriendsChallenge friendsChallenge) {
        List<UserChallengeDetail> userChallengeDetailList = friendsChallenge.userChallengeDetailList;
        challengeNameLabel.setText(friendsChallenge.name);
        goalValue.setText(Util.getFriendsChallengeGoal(friendsChallenge));
        int size = userChallengeDetailList.size();
        challengerNum.setText((size - 1) + "");// exclude self
        // With a single entry, which is the user alone, neither the first slot nor the user's row
        // is filled.
        if (size > 1) {
            UserChallengeDetail userChallengeDetail = userChallengeDetailList.get(0);// first
            if (null != userChallengeDetail) {
                // Unlike the not-started path, this uses the activity as the Picasso context and
                // shows a placeholder until the photo loads.
                Picasso.with(activity)
                        .load(userChallengeDetail.userPhotoPath)
                        .placeholder(R.drawable.cloud_profilepic)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(firstUserIcon);
                firstUsername.setText(userChallengeDetail.userName);
                firstUsername.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));
                firstPercent.setBackground(ArchonApplication.getInstance().getResources().getDrawable(R.drawable.percent2_nine));
                firstPercent.setText(userChallengeDetail.percent+"%");
            }

            UserChallengeDetail userChallengeDetail_last = userChallengeDetailList.get(userChallengeDetailList.size() - 1);// last
            if (null != userChallengeDetail_last) {
                Picasso.with(activity)
                        .load(userChallengeDetail_last.userPhotoPath)
                        .placeholder(R.drawable.cloud_profilepic)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(myChallengerIcon);
                // Ranks above 3 show the number on the ranking badge and hide the crown, while
                // ranks 1 to 3 show the matching crown. Any other rank, such as 0, also takes the
                // else path: it shows the crown with no image change, so the crown keeps whatever
                // image it last had.
                if (userChallengeDetail_last.rank > 3) {
                    myRankTitle.setText(userChallengeDetail_last.rank+"");
                    myRankTitle.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.game_page_rank_color));
                    myRankTitle.setBackground(ArchonApplication.getInstance().getResources().getDrawable(R.drawable.ranking2_nine));
                    myRankTitle.setVisibility(View.VISIBLE);
                    myRankCrown.setVisibility(View.INVISIBLE);
                }
                else {
                    myRankTitle.setVisibility(View.INVISIBLE);
                    myRankCrown.setVisibility(View.VISIBLE);
                    switch (userChallengeDetail_last.rank) {
                        case 1:
                            myRankCrown.setImageResource(R.drawable.crown_1);
                            break;
                        case 2:
                            myRankCrown.setImageResource(R.drawable.crown_2);
                            break;
                        case 3:
                            myRankCrown.setImageResource(R.drawable.crown_3);
                            break;
                    }
                }

                mypercent.setText(userChallengeDetail_last.percent+"%");
                mypercent.setBackground(ArchonApplication.getInstance().getResources().getDrawable(R.drawable.percent2_nine));
                myName.setText(userChallengeDetail_last.userName);
                myName.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));
            }
        }

        if (size > 2) {
            UserChallengeDetail userChallengeDetail_second = userChallengeDetailList.get(1);// second
            // The row is made visible even when the entry is null; in that case its views keep
            // their earlier content.
            secondUserLayout.setVisibility(View.VISIBLE);
            if (null != userChallengeDetail_second) {
                Picasso.with(activity)
                        .load(userChallengeDetail_second.userPhotoPath)
                        .placeholder(R.drawable.cloud_profilepic)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(secondUserIcon);
                secondUsername.setText(userChallengeDetail_second.userName);
                secondUsername.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));
                secondPercent.setText(userChallengeDetail_second.percent+"%");
                secondPercent.setBackground(ArchonApplication.getInstance().getResources().getDrawable(R.drawable.percent2_nine));
            }
        }
        if(size>3)
        {
            UserChallengeDetail userChallengeDetail_third = userChallengeDetailList.get(2);// third
            thirdUserLayout.setVisibility(View.VISIBLE);
            if (null != userChallengeDetail_third) {
                Picasso.with(activity)
                        .load(userChallengeDetail_third.userPhotoPath)
                        .placeholder(R.drawable.cloud_profilepic)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(thirdUserIcon);
                thirdUsername.setText(userChallengeDetail_third.userName);
                thirdUsername.setTextColor(ArchonApplication.getInstance().getResources().getColor(R.color.white));
                thirdPercent.setText(userChallengeDetail_third.percent+"%");
                thirdPercent.setBackground(ArchonApplication.getInstance().getResources().getDrawable(R.drawable.percent2_nine));
            }
        }

        // The model draws its own progress bar and text, and this step runs on every call whatever
        // the list size.
        friendsChallenge.setProgress(progressbar, progressText);


    }

    /**
     * Builds and shows a dialog. OK opens CloudActivity from the stored activity, while Cancel has
     * no listener and only dismisses the dialog.
     */
    public void showFriendChallengeNeedLoginAlert() {
        new AlertDialog.Builder(activity).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.please_login_in)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, CloudActivity.class));
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }
}
