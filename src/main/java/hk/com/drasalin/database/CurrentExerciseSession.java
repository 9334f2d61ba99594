/*
 * Stores heart rate samples for the exercise in progress, one row per sample taken from the
 * bracelet. newTempHeartrateData builds an unsaved sample. It fills the activity zone, device id
 * and time zone offset from PersonalInfo, SharePreferenceManager and User. The query methods read
 * samples ordered by bracelet time, all of them or within a time range. getEffectiveHeartrateData
 * thins long sample lists by spacing them in time.
 */
package hk.com.drasalin.database;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "current_exercise_session")
public class CurrentExerciseSession extends Model {
    private static final String TAG = "CurrentExerciseSession";
    /**
     * newTempHeartrateData always sets STATUS_NORMAL, and none of the queries here filter on
     * status.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DELETED = 1;
    @Column(name = "heartrate")
    public int heartrate;

    @Column(name = "status")
    public int status;

    /**
     * data create time from bracelet
     */
    @Column(name = "bracelet_data_created_at")
    public Date braceletDataCreatedAt;

    @Column(name = "activity_zone")
    public int activityZone;

    @Column(name = "device_uuid")
    public String deviceUuid;

    @Column(name = "app_update_time")
    public Date appUpdateTime;

    @Column(index = true, onDelete = Column.ForeignKeyAction.CASCADE, name = "user_info")
    public User user;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    /**
     * Copied from SharePreferenceManager in minutes.
     */
    @Column(name = "timezone_offset")
    public int timezoneOffset;


    /**
     * Returns every row regardless of user, oldest bracelet time first. getEffectiveHeartrateData
     * depends on this ascending order.
     */
    public static List<CurrentExerciseSession> allHeartrateData() {
        return new Select()
                .from(CurrentExerciseSession.class)
                .orderBy("bracelet_data_created_at")
                .execute();
    }

    public static void deleteAll() {
        new Delete().from(CurrentExerciseSession.class).execute();
    }


    public static List<CurrentExerciseSession> getEffectiveHeartrateData() {
        List<CurrentExerciseSession> sessionDataList = allHeartrateData();

        int sessionDataCount = sessionDataList.size();
        // Lists of 300 samples or fewer are returned unchanged.
        if (sessionDataCount <= 300) {
            return sessionDataList;
        }

        float saveInterval;
        // The spacing grows with the sample count. For 3000 samples, 3000/300 - 0.2 = 9.8, giving
        // 9800 ms. At 18000 samples it is 59800 ms, and above 18000 it is fixed at 60000 ms.
        if (sessionDataCount > 18000) {
            saveInterval = 60_000f;
        } else {
            saveInterval = (float) (sessionDataCount * 1f / 300 - 0.2) * 1000f;
        }
        Log.i(TAG, "getEffectiveHeartrateData - " +
                "sessionDataCount : " + sessionDataCount +
                ", saveInterval : " + saveInterval);


        List<CurrentExerciseSession> effectiveSessionDataList = new ArrayList<>();
        Date prevDate = null;

        // Greedy pass: keep the first sample, then keep each sample whose time is at least
        // saveInterval after the last kept one (not the sample just before it). Every
        // braceletDataCreatedAt must be non-null for getTime() to work.
        for (CurrentExerciseSession sessionData : sessionDataList) {
            if (prevDate == null || sessionData.braceletDataCreatedAt.getTime() - prevDate.getTime() >= saveInterval) {
                effectiveSessionDataList.add(sessionData);
                prevDate = sessionData.braceletDataCreatedAt;
            }
        }

        return effectiveSessionDataList;
    }

    /**
     * The sample is returned unsaved. Clearing milliseconds aligns bracelet times to whole
     * seconds, so range queries and spacing use second-level times.
     */
    public static CurrentExerciseSession newTempHeartrateData(int heartrate, Date braceletDataCreatedAt) {
        CurrentExerciseSession tempHeartrateData = new CurrentExerciseSession();
        tempHeartrateData.heartrate = heartrate;

        tempHeartrateData.activityZone = PersonalInfo.getPersonInfo().getActivityZone(heartrate);

        tempHeartrateData.status = STATUS_NORMAL;
        tempHeartrateData.braceletDataCreatedAt = DateUtil.clearMillisecond(braceletDataCreatedAt);

        tempHeartrateData.deviceUuid = PersonalInfo.getPersonInfo().activeDeviceId;

        tempHeartrateData.appUpdateTime = new Date();
        tempHeartrateData.createdAt = new Date();
        tempHeartrateData.updatedAt = new Date();

        tempHeartrateData.timezoneOffset = SharePreferenceManager.getLastBraceletTimeZoneOffsetInMinute();

        tempHeartrateData.user = User.getUser();
        return tempHeartrateData;
    }

    /**
     * Both bounds are passed as epoch milliseconds and are inclusive. Rows of every user in the
     * range are returned, oldest first.
     */
    public static List<CurrentExerciseSession> tempHeartrateData(Date from, Date to) {
        return new Select()
                .from(CurrentExerciseSession.class)
                .where("bracelet_data_created_at >= ? AND bracelet_data_created_at <= ?", from.getTime(), to.getTime())
                .orderBy("bracelet_data_created_at")
                .execute();
    }

}
