/*
 * Keeps a fixed dialog title: the base TimePickerDialog can retitle itself with the chosen time
 * when the time changes, so this override puts the stored title back right after.
 */
package hk.com.drasalin.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * 使系统设置时间弹出框默认的title不显示
 **/

public class PermanentTitleTimePickerDialog extends TimePickerDialog {
	private CharSequence title;

	public PermanentTitleTimePickerDialog(Context context,
										  OnTimeSetListener listener, int hourOfDay, int minute,
										  boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}

	public PermanentTitleTimePickerDialog(Context context,
										  int theme, OnTimeSetListener listener, int hourOfDay,
										  int minute, boolean is24HourView) {
		super(context, theme, listener, hourOfDay, minute, is24HourView);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		super.onTimeChanged(view, hourOfDay, minute);
		// Until setPermanentTitle is called the stored title is null, and null is what gets set
		// here.
		setTitle(title);
	}

	public void setPermanentTitle(CharSequence title) {
		this.title = title;
		setTitle(title);
	}
}
