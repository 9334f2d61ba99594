/*
 * Inflates a layout holding a half arc view, a full arc view and two LargePercentCircleView2
 * views, and binds them. It then calls finish inside onCreate, so the activity closes as soon as
 * it is created.
 */
package hk.com.drasalin.activity;

import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.view.FullArcView;
import hk.com.drasalin.view.HalfArcView;
import hk.com.drasalin.view.LargePercentCircleView2;

public class TestArcViewActivity extends BaseActivity {

    @Bind(R.id.arc_view)
    HalfArcView arcView;

    @Bind(R.id.arc_view_2)
    FullArcView arcView2;

    @Bind(R.id.large_percent_circle_view)
    LargePercentCircleView2 largePercentCircleView;

    @Bind(R.id.large_percent_circle_view2)
    LargePercentCircleView2 largePercentCircleView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_arc_view);
        ButterKnife.bind(this);

        // The views are inflated and bound, but the activity ends right after onCreate returns.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
