/*
 * Extends the AM03 manager for the AM04 band. It routes parsed AM04 replies to task completion,
 * owns the AM04-specific jobs, and turns downloaded sports-session records into saved sessions.
 * Each record arrives in its own didParseData call, is handed to an AsyncTask and is collected in
 * sessionMaps. The end-of-data call merges records whose gaps are under three minutes into
 * SportsSession rows and creates one HeartrateData point per record. initializeJobs must run
 * before hasProcessingJob or cancelDeviceSync, because both dereference the job fields.
 */
package hk.com.drasalin.ble.AM04;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.AM03.AM03BLEManager;
import hk.com.drasalin.ble.L38T.L38TBLEParser;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AM04BLEManager extends AM03BLEManager {
    private static final String TAG = "AM04BLEManager";

    private static AM04BLEManager instance;

    /**
     * Filled lazily by getTaskList and getParser. Being static, they are shared by every manager,
     * and they are separate objects from those returned by AM04BLETaskList.getInstance and
     * AM04BLEParser.getInstance.
     */
    private static AM04BLETaskList taskList;
    private static AM04BLEParser parser;

    // Jobs
    private AM04UpdateScreenBrightnessJob updateScreenBrightnessJob;
    private AM04UpdateScreenSleepTimerJob updateScreenSleepTimerJob;
    private AM04UpdateAutoHeartrateMeasurementJob updateAutoHeartrateMeasurementJob;
    private AM04UpdateSedentaryReminderJob updateSedentaryReminderJob;
    private AM04SetDayTimePairJob setDayTimePairJob;

    public static AM04BLEManager getInstance() {
        if (instance == null) {
            synchronized (AM04BLEManager.class) {
                if (instance == null) {
                    instance = new AM04BLEManager();
                }
            }
        }
        return instance;
    }

    /**
     * Holds each parsed sports-session record until the end-of-data call; only the background
     * tasks started by didParseData touch it.
     */
    private ArrayList<Map> sessionMaps = new ArrayList<>();
    /**
     * With endOfData false, appends a non-empty record. With endOfData true, completes the pending
     * task and then folds the collected records into sessions. Example: records 10:00–10:10,
     * 10:12–10:20 and 10:30–10:40 give two sessions, 10:00–10:20 (the 2-minute gap is merged) and
     * 10:30–10:40 (the 10-minute gap splits).
     */
    private void didFinishDownloadSportSession(final Map resultMap, boolean endOfData) {
        if (endOfData) {
            // The waiting task is completed with no result before merging, so completion does not
            // wait for the database writes below.
            this.didTaskCompleted(null, null);

            if (sessionMaps.size() <= 0)
                return;

            // Running totals for the session being built; they are reset whenever a gap closes
            // that session.
            Integer tempSteps = 0;
            Integer tempDistance = 0;
            Float tempCalorie = 0.0f;
            Integer tempTotalHR = 0;
            Integer tempMaxHR = 0;
            Integer tempPeakDuration = 0;
            Integer tempAnaerobicDuration = 0;
            Integer tempCardioDuration = 0;
            Integer tempFatBurnDuration = 0;
            Date curStartDate = null;
            Date lastEndDate = null;
            Date curEndDate = null;

            // Number of valid records in the current session, used as the divisor for its average
            // heart rate.
            int count = 0;
            for (Map map : sessionMaps) {
                // Invalid records are skipped entirely and neither split nor extend the current
                // session.
                if (!this.isSportsSessionValid(map))
                    continue;

                Integer steps = (Integer) map.get(L38TBLEParser.BLE_PARSER_STEPS_KEY);
                Integer distance = (Integer) map.get(AM04BLEParser.BLE_PARSER_DISTANCE_KEY);
                // The parser stores whole minutes, and multiplying back gives seconds, so a
                // 125-second record counts as 120 seconds in the zone totals.
                int duration = (int)map.get(AM04BLEParser.BLE_PARSER_DURATION_IN_MINUTES_KEY) * 60;
                Float calorie = (Float) map.get(L38TBLEParser.BLE_PARSER_CALORIE_KEY);
                Integer avgHR = (Integer) map.get(AM04BLEParser.BLE_PARSER_AVE_HEART_RATE_KEY);

                Date startDate = (Date) map.get(AM04BLEParser.BLE_PARSER_START_TIME_KEY);
                Date endDate = (Date) map.get(AM04BLEParser.BLE_PARSER_END_TIME_KEY);

                // allow 3 minutes tolerance
                if (lastEndDate != null && startDate.getTime() - lastEndDate.getTime() >= 3*60*1000) {
                    // Saves the running session with the mean of its per-record averages. count is
                    // at least 1 here, because lastEndDate is only set at the end of an iteration
                    // that has already counted a record.
                    SportsSession session = SportsSession.createNewSportModeSession(curStartDate, curEndDate, tempSteps, tempDistance, tempCalorie, tempTotalHR/count, tempMaxHR, tempFatBurnDuration, tempCardioDuration, tempAnaerobicDuration, tempPeakDuration);
                    session.save();

                    // reset session data and continue to calculate the next session
                    curStartDate = null;
                    tempSteps = 0;
                    tempDistance = 0;
                    tempCalorie = 0.0f;
                    tempTotalHR = 0;
                    tempMaxHR = 0;
                    tempPeakDuration = 0;
                    tempAnaerobicDuration = 0;
                    tempCardioDuration = 0;
                    tempFatBurnDuration = 0;

                    // lastEndDate and curEndDate are not cleared, because this same record
                    // overwrites both at the end of the iteration.
                    count = 0;
                }

                count++;

                tempSteps += steps;
                tempDistance += distance;
                tempCalorie += calorie;
                // The maximum is taken over per-record averages, since each record carries only an
                // average heart rate.
                tempMaxHR = Math.max(avgHR, tempMaxHR);
                tempTotalHR += avgHR;

                if (curStartDate == null)
                    curStartDate = startDate;

                // The record's whole duration goes to the single zone of its average heart rate; a
                // zone not listed below adds no time.
                Constant.HeartRateZone zone = Util.getZoneFromHeartrate(avgHR);
                switch (zone) {
                    case FatBurn: {
                        tempFatBurnDuration += duration;
                        break;
                    }
                    case Cardio: {
                        tempCardioDuration += duration;
                        break;
                    }
                    case Anaerobic: {
                        tempAnaerobicDuration += duration;
                        break;
                    }
                    case Peak: {
                        tempPeakDuration += duration;
                        break;
                    }
                    default:
                        break;
                }

                // One heart-rate point per valid record, stamped at the record's start time, is
                // created even when records merge into one session.
                HeartrateData.newHeartrateData(avgHR, startDate);
                curEndDate = endDate;
                lastEndDate = endDate;
            }

            Integer avgHR = 0;

            // count is zero only when every record was invalid; curStartDate is then null too, so
            // nothing is saved.
            if (count > 0)
                avgHR = tempTotalHR/count;
            if (curStartDate != null && curEndDate != null) {
                SportsSession session = SportsSession.createNewSportModeSession(curStartDate, curEndDate, tempSteps, tempDistance, tempCalorie, avgHR, tempMaxHR, tempFatBurnDuration, tempCardioDuration, tempAnaerobicDuration, tempPeakDuration);
                session.save();

                // Clearing happens only inside this branch, that is, when at least one valid
                // record produced a final session.
                sessionMaps.clear();
            }
        }
        else {
            // Empty maps are dropped before buffering.
            if (resultMap.size() <= 0)
                return;
            sessionMaps.add(resultMap);
        }
    }

    /**
     * Accepts a record when both timestamps fall in the current year Y or in Y-1 or Y+1, the end
     * is not before the start, and steps and calories each lie between 0 and 1,000,000 inclusive.
     * Any other record is logged and rejected.
     */
    private boolean isSportsSessionValid(Map map) {
        Date startDate = (Date) map.get(AM04BLEParser.BLE_PARSER_START_TIME_KEY);
        Date endDate = (Date) map.get(AM04BLEParser.BLE_PARSER_END_TIME_KEY);
        Integer steps = (Integer) map.get(L38TBLEParser.BLE_PARSER_STEPS_KEY);
        Float calorie = (Float) map.get(L38TBLEParser.BLE_PARSER_CALORIE_KEY);

        Calendar c1 = Calendar.getInstance();
        c1.setTime(startDate);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(endDate);
        Calendar c3 = Calendar.getInstance();
        c3.setTime(new Date());

        if (c1.get(Calendar.YEAR) <= (c3.get(Calendar.YEAR) + 1) && (c1.get(Calendar.YEAR) >= (c3.get(Calendar.YEAR) - 1)) &&
                c2.get(Calendar.YEAR) <= (c3.get(Calendar.YEAR) + 1) && (c2.get(Calendar.YEAR) >= (c3.get(Calendar.YEAR) - 1)) &&
                endDate.getTime() >= startDate.getTime() &&
                steps <= 1000000 && steps >= 0 &&
                calorie > 1000000 == false && calorie < 0 == false) {
            return true;
        }
        else
            Log.e(TAG, "invalid sports session: startDate: " + startDate + "endDate: " + endDate + " steps: " + steps + " calorie: " + calorie);

        return false;
    }

    @Override
    public void cancelDeviceSync() {
        // Resets the day-time pair job before the parent cancels its own work. setDayTimePairJob
        // must already exist, so initializeJobs has to have run.
        setDayTimePairJob.reset();
        super.cancelDeviceSync();
    }

    // Overridden Methods
    @Override
    public void didParseData(int identifier, @NonNull final Map<String, Object> resultMap, final boolean endOfData) {
        // Each branch handles one AM04 identifier; any other identifier falls through to the AM03
        // handling.
        if (identifier == AM04BLEProfile.DataIdentifierSportsSessionCount) {
            Integer count = (Integer) resultMap.get(AM04BLEParser.BLE_PARSER_SPORTS_SESSION_COUNT_KEY);
            this.didTaskCompleted(count, null);
        }
        else if (identifier == AM04BLEProfile.DataIdentifierSportsSession) {

            // Records are handled off the calling thread. execute() uses AsyncTask's serial
            // executor, so records are appended and the end marker is processed in arrival order.
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    didFinishDownloadSportSession(resultMap, endOfData);
                    return null;
                }
            }.execute();
        }
        else if (identifier == AM04BLEProfile.DataIdentifierDeleteSportsSession) {
            this.didTaskCompleted(true, null);
        }
        else if (identifier == AM04BLEProfile.DataIdentifierScreenBrightness) {
            // A set acknowledgement carries no brightness in the map, so in that case the task
            // completes with null.
            Integer brightness = (Integer) resultMap.get(AM04BLEParser.BLE_PARSER_SCREEN_BRIGHTNESS_KEY);
            this.didTaskCompleted(brightness, null);
        }
        else if (identifier == AM04BLEProfile.DataIdentifierScreenSleepTimer) {
            // As with brightness, a set acknowledgement completes the task with null.
            Integer timer = (Integer) resultMap.get(AM04BLEParser.BLE_PARSER_SCREEN_SLEEP_TIMER_KEY);
            this.didTaskCompleted(timer, null);
        }
        else if (identifier == AM04BLEProfile.DataIdentifierAutoHeartRateMeasurementPeriod) {
            // Completes with true for both a read and a set reply; the period values in the map
            // are not passed on.
            this.didTaskCompleted(true, null);
        }
        else {
            super.didParseData(identifier, resultMap, endOfData);
        }
    }

    @Override
    public int getDeviceType() {
        return 8;
    }

    public AM04SetDayTimePairJob getSetDayTimePairJob() {
        return setDayTimePairJob;
    }

    public AM04UpdateAutoHeartrateMeasurementJob getUpdateAutoHeartrateMeasurementJob() {
        return updateAutoHeartrateMeasurementJob;
    }

    public AM04UpdateScreenBrightnessJob getUpdateScreenBrightnessJob() {
        return updateScreenBrightnessJob;
    }

    public AM04UpdateScreenSleepTimerJob getUpdateScreenSleepTimerJob() {
        return updateScreenSleepTimerJob;
    }

    public AM04UpdateSedentaryReminderJob getUpdateSedentaryReminderJob() {
        return updateSedentaryReminderJob;
    }

    @Override
    public boolean hasProcessingJob() {
        // True if the parent reports a running job or any of the five AM04 jobs is processing.
        return super.hasProcessingJob() ||
                updateScreenSleepTimerJob.isProcessing ||
                updateScreenBrightnessJob.isProcessing ||
                updateAutoHeartrateMeasurementJob.isProcessing ||
                updateSedentaryReminderJob.isProcessing ||
                setDayTimePairJob.isProcessing;
    }

    @Override
    public void initializeJobs() {
        // super runs first so that the AM04 sync and pair jobs assigned below replace whatever the
        // parent assigned to those inherited fields.
        super.initializeJobs();

        this.updateScreenBrightnessJob = this.createUpdateScreenBrightnessJob();
        this.updateScreenSleepTimerJob = this.createUpdateScreenSleepTimerJob();
        this.updateAutoHeartrateMeasurementJob = this.createUpdateAutoHeartrateMeasurementJob();
        this.updateSedentaryReminderJob = this.createUpdateSedentaryReminderJob();

        this.syncBraceletJob = this.createSyncBraceletJob_3();
        this.pairDeviceJob = this.createPairDeviceJob_3();
        this.setDayTimePairJob = this.createSetDayTimePairJob();
    }

    // Convenience Methods
    public AM04UpdateScreenBrightnessJob createUpdateScreenBrightnessJob() {
        return new AM04UpdateScreenBrightnessJob(this);
    }

    public AM04UpdateScreenSleepTimerJob createUpdateScreenSleepTimerJob() {
        return new AM04UpdateScreenSleepTimerJob(this);
    }

    public AM04UpdateAutoHeartrateMeasurementJob createUpdateAutoHeartrateMeasurementJob() {
        return new AM04UpdateAutoHeartrateMeasurementJob(this);
    }

    public AM04UpdateSedentaryReminderJob createUpdateSedentaryReminderJob() {
        return new AM04UpdateSedentaryReminderJob(this);
    }

    public AM04PairDeviceJob createPairDeviceJob_3() {
        return new AM04PairDeviceJob(this);
    }

    public AM04SyncBraceletJob createSyncBraceletJob_3() {
        return new AM04SyncBraceletJob(this);
    }

    public AM04SetDayTimePairJob createSetDayTimePairJob() {
        return new AM04SetDayTimePairJob(this);
    }

    @Override
    public AM04BLEParser getParser() {
        // Creates the shared static parser on first use and returns the same object afterwards.
        if (parser == null) {
            parser = new AM04BLEParser();
        }
        return parser;
    }

    @Override
    public AM04BLETaskList getTaskList() {
        if (taskList == null) {
            taskList = new AM04BLETaskList();
        }
        return taskList;
    }
}
