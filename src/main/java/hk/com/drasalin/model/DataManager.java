/*
 * Rolls stored wristband activity and sleep records up into coarser summary rows, turns those
 * summaries into fixed-slot chart series, and answers account, device and sync-state questions
 * from the local database. One shared instance comes from getDataManager. Sports data rolls up
 * from ten-minute records to half-hour, six-hour and daily rows, and weekly and monthly rows are
 * built from the daily ones. Sleep sessions roll up to daily rows, then to weekly and monthly
 * rows. Each level reads the rows the step before it has just saved, so the steps must run in that
 * order. Once a rollup has run, its source records are flagged as processed, and the Smartly entry
 * points use that flag to find where to resume.
 */
package hk.com.drasalin.model;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.ArchonBLE;
import hk.com.drasalin.ble.L38T.L38TBLEManager;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.database.GameCompletedLevel;
import hk.com.drasalin.database.GameData;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.HrvData;
import hk.com.drasalin.database.HrvSummary;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SleepRecordData;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.Spo2Data;
import hk.com.drasalin.database.Spo2Summary;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.SyncHistory;
import hk.com.drasalin.database.Theme;
import hk.com.drasalin.database.User;
import hk.com.drasalin.database.UserInfo;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data manager.
 * Wraps model operations on the local database.
 */
public class DataManager {

    /**
     * Shared by processMonthlySportsData, getMonthlyDisplaySportsCarlories and
     * getMonthlySleepChartData to get the number of days in a month; each of them calls setTime
     * just before reading getActualMaximum, so no earlier time carries over.
     */
    Calendar calendar = Calendar.getInstance();

    private static final String TAG = "DataManager";

    private static DataManager dataManager = null;

    /**
     * Filled only by readArchonWristbandList and read only by isArchonSchoolWristband; until the
     * list is read it stays empty, and every name check returns false.
     */
    private List<String> archonWristbands = new ArrayList<>();

    /**
     * Durations in milliseconds: HALF_HOUR is 1,800,000, TEN_MINUTE is 600,000 and SIX_HOUR is
     * 21,600,000, and all of them fit in an int.
     */
    public static final int HALF_HOUR = 1000 * 60 * 30;
    public static final int TEN_MINUTE = 1000 * 60 * 10;
    public static final int SIX_HOUR = 1000 * 60 * 60 * 6;
    /**
     * ONE_DAY is worked out in int arithmetic as 86,400,000, which is below the int limit, and
     * then widened; ONE_WEEK multiplies a long, giving 604,800,000.
     */
    public static final long ONE_DAY = 1000 * 60 * 60 * 24;
    public static final long ONE_WEEK = ONE_DAY * 7;

    public final static String SPORTSDATA_RECEIVE_FROM_DEVICE = "sports_data_received_from_device";
    public final static String SLEEPDATA_RECEIVE_FROM_DEVICE = "sleep_data_received_from_device";

    public boolean isMeasuringHeartrate;

    /**
     * Private, so the only instance is the one getDataManager creates.
     */
    private DataManager() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ArchonApplication.getInstance());
        IntentFilter intentFilter = new IntentFilter(SPORTSDATA_RECEIVE_FROM_DEVICE);
        intentFilter.addAction(SLEEPDATA_RECEIVE_FROM_DEVICE);

    }

    /**
     * Creates the single instance on the first call and hands back the same object on every later
     * call.
     */
    public static DataManager getDataManager() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }


    /**
     * Incremental sports rollup: it starts from the earliest record not yet flagged as processed
     * and runs to the current time; when no such record exists, nothing is recomputed.
     */
    public void processSportsSummaryDataSmartly() {

        Date firstNonProceessedDataDate = SportsData.getFirstNonProceessedDataDate();
        Date lastSportsData = new Date();

        if(firstNonProceessedDataDate!=null){
            processSportsSummaryData(firstNonProceessedDataDate, lastSportsData);
        }


    }

    /**
     * Incremental sleep rollup, in the same way as the sports version: it resumes at the first
     * unprocessed session summary and ends now, or does nothing when there is none.
     */
    public void processSleepSummaryDataSmartly() {

        Date firstNonProceessedDataDate = SleepSummaryData.getFirstNonProcessedDataDate();
        Date lastSportsData = new Date();
        if(firstNonProceessedDataDate!=null){
            processSleepSummaryData(firstNonProceessedDataDate, lastSportsData);
        }


    }

    /**
     * Full sports rebuild. The summary rows are deleted before the rollup runs, so every bucket is
     * rebuilt from the raw records. When there are no records at all, the existing summaries are
     * left in place.
     */
    public void processAllSportsSummaryData() {
        Date firstSportsDataDate = SportsData.getFirstSportsDataDate();
        if (firstSportsDataDate != null) {
            // Deletion comes before processing because the rollups read lower-level summary rows;
            // leftover rows at those levels would otherwise feed the higher levels.
            SportsData.deleteAllSummary();
            processSportsSummaryData(firstSportsDataDate, new Date());
        }
    }

    /**
     * Full sleep rebuild. Unlike the sports version, the delete runs even when no summary data
     * exists, and processing then starts at the first remaining summary date.
     */
    public void processAllSleepSummaryData() {
        SleepSummaryData.deleteAllNonSeesionData();
        Date firstSummaryDataDate = SleepSummaryData.getFirstSummaryDataDate();
        if (firstSummaryDataDate != null) {
            processSleepSummaryData(firstSummaryDataDate, new Date());
        }
    }


    /**
     * Runs the sports rollup levels bottom-up over [start, end]. The half-hour rows must be saved
     * before the six-hour step reads them, and so on upward. Weekly and monthly both read the
     * daily rows, so they run after processDailySportsData.
     */
    public void processSportsSummaryData(Date start, Date end) {

        // The ten-minute records are fetched before any summaries are written, so only the records
        // that existed at the start of this run get flagged as processed at the end.
        List<SportsData> sportsDataList = SportsData.getTenMinuteData(start, end);

        processHalfHourSportsData(start, end);

        processSixHourSportsData(start, end);

        processDailySportsData(start, end);

        processWeeklySportsData(start, end);

        processMonthlySportsData(start, end);

        // Flagging comes last, after every summary level has been saved.
        updateSportsDataProccessedStatus(sportsDataList);

    }



    /**
     * Sleep equivalent of processSportsSummaryData: session rows feed the daily rows, and weekly
     * and monthly both read the daily rows, so the daily step must come first.
     */
    public void processSleepSummaryData(Date start, Date end) {

        // This session list is taken at the original start, which may lie after the sleep-day
        // start that processDailySleepData rounds down to; only these sessions are flagged as
        // processed.
        List<SleepSummaryData> sleepSessionDataList = SleepSummaryData.getSessionDataList(start, end);

        processDailySleepData(start, end);

        processWeeklySleepData(start, end);

        processMonthlySleepData(start, end);

        updateSleepDataProccessedStatus(sleepSessionDataList);

    }

    /**
     * Groups ten-minute records into half-hour summaries. Groups are runs of consecutive records
     * with the same half-hour start, so records must arrive in time order for each bucket to be
     * built only once. For example, records at 10:30, 10:40, 10:50 and 11:00 give a 10:30 bucket
     * of three records and an 11:00 bucket of one.
     */
    public void processHalfHourSportsData(Date startTime, Date endTime) {

        // Rounding the start down re-reads the records from the beginning of the first half hour.
        // The first bucket is therefore rebuilt from all of its records, not only from those after
        // the original start.
        startTime = DateUtil.getStartOfHalfHour(startTime);

        List<SportsData> tenMinuteDataList = SportsData.getTenMinuteData(startTime, endTime);

        int numberOfTenMinuteRecord = tenMinuteDataList.size();

        if (numberOfTenMinuteRecord == 0) {
            return;
        } else {
            List<SportsData> halfHourDataList = new ArrayList<>();
            SportsData halfHourData = null;

            Date lastUpdatedDate;
            Date halfHourDate = null;
            // The epoch sentinel ensures that the first record always opens a new bucket.
            lastUpdatedDate = new Date(0);

            for (int i = 0; i < numberOfTenMinuteRecord; i++) {

                SportsData tenMinuteData = tenMinuteDataList.get(i);
                halfHourDate = DateUtil.getStartOfHalfHour(tenMinuteData.deviceCreatedAt);

                // A change of bucket start closes the current summary and queues it for saving
                // before the next one is begun.
                if (!halfHourDate.equals(lastUpdatedDate)) {

                    if (halfHourData != null) {
                        halfHourDataList.add(halfHourData);
                    }

                    // type 1: half-hour summary
                    halfHourData = SportsData.getEmptySummaryDataByTypeAndDate(1, halfHourDate);
                    // Each record overwrites targetCalorie, so a bucket ends up with the target of
                    // its last record.
                    halfHourData.targetCalorie = tenMinuteData.targetCalorie;
                    halfHourData.add(tenMinuteData);
                } else {
                    if (halfHourData != null) {
                        halfHourData.targetCalorie = tenMinuteData.targetCalorie;
                        halfHourData.add(tenMinuteData);
                    }
                }

                lastUpdatedDate = halfHourDate;

                // The final bucket never meets a change of bucket start, so it is queued here
                // after its last record.
                if (i == numberOfTenMinuteRecord - 1) {
                    if (halfHourData != null) {
                        halfHourDataList.add(halfHourData);
                    }
                }
            }

            // All half-hour rows are saved in one database transaction; they are committed when
            // setTransactionSuccessful is followed by endTransaction.
            ActiveAndroid.beginTransaction();
            for (int i = 0; i < halfHourDataList.size(); i++) {
                halfHourDataList.get(i).save();
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }

    }


    /**
     * Same grouping as the half-hour step, one level up: it reads the half-hour rows that step
     * saved, groups them by six-hour start and saves type 2 rows in one transaction.
     */
    public void processSixHourSportsData(Date startTime, Date endTime) {

        // Rounding down to the six-hour start pulls in the earlier half-hour rows of the first
        // window, so that window is rebuilt whole.
        startTime = DateUtil.getStartOfSixHour(startTime);

        List<SportsData> halfHourDataList = SportsData.getHalfHourData(startTime, endTime);

        int numberOfHalfHourRecord = halfHourDataList.size();

        if (numberOfHalfHourRecord == 0) {
            return;
        } else {

            List<SportsData> sixHourDataList = new ArrayList<>();
            SportsData sixHourData = null;

            Date lastUpdatedDate;
            Date sixHourDate = null;
            lastUpdatedDate = new Date(0);

            for (int i = 0; i < numberOfHalfHourRecord; i++) {

                SportsData halfHourData = halfHourDataList.get(i);
                sixHourDate = DateUtil.getStartOfSixHour(halfHourData.deviceCreatedAt);

                if (!sixHourDate.equals(lastUpdatedDate)) {

                    if (sixHourData != null) {
                        sixHourDataList.add(sixHourData);
                    }

                    // type 2: six-hour summary
                    sixHourData = SportsData.getEmptySummaryDataByTypeAndDate(2, sixHourDate);
                    sixHourData.add(halfHourData);
                    sixHourData.targetCalorie = halfHourData.targetCalorie;

                } else {
                    if (sixHourData != null) {
                        sixHourData.add(halfHourData);
                        sixHourData.targetCalorie = halfHourData.targetCalorie;

                    }
                }

                lastUpdatedDate = sixHourDate;

                if (i == numberOfHalfHourRecord - 1) {
                    if (sixHourData != null) {
                        sixHourDataList.add(sixHourData);
                    }
                }
            }

            ActiveAndroid.beginTransaction();

            for (int i = 0; i < sixHourDataList.size(); i++) {
                sixHourDataList.get(i).save();
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }

    }

    /**
     * Groups six-hour rows into daily rows by start of day, using the same run-based grouping and
     * end-of-list flush as the lower levels.
     */
    public void processDailySportsData(Date startTime, Date endTime) {

        startTime = DateUtil.getStartOfTheDay(startTime);

        List<SportsData> sixHourDataList = SportsData.getSixHourData(startTime, endTime);

        int numberOfSixHourRecord = sixHourDataList.size();

        if (numberOfSixHourRecord == 0) {
            return;
        } else {

            List<SportsData> dailyDataList = new ArrayList<>();
            SportsData dailyData = null;

            Date lastUpdatedDate;
            Date sixHourDate = null;
            lastUpdatedDate = new Date(0);

            for (int i = 0; i < numberOfSixHourRecord; i++) {

                SportsData sixHourData = sixHourDataList.get(i);
                // Despite its name, sixHourDate holds the start of the day here, and it is the key
                // used for grouping.
                sixHourDate = DateUtil.getStartOfTheDay(sixHourData.deviceCreatedAt);

                if (!sixHourDate.equals(lastUpdatedDate)) {

                    if (dailyData != null) {
                        dailyDataList.add(dailyData);
                    }

                    // type 3: daily summary
                    dailyData = SportsData.getEmptySummaryDataByTypeAndDate(3, sixHourDate);
                    dailyData.add(sixHourData);
                    dailyData.targetCalorie = sixHourData.targetCalorie;

                } else {
                    if (dailyData != null) {
                        dailyData.add(sixHourData);
                        dailyData.targetCalorie = sixHourData.targetCalorie;

                    }
                }

                lastUpdatedDate = sixHourDate;

                if (i == numberOfSixHourRecord - 1) {
                    if (dailyData != null) {
                        dailyDataList.add(dailyData);
                    }
                }
            }

            ActiveAndroid.beginTransaction();

            for (int i = 0; i < dailyDataList.size(); i++) {
                dailyDataList.get(i).save();
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }

    }


    /**
     * Groups sleep sessions by sleep day and saves one daily row per day. Each row is saved as
     * soon as its day closes, one by one and not in a transaction. The daily sleepingQuality is
     * the integer mean of the session qualities; for example, sessions of 80, 75 and 90 give 245 /
     * 3 = 81.
     */
    public void processDailySleepData(Date startTime, Date endTime) {

        // Rounding down to the sleep-day start re-reads every session of the first day, so its
        // daily average covers all of them.
        Date startOfSleepDay = DateUtil.getStartOfSleepDay(startTime);

        List<SleepSummaryData> sleepDailySessionDataList = SleepSummaryData.getSessionDataList(startOfSleepDay, endTime);

        int numberOfSessionRecord = sleepDailySessionDataList.size();

        if (numberOfSessionRecord == 0) {
            return;
        } else {


            Date lastUpdatedDate;
            lastUpdatedDate = new Date(0);

            SleepSummaryData dailyData = null;

            // sessionCount starts at 1 because the session that opens a day is already counted
            // when sumOfSleepQuality is set to its quality.
            int sessionCount = 1;
            int sumOfSleepQuality = 0;

            for (int i = 0; i < numberOfSessionRecord; i++) {

                SleepSummaryData sleepSessionData = sleepDailySessionDataList.get(i);

                // group all session date to the day.
                Date sessionDate = DateUtil.getStartOfSleepDay(sleepSessionData.startTime);

                if (!sessionDate.equals(lastUpdatedDate)) {// new date

                    if (dailyData != null) {
                        // The average is fixed and the row saved only when the day changes, or at
                        // the last record, so it always covers every session of that day.
                        dailyData.sleepingQuality = sumOfSleepQuality / sessionCount;
                        dailyData.save();
                        // These resets are overwritten for the new day right away at the
                        // assignment below. The count stays at 1 to stand for the session that
                        // opens the day.
                        sessionCount = 1;
                        sumOfSleepQuality = 0;
                    }

                    // type 3: daily summary
                    dailyData = SleepSummaryData.getEmptySleepSummaryByTypeAndDate(3, sessionDate);
                    dailyData.add(sleepSessionData);

                    // Assignment, not addition: the opening session's quality starts the new day's
                    // sum.
                    sumOfSleepQuality = sleepSessionData.sleepingQuality;

                } else {// same date
                    if (dailyData != null) {
                        dailyData.add(sleepSessionData);
                        sumOfSleepQuality += sleepSessionData.sleepingQuality;
                        sessionCount++;
                    }
                }

                lastUpdatedDate = sessionDate;

                // The last day has no following day to close it, so its average and save happen
                // here.
                if (i == numberOfSessionRecord - 1) {

                    if (dailyData != null) {
                        dailyData.sleepingQuality = sumOfSleepQuality / sessionCount;
                        dailyData.save();
                    }
                }
            }
        }


    }


    /**
     * Rolls daily sleep rows up into weekly rows. The weekly quality is the integer mean of the
     * daily averages, each day weighted the same whatever its session count; for example, days of
     * 81 and 70 give 151 / 2 = 75.
     */
    public void processWeeklySleepData(Date startTime, Date endTime) {

        // The start is rounded to the sleep week and then to that day's sleep-day start, so the
        // first week's daily rows are all read again.
        startTime = DateUtil.getStartOfSleepWeek(startTime);
        startTime = DateUtil.getStartOfSleepDay(startTime);


        List<SleepSummaryData> sleepDailyDataList = SleepSummaryData.getDailyDataList(startTime, endTime);

        int numberOfDailyRecord = sleepDailyDataList.size();

        if (numberOfDailyRecord == 0) {
            return;
        } else {

            Date sleepWeeklyDate = null;
            SleepSummaryData weeklyData = null;

            Date lastUpdatedDate;
            lastUpdatedDate = new Date(0);

            int sessionCount = 1;
            int sumOfSleepQuality = 0;

            for (int i = 0; i < numberOfDailyRecord; i++) {
                SleepSummaryData sleepDailyData = sleepDailyDataList.get(i);
                sleepWeeklyDate = DateUtil.getStartOfSleepWeek(sleepDailyData.startTime);
                if (!sleepWeeklyDate.equals(lastUpdatedDate)) {

                    if (weeklyData != null) {
                        // The closing week's average is worked out from the sum and count it built
                        // up, before they are reset for the new week.
                        weeklyData.sleepingQuality = sumOfSleepQuality / sessionCount;
                        weeklyData.save();

                    }
                    // Assignment restarts the sum with the first day of the new week, and
                    // sessionCount is set back to 1 below to count that day.
                    sumOfSleepQuality = sleepDailyData.sleepingQuality;
                    // type 4: weekly summary
                    weeklyData = SleepSummaryData.getEmptySleepSummaryByTypeAndDate(4, sleepWeeklyDate);
                    weeklyData.add(sleepDailyData);

                    sessionCount = 1;

                    lastUpdatedDate = sleepWeeklyDate;

                } else {
                    if (weeklyData != null) {
                        weeklyData.add(sleepDailyData);
                        sumOfSleepQuality += sleepDailyData.sleepingQuality;
                        sessionCount++;

                    }
                }

                if (i == numberOfDailyRecord - 1) {
                    if (weeklyData != null) {
                        weeklyData.sleepingQuality = sumOfSleepQuality / sessionCount;

                        weeklyData.save();
                    }
                }
            }

        }

    }

    /**
     * Same as the weekly sleep rollup but grouped by sleep month: it averages the daily qualities
     * with integer division and saves each monthly row as its month closes or at the last record.
     */
    public void processMonthlySleepData(Date startTime, Date endTime) {

        Date startOfSleepMonth = DateUtil.getStartOfSleepMonth(startTime);
        // The month start is aligned to the sleep-day start so that the daily rows of the first
        // month are all read again.
        startOfSleepMonth = DateUtil.getStartOfSleepDay(startOfSleepMonth);

        List<SleepSummaryData> sleepDailyDataList = SleepSummaryData.getDailyDataList(startOfSleepMonth, endTime);

        int numberOfDailyRecord = sleepDailyDataList.size();

        if (numberOfDailyRecord == 0) {
            return;
        } else {

            Date sleepMonthlyDate = null;
            SleepSummaryData monthlyData = null;

            Date lastUpdatedDate;
            lastUpdatedDate = new Date(0);

            int sessionCount = 1;
            int sumOfSleepQuality = 0;


            for (int i = 0; i < numberOfDailyRecord; i++) {
                SleepSummaryData sleepDailyData = sleepDailyDataList.get(i);
                sleepMonthlyDate = DateUtil.getStartOfSleepMonth(sleepDailyData.startTime);
                if (!sleepMonthlyDate.equals(lastUpdatedDate)) {

                    if (monthlyData != null) {
                        monthlyData.sleepingQuality = sumOfSleepQuality / sessionCount;
                        monthlyData.save();
                    }

                    // type 5: monthly summary
                    monthlyData = SleepSummaryData.getEmptySleepSummaryByTypeAndDate(5, sleepMonthlyDate);
                    monthlyData.add(sleepDailyData);


                    sumOfSleepQuality = sleepDailyData.sleepingQuality;


                    lastUpdatedDate = sleepMonthlyDate;

                    sessionCount = 1;


                } else {
                    if (monthlyData != null) {
                        monthlyData.add(sleepDailyData);
                        sumOfSleepQuality += sleepDailyData.sleepingQuality;
                        sessionCount++;

                    }
                }

                if (i == numberOfDailyRecord - 1) {
                    if (monthlyData != null) {
                        monthlyData.sleepingQuality = sumOfSleepQuality / sessionCount;

                        monthlyData.save();
                    }
                }
            }

        }

    }

    /**
     * Rolls daily sports rows up into weekly rows, saving each one when its week closes or at the
     * end of the list, not in a transaction.
     */
    public void processWeeklySportsData(Date startTime, Date endTime) {

        startTime = DateUtil.getStartOfTheWeek(startTime);

        List<SportsData> dailyDataList = SportsData.getDailyData(startTime, endTime);

        int numberOfDailyRecord = dailyDataList.size();

        if (numberOfDailyRecord == 0) {
            return;
        } else {

            Date weeklyDate = null;
            SportsData weeklyData = null;

            Date lastUpdatedDate;
            lastUpdatedDate = new Date(0);

            for (int i = 0; i < numberOfDailyRecord; i++) {

                SportsData dailyData = dailyDataList.get(i);
                weeklyDate = DateUtil.getStartOfTheWeek(dailyData.deviceCreatedAt);

                if (!weeklyDate.equals(lastUpdatedDate)) {

                    if (weeklyData != null) {
                        weeklyData.save();
                    }

                    // type 4: weekly summary
                    weeklyData = SportsData.getEmptySummaryDataByTypeAndDate(4, weeklyDate);
                    weeklyData.add(dailyData);

                    // The weekly target is seven times the daily target of the latest day added;
                    // for example, a daily target of 2000 gives 14000, whatever targets earlier
                    // days had.
                    weeklyData.targetCalorie = dailyData.targetCalorie * 7;

                    lastUpdatedDate = weeklyDate;

                } else {
                    if (weeklyData != null) {
                        weeklyData.add(dailyData);
                        weeklyData.targetCalorie = dailyData.targetCalorie * 7;

                    }
                }

                // Flushes the last week, which no later record can close.
                if (i == numberOfDailyRecord - 1) {
                    if (weeklyData != null) {
                        weeklyData.save();
                    }
                }
            }

        }

    }

    /**
     * Rolls daily sports rows up into monthly rows with the same run-based grouping as the weekly
     * step.
     */
    public void processMonthlySportsData(Date startTime, Date endTime) {

        startTime = DateUtil.getStartOfTheMonth(startTime);
        List<SportsData> dailyDataList = SportsData.getDailyData(startTime, endTime);

        int numberOfDailyRecord = dailyDataList.size();

        if (numberOfDailyRecord == 0) {
            return;
        } else {

            Date monthlyDate = null;
            SportsData monthlyData = null;

            Date lastUpdatedDate;
            lastUpdatedDate = new Date(0);

            for (int i = 0; i < numberOfDailyRecord; i++) {

                SportsData dailyData = dailyDataList.get(i);
                monthlyDate = DateUtil.getStartOfTheMonth(dailyData.deviceCreatedAt);
                // The calendar is set to the bucket's month so that getActualMaximum gives that
                // month's length and not the length of some earlier month.
                calendar.setTime(monthlyDate);
                long currentMonthDaysNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                if (!monthlyDate.equals(lastUpdatedDate)) {

                    if (monthlyData != null) {
                        monthlyData.save();
                    }

                    // type 5: monthly summary
                    monthlyData = SportsData.getEmptySummaryDataByTypeAndDate(5, monthlyDate);
                    monthlyData.add(dailyData);

                    // The monthly target is the latest daily target times the days in the month;
                    // for example, 2000 in a 30-day month gives 60000.
                    monthlyData.targetCalorie = dailyData.targetCalorie * currentMonthDaysNum;

                    lastUpdatedDate = monthlyDate;

                } else {
                    if (monthlyData != null) {
                        monthlyData.add(dailyData);
                        monthlyData.targetCalorie = dailyData.targetCalorie * currentMonthDaysNum;

                    }
                }

                if (i == numberOfDailyRecord - 1) {
                    if (monthlyData != null) {
                        monthlyData.save();
                    }
                }
            }

        }

    }

    /**
     * Builds a seven-slot stacked bar series for a sleep week. It walks the daily rows and the day
     * slots together: a row fills slot i when its start minus the slot start is under one second,
     * and otherwise the slot gets zeros and the row waits for a later slot. For example, rows on
     * day 0 and day 2 fill slots 0 and 2, and slot 1 is zero.
     */
    public List<double[]> getWeeklySleepChartData(Date date) {

        Date weekStartTime = DateUtil.getStartOfSleepWeek(date);

        Date weekEndTime = DateUtil.getDateOneWeekLater(weekStartTime);

        // The rows must come in start-time order, because the walk only moves forward through
        // them; any rows left after the seventh slot are ignored.
        List<SleepSummaryData> sleepDailyDataList = SleepSummaryData.getDailyDataList(weekStartTime, weekEndTime);

        int numberOfDailyRecord = sleepDailyDataList.size();

        double[] origianlSleepAwakeData = new double[7];
        double[] origianlSleepLightSleepData = new double[7];
        double[] origianlSleepDeepSleepData = new double[7];
        double[] origianlSleepRemData = new double[7];

        int sleepDailyIndex = 0;

        // fill empty places.
        for (int i = 0; i < 7; i++) {

            // A row with an earlier start also gives a negative delta, so it fills the current
            // slot.
            if (sleepDailyIndex < numberOfDailyRecord) {
                SleepSummaryData sleepDailyData = sleepDailyDataList.get(sleepDailyIndex);

                long startTime = sleepDailyData.startTime.getTime();

                // Slot starts are fixed 24-hour steps from the week start, so daily rows must
                // start within a second of week start plus i days for them to land in their own
                // slot.
                long newHourTime = weekStartTime.getTime() + ONE_DAY * i;

                long deltaOfHalf = startTime - newHourTime;
                long threshold = 1000;

                if (deltaOfHalf < threshold) {
                    origianlSleepAwakeData[i] = sleepDailyData.awakeTime;
                    origianlSleepLightSleepData[i] = sleepDailyData.shallowSleepTime;
                    origianlSleepDeepSleepData[i] = sleepDailyData.deepSleepTime;
                    origianlSleepRemData[i] = sleepDailyData.remTime;

                    sleepDailyIndex++;
                } else {
                    origianlSleepAwakeData[i] = 0.0;
                    origianlSleepLightSleepData[i] = 0.0;
                    origianlSleepDeepSleepData[i] = 0.0;
                    origianlSleepRemData[i] = 0.0;
                }

            } else {
                origianlSleepAwakeData[i] = 0.0;
                origianlSleepLightSleepData[i] = 0.0;
                origianlSleepDeepSleepData[i] = 0.0;
                origianlSleepRemData[i] = 0.0;

            }
        }

        // The four arrays are passed in the order awake, REM, light, deep, which is not the order
        // in which they are filled.
        return Util.processCombinedBarRawData(origianlSleepAwakeData, origianlSleepRemData, origianlSleepLightSleepData, origianlSleepDeepSleepData, new ArrayList<double[]>());
    }

    /**
     * Returns exactly 28 calorie values for a week, one per six-hour slot (7 days times 4). Slots
     * with no matching six-hour row hold 0.0.
     */
    public List<Double> getWeeklyDisplaySportsCarlories(Date date) {

        // The rows come from a display-specific query and must be in time order for the slot walk
        // below.
        List<SportsData> sixHourList = SportsData.getSixHourSportsDataForWeeklyDisplayByDateTime(date);

        int numberOfSixHourRecord = sixHourList.size();

        Date sportWeekStartTime = DateUtil.getStartOfTheWeek(date);

        List<Double> weeklyCarloiresData = new ArrayList<>();

        SportsData sportsData;

        // fill empty places.
        int sixHourIndex = 0;
        for (int i = 0; i < 28; i++) {

            if (sixHourIndex < numberOfSixHourRecord) {
                sportsData = sixHourList.get(sixHourIndex);
                long startTime = sportsData.deviceCreatedAt.getTime();
                // Slot i starts i times 21,600,000 ms after the week start; for example, slot 5 is
                // 108,000,000 ms in, which is the second six-hour block of day 1. This is int
                // arithmetic, and slot 27 is 583,200,000, which still fits.
                long newHourTime = sportWeekStartTime.getTime() + 1000 * 60 * 60 * 6 * i;
                long deltaOfHalf = startTime - newHourTime;
                long threshold = 1000;

                // Under one second of difference counts as a match, which includes rows dated
                // before the slot; only a matched row moves the index on.
                if (deltaOfHalf < threshold) {
                    weeklyCarloiresData.add((double) sportsData.calorie);
                    sixHourIndex++;

                } else {
                    weeklyCarloiresData.add(0.0);
                }
            } else {
                weeklyCarloiresData.add(0.0);
            }
        }

        return weeklyCarloiresData;

    }



    /**
     * Returns one calorie value per day of the month containing date, with 0.0 for days that have
     * no daily row.
     */
    public List<Double> getMonthlyDisplaySportsCarlories(Date date) {

        List<SportsData> dailyList = SportsData.getDailySportsDataForMonthlyDisplayByDateTime(date);

        int numberOfDailyRecord = dailyList.size();
        Date monthStartTime = DateUtil.getStartOfTheMonth(date);

        // The month length comes from the date as given, while the slots are counted from the
        // month start; both fall in the same month.
        calendar.setTime(date);

        long currentMonthDaysNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        List<Double> monthlyCarloiresData = new ArrayList<>();

        SportsData sportsData;

        // fill empty places.

        int dailyIndex = 0;
        // For example, a 31-day month gives 31 entries, and slot i starts i times 86,400,000 ms
        // after the month start.
        for (int i = 0; i < currentMonthDaysNum; i++) {

            if (dailyIndex < numberOfDailyRecord) {
                sportsData = dailyList.get(dailyIndex);
                long startTime = sportsData.deviceCreatedAt.getTime();
                long newHourTime = monthStartTime.getTime() + ONE_DAY * i;
                long deltaOfDay = startTime - newHourTime;
                long threshold = 1000;

                if (deltaOfDay < threshold) {
                    monthlyCarloiresData.add((double) sportsData.calorie);
                    dailyIndex++;
                } else {
                    monthlyCarloiresData.add(0.0);
                }
            } else {
                monthlyCarloiresData.add(0.0);
            }
        }




        return monthlyCarloiresData;

    }

    /**
     * Monthly version of getWeeklySleepChartData: the slot count is the number of days in the
     * month and the slots are one day apart, with the same one-second matching rule.
     */
    public List<double[]> getMonthlySleepChartData(Date date) {

        // Despite their names, weekStartTime and weekEndTime are the sleep-month start and the
        // date one month later.
        Date weekStartTime = DateUtil.getStartOfSleepMonth(date);
        Date weekEndTime = DateUtil.getDateOneMonthLater(weekStartTime);

        List<SleepSummaryData> sleepDailyDataList = SleepSummaryData.getDailyDataList(weekStartTime, weekEndTime);

        int numberOfDailyRecord = sleepDailyDataList.size();
        calendar.setTime(date);
        // The array length follows the month of date; a 28-day month gives 28 slots, so any daily
        // rows past them are never read.
        int currentMonthDaysNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        double[] origianlSleepAwakeData = new double[currentMonthDaysNum];
        double[] origianlSleepLightSleepData = new double[currentMonthDaysNum];
        double[] origianlSleepDeepSleepData = new double[currentMonthDaysNum];
        double[] origianlSleepRemData = new double[currentMonthDaysNum];


        int sleepDailyIndex = 0;

        // fill empty places.
        for (int i = 0; i < currentMonthDaysNum; i++) {

            if (sleepDailyIndex < numberOfDailyRecord) {
                SleepSummaryData sleepDailyData = sleepDailyDataList.get(sleepDailyIndex);

                long startTime = sleepDailyData.startTime.getTime();

                long newHourTime = weekStartTime.getTime() + ONE_DAY * i;

                long deltaOfDay = startTime - newHourTime;
                long threshold = 1000;

                // The walk and the zero-filling are the same as in the weekly sleep chart; a row
                // moves the index on only when it matches.
                if (deltaOfDay < threshold) {
                    origianlSleepAwakeData[i] = sleepDailyData.awakeTime;
                    origianlSleepLightSleepData[i] = sleepDailyData.shallowSleepTime;
                    origianlSleepDeepSleepData[i] = sleepDailyData.deepSleepTime;
                    origianlSleepRemData[i] = sleepDailyData.remTime;

                    sleepDailyIndex++;
                } else {
                    origianlSleepAwakeData[i] = 0.0;
                    origianlSleepLightSleepData[i] = 0.0;
                    origianlSleepDeepSleepData[i] = 0.0;
                    origianlSleepRemData[i] = 0.0;
                }

            } else {
                origianlSleepAwakeData[i] = 0.0;
                origianlSleepLightSleepData[i] = 0.0;
                origianlSleepDeepSleepData[i] = 0.0;
                origianlSleepRemData[i] = 0.0;

            }
        }

        return Util.processCombinedBarRawData(origianlSleepAwakeData, origianlSleepRemData, origianlSleepLightSleepData, origianlSleepDeepSleepData, new ArrayList<double[]>());
    }

    /**
     * Returns 48 calorie values for a day, one per half hour, with 0.0 where no half-hour row
     * starts within one second of the slot.
     */
    public List<Double> getDailyDisplaySportsCarlories(Date date) {

        List<SportsData> halfHourList = SportsData.getHalfHourSportsDataForDailyDisplayByDateTime(date);

        int numberOfHalfHourRecord = halfHourList.size();

        Date sportDayHalfHourStartTime = DateUtil.getStartOfTheDay(date);

        List<Double> dailyCarloiresData = new ArrayList<>();

        SportsData sportsData;

        // fill empty places.
        int halfHourIndex = 0;
        // 48 slots of 1,800,000 ms cover one 24-hour day; HALF_HOUR times i stays in int range,
        // reaching 84,600,000 at slot 47.
        for (int i = 0; i < 48; i++) {

            if (halfHourIndex < numberOfHalfHourRecord) {
                sportsData = halfHourList.get(halfHourIndex);

                long startTime = sportsData.deviceCreatedAt.getTime();

                long newHalfHourTime = sportDayHalfHourStartTime.getTime() + HALF_HOUR * i;

                long deltaOfHalf = startTime - newHalfHourTime;
//          每半小時誤差閥值
                long threshold = 1000;

                if (deltaOfHalf < threshold) {
                    dailyCarloiresData.add((double) sportsData.calorie);
                    halfHourIndex++;

                } else {
                    dailyCarloiresData.add(0.0);
                }
            } else {
                dailyCarloiresData.add(0.0);
            }
        }

        return dailyCarloiresData;
    }


    /**
     * The getters below hand straight over to the static queries on SportsData and
     * SleepSummaryData, with no caching or reshaping here.
     */
    @NonNull
    public SportsData getSportsDashBoardData(Date date) {
        return SportsData.getSportsDashBoardData(date);
    }

    public int getSportsDailySummaryCount() {
        return SportsData.getDailySummaryCount();
    }

    @NonNull
    public SportsData getSportsDailySummaryData(Date date) {
        return SportsData.getDailySummarySportsDataByDateTime(date);
    }

    public int getSportsWeeklySummaryCount() {
        return SportsData.getWeeklySummaryCount();
    }

    @NonNull
    public SportsData getSportsWeeklySummaryData(Date date) {
        return SportsData.getWeeklySummarySportsDataByDateTime(date);
    }

    public int getSportsMonthlySummaryCount() {
        return SportsData.getMonthlySummaryCount();
    }

    @NonNull
    public SportsData getSportsMonthlySummaryData(Date date) {
        return SportsData.getMonthlySummarySportsDataByDateTime(date);
    }

    public int getSleepDailySummaryCount() {
        return SleepSummaryData.getDailySummaryCount();
    }

    public SleepSummaryData getSleepDailySummaryData(Date date) {
        return SleepSummaryData.getDailySummaryByDateTime(date);
    }

    public int getSleepWeeklySummaryCount() {
        return SleepSummaryData.getWeeklySummaryCount();
    }

    public SleepSummaryData getSleepWeeklySummaryData(Date date) {
        return SleepSummaryData.getWeeklySummaryByDateTime(date);
    }

    public int getSleepMonthlySummaryCount() {
        return SleepSummaryData.getMonthlySummaryCount();
    }

    public List<SleepRecordData> getSleepRecordsDataWithinDay(Date date) {
        return SleepRecordData.getSleepRecordsDataWithinDay(date);
    }


    public SleepSummaryData getSleepMonthlySummaryData(Date date) {
        return SleepSummaryData.getMonthlySummaryByDateTime(date);
    }

    public void fetchSportsData(Date start, Date end) {

    }

    /**
     * The user counts as logged in exactly when the stored User row has a non-null email; getUser
     * must return a row, since its field is read directly.
     */
    public boolean isLoggedIn() {
        return User.getUser().email != null;
    }

    /**
     * Clears the synced health, game, reminder and session tables and resets the stored
     * game-update timestamp. The User and PersonalInfo rows are not touched here, although
     * UserInfo is removed through deleteSelf.
     */
    public void deleteAllLocalDataForLoginCase() {

        SportsData.deleteAll();
        CareRemind.deleteAll();
        GameData.deleteAll();
        SharePreferenceManager.clearGameDataUpdatedAt();
        GameCompletedLevel.deleteAll();
        SleepSummaryData.deleteAll();
        SleepRecordData.deleteAll();
        SyncHistory.deleteAll();
        UserInfo.deleteSelf();
        SportsSession.deleteAll();

    }

    /**
     * Clears the same tables as deleteAllLocalDataForLoginCase and also marks every bike and rope
     * device inactive. Device rows are deactivated, not deleted.
     */
    public void deleteAllLocalDataWithoutUserAndPersonalInfo() {

        SportsData.deleteAll();
        CareRemind.deleteAll();
        GameData.deleteAll();
        SharePreferenceManager.clearGameDataUpdatedAt();
        GameCompletedLevel.deleteAll();
        SleepSummaryData.deleteAll();
        SleepRecordData.deleteAll();
        SyncHistory.deleteAll();
        UserInfo.deleteSelf();
        SportsSession.deleteAll();

        // inactivate bike and rope devices
        ArchonDevice.inActiveAllBikeDevice();
        // The PersonalInfo and User rows again stay in place; only UserInfo is removed, through
        // deleteSelf above.
        ArchonDevice.inActiveAllRopeDevice();

    }

    /**
     * Locks on the PersonalInfo class, so any other code that locks the same class monitor waits
     * until the save and the event post are both finished.
     */
    public void savePersoninfoWithLock(PersonalInfo obj) {
        synchronized (PersonalInfo.class) {
            // The stamp is set before save so that the stored row carries the time of this local
            // change.
            obj.appUpdateTime = new Date();
            obj.save();
            // The event is posted only after the save, so subscribers that react to it read the
            // updated row.
            Util.getEventBus().post(new CommonEvents.ServerRelatedDBChangeEvent());
        }
    }

    /**
     * Static, and locked on the CareRemind class, so a batch of deletes and saves runs as one
     * block against other holders of that lock. Either list may be null, and null elements are
     * skipped.
     */
    public static void saveCareRemindersWithLock(List<CareRemind> reminders, List<CareRemind> deletedReminders) {
        synchronized (CareRemind.class) {

            // Deletes run before saves. A reminder in both lists would be deleted and then saved
            // again.
            if (deletedReminders != null) {
                for (CareRemind deleteCareRemind : deletedReminders) {
                    // Only reminders with a database id are deleted; ones that were never saved
                    // have nothing to remove.
                    if (deleteCareRemind != null && deleteCareRemind.getId() != null) {
                        deleteCareRemind.delete();
                    }
                }
            }

            if (reminders != null) {
                for (CareRemind careRemind : reminders) {
                    if (careRemind != null) {
                        careRemind.save();
                    }
                }
            }
            // The update time and the change event are recorded even when both lists are null or
            // empty.
            UserInfo.updateCareRemindUpdateTime(new Date());
            Util.getEventBus().post(new CommonEvents.ServerRelatedDBChangeEvent());
        }
    }

    /**
     * True when any of six sources has pending data. All six queries run before the test, with no
     * short-circuit between them.
     */
    public boolean checkIfNonSyncedData() {
        boolean getNonSyncSleepSessionSummaryData = SleepSummaryData.getNonSyncSleepSessionSummaryData().size() > 0;
        boolean getNonSyncActivitySportsData = SportsData.getNonSyncActivitySportsData().size() > 0;
        boolean getGameData = hasNonSyncedHeroGameData();
        // Unlike the other checks, this one counts every care reminder alert returned, with no
        // sync filter applied here.
        boolean getAllCareRemindAlerts = CareRemind.getAllCareRemindAlerts().size() > 0;
        boolean getPersonInfo = hasNonSyncedPersonalInfo();
        boolean nonSyncExerciseSession = hasNonSyncedExerciseSession();

        if (getNonSyncSleepSessionSummaryData || getNonSyncActivitySportsData || getGameData || getAllCareRemindAlerts || getPersonInfo || nonSyncExerciseSession) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasNonSyncedHeroGameData() {
        List<GameData> nonSyncGameData = GameData.getUnsyncGameData();
        return nonSyncGameData.size() > 0;
    }

    /**
     * Personal info is pending only when it has been initialised (isInit 1) and not yet synced
     * (syncState 0).
     */
    private boolean hasNonSyncedPersonalInfo() {
        PersonalInfo obj = PersonalInfo.getPersonInfo();
        return obj.syncState == 0 && obj.isInit == 1;
    }

    /**
     * Maps the records to their calorie values in order; an empty input gives a single 0.0, so the
     * result always has at least one point.
     */
    private List<Double> parseSportsDataToCaloriesValues(List<SportsData> sportsDataList) {

        int numberOfSportsData = sportsDataList.size();

        List<Double> caloriesData;


        if (numberOfSportsData == 0) {
            caloriesData = new ArrayList<>();

            caloriesData.add(0.0);

        } else {
            caloriesData = new ArrayList<>();

            for (int i = 0; i < numberOfSportsData; i++) {

                caloriesData.add((double) sportsDataList.get(i).calorie);
            }
        }
        return caloriesData;
    }

    /**
     * Flags each record as processed in one transaction, which is how the incremental rollup later
     * skips them.
     */
    private void updateSportsDataProccessedStatus(List<SportsData> sportsDataList) {
        ActiveAndroid.beginTransaction();

        for (SportsData sportsData : sportsDataList) {
            sportsData.isProcessed = true;
            sportsData.save();
        }

        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * Same as the sports version, but the sleep flag is an int set to 1, not a boolean.
     */
    private void updateSleepDataProccessedStatus(List<SleepSummaryData> sleepSummaryDataList) {
        ActiveAndroid.beginTransaction();

        for (SleepSummaryData sleepSummaryData : sleepSummaryDataList) {
            sleepSummaryData.isProcessed = 1;
            sleepSummaryData.save();
        }

        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * Looks up the theme for the user's themeType and background; when none exists, the lookup is
     * repeated with theme type 101.
     */
    public Theme getCurrentTheme(int backgroundType) {
        Theme currentTheme = Theme.getThemeByType(PersonalInfo.getPersonInfo().themeType, backgroundType);

        if (currentTheme == null) {
            // fall back to the default theme type
            return Theme.getThemeByType(101, backgroundType);
        }

        return currentTheme;
    }

    /**
     * Uses background type 0.
     */
    public Theme getCurrentTheme() {

        return getCurrentTheme(0);
    }

    /**
     * True only when the stored email matches the pattern exactly: the literal prefix test,
     * exactly two digits, then the fixed domain. The email must be non-null, because the matcher
     * is built directly from it.
     */
    public boolean needToSubmitOneMinuteData() {
        String emailStr = User.getUser().email;

        // The pattern is compiled again on every call.
        String patternStr = "^test[0-9]{2}@vendor.example$";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(emailStr);

        return matcher.matches();
    }

    /**
     * True only when the game has started, both event dates are set, and the game's startingTime
     * equals the event start to the millisecond. The end date is only null-checked.
     */
    public boolean hasSchool2CampaignGameStarted() {
        GameData gameData = GameData.getGameData();
        User user = User.getUser();
        Date startDate = user.eventStartDate;
        Date endDate = user.eventEndDate;

        if (gameData.hasStarted() && (startDate != null) && (endDate != null)) {// has started
            // Date.equals compares millisecond values, so a start that is off by even one
            // millisecond does not count.
            if (gameData.startingTime.equals(startDate)) {// with same start time as campaign start date
                return true;
            }
        }
        return false;
    }

    /**
     * The period is half-open: it includes the start instant and excludes the end instant, and it
     * is false when either date is missing.
     */
    public boolean isInSchool2CampaignPeriod() {
        User user = User.getUser();
        Date startDate = user.eventStartDate;
        Date endDate = user.eventEndDate;

        Date now = new Date();

        if ((startDate != null) && (endDate != null)) {
            // !now.before(startDate) means now is at or after the start; now.before(endDate)
            // leaves the end itself out.
            if (!now.before(startDate) && (now.before(endDate))) {
                return true;
            }
        }
        return false;
    }

    /**
     * May return null when no event start date is stored.
     */
    public Date school2EventStartDate() {
        User user = User.getUser();
        return user.eventStartDate;


    }


    /**
     * True only for an active device whose deviceType is 7, 8 or 9; with no active device it is
     * false.
     */
    public boolean activeWristbandSupportsHeartrateMeasurementAction() {

        int deviceType;

        boolean hlAAEnabled = false;

        ArchonDevice myArchonDevice = getActiveArchonDevice();
        if (myArchonDevice != null) {
            deviceType = myArchonDevice.deviceType;
            if (deviceType == 9 || deviceType == 7 || deviceType == 8) {
                hlAAEnabled = true;
            }
        }
        return hlAAEnabled;
    }

    /**
     * Wider than the measurement-action check: type 6 also counts here, so types 6, 7, 8 and 9 are
     * accepted.
     */
    public boolean activeWristbandSupportsHeartrate() {

        int deviceType;

        boolean hlAAEnabled = false;

        ArchonDevice myArchonDevice = getActiveArchonDevice();
        if (myArchonDevice != null) {
            deviceType = myArchonDevice.deviceType;
            if (deviceType == 6 || deviceType == 9 || deviceType == 7 || deviceType == 8) {
                hlAAEnabled = true;
            }
        }
        return hlAAEnabled;
    }

    /**
     * Accepts the same type set as activeWristbandSupportsHeartrateMeasurementAction: 7, 8 and 9.
     */
    public boolean activeWristbandSupportsCameraAndMusicControl() {

        int deviceType;

        boolean hlAAEnabled = false;

        ArchonDevice myArchonDevice = getActiveArchonDevice();
        if (myArchonDevice != null) {
            deviceType = myArchonDevice.deviceType;
            if (deviceType == 9 || deviceType == 7 || deviceType == 8) {
                hlAAEnabled = true;
            }
        }
        return hlAAEnabled;
    }

    public boolean isArchonSchoolUser() {// domain 1
        return User.getUser().domain == 1;
    }


    public boolean isSchool2User() {// domain 2
        return User.getUser().domain == 2;
    }


    public boolean isSchool2Parent() {
        User user = User.getUser();
        return (user.domain == 2 && user.isParent());
    }


    public boolean isPumentongUser() {
        return User.getUser().domain == 5;
    }


    /**
     * Any positive domain counts, so domains 1, 2 and 5 and any other value above 0 all return
     * true.
     */
    public boolean isAnySchoolOrOrganizationUser() {
        return User.getUser().domain > 0;
    }


    public boolean hasActiveDevice() {
        return getActiveArchonDevice() != null;
    }


    /**
     * A name matches only when it contains the AM04 marker and also exactly equals a line from the
     * loaded list; null gives false.
     */
    public boolean isArchonSchoolWristband(String deviceName) {

        if (deviceName == null) {
            return false;
        }

        String deviceArchonSchoolMark = "AM04";

        // The contains check runs first and skips the list scan for names without the marker; the
        // scan is linear and uses exact, case-sensitive equality.
        if (deviceName.contains(deviceArchonSchoolMark)) {
            for (String data : archonWristbands) {
                if (data.equals(deviceName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Loads the wristband list from the app assets, one entry per line, with lines kept as read
     * and not trimmed.
     */
    public void readArchonWristbandList(Context context) {
        try {
            // Clearing first means a repeated call replaces the list and does not append
            // duplicates.
            archonWristbands.clear();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("school_wristbands.csv")));
            String line = bufferedReader.readLine();
            while (line != null) {
                archonWristbands.add(line);
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
        } catch (IOException exception) {
            // On a read error the exception is only printed, and any lines added before it stay in
            // the list.
            exception.printStackTrace();
        }
    }

    private boolean hasNonSyncedExerciseSession() {
        boolean noSynedExerciseSession = false;

        List<SportsSession> nonSynedExerciseSessions = SportsSession.getUnsyncSessions();

        if(nonSynedExerciseSessions.size() > 0) {
            noSynedExerciseSession = true;
        }

        return noSynedExerciseSession;
    }

    /**
     * Null either when no active device id is stored or when the lookup by that id returns null.
     */
    @Nullable
    public ArchonDevice getActiveArchonDevice() {
        String activeDeviceId = PersonalInfo.getPersonInfo().activeDeviceId;
        if (activeDeviceId != null) {
            return ArchonDevice.getArchonDeviceByDeviceId(activeDeviceId);
        } else {
            return null;
        }
    }

    ///////////////////// HEART RATE ///////////////////////////////

    public void calculateHeartrateSummary() {
        // Duplicates are removed before the summary is computed so that repeated readings are not
        // counted twice; any exception is printed and swallowed, so callers get no failure signal.
        try {
            // Remove duplicate heartrate data first
            HeartrateData.removeDuplicates();

            // Then calculate the heartrate summary
            HeartrateSummary.calculateSummary();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////// HRV ///////////////////////////////
    public void calculateHrvSummary() {
        // Any exception from the HRV summary is printed and swallowed.
        try {

            // Calculate the HRV summary
            HrvSummary.calculateSummary();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////// SPO2 ///////////////////////////////
    public void calculateSpo2Summary() {
        // Any exception from the SPO2 summary is printed and swallowed.
        try {

            // Calculate the SPO2 summary
            Spo2Summary.calculateSummary();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any one of four conditions holds; each source is queried before the test is made.
     */
    public boolean shouldShowHrvSpo2Data() {
        // Retrieve the latest HRV and SPO2 data; if either exists, there is data for this user
        HrvData hrvData = HrvData.getLatestSpo2Data();
        Spo2Data spo2Data = Spo2Data.getLatestSpo2Data();

        ArchonDevice archonDevice = getActiveArchonDevice();

        // HRV data exists
        // OR SPO2 data exists
        // OR active device is of type 9
        // OR Share Preference says True
        if (hrvData != null || spo2Data != null || (archonDevice != null && archonDevice.deviceType == 9)
                || SharePreferenceManager.getShowHrvSpo2Data()) {
            return true;
        }

        return false;
    }

    /**
     * Returns false without touching BLE when the active device is not in the heartrate set 6, 7,
     * 8 and 9. Type 9 uses the AA01 manager; types 6, 7 and 8 use the L38T manager.
     */
    public boolean subscribeImmediateHeartrateMonitoring(ArchonBLE.ImmediateHeartrateListener immediateHeartrateListener) {
        boolean subscribeSuccess = true;
        if (!activeWristbandSupportsHeartrate()) {
            subscribeSuccess = false;
        } else {

            // The active device is looked up again here and again for the cast, so the database is
            // read three times in this branch.
            if (getActiveArchonDevice().deviceType == 9){
                ((AA01BLEManager)getActiveArchonDevice().bleManager()).subscribeHeartRateNotification(immediateHeartrateListener);
            }else {
                ((L38TBLEManager)getActiveArchonDevice().bleManager()).subscribeHeartRateNotification(immediateHeartrateListener);

            }
        }
        // True means only that a subscribe call was made; no result from the manager is checked.
        return subscribeSuccess;


    }

    /**
     * Mirrors subscribeImmediateHeartrateMonitoring: the same capability gate, the same type 9
     * split, and true whenever an unsubscribe call was made.
     */
    public boolean unsubscribeImmediateHeartrateMonitoring(ArchonBLE.ImmediateHeartrateListener immediateHeartrateListener) {
        boolean unsubscribeSuccess = true;
        if (!activeWristbandSupportsHeartrate()) {
            unsubscribeSuccess = false;
        } else {

            // The same listener instance given to subscribe should be passed here, so the manager
            // can match the listener it registered.
            if (getActiveArchonDevice().deviceType == 9){
                ((AA01BLEManager)getActiveArchonDevice().bleManager()).unsubscribeHeartRateNotification(immediateHeartrateListener);

            }else {
                ((L38TBLEManager)getActiveArchonDevice().bleManager()).unsubscribeHeartRateNotification(immediateHeartrateListener);
            }
        }
        return unsubscribeSuccess;


    }
}
