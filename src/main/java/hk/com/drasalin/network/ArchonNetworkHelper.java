/*
 * Static helpers for the app's HTTP traffic: building JSON request bodies from the stored user and
 * personal profile, hashing a password to a hex SHA-256 string, downloading a bitmap, and sending
 * GET and POST requests that return the response body as a string. Both request methods first ask
 * NetworkStatusMonitor whether a network is active. When none is, they post a NoNetworkEvent and
 * return the text of the shared networkUnavailableResponse instead of connecting. Otherwise they
 * hand the open connection to readAndDisconnect, which drains the body and releases the
 * connection.
 */
package hk.com.drasalin.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchonNetworkHelper {

    private static final String TAG = "ArchonNetworkHelper";
    /**
     * Canned reply that both request methods return as text when no network is active. It is built
     * once when the class loads, with a status code and the localized no-network message from
     * string resources, so callers can parse it like a server reply.
     */
    public static JSONObject networkUnavailableResponse;

    static {
        try {
            networkUnavailableResponse = new JSONObject();
            networkUnavailableResponse.put("status", 70);
            networkUnavailableResponse.put("description", ArchonApplication.getInstance().getString(R.string.no_network_error));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads and decodes an image on the calling thread, so it must run in the background, as
     * CustomAvatarLoader does. It returns null when the URL is malformed, when the connection or
     * read fails, or when BitmapFactory cannot decode the data. The finally block closes the
     * stream on every path.
     */
    public static Bitmap getBitmapFromUrl(String urlString) {
        InputStream in = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            urlConnection.disconnect();
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Hashes the password's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters. It
     * returns null only if the algorithm or charset is unavailable; a null password throws
     * NullPointerException.
     */
    public static String getEncryptedToken(String password) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(password.getBytes("UTF-8"));
            byte[] digest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces a three-digit hex string, so dropping the first digit keeps
                // the leading zero. For example, byte 0x0A gives 10+256=266, "10a", then "0a";
                // byte -1 masks to 255, and 511 is "1ff", giving "ff".
                hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts a request body with the stored user's email and password, the device UUID from shared
     * preferences, the package version when it can be read, a fixed bundle id and the default
     * locale such as "en_US". Callers add their own fields to the returned object.
     */
    public static JSONObject newJSONObjectWitBasicInfo() throws JSONException {
        JSONObject personInfoJson = new JSONObject();
        User user = User.getUser();
        String email = user.email;
        String password = user.password;

        personInfoJson.put("email", email);
        personInfoJson.put("password", password);
        personInfoJson.put("uuid", SharePreferenceManager.getDeviceUuid());

        String mPackageVersion = Util.getPackageVersionName();
        // A null version is skipped because JSONObject.put with a null value removes the key
        // rather than storing it.
        if (mPackageVersion != null) {
            personInfoJson.put("version", mPackageVersion);
        }

        personInfoJson.put("bundle_id", "hk.com.drasalin.app");
        personInfoJson.put("lang", Locale.getDefault().toString());

        return personInfoJson;
    }

    /**
     * Extends the basic body with the fields of the stored PersonalInfo. Boolean alarm and
     * reminder flags become 1 or 0, and the app update time becomes an ISO date string.
     */
    public static JSONObject packJsonWithPersonalInfoDetails() throws JSONException {
        JSONObject personInfoJson = newJSONObjectWitBasicInfo();

        PersonalInfo personInfo = PersonalInfo.getPersonInfo();
        personInfoJson.put("gender", personInfo.gender);
        personInfoJson.put("height", personInfo.height);
        personInfoJson.put("weight", personInfo.weight);
        personInfoJson.put("physical_type", personInfo.physicalType);
        personInfoJson.put("thumbnail_url", personInfo.profilePhoto);
        personInfoJson.put("dollar", personInfo.dollar);
        personInfoJson.put("points", personInfo.points);
        personInfoJson.put("sleeping_goal", personInfo.sleepingGoal);
        personInfoJson.put("character_type", personInfo.characterType);
        personInfoJson.put("theme_type", personInfo.themeType);
        personInfoJson.put("is_init", personInfo.isInit);
        personInfoJson.put("notification_settings", personInfo.notificationSettings);
        personInfoJson.put("clock_settings", personInfo.clockSettings);
        personInfoJson.put("bpm_frequency", personInfo.bpmFrequency);
        personInfoJson.put("hr_alarm", personInfo.hrAlarm ? 1 : 0);
        personInfoJson.put("hr_alarm_hi", personInfo.hrAlarmHi);
        personInfoJson.put("hr_alarm_lo", personInfo.hrAlarmLo);
        personInfoJson.put("auto_sleep_start_time", personInfo.autoSleepStartTime);
        personInfoJson.put("auto_sleep_end_time", personInfo.autoSleepEndTime);
        personInfoJson.put("target_steps", personInfo.targetSteps);
        // Nullable values are replaced by JSONObject.NULL so the key is still sent as an explicit
        // JSON null; passing plain null to put would drop the key from the body.
        Object value = DateUtil.formatISOStandardDate(personInfo.appUpdateTime);
        personInfoJson.put("app_update_time", value != null ? value : JSONObject.NULL);
        value = personInfo.birthday;
        personInfoJson.put("birthday", value != null ? value : JSONObject.NULL);
        personInfoJson.put("wheel_size", personInfo.wheelSize);
        personInfoJson.put("bike_weight", personInfo.bikeWeight);
        personInfoJson.put("brightness", personInfo.brightness);
        personInfoJson.put("screen_timeout", personInfo.screenTimeout);
        personInfoJson.put("sedentary_reminder", personInfo.sedentaryReminder ? 1 : 0);
        personInfoJson.put("sedentary_reminder_days", personInfo.sedentaryReminderDays);
        value = personInfo.sedentaryReminderStartTime;
        personInfoJson.put("sedentary_reminder_start_time", value != null ? value : JSONObject.NULL);
        value = personInfo.sedentaryReminderEndTime;
        personInfoJson.put("sedentary_reminder_end_time", value != null ? value : JSONObject.NULL);
        personInfoJson.put("bpm_days", personInfo.bpmDays);
        value = personInfo.bpmStartTime;
        personInfoJson.put("bpm_start_time", value != null ? value : JSONObject.NULL);
        value = personInfo.bpmEndTime;
        personInfoJson.put("bpm_end_time", value != null ? value : JSONObject.NULL);
        personInfoJson.put("spo2_days", personInfo.spo2Days);
        value = personInfo.spo2StartTime;
        personInfoJson.put("spo2_start_time", value != null ? value : JSONObject.NULL);
        value = personInfo.spo2EndTime;
        personInfoJson.put("spo2_end_time", value != null ? value : JSONObject.NULL);
        personInfoJson.put("spo2_frequency", personInfo.spo2Frequency);
        personInfoJson.put("hrv_days", personInfo.hrvDays);
        value = personInfo.hrvStartTime;
        personInfoJson.put("hrv_start_time", value != null ? value : JSONObject.NULL);
        value = personInfo.hrvEndTime;
        personInfoJson.put("hrv_end_time", value != null ? value : JSONObject.NULL);
        personInfoJson.put("hrv_frequency", personInfo.hrvFrequency);
        personInfoJson.put("wheelchair", personInfo.wheelchair);
        personInfoJson.put("track_distance", personInfo.trackDistance);
        return personInfoJson;
    }


    /**
     * Performs a blocking GET and returns the whole body as one string. Connection failures
     * propagate as IOException. For error statuses HttpURLConnection.getInputStream also throws
     * IOException, which reaches the caller unhandled.
     */
    public static String sendGETRequest(String url) throws IOException {
        NetworkLogger.printMessageIfDebug(TAG + "  URL: " + url);

        if (!NetworkStatusMonitor.isNetworkAvailable()) {
            Util.getEventBus().post(new NetworkRequestResultEvents.NoNetworkEvent(false));
            return networkUnavailableResponse.toString();
        }

        HttpURLConnection urlc = (HttpURLConnection) (new URL(url).openConnection());
        // getResponseCode opens the connection and sends the request before the body is read.
        NetworkLogger.printMessageIfDebug(TAG + "  responseCode: " + urlc.getResponseCode());

        return readAndDisconnect(urlc.getInputStream(), urlc);
    }

    /** Reads the stream's lines into one string, then closes it and the connection. */
    private static String readAndDisconnect(InputStream stream, HttpURLConnection conn) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        StringBuilder response = new StringBuilder();
        try {
            // readLine strips line terminators, so a multi-line body comes back joined without
            // newlines.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } finally {
            // The finally block closes the reader and disconnects even when a read throws, so
            // callers never release the connection themselves.
            reader.close();
            conn.disconnect();
        }
        return response.toString();
    }

    /**
     * Posts params as the raw request body and returns the response body, or null for any status
     * other than 200. getBytes() encodes the body with the platform default charset. When offline
     * it returns the canned unavailable response, as sendGETRequest does.
     */
    public static String sendPostRequest(String params, String url) throws IOException {
        NetworkLogger.printMessageIfDebug(TAG + "  URL: " + url + "  params :" + params);
        Log.w(TAG, "sendPostRequest(): " + url);
        if (!NetworkStatusMonitor.isNetworkAvailable()) {
            Util.getEventBus().post(new NetworkRequestResultEvents.NoNetworkEvent(false));
            return networkUnavailableResponse.toString();
        }
        // Create the connection
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        // doOutput must be set before getOutputStream, or HttpURLConnection refuses to supply an
        // output stream.
        conn.setDoOutput(true);

        // Send request
        OutputStream outputStream = conn.getOutputStream();
        outputStream.write(params.getBytes());
        // clean up and close the output stream.
        outputStream.flush();
        outputStream.close();
        // The output stream is closed first so the whole body is sent before the status line is
        // read.
        int responseCode = conn.getResponseCode();
        String responseMessage = conn.getResponseMessage();
        NetworkLogger.printMessageIfDebug(TAG + "  responseCode: " + responseCode + " message : " + responseMessage);
        String method = "sendPostRequest()";
        Log.w(TAG, method + ": " + url + " responseCode: " + responseCode);
        if (responseCode != HttpURLConnection.HTTP_OK) {
            // For a non-200 status, any error body is read only to build the debug message;
            // NetworkLogger discards it, but the read still runs, and readAndDisconnect releases
            // the connection. A missing error stream needs the explicit disconnect instead.
            InputStream errorStream = conn.getErrorStream();
            if (errorStream == null) {
                conn.disconnect();
                return null;
            }
            NetworkLogger.printMessageIfDebug(TAG + " err content" + readAndDisconnect(errorStream, conn));
            return  null;
        }
        // Get response
        String response = readAndDisconnect(conn.getInputStream(), conn);

        // Session expiry check: only while logged in, a body containing the exact text
        // "status":401 posts ReLoginFailedEvent. The match is textual, so a space after the colon
        // would not match. The body is still returned to the caller.
        if(DataManager.getDataManager().isLoggedIn()){
            if(response.toString().contains("\"status\":401")){
                Util.getEventBus().post(new NetworkRequestResultEvents.ReLoginFailedEvent());
            }
        }
        return response.toString();

    }


}
