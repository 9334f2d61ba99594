/*
 * Runs the game-related screens under Robolectric: the hero game's progress and pages, the
 * leaderboards, the spot photo and comment flow, school awards and two web pages. Each test builds
 * a JobServer from JSON, logs in an account whose e-mail domain places it in a school or member
 * group, and opens the Games tab. Teardown stops that server. Waits go through AppFlow.runUntil
 * with explicit limits, and each test asserts the result. A reflective proxy answers Play services
 * calls, so the map screen can be driven without Play services on the host.
 */
package hk.com.drasalin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SchoolAward;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.helper.AwardHelper;
import hk.com.drasalin.utils.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The hero game and what it opens (for a school2 pupil in the campaign the server set), school awards, web pages. */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {
    private JobServer jobs;

    @After
    public void stop() {
        // Stops the server the test created; every test sets jobs before anything else.
        jobs.stop();
    }

    /**
     * One game spot, Lion Rock, at 22.35, 114.18 with radius 100. openGame lists it under
     * game_locations.
     */
    private static final String SPOT = "{\"uuid\":\"S1\",\"name_en\":\"Lion Rock\",\"name_zh\":\"獅子山\",\"latitude\":\"22.35\",\"longitude\":\"114.18\",\"radius\":100}";

    /** Logs in as a school2 pupil and opens the hero game from the Games tab. */
    private Activity openGame() throws Exception {
        // kids.example maps to school2(1), so the login below makes Amy a pupil of that school.
        jobs = new JobServer("{\"game_locations\":[" + SPOT + "],\"domains\":{\"kids.example\":" + JobServer.school2(1) + "}}");
        jobs.logIn("amy@kids.example", "Amy");
        Activity main = JobServer.gamesTab();
        main.findViewById(R.id.to_start_hero_hua_game_start_button).performClick();
        Activity game = AppFlow.next(main);
        assertEquals(GameMainActivity.class, game.getClass());
        return game;
    }

    private static Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        return AppFlow.next(from);
    }

    /** The campaign game starts by itself; today's synced steps count toward level 1 (8000 steps). */
    @Test
    public void heroGameShowsProgressFromSyncedSteps() throws Exception {
        Date start = DateUtil.getStartOfTheDay(new Date());
        // The row's time is the midpoint between midnight and now, so it lies within today and in
        // the past whatever hour the test runs.
        SportsData row = SportsData.newSportsData(new Date((start.getTime() + System.currentTimeMillis()) / 2), SportsData.TEN_MIN_DATA_TYPE);
        row.deviceCreatedAt = row.createdAt;
        row.steps = 3000;
        row.save();

        Activity game = openGame();
        TextView progress = game.findViewById(R.id.level_progress);
        // 3000 of 8000 steps is 37.5 percent, shown as "37%", so the percentage is cut rather than
        // rounded up.
        assertTrue(AppFlow.runUntil(() -> progress.getText().toString().equals("3000/8000 steps"), 6000, 50));
        assertEquals("37%", ((TextView) game.findViewById(R.id.achievement_progress_percent_label)).getText().toString());
        // the screen turns: the level's background pages come back with it
        game = AppFlow.recreate(game);

        // The guide page's texts include the parent-children primary target string.
        List<String> guide = AppFlow.texts(open(game, R.id.achievement_guide));
        assertTrue(guide.toString(), guide.contains(game.getString(R.string.ai_sport_physical_activity_parent_children_primary_target)));
        List<String> record = AppFlow.texts(open(game, R.id.achievement_record));
        // The record page lists the current level's name, read from the game screen.
        assertTrue(record.toString(), record.contains(((TextView) game.findViewById(R.id.level_name)).getText().toString()));
        assertEquals(AISportSpotLocationInfoActivity.class, open(game, R.id.info).getClass());
    }

    /** The school board ranks the stored game progress of the accounts; the other two are pages from the server. */
    @Test
    public void leaderboardsRankStoredGames() throws Exception {
        Activity game = openGame();
        // player stores game progress for other accounts: Ben with 3 and Cat with 2. The school
        // board ranks Ben first.
        jobs.player("ben@kids.example", "Ben", 3);
        jobs.player("cat@other.example", "Cat", 2);

        Activity school = open(game, R.id.school_board);
        assertTrue(AppFlow.runUntil(() -> AppFlow.texts(school).contains("2 Cat"), 5000, 50));
        List<String> rows = AppFlow.texts(school);
        assertTrue(rows.toString(), rows.indexOf("1 Ben") < rows.indexOf("2 Cat"));

        Activity parents = open(game, R.id.parent_board);
        WebView page = parents.findViewById(R.id.leaderboard_webview);
        // The parent board is a web view filled through loadDataWithBaseURL, and the page must
        // name Ben.
        assertTrue(AppFlow.runUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 5000, 50));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Ben"));
    }

    /** Plays the Play services host: any call on one of its interfaces does nothing and answers with defaults. */
    private static Object playServices(Class<?> type) {
        // One proxy is built per interface. A return type that is itself an interface gets a
        // further proxy, so chained calls never meet null there.
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r.isInterface()) {
                return playServices(r);
            }
            if (r == boolean.class) {
                // equals is true only for the proxy itself; every other boolean method answers
                // false.
                return method.getName().equals("equals") && args[0] == proxy;
            }
            if (r == int.class) {
                // hashCode uses identity, so each proxy hashes consistently with equals. Other int
                // methods answer 0.
                return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : 0;
            }
            // Other numeric types get zero, String gets "host", and every other return type gets
            // null.
            return r == float.class ? 0f : r == double.class ? 0d : r == long.class ? 0L : r == String.class ? "host" : null;
        });
    }

    /** Away from every spot the camera refuses; at Lion Rock the pupil takes, crops and uploads a photo, describes it (5 to 50 letters) and sees it listed. */
    @Test
    public void spotPhotoIsListedWithItsDescription() throws Exception {
        Activity game = openGame();
        // Location and camera permissions are granted on the game's application before the spot
        // screen opens.
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
        // storage as on a phone: mounted, the public folders under the external storage root
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        AISportGameScenicSpotSelectionActivity spot = (AISportGameScenicSpotSelectionActivity) open(game, R.id.video_btn);
        // With no location yet, the spot label ends in "-". The first photo tap then gets the
        // not-at-spot alert.
        assertTrue(AppFlow.runUntil(() -> AppFlow.texts(spot).contains(spot.getString(R.string.scenic_spots) + ": -"), 3000, 50));
        spot.findViewById(R.id.take_photo_bg).performClick();
        AppFlow.idle(100);
        assertEquals(spot.getString(R.string.not_at_designated_spot_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the map is ready with the last fix at Lion Rock (Play services is not on this host: its calls answer with defaults)
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // The position is 0.0001 degrees off the spot in each axis, about 15 m away.
        here.setLatitude(22.3501);
        here.setLongitude(114.1801);
        shadowOf((LocationManager) spot.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) playServices(ICameraUpdateFactoryDelegate.class));
        // onMapReady is called by hand with a GoogleMap built over the proxy; after that, the
        // screen names Lion Rock.
        spot.onMapReady(new GoogleMap((IGoogleMapDelegate) playServices(IGoogleMapDelegate.class)));
        assertTrue(AppFlow.texts(spot).contains("Lion Rock"));

        spot.findViewById(R.id.take_photo_bg).performClick();
        // The camera intent carries its output Uri. Its path after "/external/" is taken as
        // relative to external storage, and a JPEG is written there before the result arrives, so
        // the screen finds a file.
        Intent camera = shadowOf(spot).getNextStartedActivityForResult().intent;
        Uri shared = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(Environment.getExternalStorageDirectory(), shared.getPath().substring("/external/".length())));
        shadowOf(spot).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The crop request's output Uri is a plain file path, and it too gets a JPEG before its
        // result is delivered.
        Intent crop = shadowOf(spot).getNextStartedActivityForResult().intent;
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(spot).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(AppFlow.runUntil(() -> spot.getString(R.string.ai_sport_pic_upload_success).equals(latestMessage()), 5000, 50));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);

        // Confirming the upload alert opens the photo list, with the comment dialog as the latest
        // dialog.
        Activity photos = AppFlow.next(spot);
        android.app.Dialog comment = ShadowDialog.getLatestDialog();
        EditText text = comment.findViewById(R.id.comment_text);
        text.setText("Top");
        comment.findViewById(R.id.alert_submit_button).performClick();
        // "Top" has 3 letters, under the minimum of 5, so a toast refuses it. "Windy but clear"
        // has 15 letters and uploads.
        assertEquals(photos.getString(R.string.recommendation_min_length_warning), ShadowToast.getTextOfLatestToast());
        text.setText("Windy but clear");
        comment.findViewById(R.id.alert_submit_button).performClick();
        assertTrue(AppFlow.runUntil(() -> photos.getString(R.string.ai_sport_rec_upload_success).equals(latestMessage()), 5000, 50));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        android.view.View list = photos.findViewById(R.id.spot_list);
        // Once laid out, the list shows both the spot's name and the comment.
        assertTrue(AppFlow.runUntil(() -> JobServer.laidOut(list).containsAll(Arrays.asList("Lion Rock", "Windy but clear")), 5000, 50));
    }

    private static String latestMessage() {
        // Unlike dialogMessage, this does not check isShowing, so a dismissed alert's message
        // still counts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 bitmap saved as JPEG at quality 90. The try-with-resources block closes
            // the stream.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** For a pupil of the award school, the stars AwardHelper computes after a band sync show on the awards screen. */
    @Test
    public void schoolAwardsShowComputedStars() throws Exception {
        jobs = new JobServer("{\"domains\":{\"school.example\":{\"domain\":1,\"role\":0}}}");
        jobs.logIn("kim@school.example", "Kim");
        PersonalInfo info = PersonalInfo.getPersonInfo();
        // The step and MVPA targets the award computation compares against: 8000 steps and 60.
        info.targetSteps = 8000;
        info.targetMvpa = 60;
        info.save();
        // the award synced down from the campaign (1 June 2025: 5 stars), then a day of the campaign the band recorded
        SchoolAward award = new SchoolAward();
        award.awardDate = new LocalDateTime(2025, 6, 1, 0, 0).toDate();
        award.totalStars = 5;
        award.stepStars = 1;
        award.save();
        Date day = new LocalDateTime(2025, 6, 2, 0, 0).toDate();
        // A ten-minute record at 10:00 on 2 June, since 36000000 ms is 10 hours.
        SportsData.newSportsData(12000, 9000, 400, 300, 0, new Date(day.getTime() + 36000000), 0, SportsData.TEN_MIN_DATA_TYPE, 0, 40, 30, 480);
        SportsData summary = SportsData.newSportsData(day, SportsData.DAILY_DATA_TYPE);
        // dataType is set to DAILY_DATA_TYPE again after construction.
        summary.dataType = SportsData.DAILY_DATA_TYPE;
        summary.deviceCreatedAt = day;
        summary.steps = 12000;
        summary.save();
        // updateSchoolAward has to report true before the awards screen is read.
        assertTrue(AwardHelper.updateSchoolAward(PersonalInfo.getPersonInfo()));

        Activity main = JobServer.gamesTab();
        main.findViewById(R.id.game_school_awards).performClick();
        Activity awards = AppFlow.next(main);
        assertEquals(AwardActivity.class, awards.getClass());
        // Seven stars: two above the stored award's 5.
        assertEquals("7", ((TextView) awards.findViewById(R.id.stars)).getText().toString());

        // FinalAwardActivity is started directly, and its close button returns to AwardActivity.
        Activity finalAward = AppFlow.start(FinalAwardActivity.class, new Intent());
        finalAward.findViewById(R.id.close_btn).performClick();
        assertEquals(AwardActivity.class, AppFlow.next(finalAward).getClass());
        assertNotNull(AppFlow.start(AwardSpecialProgressActivity.class, new Intent().putExtra("can_show_progress", true)));
    }

    /** A Pumentong member opens the video page from the Games tab; the comic screen shows the page it is given. */
    @Test
    public void webPagesOpen() throws Exception {
        jobs = new JobServer("{\"domains\":{\"pmt.example\":{\"domain\":5,\"role\":0}}}");
        jobs.logIn("pat@pmt.example", "Pat");
        Activity main = JobServer.gamesTab();
        main.findViewById(R.id.pumentong).performClick();
        Activity pumentong = AppFlow.next(main);
        pumentong.findViewById(R.id.start_btn).performClick();
        // start_btn sends an ACTION_VIEW intent whose URI uses https.
        Intent video = shadowOf(pumentong).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https", video.getData().getScheme());

        // ComicActivity loads the URL it is given under URL_STRING unchanged.
        Activity comic = AppFlow.start(ComicActivity.class, new Intent().putExtra(ComicActivity.URL_STRING, jobs.server.origin() + "/comic"));
        assertEquals(jobs.server.origin() + "/comic", shadowOf((WebView) comic.findViewById(R.id.comic_view)).getLastLoadedUrl());
    }
}
