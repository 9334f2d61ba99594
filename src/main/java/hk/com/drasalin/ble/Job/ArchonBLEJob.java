package hk.com.drasalin.ble.Job;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;

import java.util.ArrayList;

/**
 * A BLE Job contains a list of BLE tasks, which will send to the device after each other executes successfully
 *
 * This class will be a base class all the other jobs should extend
 */
public abstract class ArchonBLEJob {
    /**
     * Values for lastStatusCode. NEVER_STARTED is 0, the int default, so a fresh job reads as
     * never started.
     */
    public static final int STATUS_CODE_NEVER_STARTED = 0;
    public static final int STATUS_CODE_SUCCESS = 1;
    public static final int STATUS_CODE_FAIL = 2;

    public static final int START_STATUS_CODE_FAIL = 0; // error occured
    public static final int START_STATUS_CODE_SUCCESS = 1; // start new process
    public static final int START_STATUS_CODE_ALREADY_STARTED = 2; // please ignore this results, if the job is already processing

    public int progress; // in %
    public String progressText; // some text that details the current progress
    public BraceletBLEManager manager;
    public ArrayList<ArchonBLETask> tasks;
    /**
     * Index into tasks of the task awaiting completion. It equals tasks.size() once every task has
     * finished.
     */
    public int currentProcessingTaskIndex;

    public int lastStatusCode;
    public boolean isProcessing;

    public abstract int start(); // please check return to see if it starts successfully
    public abstract void taskCompletedWithResult(ArchonBLETask task, Object result, Exception e);
    public abstract void taskProgressUpdate(ArchonBLETask task, int percent);

    /**
     * Only the processing flag, progress and index return to their start values. lastStatusCode,
     * tasks and manager are kept.
     */
    public void reset() {
        isProcessing = false;
        progress = 0;
        currentProcessingTaskIndex = 0;
    }
}
