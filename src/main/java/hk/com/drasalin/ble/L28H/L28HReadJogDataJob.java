/*
 * Deprecated L28H variant of the jog-reading job. The base ReadJogDataJob does the work and only
 * asks this class for its task, which is built from the L28H task list.
 */
package hk.com.drasalin.ble.L28H;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.ReadJogDataJob;

@Deprecated
public class L28HReadJogDataJob extends ReadJogDataJob {
    protected static final String TAG = "L28HReadJogDataJob";

    public L28HReadJogDataJob(@NonNull L28HBLEManager manager) {
        super(manager);
    }

    @Override
    public ArchonBLETask getReadJogDataTask() {
       return L28HBLETaskList.getInstance().taskForGettingJogReading();
    }
}
