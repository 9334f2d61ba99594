/*
 * Fills the activity's view fields from its inflated layout and clears them again. bind looks up
 * each view by resource id in source through the finder, casts it to the field's declared type and
 * assigns it to target; unbind sets the same fields back to null. bind must run after the layout
 * exists, as onCreate does by calling ButterKnife.bind right after setContentView, and the
 * activity reads these fields only after that.
 */
package hk.com.drasalin.activity;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

public class NotificationSettingActivity$$ViewBinder<T extends hk.com.drasalin.activity.NotificationSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.notificationsDetails = finder.castView(finder.findRequiredView(source, R.id.notifications_details, "field 'notificationsDetails'"), R.id.notifications_details, "field 'notificationsDetails'");
    target.saveButton = finder.castView(finder.findRequiredView(source, R.id.save_button, "field 'saveButton'"), R.id.save_button, "field 'saveButton'");
    target.cancelButton = finder.castView(finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'"), R.id.cancel_button, "field 'cancelButton'");
    target.vibrationSwitch = finder.castView(finder.findRequiredView(source, R.id.vibration_switch, "field 'vibrationSwitch'"), R.id.vibration_switch, "field 'vibrationSwitch'");
    target.incomingCallSwitch = finder.castView(finder.findRequiredView(source, R.id.incoming_call_switch, "field 'incomingCallSwitch'"), R.id.incoming_call_switch, "field 'incomingCallSwitch'");
    target.missedCallSwitch = finder.castView(finder.findRequiredView(source, R.id.missed_call_switch, "field 'missedCallSwitch'"), R.id.missed_call_switch, "field 'missedCallSwitch'");
    target.smsSwitch = finder.castView(finder.findRequiredView(source, R.id.sms_switch, "field 'smsSwitch'"), R.id.sms_switch, "field 'smsSwitch'");
    target.emailSwitch = finder.castView(finder.findRequiredView(source, R.id.email_switch, "field 'emailSwitch'"), R.id.email_switch, "field 'emailSwitch'");
    target.facebookSwitch = finder.castView(finder.findRequiredView(source, R.id.facebook_switch, "field 'facebookSwitch'"), R.id.facebook_switch, "field 'facebookSwitch'");
    target.twitterSwitch = finder.castView(finder.findRequiredView(source, R.id.twitter_switch, "field 'twitterSwitch'"), R.id.twitter_switch, "field 'twitterSwitch'");
    target.whatsappSwitch = finder.castView(finder.findRequiredView(source, R.id.whatsapp_switch, "field 'whatsappSwitch'"), R.id.whatsapp_switch, "field 'whatsappSwitch'");
    target.wechatSwitch = finder.castView(finder.findRequiredView(source, R.id.wechat_switch, "field 'wechatSwitch'"), R.id.wechat_switch, "field 'wechatSwitch'");
    target.calendarSwitch = finder.castView(finder.findRequiredView(source, R.id.calendar_switch, "field 'calendarSwitch'"), R.id.calendar_switch, "field 'calendarSwitch'");
    target.linklostSwitch = finder.castView(finder.findRequiredView(source, R.id.linklost_switch, "field 'linklostSwitch'"), R.id.linklost_switch, "field 'linklostSwitch'");
    target.lineSwitch = finder.castView(finder.findRequiredView(source, R.id.line_switch, "field 'lineSwitch'"), R.id.line_switch, "field 'lineSwitch'");
    target.vibrationBox = finder.castView(finder.findRequiredView(source, R.id.vibration_box, "field 'vibrationBox'"), R.id.vibration_box, "field 'vibrationBox'");
    // The field name and its id differ here; both follow the activity's own declaration, which
    // binds listLostBox to R.id.linklost_box.
    target.listLostBox = finder.castView(finder.findRequiredView(source, R.id.linklost_box, "field 'listLostBox'"), R.id.linklost_box, "field 'listLostBox'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field drops the activity's references to its views, so code running
    // after unbind sees null rather than a detached view.
    target.notificationsDetails = null;
    target.saveButton = null;
    target.cancelButton = null;
    target.vibrationSwitch = null;
    target.incomingCallSwitch = null;
    target.missedCallSwitch = null;
    target.smsSwitch = null;
    target.emailSwitch = null;
    target.facebookSwitch = null;
    target.twitterSwitch = null;
    target.whatsappSwitch = null;
    target.wechatSwitch = null;
    target.calendarSwitch = null;
    target.linklostSwitch = null;
    target.lineSwitch = null;
    target.vibrationBox = null;
    target.listLostBox = null;
  }
}
