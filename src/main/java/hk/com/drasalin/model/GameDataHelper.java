/*
 * Runs a ten-level activity game on top of stored sports records. It builds each level's target
 * from the user's category and from string resources. It replays the records taken since the last
 * check against the current level's single condition, then writes the level, the progress and the
 * completion dates back to GameData and GameCompletedLevel. Within one replay the checks share
 * cursor state on the singleton: the running sums, a midnight anchor for the day being summed, a
 * day streak and a pending first record of a new day. startNewGame must set the starting and
 * last-checking times before updateLevelProgress does anything. Every result is announced on the
 * shared event bus. Helpers at the end build synthetic records one after another from a debug date
 * cursor.
 */
package hk.com.drasalin.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.GameCompletedLevel;
import hk.com.drasalin.database.GameData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * A process-wide singleton reached through sharedInstance; its scratch fields are reused from one
 * record to the next during an update pass.
 */
public class GameDataHelper {
    /**
     * Ten levels, where level n sits at index n - 1; generateAchievements replaces the list while
     * holding achievementLock.
     */
    public ArrayList<Achievement> achievements;
    /**
     * Keys of the map returned by getCurrentProgress, holding the target, the current amount and
     * the unit code.
     */
    public static final String PROGRESS_KEY_TOTAL = "ProgressKeyTotal";
    public static final String PROGRESS_KEY_CURRENT = "ProgressKeyCurrent";
    public static final String PROGRESS_KEY_UNIT = "ProgressKeyUnit";
    private static GameDataHelper instance;
    private static final String TAG = "GameDataHelper";
    /**
     * Number of days in a row whose summed value met a streak condition; a streak level finishes
     * when this reaches the condition's finished period.
     */
    private int consecutiveDay;
    /**
     * Running total for total-type conditions; it is zeroed when the records move to a new day and
     * after a level is finished, so those targets count one day at a time.
     */
    private double sum;
    /**
     * Amount summed over the current day for streak-type conditions; compareValue zeroes it after
     * each judgement.
     */
    private double sumOfTheDate;
    /**
     * Cursor for the synthetic-record helpers; it starts from the last checking date and moves
     * forward with each generated record.
     */
    private Date lastDebugInfoDate;

    /**
     * Results of dataWithinOneDay: the record falls on the anchored day, falls on a later day, or
     * is not after the anchor.
     */
    private final int WITHIN = 1;
    private final int EXCEED = 0;
    private final int ERROR = -1;
    /**
     * Set when updateTheDateToNextDay has already moved the anchor past a met day, which makes
     * dataExceedTwoDays treat a gap of one day as a broken streak.
     */
    private boolean newDay = false;
    /**
     * Guards the achievements list, both while it is rebuilt and while one record is checked
     * against it.
     */
    private Object achievementLock = new Object();

    /**
     * Time of the last update pass that was not skipped; used to drop calls that come within five
     * seconds of it.
     */
    Date lastUpdateLevelProgress = null;
    /**
     * Midnight of the day being summed, or null when no day is anchored; dataWithinOneDay anchors
     * it again on the next record.
     */
    private Date theDateToCumulate = null;
    /**
     * The record that opened a new day during an EXCEED result; the next streak check uses its
     * value as the first amount of that day.
     */
    private SportsData firstInfoOfTheDate = null;
    private Context context;

    /**
     * Returns a value from min to max inclusive, for example rand(3, 5) is nextInt(3) + 3, one of
     * 3, 4 or 5; a new Random is made on each call.
     */
    private static int rand(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max + 1 - min)) + min;
        return randomNum;
    }

    /**
     * Maps unit codes to localized unit strings: 0 steps, 1 meters, 2 calories, 3 percent, 4 days;
     * any other code gives null.
     */
    public static String getUnitByType(Context context, int type) {
        switch (type) {
            case 0:
                return context.getResources().getString(R.string.step_unit);
            case 1:
                return context.getResources().getString(R.string.meter_unit);
            case 2:
                return context.getResources().getString(R.string.calorie_unit);
            case 3:
                return context.getResources().getString(R.string.percent_unit);
            case 4:
                return context.getResources().getString(R.string.day_unit);
        }
        return null;
    }

    /**
     * Builds the level list once, from the user category at the time of the call; a later change
     * of category needs generateAchievements to be called again.
     */
    private GameDataHelper(Context c) {
        this.context = c;
        generateAchievements();
    }

    /**
     * Created lazily on first use with the application context; the method is synchronized so two
     * threads cannot create two instances.
     */
    public static synchronized GameDataHelper sharedInstance() {
        if (instance == null) {
            instance = new GameDataHelper(ArchonApplication.getInstance());
        }
        return instance;
    }

    /**
     * Gives one single-condition list per level, ten in all. The first argument cycles through 0,
     * 1, 2, ... and the threshold rises each time that code comes round. Category 1 gets lower
     * second arguments at levels 3, 5, 6, 8 and 9, for example 130 against 220 at level 3.
     */
    private ArrayList<ArrayList<Condition>> getAchievementsCondition() {
        // A missing category counts as 0, which takes the else branch.
        int type = User.getUser().category == null ? 0 : User.getUser().category;
        if (type == 1) {
            ArrayList<Condition> achievement1 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 8000, true)));
            ArrayList<Condition> achievement2 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 4500, true)));
            ArrayList<Condition> achievement3 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 130, true)));
            ArrayList<Condition> achievement4 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 9000, true)));
            ArrayList<Condition> achievement5 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 5000, true)));
            ArrayList<Condition> achievement6 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 180, true)));
            ArrayList<Condition> achievement7 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 10000, true)));
            ArrayList<Condition> achievement8 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 6000, true)));
            ArrayList<Condition> achievement9 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 220, true)));
            ArrayList<Condition> achievement10 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 11000, true)));

            return new ArrayList<ArrayList<Condition>>(Arrays.asList(
                    achievement1,
                    achievement2,
                    achievement3,
                    achievement4,
                    achievement5,
                    achievement6,
                    achievement7,
                    achievement8,
                    achievement9,
                    achievement10
            ));
        } else {
            ArrayList<Condition> achievement1 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 8000, true)));
            ArrayList<Condition> achievement2 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 4500, true)));
            ArrayList<Condition> achievement3 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 220, true)));
            ArrayList<Condition> achievement4 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 9000, true)));
            ArrayList<Condition> achievement5 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 5500, true)));
            ArrayList<Condition> achievement6 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 270, true)));
            ArrayList<Condition> achievement7 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 10000, true)));
            ArrayList<Condition> achievement8 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 6500, true)));
            ArrayList<Condition> achievement9 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 320, true)));
            ArrayList<Condition> achievement10 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 11000, true)));

            return new ArrayList<ArrayList<Condition>>(Arrays.asList(
                    achievement1,
                    achievement2,
                    achievement3,
                    achievement4,
                    achievement5,
                    achievement6,
                    achievement7,
                    achievement8,
                    achievement9,
                    achievement10
            ));
        }

    }

    /**
     * Returns one description per level; generateAchievements reads index level - 1, so each array
     * needs at least ten entries.
     */
    private String[] getAchievementsDescription() {
        int type = User.getUser().category == null ? 0 : User.getUser().category;

        if (type == 1) {
            return context.getResources().getStringArray(R.array.moves_description_primary);
        } else {
            return context.getResources().getStringArray(R.array.moves_description_secondary);
        }
    }

    /**
     * Names come in pairs per level (indexes 2i and 2i + 1), so the array needs at least twenty
     * entries.
     */
    private String[] getAchievementsName() {
        return context.getResources().getStringArray(R.array.moves_name);
    }

    /**
     * Feeds one record into the current level's condition and reports whether that record finishes
     * the level. Total conditions add the record into sum and compare at once. Streak conditions
     * sum each day and only judge a day when a later day's record or the last record arrives.
     * isLastData marks the final record of the pass, after which the day cursor is cleared.
     */
    private boolean checkIfConditionIsFulfilled(Condition condition, SportsData data, boolean isLastData) {

        int type = condition.getType();
        int value = condition.getValue();
        int finishedPeriod = condition.getFinishedPeriod();
        boolean isTotal = condition.isTotal();
        boolean isFinished = false;

        if (isTotal) {

            // A record from a later day starts the daily total again from zero and moves the
            // anchor to that record's midnight.
            if (dataWithinOneDay(data) == EXCEED) {
                sum = 0;
                updateTheDateToCumulate(data);
            }

            isFinished = checkCumulativeConditionProgress(type, value, data);

            Date today = new Date();

            // After the last record the anchor, the streak and the pending first record are
            // cleared, so the next pass starts without a day in progress.
            if (isLastData) {
                resetConsecutiveInfo();
            }

            if (!isFinished && isLastData) {

                // Compares only the day of month of the last record with today's; if they differ,
                // the stored progress is written as 0 of the target.
                if (data.deviceCreatedAt.getDate() != today.getDate()) {
                    setCurrentProgressMap(value, 0, type);
                }
            }
        } else {

            // A record that opened a new day on the previous call becomes the first amount of that
            // day, and the anchor moves to its midnight.
            if (firstInfoOfTheDate != null) {
                sumOfTheDate = getValueByType(type, firstInfoOfTheDate);

                updateTheDateToCumulate(firstInfoOfTheDate);

                firstInfoOfTheDate = null;
            }

            int calendarRes = dataWithinOneDay(data);

            // Records on the anchored day only add up; the day is judged when the last record
            // arrives, so today's partial day still shows in the stored progress.
            if (calendarRes == WITHIN) {
                sumOfTheDate += getValueByType(type, data);

                Log.e(TAG, "checkIfConditionIsFulfilled sumOfTheDate: " + sumOfTheDate);

                // Judging before the day is over would zero sumOfTheDate through compareValue and
                // lose the amount gathered so far.
                if (!isLastData)
                    return false;

                isFinished = checkConsecutiveConditionProgress(type, value, finishedPeriod, (int) sumOfTheDate, isLastData, calendarRes);

                resetConsecutiveInfo();
            } else if (calendarRes == EXCEED) {

                // A record on a later day closes the anchored day: its sum is judged, and the new
                // record's own value is added on the next call through firstInfoOfTheDate.
                isFinished = checkConsecutiveConditionProgress(type, value, finishedPeriod, (int) sumOfTheDate, isLastData, calendarRes);

                Log.e(TAG, "checkIfConditionIsFulfilled consecutiveDay: " + consecutiveDay);

                // Example: the anchor is the 3rd and that day met the target, so compareValue
                // moved the anchor to the 4th. A record on the 5th then gives a gap of 1 with
                // newDay set, and the streak is cleared because the 4th had no records.
                if (dataExceedTwoDays(data)) {
                    consecutiveDay = 0;
                }
                // The anchor always ends on the new record's own midnight, whatever compareValue
                // advanced it to.
                updateTheDateToCumulate(data);

                if (isLastData) {
                    resetConsecutiveInfo();
                }
            }
        }

        return isFinished;
    }

    /**
     * Adds the record's value to the running daily total and stores the progress, capped at the
     * target. Example: sum 7500 plus a record of 600 against 8000 gives 8100, so the level is
     * finished, the stored progress is 8000 and sum goes back to 0.
     */
    private boolean checkCumulativeConditionProgress(int type, int value, SportsData sportsData) {
        boolean isFinished = false;
        int progress;

        // sum is written back before the comparison, so a record that does not finish the level
        // still adds to the next check.
        double targetSum =  sum + getValueByType(type, sportsData);
        sum = targetSum;

        if (targetSum >= value) {
            isFinished = true;
            progress = value;
            sum = 0;

            setCurrentProgressMap(value, progress, type);
            // Preloads the next level's target with zero progress; the stored level has not been
            // raised yet, so current level + 1 is the next one.
            setNextLevelProgress();
        } else {
            // Below the target the stored progress is the whole-number part of the total, for
            // example 7999.6 is stored as 7999.
            progress = (int) Math.floor(targetSum);
            setCurrentProgressMap(value, progress, type);
        }

        return isFinished;
    }

    /**
     * Updates the streak from the day's sum, then stores the streak as progress in days (unit code
     * 4). A level finishes only when a later day's record arrives (EXCEED) and the streak has
     * reached the period. Example: period 3 and streak 3 give progress 3 of 3, finished; streak 2
     * gives 2 of 3.
     */
    private boolean checkConsecutiveConditionProgress(int type, int value, int finishedPeriod, int intSumOfTheDate, boolean isLastData, int calendarRes) {
        boolean isFinished = false;

        compareValue(value, intSumOfTheDate, isLastData);

        int progress;

        // unit type 4 is days
        if (consecutiveDay >= finishedPeriod && calendarRes == EXCEED) {
            // The streak is spent on this level, so the next level counts its days from zero.
            consecutiveDay = 0;
            progress = finishedPeriod;
            isFinished = true;

            setCurrentProgressMap(finishedPeriod, progress, 4);
            setNextLevelProgress();
        } else {
            progress = consecutiveDay;
            setCurrentProgressMap(finishedPeriod, progress, 4);
        }

        return isFinished;
    }

    /**
     * Returns WITHIN on the first record, which it also anchors. It returns WITHIN when a later
     * record has the same day of month as the anchor, and EXCEED when it has a different one,
     * keeping that record in firstInfoOfTheDate. A record not after the anchor gives ERROR, and
     * neither caller branch acts on that.
     */
    private int dataWithinOneDay(SportsData sportsData) {
        Date lastData = sportsData.deviceCreatedAt;

        String.format("dataWithinOneDay: %d", theDateToCumulate == null ? -1 : theDateToCumulate.getDate());

        if (theDateToCumulate == null) {
            this.sumOfTheDate = 0;
            updateTheDateToCumulate(sportsData);
            newDay = false;
            return WITHIN;
        }

        // The anchor is a midnight, so a record stamped exactly at that midnight counts as not
        // after it and gives ERROR.
        if (lastData.after(theDateToCumulate)) {
            String.format("dataWithinOneDay: %s %s", theDateToCumulate.getDate(), lastData.getDate());

            if (theDateToCumulate.getDate() == lastData.getDate()) {
                newDay = false;
                return WITHIN;
            } else {
                firstInfoOfTheDate = sportsData;
                return EXCEED;
            }
        }
        return ERROR;
    }

    /**
     * Measures the gap as the difference in day of month between the record and the anchor.
     * Without an advanced anchor, a gap of 2 means a whole day had no records. With newDay set the
     * anchor already sits on the day after the met one, so a gap of 1 is enough.
     */
    private boolean dataExceedTwoDays(SportsData sportsData) {
        Date lastData = sportsData.deviceCreatedAt;
        int dataGap;

        dataGap = Math.abs(lastData.getDate() - theDateToCumulate.getDate());

        if (newDay) {
            if (dataGap >= 1) {
                return true;
            }
        } else {
            if (dataGap >= 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * A day whose sum reaches the value adds one to the streak and moves the anchor forward a day.
     * A short day ends the streak, except on the last record, whose day may still be in progress.
     * The day's sum is always zeroed.
     */
    private void compareValue(int value, int targetValue, boolean isLastData) {
        if (value <= targetValue) {
            consecutiveDay++;

            updateTheDateToNextDay();
        } else {
            if (!isLastData) {
                consecutiveDay = 0;
            }
        }

        sumOfTheDate = 0;
    }

    /**
     * Moves the anchor to midnight of the record's day in the default time zone, so that later
     * records compare against the start of that day.
     */
    private void updateTheDateToCumulate(SportsData sportsData) {
        theDateToCumulate = sportsData.deviceCreatedAt;

        Calendar c = Calendar.getInstance();
        c.setTime(theDateToCumulate);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        theDateToCumulate = c.getTime();
    }

    /**
     * Moves the anchor 24 hours forward from its midnight and marks newDay, which
     * dataExceedTwoDays reads.
     */
    private void updateTheDateToNextDay() {
        Calendar c = Calendar.getInstance();
        c.setTime(theDateToCumulate);

        c.add(Calendar.HOUR_OF_DAY, 24);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        theDateToCumulate = c.getTime();
        newDay = true;
    }

    /**
     * Clears the whole day cursor, so the next call to dataWithinOneDay anchors a fresh day and
     * any pending first record is dropped.
     */
    private void resetConsecutiveInfo() {
        sumOfTheDate = 0;
        consecutiveDay = 0;

        theDateToCumulate = null;
        firstInfoOfTheDate = null;
    }

    /**
     * Turns a record into the amount a condition measures: 1 distance, 2 calories, 3 steps as a
     * percent of the personal step target, anything else steps. Negative amounts become 0. Example
     * for code 3: 5000 steps with a target of 10000 gives 50.0.
     */
    private double getValueByType(int type, SportsData sportsData) {
        double value = 0;
        switch (type) {
            case 1:
                value = sportsData.distance;

                if (value < 0) {
                    value = 0;
                }
                break;
            case 2:
                value = sportsData.calorie + 0.0f;

                if (value < 0) {
                    value = 0;
                }
                break;
            case 3:
                PersonalInfo personInfo = PersonalInfo.getPersonInfo();
                value = sportsData.steps * 100.0f / personInfo.targetSteps;

                if (value < 0) {
                    value = 0;
                }
                break;
            default:
                value = sportsData.steps;

                if (value < 0) {
                    value = 0;
                }
                break;
        }
        return value;
    }

    /**
     * Loads the checked ten-minute records between the two dates through SportsData; the empty
     * list made first is replaced by the query result.
     */
    private List<SportsData> getSportsDatas(Date lastCheckingDate, Date currentDate) {
        List<SportsData> list = new ArrayList<SportsData>();

        list = SportsData.getValidatedTenMinuteData(lastCheckingDate, currentDate);

        return list;
    }

    /**
     * The four notify methods only post an event on the shared bus; subscribers decide what to
     * show.
     */
    private void notifyProgressUpdated() {
        CommonEvents.GameProgressUpdateEvent event = new CommonEvents.GameProgressUpdateEvent();
        Util.getEventBus().post(event);
    }

    private void notifyLevelCompletion(int level) {

        CommonEvents.GameLevelCompleteEvent event = new CommonEvents.GameLevelCompleteEvent(false, level);
        Util.getEventBus().post(event);
    }

    /**
     * The all-completed event carries level 10, the last level, together with the completed flag.
     */
    private void notifyLevelAllCompleted() {
        CommonEvents.GameLevelCompleteEvent event = new CommonEvents.GameLevelCompleteEvent(true,10);
        Util.getEventBus().post(event);
    }

    private void notifyGameRestart() {
        CommonEvents.GameLevelRestartEvent event = new CommonEvents.GameLevelRestartEvent();
        Util.getEventBus().post(event);
    }

    /**
     * Runs an update pass off the main thread; each pass goes through the singleton, so its
     * throttle and scratch state are shared with direct calls.
     */
    public static class UpdateLevelProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            GameDataHelper.sharedInstance().updateLevelProgress();

            return null;
        }
    }

    /**
     * Replays the records since the last checking date against the current level, moving up one
     * level per finished condition. It stops early when the final level is done. It then posts one
     * result event, uploads the game data and marks the update time. A ServerRelatedDBChangeEvent
     * is posted on every path except a throttled return.
     */
    public void updateLevelProgress() {

        Date now = new Date();

        // Example: passes at 0 ms and 3000 ms, where the second returns at once; a pass at 6000 ms
        // runs and becomes the new reference.
        if (lastUpdateLevelProgress == null) {
            lastUpdateLevelProgress = now;
        } else {
            long timeDiffer = now.getTime() - lastUpdateLevelProgress.getTime();

            if (timeDiffer < 5000) {
                return;
            } else {
                lastUpdateLevelProgress = now;
            }
        }

        // With no game started, or every level already done, only the change event is posted and
        // no records are read.
        if (!hasStartedGame()) {
            Util.getEventBus().post(new CommonEvents.ServerRelatedDBChangeEvent());
            return;
        }
        if (isAllLevelCompleted()) {
            Util.getEventBus().post(new CommonEvents.ServerRelatedDBChangeEvent());
            return;
        }
        Date lastCheckingDate = getLastCheckingDate();
        Date currentDate = new Date();
        List<SportsData> datas = getSportsDatas(lastCheckingDate, currentDate);
        int size = datas.size();
        int currentLevel = getCurrentTrainingLevel();

        List<Date> sportsDataDate = new ArrayList<Date>();
        // From level 2 on, the last checking date is the day the previous level finished, so
        // records from that day are skipped and a single day cannot finish two levels.
        if (currentLevel > 1) { //special case for the sport data after second levels
            sportsDataDate.add(DateUtil.getStartOfTheDay(lastCheckingDate));
        }

        // With no new records nothing is stored or uploaded; only the change event is posted.
        if (size > 0) {
            int newLevel = currentLevel;
            // Tracks the previous record that was checked; a streak level takes its finish date
            // from it.
            SportsData lastSportsData = datas.get(0);

            for (int a = 0; a < size; a++) {
                // Holding the lock for one record keeps generateAchievements from swapping the
                // list between reading the level and checking the condition.
                synchronized (achievementLock) {
                    SportsData sportsData = datas.get(a);
                    String.format("checking %d/%d, date: %s, steps: %d, distance: %d, calorie: %f", (a + 1), size, sportsData.deviceCreatedAt, sportsData.steps, sportsData.distance, sportsData.calorie);

                    Achievement achievement = achievements.get(newLevel - 1);
                    ArrayList<Condition> conditions = achievement.getConditions();

                    if (conditions.size() > 0) {
                        Condition condition = conditions.get(0);
                        boolean isLastData = (a == size - 1);

                        // Days that already finished a level only reset the running total; their
                        // records are not checked and do not become lastSportsData.
                        if (sportsDataDate.contains(DateUtil.getStartOfTheDay(sportsData.deviceCreatedAt))) {
                            sum = 0;
                        } else {
                            boolean completed = checkIfConditionIsFulfilled(condition, sportsData, isLastData);

                            if (completed) {
                                sportsDataDate.add(DateUtil.getStartOfTheDay(sportsData.deviceCreatedAt));

                                // A total level finishes on the finishing record, whose time
                                // becomes the new checking date, and the day cursor is dropped. A
                                // streak level uses the later of the stored checking date and the
                                // previous record's time, and stores that time when it is the
                                // later one.
                                if (condition.isTotal()) {
                                    setFinishedDateMap(newLevel, sportsData.deviceCreatedAt);
                                    setLastCheckingDate(sportsData.deviceCreatedAt);
                                    theDateToCumulate = null;
                                } else {
                                    Date lastData = lastSportsData.deviceCreatedAt;
                                    Date currentLastChecking = getLastCheckingDate();
                                    if(currentLastChecking.after(lastData)) {
                                        setFinishedDateMap(newLevel, currentLastChecking);
                                    } else {
                                        setFinishedDateMap(newLevel, lastData);
                                        setLastCheckingDate(lastData);
                                    }
                                }

                                // Finishing level 10 stores level 11 and ends the loop; otherwise
                                // the next level is stored at once, so the next record is checked
                                // against it.
                                if (newLevel == achievements.size()) {
                                    setAllLevelComplete();
                                    break;
                                } else {
                                    newLevel++;
                                    setCurrentTrainingLevel(newLevel);
                                }
                            }

                            lastSportsData = sportsData;
                        }
                    }
                }
            }

            // Only one event is sent per pass; if several levels finish in one pass, only the last
            // finished level is reported.
            if (isAllLevelCompleted()) {
                notifyLevelAllCompleted();
            } else if (newLevel > currentLevel) {
                notifyLevelCompletion(newLevel - 1);
            } else {
                notifyProgressUpdated();
            }

            NetworkManager.getInstance().uploadGameData(true);

            // Clears the running total so the next pass starts its daily count from zero.
            sum = 0;
            GameData.updateAppUpdateTime();
        }

        Util.getEventBus().post(new CommonEvents.ServerRelatedDBChangeEvent());
    }

    /**
     * Writes zero progress against the given level's target: value and unit code for total
     * conditions, finished period in days (code 4) otherwise. Levels above 10 are ignored.
     */
    public void initNextLevelProgress(int nextLevel) {
        if (nextLevel > 10)
            return;

        int progress = 0;

        Achievement achievement = achievements.get(nextLevel - 1);
        Condition condition = achievement.getConditions().get(0);
        boolean isTotal = condition.isTotal();

        if (isTotal) {

            int targetValue = condition.getValue();
            int type = condition.getType();
            setCurrentProgressMap(targetValue, progress, type);
        } else {

            int targetValue = condition.getFinishedPeriod();
            int type = 4;
            setCurrentProgressMap(targetValue, progress, type);
        }
    }

    /**
     * Uses the stored level, so it must run before updateLevelProgress raises that level; the
     * checks above call it at that point.
     */
    private void setNextLevelProgress() {
        int currentLevel = getCurrentTrainingLevel();
        int newLevel = currentLevel + 1;

        initNextLevelProgress(newLevel);
    }

    /**
     * Puts back level 1's target with zero progress.
     */
    private void resetCurrentProgressMap() {
        int progress = 0;

        Achievement achievement = achievements.get(0);
        Condition condition = achievement.getConditions().get(0);
        int targetValue = condition.getValue();
        int type = condition.getType();

        setCurrentProgressMap(targetValue, progress, type);
    }

    /**
     * Reads the started flag from the stored GameData record.
     */
    public static boolean hasStartedGame() {

        GameData gameData = GameData.getGameData();

        return gameData.hasStarted();
    }

    public Date getStartingDate() {

        GameData gameData = GameData.getGameData();

        return gameData.startingTime;
    }

    public Date getLastCheckingDate() {

        GameData gameData = GameData.getGameData();

        return gameData.lastCheckingTime;
    }

    /**
     * Stored at once; updateLevelProgress reads this as the start of the next record range.
     */
    public void setLastCheckingDate(Date date) {

        GameData gameData = GameData.getGameData();
        gameData.lastCheckingTime = date;
        gameData.saveOnUpdate();
    }

    /**
     * Only 1 to 11 are stored, where 11 means every level is done; other values are dropped
     * without notice.
     */
    public void setCurrentTrainingLevel(int level) {

        if (level >= 1 && level <= 11) {

            GameData gameData = GameData.getGameData();

            gameData.currentLevel = level;
            gameData.saveOnUpdate();
        }
    }

    public int getCurrentTrainingLevel() {

        GameData gameData = GameData.getGameData();

        return gameData.currentLevel;
    }

    /**
     * When the last check fell on today and the stored level is 2 to 10, the previous level is
     * shown, because it was finished today. Example: stored level 4 and checked today give 3.
     * Level 1 and level 11 are always shown as stored.
     */
    public int getDisplayCurrentTrainingLevel() {
        GameData gameData = GameData.getGameData();

        int currentLevel = gameData.currentLevel;

        Date previousDate = gameData.lastCheckingTime;
        Date currentDate = new Date();

        if (DateUtil.getStartOfTheDay(previousDate).equals(DateUtil.getStartOfTheDay(currentDate)) &&
                currentLevel > 1 &&
                currentLevel < 11) {
            return currentLevel - 1;
        } else {
            return currentLevel;
        }
    }

    /**
     * When the shown level matches the stored one, the stored target, progress and unit are
     * returned. Otherwise the shown level was finished today, so its target is returned as both
     * total and current, which gives a full bar.
     */
    public HashMap<String, Object> getCurrentProgress() {

        HashMap<String, Object> progress = new HashMap<String, Object>();

        if (getCurrentTrainingLevel() == getDisplayCurrentTrainingLevel()) {
            GameData gameData = GameData.getGameData();

            progress.put(PROGRESS_KEY_TOTAL, gameData.total);
            progress.put(PROGRESS_KEY_CURRENT, gameData.current);
            progress.put(PROGRESS_KEY_UNIT, gameData.unitType);
        } else {
            int level = getDisplayCurrentTrainingLevel();
            Achievement achievement = achievements.get(level - 1);
            Condition condition = achievement.getConditions().get(0);

            int total = condition.getValue();
            progress.put(PROGRESS_KEY_TOTAL, total);
            progress.put(PROGRESS_KEY_CURRENT, total);
            progress.put(PROGRESS_KEY_UNIT, condition.getType());
        }

        return progress;
    }

    /**
     * Overwrites the single stored progress slot and saves it; all progress writers go through
     * here.
     */
    public void setCurrentProgressMap(int value, int progress, int unitType) {
        GameData gameData = GameData.getGameData();

        gameData.total = value;
        gameData.current = progress;
        gameData.unitType = unitType;
        gameData.saveOnUpdate();
    }

    public void setAllLevelComplete() {
        setCurrentTrainingLevel(11);
    }

    /**
     * True once level 11 is stored by setAllLevelComplete.
     */
    public boolean isAllLevelCompleted() {
        return getCurrentTrainingLevel() > 10;
    }

    /**
     * Rebuilds the ten levels from the names, the descriptions and the category thresholds, and
     * returns the new list that also replaces the field.
     */
    public ArrayList<Achievement> generateAchievements() {
        synchronized (achievementLock) {
            achievements = new ArrayList<Achievement>();
            String[] names = getAchievementsName();
            String[] descriptions = getAchievementsDescription();
            ArrayList<ArrayList<Condition>> conditions = getAchievementsCondition();

            for (int level = 1; level <= 10; level++) {
                int index = level - 1;
                // Level n takes names 2(n-1) and 2(n-1)+1, description n-1 and the condition list
                // n-1.
                Achievement achievement = new Achievement(level,
                        names[index * 2],
                        names[index * 2 + 1],
                        descriptions[index],
                        conditions.get(index));
                achievements.add(achievement);
            }

            return achievements;
        }
    }

    /**
     * Same category choice as getAchievementsDescription, using the parent-children description
     * arrays.
     */
    public String[] getParentChildrenAchievementsDescription() {
        int type = User.getUser().category == null ? 0 : User.getUser().category;

        if (type == 1) {
            return context.getResources().getStringArray(R.array.moves_description_parent_children_primary);
        } else {
            return context.getResources().getStringArray(R.array.moves_description_parent_children_secondary);
        }
    }

    /**
     * Parent-children thresholds follow the same cycle of codes as getAchievementsCondition with
     * larger values, for example 16000 against 8000 for code 0 at level 1; category 1 again gets
     * lower values at levels 3, 5, 6, 8 and 9.
     */
    public ArrayList<ArrayList<Condition>> getParentChildrenAchievementsCondition() {
        int type = User.getUser().category == null ? 0 : User.getUser().category;
        if (type == 1) {
            ArrayList<Condition> achievement1 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 16000, true)));
            ArrayList<Condition> achievement2 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 9000, true)));
            ArrayList<Condition> achievement3 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 350, true)));
            ArrayList<Condition> achievement4 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 18000, true)));
            ArrayList<Condition> achievement5 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 10500, true)));
            ArrayList<Condition> achievement6 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 450, true)));
            ArrayList<Condition> achievement7 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 20000, true)));
            ArrayList<Condition> achievement8 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 12500, true)));
            ArrayList<Condition> achievement9 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 540, true)));
            ArrayList<Condition> achievement10 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 22000, true)));

            return new ArrayList<ArrayList<Condition>>(Arrays.asList(
                    achievement1,
                    achievement2,
                    achievement3,
                    achievement4,
                    achievement5,
                    achievement6,
                    achievement7,
                    achievement8,
                    achievement9,
                    achievement10
            ));
        } else {
            ArrayList<Condition> achievement1 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 16000, true)));
            ArrayList<Condition> achievement2 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 9000, true)));
            ArrayList<Condition> achievement3 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 440, true)));
            ArrayList<Condition> achievement4 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 18000, true)));
            ArrayList<Condition> achievement5 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 11000, true)));
            ArrayList<Condition> achievement6 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 540, true)));
            ArrayList<Condition> achievement7 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 20000, true)));
            ArrayList<Condition> achievement8 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(1, 13000, true)));
            ArrayList<Condition> achievement9 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(2, 640, true)));
            ArrayList<Condition> achievement10 = new ArrayList<Condition>(Arrays.asList(
                    new Condition(0, 22000, true)));

            return new ArrayList<ArrayList<Condition>>(Arrays.asList(
                    achievement1,
                    achievement2,
                    achievement3,
                    achievement4,
                    achievement5,
                    achievement6,
                    achievement7,
                    achievement8,
                    achievement9,
                    achievement10
            ));
        }

    }

    /**
     * Builds a per-level key, for example level 3 gives "level_3".
     */
    public String getKeyForFinishedDateMap(int level) {
        return "level_" + level;
    }

    /**
     * Hands the level and its finish date to GameCompletedLevel, tied to the current GameData
     * record.
     */
    public void setFinishedDateMap(int level, Date date) {

        GameData gameData = GameData.getGameData();
        GameCompletedLevel.updateGameLevelWithLevel(gameData, level, date);
    }

    /**
     * Maps each stored completed level to its date; if a level appears twice, the later entry in
     * the list wins.
     */
    public HashMap<Integer, Date> getFinishedDateList() {

        GameData gameData = GameData.getGameData();

        List<GameCompletedLevel> gameCompletedInfo = GameCompletedLevel.getGameLevel(gameData);

        int size = gameCompletedInfo.size();
        HashMap<Integer, Date> finishedDateMap = new HashMap<Integer, Date>();

        for (int a = 0; a < size; a++) {
            GameCompletedLevel info = gameCompletedInfo.get(a);
            finishedDateMap.put(info.level, info.completedDate);
        }
        return finishedDateMap;
    }

    /**
     * Leaves the clearing of completed-level records to GameCompletedLevel.deleteAll.
     */
    private void resetFinishedDateMap() {
        GameCompletedLevel.deleteAll();
    }

    /**
     * The starting time and the checking time are the same date, so the first update pass reads
     * records from the game's start.
     */
    public void startNewGame(Date startingDate) {

        GameData gameData = GameData.getGameData();

        gameData.lastCheckingTime = startingDate;
        gameData.startingTime = startingDate;
        gameData.isStarted = 1;
        gameData.saveOnUpdate();

        Util.getEventBus().post(new CommonEvents.GameRelatedDBChangeEvent());
    }

    /**
     * Only a started game is marked ended, but the record is saved and the restart event posted in
     * every case. The synthetic records are cleared and the debug cursor moves to the present.
     */
    public void endCurrentGame() {

        GameData gameData = GameData.getGameData();

        if (gameData.hasStarted()) {
            gameData.isEnded = true;
            gameData.isStarted = 0;
        }

        testingSportsDatas.clear();
        lastDebugInfoDate = new Date();

        gameData.saveOnUpdate();

        notifyGameRestart();
    }

    /**
     * Synthetic records made by the three helpers below; each is 2 minutes after the cursor.
     */
    private ArrayList<SportsData> testingSportsDatas = new ArrayList<SportsData>();

    /**
     * Moves the debug cursor forward a day without adding a record, which leaves a day with no
     * data.
     */
    public synchronized void addOneDayNullData() {
        if (testingSportsDatas == null) {
            testingSportsDatas = new ArrayList<SportsData>();
        }

        // The cursor starts from the stored last checking date the first time it is used.
        if (lastDebugInfoDate == null) {
            lastDebugInfoDate = getLastCheckingDate();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(lastDebugInfoDate);

        c.add(Calendar.HOUR_OF_DAY, 24);

        lastDebugInfoDate = c.getTime();
    }

    /**
     * Moves the cursor a day forward, then adds one record 2 minutes after it; the cursor then
     * points at that record.
     */
    public synchronized void addOneDayData() {
        if (testingSportsDatas == null) {
            testingSportsDatas = new ArrayList<SportsData>();
        }

        if (lastDebugInfoDate == null) {
            lastDebugInfoDate = getLastCheckingDate();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(lastDebugInfoDate);

        c.add(Calendar.HOUR_OF_DAY, 24);
        lastDebugInfoDate = c.getTime();

        SportsData data = generateSportsData(lastDebugInfoDate);

        testingSportsDatas.add(data);

        lastDebugInfoDate = data.deviceCreatedAt;
    }

    /**
     * Adds one record 2 minutes after the cursor and moves the cursor to it, so repeated calls
     * give records 2 minutes apart.
     */
    public synchronized void addOnedata() {

        if (testingSportsDatas == null) {
            testingSportsDatas = new ArrayList<SportsData>();
        }

        if (lastDebugInfoDate == null) {
            lastDebugInfoDate = getLastCheckingDate();
        }

        SportsData data = generateSportsData(lastDebugInfoDate);

        testingSportsDatas.add(data);

        lastDebugInfoDate = data.deviceCreatedAt;
    }

    /**
     * Builds one record 2 minutes after the given time, with milliseconds cleared. rand(10, 10)
     * gives nextInt(1) + 10, so steps and distance are both 10. Calories are 0.5 and the calorie
     * target is 600.
     */
    public synchronized SportsData generateSportsData(Date lastLatestSportDataDate) {
        int minute = 2;
        long addedMs = minute * 60 * 1000L;
        long date = lastLatestSportDataDate.getTime();
        Date lastDate = new Date(date + addedMs);

        int steps = rand(10, 10);
        int distance = rand(10, 10);
        SportsData data = new SportsData();
        data.deviceCreatedAt = DateUtil.clearMillisecond(lastDate);
        data.steps = steps;
        data.distance = distance;
        data.calorie = 0.5f;
        data.dataType = 0;
        data.syncState = 0;

        int target = 600;
        data.targetCalorie = target;
        return data;
    }

    /**
     * Parses year, month, day, hour and minute written as a single run of digits; with lenient
     * parsing off, a field out of range, such as month 13, throws ParseException instead of
     * rolling over.
     */
    private static Date stringToDate(String dateString) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        df.setLenient(false);

        return df.parse(dateString);
    }
}
