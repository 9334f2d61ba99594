/*
 * Shows the bottom buttons of a measuring screen and forwards taps to an OnBotBtnClickedListener
 * set by the host. newInstance stores the isHrm flag in the arguments, and onCreateView reads it
 * back. When the flag is set, the resume button is removed and the end button is left without text
 * on the stop colour.
 */
package hk.com.drasalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.R;

public class BikeMeasureBotBtnFragment extends Fragment {
    private static final String EXTRA_IS_HRM_FLAG = "isHrm";

    @Bind(R.id.btn_resume_session)
    Button resumeBtn;
    @Bind(R.id.btn_end_session)
    Button endBtn;

    /**
     * Must be set through setListener before either button is tapped, because both click handlers
     * call it without a null check.
     */
    OnBotBtnClickedListener listener;

    public static BikeMeasureBotBtnFragment newInstance(boolean isHrm) {
        BikeMeasureBotBtnFragment btnFragment = new BikeMeasureBotBtnFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_HRM_FLAG, isHrm);
        btnFragment.setArguments(bundle);
        return btnFragment;
    }

    @OnClick(R.id.btn_end_session)
    public void OnEndClicked() {
        listener.onStopClicked();
    }

    @OnClick(R.id.btn_resume_session)
    public void OnResumeClicked() {
        listener.onResumeClicked();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.bike_measure_bot_btn, container, false);
        ButterKnife.bind(this, view);

        // Reads the arguments directly, so the fragment has to be created through newInstance.
        if (getArguments().getBoolean(EXTRA_IS_HRM_FLAG)) {
            resumeBtn.setVisibility(View.GONE);
            endBtn.setText("");
            endBtn.setBackgroundColor(getResources().getColor(R.color.hrm_stop_btn_color));
        }

        return view;
    }

    public void setListener(OnBotBtnClickedListener listener) {
        this.listener = listener;
    }

    public interface OnBotBtnClickedListener {
        void onResumeClicked();
        void onStopClicked();
    }
}
