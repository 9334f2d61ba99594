/*
 * Rolls HrvData readings up into one row per day with the minimum, maximum and rounded average of
 * HRV and stress. On request it combines those daily rows into daily, weekly or monthly figures.
 * calculateSummary marks the existing summaries in the affected range not processed, then
 * recomputes every day in one transaction and flags the readings processed. It then keeps one
 * summary per date and deletes the others. The is_processed column carries state between these
 * steps, and the daily, weekly and monthly getters only read stored rows and return an unsaved
 * summary or null.
 */
package hk.com.drasalin.database;

import android.text.TextUtils;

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

@Table(name = "hrv_summary")
public class HrvSummary extends Model {
    private static final String TAG = "HrvSummary";

    @Column(index = true, name = "summary_date")
    public Date summaryDate;

    @Column(name = "hrv_max")
    public int hrvMax;

    @Column(name = "hrv_min")
    public int hrvMin;

    @Column(name = "hrv_average")
    public int hrvAverage;

    @Column(name = "stress_max")
    public int stressMax;

    @Column(name = "stress_min")
    public int stressMin;

    @Column(name = "stress_average")
    public int stressAverage;

    /**
     * True on every summary built by the seven-argument constructor; removeDuplicates clears it on
     * the row it keeps.
     */
    @Column(name = "is_new_created")
    public boolean isNewCreated;

    @Column(name = "is_processed")
    public boolean isProcessed;

    @Column(name = "updated_at")
    public Date updatedAt;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(index = true, name = "user_info", onDelete = Column.ForeignKeyAction.CASCADE)
    public User user;

    public HrvSummary() {

    }

    /**
     * Builds an unsaved daily summary for the current User. It starts not processed, so
     * removeUnprocessed deletes it later unless removeDuplicates keeps it.
     */
    public HrvSummary(Date date, int hrvMax, int hrvMin, int hrvAverage, int stressMax, int stressMin, int stressAverage) {
        this.summaryDate = date;
        this.hrvMax = hrvMax;
        this.hrvMin = hrvMin;
        this.hrvAverage = hrvAverage;
        this.stressMax = stressMax;
        this.stressMin = stressMin;
        this.stressAverage = stressAverage;
        this.isNewCreated = true;
        this.isProcessed = false; // update processed flag later
        updatedAt = new Date();
        createdAt = new Date();
        user = User.getUser();
    }

    /**
     * Recomputes whole days, from the start of the day of the oldest unprocessed reading to the
     * end of the day of the newest. Already processed readings on those days are folded in again.
     * Does nothing when no reading is unprocessed.
     */
    public static void calculateSummary() {
        HrvData first = HrvData.firstNotProcessed();
        HrvData last = HrvData.lastNotProcessed();
        if (first != null && last != null) {
            new StringBuilder().append("calculateSummary from ")
                    .append(first.deviceCreatedAt).append(" to ")
                    .append(last.deviceCreatedAt);

            calculateSummary(DateUtil.getStartOfTheDay(first.deviceCreatedAt), DateUtil.getEndOfTheDay(last.deviceCreatedAt));
        }
    }

    public static void calculateSummary(Date startDate, Date endDate) {
        if (startDate == null) {
            return;
        }

        if (endDate == null) {
            return;
        }

        // Every existing summary in [startDate, endDate) becomes not processed, so after the new
        // rows are saved each old row is either kept by removeDuplicates or deleted by
        // removeUnprocessed.
        HrvSummary.hrvSummarySetNotProcessed(startDate, endDate);

        PersonalInfo.getPersonInfo().getFatBurnZone();

        // The loop needs these sorted by device time: a day is saved as soon as a reading from a
        // later day appears, so each day must form one contiguous run.
        List<HrvData> hrvDataList = HrvData.getHrvDataInDateRange(startDate, endDate);

        new StringBuilder().append("calculateSummary HrvData size ")
                .append(hrvDataList.size());

        List<Long> dataIdList = new ArrayList<>();

        HrvSummary summary;
        // Saving the summaries and flagging the readings share one transaction. If any step
        // throws, the exception is printed and endTransaction without setTransactionSuccessful
        // rolls all of it back.
        ActiveAndroid.beginTransaction();

        try {
            // -1 marks a minimum not yet seeded; the first reading of each day replaces it. For
            // one day with hrv 50, 60 and 70 and stress 20, 30 and 31, the result is hrvMin 50,
            // hrvMax 70, hrvAverage round(180/3) = 60 and stressAverage round(81/3) = 27.
            int hrvMin = -1, hrvMax = 0, hrvSum = 0;
            int stressMin = -1, stressMax = 0, stressSum = 0;
            int count = 0;

            Date lastRecordDate = null;

            for (HrvData hrvData : hrvDataList) {

                Date deviceCreatedAt = DateUtil.getStartOfTheDay(hrvData.deviceCreatedAt);

                // Day boundary: the previous day's totals are saved here and reset below. count is
                // at least 1 at this point, because lastRecordDate is set in the same pass that
                // counts a reading.
                if (lastRecordDate != null && !lastRecordDate.equals(deviceCreatedAt)) {
                    summary = new HrvSummary(
                            lastRecordDate,
                            hrvMax,
                            hrvMin,
                            (int) Math.round((double) hrvSum / (double) count),
                            stressMax,
                            stressMin,
                            (int) Math.round((double) stressSum / (double) count)
                    );
                    summary.save();

                    lastRecordDate = null;
                }

                if (lastRecordDate == null) {
                    lastRecordDate = deviceCreatedAt;
                    hrvMin = -1;
                    hrvMax = 0;
                    hrvSum = 0;

                    stressMin = -1;
                    stressMax = 0;
                    stressSum = 0;

                    count = 0;
                }

                if (hrvMin == -1) {
                    hrvMin = hrvData.hrv;
                }

                if (stressMin == -1) {
                    stressMin = hrvData.stress;
                }

                // calculate total hrv & stress
                hrvSum += hrvData.hrv;
                stressSum += hrvData.stress;

                // search in range value for max / min value
                hrvMax = Math.max(hrvMax, hrvData.hrv);
                stressMax = Math.max(stressMax, hrvData.stress);

                hrvMin = Math.min(hrvMin, hrvData.hrv);
                stressMin = Math.min(stressMin, hrvData.stress);

                count += 1;
                dataIdList.add(hrvData.getId());
            }

            // Saves the final day, which no later reading closes; skipped when the range held no
            // readings.
            if (lastRecordDate != null) {
                summary = new HrvSummary(
                        lastRecordDate,
                        hrvMax,
                        hrvMin,
                        (int) Math.round((double) hrvSum / (double) count),
                        stressMax,
                        stressMin,
                        (int) Math.round((double) stressSum / (double) count)
                );
                summary.save();
            }

            // Flags the summarized readings in chunks of at most 10000 ids per IN list, so no
            // single statement grows with the number of readings.
            for (int i = 0; i < dataIdList.size(); i += 10000) {
                List<Long> idList = dataIdList.subList(i, Math.min(i + 10000, dataIdList.size()));
                Set updateSet = new Update(HrvData.class)
                        .set("is_processed = ?", 1)
                        .where("id in (" + TextUtils.join(",", idList) + ")");
                new StringBuilder().append("calculateSummary update batch size: ")
                        .append(idList.size()).append(" sql: ")
                        .append(updateSet.toSql());
                updateSet.execute();
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // These run after the transaction whether or not it succeeded.
        HrvSummary.removeDuplicates(startDate, endDate);
        HrvSummary.removeUnprocessed();
    }

    public static HrvSummary getDailySummary(Date date) {
        Date startDate = DateUtil.getStartOfTheDay(date);
        Date endDate = DateUtil.getTime24HoursLater(startDate);
        return summarize(startDate, endDate);
    }

    public static HrvSummary getWeeklySummary(Date date) {
        Date startDate = DateUtil.getStartOfTheWeek(date);
        Date endDate = DateUtil.getDateOneWeekLater(startDate);
        return summarize(startDate, endDate);
    }

    public static HrvSummary getMonthlySummary(Date date) {
        Date startDate = DateUtil.getStartOfTheMonth(date);
        Date endDate = DateUtil.getDateOneMonthLater(startDate);
        return summarize(startDate, endDate);
    }

    /**
     * Takes the extremes over all stored days in [startDate, endDate) and the rounded mean of
     * their daily averages, with each day weighted equally. For daily averages 60 and 71,
     * hrvAverage is round(131/2) = 66. The result is dated startDate and is not saved; the method
     * returns null when no row falls in the range.
     */
    private static HrvSummary summarize(Date startDate, Date endDate) {
        List<HrvSummary> hrvSummaryList = HrvSummary.hrvSummary(startDate, endDate);

        if (hrvSummaryList.size() > 0) {
            int hrvTotal = 0;
            int hrvMin = -1;
            int hrvMax = 0;
            int stressTotal = 0;
            int stressMin = -1;
            int stressMax = 0;
            int count = hrvSummaryList.size();

            for (HrvSummary summary : hrvSummaryList) {
                if (hrvMin == -1) {
                    hrvMin = summary.hrvMin;
                }

                if (stressMin == -1) {
                    stressMin = summary.stressMin;
                }

                hrvMax = Math.max(hrvMax, summary.hrvMax);
                hrvMin = Math.min(hrvMin, summary.hrvMin);

                hrvTotal += summary.hrvAverage;

                stressMax = Math.max(stressMax, summary.stressMax);
                stressMin = Math.min(stressMin, summary.stressMin);


                stressTotal += summary.stressAverage;
            }

            HrvSummary hrvSummary = new HrvSummary(
                    startDate,
                    hrvMax,
                    hrvMin,
                    (int) Math.round((double) hrvTotal / (double) count),
                    stressMax,
                    stressMin,
                    (int) Math.round((double) stressTotal / (double) count)
            );

            return hrvSummary;
        }

        return null;
    }

    /**
     * The lower bound is inclusive and the upper exclusive. Within a date, the newest updated_at
     * comes first, which removeDuplicates depends on.
     */
    public static List<HrvSummary> hrvSummary(Date startDate, Date endDate) {
        return new Select().from(HrvSummary.class)
                .where("summary_date >= ? AND summary_date < ?",
                        startDate.getTime(),
                        endDate.getTime()
                )
                .orderBy("summary_date, updated_at DESC")
                .execute();
    }

    public static void hrvSummarySetNotProcessed(Date startDate, Date endDate) {
        new Update(HrvSummary.class)
                .set("is_processed = ?", 0)
                .where("summary_date >= ? AND summary_date < ?",
                        startDate.getTime(),
                        endDate.getTime()
                )
                .execute();
    }

    /**
     * Keeps the first row of each date, which under the ordering of hrvSummary is the most
     * recently updated, and marks it processed and no longer new. Deletes the other rows of that
     * date and returns how many were deleted. Both passes work in chunks of at most 10000 ids.
     */
    private static int removeDuplicates(Date startDate, Date endDate) {
        List<HrvSummary> summaries = hrvSummary(startDate, endDate);

        List<Long> deleteIdList = new ArrayList<>();
        List<Long> updateIdList = new ArrayList<>();

        int totalRemoved = 0;

        Date lastDate = null;

        for (HrvSummary summary : summaries) {
            if (lastDate != null && lastDate.equals(summary.summaryDate)) {
                deleteIdList.add(summary.getId());
                totalRemoved++;
            } else {
                updateIdList.add(summary.getId());
                lastDate = summary.summaryDate;
            }
        }

        for (int i = 0; i < updateIdList.size(); i += 10000) {
            List<Long> idList = updateIdList.subList(i, Math.min(i + 10000, updateIdList.size()));
            Set updateSet = new Update(HrvSummary.class)
                    .set("is_new_created = ?, is_processed = ?", 0, 1)
                    .where("id in (" + TextUtils.join(",", idList) + ")");

            new StringBuilder()
                    .append("removeDuplicates update batch size: ")
                    .append(idList.size())
                    .append(" sql: ")
                    .append(updateSet.toSql());

            updateSet.execute();
        }

        for (int i = 0; i < deleteIdList.size(); i += 10000) {
            List<Long> idList = deleteIdList.subList(i, Math.min(i + 10000, deleteIdList.size()));

            From deleteSql = new Delete().from(HrvSummary.class)
                    .where("id in (" + TextUtils.join(",", idList) + ")");

            new StringBuilder()
                    .append("removeDuplicates delete batch size: ")
                    .append(idList.size())
                    .append(" sql: ")
                    .append(deleteSql.toSql());

            deleteSql.execute();
        }

        return totalRemoved;
    }

    /**
     * Deletes every not-processed summary in the whole table, not only the recalculated range.
     */
    private static void removeUnprocessed() {
        new Delete().from(HrvSummary.class).where("is_processed = ?", 0).execute();
    }
}
