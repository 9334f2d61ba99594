/*
 * Displays one recorded sports session: the caller hands over a SportsSession through
 * setHeartRateSession, and onCreateView inflates the detail layout, binds its views and copies the
 * session's date, times, duration, calories and heart rates into text views. An exercise_type code
 * from the fragment arguments then picks the icon, and for three codes also reveals and fills the
 * step count. The session lives only in a plain field, so it must be set before the view is
 * created; without it the texts keep their layout defaults.
 */
package hk.com.drasalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.utils.DateUtil;

public class HeartRateDetailFragment extends Fragment {

    /**
     * Null until setHeartRateSession runs; every use below checks it first.
     */
    private SportsSession hrmSession;
    @Bind(R.id.hrm_detail_start_time)
    TextView rope_detail_start_time;
    @Bind(R.id.hrm_detail_end_time)
    TextView rope_detail_end_time;
    @Bind(R.id.hrm_detail_date)
    TextView rope_detail_date;
    @Bind(R.id.steps_container)
    View stepsContainer;
    @Bind(R.id.hrm_detail_steps)
    TextView stepsTv;
    @Bind(R.id.hrm_detail_duration)
    TextView rope_detail_duration;
    @Bind(R.id.hrm_detail_calories)
    TextView rope_detail_calories;
    @Bind(R.id.hrm_detail_max_hr)
    TextView tvMaxHeartRate;
    @Bind(R.id.hrm_detail_avg_hr)
    TextView tvAvgHeartRate;
    @Bind(R.id.history_detail_img)
    ImageView exerciseIcon;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_heart_rate_history, container, false);
        // Binding must precede the setText calls below, since the bound fields are null until
        // then.
        ButterKnife.bind(this, rootView);

        if (hrmSession != null) {
            rope_detail_date.setText(hrmSession.startDateToString());
            rope_detail_start_time.setText(DateUtil.timeToString(hrmSession.startTime));
            rope_detail_end_time.setText(DateUtil.timeToString(hrmSession.endTime));
            rope_detail_duration.setText(hrmSession.getDurationString());
            rope_detail_calories.setText(hrmSession.getFormattedHrmCaloryString());
            // Heart rates and steps are printed as plain integers with %d; String.format without a
            // Locale formats them using the default locale.
            tvMaxHeartRate.setText(String.format("%d", hrmSession.maxHeartbeat));
            tvAvgHeartRate.setText(String.format("%d", hrmSession.heartbeat));
        }

        // A missing exercise_type key yields -1, which no case matches, so the icon keeps whatever
        // the layout sets and the steps stay hidden. The arguments must have been set, as
        // getArguments is dereferenced directly.
        int mode = getArguments().getInt("exercise_type", -1);
        // Hidden up front so only the step-tracking codes 1200, 1103 and 1209 make it visible;
        // INVISIBLE rather than GONE keeps its space in the layout.
        stepsContainer.setVisibility(View.INVISIBLE);
        // Pick the icon (and steps, where tracked) by exercise type code
        switch (mode) {
            case 104:
                exerciseIcon.setImageResource(R.drawable.hrm_heartrate_icon);
                break;

            case 101:
                exerciseIcon.setImageResource(R.drawable.hrm_skipping_rope_icon);
                break;

            // Paired labels share one icon, e.g. 106 and 1210 both fall through to the gymnasium
            // icon.
            case 106:
            case 1210:
                exerciseIcon.setImageResource(R.drawable.hrm_gymnasium_icon);
                break;


            case 105:
            case 1205:
                exerciseIcon.setImageResource(R.drawable.hrm_yoga_icon);
                break;

            case 114:
            case 1208:
                exerciseIcon.setImageResource(R.drawable.hrm_basketball_icon);
                break;

            case 107:
                exerciseIcon.setImageResource(R.drawable.hrm_ball_games_icon);
                break;

            // A fragment the pager restores has no session, as its field is not saved; the steps
            // then keep their layout default, as the texts above do.
            case 1200:
                if (hrmSession != null) stepsTv.setText(String.format("%d", hrmSession.steps));
                stepsContainer.setVisibility(View.VISIBLE);
                exerciseIcon.setImageResource(R.drawable.hrm_running_icon);
                break;
            case 1103:
                if (hrmSession != null) stepsTv.setText(String.format("%d", hrmSession.steps));
                stepsContainer.setVisibility(View.VISIBLE);
                exerciseIcon.setImageResource(R.drawable.hrm_sportmode_icon);
                break;


            case 1201:
                exerciseIcon.setImageResource(R.drawable.hrm_cycling_icon);
                break;
            case 109:
            case 1202:
                exerciseIcon.setImageResource(R.drawable.hrm_badminton_icon);
                break;

            case 116:
            case 1211:
                exerciseIcon.setImageResource(R.drawable.hrm_tabletennis_icon);
                break;

            case 111:
            case 1204:
                exerciseIcon.setImageResource(R.drawable.hrm_tennis_icon);
                break;

            case 110:
            case 1203:
                exerciseIcon.setImageResource(R.drawable.hrm_football_icon);
                break;
            case 113:
            case 1207:
                exerciseIcon.setImageResource(R.drawable.hrm_dance_icon);
                break;
            case 112:
            case 1206:
                exerciseIcon.setImageResource(R.drawable.hrm_breath_icon);
                break;
            case 1209:
                if (hrmSession != null) stepsTv.setText(String.format("%d", hrmSession.steps));
                stepsContainer.setVisibility(View.VISIBLE);
                exerciseIcon.setImageResource(R.drawable.hrm_hiking_icon);
                break;
        }
        return rootView;
    }

    /**
     * Must be called before the fragment's view is created; a later call stores the session but
     * does not refresh views already filled.
     */
    public void setHeartRateSession(SportsSession hrmSession) {
        this.hrmSession = hrmSession;
    }

}
