/*
 * Static accessors over one private preference file named Archon, reached through the application
 * instance. The file holds device state (bracelet and rope battery, time zone offsets), cached
 * weather, feature flags, timestamps and identifiers. Each getter supplies its own default for an
 * unset key: -999 sentinels for weather values, and epoch 0 for several timestamps. Most setters
 * commit synchronously, but the bracelet-settings, award-activity and game-data writers use apply.
 * The class keeps no state in fields; the file is looked up on each call.
 */
package hk.com.drasalin.model;

import android.content.Context;
import android.content.SharedPreferences;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.database.UserInfo;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.text.ParseException;
import java.util.Date;

public class SharePreferenceManager {
    private static final String TAG = "SharePreferenceManager";
    public static final String KEY_SHARE_PREFERENCE_TEMPERATURE = "temperature";
    public static final String KEY_SHARE_PREFERENCE_HUMIDITY = "humidity";
    public static final String KEY_SHARE_PREFERENCE_WEATHER_CODE = "weatherCode";
    /**
     * getLastBraceletTimeZoneOffsetInMinute divides the value stored here by ONE_MINUTE, so the
     * value is treated as milliseconds.
     */
    public static final String KEY_SHARE_PREFERENCE_BRACELET_TIME_ZONE_OFFSET = "BRACELET_TIME_ZONE_OFFSET";
    public static final String KEY_SHAREPREFERENCE_BATTERY = "battery";
    public static final String KEY_SHARE_PREFERENCE_HAS_TIMEZONE_CHANGE = "hasRefreshDueToTimezoneChanged";
    public static final String KEY_SHARE_PREFERENCE_LINE_SETTING_UPDATED = "lineSettingUpdated";
    public static final String KEY_SHARE_PREFERENCE_NEEDS_ALERT_FIRMWARE_UPGRADE = "needsAlertFirmwareUpgrades";
    public static final String KEY_SHARE_PREFERENCE_LAST_NOTIFICATION_ALERT_TIME = "LAST_NOTIFICATION_ALERT_TIME";
    public static final String KEY_SHARED_PREFERENCE_LAST_STEP_GOAL_ACHIEVED_TIME = "last_step_goal_achieved_time";
    public static final String KEY_SHARE_PREFERENCE_WIFI_OPTION = "use_wifi_option";
    public static final String KEY_SHARE_PREFERENCE_SHOULD_SHOW_AWARD_ACTIVITY = "should_show_award_activity";
    public static final String KEY_SHARED_PREFERENCE_NEED_TO_UPDATE_BRACELET_SETTINGS = "need_to_update_bracelet_settings";
    public static final String KEY_SHAREPREFERENCE_SHOW_HELP = "show_help2";
    public static final String KEY_SHAREPREFERENCE_REGISTER_GCM_ID = "register_gcm_id_v2";
    public static final String KEY_SHARE_PREFERENCE_DEVICE_UUID = "device_id";
    public static final String KEY_SHARE_PREFERENCE_COUNTRY_CODE = "country_code";
    public static final String KEY_SHARE_PREFERENCE_COUNTRY_LIST_VERSION = "country_list_version";
    /**
     * The private keys are used only through their getter and setter pairs in this class.
     */
    private static final String KEY_SHARE_PREFERENCE_SHOW_HEARTRATE_IN_ACTIVITY_GRAPH = "show_heartrate_in_activity_graph";
    private static final String KEY_SHARE_PREFERENCE_NEED_INIT_DURING_WRISTBAND_SYNC = "need_init_during_wristband_sync";
    private static final String KEY_SHARE_PREFERENCE_SKIP_PAIR_DEVICE = "skip_pair_device";
    private static final String KEY_SHARE_PREFERENCE_SHOW_HRV_SPO2_DATA = "show_hrv_spo2_data";

    public static final String KEY_SHAREPREFERENCE_HAS_MIGRATED = "has_migrated";

    public static final String KEY_SHARE_PREFERENCE_WEATHER_REQUEST_TIME = "weather_request_time";
    public static final String SHARE_PREFERENCE_NAME = "Archon";
    public static final String KEY_SHARED_PREFERENCE_ENABLE_SENDING_LOG_TIME = "enable_sending_logs";
    public static final String KEY_SHARE_PREFERENCE_APP_TIME_ZONE_OFFSET = "APP_TIME_ZONE_OFFSET";

    public static final String KEY_LAST_RUN_APP_VERSION_CODE = "lastRunAppVersionCode";

    public static final String KEY_SHAREPREFERENCE_JUMP_ROPE_BATTERY = "jump_rope_battery";

    public static final String KEY_GAME_DATA_SERVER_UPDATED_AT = "game_data_server_updated_at";

    // Pow Cult
    private static final String KEY_SHARE_PREFERENCE_POW_CULT_BANNER_SHOWN_TIME = "pow_cult_banner_shown_time";

    // Pocari
    private static final String KEY_SHARE_PREFERENCE_POCARI_BANNER_SHOWN_TIME = "pocari_banner_shown_time";

    /**
     * Milliseconds in one minute. It is used to turn the stored bracelet offset into minutes.
     */
    public static final int ONE_MINUTE = 60000;
    /**
     * Values stored under the Wi-Fi option key. The setting is kept as an int, and isUseWifiOnly
     * is true only when the stored value equals USE_WIFI_ONLY.
     */
    public static final int USE_WIFI_NOT_ONLY = 0;
    public static final int USE_WIFI_ONLY = 1;

    /**
     * Defaults that the weather getters return when nothing has been saved, so -999 tells a
     * missing reading apart from a real one.
     */
    public static final int NO_WEATHER_CODE = -999;
    public static final int NO_HUMIDITY = -999;
    public static final int NO_TEMPERATURE = -999;


    /**
     * Reads a boolean but catches any exception, such as the ClassCastException thrown when the
     * key holds another type. It then prints the trace and returns defaultValue. Only
     * hasMigratedDB goes through this method; the other boolean getters read the file directly.
     */
    private static boolean getBoolean(String key, boolean defaultValue) {
        try {
            return getArchonSharedPreferences().getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void updateBraceletBatteryLevel(int batteryLevel) {
        getArchonSharedPreferences().edit().putInt(KEY_SHAREPREFERENCE_BATTERY, batteryLevel).commit();
    }

    public static int getBraceletBatteryLevel() {
        // Falls back to 50 until a level has been stored.
        return getArchonSharedPreferences().getInt(KEY_SHAREPREFERENCE_BATTERY, 50);
    }

    public static int getWeatherCode() {
        return getArchonSharedPreferences().getInt(KEY_SHARE_PREFERENCE_WEATHER_CODE, NO_WEATHER_CODE);
    }

    public static int getHumidity() {
        return getArchonSharedPreferences().getInt(KEY_SHARE_PREFERENCE_HUMIDITY, NO_HUMIDITY);
    }

    public static int getTemperature() {
        return getArchonSharedPreferences().getInt(KEY_SHARE_PREFERENCE_TEMPERATURE, NO_TEMPERATURE);
    }

    public static void setTemperature(int temperature) {
        getArchonSharedPreferences().edit().putInt(KEY_SHARE_PREFERENCE_TEMPERATURE, temperature).commit();
    }

    public static void setHumidity(int humidity) {
        getArchonSharedPreferences().edit().putInt(KEY_SHARE_PREFERENCE_HUMIDITY, humidity).commit();
    }

    public static void setWeatherCode(int code) {
        getArchonSharedPreferences().edit().putInt(KEY_SHARE_PREFERENCE_WEATHER_CODE, code).commit();
    }

    /**
     * Stamps the current time in epoch milliseconds. getWeatherRequestTime returns 0 before the
     * first stamp.
     */
    public static void setWeatherRequestTime() {
        getArchonSharedPreferences().edit().putLong(KEY_SHARE_PREFERENCE_WEATHER_REQUEST_TIME, new Date().getTime()).commit();
    }

    public static long getWeatherRequestTime() {
        return getArchonSharedPreferences().getLong(KEY_SHARE_PREFERENCE_WEATHER_REQUEST_TIME, 0);
    }

    /**
     * Same stamp-now pattern as the weather request time. Both banner getters return 0 if their
     * time was never recorded.
     */
    public static void setPowCultBannerShownTime() {
        getArchonSharedPreferences().edit().putLong(KEY_SHARE_PREFERENCE_POW_CULT_BANNER_SHOWN_TIME, new Date().getTime()).commit();
    }

    public static long getPowCultBannerShownTime() {
        return getArchonSharedPreferences().getLong(KEY_SHARE_PREFERENCE_POW_CULT_BANNER_SHOWN_TIME, 0);
    }

    public static void setPocariBannerShownTime() {
        getArchonSharedPreferences().edit().putLong(KEY_SHARE_PREFERENCE_POCARI_BANNER_SHOWN_TIME, new Date().getTime()).commit();
    }

    public static long getPocariBannerShownTime() {
        return getArchonSharedPreferences().getLong(KEY_SHARE_PREFERENCE_POCARI_BANNER_SHOWN_TIME, 0);
    }

    /**
     * When the key is unset, the default comes from Util.getTimezoneOffset, evaluated anew on
     * every call rather than being a fixed number.
     */
    public static int getLastBraceletTimeZoneOffset() {
        return getArchonSharedPreferences().getInt(KEY_SHARE_PREFERENCE_BRACELET_TIME_ZONE_OFFSET, Util.getTimezoneOffset());
    }

    public static boolean getNeedsAlertFirmwareUpgrade() {
        return getArchonSharedPreferences().getBoolean(KEY_SHARE_PREFERENCE_NEEDS_ALERT_FIRMWARE_UPGRADE, false);
    }

    public static void setBraceletTimeZoneOffset(int offset) {
        getArchonSharedPreferences().edit().putInt(KEY_SHARE_PREFERENCE_BRACELET_TIME_ZONE_OFFSET, offset).commit();
    }

    /**
     * Integer division truncates. A stored 28,800,000 gives 480, 19,800,000 gives 330, and 90,000
     * gives 1.
     */
    public static int getLastBraceletTimeZoneOffsetInMinute() {
        return getLastBraceletTimeZoneOffset() / ONE_MINUTE;
    }

    public static boolean getLineSettingUpdated() {
        return getArchonSharedPreferences().getBoolean(KEY_SHARE_PREFERENCE_LINE_SETTING_UPDATED, false);
    }

    public static void setLineSettingUpdated(boolean isUpdated) {
        getArchonSharedPreferences().edit().putBoolean(KEY_SHARE_PREFERENCE_LINE_SETTING_UPDATED, isUpdated).commit();
    }

    public static void setNeedsAlertFirmwareUpgrade(boolean needsToAlert) {
        getArchonSharedPreferences().edit().putBoolean(KEY_SHARE_PREFERENCE_NEEDS_ALERT_FIRMWARE_UPGRADE, needsToAlert).commit();
    }

    /**
     * An unset key reads as HAS_NEVER_SHOWED_HELP (0), so this returns true until
     * updateShouldShowInstructionPageFlag(true) stores HAS_SHOWED_HELP.
     */
    public static boolean shouldShowInstructionPage() {
        int isShow = getArchonSharedPreferences().getInt(KEY_SHAREPREFERENCE_SHOW_HELP, HAS_NEVER_SHOWED_HELP);
        return isShow == HAS_NEVER_SHOWED_HELP;
    }

    /**
     * Passing false stores 0 again, which makes shouldShowInstructionPage return true once more.
     */
    public static void updateShouldShowInstructionPageFlag(boolean hasShowedInstructionPage) {
        getArchonSharedPreferences().edit().putInt(KEY_SHAREPREFERENCE_SHOW_HELP,
                hasShowedInstructionPage ? HAS_SHOWED_HELP : HAS_NEVER_SHOWED_HELP).commit();
    }

    /**
     * Values held under the show_help2 key. shouldShowInstructionPage returns true only for 0, so
     * any other stored int counts as shown.
     */
    public final static int HAS_NEVER_SHOWED_HELP = 0;

    public final static int HAS_SHOWED_HELP = 1;

    /**
     * Every accessor except isUseWifiOnly opens the file through this method. MODE_PRIVATE equals
     * the literal 0 used there, so both paths open the same file in the same mode.
     */
    private static SharedPreferences getArchonSharedPreferences() {
        return ArchonApplication.getInstance().getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void updateLastNotificationPermissonAlertTime() {
        getArchonSharedPreferences().edit().putLong(KEY_SHARE_PREFERENCE_LAST_NOTIFICATION_ALERT_TIME, (new Date()).getTime()).commit();

    }

    /**
     * When nothing is stored, the default is now minus 7,200,001 ms (2 × 3,600,000 ms plus 1 ms),
     * so an unset time lies just over two hours back. The default is recomputed on every call.
     */
    public static long getLastAlertNotificationPermissionTime() {
        Date twoHoursBefore = (new Date(new Date().getTime() - 1000 * 60 * 60 * 2 - 1));
        return getArchonSharedPreferences().getLong(KEY_SHARE_PREFERENCE_LAST_NOTIFICATION_ALERT_TIME, twoHoursBefore.getTime());
    }

    /**
     * Stores 0, the epoch, which is far earlier than the roughly two-hours-ago default that an
     * unset key yields.
     */
    public static void resetLastNotificationPermissonAlertTime() {
        getArchonSharedPreferences().edit().putLong(KEY_SHARE_PREFERENCE_LAST_NOTIFICATION_ALERT_TIME, new Date(0).getTime()).commit();
    }

    public static void updateLastStepGoalAchievedTime() {
        getArchonSharedPreferences().edit().putLong(KEY_SHARED_PREFERENCE_LAST_STEP_GOAL_ACHIEVED_TIME, new Date().getTime()).commit();
    }

    public static void updateLastRunAppVersion(int currentVersionCode) {
        getArchonSharedPreferences().edit().putInt(KEY_LAST_RUN_APP_VERSION_CODE, currentVersionCode).commit();
    }

    public static int getLastRunAppVersion() {
        // Returns -1 when no version has been recorded.
        return getArchonSharedPreferences().getInt(KEY_LAST_RUN_APP_VERSION_CODE, -1);
    }

    /**
     * Both an unset key and a reset store yield 0, so each returns a Date at the epoch.
     */
    public static Date getLastStepGoalAchievedTime() {
        Long lastAchievedTimeInMillis = getArchonSharedPreferences().getLong(KEY_SHARED_PREFERENCE_LAST_STEP_GOAL_ACHIEVED_TIME, 0);
        return new Date(lastAchievedTimeInMillis);
    }

    public static void resetLastStepGoalAchievedTime() {
        getArchonSharedPreferences().edit().putLong(KEY_SHARED_PREFERENCE_LAST_STEP_GOAL_ACHIEVED_TIME, new Date(0).getTime()).commit();
    }

    /**
     * A value stored by setWifiOption takes priority. When the key is unset, the default comes
     * from the user record's isSynchronizationUsingWifiOnly. Because Java evaluates that argument
     * first, UserInfo.getUserInfo() runs on every call, even when a value is stored.
     */
    public static boolean isUseWifiOnly() {
        Context context = ArchonApplication.getInstance();
        SharedPreferences settings = context.getSharedPreferences(SHARE_PREFERENCE_NAME, 0);
        return settings.getInt(KEY_SHARE_PREFERENCE_WIFI_OPTION,
                (UserInfo.getUserInfo().isSynchronizationUsingWifiOnly) ? USE_WIFI_ONLY : USE_WIFI_NOT_ONLY) == USE_WIFI_ONLY;
    }

    public static void setWifiOption(boolean useWifiOnly) {
        getArchonSharedPreferences().edit().putInt(KEY_SHARE_PREFERENCE_WIFI_OPTION,
                useWifiOnly ? USE_WIFI_ONLY : USE_WIFI_NOT_ONLY).commit();
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a read straight after
     * this still sees the new value.
     */
    public static void setShouldUpdateBraceletSettings(boolean shouldUpdate) {
        getArchonSharedPreferences().edit().putBoolean(
                KEY_SHARED_PREFERENCE_NEED_TO_UPDATE_BRACELET_SETTINGS, shouldUpdate).apply();
    }

    public static boolean getShouldUpdateBraceletSettings() {
        return getArchonSharedPreferences().getBoolean(
                KEY_SHARED_PREFERENCE_NEED_TO_UPDATE_BRACELET_SETTINGS, false);
    }

    public static void setShouldShowAwardActivity(boolean shouldShow) {
        getArchonSharedPreferences().edit().putBoolean(
                KEY_SHARE_PREFERENCE_SHOULD_SHOW_AWARD_ACTIVITY, shouldShow).apply();
    }

    public static boolean getShouldShowAwardActivity() {
        return getArchonSharedPreferences().getBoolean(
                KEY_SHARE_PREFERENCE_SHOULD_SHOW_AWARD_ACTIVITY, false);
    }

    /**
     * Goes through the exception-catching getBoolean, so a non-boolean value under this key reads
     * as false.
     */
    public static boolean hasMigratedDB() {
        return getBoolean(KEY_SHAREPREFERENCE_HAS_MIGRATED, false);
    }

    public static void setHasMigrated(boolean hasMigrated) {
        getArchonSharedPreferences().edit().putBoolean(KEY_SHAREPREFERENCE_HAS_MIGRATED, hasMigrated).commit();
    }

    public static void saveRegisterGcmId(String gcmId) {
        getArchonSharedPreferences().edit().putString(KEY_SHAREPREFERENCE_REGISTER_GCM_ID, gcmId).commit();
    }

    public static String getGcmId() {
        return getArchonSharedPreferences().getString(KEY_SHAREPREFERENCE_REGISTER_GCM_ID, null);
    }

    /**
     * Writing a null string removes the key, so getGameDataLastUpdatedAt then passes its null
     * default to the parser.
     */
    public static void clearGameDataUpdatedAt() {
        getArchonSharedPreferences().edit().putString(KEY_GAME_DATA_SERVER_UPDATED_AT, null).apply();
    }

    /**
     * Stored as the string from DateUtil.formatUTCDate. getGameDataLastUpdatedAt reads it back
     * with DateUtil.parseToUTCDate.
     */
    public static void setGameDataUpdatedAt(Date date) {
        String dateString = DateUtil.formatUTCDate(date);
        getArchonSharedPreferences().edit().putString(KEY_GAME_DATA_SERVER_UPDATED_AT, dateString).apply();
    }

    /**
     * Returns null when the stored text throws a ParseException, after printing the trace.
     */
    public static Date getGameDataLastUpdatedAt() {
        String dateString = getArchonSharedPreferences().getString(KEY_GAME_DATA_SERVER_UPDATED_AT, null);
        try {
            return DateUtil.parseToUTCDate(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when no id has been saved.
     */
    public static String getDeviceUuid() {
        return getArchonSharedPreferences().getString(KEY_SHARE_PREFERENCE_DEVICE_UUID, "");
    }

    public static String getCountryCode() {
        return getArchonSharedPreferences().getString(KEY_SHARE_PREFERENCE_COUNTRY_CODE, "ROTW"); //Just return ROTW when did'nt find the country code.
    }

    /**
     * Commits synchronously and returns the same id, so a caller can store it and use it in one
     * expression.
     */
    public static String saveDeviceId(String deviceUuid) {
        getArchonSharedPreferences().edit().putString(KEY_SHARE_PREFERENCE_DEVICE_UUID, deviceUuid).commit();
        return deviceUuid;
    }

    public static void setCountryCode(String countryCode) {
        getArchonSharedPreferences().edit().putString(KEY_SHARE_PREFERENCE_COUNTRY_CODE, countryCode).commit();
    }

    public static int getCountryListVersion() {
        return getArchonSharedPreferences().getInt(KEY_SHARE_PREFERENCE_COUNTRY_LIST_VERSION, 0);
    }

    public static void setCountryListVersion(int version) {
        getArchonSharedPreferences().edit().putInt(KEY_SHARE_PREFERENCE_COUNTRY_LIST_VERSION, version).commit();
    }

    public static boolean getShowHeartrateInActivityGraph() {
        return getArchonSharedPreferences().getBoolean(KEY_SHARE_PREFERENCE_SHOW_HEARTRATE_IN_ACTIVITY_GRAPH, false);
    }

    public static void setShowHeartrateInActivityGraph(boolean value) {
        getArchonSharedPreferences().edit().putBoolean(KEY_SHARE_PREFERENCE_SHOW_HEARTRATE_IN_ACTIVITY_GRAPH, value).commit();
    }

    public static boolean getNeedInitDuringWristbandSync() {
        return getArchonSharedPreferences().getBoolean(KEY_SHARE_PREFERENCE_NEED_INIT_DURING_WRISTBAND_SYNC, false);
    }

    public static void setNeedInitDuringWristbandSync(boolean value) {
        getArchonSharedPreferences().edit().putBoolean(KEY_SHARE_PREFERENCE_NEED_INIT_DURING_WRISTBAND_SYNC, value).commit();
    }

    public static boolean getSkipDevicePairFlag() {
        return getArchonSharedPreferences().getBoolean(KEY_SHARE_PREFERENCE_SKIP_PAIR_DEVICE, false);
    }

    public static void setSkipDevicePairFlag(boolean value) {
        getArchonSharedPreferences().edit().putBoolean(KEY_SHARE_PREFERENCE_SKIP_PAIR_DEVICE, value).commit();
    }

    public static boolean getShowHrvSpo2Data() {
        return getArchonSharedPreferences().getBoolean(KEY_SHARE_PREFERENCE_SHOW_HRV_SPO2_DATA, false);
    }

    public static void setShowHrvSpo2Data(boolean value) {
        getArchonSharedPreferences().edit().putBoolean(KEY_SHARE_PREFERENCE_SHOW_HRV_SPO2_DATA, value).commit();
    }

    /**
     * Uses the same default of 50 as the bracelet battery, under its own key.
     */
    public static int getJumpRopeBatteryLevel() {
        return getArchonSharedPreferences().getInt(KEY_SHAREPREFERENCE_JUMP_ROPE_BATTERY, 50);
    }

    public static void updateJumpRopeBatteryLevel(int batteryLevel) {
        getArchonSharedPreferences().edit().putInt(KEY_SHAREPREFERENCE_JUMP_ROPE_BATTERY, batteryLevel).commit();
    }

    /**
     * Returns a Date at the epoch when the time was never recorded.
     */
    public static Date getEnableSendingLogTime() {
        Long getEnableSendingLogTimeInMillis = getArchonSharedPreferences().getLong(KEY_SHARED_PREFERENCE_ENABLE_SENDING_LOG_TIME, 0);
        return new Date(getEnableSendingLogTimeInMillis);
    }

    public static void updateEnableSendingLogTime() {
        getArchonSharedPreferences().edit().putLong(KEY_SHARED_PREFERENCE_ENABLE_SENDING_LOG_TIME, new Date().getTime()).commit();
    }
}
