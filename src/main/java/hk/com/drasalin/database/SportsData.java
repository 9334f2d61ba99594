/*
 * Keeps ten-minute activity records from a bracelet in one ActiveAndroid table, together with the
 * half-hour, six-hour, daily, weekly, monthly and dashboard summary rows built from them, told
 * apart by data_type. Static factories create or reuse a row keyed by data type and device time to
 * the second, then save it. Summary getters snap a date to the start of its window and return the
 * stored row, or an unsaved zeroed one. Unsynced ten-minute activity rows become JSON for upload,
 * optionally split into bundles. The nested Gson deserializers rebuild ten-minute rows from server
 * JSON, already marked as synced. Most queries match only the default activity exercise type, so
 * rows of other exercise types stay out of summaries and uploads.
 */
package hk.com.drasalin.database;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.model.DataManager;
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
 * Sports data records: ten-minute data and the summaries built from it.
 */
@Table(name = "sports_data")
public class SportsData extends Model {

    /**
     * sports_type codes for ten-minute rows; the deserializer maps server values 0 to 3 onto
     * these.
     */
    public static final int OTHER_SPORTS = 0;
    public static final int WALKING = 1;
    public static final int RUNNING = 2;
    public static final int SITING_UP = 3;

    /**
     * data_type codes. Every value except TEN_MIN_DATA_TYPE marks a summary row, which
     * deleteAllSummary relies on. No code 6 is defined.
     */
    public static final int TEN_MIN_DATA_TYPE = 0;
    public static final int HALF_HOUR_DATA_TYPE = 1;
    public static final int SIX_HOUR_DATA_TYPE = 2;
    public static final int DAILY_DATA_TYPE = 3;
    public static final int WEEKLY_DATA_TYPE = 4;
    public static final int MONTHLY_DATA_TYPE = 5;
    public static final int DASHBOARD_DATA_TYPE = 7;

    /**
     * sports_type given to every row built by newSummarySportsData, so summary rows never carry
     * one of the four sports codes above.
     */
    public static final int SPORTS_TYPE_SUMMARY = 999;

    /**
     * exercise_type codes. Only EXERCISE_TYPE_ACTIVITY is used as a query filter in this class,
     * and the deserializer maps a server value of 0 onto it.
     */
    public static final int EXERCISE_TYPE_ACTIVITY = 100;
    public static final int EXERCISE_TYPE_JUMPING_ROPE = 101;
    public static final int EXERCISE_TYPE_BICYCLE = 102;
    public static final int EXERCISE_TYPE_JOGGING = 103;
    public static final int EXERCISE_TYPE_HEART_RATE = 104;
    public static final int EXERCISE_TYPE_YOGA = 105;
    public static final int EXERCISE_TYPE_GYMNASIUM = 106;
    public static final int EXERCISE_TYPE_BALL_GAMES = 107;
    public static final int EXERCISE_TYPE_RUNNING = 108;
    public static final int EXERCISE_TYPE_BADMINTON = 109;
    public static final int EXERCISE_TYPE_FOOTBALL = 110;
    public static final int EXERCISE_TYPE_TENNIS = 111;
    public static final int EXERCISE_TYPE_BREATH = 112;
    public static final int EXERCISE_TYPE_DANCE = 113;
    public static final int EXERCISE_TYPE_BASKETBALL = 114;
    public static final int EXERCISE_TYPE_HIKING = 115;
    public static final int EXERCISE_TYPE_TABLE_TENNIS = 116;

    public static final int EXERCISE_TYPE_BIKING_NO_DEVICE_W_GPS = 1102;
    public static final int EXERCISE_TYPE_JUMP_ROPE_NO_DEVICE = 1101;
    public static final int EXERCISE_TYPE_SPORT_MODE = 1103;

    public static final int EXERCISE_TYPE_AA01_RUNNING = 1200;
    public static final int EXERCISE_TYPE_AA01_CYCLING = 1201;
    public static final int EXERCISE_TYPE_AA01_BADMINTON = 1202;
    public static final int EXERCISE_TYPE_AA01_FOOTBALL = 1203;
    public static final int EXERCISE_TYPE_AA01_TENNIS = 1204;
    public static final int EXERCISE_TYPE_AA01_YOGA = 1205;
    public static final int EXERCISE_TYPE_AA01_BREATH= 1206;
    public static final int EXERCISE_TYPE_AA01_DANCE = 1207;
    public static final int EXERCISE_TYPE_AA01_BASKETBALL = 1208;
    public static final int EXERCISE_TYPE_AA01_HIKING = 1209;
    public static final int EXERCISE_TYPE_AA01_WORKOUT = 1210;
    public static final int EXERCISE_TYPE_AA01_TABLE_TENNIS = 1211;
    
    /**
     * Defaults to the activity type, so rows built by the factories match the exercise_type filter
     * used by the summary and sync queries.
     */
    @ExerciseType
    @Column(name = "exercise_type")
    public int exerciseType = EXERCISE_TYPE_ACTIVITY;

    /**
     * Largest size of each JSON array produced by sportJsonArrayList.
     */
    public static final int PER_BUNDLE_SPORT_DATA_NUM = 2000;

    private static final String TAG = "SportsData";

    /**
     * Foreign key with cascade, so deleting the referenced User row deletes its sports rows too.
     */
    @Column(name = "user_info", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public User user;

    @Column(name = "device_id")
    public String deviceId;

    @Column(name = "steps")
    public int steps;

    @Column(name = "distance")
    public int distance;

    @Column(name = "calorie")
    public float calorie;

    @Column(name = "target_calorie")
    public float targetCalorie;

    @Column(name = "energy")
    public float energy;

    /**
     * The factories clear milliseconds from this value. ActiveAndroid stores a Date as epoch
     * milliseconds, which is why every query compares it with getTime() values.
     */
    @Column(name = "device_created_at", index = true)
    public Date deviceCreatedAt;

    @Column(name = "sports_type")
    public int sportsType;

    @Column(name = "data_type", index = true)
    public int dataType;

    @Column(name = "low_intensity")
    public int lowIntensity;

    @Column(name = "medium_intensity")
    public int mediumIntensity;

    @Column(name = "high_intensity")
    public int highIntensity;

    /**
     * 0 while the row still needs uploading, as the factories set it; server-imported rows get 1.
     * Every upload query selects sync_state 0.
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
     * false on creation and on server import; getFirstNonProceessedDataDate finds the earliest
     * ten-minute row still false.
     */
    @Column(name = "is_processed")
    public boolean isProcessed;

    @Column(name = "session_id")
    public SportsSession session;

    @Column(name = "is_overridden")
    public boolean isOverridden;

    /**
     * Offset in minutes. 480 holds until a factory overwrites it from the preferences or from its
     * argument.
     */
    @Column(name = "timezone_offset")
    public int timezoneOffset = 480;

    /**
     * Only getValidatedTenMinuteData filters on this; all other list queries return invalid rows
     * as well.
     */
    @Column(name = "is_valid")
    public boolean isValid = true;

    /**
     * Raw packet text. Only sportJsonArrayAfterDate adds it to upload JSON, and only when the data
     * manager asks for it.
     */
    @Column(name = "packet")
    public String packet;

    /**
     * Serialises every unsynced ten-minute activity row as one array, in ascending device time,
     * without packets or bundling.
     */
    public static JSONArray activitySportDataJsonArray() throws JSONException {
        return toJsonArray(getNonSyncActivitySportsData());
    }

    /**
     * Whole minutes from the previous record's device time to nowTime, capped at 10. Returns 10
     * when there is no previous record or its time is after nowTime. A gap of 7 min 31 s is 451 s,
     * 7.52 min, rounded to 8; a gap of 25 min gives 10; equal times give 0.
     */
    public static int calIntensityTime(final Date nowTime, final SportsData lastSportsData) {
        if (lastSportsData == null
                || lastSportsData.deviceCreatedAt.after(nowTime)) {
            return 10;
        }
        // Dividing as float keeps the fraction, so Math.round rounds to the nearest minute instead
        // of truncating.
        int intensityTimeInMinute = Math.round((nowTime.getTime()
                - lastSportsData.deviceCreatedAt.getTime()) / 1000f / 60f);
        return intensityTimeInMinute > 10 ? 10 : intensityTimeInMinute;
    }

    public static void deleteAll() {
        new Delete().from(SportsData.class).execute();
    }

    /**
     * Removes every row whose data_type is not TEN_MIN_DATA_TYPE, that is all summary rows of
     * every exercise type, and leaves the raw records they are built from.
     */
    public static void deleteAllSummary() {
        new Delete()
                .from(SportsData.class)
                .where("data_type != ?", TEN_MIN_DATA_TYPE)
                .execute();
    }
    

    /**
     * Shortcut for the activity exercise type.
     */
    public static void deleteOverlappedSportsData(final Date startDate) {
        deleteOverlappedSportsData(startDate, EXERCISE_TYPE_ACTIVITY);
    }
    
    /**
     * Deletes ten-minute rows of the given exercise type whose device time equals startDate to the
     * millisecond. The factories store times with milliseconds cleared, so startDate must also
     * have zero milliseconds to match them.
     */
    public static void deleteOverlappedSportsData(final Date startDate, final int exerciseType) {
        new Delete().from(SportsData.class).
                where("data_type=?", TEN_MIN_DATA_TYPE)
                .and("exercise_type =?", exerciseType)
                .and("device_created_at=?", startDate.getTime())
                .execute();
    }

    /**
     * Adds medium plus high intensity minutes over the rows from getLast7DaysDailySportsData and
     * always divides by 7, so missing days count as zero. Three days of 30 minutes give 90 / 7,
     * about 12.86.
     */
    public static float get7DaysAverageMVPA(final Date date) {
        float res = 0f;
        final List<SportsData> sportsDataList = SportsData.getLast7DaysDailySportsData(date);
        for (SportsData sportsData : sportsDataList) {
            res += sportsData.highIntensity + sportsData.mediumIntensity;
        }
        return res / 7;
    }

    /**
     * Both ends are inclusive, as in every getSportsDataList call.
     */
    public static List<SportsData> getDailyData(final Date start,
                                                final Date end) {
        return getSportsDataList(DAILY_DATA_TYPE, start, end);
    }

    /**
     * Daily rows from the first of date's month up to the first of the next month. The end is
     * inclusive, so a row stamped exactly at the next month's start is included too.
     */
    public static List<SportsData> getDailySportsDataForMonthlyDisplayByDateTime(final Date date) {
        final Date monthStart = DateUtil.getStartOfTheMonth(date);
        return getSportsDataList(DAILY_DATA_TYPE, monthStart, DateUtil.getDateOneMonthLater(monthStart));
    }

    /**
     * Same as the monthly variant but over the week that DateUtil.getStartOfTheWeek begins,
     * inclusive at the end.
     */
    public static List<SportsData> getDailySportsDataForWeeklyDisplayByDateTime(final Date date) {
        final Date weekStart = DateUtil.getStartOfTheWeek(date);
        return getSportsDataList(DAILY_DATA_TYPE, weekStart, DateUtil.getDateOneWeekLater(weekStart));
    }

    /**
     * Counts daily rows of every exercise type, not only activity rows.
     */
    public static int getDailySummaryCount() {
        return getSummaryTotalCountByType(DAILY_DATA_TYPE);
    }

    /**
     * Snaps date to its day start and returns the stored daily activity row in [start, start + 24
     * h), or an unsaved zeroed row stamped at the day start.
     */
    @NonNull
    public static SportsData getDailySummarySportsDataByDateTime(final Date date) {
        final Date start = DateUtil.getStartOfTheDay(date);
        final SportsData sportsData = getSportsDataByTypeAndDate(DAILY_DATA_TYPE, start, DateUtil.getTime24HoursLater(start));
        return sportsData;
    }

    /**
     * Finds the summary row covering date for one of the six summary types, then zeroes its
     * counters so they can be summed again. A stored row keeps its database id, so saving it later
     * overwrites the old totals; nothing is saved here. Only the six listed summary types have a
     * case.
     */
    public static SportsData getEmptySummaryDataByTypeAndDate(final int dataType, final Date date) {
        SportsData sportsData = null;
        switch (dataType) {
            case SportsData.DASHBOARD_DATA_TYPE:
                sportsData = SportsData.getSportsDashBoardData(date);
                break;
            case SportsData.HALF_HOUR_DATA_TYPE:
                sportsData = SportsData.getHalfHourSummarySportsDataByDateTime(date);
                break;
            case SportsData.SIX_HOUR_DATA_TYPE:
                sportsData = SportsData.getSixHourSummarySportsDataByDateTime(date);
                break;
            case SportsData.DAILY_DATA_TYPE:
                sportsData = SportsData.getDailySummarySportsDataByDateTime(date);
                break;
            case SportsData.WEEKLY_DATA_TYPE:
                sportsData = SportsData.getWeeklySummarySportsDataByDateTime(date);
                break;
            case SportsData.MONTHLY_DATA_TYPE:
                sportsData = SportsData.getMonthlySummarySportsDataByDateTime(date);
                break;
        }
        // reset zeroes only the counters; targetCalorie, dates and flags keep their values.
        sportsData.reset();
        return sportsData;
    }

    /**
     * Earliest device time among unprocessed ten-minute rows of any exercise type, or null when
     * every row is processed.
     */
    @Nullable
    public static Date getFirstNonProceessedDataDate() {
        final SportsData sportsData =
                new Select()
                        .from(SportsData.class)
                        .where("is_processed=?", 0)
                        .and("data_type = ?", SportsData.TEN_MIN_DATA_TYPE)
                        .orderBy("device_created_at ASC")
                        .executeSingle();
        return sportsData == null ? null : sportsData.deviceCreatedAt;
    }

    /**
     * Earliest device time among unsynced ten-minute activity rows, or null when there are none.
     */
    public static Date getFirstNonSyncedSessionDate() {
        final SportsData sportsData =
                new Select()
                        .from(SportsData.class)
                        .where("sync_state=?", 0)
                        .and("exercise_type =?", EXERCISE_TYPE_ACTIVITY)
                        .and("data_type = ?", SportsData.TEN_MIN_DATA_TYPE)
                        .orderBy("device_created_at ASC")
                        .executeSingle();
        return sportsData == null ? null : sportsData.deviceCreatedAt;
    }

    /**
     * Earliest device time of any ten-minute row, or null when the table holds none.
     */
    @Nullable
    public static Date getFirstSportsDataDate() {
        final SportsData sportsData =
                new Select()
                        .from(SportsData.class)
                        .and("data_type = ?", SportsData.TEN_MIN_DATA_TYPE)
                        .orderBy("device_created_at ASC")
                        .executeSingle();
        return sportsData == null ? null : sportsData.deviceCreatedAt;
    }

    public static List<SportsData> getHalfHourData(final Date start,
                                                   final Date end) {
        return getSportsDataList(HALF_HOUR_DATA_TYPE, start, end);
    }

    /**
     * Half-hour rows for the day containing date. The inclusive end also picks up a row stamped at
     * the next midnight.
     */
    public static List<SportsData> getHalfHourSportsDataForDailyDisplayByDateTime(final Date date) {
        final Date start = DateUtil.getStartOfTheDay(date);
        return getSportsDataList(HALF_HOUR_DATA_TYPE, start, DateUtil.getTime24HoursLater(start));
    }

    /**
     * Window from DateUtil.getStartOfHalfHour. The range is half-open, unlike the list queries, so
     * a row at the next half-hour boundary is excluded.
     */
    @NonNull
    public static SportsData getHalfHourSummarySportsDataByDateTime(final Date date) {
        final Date start = DateUtil.getStartOfHalfHour(date);
        final SportsData sportsData = getSportsDataByTypeAndDate(HALF_HOUR_DATA_TYPE, start, DateUtil.getDateHalfHourLater(start));
        return sportsData;
    }

    /**
     * Packet-free form used by toJsonArray and sportJsonArrayList.
     */
    @NonNull
    private static JSONObject getJsonObject(final SportsData sportsData) throws JSONException {
        return getJsonObject(sportsData, false);
    }

    /**
     * Builds the upload object under the server's key names. device_uuid is written as JSON null
     * rather than left out when no device id is set. packet is added only when toCloudTime is true
     * and a packet exists.
     */
    @NonNull
    private static JSONObject getJsonObject(final SportsData sportsData, boolean toCloudTime) throws JSONException {
        final JSONObject sportsDataJson = new JSONObject();
        sportsDataJson.put("device_uuid", sportsData.deviceId == null ? JSONObject.NULL : sportsData.deviceId);
        sportsDataJson.put("steps", sportsData.steps);
        sportsDataJson.put("distance", sportsData.distance);
        sportsDataJson.put("target_calorie", sportsData.targetCalorie);
        sportsDataJson.put("calorie", sportsData.calorie);
        sportsDataJson.put("energy", sportsData.energy);
        // The deserializer reads these same keys back through DateUtil.toStandardDate.
        sportsDataJson.put("bracelet_data_created_at", DateUtil.formatISOStandardDate(sportsData.deviceCreatedAt));
        sportsDataJson.put("sports_type", sportsData.sportsType);
        sportsDataJson.put("exercise_type", sportsData.exerciseType);
        sportsDataJson.put("data_type", sportsData.dataType);
        sportsDataJson.put("low_intensity_time", sportsData.lowIntensity);
        sportsDataJson.put("medium_intensity_time", sportsData.mediumIntensity);
        sportsDataJson.put("high_intensity_time", sportsData.highIntensity);
        sportsDataJson.put("app_update_time", DateUtil.formatISOStandardDate(sportsData.appUpdateTime));
        sportsDataJson.put("timezone_offset", sportsData.timezoneOffset);
        if (toCloudTime && sportsData.packet != null) {
            sportsDataJson.put("packet", sportsData.packet);
        }
        return sportsDataJson;
    }

    /**
     * Daily activity rows across seven calendar days, including a row stamped at date's own day
     * start because the list query's end is inclusive.
     */
    public static List<SportsData> getLast7DaysDailySportsData(final Date date) {
        final Date dayStart = DateUtil.getStartOfTheDay(date);
        // The range runs from six days before the start of date's day to that start, seven days in all.
        return getSportsDataList(SportsData.DAILY_DATA_TYPE, DateUtil.dateAfterDays(dayStart, -6), dayStart);
    }

    /**
     * Newest ten-minute row of any exercise type strictly before date with milliseconds cleared,
     * or null if there is none. A row stamped at date's own second is excluded. The result can go
     * straight to calIntensityTime, which accepts null.
     */
    public static SportsData getLatestTenMinuteSportsDataByDate(final Date date) {
        return new Select()
                .from(SportsData.class)
                .and("data_type = ?", SportsData.TEN_MIN_DATA_TYPE)
                .and("device_created_at < ?", DateUtil.clearMillisecond(date).getTime())
                .orderBy("device_created_at DESC")
                .executeSingle();
    }

    public static int getMonthlySummaryCount() {
        return getSummaryTotalCountByType(MONTHLY_DATA_TYPE);
    }

    /**
     * Window from the first of the month, half-open up to the first of the next month.
     */
    @NonNull
    public static SportsData getMonthlySummarySportsDataByDateTime(final Date date) {
        final Date start = DateUtil.getStartOfTheMonth(date);
        final SportsData sportsData = getSportsDataByTypeAndDate(MONTHLY_DATA_TYPE, start, DateUtil.getDateOneMonthLater(start));
        return sportsData;
    }

    /**
     * Every unsynced ten-minute activity row, oldest first, with no limit.
     */
    public static List<SportsData> getNonSyncActivitySportsData() {
        return new Select()
                .from(SportsData.class)
                .where("sync_state=?", 0)
                .and("data_type = ?", SportsData.TEN_MIN_DATA_TYPE)
                .and("exercise_type =?", EXERCISE_TYPE_ACTIVITY)
                .orderBy("device_created_at ASC")
                .execute();
    }

    /**
     * At most max unsynced activity rows from first onward, first included, oldest first. Because
     * sync_state is filtered, a row leaves later results only once its sync_state changes.
     */
    public static List<SportsData> getNonSyncSportsDataAfterDate(Date first, int max) {
        return new Select()
                .from(SportsData.class)
                .where("sync_state=?", 0)
                .and("data_type = ?", SportsData.TEN_MIN_DATA_TYPE)
                .and("exercise_type =?", EXERCISE_TYPE_ACTIVITY)
                .and("device_created_at >= ?", first.getTime())
                .orderBy("device_created_at ASC")
                .limit(max)
                .execute();
    }

    public static List<SportsData> getSixHourData(final Date start,
                                                  final Date end) {
        return getSportsDataList(SIX_HOUR_DATA_TYPE, start, end);
    }

    /**
     * Six-hour rows across the week that DateUtil.getStartOfTheWeek begins; the end is inclusive.
     */
    public static List<SportsData> getSixHourSportsDataForWeeklyDisplayByDateTime(final Date date) {
        final Date weekStart = DateUtil.getStartOfTheWeek(date);
        return getSportsDataList(SIX_HOUR_DATA_TYPE, weekStart, DateUtil.getDateOneWeekLater(weekStart));
    }

    /**
     * Window from DateUtil.getStartOfSixHour, half-open up to six hours later.
     */
    @NonNull
    public static SportsData getSixHourSummarySportsDataByDateTime(final Date date) {
        final Date start = DateUtil.getStartOfSixHour(date);
        final SportsData sportsData = getSportsDataByTypeAndDate(SIX_HOUR_DATA_TYPE, start, DateUtil.getDateSixHourLater(start));
        return sportsData;
    }

    /** at dashboard, only query the data of the date, no matter which day in a week */
    @NonNull
    public static SportsData getSportsDashBoardData(final Date date) {
        final Date start = DateUtil.getStartOfTheDay(date);
        // Uses the same day window as the daily getter but reads DASHBOARD_DATA_TYPE rows, so
        // dashboard and daily summaries are stored as separate rows.
        final SportsData sportsData = getSportsDataByTypeAndDate(SportsData.DASHBOARD_DATA_TYPE, start, DateUtil.getTime24HoursLater(start));
        return sportsData;
    }

    /**
     * Searches activity rows of dataType in the half-open window [firstDate, lastDate). The query
     * has no ordering, so if several rows fall in the window, the database picks which one comes
     * back. With no match it returns newSummarySportsData for firstDate, which is unsaved and has
     * no id.
     */
    @NonNull
    public static SportsData getSportsDataByTypeAndDate(final int dataType, final Date firstDate, final Date lastDate) {
        final SportsData sportsData = new Select()
                .from(SportsData.class)
                .where("data_type=?", dataType)
                .and("exercise_type =?", EXERCISE_TYPE_ACTIVITY)
                .and("device_created_at>=?", firstDate.getTime())
                .and("device_created_at<?", lastDate.getTime()).executeSingle();
        return sportsData == null ? newSummarySportsData(dataType, firstDate) : sportsData;
    }

    /**
     * Closed range [firstDate, lastDate], ordered by device time. When isValid is true only rows
     * with is_valid set are kept; when false, valid and invalid rows both come back.
     */
    private static List<SportsData> getSportsDataList(
            final int dataType,
            final Date firstDate,
            final Date lastDate,
            final boolean isValid
    ) {
        final From query =  new Select()
                .from(SportsData.class)
                .where("data_type=?", dataType)
                .and("exercise_type =?", EXERCISE_TYPE_ACTIVITY)
                .and("device_created_at>=? ", firstDate.getTime())
                .and("device_created_at<=?", lastDate.getTime())
                .orderBy("device_created_at ASC");
        if (isValid) {
            query.and("is_valid=?", true);
        }
        return query.execute();
    }

    public static List<SportsData> getSportsDataList(final int type,
                                                     final Date start,
                                                     final Date end) {
        return getSportsDataList(type, start, end, false);
    }

    /**
     * Loads every row of the type into memory and returns the list size, or 0 if the query gives
     * null. Every exercise type counts.
     */
    public static int getSummaryTotalCountByType(final int dataType) {
        final List<SportsData> sportsDataList = new Select().from(SportsData.class)
                .where("data_type = ?", dataType)
                .execute();
        return sportsDataList != null ? sportsDataList.size() : 0;
    }

    public static List<SportsData> getTenMinuteData(final Date start,
                                                    final Date end) {
        return getSportsDataList(TEN_MIN_DATA_TYPE, start, end);
    }

    /**
     * Same range as getTenMinuteData but leaves out rows whose isValid is false.
     */
    public static List<SportsData> getValidatedTenMinuteData(final Date start, final Date end) {
        return getSportsDataList(TEN_MIN_DATA_TYPE, start, end, true);
    }

    public static int getWeeklySummaryCount() {
        return getSummaryTotalCountByType(WEEKLY_DATA_TYPE);
    }

    @NonNull
    public static SportsData getWeeklySummarySportsDataByDateTime(final Date date) {
        final Date start = DateUtil.getStartOfTheWeek(date);
        final SportsData sportsData = getSportsDataByTypeAndDate(WEEKLY_DATA_TYPE, start, DateUtil.getDateOneWeekLater(start));
        return sportsData;
    }

    /**
     * Reuses a row of dataType at createDate's second, of any exercise type, or makes a new one.
     * It then marks the row unsynced and unprocessed, stamps user, times and the preference
     * offset, and saves. It sets neither dataType nor deviceCreatedAt, so a new row is first saved
     * with data type 0 and no device time. The longer overload sets both and saves again.
     */
    public static SportsData newSportsData(final Date createDate, final int dataType) {
        SportsData sportsData = new Select()
                .from(SportsData.class)
                .where("data_type = ?", dataType)
                .and("device_created_at = ?", DateUtil.clearMillisecond(createDate).getTime())
                .executeSingle();
        if (sportsData == null) {
            sportsData = new SportsData();
        }
        sportsData.user = User.getUser();
        sportsData.syncState = 0;
        sportsData.appUpdateTime = new Date();
        sportsData.isProcessed = false;
        sportsData.updatedAt = new Date();
        // createdAt keeps createDate's milliseconds, while the lookup above compares the cleared
        // time.
        sportsData.createdAt = createDate;
        sportsData.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();
        sportsData.save();
        return sportsData;
    }

    /**
     * Overload without a packet; a reused row keeps any packet it already stores.
     */
    public static SportsData newSportsData(final int steps,
                                           final int distance,
                                           final float calorie,
                                           final float targetCal,
                                           final float energy,
                                           final Date deviceCreated,
                                           final int sportsType,
                                           @DataType int dataType,
                                           final int lowIntensity,
                                           final int mediumIntensity,
                                           final int highIntensity,
                                           final int timezoneOffset) {
        return newSportsData(steps, distance, calorie, targetCal, energy, deviceCreated, sportsType, dataType, lowIntensity, mediumIntensity, highIntensity, timezoneOffset, null);
    }

    /**
     * Fills every measured field and saves again, on top of the save inside newSportsData(Date,
     * int). The timezone argument replaces the preference offset set there.
     */
    public static SportsData newSportsData(final int steps,
                                           final int distance,
                                           final float calorie,
                                           final float targetCal,
                                           final float energy,
                                           final Date deviceDate,
                                           final int sportsType,
                                           @DataType int dataType,
                                           final int lowIntensity,
                                           final int mediumIntensity,
                                           final int highIntensity,
                                           final int timeOffsetInMinute,
                                           final String packet) {
        final SportsData sportsData = newSportsData(deviceDate, dataType);
        // The device id comes from the current personal info, not from a parameter.
        sportsData.deviceId = PersonalInfo.getPersonInfo().activeDeviceId;
        sportsData.calorie = calorie;
        sportsData.steps = steps;
        sportsData.distance = distance;
        sportsData.targetCalorie = targetCal;
        sportsData.energy = energy;
        sportsData.deviceCreatedAt = DateUtil.clearMillisecond(deviceDate);
        sportsData.sportsType = sportsType;
        sportsData.dataType = dataType;
        sportsData.lowIntensity = lowIntensity;
        sportsData.mediumIntensity = mediumIntensity;
        sportsData.highIntensity = highIntensity;
        sportsData.createdAt = deviceDate;
        sportsData.timezoneOffset = timeOffsetInMinute;
        // A null packet leaves a reused row's stored packet in place rather than clearing it.
        if (packet != null) {
            sportsData.packet = packet;
        }
        sportsData.save();
        return sportsData;
    }

    /**
     * Builds a zeroed, valid summary row stamped at start with milliseconds cleared, using
     * SPORTS_TYPE_SUMMARY and the last bracelet offset. It is not saved; the caller must save it
     * for it to persist.
     */
    public static SportsData newSummarySportsData(final int dataType, final Date start) {
        final SportsData sportsData = new SportsData();
        sportsData.user = User.getUser();
        sportsData.deviceId = PersonalInfo.getPersonInfo().activeDeviceId;
        sportsData.dataType = dataType;
        sportsData.syncState = 0;
        sportsData.sportsType = SportsData.SPORTS_TYPE_SUMMARY;
        sportsData.deviceCreatedAt = DateUtil.clearMillisecond(start);
        sportsData.targetCalorie = 0;
        sportsData.appUpdateTime = new Date();
        sportsData.steps = 0;
        sportsData.distance = 0;
        sportsData.calorie = 0;
        sportsData.energy = 0;
        sportsData.lowIntensity = 0;
        sportsData.mediumIntensity = 0;
        sportsData.highIntensity = 0;
        sportsData.createdAt = new Date();
        sportsData.updatedAt = new Date();
        sportsData.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();
        sportsData.isValid = true;
        return sportsData;
    }

    /**
     * Serialises the same rows getNonSyncSportsDataAfterDate returns, at most max and oldest
     * first. The data manager's flag decides, once for the whole array, whether stored packets go
     * out.
     */
    public static JSONArray sportJsonArrayAfterDate(final Date updatedAt, final int max) throws JSONException {
        final boolean needSubmitPacket = DataManager.getDataManager().needToSubmitOneMinuteData();
        final JSONArray sportsDataJsonArray = new JSONArray();
        final List<SportsData> sportsDataList = getNonSyncSportsDataAfterDate(updatedAt, max);
        for (SportsData sportsData : sportsDataList) {
            final JSONObject sportsDataJson = getJsonObject(sportsData, needSubmitPacket);
            sportsDataJsonArray.put(sportsDataJson);
        }
        return sportsDataJsonArray;
    }

    /**
     * Splits every unsynced activity row into arrays of at most PER_BUNDLE_SPORT_DATA_NUM, keeping
     * ascending order. 4500 rows give three arrays of 2000, 2000 and 500. With 2000 rows or fewer,
     * including none, the else branch returns one array, so an empty table still yields a list
     * holding one empty array.
     */
    public static List<JSONArray> sportJsonArrayList() throws JSONException {
        final List<SportsData> sportsDataList = getNonSyncActivitySportsData();
        List<JSONArray> sportsDataJsonArray = new ArrayList<>();
        final int recordNum = sportsDataList.size();
        if (recordNum > PER_BUNDLE_SPORT_DATA_NUM) {
            // Ceiling division: 4000 rows give 2 bundles, 4001 give 3.
            final int bundleNum =
                    recordNum % PER_BUNDLE_SPORT_DATA_NUM == 0
                    ? recordNum / PER_BUNDLE_SPORT_DATA_NUM
                    : recordNum / PER_BUNDLE_SPORT_DATA_NUM + 1;
            // index runs on across bundles, so each row is written exactly once and in order.
            int index = 0;
            for (int i = 1; i <= bundleNum; i++) {
                JSONArray tmp = new JSONArray();
                // Every bundle but the last is full; the last takes the rest. For 4500 rows and i
                // = 3 that is 4500 - 2000 * 2 = 500.
                int currentBundleSize =
                        i == bundleNum
                        ? (recordNum - PER_BUNDLE_SPORT_DATA_NUM * (i - 1))
                        : PER_BUNDLE_SPORT_DATA_NUM;
                for (int j = 0; j < currentBundleSize; j++) {
                    tmp.put(getJsonObject(sportsDataList.get(index)));
                    index++;
                }
                sportsDataJsonArray.add(tmp);
            }
        } else {
            sportsDataJsonArray.add(toJsonArray(sportsDataList));
        }

        return sportsDataJsonArray;
    }

    /**
     * One array in list order, without packets; an empty list gives an empty array.
     */
    @NonNull
    public static JSONArray toJsonArray(List<SportsData> sportsDataList) throws JSONException {
        final JSONArray sportsDataJsonArray = new JSONArray();
        for (SportsData sportsData : sportsDataList) {
            final JSONObject sportsDataJson = getJsonObject(sportsData);
            sportsDataJsonArray.put(sportsDataJson);
        }
        return sportsDataJsonArray;
    }

    private String typeName(int type) {
        switch (type) {
            case TEN_MIN_DATA_TYPE:
                return "tenMinute";
            case HALF_HOUR_DATA_TYPE:
                return "half hour";
            case SIX_HOUR_DATA_TYPE:
                return "six hour";
            case DAILY_DATA_TYPE:
                return "daily";
            case WEEKLY_DATA_TYPE:
                return "weekly";
            case MONTHLY_DATA_TYPE:
                return "monthly";
            case DASHBOARD_DATA_TYPE:
                return "dashboard ";
        }
        return "invalid type";
    }

    /**
     * Adds the counters of sportsData into this row in memory. targetCalorie, dates and flags stay
     * unchanged, and nothing is saved.
     */
    public void add(SportsData sportsData) {
        this.calorie += sportsData.calorie;
        this.steps += sportsData.steps;
        this.distance += sportsData.distance;
        this.energy += sportsData.energy;
        this.lowIntensity += sportsData.lowIntensity;
        this.mediumIntensity += sportsData.mediumIntensity;
        this.highIntensity += sportsData.highIntensity;
    }

    /**
     * Copies into a new unsaved instance. exerciseType stays at its default, and packet, session,
     * isProcessed, isOverridden and serverUpdatedAt are not copied. The four dates become new Date
     * objects, so changing the clone's dates leaves the original alone.
     */
    @Deprecated
    public SportsData cloneOne() {
        final SportsData cloned = new SportsData();
        cloned.user = user;
        cloned.deviceId = deviceId;
        cloned.dataType = dataType;
        cloned.syncState = syncState;
        cloned.sportsType = sportsType;
        cloned.deviceCreatedAt = new Date(deviceCreatedAt.getTime());
        cloned.targetCalorie = targetCalorie;
        cloned.appUpdateTime = new Date(appUpdateTime.getTime());
        cloned.steps = steps;
        cloned.distance = distance;
        cloned.calorie = calorie;
        cloned.energy = energy;
        cloned.lowIntensity = lowIntensity;
        cloned.mediumIntensity = mediumIntensity;
        cloned.highIntensity = highIntensity;
        cloned.createdAt = new Date(createdAt.getTime());
        cloned.updatedAt = new Date(updatedAt.getTime());
        cloned.timezoneOffset = timezoneOffset;
        cloned.isValid = isValid;
        return cloned;
    }

    public void print() {
    }

    /**
     * Zeroes the same counters add sums, so reset followed by add calls rebuilds a total.
     * targetCalorie is kept.
     */
    public void reset() {
        this.calorie = 0;
        this.steps = 0;
        this.distance = 0;
        this.energy = 0;
        this.lowIntensity = 0;
        this.mediumIntensity = 0;
        this.highIntensity = 0;
    }

    /**
     * packet and isValid are not included.
     */
    @Override
    public String toString() {
        return "SportsData{" +
                "user=" + user +
                ", deviceId='" + deviceId + '\'' +
                ", steps=" + steps +
                ", distance=" + distance +
                ", calorie=" + calorie +
                ", targetCalorie=" + targetCalorie +
                ", energy=" + energy +
                ", deviceCreatedAt=" + deviceCreatedAt +
                ", sportsType=" + sportsType +
                ", dataType=" + dataType +
                ", lowIntensity=" + lowIntensity +
                ", mediumIntensity=" + mediumIntensity +
                ", highIntensity=" + highIntensity +
                ", syncState=" + syncState +
                ", appUpdateTime=" + appUpdateTime +
                ", updatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                ", serverUpdatedAt=" + serverUpdatedAt +
                ", isProcessed=" + isProcessed +
                ", session=" + session +
                ", isOverridden=" + isOverridden +
                ", exerciseType=" + exerciseType +
                ", timezoneOffset=" + timezoneOffset +
                '}';
    }

    /**
     * Source-only marker annotation with no members; it labels int values but checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SportsType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExerciseType {

    }

    /**
     * Gson deserializer that builds an unsaved ten-minute row from a server object. Keys other
     * than app_update_time and updated_at are read without a presence check, so each must be
     * present in the object.
     */
    public static class SportsDataDeserializer implements JsonDeserializer<SportsData> {

        @Override
        public SportsData deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context
        ) {
            JsonObject sportsDataJson = json.getAsJsonObject();
            SportsData sportsData = new SportsData();
            sportsData.deviceId = sportsDataJson.get("device_uuid").getAsString();
            sportsData.steps = sportsDataJson.get("steps").getAsInt();
            sportsData.distance = sportsDataJson.get("distance").getAsInt();
            sportsData.targetCalorie = sportsDataJson.get("target_calorie").getAsFloat();
            sportsData.calorie = sportsDataJson.get("calorie").getAsFloat();
            sportsData.energy = sportsDataJson.get("energy").getAsFloat();
            sportsData.lowIntensity = sportsDataJson.get("low_intensity_time").getAsInt();
            sportsData.mediumIntensity = sportsDataJson.get("medium_intensity_time").getAsInt();
            sportsData.highIntensity = sportsDataJson.get("high_intensity_time").getAsInt();
            // Only codes 0 to 3 are assigned. Any other value leaves sportsType at its default 0,
            // which equals OTHER_SPORTS.
            switch (sportsDataJson.get("sports_type").getAsInt()) {
                case 0:
                    sportsData.sportsType = SportsData.OTHER_SPORTS;
                    break;
                case 1:
                    sportsData.sportsType = SportsData.WALKING;
                    break;
                case 2:
                    sportsData.sportsType = SportsData.RUNNING;
                    break;
                case 3:
                    sportsData.sportsType = SportsData.SITING_UP;
                    break;
            }
            // Every server object becomes a ten-minute row, whatever data_type it carries.
            sportsData.dataType = SportsData.TEN_MIN_DATA_TYPE;
            sportsData.deviceCreatedAt = DateUtil.toStandardDate(sportsDataJson.get("bracelet_data_created_at").getAsString());
            // Both timestamps are optional: an invalid field is logged and leaves that date null.
            if (Util.validateField(sportsDataJson.get("app_update_time"))) {
                sportsData.appUpdateTime = DateUtil.toStandardDate(sportsDataJson.get("app_update_time").getAsString());
            } else {
                Log.e(TAG, "deserialize: sportsData  'app_update_time' invalid. sportsData jsonObject: " + sportsDataJson);
            }
            if (Util.validateField(sportsDataJson.get("updated_at"))) {
                sportsData.serverUpdatedAt = DateUtil.toStandardDate(sportsDataJson.get("updated_at").getAsString());
            } else {
                Log.e(TAG, "deserialize: sportsData 'update_at' invalid. sportsData jsonObject: " + sportsDataJson);
            }

            // 1 marks the row synced, so the upload queries, which select sync_state 0, skip it.
            // isProcessed false leaves it for getFirstNonProceessedDataDate to find.
            sportsData.syncState = 1;
            sportsData.isProcessed = false;
            sportsData.timezoneOffset = sportsDataJson.get("timezone_offset").getAsInt();
            sportsData.isValid = sportsDataJson.get("is_valid").getAsInt() > 0;
            int exerciseType = sportsDataJson.get("exercise_type").getAsInt();
            // A server value of 0 maps to the activity type, so the row appears in the
            // activity-only queries.
            sportsData.exerciseType = exerciseType == 0 ? EXERCISE_TYPE_ACTIVITY : exerciseType;
            // Deletes stored ten-minute rows with the same device time and exercise type, so
            // saving the result replaces them rather than duplicating them. The returned row
            // itself is not saved here.
            deleteOverlapData(sportsData);
            return sportsData;
        }

        /**
         * Hook that subclasses override to change what is removed before a parsed row is returned.
         */
        public void deleteOverlapData(SportsData sportsData) {
            deleteOverlappedSportsData(sportsData.deviceCreatedAt, sportsData.exerciseType);
        }
    }

    /**
     * Parses the same way but keeps stored rows in place, so saving a result can leave two rows at
     * the same device time.
     */
    public static class SkipOverlapSportsDataDeserializer extends SportsDataDeserializer {

        @Override
        public void deleteOverlapData(SportsData sportsData) {
            // nothing to do
        }
    }
}
