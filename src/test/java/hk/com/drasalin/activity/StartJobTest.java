package hk.com.drasalin.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.database.PersonalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts at the splash screen and goes on to login, or home once a profile is set. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void freshInstallReachesLogin() throws InterruptedException {
        Activity reached = AppFlow.follow(AppFlow.start(SplashActivity.class, new Intent()), 2000);
        assertEquals(LoginActivity.class, reached.getClass());
    }

    @Test
    public void initialisedProfileReachesHome() throws InterruptedException {
        PersonalInfo info = PersonalInfo.getPersonInfo();
        info.isInit = PersonalInfo.PERSON_INFO_IS_INIT;
        info.save();
        AppFlow.start(SplashActivity.class, new Intent());
        assertEquals(ArchonActivity.class, AppFlow.awaitNext(5000).getClass());
    }
}
