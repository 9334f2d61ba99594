/*
 * Sends the app's requests to its backend and to the weather and country lookups off the main
 * thread, and reports each outcome as an event on Util.getEventBus(). Most public methods wrap
 * their work in a Task run on a daemon thread pool; call posts a form-encoded JSON body built by
 * basic and wraps the answer in a Reply, where status 200 means success. The full server sync runs
 * uploadDevices, uploadData and then downloadData in one Task and reports progress through
 * Task.step. The login/logout chain runs the same pieces as separate steps, tracked by taskMode
 * and chain. Downloaded rows are saved to the local models before the event that reports them, and
 * a Task that was dropped or timed out posts nothing further.
 */
package hk.com.drasalin.network;

import android.location.Location;
import android.util.Base64;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.BuildConfig;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.database.DailyBraceletData;
import hk.com.drasalin.database.GameCompletedLevel;
import hk.com.drasalin.database.GameData;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.HrvData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SchoolAward;
import hk.com.drasalin.database.SchoolAwardSpecial;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.Spo2Data;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.database.User;
import hk.com.drasalin.database.UserInfo;
import hk.com.drasalin.events.NetworkRequestResultEvents.*;
import hk.com.drasalin.gcm.GcmHelper;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.FriendsChallenge;
import hk.com.drasalin.model.GameLocation;
import hk.com.drasalin.model.GamePhoto;
import hk.com.drasalin.model.GameRanking;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.RequestResult.BaseRequestResult;
import hk.com.drasalin.network.RequestResult.CountryDetectionRequestResult;
import hk.com.drasalin.service.GPSTracker;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static hk.com.drasalin.events.NetworkRequestResultEvents.DEFAULT_FAILURE_MESSAGE;
import static hk.com.drasalin.model.Constant.*;

/**
 * Talks to the app's backend and to the weather and country lookups. Every request runs off the
 * main thread through ArchonNetworkHelper; results come back as NetworkRequestResultEvents on
 * Util.getEventBus(), after what the callers read next has been saved.
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";
    /**
     * System property naming another origin (e.g. http://127.0.0.1:8080) for the backend, the
     * weather and the country lookup. Unset, the URLs in Constant and BuildConfig are used as they
     * are.
     */
    public static final String SERVER_PROPERTY = "drasalin.server";
    /**
     * Any other value of taskMode counts as a running chain for isSychronizing.
     */
    private static final int MODE_IDLE = 0;
    /**
     * 3 × 60 × 1000 = 180000 ms, so a watched task gets three minutes before its watchdog marks it
     * dropped.
     */
    private static final long TASK_TIMEOUT_MS = 3 * 60 * 1000;
    /**
     * The wait before syncServerDelayed calls startSyncServer.
     */
    private static final long SYNC_DELAY_MS = 5000;
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_MIN_VERSION = "min_version";
    private static final String KEY_CURRENT_VERSION = "current_version";

    private static NetworkManager instance;

    /**
     * Daemon threads keep neither the pool nor the timer from letting the process end; every
     * thread is named with TAG so it can be told apart in logs and traces.
     */
    private final ThreadFactory daemons = r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    };
    /**
     * A cached pool starts a new thread whenever all existing ones are busy, so requests run in
     * parallel and their events can arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(daemons);
    /**
     * One thread serves both the watchdogs of watched tasks and the delayed sync start, so a long
     * timeOut or startSyncServer holds up the others.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemons);
    /**
     * Volatile because chain steps, watchdogs and UI callers read and write it from different
     * threads without a lock.
     */
    private volatile int taskMode = MODE_IDLE;
    /** The running step of the login/logout chain (mode 1 or 2); resetNetworkTaskMode drops its result. */
    private volatile Task chain;
    /**
     * The running full sync, or null; it is set under the instance lock in startSyncServer and
     * cleared in sync's finally, so only one sync counts as running at a time.
     */
    private volatile Task syncTask;

    /**
     * Lazily creates the single instance; synchronized so that two threads calling it first never
     * build two managers with separate executors.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /** Replaces the scheme, host and port of a given URL with the SERVER_PROPERTY origin, if set. */
    static String url(String given) {
        // The property is read on every call, so changing it takes effect for the next request
        // without restarting.
        String origin = System.getProperty(SERVER_PROPERTY);
        if (origin == null || origin.isEmpty()) {
            return given;
        }
        // Skips past the "://" separator and finds the first slash after the host, which starts
        // the path. If "://" sits at index 5, the search begins at index 8. Without "://", indexOf
        // gives -1 and the search begins at index 2.
        int path = given.indexOf('/', given.indexOf("://") + 3);
        // With no slash after the host the whole given URL is replaced by the origin; otherwise
        // the path and query are kept and appended to the origin.
        return origin + (path < 0 ? "" : given.substring(path));
    }

    // ---------------------------------------------------------------- account

    public void registerWithEmail(final String email, final String userName, final String pass) {
        run(t -> {
            // On success or failure the server's description is forwarded so the screen can show
            // its message.
            Reply r = call(SIGN_UP_URL, basic(JSON_KEY_EMAIL, email, JSON_KEY_USERNAME, userName, JSON_KEY_PASSWORD, pass));
            t.post(new SignUpResultEvent(r.ok(), r.description));
        }, new SignUpResultEvent(false, DEFAULT_FAILURE_MESSAGE), false);
    }

    /** Credentials go in the body: User keeps them only after LoginResultEvent succeeds. */
    public void loginWithEmail(final String email, final String pass) {
        // Watched, so a login that hangs longer than the timeout posts NetworkTaskTimeoutEvent and
        // any later result is discarded.
        run(t -> {
            Reply r = call(LOGIN_URL, basic(JSON_KEY_EMAIL, email, JSON_KEY_PASSWORD, pass));
            t.post(new LoginResultEvent(r.ok(), r.description));
        }, new LoginResultEvent(false, DEFAULT_FAILURE_MESSAGE), true);
    }

    public void getAccountInfo(final boolean isOnlySyncing) {
        run(t -> {
            Reply r = call(GET_USER_ACCOUNT_INFO, basic());
            // A 200 reply without a "user" object still counts as failure, and the stored user is
            // left unchanged.
            boolean ok = r.ok() && r.json.has("user");
            if (ok) {
                saveUser(r.json.getJSONObject("user"));
            }
            // isOnlySyncing is echoed back so listeners can tell a background refresh from a
            // login-time fetch; only the latter is watched.
            t.post(new GetUserAccountResultEvent(ok, isOnlySyncing));
        }, new GetUserAccountResultEvent(false, isOnlySyncing), !isOnlySyncing);
    }

    public void sendForgetPassRequest(final String emailText) {
        // The reply body is ignored beyond its status; any exception posts the false result
        // instead.
        run(t -> t.post(new ForgetPasswordResult(call(FORGET_PASSWORD, basic(JSON_KEY_EMAIL, emailText)).ok())),
                new ForgetPasswordResult(false), false);
    }

    public void sendResetPasswordRequest(final String newPass, final String token) {
        run(t -> t.post(new ResetPasswordResult(call(RESET_PASSWORD, basic(JSON_KEY_TOKEN, token, JSON_KEY_PASSWORD, newPass)).ok())),
                new ResetPasswordResult(false), false);
    }

    public void logout() {
        // Only reports the server's answer; clearing the local account is left to whoever receives
        // LogoutResultEvent.
        run(t -> t.post(new LogoutResultEvent(call(LOGOUT_URL, basic()).ok())), new LogoutResultEvent(false), false);
    }

    public void sendRemoveAccountRequest() {
        run(t -> t.post(new RequestRemoveAccountResult(call(REQUEST_REMOVE_ACCOUNT, basic()).ok())),
                new RequestRemoveAccountResult(false), false);
    }

    public void updateUserName(final String newName) {
        run(t -> {
            Reply r = call(UPDATE_USERNAME, basic(JSON_KEY_NEW_USERNAME, newName));
            // newName travels in the event on both paths so the listener can apply or roll back
            // the change.
            t.post(new UpdateUserNameEvent(r.ok(), r.description, newName));
        }, new UpdateUserNameEvent(false, DEFAULT_FAILURE_MESSAGE, newName), false);
    }

    /** Sends the cropped picture base64-encoded; the server then lists it as thumbnail_url. */
    public void uploadAvatar(final String filePath) {
        // readBase64 runs inside the task, so a missing or unreadable file throws IOException
        // there and posts UploadThumbnailResult(false).
        run(t -> t.post(new UploadThumbnailResult(call(UPLOAD_AVATAR, basic(KEY_AVATAR, readBase64(filePath))).ok())),
                new UploadThumbnailResult(false), false);
    }

    public void downloadPersonalInfo() {
        run(t -> {
            Reply r = call(GET_PERSON_INFO, basic());
            if (r.ok()) {
                // force is true here, so the server's user settings overwrite local ones even when
                // the local copy is newer.
                savePersonalInfo(r.json, true);
            }
            t.post(new DownloadPersonInfoResultEvent(r.ok()));
        }, new DownloadPersonInfoResultEvent(false), false);
    }

    /** Keeps the device uuid the server hands out (or confirms) for this installation. */
    public void registerDevice() {
        run(t -> {
            Reply r = call(REGISTER_DEVICE, basic());
            // Read even from a failed reply; Reply keeps an empty object then, and text returns
            // the null fallback.
            String uuid = text(r.json, JSON_KEY_UUID, null);
            // Only a non-empty uuid from a successful reply replaces the stored device id; nothing
            // is posted on any outcome because the failure event is null.
            if (r.ok() && uuid != null && !uuid.isEmpty()) {
                SharePreferenceManager.saveDeviceId(uuid);
            }
        }, null, false);
    }

    /** Registers the stored push token; with none yet, GcmHelper.onNewToken calls saveFcmToken later. */
    public void registerGCM() {
        final String token = GcmHelper.getLocalRegisterGcmId();
        // Nothing is sent until a token exists; saveFcmToken stores one and calls back into this
        // method.
        if (token == null) {
            return;
        }
        // The reply is ignored and no event is posted; a failed registration is only visible in
        // the log.
        run(t -> call(REGISTER_GCM, basic(JSON_KEY_GCM_REGID, token, JSON_KEY_APP_ID_FOR_GCM, BuildConfig.APPLICATION_ID,
                JSON_KEY_DEVICE_ID, SharePreferenceManager.getDeviceUuid())), null, false);
    }

    public void saveFcmToken(String token) {
        // The token is stored before registering so that registerGCM reads it back from
        // preferences.
        SharePreferenceManager.saveRegisterGcmId(token);
        registerGCM();
    }

    public void sendRegionDetectionRequest() {
        run(t -> {
            // A build flag that turns off the lookup; listeners still get a failure event so they
            // do not wait forever.
            if (BuildConfig.SKIP_IP_DETECTION) {
                t.post(new CountryDetectionResultEvent(false));
                return;
            }
            // Uses a plain GET, not call, so the reply is parsed by CountryDetectionRequestResult
            // rather than Reply.
            CountryDetectionRequestResult r = new CountryDetectionRequestResult(ArchonNetworkHelper.sendGETRequest(url(REGION_DETECTION)));
            t.post(new CountryDetectionResultEvent(r.statusCode == 200, r.countryCode));
        }, new CountryDetectionResultEvent(false), false);
    }

    /**
     * Asks for the current conditions at the last known position (the detected country when there
     * is none) and keeps them in SharePreferenceManager, where the home screen reads them.
     */
    public void requestWeatherInformation() {
        run(t -> {
            Location location = null;
            try {
                // Without the location permission the lookup falls back to the stored country code
                // instead of failing.
                location = new GPSTracker(ArchonApplication.getInstance()).getLastKnownLocation();
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for the weather lookup");
            }
            // Coordinates are sent as "latitude,longitude", the country code as it was stored;
            // both are URL-encoded below.
            String place = location == null ? SharePreferenceManager.getCountryCode() : location.getLatitude() + "," + location.getLongitude();
            String reply = ArchonNetworkHelper.sendGETRequest(url(BuildConfig.WEATHER_API_URL) + "&q=" + URLEncoder.encode(place, "UTF-8") + "&format=json");
            // Any missing key, bad JSON or non-numeric value throws, and Task.run then posts
            // WeatherInformationEvent(false) with nothing stored.
            JSONObject now = new JSONObject(reply).getJSONObject(JSON_KEY_DATA).getJSONArray("current_condition").getJSONObject(0);
            int temperature = Integer.parseInt(now.getString("temp_C"));
            int humidity = Integer.parseInt(now.getString("humidity"));
            int code = Integer.parseInt(now.getString("weatherCode"));
            // All three readings are stored before the request time, so a reader that sees a fresh
            // time also sees the matching values.
            SharePreferenceManager.setTemperature(temperature);
            SharePreferenceManager.setHumidity(humidity);
            SharePreferenceManager.setWeatherCode(code);
            SharePreferenceManager.setWeatherRequestTime();
            t.post(new WeatherInformationEvent(temperature, humidity, code));
        }, new WeatherInformationEvent(false), false);
    }

    public void downloadAppVersion() {
        run(t -> {
            Reply r = call(DOWN_APP_VERSION, basic());
            // Missing keys become empty strings, so listeners never get null version fields even
            // from a failed reply.
            t.post(new AppVersionEvent(r.ok(), text(r.json, KEY_MIN_VERSION, ""), text(r.json, KEY_CURRENT_VERSION, ""), text(r.json, JSON_KEY_URL, "")));
        }, new AppVersionEvent(false, "", "", ""), false);
    }

    // ---------------------------------------------------------------- sync

    /** 1 uploads local data first (merge), 2 replaces it by a download; both run as a chain. */
    public void setNetworkTaskMode(int mode) {
        // Only records the mode; the caller must then start the chain steps (uploadArchonDevice,
        // uploadAll, downloadAll) itself.
        taskMode = mode;
    }

    /** Cancels the chain: the result of the step in flight is dropped. */
    public void resetNetworkTaskMode() {
        taskMode = MODE_IDLE;
        // Copied to a local so the null check and the write see the same Task even if runChain
        // replaces the field meanwhile.
        Task running = chain;
        if (running != null) {
            // Does not stop the thread: the step keeps running and saving data, but its events are
            // no longer posted.
            running.dropped = true;
        }
    }

    public boolean isNetworkTaskInIdle() {
        return !isSychronizing();
    }

    public boolean isSychronizing() {
        Task sync = syncTask;
        // A dropped sync no longer blocks a new one, even while its thread is still finishing; any
        // non-idle chain mode blocks as well.
        return (sync != null && !sync.dropped) || taskMode != MODE_IDLE;
    }

    public void uploadArchonDevice() {
        runChain(t -> {
            // On success taskMode is left as set, so the chain still counts as running for its
            // next step.
            boolean ok = uploadDevices();
            if (!ok) {
                taskMode = MODE_IDLE;
            }
            t.post(new UploadArchonDeviceResultEvent(ok));
        }, new UploadArchonDeviceResultEvent(false));
    }

    public void uploadAll() {
        runChain(t -> {
            boolean ok = uploadData(t);
            if (ok) {
                SyncHistory.updateLastServerUploadTime(new Date());
            }
            // The upload step ends the chain whatever the outcome, so isSychronizing turns false
            // before the event is posted.
            taskMode = MODE_IDLE;
            t.post(new OnlyUploadResultEvent(ok));
        }, new OnlyUploadResultEvent(false));
    }

    public void downloadAll(final boolean isLoginCase) {
        runChain(t -> {
            // isLoginCase forces the server's settings and reminders over local ones and triggers
            // the full summary rebuild at the end of downloadData.
            boolean ok = downloadData(t, isLoginCase);
            if (ok) {
                SyncHistory.updateLastServerDownloadTime(new Date());
            }
            taskMode = MODE_IDLE;
            t.post(new OnlyDownloadResultEvent(ok));
        }, new OnlyDownloadResultEvent(false));
    }

    /**
     * Uploads, then downloads, everything of the signed-in user. Returns 0 when a server sync or
     * chain is already running, 2 when only Wi-Fi may be used and there is none, 3 while the
     * wristband syncs, 1 when the sync started (-1 without a signed-in user: nothing to sync).
     */
    public int startSyncServer() {
        DataManager dataManager = DataManager.getDataManager();
        // Checked outside the lock because it reads no state of this manager.
        if (!dataManager.isLoggedIn()) {
            return -1;
        }
        // Holds the instance lock so the check on syncTask and its assignment happen together;
        // sync clears the field under the same lock.
        synchronized (this) {
            if (isSychronizing()) {
                return 0;
            }
            // During the school campaign period the Wi-Fi-only preference is ignored and any
            // network is used.
            if (SharePreferenceManager.isUseWifiOnly() && !dataManager.isInSchool2CampaignPeriod() && !NetworkStatusMonitor.isWifiAvailable()) {
                Util.getEventBus().post(new NoNetworkEvent(true));
                return 2;
            }
            ArchonDevice device = dataManager.getActiveArchonDevice();
            BraceletBLEManager bleManager = device == null ? null : device.bleManager();
            // A wristband sync in progress blocks the server sync; syncServerDelayed exists for
            // retrying once that job ends.
            if (bleManager != null && bleManager.getSyncBraceletJob().isProcessing) {
                return 3;
            }
            Task task = new Task(this::sync, new ServerSyncedFailedEvent(), true);
            // 17 matches the t.step calls along the sync path: 8 in uploadData and 9 in
            // downloadData, so the last step reaches 17 × 100 / 17, shown as 99 until the final
            // 100.
            task.total = 17;
            syncTask = task;
            executor.execute(task);
        }
        return 1;
    }

    /** Starts the server sync a little later, once the wristband job that asks for it has finished. */
    public void syncServerDelayed() {
        // The return code of startSyncServer is dropped, so a delayed start that finds a sync
        // running simply does nothing.
        timer.schedule(this::startSyncServer, SYNC_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** Uploads the hero game; withCurrentGame also sends the running game when nothing marked it changed yet. */
    public void uploadGameData(final boolean withCurrentGame) {
        if (DataManager.getDataManager().isLoggedIn()) {
            // Not watched and with no failure event; success or failure is only visible through
            // the game's sync state.
            run(t -> uploadGames(withCurrentGame), null, false);
        }
    }

    private void sync(Task t) throws Exception {
        try {
            t.post(new ServerSyncProcessingEvent(0));
            // Short-circuits: a failed device upload skips the data upload and download, and a
            // failed upload skips the download, so nothing is fetched over unsent local changes.
            boolean ok = uploadDevices() && uploadData(t) && downloadData(t, false);
            if (ok) {
                Date now = new Date();
                // One shared time for both marks, taken only when every stage succeeded.
                SyncHistory.updateLastServerUploadTime(now);
                SyncHistory.updateLastServerDownloadTime(now);
                // Posted after the steps that top out at 99, so 100 always comes together with the
                // finished event.
                t.post(new ServerSyncProcessingEvent(100));
                t.post(new ServerSyncedFinishedEvent());
            } else {
                t.post(new ServerSyncedFailedEvent());
            }
        } finally {
            synchronized (this) {
                // Clears the field only if no newer sync replaced it after this one timed out, so
                // a late finish cannot unblock a sync that is still running.
                if (syncTask == t) {
                    syncTask = null;
                }
            }
        }
    }

    private boolean uploadDevices() throws JSONException {
        // Sends every paired device in one request; the result is only the reply status.
        return call(PAIR_PERIPHERALS_URL, basic(JSON_KEY_PERIPHERALS, ArchonDevice.getDeviceJsonarray())).ok();
    }

    /** Sends every row not yet synced, in batches, and marks each batch synced once the server has it. */
    private boolean uploadData(Task t) throws Exception {
        // Personal info goes first; if it fails no other data is sent and the row keeps its
        // unsynced state.
        if (!call(UPLOAD_PERSON_INFO_URL, ArchonNetworkHelper.packJsonWithPersonalInfoDetails()).ok()) {
            return false;
        }
        // Same lock as savePersonalInfo, so a download writing the row cannot interleave with
        // marking it synced.
        synchronized (PersonalInfo.class) {
            PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
            personalInfo.syncState = HAS_SYNCED;
            personalInfo.save();
        }
        t.step();
        if (!call(UPLOAD_CARE_REMINDER, basic(JSON_KEY_CARING_REMINDERS, CareRemind.careJsonArray(),
                JSON_KEY_APP_UPDATE_TIME, DateUtil.formatISOStandardDate(UserInfo.getUserInfo().careReminderAlertAppUpdateTime))).ok()) {
            return false;
        }
        t.step();
        // Each pass takes the bundle starting at the earliest unsynced session date; send marks
        // those rows synced, so the next query moves on, and the loop ends when none are left.
        for (Date first; (first = SportsData.getFirstNonSyncedSessionDate()) != null; ) {
            List<SportsData> rows = SportsData.getNonSyncSportsDataAfterDate(first, SportsData.PER_BUNDLE_SPORT_DATA_NUM);
            // The JSON and the row list come from separate queries with the same date and bundle
            // size, so they describe the same rows as long as nothing changes between the two
            // calls.
            if (!send(UPLOAD_SPORT_DATA, JSON_KEY_SPORT_DATAS, SportsData.sportJsonArrayAfterDate(first, SportsData.PER_BUNDLE_SPORT_DATA_NUM), rows)) {
                return false;
            }
        }
        t.step();
        for (Date first; (first = SleepSummaryData.getFirstNonSyncedSessionDate()) != null; ) {
            int max = SleepSummaryData.PER_BUNDLE_SLEEP_SESSION_NUM;
            if (!send(UPLOAD_SLEEP_DATA, JSON_KEY_SLEEP_DATAS, SleepSummaryData.sleepSessionJsonArrayAfterDate(first, max),
                    SleepSummaryData.getNonSyncSleepSessionSummaryDataAfterDate(first, max))) {
                return false;
            }
        }
        t.step();
        // Re-queries after each batch; the loop ends only when send has marked every returned row
        // synced.
        for (List<HeartrateData> rows; !(rows = HeartrateData.getNonSyncData()).isEmpty(); ) {
            if (!send(UPLOAD_HEARTRATE_DATA, JSON_KEY_HEARTRATE_DATA, HeartrateData.getJsonArray(rows), rows)) {
                return false;
            }
        }
        t.step();
        for (List<Spo2Data> rows; !(rows = Spo2Data.getNonSyncData()).isEmpty(); ) {
            if (!send(UPLOAD_SPO2_DATA, JSON_KEY_SPO2_DATA, Spo2Data.getJsonArray(rows), rows)) {
                return false;
            }
        }
        // HRV and daily wristband rows share the progress step of SpO2, so progress stays at 17
        // steps.
        for (List<HrvData> rows; !(rows = HrvData.getNonSyncData()).isEmpty(); ) {
            if (!send(UPLOAD_HRV_DATA, JSON_KEY_HRV_DATA, HrvData.getJsonArray(rows), rows)) {
                return false;
            }
        }
        for (List<DailyBraceletData> rows; !(rows = DailyBraceletData.getNonSyncData()).isEmpty(); ) {
            if (!send(UPLOAD_DAILY_BRACELET_DATA, JSON_KEY_DAILY_BRACELET_DATA, DailyBraceletData.getJsonArray(rows), rows)) {
                return false;
            }
        }
        t.step();
        for (List<SportsSession> sessions; !(sessions = SportsSession.getUnsyncSessions()).isEmpty(); ) {
            // Sessions are not sent through send, so they are marked synced here by
            // markAllSessionsAsSynced once the server accepts the batch.
            if (!call(UPLOAD_SPORT_SESSION_DATA, basic(JSON_KEY_EXERCISE_SESSIONS, SportsSession.getSessionObject(sessions))).ok()) {
                return false;
            }
            SportsSession.markAllSessionsAsSynced(sessions);
        }
        t.step();
        List<SchoolAward> awards = SchoolAward.getNonSyncData();
        List<SchoolAwardSpecial> specialAwards = SchoolAwardSpecial.getNonSyncData();
        // An empty list counts as success without a request; the special awards are only attempted
        // once the plain awards succeeded or had nothing to send.
        if (!(awards.isEmpty() || send(UPLOAD_AWARD_DATA, JSON_KEY_AWARD, SchoolAward.getJsonArray(awards), awards))
                || !(specialAwards.isEmpty() || send(UPLOAD_AWARD_SPECIAL, JSON_KEY_AWARD_SPECIAL, SchoolAwardSpecial.getJsonArray(specialAwards), specialAwards))) {
            return false;
        }
        t.step();
        return uploadGames(false);
    }

    private boolean uploadGames(boolean withCurrentGame) throws Exception {
        List<GameData> games = GameData.getUnsyncGameData();
        // With withCurrentGame, the running game is added only when its state says it is already
        // synced, since an unsynced one is already in the list.
        if (withCurrentGame && GameData.getGameData().syncState == HAS_SYNCED) {
            games.add(GameData.getGameData());
        }
        if (games.isEmpty()) {
            return true;
        }
        JSONArray array = new JSONArray();
        for (GameData game : games) {
            // Each game carries its completed levels nested under its own object.
            array.put(game.toJsonObject().put(JSON_KEY_HERO_COMPLETED_LEVELS, GameCompletedLevel.levelsJsonArray(game)));
        }
        if (!send(UPLOAD_GAME_DATA, JSON_KEY_GAME_OBJECTS, array, games)) {
            return false;
        }
        // Ended games are removed locally only after the server accepted the batch, so a failed
        // upload keeps them for the next try.
        GameData.deleteAllEndedGame();
        return true;
    }

    /** Fetches everything changed on the server since the last download of each kind and stores it. */
    private boolean downloadData(Task t, boolean isLoginCase) throws Exception {
        Reply devices = call(DOWN_ACTIVE_DEVICE, basic());
        if (!devices.ok()) {
            return false;
        }
        // optJSONArray returns null for a missing key, which saveDevices treats as an empty list.
        saveDevices(devices.json.optJSONArray(JSON_KEY_PERIPHERALS));
        Reply info = call(GET_PERSON_INFO, basic());
        if (!info.ok()) {
            return false;
        }
        savePersonalInfo(info.json, isLoginCase);
        // Devices went up first, so the server's active device is this phone's choice (or, at login, the account's).
        String activeId = text(info.json, JSON_KEY_ACTIVE_DEVICE_ID, null);
        // The active device id is kept only when that device now exists locally; an unknown or
        // missing id clears it to null.
        PersonalInfo.getPersonInfo().updateActiveDeviceId(activeId == null || ArchonDevice.getArchonDeviceByDeviceId(activeId) == null ? null : activeId);
        t.step();
        Reply care = call(DOWN_CARING_REMINDERS, basic());
        if (!care.ok()) {
            return false;
        }
        saveCareReminders(care.json, isLoginCase);
        t.step();
        // Each kind is fetched from its own last download time, and that time is advanced only
        // after all its pages were stored, so a failure repeats the same range next time.
        Date date = download(DOWN_SUPER_SPORTS_DATA, JSON_KEY_SPORT_DATAS, SyncHistory.getLastSportDownloadTime(),
                rows -> store(rows, SportsData.class, new SportsData.SportsDataDeserializer()));
        if (date == null) {
            return false;
        }
        SyncHistory.updateLastSportDownloadTime(date);
        t.step();
        date = download(DOWN_SUPER_SLEEP_DATA, JSON_KEY_SLEEP_DATAS, SyncHistory.getLastSleepDownloadTime(),
                rows -> store(rows, SleepSummaryData.class, new SleepSummaryData.SleepSummaryDataDeserializer()));
        if (date == null) {
            return false;
        }
        SyncHistory.updateLastSleepDownloadTime(date);
        t.step();
        date = download(DOWN_HEARTRATE_DATA, JSON_KEY_HEARTRATE_DATA, SyncHistory.getLastHeartrateDownloadTime(),
                rows -> store(rows, HeartrateData.class, new HeartrateData.HeartrateDataDeserializer()));
        if (date == null) {
            return false;
        }
        SyncHistory.updateLastHeartrateDownloadTime(date);
        t.step();
        date = download(DOWN_SPO2_DATA, JSON_KEY_SPO2_DATA, SyncHistory.getLastSpo2DownloadTime(),
                rows -> store(rows, Spo2Data.class, new Spo2Data.Spo2DataDeserializer()));
        if (date == null) {
            return false;
        }
        SyncHistory.updateLastSpo2DownloadTime(date);
        date = download(DOWN_HRV_DATA, JSON_KEY_HRV_DATA, SyncHistory.getLastHrvDownloadTime(),
                rows -> store(rows, HrvData.class, new HrvData.HrvDataDeserializer()));
        if (date == null) {
            return false;
        }
        SyncHistory.updateLastHrvDownloadTime(date);
        date = download(DOWN_DAILY_BRACELET_DATA, JSON_KEY_DAILY_BRACELET_DATA, SyncHistory.getLastDailyBraceletDownloadTime(),
                rows -> store(rows, DailyBraceletData.class, new DailyBraceletData.DailyBraceletDataDeserializer()));
        if (date == null) {
            return false;
        }
        SyncHistory.updateLastDailyBraceletDownloadTime(date);
        t.step();
        // Awards use their own savers, which update the row for the same day or type instead of
        // inserting a new one.
        date = download(DOWNLOAD_AWARD, JSON_KEY_AWARD, SyncHistory.getLastAwardDownloadTime(), NetworkManager::saveAwards);
        if (date == null) {
            return false;
        }
        SyncHistory.updateLastAwardDownloadTime(date);
        date = download(DOWNLOAD_AWARD_SPECIAL, JSON_KEY_AWARD_SPECIAL, SyncHistory.getLastAwardSpecialDownloadTime(), NetworkManager::saveSpecialAwards);
        if (date == null) {
            return false;
        }
        SyncHistory.updateLastAwardSpecialDownloadTime(date);
        t.step();
        SportsSession latest = SportsSession.getLatestServerUpdateSession();
        date = download(DOWN_SPORT_SESSION_DATA, JSON_KEY_EXERCISE_SESSIONS,
                latest == null || latest.serverUpdatedAt == null ? new Date(0) : latest.serverUpdatedAt, rows -> {
                    for (int i = 0; i < rows.length(); i++) {
                        try {
                            // Deletes any local session that overlaps the downloaded one first, so
                            // the same time span is not stored twice.
                            SportsSession.deleteOverlapSportsSession(rows.getJSONObject(i));
                            SportsSession.createSportsSessionFromDownloadedJson(rows.getJSONObject(i));
                        } catch (RuntimeException e) {
                            // A bad session is logged and skipped so one row cannot fail the whole
                            // download.
                            Log.e(TAG, "skipped a downloaded session: " + rows.getJSONObject(i), e);
                        }
                    }
                });
        if (date == null) {
            return false;
        }
        t.step();
        Date gameDate = SharePreferenceManager.getGameDataLastUpdatedAt();
        date = download(DOWN_GAME_DATA, JSON_KEY_GAME_OBJECTS, gameDate == null ? new Date(0) : gameDate, NetworkManager::saveGames);
        if (date == null) {
            return false;
        }
        // The returned date is kept in preferences and used as the next since for games.
        SharePreferenceManager.setGameDataUpdatedAt(date);
        t.step();

        DataManager dataManager = DataManager.getDataManager();
        if (isLoginCase) {
            // At login every summary is rebuilt from scratch, and listeners are told first because
            // this can take a while.
            t.post(new StartProcessSportsSummaryDataEvent());
            dataManager.processAllSportsSummaryData();
            dataManager.processAllSleepSummaryData();
        } else {
            dataManager.processSportsSummaryDataSmartly();
            dataManager.processSleepSummaryDataSmartly();
        }
        // The heart rate, SpO2 and HRV summaries are recalculated after every successful download,
        // login or not.
        dataManager.calculateHeartrateSummary();
        dataManager.calculateSpo2Summary();
        dataManager.calculateHrvSummary();
        return true;
    }

    /**
     * Stores one page of downloaded rows; throwing from it aborts the download as a failure.
     */
    private interface Rows {
        void store(JSONArray rows) throws Exception;
    }

    /**
     * Asks for the rows changed after since, page by page while the server has more. Returns the
     * server time of the last page (the next since), or null on failure.
     */
    private Date download(String endpoint, String key, Date since, Rows rows) throws Exception {
        // Set at the end of each pass and decides whether to ask again from the new since.
        boolean more;
        do {
            Reply r = call(endpoint, basic(JSON_KEY_LAST_SERVER_DONWLOAD_DATE, DateUtil.formatISOStandardDate(since)));
            if (!r.ok()) {
                return null;
            }
            JSONArray page = r.json.optJSONArray(key);
            // A page without the key is stored as empty, so the loop still advances the server
            // time.
            rows.store(page == null ? new JSONArray() : page);
            Date serverTime = DateUtil.toStandardDate(text(r.json, JSON_KEY_SERVER_UPDATE_TIME, null));
            // Another page is requested only when the server flags more and its time moved past
            // since; with since at T0 and a page reporting more at T1 after T0, the next request
            // asks from T1, while a repeated or missing time ends the loop.
            more = r.json.optInt(JSON_KEY_DATAS_HAS_MORE, NO_MORE_DATA) == HAS_MORE_DATA && serverTime != null && serverTime.after(since);
            // A missing server time keeps the previous since, so the returned date is never null
            // on success.
            since = serverTime == null ? since : serverTime;
        } while (more);
        return since;
    }

    /** Parses each row with the model's deserializer and saves it; a row it rejects is skipped. */
    private static <T extends Model> void store(JSONArray rows, Class<T> type, JsonDeserializer<T> deserializer) throws JSONException {
        // A new Gson per call, registering the given deserializer only for this model type.
        Gson gson = new GsonBuilder().registerTypeAdapter(type, deserializer).create();
        for (int i = 0; i < rows.length(); i++) {
            try {
                // A row the deserializer rejects with a RuntimeException is logged and skipped; a
                // non-object element makes getJSONObject throw JSONException to the caller.
                gson.fromJson(rows.getJSONObject(i).toString(), type).save();
            } catch (RuntimeException e) {
                Log.e(TAG, "skipped a downloaded " + type.getSimpleName() + ": " + rows.getJSONObject(i), e);
            }
        }
    }

    private static <T> List<T> parseList(JSONArray rows, Class<T> type, JsonDeserializer<T> deserializer) throws JSONException {
        List<T> list = new ArrayList<>();
        // A null array gives an empty list; unlike store, any parse error propagates and fails the
        // whole request.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            list.add(parse(rows.getJSONObject(i), type, deserializer));
        }
        return list;
    }

    private static <T> T parse(JSONObject json, Class<T> type, JsonDeserializer<T> deserializer) {
        return new GsonBuilder().registerTypeAdapter(type, deserializer).create().fromJson(json.toString(), type);
    }

    /** Posts the rows under key and, once the server has them, marks them synced. */
    private boolean send(String endpoint, String key, JSONArray array, List<? extends Model> rows) throws Exception {
        // Rows stay unsynced when the request fails, so the next upload sends them again.
        if (!call(endpoint, basic(key, array)).ok()) {
            return false;
        }
        // One transaction marks the whole batch, so either every row is stored as synced or none
        // is.
        ActiveAndroid.beginTransaction();
        try {
            for (Model row : rows) {
                // Every row class passed here must have a public int field named syncState;
                // otherwise reflection throws and the task fails.
                row.getClass().getField("syncState").setInt(row, HAS_SYNCED);
                row.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return true;
    }

    private static void saveUser(JSONObject json) {
        // Parsed into a temporary User, then only the listed fields are copied onto the single
        // local User, so the others keep their local values.
        User got = parse(json, User.class, new User.UserDeserializer());
        User user = User.getUser();
        user.userId = got.userId;
        user.username = got.username;
        user.role = got.role;
        user.category = got.category;
        user.eventStartDate = got.eventStartDate;
        user.eventEndDate = got.eventEndDate;
        user.domain = got.domain;
        user.save();
    }

    private static void saveDevices(JSONArray peripherals) throws JSONException {
        // A null array is treated as empty.
        for (int i = 0; peripherals != null && i < peripherals.length(); i++) {
            JSONObject item = peripherals.getJSONObject(i);
            String id = text(item, JSON_KEY_DEVICE_UUID, null);
            // Only devices unknown locally are added; an existing device keeps its local name,
            // type and MAC address.
            if (id != null && ArchonDevice.getArchonDeviceByDeviceId(id) == null) {
                new ArchonDevice(id, text(item, "name", null), item.optInt(JSON_KEY_DEVICE_TYPE, ArchonDevice.DEVICE_TYPE_UNKNOWN),
                        text(item, JSON_KEY_MAC_ADDRESS, null)).save();
            }
        }
    }

    /**
     * The server's own values (photo, school type, MVPA target) always apply; the
     * user's settings only when forced or newer than the local ones.
     */
    private static void savePersonalInfo(JSONObject j, boolean force) {
        synchronized (PersonalInfo.class) {
            PersonalInfo p = PersonalInfo.getPersonInfo();
            // The server's change time decides; with a local time of 10:00, a server time of 11:00
            // applies the settings and 09:00 leaves them.
            Date changed = DateUtil.toStandardDate(text(j, JSON_KEY_APP_UPDATE_TIME, null));
            // With force false a missing server time never applies the settings, while a local row
            // without a time accepts any dated server copy.
            if (force || (changed != null && (p.appUpdateTime == null || changed.after(p.appUpdateTime)))) {
                // Each optInt or text falls back to the current local value, so a key missing from
                // the reply leaves that setting unchanged.
                p.gender = j.optInt(JSON_KEY_GENDER, p.gender);
                p.height = j.optInt(JSON_KEY_HEIGHT, p.height);
                p.weight = j.optInt(JSON_KEY_WEIGHT, p.weight);
                p.physicalType = j.optInt(JSON_KEY_PHYSICAL_TYPE, p.physicalType);
                p.dollar = j.optInt(JSON_KEY_DOLLAR, p.dollar);
                p.points = j.optInt(JSON_KEY_POINT, p.points);
                p.sleepingGoal = j.optInt(JSON_KEY_SLEEP_GOAL, p.sleepingGoal);
                p.characterType = j.optInt(JSON_KEY_CHARACTER_TYPE, p.characterType);
                p.themeType = j.optInt(JSON_KEY_THEME_TYPE, p.themeType);
                p.isInit = j.optInt(JSON_KEY_IS_INIT, p.isInit);
                p.notificationSettings = j.optInt(JSON_KEY_NOTIFICATION_SETTINGS, p.notificationSettings);
                p.clockSettings = j.optInt(JSON_KEY_CLOCK_SETTINGS, p.clockSettings);
                p.bpmFrequency = j.optInt(JSON_KEY_BPM_FREQUENCY, p.bpmFrequency);
                // The server sends these flags as 1 or 0; any other number becomes false.
                p.hrAlarm = j.optInt(JSON_KEY_HR_ALARM, p.hrAlarm ? 1 : 0) == 1;
                p.hrAlarmHi = j.optInt(JSON_KEY_HR_ALARM_HI, p.hrAlarmHi);
                p.hrAlarmLo = j.optInt(JSON_KEY_HR_ALARM_LO, p.hrAlarmLo);
                p.autoSleepStartTime = text(j, JSON_KEY_AUTO_SLEEP_START_TIME, p.autoSleepStartTime);
                p.autoSleepEndTime = text(j, JSON_KEY_AUTO_SLEEP_END_TIME, p.autoSleepEndTime);
                p.targetSteps = j.optInt(JSON_KEY_TARGET_STEPS, p.targetSteps);
                p.birthday = text(j, JSON_KEY_BIRTHDAY, p.birthday);
                p.wheelSize = j.optInt(JSON_KEY_WHEEL_SIZE, p.wheelSize);
                p.bikeWeight = j.optInt(JSON_KEY_BIKE_WEIGHT, p.bikeWeight);
                p.brightness = j.optInt(JSON_KEY_BRIGHTNESS, p.brightness);
                p.screenTimeout = j.optInt(JSON_KEY_SCREEN_TIMEOUT, p.screenTimeout);
                p.sedentaryReminder = j.optInt(JSON_KEY_SEDENTARY_REMINDER, p.sedentaryReminder ? 1 : 0) == 1;
                p.sedentaryReminderDays = j.optInt(JSON_KEY_SEDENTARY_REMINDER_DAYS, p.sedentaryReminderDays);
                p.sedentaryReminderStartTime = text(j, JSON_KEY_SEDENTARY_REMINDER_START_TIME, p.sedentaryReminderStartTime);
                p.sedentaryReminderEndTime = text(j, JSON_KEY_SEDENTARY_REMINDER_END_TIME, p.sedentaryReminderEndTime);
                p.bpmDays = j.optInt(JSON_KEY_BPM_DAYS, p.bpmDays);
                p.bpmStartTime = text(j, JSON_KEY_BPM_START_TIME, p.bpmStartTime);
                p.bpmEndTime = text(j, JSON_KEY_BPM_END_TIME, p.bpmEndTime);
                p.spo2Days = j.optInt(JSON_KEY_SPO2_DAYS, p.spo2Days);
                p.spo2StartTime = text(j, JSON_KEY_SPO2_START_TIME, p.spo2StartTime);
                p.spo2EndTime = text(j, JSON_KEY_SPO2_END_TIME, p.spo2EndTime);
                p.spo2Frequency = j.optInt(JSON_KEY_SPO2_FREQUENCY, p.spo2Frequency);
                p.hrvDays = j.optInt(JSON_KEY_HRV_DAYS, p.hrvDays);
                p.hrvStartTime = text(j, JSON_KEY_HRV_START_TIME, p.hrvStartTime);
                p.hrvEndTime = text(j, JSON_KEY_HRV_END_TIME, p.hrvEndTime);
                p.hrvFrequency = j.optInt(JSON_KEY_HRV_FREQUENCY, p.hrvFrequency);
                p.wheelchair = j.optBoolean(JSON_KEY_WHEELCHAIR, p.wheelchair);
                p.trackDistance = j.optInt(JSON_KEY_TRACK_DISTANCE, p.trackDistance);
                // A missing time is only possible when forced, and then the old local time is
                // kept.
                p.appUpdateTime = changed == null ? p.appUpdateTime : changed;
                p.syncState = HAS_SYNCED;
            }
            // These three fields are set from the reply on every call, whichever side changed
            // last.
            p.profilePhoto = text(j, JSON_KEY_THUMBNAIL_URL, p.profilePhoto);
            p.schoolType = j.optInt(JSON_KEY_SCHOOL_TYPE, p.schoolType);
            p.targetMvpa = j.optInt(JSON_KEY_TARGET_MVPA, p.targetMvpa);
            p.save();
        }
    }

    /** Takes the server's reminders when forced or when they changed there after the local ones. */
    private static void saveCareReminders(JSONObject json, boolean force) throws JSONException {
        Date changed = DateUtil.toStandardDate(text(json, JSON_KEY_APP_UPDATE_TIME, null));
        Date local = UserInfo.getUserInfo().careReminderAlertAppUpdateTime;
        // Without a server change time nothing is replaced, even when forced; otherwise forced, a
        // never-set local time or a newer server time applies the list.
        if (changed == null || !(force || local == null || changed.after(local))) {
            return;
        }
        List<CareRemind> reminders = parseList(json.optJSONArray(JSON_KEY_CARING_REMINDERS), CareRemind.class, new CareRemind.CareRemindDeserializer());
        for (CareRemind reminder : reminders) {
            reminder.user = User.getUser();
            // Downloaded reminders are tied to the local user and get the current time as both
            // creation and update time.
            reminder.createdAt = reminder.updatedAt = new Date();
        }
        DataManager.saveCareRemindersWithLock(reminders, CareRemind.getAllCareRemindAlerts());
        // The server's change time is recorded only after the list was saved, so the next
        // comparison starts from it.
        UserInfo.updateCareRemindUpdateTime(changed);
    }

    private static void saveAwards(JSONArray rows) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject j = rows.getJSONObject(i);
            // getString throws when the award date is missing, failing the whole page.
            Date day = DateUtil.toStandardDate(j.getString(JSON_KEY_AWARD_DATE));
            // Awards are keyed by day: an award already stored for that date is overwritten
            // instead of duplicated.
            SchoolAward award = SchoolAward.getSchoolAward(day);
            if (award == null) {
                award = new SchoolAward();
                award.createdAt = new Date();
            }
            award.user = User.getUser();
            award.awardDate = day;
            award.totalStars = j.optInt(JSON_KEY_AWARD_TOTAL_STARS);
            award.stepStars = j.optInt(JSON_KEY_AWARD_STEP_STARS);
            award.mvpaStars = j.optInt(JSON_KEY_AWARD_MVPA_STARS);
            award.exerciseStars = j.optInt(JSON_KEY_AWARD_EXERCISE_STARS);
            award.isEffectiveDay = j.optInt(JSON_KEY_AWARD_IS_EFFECTIVE_DAY) == 1;
            award.updatedAt = DateUtil.toStandardDate(text(j, JSON_KEY_APP_UPDATE_TIME, null));
            award.serverUpdatedAt = DateUtil.toStandardDate(text(j, JSON_KEY_AWARD_UPDATE_AT, null));
            award.syncState = HAS_SYNCED;
            award.save();
        }
    }

    private static void saveSpecialAwards(JSONArray rows) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject j = rows.getJSONObject(i);
            int type = j.getInt(JSON_KEY_AWARD_TYPE);
            // Special awards are keyed by type, so a newer award of the same type replaces the
            // stored one.
            SchoolAwardSpecial award = SchoolAwardSpecial.getSchoolAwardSpecial(type);
            if (award == null) {
                award = new SchoolAwardSpecial();
                award.createdAt = new Date();
            }
            award.user = User.getUser();
            award.awardType = type;
            award.awardDate = DateUtil.toStandardDate(j.getString(JSON_KEY_AWARD_DATE));
            award.updatedAt = DateUtil.toStandardDate(text(j, JSON_KEY_APP_UPDATE_TIME, null));
            award.serverUpdatedAt = DateUtil.toStandardDate(text(j, JSON_KEY_AWARD_UPDATE_AT, null));
            award.syncState = HAS_SYNCED;
            award.save();
        }
    }

    /** Applies each downloaded game unless the local copy changed later and is still waiting to go up. */
    private static void saveGames(JSONArray rows) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject j = rows.getJSONObject(i);
            Date changed = DateUtil.toStandardDate(text(j, JSON_KEY_APP_UPDATE_TIME, null));
            GameData game = GameData.getGameDataWithUUID(j.getString(JSON_KEY_UUID));
            if (game == null) {
                game = new GameData();
                game.uuid = j.getString(JSON_KEY_UUID);
                game.user = User.getUser();
                game.createdAt = new Date();
            } else if (game.syncState != HAS_SYNCED && game.appUpdateTime != null && changed != null && game.appUpdateTime.after(changed)) {
                continue;
            }
            game.startingTime = DateUtil.toStandardDate(j.getString(JSON_KEY_STARTING_DATE));
            game.lastCheckingTime = DateUtil.toStandardDate(j.getString(JSON_KEY_LAST_CHECKING_DATE));
            // The stored level is the server's value plus one; a server level of 0 is kept as 1.
            game.currentLevel = j.getInt(JSON_KEY_CURRENT_TRAINNING_LEVEL) + 1;
            game.total = j.getInt(JSON_KEY_TOTAL);
            game.current = j.getInt(JSON_KEY_CURRENT_PROGRESS);
            game.unitType = j.getInt(JSON_KEY_UNIT_TYPE);
            game.isStarted = j.getInt(JSON_KEY_HERO_GAEM_IS_STARTED);
            // A game stopped after it had started is an ended one (see GameDataHelper.endCurrentGame).
            game.isEnded = game.isStarted == GameData.NOT_STARTED && game.startingTime != null && game.startingTime.getTime() > 0;
            game.appUpdateTime = changed;
            game.updatedAt = new Date();
            game.syncState = HAS_SYNCED;
            game.save();
            // Completed levels are written after the game is saved so each level refers to the
            // stored game.
            for (GameCompletedLevel level : parseList(j.optJSONArray(JSON_KEY_HERO_COMPLETED_LEVELS), GameCompletedLevel.class, new GameCompletedLevel.GameLevelDeserializer())) {
                GameCompletedLevel.updateGameLevelWithLevel(game, level.level, level.completedDate);
            }
        }
    }

    // ---------------------------------------------------------------- challenges and game

    public void requestAllFriendsChallenges() {
        // On failure the event carries an empty list, so listeners cannot tell a failed request
        // from no challenges.
        run(t -> t.post(new FriendChallengeResultEvent(challenges(GET_ALL_CHALLENGES))),
                new FriendChallengeResultEvent(new ArrayList<>()), false);
    }

    public void requestAllEndedFriendsChallenges() {
        run(t -> t.post(new EndedFriendChallengeResultEvent(challenges(GET_ENDED_CHALLENGES))),
                new EndedFriendChallengeResultEvent(new ArrayList<>()), false);
    }

    public void requestAllChallengers(final int challengeId) {
        run(t -> {
            Reply r = call(GET_ALL_CHALLENGE_USERS, basic(JSON_KEY_CHALLENGE_ID, challengeId));
            // A 200 reply without a challenge object still counts as failure.
            FriendsChallenge challenge = r.ok() ? challenge(r.json) : null;
            t.post(new ChallengerDetailResultEvent(challenge != null, r.description, challenge, challengeId));
        }, new ChallengerDetailResultEvent(false, DEFAULT_FAILURE_MESSAGE, null, challengeId), false);
    }

    public void createFriendChallenge(final FriendsChallenge friendsChallenge) {
        run(t -> {
            Reply r = call(CREATE_FRIEND_CHALLENGE, basic(JSON_KEY_FRIEND_CHALLENGE, friendsChallenge.toJsonObject()));
            // The event carries null for any failure, including a reply without a challenge
            // object.
            t.post(new ChallengeCreationResultEvent(r.ok() ? challenge(r.json) : null));
        }, new ChallengeCreationResultEvent(null), false);
    }

    public void updateFriendChallenge(final FriendsChallenge friendsChallenge) {
        run(t -> {
            Reply r = call(UPDATE_FRIEND_CHALLENGE, basic(JSON_KEY_FRIEND_CHALLENGE, friendsChallenge.toJsonObject()));
            t.post(new ChallengeUpdateResultEvent(r.ok() ? challenge(r.json) : null));
        }, new ChallengeUpdateResultEvent(null), false);
    }

    public void joinChallenge(final String challengeId) {
        run(t -> {
            Reply r = call(JOIN_FRIEND_CHALLENGE, basic(JSON_KEY_FRIEND_CHALLENGE_ID, challengeId));
            t.post(new ChallengeJoinResultEvent(r.ok(), r.description));
        }, new ChallengeJoinResultEvent(false, DEFAULT_FAILURE_MESSAGE), false);
    }

    public void removeFriendFromChallenge(final int fid, final int userId) {
        run(t -> {
            Reply r = call(REMOVE_OTHERS_FRIEND_CHALLENGE, basic(JSON_KEY_FRIEND_CHALLENGE_ID, fid, JSON_KEY_FRIEND_USER_ID, userId));
            t.post(new ChallengeRemoveFriendResultEvent(r.ok(), userId, r.description));
        }, new ChallengeRemoveFriendResultEvent(false, userId, DEFAULT_FAILURE_MESSAGE), false);
    }

    public void removeSelfFromChallenge(final int fid) {
        run(t -> t.post(new ChallengeRemoveSelfResultEvent(call(REMOVE_SELF_FRIEND_CHALLENGE, basic(JSON_KEY_FRIEND_CHALLENGE_ID, fid)).ok())),
                new ChallengeRemoveSelfResultEvent(false), false);
    }

    public void cancelChallenge(final int fid) {
        run(t -> t.post(new ChallengeCancelResultEvent(call(CANCEL_FRIEND_CHALLENGE, basic(JSON_KEY_FRIEND_CHALLENGE_ID, fid)).ok())),
                new ChallengeCancelResultEvent(false), false);
    }

    public void fetchGameSchoolLeaderBoard() {
        run(t -> {
            Reply r = call(GAME_LEADERBOARD_A, basic());
            // A failed request yields an empty ranking list rather than an error.
            t.post(new GameRankingsResultEvent(r.ok() ? parseList(r.json.optJSONArray(JSON_KEY_RANKINGS), GameRanking.class,
                    new GameRanking.GameRankingDeserializer()) : new ArrayList<>()));
        }, new GameRankingsResultEvent(new ArrayList<>()), false);
    }

    public void fetchGameParentChildrenLeaderBoard() {
        fetchHtmlLeaderBoard(GAME_LEADERBOARD_B);
    }

    public void fetchGameInterSchoolLeaderBoard() {
        fetchHtmlLeaderBoard(GAME_LEADERBOARD_C);
    }

    private void fetchHtmlLeaderBoard(final String endpoint) {
        run(t -> {
            Reply r = call(endpoint, basic());
            // On success the event carries the server's data text; on failure the description, so
            // the same field holds either content or an error message.
            t.post(new GameRankingsHtmlResultEvent(r.ok() ? r.json.getString(JSON_KEY_DATA) : r.description));
        }, new GameRankingsHtmlResultEvent(DEFAULT_FAILURE_MESSAGE), false);
    }

    public void fetchGamePhotos() {
        run(t -> {
            Reply r = call(FETCH_GAME_PHOTOS, basic());
            // parseList runs only on a 200 reply; a parse error there throws and posts the failure
            // event instead.
            t.post(new GamePhotoResultEvent(r.ok(), r.ok() ? parseList(r.json.optJSONArray(JSON_KEY_PHOTOS), GamePhoto.class,
                    new GamePhoto.GamePhotoDeserializer()) : new ArrayList<>()));
        }, new GamePhotoResultEvent(false, new ArrayList<>()), false);
    }

    public void fetchGameLocations() {
        run(t -> {
            Reply r = call(FETCH_GAME_LOCATIONS, basic());
            t.post(new GameLocationResultEvent(r.ok() ? parseList(r.json.optJSONArray(JSON_KEY_LOCATIONS), GameLocation.class,
                    new GameLocation.GameLocationDeserializer()) : new ArrayList<>()));
        }, new GameLocationResultEvent(new ArrayList<>()), false);
    }

    public void uploadGamePhoto(final String filePath, final String locationUuid) {
        uploadGamePhoto(JSON_KEY_GAME_PHOTO, filePath, locationUuid);
    }

    public void uploadGamePhotoDesc(final String desc, final String locationUuid) {
        uploadGamePhoto(JSON_KEY_GAME_PHOTO_DESC, desc, locationUuid);
    }

    private void uploadGamePhoto(final String key, final String value, final String locationUuid) {
        run(t -> {
            // The key chooses the meaning of value: for the photo key it is a file path whose
            // bytes are sent base64-encoded, otherwise the description text itself.
            Reply r = call(UPLOAD_GAME_PHOTO, basic(key, key.equals(JSON_KEY_GAME_PHOTO) ? readBase64(value) : value,
                    JSON_KEY_SPORT_LOCATION_UUID, locationUuid));
            // Success requires the server to return the stored photo object, not only status 200.
            GamePhoto photo = r.ok() && r.json.has(JSON_KEY_GAME_PHOTO)
                    ? parse(r.json.getJSONObject(JSON_KEY_GAME_PHOTO), GamePhoto.class, new GamePhoto.GamePhotoDeserializer()) : null;
            t.post(new UploadGamePhotoResult(photo != null, photo));
        }, new UploadGamePhotoResult(false, null), false);
    }

    private List<FriendsChallenge> challenges(String endpoint) throws JSONException {
        Reply r = call(endpoint, basic());
        // Any failure returns an empty list rather than throwing, so callers always get a list.
        return r.ok() ? parseList(r.json.optJSONArray(JSON_KEY_CHALLENGES), FriendsChallenge.class,
                new FriendsChallenge.FriendsChallengeDeserializer()) : new ArrayList<>();
    }

    private static FriendsChallenge challenge(JSONObject reply) throws JSONException {
        JSONObject json = reply.optJSONObject(JSON_KEY_FRIEND_CHALLENGE);
        // Null when the reply has no challenge object, which callers treat as failure.
        return json == null ? null : parse(json, FriendsChallenge.class, new FriendsChallenge.FriendsChallengeDeserializer());
    }

    // ---------------------------------------------------------------- plumbing

    private interface Job {
        void run(Task task) throws Exception;
    }

    /** One request (or chain step, or sync) on the executor, with its optional watchdog. */
    private final class Task implements Runnable {
        /**
         * The work to run; it gets this Task so it can post events and report progress.
         */
        private final Job job;
        /**
         * Posted when the job throws; null means failures are only logged.
         */
        private final Object failure;
        /**
         * Whether a watchdog is scheduled for this task.
         */
        private final boolean watched;
        /**
         * Once set, by a watchdog or resetNetworkTaskMode, every later post is silently discarded.
         */
        volatile boolean dropped;
        /**
         * Progress counters for step; total stays 0, and step posts nothing, unless set as
         * startSyncServer does.
         */
        int done, total;

        Task(Job job, Object failure, boolean watched) {
            this.job = job;
            this.failure = failure;
            this.watched = watched;
        }

        @Override
        public void run() {
            // The watchdog is started on the worker thread, so time spent waiting in the pool does
            // not count toward the timeout.
            ScheduledFuture<?> watchdog = watched ? timer.schedule(this::timeOut, TASK_TIMEOUT_MS, TimeUnit.MILLISECONDS) : null;
            try {
                job.run(this);
            } catch (Exception e) {
                Log.e(TAG, "network task failed", e);
                // A failing chain step ends the chain so that isSychronizing no longer reports it
                // as running.
                if (this == chain) {
                    taskMode = MODE_IDLE;
                }
                if (failure != null) {
                    // Sent through post, so a task already dropped or timed out reports no failure
                    // either.
                    post(failure);
                }
            } finally {
                if (watchdog != null) {
                    // cancel(false) stops a pending watchdog without interrupting the timer
                    // thread.
                    watchdog.cancel(false);
                }
            }
        }

        private void timeOut() {
            // Runs once at most: the first call marks the task dropped and any later call finds it
            // set.
            if (!dropped) {
                dropped = true;
                if (this == chain) {
                    taskMode = MODE_IDLE;
                }
                // Posted directly on the bus rather than through post, which would discard it now
                // that dropped is set.
                Util.getEventBus().post(new NetworkTaskTimeoutEvent());
            }
        }

        void post(Object event) {
            if (!dropped) {
                Util.getEventBus().post(event);
            }
        }

        /** Reports sync progress (only for a task given a total). */
        void step() {
            if (total > 0) {
                // The step count is incremented and scaled to 100, then capped at 99: with total
                // 17, step 1 reports 5 and step 9 reports 52.
                post(new ServerSyncProcessingEvent(Math.min(99, ++done * 100 / total)));
            }
        }
    }

    private void run(Job job, Object failure, boolean watched) {
        executor.execute(new Task(job, failure, watched));
    }

    private void runChain(Job job, Object failure) {
        Task task = new Task(job, failure, true);
        // Recorded before the task starts so resetNetworkTaskMode and Task.run can recognise it as
        // the current chain step.
        chain = task;
        executor.execute(task);
    }

    /** Basic info (credentials, device, app) plus the given key/value pairs. */
    private static JSONObject basic(Object... pairs) throws JSONException {
        // Starts from the credentials, device and app info shared by every request, so later pairs
        // with the same key overwrite those values.
        JSONObject json = ArchonNetworkHelper.newJSONObjectWitBasicInfo();
        // Pairs must alternate a String key and its value; an odd count throws
        // ArrayIndexOutOfBoundsException, which Task.run reports as a failure.
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /** Posts body form-encoded as json=...; any failure gives a failed Reply. */
    private static Reply call(String endpoint, JSONObject body) {
        String reply = null;
        try {
            // The whole JSON body is URL-encoded into one json form field, and the endpoint is
            // rewritten by url for a configured origin.
            reply = ArchonNetworkHelper.sendPostRequest(JSON_KEY_JSON + "=" + Util.urlEncode(body.toString()), url(endpoint));
        } catch (IOException e) {
            // A network error only logs; the null reply then becomes a Reply whose data object is
            // empty.
            Log.w(TAG, endpoint + ": " + e);
        }
        return new Reply(reply);
    }

    /** A reply's status and description, plus the whole object for the data keys. */
    private static final class Reply extends BaseRequestResult {
        final JSONObject json;

        Reply(String text) {
            super(text);
            JSONObject parsed;
            try {
                // Any text that is not a JSON object, including null, leaves json as an empty
                // object, so optional lookups return their defaults instead of throwing.
                parsed = new JSONObject(text);
            } catch (Exception e) {
                parsed = new JSONObject();
            }
            json = parsed;
        }

        boolean ok() {
            // Success means exactly status 200 as read by BaseRequestResult; any other code counts
            // as failure.
            return statusCode == 200;
        }
    }

    /** A string value, or fallback when the key is missing or JSON null. */
    private static String text(JSONObject json, String key, String fallback) {
        // optString turns non-string values such as numbers into their text form.
        return json.isNull(key) ? fallback : json.optString(key);
    }

    private static String readBase64(String filePath) throws IOException {
        File file = new File(filePath);
        // The file is read whole into memory, sized by its length at this moment.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        // NO_WRAP gives one base64 line with no newlines, ready for the JSON body.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
