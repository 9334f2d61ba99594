/*
 * Stores one GPS fix per row of the gps_data table, tied to a SportsSession row whose deletion
 * cascades here. Fixes come in two ways. getGPSDataFromJSONObject reads an org.json object and
 * saves it at once, while the nested Gson deserializer builds an unsaved instance from the same
 * keys; both stamp createdAt and updatedAt with the current time. Going out,
 * getJSONArrayFromGpsData writes a list back in that key layout through getJsonData and putNumber,
 * and getGoogleLatLongListFromData keeps only the coordinates. Each optional reading travels with
 * a has_* flag coded as the integer 1 or 0.
 */
package hk.com.drasalin.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.utils.DateUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "gps_data")
public class GPSData extends Model {

    @Column(name = "latitude")
    public double latitude;

    @Column(name = "longitude")
    public double longitude;

    @Column(name = "altitude")
    public double altitude;

    @Column(name = "horizontal_accuracy")
    public float horizontalAccuracy;

    @Column(name = "vertical_accuracy")
    public float verticalAccuracy;

    @Column(name = "speed")
    public double speed;

    @Column(name = "course")
    public float course;

    @Column(name = "data_created_at")
    public Date dataCreatedAt;

    @Column(name = "has_altitude")
    public boolean hasAltitude;

    @Column(name = "has_horizontal_accuracy")
    public boolean hasHorizontalAccuracy;

    @Column(name = "has_vertical_accuracy")
    public boolean hasVerticalAccuracy;

    @Column(name = "has_speed")
    public boolean hasSpeed;

    @Column(name = "has_course")
    public boolean hasCourse;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "session", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public SportsSession session;

    public GPSData() {
    }

    /**
     * Each GPSData builds its own formatter. hh is the 12-hour clock and the pattern has no AM/PM
     * marker, so 13:05:00 prints as 01:05:00.
     */
    SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");

    /**
     * optDouble returns NaN for a missing or non-numeric key instead of throwing, and optInt
     * returns 0 for a missing flag. A partial object therefore still saves a row, with those
     * readings NaN and their flags false. Nothing is returned.
     */
    public static void getGPSDataFromJSONObject(final JSONObject jsonobject, final SportsSession session) {
        final GPSData gpsdata = new GPSData();
        gpsdata.session = session;
        final Date date = new Date();
        gpsdata.updatedAt = date;
        gpsdata.createdAt = date;
        gpsdata.latitude = jsonobject.optDouble("latitude");
        gpsdata.longitude = jsonobject.optDouble("longitude");
        gpsdata.altitude = jsonobject.optDouble("altitude");
        // Narrowing NaN to float keeps it NaN, so a missing accuracy is still recognisable after
        // the cast.
        gpsdata.horizontalAccuracy = (float) jsonobject.optDouble("horizontal_accuracy");
        gpsdata.verticalAccuracy = (float) jsonobject.optDouble("vertical_accuracy");
        gpsdata.speed = jsonobject.optDouble("speed");
        gpsdata.course = (float) jsonobject.optDouble("course");
        gpsdata.dataCreatedAt = DateUtil.toStandardDate(jsonobject.optString("data_created_at"));
        // Only the exact value 1 sets a flag; 0, 2 or a missing key all give false.
        gpsdata.hasAltitude = jsonobject.optInt("has_altitude") == 1;
        gpsdata.hasHorizontalAccuracy = jsonobject.optInt("has_horizontal_accuracy") == 1;
        gpsdata.hasVerticalAccuracy = jsonobject.optInt("has_vertical_accuracy") == 1;
        gpsdata.hasSpeed = jsonobject.optInt("has_speed") == 1;
        gpsdata.hasCourse = jsonobject.optInt("has_course") == 1;
        gpsdata.save();
    }

    /**
     * Yields one LatLng per fix in list order and drops every other field; an empty list gives an
     * empty list.
     */
    public static List<LatLng> getGoogleLatLongListFromData(final List<GPSData> list) {
        final ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        for (final GPSData gpsData : list) {
            latLngs.add(new LatLng(gpsData.latitude, gpsData.longitude));
        }
        return latLngs;
    }

    public static JSONArray getJSONArrayFromGpsData(final List<GPSData> list) {
        final JSONArray jsonArray = new JSONArray();
        final Iterator<GPSData> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Each fix becomes one JSON object, in the iterator's order, so the array keeps the
            // list order.
            jsonArray.put(getJsonData(iterator.next()));
        }
        return jsonArray;
    }

    /**
     * Latitude and longitude go in without the NaN check. If any put throws JSONException, the
     * trace is printed and the object is returned holding only the keys put before that point.
     */
    private static JSONObject getJsonData(final GPSData gpsdata) {
        final JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("latitude", gpsdata.latitude);
            jsonobject.put("longitude", gpsdata.longitude);
            putNumber(jsonobject, "altitude", gpsdata.altitude);
            putNumber(jsonobject, "horizontal_accuracy", gpsdata.horizontalAccuracy);
            putNumber(jsonobject, "vertical_accuracy", gpsdata.verticalAccuracy);
            putNumber(jsonobject, "speed", gpsdata.speed);
            // Float fields widen to double when passed here, so a course stored as 1.1f is written
            // as 1.100000023841858.
            putNumber(jsonobject, "course", gpsdata.course);
            jsonobject.put("data_created_at", DateUtil.formatISOStandardDate(gpsdata.dataCreatedAt));
            // Flags are written as 1 or 0 because both readers in this class test for == 1.
            jsonobject.put("has_altitude", gpsdata.hasAltitude ? 1 : 0);
            jsonobject.put("has_horizontal_accuracy", gpsdata.hasHorizontalAccuracy ? 1 : 0);
            jsonobject.put("has_vertical_accuracy", gpsdata.hasVerticalAccuracy ? 1 : 0);
            jsonobject.put("has_speed", gpsdata.hasSpeed ? 1 : 0);
            jsonobject.put("has_course", gpsdata.hasCourse ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject;
    }

    /**
     * JSON cannot hold NaN, so a reading missing at import is sent as the placeholder 0; its has_*
     * flag stays 0 and every key stays present for the deserializer.
     */
    private static void putNumber(final JSONObject jsonobject, final String key, final double value) throws JSONException {
        jsonobject.put(key, Double.isNaN(value) ? 0 : value);
    }

    /**
     * Debug text with every number at two decimals. The three dates go through the 12-hour
     * formatter above, so only their time of day appears.
     */
    public String print() {
        return String.format("latitude : %.2f, longitude : %.2f, altitude : %.2f, speed : %.2f, course : %.2f, horizontalAccuracy : %.2f, verticalAccuracy : %.2f, \n" +
                        "                hasAltitude : %b, hasSpeed : %b, hasCourse : %b, hasHorizontalAccuracy : %b, hasVerticalAccuracy : %b,\n" +
                        "                dataCreatedAt : %s, createdAt : %s, updatedAt : %s",
                this.latitude, this.longitude, this.altitude, this.speed, this.course, this.horizontalAccuracy, this.verticalAccuracy,
                this.hasAltitude, this.hasSpeed, this.hasCourse, this.hasHorizontalAccuracy, this.hasVerticalAccuracy,
                format.format(dataCreatedAt), format.format(createdAt), format.format(updatedAt));
    }

    /**
     * Unlike getGPSDataFromJSONObject, this reads with get, which returns null for an absent key,
     * so a missing key ends in NullPointerException. It leaves session unset and does not save;
     * both are left to the caller.
     */
    public static class GPSDataDeserDeserializer implements JsonDeserializer<GPSData> {

        @Override
        public GPSData deserialize(final JsonElement jsonelement, final Type type, final JsonDeserializationContext jsondeserializationcontext) {
            final JsonObject asJsonObject = jsonelement.getAsJsonObject();
            final GPSData gpsdata = new GPSData();
            final Date date = new Date();
            gpsdata.updatedAt = date;
            gpsdata.createdAt = date;
            gpsdata.latitude = asJsonObject.get("latitude").getAsDouble();
            gpsdata.longitude = asJsonObject.get("longitude").getAsDouble();
            gpsdata.altitude = asJsonObject.get("altitude").getAsDouble();
            gpsdata.horizontalAccuracy = asJsonObject.get("horizontal_accuracy").getAsFloat();
            gpsdata.verticalAccuracy = asJsonObject.get("vertical_accuracy").getAsFloat();
            gpsdata.speed = asJsonObject.get("speed").getAsDouble();
            gpsdata.course = asJsonObject.get("course").getAsFloat();
            // Uses the same DateUtil parser as the org.json path, so both inputs accept the same
            // date strings.
            gpsdata.dataCreatedAt = DateUtil.toStandardDate(asJsonObject.get("data_created_at").getAsString());
            gpsdata.hasAltitude = asJsonObject.get("has_altitude").getAsInt() == 1;
            gpsdata.hasHorizontalAccuracy = asJsonObject.get("has_horizontal_accuracy").getAsInt() == 1;
            gpsdata.hasVerticalAccuracy = asJsonObject.get("has_vertical_accuracy").getAsInt() == 1;
            gpsdata.hasSpeed = asJsonObject.get("has_speed").getAsInt() == 1;
            gpsdata.hasCourse = asJsonObject.get("has_course").getAsInt() == 1;
            return gpsdata;
        }
    }

}
