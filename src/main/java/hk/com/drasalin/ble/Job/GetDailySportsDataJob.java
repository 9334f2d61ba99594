/*
 * Daily sports data job whose start always returns START_STATUS_CODE_FAIL and whose callbacks do
 * nothing; reset clears only the inherited progress state and keeps sportsData.
 */
package hk.com.drasalin.ble.Job;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.database.SportsData;

public class GetDailySportsDataJob extends ArchonBLEJob {
    public SportsData sportsData;

    // MARK: public method


    @Override
    public int start() {
        return START_STATUS_CODE_FAIL;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e) {
    }


    @Override
    public void taskProgressUpdate(ArchonBLETask task, int percent) {
    }

    @Override
    public void reset() {
        super.reset();
    }
}
