package hk.com.drasalin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents.GetUserAccountResultEvent;
import hk.com.drasalin.events.NetworkRequestResultEvents.LoginResultEvent;
import hk.com.drasalin.events.NetworkRequestResultEvents.SignUpResultEvent;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.server.BackendStandIn;

/** The backend stand-in and the accounts the game and challenge jobs run with. */
public final class JobServer {
    final BackendStandIn server;
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /** domains: mail domain -> the account fields the server gives its users. */
    JobServer(String given) throws Exception {
        server = BackendStandIn.start(0, new JSONObject(given));
        System.setProperty(NetworkManager.SERVER_PROPERTY, server.origin());
        AppFlow.freshProcess();
        Util.getEventBus().register(this);
    }

    void stop() {
        Util.getEventBus().unregister(this);
        server.stop();
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    /** A school2 domain whose campaign runs from startOfToday for a week, as the server sets it. */
    static String school2(int category) {
        Date start = DateUtil.getStartOfTheDay(new Date());
        return "{\"domain\":2,\"role\":0,\"category\":" + category + ",\"event_start_date\":\"" + DateUtil.formatISOStandardDate(start)
                + "\",\"event_end_date\":\"" + DateUtil.formatISOStandardDate(DateUtil.dateAfterDays(start, 7)) + "\"}";
    }

    /** The texts of a list, laid out in full as a tall screen would show them. */
    static java.util.List<String> laidOut(android.view.View list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return AppFlow.texts((Activity) list.getContext());
    }

    private <T> T await(Class<T> type) {
        Object[] got = new Object[1];
        if (!AppFlow.runUntil(() -> (got[0] = events.stream().filter(type::isInstance).findFirst().orElse(null)) != null, 8000, 50)) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        events.remove(got[0]);
        return type.cast(got[0]);
    }

    /** Posts to the server's API as another phone would; returns its reply. */
    JSONObject post(String api, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.origin() + "/app/api/" + api).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Another account that has played the hero game up to the given level (1-based) on its own phone. */
    void player(String email, String name, int level) throws Exception {
        post("register", "{\"email\":\"" + email + "\",\"username\":\"" + name + "\",\"password\":\"pw\"}");
        JSONObject game = new JSONObject().put("uuid", "G-" + email).put("current_training_level", level - 1).put("current", 10)
                .put("is_started", 1).put("app_update_time", DateUtil.formatISOStandardDate(new Date()))
                .put("completed_levels", new org.json.JSONArray(java.util.Collections.nCopies(level - 1, new JSONObject())));
        post("upload-game-data/", new JSONObject().put("email", email).put("password", "pw")
                .put("game_objects", new org.json.JSONArray().put(game)).toString());
    }

    /** Signs up on the server and logs in, keeping the account as the login screen does. */
    void logIn(String email, String name) {
        NetworkManager network = NetworkManager.getInstance();
        network.registerWithEmail(email, name, "secret1");
        await(SignUpResultEvent.class);
        network.loginWithEmail(email, "secret1");
        if (!await(LoginResultEvent.class).isSuccess) {
            throw new AssertionError("login " + email);
        }
        User.assignEmailAndPass(email, "secret1");
        network.getAccountInfo(false);
        await(GetUserAccountResultEvent.class);
    }

    /** Starts the app again (it ran before: profile set up, old data migrated) and opens the Games tab. */
    static Activity gamesTab() {
        SharePreferenceManager.setHasMigrated(true);
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.isInit = PersonalInfo.PERSON_INFO_IS_INIT;
        info.save();
        Activity splash = AppFlow.start(SplashActivity.class, new Intent());
        Activity[] main = new Activity[1];
        AppFlow.runUntil(() -> (main[0] = AppFlow.next(splash)) != null, 8000, 50);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the first-run instructions the home screen opens are not part of these jobs
        }
        main[0].findViewById(R.id.button_to_games).performClick();
        AppFlow.idle(500);
        return main[0];
    }
}
