/*
 * Stores one segment of a sleep session in the sleep_record_data table, with a type code, a start
 * time and a period, linked to a SleepSummaryData session. newSleepRecordData creates and saves a
 * segment. The queries find segments by start-time range, by sleep day (going through the sessions
 * that SleepSummaryData returns) or by the parent session's sync state. jsonData gives the
 * per-segment JSON.
 */
package hk.com.drasalin.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import hk.com.drasalin.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "sleep_record_data")
public class SleepRecordData extends Model {

    private static final String TAG = "SleepRecordData";
    /**
     * Parent session; with CASCADE, deleting the sleep_summary_data row drops its segments.
     */
    @Column(name = "summary_info", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public SleepSummaryData summaryData;

    /**
     * Length of the segment, never negative when created by newSleepRecordData, and sent as
     * "duration" in jsonData.
     */
    @Column(name = "period")
    public long period;

    @Column(name = "type")
    public int type;

    @Column(name = "start_time")
    public Date startTime;

    @Column(name = "created_at")
    public Date createdAt;
    @Column(name = "updated_at")
    public Date updatedAt;

    /**
     * Codes 0 to 5 name segment kinds, and 16 and 17 mark manually entered start and end points of
     * sleep.
     */
    public static final int DEEP_SLEEP_TYPE = 0;
    public static final int LIGHT_SLEEP_TYPE = 1;
    public static final int AWAKE_TYPE = 2;
    public static final  int READY_SLEEP_TYPE = 3;
    public static final  int END_SLEEP_TYPE = 4;
    public static final int REM_TYPE = 5;
    public static final int MANUALLY_START_SLEEP_TYPE = 16;
    public static final int MANUALLY_END_SLEEP_TYPE = 17;


    public static void deleteAll() {
        new Delete().from(SleepRecordData.class).execute();
    }


    public static List<SleepRecordData> getNonSyncSleepRecordData() {
        // A record is synced with its session, so the session's sync_state tells.
        return new Select().from(SleepRecordData.class).where("summary_info IN (SELECT Id FROM sleep_summary_data WHERE sync_state=?)", 0).execute();
    }

    public static List<SleepRecordData> getSleepRecordDataByTime(Date startTime, Date endTime) {
        return new Select().from(SleepRecordData.class)
                .where("start_time>=?", startTime.getTime())
                .where("start_time<?", endTime.getTime())
                .execute();
    }

    public static List<SleepRecordData> getSleepRecordsDataWithinDay(Date anyTimeOfDay) {
        // The window runs from the start of the sleep day that DateUtil computes for the given
        // time to 24 hours later.
        Date beginTime = DateUtil.getStartOfSleepDay(anyTimeOfDay);
        Date endTime = DateUtil.getTime24HoursLater(beginTime);

        // Segments are collected per session in the order the sessions are returned, so a segment
        // with no linked session is never included even if its start time falls in the window.
        List<SleepSummaryData> dataList = SleepSummaryData.getSessionDataList(beginTime, endTime);
        List<SleepRecordData> sleepRecordDataList = new ArrayList<>();
        for (SleepSummaryData summaryData : dataList) {
            sleepRecordDataList.addAll(summaryData.getSleepRecords());
        }

        return sleepRecordDataList;
    }

    public static SleepRecordData newSleepRecordData(Date time, int type, long period) {
        SleepRecordData data = new SleepRecordData();
        // Milliseconds are dropped, so a time of 22:30:15.742 is stored as 22:30:15.000.
        data.startTime = DateUtil.clearMillisecond(time);
        data.type = type;
        // A negative period is clamped, so -5 becomes 0.
        data.period = period >= 0 ? period : 0;
        // The row is saved with no summaryData set, so the session-based queries skip it until a
        // session is assigned and it is saved again.
        data.save();

        data.toString();
        return data;
    }

    public JSONObject jsonData() throws JSONException {
        // Keys are type, an ISO-formatted start_time and duration, taken straight from the fields.
        JSONObject dataObject = new JSONObject();
        dataObject.put("type", type);
        dataObject.put("start_time", DateUtil.formatISOStandardDate(startTime));
        dataObject.put("duration", period);
        return dataObject;
    }


    public void print() {
        new StringBuilder().append("******************").append(this.getClass()).append("******************");
        new StringBuilder().append("summaryData : ").append(summaryData);
        new StringBuilder().append("type : ").append(type);
        new StringBuilder().append("startTime : ").append(startTime);
        new StringBuilder().append("period : ").append(period);
        new StringBuilder().append("createdAt : ").append(createdAt);
        new StringBuilder().append("updatedAt : ").append(updatedAt);
        new StringBuilder().append("******************").append(this.getClass()).append("******************");
    }

    @Override
    public String toString() {
        return "SleepRecordData{" +
                "period=" + period +
                ", startTime=" + startTime +
                ", type=" + type +
                '}';
    }
}
