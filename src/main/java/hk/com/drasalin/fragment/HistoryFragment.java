/*
 * Shows a list of completed exercise sessions above a row of filter buttons: one button per
 * exercise type plus an all-history button. A tapped button becomes a numeric status through
 * getStatus, and refreshSessions uses that status to reload historySessions from SportsSession and
 * notify HistoryAdapter, which reads historySessions directly for every row. setFilter hides each
 * button whose exercise type has no completed sessions, and refreshSessionListView runs both steps
 * whenever the fragment resumes or becomes visible again. Tapping a row opens
 * ExerciseDetailActivity for that session, and a long tap leads through two dialogs to deleting
 * it. onCreateView must run first: it binds the views, fills allButtons, keeps the inflater the
 * adapter needs and builds the adapter through initViews.
 */
package hk.com.drasalin.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.R;
import hk.com.drasalin.activity.ExerciseDetailActivity;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.StringUtil;
import hk.com.drasalin.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * status, historySessions and historyAdapter are shared by the filter handlers, the adapter and
 * the dialogs. Each show method therefore has to replace historySessions before it calls
 * notifyDataSetChanged.
 */
public class HistoryFragment extends Fragment {
    private static final String TAG = "HistoryFragment";

    /**
     * Implemented once, in initRecycleView. position is the adapter position captured when the row
     * was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * These fields are filled by the binder class, which assigns them directly, so they must not
     * be private.
     */
    @Bind(R.id.bicycle_choose_btn)
    ImageButton bicycleBtn;
    @Bind(R.id.rope_choose_btn)
    ImageButton ropeBtn;
    @Bind(R.id.jog_choose_btn)
    ImageButton jogBtn;
    @Bind(R.id.yoga_choose_btn)
    ImageButton yogaBtn;
    @Bind(R.id.gymnasium_choose_btn)
    ImageButton gymnasiumBtn;
    @Bind(R.id.ball_games_choose_btn)
    ImageButton ballGamesBtn;
    @Bind(R.id.archon_school_btn)
    ImageButton archonSchoolBtn;
    @Bind(R.id.badminton_choose_btn)
    ImageButton badmintonBtn;
    @Bind(R.id.football_choose_btn)
    ImageButton footballBtn;
    @Bind(R.id.basketball_choose_btn)
    ImageButton basketballBtn;
    @Bind(R.id.tennis_choose_btn)
    ImageButton tennisBtn;
    @Bind(R.id.breath_choose_btn)
    ImageButton breathBtn;
    @Bind(R.id.dance_choose_btn)
    ImageButton danceBtn;
    @Bind(R.id.hiking_choose_btn)
    ImageButton hikingBtn;
    @Bind(R.id.table_tennis_choose_btn)
    ImageButton tableTennisBtn;
    @Bind(R.id.heartrate_choose_btn)
    ImageButton heartrateBtn;
    @Bind(R.id.history_list_view)
    RecyclerView historyList;
    @Bind(R.id.history_title)
    TextView history_title;
    @Bind(R.id.all_history_button)
    TextView allHistoryButton;
    @Bind(R.id.history_choose_box)
    View buttonsView;
    /**
     * Created in initRecycleView. Every show method calls it, so no filter can be applied before
     * initViews has run.
     */
    HistoryAdapter historyAdapter;
    /**
     * Holds the chooser buttons whose selected state the click handlers toggle. Visibility is
     * handled separately, through the individual fields in setFilter.
     */
    ArrayList<ImageButton> allButtons = new ArrayList<>();
    /**
     * The show methods replace this with the list that SportsSession returns. The adapter and the
     * row callbacks read the field on every access, so replacing it is enough for them to see the
     * new list once the adapter is notified.
     */
    List<SportsSession> historySessions = new ArrayList<>();
    private boolean hasInit = false;
    // 3 for all sessions
    private int status;

    /**
     * Saved in onCreateView for onCreateViewHolder, which inflates every row with it.
     */
    LayoutInflater inflater;

    /**
     * Maps a view id to the status code that refreshSessions switches on, so the two switches must
     * stay in step. The bicycle button and any id not listed give 1, the bicycle filter. For
     * example, the yoga button gives 5, which refreshSessions routes to showOnlyYogaSession.
     */
    private int getStatus(int resId) {
        switch (resId) {
            case R.id.rope_choose_btn:
                return 2;
            case R.id.jog_choose_btn:
                return 0;
            case R.id.yoga_choose_btn:
                return 5;
            case R.id.gymnasium_choose_btn:
                return 7;
            case R.id.ball_games_choose_btn:
                return 6;
            case R.id.badminton_choose_btn:
                return 15;
            case R.id.table_tennis_choose_btn:
                return 16;
            case R.id.football_choose_btn:
                return 11;
            case R.id.basketball_choose_btn:
                return 14;
            case R.id.tennis_choose_btn:
                return 9;
            case R.id.dance_choose_btn:
                return 12;
            case R.id.breath_choose_btn:
                return 13;
            case R.id.hiking_choose_btn:
                return 10;
            case R.id.heartrate_choose_btn:
                return 4;
            case R.id.all_history_button:
                return 3;
            case R.id.archon_school_btn:
                return 8;
            case R.id.bicycle_choose_btn:
            default:
                return 1;
        }
    }

    /**
     * Sessions may be added or removed while the fragment is away, so both the list and the button
     * visibility are recomputed. The button handlers call only refreshSessions, because choosing a
     * filter does not change which types have sessions.
     */
    private void refreshSessionListView() {
        refreshSessions();
        setFilter();
    }

    private void refreshSessions() {
        // Status 3 shows every completed session. Any unknown value falls back to the bicycle
        // list, matching the default in getStatus.
        switch (status) {
            case 0:
                showOnlyJogSession();
                break;
            case 1:
                showOnlyBikeSession();
                break;
            case 2:
                showOnlyRopeSession();
                break;
            case 3:
                showAllSessions();
                break;
            case 4:
                showOnlyHeartrateSession();
                break;
            case 5:
                showOnlyYogaSession();
                break;
            case 6:
                showOnlyBallGamesSession();
                break;
            case 7:
                showOnlyGymSession();
                break;
            case 8:
                showOnlyRunningSportSession();
                break;
            case 9:
                showOnlyTennisSportSession();
                break;
            case 10:
                showOnlyHikingSportSession();
                break;
            case 11:
                showOnlyFootballSportSession();
                break;
            case 12:
                showOnlyDanceSportSession();
                break;
            case 13:
                showOnlyBreathSportSession();
                break;
            case 14:
                showOnlyBasketballSportSession();
                break;
            case 15:
                showOnlyBadmintonSportSession();
                break;
            case 16:
                showOnlyTableTennisSportSession();
                break;
            default:
                showOnlyBikeSession();
                break;
        }
    }

    /**
     * With no completed sessions at all, the whole button box and the all-history button are
     * hidden, leaving only the list and its placeholder row. Otherwise each type button is visible
     * only when that type has at least one completed session. Each check runs a fresh
     * SportsSession query, so every call fetches the complete list for each type.
     */
    private void setFilter() {
        if (SportsSession.getAllCompletedSession().size() == 0) {
            buttonsView.setVisibility(View.GONE);
            allHistoryButton.setVisibility(View.GONE);
        } else {
            buttonsView.setVisibility(View.VISIBLE);
            allHistoryButton.setVisibility(View.VISIBLE);
            ropeBtn.setVisibility(noRopeSessions() ? View.GONE : View.VISIBLE);
            bicycleBtn.setVisibility(noBikeSessions() ? View.GONE : View.VISIBLE);
            jogBtn.setVisibility(noJogSessions() ? View.GONE : View.VISIBLE);
            yogaBtn.setVisibility(noYogaSessions() ? View.GONE : View.VISIBLE);
            ballGamesBtn.setVisibility(noBallGamesSessions() ? View.GONE : View.VISIBLE);
            gymnasiumBtn.setVisibility(noGymSessions() ? View.GONE : View.VISIBLE);
            heartrateBtn.setVisibility(noHeartrateSessions() ? View.GONE : View.VISIBLE);
            archonSchoolBtn.setVisibility(noRunningSessions()?View.GONE:View.VISIBLE);
            badmintonBtn.setVisibility(noBadmintonSessions()?View.GONE:View.VISIBLE);
            basketballBtn.setVisibility(noBasketballSessions()?View.GONE:View.VISIBLE);
            breathBtn.setVisibility(noBreathSessions()?View.GONE:View.VISIBLE);
            danceBtn.setVisibility(noDanceSessions()?View.GONE:View.VISIBLE);
            footballBtn.setVisibility(noFootballSessions()?View.GONE:View.VISIBLE);
            hikingBtn.setVisibility(noHikingSessions()?View.GONE:View.VISIBLE);
            tennisBtn.setVisibility(noTennisSessions()?View.GONE:View.VISIBLE);
            tableTennisBtn.setVisibility(noTableTennisSessions()?View.GONE:View.VISIBLE);
        }
    }

    /**
     * Each no*Sessions helper fetches the full completed list for one type and only tests whether
     * it is empty.
     */
    private boolean noRopeSessions() {
        return SportsSession.getAllCompletedRopeSession().size() == 0;
    }

    private boolean noBikeSessions() {
        return SportsSession.getAllCompletedBicycleSession().size() == 0;
    }

    private boolean noJogSessions() {
        return SportsSession.getAllCompletedJoggingSession().size() == 0;
    }

    private boolean noYogaSessions() {
        return SportsSession.getAllCompletedYogaSession().size() == 0;
    }

    private boolean noGymSessions() {
        return SportsSession.getAllCompletedGymnasiumSession().size() == 0;
    }

    private boolean noBallGamesSessions() {
        return SportsSession.getAllCompletedBallGamesSession().size() == 0;
    }

    private boolean noHeartrateSessions() {
        return SportsSession.getAllCompletedHeartrateSession().size() == 0;
    }

    private boolean noRunningSessions() {
        return SportsSession.getAllCompletedRunningSession().size() == 0;
    }

    private boolean noBadmintonSessions() {
        return SportsSession.getAllCompletedBadmintonSession().size() == 0;
    }

    private boolean noBasketballSessions() {
        return SportsSession.getAllCompletedBasketballSession().size() == 0;
    }

    private boolean noBreathSessions() {
        return SportsSession.getAllCompletedBreathSession().size() == 0;
    }

    private boolean noDanceSessions() {
        return SportsSession.getAllCompletedDanceSession().size() == 0;
    }

    private boolean noFootballSessions() {
        return SportsSession.getAllCompletedFootballSession().size() == 0;
    }

    private boolean noHikingSessions() {
        return SportsSession.getAllCompletedHikingSession().size() == 0;
    }

    private boolean noTennisSessions() {
        return SportsSession.getAllCompletedTennisSession().size() == 0;
    }

    private boolean noTableTennisSessions() {
        return SportsSession.getAllCompletedTableTennisSession().size() == 0;
    }

    /**
     * Must run before any show method, because they all call notifyDataSetChanged on the adapter
     * created here.
     */
    private void initRecycleView() {
        registerForContextMenu(historyList);
        LinearLayoutManager ll = new LinearLayoutManager(getActivity());
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(ll);
        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The placeholder row has no listener, so this only runs while historySessions has
                // entries. After a deletion, showRemoveWarning rebinds the following rows so their
                // captured positions still index correctly into historySessions.
                SportsSession sportsSession = historySessions.get(position);

                Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);
                // The detail screen receives the session id together with the current filter
                // status and the tapped row position.
                intent.putExtra("sessionId", sportsSession.getId());

                intent.putExtra("HISTORY_LIST_STATUS", status);
                intent.putExtra("HISTORY_ITEM_POS", position);
                intent.putExtra("Minimum Break Duration", 120000L);

                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // Removal is offered only when isArchonSchoolUser() returns false; for other users
                // a long tap does nothing here.
                if (!DataManager.getDataManager().isArchonSchoolUser()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.remove_history_item_action_title)
                            .setItems(new CharSequence[]{getResources().getString(R.string.remove_history_item_action)},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // position is final, so the warning dialog acts on the
                                            // row that was long-tapped, even if rows are rebound
                                            // while the dialog is open.
                                            showRemoveWarning(position);
                                        }
                                    }).show();
                }
            }
        });
    }

    /**
     * Order matters here. setFilter needs the bound views, initRecycleView creates historyAdapter,
     * and only then can onAllHistoryButtonClicked call refreshSessions, which would otherwise
     * reach a null adapter. Passing allHistoryButton gives status 3, so the list starts with every
     * completed session.
     */
    private void initViews() {
        setFilter();
        initRecycleView();
        onAllHistoryButtonClicked(allHistoryButton);
        // The empty listener makes the title clickable but gives taps on it no effect.
        history_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Each show method empties the current list, points historySessions at a freshly queried list
     * and asks the adapter to rebind every row.
     */
    private void showOnlyJogSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedJoggingSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyBikeSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedBicycleSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyRopeSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedRopeSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showAllSessions() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyGymSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedGymnasiumSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyBallGamesSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedBallGamesSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyYogaSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedYogaSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyHeartrateSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedHeartrateSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyBreathSportSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedBreathSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyDanceSportSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedDanceSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyHikingSportSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedHikingSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyFootballSportSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedFootballSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyTennisSportSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedTennisSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyTableTennisSportSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedTableTennisSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyRunningSportSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedRunningSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyBadmintonSportSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedBadmintonSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showOnlyBasketballSportSession() {
        historySessions.clear();
        historySessions = SportsSession.getAllCompletedBasketballSession();
        historyAdapter.notifyDataSetChanged();
    }

    private void showNoSessions() {
        historySessions.clear();
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer historySessions on every call, so the fragment changes what is shown by
     * replacing that field and then notifying.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        /**
         * Set once from initRecycleView. While it is null, bound rows get no click or long-click
         * handling.
         */
        private OnItemClickListener mOnItemClickListener;

        public class HistoryViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.bicycle_rope_image)
            ImageView image;
            @Bind(R.id.bicycle_rope_left_down_img)
            ImageView leftDownImg;
            @Bind(R.id.bicycle_rope_right_down_img)
            ImageView rightDownImg;
            @Bind(R.id.bicycle_rope_date)
            TextView date;
            @Bind(R.id.bicycle_rope_start_time)
            TextView startTime;
            @Bind(R.id.bicycle_rope_end_time)
            TextView endTime;
            @Bind(R.id.bicycle_rope_duration)
            TextView duration;
            @Bind(R.id.bicycle_rope_distance_or_jumps)
            TextView distanceOrJumps;
            @Bind(R.id.bicycle_rope_calories)
            TextView calories;
            @Bind(R.id.bicycle_rope_velocity_or_freq)
            TextView velocityOrFreq;
            @Bind(R.id.bicycle_rope_calories_unit)
            TextView caloriesUnit;
            @Bind(R.id.bicycle_rope_distance_or_jumps_unit)
            TextView distanceOrJumpsUnit;
            @Bind(R.id.bicycle_rope_velocity_or_freq_unit)
            TextView velocityOrFreqUnit;
            @Bind(R.id.history_cell)
            RelativeLayout historyCell;
            @Bind(R.id.no_records_cell)
            TextView noRecordsCell;

            public HistoryViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

        }

        @Override
        public int getItemCount() {
            // Always reports at least one row, so the placeholder can appear. With 0 sessions the
            // count is 1 and row 0 shows noRecordsCell; with 3 sessions the count is 3 and every
            // row shows a session.
            return Math.max(historySessions.size(), 1);
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public void onBindViewHolder(final HistoryViewHolder holder, final int position) {
            // The placeholder row clears any click listeners and returns, since there is
            // no session at position 0 to open or remove.
            if (historySessions.size() == 0) {
                holder.historyCell.setVisibility(View.GONE);
                holder.noRecordsCell.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                return;
            } else {
                // Both cells are reset on every bind because a holder can be recycled between the
                // placeholder and a real row.
                holder.historyCell.setVisibility(View.VISIBLE);
                holder.noRecordsCell.setVisibility(View.GONE);
            }
            // Reached only when the list is not empty, and then the item count equals the list
            // size, so position is in range.
            SportsSession sportsSession = historySessions.get(position);
            holder.date.setText(sportsSession.startDateToString());
            holder.startTime.setText(DateUtil.timeToString(sportsSession.startTime));
            Date endtime = sportsSession.endTime;
            // A session without an end time gets blank end time and duration. Setting null also
            // clears text a recycled holder may still be showing.
            if (endtime != null) {
                holder.endTime.setText(DateUtil.timeToString(endtime));
                holder.duration.setText(sportsSession.getDurationString());
            } else {
                holder.endTime.setText(null);
                holder.duration.setText(null);
            }
            holder.calories.setText(sportsSession.getFormattedCaloryString());
            // Calories are shown for every exercise type; the branches below fill only the icon
            // and the two type-specific statistics.
            holder.caloriesUnit.setText(getResources().getString(R.string.kilo_calorie_unit));
            // cycling
            if (sportsSession.exerciseType == SportsData.EXERCISE_TYPE_BICYCLE) {
                holder.image.setImageResource(R.drawable.history_bicycle_icon);
                holder.leftDownImg.setImageResource(R.drawable.history_detail_km);
                holder.rightDownImg.setImageResource(R.drawable.history_detail_kph);
                // distance is divided by 1000 before it is labelled in km. For example, 12345
                // becomes 12.345, which is formatted with an accuracy of 1. Speed is also
                // formatted with an accuracy of 1.
                holder.distanceOrJumps.setText(StringUtil.numWithFormattedAccuracy(sportsSession.distance / 1000.0F, 1));
                holder.distanceOrJumpsUnit.setText(getResources().getString(R.string.km_unit));
                holder.velocityOrFreq.setText(StringUtil.numWithFormattedAccuracy(sportsSession.speed, 1));
                holder.velocityOrFreqUnit.setText(getResources().getString(R.string.kph_unit));
            // rope jumping
            } else if (sportsSession.exerciseType == SportsData.EXERCISE_TYPE_JUMPING_ROPE) {
                holder.image.setImageResource(R.drawable.history_jump_icon);
                holder.leftDownImg.setImageResource(R.drawable.history_detail_jump);
                holder.rightDownImg.setImageResource(R.drawable.history_detail_jumps_min);
                // Jumps are shown as a plain integer string, and the rate is formatted with an
                // accuracy of 0.
                holder.distanceOrJumps.setText("" + sportsSession.jumps);
                holder.distanceOrJumpsUnit.setText(getResources().getString(R.string.jump_unit));
                holder.velocityOrFreq.setText(StringUtil.numWithFormattedAccuracy(sportsSession.speed, 0));
                holder.velocityOrFreqUnit.setText(getResources().getString(R.string.jumps_per_min_unit));
            // jogging, hiking and running show distance
            } else if (sportsSession.exerciseType == SportsData.EXERCISE_TYPE_JOGGING ||
                    sportsSession.exerciseType == SportsData.EXERCISE_TYPE_HIKING ||
                    sportsSession.exerciseType == SportsData.EXERCISE_TYPE_RUNNING) {
                if (sportsSession.exerciseType == SportsData.EXERCISE_TYPE_HIKING) {
                    holder.image.setImageResource(R.drawable.history_hiking_icon);
                } else if (sportsSession.exerciseType == SportsData.EXERCISE_TYPE_RUNNING) {
                    holder.image.setImageResource(R.drawable.history_running_icon);
                } else {
                    holder.image.setImageResource(R.drawable.history_jogging_icon);
                }
                holder.leftDownImg.setImageResource(R.drawable.history_detail_km);
                holder.rightDownImg.setImageResource(R.drawable.history_detail_kph);
                // These three types format distance with an accuracy of 2, one more than cycling,
                // so 12345 becomes 12.345 passed with an accuracy of 2.
                holder.distanceOrJumps.setText(StringUtil.numWithFormattedAccuracy(sportsSession.distance / 1000.0F, 2));
                holder.distanceOrJumpsUnit.setText(getResources().getString(R.string.km_unit));
                holder.velocityOrFreq.setText(StringUtil.numWithFormattedAccuracy(sportsSession.speed, 1));
                holder.velocityOrFreqUnit.setText(getResources().getString(R.string.kph_unit));
            // step based sessions show steps
            } else if (sportsSession.exerciseType == 1103 ||
                    sportsSession.exerciseType == 1209 ||
                    sportsSession.exerciseType == 1200) {
                if (sportsSession.exerciseType == 1209) {
                    holder.image.setImageResource(R.drawable.history_hiking_icon);
                } else if (sportsSession.exerciseType == 1200) {
                    holder.image.setImageResource(R.drawable.history_running_icon);
                } else {
                    holder.image.setImageResource(R.drawable.history_sportmode_icon);
                }
                holder.leftDownImg.setImageResource(R.drawable.home_steps);
                holder.rightDownImg.setImageResource(R.drawable.history_detail_kph);
                // steps is formatted with an accuracy of 0 and labelled with the steps unit; speed
                // keeps an accuracy of 1 in kph.
                holder.distanceOrJumps.setText(StringUtil.numWithFormattedAccuracy(sportsSession.steps, 0));
                holder.distanceOrJumpsUnit.setText(getResources().getString(R.string.steps_unit));
                holder.velocityOrFreq.setText(StringUtil.numWithFormattedAccuracy(sportsSession.speed, 1));
                holder.velocityOrFreqUnit.setText(getResources().getString(R.string.kph_unit));

            } else {
                // The remaining types get only an icon chosen by exercise code. Several pairs of
                // codes share an icon, and any code not listed gets the heartrate icon.
                switch (sportsSession.exerciseType) {
                    case 1201:
                        holder.image.setImageResource(R.drawable.history_bicycle_icon);
                        break;
                    case 109:
                    case 1202:
                        holder.image.setImageResource(R.drawable.history_badminton_icon);
                        break;
                    case 116:
                    case 1211:
                        holder.image.setImageResource(R.drawable.history_tabletennis_icon);
                        break;
                    case 110:
                    case 1203:
                        holder.image.setImageResource(R.drawable.history_football_icon);
                        break;
                    case 114:
                    case 1208:
                        holder.image.setImageResource(R.drawable.history_basketball_icon);
                        break;
                    case 111:
                    case 1204:
                        holder.image.setImageResource(R.drawable.history_tennis_icon);
                        break;
                    case 112:
                    case 1206:
                        holder.image.setImageResource(R.drawable.history_breath_icon);
                        break;
                    case 113:
                    case 1207:
                        holder.image.setImageResource(R.drawable.history_dance_icon);
                        break;
                    case 1210:
                        holder.image.setImageResource(R.drawable.history_weighttraing_icon);
                        break;
                    case 106:
                        holder.image.setImageResource(R.drawable.history_weighttraing_icon);
                        break;
                    case 105:
                        holder.image.setImageResource(R.drawable.history_yoga_icon);
                        break;
                    case 1205:
                        holder.image.setImageResource(R.drawable.history_yoga_icon);
                        break;
                    case 107:
                        holder.image.setImageResource(R.drawable.history_ballgames_icon);
                        break;
                    case 108:
                    case 1200:
                        holder.image.setImageResource(R.drawable.history_running_icon);
                        break;
                    case 115:
                    case 1209:
                        holder.image.setImageResource(R.drawable.history_hiking_icon);
                        break;

                    default:
                        holder.image.setImageResource(R.drawable.history_heartrate_icon);
                        break;
                }
                // Resource 0 and null text clear the statistics a recycled holder may still carry
                // from a distance, jumps or steps row.
                holder.leftDownImg.setImageResource(0);
                holder.rightDownImg.setImageResource(0);
                holder.distanceOrJumps.setText(null);
                holder.distanceOrJumpsUnit.setText(null);
                holder.velocityOrFreq.setText(null);
                holder.velocityOrFreqUnit.setText(null);
            }

            // New listeners are attached on every bind so they capture the current position. The
            // placeholder path has already returned after removing them.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(holder.itemView, position);

                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickListener.onItemLongClick(holder.itemView, position);
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });
            }
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = inflater.inflate(R.layout.list_layout_bike_rope_history, parent, false);

            HistoryViewHolder vh = new HistoryViewHolder(v);
            return vh;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the adapter, which inflates every row later with this same inflater.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.activity_history, container, false);
        // Fills every @Bind field through the binder classes before anything below reads them.
        ButterKnife.bind(this, view);

        // Collects the sixteen ImageButton choosers for the selection loops. allHistoryButton is a
        // TextView and is not included.
        allButtons.add(bicycleBtn);
        allButtons.add(ropeBtn);
        allButtons.add(jogBtn);
        allButtons.add(yogaBtn);
        allButtons.add(gymnasiumBtn);
        allButtons.add(ballGamesBtn);
        allButtons.add(archonSchoolBtn);

        allButtons.add(heartrateBtn);
        allButtons.add(badmintonBtn);
        allButtons.add(footballBtn);
        allButtons.add(basketballBtn);
        allButtons.add(breathBtn);
        allButtons.add(danceBtn);
        allButtons.add(hikingBtn);
        allButtons.add(tennisBtn);
        allButtons.add(tableTennisBtn);


        initViews();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible again reloads the list and the button visibility under the status that
        // was last chosen.
        if (!hidden)
            refreshSessionListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreateView, so on first display the all-sessions list is
        // queried again just after initViews loaded it.
        refreshSessionListView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setXTextLabels(int value) {
        int chartMin = 0;
        int chartMax = value;
        final int roundHalf = 0;
        chartMax += roundHalf;
        int gradMax = (int) Math.ceil(Math.log10(Math.abs(chartMax)));
        int power = 2 - gradMax;
        double magnitude = Math.pow(10, power);
        int tempDiff = (int) (chartMax / 4 * magnitude);
        int gradDiff = (int) (tempDiff / magnitude);

        String msg = String.format("setXTextLabels: chartMin %d chartMax %d gradMax %d power %d magnitude %.3f gradDiff %d ",
                chartMin, value, gradMax, power, magnitude, gradDiff);
    }

    /**
     * Deletes the row at position after the user confirms. The session is first taken out of
     * historySessions, then the adapter is told about the removal. notifyItemRangeChanged then
     * rebinds the rows from position onward, so their captured positions match the shortened list.
     * Finally, markAsDeleted is called on the removed session, and setFilter hides its type button
     * if that was the last session of its type.
     */
    private void showRemoveWarning(final int position) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.remove_history_item_action)
                .setMessage(R.string.remove_history_item_warning)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // remove returns the session, so it can still be marked after the list and
                        // the adapter agree on the new contents.
                        SportsSession sportsSession = historySessions.remove(position);
                        historyAdapter.notifyItemRemoved(position);
                        historyAdapter.notifyItemRangeChanged(position, historyAdapter.getItemCount());
                        sportsSession.markAsDeleted();
                        setFilter();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }

    @OnClick({R.id.all_history_button})
    public void onAllHistoryButtonClicked(View view) {
        // Every chooser is shown selected, signalling that no single type is being filtered.
        for (ImageButton imageButton : allButtons) {
            imageButton.setSelected(true);
        }

        // When called from the all-history button or from initViews, view is allHistoryButton, so
        // status becomes 3 and refreshSessions shows all sessions.
        status = getStatus(view.getId());
        refreshSessions();
    }

    @OnClick({R.id.bicycle_choose_btn, R.id.rope_choose_btn, R.id.jog_choose_btn, R.id.yoga_choose_btn,
            R.id.gymnasium_choose_btn, R.id.ball_games_choose_btn, R.id.heartrate_choose_btn,
            R.id.archon_school_btn,R.id.badminton_choose_btn, R.id.football_choose_btn,
            R.id.basketball_choose_btn, R.id.breath_choose_btn, R.id.dance_choose_btn,
            R.id.hiking_choose_btn, R.id.tennis_choose_btn, R.id.table_tennis_choose_btn})
    public void onExerciseButtonClicked(View view) {
        for (ImageButton imageButton : allButtons) {
            // Only the tapped button stays selected; the comparison relies on each chooser having
            // its own id.
            imageButton.setSelected(imageButton.getId() == view.getId());
        }

        // onResume and onHiddenChanged read status again, and it is also sent to the detail
        // screen, so the chosen filter carries through a pause, a hide or a row tap.
        status = getStatus(view.getId());
        refreshSessions();
    }
}
