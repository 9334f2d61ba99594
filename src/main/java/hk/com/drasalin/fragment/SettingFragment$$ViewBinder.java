/*
 * Fills the view fields of a SettingFragment from its root view and clears them again. bind looks
 * up each required view by resource id through the Finder, casts it to the field's declared type
 * and stores it on the target. The quoted field text is passed along so any lookup or cast error
 * can name the field. unbind sets the same fourteen fields to null, so the target holds no views
 * until bind runs again.
 */
package hk.com.drasalin.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hk.com.drasalin.R;

/**
 * The bound T lets one binder serve SettingFragment and its subclasses, because it only touches
 * fields declared on SettingFragment.
 */
public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view handed to ButterKnife.bind. A required view whose id is missing makes
   * the Finder throw rather than leave the field null, so once bind returns every field here
   * refers to a view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for each lookup before the cast assigns the field.
    View view;
    view = finder.findRequiredView(source, R.id.setting_top_title, "field 'settingTopTitle'");
    target.settingTopTitle = finder.<TextView>castView(view, R.id.setting_top_title, "field 'settingTopTitle'");
    view = finder.findRequiredView(source, R.id.setting_peron_info_box, "field 'personInfoBar'");
    target.personInfoBar = finder.<RelativeLayout>castView(view, R.id.setting_peron_info_box, "field 'personInfoBar'");
    view = finder.findRequiredView(source, R.id.setting_archon_cloud_box, "field 'archonCloudBar'");
    target.archonCloudBar = finder.<RelativeLayout>castView(view, R.id.setting_archon_cloud_box, "field 'archonCloudBar'");
    view = finder.findRequiredView(source, R.id.setting_feedback_box, "field 'feedbackBar'");
    target.feedbackBar = finder.<RelativeLayout>castView(view, R.id.setting_feedback_box, "field 'feedbackBar'");
    view = finder.findRequiredView(source, R.id.setting_help_box, "field 'helpBar'");
    target.helpBar = finder.<RelativeLayout>castView(view, R.id.setting_help_box, "field 'helpBar'");
    view = finder.findRequiredView(source, R.id.setting_device, "field 'deviceBar'");
    target.deviceBar = finder.<RelativeLayout>castView(view, R.id.setting_device, "field 'deviceBar'");
    view = finder.findRequiredView(source, R.id.setting_version_box, "field 'versionBar'");
    target.versionBar = finder.<RelativeLayout>castView(view, R.id.setting_version_box, "field 'versionBar'");
    view = finder.findRequiredView(source, R.id.setting_themes_box, "field 'themesBar'");
    target.themesBar = finder.<RelativeLayout>castView(view, R.id.setting_themes_box, "field 'themesBar'");
    view = finder.findRequiredView(source, R.id.setting_characters_box, "field 'charactersBar'");
    target.charactersBar = finder.<RelativeLayout>castView(view, R.id.setting_characters_box, "field 'charactersBar'");
    view = finder.findRequiredView(source, R.id.setting_device_sync_box, "field 'syncBar'");
    target.syncBar = finder.<RelativeLayout>castView(view, R.id.setting_device_sync_box, "field 'syncBar'");
    view = finder.findRequiredView(source, R.id.setting_privacy_policy_box, "field 'privacyPolicyBar'");
    target.privacyPolicyBar = finder.<RelativeLayout>castView(view, R.id.setting_privacy_policy_box, "field 'privacyPolicyBar'");
    view = finder.findRequiredView(source, R.id.version_name_title, "field 'versionNameTitle'");
    target.versionNameTitle = finder.<TextView>castView(view, R.id.version_name_title, "field 'versionNameTitle'");
    view = finder.findRequiredView(source, R.id.version_name, "field 'versionName'");
    target.versionName = finder.<TextView>castView(view, R.id.version_name, "field 'versionName'");
    view = finder.findRequiredView(source, R.id.setting_version_icon, "field 'settingVersionIcon'");
    target.settingVersionIcon = finder.<ImageView>castView(view, R.id.setting_version_icon, "field 'settingVersionIcon'");
  }

  /**
   * Must list the same fields as bind. A field left out here would keep a reference to a view
   * after the fragment's view hierarchy is gone.
   */
  @Override public void unbind(T target) {
    target.settingTopTitle = null;
    target.personInfoBar = null;
    target.archonCloudBar = null;
    target.feedbackBar = null;
    target.helpBar = null;
    target.deviceBar = null;
    target.versionBar = null;
    target.themesBar = null;
    target.charactersBar = null;
    target.syncBar = null;
    target.privacyPolicyBar = null;
    target.versionNameTitle = null;
    target.versionName = null;
    target.settingVersionIcon = null;
  }
}
