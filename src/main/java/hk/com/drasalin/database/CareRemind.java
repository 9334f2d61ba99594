package hk.com.drasalin.database;

import android.util.Log;

import androidx.annotation.IntDef;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "care_remind_alert")
public class CareRemind extends Model {
    /**
     * Every reminder built by createCareRemindAlertByType gets this value as alertPeriod.
     */
    private static final int DEFAULT_ALERT_PERIOD = 127;
    /**
     * Type codes stored in the alert_type column. The deserializer accepts only 0 to 10 and 255.
     */
    public static final int DIET_REMIND_TYPE = 0;
    public static final int SPORTS_REMIND_TYPE = 2;
    public static final int DRINK_REMIND_TYPE = 4;
    public static final int EVENT_REMIND_TYPE = 255;
    /**
     * 吃药提醒
     */
    public static final int MEDICINE_REMIND_TYPE = 1;
    private static final String TAG = "CareRemind";
    /**
     * 午睡系列提醒
     */
    @AlertType
    public static final int SLEEP_REMIND_TYPE = 3;
    public static final int TOILET_REMIND_TYPE = 5;
    public static final int POUR_REMIND_TYPE = 6;
    public static final int SLEEP2_REMIND_TYPE = 7;
    public static final int YOGA_REMIND_TYPE = 8;
    public static final int MUSE_REMIND_TYPE = 9;
    public static final int CARE_REMIND_TYPE = 10;
    /**
     * The only two values that updateIsEnabled and the deserializer write into isEnabled.
     */
    public static final int ALERT_ENABLED = 1;
    public static final int ALERT_DISABLED = 0;

    /**
     * Cascade delete: removing the User row removes all of that user's reminders.
     */
    @Column(index = true, onDelete = Column.ForeignKeyAction.CASCADE, name = "user_info")
    public User user;

    @AlertType
    @Column(index = true, name = "alert_type")
    public int alertType;

    @IsEnabled
    @Column(name = "is_enabled")
    public int isEnabled;

    @Column(name = "alert_period")
    public int alertPeriod;

    /**
     * Kept as a string such as "13:00". getLaiYunReminder matches it by exact string equality, so
     * "9:00" and "09:00" are different times.
     */
    @Column(name = "alert_time")
    public String alertTime;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    /**
     * Used by the factory and the deserializer. It leaves createdAt, updatedAt and user unset.
     */
    public CareRemind() {
    }

    /*
     * [
     * {"alert_period": 127, "alert_type": 0, "alert_time": "13:00", "is_enabled": 0},
     * {"alert_period": 127, "alert_type": 1, "alert_time": "14:00", "is_enabled": 0},
     * {"alert_period": 127, "alert_type": 2, "alert_time": "15:00", "is_enabled": 0},
     * {"alert_period": 127, "alert_type": 3, "alert_time": "16:00", "is_enabled": 0},
     * {"alert_period": 127, "alert_type": 4, "alert_time": "17:00", "is_enabled": 0},
     * {"alert_period": 127, "alert_type": 255, "alert_time": "18:30", "is_enabled": 0}
     * ]
     * */
    public static JSONArray careJsonArray() throws JSONException {

        // Reads every row of every user with no filter. Only four fields are exported; user and
        // the timestamps are left out. An empty table gives an empty array.
        List<CareRemind> careRemindAlertsList = getAllCareRemindAlerts();

        JSONArray array = new JSONArray();
        for (CareRemind r : careRemindAlertsList) {
            JSONObject json = new JSONObject();
            json.put("alert_type", r.alertType);
            json.put("alert_time", r.alertTime);
            json.put("alert_period", r.alertPeriod);
            json.put("is_enabled", r.isEnabled);
            array.put(json);
        }
        return array;

    }

    /**
     * Returns an unsaved reminder with a disabled flag, time "12:00" and period 127, bound to
     * User.getUser(). The caller must call save(). createdAt and updatedAt stay null because the
     * no-arg constructor is used.
     */
    public static CareRemind createCareRemindAlertByType(int alertType) {
        CareRemind remind = new CareRemind();
        remind.alertType = alertType;
        remind.alertPeriod = DEFAULT_ALERT_PERIOD;
        remind.alertTime = "12:00";
        remind.isEnabled = ALERT_DISABLED;

        remind.user = User.getUser();
        return remind;
    }

    /**
     * Deletes every reminder row, whatever user it belongs to.
     */
    public static void deleteAll() {
        new Delete().from(CareRemind.class).execute();
    }

    public static List<CareRemind> getAllCareRemindAlerts() {
        return new Select().from(CareRemind.class).execute();
    }

    public static List<CareRemind> getAllCareRemindAlertsByType(int type) {
        // The type is a bound parameter. A type with no rows gives an empty list.
        return new Select().from(CareRemind.class).where("alert_type=?", type).execute();
    }

    public static List<CareRemind> getAllEnabledCareRemindAlerts() {
        return new Select().from(CareRemind.class).where("is_enabled=?", ALERT_ENABLED).execute();
    }

    /**
     * Returns the stored event reminder whose time string equals time exactly. If several match,
     * executeSingle gives only the first. If none match, a new unsaved event reminder with that
     * time is returned, so callers get a non-null object that may or may not be in the database
     * yet.
     */
    public static CareRemind getLaiYunReminder(String time){
        CareRemind reminder= new Select()
                .from(CareRemind.class)
                .where("alert_type = ?",EVENT_REMIND_TYPE)
                .and("alert_time = ?",time)
                .executeSingle();
        if(reminder == null){
            reminder = CareRemind.newEventRemindAlert();
            reminder.alertTime = time;
        }
        return reminder;
    }

    /**
     * Each new...RemindAlert method below only passes its type code to
     * createCareRemindAlertByType, so each returned object is unsaved.
     */
    public static CareRemind newCareRemindAlert() {
        return createCareRemindAlertByType(CARE_REMIND_TYPE);
    }

    public static CareRemind newDietRemindAlert() {
        return createCareRemindAlertByType(DIET_REMIND_TYPE);
    }


    public static CareRemind newDrinkRemindAlert() {
        return createCareRemindAlertByType(DRINK_REMIND_TYPE);
    }

    public static CareRemind newEventRemindAlert() {
        return createCareRemindAlertByType(EVENT_REMIND_TYPE);
    }

    public static CareRemind newMedicineRemindAlert() {
        return createCareRemindAlertByType(MEDICINE_REMIND_TYPE);
    }

    public static CareRemind newMuseRemindAlert() {
        return createCareRemindAlertByType(MUSE_REMIND_TYPE);
    }

    public static CareRemind newPourRemindAlert() {
        return createCareRemindAlertByType(POUR_REMIND_TYPE);
    }

    public static CareRemind newSleep2RemindAlert() {
        return createCareRemindAlertByType(SLEEP2_REMIND_TYPE);
    }

    public static CareRemind newSleepRemindAlert() {
        return createCareRemindAlertByType(SLEEP_REMIND_TYPE);
    }

    public static CareRemind newSportsRemindAlert() {
        return createCareRemindAlertByType(SPORTS_REMIND_TYPE);
    }

    public static CareRemind newToiletRemindAlert() {
        return createCareRemindAlertByType(TOILET_REMIND_TYPE);
    }

    public static CareRemind newYogaRemindAlert() {
        return createCareRemindAlertByType(YOGA_REMIND_TYPE);
    }

    public void print() {
        Log.i(TAG, "******************" + this.getClass() + "******************");
        Log.i(TAG, "user : " + user);
        Log.i(TAG, "alertType : " + alertType);
        Log.i(TAG, "alertTime : " + alertTime);
        Log.i(TAG, "alertPeriod : " + alertPeriod);
        Log.i(TAG, "isEnabled : " + isEnabled);
        Log.i(TAG, "createdAt : " + createdAt);
        Log.i(TAG, "updatedAt : " + updatedAt);
        Log.i(TAG, "******************" + this.getClass() + "******************");
    }

    /**
     * Maps true to 1 and false to 0 and saves at once. updatedAt is not changed.
     */
    public void updateIsEnabled(@IsEnabled boolean enabled) {
        this.isEnabled = enabled ? ALERT_ENABLED : ALERT_DISABLED;
        save();
    }

    /**
     * Builds an unsaved reminder from explicit values. The two timestamps come from separate new
     * Date() calls, and remindFlag is stored as given without being mapped to 0 or 1.
     */
    public CareRemind(@AlertType int type, String alertTime, int period, @IsEnabled int remindFlag) {
        user = User.getUser();
        alertType = type;

        this.alertTime = alertTime;
        alertPeriod = period;
        isEnabled = remindFlag;

        updatedAt = new Date();
        createdAt = new Date();
    }


    /**
     * Each field is optional and is read only when Util.validateField accepts it. A field that is
     * absent or rejected keeps its Java default: alertType 0, alertTime null, alertPeriod 0,
     * isEnabled 0.
     */
    public static class CareRemindDeserializer implements JsonDeserializer<CareRemind> {

        @Override
        public CareRemind deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            CareRemind careRemind = new CareRemind();
            if (Util.validateField(jsonObject.get("alert_type"))) {
                int alert_type = jsonObject.get("alert_type").getAsInt();
                // Only 0 to 10 and 255 are copied. Any other value leaves alertType at 0, which
                // equals DIET_REMIND_TYPE.
                switch (alert_type) {
                    case 10:
                    case 9:
                    case 8:
                    case 7:
                    case 6:
                    case 5:
                        careRemind.alertType = alert_type;
                        break;
                    case 255:
                        careRemind.alertType = 255;
                        break;
                    case 4:
                        careRemind.alertType = 4;
                        break;
                    case 3:
                        careRemind.alertType = 3;
                        break;
                    case 2:
                        careRemind.alertType = 2;
                        break;
                    case 1:
                        careRemind.alertType = 1;
                        break;
                    case 0:
                        careRemind.alertType = 0;
                        break;
                }
            }
            if (Util.validateField(jsonObject.get("alert_time"))) {
                careRemind.alertTime = jsonObject.get("alert_time").getAsString();
            }
            if (Util.validateField(jsonObject.get("alert_period"))) {
                careRemind.alertPeriod = jsonObject.get("alert_period").getAsInt();
            }
            if (Util.validateField(jsonObject.get("is_enabled"))) {
                // Any nonzero value becomes ALERT_ENABLED. For example, 3 is stored as 1.
                careRemind.isEnabled = jsonObject.get("is_enabled").getAsInt() != 0 ? ALERT_ENABLED : ALERT_DISABLED;
            }

            // The result is not saved, and user, createdAt and updatedAt are left null.
            return careRemind;
        }
    }

    /**
     * Source retention means this is only a compile-time lint check; nothing checks it at runtime.
     */
    @IntDef({SLEEP_REMIND_TYPE,
            DIET_REMIND_TYPE,
            SPORTS_REMIND_TYPE,
            DRINK_REMIND_TYPE,
            MEDICINE_REMIND_TYPE,
            EVENT_REMIND_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlertType {
    }

    @IntDef({ALERT_DISABLED, ALERT_ENABLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IsEnabled {
    }
}
