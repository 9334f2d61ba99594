/*
 * Stores single SpO2 readings as ActiveAndroid rows tied to a user and converts them to and from
 * the server's JSON format. A reading measured locally is saved by newSpo2Data with syncState 0.
 * getNonSyncData picks such readings up in capped batches, and getJsonArray serialises them for
 * upload. A reading from the server goes through Spo2DataDeserializer, which sets syncState 1 and
 * first deletes any stored row with the same device timestamp. The is_processed flag and the first
 * and last unprocessed lookups tell Spo2Summary which day range still needs aggregating.
 */
package hk.com.drasalin.database;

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

import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "spo2_data")
public class Spo2Data extends Model {
    private static final String TAG = "Spo2Data";
    /**
     * Caps how many rows getNonSyncData returns, so one upload batch holds at most 2000 readings.
     */
    public static final int UPLOAD_BATCH_SIZE = 2000;

    @Column(name = "updated_at")
    public java.util.Date updatedAt;
    @Column(name = "created_at")
    public java.util.Date createdAt;
    @Column(name = "device_created_at", index = true)
    public java.util.Date deviceCreatedAt;
    @Column(name = "app_update_time")
    public java.util.Date appUpdateTime;
    @Column(name = "server_updated_at")
    public java.util.Date serverUpdatedAt;

    @Column(name = "spo2")
    public int spo2;
    @Column(name = "timezone_offset")
    public int timezoneOffset = 8 * 60;

    @Column(name = "device_id")
    public String deviceId;
    @Column(name = "sync_state", index = true)
    public int syncState; //0=not synced, 1=synced

    /**
     * Spo2Summary.calculateSummary sets this to 1 once a reading has been folded into a daily
     * summary; findNotProcessed selects rows where it is still 0.
     */
    @Column(name = "is_processed")
    public boolean isProcessed;

    /**
     * With CASCADE, deleting the referenced User row also deletes that user's readings.
     */
    @Column(name = "user", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public User user;

    /**
     * Matches on exact equality of the epoch-millisecond value, so a stored reading whose time
     * differs by even one millisecond is kept; every row with that exact time is removed.
     */
    public static void deleteOverlappedSpo2Data(Date deviceCreatedAt) {
        Delete delete
                = new Delete();
        delete.from(Spo2Data.class)
                .where("device_created_at=?", deviceCreatedAt.getTime())
                .execute();
    }

    /**
     * Returns only the one unprocessed reading with the earliest (ascending) or latest device
     * time, or null when every reading is processed or the table is empty.
     */
    public static Spo2Data findNotProcessed(boolean ascOrder) {
        return new Select().
                from(Spo2Data.class).
                where("is_processed=?", 0).
                orderBy("device_created_at " + (ascOrder ? "ASC" : "DESC")).
                executeSingle();
    }

    public static Spo2Data firstNotProcessed() {
        return findNotProcessed(true);
    }

    /**
     * Keeps the order of the list; an empty list gives an empty array.
     */
    public static JSONArray getJsonArray(List<Spo2Data> spo2DataList) throws JSONException {
        JSONArray dataArray = new JSONArray();
        JSONObject dataObject;
        for (Spo2Data spo2Data : spo2DataList) {
            dataObject = getJsonObject(spo2Data);
            dataArray.put(dataObject);
        }
        return dataArray;
    }

    @NonNull
    private static JSONObject getJsonObject(Spo2Data spo2Data) throws JSONException {
        JSONObject dataObject = new JSONObject();
        dataObject.put("device_uuid", spo2Data.deviceId==null ? JSONObject.NULL :spo2Data.deviceId);
        dataObject.put("bracelet_data_created_at", DateUtil.formatISOStandardDate(spo2Data.deviceCreatedAt));
        dataObject.put("spo2", spo2Data.spo2);
        dataObject.put("app_update_time", DateUtil.formatISOStandardDate(spo2Data.appUpdateTime));
        dataObject.put("timezone_offset", spo2Data.timezoneOffset);

        // The three checks below only log; the object is returned either way, with whatever the
        // date formatter produced for missing dates.
        if (spo2Data.deviceId == null) {
            Log.e("Spo2Data", "empty device id for heartrate data");
        }

        String appUpdateTime = DateUtil.formatISOStandardDate(spo2Data.appUpdateTime);

        if (appUpdateTime == null) {
            Log.e("Spo2Data", "empty app update time for hr");
        }

        String createAt = DateUtil.formatISOStandardDate(spo2Data.deviceCreatedAt);

        if (createAt == null) {
            Log.e("Spo2Data", "empty app created at for hr");
        }

        return dataObject;
    }

    @Nullable
    public static Spo2Data getLatestSpo2Data() {
        return new Select()
                .from(Spo2Data.class)
                .orderBy("device_created_at DESC")
                .executeSingle();
    }

    /**
     * No ordering is applied, and repeated calls return overlapping rows until their sync_state
     * changes, so the caller must mark each batch synced to move on.
     */
    public static List<Spo2Data> getNonSyncData() {
        return new Select().
                from(Spo2Data.class).
                where("sync_state == ?", 0).
                limit(UPLOAD_BATCH_SIZE).
                execute();
    }

    /**
     * Both ends are inclusive, and the result is sorted ascending by device time, which the day
     * grouping in Spo2Summary.calculateSummary depends on.
     */
    public static List<Spo2Data> getSpo2DataInDateRange(Date fromDate, Date toDate) {
        return new Select().
                from(Spo2Data.class).
                where("device_created_at >= ? AND device_created_at <= ?", fromDate.getTime(), toDate.getTime()).
                orderBy("device_created_at").
                execute();
    }

    public static Spo2Data lastNotProcessed() {
        return findNotProcessed(false);
    }

    public static class Spo2DataDeserializer implements JsonDeserializer<Spo2Data> {

        @Override
        public Spo2Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            final JsonObject jsonObject = json.getAsJsonObject();

            Spo2Data spo2Data = new Spo2Data();
            // device_uuid, spo2, bracelet_data_created_at and timezone_offset are read without
            // checks; if a key is absent, Gson's get returns null and the call throws a
            // NullPointerException.
            spo2Data.deviceId = jsonObject.get("device_uuid").getAsString();
            spo2Data.spo2 = jsonObject.get("spo2").getAsInt();
            spo2Data.deviceCreatedAt = DateUtil.toStandardDate(jsonObject.get("bracelet_data_created_at").getAsString());
            // The two optional time fields are accepted only when validateField passes; otherwise
            // they stay null and only an error is logged.
            if (Util.validateField(jsonObject.get("app_update_time"))) {
                spo2Data.appUpdateTime = DateUtil.toStandardDate(jsonObject.get("app_update_time").getAsString());
            } else {
                Log.e(TAG, "deserialize: data  'app_update_time' invalid. data jsonObject: " + jsonObject);
            }
            if (Util.validateField(jsonObject.get("updated_at"))) {
                spo2Data.serverUpdatedAt = DateUtil.toStandardDate(jsonObject.get("updated_at").getAsString());
            } else {
                Log.e(TAG, "deserialize: data 'update_at' invalid. data jsonObject: " + jsonObject);
            }
            spo2Data.timezoneOffset = jsonObject.get("timezone_offset").getAsInt();

            spo2Data.createdAt = new Date();
            spo2Data.updatedAt = new Date();
            spo2Data.user = User.getUser();
            // Marked synced because the reading came from the server, so getNonSyncData will not
            // send it back.
            spo2Data.syncState = 1;

            // Runs during parsing, before the caller saves the returned object, so the old copy
            // with the same device time is removed first and the new one is not stored twice.
            deleteOverlapData(spo2Data);

            return spo2Data;
        }

        public void deleteOverlapData(Spo2Data item) {
            Spo2Data.deleteOverlappedSpo2Data(item.deviceCreatedAt);
        }

    }

    /**
     * Saves immediately. Milliseconds are cleared so stored device times are whole seconds, which
     * the exact-match delete and the per-day grouping compare against.
     */
    public static Spo2Data newSpo2Data(int value, Date dataCreatedAt) {
        Spo2Data spo2Data = new Spo2Data();
        spo2Data.spo2 = value;
        spo2Data.deviceCreatedAt = DateUtil.clearMillisecond(dataCreatedAt);
        spo2Data.deviceId = PersonalInfo.getPersonInfo().activeDeviceId;
        spo2Data.syncState = 0;
        spo2Data.appUpdateTime = new Date();
        spo2Data.serverUpdatedAt = null;

        spo2Data.createdAt = new Date();
        spo2Data.updatedAt = new Date();
        spo2Data.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();
        spo2Data.user = User.getUser();

        spo2Data.save();

        return spo2Data;
    }

}
