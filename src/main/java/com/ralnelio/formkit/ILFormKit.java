package com.ralnelio.formkit;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Shows the dialogs of its rows (ILFormKitItem.showDialog) and reports the buttons through
 * Callback.
 */
public class ILFormKit {

	public interface Callback {
		/** A button of a menu, text or date dialog was pressed. */
		void method(ILFormKitItem item);

		/** A button of a custom dialog was pressed; customView is the dialog's view. */
		void customViewMethod(View customView, ILFormKitItem item);
	}

	/** One radio button per option of the item, the item's selection checked. */
	void showMenuDialog(ILFormKitItem item) {
		if (item.dialogWillAppear != null)
			item.dialogWillAppear.method(item);
		item.menuDialog = item.dialog.new MenuDialog(item.base.getContext(), item);
		for (String option : item.options)
			item.menuDialog.addOption(option);
		item.menuDialog.setOption();
		item.menuDialog.show();
	}

	/** A date picker at the item's date (today if none); a chosen date is formatted into the row. */
	void showDateDialog(final ILFormKitItem item) {
		if (item.dialogWillAppear != null)
			item.dialogWillAppear.method(item);
		Calendar calendar = Calendar.getInstance();
		if (item.selectedDate != null)
			calendar.setTime(item.selectedDate);
		item.dateDialog = new DatePickerDialog(item.base.getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar chosen = Calendar.getInstance();
				chosen.clear();
				chosen.set(year, month, dayOfMonth);
				item.selectedDate = chosen.getTime();
				item.displayText = item.dateFormat != null ? item.dateFormat.format(item.selectedDate) : item.selectedDate.toString();
				item.commit();
				if (item.positiveButtonDidPress != null)
					item.positiveButtonDidPress.method(item);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		item.dateDialog.show();
	}

	/** The item's custom dialog view in a dialog with its two buttons. */
	void showCustomDialog(ILFormKitItem item) {
		if (item.dialogWillAppear != null)
			item.dialogWillAppear.customViewMethod(item.customDialogView, item);
		item.customDialog = item.dialog.new CustomDialog(item.base.getContext(), item.customDialogView, item)
				.setLayoutParams(item.customDialogViewParams);
		item.customDialog.show();
	}
}
