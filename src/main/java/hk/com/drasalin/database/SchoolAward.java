/*
 * Stores one row per award day for a user in the school_award table, holding that day's star
 * counts by source, an effective-day flag and bookkeeping timestamps, through ActiveAndroid. The
 * static queries read rows back by latest date, exact date, date range or pending sync state.
 * getJsonArray turns a list of rows into the JSON array built by getJsonObject. Dates are compared
 * in queries as epoch milliseconds from Date.getTime().
 */
package hk.com.drasalin.database;

import android.util.Log;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import hk.com.drasalin.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "school_award")
public class SchoolAward extends Model {
    private static final String TAG = "SchoolAward";
    /**
     * Foreign key to the owning User row; with CASCADE, deleting that user row makes SQLite drop
     * its award rows too.
     */
    @Column(name = "user_info", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public User user;

    @Column(name = "award_date")
    public Date awardDate;

    @Column(name = "total_stars")
    public int totalStars;
    @Column(name = "step_stars")
    public int stepStars;
    @Column(name = "exercise_stars")
    public int exerciseStars;
    @Column(name = "mvpa_stars")
    public int mvpaStars;

    @Column(name = "is_effective_day")
    public boolean isEffectiveDay;

    /**
     * Indexed because getNonSyncData filters on it; a value of 0 is what marks a row as not yet
     * synced to the server.
     */
    @Column(index = true, name = "sync_state")
    public int syncState;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "server_updated_at")
    public Date serverUpdatedAt;

    public static void deleteAll() {
        new Delete().from(SchoolAward.class).execute();
    }

    public static void deleteLatestAward() {
        // Picks the single row with the greatest award_date; on an empty table executeSingle
        // yields null, so nothing is deleted.
        SchoolAward award = new Select().from(SchoolAward.class).orderBy("award_date DESC").limit(1).executeSingle();
        if(award != null)
            award.delete();
    }

    public static JSONArray getJsonArray(List<SchoolAward> list) throws JSONException {
        // Elements keep the list's order, an empty list gives an empty array, and a JSONException
        // from any element aborts the whole call.
        JSONArray array = new JSONArray();
        for(SchoolAward award : list) {
            array.put(getJsonObject(award));
        }
        return array;
    }

    @NonNull
    private static JSONObject getJsonObject(SchoolAward award) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("award_date", DateUtil.formatISOStandardDate(award.awardDate));
        jsonObject.put("total_stars", award.totalStars);
        jsonObject.put("step_stars", award.stepStars);
        jsonObject.put("mvpa_stars", award.mvpaStars);
        jsonObject.put("exercise_stars", award.exerciseStars);
        // The boolean goes out as the integer 1 or 0, and status is always sent as 1.
        jsonObject.put("is_effective_day", award.isEffectiveDay ? 1 : 0);
        jsonObject.put("status", 1);
        jsonObject.put("app_update_time", DateUtil.formatISOStandardDate(award.updatedAt));
        return jsonObject;
    }

    ///最近 7 天的数据
    public static List<SchoolAward> getLatestAwards() {
        // Takes up to seven rows with the greatest award_date, newest first, so the days need not
        // be consecutive and fewer come back when the table holds fewer.
        return new Select().from(SchoolAward.class).orderBy("award_date DESC").limit(7).execute();
    }

    //没有同步到服务器的数据
    public static List<SchoolAward> getNonSyncData() {
        return new Select().from(SchoolAward.class).where("sync_state = ?", 0).execute();
    }

    public static SchoolAward getSchoolAward(Date date)  {
        // Matches the stored millisecond value exactly, so the date passed in must carry the same
        // time of day as the saved one; returns null when nothing matches.
        return new Select().from(SchoolAward.class).where("award_date = ?", date.getTime()).executeSingle();
    }

    public static List<SchoolAward> getSchoolAwards(Date beginDate, Date endDate) {
        // The range is open at the start and closed at the end: with begin = Monday 00:00 and end
        // = Tuesday 00:00, only a row dated Tuesday 00:00 is returned.
        return new Select().from(SchoolAward.class).where("award_date>?", beginDate.getTime())
                .and("award_date<=?", endDate.getTime())
                .orderBy("award_date ASC")
                .execute();
    }

    public static int getTotalStars() {
        // Reads totalStars from the row with the latest award_date and falls back to 0 when the
        // table is empty.
        SchoolAward award = new Select().from(SchoolAward.class).orderBy("award_date DESC").limit(1).executeSingle();
        return award != null ? award.totalStars : 0;
    }

    public static void saveDebugTotalStars(int debugTotalStars) {
        Log.w(TAG, "saveDebugTotalStars: This method only has effect on debug mode");
    }

    private static int testingTotalStars = -1;


    @Override
    public String toString() {
        return "SchoolAward{" +
                "user=" + user.userId +
                ", awardDate=" + awardDate +
                ", totalStars=" + totalStars +
                ", stepStars=" + stepStars +
                ", exerciseStars=" + exerciseStars +
                ", mvpaStars=" + mvpaStars +
                ", isEffectiveDay=" + isEffectiveDay +
                ", syncState=" + syncState +
                ", updatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                ", serverUpdatedAt=" + serverUpdatedAt +
                '}';
    }
}
