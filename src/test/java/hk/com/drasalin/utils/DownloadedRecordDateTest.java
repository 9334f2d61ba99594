package hk.com.drasalin.utils;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hk.com.drasalin.database.SportsData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * A band record uploaded and downloaded again keeps its instant: DateUtil writes the server's
 * ISO dates in UTC and reads them back, whatever the phone's time zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadedRecordDateTest {

    @Test
    public void recordKeepsItsTimeThroughUploadAndDownload() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong"));
        try {
            Calendar local = Calendar.getInstance();
            local.clear();
            local.set(2024, Calendar.MARCH, 5, 23, 50, 0);
            SportsData record = new SportsData();
            record.deviceId = "band-1";
            record.steps = 120;
            record.deviceCreatedAt = local.getTime();
            record.appUpdateTime = local.getTime();
            record.timezoneOffset = 480;

            JSONObject sent = SportsData.toJsonArray(Collections.singletonList(record)).getJSONObject(0);
            assertEquals("2024-03-05T15:50:00.000Z", sent.getString("bracelet_data_created_at"));

            // The server hands the row back with its own fields added.
            sent.put("updated_at", "2024-03-06T01:00:00Z");
            sent.put("is_valid", 1);
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(SportsData.class, new SportsData.SkipOverlapSportsDataDeserializer())
                    .create();
            SportsData downloaded = gson.fromJson(sent.toString(), SportsData.class);

            assertEquals(record.deviceCreatedAt, downloaded.deviceCreatedAt);
            assertEquals(record.appUpdateTime, downloaded.appUpdateTime);
            assertEquals(1709686800000L, downloaded.serverUpdatedAt.getTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
