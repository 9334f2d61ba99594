/*
 * Persists the state of a running game in game_data, identified by an upper-case random uuid, with
 * a sync_state where 0 marks a row selected by getUnsyncGameData. getGameData is the usual entry
 * point: it returns the newest row not yet ended, or creates and saves a default one, so the
 * result is always a stored row. saveOnUpdate stamps appUpdateTime and resets syncState to 0.
 * deleteAllEndedGame removes only ended rows whose syncState is 1. toJsonObject sends the level
 * 0-based, matching GameCompletedLevel.
 */
package hk.com.drasalin.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import hk.com.drasalin.utils.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "game_data")
public class GameData extends Model {

    @Column(name = "uuid")
    public String uuid;

    @Column(name = "start_time")
    public Date startingTime;

    @Column(name = "last_checking_time")
    public Date lastCheckingTime;

    @Column(name = "app_update_time")
    public Date appUpdateTime;

    @Column(name = "current_training_level")
    public int currentLevel;

    @Column(name = "total")
    public int total;
    
    @Column(name = "current")
    public int current;

    /**
     * getUnsyncGameData selects 0 and saveOnUpdate sets 0. New default rows start at 1, and only
     * ended rows at 1 are deleted by deleteAllEndedGame.
     */
    @Column(name = "sync_state", index = true)
    public int syncState;

    @Column(name = "unit_type")
    public int unitType;
    
    /**
     * Holds NOT_STARTED or HAS_STARTED; hasStarted() is true only for 1.
     */
    @Column(name = "is_started")
    public int isStarted;

    @Column(name = "is_ended")
    public boolean isEnded = false;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "user_info", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public User user;
    
    @SuppressWarnings("unused")
	private static final String TAG = "GameData";

    public static final int NOT_STARTED = 0;

    public static final int HAS_STARTED = 1;

    public GameData() {
        super();
    }


    public static void deleteAll() {
        new Delete().from(GameData.class).execute();
    }

    /**
     * The synchronized statics all lock GameData.class, so this delete cannot interleave with
     * getGameData inserting a default row.
     */
    public static synchronized void deleteAllEndedGame() {
        new Delete().from(GameData.class).where("is_ended = ?", true).and("sync_state == ?", 1).execute();
    }

    /**
     * Picks the newest row by start_time among those not ended. Holding the class lock stops two
     * threads from both finding nothing and each inserting a default game.
     */
    public static synchronized GameData getGameData() {
        GameData gameData = new Select().from(GameData.class).where("is_ended != ?", true).orderBy("start_time DESC").executeSingle();
        if (gameData == null) {
            User user = User.getUser();
            gameData = new GameData();
            gameData.currentLevel = 1;
            // The three times start at epoch time 0, and the game starts at level 1 with current 0
            // of total 8000, not started and not ended.
            gameData.lastCheckingTime = new Date(0);
            gameData.startingTime = new Date(0);
            gameData.appUpdateTime = new Date(0);
            gameData.unitType = 0;
            gameData.current = 0;
            gameData.total = 8000;
            gameData.isStarted = NOT_STARTED;
            gameData.isEnded = false;
            gameData.createdAt = new Date();
            gameData.updatedAt = new Date();
            gameData.syncState = 1;
            gameData.user = User.getUser();
            // The uuid is a random UUID string in upper case.
            gameData.uuid = UUID.randomUUID().toString().toUpperCase();
            gameData.save();
        }
        return gameData;
    }

    /**
     * Returns null when no row has that uuid; unlike getGameData it never creates one.
     */
    public static synchronized GameData getGameDataWithUUID(String uuid) {
        return (GameData) new Select().from(GameData.class).where("uuid == ?", uuid).executeSingle();
    }

    public static List<GameData> getUnsyncGameData() {
        return new Select().from(GameData.class).where("sync_state=?", 0).execute();
    }

    /**
     * Goes through getGameData, so if no unended game exists this first creates one and then marks
     * it for sync.
     */
    public static void updateAppUpdateTime() {
        GameData gameData = GameData.getGameData();
        gameData.saveOnUpdate();
    }

    public boolean hasStarted() {
        return this.isStarted==1;
    }

    public void print() {
        new StringBuilder().append("******************").append(this.getClass()).append("******************");
        new StringBuilder().append("user : ").append(user);
        new StringBuilder().append("uuid : ").append(uuid);
        new StringBuilder().append("startingTime : ").append(startingTime);
        new StringBuilder().append("lastCheckingTime : ").append(lastCheckingTime);
        new StringBuilder().append("currentLevel : ").append(currentLevel);
        new StringBuilder().append("total : ").append(total);
        new StringBuilder().append("current : ").append(current);
        new StringBuilder().append("unitType : ").append(unitType);
        new StringBuilder().append("syncState : ").append(syncState);
        new StringBuilder().append("appUpdateTime : ").append(appUpdateTime);
        new StringBuilder().append("createdAt : ").append(createdAt);
        new StringBuilder().append("updatedAt : ").append(updatedAt);
        new StringBuilder().append("isStarted : ").append(isStarted);
        new StringBuilder().append("isEnded : ").append(isEnded);
        new StringBuilder().append("******************").append(this.getClass()).append("******************");
    }

    /**
     * Setting syncState to 0 is what returns the row from getUnsyncGameData again; the new
     * appUpdateTime is sent by toJsonObject as app_update_time.
     */
    public void saveOnUpdate() {
        this.appUpdateTime = new Date();
        this.syncState = 0;
        this.save();
    }

    /**
     * currentLevel is stored 1-based and sent 0-based, so a new game at level 1 is sent as 0.
     * user, syncState, isEnded and the created and updated times are not included.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuid", uuid);
        jsonObject.put("starting_date", DateUtil.formatISOStandardDate(startingTime));
        jsonObject.put("last_checking_date", DateUtil.formatISOStandardDate(lastCheckingTime));
        jsonObject.put("current_training_level", currentLevel-1);
        jsonObject.put("total", total);
        jsonObject.put("current", current);
        jsonObject.put("unit_type", unitType);
        jsonObject.put("is_started", isStarted);
        jsonObject.put("app_update_time", DateUtil.formatISOStandardDate(appUpdateTime));

        return jsonObject;
    }
}
