/*
 * Builds and reads per-day heart-rate summaries in the heartrate_summary table from the readings
 * in HeartrateData. calculateSummary marks the summaries in its range unprocessed, walks the
 * readings in time order, saves one new summary per calendar day with average, maximum, resting
 * rate and seconds per zone, and flags those readings processed inside one transaction. It then
 * keeps the newest summary of each day, marking it processed, deletes older copies, and finally
 * deletes every summary still unprocessed. The daily, weekly and monthly getters combine stored
 * daily summaries into one unsaved summary for the period.
 */
package hk.com.drasalin.database;

import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Set;
import com.activeandroid.query.Update;

import hk.com.drasalin.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "heartrate_summary")
public class HeartrateSummary extends Model {
    private static final String TAG = "HeartrateSummary";
    /**
     * A reading only counts toward the resting rate when the ten-minute step records in the window
     * up to it add up to no more than 50 steps.
     */
    private static final int RESTING_HR_MAX_STEPS = 50;
    /**
     * The look-back window for those step records, 660 seconds.
     */
    private static final int RESTING_HR_CALC_INTERVAL = 11 * 60; // minutes * seconds

    @Column(name = "user_info", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public User user;

    /**
     * Start of the day the row covers, or of the period for rows built by summarize;
     * removeDuplicates treats equal values as the same day.
     */
    @Column(name = "summary_date", index = true)
    public Date summaryDate;

    @Column(name = "heartrate_average")
    public int heartrateAverage;

    @Column(name = "heartrate_max")
    public int heartrateMax;

    /**
     * Average of the day's resting readings; 0 means no reading qualified, and summarize leaves
     * such days out of its resting average.
     */
    @Column(name = "heartrate_rest")
    public int heartrateRest;

    /**
     * The zone fields hold seconds spent in each zone as credited by timeInZone, not counts of
     * readings.
     */
    @Column(name = "peak_zone")
    public int peakZone;

    @Column(name = "anaerobic_zone")
    public int anaerobicZone;

    @Column(name = "cardio_zone")
    public int cardioZone;

    @Column(name = "fat_burn_zone")
    public int fatBurnZone;

    @Column(name = "out_of_zone")
    public int outOfZone;

    @Column(name = "is_new_created")
    public boolean isNewCreated;

    /**
     * False on creation; removeDuplicates sets it on the row it keeps per day, and
     * removeUnprocessed deletes any row still false.
     */
    @Column(name = "is_processed")
    public boolean isProcessed;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    public HeartrateSummary() {
    }

    /**
     * Fills the values and stamps the row as new and unprocessed with the current user and times;
     * it does not save it.
     */
    public HeartrateSummary(Date summaryDate, int heartrateAverage, int heartrateMax, int heartrateRest, int peakZone, int anaerobicZone, int cardioZone, int fatBurnZone, int outOfZone) {
        this.summaryDate = summaryDate;
        this.heartrateAverage = heartrateAverage;
        this.heartrateMax = heartrateMax;
        this.heartrateRest = heartrateRest;
        this.peakZone = peakZone;
        this.anaerobicZone = anaerobicZone;
        this.cardioZone = cardioZone;
        this.fatBurnZone = fatBurnZone;
        this.outOfZone = outOfZone;
        this.isNewCreated = true;
        this.isProcessed = false;
        this.updatedAt = new Date();
        this.createdAt = new Date();
        this.user = User.getUser();
    }

    /**
     * Recomputes whole days, from the start of the day of the earliest unprocessed reading to the
     * end of the day of the latest, so already processed readings of those days are counted again;
     * nothing happens when no reading is unprocessed.
     */
    public static void calculateSummary() {
        HeartrateData firstNotProcessed = HeartrateData.firstNotProcessed();
        HeartrateData lastNotProcessed = HeartrateData.lastNotProcessed();
        if (firstNotProcessed != null && lastNotProcessed != null) {
            Log.d(TAG, "calculateSummary from " + firstNotProcessed.deviceCreatedAt + " to " + lastNotProcessed.deviceCreatedAt);
            calculateSummary(DateUtil.getStartOfTheDay(firstNotProcessed.deviceCreatedAt), DateUtil.getEndOfTheDay(lastNotProcessed.deviceCreatedAt));
        }
    }

    // passedDate is the date user want to get the summary
    public static HeartrateSummary getDailySummary(Date passedDate) {
        // summarize excludes its upper bound, so only summaries dated from this day's start up to
        // 24 hours later are combined.
        Date startOfToday = DateUtil.getStartOfTheDay(passedDate);
        return summarize(startOfToday, DateUtil.getTime24HoursLater(startOfToday));
    }

    /**
     * Week and month variants work the same way: the period start from DateUtil and a later bound
     * that summarize excludes.
     */
    public static HeartrateSummary getWeeklySummary(Date passedDate) {
        Date startOfTheWeek = DateUtil.getStartOfTheWeek(passedDate);
        return summarize(startOfTheWeek, DateUtil.getDateOneWeekLater(startOfTheWeek));
    }

    public static HeartrateSummary getMonthlySummary(Date passedDate) {
        Date startOfTheMonth = DateUtil.getStartOfTheMonth(passedDate);
        return summarize(startOfTheMonth, DateUtil.getDateOneMonthLater(startOfTheMonth));
    }

    /**
     * Lower bound inclusive, upper bound exclusive; within a date the most recently updated row
     * comes first, the order removeDuplicates relies on to keep the newest.
     */
    public static List<HeartrateSummary> heartrateSummary(Date fromDate, Date toDate) {
        return new Select()
                .from(HeartrateSummary.class)
                .where("summary_date >= ? AND summary_date < ?", fromDate.getTime(), toDate.getTime())
                .orderBy("summary_date, updated_at DESC")
                .execute();
    }

    /**
     * Clears is_processed across the range so that removeUnprocessed later deletes any old summary
     * that is neither replaced nor kept.
     */
    public static void heartrateSummarySetNotProcessed(Date fromDate, Date toDate) {
        new Update(HeartrateSummary.class)
                .set("is_processed = ?", 0)
                .where("summary_date >= ? AND summary_date < ?", fromDate.getTime(), toDate.getTime())
                .execute();
    }

    /**
     * Keeps the first row of each summary_date in heartrateSummary order, which is the latest
     * updated, and deletes the rest. Example: two rows for the same day updated a minute apart
     * keep the later one, delete the earlier and return 1.
     */
    private static int removeDuplicates(Date fromDate, Date toDate) {
        List<HeartrateSummary> summaryList = heartrateSummary(fromDate, toDate);
        List<Long> duplicateIds = new ArrayList<>();
        List<Long> keptIds = new ArrayList<>();
        int count = 0;
        Date lastSummaryDate = null;
        for (HeartrateSummary summary : summaryList) {
            if (lastSummaryDate != null && lastSummaryDate.equals(summary.summaryDate)) {
                duplicateIds.add(summary.getId());
                count ++;
            } else {
                keptIds.add(summary.getId());
                lastSummaryDate = summary.summaryDate;
            }
        }

        // Kept rows are marked processed and no longer new, in 10000-id chunks to bound the IN
        // list; this is what spares them from removeUnprocessed.
        for (int i = 0; i < keptIds.size(); i += 10000) {
            List<Long> batch = keptIds.subList(i, Math.min(i + 10000, keptIds.size()));
            Set update = new Update(HeartrateSummary.class)
                    .set("is_new_created = ?, is_processed = ?", 0, 1)
                    .where("id in (" + TextUtils.join(",", batch) + ")");
            Log.d(TAG, "removeDuplicates update batch size: " + batch.size() + " sql: " + update.toSql());
            update.execute();
        }

        for (int i = 0; i < duplicateIds.size(); i += 10000) {
            List<Long> batch = duplicateIds.subList(i, Math.min(i + 10000, duplicateIds.size()));
            From delete = new Delete()
                    .from(HeartrateSummary.class)
                    .where("id in (" + TextUtils.join(",", batch) + ")");
            Log.d(TAG, "removeDuplicates delete batch size: " + batch.size() + " sql: " + delete.toSql());
            delete.execute();
        }
        return count;
    }

    /**
     * Deletes every unprocessed summary in the table, not only those in the range just
     * recalculated.
     */
    private static void removeUnprocessed() {
        From delete = new Delete()
                .from(HeartrateSummary.class)
                .where("is_processed = ?", 0);
        delete.execute();
    }

    /**
     * Combines stored daily summaries into one period summary dated fromDate, or null when the
     * period has none. Example: daily averages 70, 72 and 75 give round(217 / 3) = 72; resting
     * rates 60, 0 and 64 skip the zero day and give 62; zone seconds are summed and the maximum is
     * the highest daily maximum.
     */
    private static HeartrateSummary summarize(Date fromDate, Date toDate) {
        int averageHeartRate = 0;
        int maxHeartRate = 0;
        int restHeartRate = 0;
        int peakZone = 0;
        int anaerobicZone = 0;
        int cardioZone = 0;
        int fatBurnZone = 0;
        int outOfZone = 0;
        List<HeartrateSummary> summaryList = heartrateSummary(fromDate, toDate);
        if (summaryList.size() > 0) {
            int totalRestHeartRate = 0;
            int restDays = 0;
            int totalAverageHeartRate = 0;
            for (HeartrateSummary summary: summaryList) {
                if (summary.heartrateRest > 0) {
                    totalRestHeartRate += summary.heartrateRest;
                    restDays += 1;
                }
                maxHeartRate = Math.max(maxHeartRate, summary.heartrateMax);
                totalAverageHeartRate += summary.heartrateAverage;
                outOfZone += summary.outOfZone;
                fatBurnZone += summary.fatBurnZone;
                cardioZone += summary.cardioZone;
                anaerobicZone += summary.anaerobicZone;
                peakZone += summary.peakZone;
            }
            // Each day weighs the same regardless of how many readings it had.
            averageHeartRate = (int) Math.round((double) totalAverageHeartRate / summaryList.size());
            restHeartRate = restDays > 0 ? (int) Math.round((double) totalRestHeartRate / restDays) : 0;
            return new HeartrateSummary(fromDate, averageHeartRate, maxHeartRate, restHeartRate, peakZone, anaerobicZone, cardioZone, fatBurnZone, outOfZone);
        } else {
            return null;
        }
    }

    public static void calculateSummary(Date fromDate, Date toDate) {
        // Null bounds make the call do nothing, leaving summaries and readings untouched.
        if (fromDate == null || toDate == null) {
            return;
        }
        // Runs before the walk so every old summary in the range starts unprocessed; the new ones
        // saved below carry a later updated_at and win in removeDuplicates.
        HeartrateSummary.heartrateSummarySetNotProcessed(fromDate, toDate);

        final PersonalInfo person = PersonalInfo.getPersonInfo();
        // Resting readings must fall below the midpoint between 60 and getFatBurnZone(); for
        // example 110 gives (110 - 60) * 0.5 + 60 = 85.
        final float fatBurnHeartrateThreshold = (person.getFatBurnZone() - 60) * 0.5f + 60.0f;

        List<HeartrateData> heartrateDataList = HeartrateData.heartrateData(fromDate, toDate);
        Log.d(TAG, "calculateSummary heartrates size " + heartrateDataList.size());

        // Ten-minute step records over the same range, scanned alongside the readings by an index
        // that only moves forward, so both lists must be in time order.
        List<SportsData> sportsData = SportsData.getTenMinuteData(fromDate, toDate);
        Log.d(TAG, "calculateSummary sportsDatas size " + sportsData.size());

        List<Long> processedIds = new ArrayList<>();

        Date lastSummaryDate = null;

        int totalRestingHeartrate = 0;
        int totalRestingHeartrateRecords = 0;

        int totalHeartrate = 0;
        int heartrateCount = 0;
        int maxHeartrate = 0;
        int summaryPeakZoneTime = 0;
        int summaryAnaerobicZoneTime = 0;
        int summaryCardioZoneTime = 0;
        int summaryFatburnZoneTime = 0;
        int summaryOuterZoneTime = 0;

        HeartrateData lastHR = null;
        int sportsIndex = 0;
        // Saving summaries and marking readings processed share one transaction, so after an
        // exception neither is kept; the exception is only printed and the cleanup after the block
        // still runs.
        ActiveAndroid.beginTransaction();
        try {
            for(HeartrateData heartbeat : heartrateDataList) {
                Date currentSummaryDate = DateUtil.getStartOfTheDay(heartbeat.deviceCreatedAt);
                // A change of calendar day closes the previous day; heartrateCount is at least 1
                // here because each reading of that day was counted, so the average never divides
                // by zero.
                if (lastSummaryDate != null && !lastSummaryDate.equals(currentSummaryDate)) {
                    // end of the day
                    HeartrateSummary summary = new HeartrateSummary(
                            lastSummaryDate,
                            (int) Math.round((double) totalHeartrate / heartrateCount),
                            maxHeartrate,
                            totalRestingHeartrateRecords > 0 ? (int) Math.round((double) totalRestingHeartrate / totalRestingHeartrateRecords) : 0,
                            summaryPeakZoneTime,
                            summaryAnaerobicZoneTime,
                            summaryCardioZoneTime,
                            summaryFatburnZoneTime,
                            summaryOuterZoneTime
                    );
                    summary.save();

                    lastSummaryDate = null;
                }
                // Starting a day resets every total and lastHR, so the first reading of each day
                // is credited the fixed 300 seconds from timeInZone.
                if (lastSummaryDate == null) {
                    lastSummaryDate = currentSummaryDate;
                    totalRestingHeartrateRecords = 0;
                    totalRestingHeartrate = 0;

                    totalHeartrate = 0;
                    heartrateCount = 0;
                    maxHeartrate = 0;
                    summaryCardioZoneTime = 0;
                    summaryPeakZoneTime = 0;
                    summaryFatburnZoneTime = 0;
                    summaryAnaerobicZoneTime = 0;
                    summaryOuterZoneTime = 0;
                    lastHR = null;
                }
                int viewValue = heartbeat.heartrate;
                totalHeartrate += viewValue;
                maxHeartrate = Math.max(maxHeartrate, viewValue);
                heartrateCount += 1;
                // Seconds since the previous reading of the same day, bucketed by timeInZone, are
                // credited to this reading's zone.
                int diffTime = timeInZone(heartbeat, lastHR);
                switch (heartbeat.activityZone) {
                    case HeartrateData.FAT_BURN_ZONE:
                        summaryFatburnZoneTime += diffTime;
                        break;
                    case HeartrateData.CARDIO_ZONE:
                        summaryCardioZoneTime += diffTime;
                        break;
                    case HeartrateData.PEAK_ZONE:
                        summaryPeakZoneTime += diffTime;
                        break;
                    case HeartrateData.ANAEROBIC_ZONE:
                        summaryAnaerobicZoneTime += diffTime;
                        break;
                    case HeartrateData.OUT_OF_ZONE:
                    default:
                        summaryOuterZoneTime += diffTime;
                        break;
                }
                // resting HR: skip ten-minute records older than the calculation interval
                for (; sportsIndex < sportsData.size(); sportsIndex ++) {
                    SportsData sport = sportsData.get(sportsIndex);
                    // diff is the number of seconds the step record lies before the heartbeat; the
                    // loop stops at the first record no more than 660 seconds older and keeps
                    // sportsIndex there for the next heartbeat.
                    int diff = (int) ((heartbeat.deviceCreatedAt.getTime() - sport.deviceCreatedAt.getTime())/ 1000);
                    if (diff <= HeartrateSummary.RESTING_HR_CALC_INTERVAL) {
                        break;
                    }
                }
                // sum the steps recorded up to this heartbeat
                int pastSteps = 0;
                // Records after the heartbeat end the sum. Example: a reading at 10:20 with
                // records at 10:05, 10:10, 10:15 and 10:25: 10:05 lies 900 s back and was skipped,
                // 10:10 and 10:15 are summed, 10:25 stops the loop.
                for (int i = sportsIndex; i < sportsData.size(); i ++) {
                    SportsData sport = sportsData.get(i);
                    int diff = (int) ((sport.deviceCreatedAt.getTime() - heartbeat.deviceCreatedAt.getTime())/ 1000);
                    if (diff > 0) {
                        break;
                    }
                    pastSteps += sport.steps;
                }
                // Both low movement and a rate under the threshold are required; with the 85
                // example threshold a rate of 84 counts and 85 does not.
                if (pastSteps <= HeartrateSummary.RESTING_HR_MAX_STEPS) {
                    if (heartbeat.heartrate < fatBurnHeartrateThreshold) {
                        totalRestingHeartrate += heartbeat.heartrate;
                        totalRestingHeartrateRecords += 1;
                    }
                }

                processedIds.add(heartbeat.getId());

                lastHR = heartbeat;
            }

            // The last day has no following day to close it, so it is saved after the loop.
            if (lastSummaryDate != null) {
                HeartrateSummary summary = new HeartrateSummary(
                        lastSummaryDate,
                        (int) Math.round((double) totalHeartrate / heartrateCount),
                        maxHeartrate,
                        totalRestingHeartrateRecords > 0? (int) Math.round((double) totalRestingHeartrate / totalRestingHeartrateRecords): 0,
                        summaryPeakZoneTime,
                        summaryAnaerobicZoneTime,
                        summaryCardioZoneTime,
                        summaryFatburnZoneTime,
                        summaryOuterZoneTime
                );
                summary.save();
            }
            // Readings are flagged processed in 10000-id chunks so firstNotProcessed and
            // lastNotProcessed stop returning them.
            for (int i = 0; i < processedIds.size(); i += 10000) {
                List<Long> batch = processedIds.subList(i, Math.min(i + 10000, processedIds.size()));
                Set update = new Update(HeartrateData.class)
                        .set("is_processed = ?", 1)
                        .where("id in (" + TextUtils.join(",", batch) + ")");
                Log.d(TAG, "calculateSummary update batch size: " + batch.size() + " sql: " + update.toSql());
                update.execute();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Order matters: removeDuplicates marks the kept row of each day processed before
        // removeUnprocessed deletes everything still unprocessed.
        HeartrateSummary.removeDuplicates(fromDate, toDate);
        HeartrateSummary.removeUnprocessed();
    }

    /**
     * Turns the gap to the previous reading into credited seconds: up to 300 s counts as is, up to
     * 600 s as 300, up to 1320 s as 900, up to 2220 s as 1800, up to 3000 s as 2700, and longer
     * gaps as 300; with no previous reading it returns 300. Example: a 700 s gap credits 900 s.
     */
    public static int timeInZone(HeartrateData data, HeartrateData lastData) {
        if (lastData == null) {
            return 300;
        }
        int seconds = (int) ((data.deviceCreatedAt.getTime() - lastData.deviceCreatedAt.getTime()) / 1000);
        if (seconds <= 5 * 60) {
            return seconds;
        } else if (seconds <= 10 * 60) {
            return 5 * 60;
        } else if (seconds <= 22 * 60) {
            return 15 * 60;
        } else if (seconds <= 37 * 60) {
            return 30 * 60;
        } else if (seconds <= 50 * 60) {
            return 45 * 60;
        } else {
            return 5 * 60;
        }
    }

    @Override
    public String toString() {
        return "HeartrateSummary{" +
                "user=" + user +
                ", summaryDate=" + summaryDate +
                ", heartrateAverage=" + heartrateAverage +
                ", heartrateMax=" + heartrateMax +
                ", isProcessed=" + isProcessed +
                ", isNewCreated=" + isNewCreated +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
