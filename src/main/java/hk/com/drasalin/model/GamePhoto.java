/*
 * Holds one game photo: its url, two names under name_en and name_zh, a creation date, the uuid of
 * a location and a description. GamePhotoDeserializer builds an instance from a JSON object and
 * copies each key only when Util.validateField accepts its element, so a rejected key leaves the
 * field null. created_at is the one value converted on the way in, through
 * DateUtil.toStandardDate. Getters, setters and the all-fields constructor give plain access to
 * the same six fields.
 */
package hk.com.drasalin.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.lang.reflect.Type;
import java.util.Date;

public class GamePhoto {
    private Date createdAt;
    private String locationUuid;
    private String nameEn;
    private String nameZh;
    private String photoDescription;
    private String url;

    public GamePhoto() {
    }

    /**
     * json must be a JSON object or getAsJsonObject throws. The keys read are url, name_en,
     * name_zh, created_at, location_uuid and photo_desc.
     */
    public static class GamePhotoDeserializer implements JsonDeserializer<GamePhoto> {
        public GamePhoto deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            GamePhoto gamePhoto = new GamePhoto();
            if (Util.validateField(jsonObject.get("url"))) {
                gamePhoto.url = jsonObject.get("url").getAsString();
            }
            if (Util.validateField(jsonObject.get("name_en"))) {
                gamePhoto.nameEn = jsonObject.get("name_en").getAsString();
            }
            if (Util.validateField(jsonObject.get("name_zh"))) {
                gamePhoto.nameZh = jsonObject.get("name_zh").getAsString();
            }
            // The string goes through DateUtil.toStandardDate, so the stored Date is whatever that
            // helper returns for the text.
            if (Util.validateField(jsonObject.get("created_at"))) {
                gamePhoto.createdAt = DateUtil.toStandardDate(jsonObject.get("created_at").getAsString());
            }
            // location_uuid holds a location's uuid string as read; nothing here looks up or
            // checks that location.
            if (Util.validateField(jsonObject.get("location_uuid"))) {
                gamePhoto.locationUuid = jsonObject.get("location_uuid").getAsString();
            }
            // The JSON key is photo_desc, but the field is photoDescription.
            if (Util.validateField(jsonObject.get("photo_desc"))) {
                gamePhoto.photoDescription = jsonObject.get("photo_desc").getAsString();
            }
            return gamePhoto;
        }
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public String getLocationUuid() {
        return this.locationUuid;
    }

    public String getNameEn() {
        return this.nameEn;
    }

    public String getNameZh() {
        return this.nameZh;
    }

    public String getPhotoDescription() {
        return this.photoDescription;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setLocationUuid(String locationUuid) {
        this.locationUuid = locationUuid;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public void setPhotoDescription(String photoDescription) {
        this.photoDescription = photoDescription;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Includes url, both names and createdAt only; locationUuid and photoDescription do not
     * appear, and createdAt prints through Date.toString.
     */
    public String toString() {
        return "GamePhoto{url='" + this.url + '\'' + ", name_en='" + this.nameEn + '\'' + ", name_zh='" + this.nameZh + '\'' + ", createdAt='" + this.createdAt + '}';
    }

    /**
     * Stores each argument as given, with no checks or copies; createdAt keeps the caller's Date
     * object.
     */
    public GamePhoto(String url, String nameEn, String nameZh, Date createdAt, String locationUuid, String photoDescription) {
        this.url = url;
        this.nameEn = nameEn;
        this.nameZh = nameZh;
        this.createdAt = createdAt;
        this.locationUuid = locationUuid;
        this.photoDescription = photoDescription;
    }
}
