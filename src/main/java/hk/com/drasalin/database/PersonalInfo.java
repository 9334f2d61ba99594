/*
 * Stores the user's profile and device settings as one ActiveAndroid row in the personal_info
 * table, along with health figures derived from it. getPersonInfo reads that row. If the table is
 * empty it builds and saves a row of defaults through newPersonInfo, and it backfills step and
 * sleep-window columns through addRowsIfNeed. Heart-rate zones come from age through
 * getMaxHeartrate and are kept in fields that are not columns; they are recomputed whenever one
 * reads as zero. Calorie, VO2 and BMI-bound helpers combine birthday, gender and weight with a
 * weekly heart-rate summary or bundled JSON tables. The update methods change one group of fields
 * and persist it, and PuppetPersonalInfo carries a subset of the columns as a plain object.
 */
package hk.com.drasalin.database;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.RawRes;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import hk.com.drasalin.R;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "personal_info")
public class PersonalInfo extends Model {

    public static final String DEFAULT_AUTO_SLEEP_START_TIME = "23:00";
    public static final String DEFAULT_AUTO_SLEEP_END_TIME = "07:00";

    public static final int DEFAULT_TARGET_STEPS = 10000;
    public static final String DEFAULT_SEDENTARY_START_TIME = "07:00";            //Default Sedentary start time
    public static final String DEFAULT_SEDENTARY_END_TIME = "23:00";              //Default Sedentary end time
    public static final int DEFAULT_SEDENTARY_DAYS = 0;                           //Default Sedentary days
    public static final int DEFAULT_SEDENTARY_REMINDER_FREQUENCY = 60;            //Default frequency of sedentary reminder
    public static final int DEFAULT_SEDENTARY_REMINDER_STEPS = 100;               //Default threshold of steps within a sedentary reminder period
    public static final int DEFAULT_BPM_FREQUENCY = 30;                           //Default bpm frequency
    public static final int DEFAULT_BPM_DAYS = 127;                               //Default bpm measurement days
    public static final String DEFAULT_BPM_MEASUREMENT_START_TIME = "08:00";      //Default bpm measurement start time is 8 A.M
    public static final String DEFAULT_BPM_MEASUREMENT_END_TIME = "22:00";        //Default bpm measurement end time is 10 P.M
    public static final int DEFAULT_SPO2_DAYS = 127;                              //Default spo2 measurement days
    public static final String DEFAULT_SPO2_START_TIME = "00:00";                 //Default spo2 measurement start time
    public static final String DEFAULT_SPO2_END_TIME = "23:59";                   //Default spo2 measurement end time
    public static final int DEFAULT_SPO2_FREQUENCY = 240;                         //Default spo2 frequency
    public static final int DEFAULT_HRV_DAYS = 127;                               //Default hrv measurement days
    public static final String DEFAULT_HRV_START_TIME = "00:00";                  //Default hrv measurement start time
    public static final String DEFAULT_HRV_END_TIME = "23:59";                    //Default hrv measurement end time
    public static final int DEFAULT_HRV_FREQUENCY = 240;                          //Default hrv frequency
    public static final int DEFAULT_HR_ALARM_HI = 100;                            //Default Heart Rate Alarm High is 100 beats per min
    public static final int DEFAULT_HR_ALARM_LO = 50;                             //Default Heart Rate Alarm Low is 50 beats per min
    public static final boolean DEFAULT_HR_ALARM = false;                         //Default Heart Rate Alarm is disable
    public static final int DEFAULT_SCREEN_TIMEOUT = 5;                           //Default Screen Timeout
    public static final int DEFAULT_SLEEPING_GOAL = 480;                          //Default Sleeping Goal
    public static final int DEFAULT_BRIGHTNESS = 43;                              //Default Brightness
    /**
     * Brightness levels run from MIN_BRIGHTNESS 27 up to this cap of 60, and DEFAULT_BRIGHTNESS
     * equals MEDIUM_HIGH_BRIGHTNESS at 43.
     */
    public static final int MAX_BRIGHTNESS = 60;                                  //Max Brightness
    public static final int MAX_SCREEN_TIMEOUT = 20;                              //Max Screen Timeout
    public static final int HIGH_BRIGHTNESS = 52;                                 //High Brightness
    public static final int MEDIUM_HIGH_BRIGHTNESS = 43;                          //Medium High Brightness
    public static final int MEDIUM_BRIGHTNESS = 38;                               //Medium Brightness
    public static final int LOW_BRIGHTNESS = 33;                                  //Low Brightness
    public static final int MIN_BRIGHTNESS = 27;                                  //Min Brightness
    public static final int DEFAULT_TRACK_DISTANCE = 400;                         //Default Track Distance
    public static final int MIN_SCREEN_TIMEOUT = 1;
    public static final int PERSON_INFO_NOT_INIT = 0;
    public static final int PERSON_INFO_IS_INIT = 1;
    public static final int PERSONAL_INFO_IS_NOT_SKIPPED_BLE = 0;
    public static final int PERSONAL_INFO_IS_SKIPPED_BLE = 1;
    public static final int DEFAULT_HEIGHT = 170;                         //Default height
    public static final int DEFAULT_WEIGHT = 60;                          //Default weight
    public static final int DEFAULT_CLOCK_SETTINGS = 10;                  // Default Clock Settings
    public static final int DEFAULT_NOTIFICATION_SETTINGS = 15359;        // Default Notification Settings - 15359

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    public static final int PHYSICAL_LOW = 0;
    public static final int PHYSICAL_MEDIUM = 1;
    public static final int PHYSICAL_HIGH = 2;

    public static final int SCHOOL_NORMAL = 1;
    public static final int SCHOOL_SPECIAL = 2;

    public static final int MAP_AUTO_DETECTION = 0;
    public static final int MAP_USE_GOOGLE = 1;
    public static final int MAP_USE_GAODE = 2;

    public static final int CHARACTER_DEFAULT = 0;
    public static final int CHARACTER_HORSE = 1;
    public static final int CHARACTER_HUA = 2;
    public static final int CHARACTER_SWORD = 3;
    public static final int CHARACTER_SHADOW = 4;
    public static final int CHARACTER_BEKE = 5;
    public static final int CHARACTER_MACY = 6;
    public static final int CHARACTER_DAD = 7;
    public static final int CHARACTER_GIRL = 8;
    public static final int CHARACTER_MOM = 9;
    public static final int CHARACTER_BOY = 10;


    /**
     * These IntDef annotations have SOURCE retention, so they only let lint check int arguments
     * and vanish from the compiled class; the int fields they describe are not annotated with them
     * here.
     */
    @IntDef({GENDER_MALE, GENDER_FEMALE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface gender {
    }

    @IntDef({PHYSICAL_LOW, PHYSICAL_MEDIUM, PHYSICAL_HIGH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface physicalType {
    }

    @IntDef({SCHOOL_NORMAL, SCHOOL_SPECIAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SchoolType {
    }

    @IntDef({MAP_AUTO_DETECTION, MAP_USE_GOOGLE, MAP_USE_GAODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MapChoice {
    }

    @IntDef({PERSON_INFO_IS_INIT, PERSON_INFO_NOT_INIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface initStatus {
    }

    /**
     * Written as yyyy-MM-dd, which getBmiBound parses with Joda LocalDate and the age helpers read
     * through DateUtil.toBirthdayDate, so a stored birthday must keep this shape.
     */
    private static final String DEFAULT_BIRTHDAY = "1970-01-01";
    private static final String TAG = "PersonalInfo";
    JSONObject bmiFemale = null;
    JSONObject bmiMale = null;

    /**
     * With CASCADE, deleting the referenced User row removes this row as well; the index speeds
     * lookups by user.
     */
    @Column(index = true, name = "user_info", onDelete = Column.ForeignKeyAction.CASCADE)
    public User user;

    @Column(name = "active_device_id")
    public String activeDeviceId;

    @Column(name = "has_profile_photo")
    public String profilePhoto;

    @Column(name = "enable_notif")
    public boolean enableNotif;

    @Column(name = "do_not_disturb")
    public boolean doNotDisturb;

    @Column(name = "dollar")
    public int dollar;

    @Column(name = "points")
    public int points;

    @Column(name = "gender")
    public int gender;

    @Column(name = "birthday")
    public String birthday;

    @Column(name = "height")
    public int height;

    @Column(name = "weight")
    public int weight;

    @Column(name = "physical_type")
    public int physicalType;

    @Column(name = "school_type")
    public int schoolType;

    @Column(name = "sleeping_goal")
    public int sleepingGoal;

    @Column(name = "character_type")
    public int characterType;

    @Column(name = "app_update_time")
    public Date appUpdateTime;

    @Column(name = "isInit")
    public int isInit;

    @Column(index = true, name = "sync_state")
    public int syncState;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "theme_type")
    public int themeType;

    public int fatBurnZone = 0;

    public int cardioZone = 0;

    public int peakZone = 0;

    @Column(name = "target_mvpa")
    public int targetMvpa;

    /**
     * Field initialisers give defaults to instances built by the ORM as well as by newPersonInfo;
     * a loaded row then overwrites them with the stored column values.
     */
    @Column(name = "notification_settings")
    public int notificationSettings = PersonalInfo.DEFAULT_NOTIFICATION_SETTINGS;

    @Column(name = "clock_settings")
    public int clockSettings = PersonalInfo.DEFAULT_CLOCK_SETTINGS;

    @Column(name = "bpm_frequency")
    public int bpmFrequency = PersonalInfo.DEFAULT_BPM_FREQUENCY;

    @Column(name = "hr_alarm")
    public boolean hrAlarm = PersonalInfo.DEFAULT_HR_ALARM;

    @Column(name = "hr_alarm_hi")
    public int hrAlarmHi = PersonalInfo.DEFAULT_HR_ALARM_HI;

    @Column(name = "hr_alarm_lo")
    public int hrAlarmLo = PersonalInfo.DEFAULT_HR_ALARM_LO;

    @Column(name = "auto_sleep_start_time")
    public String autoSleepStartTime = PersonalInfo.DEFAULT_AUTO_SLEEP_START_TIME;

    @Column(name = "auto_sleep_end_time")
    public String autoSleepEndTime = PersonalInfo.DEFAULT_AUTO_SLEEP_END_TIME;

    @Column(name = "target_steps")
    public int targetSteps;

    @Column(name = "wheel_size")
    public int wheelSize = 2000;

    @Column(name = "bike_weight")
    public int bikeWeight = 11;

    @Column(name = "sedentary_reminder_start_time")
    public String sedentaryReminderStartTime = PersonalInfo.DEFAULT_SEDENTARY_START_TIME;

    @Column(name = "sedentary_reminder_end_time")
    public String sedentaryReminderEndTime = PersonalInfo.DEFAULT_SEDENTARY_END_TIME;

    @Column(name = "sedentary_reminder_days")
    public int sedentaryReminderDays = PersonalInfo.DEFAULT_SEDENTARY_DAYS;

    @Column(name = "bpm_start_time")
    public String bpmStartTime = PersonalInfo.DEFAULT_BPM_MEASUREMENT_START_TIME;

    @Column(name = "bpm_end_time")
    public String bpmEndTime = PersonalInfo.DEFAULT_BPM_MEASUREMENT_END_TIME;

    @Column(name = "bpm_days")
    public int bpmDays = PersonalInfo.DEFAULT_BPM_DAYS;

    @Column(name = "spo2_start_time")
    public String spo2StartTime = PersonalInfo.DEFAULT_SPO2_START_TIME;

    @Column(name = "spo2_end_time")
    public String spo2EndTime = PersonalInfo.DEFAULT_SPO2_END_TIME;

    @Column(name = "spo2_days")
    public int spo2Days = PersonalInfo.DEFAULT_SPO2_DAYS;

    @Column(name = "spo2_frequency")
    public int spo2Frequency = PersonalInfo.DEFAULT_SPO2_FREQUENCY;

    @Column(name = "hrv_start_time")
    public String hrvStartTime = PersonalInfo.DEFAULT_HRV_START_TIME;

    @Column(name = "hrv_end_time")
    public String hrvEndTime = PersonalInfo.DEFAULT_HRV_END_TIME;

    @Column(name = "hrv_days")
    public int hrvDays = PersonalInfo.DEFAULT_HRV_DAYS;

    @Column(name = "hrv_frequency")
    public int hrvFrequency = PersonalInfo.DEFAULT_HRV_FREQUENCY;

    @Column(name = "brightness")
    public int brightness = PersonalInfo.DEFAULT_BRIGHTNESS;

    @Column(name = "screen_time_out")
    public int screenTimeout = PersonalInfo.DEFAULT_SCREEN_TIMEOUT;

    /**
     * Holds the on/off state for sedentary reminders, while sedentaryReminderDays and the start
     * and end times are stored separately by updateSedentaryReminder.
     */
    @Column(name = "sedentary_reminder")
    public boolean sedentaryReminder;

    @Column(name = "wheelchair")
    public boolean wheelchair = false;

    @Column(name = "track_distance")
    public int trackDistance = PersonalInfo.DEFAULT_TRACK_DISTANCE;

    @Column(name = "is_skipped_ble")
    public int isSkippedBLE;

    /**
     * One of the MAP_* constants, shown to the user through getMapChoiceStringRes.
     */
    @Column(name = "map_setting")
    public int mapSetting = MAP_AUTO_DETECTION;


    public void print() {
        // The dump lines are only built, nothing is written out
        new StringBuilder().append("******************").append(getClass()).append("******************");
        new StringBuilder().append("user : ").append(user);
        new StringBuilder().append("activeDeviceId : ").append(activeDeviceId);
        new StringBuilder().append("profilePhoto : ").append(profilePhoto);
        new StringBuilder().append("enableNotif : ").append(enableNotif);
        new StringBuilder().append("doNotDisturb : ").append(doNotDisturb);
        new StringBuilder().append("dollar : ").append(dollar);
        new StringBuilder().append("points : ").append(points);
        new StringBuilder().append("gender : ").append(gender);
        new StringBuilder().append("birthday : ").append(birthday);
        new StringBuilder().append("height : ").append(height);
        new StringBuilder().append("weight : ").append(weight);
        new StringBuilder().append("physicalType : ").append(physicalType);
        new StringBuilder().append("sleepingGoal : ").append(sleepingGoal);
        new StringBuilder().append("characterType : ").append(characterType);
        new StringBuilder().append("appUpdateTime : ").append(appUpdateTime);
        new StringBuilder().append("isInit : ").append(isInit);
        new StringBuilder().append("syncState : ").append(syncState);
        new StringBuilder().append("themeType : ").append(themeType);
        new StringBuilder().append("notificationSettings : ").append(notificationSettings);
        new StringBuilder().append("autoSleepStartTime : ").append(autoSleepStartTime);
        new StringBuilder().append("autoSleepEndTime : ").append(autoSleepEndTime);
        new StringBuilder().append("targetSteps : ").append(targetSteps);
        new StringBuilder().append("isSkippedBLE : ").append(isSkippedBLE);
        new StringBuilder().append("createdAt : ").append(createdAt);
        new StringBuilder().append("updatedAt : ").append(updatedAt);
        new StringBuilder().append("targetSteps : ").append(targetSteps);
        new StringBuilder().append("mapSetting: ").append(mapSetting);
        new StringBuilder().append("******************").append(getClass()).append("******************");
    }

    @Override
    public String toString() {
        // Lists identity and profile fields plus a few settings; the bpm, spo2, hrv, brightness
        // and other device settings are left out of the string.
        return "PersonalInfo{" +
                "user=" + user +
                ", activeDeviceId='" + activeDeviceId + '\'' +
                ", profilePhoto='" + profilePhoto + '\'' +
                ", enableNotif=" + enableNotif +
                ", doNotDisturb=" + doNotDisturb +
                ", dollar=" + dollar +
                ", points=" + points +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", physicalType=" + physicalType +
                ", sleepingGoal=" + sleepingGoal +
                ", characterType=" + characterType +
                ", appUpdateTime=" + appUpdateTime +
                ", isInit=" + isInit +
                ", syncState=" + syncState +
                ", updatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                ", themeType=" + themeType +
                ", notificationSettings=" + notificationSettings +
                ", autoSleepStartTime='" + autoSleepStartTime + '\'' +
                ", autoSleepEndTime='" + autoSleepEndTime + '\'' +
                ", targetSteps=" + targetSteps +
                ", isSkippedBLE=" + isSkippedBLE +
                ", mapSetting=" + mapSetting +
                ", wheelchair=" + wheelchair +
                '}';
    }

    /**
     * Removes every row; the next getPersonInfo call then finds none and creates a fresh default
     * row.
     */
    public static void deleteAll() {
        new Delete().from(PersonalInfo.class).execute();

    }

    /**
     * Builds the default profile and saves it immediately, so calling this inserts a new row each
     * time; getPersonInfo only calls it when the table is empty.
     */
    public static PersonalInfo newPersonInfo() {

        // create new one
        PersonalInfo personalInfo = new PersonalInfo();

        personalInfo.gender = GENDER_MALE;
        personalInfo.birthday = DEFAULT_BIRTHDAY;
        // Must follow the birthday assignment, because the zones come from the age computed from
        // birthday; with the 1970-01-01 default the age is large, so max heart rate tends toward
        // the floor of 100.
        personalInfo.calculateHeartrateZones();
        personalInfo.height = DEFAULT_HEIGHT;
        personalInfo.weight = DEFAULT_WEIGHT;
        personalInfo.physicalType = PHYSICAL_LOW;
        // Links this row to the User returned by User.getUser().
        personalInfo.user = User.getUser();
        personalInfo.dollar = 0;
        personalInfo.points = 0;
        personalInfo.characterType = CHARACTER_DEFAULT;
        personalInfo.themeType = 0;
        personalInfo.doNotDisturb = false;
        personalInfo.enableNotif = true;
        personalInfo.syncState = 0;
        personalInfo.sleepingGoal = DEFAULT_SLEEPING_GOAL;
        personalInfo.isInit = PERSON_INFO_NOT_INIT;
        personalInfo.updatedAt = new Date();
        personalInfo.createdAt = new Date();
        personalInfo.activeDeviceId = null;
        // The epoch date (Date(0)) rather than now, so appUpdateTime starts earlier than any real
        // update time.
        personalInfo.appUpdateTime = new Date(0);
        personalInfo.notificationSettings = DEFAULT_NOTIFICATION_SETTINGS;
        personalInfo.clockSettings = DEFAULT_CLOCK_SETTINGS;
        personalInfo.bpmFrequency = DEFAULT_BPM_FREQUENCY;
        personalInfo.spo2Frequency = DEFAULT_SPO2_FREQUENCY;
        personalInfo.hrvFrequency = DEFAULT_HRV_FREQUENCY;
        personalInfo.hrAlarm = DEFAULT_HR_ALARM;
        personalInfo.hrAlarmHi = DEFAULT_HR_ALARM_HI;
        personalInfo.hrAlarmLo = DEFAULT_HR_ALARM_LO;
        personalInfo.autoSleepEndTime = DEFAULT_AUTO_SLEEP_END_TIME;
        personalInfo.autoSleepStartTime = DEFAULT_AUTO_SLEEP_START_TIME;
        personalInfo.targetSteps = DEFAULT_TARGET_STEPS;
        personalInfo.isSkippedBLE = PERSONAL_INFO_IS_NOT_SKIPPED_BLE;
        personalInfo.mapSetting = MAP_AUTO_DETECTION;
        personalInfo.sedentaryReminderDays = DEFAULT_SEDENTARY_DAYS;
        personalInfo.bpmDays = DEFAULT_BPM_DAYS;
        personalInfo.spo2Days = DEFAULT_SPO2_DAYS;
        personalInfo.hrvDays = DEFAULT_HRV_DAYS;
        personalInfo.sedentaryReminderStartTime = DEFAULT_SEDENTARY_START_TIME;
        personalInfo.sedentaryReminderEndTime = DEFAULT_SEDENTARY_END_TIME;
        personalInfo.bpmStartTime = DEFAULT_BPM_MEASUREMENT_START_TIME;
        personalInfo.bpmEndTime = DEFAULT_BPM_MEASUREMENT_END_TIME;
        personalInfo.spo2StartTime = DEFAULT_SPO2_START_TIME;
        personalInfo.spo2EndTime = DEFAULT_SPO2_END_TIME;
        personalInfo.hrvStartTime = DEFAULT_HRV_START_TIME;
        personalInfo.hrvEndTime = DEFAULT_HRV_END_TIME;
        personalInfo.brightness = DEFAULT_BRIGHTNESS;
        personalInfo.screenTimeout = DEFAULT_SCREEN_TIMEOUT;
        personalInfo.sedentaryReminder = false;
        personalInfo.wheelchair = false;
        personalInfo.trackDistance = DEFAULT_TRACK_DISTANCE;
        personalInfo.save();

        return personalInfo;
    }

    /**
     * Returns the single profile row (executeSingle takes the first match). An empty table makes
     * this create and save the defaults, so callers never get null. Each call then runs
     * addRowsIfNeed, which may write to the database.
     */
    public static PersonalInfo getPersonInfo() {
        PersonalInfo personalInfo = new Select().from(PersonalInfo.class).executeSingle();
        if (personalInfo == null) {
            personalInfo = PersonalInfo.newPersonInfo();
        }


        if (personalInfo != null) {
            addRowsIfNeed(personalInfo);
        }

        return personalInfo;

    }

    /**
     * Maps a MAP_* value to its label; MAP_USE_GOOGLE and any unrecognised value both fall to the
     * default case and get the Google label.
     */
    public static int getMapChoiceStringRes(int mapChoice) {
        switch (mapChoice) {
            case MAP_AUTO_DETECTION:
                return R.string.map_choice_automatic;
            case MAP_USE_GAODE:
                return R.string.map_choice_gaode;
            default:
                return R.string.map_choice_google;
        }
    }

    /**
     * Counts as having a device only when activeDeviceId is non-null and not the literal text
     * "null", so both forms count as no device. Because it goes through getPersonInfo, it can
     * create the row.
     */
    public static boolean hasActiveDevice () {
        PersonalInfo personalInfo = getPersonInfo();
        if (personalInfo.activeDeviceId != null && personalInfo.activeDeviceId.equals("null") == false) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when isInit equals PERSON_INFO_IS_INIT (1); a fresh row starts at
     * PERSON_INFO_NOT_INIT.
     */
    public static boolean hasInit () {
        return getPersonInfo().isInit == PERSON_INFO_IS_INIT;
    }

    /**
     * Backfills columns that read as 0, null or empty in an existing row, such as a row created
     * before these columns held values. It saves only when at least one field changed, so an
     * already complete row causes no write.
     */
    private static void addRowsIfNeed(PersonalInfo personalInfo) {
        boolean saveFlag = false;
        if (personalInfo.targetSteps == 0){
            personalInfo.targetSteps = DEFAULT_TARGET_STEPS;
            saveFlag = true;
        }

        if (personalInfo.autoSleepEndTime == null || personalInfo.autoSleepEndTime.equals("")) {

            personalInfo.autoSleepEndTime = DEFAULT_AUTO_SLEEP_END_TIME;
            saveFlag = true;
        }

        if (personalInfo.autoSleepStartTime == null || personalInfo.autoSleepStartTime.equals("")) {
            personalInfo.autoSleepStartTime = DEFAULT_AUTO_SLEEP_START_TIME;
            saveFlag = true;
        }

        if (saveFlag == true) {
            personalInfo.save();
        }

    }

    /**
     * Uses the common 220-minus-age estimate, with the age at targetTime computed by Util.getAge
     * from the stored birthday. An age of 40 gives 180, while an age of 130 gives 90, which the
     * floor raises to 100.
     */
    public int getMaxHeartrate(Date targetTime) {
        int age = Util.getAge(DateUtil.toBirthdayDate(this.birthday), targetTime);

        // Max heart rate never falls below 100
        return Math.max(100, 220 - age);
    }

    /**
     * Sets all four thresholds as fixed fractions of today's max heart rate, truncated by the int
     * cast. For maxHr 180: fat burn 108 (60%), cardio 126 (70%), anaerobic 144 (80%), peak 162
     * (90%).
     */
    public void calculateHeartrateZones() {
        Date today = Calendar.getInstance().getTime();

        float maxHr = getMaxHeartrate(today);
        fatBurnZone = (int) (maxHr * 0.6f);
        cardioZone = (int) (maxHr * 0.7f);
        peakZone = (int) (maxHr * 0.9f);
        anaerobicZone = (int) (maxHr * 0.8f);
    }

    /**
     * Estimates VO2 max as (220 - age) divided by the average heart rate from the weekly summary
     * for the date seven days back, times 15.3; with no summary it uses a resting value of 65. At
     * age 40 with no summary: 180 / 65 * 15.3 ≈ 42.4.
     */
    private float getVO2Max(int age) {
        Date today = Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        Date date = calendar.getTime();

        HeartrateSummary heartrateSummary = HeartrateSummary.getWeeklySummary(date);
        return (220 - age) / (heartrateSummary != null ? heartrateSummary.heartrateAverage : 65.0f) * 15.3f;
    }

    /**
     * Applies separate linear formulas for male and female, built from heart rate, VO2 max, weight
     * and age. Dividing by 4.184 turns kilojoules into kilocalories per minute, and multiplying by
     * 60 * (seconds / 3600) turns that into minutes of activity. Male, average 130, VO2 42.4,
     * weight 60, age 40: about 38.2 / 4.184 ≈ 9.14 kcal per minute, so 600 seconds gives about 91
     * kcal. Negative results clamp to 0, and a gender other than the two constants returns 0.
     */
    public float getCalorieByHeartrate(int heartAverage, float durationInSeconds) {
        int age = Util.getAge(DateUtil.toBirthdayDate(this.birthday), new Date());
        float vo2Max = getVO2Max(age);
        switch (gender){
            case GENDER_MALE: {
                float caloriePerMinInKcal = (float) ((-95.7735f + 0.634f*heartAverage + 0.404f*vo2Max + 0.394f*weight + 0.271f*age)/4.184);
                float calorie = caloriePerMinInKcal * 60 * (durationInSeconds / 3600);
                return calorie <= 0 ? 0 : calorie;
            }
            case GENDER_FEMALE: {
                float caloriePerMinInKcal = (float) ((-59.3954f + 0.45f*heartAverage + 0.38f*vo2Max + 0.103f*weight + 0.274f*age)/4.184);
                float calorie = caloriePerMinInKcal * 60 * (durationInSeconds / 3600);
                return calorie <= 0 ? 0 : calorie;
            }
            default:
                return 0;
        }
    }

    /**
     * Declared apart from the other thresholds, but filled by calculateHeartrateZones together
     * with them; zero means not yet computed.
     */
    public int anaerobicZone = 0;

    // Zones: 0 resting, 1 fat burn, 2 cardio, 4 anaerobic, 3 peak
    public int getActivityZone(int heartrate) {
        // Unlike the single-zone getters, this also checks anaerobicZone, so a missing anaerobic
        // threshold alone triggers a recompute.
        if (fatBurnZone == 0 || cardioZone == 0 || peakZone == 0 || anaerobicZone == 0) {
            calculateHeartrateZones();
        }

        // Tests from the highest threshold down, so a heart rate lands in the highest band it
        // reaches. With zones 108/126/144/162, a rate of 150 passes 144 but not 162 and returns 4,
        // while 100 returns 0.
        if (heartrate >= peakZone) {
            return 3;
        } else if (heartrate >= anaerobicZone) {
            return 4;
        } else if (heartrate >= cardioZone) {
            return 2;
        } else if (heartrate >= fatBurnZone) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Picks a default moderate-to-vigorous activity target. School users get 30 for SCHOOL_SPECIAL
     * and 60 for any other schoolType; other users get 30 from age 18 up and 60 below that, with
     * the age taken from the birthday.
     */
    public int defaultTargetMvpa() {
        if (DataManager.getDataManager().isArchonSchoolUser()) {
            if (schoolType == SCHOOL_SPECIAL) {
                return 30;
            } else {
                return 60;
            }
        } else {
            int age = Util.getAge(DateUtil.toBirthdayDate(birthday));
            if (age >= 18) {
                return 30;
            } else {
                return 60;
            }
        }
    }

    /**
     * The zone getters check only fat burn, cardio and peak before recomputing; whenever they
     * recompute, all four thresholds are refreshed together.
     */
    public int getFatBurnZone() {
        if (fatBurnZone == 0 || cardioZone == 0 || peakZone == 0) {
            calculateHeartrateZones();
        }
        return fatBurnZone;
    }

    public int getCardioZone() {
        if (fatBurnZone == 0 || cardioZone == 0 || peakZone == 0) {
            calculateHeartrateZones();
        }
        return cardioZone;
    }

    public int getPeakZone() {
        if (fatBurnZone == 0 || cardioZone == 0 || peakZone == 0) {
            calculateHeartrateZones();
        }
        return peakZone;
    }

    /**
     * Looks up age-specific BMI limits from a per-gender JSON table keyed by age in whole months,
     * each entry holding the lower and upper bound as strings. Any JSONException, such as a
     * missing key, falls back to 18.5 and 25.
     */
    public float getBmiBound(Context context, Date date, boolean isLowerBound) {
        Float upperbound = 25f;
        Float lowerbound = 18.5f;

        JSONObject jsonObject;

        // Joda parses the stored birthday as an ISO date, so it must look like DEFAULT_BIRTHDAY.
        LocalDate birthdate = new LocalDate(birthday);
        LocalDate today = new LocalDate(date.getTime());

        // Counts whole months between birthday and the given date. For example, a birthday of
        // 2010-03-15 and a date of 2020-03-20 give 120, which selects key "120".
        Months months = Months.monthsBetween(birthdate, today);
        int minMonth = months.getMonths();

        jsonObject = new JSONObject();

        try {
            if (gender == GENDER_FEMALE) {
                // Any gender other than GENDER_FEMALE, including unknown values, uses the male
                // table.
                if (bmiFemale == null) {
                    bmiFemale = new JSONObject(readRawResource(context, R.raw.bmi_f));
                }
                jsonObject = bmiFemale;
            } else {
                if (bmiMale == null) {
                    bmiMale = new JSONObject(readRawResource(context, R.raw.bmi_m));
                }
                jsonObject = bmiMale;
            }

            // Clamps the month key to the table's range, 18 to 229, so a 6-month-old reads the
            // "18" entry and an adult reads "229".
            if (minMonth < 18) minMonth = 18;
            if (minMonth > 229) minMonth = 229;

            JSONArray dataArr = jsonObject.getJSONArray(String.valueOf(minMonth));

            // Index 0 holds the lower bound and index 1 the upper bound; both are stored as text
            // and parsed here.
            lowerbound = Float.parseFloat(dataArr.getString(0));
            upperbound = Float.parseFloat(dataArr.getString(1));
            String.format("getBmiBound month: %d, upperbound: %.1f, lowerbound: %.1f", minMonth, upperbound, lowerbound);

            if (isLowerBound) {
                return lowerbound;
            } else {
                return upperbound;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isLowerBound) {
            return lowerbound;
        } else {
            return upperbound;
        }
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole resource as
     * one token; an empty resource returns "". Closing the Scanner in finally also closes the
     * underlying resource stream.
     */
    private String readRawResource(Context ctx, @RawRes int resourceId) {
        Scanner s = new Scanner(ctx.getResources().openRawResource(resourceId)).useDelimiter("\\A");
        try {
            return s.hasNext() ? s.next() : "";
        } finally {
            s.close();
        }
    }

    /**
     * Normalises a stored activity level: MEDIUM and HIGH pass through, and any other value, such
     * as 7 or -1, becomes PHYSICAL_LOW.
     */
    public static int extractPhysicalType(int physicalType) {
        switch (physicalType) {
            case PHYSICAL_MEDIUM:
                return PHYSICAL_MEDIUM;
            case PHYSICAL_HIGH:
                return PHYSICAL_HIGH;
            default:
                return PHYSICAL_LOW;
        }
    }

    /**
     * Copies back only the fields PuppetPersonalInfo carries. user, targetMvpa, clock, bpm, spo2,
     * hrv, alarm, sedentary, brightness, screen, bike and track settings keep their current
     * values. Nothing is saved here, so the caller must persist the result.
     */
    public void importValuesFromPuppet(PuppetPersonalInfo puppetPersonalInfo) {
        this.activeDeviceId = puppetPersonalInfo.activeDeviceId;
        this.profilePhoto = puppetPersonalInfo.profilePhoto;
        this.enableNotif = puppetPersonalInfo.enableNotif;
        this.doNotDisturb = puppetPersonalInfo.doNotDisturb;
        this.dollar = puppetPersonalInfo.dollar;
        this.points = puppetPersonalInfo.points;
        this.gender = puppetPersonalInfo.gender;
        this.birthday = puppetPersonalInfo.birthday;
        this.height = puppetPersonalInfo.height;
        this.weight = puppetPersonalInfo.weight;
        this.physicalType = puppetPersonalInfo.physicalType;
        this.sleepingGoal = puppetPersonalInfo.sleepingGoal;
        this.characterType = puppetPersonalInfo.characterType;
        this.appUpdateTime = puppetPersonalInfo.appUpdateTime;
        this.isInit = puppetPersonalInfo.isInit;
        this.syncState = puppetPersonalInfo.syncState;
        this.updatedAt = puppetPersonalInfo.updatedAt;
        this.createdAt = puppetPersonalInfo.createdAt;
        this.themeType = puppetPersonalInfo.themeType;
        this.notificationSettings = puppetPersonalInfo.notificationSettings;
        this.autoSleepStartTime = puppetPersonalInfo.autoSleepStartTime;
        this.autoSleepEndTime = puppetPersonalInfo.autoSleepEndTime;
        this.targetSteps = puppetPersonalInfo.targetSteps;
        this.isSkippedBLE = puppetPersonalInfo.isSkippedBLE;
        this.mapSetting = puppetPersonalInfo.mapSetting;
    }

    public void updateWeight(int weightToUpdate) {
        this.weight = weightToUpdate;
        save();
    }

    public void updateHeight(int heightToUpdate) {
        this.height = heightToUpdate;
        save();
    }

    public void updateGender(int gender) {
        this.gender = gender;
        save();
    }

    public void updatedIsSkippedBLE(int isSkippedBLE) {
        this.isSkippedBLE = isSkippedBLE;
        save();
    }

    public void updatePhysicalType(int activity) {
        this.physicalType = activity;
        save();
    }

    public void updateCharacterType(int characterType) {
        this.characterType = characterType;
        save();
    }

    public void updateSleepingGoal(int sleepingGoal) {
        this.sleepingGoal = sleepingGoal;
        save();
    }

    /**
     * Saves the new id before marking the matching ArchonDevice active. Passing null clears the id
     * and skips the device lookup, so no device is marked.
     */
    public void updateActiveDeviceId(String deviceId) {
        this.activeDeviceId = deviceId;
        save();

        //Update active archon device id status
        if (null != deviceId) {
            ArchonDevice archonDeviceByDeviceId = ArchonDevice.getArchonDeviceByDeviceId(deviceId);
            archonDeviceByDeviceId.updateIsActive(1);
        }
    }

    /**
     * These setters write through DataManager.savePersoninfoWithLock instead of calling save()
     * directly, unlike updateWeight, updateMapSetting and the other plain setters.
     */
    public void updateSedentaryReminder(boolean reminder, int days, String startTime, String endTime) {
        this.sedentaryReminder = reminder;
        this.sedentaryReminderDays = days;
        this.sedentaryReminderStartTime = startTime;
        this.sedentaryReminderEndTime = endTime;

        DataManager.getDataManager().savePersoninfoWithLock(this);
    }

    /**
     * Days and time window are stored whether the switch is on or off; turning the switch off
     * stores frequency 0 instead, so a zero frequency is how the off state is kept. The spo2 and
     * hrv setters below follow the same rule.
     */
    public void updateAutoBpmMeasuring(boolean bmpSwitch, int days, String startTime, String endTime, int frequency) {

        this.bpmDays = days;
        this.bpmStartTime = startTime;
        this.bpmEndTime = endTime;
        if (bmpSwitch) {
            this.bpmFrequency = frequency;
        } else {
            this.bpmFrequency = 0;
        }
        DataManager.getDataManager().savePersoninfoWithLock(this);

    }

    public void updateAutoSpo2Measuring(boolean spo2Switch, int days, String startTime, String endTime, int frequency) {

        this.spo2Days = days;
        this.spo2StartTime = startTime;
        this.spo2EndTime = endTime;
        if (spo2Switch) {
            this.spo2Frequency = frequency;
        } else {
            this.spo2Frequency = 0;
        }
        DataManager.getDataManager().savePersoninfoWithLock(this);

    }

    public void updateAutoHrvMeasuring(boolean hrvSwitch, int days, String startTime, String endTime, int frequency) {

        this.hrvDays = days;
        this.hrvStartTime = startTime;
        this.hrvEndTime = endTime;
        if (hrvSwitch) {
            this.hrvFrequency = frequency;
        } else {
            this.hrvFrequency = 0;
        }
        DataManager.getDataManager().savePersoninfoWithLock(this);

    }

    public void updateBrightness(int brightness) {

        this.brightness = brightness;
        DataManager.getDataManager().savePersoninfoWithLock(this);

    }

    public void updateScreenTimeout(int screenTimeout) {
        this.screenTimeout = screenTimeout;
        DataManager.getDataManager().savePersoninfoWithLock(this);
    }

    public void updateTrackDistance(int trackDistance) {
        this.trackDistance = trackDistance;
        DataManager.getDataManager().savePersoninfoWithLock(this);
    }

    public void updateMapSetting(int mapSetting) {
        this.mapSetting = mapSetting;
        save();
    }

    /**
     * A plain Java snapshot of 25 profile columns that is not an ActiveAndroid Model, so it can
     * hold values without touching the database. The constructor copies them from a PersonalInfo,
     * and importValuesFromPuppet copies them back. Date and String fields are assigned by
     * reference, so both objects share those instances.
     */
    public static class PuppetPersonalInfo {

        public String activeDeviceId;
        public String profilePhoto;
        public boolean enableNotif;
        public boolean doNotDisturb;
        public int dollar;
        public int points;
        public int gender;
        public String birthday;
        public int height;
        public int weight;
        public int physicalType;
        public int sleepingGoal;
        public int characterType;
        public Date appUpdateTime;
        public int isInit;
        public int syncState;
        public Date updatedAt;
        public Date createdAt;
        public int themeType;
        public int notificationSettings;
        public String autoSleepStartTime;
        public String autoSleepEndTime;
        public int targetSteps;
        public int isSkippedBLE;
        public int mapSetting;

        public PuppetPersonalInfo(PersonalInfo personalInfo) {
            this.activeDeviceId = personalInfo.activeDeviceId;
            this.profilePhoto = personalInfo.profilePhoto;
            this.enableNotif = personalInfo.enableNotif;
            this.doNotDisturb = personalInfo.doNotDisturb;
            this.dollar = personalInfo.dollar;
            this.points = personalInfo.points;
            this.gender = personalInfo.gender;
            this.birthday = personalInfo.birthday;
            this.height = personalInfo.height;
            this.weight = personalInfo.weight;
            this.physicalType = personalInfo.physicalType;
            this.sleepingGoal = personalInfo.sleepingGoal;
            this.characterType = personalInfo.characterType;
            this.appUpdateTime = personalInfo.appUpdateTime;
            this.isInit = personalInfo.isInit;
            this.syncState = personalInfo.syncState;
            this.updatedAt = personalInfo.updatedAt;
            this.createdAt = personalInfo.createdAt;
            this.themeType = personalInfo.themeType;
            this.notificationSettings = personalInfo.notificationSettings;
            this.autoSleepEndTime = personalInfo.autoSleepEndTime;
            this.autoSleepStartTime = personalInfo.autoSleepStartTime;
            this.targetSteps = personalInfo.targetSteps;
            this.isSkippedBLE = personalInfo.isSkippedBLE;
            this.mapSetting = personalInfo.mapSetting;
        }
    }

    /**
     * Each day is a distinct single bit from Monday = 1 up to Sunday = 64, so several days can be
     * combined with bitwise OR into one byte; all seven together make 127.
     */
    public enum DaysOfWeek {

        Monday((byte)1), Tuesday((byte)2), Wednesday((byte)4), Thursday((byte)8), Friday((byte)16), Saturday((byte)32), Sunday((byte)64);
        public byte value;

        DaysOfWeek(byte _value) {
            value = _value;
        }

        /**
         * An instance method that matches only exact single-bit values. A combined mask such as 3
         * (Monday and Tuesday) or any unknown value returns Monday.
         */
        public DaysOfWeek dayFromValue (byte value) {
            for (DaysOfWeek day : DaysOfWeek.values()) {
                if (day.value == value) return day;
            }
            return Monday;
        }

    }
}
