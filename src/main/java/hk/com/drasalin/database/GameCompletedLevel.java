/*
 * Records which levels of a game were completed and when, one row per level, linked to a GameData
 * row whose deletion cascades here. Levels are 1-based in the database and 0-based in JSON:
 * levelsJsonArray subtracts one going out and GameLevelDeserializer adds one coming in, so stored
 * level 3 is sent as 2. updateGameLevelWithLevel inserts or updates the completion date for a game
 * and level pair. getGameLevel supplies the ascending list that levelsJsonArray walks.
 */
package hk.com.drasalin.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "game_completed_level")
public class GameCompletedLevel extends Model implements Serializable{
    @Column(name = "completed_date")
    public Date completedDate;

    @Column(name = "level")
    public int level;

    @Column(name = "game_info", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public GameData gameData;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;
    
    @Column(name = "user_info", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
	public User user;

    public static void deleteAll() {
        new Delete().from(GameCompletedLevel.class).execute();
    }

    public GameCompletedLevel() {
    }

    public static List<GameCompletedLevel> getGameLevel(GameData gameData) {
        // Ordering by level ascending makes the array built from this ascend as well.
        return new Select().from(GameCompletedLevel.class).where("game_info = ?", gameData.getId()).orderBy("level ASC").execute();
    }

    /**
     * Rows with no completed date are deleted from the database while the array is built and are
     * left out of it, so calling this also prunes the table.
     */
    public static JSONArray levelsJsonArray(GameData gameData) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        List<GameCompletedLevel> levels = GameCompletedLevel.getGameLevel(gameData);
        for (GameCompletedLevel level : levels) {
            JSONObject obj = new JSONObject();
            obj.put("level", level.level - 1);
            if (level.completedDate == null) {
                level.delete();
                continue;
            }
            obj.put("completed_date", DateUtil.formatISOStandardDate(level.completedDate));
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    public static void updateGameLevelWithLevel(GameData gameData, int level, Date date) {
        // Matches on both level and game id, so each game holds its own copy of a level number. A
        // second call for the same pair only replaces the date.
        GameCompletedLevel gameLevel = new Select().from(GameCompletedLevel.class).where("level=?", level).and("game_info = ?", gameData.getId()).executeSingle();
        if (gameLevel == null) {
            gameLevel = new GameCompletedLevel(date, level);
            // The constructor links the game returned by GameData.getGameData(); this line
            // replaces it with the caller's game.
            gameLevel.gameData = gameData;
        } else {
            gameLevel.completedDate = date;
        }
        gameLevel.save();
    }

    /**
     * GameData.getGameData() creates and saves a default game when no unended one exists, so this
     * constructor can add a game_data row.
     */
    public GameCompletedLevel(Date completedDate, int level) {
        this();
        this.completedDate = completedDate;
        this.gameData = GameData.getGameData();
        this.level = level;
    }

    @Override
    public String toString() {
        return "level: " + level + " completedDate:" + (completedDate == null ? null : completedDate.getTime());
    }

    /**
     * Copies only the fields that Util.validateField accepts. Otherwise level stays 0 and
     * completedDate stays null. gameData and user are never set here, so the caller must link them
     * before saving.
     */
    public static class GameLevelDeserializer implements JsonDeserializer<GameCompletedLevel> {

        @Override
        public GameCompletedLevel deserialize(final JsonElement jsonelement, final Type type, final JsonDeserializationContext jsondeserializationcontext) {
            final JsonObject asJsonObject = jsonelement.getAsJsonObject();
            final GameCompletedLevel gameCompletedLevel = new GameCompletedLevel();
            if (Util.validateField(asJsonObject.get("level"))) {
                gameCompletedLevel.level = asJsonObject.get("level").getAsInt() + 1;
            }
            if (Util.validateField(asJsonObject.get("completed_date"))) {
                gameCompletedLevel.completedDate = DateUtil.toStandardDate(asJsonObject.get("completed_date").getAsString());
            }
            return gameCompletedLevel;
        }
    }
}
