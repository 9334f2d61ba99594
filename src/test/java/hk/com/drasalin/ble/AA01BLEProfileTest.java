package hk.com.drasalin.ble;

import static org.junit.Assert.assertEquals;

import hk.com.drasalin.ble.AA01.AA01BLEProfile;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packets the app builds for an AA01 band. */
@RunWith(RobolectricTestRunner.class)
public class AA01BLEProfileTest {

    /** Fault: a zone west of UTC went out as two's complement, whose high bit marks an east zone. */
    @Test
    public void aZoneWestOfUtcIsSentWithoutTheEastBit() {
        TimeZone given = TimeZone.getDefault();
        // UTC-5 all year
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            assertEquals(5, AA01BLEProfile.getInstance().dataForSettingDateTime(new Date())[7]);
        } finally {
            TimeZone.setDefault(given);
        }
    }
}
