/*
 * Connects the fragment's view fields and click handlers to an inflated layout. bind looks up each
 * required view by resource id in source, casts it to the field's type and stores it on the
 * target. It also attaches click listeners to the start and close views, which forward to
 * startClicked and closePressed. unbind clears the same fields so the fragment stops holding the
 * views. bind must run before the fragment reads any of these fields.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;
import hk.com.drasalin.view.BikeMeasureBotViewPager;
import hk.com.drasalin.view.TimeCircle;

public class HeartRateMeasureFragment$$ViewBinder<T extends HeartRateMeasureFragment>
    implements ButterKnife.ViewBinder<T>
{

    /**
     * Each findRequiredView call fails if the id is absent from source, and the quoted text names
     * the field or method in that error. castView then checks that the found view matches the
     * field's declared type, so a layout change to a different widget class fails here rather than
     * at first use.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        target.tvRealTimeHeartRate = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_heart_beat_realtime, "field 'tvRealTimeHeartRate'"), R.id.tv_heart_beat_realtime, "field 'tvRealTimeHeartRate'");
        target.hrmChartContainer = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.hrm_chart_view, "field 'hrmChartContainer'"), R.id.hrm_chart_view, "field 'hrmChartContainer'");
        target.ivZone = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.hrm_circle_target_img, "field 'ivZone'"), R.id.hrm_circle_target_img, "field 'ivZone'");
        target.tvMaxVal = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.heartrate_max_value, "field 'tvMaxVal'"), R.id.heartrate_max_value, "field 'tvMaxVal'");
        target.tvAvgVal = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.heartrate_avg_value, "field 'tvAvgVal'"), R.id.heartrate_avg_value, "field 'tvAvgVal'");
        target.tvCaloriesVal = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.heartrate_cal_value, "field 'tvCaloriesVal'"), R.id.heartrate_cal_value, "field 'tvCaloriesVal'");
        target.fatBurnCircle = (TimeCircle)finder.castView((View)finder.findRequiredView(source, R.id.fat_burn_circle, "field 'fatBurnCircle'"), R.id.fat_burn_circle, "field 'fatBurnCircle'");
        target.cardioCircle = (TimeCircle)finder.castView((View)finder.findRequiredView(source, R.id.cardio_circle, "field 'cardioCircle'"), R.id.cardio_circle, "field 'cardioCircle'");
        target.anaerobicCircle = (TimeCircle)finder.castView((View)finder.findRequiredView(source, R.id.anaerobic_circle, "field 'anaerobicCircle'"), R.id.anaerobic_circle, "field 'anaerobicCircle'");
        target.peakCircle = (TimeCircle)finder.castView((View)finder.findRequiredView(source, R.id.peak_circle, "field 'peakCircle'"), R.id.peak_circle, "field 'peakCircle'");
        target.tvDuration = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.hrm_elasped_tv, "field 'tvDuration'"), R.id.hrm_elasped_tv, "field 'tvDuration'");
        target.botPager = (BikeMeasureBotViewPager)finder.castView((View)finder.findRequiredView(source, R.id.bottom_part_view_pager, "field 'botPager'"), R.id.bottom_part_view_pager, "field 'botPager'");
        // The start view is looked up once and serves both the btnStart field and its click
        // listener, which is why its description names both.
        View startView = (View)finder.findRequiredView(source, R.id.hrm_start, "field 'btnStart' and method 'startClicked'");
        target.btnStart = (Button)finder.castView(startView, R.id.hrm_start, "field 'btnStart'");
        // The debouncing listener suppresses rapid repeated clicks, so one tap on start cannot
        // call startClicked twice in a row.
        startView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                // castParam casts the clicked view to the Button type of startClicked's first
                // parameter. The strings only label the error if that cast fails.
                target.startClicked((Button)finder.castParam(view, "doClick", 0, "startClicked", 0));
            }
        });
        target.measureTitle = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.rope_measure_title, "field 'measureTitle'"), R.id.rope_measure_title, "field 'measureTitle'");
        target.exerciseIcon = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.exercise_icon, "field 'exerciseIcon'"), R.id.exercise_icon, "field 'exerciseIcon'");
        ((View)finder.findRequiredView(source, R.id.close_btn, "method 'closePressed'")).setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                // The close button has no field. Its view is used only to attach this listener, so
                // unbind has nothing to clear for it.
                target.closePressed((ImageButton)finder.castParam(view, "doClick", 0, "closePressed", 0));
            }
        });
    }

    /**
     * Nulls each field set in bind. The click listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T heartratemeasurefragment)
    {
        heartratemeasurefragment.tvRealTimeHeartRate = null;
        heartratemeasurefragment.hrmChartContainer = null;
        heartratemeasurefragment.ivZone = null;
        heartratemeasurefragment.tvMaxVal = null;
        heartratemeasurefragment.tvAvgVal = null;
        heartratemeasurefragment.tvCaloriesVal = null;
        heartratemeasurefragment.fatBurnCircle = null;
        heartratemeasurefragment.cardioCircle = null;
        heartratemeasurefragment.anaerobicCircle = null;
        heartratemeasurefragment.peakCircle = null;
        heartratemeasurefragment.tvDuration = null;
        heartratemeasurefragment.botPager = null;
        heartratemeasurefragment.btnStart = null;
        heartratemeasurefragment.measureTitle = null;
        heartratemeasurefragment.exerciseIcon = null;
    }

}
