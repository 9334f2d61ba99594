/*
 * Job that carries a PuppetPersonalInfo value. Its start always returns START_STATUS_CODE_FAIL and
 * its task callbacks do nothing; reset clears the progress state and sets personalInfo to null.
 */
package hk.com.drasalin.ble.Job;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.database.PersonalInfo;

public class UpdatePersonalInfoJob extends ArchonBLEJob {

    public PersonalInfo.PuppetPersonalInfo personalInfo;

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


    // MARK: override method

    @Override
    public void reset() {
        super.reset();
        personalInfo = null;
    }
}
