/*
 * Keeps one timestamp per sync channel, keyed by the integer type constants, recording when each
 * kind of server upload, server download or device sync last happened. Every getter goes through
 * getLastUpdateTime, which creates a missing row with epoch 0 on first read and returns that as
 * "never synced". Every updater goes through updateLastSyncTime, which overwrites the row or
 * creates it. deleteAll removes all rows, so each channel falls back to epoch 0 on its next read.
 */
package hk.com.drasalin.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Date;

@Table(name = "sync_history")
public class SyncHistory extends Model {

    private static final String TAG = "SyncHistory";

    /**
     * These values are stored in the type column and key the rows on disk, so they must stay
     * distinct and unchanged.
     */
    public static final int SERVER_DOWNLOAD = 0;
    public static final int SERVER_UPLOAD = 1;
    public static final int BRACELET_TYPE = 2;
    public static final int LAST_SPORT_DOWNLOAD = 3;
    public static final int LAST_SLEEP_DOWNLOAD = 4;
    public static final int LAST_HEARTRATE_DOWNLOAD = 5;
    public static final int LAST_AWARD_DOWNLOAD = 6;
    public static final int LAST_SPO2_DOWNLOAD = 7;
    public static final int LAST_HRV_DOWNLOAD = 8;
    public static final int LAST_DAILY_BRACELET_DOWNLOAD = 9;
    public static final int LAST_AWARD_SPECIAL_DOWNLOAD = 10;
    public static final int JUMP_ROPE_TYPE = 11;


    /**
     * Nothing enforces one row per type; lookups use executeSingle and work with the first match.
     */
    @Column(name = "type")
    public int type;

    @Column(name = "update_time")
    public java.util.Date updateTime;

    @Column(name = "created_at")
    public java.util.Date createdAt;

    @Column(name = "updated_at")
    public java.util.Date updatedAt;

    /**
     * After this, every getter starts from epoch 0 again.
     */
    public static void deleteAll(){
        new Delete().from(SyncHistory.class).execute();
    }

    public static Date getLastAwardDownloadTime() {
        return getLastUpdateTime(LAST_AWARD_DOWNLOAD);
    }

    public static Date getLastAwardSpecialDownloadTime() {
        return getLastUpdateTime(LAST_AWARD_SPECIAL_DOWNLOAD);
    }

    public static Date getLastBraceletSyncTime() {
        return getLastUpdateTime(BRACELET_TYPE);
    }

    public static Date getLastDailyBraceletDownloadTime() {
        return getLastUpdateTime(LAST_DAILY_BRACELET_DOWNLOAD);
    }

    public static Date getLastHeartrateDownloadTime() {
        return getLastUpdateTime(LAST_HEARTRATE_DOWNLOAD);
    }

    public static Date getLastHrvDownloadTime() {
        return getLastUpdateTime(LAST_HRV_DOWNLOAD);
    }

    public static Date getLastJumpRopeSyncTime() {
        return getLastUpdateTime(JUMP_ROPE_TYPE);
    }

    public static Date getLastServerDownloadTime() {
        return getLastUpdateTime(SERVER_DOWNLOAD);
    }

    public static Date getLastServerUploadTime() {
        return getLastUpdateTime(SERVER_UPLOAD);
    }

    public static Date getLastSleepDownloadTime() {
        return getLastUpdateTime(LAST_SLEEP_DOWNLOAD);
    }

    public static Date getLastSpo2DownloadTime() {
        return getLastUpdateTime(LAST_SPO2_DOWNLOAD);
    }

    public static Date getLastSportDownloadTime() {
        Date lastUpdateTime = getLastUpdateTime(LAST_SPORT_DOWNLOAD);
        new StringBuilder().append("getLastSportDownloadTime: ").append(lastUpdateTime);
        return lastUpdateTime;
    }

    /**
     * On an empty table, getLastUpdateTime(LAST_SPO2_DOWNLOAD) inserts a type-7 row with new
     * Date(0), the 1970 epoch, and returns it. A caller using it as a lower bound therefore covers
     * all history. An existing row is returned as stored, even if its time is null.
     */
    public static Date getLastUpdateTime(int type) {
        SyncHistory syncHistory = new Select().from(SyncHistory.class).where("type=?", type).executeSingle();
        if (syncHistory == null) {
            syncHistory = new SyncHistory();
            syncHistory.type = type;
            syncHistory.updateTime = new Date(0);
            syncHistory.save();
        }
        return syncHistory.updateTime;
    }

    public static void updateLastAwardDownloadTime(Date date) {
        new StringBuilder().append("updateLastAwardDownloadTime: date ").append(date);
        updateLastSyncTime(date, LAST_AWARD_DOWNLOAD);
    }

    public static void updateLastAwardSpecialDownloadTime(Date date) {
        new StringBuilder().append("updateLastAwardSpecialDownloadTime: date ").append(date);
        updateLastSyncTime(date, LAST_AWARD_SPECIAL_DOWNLOAD);
    }

    public static void updateLastBraceletSyncTime(Date date) {
        updateLastSyncTime(date, BRACELET_TYPE);
    }

    public static void updateLastDailyBraceletDownloadTime(Date date) {
        new StringBuilder().append("updateLastDailyBraceletDownloadTime: date ").append(date);
        updateLastSyncTime(date, LAST_DAILY_BRACELET_DOWNLOAD);
    }

    public static void updateLastHeartrateDownloadTime(Date date) {
        new StringBuilder().append("updateLastHeartrateDownloadTime: date ").append(date);
        updateLastSyncTime(date, LAST_HEARTRATE_DOWNLOAD);
    }

    public static void updateLastHrvDownloadTime(Date date) {
        new StringBuilder().append("updateLastSpo2DownloadTime: date ").append(date);
        updateLastSyncTime(date, LAST_HRV_DOWNLOAD);
    }

    public static void updateLastJumpRopeSyncTime(Date date) {
        updateLastSyncTime(date, JUMP_ROPE_TYPE);
    }

    public static void updateLastServerDownloadTime(Date date) {
        updateLastSyncTime(date, SERVER_DOWNLOAD);
    }

    public static void updateLastServerUploadTime(Date date) {
        updateLastSyncTime(date, SERVER_UPLOAD);
    }

    public static void updateLastSleepDownloadTime(Date date) {
        new StringBuilder().append("updateLastSportDownloadTime: date ").append(date);
        updateLastSyncTime(date, LAST_SLEEP_DOWNLOAD);
    }

    public static void updateLastSpo2DownloadTime(Date date) {
        new StringBuilder().append("updateLastSpo2DownloadTime: date ").append(date);
        updateLastSyncTime(date, LAST_SPO2_DOWNLOAD);
    }

    public static void updateLastSportDownloadTime(Date date) {
        new StringBuilder().append("updateLastSportDownloadTime: date ").append(date);
        updateLastSyncTime(date, LAST_SPORT_DOWNLOAD);
    }

    /**
     * Update-or-insert by type. Passing null stores null, and later reads return that null instead
     * of epoch 0 because the row now exists.
     */
    public static void updateLastSyncTime(Date date, int type) {
        SyncHistory syncHistory = new Select().from(SyncHistory.class).where("type = ?", type).executeSingle();
        if (syncHistory == null) {
            syncHistory = new SyncHistory();
            syncHistory.type = type;
            syncHistory.updateTime = date;
        } else {
            syncHistory.updateTime = date;
        }
        syncHistory.save();
    }

}
