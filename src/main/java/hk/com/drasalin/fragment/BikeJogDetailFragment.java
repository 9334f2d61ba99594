/*
 * Fills a detail screen for one recorded SportsSession. The caller hands the session in through
 * setSession before the view is created. onCreateView then inflates the layout, binds the view
 * fields through ButterKnife and copies the times, location, totals and heart rate out of the
 * session. Cycling sessions show a crank RPM box and use the session's own formatters for speed
 * and distance. The listed jogging-style types show a steps box and get their numbers formatted
 * here. iconResourceForExerciseType picks the header icon, and onDestroyView releases the bound
 * views.
 */
package hk.com.drasalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.database.BicycleData;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.StringUtil;

import java.util.List;

public class BikeJogDetailFragment extends Fragment {

    @Bind(R.id.detail_date)
    TextView sessionDate;
    @Bind(R.id.detail_start_time)
    TextView startTime;
    @Bind(R.id.detail_end_time)
    TextView endTime;
    @Bind(R.id.detail_start_end_arrow)
    TextView startEndArrow;
    @Bind(R.id.history_detail_img)
    ImageView detailIcon;

    @Bind(R.id.detail_duration)
    TextView durationValue;
    @Bind(R.id.detail_calories)
    TextView caloriesValue;
    @Bind(R.id.detail_distance)
    TextView distanceValue;
    @Bind(R.id.detail_velocity)
    TextView velocityValue;
    @Bind(R.id.detail_altitude)
    TextView altitudeValue;
    @Bind(R.id.detail_frequency)
    TextView frequencyValue;
    @Bind(R.id.bicycle_detail_rpm_value)
    TextView rpmValue;
    @Bind(R.id.detail_start_position)
    TextView startPosition;
    @Bind(R.id.detail_end_position)
    TextView endPosition;
    @Bind(R.id.bicycle_detail_rpm_box)
    LinearLayout bicycleDetailRpmBox;
    @Bind(R.id.jogging_detail_steps_value)
    TextView joggingDetailStepsValue;
    @Bind(R.id.jogging_steps_box)
    LinearLayout joggingStepsBox;

    @Bind(R.id.hrm_detail_max_hr)
    TextView tvMaxHeartRate;
    @Bind(R.id.hrm_detail_avg_hr)
    TextView tvAvgHeartRate;
    @Bind(R.id.track_distance_text)
    TextView trackDistanceText;
    @Bind(R.id.laps_text)
    TextView lapsText;

    /**
     * Set by setSession and read only in onCreateView. While it is still null, the layout keeps
     * its default texts and icon.
     */
    private SportsSession session;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bicycle_detail_new, container, false);
        // Must run before any bound field is touched, because this call is what assigns them;
        // until then every @Bind field is null.
        ButterKnife.bind(this, view);

        if (null != session) {
            sessionDate.setText(session.startDateToString());
            startTime.setText(DateUtil.timeToString(session.startTime));
            endTime.setText(DateUtil.timeToString(session.endTime));
            // Visibility of the start, end and arrow views depends only on startLocation. A null,
            // empty or whitespace-only value hides all three with INVISIBLE, which keeps their
            // space in the layout. Otherwise endLocation is set as it stands beside the start
            // text.
            if (null == session.startLocation || session.startLocation.trim().equals("")) {
                startPosition.setVisibility(View.INVISIBLE);
                endPosition.setVisibility(View.INVISIBLE);
                startEndArrow.setVisibility(View.INVISIBLE);
            } else {
                startPosition.setVisibility(View.VISIBLE);
                endPosition.setVisibility(View.VISIBLE);
                startEndArrow.setVisibility(View.VISIBLE);
                startPosition.setText(session.startLocation);
                endPosition.setText(session.endLocation);
            }
            durationValue.setText(session.getDurationString());
            caloriesValue.setText(session.getFormattedCaloryString());
            frequencyValue.setText(session.getFormattedBikePaceString());


            // Each branch shows exactly one of the two boxes. For types that match neither branch,
            // both boxes keep their layout default, and so do distance, speed and climb.
            if (session.exerciseType == SportsData.EXERCISE_TYPE_BICYCLE) {
                altitudeValue.setText(session.getFormattedClimbString());
                velocityValue.setText(session.getFormattedSpeedString());
                distanceValue.setText(session.getFormattedKmDistanceString());
                bicycleDetailRpmBox.setVisibility(View.VISIBLE);
                joggingStepsBox.setVisibility(View.GONE);

                // Adds crankCount from every BicycleData sample of the session into a long total.
                List<BicycleData> dataList = session.getBicycleDatas();
                long allCrankRounds = 0;

                for (int i = 0; i < dataList.size(); i++) {
                    allCrankRounds += dataList.get(i).crankCount;
                }

                // average crank revolutions per minute over the whole session
                float totalMin = (float) session.duration / 60f;
                // Averages over the whole session, with duration treated as seconds. For example,
                // 1500 crank rounds over a duration of 600 gives totalMin 10 and shows 150. A
                // duration of 0 or less shows 0 instead of dividing, and the int cast drops any
                // fraction.
                rpmValue.setText("" + (totalMin > 0 ? (int) ((float) allCrankRounds / totalMin) : 0));
            } else if (session.exerciseType == SportsData.EXERCISE_TYPE_JOGGING
                    || session.exerciseType == SportsData.EXERCISE_TYPE_HIKING
                    || session.exerciseType == SportsData.EXERCISE_TYPE_RUNNING
                    || session.exerciseType == 1200
                    || session.exerciseType == 1209) {

                // Besides the named jogging, hiking and running constants, raw types 1200 and 1209
                // also land here; the icon switch maps them to the running and hiking icons.
                altitudeValue.setText(session.getFormattedClimbString());
                // Speed and distance are formatted here from raw fields rather than through the
                // session formatters used for cycling. Speed gets one decimal. Distance is divided
                // by 1000 before formatting to two decimals, so 2345 becomes 2.345 first.
                velocityValue.setText(StringUtil.numWithFormattedAccuracy(session.speed, 1));
                trackDistanceText.setText(session.getFormattedTrackDistanceString());
                lapsText.setText(session.getFormattedLapsString());

                bicycleDetailRpmBox.setVisibility(View.GONE);
                joggingStepsBox.setVisibility(View.VISIBLE);
                joggingDetailStepsValue.setText("" + session.steps);
                distanceValue.setText(StringUtil.numWithFormattedAccuracy(session.distance / 1000.0f, 2));
            }


            // A maximum or average heart rate of 0 is shown as "--" rather than the digit, so it
            // reads as no data.
            if (0 == session.maxHeartbeat) {
                tvMaxHeartRate.setText("--");
            } else {
                tvMaxHeartRate.setText(String.format("%d", session.maxHeartbeat));
            }

            if (0 == session.heartbeat) {
                tvAvgHeartRate.setText("--");
            } else {
                tvAvgHeartRate.setText(String.format("%d", session.heartbeat));
            }
        }
        // Also guarded separately, so with no session the layout's default icon stays.
        if (null != session) {
            detailIcon.setImageResource(iconResourceForExerciseType(session.exerciseType));
        }
        return view;
    }

    /**
     * Maps an exercise type code to its drawable. Many codes in the 101–116 group share an icon
     * with one in the 1200–1211 group; for example, 102 and 1201 both give the cycling icon, and
     * 108 and 1200 both give the running icon. Every code not listed falls to the jogging icon.
     */
    private int iconResourceForExerciseType(int type) {
        switch (type) {
            case 101:
                return R.drawable.hrm_skipping_rope_icon;
            case 102:
                return R.drawable.hrm_cycling_icon;
            case 1103:
                return R.drawable.hrm_sportmode_icon;
            case 104:
                return R.drawable.hrm_heartrate_icon;
            case 105:
                return R.drawable.hrm_yoga_icon;
            case 106:
                return R.drawable.hrm_gymnasium_icon;
            case 107:
                return R.drawable.hrm_ball_games_icon;
            case 108:
                return R.drawable.hrm_running_icon;
            case 109:
                return R.drawable.hrm_badminton_icon;
            case 110:
                return R.drawable.hrm_football_icon;
            case 111:
                return R.drawable.hrm_tennis_icon;
            case 112:
                return R.drawable.hrm_breath_icon;
            case 113:
                return R.drawable.hrm_dance_icon;
            case 114:
                return R.drawable.hrm_basketball_icon;
            case 115:
                return R.drawable.hrm_hiking_icon;
            case 116:
                return R.drawable.hrm_tabletennis_icon;
            case 1200:
                return R.drawable.hrm_running_icon;
            case 1201:
                return R.drawable.hrm_cycling_icon;
            case 1202:
                return R.drawable.hrm_badminton_icon;
            case 1203:
                return R.drawable.hrm_football_icon;
            case 1204:
                return R.drawable.hrm_tennis_icon;
            case 1205:
                return R.drawable.hrm_yoga_icon;
            case 1206:
                return R.drawable.hrm_breath_icon;
            case 1207:
                return R.drawable.hrm_dance_icon;
            case 1208:
                return R.drawable.hrm_basketball_icon;
            case 1209:
                return R.drawable.hrm_hiking_icon;
            case 1210:
                return R.drawable.hrm_gymnasium_icon;
            case 1211:
                return R.drawable.hrm_tabletennis_icon;
            default:
                return R.drawable.hrm_jogging_icon;
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding after the superclass call nulls every bound view, so the fragment does not
        // keep the destroyed hierarchy. A later onCreateView binds fresh views.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Only affects the screen if called before the view is created. A later call shows up only on
     * the next onCreateView.
     */
    public void setSession(SportsSession session) {
        this.session = session;
    }

}
