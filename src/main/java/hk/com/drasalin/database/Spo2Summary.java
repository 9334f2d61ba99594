/*
 * Builds one SpO2 summary row per day (max, min, rounded average) from raw readings and rolls
 * those daily rows up into day, week or month figures. The no-argument calculateSummary finds the
 * earliest and latest unprocessed readings, widens them to whole days and rebuilds that range. It
 * first flags the range's existing summaries as unprocessed, then saves new daily rows and marks
 * the readings processed inside one transaction. removeDuplicates then keeps only the newest row
 * per date and flags it processed, and removeUnprocessed deletes everything still flagged. That
 * order lets a fresh row replace an older one for the same date.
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

@Table(name = "spo2_summary")
public class Spo2Summary extends Model {
    private static final String TAG = "Spo2Summary";
    /**
     * calculateSummary writes the start of the day here, so each date appears once after
     * deduplication.
     */
    @Column(name = "summary_date", index = true)
    public Date summaryDate;
    @Column(name = "spo2_max")
    public int spo2Max;
    @Column(name = "spo2_min")
    public int spo2Min;
    @Column(name = "spo2_average")
    public int spo2Average;


    /**
     * The constructor sets this true; removeDuplicates clears it on every row it keeps.
     */
    @Column(name = "is_new_created")
    public boolean isNewCreated;
    @Column(name = "is_processed")
    public boolean isProcessed;

    @Column(name = "updated_at")
    public java.util.Date updatedAt;
    @Column(name = "created_at")
    public java.util.Date createdAt;

    @Column(name = "user_info", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public User user;

    /**
     * ActiveAndroid builds rows loaded from queries through a no-argument constructor, so this one
     * must stay.
     */
    public Spo2Summary() {
    }

    /**
     * Does nothing when no reading is unprocessed. For example, readings pending from 3 Mar 10:15
     * to 5 Mar 08:00 rebuild the range from 3 Mar 00:00 to the end of 5 Mar.
     */
    public static void calculateSummary() {
        Spo2Data firstData = Spo2Data.firstNotProcessed();
        Spo2Data lastData = Spo2Data.lastNotProcessed();
        if (firstData != null && lastData != null) {
            new StringBuilder().append("calculateSummary from ").append(firstData.deviceCreatedAt).append(" to ").append(lastData.deviceCreatedAt);
            calculateSummary(DateUtil.getStartOfTheDay(firstData.deviceCreatedAt), DateUtil.getEndOfTheDay(lastData.deviceCreatedAt));
        }
    }

    /**
     * The window is from the start of the day to 24 hours later, and the end is excluded by
     * spo2Summary; the result is null when that day has no summary.
     */
    public static Spo2Summary getDailySummary(Date date) {
        date = DateUtil.getStartOfTheDay(date);
        Date endDate = DateUtil.getTime24HoursLater(date);
        return summarize(date, endDate);
    }

    /**
     * The average is the mean of daily averages, so a day with few readings counts as much as a
     * busy one.
     */
    public static Spo2Summary getMonthlySummary(Date date) {
        Date startDate = DateUtil.getStartOfTheMonth(date);
        Date endDate = DateUtil.getDateOneMonthLater(startDate);
        return summarize(startDate, endDate);
    }

    /**
     * Same roll-up as the monthly one, over one week starting at the start of the week.
     */
    public static Spo2Summary getWeeklySummary(Date date) {
        Date startDate = DateUtil.getStartOfTheWeek(date);
        Date endDate = DateUtil.getDateOneWeekLater(startDate);
        return summarize(startDate, endDate);
    }

    /**
     * The query order puts each date's most recently updated row first, so the first row seen for
     * a date is kept and later rows for that date are deleted. For example, two 3 Mar rows updated
     * at 10:00 and 09:00 keep 10:00, delete 09:00 and return 1.
     */
    private static int removeDuplicates(Date fromSummaryDate, Date toSummaryDate) {
        List<Spo2Summary> spo2Summary = spo2Summary(fromSummaryDate, toSummaryDate);

        List<Long> duplicateIds = new ArrayList<>();
        List<Long> remainingIds = new ArrayList<>();
        int duplicateCount = 0;
        Date lastDate = null;
        for (Spo2Summary item : spo2Summary) {
            if (lastDate != null && lastDate.equals(item.summaryDate)) {
                duplicateCount++;
                duplicateIds.add(item.getId());
            } else {
                remainingIds.add(item.getId());
                lastDate = item.summaryDate;
            }
        }

        // IDs are sent as literal IN lists in chunks of 10000, so each statement's list stays
        // bounded.
        long batchDeleteSize = 10000;

        for (int i = 0; i < remainingIds.size(); i += batchDeleteSize) {
            int toIndex = (int) Math.min(i + batchDeleteSize, remainingIds.size());
            List<Long> idsToProcess = remainingIds.subList(i, toIndex);

            // Kept rows are flagged processed so that removeUnprocessed, which runs next, spares
            // them.
            Set update = new Update(Spo2Summary.class)
                    .set("is_new_created = ?, is_processed = ?", 0, 1)
                    .where("id in (" + TextUtils.join(",", idsToProcess) + ")");

            new StringBuilder().append("removeDuplicates update batch size: ").append(idsToProcess.size()).append(" sql: ").append(update.toSql());

            update.execute();
        }

        for (int i = 0; i < duplicateIds.size(); i += batchDeleteSize) {
            int toIndex = (int) Math.min(i + batchDeleteSize, duplicateIds.size());
            List<Long> idsToProcess = duplicateIds.subList(i, toIndex);

            From from = new Delete()
                    .from(Spo2Summary.class)
                    .where("id in (" + TextUtils.join(",", idsToProcess) + ")");

            new StringBuilder().append("removeDuplicates delete batch size: ").append(idsToProcess.size()).append(" sql: ").append(from.toSql());

            from.execute();
        }
        return duplicateCount;
    }

    /**
     * Deletes every unprocessed summary in the table, not only those in the range just rebuilt.
     */
    private static void removeUnprocessed() {
        new Delete()
                .from(Spo2Summary.class)
                .where("is_processed = ?", 0)
                .execute();
    }

    /**
     * The range is half-open (end excluded). Sorting by date and then newest updated_at first is
     * what removeDuplicates relies on.
     */
    public static List<Spo2Summary> spo2Summary(Date fromSummaryDate, Date toSummaryDate) {
        return new Select().
                from(Spo2Summary.class).
                where("summary_date >= ? AND summary_date < ?", fromSummaryDate.getTime(), toSummaryDate.getTime()).
                orderBy("summary_date, updated_at DESC").
                execute();
    }

    /**
     * Uses the same half-open range; flagged rows survive only if removeDuplicates later picks
     * them as the newest for their date.
     */
    public static void spo2SummarySetNotProcessed(Date fromDate, Date toDate) {
        new Update(Spo2Summary.class)
                .set("is_processed = ?", 0)
                .where("summary_date >= ? AND summary_date < ?", fromDate.getTime(), toDate.getTime())
                .execute();
    }

    /**
     * Returns a new, unsaved object dated startDate, or null when there are no rows. For example,
     * daily rows (99, 94, 97) and (98, 92, 96) give max 99, min 92 and average round(193 / 2) =
     * 97.
     */
    private static Spo2Summary summarize(Date startDate, Date endDate) {
        List<Spo2Summary> summaryList = spo2Summary(startDate, endDate);

        if (summaryList.size() > 0) {
            int maxSpo2 = 0;
            int minSpo2 = -1;
            int spo2Sum = 0;
            int count = summaryList.size();

            for (Spo2Summary summary : summaryList) {
                // -1 marks "not yet set", so the first row seeds the minimum before Math.min is
                // applied.
                if (minSpo2 == -1) {
                    minSpo2 = summary.spo2Min;
                }
                maxSpo2 = Math.max(maxSpo2, summary.spo2Max);
                minSpo2 = Math.min(minSpo2, summary.spo2Min);
                spo2Sum += summary.spo2Average;
            }

            long averageSpo2 = Math.round((double) spo2Sum / count);

            int maxZoneTime = 0;
            return new Spo2Summary(startDate, maxSpo2, minSpo2, (int) averageSpo2, 0, -1, (int) Math.round(maxZoneTime / (double) count));
        } else {
            return null;
        }
    }

    /**
     * New rows start as unprocessed, so removeUnprocessed deletes them unless removeDuplicates
     * keeps them as the newest for their date.
     */
    public Spo2Summary(Date summaryDate, int spo2Max, int spo2Min, int spo2Average, int fatBurnZoneTimeMax, int fatBurnZoneTimeMin, int fatBurnZoneTimeAverage) {
        this.summaryDate = summaryDate;
        this.spo2Max = spo2Max;
        this.spo2Min = spo2Min;
        this.spo2Average = spo2Average;

        this.isNewCreated = true;
        this.isProcessed = false;
        this.updatedAt = new Date();
        this.createdAt = new Date();
        this.user = User.getUser();
    }

    /**
     * Readings are selected with both ends inclusive, while the summaries flagged here exclude
     * endDate.
     */
    public static void calculateSummary(Date startDate, Date endDate) {
        if (startDate != null && endDate != null) {
            spo2SummarySetNotProcessed(startDate, endDate);

            PersonalInfo personalInfo = PersonalInfo.getPersonInfo();


            personalInfo.getFatBurnZone();

            List<Spo2Data> datalist = Spo2Data.getSpo2DataInDateRange(startDate, endDate);

            new StringBuilder().append("calculateSummary Spo2Data size ").append(datalist.size());

            List<Long> processedIds = new ArrayList<>();

            // If anything throws, the stack trace is printed and the transaction ends without
            // success, so no daily rows are saved and readings stay unprocessed. The summaries
            // flagged above are then deleted by removeUnprocessed.
            ActiveAndroid.beginTransaction();
            try {

                Date date = null;

                int maxSpo2 = 0;
                int minSpo2 = -1;
                int spo2Sum = 0;
                int count = 0;

                // Works only because readings arrive sorted by device time. For example, 97 and 95
                // on 3 Mar then 98 on 4 Mar: reaching 98 saves 3 Mar (max 97, min 95, average 96)
                // and resets the totals for 4 Mar.
                for (Spo2Data item : datalist) {
                    Date currentDate = DateUtil.getStartOfTheDay(item.deviceCreatedAt);

                    if (date != null && !date.equals(currentDate)) {
                        long averageSpo2 = Math.round((double) spo2Sum / count);
                        new Spo2Summary(date, maxSpo2, minSpo2, (int) averageSpo2, 0, -1, (int) Math.round(0 / (double) count)).save();
                        date = null;
                    }

                    if (date == null) {
                        date = currentDate;
                        maxSpo2 = 0;
                        minSpo2 = -1;
                        spo2Sum = 0;
                        count = 0;
                    }

                    if (minSpo2 == -1) {
                        minSpo2 = item.spo2;
                    }

                    spo2Sum += item.spo2;
                    maxSpo2 = Math.max(maxSpo2, item.spo2);
                    minSpo2 = Math.min(minSpo2, item.spo2);
                    count += 1;

                    processedIds.add(item.getId());
                }

                // The loop saves a day only when the next day starts, so the last day is saved
                // here.
                if (date != null) {
                    long averageSpo2 = Math.round((double) spo2Sum / count);
                    new Spo2Summary(date, maxSpo2, minSpo2, (int) averageSpo2, 0, -1, (int) Math.round(0 / (double) count)).save();
                }

                long batchUpdateSize = 10000;

                // Marks readings processed in chunks of 10000 IDs, inside the same transaction as
                // the new summaries.
                for (int i = 0; i < processedIds.size(); i += batchUpdateSize) {
                    int toIndex = (int) Math.min(i + batchUpdateSize, processedIds.size());
                    List<Long> idsToProcess = processedIds.subList(i, toIndex);

                    Set update = new Update(Spo2Data.class)
                            .set("is_processed = ?", 1)
                            .where("id in (" + TextUtils.join(",", idsToProcess) + ")");

                    new StringBuilder().append("calculateSummary update batch size: ").append(idsToProcess.size()).append(" sql: ").append(update.toSql());

                    update.execute();
                }

                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // Runs after the transaction, when the rows just saved have the latest updated_at for
            // their dates and so are the ones kept.
            removeDuplicates(startDate, endDate);
            removeUnprocessed();
        }
    }
}
