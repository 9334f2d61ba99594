/*
 * Connects the settings activity's layout to its fields and click handlers. bind looks up each
 * view by id in the source and casts it to the field's declared type where the field is not a
 * plain View. It stores the view on the target and, for clickable views, installs a debouncing
 * listener that forwards to the matching handler method on the same target. unbind undoes only the
 * field assignments and nulls every field that bind set; the click listeners stay on the views.
 */
package hk.com.drasalin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import hk.com.drasalin.R;

/**
 * The type parameter lets one binder fill in the activity or a subclass of it. The fields it
 * writes have no access modifier, so the binder has to stay in the activity's package.
 */
public class AutoMeasurementSettingActivity$$ViewBinder<T extends AutoMeasurementSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each field assignment and setOnClickListener call
        // must happen before the next lookup overwrites it, because they rely on it still holding
        // the view just found.
        View view;
        // findRequiredView fails with an error that includes the description string when the id is
        // absent from the source. A renamed or removed view id therefore stops binding here
        // instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.am04_setting_title_text, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.am04_setting_title_text, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.am04_setting_on_off_row_text, "field 'onOffTitleTv'");
        target.onOffTitleTv = finder.castView(view, R.id.am04_setting_on_off_row_text, "field 'onOffTitleTv'");
        // The switch is both a field and a click target, so its description names both. The
        // listener is attached to the same view that was just cast.
        view = finder.findRequiredView(source, R.id.am04_setting_on_off_switch, "field 'onOffSwitch' and method 'onClickOnOffButton'");
        target.onOffSwitch = finder.castView(view, R.id.am04_setting_on_off_switch, "field 'onOffSwitch'");
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap calls
        // onClickOnOffButton once and the on flag is not toggled twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOnOffButton();
            }
        });
        // Row containers are stored without castView because their fields are declared as View.
        // The days row gets no listener; day taps are handled by the seven day buttons.
        view = finder.findRequiredView(source, R.id.am04_setting_days_row_container, "field 'daysRow'");
        target.daysRow = view;
        view = finder.findRequiredView(source, R.id.am04_setting_start_time_row_container, "field 'startTimeRow' and method 'onClickStartTimeRow'");
        target.startTimeRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickStartTimeRow();
            }
        });
        view = finder.findRequiredView(source, R.id.start_time_value, "field 'startTimeTv'");
        target.startTimeTv = finder.castView(view, R.id.start_time_value, "field 'startTimeTv'");
        view = finder.findRequiredView(source, R.id.am04_setting_end_time_row_container, "field 'endTimeRow' and method 'onClickEndTimeRow'");
        target.endTimeRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEndTimeRow();
            }
        });
        view = finder.findRequiredView(source, R.id.end_time_value, "field 'endTimeTv'");
        target.endTimeTv = finder.castView(view, R.id.end_time_value, "field 'endTimeTv'");
        view = finder.findRequiredView(source, R.id.am04_setting_frequency_row_container, "field 'frequencyRow' and method 'onClickFrequencyRow'");
        target.frequencyRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFrequencyRow();
            }
        });
        view = finder.findRequiredView(source, R.id.frequency_value, "field 'frequencyTv'");
        target.frequencyTv = finder.castView(view, R.id.frequency_value, "field 'frequencyTv'");
        view = finder.findRequiredView(source, R.id.interval_row_container, "field 'intervalRow' and method 'onClickIntervalRow'");
        target.intervalRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickIntervalRow();
            }
        });
        view = finder.findRequiredView(source, R.id.interval_hrs_value, "field 'intervalTv'");
        target.intervalTv = finder.castView(view, R.id.interval_hrs_value, "field 'intervalTv'");
        // All seven day buttons forward to one handler and pass the clicked view. The handler
        // needs that view to read the button's tag and toggle the matching day bit.
        view = finder.findRequiredView(source, R.id.btn_mon, "field 'monBtn' and method 'onDayButtonClicked'");
        target.monBtn = finder.castView(view, R.id.btn_mon, "field 'monBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDayButtonClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_tue, "field 'tueBtn' and method 'onDayButtonClicked'");
        target.tueBtn = finder.castView(view, R.id.btn_tue, "field 'tueBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDayButtonClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_wed, "field 'wedBtn' and method 'onDayButtonClicked'");
        target.wedBtn = finder.castView(view, R.id.btn_wed, "field 'wedBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDayButtonClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_thu, "field 'thuBtn' and method 'onDayButtonClicked'");
        target.thuBtn = finder.castView(view, R.id.btn_thu, "field 'thuBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDayButtonClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_fri, "field 'friBtn' and method 'onDayButtonClicked'");
        target.friBtn = finder.castView(view, R.id.btn_fri, "field 'friBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDayButtonClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_sat, "field 'satBtn' and method 'onDayButtonClicked'");
        target.satBtn = finder.castView(view, R.id.btn_sat, "field 'satBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDayButtonClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_sun, "field 'sunBtn' and method 'onDayButtonClicked'");
        target.sunBtn = finder.castView(view, R.id.btn_sun, "field 'sunBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDayButtonClicked(v);
            }
        });
        // Save and cancel have no fields; only their listeners are installed, so unbind has
        // nothing to clear for them.
        view = finder.findRequiredView(source, R.id.am04_setting_save_button, "method 'onSave'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSave();
            }
        });
        view = finder.findRequiredView(source, R.id.am04_setting_cancel_button, "method 'onCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
    }

    /**
     * Clears the references set by bind so the activity stops holding those views. Listeners are
     * not removed, and their anonymous classes still capture the target.
     */
    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.onOffTitleTv = null;
        target.onOffSwitch = null;
        target.daysRow = null;
        target.startTimeRow = null;
        target.startTimeTv = null;
        target.endTimeRow = null;
        target.endTimeTv = null;
        target.frequencyRow = null;
        target.frequencyTv = null;
        target.intervalRow = null;
        target.intervalTv = null;
        target.monBtn = null;
        target.tueBtn = null;
        target.wedBtn = null;
        target.thuBtn = null;
        target.friBtn = null;
        target.satBtn = null;
        target.sunBtn = null;
    }
}
