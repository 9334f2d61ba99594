/*
 * Builds an AlertDialog holding a NumberPicker that scrolls through the given strings; the picker
 * is configured in create(), and callers read the chosen index through getPicker().getValue().
 */
package hk.com.drasalin.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import hk.com.drasalin.R;

public class SinglePickerAlertDialogBuilder extends AlertDialog.Builder {
    private String[] options = {};
    private int selected = 0;
    private NumberPicker picker;

    public SinglePickerAlertDialogBuilder(@NonNull Context context, @NonNull String[] options, int selected) {
        super(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_single_value_picker, null);
        picker = dialogView.findViewById(R.id.value_picker);
        this.options = options;
        this.selected = selected;
        this.setView(dialogView);
    }

    /**
     * Picker values are indices into options, so options needs at least one entry and selected
     * should be one of those indices. Blocking descendant focus keeps the picker's text field from
     * taking focus.
     */
    private void initPicker(NumberPicker picker) {
        picker.setFocusable(false);
        picker.setMinValue(0);
        picker.setMaxValue(options.length-1);
        picker.setDisplayedValues(options);
        picker.setValue(this.selected);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public AlertDialog create() {
        initPicker(picker);
        return super.create();
    }

    public NumberPicker getPicker() {
        return picker;
    }
}
