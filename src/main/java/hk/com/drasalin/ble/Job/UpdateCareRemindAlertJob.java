/*
 * Job that carries a list of CareRemind entries. Its start always returns START_STATUS_CODE_FAIL
 * and its callbacks do nothing; reset clears only the inherited progress state and keeps
 * careReminds.
 */
package hk.com.drasalin.ble.Job;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.database.CareRemind;

import java.util.ArrayList;

public class UpdateCareRemindAlertJob extends ArchonBLEJob {

    public ArrayList<CareRemind> careReminds;

    // MARK: public methods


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
