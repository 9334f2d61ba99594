/*
 * Shows a bottom-sheet dialog of exercise choices and, when one is tapped, starts the matching
 * measurement screen and closes the sheet. onCreateDialog inflates the menu layout and binds it,
 * which is what wires every item's click to onArcMenuItemClicked. That method maps the tapped
 * view's id to an Intent carrying the extra the target screen reads, then dismisses. Callers open
 * the sheet through show(FragmentManager), which always passes the same tag.
 */
package hk.com.drasalin.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import hk.com.drasalin.R;
import hk.com.drasalin.activity.BicycleJogMeasureActivity;
import hk.com.drasalin.activity.HeartRateMeasureActivity;
import hk.com.drasalin.activity.RopeMeasureActivity;

public class ArcMenuBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Fragment tag passed by show, so the manager can find this sheet under that name.
     */
    private static final String TAG = "ArcMenuBottomSheet";

    /**
     * Every id in the annotation reaches this method, and the switch picks the target screen and
     * the extra. For example, tapping jogging builds an intent for BicycleJogMeasureActivity with
     * measure_type 2. Four ids share HeartRateMeasureActivity and differ only in exercise_type,
     * and jump_rope adds no extra.
     */
    @OnClick({R.id.jump_rope, R.id.biking, R.id.jogging, R.id.ball_games, R.id.gymnasium, R.id.yoga, R.id.heartrate_exercise})
    public void onArcMenuItemClicked(View view) {

        Intent intent = null;
        switch (view.getId()) {
            case R.id.yoga:
                intent = new Intent(getActivity(), HeartRateMeasureActivity.class);
                intent.putExtra("exercise_type", 105);
                break;
            case R.id.gymnasium:
                intent = new Intent(getActivity(), HeartRateMeasureActivity.class);
                intent.putExtra("exercise_type", 106);
                break;
            case R.id.ball_games:
                intent = new Intent(getActivity(), HeartRateMeasureActivity.class);
                intent.putExtra("exercise_type", 107);
                break;
            case R.id.heartrate_exercise:
                intent = new Intent(getActivity(), HeartRateMeasureActivity.class);
                intent.putExtra("exercise_type", 104);
                break;
            case R.id.biking:
                intent = new Intent(getActivity(), BicycleJogMeasureActivity.class);
                intent.putExtra("measure_type", 1);
                break;

            case R.id.jogging:
                intent = new Intent(getActivity(), BicycleJogMeasureActivity.class);
                intent.putExtra("measure_type", 2);
                break;

            case R.id.jump_rope:
                intent = new Intent(getActivity(), RopeMeasureActivity.class);
                break;
        }
        // An id the switch does not match leaves intent null, so nothing starts, but the sheet
        // still closes below.
        if (intent != null) {
            startActivity(intent);
        }

        dismiss();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout must be inflated and set as content before binding. The binder looks up every
        // menu id inside dialogView and throws if one is absent.
        Dialog dialog = super.onCreateDialog( savedInstanceState);
        View dialogView = View.inflate(getContext(), R.layout.dialog_arc_menu, null);
        dialog.setContentView(dialogView);
        ButterKnife.bind(this, dialogView);
        return dialog;
    }

    /**
     * Wraps the two-argument show with the fixed TAG.
     */
    public void show(final FragmentManager manager) {
        super.show(manager, TAG);
    }
}
