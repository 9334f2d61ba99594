/*
 * Robolectric tests that drive the app from its splash screen onward: the camera screen with a
 * paired band's shutter key, the music player restoring and playing a picked playlist with
 * notification and band controls, screenshot sharing from three screens, and several other screens
 * and fragments. Each test runs after both @Before methods, which grant runtime permissions, mark
 * the profile initialised and clear two static caches. The caches are cleared again after each
 * test, and BleApp.reset runs as well. Band tests call pairBand, then home, then inRange in that
 * order, so the active device exists before the app starts and is in range once the main screen is
 * up. MediaStoreFill's static song list is the media store the music test queries through the
 * content resolver.
 */
package hk.com.drasalin.activity;

import static hk.com.drasalin.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.R;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.BleApp;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.fragment.ActivityFragment;
import hk.com.drasalin.fragment.ActivityTopFragment;
import hk.com.drasalin.fragment.ArcMenuBottomSheetFragment;
import hk.com.drasalin.fragment.HealthySecretFragment;
import hk.com.drasalin.fragment.HomeFragment;
import hk.com.drasalin.fragment.LanguageBottomSheetDialogFragment;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.MusicPlayerPreferences;
import hk.com.drasalin.model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.ble.L38TBandStandIn;

/** Camera, music, screenshot share and the other screens, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobTest {

    @Before
    public void userWithProfile() {
        // Granted on the shadow application, so permission checks made through the app's context
        // report these four as given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalInfo info = PersonalInfo.getPersonInfo();
        // An initialised profile is what lets the splash go on to the main screen rather than
        // login, as StartJobTest shows.
        info.isInit = PersonalInfo.PERSON_INFO_IS_INIT;
        info.save();
    }

    /**
     * The player's preferences and the file provider's roots are process-wide caches of the app's context and
     * directories: leave them (before and after) as a new process finds them.
     */
    @Before
    @After
    public void forgetProcessCaches() throws Exception {
        // Both fields are found by name through reflection; if either is renamed, setup throws
        // NoSuchFieldException and every test in the class fails.
        Field shared = MusicPlayerPreferences.class.getDeclaredField("_shared");
        shared.setAccessible(true);
        // A static field, so the owner passed is null; the value set is null too.
        shared.set(null, null);
        // FileProvider caches each authority's path roots in this static map; clearing it makes
        // the roots be read again against this run's directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The app's start up to the home tab, past the first-run help page. */
    static Activity home() {
        // The splash gets 2000 ms of idle time before the screen it started is opened, and the
        // main screen then gets 1000 ms.
        Activity splash = AppFlow.start(SplashActivity.class, new Intent());
        AppFlow.idle(2000);
        Activity main = AppFlow.next(splash);
        AppFlow.idle(1000);
        // getNextStartedActivity removes one queued intent per call, so the empty loop drains the
        // queue. This drops the help page and any other pending start, so later reads see only
        // starts made after home returns.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the first-run help page opened over the main screen
        }
        return main;
    }

    /** A band of the L38T family as pairing leaves it: its row with the version it answered, active under its id. */
    public static L38TBandStandIn pairBand(int type, String name, String address) {
        BleApp.bind();
        L38TBandStandIn band = new L38TBandStandIn(address, name);
        // newer than the firmware the app offers: it proposes no upgrade
        band.version = "9.9.99";
        DeviceJobTest.pairedBand(band, type, band.deviceId, band.version);
        return band;
    }

    /** The band comes in range: the app connects it, and the sync it starts on connecting runs to its end. */
    public static void inRange(L38TBandStandIn band) {
        // The active device is the one pairBand recorded, so pairBand must run before this.
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        // the app's screens ask for the band's manager: it scans for the band, and connects to it once sighted.
        // Asked before the band shows and not while it shows: a connect from here while the app's Bluetooth
        // thread connects the sighted band would be a second one
        BraceletBLEManager manager = device.bleManager();
        // The band advertises only after the manager has been asked for, which keeps to the order
        // the comment above requires.
        band.advertise();
        // The scan has seen the band once ArchonBLE can look it up by its MAC address.
        waitFor(() -> ArchonBLE.getInstance().getILBLEDeviceFromMacAddress(band.address) != null);
        // a job waiting for the band has asked for the link by now; if none has, the screens ask. Once:
        // a second connect while the first is under way fails the link
        BleApp.settle();
        device.bleManager();
        waitFor(() -> band.settings.containsKey(0x5A) && !manager.isProcessing());
    }

    @After
    public void resetBle() {
        // BleApp.reset settles both loopers, stops all three scans, unbinds the service and clears
        // the connected and scanned devices. The next test then binds afresh.
        BleApp.reset();
    }

    @Test
    public void bandShutterTakesAPhotoAndCameraRecordsVideo() {
        // Camera 0 is registered as a back camera mounted at 90 degrees, so the camera screen
        // finds a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // A high-quality 1920x1080, 30 fps profile for camera 0, so video recording has a profile
        // to read.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 12000000, 30, 1920, 1080, 3, 96000, 48000, 2));
        L38TBandStandIn band = pairBand(ArchonDevice.DEVICE_TYPE_AM03, "AM03-C", "C0:07:00:00:00:01");
        Activity main = home();
        inRange(band);
        main.findViewById(R.id.camera_button).performClick();
        // AppFlow.next opens whatever the main screen started; the assertion checks that it is the
        // recorder screen.
        Activity camera = AppFlow.next(main);
        assertEquals(MediaRecorderActivity.class, camera.getClass());
        // the camera switches the band's shutter on (00)
        waitFor(() -> Arrays.equals(new byte[]{0}, band.settings.get(0xD1)));

        band.pressCameraKey();
        // The toast confirms the capture, but the file may come later, so the directory is polled
        // as well.
        waitFor(() -> ShadowToast.showedToast("Captured"));
        // list() returns null while the folder does not exist, so that is checked before the
        // length.
        waitFor(() -> new File(Constant.PATH_STORAGE_CAMERA).list() != null && new File(Constant.PATH_STORAGE_CAMERA).list().length > 0);
        assertTrue(new File(Constant.PATH_STORAGE_CAMERA).list()[0].endsWith(".jpg"));

        // video mode: the capture button starts and stops the recording, with its timer shown
        camera.findViewById(R.id.switch_mode_button).performClick();
        AppFlow.idle(500);
        camera.findViewById(R.id.Button_Capture).performClick();
        // After 2500 ms the timer reads 00:00:02, because it shows whole seconds and the extra
        // half second is dropped.
        AppFlow.idle(2500);
        assertEquals("00:00:02", ((TextView) camera.findViewById(R.id.record_time)).getText().toString());
        camera.findViewById(R.id.Button_Capture).performClick();
        AppFlow.idle(100);   // ButterKnife re-enables clicks on a post: let it run before the test ends
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.record_time_layout).getVisibility());
        // Two files: the photo from the band's key plus the one video just recorded. The filter
        // ignores anything else in the folder.
        assertEquals(2, new File(Constant.PATH_STORAGE_CAMERA).list((d, n) -> n.endsWith(".mp4") || n.endsWith(".jpg")).length);

        // the user leaves the camera: it switches the band's shutter off (01)
        camera.onBackPressed();
        // The screen is destroyed after the back press so its teardown runs; that teardown is what
        // sends the band the shutter-off value checked next.
        AppFlow.destroy(camera);
        waitFor(() -> Arrays.equals(new byte[]{1}, band.settings.get(0xD1)));
    }

    @Test
    public void aPickedSongWhoseFileIsGoneLeavesThePlaylist() {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ArrayList<Song> picked = new ArrayList<>();
        for (String title : new String[]{"Deleted", "Stretch"}) {
            Song song = new Song();
            song.title = title;
            song.path = new File(dir, title + ".mp3").getPath();
            picked.add(song);
        }
        // Setting the first path as a data source throws IOException, which is how a deleted file
        // looks to the player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(picked.get(0).path), new IOException("gone"));
        // The second path opens normally, with a duration of 180000 ms (three minutes).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(picked.get(1).path), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The selection is saved before the app starts, so the player service finds it when it
        // restores the playlist.
        MusicPlayerPreferences.getInstance(RuntimeEnvironment.getApplication()).saveSelection(picked);

        home();   // the player service the app binds at start restores the saved playlist
        assertEquals("Error : song not found, remove from playlist", ShadowToast.getTextOfLatestToast());
        // The player skips the failing song and moves on to the next one, whose title the
        // notification shows.
        assertEquals("Stretch", playingTitle());
        List<Song> left = MusicPlayerPreferences.getInstance(RuntimeEnvironment.getApplication()).loadSelection();
        // The saved playlist went from two songs to one, so the removal was stored and not only
        // applied in memory.
        assertEquals(1, left.size());
        assertEquals("Stretch", left.get(0).title);
    }

    /** The share sheet the screen opened: a PNG of the screen, served by the app's file provider. */
    private static void assertSharedScreenshot() {
        // Takes the oldest queued start and removes it, so each call reads the chooser from one
        // share in turn.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come from the app's file provider authority, so the receiving app reads
        // it through a content URI.
        assertEquals("hk.com.drasalin.generic.file.provider", uri.getAuthority());
        // FileProvider answers a query with the display name and size columns, which are checked
        // against the file it serves.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("myArchon.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size column must match the file in the app's files directory byte for byte.
            assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "myArchon.png").length(),
                    c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The file decodes to a bitmap, so it holds a real image and not just a name.
        assertNotNull(BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "myArchon.png").getPath()));
    }

    @Test
    public void homeActivityAndExerciseDetailShareAScreenshot() {
        // The session ended an hour ago and lasted 600000 ms (ten minutes), so the history list
        // has one row to open.
        Date end = new Date(System.currentTimeMillis() - 3600000L);
        SportsSession.createNewSportModeSessionWithType(new Date(end.getTime() - 600000L), end, 0, 0, 35f,
                120, 150, 0, 0, 0, 0, 0, 101).save();
        Activity main = home();
        main.findViewById(R.id.home_share_button).performClick();
        AppFlow.idle(500);
        assertSharedScreenshot();

        main.findViewById(R.id.button_to_activity).performClick();
        AppFlow.idle(1000);
        main.findViewById(R.id.activity_share_button).performClick();
        AppFlow.idle(500);
        assertSharedScreenshot();

        main.findViewById(R.id.button_to_history).performClick();
        AppFlow.idle(1000);
        main.findViewById(R.id.rope_choose_btn).performClick();
        AppFlow.idle(500);
        ((RecyclerView) main.findViewById(R.id.history_list_view)).getChildAt(0).performClick();
        Activity detail = AppFlow.next(main);
        assertEquals(ExerciseDetailActivity.class, detail.getClass());
        detail.findViewById(R.id.session_share_button).performClick();
        AppFlow.idle(500);
        assertSharedScreenshot();
    }

    /** The device's media store as the run fills it: audio rows with the columns asked for. */
    public static class MediaStoreFill extends ContentProvider {
        /**
         * Static, so it outlives each test and each provider instance; the music test clears it
         * before filling. Each entry is ordered as album, artist, title, data path, album id.
         */
        static final List<Object[]> songs = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor carries only the requested columns, in the requested order.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> columns = Arrays.asList(MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID);
            for (Object[] song : songs) {
                Object[] row = new Object[projection.length];
                // Each requested column is mapped to its slot in the fixed list. For example, a
                // projection of {TITLE, DATA} gives {title, path} for each song. The projection
                // must be non-null and may name only these five columns, since indexOf gives -1
                // for any other.
                for (int i = 0; i < projection.length; i++) row[i] = song[columns.indexOf(projection[i])];
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads a view from the notification posted under id 32.
     */
    private static View notificationView(int viewId) {
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(32);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The notification's RemoteViews are inflated into a throwaway parent on each call, so
        // every read reflects the latest posted notification. Clicks on the result fire the click
        // actions set on those views.
        return n.contentView.apply(RuntimeEnvironment.getApplication(), parent).findViewById(viewId);
    }

    private static String playingTitle() {
        return ((TextView) notificationView(R.id.notif_title)).getText().toString();
    }

    private static boolean showsPause() {
        // The play/pause button shows the pause drawable only while music is playing, so true
        // means playing.
        return shadowOf(((ImageView) notificationView(R.id.notif_playpause)).getDrawable()).getCreatedFromResId() == R.drawable.btn_pause;
    }

    @Test
    public void pickedSongsPlayFromTheNotificationControls() {
        // The static list still holds songs from any earlier run in this process.
        MediaStoreFill.songs.clear();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        for (String title : new String[]{"Morning Run", "Cool Down", "Stretch"}) {
            String path = new File(dir, title + ".mp3").getPath();
            MediaStoreFill.songs.add(new Object[]{"Workout", "Band", title, path, 7});
            // Each path is given a three-minute duration, so the player can open it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // Queries to the media store authority through the content resolver now reach
        // MediaStoreFill.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(MediaStoreFill.class));
        L38TBandStandIn band = pairBand(ArchonDevice.DEVICE_TYPE_AM03, "AM03-M", "C0:07:00:00:00:02");
        Activity main = home();
        inRange(band);
        main.findViewById(R.id.button_to_setting).performClick();
        AppFlow.idle(500);
        main.findViewById(R.id.setting_device).performClick();
        Activity devices = AppFlow.next(main);
        devices.findViewById(R.id.select_device_type_bracelet_setting).performClick();
        Activity settings = AppFlow.next(devices);
        settings.findViewById(R.id.device_setting_song_list_picker).performClick();
        Activity picker = AppFlow.next(settings);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Waits until all three rows are both in the adapter and laid out as children, so
        // getChildAt can reach them.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);

        list.getChildAt(0).performClick();
        // The first and third rows are picked (Morning Run and Stretch), so Cool Down is not in
        // the playlist.
        list.getChildAt(2).performClick();
        picker.findViewById(R.id.save_button).performClick();
        AppFlow.idle(100);
        assertTrue(picker.isFinishing());
        // Saving starts the playlist at its first pick, which is loaded but not playing yet.
        assertEquals("Morning Run", playingTitle());
        assertFalse(showsPause());

        // Play is started through the notification button.
        notificationView(R.id.notif_playpause).performClick();
        AppFlow.idle(100);
        assertTrue(showsPause());
        // Next goes from Morning Run straight to Stretch, since Cool Down was not picked.
        notificationView(R.id.notif_next).performClick();
        AppFlow.idle(100);
        assertEquals("Stretch", playingTitle());
        assertTrue(showsPause());
        // the band shows the state and title, and its pause key pauses
        waitFor(() -> bandShows(band, 0, "Stretch"));
        band.pressMusicKey(1);
        waitFor(() -> bandShows(band, 1, "Stretch"));
        assertFalse(showsPause());
    }

    /** The play state (0 playing, 1 paused) and title the band was sent last. */
    private static boolean bandShows(L38TBandStandIn band, int state, String title) {
        // The value is null until music state has been sent to the band.
        byte[] music = band.settings.get(0xD0);
        // Byte 0 is the state and the remaining bytes are the UTF-8 title. For example, {1, 'S',
        // 't', 'r', 'e', 't', 'c', 'h'} means paused on "Stretch".
        return music != null && music[0] == state && title.equals(new String(music, 1, music.length - 1, StandardCharsets.UTF_8));
    }

    @Test
    public void otherScreensOpenAndOldFragmentsInflate() throws Exception {
        AppFlow.start(SplashActivity.class, new Intent());
        TestArcViewActivity arc = AppFlow.start(TestArcViewActivity.class, new Intent());
        // The arc test screen finishes itself once it has started.
        assertTrue(arc.isFinishing());
        AppFlow.start(com.ralnelio.camera.ILCameraActivity.class, new Intent());

        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "warmup-en.pdf");
        // A minimal PDF header and end marker, written to the same file name the warm-up sheet
        // asks for later in this test.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        PdfActivity pdfScreen = AppFlow.start(PdfActivity.class, new Intent().putExtra(PdfActivity.URL_STRING, pdf.toURI().toString()));
        waitFor(() -> pdfScreen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Once the spinner is gone, the PDF screen has put exactly one view into its layout.
        assertEquals(1, ((ViewGroup) pdfScreen.findViewById(R.id.pdf_layout)).getChildCount());
        // one that cannot be fetched: the spinner stops and the user is told
        PdfActivity missing = AppFlow.start(PdfActivity.class, new Intent().putExtra(PdfActivity.URL_STRING, new File(pdf.getParent(), "gone.pdf").toURI().toString()));
        waitFor(() -> missing.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(missing.getString(R.string.default_network_error_message), ShadowToast.getTextOfLatestToast());

        FragmentActivity host = AppFlow.start(FragmentActivity.class, new Intent());
        for (Fragment f : new Fragment[]{new ActivityFragment(), new ActivityTopFragment(), new HomeFragment(), new HealthySecretFragment()}) {
            // commitNow adds each fragment synchronously, so its view exists when it is checked.
            // The class name labels any failure.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            AppFlow.idle(100);
            assertNotNull(f.getClass().getSimpleName(), f.getView());
        }
        WebView page = host.findViewById(R.id.healthy_secret_webview);
        // The healthy-secret fragment's web view loaded the bundled asset page.
        assertEquals("file:///android_asset/service_html.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws IOException if the page is not in the app's assets.
        host.getAssets().open("service_html.html").close();

        ArcMenuBottomSheetFragment arcMenu = new ArcMenuBottomSheetFragment();
        arcMenu.show(host.getSupportFragmentManager(), "arc");
        LanguageBottomSheetDialogFragment language = new LanguageBottomSheetDialogFragment(LanguageBottomSheetDialogFragment.TYPE_WARM_UP);
        language.show(host.getSupportFragmentManager(), "lang");
        AppFlow.idle(100);
        // The arc menu sheet's dialog holds the jump-rope entry.
        assertNotNull(arcMenu.getDialog().findViewById(R.id.jump_rope));
        // the screen turns while the sheet is open: the system brings the sheet back
        host = (FragmentActivity) AppFlow.recreate(host);
        // After recreation the fragment is found again by its tag, because the old instance
        // belongs to the destroyed screen.
        language = (LanguageBottomSheetDialogFragment) host.getSupportFragmentManager().findFragmentByTag("lang");
        language.getDialog().findViewById(R.id.english).performClick();
        AppFlow.idle(100);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), opened.getComponent().getClassName());
        // Choosing English opens the PDF screen with the English warm-up file, the name written
        // earlier in this test.
        assertTrue(opened.getStringExtra(PdfActivity.URL_STRING).endsWith("/warmup-en.pdf"));
    }
}
