package hk.com.drasalin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents.*;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.Util;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.BackendStandIn;

/** NetworkManager against the backend stand-in, as the login, cloud and sync screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private static final String EMAIL = "ann@school.example";
    private static final String PASS = "secret1";

    private BackendStandIn server;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final NetworkManager network = NetworkManager.getInstance();

    @Before
    public void startServer() throws Exception {
        server = BackendStandIn.start(0, new JSONObject("{\"domains\": {\"school.example\": {\"domain\": 1}}}"));
        System.setProperty(NetworkManager.SERVER_PROPERTY, server.origin());
        Util.getEventBus().register(this);
    }

    @After
    public void stopServer() {
        Util.getEventBus().unregister(this);
        server.stop();
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        for (Object event; (event = events.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Signs up and logs in as the login screen does, keeping the credentials once accepted. */
    private void signUpAndLogIn() throws InterruptedException {
        network.registerWithEmail(EMAIL, "Ann", PASS);
        assertTrue(await(SignUpResultEvent.class).isSuccess);
        network.loginWithEmail(EMAIL, PASS);
        assertTrue(await(LoginResultEvent.class).isSuccess);
        User.assignEmailAndPass(EMAIL, PASS);
    }

    @Test
    public void signUpThenLoginSavesTheAccount() throws Exception {
        signUpAndLogIn();
        network.getAccountInfo(false);

        assertTrue(await(GetUserAccountResultEvent.class).isSuccess);
        assertFalse(User.isAnonymousUser());
        assertEquals("Ann", User.getUser().username);
        assertTrue(DataManager.getDataManager().isArchonSchoolUser());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersReason() throws Exception {
        network.registerWithEmail(EMAIL, "Ann", PASS);
        await(SignUpResultEvent.class);
        network.loginWithEmail(EMAIL, "wrong");

        LoginResultEvent result = await(LoginResultEvent.class);
        assertFalse(result.isSuccess);
        assertEquals("Wrong e-mail or password.", result.decription);
    }

    @Test
    public void renameShowsAfterAFreshAccountDownload() throws Exception {
        signUpAndLogIn();
        network.updateUserName("Bea");
        assertTrue(await(UpdateUserNameEvent.class).isSuccess);
        network.getAccountInfo(true);

        assertTrue(await(GetUserAccountResultEvent.class).isSuccess);
        assertEquals("Bea", User.getUser().username);
    }

    /** What a sync uploads (activity, an exercise session, the active band) comes back on a new phone. */
    @Test
    public void syncedDataComesBackOnANewPhone() throws Exception {
        signUpAndLogIn();
        SharePreferenceManager.setWifiOption(false);
        Date tenMinutes = new Date(System.currentTimeMillis() / 600000 * 600000 - 3600000);
        SportsData row = SportsData.newSportsData(tenMinutes, SportsData.TEN_MIN_DATA_TYPE);
        row.deviceCreatedAt = tenMinutes;
        row.steps = 321;
        row.save();
        SportsSession session = new SportsSession();
        session.uuid = "S1";
        session.exerciseType = SportsData.EXERCISE_TYPE_HEART_RATE;
        session.startTime = tenMinutes;
        session.endTime = new Date(tenMinutes.getTime() + 600000);
        session.status = SportsSession.SPORT_SESSION_STATUS_COMPLETED;
        session.save();
        new ArchonDevice("BAND-1", "L28H", ArchonDevice.DEVICE_TYPE_L28H, "AA:BB:CC:DD:EE:FF").save();
        PersonalInfo.getPersonInfo().updateActiveDeviceId("BAND-1");

        assertEquals(1, network.startSyncServer());
        await(ServerSyncedFinishedEvent.class);
        assertFalse(DataManager.getDataManager().checkIfNonSyncedData());

        DataManager.getDataManager().deleteAllLocalDataForLoginCase();
        ArchonDevice.deleteAll();
        PersonalInfo.deleteAll();
        network.setNetworkTaskMode(2);
        network.downloadAll(true);
        assertTrue(await(OnlyDownloadResultEvent.class).isSuccess);
        assertEquals(321, SportsData.getLatestTenMinuteSportsDataByDate(new Date()).steps);
        assertEquals(tenMinutes, SportsSession.getSessionWithUuid("S1").startTime);
        assertEquals("BAND-1", DataManager.getDataManager().getActiveArchonDevice().deviceId);
        assertTrue(network.isNetworkTaskInIdle());
    }
}
