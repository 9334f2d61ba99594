/*
 * Stores each heart-rate reading in the heartrate_data table and provides the queries built around
 * it: creating rows from local readings or from server JSON, picking unsent rows for upload and
 * turning them into JSON, and finding the time span of rows still flagged new or unprocessed.
 * Three flags track a row: sync_state is 0 for rows made on this device and 1 for rows parsed from
 * the server, is_new_created stays set until removeDuplicates has seen the row, and is_processed
 * stays clear until HeartrateSummary.calculateSummary has counted it. removeDuplicates keeps one
 * row per device id and device timestamp and deletes the rest.
 */
package hk.com.drasalin.database;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Set;
import com.activeandroid.query.Update;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "heartrate_data")
public class HeartrateData extends Model {
    private static final String TAG = "HeartrateData";

    /**
     * Caps how many unsynced rows getNonSyncData returns, so one upload carries at most 2000
     * readings.
     */
    public static final int UPLOAD_BATCH_SIZE = 2000;

    /**
     * Zone codes stored in activity_zone; HeartrateSummary credits time to the total matching the
     * code, and any other value is counted as out of zone.
     */
    public static final int OUT_OF_ZONE = 0;
    public static final int FAT_BURN_ZONE = 1;
    public static final int CARDIO_ZONE = 2;
    public static final int PEAK_ZONE = 3;
    public static final int ANAEROBIC_ZONE = 4;

    /**
     * Indexed link to the owning User; with CASCADE, deleting that user row deletes its readings
     * too.
     */
    @Column(name = "user", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public User user;

    @Column(name = "device_id")
    public String deviceId;

    @Column(name = "heartrate")
    public int heartrate;

    @Column(name = "activity_zone")
    public int activityZone = OUT_OF_ZONE;

    /**
     * Time the reading was taken on the device; range queries pass getTime() values against it,
     * ordering and duplicate detection use it, hence the index.
     */
    @Column(name = "device_created_at", index = true)
    public Date deviceCreatedAt;

    /**
     * 0 for rows created on this device and not yet uploaded, the only rows getNonSyncData picks;
     * 1 for rows built from server JSON.
     */
    @Column(name = "sync_state", index = true)
    public int syncState;

    @Column(name = "app_update_time")
    public Date appUpdateTime;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "server_updated_at")
    public Date serverUpdatedAt;

    /**
     * Set on every new row and cleared by removeDuplicates for each row it keeps; firstNew and
     * lastNew use it to find the span still to be checked.
     */
    @Column(name = "is_new_created")
    public boolean isNewCreated;

    /**
     * Cleared on every new row and set by HeartrateSummary.calculateSummary once the reading has
     * been counted into a daily summary.
     */
    @Column(name = "is_processed")
    public boolean isProcessed;

    /**
     * Time zone offset in minutes; 8 * 60 gives 480 when nothing else sets it, though both
     * creation paths here overwrite it.
     */
    @Column(name = "timezone_offset")
    public int timezoneOffset = 8 * 60; // in minute by default

    public HeartrateData() {
        super();
    }

    @Override
    public String toString() {
        return "HeartrateData {" +
                "user=" + user +
                ", deviceId='" + deviceId +
                ", heartrate=" + heartrate +
                ", activityZone=" + activityZone +
                ", deviceCreatedAt=" + deviceCreatedAt +
                ", syncState=" + syncState +
                ", appUpdateTime=" + appUpdateTime +
                ", updatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                ", serverUpdatedAt=" + serverUpdatedAt +
                ", isNewCreated=" + isNewCreated +
                ", isProcessed=" + isProcessed +
                ", timezoneOffset=" + timezoneOffset +
                '}';
    }

    /**
     * Gson deserializer that turns one server record into a row and inserts it, so deserializing
     * has a database side effect.
     */
    public static class HeartrateDataDeserializer implements JsonDeserializer<HeartrateData> {
        @Override
        public HeartrateData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();

            HeartrateData heartrateData = new HeartrateData();
            // device_uuid, heartrate, bracelet_data_created_at and timezone_offset are read
            // without checks, so if any is absent get returns null and the call throws.
            heartrateData.deviceId = jsonObject.get("device_uuid").getAsString();
            heartrateData.heartrate = jsonObject.get("heartrate").getAsInt();
            // When the server gave no usable zone, it is derived from the heart rate with the
            // user's personal zones, the same way newHeartrateData does it.
            if (Util.validateField(jsonObject.get("activity_zone"))) {
                heartrateData.activityZone = jsonObject.get("activity_zone").getAsInt();
            } else {
                heartrateData.activityZone = PersonalInfo.getPersonInfo().getActivityZone(heartrateData.heartrate);
            }
            heartrateData.deviceCreatedAt = DateUtil.toStandardDate(jsonObject.get("bracelet_data_created_at").getAsString());
            if (Util.validateField(jsonObject.get("app_update_time"))) {
                heartrateData.appUpdateTime = DateUtil.toStandardDate(jsonObject.get("app_update_time").getAsString());
            } else {
                // A bad app_update_time is only logged and the field stays null; the same holds
                // for updated_at below.
                Log.e(TAG, "deserialize: data  'app_update_time' invalid. data jsonObject: " + jsonObject);
            }
            if (Util.validateField(jsonObject.get("updated_at"))) {
                heartrateData.serverUpdatedAt = DateUtil.toStandardDate(jsonObject.get("updated_at").getAsString());
            } else {
                Log.e(TAG, "deserialize: data 'update_at' invalid. data jsonObject: " + jsonObject);
            }
            heartrateData.timezoneOffset = jsonObject.get("timezone_offset").getAsInt();
            heartrateData.isNewCreated = true;
            heartrateData.isProcessed = false;
            heartrateData.createdAt = new Date();
            heartrateData.updatedAt = new Date();
            heartrateData.user = User.getUser();
            // Marked as already synced so getNonSyncData never sends a server record back up,
            // while is_new_created stays true so the next removeDuplicates run checks it against
            // existing rows.
            heartrateData.syncState = 1;

            // Saved here, so each parsed record becomes a row as soon as Gson reaches it.
            heartrateData.save();

            return heartrateData;
        }
    }

    /**
     * Returns at most UPLOAD_BATCH_SIZE rows with sync_state 0; with no ORDER BY, which rows come
     * first is left to SQLite.
     */
    public static List<HeartrateData> getNonSyncData() {
        return new Select().from(HeartrateData.class)
                .where("sync_state == ?", 0)
                .limit(UPLOAD_BATCH_SIZE)
                .execute();
    }

    @NonNull
    private static JSONObject getJsonObject(HeartrateData heartrateData) throws JSONException {
        JSONObject js = new JSONObject();
        // JSONObject.NULL keeps the key present with a JSON null value instead of leaving it out.
        js.put("device_uuid", heartrateData.deviceId == null ? JSONObject.NULL : heartrateData.deviceId);
        js.put("bracelet_data_created_at", DateUtil.formatISOStandardDate(heartrateData.deviceCreatedAt));
        js.put("heartrate", heartrateData.heartrate);
        js.put("activity_zone", heartrateData.activityZone);
        js.put("app_update_time", DateUtil.formatISOStandardDate(heartrateData.appUpdateTime));
        js.put("timezone_offset", heartrateData.timezoneOffset);
        if (heartrateData.deviceId == null) {
            Log.e(TAG, "empty device id for heartrate data");
        }
        if (DateUtil.formatISOStandardDate(heartrateData.appUpdateTime) == null) {
            Log.e(TAG, "empty app update time for hr");
        }
        if (DateUtil.formatISOStandardDate(heartrateData.deviceCreatedAt) == null) {
            Log.e(TAG, "empty app created at for hr");
        }
        return js;
    }

    /**
     * Converts rows in list order; an empty list gives an empty array, and a JSONException from
     * any row aborts the whole array.
     */
    public static JSONArray getJsonArray(List<HeartrateData> recordList) throws JSONException{
        JSONArray jsonArray= new JSONArray();
        for (HeartrateData heartrateData : recordList) {
            jsonArray.put(getJsonObject(heartrateData));
        }
        return jsonArray;
    }

    /**
     * Returns the new row with the earliest device time when first is true, else the latest, or
     * null when no row is flagged new; removeDuplicates uses the pair as its range.
     */
    public static HeartrateData findNew(boolean first) {
        return new Select()
                .from(HeartrateData.class)
                .where("is_new_created=?", 1)
                .orderBy("device_created_at " + (first ? "ASC" : "DESC"))
                .executeSingle();
    }

    /**
     * Same as findNew but over rows not yet counted into a summary;
     * HeartrateSummary.calculateSummary uses the pair to choose which days to recompute.
     */
    public static HeartrateData findNotProcessed(boolean first) {
        return new Select()
                .from(HeartrateData.class)
                .where("is_processed=?", 0)
                .orderBy("device_created_at " + (first ? "ASC" : "DESC"))
                .executeSingle();
    }

    public static HeartrateData firstNew() {
        return findNew(true);
    }

    public static HeartrateData lastNew() {
        return findNew(false);
    }

    public static HeartrateData firstNotProcessed() {
        return findNotProcessed(true);
    }

    public static HeartrateData lastNotProcessed() {
        return findNotProcessed(false);
    }

    /**
     * Both ends are inclusive; rows come back in device-time order, which
     * HeartrateSummary.calculateSummary relies on to split days and measure gaps.
     */
    public static List<HeartrateData> heartrateData(Date fromDate, Date toDate) {
        return new Select()
                .from(HeartrateData.class)
                .where("device_created_at >= ? AND device_created_at <= ?", fromDate.getTime(), toDate.getTime())
                .orderBy("device_created_at")
                .execute();
    }

    /**
     * Groups rows by device id and timestamp; within a group the lowest sync_state comes first,
     * then the latest server_updated_at, then the latest updated_at, and removeDuplicates keeps
     * only that first row.
     */
    private static List<HeartrateData> heartrateDataForRemovingDuplicates(Date fromDate, Date toDate) {
        return new Select()
                .from(HeartrateData.class)
                .where("device_created_at >= ? AND device_created_at <= ?", fromDate.getTime(), toDate.getTime())
                .orderBy("device_id, device_created_at, sync_state, server_updated_at DESC, updated_at DESC")
                .execute();
    }

    /**
     * Creates and saves a reading taken on this device, with sync_state 0 so it is queued for
     * upload, and flagged new and unprocessed for the later passes.
     */
    public static HeartrateData newHeartrateData(int heartbeat, Date deviceCreatedAt) {
        HeartrateData record = new HeartrateData();
        record.heartrate = heartbeat;
        record.activityZone = PersonalInfo.getPersonInfo().getActivityZone(heartbeat);
        // Dropping milliseconds makes two readings within the same second carry equal timestamps,
        // so removeDuplicates treats them as one reading.
        record.deviceCreatedAt = DateUtil.clearMillisecond(deviceCreatedAt);
        record.deviceId = PersonalInfo.getPersonInfo().activeDeviceId;
        record.syncState = 0;
        record.isNewCreated = true;
        record.isProcessed = false;
        record.appUpdateTime = new Date();
        record.serverUpdatedAt = null;
        record.createdAt = new Date();
        record.updatedAt = new Date();
        record.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();
        record.user = User.getUser();
        record.save();
        return record;
    }

    /**
     * Checks the span from the earliest to the latest new row; every row in that span is compared,
     * not only new ones, and 0 is returned when no row is new.
     */
    public static int removeDuplicates() {
        HeartrateData firstNew = HeartrateData.firstNew();
        HeartrateData lastNew = HeartrateData.lastNew();
        int count = 0;
        if (firstNew != null && lastNew != null) {
            Log.d(TAG, "removeDuplicates from " + firstNew.deviceCreatedAt + " to " + lastNew.deviceCreatedAt);
            count = removeDuplicates(firstNew.deviceCreatedAt, lastNew.deviceCreatedAt);
        }
        return count;
    }

    /**
     * Walks the sorted rows, keeping the first of each device id and timestamp and marking later
     * matches as duplicates. Example: rows (A, 10:00, sync 0), (A, 10:00, sync 1), (A, 10:01, sync
     * 1) keep the first and third, delete the second and return 1.
     */
    public static int removeDuplicates(Date fromDate, Date toDate) {
        List<HeartrateData> heartrateDataList = heartrateDataForRemovingDuplicates(fromDate, toDate);
        Log.d(TAG, "removeDuplicates to process " + heartrateDataList.size());
        int count = 0;
        List<Long> duplicateIds = new ArrayList<>();
        List<Long> keptIds = new ArrayList<>();
        String lastDeviceId = null;
        Date lastDate = null;
        for (HeartrateData hr: heartrateDataList) {
            // A row whose device id is null never matches, because the check needs a non-null
            // previous id, so such rows are always kept.
            if (lastDeviceId != null && lastDeviceId.equals(hr.deviceId) && lastDate.equals(hr.deviceCreatedAt)) {
                duplicateIds.add(hr.getId());
                count ++;
            } else {
                keptIds.add(hr.getId());
                lastDeviceId = hr.deviceId;
                lastDate = hr.deviceCreatedAt;
            }
        }

        // IDs go into the IN list in chunks of 10000 to keep each statement bounded; kept rows
        // lose their new flag so firstNew and lastNew stop reporting them.
        for (int i = 0; i < keptIds.size(); i += 10000) {
            List<Long> batch = keptIds.subList(i, Math.min(i + 10000, keptIds.size()));
            Set update = new Update(HeartrateData.class)
                    .set("is_new_created = ?", 0)
                    .where("id in (" + TextUtils.join(",", batch) + ")");
            Log.d(TAG, "removeDuplicates update batch size: " + batch.size() + " sql: " + update.toSql());
            update.execute();
        }

        // Duplicates are deleted in the same 10000-id chunks; the returned count equals the number
        // of ids deleted here.
        for (int i = 0; i < duplicateIds.size(); i += 10000) {
            List<Long> batch = duplicateIds.subList(i, Math.min(i + 10000, duplicateIds.size()));
            From delete = new Delete()
                    .from(HeartrateData.class)
                    .where("id in (" + TextUtils.join(",", batch) + ")");
            Log.d(TAG, "removeDuplicates delete batch size: " + batch.size() + " sql: " + delete.toSql());
            delete.execute();
        }
        return count;
    }
}
