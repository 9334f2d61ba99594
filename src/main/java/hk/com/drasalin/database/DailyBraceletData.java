/*
 * Keeps one row of bracelet totals per date string, such as steps, distance and calories.
 * newDailyBraceletData upserts the day's totals from the device and marks the row with syncState
 * 0. getNonSyncData then picks up to 2000 such rows, and getJsonArray serializes them for upload.
 * The nested deserializer turns server records into unsaved rows with syncState 1. It deletes any
 * stored row with the same date first, so a later save leaves one row for that date.
 */
package hk.com.drasalin.database;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily bracelet data, one record per date.
 */
@Table(name = "daily_bracelet_data")
public class DailyBraceletData extends Model {
    /**
     * Upper limit on rows returned by one getNonSyncData call.
     */
    public static final int UPLOAD_BATCH_SIZE = 2000;
    private static final String TAG = "DailyBraceletData";
    @Column(index = true, onDelete = Column.ForeignKeyAction.CASCADE, name = "user")
    public User user;

    @Column(name = "device_id")
    public String deviceId;

    @Column(name = "steps")
    public int steps;

    @Column(name = "active_time")
    public int activeTime;

    @Column(name = "distance")
    public int distance;

    @Column(name = "fast_active_time")
    public int fastActiveTime;

    @Column(name = "target")
    public int target;

    @Column(name = "calorie")
    public float calorie;

    /**
     * Looked up by exact string equality. getDailyBraceletDataByDate formats it as yyyy-MM-dd.
     */
    @Column(index = true, name = "date")
    public String date;

    /**
     * The server updated time
     */
    @Column(name = "server_updated_at")
    public Date serverUpdatedAt;

    /**
     * The mobile app updated time.
     */
    @Column(name = "app_update_time")
    public Date appUpdateTime;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    /**
     * 0 means not yet uploaded: set by newDailyBraceletData and selected by getNonSyncData. 1 is
     * set by the deserializer for records that came from the server.
     */
    @Column(index = true, name = "sync_state")
    public int syncState;


    /**
     * Deletes every row with this date string, whatever user it belongs to.
     */
    public static void deleteOverlappedDailyBraceletData(String date) {
        new Delete().from(DailyBraceletData.class).where("date=?", date).execute();
    }

    @SuppressLint("SimpleDateFormat")
    @Nullable
    public static DailyBraceletData getDailyBraceletDataByDate(Date date) {
        // The date is formatted in the device's default time zone. The result is the first
        // matching row, or null when none exists.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
        return new Select().from(DailyBraceletData.class).where("date = ?", dateStr).executeSingle();
    }

    /**
     * Keeps list order. A JSONException from any element stops the whole call.
     */
    public static JSONArray getJsonArray(List<DailyBraceletData> dailyHeartrateDataList) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (DailyBraceletData dailyHeartrateData : dailyHeartrateDataList) {
            jsonArray.put(getJsonObject(dailyHeartrateData));
        }
        return jsonArray;
    }

    @NonNull
    private static JSONObject getJsonObject(DailyBraceletData dailyHeartrateData) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A null deviceId is written as JSON null, so the "device_uuid" key is always present.
        jsonObject.put("device_uuid", dailyHeartrateData.deviceId == null ? JSONObject.NULL : dailyHeartrateData.deviceId);
        jsonObject.put("date", dailyHeartrateData.date);
        jsonObject.put("steps", dailyHeartrateData.steps);
        jsonObject.put("active_time", dailyHeartrateData.activeTime);
        jsonObject.put("distance", dailyHeartrateData.distance);
        jsonObject.put("calorie", dailyHeartrateData.calorie);
        jsonObject.put("target", dailyHeartrateData.target);
        jsonObject.put("fast_active_time", dailyHeartrateData.fastActiveTime);
        jsonObject.put("app_update_time", DateUtil.formatISOStandardDate(dailyHeartrateData.appUpdateTime));
        if (dailyHeartrateData.deviceId == null) {
            Log.e(TAG, "empty device id for heartrate data");
        }
        // Both checks only log; the object is returned with whatever values were put.
        if (DateUtil.formatISOStandardDate(dailyHeartrateData.appUpdateTime) == null) {
            Log.e(TAG, "empty app update time for hr");
        }
        return jsonObject;
    }

    /**
     * Uses no ORDER BY, so which 2000 unsynced rows come back when there are more is left to
     * SQLite.
     */
    public static List<DailyBraceletData> getNonSyncData() {
        return new Select()
                .from(DailyBraceletData.class)
                .where("sync_state == ?", 0)
                .limit(UPLOAD_BATCH_SIZE)
                .execute();
    }

    public static DailyBraceletData newDailyBraceletData(int step, int activeTime,
                                                         int distance, float calories,
                                                         int target, int fastActiveTime,
                                                         Date braceletTime) {

        // The lookup below compares strings exactly, so it finds only rows whose date was written
        // in this same format.
        String dateStr = DateUtil.getBirthdayDateString(braceletTime);

        DailyBraceletData dailyBraceletData = new Select()
                .from(DailyBraceletData.class)
                .where("date = ?", dateStr)
                .executeSingle();

        // If no row exists for this date, a new one is started for the current user.
        if (dailyBraceletData == null) {
            dailyBraceletData = new DailyBraceletData();
            dailyBraceletData.user = User.getUser();
            dailyBraceletData.createdAt = new Date();
        } else if (TextUtils.equals(dailyBraceletData.deviceId, PersonalInfo.getPersonInfo().activeDeviceId) && (activeTime <= dailyBraceletData.activeTime ||
                calories <= dailyBraceletData.calorie ||
                step <= dailyBraceletData.steps ||
                distance <= dailyBraceletData.distance)) {
            return dailyBraceletData;
        }

        // Overwrites every total, resets syncState to 0 so the row is uploaded again, and saves,
        // which inserts or updates the row.
        dailyBraceletData.deviceId = PersonalInfo.getPersonInfo().activeDeviceId;
        dailyBraceletData.activeTime = activeTime;
        dailyBraceletData.calorie = calories;
        dailyBraceletData.steps = step;
        dailyBraceletData.distance = distance;
        dailyBraceletData.target = target;
        dailyBraceletData.fastActiveTime = fastActiveTime;
        dailyBraceletData.date = dateStr;
        dailyBraceletData.updatedAt = new Date();
        dailyBraceletData.appUpdateTime = new Date();
        dailyBraceletData.syncState = 0;
        dailyBraceletData.save();

        return dailyBraceletData;
    }

    public static class DailyBraceletDataDeserializer implements JsonDeserializer<DailyBraceletData> {

        /**
         * Deletes every stored row with the same date, which is a database side effect of
         * deserializing.
         */
        public void deleteOverlapData(DailyBraceletData dailyBraceletData) {
            DailyBraceletData.deleteOverlappedDailyBraceletData(dailyBraceletData.date);
        }

        @Override
        public DailyBraceletData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject objects = json.getAsJsonObject();
            DailyBraceletData dailyBraceletData = new DailyBraceletData();
            // These keys are required. A missing key makes get() return null and throws a
            // NullPointerException. A JSON null device_uuid also throws, because JsonNull does not
            // support getAsString.
            dailyBraceletData.deviceId = objects.get("device_uuid").getAsString();

            dailyBraceletData.activeTime = objects.get("active_time").getAsInt();
            dailyBraceletData.calorie = objects.get("calorie").getAsFloat();
            dailyBraceletData.steps = objects.get("steps").getAsInt();
            dailyBraceletData.distance = objects.get("distance").getAsInt();
            dailyBraceletData.target = objects.get("target").getAsInt();
            dailyBraceletData.fastActiveTime = objects.get("fast_active_time").getAsInt();
            dailyBraceletData.date = objects.get("date").getAsString();
            // The two timestamps are optional. When a timestamp is invalid it is logged and left
            // null.
            if (Util.validateField(objects.get("app_update_time"))) {
                dailyBraceletData.appUpdateTime = DateUtil.toStandardDate(objects.get("app_update_time").getAsString());
            } else {
                Log.e(TAG, "deserialize: data  'app_update_time' invalid. data jsonObject: " + objects);
            }
            if (Util.validateField(objects.get("updated_at"))) {
                dailyBraceletData.serverUpdatedAt = DateUtil.toStandardDate(objects.get("updated_at").getAsString());
            } else {
                Log.e(TAG, "deserialize: data 'update_at' invalid. data jsonObject: " + objects);
            }

            dailyBraceletData.createdAt = new Date();
            dailyBraceletData.updatedAt = new Date();
            dailyBraceletData.user = User.getUser();

            // Marks the record as already on the server, so getNonSyncData skips it.
            dailyBraceletData.syncState = 1;

            // The stored row for this date is removed before the new object is returned. The
            // object itself is not saved here.
            deleteOverlapData(dailyBraceletData);

            return dailyBraceletData;
        }
    }
}
