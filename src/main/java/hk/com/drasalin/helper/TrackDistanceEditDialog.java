/*
 * Shows a dialog with a numeric field prefilled with the current track distance and checks the
 * entry when OK is pressed. Blank input shows an alert and calls onEmptyInput; unparsable input
 * shows the limit alert and calls onInvalidInput; a number from 10 to 10000 goes to
 * onTrackDistanceChanged. A number outside that range only shows the limit alert, and no listener
 * method runs.
 */
package hk.com.drasalin.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import hk.com.drasalin.R;

public class TrackDistanceEditDialog {

    /**
     * Callbacks for the OK button's outcomes; Cancel calls none of them.
     */
    public interface TrackDistanceDialogListener {

        void onEmptyInput();

        void onInvalidInput();

        void onTrackDistanceChanged(int trackDistance);
    }

    private static void showEmptyContentAlert(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.track_distance)
                .setMessage(R.string.can_not_be_empty)
                .setPositiveButton(R.string.alert_dialog_ok, null);
        dialog.show();
    }

    private static void showInvalidTrackDistanceAlert(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.track_distance)
                .setMessage(R.string.track_distance_limit_warning)
                .setPositiveButton(R.string.alert_dialog_ok, null);
        dialog.show();
    }

    public static void showTrackDistanceEditDialog(Context context, int trackDistance, TrackDistanceDialogListener listener) {
        EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        String trackDistanceString = "";
        trackDistanceString = trackDistanceString + trackDistance;
        editText.setText(trackDistanceString);
        // 30-pixel horizontal padding, keeping the field's own top and bottom padding.
        editText.setPadding(30, editText.getPaddingTop(), 30, editText.getPaddingBottom());

        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.track_distance)
                .setView(editText)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes whitespace-only input count as empty.
                        String inputTrackDistance = editText.getText().toString().trim();
                        if (inputTrackDistance.equals("")) {
                            showEmptyContentAlert(context);
                            listener.onEmptyInput();
                        } else {
                            try {
                                // Digits beyond int range, such as 99999999999, throw
                                // NumberFormatException and take the invalid-input path.
                                int inputTrackDistanceValue = Integer.parseInt(inputTrackDistance);
                                // Dismissed before validation, so an out-of-range value also
                                // closes the input dialog.
                                dialog.dismiss();
                                if (validateTrackDistance(inputTrackDistanceValue)) {
                                    listener.onTrackDistanceChanged(inputTrackDistanceValue);
                                } else {
                                    showInvalidTrackDistanceAlert(context);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                showInvalidTrackDistanceAlert(context);
                                listener.onInvalidInput();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null);
        dialog.show();
    }

    /**
     * Inclusive bounds: 10 and 10000 pass, 9 and 10001 fail.
     */
    private static boolean validateTrackDistance(int walkTrackDistance) {
        return walkTrackDistance >= 10 && walkTrackDistance <= 10000;
    }
}
