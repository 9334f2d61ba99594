/*
 * Deprecated jog-data reader for the L38T bracelet that reuses ReadJogDataJob and only supplies
 * the jog-reading task.
 */
package hk.com.drasalin.ble.L38T;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ReadJogDataJob;

@Deprecated
public class L38TReadJogDataJob extends ReadJogDataJob {

    protected static final String TAG = "L38TReadJogDataJob";


    public L38TReadJogDataJob(@NonNull L38TBLEManager manager) {
        super(manager);
    }

    /**
     * Takes the task from the shared L38TBLETaskList instance.
     */
    @Override
    public ArchonBLETask getReadJogDataTask() {
        return L38TBLETaskList.getInstance().taskForGettingJogReading();
    }
}
