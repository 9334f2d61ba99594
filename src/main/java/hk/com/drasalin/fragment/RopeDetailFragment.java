/*
 * Shows the stats of one SportsSession in a detail layout. The session has to be handed over
 * through setRopeSession before the view is created, because onCreateView reads it only once,
 * right after binding the TextViews through ButterKnife. If no session was set, the views keep the
 * text the layout gives them.
 */
package hk.com.drasalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.utils.DateUtil;

public class RopeDetailFragment extends Fragment {
    /**
     * Set from outside and read only in onCreateView, so it may still be null when the view is
     * built.
     */
    private SportsSession ropeSession;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rope_detail_new, container, false);
        ButterKnife.bind(this, view);
        // With no session, the fields are bound but left untouched instead of failing on a null
        // session.
        if (ropeSession != null) {
            rope_detail_date.setText(ropeSession.startDateToString());
            rope_detail_start_time.setText(DateUtil.timeToString(ropeSession.startTime));
            rope_detail_end_time.setText(DateUtil.timeToString(ropeSession.endTime));
            rope_detail_duration.setText(ropeSession.getDurationString());
            rope_detail_calories.setText(ropeSession.getFormattedCaloryString());
            // "%.0f" rounds speed to a whole number, for example 87.6 becomes "88", and it uses
            // the default locale.
            rope_detail_speed.setText(String.format("%.0f", ropeSession.speed));
            rope_detail_jumps.setText("" + ropeSession.jumps);
            int maxBpm = ropeSession.maxHeartbeat;
            // Zero is treated as no heart-rate reading and shown as "--"; any other value is
            // printed as is, for example 142 becomes "142".
            if (maxBpm == 0) {
                tvMaxHeartRate.setText("--");
            } else {
                tvMaxHeartRate.setText(String.format("%d", maxBpm));
            }
            // The session's heartbeat field is what this screen shows as the average rate, with
            // the same zero rule as the maximum.
            int avgBpm = ropeSession.heartbeat;
            if (avgBpm == 0) {
                tvAvgHeartRate.setText("--");
            } else {
                tvAvgHeartRate.setText(String.format("%d", avgBpm));
            }
        }
        return view;
    }

    @Bind(R.id.rope_detail_start_time)
    TextView rope_detail_start_time;

    @Bind(R.id.rope_detail_end_time)
    TextView rope_detail_end_time;

    @Bind(R.id.rope_detail_date)
    TextView rope_detail_date;

    @Bind(R.id.rope_detail_duration)
    TextView rope_detail_duration;

    @Bind(R.id.rope_detail_calories)
    TextView rope_detail_calories;

    @Bind(R.id.rope_detail_speed)
    TextView rope_detail_speed;

    @Bind(R.id.rope_detail_jumps)
    TextView rope_detail_jumps;

    @Bind(R.id.hrm_detail_max_hr)
    TextView tvMaxHeartRate;

    @Bind(R.id.hrm_detail_avg_hr)
    TextView tvAvgHeartRate;

    /**
     * Changing the session after the view exists does not refresh the text, because only
     * onCreateView reads it.
     */
    public void setRopeSession(SportsSession ropeSession) {
        this.ropeSession = ropeSession;
    }

}
