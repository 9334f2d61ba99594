/*
 * Stores sleep summaries in a local ActiveAndroid table and exchanges session rows with a server
 * as JSON. A row is either a single sleep session or a daily, weekly or monthly aggregate, and
 * data_type tells them apart. Factory methods build rows, and static queries look them up by type
 * and exact start instant. Session rows carry a sync flag and a processed flag, both 0 until the
 * row is uploaded or handled. For upload, unsynced sessions become JSON objects with their
 * SleepRecordData children nested under sleep_records, optionally split into bundles. For
 * download, a Gson deserializer saves each server session as synced, first deleting overlapping
 * local sessions unless the skipping subclass is used.
 */
package hk.com.drasalin.database;

import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row is one summary; start_time and end_time are compared against Date.getTime() in every
 * query, so they are persisted as epoch milliseconds.
 */
@Table(name = "sleep_summary_data")
public class SleepSummaryData extends Model
{
    private static final String TAG = "SleepSummaryData";
    /**
     * Owning user; the column is declared with cascade delete, so removing the User row removes
     * its summaries.
     */
    @Column(name = "user_info", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public User user;

    @Column(name = "device_id")
    public String deviceId;

    //睡眠质量
    @Column(name = "sleeping_quality")
    public int sleepingQuality;

    //入睡时间(分钟)
    @Column(name = "go_into_sleep_time")
    public int goIntoSleepTime;

    //觉醒时间(分钟)
    @Column(name = "awake_time")
    public int awakeTime;

    //浅睡时间(分钟)
    @Column(name = "shallow_sleep_time")
    public int shallowSleepTime;

    //深睡时间(分钟)
    @Column(name = "deep_sleep_time")
    public int deepSleepTime;

    //REM(分钟)
    @Column(name = "rem_time")
    public int remTime;

    //总时间(分钟)
    @Column(name = "total_time")
    public int totalTime;

    //觉醒次数(次)
    @Column(name = "awake_count")
    public int awakeCount;

    /**
     * Holds one of the DataType constants; every typed query filters on it so aggregate and
     * session rows are not mixed.
     */
    @Column(name = "data_type",index = true)
    public @DataType int dataType;

    /**
     * Maximum number of sessions placed in one JSON array by sleepJsonArrayList.
     */
    public static final int PER_BUNDLE_SLEEP_SESSION_NUM = 30;

    /**
     * Exact-match key for aggregate lookups; the factories strip milliseconds so a stored value
     * equals a later lookup by the same period start.
     */
    @Column(name = "start_time",index = true)
    public Date startTime;

    /**
     * Set only for session rows; overlap deletion and getSleepSessionSummaryDataEndTimeAfter
     * filter on it.
     */
    @Column(name = "end_time",index = true)
    public Date endTime;

    //APP上次更新时间
    @Column(name = "app_update_time")
    public Date appUpdateTime;

    //服务器上次更新时间(非本地数据)
    @Column(name = "server_updated_at")
    public Date serverUpdatedAt;

    /**
     * 0 means not yet uploaded, and the upload queries select only 0; the deserializer writes 1
     * for rows received from the server.
     */
    @Column(name = "sync_state", index = true)
    public int syncState;

    /**
     * 0 marks a session not yet handled; getFirstNonProcessedDataDate finds the earliest such
     * session.
     */
    @Column(name = "is_processed")
    public int isProcessed;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    /**
     * The default of 480 remains only when no factory or deserializer overwrites it; the factories
     * take the offset in minutes from SharePreferenceManager or from the caller.
     */
    @Column(name = "timezone_offset")
    public int timezoneOffset = 480;

    /**
     * Source-only annotation that lets lint check that int arguments are one of the four constants
     * below.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DAILY_SLEEP_DATA, WEEKLY_SLEEP_DATA, MONTHLY_SLEEP_DATA, SESSION_SLEEP_DATA})
    public @interface DataType{}
    public static final int DAILY_SLEEP_DATA = 3;
    public static final int WEEKLY_SLEEP_DATA = 4;
    public static final int MONTHLY_SLEEP_DATA = 5;
    public static final int SESSION_SLEEP_DATA = 6;

    /**
     * Builds an unsaved aggregate row for the given type and period start, with zero counters and
     * sync state 0; the caller must save it. Unlike the session factories, it leaves deviceId
     * null.
     */
    public static SleepSummaryData newSleepSummaryWithTypeAndDate(@DataType int type, Date date)
    {
        SleepSummaryData data = new SleepSummaryData();
        data.user = User.getUser();
        data.startTime = DateUtil.clearMillisecond(date);
        data.dataType = type;
        data.syncState = 0;
        data.updatedAt = null;
        data.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();
        return data;
    }

    /**
     * Creates and immediately saves a session row, leaving remTime at 0. appUpdateTime is stamped
     * with the current time, and the sync and processed flags both start at 0 so the row is picked
     * up for upload and processing.
     */
    public static SleepSummaryData newSessionSleepSummaryData(Date startTime,Date endTime, int sleepingQuality,
                                                              int goIntoSleepTime, int awakeTime, int shallowSleepTime,
                                                              int deepSleepTime, int awakeCount, int totalTime, int timezoneOffset){
        SleepSummaryData data = new SleepSummaryData();
        data.user = User.getUser();
        data.deviceId = PersonalInfo.getPersonInfo().activeDeviceId;
        data.dataType = SleepSummaryData.SESSION_SLEEP_DATA;
        data.startTime = DateUtil.clearMillisecond(startTime);
        data.endTime = endTime;
        data.sleepingQuality = sleepingQuality;
        data.goIntoSleepTime = goIntoSleepTime;
        data.awakeTime = awakeTime;
        data.shallowSleepTime = shallowSleepTime;
        data.deepSleepTime = deepSleepTime;
        data.awakeCount = awakeCount;
        data.totalTime = totalTime;
        data.appUpdateTime = new Date();
        data.syncState = 0;
        data.isProcessed = 0;
        data.timezoneOffset = timezoneOffset;
        data.save();
        return data;
    }

    /**
     * Same as the overload above but also records remTime; only the start time has its
     * milliseconds cleared, and the end time is stored as given.
     */
    public static SleepSummaryData newSessionSleepSummaryData(Date startTime, Date endTime, int sleepingQuality, int goIntoSleepTime,
                                                              int awakeTime, int shallowSleepTime, int deepSleepTime, int remTime,
                                                              int awakeCount, int totalTime, int timezoneOffset) {
        SleepSummaryData data = new SleepSummaryData();
        data.user = User.getUser();
        data.deviceId = PersonalInfo.getPersonInfo().activeDeviceId;
        data.dataType = SleepSummaryData.SESSION_SLEEP_DATA;
        data.startTime = DateUtil.clearMillisecond(startTime);
        data.sleepingQuality = sleepingQuality;
        data.goIntoSleepTime = goIntoSleepTime;
        data.awakeTime = awakeTime;
        data.shallowSleepTime = shallowSleepTime;
        data.deepSleepTime = deepSleepTime;
        data.remTime = remTime;
        data.awakeCount = awakeCount;
        data.totalTime = totalTime;
        data.timezoneOffset = timezoneOffset;
        data.endTime = endTime;
        data.appUpdateTime = new Date();
        data.syncState = 0;
        data.isProcessed = 0;
        data.save();
        return data;
    }

    /**
     * Returns the stored row whose type and start_time match date to the millisecond. When none
     * matches, it returns a new unsaved row with zero counters, no user and the last bracelet
     * offset, so callers never get null. The lookup uses date as passed, so a date carrying
     * milliseconds will not match a row created through the factories.
     */
    public static SleepSummaryData getSleepSummaryByTypeAndDate(@DataType int type, Date date)
    {
        SleepSummaryData data =  new Select().from(SleepSummaryData.class).where("data_type = ?",type)
                                                                          .and("start_time=?",date.getTime())
                                                                          .executeSingle();
        if(data == null){
            data = new SleepSummaryData();
            data.dataType = type;
            data.startTime = DateUtil.clearMillisecond(date);
            data.sleepingQuality = 0;
            data.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();
        }
        return data;

    }

    /**
     * Normalises any instant to the start of its sleep day via DateUtil before the exact-match
     * lookup; the weekly and monthly variants below do the same for their periods.
     */
    public static SleepSummaryData getDailySummaryByDateTime(Date date){
        return getSleepSummaryByTypeAndDate(DAILY_SLEEP_DATA, DateUtil.getStartOfSleepDay(date));
    }

    public static SleepSummaryData getWeeklySummaryByDateTime(Date date){
        return getSleepSummaryByTypeAndDate(WEEKLY_SLEEP_DATA, DateUtil.getStartOfSleepWeek(date));
    }
    public static SleepSummaryData getMonthlySummaryByDateTime(Date date){
        return getSleepSummaryByTypeAndDate(MONTHLY_SLEEP_DATA, DateUtil.getStartOfSleepMonth(date));
    }

    /**
     * reset only changes the in-memory counters; a stored row is not altered until the caller
     * saves it. Quality, type and dates are kept.
     */
    public static SleepSummaryData getEmptySleepSummaryByTypeAndDate(@DataType int type, Date date){
        SleepSummaryData result = getSleepSummaryByTypeAndDate(type,date);
        result.reset();
        return result;

    }

    public static int getDailySummaryCount(){
        return getSummaryTotalCountByType(DAILY_SLEEP_DATA);
    }

    public static int getWeeklySummaryCount(){
        return getSummaryTotalCountByType(WEEKLY_SLEEP_DATA);
    }
    public static int getMonthlySummaryCount(){
        return getSummaryTotalCountByType(MONTHLY_SLEEP_DATA);
    }

    /**
     * Counts by loading every matching row into memory and taking the list size.
     */
    public static int getSummaryTotalCountByType(@DataType int type){
        return new Select().from(SleepSummaryData.class).where("data_type=?",type).execute().size();
    }

    /**
     * Selects the half-open range [startDate, endDate) on start_time, oldest first. Sessions that
     * start before startDate are excluded even if they run into the range.
     */
    public static List<SleepSummaryData> getSessionDataList(Date startDate, Date endDate){
        return new Select().from(SleepSummaryData.class).where("data_type =?", SESSION_SLEEP_DATA)
                .and("start_time>=? ", startDate.getTime())
                .and("start_time<?", endDate.getTime())
                .orderBy("start_time ASC")
                .execute();
    }

    public static List<SleepSummaryData> getDailyDataList(Date startDate, Date endDate){
        return new Select().from(SleepSummaryData.class).where("data_type =?", DAILY_SLEEP_DATA)
                .and("start_time>=? ",startDate.getTime())
                .and("start_time<?", endDate.getTime())
                .orderBy("start_time ASC")
                .execute();
    }

    /**
     * Earliest start time among sessions still marked unprocessed, or null when no such session
     * exists.
     */
    @Nullable
    public static Date getFirstNonProcessedDataDate(){
        SleepSummaryData data = new Select().from(SleepSummaryData.class)
                .where("is_processed=?", 0)
                .and("data_type = ?", SESSION_SLEEP_DATA)
                .orderBy("start_time ASC")
                .executeSingle();
        if(data == null){
            return null;
        }else{
            return data.startTime;
        }
    }

    /**
     * Earliest start of a session with sync_state 0, or null when every session is synced.
     */
    @Nullable
    public static Date getFirstNonSyncedSessionDate(){
        SleepSummaryData data = new Select().from(SleepSummaryData.class)
                .where("sync_state=?", 0)
                .and("data_type = ?", SESSION_SLEEP_DATA)
                .orderBy("start_time ASC")
                .executeSingle();
        if(data == null){
            return null;
        }else{
            return data.startTime;
        }
    }

    /**
     * Removes sessions that start in [startDate, endDate) and, in a second delete, sessions that
     * end in that range; does nothing if either bound is null. For a 22:00–06:00 range, a
     * 21:00–23:00 session goes by the second delete and a 05:00–07:00 one by the first.
     */
    public static void deleteOverlapSessionData(Date startDate, Date endDate){
        if(startDate != null && endDate != null){
            new Delete().from(SleepSummaryData.class).where("start_time >= ? ",startDate.getTime())
                    .and("start_time <?", endDate.getTime())
                    .and("data_type = ?", SESSION_SLEEP_DATA)
                    .execute();

            new Delete().from(SleepSummaryData.class).where("end_time >= ? ",startDate.getTime())
                    .and("end_time <?", endDate.getTime())
                    .and("data_type = ?", SESSION_SLEEP_DATA)
                    .execute();
        }

    }

    public static void deleteAll(){
        new Delete().from(SleepSummaryData.class).execute();
    }

    /**
     * Keeps session rows and drops every daily, weekly and monthly aggregate.
     */
    public static void deleteAllNonSeesionData(){
        new Delete().from(SleepSummaryData.class).where("data_type != ?",SESSION_SLEEP_DATA).execute();
    }

    /**
     * Checks rows of every type, loading the whole table to test for emptiness.
     */
    public static boolean hasData(){
        return new Select().from(SleepSummaryData.class).execute().size() > 0;
    }

    @Nullable
    public static Date getFirstSummaryDataDate(){
        SleepSummaryData data = new Select().from(SleepSummaryData.class)
                .and("data_type = ?", SESSION_SLEEP_DATA)
                .orderBy("start_time ASC")
                .executeSingle();
        if(data == null){
            return null;
        }else{
            return data.startTime;
        }
    }

    /**
     * Child SleepRecordData rows whose summary_info column references this row's id.
     */
    public List<SleepRecordData> getSleepRecords()
    {
        return getMany(SleepRecordData.class, "summary_info");
    }

    public static List<SleepSummaryData> getNonSyncSleepSessionSummaryData() {
        return new Select().from(SleepSummaryData.class).where("sync_state=?", 0)
                .and("data_type = ?", SESSION_SLEEP_DATA)
                .orderBy("start_time ASC")
                .execute();
    }

    /**
     * Up to limit unsynced sessions starting at or after startDate, oldest first, so a caller can
     * take a fixed-size batch.
     */
    public static List<SleepSummaryData> getNonSyncSleepSessionSummaryDataAfterDate(Date startDate, int limit) {
        return new Select().from(SleepSummaryData.class).where("sync_state=?", 0)
                .and("data_type = ?", SESSION_SLEEP_DATA)
                .and("start_time >= ?", startDate.getTime())
                .orderBy("start_time ASC")
                .limit(limit)
                .execute();
    }

    /**
     * Earliest-starting session whose end_time is at or after endTime, or null when there is none.
     */
    public static SleepSummaryData getSleepSessionSummaryDataEndTimeAfter(Date endTime){
        SleepSummaryData data = new Select().from(SleepSummaryData.class)
                .where("data_type = ?", SESSION_SLEEP_DATA)
                .and("end_time >= ?",endTime.getTime())
                .orderBy("start_time ASC")
                .executeSingle();
        return data;
    }

    /**
     * Maps one row to the upload JSON shape, with dates formatted by
     * DateUtil.formatISOStandardDate. device_uuid is written as JSONObject.NULL rather than null,
     * because org.json's put with a null value removes the key instead of storing it.
     */
    @NonNull
    private static JSONObject getJsonObject(SleepSummaryData data) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if(data.deviceId == null){
            jsonObject.put("device_uuid", JSONObject.NULL);
        }else{
            jsonObject.put("device_uuid", data.deviceId);
        }
        jsonObject.put("sleep_quality",  data.sleepingQuality);
        jsonObject.put("fall_asleep_duration", data.goIntoSleepTime);
        jsonObject.put("awake_duration", data.awakeTime);
        jsonObject.put("shallow_sleep_duration", data.shallowSleepTime);
        jsonObject.put("deep_sleep_duration", data.deepSleepTime);
        jsonObject.put("rem_duration", data.remTime);
        jsonObject.put("awake_count", data.awakeCount);
        jsonObject.put("data_type", data.dataType);
        jsonObject.put("start_time", DateUtil.formatISOStandardDate(data.startTime));
        jsonObject.put("end_time", DateUtil.formatISOStandardDate(data.endTime));
        jsonObject.put("total_time", data.totalTime);
        jsonObject.put("app_update_time",DateUtil.formatISOStandardDate(data.appUpdateTime));
        jsonObject.put("timezone_offset",data.timezoneOffset);

        return jsonObject;

    }

    /**
     * Puts every unsynced session, oldest first, in one array, each with its records nested under
     * sleep_records. It does not change sync_state, so marking rows as synced is left to the
     * caller.
     */
    public static JSONArray sleepJsonArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        List<SleepSummaryData> nonSyncSleepSessionSummaryData = getNonSyncSleepSessionSummaryData();
        for(SleepSummaryData data : nonSyncSleepSessionSummaryData){
            JSONObject jsonObject = getJsonObject(data);

            List<SleepRecordData> sleepRecords = data.getSleepRecords();
            JSONArray records = new JSONArray();
            for(SleepRecordData record : sleepRecords){
                records.put(record.jsonData());
            }
            jsonObject.put("sleep_records", records);
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Same shape as sleepJsonArray, but limited to the batch returned by
     * getNonSyncSleepSessionSummaryDataAfterDate.
     */
    public static JSONArray sleepSessionJsonArrayAfterDate(Date startDate, int limit) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        List<SleepSummaryData> sleepSummaryData = getNonSyncSleepSessionSummaryDataAfterDate(startDate, limit);
        for(SleepSummaryData data : sleepSummaryData){
            JSONObject jsonObject = getJsonObject(data);

            List<SleepRecordData> sleepRecords = data.getSleepRecords();
            JSONArray records = new JSONArray();
            for(SleepRecordData record : sleepRecords){
                records.put(record.jsonData());
            }
            jsonObject.put("sleep_records", records);
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Splits the non-synced sleep sessions into bundles of at most PER_BUNDLE_SLEEP_SESSION_NUM entries.
     */
    public static List<JSONArray> sleepJsonArrayList() throws JSONException {
        List<JSONArray> jsonArrayList = new ArrayList<>();

        List<SleepSummaryData> nonSyncSleepSessionSummaryData = getNonSyncSleepSessionSummaryData();
        int nonSyncSleepSessionCount = nonSyncSleepSessionSummaryData.size();
        // More than 30 sessions are split into bundles; 30 or fewer go into a single array. With
        // no sessions, the list holds one empty array.
        if(nonSyncSleepSessionCount > PER_BUNDLE_SLEEP_SESSION_NUM){
            int bundleCount;
            // Ceiling division: 65 sessions gives 65/30 = 2 with remainder 5, so 3 bundles, while
            // 60 gives exactly 2.
            if(nonSyncSleepSessionCount % PER_BUNDLE_SLEEP_SESSION_NUM == 0){
                bundleCount = nonSyncSleepSessionCount / PER_BUNDLE_SLEEP_SESSION_NUM;
            }else{
                bundleCount = nonSyncSleepSessionCount / PER_BUNDLE_SLEEP_SESSION_NUM + 1;
            }
            for(int bundleIndex = 1; bundleIndex <= bundleCount; bundleIndex++){

                JSONArray jsonArray = new JSONArray();
                // Only the last bundle may be short; for 65 sessions the third holds 65 - 2*30 =
                // 5.
                int perBundleLen = (bundleIndex == bundleCount)
                        ? nonSyncSleepSessionCount - (bundleIndex - 1) * PER_BUNDLE_SLEEP_SESSION_NUM
                        : PER_BUNDLE_SLEEP_SESSION_NUM;
                for(int sessionIndex = 0; sessionIndex < perBundleLen; sessionIndex++){
                    // bundleIndex is 1-based, so bundle 2 reads list positions 30 to 59.
                    SleepSummaryData data = nonSyncSleepSessionSummaryData.get(
                            (bundleIndex - 1) * PER_BUNDLE_SLEEP_SESSION_NUM + sessionIndex);

                    JSONObject jsonObject = getJsonObject(data);
                    List<SleepRecordData> sleepRecords = data.getSleepRecords();

                    JSONArray records = new JSONArray();
                    for(SleepRecordData record : sleepRecords){
                        records.put(record.jsonData());
                    }
                    jsonObject.put("sleep_records", records);
                    jsonArray.put(jsonObject);


                }
                jsonArrayList.add(jsonArray);
            }

         }else{
            JSONArray resultArray = new JSONArray();
            for(SleepSummaryData data : nonSyncSleepSessionSummaryData){
                JSONObject jsonObject = getJsonObject(data);
                List<SleepRecordData> sleepRecords = data.getSleepRecords();
                JSONArray records = new JSONArray();
                for(SleepRecordData record : sleepRecords){
                    records.put(record.jsonData());
                }
                jsonObject.put("sleep_records", records);
                resultArray.put(jsonObject);
            }
            jsonArrayList.add(resultArray);
        }

        return jsonArrayList;
    }

    /**
     * Adds another summary's durations and awake count into this one, for example to build an
     * aggregate from sessions. Quality, dates and type are left untouched, and nothing is saved.
     */
    public void add(SleepSummaryData data){
        this.awakeTime += data.awakeTime;
        this.deepSleepTime += data.deepSleepTime;
        this.remTime += data.remTime;
        this.shallowSleepTime += data.shallowSleepTime;
        this.totalTime += data.totalTime;
        this.goIntoSleepTime += data.goIntoSleepTime;
        this.awakeCount += data.awakeCount;
    }

    /**
     * Parsing has database side effects: each server session is saved with sync_state 1 before it
     * is returned, and its sleep records are saved as children.
     */
    public static class SleepSummaryDataDeserializer implements JsonDeserializer<SleepSummaryData>{

        @Override
        public SleepSummaryData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context){
            JsonObject jsonObject = json.getAsJsonObject();

            SleepSummaryData sleepSummaryData = new SleepSummaryData();
            // Each field is read only when Util.validateField accepts it; otherwise it keeps its
            // Java default (0 or null), and timezoneOffset keeps 480.
            if(Util.validateField(jsonObject.get("device_uuid"))){

                sleepSummaryData.deviceId = jsonObject.get("device_uuid").getAsString();
            }

            if(Util.validateField(jsonObject.get("sleep_quality"))){
                sleepSummaryData.sleepingQuality= jsonObject.get("sleep_quality").getAsInt();
            }

            if(Util.validateField(jsonObject.get("fall_asleep_duration"))){
                sleepSummaryData.goIntoSleepTime = jsonObject.get("fall_asleep_duration").getAsInt();
            }

            if(Util.validateField(jsonObject.get("awake_duration"))){
                sleepSummaryData.awakeTime = jsonObject.get("awake_duration").getAsInt();
            }


            if(Util.validateField(jsonObject.get("shallow_sleep_duration"))){
                sleepSummaryData.shallowSleepTime = jsonObject.get("shallow_sleep_duration").getAsInt();
            }

            if(Util.validateField(jsonObject.get("total_time"))){
                sleepSummaryData.totalTime = jsonObject.get("total_time").getAsInt();
            }

            if(Util.validateField(jsonObject.get("deep_sleep_duration"))){
                sleepSummaryData.deepSleepTime = jsonObject.get("deep_sleep_duration").getAsInt();
            }

            if(Util.validateField(jsonObject.get("rem_duration"))){
                sleepSummaryData.remTime = jsonObject.get("rem_duration").getAsInt();
            }

            if(Util.validateField(jsonObject.get("awake_count"))){
                sleepSummaryData.awakeCount = jsonObject.get("awake_count").getAsInt();
            }

            if(Util.validateField(jsonObject.get("updated_at"))){
                sleepSummaryData.serverUpdatedAt = DateUtil.toStandardDate(jsonObject.get("updated_at").getAsString());
            }

            if(Util.validateField(jsonObject.get("timezone_offset"))){
                sleepSummaryData.timezoneOffset = jsonObject.get("timezone_offset").getAsInt();
            }


            // Whatever the payload says, the row is stored as an unprocessed session.
            sleepSummaryData.dataType = SleepSummaryData.SESSION_SLEEP_DATA;
            sleepSummaryData.isProcessed = 0;

            if(Util.validateField(jsonObject.get("start_time"))){
                sleepSummaryData.startTime = DateUtil.toStandardDate(jsonObject.get("start_time").getAsString());

                if(Util.validateField(jsonObject.get("end_time"))){
                    sleepSummaryData.endTime = DateUtil.toStandardDate(jsonObject.get("end_time").getAsString());

                    // Runs before this row is saved, so only local sessions already in the range
                    // are removed and the incoming one survives. It is skipped when either time is
                    // missing.
                    deleteOverlapData(sleepSummaryData);
                }else{
                    Log.e(TAG, "deserialize: ERROR: sleep summary data from server , no endTime");
                }
            }else{
                Log.e(TAG, "deserialize: ERROR: sleep summary data from server , no startTime");
            }

            if(Util.validateField(jsonObject.get("app_update_time"))){
                sleepSummaryData.appUpdateTime = DateUtil.toStandardDate(jsonObject.get("app_update_time").getAsString());
            }

            // Marked as synced so the upload queries do not send the row back.
            sleepSummaryData.syncState = 1;
            sleepSummaryData.save();

           // Each record is saved with a reference to the summary just saved. type, start_time and
           // duration are read without validateField, so each record object is expected to carry
           // all three.
           if(Util.validateField(jsonObject.get("sleep_records"))){
               JsonArray array = jsonObject.get("sleep_records").getAsJsonArray();
               int size = array.size();
               for(int i = 0; i < size; i++){
                   JsonObject sleepRecordObject = array.get(i).getAsJsonObject();
                   SleepRecordData data = new SleepRecordData();
                   data.type = sleepRecordObject.get("type").getAsInt();
                   data.startTime = DateUtil.toStandardDate(sleepRecordObject.get("start_time").getAsString());
                   data.period = sleepRecordObject.get("duration").getAsInt();
                   data.summaryData = sleepSummaryData;
                   data.save();
               }
           }

            return sleepSummaryData;
        }

        /**
         * Hook overridden by the subclass below; the base version deletes local sessions that
         * overlap the incoming one.
         */
        public void deleteOverlapData(SleepSummaryData sleepSummaryData){
            SleepSummaryData.deleteOverlapSessionData(sleepSummaryData.startTime,sleepSummaryData.endTime);
        }
    }

    /**
     * Zeroes the durations and awake count only; sleepingQuality, dates and type stay, and nothing
     * is saved.
     */
    public void reset(){
        this.awakeTime = 0;
        this.deepSleepTime = 0;
        this.shallowSleepTime = 0;
        this.remTime = 0;
        this.totalTime = 0;
        this.goIntoSleepTime = 0;
        this.awakeCount = 0;
    }

    /**
     * Deserializer variant that keeps existing local sessions by making the overlap delete a
     * no-op.
     */
    public static class SkpiOverlapSleepSummaryDataDeserializer extends SleepSummaryDataDeserializer{
        @Override
        public void deleteOverlapData(SleepSummaryData sleepSummaryData){

        }
    }

    public void print(){
    }

    /**
     * Label used by toString; any value outside the four constants prints "invalidate type".
     */
    private String typeName(int type){
        switch (type){
            case  DAILY_SLEEP_DATA :
                return "daily sleep";
            case WEEKLY_SLEEP_DATA:
                return "weekly sleep";
            case MONTHLY_SLEEP_DATA:
                return "monthly sleep";
            case SESSION_SLEEP_DATA:
                return "session sleep";
            default:
                return "invalidate type";
        }
    }

    /**
     * Debug text that omits end time, total time and awake count.
     */
    @Override
    public String toString() {

        return  "type: " + typeName(this.dataType) + " startTime: " + startTime
                + " awakeTime: " + awakeTime
                + " shallowSleepTime: " + shallowSleepTime
                + " deepSleepTime: " + deepSleepTime
                + " remTime: " + remTime
                + " quality: " + sleepingQuality;

    }

}
