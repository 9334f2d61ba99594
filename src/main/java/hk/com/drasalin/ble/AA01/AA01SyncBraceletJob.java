/*
 * Runs a full wristband sync as an ordered list of BLE tasks, pushing one task at a time to the
 * manager and moving on only when the completion callback reports the task that sits at the
 * cursor. initializeTasks builds the list, starting with a call to
 * AA01PairDeviceJob.initializePairDeviceTasks on this job, then battery, health-data downloads,
 * deletes and an optional resource check. start rebuilds that list and pushes the first task.
 * taskCompletedWithResult handles each result, may insert or append tasks, and after the last one
 * posts completion, stores preferences and runs summaries and awards on a background thread. The
 * list, the cursor, isProcessing, lastSyncStarted and the retry count are shared across these
 * calls.
 */
package hk.com.drasalin.ble.AA01;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.ArchonBLETask;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.SyncBraceletJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.helper.AwardHelper;
import hk.com.drasalin.helper.OTAHelper;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class AA01SyncBraceletJob extends SyncBraceletJob {

    private static final String TAG = "AA01SyncBraceletJob";

    protected int currentProgress = 0;
    /**
     * Set when the first task is pushed; start compares against it to decide whether a sync that
     * still reports isProcessing has gone stale.
     */
    protected Date lastSyncStarted = null;
    /**
     * Captured at start so that completion clears the settings-update preference only if it was
     * set when this sync began.
     */
    protected boolean hasNewSetting = false;
    /**
     * Counts consecutive re-downloads requested by continuous batch tasks; at 10 the next request
     * fails the job instead of queueing more.
     */
    private int continuousBatchTaskRetryCount = 0;

    private Handler delayHandler = new Handler();

    /**
     * The no-argument constructor below leaves manager as the superclass has it, and start returns
     * 0 while manager is null.
     */
    public AA01SyncBraceletJob(@NonNull AA01BLEManager manager) {
        this.manager = manager;
    }

    public AA01SyncBraceletJob() {
    }

    /**
     * Percentage of tasks done, truncated: with the cursor at 5 of 19 tasks, 5 * 100.0 / 19 =
     * 26.3, giving 26.
     */
    private int getCurrentProgress(){
        int progress = (int)(currentProcessingTaskIndex * 100.0 / tasks.size());
        return progress;
    }

    /**
     * Swaps the task at index for a freshly built date-time task, so the time sent is taken just
     * before the push rather than when the list was built. Tasks with any other identifier are
     * left as they are.
     */
    private void recreateDateTimeTaskTaskIfRequired(final int index){
        ArchonBLETask task = tasks.get(index);
        // identifier 1: set current date time
        if (task.getIdentifier() == 1){
            AA01BLETaskList taskList = ((AA01BLEManager)manager).getTaskList();
            ArchonBLETask newTask = taskList.taskForSettingDateTime(new Date());
            newTask.job = this;
            tasks.set(index, newTask);
        }
    }

    /**
     * Inserts a new download of the same kind at index, shifting the remaining tasks down by one.
     * The caller passes the cursor after it has advanced, so the inserted task runs next. For
     * example, an 82 task at index 3 that asks for more data puts a fresh 82 task at index 4, and
     * the old task 4 moves to 5. Identifiers outside the switch add nothing.
     */
    private void recreateGetDataTask(ArchonBLETask originalTask, int index){
        AA01BLETaskList taskList = AA01BLETaskList.getInstance();
        ArchonBLETask newTask = null;
        switch (originalTask.getIdentifier()){
            case 82:
                newTask = taskList.taskForDownloadingAdditionalSportsData();
                break;
            case 83:
                newTask = taskList.taskForDownloadingAdditionalSleepData();
                break;
            case 84:
                newTask = taskList.taskForDownloadingAdditionalHeartrateData();
                break;
            case 85:
                newTask = taskList.taskForDownloadingAdditionalSingleHeartrateData();
                break;
            case 86:
                newTask = taskList.taskForDownloadingAdditionalHrvData();
                break;
            case 91:
                newTask = taskList.taskForDownloadingAdditionalAutoHrvData();
                break;
            case 96:
                newTask = taskList.taskForDownloadingAdditionalSpo2Data();
                break;
            case 92:
                newTask = taskList.taskForDownloadingAdditionalSportsSession();
                break;
            default:
                break;
        }
        if (newTask != null) {
            newTask.job = this;
            tasks.add(index, newTask);
        }
    }

    /**
     * Rebuilds the task list from scratch on each call. Downloads are queued before deletes, and
     * an error stops the job, so a delete runs only after every download in the list has
     * completed.
     */
    public void initializeTasks() {
        tasks = new ArrayList<>();

        AA01PairDeviceJob.initializePairDeviceTasks(this, manager, true);

        // add common tasks to tasks
        ArchonBLETask task = AA01BLETaskList.getInstance().taskForGettingElectricityPowerLevel();
        task.job = this;

        ArchonBLETask task1 = AA01BLETaskList.getInstance().taskForGettingDailySportsData();
        task1.job = this;
        ArchonBLETask task2 = AA01BLETaskList.getInstance().taskForDownloadingSportsData();
        task2.job = this;
        ArchonBLETask task3 = AA01BLETaskList.getInstance().taskForDownloadSleepData();
        task3.job = this;
        ArchonBLETask task4 = AA01BLETaskList.getInstance().taskForDownloadHeartrateData();
        task4.job = this;
        ArchonBLETask task5 = AA01BLETaskList.getInstance().taskForDownloadSingleHeartrateData();
        task5.job = this;
        ArchonBLETask task6 = AA01BLETaskList.getInstance().taskForDownloadHrvData();
        task6.job = this;
        ArchonBLETask task7 = AA01BLETaskList.getInstance().taskForDownloadAutoHrvData();
        task7.job = this;
        ArchonBLETask task8 = AA01BLETaskList.getInstance().taskForDownloadSpo2Data();
        task8.job = this;
        ArchonBLETask task9 = AA01BLETaskList.getInstance().taskForDownloadingSportsSession();
        task9.job = this;

        tasks.add(task);
        tasks.add(task1);
        tasks.add(task2);
        tasks.add(task3);
        tasks.add(task4);
        tasks.add(task5);
        tasks.add(task6);
        tasks.add(task7);
        tasks.add(task8);
        tasks.add(task9);

        // delete the health data
        ArchonBLETask task10 = AA01BLETaskList.getInstance().taskForDeletingSportsData();
        task10.job = this;
        ArchonBLETask task11 = AA01BLETaskList.getInstance().taskForDeletingSleepData();
        task11.job = this;
        ArchonBLETask task12 = AA01BLETaskList.getInstance().taskForDeletingHeartrateData();
        task12.job = this;
        ArchonBLETask task13 = AA01BLETaskList.getInstance().taskForDeletingSingleHeartrateData();
        task13.job = this;
        ArchonBLETask task14 = AA01BLETaskList.getInstance().taskForDeletingHrvData();
        task14.job = this;
        ArchonBLETask task15 = AA01BLETaskList.getInstance().taskForDeletingAutoHrvData();
        task15.job = this;
        ArchonBLETask task16 = AA01BLETaskList.getInstance().taskForDeletingSpo2Data();
        task16.job = this;
        ArchonBLETask task17 = AA01BLETaskList.getInstance().taskForDeletingSportsSession();
        task17.job = this;

        tasks.add(task10);
        tasks.add(task11);
        tasks.add(task12);
        tasks.add(task13);
        tasks.add(task14);
        tasks.add(task15);
        tasks.add(task16);
        tasks.add(task17);

        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        // AA010 devices skip the resource check
        if (!device.name.startsWith("AA010") && device.resourceUpgradeFlag == 0) {
            ArchonApplication app = ArchonApplication.getInstance();
            ArchonBLETask task18 = AA01BLETaskList.getInstance().taskForResourceCheck(OTAHelper.getResourceUpgradeBinFile(app), OTAHelper.getUpgradeMD5Bytes(app));
            task18.job = this;
            tasks.add(task18);
        }
    }

    @Override
    public void reset(){
        super.reset();
        continuousBatchTaskRetryCount = 0;
    }

    /**
     * Returns 2 while a sync started less than two minutes ago is still running. An older running
     * sync is treated as stale, reset and started again. Returns 1 whenever manager is set, even
     * if no task was pushed, and returns 0 when manager is null.
     */
    @Override
    public int start() {
        super.start();

        if (isProcessing) {
            Date now = new Date();
            // 2 * 60 * 1000 = 120000 ms. For a sync started 90 s ago, 90000 ≤ 120000, so start
            // returns 2.
            if (now.getTime() - lastSyncStarted.getTime() <= 2 * 60 * 1000) {
                return 2;
            } else {
                Log.w(TAG, "isProcessing but lastSyncStarted is over 2 minutes");
                reset();
            }
        }

        if (manager != null) {
            // Read before the tasks are built, so the value matches the settings this sync sends.
            hasNewSetting = SharePreferenceManager.getShouldUpdateBraceletSettings();
            currentProcessingTaskIndex = 0;

            initializeTasks();
            if (tasks != null && tasks.size() > currentProcessingTaskIndex){
                isProcessing = true;
                progress = 0;
                currentProgress = 0;

                // recreate a date-time task so it carries the current time
                recreateDateTimeTaskTaskIfRequired(currentProcessingTaskIndex);
                ArchonBLETask task = tasks.get(currentProcessingTaskIndex);
                new StringBuilder().append("will push task <").append(Util.bytesToHex(task.data)).append(">");
                manager.pushTask(task);

                // Stamped only after the first push, which is why the stale check above runs only
                // when isProcessing is true.
                lastSyncStarted = new Date();
            }
            return 1;
        } else return 0;

    }

    /**
     * Only a callback for the task at the cursor is acted on. Any other task is logged and
     * ignored, and the cursor stays where it is. On an exception the job ends with status 2 and
     * the cursor does not move. Otherwise the result is applied, the cursor advances, and the job
     * either finishes with status 1 or pushes the next task.
     */
    @Override
    public void taskCompletedWithResult(ArchonBLETask task, Object result, final Exception e) {
        super.taskCompletedWithResult(task, result, e);

        final ArchonBLETask currentProgressTask = tasks.get(currentProcessingTaskIndex);
        if (currentProgressTask.equals(task)){
            if (e != null){
                Log.e(TAG, "exception : " + e.getMessage());
                lastStatusCode = 2;
                isProcessing = false;
                Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, e));
                syncCompleted(2);
            } else {
                // identifier 19: battery level
                if (task.getIdentifier() == 19 && result instanceof Integer) {
                    batteryLevel = (int)result;
                    SharePreferenceManager.updateBraceletBatteryLevel((int)result);
                // identifier 65: current date time of the wristband
                } else if (task.getIdentifier() == 65 && result instanceof Map) {
                    Object dateObject = ((Map)result).get(AA01BLEParser.BLE_PARSER_DATE_KEY);
                    if (dateObject != null) {
                        Date watchDate = (Date) dateObject;
                        new StringBuilder().append("got wristband datetime: ").append(watchDate);
                        new StringBuilder().append("current datetime: ").append(System.currentTimeMillis()).append(", wristband time: ").append(watchDate.getTime()).append(", diff: ").append(System.currentTimeMillis() - watchDate.getTime());
                        // Drift over 20 s appends a date-time set task to the end of the list, so
                        // it runs after every task already queued. For example, a watch 25 s
                        // behind gives 25000 > 20000, and the task is appended.
                        if ((Math.abs(watchDate.getTime() - System.currentTimeMillis()) > 20 * 1000)) {
                            AA01BLETaskList taskList = ((AA01BLEManager) manager).getTaskList();
                            ArchonBLETask newTask = taskList.taskForSettingDateTime(new Date());
                            newTask.job = this;
                            tasks.add(newTask);
                        }
                    }
                // identifier -112: resource request
                } else if (task.getIdentifier() == -112){
                    new StringBuilder().append("DataIdentifier_ResourceRequest result: ").append(result);
                    if (result instanceof Map){
                        Map<String, Byte> map = (Map<String, Byte>)result;
                        Byte commandType = map.get(AA01BLEParser.BLE_PARSER_RESOURCE_COMMAND_TYPE);
                        Byte status = map.get(AA01BLEParser.BLE_PARSER_RESOURCE_RESPONSE_STATUS);
                        new StringBuilder().append("DataIdentifier_ResourceRequest").append(" commandType: ").append(commandType).append(" status: ").append(status);
                        // Statuses 0 and 1 store the flag and the job carries on. Status 2 reports
                        // a failed resource update, stores the flag and the job carries on too.
                        if (commandType == 1){
                            ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
                            if (status == 0){
                                // device ready for resource update
                                device.resourceUpgradeFlag = 1;
                                device.save();
                            } else if (status == 1){
                                // device has nothing to update, mark as updated
                                device.resourceUpgradeFlag = 2;
                                device.save();
                            } else if (status == 2){
                                // device needs firmware update first
                                Log.w(TAG, "Resource doesn't match with firmware, need to update firmware first");
                                Util.getEventBus().post(new AA01ResourceUpdateJob.ResourceUpdateResultEvent(false));
                                device.resourceUpgradeFlag = 2;
                                device.save();
                            }
                        }
                    }
                }

                // The cursor advances before progress is computed and before the completion check,
                // so from here on it names the next task to push.
                currentProcessingTaskIndex++;
                progress = getCurrentProgress();
                new StringBuilder().append("taskCompletedWithResult: progress  ").append(currentProcessingTaskIndex).append("/").append(tasks.size());

                // Completion is judged against the current size, which includes any tasks inserted
                // or appended during the run.
                if (currentProcessingTaskIndex >= tasks.size()) { // job completed
                    lastStatusCode = 1;
                    isProcessing = false;
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this));
                    syncCompleted(1);

                    // timezone
                    SharePreferenceManager.setBraceletTimeZoneOffset(Util.getTimezoneOffset());

                    SharePreferenceManager.setNeedInitDuringWristbandSync(false);
                    // The flag is cleared only if it was set when start ran, even if it was set
                    // again while the sync was running.
                    if (hasNewSetting) {
                        SharePreferenceManager.setShouldUpdateBraceletSettings(false);
                    }

                    // The summary calculations run off the calling thread. Award updates and the
                    // server sync happen only for a user whose domain is 1.
                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        public Void doInBackground(Void... voids) {
                            DataManager manager = DataManager.getDataManager();
                            manager.calculateHeartrateSummary();
                            manager.calculateHrvSummary();
                            manager.calculateSpo2Summary();

                            PersonalInfo info = PersonalInfo.getPersonInfo();
                            if (info != null && info.user.domain == 1){
                                boolean school = AwardHelper.updateSchoolAward(info);
                                boolean schoolSpecial = AwardHelper.updateSchoolAwardSpecial(info);
                                if (AwardHelper.shouldShowAward(school, schoolSpecial)) {
                                    SharePreferenceManager.setShouldShowAwardActivity(true);
                                    Util.getEventBus().post(new CommonEvents.SchoolStarsChangedEvent(school, schoolSpecial));
                                }

                                NetworkManager.getInstance().startSyncServer();
                            }

                            return null;
                        }
                    }.execute();
                } else { // some task remain to be executed

                    // a continuous batch task reports whether more data should be fetched
                    if (result instanceof Boolean && ((AA01BLEManager) manager).isContinuousBatchDataTask(task.getIdentifier())) {
                        Boolean isContinuousTask = (Boolean) result;
                        if (isContinuousTask && continuousBatchTaskRetryCount < 10) {
                            new StringBuilder().append("continuousTaskRetryCount: ").append(continuousBatchTaskRetryCount);
                            continuousBatchTaskRetryCount += 1;
                            recreateGetDataTask(task, currentProcessingTaskIndex);
                        } else if (isContinuousTask) {
                            lastStatusCode = 2;
                            isProcessing = false;
                            manager.cancelDeviceSync();
                            Util.getEventBus().post(new BLERequestResultEvents.BLEJobCompletedEvent(this, new BraceletBLEManager.BLECommunicationException("timeout for communication task.")));
                            syncCompleted(2);
                            return;
                        } else {
                            continuousBatchTaskRetryCount = 0;
                        }
                    } else {
                        continuousBatchTaskRetryCount = 0;
                    }

                    // Runs after any insertion above, so a date-time task that has moved to the
                    // cursor still gets the current time.
                    recreateDateTimeTaskTaskIfRequired(currentProcessingTaskIndex);
                    ArchonBLETask next = tasks.get(currentProcessingTaskIndex);
                    new StringBuilder().append("taskCompletedWithResult will push task <").append(Util.bytesToHex(next.data)).append(">");
                    manager.pushTask(next);
                    // A progress event is posted only after the next task has been pushed.
                    Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
                }
            }
        } else {
            Log.e(TAG, "taskCompletedWithResult: mismatch task. currentProgressTask " + currentProgressTask.getIdentifier() + " currentProcessingTaskIndex " + currentProcessingTaskIndex + " | received task " + task.getIdentifier());
        }
    }

    @Override
    public void taskProgressUpdate(ArchonBLETask task, int progress) {
        this.progress = getCurrentProgress();
        Util.getEventBus().post(new BLERequestResultEvents.BLEJobProgressEvent(this));
    }
}
