/*
 * Keeps one HRV and stress reading per row in hrv_data, tied to a User, and moves readings between
 * local storage and a server. Local readings are made and saved by newHrvData with sync_state 0,
 * picked up for upload by getNonSyncData at most UPLOAD_BATCH_SIZE at a time, and written out by
 * getJsonArray. Server readings arrive through HrvDataDeserializer with sync_state 1, after any
 * stored row with the same device timestamp is deleted. The is_processed flag and the range and
 * first/last queries feed the daily roll-up in HrvSummary.
 */
package hk.com.drasalin.database;

import android.util.Log;

import androidx.annotation.NonNull;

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

@Table(name = "hrv_data")
public class HrvData extends Model {

    private static final String TAG = "HrvData";

    public static final int UPLOAD_BATCH_SIZE = 2000;

    @Column(name = "hrv")
    public int hrv;

    @Column(name = "stress")
    public int stress;

    @Column(index = true, name = "device_created_at")
    public Date deviceCreatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "app_update_time")
    public Date appUpdateTime;

    @Column(name = "server_updated_at")
    public Date serverUpdatedAt;

    @Column(name = "timezone_offset")
    public int timezoneOffset = 480; // default offset of 8 hours -> 8 * 60 minutes

    @Column(name = "device_id")
    public String deviceId;

    /**
     * 0 for readings created here and still awaiting upload, which getNonSyncData selects; the
     * deserializer sets 1 on readings that came from the server.
     */
    @Column(index = true, name = "sync_state")
    public int syncState;

    /**
     * Stored as 0/1; HrvSummary.calculateSummary sets it to 1 in bulk once the reading has been
     * folded into a daily summary.
     */
    @Column(name = "is_processed")
    public boolean isProcessed; // to be processed by the hrv summary

    @Column(index = true, name = "user", onDelete = Column.ForeignKeyAction.CASCADE)
    public User user;

    /**
     * Matches device_created_at by exact epoch milliseconds across the whole table, for any user,
     * so only rows with the very same timestamp are removed.
     */
    public static void deleteOverlappedHrvData(Date deviceCreatedAt) {
        new Delete().from(HrvData.class).where("device_created_at=?", deviceCreatedAt.getTime()).execute();
    }

    // limited to one upload batch
    public static List<HrvData> getNonSyncData() {
        return new Select().from(HrvData.class)
                .where("sync_state == ?", 0)
                .limit(UPLOAD_BATCH_SIZE).execute();
    }

    /**
     * Returns the oldest (isAsc true) or newest reading not yet summarized, by device time, or
     * null when every row is processed.
     */
    public static HrvData findNotProcessed(boolean isAsc) {
        return new Select().from(HrvData.class)
                .where("is_processed=?", 0)
                .orderBy("device_created_at " + (isAsc ? "ASC" : "DESC")).executeSingle();
    }

    public static HrvData firstNotProcessed() {
        return findNotProcessed(true);
    }

    public static HrvData lastNotProcessed() {
        return findNotProcessed(false);
    }


    /**
     * Both bounds are inclusive, and rows come in ascending device time, which the day-by-day
     * grouping in HrvSummary depends on.
     */
    public static List<HrvData> getHrvDataInDateRange(Date startDate, Date endDate) {
        return new Select().from(HrvData.class)
                .where("device_created_at >= ? AND device_created_at <= ?", startDate.getTime(), endDate.getTime())
                .orderBy("device_created_at").execute();
    }

    /**
     * Newest row by device time regardless of user or sync state; null when the table is empty.
     */
    public static HrvData getLatestSpo2Data() {
        return new Select()
                .from(HrvData.class)
                .orderBy("device_created_at DESC")
                .executeSingle();
    }


    public static JSONArray getJsonArray(List<HrvData> hrvDataList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (HrvData hrvData : hrvDataList) {
            JSONObject jsonObject = getJsonObject(hrvData);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * deviceId is written as JSONObject.NULL when absent because org.json's put with a null value
     * removes the key instead of storing null. The date fields have no such guard, so a null from
     * formatISOStandardDate leaves that key out. The checks below only log and never stop
     * serialization.
     */
    @NonNull
    private static JSONObject getJsonObject(HrvData hrvData) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("device_uuid", hrvData.deviceId == null ? JSONObject.NULL : hrvData.deviceId);
        jsonObj.put("bracelet_data_created_at", DateUtil.formatISOStandardDate(hrvData.deviceCreatedAt));
        jsonObj.put("hrv", hrvData.hrv);
        jsonObj.put("stress", hrvData.stress);
        jsonObj.put("app_update_time", DateUtil.formatISOStandardDate(hrvData.appUpdateTime));
        jsonObj.put("timezone_offset", hrvData.timezoneOffset);

        if (hrvData.deviceId == null) {
            Log.e(TAG, "empty device id for hrv data");
        }
        if (DateUtil.formatISOStandardDate(hrvData.appUpdateTime) == null) {
            Log.e(TAG, "empty app update time for hr");
        }

        if (DateUtil.formatISOStandardDate(hrvData.deviceCreatedAt) == null) {
            Log.e(TAG, "empty app created at for hr");
        }

        return jsonObj;
    }

    /**
     * Saves a reading for the active device and the current User, with the last bracelet timezone
     * offset, and queues it for upload. deleteOverlappedHrvData matches device_created_at exactly,
     * so a received reading replaces this one only when its timestamp equals the value stored here
     * after DateUtil.clearMillisecond.
     */
    public static HrvData newHrvData(int hrvValue, int stressValue, Date date) {
        HrvData hrvData = new HrvData();
        hrvData.hrv = hrvValue;
        hrvData.stress = stressValue;
        hrvData.deviceCreatedAt = DateUtil.clearMillisecond(date);
        hrvData.deviceId = PersonalInfo.getPersonInfo().activeDeviceId;
        hrvData.syncState = 0;
        hrvData.appUpdateTime = new Date();
        hrvData.serverUpdatedAt = null;
        hrvData.createdAt = new Date();
        hrvData.updatedAt = new Date();
        hrvData.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();
        hrvData.user = User.getUser();
        hrvData.save();
        return hrvData;
    }

    /**
     * The keys device_uuid, hrv, stress, bracelet_data_created_at and timezone_offset must be
     * present, because JsonObject.get returns null for a missing member and the getAs call would
     * then throw. app_update_time and updated_at are optional and are only logged when
     * Util.validateField rejects them.
     */
    public static class HrvDataDeserializer implements JsonDeserializer<HrvData> {
        @Override
        public HrvData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            HrvData data = new HrvData();
            data.deviceId = jsonObject.get("device_uuid").getAsString();
            data.hrv = jsonObject.get("hrv").getAsInt();
            data.stress = jsonObject.get("stress").getAsInt();
            data.deviceCreatedAt = DateUtil.toStandardDate(jsonObject.get("bracelet_data_created_at").getAsString());

            if (Util.validateField(jsonObject.get("app_update_time"))) {
                data.appUpdateTime = DateUtil.toStandardDate(jsonObject.get("app_update_time").getAsString());
            } else {
                Log.e(TAG, "deserialize: data  'app_update_time' invalid. data jsonObject: " + jsonObject);
            }

            if (Util.validateField(jsonObject.get("updated_at"))) {
                data.serverUpdatedAt = DateUtil.toStandardDate(jsonObject.get("updated_at").getAsString());
            } else {
                Log.e(TAG, "deserialize: data 'update_at' invalid. data jsonObject: " + jsonObject);
            }

            data.timezoneOffset = jsonObject.get("timezone_offset").getAsInt();
            data.createdAt = new Date();
            data.updatedAt = new Date();
            data.user = User.getUser();

            // Set to 1 so this server copy is never picked up by getNonSyncData. The stored row
            // with the same device timestamp is deleted now, but the returned object is not saved
            // here.
            data.syncState = 1;
            deleteOverlapData(data);

            return data;
        }

        public void deleteOverlapData(HrvData hrvData) {
            // delete old overlapped target record
            HrvData.deleteOverlappedHrvData(hrvData.deviceCreatedAt);
        }
    }
}
