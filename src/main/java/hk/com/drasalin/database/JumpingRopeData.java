/*
 * Holds one jumping-rope sample of a SportsSession in jumping_rope_data: jumps, duration, calories
 * and speed as ints, plus its device time. Samples arrive either as org.json objects, which are
 * parsed and saved against a given session, or through a Gson deserializer that builds them
 * unsaved. They leave as org.json arrays for upload.
 */
package hk.com.drasalin.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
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

@Table(name = "jumping_rope_data")
public class JumpingRopeData extends Model {

    private static final String TAG = "JumpingRopeData";
    public final static double X_UNIT = 1f/6;

    @Column(name = "jumps")
    public int jumps;

    @Column(name = "duration")
    public int duration;

    @Column(name = "calories")
    public int calories;

    @Column(name = "speed")
    public int speed;

    @Column(name = "data_created_at")
    public Date dataCreatedAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(index = true, name = "session", onDelete = Column.ForeignKeyAction.CASCADE)
    public SportsSession session;

    /**
     * Returns every row, unfiltered by session, with no ORDER BY and so no guaranteed order.
     */
    public static List<JumpingRopeData> getAllJumpingRopeData() {
        return new Select().from(JumpingRopeData.class).execute();
    }

    /**
     * optInt turns a missing or non-numeric count into 0, but getString throws when
     * data_created_at is absent. In that case the method returns null and saves nothing. Otherwise
     * the sample is saved linked to the given session, with createdAt and updatedAt sharing one
     * Date instance.
     */
    public static JumpingRopeData getJumpingRopeDataFromJSONObject(JSONObject jsonObject, SportsSession session) {
        new StringBuilder().append("getJumpingRopeDataFromJSONObject: jsonObject ")
                .append(jsonObject.toString());

        JumpingRopeData jumpingRopeData = new JumpingRopeData();
        jumpingRopeData.session = session;
        jumpingRopeData.createdAt = jumpingRopeData.updatedAt = new Date();

        try {
            jumpingRopeData.jumps = jsonObject.optInt("jumps");
            jumpingRopeData.calories = jsonObject.optInt("calories");
            jumpingRopeData.speed = jsonObject.optInt("speed");
            jumpingRopeData.duration = jsonObject.optInt("duration");
            jumpingRopeData.dataCreatedAt = DateUtil.toStandardDate(jsonObject.getString("data_created_at"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        jumpingRopeData.save();

        return jumpingRopeData;
    }

    /**
     * Keeps list order; an empty list gives an empty array.
     */
    public static JSONArray getJSONArrayFromJumpingRopeData(List<JumpingRopeData> jumpingRopeData) {
        JSONArray jsonArray = new JSONArray();

        for (JumpingRopeData data : jumpingRopeData) {
            JSONObject jsonObject = getJSONObjectFromJumpingRopeDatum(data);
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * A JSONException is printed, and the partly filled object is still returned.
     */
    public static JSONObject getJSONObjectFromJumpingRopeDatum(JumpingRopeData datum) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("jumps", datum.jumps);
            jsonObject.put("speed", datum.speed);
            jsonObject.put("calories", datum.calories);
            jsonObject.put("duration", datum.duration);
            jsonObject.put("data_created_at", datum.dataCreatedAt); // do not standardize the format
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Unlike getJumpingRopeDataFromJSONObject, this neither saves the sample nor sets its session,
     * and every key is required. JsonObject.get returns null for an absent member, so the getAs
     * call throws instead of defaulting to 0.
     */
    public static class JumpingRopeDataDeserializer implements JsonDeserializer<JumpingRopeData> {
        @Override
        public JumpingRopeData deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            JumpingRopeData data = new JumpingRopeData();
            data.createdAt = data.updatedAt = new Date();

            data.jumps = jsonObject.get("jumps").getAsInt();
            data.calories = jsonObject.get("calories").getAsInt();
            data.speed = jsonObject.get("speed").getAsInt();
            data.duration = jsonObject.get("duration").getAsInt();

            data.dataCreatedAt = DateUtil.toStandardDate(jsonObject.get("data_created_at").getAsString());

            return data;
        }
    }
}
