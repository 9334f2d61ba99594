/*
 * Holds one user's challenge record (steps, distance, hours per intensity, rank, percent, name and
 * photo path) and converts it to and from JSON. toJsonObject writes snake_case keys with org.json,
 * and the nested Gson deserializer reads the same keys back. newSlefChallengeDetail seeds a record
 * for the user returned by User.getUser(), with every counter at zero.
 */
package hk.com.drasalin.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.User;
import hk.com.drasalin.utils.Util;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChallengeDetail implements Serializable {
    public int fid;
    public int userId;
    public int steps;
    public int distance;
    public int rank;
    public int percent;
    public String userName;
    public String userPhotoPath;
    public int lowIntensityHour;
    public int mediumIntensityHour;
    public int highIntensityHour;

    /**
     * The keys match the ones the deserializer reads, with percent written as percentage. fid is
     * not written, so a round trip through UserChallengeDetailDeserializer restores every field
     * except fid.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", this.userId);
        jsonObject.put("user_name", this.userName);
        jsonObject.put("user_photo_path", this.userPhotoPath);
        jsonObject.put("steps", this.steps);
        jsonObject.put("distance", this.distance);
        jsonObject.put("low_intensity_hour", this.lowIntensityHour);
        jsonObject.put("medium_intensity_hour", this.mediumIntensityHour);
        jsonObject.put("high_intensity_hour", this.highIntensityHour);
        jsonObject.put("rank", this.rank);
        jsonObject.put("percentage", this.percent);
        return jsonObject;
    }

    /**
     * Takes the id and name from User.getUser() and the photo from PersonalInfo.getPersonInfo().
     * Both results are used directly, so neither may be null. The explicit zeros match Java's
     * field defaults.
     */
    public static UserChallengeDetail newSlefChallengeDetail() {
        UserChallengeDetail tmp = new UserChallengeDetail();
        User u= User.getUser();
        tmp.userId = u.userId;
        tmp.userName = u.username;
        PersonalInfo info = PersonalInfo.getPersonInfo();
        tmp.userPhotoPath = info.profilePhoto;
        tmp.steps = 0;
        tmp.distance = 0;
        tmp.lowIntensityHour = 0;
        tmp.mediumIntensityHour = 0;
        tmp.highIntensityHour = 0;
        tmp.rank = 0;
        tmp.percent = 0;
        return tmp;
    }

    /**
     * Copies each key only when Util.validateField accepts its element. A key that is absent or
     * rejected leaves its field at the default, 0 or null, so partial server data still yields a
     * record.
     */
    public static class UserChallengeDetailDeserializer implements JsonDeserializer<UserChallengeDetail> {
        @Override
        public UserChallengeDetail deserialize (JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            UserChallengeDetail detail = new UserChallengeDetail();
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object,
            // so arrays or primitives fail here.
            JsonObject object = json.getAsJsonObject();
            if (Util.validateField(object.get("user_id"))) {
                detail.userId = object.get("user_id").getAsInt();
            }
            if (Util.validateField(object.get("user_name"))) {
                detail.userName = object.get("user_name").getAsString();
            }
            if (Util.validateField(object.get("user_photo_path"))) {
                detail.userPhotoPath = object.get("user_photo_path").getAsString();
            }
            if (Util.validateField(object.get("steps"))) {
                detail.steps = object.get("steps").getAsInt();
            }
            if (Util.validateField(object.get("distance"))) {
                detail.distance = object.get("distance").getAsInt();
            }
            if (Util.validateField(object.get("low_intensity_hour"))) {
                detail.lowIntensityHour = object.get("low_intensity_hour").getAsInt();
            }
            if (Util.validateField(object.get("medium_intensity_hour"))) {
                detail.mediumIntensityHour = object.get("medium_intensity_hour").getAsInt();
            }
            if (Util.validateField(object.get("high_intensity_hour"))) {
                detail.highIntensityHour = object.get("high_intensity_hour").getAsInt();
            }
            if (Util.validateField(object.get("rank"))) {
                detail.rank = object.get("rank").getAsInt();
            }
            // The JSON key is percentage while the field is percent, which mirrors toJsonObject.
            if (Util.validateField(object.get("percentage"))) {
                detail.percent = object.get("percentage").getAsInt();
            }
            return detail;
        }
    }
}
