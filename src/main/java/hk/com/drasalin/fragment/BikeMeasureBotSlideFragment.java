/*
 * Shows the slide control at the bottom of a measuring screen, choosing its image from the
 * exercise type and hrm flag passed through newInstance. onCreateView looks up the image and hint
 * views and stores them in public fields for other code to reach. It then picks the image in two
 * steps.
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

import hk.com.drasalin.R;

public class BikeMeasureBotSlideFragment extends Fragment {
    public static final String EXTRA_EXERCISE_TYPE = "exerciseType";
    private static final String EXTRA_IS_HRM_FLAG = "isHrm";
    /**
     * Both public view fields stay null until onCreateView runs.
     */
    public ImageView slideImage;
    public TextView slideHint;

    public static BikeMeasureBotSlideFragment newInstance(int exerciseType, boolean isHrm) {
        BikeMeasureBotSlideFragment slideFragment = new BikeMeasureBotSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_EXERCISE_TYPE, exerciseType);
        bundle.putBoolean(EXTRA_IS_HRM_FLAG, isHrm);
        slideFragment.setArguments(bundle);
        return slideFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bike_measure_bot_slide, container, false);
        slideImage = view.findViewById(R.id.slide_image);
        slideHint = view.findViewById(R.id.measure_slide_hint);
        Bundle bundle = getArguments();
        int exerciseType = bundle.getInt(EXTRA_EXERCISE_TYPE);
        boolean isHrm = bundle.getBoolean(EXTRA_IS_HRM_FLAG);
        // Codes 102, 108, 103 and 115 each get their own slide image, and any other code gets the
        // heart button; for example, 115 shows the hiking image.
        switch (exerciseType) {
            case 102 : slideImage.setImageResource(R.drawable.bike_slide_button); break;
            case 108 : slideImage.setImageResource(R.drawable.running_slide_button); break;
            case 103 : slideImage.setImageResource(R.drawable.jogging_slide_button); break;
            case 115 : slideImage.setImageResource(R.drawable.hiking_slide_button); break;
            default: slideImage.setImageResource(R.drawable.record_heart_button); break;
        }
        // Applied after the switch, this overrides its image with the heart button and swaps the
        // hint to the stop text. As a result, the exercise type has no visible effect when isHrm
        // is set.
        if (isHrm) {
            slideHint.setText(R.string.slide_to_stop_hint);
            slideImage.setImageResource(R.drawable.record_heart_button);
        }


        return view;
    }

}
