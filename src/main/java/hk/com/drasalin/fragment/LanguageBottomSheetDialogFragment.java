/*
 * A bottom sheet that opens the English or Chinese PDF for a warm-up, a cool-down or a numbered
 * STEM level. The caller builds it with a type, plus a level for STEM, and calls show.
 * onCreateDialog restores any saved type and level, then inflates and binds the two buttons. A tap
 * formats the URL template for that type and language, opens it and dismisses the sheet. type and
 * level are written in onSaveInstanceState, so a sheet the system recreates still knows which
 * document to open.
 */
package hk.com.drasalin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import hk.com.drasalin.R;
import hk.com.drasalin.activity.PdfActivity;

@SuppressLint("LongLogTag")
public class LanguageBottomSheetDialogFragment  extends BottomSheetDialogFragment {

    private static final String TAG = "LanguageBottomSheetDialogFragment";

    public static final int TYPE_WARM_UP = 1;
    public static final int TYPE_COOL_DOWN = 2;
    public static final int TYPE_STEM_FUN = 3;

    /**
     * Each template takes the language code ("en" or "zh") for %s. The STEM template also takes
     * the level for %d first, so level 3 in Chinese ends in "3-zh.pdf".
     */
    private String WARM_UP_URL = "https://app.vendor.example/fitness/aisport/warmup-%s.pdf";
    private String COOL_DOWN_URL = "https://app.vendor.example/fitness/aisport/cooldown-%s.pdf";
    private String STEM_FUN_URL = "https://app.vendor.example/fitness/aisport/stem/%d-%s.pdf";

    /**
     * -1 means unset; any value other than the three TYPE_ constants makes both buttons do
     * nothing.
     */
    private int type = -1;

    private int level = -1;

    /**
     * An unknown type, or a STEM type with a negative level, returns early without dismissing, so
     * the sheet stays open.
     */
    @OnClick(R.id.english) public void selectedEnglish(View view) {
        String url;

        switch (type) {
            case TYPE_WARM_UP:
                url = String.format(WARM_UP_URL, "en");
                break;
            case TYPE_COOL_DOWN:
                url = String.format(COOL_DOWN_URL, "en");
                break;
            case TYPE_STEM_FUN:
                if (level < 0)
                    return;

                url = String.format(STEM_FUN_URL, level, "en");
                break;
            default:
                return;
        }

        goWebView(url);
        dismiss();
    }

    /**
     * Same selection as selectedEnglish, but with the "zh" code.
     */
    @OnClick(R.id.chinese) public void selectedChinese(View view) {
        String url;

        switch (type) {
            case TYPE_WARM_UP:
                url = String.format(WARM_UP_URL, "zh");
                break;
            case TYPE_COOL_DOWN:
                url = String.format(COOL_DOWN_URL, "zh");
                break;
            case TYPE_STEM_FUN:
                if (level < 0)
                    return;

                url = String.format(STEM_FUN_URL, level, "zh");
                break;
            default:
                return;
        }

        goWebView(url);
        dismiss();
    }

    public void show(FragmentManager manager) {
        // Always uses the same fragment tag.
        super.show(manager, "LanguageBottomSheetDialogFragment");
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Missing keys fall back to -1, the same unset value the fields start with.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", -1);
            level = savedInstanceState.getInt("level", -1);
        }
        // Inflated with no parent and bound after setContentView, so findRequiredView locates both
        // button ids in this view.
        View view = View.inflate(getContext(), R.layout.dialog_arc_menu_language, null);
        dialog.setContentView(view);
        ButterKnife.bind(this, view);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A sheet that the system recreates comes back through the no-argument constructor.
        outState.putInt("type", type);
        outState.putInt("level", level);
    }

    private void goWebView(String url) {
        // URLs ending in ".pdf" go to PdfActivity in the URL_STRING extra; any other URL is handed
        // to whichever app handles ACTION_VIEW.
        if (url.endsWith(".pdf")) {
            Intent intent = new Intent(getActivity(), PdfActivity.class);
            intent.putExtra("URL_STRING", url);
            startActivity(intent);
            return;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * For warm-up and cool-down; level stays -1, which those types never read.
     */
    public LanguageBottomSheetDialogFragment(int type) {
        this.type = type;
    }

    /**
     * For TYPE_STEM_FUN, where level must be 0 or more for either button to open anything.
     */
    public LanguageBottomSheetDialogFragment(int type, int level) {
        this.type = type;
        this.level = level;
    }

    /**
     * Leaves type at -1, so a sheet built this way ignores both buttons, unless it is restored
     * from its saved state.
     */
    public LanguageBottomSheetDialogFragment() {


    }
}
