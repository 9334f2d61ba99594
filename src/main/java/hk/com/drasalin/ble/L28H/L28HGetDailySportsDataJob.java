/*
 * Fetches the daily sports summary from the L28H device as a job with one task. start builds the
 * daily-sports task and pushes it to the manager, which reports the outcome through
 * taskCompletedWithResult. When the last task succeeds, its result is cast to SportsData and
 * stored in sportsData before the completion event goes out on the event bus. On error the job
 * ends and posts the error instead.
 */
package hk.com.drasalin.ble.L28H;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.Job.GetDailySportsDataJob;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class L28HGetDailySportsDataJob extends GetDailySportsDataJob {
    private static final String TAG = "L28HGetDailySportsDataJob";

    public L28HGetDailySportsDataJob(@NonNull L28HBLEManager manager) {
        this.manager = manager;
    }

    /**
     * Gives the whole percent of tasks done. With one task it goes from 0 to 100*1/1 = 100 on
     * success.
     */
    private int getCurrentProgress() {
        int progress = (int)(100.0 * ((double)currentProcessingTaskIndex)/((double)tasks.size()));
        return progress;
    }

    private void initializeTasks() {

        ArchonBLETask getDailySportsDatatask = L28HBLETaskList.getInstance().taskForGettingDailySportsData();
        getDailySportsDatatask.job = this;
        tasks = new ArrayList<ArchonBLETask>();
                tasks.add(getDailySportsDatatask);
     }

    @Override
    public void reset() {
        super.reset();
    }


    /**
     * start returns 2 while a run is in progress, 1 when a manager exists and the run has been
     * started, and 0 without a manager.
     */
    @Override
    public int start() {
        super.start();

        if(isProcessing) {
            return 2;
        }

        if(manager != null) {
            currentProcessingTaskIndex = 0;
            initializeTasks();
            if(tasks != null) {
                if(tasks.size() > currentProcessingTaskIndex) {
                    isProcessing = true;
                    progress = 0;
                    ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                    manager.pushTask(task);
                }
            }
            return 1;
        }
        return 0;
    }

    /**
     * Partial progress from the manager is not forwarded. Progress only moves when a whole task
     * completes.
     */
    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        return;
    }

    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object object, Exception error) {
        super.taskCompletedWithResult(task,object,error);
        ArchonBLETask currentTask = tasks.get(currentProcessingTaskIndex);
        // Only the completion of the task at the current index is acted on, and any other
        // completion is ignored.
        if(currentTask.equals(task)) {
            if(error != null) {
                // On error sportsData keeps its earlier value. Listeners tell failure from success
                // by lastStatusCode 2 and the error carried in the event.
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, error));
             } else {
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                if(currentProcessingTaskIndex >= tasks.size()) {
                    lastStatusCode = 1;
                  // create DailySportsData
                    sportsData = (SportsData)object;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                } else {
                    ArchonBLETask nextTask = tasks.get(currentProcessingTaskIndex);
                    manager.pushTask(nextTask);
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        }
    }
}
