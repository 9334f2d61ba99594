/*
 * Holds the app's shared constants in one final class: keys for JSON bodies, intent extras and
 * stored settings, server endpoint addresses, notification and request codes, firmware version
 * strings, timing intervals, colours and heart-rate zone factors. Every field is static final, so
 * nothing here holds mutable state. The String and primitive fields with literal or
 * concatenated-literal values are compile-time constants that javac copies into the code reading
 * them, so reading them does not load this class. The other fields, the colours and the two
 * storage paths, call Android's Color and Environment when the class is first initialised, which
 * happens the first time one of those fields is read.
 */
package hk.com.drasalin.model;

import android.graphics.Color;
import android.os.Environment;

@SuppressWarnings("unused")
public final class Constant {

    /**
     * Six zone labels in declaration order Peak, Cardio, FatBurn, Anaerobic, OutOfZone, Invalid.
     * That order does not follow the factor order further down (Peak 0.90, Anaerobic 0.80, Cardio
     * 0.70, FatBurn 0.60), so ordinal() or compareTo cannot rank zones by effort and a mapping
     * must be written out. Five of the six labels have a colour constant below; Invalid has none
     * in this class.
     */
    public enum HeartRateZone {
        Peak, Cardio, FatBurn, Anaerobic, OutOfZone, Invalid,
    }

    /**
     * Three lifecycle labels written as lowercase phrases with spaces, unlike the upper-case key
     * tokens that follow; each is a distinct string, so no two of them compare equal.
     */
    public static final String APPLICATION_LAUNCHED = "app did launch";
    public static final String APPLICATION_ENTERED_FOREGROUND = "app did enter foreground";
    public static final String APPLICATION_ENTERED_BACKGROUND = "app did enter background";
    public static final String HISTORY_ITEM_POS = "HISTORY_ITEM_POS";
    public static final String CHALLENGE_DETAIL_FROM_CREATION = "CHALLENGE_DETAIL_FROM_CREATION";

    /*Measuring notification*/
    public static final String MEASURING_HRM_NOTIF_ACTION = "ACTION_HRM_MEASURING_NOTIF";
    /**
     * Notification id for the measuring notification, distinct from
     * UUID_DAILY_PROGRESS_NOTIFICATION_ID; posting through NotificationManager with an id already
     * on screen replaces that notification, so equal ids would make the two notifications
     * overwrite each other.
     */
    public static final int UUID_MEASUREING_HRM_NOTIFICATION_ID = 751693456;
    /**
     * 13579 is one below DAILY_PROGRESS_REQUEST_CODE (13580). If both serve as PendingIntent
     * request codes, keeping them distinct stops one notification's PendingIntent from matching
     * the other's when their intents are otherwise equal.
     */
    public static final int MEASURING_REQUEST_CODE = 13579;


    /**
     * Equals the number of NOTIFICATION_TYPE_ values below, which run from 0 to 13 without gaps; a
     * new type would take 14, and this count stays in step only if it is raised to 15 at the same
     * time.
     */
    public static final int TOTAL_NOTIFICATION_TYPES = 14;
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours. The product is computed in int and then
     * widened to long; it fits, but a gap above about 24.8 days (Integer.MAX_VALUE ms) would
     * overflow before widening unless one factor is written as a long literal.
     */
    public static final long NOTIFICATION_PERMISSION_ALERT_TIEM_GAP = 2 * 60 * 60 * 1000;

    public static final String GOTO_ACTIVITY_ACTION = "GOTO_ACTIVITY_ACTION";
    public static final String DAILY_PROGRESS_NOTIF_ACTION = "DAILY_PROGRESS_NOTIF_ACTION";
    /**
     * Same pattern as the measuring pair: its own notification id, and a request code one above
     * MEASURING_REQUEST_CODE.
     */
    public static final int UUID_DAILY_PROGRESS_NOTIFICATION_ID = 1644170845;
    public static final int DAILY_PROGRESS_REQUEST_CODE = 13580;
    public static final String FROM_NOTIFICATION = "From_Notification";

    public static final String TARGET_FLAG_KEY = "has_set_before";

    public static final String IS_HEART_RATE = "isHeartRateHistory";
    /**
     * NON_PROCESSED and HAS_PROCESSED, like NON_SYNCED/HAS_SYNCED and NO_MORE_DATA/HAS_MORE_DATA
     * further down, use 0 for the negative state and 1 for the positive one, so an int field left
     * at its default of 0 reads as the negative state.
     */
    public static final int NON_PROCESSED = 0;
    public static final int HAS_PROCESSED = 1;

    public static final String JSON_KEY_DATA_TYPE = "data_type";

    /**
     * Country codes are upper-case two-letter strings and COUNTRY_ROTW is upper-case too, while
     * ROTW_SUFFIX is lower-case with a leading underscore, so text built with the suffix matches
     * COUNTRY_ROTW only after a case change.
     */
    public static final String COUNTRY_HK = "HK";
    public static final String COUNTRY_CN = "CN";
    public static final String COUNTRY_MO = "MO";
    public static final String COUNTRY_IN = "IN";
    public static final String ROTW_SUFFIX = "_rotw";
    public static final String COUNTRY_ROTW = "ROTW";
    public static final int COUNTRY_VERSION = 2;

    /**
     * Three distinct id strings that differ only in the last digit. Used as Android notification
     * channel ids, a channel keeps the settings it was created with, so changing one of these
     * values creates a new channel rather than altering the old one.
     */
    public static final String NOTIF_CHANNEL_ID = "1250013";
    public static final String NOTIF_CHANNEL_ID_START_FOREGROUND_SERVICE = "1250014";
    public static final String NOTIF_CHANNEL_ID_START_MUSIC_SERVICE = "1250015";

    // Notification types
    public static final int NOTIFICATION_TYPE_INCOMING_CALL = 0;
    /**
     * Types are consecutive from 0, so each can index an array of TOTAL_NOTIFICATION_TYPES
     * entries; alert and setting types (10, 12, 13) share this one numbering with the
     * message-source types.
     */
    public static final int NOTIFICATION_TYPE_MISSED_CALL = 1;
    public static final int NOTIFICATION_TYPE_SMS = 2;
    public static final int NOTIFICATION_TYPE_EMAIL = 3;
    public static final int NOTIFICATION_TYPE_SOCIAL_NETWORK_GENERAL = 4;
    public static final int NOTIFICATION_TYPE_FB = 5;
    public static final int NOTIFICATION_TYPE_TWITTER = 6;
    public static final int NOTIFICATION_TYPE_WHATSAPP = 7;
    public static final int NOTIFICATION_TYPE_WECHAT = 8;
    public static final int NOTIFICATION_TYPE_CALENDAR = 9;
    public static final int NOTIFICATION_TYPE_LINK_LOST_ALERT = 10;
    public static final int NOTIFICATION_TYPE_LINE = 11;
    public static final int NOTIFICATION_TYPE_RAISE_WRIST_LIT_SCREEN = 12;
    public static final int NOTIFICATION_TYPE_VIBRATION = 13;

    /**
     * Every address from SIGN_UP_URL through CANCEL_FRIEND_CHALLENGE is this root plus a path.
     * Both parts are literals, so each result is a compile-time constant inlined into its callers;
     * a changed root reaches only the classes compiled after the change, which a full build
     * covers.
     */
    public static final String PROJECT_ROOT_URL = "https://api.fitband.example/app";
    public static final String SIGN_UP_URL = PROJECT_ROOT_URL + "/api/register";
    public static final String LOGIN_URL = PROJECT_ROOT_URL + "/api/login";
    /**
     * LOGOUT_URL ends in '/', as do DOWN_GAME_DATA, UPLOAD_GAME_DATA, FORGET_PASSWORD,
     * RESET_PASSWORD and GET_USER_ACCOUNT_INFO; text appended to these becomes a further path
     * segment directly, while the others need a '/' first.
     */
    public static final String LOGOUT_URL = PROJECT_ROOT_URL + "/api/logout/";
    public static final String REGISTER_DEVICE = PROJECT_ROOT_URL + "/api/register-device";
    public static final String PAIR_PERIPHERALS_URL = PROJECT_ROOT_URL + "/api/pair-peripheral";   // HTTPS
    public static final String DOWN_APP_VERSION = PROJECT_ROOT_URL + "/api/app-version-android";
    public static final String DOWN_ACTIVE_DEVICE = PROJECT_ROOT_URL + "/api/active-device";
    public static final String DOWNLOAD_AWARD_SPECIAL = PROJECT_ROOT_URL + "/api/special-award";
    public static final String DOWN_HEARTRATE_DATA = PROJECT_ROOT_URL + "/api/heartrate-data";
    public static final String DOWN_SPO2_DATA = PROJECT_ROOT_URL + "/api/spo2-data";
    public static final String DOWN_HRV_DATA = PROJECT_ROOT_URL + "/api/hrv-data";
    public static final String DOWN_SPORTS_DATA = PROJECT_ROOT_URL + "/api/sports-data";
    public static final String DOWN_SUPER_SPORTS_DATA = PROJECT_ROOT_URL + "/api/sports-data-ver2";
    public static final String DOWN_SLEEP_DATA = PROJECT_ROOT_URL + "/api/sleep-data";
    public static final String DOWN_SUPER_SLEEP_DATA = PROJECT_ROOT_URL + "/api/sleep-data-ver2";
    public static final String DOWN_SPORT_SESSION_DATA = PROJECT_ROOT_URL + "/api/exercise-session";
    public static final String DOWN_DAILY_BRACELET_DATA = PROJECT_ROOT_URL + "/api/daily-bracelet-data";
    public static final String DOWN_CARING_REMINDERS = PROJECT_ROOT_URL + "/api/caring-reminders";
    public static final String DOWN_GAME_DATA = PROJECT_ROOT_URL + "/api/game-data/";
    public static final String UPLOAD_HEARTRATE_DATA = PROJECT_ROOT_URL + "/api/upload-heartrate-data";
    public static final String UPLOAD_SPO2_DATA = PROJECT_ROOT_URL + "/api/upload-spo2-data";
    public static final String UPLOAD_HRV_DATA = PROJECT_ROOT_URL + "/api/upload-hrv-data";
    public static final String UPLOAD_SPORT_DATA = PROJECT_ROOT_URL + "/api/upload-sports-data";
    public static final String UPLOAD_SLEEP_DATA = PROJECT_ROOT_URL + "/api/upload-sleep-data";
    public static final String UPLOAD_AWARD_DATA = PROJECT_ROOT_URL + "/api/upload-award";
    public static final String UPLOAD_AWARD_SPECIAL = PROJECT_ROOT_URL + "/api/upload-special-award";
    public static final String UPLOAD_SPORT_SESSION_DATA = PROJECT_ROOT_URL + "/api/upload-exercise-session";
    public static final String UPLOAD_DAILY_BRACELET_DATA = PROJECT_ROOT_URL + "/api/upload-daily-bracelet-data";
    public static final String UPLOAD_CARE_REMINDER = PROJECT_ROOT_URL + "/api/upload-caring-reminders";
    public static final String UPLOAD_PERSON_INFO_URL = PROJECT_ROOT_URL + "/api/upload-personal-info";
    public static final String DOWNLOAD_AWARD = PROJECT_ROOT_URL + "/api/award";
    public static final String UPLOAD_GAME_DATA = PROJECT_ROOT_URL + "/api/upload-game-data/";
    public static final String UPLOAD_GAME_PHOTO = PROJECT_ROOT_URL + "/api/upload-game-photo";
    public static final String FORGET_PASSWORD = PROJECT_ROOT_URL + "/api/request-password-reset/";
    public static final String RESET_PASSWORD = PROJECT_ROOT_URL + "/api/reset-password/";
    public static final String GET_PERSON_INFO = PROJECT_ROOT_URL + "/api/personal-info";
    public static final String REGISTER_GCM = PROJECT_ROOT_URL + "/api/register-gcm";
    public static final String FETCH_GAME_LOCATIONS = PROJECT_ROOT_URL + "/api/game-locations";
    public static final String UPLOAD_AVATAR = PROJECT_ROOT_URL + "/api/upload-avatar";
    public static final String FETCH_GAME_PHOTOS = PROJECT_ROOT_URL + "/api/game-photos";
    public static final String GAME_LEADERBOARD_A = PROJECT_ROOT_URL + "/api/game-leaderboard-a";
    public static final String GAME_LEADERBOARD_B = PROJECT_ROOT_URL + "/api/game-leaderboard-b";
    public static final String GAME_LEADERBOARD_C = PROJECT_ROOT_URL + "/api/game-leaderboard-c";
    public static final String REQUEST_REMOVE_ACCOUNT = PROJECT_ROOT_URL + "/api/request-remove-account";
    public static final String UPDATE_USERNAME = PROJECT_ROOT_URL + "/api/update-username";

    public static final String CREATE_FRIEND_CHALLENGE = PROJECT_ROOT_URL + "/api/create-challenge";
    public static final String UPDATE_FRIEND_CHALLENGE = PROJECT_ROOT_URL + "/api/update-challenge";
    public static final String GET_USER_ACCOUNT_INFO = PROJECT_ROOT_URL + "/api/user/";
    public static final String GET_ALL_CHALLENGES = PROJECT_ROOT_URL + "/api/all-challenges-ver2";
    public static final String GET_ENDED_CHALLENGES = PROJECT_ROOT_URL + "/api/ended-challenges";
    public static final String GET_ALL_CHALLENGE_USERS = PROJECT_ROOT_URL + "/api/challenge-details";
    public static final String JOIN_FRIEND_CHALLENGE = PROJECT_ROOT_URL + "/api/join-user-challenge";
    public static final String REMOVE_OTHERS_FRIEND_CHALLENGE = PROJECT_ROOT_URL + "/api/remove-friend";
    public static final String REMOVE_SELF_FRIEND_CHALLENGE = PROJECT_ROOT_URL + "/api/remove-self";
    public static final String CANCEL_FRIEND_CHALLENGE = PROJECT_ROOT_URL + "/api/cancel-challenge";

    /**
     * Unlike the endpoints above, this is a full external address not built from PROJECT_ROOT_URL,
     * so changing the root leaves it as it is.
     */
    public static final String REGION_DETECTION = "https://ipinfo.io/json";

    /**
     * Versions are kept as text with two, three or four dot-separated parts. They must be compared
     * numerically part by part: as plain strings "2.11" sorts before "2.6" although 11 is greater
     * than 6, and a part such as "06" parses to 6.
     */
    public static final String LATEST_AM03_FIRMWARE_VERSION = "4.0.06";
    public static final String LATEST_AM04_FIRMWARE_VERSION = "5.0.08";
    public static final String LATEST_L38T_FIRMWARE_VERSION = "3.0.06";
    public static final String LATEST_L28H_FIRMWARE_VERSION = "2.11";
    public static final String LATEST_AA01_FIRMWARE_VERSION_HW1 = "0.7.3.0";
    public static final String LATEST_AA01_FIRMWARE_VERSION_HW2 = "0.7.6.4";
    public static final String DEBUG_AA01_FIRMWARE_VERSION_HW1 = "0.5.0.1";
    public static final String SOCIAL_DETAIL_NOTIF_REQUIRED_FIRMWARE_VERSION = "2.6";

    public static final int HAS_MORE_DATA = 1;
    public static final int NO_MORE_DATA = 0;

    public static final int HAS_SYNCED = 1;
    public static final int NON_SYNCED = 0;
    public static final String VERSION_PREF_NAME = "versionPref";
    public static final String APP_VERSION_LAST_CHECK_KEY = "app_last_check";
    public static final String FIRMWARE_VERSION_LAST_CHECK_KEY = "firmware_last_check";
    /**
     * Built at class initialisation from Environment.getExternalStorageDirectory(), a File whose
     * string form is its path, plus a folder name ending in '/'. It is computed once, so a storage
     * location that changes later is not picked up, and reading it initialises the class, which
     * also runs every Color.parseColor call here.
     */
    public static final String ARCHON_BASE_FOLDER = Environment.getExternalStorageDirectory() + "/Fitband2/";
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms (one day) and 1000 × 60 × 5 = 300,000 ms (five minutes);
     * both are int products widened to long and well inside int range, and the firmware interval
     * is 288 times shorter than the app interval.
     */
    public static final long APP_VERSION_CHECK_INTERVAL = 1000 * 60 * 60 * 24;
    public static final long FIRMWARE_VERSION_CHECK_INTERVAL = 1000 * 60 * 5;

    /**
     * Some keys share their string with keys elsewhere: "user_id" also backs
     * JSON_KEY_CHALLENGE_USER_DETAILS_ID and JSON_KEY_FRIEND_USER_ID, "status" backs
     * JSON_KEY_CHALLENGE_STATUS, and "updated_at" backs JSON_KEY_SERVER_UPDATE_TIME and
     * JSON_KEY_SPORT_SESSION_UPDATED_AT. The constants stay separate, so changing one value does
     * not move the others.
     */
    public static final String JSON_KEY_AWARD_USER_ID = "user_id";
    public static final String JSON_KEY_AWARD_STATUS = "status";
    public static final String JSON_KEY_AWARD_MVPA_STARS = "mvpa_stars";
    public static final String JSON_KEY_AWARD_STEP_STARS = "step_stars";
    public static final String JSON_KEY_AWARD_EXERCISE_STARS = "exercise_stars";
    public static final String JSON_KEY_AWARD_TOTAL_STARS = "total_stars";
    public static final String JSON_KEY_AWARD_DATE = "award_date";
    public static final String JSON_KEY_AWARD_UPDATE_AT = "updated_at";
    public static final String JSON_KEY_AWARD_IS_EFFECTIVE_DAY = "is_effective_day";
    public static final String JSON_KEY_AWARD_TYPE = "award_type";
    public static final String JSON_KEY_AWARD_SPECIAL = "special_award";
    public static final String JSON_KEY_WHEEL_SIZE = "wheel_size";
    public static final String JSON_KEY_TRACK_DISTANCE = "track_distance";
    public static final String JSON_KEY_BIKE_WEIGHT = "bike_weight";
    public static final String JSON_KEY_GENDER = "gender";
    public static final String JSON_KEY_HEIGHT = "height";
    public static final String JSON_KEY_WEIGHT = "weight";
    public static final String JSON_KEY_WHEELCHAIR = "wheelchair";
    public static final String JSON_KEY_LONGITUDE = "longitude";
    public static final String JSON_KEY_LATITUDE = "latitude";
    public static final String JSON_KEY_ACTIVE_DEVICE_ID = "active_device_id";
    public static final String JSON_KEY_AUTO_SLEEP_END_TIME = "auto_sleep_end_time";
    public static final String JSON_KEY_AUTO_SLEEP_START_TIME = "auto_sleep_start_time";
    public static final String JSON_KEY_ACTIVE_TIME = "active_time";
    public static final String JSON_KEY_FAST_ACTIVE_TIME = "fast_active_time";
    public static final String JSON_KEY_TIMEZONE_OFFSET = "timezone_offset";
    public static final String JSON_KEY_BPM_START_TIME = "bpm_start_time";
    public static final String JSON_KEY_BPM_END_TIME = "bpm_end_time";
    public static final String JSON_KEY_BPM_FREQUENCY = "bpm_frequency";
    public static final String JSON_KEY_BPM_DAYS = "bpm_days";
    public static final String JSON_KEY_HR_ALARM_HI = "hr_alarm_hi";
    public static final String JSON_KEY_HR_ALARM_LO = "hr_alarm_lo";
    public static final String JSON_KEY_HR_ALARM = "hr_alarm";
    public static final String JSON_KEY_THEME_TYPE = "theme_type";
    public static final String JSON_KEY_BRIGHTNESS = "brightness";
    public static final String JSON_KEY_SCREEN_TIMEOUT = "screen_timeout";
    public static final String JSON_KEY_SEDENTARY_REMINDER = "sedentary_reminder";
    public static final String JSON_KEY_SEDENTARY_REMINDER_START_TIME = "sedentary_reminder_start_time";
    public static final String JSON_KEY_SEDENTARY_REMINDER_END_TIME = "sedentary_reminder_end_time";
    public static final String JSON_KEY_SEDENTARY_REMINDER_DAYS = "sedentary_reminder_days";
    public static final String JSON_KEY_BRACELET_DATA_CREATED_AT = "bracelet_data_created_at";
    public static final String JSON_KEY_CARING_REMINDERS = "caring_reminders";
    public static final String JSON_KEY_CARING_TYPE = "alert_type";
    public static final String JSON_KEY_CARING_IS_ENABLED = "is_enabled";
    public static final String JSON_KEY_CARING_PERIOD = "alert_period";
    public static final String JSON_KEY_CARING_TIME = "alert_time";
    public static final String JSON_KEY_NOTIFICATION_SETTINGS = "notification_settings";
    public static final String JSON_KEY_VERSION = "version";
    public static final String JSON_KEY_URL = "url";
    public static final String JSON_KEY_APP_UPDATE_TIME = "app_update_time";
    public static final String JSON_KEY_PHYSICAL_TYPE = "physical_type";
    /**
     * 8 × 60 × 60 × 1000 = 28,800,000, so the offset is in milliseconds, the same unit as
     * java.util.TimeZone.getRawOffset().
     */
    public static final int DEFAULT_TIME_ZONE_OFFSET = 28800000;    // UTC+8
    /**
     * The sent key is "bundle_id" despite the constant's name; JSON_KEY_APP_ID_FOR_GCM is the one
     * that sends "app_id".
     */
    public static final String JSON_KEY_APP_ID = "bundle_id";
    public static final String JSON_KEY_MAC_ADDRESS = "mac_address";
    public static final String JSON_KEY_BIRTHDAY = "birthday";
    public static final String JSON_KEY_CHARACTER_TYPE = "character_type";
    public static final String JSON_KEY_SCHOOL_TYPE = "school_type";
    public static final String JSON_KEY_PASSWORD = "password";
    public static final String JSON_KEY_NEW_USERNAME = "new_name";
    /**
     * "uuid" is also the value of JSON_KEY_DEVICE_UUID and JSON_KEY_SPORT_SESSION_UUID; the three
     * agree in value but are not tied together, so each must be changed on its own.
     */
    public static final String JSON_KEY_UUID = "uuid";
    public static final String JSON_KEY_LANG = "lang";
    public static final String JSON_KEY_CLOCK_SETTINGS = "clock_settings";
    public static final String JSON_KEY_DATA = "data";
    public static final String JSON_KEY_DATE = "date";
    public static final String JSON_KEY_TARGET = "target";
    public static final String JSON_KEY_TOTAL = "total";
    public static final String JSON_KEY_CURRENT_PROGRESS = "current";
    public static final String JSON_KEY_SLEEP_QUALITY = "sleep_quality";
    public static final String JSON_KEY_DEEP_TIME = "deep_sleep_duration";
    public static final String JSON_KEY_SLEEP_FALL_ASLEEP = "fall_asleep_duration";
    public static final String JSON_KEY_SHALLOW_TIME = "shallow_sleep_duration";
    public static final String JSON_KEY_REM_TIME = "rem_duration";
    public static final String JSON_KEY_AWAKE_COUNT = "awake_count";
    public static final String JSON_KEY_AWAKE_TIME = "awake_duration";
    public static final String JSON_KEY_SLEEP_GOAL = "sleeping_goal";
    /**
     * "start_time" and "end_time" also back JSON_KEY_SLEEP_RECORD_START,
     * JSON_KEY_SPORT_SESSION_START_TIME and JSON_KEY_SPORT_SESSION_END_TIME; the same field name
     * appears in several payload shapes.
     */
    public static final String JSON_KEY_SLEEP_START = "start_time";
    public static final String JSON_KEY_SLEEP_END = "end_time";
    public static final String JSON_KEY_SLEEP_TOTAL_TIME = "total_time";
    public static final String JSON_KEY_DAILY_BRACELET_DATA = "daily_bracelet_data";
    public static final String JSON_KEY_TARGET_STEPS = "target_steps";
    public static final String JSON_KEY_TARGET_MVPA = "target_mvpa";
    public static final String JSON_KEY_SPORT_MEDIUM_INTEN_TIME = "medium_intensity_time";
    public static final String JSON_KEY_SPORT_HIGH_INTEN_TIME = "high_intensity_time";
    public static final String JSON_KEY_SPORT_CALORIES = "calorie";
    public static final String JSON_KEY_SPORT_TARGET_CALORIES = "target_calorie";
    public static final String JSON_KEY_SPORT_STEPS = "steps";
    public static final String JSON_KEY_HRV = "hrv";
    public static final String JSON_KEY_STRESS = "stress";
    public static final String JSON_KEY_DATAS_HAS_MORE = "has_more";
    public static final String JSON_KEY_JSON = "json";
    public static final String JSON_KEY_SPORT_DATAS = "sports_data";
    public static final String JSON_KEY_SPORT_SPORTS_TYPE = "sports_type";
    public static final String JSON_KEY_SPORT_DATA_IS_VALID = "is_valid";
    /**
     * Same value as JSON_KEY_DATA_TYPE near the top of the class.
     */
    public static final String JSON_KEY_SPORT_DATA_TYPE = "data_type";
    public static final String JSON_KEY_SPORTS_DATA_PACKET = "packet";
    public static final String JSON_KEY_UNIT_TYPE = "unit_type";


    /**
     * "type" is also the value of JSON_KEY_SLEEP_RECORD_TYPE and JSON_KEY_CHALLENGE_TYPE.
     */
    public static final String JSON_KEY_DEVICE = "device";
    public static final String JSON_KEY_DEVICE_TYPE = "type";
    public static final String JSON_KEY_DEVICE_UUID = "uuid";
    public static final String JSON_KEY_PERIPHERALS = "peripherals";

    public static final String JSON_KEY_PHOTOS = "photos";
    public static final String JSON_KEY_GAME_PHOTO = "game_photo";
    public static final String JSON_KEY_GAME_PHOTO_DESC = "photo_desc";

    /**
     * Color.parseColor turns "#RRGGBB" into a packed ARGB int with full alpha, once, at class
     * initialisation. A malformed string throws IllegalArgumentException there, which fails the
     * class's initialisation, and later reads of its non-constant fields then fail as well.
     */
    public static final int ROPE_CIRCLE_YELLOW_COLOR = Color.parseColor("#E5E028");
    public static final int ROPE_CIRCLE_BLUE_COLOR = Color.parseColor("#0079A8");

    public static final String TARGET_TYPE_KEY = "target_type";
    public static final String TARGET_VALUE_KEY = "target_vl";
    public static final String TARGET_PREF_NAME = "target_pref";

    public static final int DEFAULT_WHEEL_SIZE = 2000;
    public static final int DEFAULT_BIKE_WEIGHT = 11;


    public static final String JSON_KEY_NAME_ZH = "name_zh";
    public static final String JSON_KEY_NAME_EN = "name_en";
    public static final String JSON_KEY_HEARTRATE_DATA = "heartrate_data";
    public static final String JSON_KEY_HEARTRATE_HEARTRATE = "heartrate";
    public static final String JSON_KEY_HEARTRATE_ACTIVITY_ZONE = "activity_zone";
    public static final String JSON_KEY_HRV_DATA = "hrv_data";
    public static final String JSON_KEY_HRV_START_TIME = "hrv_start_time";
    public static final String JSON_KEY_HRV_END_TIME = "hrv_end_time";
    public static final String JSON_KEY_HRV_FREQUENCY = "hrv_frequency";
    public static final String JSON_KEY_HRV_DAYS = "hrv_days";

    public static final String JSON_KEY_SPO2_DATA = "spo2_data";
    public static final String JSON_KEY_SPO2 = "spo2";
    public static final String JSON_KEY_SPO2_START_TIME = "spo2_start_time";
    public static final String JSON_KEY_SPO2_END_TIME = "spo2_end_time";
    public static final String JSON_KEY_SPO2_FREQUENCY = "spo2_frequency";
    public static final String JSON_KEY_SPO2_DAYS = "spo2_days";

    public static final String JSON_KEY_SLEEP_DATAS = "sleep_data";
    public static final String JSON_KEY_SLEEP_RECORDS = "sleep_records";
    public static final String JSON_KEY_SLEEP_RECORD_START = "start_time";
    public static final String JSON_KEY_SLEEP_RECORD_DURATION = "duration";
    public static final String JSON_KEY_SLEEP_RECORD_TYPE = "type";
    /**
     * "exercise_type" is also the value of JSON_KEY_SPORT_SESSION_EXERCISE_TYPE and EXERCISE_TYPE.
     */
    public static final String JSON_KEY_SPORT_EXERCISE_TYPE = "exercise_type";
    /**
     * "distance" and the "steps" of JSON_KEY_SPORT_STEPS recur as
     * JSON_KEY_CHALLENGE_USER_DETAILS_DISTANCE and JSON_KEY_CHALLENGE_USER_DETAILS_STEPS.
     */
    public static final String JSON_KEY_SPORT_DISTANCE = "distance";
    public static final String JSON_KEY_SPORT_ENERGY = "energy";
    public static final String JSON_KEY_SPORT_LOW_INTEN_TIME = "low_intensity_time";
    public static final String JSON_KEY_SPORT_LOCATION_UUID = "location_uuid";

    public static final String JSON_KEY_EXERCISE_SESSIONS = "exercise_sessions";
    public static final String JSON_KEY_SPORT_SESSION_UUID = "uuid";
    public static final String JSON_KEY_SPORT_SESSION_EXERCISE_TYPE = "exercise_type";
    public static final String JSON_KEY_SPORT_SESSION_CALORIES = "calories";
    public static final String JSON_KEY_SPORT_SESSION_START_TIME = "start_time";
    public static final String JSON_KEY_SPORT_SESSION_END_TIME = "end_time";
    public static final String JSON_KEY_SPORT_SESSION_DURATION = "duration";
    public static final String JSON_KEY_SPORT_SESSION_START_LOCATION = "start_location";
    public static final String JSON_KEY_SPORT_SESSION_END_LOCATION = "end_location";
    public static final String JSON_KEY_SPORT_SESSION_GPS_DATA = "gps_data";
    public static final String JSON_KEY_SPORT_SESSION_MINUTES_DATA = "minutes_data";
    public static final String JSON_KEY_SPORT_SESSION_RAW_DATA = "raw_data";
    public static final String JSON_KEY_SPORT_SESSION_CC_DISTANCE = "cc_distance";
    public static final String JSON_KEY_SPORT_SESSION_CC_SPEED = "cc_speed";
    public static final String JSON_KEY_SPORT_SESSION_CC_MAX_SPEED = "cc_max_speed";
    public static final String JSON_KEY_SPORT_SESSION_CC_PACE = "cc_pace";
    public static final String JSON_KEY_SPORT_SESSION_CC_CLIMB = "cc_climb";
    public static final String JSON_KEY_SPORT_SESSION_CC_DECEND = "cc_decend";
    public static final String JSON_KEY_SPORT_SESSION_JR_JUMPS = "jr_jumps";
    public static final String JSON_KEY_SPORT_SESSION_JR_TARGET_JUMPS = "jr_target_jumps";
    public static final String JSON_KEY_SPORT_SESSION_JR_TARGET_CALORIES = "jr_target_calories";
    public static final String JSON_KEY_SPORT_SESSION_JR_TARGET_PERIOD = "jr_target_period";
    public static final String JSON_KEY_SPORT_SESSION_DELETED = "deleted";
    public static final String JSON_KEY_SPORT_SESSION_UPDATED_AT = "updated_at";

    public static final String JSON_KEY_LAST_CHECKING_DATE = "last_checking_date";
    public static final String JSON_KEY_STARTING_DATE = "starting_date";
    public static final String JSON_KEY_LAST_SERVER_DONWLOAD_DATE = "last_downloaded_date";
    public static final String FILENAME_PREFIX = "Fitband_";

    public static final String JSON_KEY_SERVER_UPDATE_TIME = "updated_at";
    public static final String JSON_KEY_CREATE_AT = "created_at";
    public static final String JSON_KEY_DOLLAR = "dollar";

    public static final String SESSION_ID = "sessionId";
    public static final String JSON_KEY_AWARD = "award";
    public static final String JSON_KEY_TOKEN = "token";
    public static final String JSON_KEY_USERNAME = "username";
    public static final String JSON_KEY_EMAIL = "email";

    /**
     * Two different keys carry a registration id: "regid" here and "gcm_regid" in
     * JSON_KEY_GCM_REGID, so the one written must be the one the receiving endpoint reads.
     */
    public static final String JSON_KEY_GCM_ID = "regid";
    public static final String JSON_KEY_DEVICE_ID = "device_uuid";

    public static final String JSON_KEY_GCM_REGID = "gcm_regid";
    public static final String JSON_KEY_APP_ID_FOR_GCM = "app_id";
    public static final String JSON_KEY_POINT = "points";
    public static final String JSON_KEY_LOCATIONS = "locations";
    public static final String JSON_KEY_RADIUS = "radius";
    public static final String JSON_KEY_HERO_COMPLETED_LEVELS = "completed_levels";
    public static final String JSON_KEY_HERO_LEVEL = "level";
    public static final String JSON_KEY_HERO_LEVEL_COMPLETED_DATE = "completed_date";
    public static final String JSON_KEY_HERO_GAME_HISTROY_LEVEL_CHANGE = "level_change";
    public static final String JSON_KEY_HERO_HISTORIES = "hero_game_histories";
    public static final String JSON_KEY_HERO_GAEM_IS_STARTED = "is_started";
    public static final String JSON_KEY_IS_INIT = "is_init";
    public static final String JSON_KEY_HISTORY_CURRENT_LEVEL = "current_level";
    public static final String JSON_KEY_HEADINGS_EN = "headings_en";
    public static final String JSON_KEY_HEADINGS_ZH = "headings_zh";
    public static final String JSON_KEY_GAME_OBJECTS = "game_objects";
    public static final String JSON_KEY_THUMBNAIL_URL = "thumbnail_url";
    public static final String JSON_KEY_CURRENT_TRAINNING_LEVEL = "current_training_level";


    /**
     * "challenge_id" here equals JSON_KEY_FRIEND_CHALLENGE_ID, while JSON_KEY_FRIEND_CHALLENGE
     * uses "challenge" and FRIEND_CHALLENGE uses "friend_challenge".
     */
    public static final String JSON_KEY_CHALLENGES = "challenges";
    public static final String JSON_KEY_CHALLENGE_ID = "challenge_id";
    public static final String JSON_KEY_CHALLENGE_NAME = "name";
    public static final String JSON_KEY_CHALLENGE_START = "start_date";
    public static final String JSON_KEY_CHALLENGE_END = "end_date";
    public static final String JSON_KEY_CHALLENGE_STATUS = "status";
    public static final String JSON_KEY_CHALLENGE_TYPE = "type";
    public static final String JSON_KEY_CHALLENGE_CREATED_BY = "created_by";
    public static final String JSON_KEY_CHALLENGE_DETAILS = "challenge_details";
    public static final String JSON_KEY_CHALLENGE_TARGET_LIGHT = "target_value_light";
    public static final String JSON_KEY_CHALLENGE_TARGET_MEDIUM = "target_value_medium";
    public static final String JSON_KEY_CHALLENGE_TARGET_HIGH = "target_value_high";


    public static final String JSON_KEY_CHALLENGE_USER_DETAILS = "user_challenge_detail";

    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_ID = "user_id";
    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_NAME = "user_name";
    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_HIGH_INTEN_HOUR = "high_intensity_hour";
    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_MEDIUM_INTEN_HOUR = "medium_intensity_hour";
    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_LOW_INTEN_HOUR = "low_intensity_hour";
    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_DISTANCE = "distance";
    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_STEPS = "steps";
    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_RANK = "rank";
    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_PERCENT = "percentage";
    public static final String JSON_KEY_CHALLENGE_USER_DETAILS_PHOTO = "user_photo_path";
    public static final String JSON_KEY_RANKINGS = "rankings";

    public static final String TIMEZONE_CHANGE = "TIMEZONE_CHANGE";

    /**
     * TARGET_REQUEST_CODE (100) and the result codes 101–103 differ from each other and from
     * Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so a returned code can be told apart from
     * the standard ones.
     */
    public static final int JUMP_RESULT_CODE = 102;
    public static final int TIME_RESULT_CODE = 101;
    public static final int KCAL_RESULT_CODE = 103;
    public static final int TARGET_REQUEST_CODE = 100;

    public static final String EXERCISE_TYPE = "exercise_type";

    public static final String FRIEND_CHALLENGE = "friend_challenge";

    public static final String JSON_KEY_FRIEND_CHALLENGE = "challenge";
    public static final String JSON_KEY_FRIEND_CHALLENGE_ID = "challenge_id";
    public static final String JSON_KEY_FRIEND_USER_ID = "user_id";
    /**
     * The two extras use different strings, "accept_friend_challenge_id" and "Challenge_detail_id"
     * with a capital C; Bundle keys are case-sensitive, so an id put under one is not found under
     * the other.
     */
    public static final String EXTRA_FRIEND_CHALLENGE_ID = "accept_friend_challenge_id";
    public static final String EXTRA_DETAIL_FRIEND_CHALLENGE_ID = "Challenge_detail_id";

    public static final String EXTRA_RESET_PASS_TOKEN = "reset_pass_token";
    /**
     * A full literal that repeats the PROJECT_ROOT_URL prefix instead of concatenating it, so a
     * change to the root has to be made here as well.
     */
    public static final String INVITE_FRIEND_ROOT_URL = "https://api.fitband.example/app/redirect/friends-challenge/";

    public static final String HISTORY_LIST_STATUS = "HISTORY_LIST_STATUS";
    /**
     * Filters are numbered 0 to 16 without gaps but not in declaration order: JOGGING_ONLY is 0,
     * BICYCLE_ONLY 1, ROPE_ONLY 2 and ALL 3, with the single-type filters continuing from 4. A new
     * filter takes 17; reusing a number would make two filters the same.
     */
    public static final int LIST_STATUS_BICYCLE_ONLY = 1;
    public static final int LIST_STATUS_JOGGING_ONLY = 0;
    public static final int LIST_STATUS_ROPE_ONLY = 2;
    public static final int LIST_STATUS_ALL = 3;
    public static final int LIST_STATUS_HEART_RATE_ONLY = 4;
    public static final int LIST_STATUS_YOGA_ONLY = 5;
    public static final int LIST_STATUS_BALL_GAMES_ONLY = 6;
    public static final int LIST_STATUS_GYMNASIUM_ONLY = 7;
    public static final int LIST_STATUS_RUNNING_ONLY = 8;
    public static final int LIST_STATUS_TENNIS_ONLY = 9;
    public static final int LIST_STATUS_HIKING_ONLY = 10;
    public static final int LIST_STATUS_FOOTBALL_ONLY = 11;
    public static final int LIST_STATUS_DANCE_ONLY = 12;
    public static final int LIST_STATUS_BREATH_ONLY = 13;
    public static final int LIST_STATUS_BASKETBALL_ONLY = 14;
    public static final int LIST_STATUS_BADMINTON_ONLY = 15;
    public static final int LIST_STATUS_TABLE_TENNIS_ONLY = 16;

    /**
     * The public DCIM directory plus "/Camera/", resolved once at class initialisation like
     * ARCHON_BASE_FOLDER; it ends in '/', so a file name can be appended directly.
     */
    public static final String PATH_STORAGE_CAMERA = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM) + "/Camera/";


    public static final String AA01_1MB_PREFIX = "AA010";


    /**
     * 0x010000 is 65536 in decimal, well apart from the other request and result codes in this
     * class.
     */
    public final static int ENABLE_SENDING_LOGS_CODE = 0x010000;

    /**
     * Scaling MAX_HEARTRATE by the factors below gives 220 × 0.90 = 198, 220 × 0.80 = 176, 220 ×
     * 0.70 = 154 and 220 × 0.60 = 132; the factors are floats, so such products are computed in
     * float arithmetic.
     */
    public static final int MAX_HEARTRATE = 220;
    public static final float HR_PEAK_ZONE_FACTOR = 0.90f;
    public static final float HR_ANAEROBIC_ZONE_FACTOR = 0.80f;
    public static final float HR_CARDIO_ZONE_FACTOR = 0.70f;
    public static final float HR_FAT_BURN_ZONE_FACTOR = 0.60f;

    /**
     * One colour for each zone except Invalid, parsed once at class initialisation like the rope
     * colours.
     */
    public static final int HR_PEAK_ZONE_COLOR = Color.parseColor("#53ECE7");
    public static final int HR_ANAERABIC_ZONE_COLOR = Color.parseColor("#00C800");
    public static final int HR_CARDIO_ZONE_COLOR = Color.parseColor("#A5FE00");
    public static final int HR_FAT_BURN_ZONE_COLOR = Color.parseColor("#FF9603");
    public static final int HR_OUT_OF_ZONE_COLOR = Color.parseColor("#FD0B88");


    /**
     * AWARD_TARGET_EFFECTIVE_DAY_STEPS (500) is one sixteenth of AWARD_TARGET_STEPS (8000);
     * AWARD_TARGET_MVPA (60) is a separate target.
     */
    public static final int AWARD_TARGET_STEPS = 8000;
    public static final int AWARD_TARGET_EFFECTIVE_DAY_STEPS = 500;
    public static final int AWARD_TARGET_MVPA = 60;

    /**
     * Special award ids run from 1 to 4 with no 0, so an int field left at 0 matches none of them;
     * a new award would take 5.
     */
    public static final int SPECIAL_AWARD_CNY_2023 = 1;
    public static final int SPECIAL_AWARD_EASTER_2023 = 2;
    public static final int SPECIAL_AWARD_FINAL_2023 = 3;
    public static final int SPECIAL_AWARD_CONSOLATION_2023 = 4;
}
