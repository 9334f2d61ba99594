/*
 * Models a friends challenge: id, name, start and end dates, type, three target values, status,
 * creator, timezone offset and per-user progress rows. FriendsChallengeDeserializer builds an
 * instance from a Gson JSON object, and toJsonObject writes one back with org.json under the same
 * key names. backup copies another instance's fields into a fresh one. A new instance starts with
 * fid -999, the not-yet-created marker, timezone offset 480, zero targets, and createdBy set from
 * User.getUser() or -1 when there is no user. setProgress draws the time left on an Android
 * ProgressBar and TextView.
 */
package hk.com.drasalin.model;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.User;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deserializer, backup and toJsonObject all read and write these public fields directly.
 */
public class FriendsChallenge implements Serializable {
    /**
     * Status codes run from 0 to 3 and challenge-type codes from 0 to 3; the _MIN and _MAX bounds
     * are not used in this class.
     */
    public static final int CANCELLED_STATUS = 3;
    public static final int CHALLENGE_INTENSITY_MIN = 0;
    public static final int CHALLENGE_MIN = 1;
    public static final int COMPLETED_STATUS = 2;
    public static final int DEFAULT_TARGET_VALUE = 0;
    public static final int DISTANCE_CHALLENGE = 0;
    public static final int DISTANCE_CHALLENGE_MAX = 99999;
    public static final int INTENSITY_HOUR_CHALLENGE = 2;
    public static final int INTENSITY_HOUR_CHALLENGE_MAX = 999;
    public static final int MVPA_CHALLENGE = 3;
    public static final int MVPA_CHALLENGE_MAX = 999;
    /**
     * While fid holds this value, toJsonObject leaves out challenge_id.
     */
    private static final int NOT_INITIATED_FID = -999;
    public static final int NOT_STARTED_STATUS = 0;
    public static final int OFFICIAL_ID = 0;
    public static final int STARTED_STATUS = 1;
    public static final int STEP_CHALLENGE = 1;
    public static final int STEP_CHALLENGE_MAX = 9999999;
    public int createdBy;
    public Date endDate;
    public int fcType;
    public int fid;
    public String name;
    public Date startDate;
    public int status;
    public int targetValueHigh;
    public int targetValueLight;
    public int targetValueMedium;
    /**
     * Minutes offset: 480 by default, while the full constructor stores Util.getTimezoneOffset()
     * divided by 60000.
     */
    public int timezoneOffset;
    public List<UserChallengeDetail> userChallengeDetailList;

    /**
     * Starts from the no-arg constructor, then copies each key only when Util.validateField
     * accepts its element. A rejected key keeps the constructor's value, such as fid -999 or
     * createdBy from the current user.
     */
    public static class FriendsChallengeDeserializer implements JsonDeserializer<FriendsChallenge> {
        public FriendsChallenge deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            FriendsChallenge friendsChallenge = new FriendsChallenge();
            if (Util.validateField(jsonObject.get("challenge_id"))) {
                friendsChallenge.fid = jsonObject.get("challenge_id").getAsInt();
            }
            if (Util.validateField(jsonObject.get("name"))) {
                friendsChallenge.name = jsonObject.get("name").getAsString();
            }
            if (Util.validateField(jsonObject.get("start_date"))) {
                friendsChallenge.startDate = DateUtil.toStandardDate(jsonObject.get("start_date").getAsString());
            }
            if (Util.validateField(jsonObject.get("end_date"))) {
                friendsChallenge.endDate = DateUtil.toStandardDate(jsonObject.get("end_date").getAsString());
            }
            if (Util.validateField(jsonObject.get("target_value_light"))) {
                friendsChallenge.targetValueLight = jsonObject.get("target_value_light").getAsInt();
            }
            if (Util.validateField(jsonObject.get("target_value_medium"))) {
                friendsChallenge.targetValueMedium = jsonObject.get("target_value_medium").getAsInt();
            }
            if (Util.validateField(jsonObject.get("target_value_high"))) {
                friendsChallenge.targetValueHigh = jsonObject.get("target_value_high").getAsInt();
            }
            // Only codes 0 to 3 are copied. Any other code leaves status at its int default 0, so
            // a status of 7 reads as NOT_STARTED_STATUS.
            if (Util.validateField(jsonObject.get("status"))) {
                switch (jsonObject.get("status").getAsInt()) {
                    case FriendsChallenge.NOT_STARTED_STATUS:
                        friendsChallenge.status = 0;
                        break;
                    case FriendsChallenge.STARTED_STATUS:
                        friendsChallenge.status = 1;
                        break;
                    case FriendsChallenge.COMPLETED_STATUS:
                        friendsChallenge.status = 2;
                        break;
                    case FriendsChallenge.CANCELLED_STATUS:
                        friendsChallenge.status = 3;
                        break;
                }
            }
            if (Util.validateField(jsonObject.get("created_by"))) {
                friendsChallenge.createdBy = jsonObject.get("created_by").getAsInt();
            }
            // An unknown type code leaves fcType at 0, the same value as DISTANCE_CHALLENGE.
            if (Util.validateField(jsonObject.get("type"))) {
                switch (jsonObject.get("type").getAsInt()) {
                    case FriendsChallenge.DISTANCE_CHALLENGE:
                        friendsChallenge.fcType = 0;
                        break;
                    case FriendsChallenge.STEP_CHALLENGE:
                        friendsChallenge.fcType = 1;
                        break;
                    case FriendsChallenge.INTENSITY_HOUR_CHALLENGE:
                        friendsChallenge.fcType = 2;
                        break;
                    case FriendsChallenge.MVPA_CHALLENGE:
                        friendsChallenge.fcType = 3;
                        break;
                }
            }
            // A missing or rejected timezone_offset key keeps 480.
            if (Util.validateField(jsonObject.get("timezone_offset"))) {
                friendsChallenge.timezoneOffset = jsonObject.get("timezone_offset").getAsInt();
            }
            // Each array element becomes one UserChallengeDetail, in array order, and must be a
            // JSON object or getAsJsonObject throws. If the key is rejected,
            // userChallengeDetailList stays null, not empty.
            if (Util.validateField(jsonObject.get("user_challenge_detail"))) {
                JsonArray jsonArray = jsonObject.get("user_challenge_detail").getAsJsonArray();
                int count = jsonArray.size();
                List<UserChallengeDetail> details = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    UserChallengeDetail challengeDetail = new UserChallengeDetail();
                    JsonObject insideObject = jsonArray.get(i).getAsJsonObject();
                    if (Util.validateField(insideObject.get("user_id"))) {
                        challengeDetail.userId = insideObject.get("user_id").getAsInt();
                    }
                    if (Util.validateField(insideObject.get("user_name"))) {
                        challengeDetail.userName = insideObject.get("user_name").getAsString();
                    }
                    if (Util.validateField(insideObject.get("user_photo_path"))) {
                        challengeDetail.userPhotoPath = insideObject.get("user_photo_path").getAsString();
                    }
                    if (Util.validateField(insideObject.get("steps"))) {
                        challengeDetail.steps = insideObject.get("steps").getAsInt();
                    }
                    if (Util.validateField(insideObject.get("distance"))) {
                        challengeDetail.distance = insideObject.get("distance").getAsInt();
                    }
                    if (Util.validateField(insideObject.get("low_intensity_hour"))) {
                        challengeDetail.lowIntensityHour = insideObject.get("low_intensity_hour").getAsInt();
                    }
                    if (Util.validateField(insideObject.get("medium_intensity_hour"))) {
                        challengeDetail.mediumIntensityHour = insideObject.get("medium_intensity_hour").getAsInt();
                    }
                    if (Util.validateField(insideObject.get("high_intensity_hour"))) {
                        challengeDetail.highIntensityHour = insideObject.get("high_intensity_hour").getAsInt();
                    }
                    if (Util.validateField(insideObject.get("rank"))) {
                        challengeDetail.rank = insideObject.get("rank").getAsInt();
                    }
                    // The JSON key is percentage, but the field it fills is percent.
                    if (Util.validateField(insideObject.get("percentage"))) {
                        challengeDetail.percent = insideObject.get("percentage").getAsInt();
                    }
                    details.add(challengeDetail);
                }
                friendsChallenge.userChallengeDetailList = details;
            }
            return friendsChallenge;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FriendsChallengeType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    /**
     * Unlike the full constructor, this one keeps the fixed 480 offset and does not read the
     * device offset.
     */
    public FriendsChallenge() {
        this.fid = -999;
        this.timezoneOffset = 480;
        this.targetValueLight = DEFAULT_TARGET_VALUE;
        this.targetValueMedium = DEFAULT_TARGET_VALUE;
        this.targetValueHigh = DEFAULT_TARGET_VALUE;
        User user = User.getUser();
        this.createdBy = user == null ? -1 : user.userId;
    }

    /**
     * Reads only o, never this instance, and copies it field by field into a new instance. The two
     * Date objects and userChallengeDetailList are shared with o, not copied, so later changes to
     * them show in both. The constructor call sets createdBy from the current user, but the copy
     * from o then replaces it.
     */
    public FriendsChallenge backup(FriendsChallenge o) {
        FriendsChallenge newObj = new FriendsChallenge();
        newObj.fid = o.fid;
        newObj.name = o.name;
        newObj.startDate = o.startDate;
        newObj.endDate = o.endDate;
        newObj.fcType = o.fcType;
        newObj.targetValueHigh = o.targetValueHigh;
        newObj.targetValueMedium = o.targetValueMedium;
        newObj.targetValueLight = o.targetValueLight;
        newObj.status = o.status;
        newObj.createdBy = o.createdBy;
        newObj.userChallengeDetailList = o.userChallengeDetailList;
        newObj.timezoneOffset = o.timezoneOffset;
        return newObj;
    }

    /**
     * Passes startDate and endDate, in that order, to DateUtil.getDaysBetween; the day count comes
     * entirely from that helper.
     */
    public int duration() {
        return DateUtil.getDaysBetween(this.startDate, this.endDate);
    }

    /**
     * Gives the day before endDate through DateUtil.dateAfterDays with -1; a null endDate gives
     * null.
     */
    public Date getDisplayEndDate() {
        return this.endDate == null ? null : DateUtil.dateAfterDays(this.endDate, -1);
    }

    /**
     * A completed challenge shows a full bar and fixed text. Otherwise startDate and endDate must
     * both be set. The text shows the time remaining and the bar the time since start. The unit is
     * minutes when under an hour is left, hours when under a day is left, and days otherwise.
     */
    public void setProgress(ProgressBar progressBar, TextView progressText) {
        if (this.status == COMPLETED_STATUS) {
            progressText.setText(ArchonApplication.getInstance().getResources().getString(R.string.challenge_has_end_progress));
            progressBar.setMax(100);
            progressBar.setProgress(100);
            return;
        }
        // Dividing milliseconds by 1000 before the int cast keeps spans of up to about 68 years in
        // range. elapsed holds seconds since startDate, and remaining holds the seconds still
        // left.
        int total = (int) ((this.endDate.getTime() - this.startDate.getTime()) / 1000);
        int elapsed = Math.min((int) ((new Date().getTime() - this.startDate.getTime()) / 1000), total);
        int remaining = total - elapsed;
        // 3600 s is one hour and 86400 s one day. Once now is past endDate, elapsed is capped at
        // total, so remaining is 0 and this minutes branch is taken.
        if (remaining < 3600) {
            // The int cast truncates, so 150 s remaining shows 2 minutes; the bar here counts raw
            // seconds.
            progressText.setText(String.format(Locale.getDefault(), "%d%s", Integer.valueOf((int) (((double) remaining) / 60.0d)), ArchonApplication.getInstance().getResources().getString(R.string.challenge_mins_unit)));
            progressBar.setMax(total);
            progressBar.setProgress(elapsed);
        } else if (remaining < 86400) {
            // Example: with total 7200 s and elapsed 1800 s, remaining is 5400 s. The text shows
            // 1, the bar max is 2 and progress is ceil(0.5) = 1.
            progressText.setText(String.format(Locale.getDefault(), "%d%s", Integer.valueOf((int) ((((double) remaining) / 60.0d) / 60.0d)), ArchonApplication.getInstance().getResources().getString(R.string.challenge_hours_unit)));
            progressBar.setMax((int) ((((double) total) / 60.0d) / 60.0d));
            progressBar.setProgress((int) Math.ceil((((double) elapsed) / 60.0d) / 60.0d));
        } else {
            // Example: a 7-day challenge 2.5 days in gives remaining 4.5 days, so the text
            // shows 4. The bar max is 7 and progress is ceil(2.5) = 3.
            progressText.setText(String.format(Locale.getDefault(), "%d%s", Integer.valueOf((int) ((((double) remaining) / 60.0d) / 60.0d / 24.0d)), ArchonApplication.getInstance().getResources().getString(R.string.challenge_days_unit)));
            progressBar.setMax((int) ((((double) total) / 60.0d) / 60.0d / 24.0d));
            progressBar.setProgress((int) Math.ceil((((double) elapsed) / 60.0d) / 60.0d / 24.0d));
        }
    }

    /**
     * Writes each field under the keys the deserializer reads, with dates formatted by
     * DateUtil.formatISOStandardDate. challenge_id is left out while fid is -999, and
     * user_challenge_detail is left out when the list is null or empty. A null name leaves no name
     * key, because org.json put with a null value removes the mapping.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (this.fid != NOT_INITIATED_FID) {
            jsonObject.put("challenge_id", this.fid);
        }
        jsonObject.put("name", this.name);
        jsonObject.put("start_date", DateUtil.formatISOStandardDate(this.startDate));
        jsonObject.put("end_date", DateUtil.formatISOStandardDate(this.endDate));
        jsonObject.put("target_value_light", this.targetValueLight);
        jsonObject.put("target_value_medium", this.targetValueMedium);
        jsonObject.put("target_value_high", this.targetValueHigh);
        jsonObject.put("status", this.status);
        jsonObject.put("created_by", this.createdBy);
        jsonObject.put("type", this.fcType);
        jsonObject.put("timezone_offset", this.timezoneOffset);
        if (!(this.userChallengeDetailList == null || this.userChallengeDetailList.size() <= 0)) {
            JSONArray jsonArray = new JSONArray();
            for (UserChallengeDetail details : this.userChallengeDetailList) {
                jsonArray.put(details.toJsonObject());
            }
            jsonObject.put("user_challenge_detail", jsonArray);
        }
        return jsonObject;
    }

    /**
     * The 480 set first is always replaced from Util.getTimezoneOffset() / 60000 before the
     * constructor returns, so no instance built here keeps 480.
     */
    public FriendsChallenge(int fid, String name, Date startDate, Date endDate, @FriendsChallengeType int fcType, int targetValueLight, int targetValueMedium, int targetValueHigh, @Status int status) {
        this.timezoneOffset = 480;
        this.fid = fid;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.fcType = fcType;
        this.targetValueLight = targetValueLight;
        this.targetValueMedium = targetValueMedium;
        this.targetValueHigh = targetValueHigh;
        this.status = status;
        User user = User.getUser();
        this.createdBy = user == null ? -1 : user.userId;
        this.timezoneOffset = Util.getTimezoneOffset() / 60000;
    }
}
