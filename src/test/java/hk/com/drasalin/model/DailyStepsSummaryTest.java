/*
 * Stores four ten-minute walking records across two days, runs DataManager's summary pass over
 * them, then checks each day's total, the number of daily rows and that no record is left
 * unprocessed. The dates are built on a cleared Calendar, so they carry no leftover time fields.
 */
package hk.com.drasalin.model;

import hk.com.drasalin.database.SportsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Ten-minute records stored from the band are rolled up by DataManager into half-hour, six-hour
 * and daily rows in the database; each day's total holds only that day's steps.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyStepsSummaryTest {

    /**
     * Clearing the Calendar first zeroes the milliseconds and any other field not set below, so
     * equal arguments give equal Date values.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, minute, 0);
        return c.getTime();
    }

    private static void record(Date time, int steps) {
        // The second and third arguments are derived from the steps (half of them, and a twentieth
        // as a float); the later arguments are the same for every record.
        SportsData.newSportsData(steps, steps / 2, steps / 20f, 300f, 0f, time, SportsData.WALKING,
                SportsData.TEN_MIN_DATA_TYPE, 10, 0, 0, 480);
    }

    @Test
    public void tenMinuteRecordsAddUpToTheDaysSteps() {
        // The three records of the 5th add up to 120 + 200 + 50 = 370.
        record(at(5, 9, 0), 120);
        record(at(5, 9, 10), 200);
        record(at(5, 16, 30), 50);
        // This record is on the 6th, so it must not count toward the 5th's total.
        record(at(6, 8, 0), 999);

        DataManager dataManager = DataManager.getDataManager();
        // One call rolls up every stored ten-minute record.
        dataManager.processSportsSummaryDataSmartly();

        assertEquals(370, dataManager.getSportsDailySummaryData(at(5, 12, 0)).steps);
        assertEquals(999, dataManager.getSportsDailySummaryData(at(6, 12, 0)).steps);
        // Two daily rows are expected, one for the 5th and one for the 6th.
        assertEquals(2, dataManager.getSportsDailySummaryCount());
        // A null first unprocessed date means the pass consumed every record.
        assertNull(SportsData.getFirstNonProceessedDataDate());
    }
}
