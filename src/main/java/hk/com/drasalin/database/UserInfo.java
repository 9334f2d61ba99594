/*
 * Keeps one row of per-user settings in the "user_info" table, linked to the User row. getUserInfo
 * returns that row, creating and saving one with defaults when the table is empty. Each update
 * method loads the row through getUserInfo, changes fields and saves.
 */
package hk.com.drasalin.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Date;

@Table(name = "user_info")
public class UserInfo extends Model {

    /**
     * Declared with ON DELETE CASCADE, so deleting the referenced user row also removes this
     * settings row.
     */
    @Column(name = "user", index = true,
            onDelete = Column.ForeignKeyAction.CASCADE)
    public User user;

    @Column(name = "last_sports_summary_calculation_date")
    public Date date;

    public static final int shouldSync = 1;
    public static final int shouldNotSync = 0;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "care_reminder_alert_app_update_time")
    public Date careReminderAlertAppUpdateTime;

    /**
     * 当“仅Wi-Fi下才同步穿戴设备和服务器”设置更改之后，同时更新到DB保存
     */
    @Column(name = "is_synchronization_using_wifi_only")
    public boolean isSynchronizationUsingWifiOnly;

    public static UserInfo getUserInfo() {
        UserInfo userInfo = new Select().from(UserInfo.class).executeSingle();

        if (userInfo == null) {
            userInfo = new UserInfo();
            // getUser may itself insert an anonymous user row, so a fresh install gets both rows
            // here.
            userInfo.user = User.getUser();
            // Epoch time, so any real update time compares as later than this default.
            userInfo.careReminderAlertAppUpdateTime = new Date(0);
            userInfo.isSynchronizationUsingWifiOnly = true;
            userInfo.createdAt = new Date();
            userInfo.updatedAt = new Date();
            userInfo.save();
        }

        return userInfo;
    }

    /**
     * Unlike updateCareRemindUpdateTime, this does not refresh updatedAt.
     */
    public static void updateIsSynchronizationUsingWifiOnly(boolean isUsingWifiOnly) {
        UserInfo userInfo = getUserInfo();

        userInfo.isSynchronizationUsingWifiOnly = isUsingWifiOnly;
        userInfo.save();
    }

    public static void updateCareRemindUpdateTime(Date date) {
        UserInfo userInfo = getUserInfo();

        userInfo.careReminderAlertAppUpdateTime = date;
        userInfo.updatedAt = new Date();
        userInfo.save();
    }

    public static void deleteSelf() {
        // Clears every row; the next getUserInfo call recreates one with the defaults above.
        new Delete().from(UserInfo.class).execute();
    }
}
