/*
 * Stores workout sessions as ActiveAndroid rows in the sports_session table, with the static
 * queries, factories and display formatters built on them. New sessions come from device segments
 * through the two createNewSportMode factories. One starts a fresh row. The other, for its fixed
 * type, merges into a session that ended in the last three minutes. Neither saves, so the caller
 * persists the result. Upload flows through getUnsyncSessions, getSessionObject and
 * markAllSessionsAsSynced, and download through createSportsSessionFromDownloadedJson and
 * saveArrayDatas, which rebuild a session and its five child sample tables. Child samples point at
 * the session's row id, so a session must be saved before its children are saved or read, and
 * deletion is mostly soft through markAsDeleted.
 */
package hk.com.drasalin.database;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row of sports_session is one session: the annotated public fields are the columns, and
 * ActiveAndroid's Model supplies the Id, save() and delete() used throughout this class.
 */
@Table(name = "sports_session")
public class SportsSession extends Model {
    /**
     * Merge window for createNewSportModeSession: 3 * 60 * 1000 = 180000 ms, so a segment starting
     * within three minutes after an earlier session's end is added to that session instead of
     * creating a new one.
     */
    public static final long SPORT_SESSION_SEPERATE_INTERVAL = 3 * 60 * 1000;

    private static final String TAG = "SportsSession";
    /**
     * Values stored in status; the list and sync queries mostly require COMPLETED, and
     * getUnfinishedSessions returns every row whose status differs from it.
     */
    public static final int SPORT_SESSION_STATUS_IN_PROGRESS = 0;
    public static final int SPORT_SESSION_STATUS_COMPLETED = 1;
    public static final int SPORT_SESSION_STATUS_PAUSE = 2;

    /**
     * Carries no Column annotation, so it is not stored; each instance uses it to print startTime
     * and endTime as year-month-day in the default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Identity shared with the server: uploads send it, and getSessionWithUuid and
     * deleteOverlapSportsSession look rows up by it.
     */
    @Column(name = "uuid")
    public String uuid;

    @Column(name = "user_id")
    public int userId;

    @Column(name = "exercise_type")
    public int exerciseType;

    @Column(name = "status")
    public int status;

    /**
     * 0 marks a row still to be uploaded (getUnsyncSessions, markAsDeleted, both factories); 1
     * marks one matching the server (markAllSessionsAsSynced, downloaded rows).
     */
    @Column(name = "sync_state")
    public int syncState;

    @Column(name = "target_period")
    public int targetPeriod;

    @Column(name = "target_calories")
    public int targetCalories;

    @Column(name = "target_jumps")
    public int targetJumps;

    @Column(name = "jumps")
    public int jumps;

    /**
     * Treated as metres: the kilometre formatters divide it by 1000 and the speed calculation
     * turns it into km per hour.
     */
    @Column(name = "distance")
    public int distance;

    /**
     * Whole seconds; the factories derive it from the millisecond difference between end and
     * start, and the formatters split it into hours and minutes.
     */
    @Column(name = "duration")
    public int duration = 0;

    @Column(name = "speed")
    public float speed;

    @Column(name = "climb")
    public int climb;

    @Column(name = "descend")
    public int descend;

    @Column(name = "max_speed")
    public float maxSpeed;

    @Column(name = "pace")
    public float pace;

    @Column(name = "start_location")
    public String startLocation;

    @Column(name = "end_location")
    public String endLocation;

    @Column(name = "calories")
    public float calories;

    @Column(name = "start_time")
    public Date startTime;

    @Column(name = "end_time")
    public Date endTime;

    @Column(name = "deleted")
    public boolean deleted;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    /**
     * New sessions overwrite this default with the device's raw offset in minutes; downloaded rows
     * take the server's value, or 0 when the key is absent.
     */
    @Column(name = "timezone_offset")
    public int timezoneOffset = 480;

    /**
     * Set within this class only by createTestHeartRateSession.
     */
    @Column(name = "last_active_time")
    public Date lastActiveTime;

    /**
     * Filled only from the server's updated_at on download; getLatestServerUpdateSession sorts by
     * it to find the newest server change held locally.
     */
    @Column(name = "server_updated_at")
    public Date serverUpdatedAt;

    @Column(name = "steps")
    public int steps;

    @Column(name = "need_cal_overridden")
    public int need_cal_overridden = 1;

    @Column(name = "heartbeat")
    public int heartbeat;

    @Column(name = "max_heartbeat")
    public int maxHeartbeat;

    @Column(name = "fat_burn_duration")
    public int fatBurnDuration;

    @Column(name = "cardio_duration")
    public int cardioDuration;

    @Column(name = "anaerobic_duration")
    public int anaerobicDuration;

    @Column(name = "peak_duration")
    public int peakDuration;

    /**
     * The configured track length is kept only when the recorded distance fits the lap count (see
     * createNewSportModeSessionWithType); a value of 0 or less renders as "--".
     */
    @Column(name = "track_distance")
    public int trackDistance = 400;

    /**
     * A negative value renders as "--" in getFormattedLapsString.
     */
    @Column(name = "laps")
    public int laps = 0;

    /**
     * Builds an unsaved session of the given exercise type from one finished segment. It returns
     * null and changes nothing when an undeleted session of any type, longer than one second,
     * already starts inside the window checked below. Callers treat null as already recorded and
     * must save a non-null result themselves.
     */
    public static SportsSession createNewSportModeSessionWithType(Date start_time, Date end_time, int new_steps, int new_distance,
                                                                  float new_calories, int heartbeat, int maxHeartbeat, int fatBurnDuration,
                                                                  int cardioDuration, int anaerobicDuration, int peakDuration, int laps,
                                                                  int exercise_type) {
        // a session starting from 1 minute before to 10 seconds after is treated as the same one
        SportsSession session = getSportsSessionWithTime(
                new Date(start_time.getTime() - 60000L),
                new Date(start_time.getTime() + 10000L));

        if (session == null) {
            session = new SportsSession();
            // A fresh random uuid becomes this session's identity on the server.
            session.uuid = UUID.randomUUID().toString();
            session.createdAt = new Date();
            session.userId = User.getUser().userId;
            session.status = SportsSession.SPORT_SESSION_STATUS_COMPLETED;
            session.exerciseType = exercise_type;
            // getRawOffset ignores daylight saving; dividing the millisecond offset by 1000 and
            // then 60 gives minutes, so 3600000 ms becomes 60.
            session.timezoneOffset = TimeZone.getDefault().getRawOffset() / 1000 / 60;
            session.startTime = start_time;
            session.steps = new_steps;
            session.distance = new_distance;
            // Both dates are millisecond times, so the difference divided by 1000 is whole
            // seconds, truncated; an end before the start yields a negative duration.
            session.duration = (int) ((end_time.getTime() - start_time.getTime()) / 1000);
            session.calories = new_calories;
            session.heartbeat = heartbeat;
            session.maxHeartbeat = maxHeartbeat;
            session.fatBurnDuration = fatBurnDuration;
            session.cardioDuration = cardioDuration;
            session.anaerobicDuration = anaerobicDuration;
            session.peakDuration = peakDuration;
            // The guard avoids dividing by zero; with zero or negative duration the speed stays at
            // its default 0.
            if (session.duration > 0) {
                // Converts metres over seconds into km per hour: 5000 m over 1800 s gives 5000 *
                // 3600 / 1000 / 1800 = 10.
                session.speed = (float) new_distance * 60 * 60 / 1000 / session.duration;
            }

            session.laps = laps;
            // Reads the user's configured track length; the check below keeps it only if the
            // distance agrees with the reported laps.
            int trackDistance = PersonalInfo.getPersonInfo().trackDistance;
            // Keeps the track length when laps * track <= distance < (laps + 1) * track: with a
            // 400 m track and 3 laps, 1200 to 1599 m keeps 400, while 1700 m stores 0 so the
            // display shows "--".
            if (new_distance >= laps * trackDistance && new_distance < (laps+1) * trackDistance) {
                session.trackDistance = trackDistance;
            } else {
                session.trackDistance = 0;
            }
        } else {
            // A matching session already exists, so nothing is built and the caller receives null.
            session = null;
        }
        // Runs only for a newly built session: stamps it as modified now, sets its end and queues
        // it for upload with sync state 0.
        if (session != null) {
            session.updatedAt = new Date();
            session.endTime = end_time;
            session.syncState = 0;
        }
        return session;
    }

    /**
     * Turns one finished segment into a session of fixed type 1103, new or extending the latest
     * undeleted session of that type whose end lies in the three minutes up to this segment's
     * start. The result is never null and is not saved, so the caller must save it.
     */
    public static SportsSession createNewSportModeSession(Date start_time, Date end_time, int new_steps, int new_distance,
                                                          float new_calories, int heartbeat, int maxHeartbeat, int fatBurnDuration,
                                                          int cardioDuration, int anaerobicDuration, int peakDuration) {
        // merge into a session that ended shortly before this one started
        SportsSession session = getSportModeSportsSessionEndWithTime(
                new Date(start_time.getTime() - SportsSession.SPORT_SESSION_SEPERATE_INTERVAL),
                start_time);

        if (session == null) {
            session = new SportsSession();
            session.uuid = UUID.randomUUID().toString();
            session.createdAt = new Date();
            session.userId = User.getUser().userId;
            session.status = SportsSession.SPORT_SESSION_STATUS_COMPLETED;
            // 1103 is the type getSportModeSportsSessionEndWithTime filters on, so later segments
            // can merge into this row.
            session.exerciseType = 1103;
            session.timezoneOffset = TimeZone.getDefault().getRawOffset() / 1000 / 60;
            session.startTime = start_time;
            session.steps = new_steps;
            session.distance = new_distance;
            session.duration = (int) ((end_time.getTime() - start_time.getTime()) / 1000);
            session.calories = new_calories;
            session.heartbeat = heartbeat;
            session.maxHeartbeat = maxHeartbeat;
            session.fatBurnDuration = fatBurnDuration;
            session.cardioDuration = cardioDuration;
            session.anaerobicDuration = anaerobicDuration;
            session.peakDuration = peakDuration;
        } else {
            // Merging keeps the earlier start time and uuid; totals grow by this segment, and the
            // gap between the two segments is not counted in duration.
            session.steps += new_steps;
            session.distance += new_distance;
            session.duration += (int) ((end_time.getTime() - start_time.getTime()) / 1000);
            session.calories += new_calories;
            // Pairwise integer average, truncated: 121 and 100 give 110, and after several merges
            // the newest segment counts for half of the stored value.
            session.heartbeat = (session.heartbeat + heartbeat) / 2;
            // The peak is the larger of the two values, not an average.
            session.maxHeartbeat = Math.max(session.maxHeartbeat, maxHeartbeat);
            session.fatBurnDuration += fatBurnDuration;
            session.cardioDuration += cardioDuration;
            session.peakDuration += peakDuration;
            session.anaerobicDuration += anaerobicDuration;
        }

        // Both branches end here: the session is stamped as changed, its end moves to this
        // segment's end, and sync state 0 queues it for upload again, even when a merged session
        // had already been synced.
        session.updatedAt = new Date();
        session.endTime = end_time;
        session.syncState = 0;
        return session;
    }

    /**
     * Returns one row whose exercise_type is 102, with no filter on sync_state or status; null
     * when none exists.
     */
    public static SportsSession getFirstUnsyncSession() {
        return new Select()
                .from(SportsSession.class)
                .where("exercise_type = ?", 102)
                .executeSingle();
    }

    /**
     * Runs the same query as getFirstUnsyncSession but reads startTime straight from the result,
     * so callers must ensure such a row exists or a NullPointerException is thrown.
     */
    public static Date getFirstUnsyncSessionDate() {
        return ((SportsSession) new Select()
                .from(SportsSession.class)
                .where("exercise_type = ?", 102)
                .executeSingle()).startTime;
    }

    /**
     * Serializes each session with its child samples into the upload JSON shape, one object per
     * session in list order.
     */
    public static JSONArray getSessionObject(List<SportsSession> session) {
        JSONArray array = new JSONArray();


        for (SportsSession item : session) {

            // The try wraps one session, so a JSONException drops only that object from the array
            // and the remaining sessions are still added.
            try {
                JSONObject object = new JSONObject();
                object.put("uuid", item.uuid);
                object.put("exercise_type", item.exerciseType);
                object.put("calories", item.calories);
                object.put("duration", item.duration);
                // Dates go out through DateUtil's ISO formatter;
                // createSportsSessionFromDownloadedJson reads them back with
                // DateUtil.toStandardDate.
                object.put("start_time", DateUtil.formatISOStandardDate(item.startTime));
                object.put("end_time", DateUtil.formatISOStandardDate(item.endTime));
                // Sent as the string "1" or "0"; the download side reads it with optInt and treats
                // any value above 0 as deleted.
                object.put("deleted", item.deleted ? "1" : "0");
                object.put("updated_at", item.updatedAt);
                object.put("target_period", item.targetPeriod);
                object.put("target_calories", item.targetCalories);
                object.put("target_jumps", item.targetJumps);
                object.put("jumps", item.jumps);
                object.put("distance", item.distance);
                object.put("speed", item.speed);
                object.put("climb", item.climb);
                object.put("descend", item.descend);
                object.put("pace", item.pace);
                object.put("max_speed", item.maxSpeed);
                object.put("steps", item.steps);
                object.put("fat_burn_duration", item.fatBurnDuration);
                object.put("cardio_duration", item.cardioDuration);
                object.put("anaerobic_duration", item.anaerobicDuration);
                object.put("peak_duration", item.peakDuration);
                object.put("heartbeat", item.heartbeat);
                object.put("max_heartbeat", item.maxHeartbeat);
                object.put("track_distance", item.trackDistance);
                object.put("laps", item.laps);

                // Null locations become empty strings so both location keys are always present.
                if (item.startLocation == null) {
                    object.put("start_location", "");
                } else {
                    object.put("start_location", item.startLocation);
                }

                if (item.endLocation == null) {
                    object.put("end_location", "");
                } else {
                    object.put("end_location", item.endLocation);
                }
                // JSONObject.put overwrites an existing key, so the later put of timezone_offset
                // replaces this value.
                object.put("timezone_offset", SharePreferenceManager.getLastBraceletTimeZoneOffset());

                // Each child list is loaded by this session's row id in its own query, oldest
                // first, and converted by its class; the keys match those saveArrayDatas reads on
                // download.
                JSONArray jumpingRopeData = JumpingRopeData.getJSONArrayFromJumpingRopeData(item.getJumpingRopeDatas());
                object.put("jumping_raw_data", jumpingRopeData);

                JSONArray bicycleData = BicycleData.getJSONArrayFromBicycleData(item.getBicycleDatas());
                object.put("biking_raw_data", bicycleData);

                JSONArray joggingData = JoggingData.getJSONArrayFromJoggingData(item.getJoggingDatas());
                object.put("jogging_raw_data", joggingData);

                JSONArray jsonArray = SportsData.toJsonArray(item.getSportsDatas());
                object.put("minutes_data", jsonArray);

                JSONArray gpsDataArray = GPSData.getJSONArrayFromGpsData(item.getGpsDatas());
                object.put("gps_data", gpsDataArray);

                // This is the value left under timezone_offset: the session's own stored offset in
                // minutes.
                object.put("timezone_offset", item.timezoneOffset);

                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Rebuilds and saves a session from one downloaded JSON object, then its child samples. getInt
     * and getString make exercise_type, start_time, end_time and updated_at required, and
     * saveArrayDatas requires the five arrays. A JSONException from any of these is logged and
     * yields null; optional fields fall back to 0, NaN or an empty string.
     */
    public static SportsSession createSportsSessionFromDownloadedJson(JSONObject object) {
        SportsSession session = null;
        try {
            session = new SportsSession();
            session.uuid = object.optString("uuid");
            session.exerciseType = object.getInt("exercise_type");
            // optDouble yields NaN for a missing key, so absent calories, speed, pace or max_speed
            // are stored as NaN.
            session.calories = (float) object.optDouble("calories");
            session.duration = object.optInt("duration");
            session.startTime = DateUtil.toStandardDate(object.getString("start_time"));
            session.endTime = DateUtil.toStandardDate(object.getString("end_time"));
            // Any positive number counts as deleted, matching the "1" and "0" strings sent on
            // upload.
            session.deleted = (object.optInt("deleted") > 0) ? true : false;
            // The server's updated_at goes to serverUpdatedAt; the local createdAt and updatedAt
            // get the download time instead.
            session.serverUpdatedAt = DateUtil.toStandardDate(object.getString("updated_at"));
            session.targetPeriod = object.optInt("target_period");
            session.targetCalories = object.optInt("target_calories");
            session.targetJumps = object.optInt("target_jumps");
            session.jumps = object.optInt("jumps");
            session.distance = object.optInt("distance");
            session.speed = (float) object.optDouble("speed");
            session.climb = object.optInt("climb");
            session.descend = object.optInt("descend");
            session.pace = (float) object.optDouble("pace");
            session.maxSpeed = (float) object.optDouble("max_speed");
            session.startLocation = object.optString("start_location");
            session.endLocation = object.optString("end_location");
            session.steps = object.optInt("steps");
            session.fatBurnDuration = object.optInt("fat_burn_duration");
            session.cardioDuration = object.optInt("cardio_duration");
            session.anaerobicDuration = object.optInt("anaerobic_duration");
            session.peakDuration = object.optInt("peak_duration");
            session.heartbeat = object.optInt("heartbeat");
            session.maxHeartbeat = object.optInt("max_heartbeat");
            session.trackDistance = object.optInt("track_distance");
            session.laps = object.optInt("laps");
            session.createdAt = new Date();
            session.updatedAt = new Date();
            session.timezoneOffset = object.optInt("timezone_offset");
            session.status = SportsSession.SPORT_SESSION_STATUS_COMPLETED;
            // Sync state 1 keeps downloaded rows out of getUnsyncSessions, so they are not sent
            // back to the server.
            session.syncState = 1;
            // Saving first gives the session its row id, which every child row saved in
            // saveArrayDatas references.
            session.save();
            saveArrayDatas(object, session);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "createSportsSessionFromDownloadedJson: error " + e.getMessage());
            session = null;
        }
        return session;
    }

    /**
     * Parses the five child arrays with Gson, each through the deserializer registered for its
     * class. It then attaches every element to the saved session and stores them in one
     * transaction. All arrays are read before the transaction begins, so a missing key throws
     * JSONException before any child row is written.
     */
    private static void saveArrayDatas(JSONObject object, SportsSession session) throws JSONException {
        JSONArray bikeDataObj = object.getJSONArray("biking_raw_data");
        GsonBuilder bikeDataJsonBuilder = new GsonBuilder();
        bikeDataJsonBuilder.registerTypeAdapter(BicycleData.class, new BicycleData.BicycleDataDataDeserializer());
        Gson bikeDataConverter = bikeDataJsonBuilder.create();
        BicycleData[] bicycleDatas = bikeDataConverter.fromJson(bikeDataObj.toString(), BicycleData[].class);

        JSONArray joggingDataObj = object.getJSONArray("jogging_raw_data");
        GsonBuilder joggingDataJsonBuilder = new GsonBuilder();
        joggingDataJsonBuilder.registerTypeAdapter(JoggingData.class, new JoggingData.JoggingDataDataDeserializer());
        Gson joggingDataConverter = joggingDataJsonBuilder.create();
        JoggingData[] joggingDatas = joggingDataConverter.fromJson(joggingDataObj.toString(), JoggingData[].class);

        JSONArray sportsDataObj = object.getJSONArray("minutes_data");
        GsonBuilder sportsDataJsonBuilder = new GsonBuilder();
        sportsDataJsonBuilder.registerTypeAdapter(SportsData.class, new SportsData.SkipOverlapSportsDataDeserializer());
        Gson sportsDataConverter = sportsDataJsonBuilder.create();
        SportsData[] sportsDatas = sportsDataConverter.fromJson(sportsDataObj.toString(), SportsData[].class);

        JSONArray gpsDataObj = object.getJSONArray("gps_data");
        GsonBuilder gpsDataJsonBuilder = new GsonBuilder();
        gpsDataJsonBuilder.registerTypeAdapter(GPSData.class, new GPSData.GPSDataDeserDeserializer());
        Gson gpsDataConverter = gpsDataJsonBuilder.create();
        GPSData[] gpsDatas = gpsDataConverter.fromJson(gpsDataObj.toString(), GPSData[].class);

        JSONArray jumpingDataObj = object.getJSONArray("jumping_raw_data");
        GsonBuilder jumpingRopeJsonBuilder = new GsonBuilder();
        jumpingRopeJsonBuilder.registerTypeAdapter(JumpingRopeData.class, new JumpingRopeData.JumpingRopeDataDeserializer());
        Gson jumpingDataConvertor = jumpingRopeJsonBuilder.create();
        JumpingRopeData[] jumpingRopeDatas = jumpingDataConvertor.fromJson(jumpingDataObj.toString(), JumpingRopeData[].class);

        // One transaction around all inserts commits them together instead of committing each save
        // separately.
        ActiveAndroid.beginTransaction();
        for (int index = 0; index < bicycleDatas.length; index++) {
            BicycleData bicycleData = bicycleDatas[index];
            // Setting the parent before save stores the session's row id in the child's link
            // column, which getBicycleDatas and the other getters query.
            bicycleData.session = session;
            bicycleData.save();
        }

        for (int index = 0; index < joggingDatas.length; index++) {
            JoggingData joggingData = joggingDatas[index];
            joggingData.session = session;
            joggingData.save();
        }

        for (int index = 0; index < jumpingRopeDatas.length; index++) {
            JumpingRopeData jumpingRopeData = jumpingRopeDatas[index];
            jumpingRopeData.session = session;
            jumpingRopeData.save();
        }

        for (int index = 0; index < sportsDatas.length; index++) {
            SportsData sportsData = sportsDatas[index];
            sportsData.session = session;
            sportsData.save();
        }

        for (int index = 0; index < gpsDatas.length; index++) {
            GPSData gpsData = gpsDatas[index];
            gpsData.session = session;
            gpsData.save();
        }

        // Marking the transaction successful before ending it commits the batch; ending without
        // this call would roll back every child insert.
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * Every row, including deleted, unfinished and unsynced ones, with no filter or ordering.
     */
    public static List<SportsSession> getAllSession() {
        return new Select().from(SportsSession.class).execute();
    }

    /**
     * Sets sync state 1 and saves each session one by one, outside any transaction.
     */
    public static void markAllSessionsAsSynced(List<SportsSession> sessions) {
        for (SportsSession session : sessions) {
            session.syncState = 1;
            session.save();
        }
    }

    /**
     * Generates fake heart-rate samples for the window from one hour ago to thirty minutes ago,
     * then saves a matching completed session with the fixed uuid "123456".
     */
    public static SportsSession createTestHeartRateSession() {
        Date endDate = new Date();

        Date startDate = new Date(endDate.getTime() - 3600000L);
        endDate = new Date(endDate.getTime() - 1800000L);
        Date sessionStartDate = startDate;
        // The 30 minute window split into 300 steps gives 1800000 / 300 = 6000 ms between samples.
        long interval = (endDate.getTime() - startDate.getTime()) / 300;
        List<HeartrateData> datas = HeartrateData.heartrateData(startDate, endDate);
        // When samples already exist in the window, generation resumes at the time of the last
        // element of the returned list; sessionStartDate keeps the original window start for the
        // session.
        if (datas.size() > 0) {
            Date dataDate = datas.get(datas.size() - 1).deviceCreatedAt;
            if (dataDate.after(startDate)) {
                startDate = dataDate;
            }
        }

        Random random = new Random();
        int maxheartbeat = 0;
        int heartbeat = 70;

        // Writes one sample per step until endDate and tracks the highest value for maxHeartbeat.
        while (startDate.before(endDate)) {
            // Java's remainder keeps the sign of nextInt(), so nextInt() % 5 lies in -4..4 and
            // each step moves the rate by -6 to +2.
            heartbeat = heartbeat + random.nextInt() % 5 - 2;
            if (heartbeat > maxheartbeat) {
                maxheartbeat = heartbeat;
            }
            HeartrateData.newHeartrateData(heartbeat, startDate);
            startDate = new Date(startDate.getTime() + interval);
        }

        SportsSession session = new SportsSession();
        session.exerciseType = SportsData.EXERCISE_TYPE_HEART_RATE;
        session.uuid = "123456";
        session.startTime = sessionStartDate;
        session.endTime = endDate;
        session.calories = 123;
        session.timezoneOffset = 0;
        session.duration = 1800;
        session.lastActiveTime = endDate;
        session.status = SportsSession.SPORT_SESSION_STATUS_COMPLETED;
        session.syncState = 1;
        // Average heart rate is stored as 0.
        session.heartbeat = Math.round(0.0f);
        session.maxHeartbeat = maxheartbeat;

        // nextInt() % 50 lies in -49..49, so each zone duration falls between -882 and 882 seconds
        // of the 1800 second session.
        session.fatBurnDuration = (int) (session.duration * 1.0f * (random.nextInt() % 50) / 100);
        session.cardioDuration = (int) (session.duration * 1.0f * (random.nextInt() % 50) / 100);
        session.anaerobicDuration = (int) (session.duration * 1.0f * (random.nextInt() % 50) / 100);
        session.peakDuration = (int) (session.duration * 1.0f * (random.nextInt() % 50) / 100);

        // Saved with sync state 1, so getUnsyncSessions skips it.
        session.save();

        return session;
    }

    /**
     * Deletes every row of this table only; the child sample tables are left as they are.
     */
    public static void deleteAll() {
        new Delete().from(SportsSession.class).execute();
    }

    /**
     * Reports whether a completed, undeleted session of the given type overlaps the window,
     * inclusive at both ends.
     */
    public static boolean hasOverlappedSportSession(int exerciseType, Date start_time, Date end_time) {
        long startTimeTick = start_time.getTime();
        long endTimeTick = end_time.getTime();
        // The three OR clauses cover a stored session that starts inside the window, ends inside
        // it, or encloses it: for 10:00 to 11:00, a session from 09:30 to 10:15 matches the second
        // and 09:00 to 12:00 the third. Bounds are passed as getTime() millisecond values to
        // compare with the stored dates.
        int count = new Select()
                .from(SportsSession.class)
                .where("exercise_type = ?", exerciseType)
                .where("status =?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .and("deleted = ?", 0)
                .and("((start_time >=? AND start_time <=?) OR (end_time >=? AND end_time <=?) OR (start_time <=? AND end_time >=?))",
                        startTimeTick,
                        endTimeTick,
                        startTimeTick,
                        endTimeTick,
                        startTimeTick,
                        endTimeTick
                )
                .count();

        return count > 0;
    }

    /**
     * Latest-ending undeleted session of type 1103 lasting over one second whose start lies in the
     * inclusive window; null if none.
     */
    public static SportsSession getSportModeSportsSessionStartWithTime(Date sessionStartTime, Date sessionEndTime) {
        return new Select()
                .from(SportsSession.class)
                .where("exercise_type == ?", 1103)
                .and("deleted = ?", 0)
                .and("duration > ?", 1)
                .and("start_time >= ?", sessionStartTime.getTime())
                .and("start_time <= ?", sessionEndTime.getTime())
                .orderBy("end_time DESC")
                .executeSingle();
    }

    /**
     * Like the start-time lookup but matches on end time and has no duration filter;
     * createNewSportModeSession uses it to find the session to extend.
     */
    public static SportsSession getSportModeSportsSessionEndWithTime(Date sessionStartTime, Date sessionEndTime) {
        return new Select()
                .from(SportsSession.class)
                .where("exercise_type == ?", 1103)
                .and("deleted = ?", 0)
                .and("end_time >= ?", sessionStartTime.getTime())
                .and("end_time <= ?", sessionEndTime.getTime())
                .orderBy("end_time DESC")
                .executeSingle();
    }

    /**
     * Type-independent form of the start-time lookup; createNewSportModeSessionWithType uses it to
     * detect an already stored session, and when several match, the one ending last is returned.
     */
    public static SportsSession getSportsSessionWithTime(Date sessionStartTime, Date sessionEndTime) {
        return new Select()
                .from(SportsSession.class)
                .where("deleted = ?", 0)
                .and("duration > ?", 1)
                .and("start_time >= ?", sessionStartTime.getTime())
                .and("start_time <= ?", sessionEndTime.getTime())
                .orderBy("end_time DESC")
                .executeSingle();
    }


    /**
     * Undeleted sessions over one second starting in [start, end), newest end first; the exclusive
     * end lets consecutive windows share a boundary without listing a session twice.
     */
    public static List<SportsSession> getSportsSession(Date sessionStartTime, Date sessionEndTime) {
        return new Select()
                .from(SportsSession.class)
                .where("deleted = ?", 0)
                .and("duration > ?", 1)
                .and("start_time >= ?", sessionStartTime.getTime())
                .and("start_time < ?", sessionEndTime.getTime())
                .orderBy("end_time DESC")
                .execute();
    }

    /**
     * Looks up by ActiveAndroid's Id column; null if absent.
     */
    public static SportsSession getSportsSession(long sessionId) {
        return new Select()
                .from(SportsSession.class)
                .where("Id = ?", sessionId)
                .executeSingle();
    }

    /**
     * The uuid column carries no unique flag here, so with duplicates executeSingle returns only
     * one of them.
     */
    public static SportsSession getSessionWithUuid(String uuid) {
        return new Select()
                .from(SportsSession.class)
                .where("uuid = ?", uuid)
                .executeSingle();
    }

    /**
     * Hard-deletes the local session whose uuid appears in the given JSON, removing its SportsData
     * rows by session_id before the session row itself; an unknown uuid does nothing.
     */
    public static void deleteOverlapSportsSession(JSONObject object) {
        String uuid = object.optString("uuid");
        SportsSession session = SportsSession.getSessionWithUuid(uuid);
        if (session != null) {
            new Delete()
                    .from(SportsData.class)
                    .where("session_id = ?", session.getId())
                    .execute();
            session.delete();
        }
    }

    /**
     * All completed, undeleted sessions of any type, newest start first.
     */
    public static List<SportsSession> getAllCompletedSession() {
        return new Select()
                .from(SportsSession.class)
                .and("status =?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .execute();
    }

    /**
     * Each wrapper below passes one exercise type, or a pair, to getAllCompletedSession; the
     * second number of a pair arrives as oldExerciseType.
     */
    public static List<SportsSession> getAllCompletedJoggingSession() {
        return getAllCompletedSession(103);
    }

    public static List<SportsSession> getAllCompletedRopeSession() {
        return getAllCompletedSession(101);
    }

    public static List<SportsSession> getAllCompletedHeartrateSession() {
        return getAllCompletedSession(104);
    }

    public static List<SportsSession> getAllCompletedYogaSession() {
        return getAllCompletedSession(105, 1205);
    }

    public static List<SportsSession> getAllCompletedBreathSession() {
        return getAllCompletedSession(112, 1206);
    }

    public static List<SportsSession> getAllCompletedDanceSession() {
        return getAllCompletedSession(113, 1207);
    }

    public static List<SportsSession> getAllCompletedBallGamesSession() {
        return getAllCompletedSession(107);
    }

    public static List<SportsSession> getAllCompletedTennisSession() {
        return getAllCompletedSession(111, 1204);
    }

    public static List<SportsSession> getAllCompletedFootballSession() {
        return getAllCompletedSession(110, 1203);
    }

    public static List<SportsSession> getAllCompletedBasketballSession() {
        return getAllCompletedSession(114, 1208);
    }

    public static List<SportsSession> getAllCompletedHikingSession() {
        return getAllCompletedSession(115, 1209);
    }

    public static List<SportsSession> getAllCompletedGymnasiumSession() {
        return getAllCompletedSession(106, 1210);
    }

    public static List<SportsSession> getAllCompletedTableTennisSession() {
        return getAllCompletedSession(116, 1211);
    }


    public static List<SportsSession> getAllCompletedBadmintonSession() {
        return getAllCompletedSession(109, 1202);
    }

    /**
     * Completed, undeleted sessions with exercise type 104 to 107 inclusive, newest start first.
     */
    public static List<SportsSession> getAllCompletedHeartrateRelatedSessions() {
        return new Select()
                .from(SportsSession.class)
                .where("exercise_type >= ?", 104)
                .and("exercise_type <= ?", 107)
                .and("status =?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .execute();
    }

    /**
     * Covers types 104 to 1000 inclusive with no status filter, so an unfinished session can be
     * returned; the newest start wins.
     */
    public static SportsSession getLatestHeartrateRelatedSession() {
        return new Select()
                .from(SportsSession.class)
                .where("exercise_type >= ?", 104)
                .and("exercise_type <= ?", 1000)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .executeSingle();
    }

    /**
     * The running list includes types 108, 1200 and 1103, while getLatestRunningSession below
     * matches only 108 and 1200.
     */
    public static List<SportsSession> getAllCompletedRunningSession() {
        return new Select()
                .from(SportsSession.class)
                .where("(exercise_type = ? OR exercise_type = ? OR exercise_type = ?)",
                        108,
                        1200,
                        1103)
                .and("status =?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .execute();
    }

    /**
     * Newest undeleted session of type 108 or 1200 regardless of status, or null when none exists.
     */
    public static SportsSession getLatestRunningSession() {
        SportsSession latestSession = new Select()
                .from(SportsSession.class)
                .where("(exercise_type = ? OR exercise_type = ?)",
                        108,
                        1200)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .executeSingle();
        if (latestSession == null) {
            return null;
        } else {
            return latestSession;
        }
    }

    /**
     * Completed, undeleted sessions of type 102 or 1201, newest start first.
     */
    public static List<SportsSession> getAllCompletedBicycleSession() {
        return new Select()
                .from(SportsSession.class)
                .where("(exercise_type = ? or exercise_type = ?)",
                        102,
                        1201)
                .and("status =?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .execute();
    }

    /**
     * Newest undeleted session of type 102 or 1201 in any status, or null.
     */
    public static SportsSession getLatestBicycleSession() {
        SportsSession latestSession = new Select()
                .from(SportsSession.class)
                .where("(exercise_type = ? OR exercise_type = ?)",
                        102,
                        1201)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .executeSingle();
        if (latestSession == null) {
            return null;
        } else {
            return latestSession;
        }
    }

    /**
     * Newest row by server update time, with uuid breaking ties; deleted rows are included. SQLite
     * sorts NULL lowest, so rows never downloaded, whose serverUpdatedAt is null, come last in
     * this descending order.
     */
    public static SportsSession getLatestServerUpdateSession() {
        return new Select()
                .from(SportsSession.class)
                .orderBy("server_updated_at DESC,uuid DESC")
                .executeSingle();
    }

    /**
     * Builds an unsaved day summary. It finds the newest undeleted session of the given type, then
     * sums duration, distance and calories of every session of that type from the start of that
     * session's day up to its start time, inclusive. With a latest session at 18:00 and another at
     * 08:00 the same day, both are added; null when the type has no sessions.
     */
    public static SportsSession getBicycleJogSummarySession(int exerciseType) {
        SportsSession latestSession = new Select()
                .from(SportsSession.class)
                .where("exercise_type = ?", exerciseType)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .executeSingle();
        if (latestSession == null) {
            return null;
        }

        Date latestSessionDate = latestSession.startTime;

        Date dateStart = DateUtil.getStartOfTheDay(latestSessionDate);

        List<SportsSession> sessions = new Select()
                .from(SportsSession.class)
                .where("exercise_type = ?", exerciseType)
                .and("deleted = ?", 0)
                .and("start_time >= ?", dateStart.getTime())
                .and("start_time <= ?", latestSessionDate.getTime())
                .orderBy("start_time DESC")
                .execute();

        // The summary is a new unsaved object with no uuid, and its startTime is the day start
        // computed by DateUtil rather than a real session start.
        SportsSession summarySession = new SportsSession();
        summarySession.duration = 0;
        // the summary always uses the bicycle exercise type
        summarySession.exerciseType = SportsData.EXERCISE_TYPE_BICYCLE;
        summarySession.distance = 0;
        summarySession.calories = 0;
        summarySession.startTime = dateStart;

        for (int index = 0; index < sessions.size(); index++) {
            SportsSession session = sessions.get(index);
            summarySession.duration += session.duration;
            summarySession.distance += session.distance;
            summarySession.calories += session.calories;
        }

        return summarySession;
    }

    /**
     * Summarises type 103 through the shared method, so the returned object carries the bicycle
     * type set there.
     */
    public static SportsSession getLatestJoggingSession() {
        return getBicycleJogSummarySession(103);
    }

    /**
     * Newest undeleted session of type 101 in any status, or null.
     */
    public static SportsSession getLatestRopeSkippingSession() {
        SportsSession latestSession = new Select()
                .from(SportsSession.class)
                .where("exercise_type = ?", 101)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .executeSingle();
        if (latestSession == null) {
            return null;
        } else {
            return latestSession;
        }
    }

    /**
     * Same day-summary steps as getBicycleJogSummarySession, fixed to type 101 and summing jumps
     * instead of distance.
     */
    public static SportsSession getLatestRopeSessionDaySummary() {
        SportsSession latestSession = new Select()
                .from(SportsSession.class)
                .where("exercise_type = ?", 101)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .executeSingle();
        if (latestSession == null) {
            return null;
        }

        Date latestSessionDate = latestSession.startTime;

        Date dateStart = DateUtil.getStartOfTheDay(latestSessionDate);

        List<SportsSession> sessions = new Select()
                .from(SportsSession.class)
                .where("exercise_type = ?", 101)
                .and("deleted = ?", 0)
                .and("start_time >= ?", dateStart.getTime())
                .and("start_time <= ?", latestSessionDate.getTime())
                .orderBy("start_time DESC")
                .execute();

        SportsSession summarySession = new SportsSession();
        summarySession.duration = 0;
        // the summary always uses the jumping rope exercise type
        summarySession.exerciseType = SportsData.EXERCISE_TYPE_JUMPING_ROPE;
        summarySession.jumps = 0;
        summarySession.calories = 0;
        summarySession.startTime = dateStart;

        for (int index = 0; index < sessions.size(); index++) {
            SportsSession session = sessions.get(index);
            summarySession.duration += session.duration;
            summarySession.jumps += session.jumps;
            summarySession.calories += session.calories;
        }

        return summarySession;
    }

    /**
     * Completed, undeleted sessions matching either type, newest start first.
     */
    public static List<SportsSession> getAllCompletedSession(int exerciseType, int oldExerciseType) {
        return new Select()
                .from(SportsSession.class)
                .where("(exercise_type = ? OR exercise_type = ?)", exerciseType, oldExerciseType)
                .and("status =?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .execute();
    }

    /**
     * Single-type form used by the jogging, rope, heart-rate and ball-game wrappers.
     */
    public static List<SportsSession> getAllCompletedSession(int exerciseType) {
        return new Select()
                .from(SportsSession.class)
                .where("exercise_type = ?", exerciseType)
                .and("status =?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .and("deleted = ?", 0)
                .orderBy("start_time DESC")
                .execute();
    }

    /**
     * Completed, undeleted sessions starting in [startTime, startTime + period), oldest first;
     * both arguments are milliseconds, so one day is a period of 86400000.
     */
    public static List<SportsSession> getCompletedSessionsInPeriod(long startTime, long period) {
        return new Select()
                .from(SportsSession.class)
                .where("status =?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .and("deleted = ?", 0)
                .and("start_time >=?", startTime)
                .and("start_time <?", startTime + period)
                .orderBy("start_time ASC")
                .execute();
    }

    /**
     * Every row whose status is not COMPLETED, deleted or not.
     */
    public static List<SportsSession> getUnfinishedSessions() {
        return new Select()
                .from(SportsSession.class)
                .where("status <> ?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .execute();
    }

    /**
     * Returns at most one completed session waiting for upload, so a caller sending them all must
     * query again after each is marked synced.
     */
    public static List<SportsSession> getUnsyncSessions() {
        return new Select()
                .from(SportsSession.class)
                .where("sync_state = ?", 0)
                .and("status =?", SportsSession.SPORT_SESSION_STATUS_COMPLETED)
                .limit(1)
                .execute();
    }

    /**
     * True only for exercise types 1200 to 1211 inclusive; getFormattedClimbString shows "--" for
     * them.
     */
    private boolean isAA01Session() {
        switch (exerciseType) {
            case 1200:
            case 1201:
            case 1202:
            case 1203:
            case 1204:
            case 1205:
            case 1206:
            case 1207:
            case 1208:
            case 1209:
            case 1210:
            case 1211:
                return true;
            default:
                return false;
        }
    }

    /**
     * Child rows link to this session through a column named session holding its row id, oldest
     * sample first.
     */
    public List<JumpingRopeData> getJumpingRopeDatas() {
        return new Select().from(JumpingRopeData.class)
                .where("session = ?", this.getId())
                .orderBy("data_created_at ASC")
                .execute();
    }

    public List<BicycleData> getBicycleDatas() {
        return new Select().from(BicycleData.class)
                .where("session = ?", this.getId())
                .orderBy("data_created_at ASC")
                .execute();
    }

    public List<JoggingData> getJoggingDatas() {
        return new Select().from(JoggingData.class)
                .where("session = ?", this.getId())
                .orderBy("data_created_at ASC")
                .execute();
    }

    /**
     * SportsData links through session_id instead and sorts by device_created_at, unlike the other
     * child tables.
     */
    public List<SportsData> getSportsDatas() {
        List<SportsData> sportsDatas = new Select().from(SportsData.class)
                .where("session_id = ?", this.getId())
                .orderBy("device_created_at ASC")
                .execute();
        return sportsDatas;
    }

    public List<GPSData> getGpsDatas() {
        return new Select().from(GPSData.class)
                .where("session = ?", this.getId())
                .orderBy("data_created_at ASC")
                .execute();
    }

    /**
     * Newest GPS point of this session, or null when it has none.
     */
    public GPSData lastGPSData() {
        return new Select().from(GPSData.class)
                .where("session = ?", this.getId())
                .orderBy("data_created_at DESC")
                .executeSingle();
    }

    /**
     * Splits seconds into two-digit hours, minutes and seconds: 3725 s gives 01:02:05. Hours wrap
     * modulo 60, so 216000 s (60 hours) shows as 00:00:00.
     */
    public String getDurationString() {
        long seconds = duration % 60;
        long minutes = (duration / 60) % 60;
        long hour = (duration / 60) / 60 % 60;
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%02d", hour));
        builder.append(":");
        builder.append(String.format("%02d", minutes));
        builder.append(":");
        builder.append(String.format("%02d", seconds));
        return builder.toString();
    }

    /**
     * The cast truncates, so 99.9 calories becomes "99".
     */
    public String getCaloryString() {
        return "" + (int) (this.calories);
    }

    /**
     * Caps the display at 999; below that %.0f rounds to a whole number.
     */
    public String getFormattedSpeedString() {
        if (speed > 999) {
            return "999";
        } else {
            return String.format("%.0f", speed);
        }
    }

    /**
     * Types accepted by isAA01Session show "--"; all others are capped at 9999.
     */
    public String getFormattedClimbString() {
        if (isAA01Session()) {
           return "--";
        }

        if (climb > 9999) {
            return "9999";
        } else {
            return "" + climb;
        }
    }

    public String getFormattedCaloryString() {
        if (calories > 9999) {
            return "9999";
        } else {
            return String.format("%.0f", calories);
        }
    }

    /**
     * Same cap as getFormattedCaloryString but with one decimal place.
     */
    public String getFormattedHrmCaloryString() {
        if (calories > 9999) {
            return "9999";
        } else {
            return String.format("%.1f", calories);
        }
    }

    public String getFormattedLapsString() {
        if (laps < 0) {
            return "--";
        } else {
            return "" + laps;
        }
    }

    public String startDateToString() {
        return dateFormat.format(startTime);
    }

    public String endDateToString() {
        return dateFormat.format(endTime);
    }

    /**
     * Metres to kilometres with one decimal: 1234 gives "1.2".
     */
    public String getKmDistanceString() {
        return String.format("%.1f", (float) distance / 1000);
    }

    /**
     * Up to 100 km one decimal is shown; above that whole kilometres, capped at 9999, so 123456 m
     * gives "123".
     */
    public String getFormattedKmDistanceString() {
        float dist = (float) distance / 1000;
        if (dist > 100) {
            if (dist > 9999) {
                return "9999";
            } else {
                return String.format("%.0f", dist);
            }
        } else {
            return String.format("%.1f", dist);
        }
    }

    public String getFormattedTrackDistanceString() {
        if (trackDistance <= 0) {
            return "--";
        } else {
            return "" + trackDistance;
        }
    }

    /**
     * Minutes per kilometre: 1800 s over 6000 m gives 30 / 6 = 5.00; zero distance shows "--"
     * instead of dividing by zero.
     */
    public String getBikePaceString() {
        if (distance == 0) {
            return "--";
        } else {
            float minutes = ((float) duration / 60);
            float km = (float) distance / 1000;
            return String.format("%.2f", minutes / km);
        }
    }

    /**
     * Same pace as getBikePaceString, shown in whole minutes above 100 and with one decimal
     * otherwise.
     */
    public String getFormattedBikePaceString() {
        if (distance == 0) {
            return "--";
        } else {
            float minutes = ((float) duration / 60);
            float km = (float) distance / 1000;
            float pace = minutes / km;
            if (pace > 100) {
                return String.format("%.0f", pace);
            } else {
                return String.format("%.1f", pace);
            }
        }
    }

    /**
     * Loads every bicycle sample of this session and sums their wheelCount into a long.
     */
    public long getTotalWheelCount () {
        List<BicycleData> bicycleDatas = getBicycleDatas();
        long totalWheel = 0;
        for (int index = 0; index < bicycleDatas.size(); index++) {
            totalWheel += bicycleDatas.get(index).wheelCount;
        }
        return totalWheel;
    }

    /**
     * Soft delete: the row stays, most queries drop it through deleted = 0, and sync state 0 with
     * a fresh updatedAt queues the deletion for upload.
     */
    public void markAsDeleted() {
        this.deleted = true;
        this.syncState = 0;
        this.updatedAt = new Date();
        this.save();
    }

    /**
     * Prints the formatter object and most columns, but leaves out the step, heart-rate, zone,
     * track and lap fields.
     */
    @Override
    public String toString() {
        return "SportsSession{" +
                "dateFormat=" + dateFormat +
                ", userId=" + userId +
                ", exerciseType=" + exerciseType +
                ", uuid='" + uuid + '\'' +
                ", status=" + status +
                ", syncState=" + syncState +
                ", targetPeriod=" + targetPeriod +
                ", targetCalories=" + targetCalories +
                ", targetJumps=" + targetJumps +
                ", jumps=" + jumps +
                ", distance=" + distance +
                ", duration=" + duration +
                ", speed=" + speed +
                ", climb=" + climb +
                ", descend=" + descend +
                ", maxSpeed=" + maxSpeed +
                ", pace=" + pace +
                ", startLocation='" + startLocation + '\'' +
                ", endLocation='" + endLocation + '\'' +
                ", calories=" + calories +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", deleted=" + deleted +
                ", updatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                ", timezoneOffset=" + timezoneOffset +
                ", lastActiveTime=" + lastActiveTime +
                ", serverUpdatedAt=" + serverUpdatedAt +
                ", need_cal_overridden=" + need_cal_overridden +
                '}';
    }
}
