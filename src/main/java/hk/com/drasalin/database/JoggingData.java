/*
 * Holds one timed jogging sample of a SportsSession in jogging_data: steps, distance, altitude,
 * duration, calories and speed. It turns samples into org.json objects for sending and builds them
 * from Gson JSON when received. Both directions use the same keys, and has_altitude goes out as 1
 * or 0 and reads back as true when above 0.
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

@Table(name = "jogging_data")
public class JoggingData extends Model {
    public final static float X_UNIT = 1f/6f;

    @Column(name = "steps")
    public long steps;

    @Column(name = "distance")
    public int distance;

    @Column(name = "altitude")
    public float altitude;

    @Column(name = "has_altitude")
    public boolean hasAltitude; // Does device have altitude data

    @Column(name = "duration")
    public int duration;

    @Column(name = "calories")
    public float calories;

    @Column(name = "speed")
    public float speed;

    @Column(name = "data_created_at")
    public Date dataCreatedAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(index = true, name = "session", onDelete = Column.ForeignKeyAction.CASCADE)
    public SportsSession session;

    /**
     * Keeps list order; an empty list gives an empty array.
     */
    public static JSONArray getJSONArrayFromJoggingData(List<JoggingData> joggingData) {
        JSONArray jsonArray = new JSONArray();

        for (JoggingData data : joggingData) {
            JSONObject jsonObject = getJSONObjectFromJoggingDatum(data);
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * A JSONException from put is printed, and the partly filled object is still returned.
     * dataCreatedAt is put as the Date object itself rather than through DateUtil, so its text
     * form is whatever the JSON library writes for a Date.
     */
    public static JSONObject getJSONObjectFromJoggingDatum(JoggingData datum) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("steps", datum.steps);
            jsonObject.put("distance", datum.distance);
            jsonObject.put("altitude", datum.altitude);
            jsonObject.put("has_altitude", datum.hasAltitude ? 1 : 0);
            jsonObject.put("calories", datum.calories);
            jsonObject.put("duration", datum.duration);
            jsonObject.put("speed", datum.speed);
            jsonObject.put("data_created_at", datum.dataCreatedAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Every key must be present, because JsonObject.get returns null for a missing member and the
     * getAs call would then throw. steps is read as an int into the long field. The sample is not
     * saved and its session is left unset, and createdAt and updatedAt share one Date instance.
     */
    public static class JoggingDataDataDeserializer implements JsonDeserializer<JoggingData> {
        @Override
        public JoggingData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            JoggingData data = new JoggingData();
            data.updatedAt = data.createdAt = new Date();
            data.steps = jsonObject.get("steps").getAsInt();
            data.distance = jsonObject.get("distance").getAsInt();
            data.hasAltitude = jsonObject.get("has_altitude").getAsInt() > 0;
            data.calories = jsonObject.get("calories").getAsFloat();
            data.duration = jsonObject.get("duration").getAsInt();
            data.altitude = jsonObject.get("altitude").getAsFloat();
            data.speed = jsonObject.get("speed").getAsFloat();
            data.dataCreatedAt = DateUtil.toStandardDate(jsonObject.get("data_created_at").getAsString());

            return data;
        }
    }
}
