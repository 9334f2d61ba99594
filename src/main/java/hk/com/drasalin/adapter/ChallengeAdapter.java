/*
 * Binds a list of friends' challenges to list rows, picking one of three row shapes from each
 * challenge's status code: not started, started or completed. Rows that are not started use a
 * layout with up to six participant slots, a "more" icon and a start-time reminder. Started and
 * completed rows share a layout with three ranked slots, the caller's own rank row and a progress
 * bar. Each row's inflated views are looked up once into a ViewHolder kept in the view's tag, and
 * the matching binder refills it on every call, so recycled rows must always be fully reset before
 * new data is written.
 */
package hk.com.drasalin.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.model.FriendsChallenge;
import hk.com.drasalin.model.UserChallengeDetail;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;
import hk.com.drasalin.view.RoundImageView;

import java.util.List;

/**
 * Android asks getViewTypeCount and getItemViewType which rows may be recycled into which, so
 * getView only ever gets a convertView built for the same status as the item it is binding.
 */
public class ChallengeAdapter extends BaseAdapter {

    /**
     * Must equal the number of distinct values getItemViewType can return. Android requires view
     * types to lie in 0 to count minus 1.
     */
    private final static int TOTAL_TYPE_COUNT = 3;
    /**
     * These three values are compared against FriendsChallenge.status, so they are both status
     * codes and view type ids.
     */
    private final static int NOT_STARTED_TYPE = 0;
    private final static int STARTED_TYPE = 1;
    private final static int COMPLETED_TYPE = 2;

    static final String TAG = "ChallengeAdapter";

    /**
     * May be null or replaced later through setFriendsChallengeList. Only getCount checks for
     * null.
     */
    List<FriendsChallenge> friendsChallengeList;
    LayoutInflater inflater;

    public ChallengeAdapter(LayoutInflater inflater, List<FriendsChallenge> friendsChallengeList) {
        this.inflater = inflater;
        this.friendsChallengeList = friendsChallengeList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the framework never asks getItem, getItemViewType or
        // getView for a position.
        return friendsChallengeList == null ? 0 : friendsChallengeList.size();
    }

    @Override
    public Object getItem(int i) {
        // No bounds check here. The framework only passes positions below getCount.
        return friendsChallengeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids move when items are inserted or removed.
        return i;
    }

    /**
     * One holder class serves both layouts. mappingStartedOrEndViews fills the common, ranking,
     * caller and progress fields. mappingNotStartViews fills the common, six-slot, "more" and
     * reminder fields. Fields the other layout owns stay null, so a holder must only be passed to
     * the binder paired with its mapping method.
     */
    public class ViewHolder {

        // common
        public TextView chanllege_name_label;
        public TextView challenger_num;
        public TextView challenge_goal_value;

        // start or end view
        public ImageView my_rank_crown;
        public TextView my_rank_title;
        public TextView my_completion_percent;
        public RoundImageView my_challenger_icon;
        public TextView myChallengerName;

        public TextView first_completion_percent;
        public ImageView first_rank_title;
        public RoundImageView first_challenger_icon;
        public TextView first_challenger_name;

        public TextView second_completion_percent;
        public ImageView second_rank_title;
        public RoundImageView second_challenger_icon;
        public TextView second_challenger_name;

        public TextView third_completion_percent;
        public ImageView third_rank_title;
        public RoundImageView third_challenger_icon;
        public TextView third_challenger_name;


        /**
         * Each layout wraps a participant's icon and name in one of these. The binders hide or
         * show whole slots through them. The last three exist only in the not-started layout.
         */
        public RelativeLayout firstChallengeLayout;
        public RelativeLayout secondChallengeLayout;
        public RelativeLayout thirdChallengeLayout;
        public RelativeLayout fourthChallengeLayout;
        public RelativeLayout fifthChallengeLayout;
        public RelativeLayout sixthChallengeLayout;

        public TextView challengeProgressText;
        public ProgressBar challengeProgressBar;

        // not start view
        public RoundImageView four_challenger_icon;
        public TextView four_challenger_name;
        public RoundImageView fifth_challenger_icon;
        public TextView fifth_challenger_name;
        public RoundImageView sixth_challenger_icon;
        public TextView sixth_challenger_name;
        public ImageView moreChallengerIcon;
        public TextView challengeToStartRemind;
    }

    @Override
    public int getItemViewType(int position) {

        // The type comes from the item's status, and it selects both the recycling pool and, in
        // getView, the layout and binder.
        FriendsChallenge friendsChallenge = friendsChallengeList.get(position);
        switch (friendsChallenge.status){
            case NOT_STARTED_TYPE:
                return 0;
            case STARTED_TYPE:
                return 1;
            case COMPLETED_TYPE:
                return 2;
            default:
                // An unknown status only logs, then falls through to type 0, the not-started pool.
                Log.e(TAG, "getItemViewType wrong fcType");
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Three pools: not started, started and completed.
        return TOTAL_TYPE_COUNT;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // The status decides three things: which layout to inflate, which mapping fills the holder
        // and which binder writes the data.
        FriendsChallenge fc = friendsChallengeList.get(i);

        switch (fc.status){
            case NOT_STARTED_TYPE:
                // First use of a row: inflate without attaching to the parent (the ListView adds
                // it), look up every child view once, bind, then store the holder in the tag so
                // later reuse skips findViewById.
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.friend_challenge_not_start, viewGroup, false);
                    ViewHolder holder = new ViewHolder();
                    mappingNotStartViews(holder, convertView);
                    assignValueNotStartViews(holder, fc);
                    convertView.setTag(holder);
                }else{
                    ViewHolder holder = (ViewHolder)convertView.getTag();
                    assignValueNotStartViews(holder, fc);
                }
                break;
            case STARTED_TYPE:
                if(convertView == null){
                    // Started and completed items inflate the same layout. Having separate view
                    // types still keeps their recycled rows in separate pools.
                    convertView = inflater.inflate(R.layout.friend_challenge_started_or_end, viewGroup, false);
                    ViewHolder holder = new ViewHolder();
                    mappingStartedOrEndViews(holder, convertView);
                    assignValueStartedViews(holder, fc);
                    convertView.setTag(holder);
                }else{
                    ViewHolder holder = (ViewHolder)convertView.getTag();
                    assignValueStartedViews(holder, fc);
                }
                break;
            case COMPLETED_TYPE:
                if(convertView == null){
                    // Same layout as the started case. Only the binder differs, and it fills the
                    // progress bar as complete.
                    convertView = inflater.inflate(R.layout.friend_challenge_started_or_end, viewGroup, false);
                    ViewHolder holder = new ViewHolder();
                    mappingStartedOrEndViews(holder, convertView);
                    assignValueEndViews(holder, fc);
                    convertView.setTag(holder);
                }else{
                    ViewHolder holder = (ViewHolder)convertView.getTag();
                    assignValueEndViews(holder, fc);
                }
                break;
        }

        return convertView;
    }

    /**
     * Looks up the views of the shared started or ended layout. The rank title and percent views
     * for slots 1 to 3 are stored here too.
     */
    private void mappingStartedOrEndViews(ViewHolder holder, View convertView) {  // on going and end
        holder.chanllege_name_label  = convertView.findViewById(R.id.chanllege_name_label);
        holder.challenger_num = convertView.findViewById(R.id.challenger_num);
        holder.challenge_goal_value= convertView.findViewById(R.id.challenge_goal_value);

        holder.first_challenger_icon = convertView.findViewById(R.id.first_challenger_icon);
        holder.first_challenger_name = convertView.findViewById(R.id.first_challenger_name);

        holder.second_challenger_icon = convertView.findViewById(R.id.second_challenger_icon);
        holder.second_challenger_name = convertView.findViewById(R.id.second_challenger_name);

        holder.third_challenger_name = convertView.findViewById(R.id.third_challenger_name);
        holder.third_challenger_icon = convertView.findViewById(R.id.third_challenger_icon);

        holder.first_rank_title = convertView.findViewById(R.id.first_rank_title);
        holder.first_completion_percent = convertView.findViewById(R.id.first_completion_percent);

        holder.second_rank_title = convertView.findViewById(R.id.second_rank_title);
        holder.second_completion_percent = convertView.findViewById(R.id.second_completion_percent);

        holder.third_rank_title = convertView.findViewById(R.id.third_rank_title);
        holder.third_completion_percent = convertView.findViewById(R.id.third_completion_percent);

        // The caller's own row: a crown or rank number, a percent, a photo and a name.
        holder.my_rank_crown = convertView.findViewById(R.id.my_rank_crown);
        holder.my_rank_title = convertView.findViewById(R.id.my_rank_title);
        holder.my_completion_percent = convertView.findViewById(R.id.my_completion_percent);
        holder.my_challenger_icon = convertView.findViewById(R.id.my_challenger_icon);
        holder.myChallengerName = convertView.findViewById(R.id.my_challenger_name);

        holder.firstChallengeLayout = convertView.findViewById(R.id.first_challenger_layout);
        holder.secondChallengeLayout = convertView.findViewById(R.id.second_challenger_layout);
        holder.thirdChallengeLayout = convertView.findViewById(R.id.third_challenger_layout);

        // Progress views exist only in this layout. assignValueEndViews and
        // assignValueStartedViews both write to them.
        holder.challengeProgressText = convertView.findViewById(R.id.challenge_progress_text);
        holder.challengeProgressBar = convertView.findViewById(R.id.challenge_progress_bar);

    }


    /**
     * Looks up the views of the not-started layout. Slots 1 to 3 use the same ids as the started
     * layout, and slots 4 to 6 plus the extra icon exist only here.
     */
    private void mappingNotStartViews(ViewHolder holder, View convertView) {

        holder.chanllege_name_label  = convertView.findViewById(R.id.chanllege_name_label);
        holder.challenger_num = convertView.findViewById(R.id.challenger_num);
        holder.challenge_goal_value = convertView.findViewById(R.id.challenge_goal_value);

        holder.first_challenger_icon = convertView.findViewById(R.id.first_challenger_icon);
        holder.first_challenger_name = convertView.findViewById(R.id.first_challenger_name);

        holder.second_challenger_icon = convertView.findViewById(R.id.second_challenger_icon);
        holder.second_challenger_name = convertView.findViewById(R.id.second_challenger_name);

        holder.third_challenger_name = convertView.findViewById(R.id.third_challenger_name);
        holder.third_challenger_icon = convertView.findViewById(R.id.third_challenger_icon);

        holder.four_challenger_icon = convertView.findViewById(R.id.four_challenger_icon);
        holder.four_challenger_name = convertView.findViewById(R.id.four_challenger_name);

        holder.fifth_challenger_icon = convertView.findViewById(R.id.fifth_challenger_icon);
        holder.fifth_challenger_name = convertView.findViewById(R.id.fifth_challenger_name);

        holder.sixth_challenger_icon = convertView.findViewById(R.id.sixth_challenger_icon);
        holder.sixth_challenger_name = convertView.findViewById(R.id.sixth_challenger_name);

        holder.moreChallengerIcon = convertView.findViewById(R.id.more_challenger_icon);

        // The reminder text view has the id challenge_date_remind. assignValueNotStartViews fills
        // it with the time left until the start date.
        holder.challengeToStartRemind = convertView.findViewById(R.id.challenge_date_remind);


        holder.firstChallengeLayout = convertView.findViewById(R.id.first_challenger_layout);
        holder.secondChallengeLayout = convertView.findViewById(R.id.second_challenger_layout);
        holder.thirdChallengeLayout = convertView.findViewById(R.id.third_challenger_layout);

        holder.fourthChallengeLayout = convertView.findViewById(R.id.fourth_challenger_layout);
        holder.fifthChallengeLayout = convertView.findViewById(R.id.fifth_challenger_layout);
        holder.sixthChallengeLayout = convertView.findViewById(R.id.sixth_challenger_layout);
    }

    /**
     * A completed challenge gets the shared ranking binding, then a fixed caption and a full
     * progress bar.
     */
    private void assignValueEndViews(ViewHolder holder, FriendsChallenge fc ){
        assignValueStartOrEndViews(holder, fc);

        holder.challengeProgressText.setText(ArchonApplication.getInstance().getResources().getString(R.string.challenge_has_end_progress));
        // Max and progress are both 100, so the bar is drawn full whatever the challenge's real
        // progress data holds.
        holder.challengeProgressBar.setMax(100);
        holder.challengeProgressBar.setProgress(100);
    }

    private void assignValueStartedViews(ViewHolder holder, FriendsChallenge fc) {

        // Runs the shared ranking binding first. The challenge then writes its own progress into
        // the bar and its label.
        assignValueStartOrEndViews(holder, fc);

        // FriendsChallenge computes the values for both views itself.
        fc.setProgress(holder.challengeProgressBar, holder.challengeProgressText);
    }

    /**
     * Shared by started and completed rows. It writes the name, count and goal, then fills up to
     * three ranked slots in list order, then fills the caller's own row.
     */
    private void assignValueStartOrEndViews(ViewHolder holder, FriendsChallenge fc){

        List<UserChallengeDetail> list = fc.userChallengeDetailList;

        // One less than the number of detail entries. With 4 entries it is 3 and all three slots
        // show. With 2 entries it is 1 and only slot 1 shows. An empty list gives -1, so no slot
        // shows.
        int challengerNum = list.size() - 1;
        holder.chanllege_name_label.setText(fc.name);
        // Concatenating to a String matters here: TextView.setText(int) would read the number as a
        // resource id.
        holder.challenger_num.setText(challengerNum +"");
        String goalVal = Util.getFriendsChallengeGoal(fc);
        holder.challenge_goal_value.setText(goalVal);

        // Rows are recycled, so slots 1 to 3 are hidden on every bind and shown again only when
        // there are enough entries. Otherwise a row that once showed three people would keep stale
        // ones. The caller's own row is cleared for the same reason.
        holder.firstChallengeLayout.setVisibility(RelativeLayout.INVISIBLE);
        holder.secondChallengeLayout.setVisibility(RelativeLayout.INVISIBLE);
        holder.thirdChallengeLayout.setVisibility(RelativeLayout.INVISIBLE);
        holder.myChallengerName.setText("");
        holder.my_rank_title.setVisibility(RelativeLayout.INVISIBLE);
        holder.my_rank_crown.setVisibility(RelativeLayout.INVISIBLE);
        holder.my_completion_percent.setText("");
        // Cancelling any load still pending for the previous row stops a late image from landing
        // on this row after the drawable is cleared.
        Picasso.with(ArchonApplication.getInstance()).cancelRequest(holder.my_challenger_icon);
        holder.my_challenger_icon.setImageDrawable(null);

        if(challengerNum > 0){
            holder.firstChallengeLayout.setVisibility(RelativeLayout.VISIBLE);
            UserChallengeDetail ucd = list.get(0);
            // The memory policy neither reads nor writes Picasso's memory cache, and the network
            // policy skips the disk HTTP cache. So every bind fetches the photo again, and the
            // placeholder shows until it arrives.
            Picasso.with(ArchonApplication.getInstance()).load(ucd.userPhotoPath)
                    .placeholder(R.drawable.cloud_profilepic)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.first_challenger_icon);
            holder.first_challenger_name.setText(ucd.userName);
            // Slots take list entries 0, 1 and 2 in that order. This method does no sorting.
            holder.first_completion_percent.setText(ucd.percent + "%");

            if(challengerNum > 1) {
                holder.secondChallengeLayout.setVisibility(RelativeLayout.VISIBLE);
                ucd = list.get(1);
                Picasso.with(ArchonApplication.getInstance()).load(ucd.userPhotoPath)
                        .placeholder(R.drawable.cloud_profilepic)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(holder.second_challenger_icon);
                holder.second_challenger_name.setText(ucd.userName);
                holder.second_completion_percent.setText(ucd.percent + "%");

                if (challengerNum > 2) {
                    holder.thirdChallengeLayout.setVisibility(RelativeLayout.VISIBLE);
                    ucd = list.get(2);
                    holder.third_challenger_name.setText(ucd.userName);
                    holder.third_completion_percent.setText(ucd.percent + "%");
                    Picasso.with(ArchonApplication.getInstance()).load(ucd.userPhotoPath)
                            .placeholder(R.drawable.cloud_profilepic)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(holder.third_challenger_icon);
                }

            }

            // This block sits inside challengerNum > 0, so with one or zero entries the caller's
            // row stays in the cleared state set above.
            UserChallengeDetail myDetail = Util.getMyDetail(list);
            if(myDetail == null){
                // Only logs. The caller's name, rank, percent and photo views stay in the cleared
                // state set above.
                Log.e(TAG,  "can not find my challengeDetail in userChallengeDetailList");
            }else {
                holder.myChallengerName.setText(myDetail.userName);

                // Ranks above 3 are shown as a number. Ranks 1 to 3 get a crown image instead.
                // Both views are set on every branch because the row may be recycled.
                if (myDetail.rank > 3) {
                    holder.my_rank_title.setVisibility(RelativeLayout.VISIBLE);
                    holder.my_rank_crown.setVisibility(RelativeLayout.INVISIBLE);

                    holder.my_rank_title.setText(myDetail.rank + "");
                } else {
                    holder.my_rank_title.setVisibility(RelativeLayout.INVISIBLE);
                    holder.my_rank_crown.setVisibility(RelativeLayout.VISIBLE);

                    // Only ranks 1, 2 and 3 have a crown drawable.
                    switch (myDetail.rank) {
                        case 1:
                            holder.my_rank_crown.setImageResource(R.drawable.crown_1);
                            break;
                        case 2:
                            holder.my_rank_crown.setImageResource(R.drawable.crown_2);
                            break;
                        case 3:
                            holder.my_rank_crown.setImageResource(R.drawable.crown_3);
                            break;
                    }
                }

                holder.my_completion_percent.setText(myDetail.percent + "%");

                // No placeholder here. The drawable was cleared to null above, so the icon stays
                // empty until the photo loads.
                Picasso.with(ArchonApplication.getInstance()).load(myDetail.userPhotoPath)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(holder.my_challenger_icon);
            }
        }
    }

    /**
     * Binds a not-started row. It writes the same name, count and goal as the started binder,
     * fills up to six slots from list entries 0 to 5 in order, may show the "more" icon, and ends
     * with the time left until the start.
     */
    private void assignValueNotStartViews(ViewHolder holder, FriendsChallenge fc) {


        List<UserChallengeDetail> list = fc.userChallengeDetailList;

        // Same count rule as the started binder. For example, 5 entries give 4, which fills slots
        // 1 to 4 and leaves slots 5 and 6 hidden.
        int challengerNum = list.size() - 1;
        holder.chanllege_name_label.setText(fc.name);
        holder.challenger_num.setText(challengerNum +"");
        String goalVal = Util.getFriendsChallengeGoal(fc);
        holder.challenge_goal_value.setText(goalVal);

        // Slots 1 to 6 are reset to hidden on each bind for the same recycling reason.
        holder.firstChallengeLayout.setVisibility(RelativeLayout.INVISIBLE);
        holder.secondChallengeLayout.setVisibility(RelativeLayout.INVISIBLE);
        holder.thirdChallengeLayout.setVisibility(RelativeLayout.INVISIBLE);
        holder.fourthChallengeLayout.setVisibility(RelativeLayout.INVISIBLE);
        holder.fifthChallengeLayout.setVisibility(RelativeLayout.INVISIBLE);
        holder.sixthChallengeLayout.setVisibility(RelativeLayout.INVISIBLE);
        // The "more" icon is hidden here too. Only the deepest nested check below turns it back
        // on.
        holder.moreChallengerIcon.setVisibility(ImageView.INVISIBLE);

        if(challengerNum > 0){
            holder.firstChallengeLayout.setVisibility(RelativeLayout.VISIBLE);
            UserChallengeDetail ucd = list.get(0);

            // Unlike the started layout, these loads set no placeholder, so the icon keeps
            // whatever the view already shows until the new photo arrives.
            Picasso.with(ArchonApplication.getInstance())
                    .load(ucd.userPhotoPath)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.first_challenger_icon);

            holder.first_challenger_name.setText(ucd.userName);

            if(challengerNum > 1) {
                holder.secondChallengeLayout.setVisibility(RelativeLayout.VISIBLE);
                // Besides the slot layout, slots 2 to 6 also set the icon and name visible, so
                // they appear even if a child view's own visibility was changed elsewhere.
                holder.second_challenger_icon.setVisibility(ImageView.VISIBLE);
                holder.second_challenger_name.setVisibility(TextView.VISIBLE);
                ucd = list.get(1);

                Picasso.with(ArchonApplication.getInstance()).load(ucd.userPhotoPath)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(holder.second_challenger_icon);
                holder.second_challenger_name.setText(ucd.userName);

                if (challengerNum > 2) {
                    holder.thirdChallengeLayout.setVisibility(RelativeLayout.VISIBLE);
                    holder.third_challenger_icon.setVisibility(ImageView.VISIBLE);
                    holder.third_challenger_name.setVisibility(TextView.VISIBLE);
                    ucd = list.get(2);

                    holder.third_challenger_name.setText(ucd.userName);
                    Picasso.with(ArchonApplication.getInstance()).load(ucd.userPhotoPath)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(holder.third_challenger_icon);

                    // Each deeper slot sits inside the check for the one before it, so slots
                    // always fill from the first without gaps.
                    if (challengerNum > 3) {
                        holder.fourthChallengeLayout.setVisibility(RelativeLayout.VISIBLE);
                        holder.four_challenger_icon.setVisibility(ImageView.VISIBLE);
                        holder.four_challenger_name.setVisibility(TextView.VISIBLE);
                        ucd = list.get(3);

                        holder.four_challenger_name.setText(ucd.userName);
                        Picasso.with(ArchonApplication.getInstance()).load(ucd.userPhotoPath)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .into(holder.four_challenger_icon);

                        if(challengerNum > 4){
                            holder.fifthChallengeLayout.setVisibility(RelativeLayout.VISIBLE);
                            holder.fifth_challenger_icon.setVisibility(ImageView.VISIBLE);
                            holder.fifth_challenger_name.setVisibility(TextView.VISIBLE);
                            ucd = list.get(4);

                            holder.fifth_challenger_name.setText(ucd.userName);
                            Picasso.with(ArchonApplication.getInstance()).load(ucd.userPhotoPath)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into(holder.fifth_challenger_icon);

                            if(challengerNum > 5){
                                holder.sixthChallengeLayout.setVisibility(RelativeLayout.VISIBLE);
                                holder.sixth_challenger_icon.setVisibility(ImageView.VISIBLE);
                                holder.sixth_challenger_name.setVisibility(TextView.VISIBLE);
                                ucd = list.get(5);

                                holder.sixth_challenger_name.setText(ucd.userName);
                                Picasso.with(ArchonApplication.getInstance()).load(ucd.userPhotoPath)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .into(holder.sixth_challenger_icon);

                                // Shown only when there are more than 6 others, meaning at least 8
                                // entries. It is hidden again at the start of each bind.
                                if(challengerNum > 6){
                                    holder.moreChallengerIcon.setVisibility(ImageView.VISIBLE);
                                }
                            }
                        }
                    }
                }

            }
        }

        // This runs outside every count check, so the start reminder is written on every bind,
        // even when there are no other participants.
        holder.challengeToStartRemind.setText(DateUtil.getNonStartRemainTime(fc.startDate));
    }

    /**
     * This only swaps the list reference. There is no notifyDataSetChanged call here, so the
     * refresh is left to the caller. A null list is allowed and gives zero rows.
     */
    public void setFriendsChallengeList(List<FriendsChallenge> friendsChallengeList) {
        this.friendsChallengeList = friendsChallengeList;
    }

}
