/*
 * Computes activity awards from locally stored sports, heart-rate and session data. A static
 * initializer fixes the campaign dates and school targets, and the date methods derive the current
 * campaign stage and display windows from them. mvpa sums moderate and high intensity over
 * ten-minute records for a day. updateSchoolAward walks day by day through a window, scoring stars
 * for steps, exercise sessions and MVPA. It saves a SchoolAward row whenever a day's stars or
 * cumulative total change.
 */
package hk.com.drasalin.helper;

import android.util.Log;

import hk.com.drasalin.database.HeartrateSummary;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SchoolAward;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.utils.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;

public class AwardHelper {
    private static final String TAG = "AwardHelper";
    private static Date promotion1AStartDate;
    private static Date game1StartDate;
    private static Date gameEndPhaseStartDate;
    private static Date gameEndPhaseEndDate;
    private static Date promotion1BStartDate;
    private static Date displayFinalAwardStartDate;
    private static Date displayFinalAwardEndDate;
    private static int gameTargetForNormalSchool;
    private static int gameTargetForSpecialSchool;


    private static final Date[] gameStarts;
    private static final Date[] gameEnds;

    static {

        // init must run first, because the arrays copy the date values held at that moment; built
        // earlier they would hold null.
        init();
        gameStarts = new Date[]{
                game1StartDate
        };
        gameEnds = new Date[]{
                gameEndPhaseStartDate
        };
    }

    public enum LCSDEasterAwardSpecialStage {
        BeforeStart, Promotion1A, Promotion1B, Game1, GameEnd, AfterEnd
    }

    public static boolean finalAwardPeriodStarted() {
        Date now = new Date();
        return !now.before(displayFinalAwardStartDate);
    }

    /**
     * The targets are set before any parsing, so they survive a failed parse, while dates after
     * the failing one stay unset and only an error is logged.
     */
    private static void init() {
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:SS");
        try {
            gameTargetForNormalSchool = 240;
            gameTargetForSpecialSchool = 120;
            promotion1AStartDate = df.parse("2023/03/29 00:00:00");
            promotion1BStartDate = df.parse("2023/04/03 00:00:00");
            game1StartDate = df.parse("2023/04/05 00:00:00");
            gameEndPhaseStartDate = df.parse("2023/04/13 00:00:00");
            gameEndPhaseEndDate = df.parse("2023/04/14 00:00:00");
            displayFinalAwardStartDate = df.parse("2023/06/09 00:00:00");
            displayFinalAwardEndDate = df.parse("2023/06/17 00:00:00");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "initEasterAwardSpecialDates error");
        }
    }

    /**
     * Boundaries are checked in ascending order, and each stage includes its start and excludes
     * its end. At exactly promotion1BStartDate the result is Promotion1B, and from
     * gameEndPhaseEndDate on it is AfterEnd.
     */
    public static LCSDEasterAwardSpecialStage getLCSDEasterAwardStage() {
        Date now = new Date();
        if (now.before(promotion1AStartDate)) {
            return LCSDEasterAwardSpecialStage.BeforeStart;
        } else if (now.before(promotion1BStartDate)) {
            return LCSDEasterAwardSpecialStage.Promotion1A;
        } else if (now.before(game1StartDate)) {
            return LCSDEasterAwardSpecialStage.Promotion1B;
        } else if (now.before(gameEndPhaseStartDate)) {
            return LCSDEasterAwardSpecialStage.Game1;
        } else if (now.before(gameEndPhaseEndDate)) {
            return LCSDEasterAwardSpecialStage.GameEnd;
        } else {
            return LCSDEasterAwardSpecialStage.AfterEnd;
        }
    }

    /**
     * forceUpdate or firstOpen alone is enough. Otherwise the award shows throughout Game1, and
     * during GameEnd only when no award of type 2 is recorded. The promotion stages return false
     * here, unlike shouldShowAwardSpecialOnReturnToForeground.
     */
    public static boolean shouldShowAward(boolean forceUpdate, boolean firstOpen) {

        if (forceUpdate || firstOpen) {

            return true;
        }
        LCSDEasterAwardSpecialStage stage = getLCSDEasterAwardStage();
        boolean hasConsolation = hasSchoolAwardSpecial(2);
        if (stage == LCSDEasterAwardSpecialStage.Game1) {
            return true;
        }
        if (stage == LCSDEasterAwardSpecialStage.GameEnd && !hasConsolation) {
            return true;
        }
        return false;
    }

    public static boolean shouldShowAwardSpecialOnReturnToForeground() {
        LCSDEasterAwardSpecialStage stage = getLCSDEasterAwardStage();
        boolean hasConsolation = hasSchoolAwardSpecial(2);
        return stage == LCSDEasterAwardSpecialStage.Promotion1A
                || stage == LCSDEasterAwardSpecialStage.Promotion1B
                || stage == LCSDEasterAwardSpecialStage.Game1
                || (stage == LCSDEasterAwardSpecialStage.GameEnd && !hasConsolation);
    }

    /**
     * The time of day is not truncated, so callers must pass midnight to cover one calendar day,
     * as updateSchoolAward and getTotalMvpa do.
     */
    public static int mvpa(Date date) {
        Date startOfDay = date;
        Date startOfNextDay = DateUtil.dateAfterDays(date, 1);
        return AwardHelper.mvpa(startOfDay, startOfNextDay);
    }

    private static int mvpa(LocalDateTime dateTime) {
        Date date = dateTime.toDate();
        return AwardHelper.mvpa(date);
    }

    /**
     * Each ten-minute record adds its medium and high intensity values; with no records the result
     * is 0.
     */
    public static int mvpa(Date startOfDay, Date startOfNextDay) {
        int mvpa = 0;

        List<SportsData> tenMinuteData = SportsData.getTenMinuteData(startOfDay, startOfNextDay);
        for (SportsData sportsData : tenMinuteData) {
            int mediumIntensity = sportsData.mediumIntensity;
            int highIntensity = sportsData.highIntensity;
            mvpa += mediumIntensity + highIntensity;
        }

        return mvpa;
    }

    /**
     * Averages the seven days before today, excluding today, with integer division, so daily
     * values totalling 100 give 14.
     */
    private static int last7daysAvgMvpa(LocalDateTime today) {
        int avgMvpa = 0;
        int daysBack = 1;
        while (daysBack <= 7) {
            LocalDateTime eachDay = today.minusDays(daysBack);
            int eachDayMvpa = AwardHelper.mvpa(eachDay);
            avgMvpa = avgMvpa + eachDayMvpa;
            daysBack = daysBack + 1;
        }
        return avgMvpa / 7;
    }

    /**
     * School type 2 gets the special-school target; any other type, or a null personalInfo, gets
     * the normal target.
     */
    public static int getSpecialAwardTarget(PersonalInfo personalInfo) {

        if (personalInfo != null && personalInfo.schoolType == 2) {
            return gameTargetForSpecialSchool;
        }
        return gameTargetForNormalSchool;
    }

    /**
     * Both end days are included, because the loop runs while from is not after till, stepping one
     * day at a time.
     */
    public static int getTotalMvpa() {
        int total = 0;
        Date from = game1StartDate;
        Date till = gameEndPhaseStartDate;
        while (!from.after(till)) {
            int mvpa = mvpa(from);
            total = total + mvpa;
            from = DateUtil.dateAfterDays(from, 1);
        }
        return total;
    }

    public static boolean hasFinalAward() {
        return hasSchoolAwardSpecial(3);
    }

    public static boolean hasFinalConsolation() {
        return hasSchoolAwardSpecial(4);
    }

    public static boolean hasSchoolAwardSpecial(int awardType) {
        return false;

    }

    public static boolean withinShowBigFinalAwardPeriod() {
        Date now = new Date();
        return !now.before(displayFinalAwardStartDate) && now.before(displayFinalAwardEndDate);
    }


    public static boolean updateSchoolAwardSpecial(PersonalInfo personalInfo) {

        return false;
    }


    /**
     * Returns false at once for null. The window starts at the earlier of midnight 14 days ago and
     * the date of the first entry from getLatestAwards, raised to the fixed campaign start. It
     * ends at today's midnight, lowered to the fixed campaign end. When the start lands after the
     * end the loop does not run and false is returned.
     */
    public static boolean updateSchoolAward(PersonalInfo personalInfo) {

        if (personalInfo == null) {
            return false;
        }
        int targetSteps = personalInfo.targetSteps;
        int targetMvpa = personalInfo.targetMvpa;
        int totalStarsEarnedAfterLastAward = 0;
        LocalDateTime awardsStartCurrentMonthJun1st = new LocalDateTime(2024, 10, 1, 0, 0);
        LocalDateTime awardsEndCurrentYearJul31st = new LocalDateTime(2025, 6, 6, 0, 0);
        LocalDateTime awardStartCandidate = new LocalDateTime().withTime(0, 0, 0, 0)
                .minusDays(14);
        List<SchoolAward> awards = SchoolAward.getLatestAwards();
        // recalculate from 14 days ago, or from the latest award if that is earlier
        if (awards.size() > 0) {
            SchoolAward lastAward = awards.get(0);
            LocalDateTime lastAwardDateTime = new LocalDateTime(lastAward.awardDate.getTime());
            if (lastAwardDateTime.compareTo(awardStartCandidate) < 0) {

                awardStartCandidate = lastAwardDateTime;
            }
        }

        LocalDateTime awardStart = awardStartCandidate;
        if (awardStart.compareTo(awardsStartCurrentMonthJun1st) < 0) {
            awardStart = awardsStartCurrentMonthJun1st;
        }
        LocalDateTime awardEnd = new LocalDateTime().withTime(0, 0, 0, 0);
        if (awardEnd.compareTo(awardsEndCurrentYearJul31st) > 0) {
            awardEnd = awardsEndCurrentYearJul31st;
        }
        // The running total is seeded from the stored award of the day before the window, or 0
        // without one, so recomputed days continue the earlier cumulative count.
        SchoolAward previousAward = SchoolAward.getSchoolAward(awardStart.minusDays(1).toDate());
        if (previousAward != null) {
            totalStarsEarnedAfterLastAward = previousAward.totalStars;
        }
        boolean awardUpdated = false;
        LocalDateTime day = awardStart;
        while (day.compareTo(awardEnd) <= 0) {
            // effective day: the day has steps and heart rate data
            boolean isEffectiveDay = false;
            SportsData sportsDatas = SportsData.getDailySummarySportsDataByDateTime(day.toDate());
            int stepsStarEarned = 0;
            if (sportsDatas != null) {
                SportsData dailySummary = sportsDatas;
                // A steps star needs the target reached. The day is effective only if a heart-rate
                // summary also exists and at least one step was recorded.
                if (dailySummary.steps >= targetSteps) {
                    stepsStarEarned = 1;
                }
                HeartrateSummary heartrateData = HeartrateSummary.getDailySummary(day.toDate());
                if (heartrateData != null && dailySummary.steps > 0) {
                    isEffectiveDay = true;
                }
            }
            List<SportsSession> sportsSessions = SportsSession.getSportsSession(day.toDate(), day.plusDays(1).toDate());
            int exerciseStarEarned = 0;
            // Any session on the day earns the exercise star, worth 2 for wheelchair users and 1
            // otherwise.
            if (sportsSessions != null && sportsSessions.size() > 0) {
                if (personalInfo.wheelchair) {
                    exerciseStarEarned = 2;
                } else {
                    exerciseStarEarned = 1;
                }
            }
            int mvpaStarEarned = 0;
            int mvpaDaily = AwardHelper.mvpa(day);
            if (mvpaDaily >= targetMvpa) {
                mvpaStarEarned = 1;
            }

            SchoolAward schoolAwardObj = SchoolAward.getSchoolAward(day.toDate());
            int newTotal;
            boolean updateData;
            // The -1 defaults match no possible star count, so a day with no stored record always
            // counts as changed and is saved as a new row.
            int existingStepsStarEarned = -1;
            int existingMvpaStarEarned = -1;
            int existingExerciseStarEarned = -1;
            int existingTotal = 0;
            boolean existingIsEffectiveDay = false;
            if (schoolAwardObj != null) {
                existingStepsStarEarned = schoolAwardObj.stepStars;
                existingExerciseStarEarned = schoolAwardObj.exerciseStars;
                existingMvpaStarEarned = schoolAwardObj.mvpaStars;
                existingTotal = schoolAwardObj.totalStars;
                existingIsEffectiveDay = schoolAwardObj.isEffectiveDay;

            } else {
                schoolAwardObj = new SchoolAward();
                schoolAwardObj.awardDate = day.toDate();
                schoolAwardObj.createdAt = new Date();

            }
            boolean starEarnedChanged = existingStepsStarEarned != stepsStarEarned
                    || (existingExerciseStarEarned != exerciseStarEarned)
                    || (existingMvpaStarEarned != mvpaStarEarned);


            // newTotal is the larger of the carried total plus today's stars and the stored total.
            // Carrying 5 with a steps star and an exercise star gives 7, but a stored total of 8
            // keeps 8.
            if (totalStarsEarnedAfterLastAward + mvpaStarEarned + stepsStarEarned + exerciseStarEarned > existingTotal) {
                newTotal = totalStarsEarnedAfterLastAward + mvpaStarEarned + stepsStarEarned + exerciseStarEarned;
            } else {
                newTotal = existingTotal;
            }
            // A day that merely loses effective status does not by itself trigger a save.
            updateData = starEarnedChanged
                    || (!existingIsEffectiveDay && isEffectiveDay)
                    || newTotal != existingTotal;
            // running total never drops below the stored total of the day
            totalStarsEarnedAfterLastAward = newTotal;
            if (updateData) {
                // awardUpdated is reassigned on every save, so the return value tells whether the
                // total changed on the last saved day of the window.
                awardUpdated = newTotal != existingTotal;

                schoolAwardObj.stepStars = stepsStarEarned;
                schoolAwardObj.mvpaStars = mvpaStarEarned;
                schoolAwardObj.exerciseStars = exerciseStarEarned;
                schoolAwardObj.totalStars = newTotal;
                schoolAwardObj.isEffectiveDay = isEffectiveDay;
                schoolAwardObj.syncState = 0;
                schoolAwardObj.user = User.getUser();
                schoolAwardObj.updatedAt = new Date();
                schoolAwardObj.save();
            }
            day = day.plusDays(1);
        }
        return awardUpdated;
    }


}
