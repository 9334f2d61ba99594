/*
 * Holds a game location: a uuid, two names under name_en and name_zh, latitude and longitude kept
 * as strings, and a float radius. GameLocationDeserializer fills a new instance from a JSON object
 * one key at a time. It copies a key only when Util.validateField accepts it, so a rejected key
 * leaves the field null, or 0 for radius. Getters, setters and the all-fields constructor give
 * direct access to the same six fields.
 */
package hk.com.drasalin.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.utils.Util;

import java.lang.reflect.Type;

public class GameLocation {
    /**
     * Coordinates stay as the strings read from JSON; nothing in this class parses them into
     * numbers.
     */
    private String latitude;
    private String longitude;
    private String nameEn;
    private String nameZh;
    private float radius;
    private String uuid;

    /**
     * json must be a JSON object, since getAsJsonObject throws otherwise. The keys read are uuid,
     * name_en, name_zh, latitude, longitude and radius, and any other key is ignored.
     */
    public static class GameLocationDeserializer implements JsonDeserializer<GameLocation> {
        public GameLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            GameLocation gameLocation = new GameLocation();
            if (Util.validateField(jsonObject.get("uuid"))) {
                gameLocation.uuid = jsonObject.get("uuid").getAsString();
            }
            if (Util.validateField(jsonObject.get("name_en"))) {
                gameLocation.nameEn = jsonObject.get("name_en").getAsString();
            }
            if (Util.validateField(jsonObject.get("name_zh"))) {
                gameLocation.nameZh = jsonObject.get("name_zh").getAsString();
            }
            if (Util.validateField(jsonObject.get("latitude"))) {
                gameLocation.latitude = jsonObject.get("latitude").getAsString();
            }
            if (Util.validateField(jsonObject.get("longitude"))) {
                gameLocation.longitude = jsonObject.get("longitude").getAsString();
            }
            // Gson's getAsFloat accepts a JSON number or a numeric string; a rejected key leaves
            // radius at 0.0.
            if (Util.validateField(jsonObject.get("radius"))) {
                gameLocation.radius = jsonObject.get("radius").getAsFloat();
            }
            return gameLocation;
        }
    }

    public GameLocation() {
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getNameEn() {
        return this.nameEn;
    }

    public String getNameZh() {
        return this.nameZh;
    }

    public float getRadius() {
        return this.radius;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Prints all six fields and labels the names with the JSON key spellings name_en and name_zh.
     */
    public String toString() {
        return "GameLocation{uuid='" + this.uuid + '\'' + ", name_en='" + this.nameEn + '\'' + ", name_zh='" + this.nameZh + '\'' + ", latitude='" + this.latitude + '\'' + ", longitude='" + this.longitude + '\'' + ", radius=" + this.radius + '}';
    }


    /**
     * Stores each argument as given, with no checks; the argument order differs from the field
     * declaration order.
     */
    public GameLocation(String uuid, String nameEn, String nameZh, String latitude, String longitude, float radius) {
        this.uuid = uuid;
        this.nameEn = nameEn;
        this.nameZh = nameZh;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }
}
