/*
 * Records special awards, each with an award type and date for a user, in the school_award_special
 * table. create builds and saves a row at once with sync_state 0, which makes it appear in
 * getNonSyncData until that state changes. getJsonArray and getJsonObject serialize rows for
 * upload, while deleteByAwardType and getSchoolAwardSpecial work on all rows sharing one type.
 */
package hk.com.drasalin.database;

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

@Table(name = "school_award_special")
public class SchoolAwardSpecial extends Model {
    private static final String TAG = "SchoolAwardSpecial";
    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public User user;

    @Column(name = "award_date")
    public Date awardDate;

    @Column(name = "award_type")
    public int awardType;

    @Column(name="sync_state", index = true)
    public int syncState;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "server_updated_at")
    public Date serverUpdatedAt;

    /**
     * personalInfo is dereferenced and must not be null; both timestamps are set to the current
     * time and the row is saved before it is returned, so the caller gets a persisted model with
     * an id.
     */
    public static SchoolAwardSpecial create(PersonalInfo personalInfo, Date date, int awardType) {
        SchoolAwardSpecial award = new SchoolAwardSpecial();
        award.user = personalInfo.user;
        award.awardDate = date;
        award.awardType = awardType;
        award.createdAt = new Date();
        award.updatedAt = new Date();
        award.syncState = 0;
        award.save();

        return award;
    }

    public static void deleteAll() {
        new Delete().from(SchoolAwardSpecial.class).execute();
    }

    public static void deleteByAwardType(int awardType) {
        // Removes every row with this type, whatever its user or date.
        new Delete().from(SchoolAwardSpecial.class).where("award_type = ?", awardType).execute();
    }

    public static JSONArray getJsonArray(List<SchoolAwardSpecial> list) throws JSONException {
        JSONArray array = new JSONArray();
        for(SchoolAwardSpecial award : list) {
            array.put(getJsonObject(award));
        }
        return array;
    }

    @NonNull
    private static JSONObject getJsonObject(SchoolAwardSpecial award) throws JSONException {
        // Only the date, the type and the app update time are sent; the user and sync state are
        // left out.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("award_date", DateUtil.formatISOStandardDate(award.awardDate));
        jsonObject.put("award_type", award.awardType);
        jsonObject.put("app_update_time", DateUtil.formatISOStandardDate(award.updatedAt));
        return jsonObject;
    }


    //没有同步到服务器的数据
    public static List<SchoolAwardSpecial> getNonSyncData() {
        return new Select().from(SchoolAwardSpecial.class).where("sync_state = ?", 0).execute();
    }


    public static SchoolAwardSpecial getSchoolAwardSpecial(int awardType) {
        // When several rows share a type, the one with the newest updated_at wins, which after
        // create calls is the most recently created; null if there is none.
        return new Select().from(SchoolAwardSpecial.class).where("award_type = ?", awardType).orderBy("updated_at DESC").executeSingle();
    }

    @Override
    public String toString() {
        return "SchoolAwardSpecial {" +
                "user=" + user.userId +
                ", awardDate=" + awardDate +
                ", awardType=" + awardType +
                ", syncState=" + syncState +
                ", updatedAt=" + updatedAt +
                ", createdAt=" + createdAt +
                ", serverUpdatedAt=" + serverUpdatedAt +
                '}';
    }
}
