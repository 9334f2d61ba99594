/*
 * Defines the stored record for one bicycle ride sample and converts it to and from JSON. Each row
 * links to a SportsSession. The static helpers build org.json output for upload, one object per
 * record. The nested Gson deserializer turns server JSON back into a new, unsaved record.
 */
package hk.com.drasalin.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.utils.DateUtil;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BicycleData stores a series of recorded data when a user rides a bike.
 */
@Table(name = "biking_data")
public class BicycleData extends Model {
    public static final int X_UNIT = 1;
    @Column(name = "crank_count")
    public long crankCount;

    @Column(name = "wheel_count")
    public long wheelCount;

    @Column(name = "distance")
    public int distance;

    @Column(name = "altitude")
    public float altitude;

    @Column(name = "has_altitude")
    public boolean hasAltitude;

    @Column(name = "calories")
    public int calories;

    @Column(name = "duration")
    public int duration;

    @Column(name = "speed")
    public float speed;

    /**
     * The foreign key cascades, so deleting the linked SportsSession row deletes its BicycleData
     * rows too.
     */
    @Column(index = true, onDelete = Column.ForeignKeyAction.CASCADE, name = "session")
    public SportsSession session;

    @Column(name = "data_created_at")
    public Date dataCreatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    /**
     * Keeps list order, so an empty list gives an empty array. Each element comes from
     * getJSONObjectFromBicycleDatum, so a failed put leaves only a partly filled object in the
     * array.
     */
    public static JSONArray getJSONArrayFromBicycleData(List<BicycleData> bicycleDataList) {
        JSONArray jsonArray = new JSONArray();
        for (BicycleData entity : bicycleDataList) {
            jsonArray.put(getJSONObjectFromBicycleDatum(entity));
        }
        return jsonArray;
    }

    public static JSONObject getJSONObjectFromBicycleDatum(BicycleData bicycleData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("crank_count", bicycleData.crankCount);
            jsonObject.put("wheel_count", bicycleData.wheelCount);
            jsonObject.put("distance", bicycleData.distance);
            jsonObject.put("altitude", bicycleData.altitude);
            // The boolean is written as 1 or 0; the deserializer reads it back as true for any
            // value above 0.
            jsonObject.put("has_altitude", bicycleData.hasAltitude ? 1 : 0);
            jsonObject.put("calories", bicycleData.calories);
            jsonObject.put("duration", bicycleData.duration);
            jsonObject.put("speed", bicycleData.speed);
            jsonObject.put("data_created_at", bicycleData.dataCreatedAt);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds a new record from one JSON object. Gson's get returns null for a missing key, so
     * every key read below must be present or a NullPointerException is thrown.
     */
    public static class BicycleDataDataDeserializer implements JsonDeserializer<BicycleData> {

        @Override
        public BicycleData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject dayJson = json.getAsJsonObject();
            BicycleData walkingData = new BicycleData();
            // Both timestamps are the local time of deserialization, not server values, and
            // session is left null by this method.
            walkingData.createdAt = walkingData.updatedAt = new Date();

            // The counts are read as int and widened into the long fields.
            walkingData.crankCount = dayJson.get("crank_count").getAsInt();
            walkingData.wheelCount = dayJson.get("wheel_count").getAsInt();
            walkingData.distance = dayJson.get("distance").getAsInt();
            walkingData.hasAltitude = dayJson.get("has_altitude").getAsInt() > 0;
            walkingData.calories = dayJson.get("calories").getAsInt();
            walkingData.duration = dayJson.get("duration").getAsInt();
            walkingData.altitude = (float) dayJson.get("altitude").getAsDouble();
            walkingData.speed = (float) dayJson.get("speed").getAsDouble();
            walkingData.dataCreatedAt = DateUtil.toStandardDate(dayJson.get("data_created_at").getAsString());
            return walkingData;
        }
    }
}
