/*
 * Copies data out of an older SQLite file on external storage into the app's ActiveAndroid models,
 * then records in preferences that the migration has run. executeMigration opens that file into
 * the shared static db handle and runs the steps in a fixed order: personal info, care reminders,
 * sports minutes, sleep sessions, and then game progress, which comes from SharedPreferences. It
 * reports progress to the MigrationTask between steps. The sports step also reports per-row
 * progress through the static migrationTask field, which is set before any step runs and cleared
 * at the end. The sleep and sports steps each end by reprocessing summaries from the earliest
 * migrated time up to now.
 */
package hk.com.drasalin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.activity.SplashActivity;
import hk.com.drasalin.database.CareRemind;
import hk.com.drasalin.database.GameData;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SleepRecordData;
import hk.com.drasalin.database.SleepSummaryData;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.User;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.GameDataHelper;
import hk.com.drasalin.model.SharePreferenceManager;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class DbMigration {
    private static final String OLD_ARCHON_DEVICE_TABLE = "adddevice";
    private static final String OLD_PERSON_INFO_TABLE = "person_info";
    private static final String OLD_SLEEP_TABLE = "sleep_data_table";
    private static final String OLD_SPORTS_TABLE = "minutedata";
    private static final String OLD_CARE_REMIND = "care_remind";

    /**
     * Shared by every step that reads old tables. It is opened read-write in executeMigration and
     * closed only by migrateSleepData, in its finally or else branch.
     */
    static SQLiteDatabase db;
    /**
     * Whether this file exists is the only thing that decides if any old data is read.
     */
    private static String path = Environment.getExternalStorageDirectory() + "/archon.db";
    /**
     * Read only by migrateSportsData, which parses the stored string as the calorie target for
     * every migrated sports row and falls back to "500".
     */
    private static String KEY_SHAREPREFERENCE_OLD_TARGET = "txt_target";
    private static String NAME_SHAREPREFERENCE_OLD_ARCHON = "VEABuddyAgent_Settings.xml";
    /**
     * Written as deviceId on every migrated sports row and sleep summary.
     */
    private static String FAKE_DEVICE_ID = "DB_MIGRATION";
    private static final String TAG = "DbMigration";

    /**
     * Holds the caller's task during executeMigration so migrateSportsData can report per-row
     * progress. It is null at other times.
     */
    private static SplashActivity.MigrationTask migrationTask;

    /**
     * Returns 1L only when the opened database is null. It returns 0L otherwise, including when
     * migration already ran or no old file exists.
     */
    public static Long executeMigration(SplashActivity.MigrationTask migrationTask) {
        if (!SharePreferenceManager.hasMigratedDB()) {
            if (isOldDbExist()) {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                if (db == null) {
                    Log.e(TAG,"db is null");
                    return 1L;
                }
                DbMigration.migrationTask = migrationTask;
				migrationTask.doProgress(0);

                migrationTask.doProgress(1);

                migratePersonalInfo();
                migrationTask.doProgress(5);

                migrateCareRemind();
                migrationTask.doProgress(10);

                // migrateSportsData itself moves progress from 10 to at most 50 as rows are saved,
                // so the bar then jumps to 80.
                migrateSportsData();
                migrationTask.doProgress(80);

                // This step must stay after every step that queries db, because it closes db when
                // it finishes. migrateHeroGameData reads only SharedPreferences, so it can still
                // run after it.
                migrateSleepData();
                migrationTask.doProgress(99);

                migrateHeroGameData();
                migrationTask.doProgress(100);
            }
            // The flag is also set when no old file exists, so later launches skip the file check.
            // It is not reached when db is null.
            SharePreferenceManager.setHasMigrated(true);
        }

        // Cleared on every path that reaches here, so the static field holds no task between
        // calls.
        DbMigration.migrationTask = null;

        return 0L;
    }

    private static boolean isOldDbExist() {
        File dbFile = new File(path);
        return dbFile.exists();
    }

    /**
     * Turns each old reminder row whose parent_id is not "0" into a new CareRemind for the current
     * user.
     */
    private static void migrateCareRemind() {
        final Cursor cursor = db.query(OLD_CARE_REMIND, null, "parent_id != ?",
                new String[] {"0"}, null, null, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            try {
                do {
                    CareRemind careRemind = new CareRemind();
                    careRemind.user = User.getUser();

					// Old parent_id values map to alertType as follows: 1 gives 2, 2 gives 3, 3
					// gives 255, 4 gives 0, and any other value falls back to 2.
					int parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
					switch(parent_id) {
						case 1:
							careRemind.alertType = 2;
							break;

						case 2:
							careRemind.alertType = 3;
							break;

						case 3:
							careRemind.alertType = 255;
							break;

						case 4:
							careRemind.alertType = 0;
							break;
						default:
							careRemind.alertType = 2;
							break;
					}

					String remind_time = cursor.getString(cursor.getColumnIndex("remind_time"));
					if(!TextUtils.isEmpty(remind_time)) {
						// Pads a one-digit hour so that, for example, "7:30" becomes "07:30".
						// Strings of five or more characters are kept as they are.
						if(remind_time.length() < 5) {
							remind_time = "0" + remind_time;
						}
						careRemind.alertTime = remind_time;
					} else {
						// Inside a do-while, continue jumps to the moveToNext() condition. A row
						// without a time is therefore skipped and nothing is saved for it.
						continue;
					}

					int switchFlag = cursor.getInt(cursor.getColumnIndex("switch_flag"));
					// The old flag is inverted: switch_flag 0 means enabled (isEnabled 1), and any
					// other value means disabled.
					careRemind.isEnabled = switchFlag == 0 ? 1 : 0;

					// every day of the week
					careRemind.alertPeriod = 127;
					careRemind.createdAt = new Date();
					careRemind.updatedAt = new Date();

					careRemind.save();
					careRemind.print();
				} while(cursor.moveToNext());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }
    }

    /**
     * Builds game progress from the "ARCHON" preferences, not from db, so it works after db has
     * been closed.
     */
    private static void migrateHeroGameData() {
        final GameData gameData = GameData.getGameData();
        gameData.user = User.getUser();

        final SharedPreferences sharedPreferences = ArchonApplication.getInstance().getSharedPreferences("ARCHON",
                Context.MODE_PRIVATE);
        final long startingDate = sharedPreferences.getLong("startingDate", 0); //默认startTime 1970/1/1 00:00:00
        final int trainingLevel = sharedPreferences.getInt("currentTrainingLevel", 1);

        // A missing startingDate gives epoch time 0, which makes isStarted 0 below. Any later
        // start time gives 1.
        gameData.lastCheckingTime = gameData.startingTime = new Date(startingDate);
        gameData.currentLevel = trainingLevel;
        gameData.syncState = 0;
        gameData.updatedAt = new Date();
        gameData.createdAt = new Date();

        gameData.appUpdateTime = new Date();
        gameData.uuid = UUID.randomUUID().toString();
        gameData.isStarted = gameData.startingTime.after(new Date(0L)) ? 1 : 0;

        gameData.save();

        // Runs after save(), so the migrated row stays.
        GameDataHelper.sharedInstance().updateLevelProgress();
    }

    /**
     * Reads only the newest person_info row, the first one under _id DESC, into the existing
     * PersonalInfo. An empty table changes nothing.
     */
    private static void migratePersonalInfo() {
        Calendar calendar = Calendar.getInstance();
        Cursor cursor = db.query(OLD_PERSON_INFO_TABLE, null, null, null, null, null, " _id DESC");
        if (cursor.moveToFirst()) {
            PersonalInfo personalInfo = PersonalInfo.getPersonInfo();

            personalInfo.user = User.getUser();

			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
			// Old sex 1 becomes gender 0, and every other value becomes 1.
			personalInfo.gender = sex == 1 ? 0 : 1;

			int age = cursor.getInt(cursor.getColumnIndex("age"));
            // Only age is available, so birthday is estimated. The year moves back by age, MONTH
            // is set to January, and DAY_OF_YEAR 0 on the lenient Calendar resolves to the last
            // day of the year before. For example, age 30 gives the last day of the year 31 years
            // back.
            calendar.add(Calendar.YEAR,-age);
            calendar.set(Calendar.MONTH,0);
            calendar.set(Calendar.DAY_OF_YEAR,0);
            personalInfo.birthday = DateUtil.getBirthdayDateString(calendar.getTime());
            personalInfo.calculateHeartrateZones();

            personalInfo.height = cursor.getInt(cursor.getColumnIndex("height"));
            personalInfo.weight = cursor.getInt(cursor.getColumnIndex("weight"));
            personalInfo.isInit = 1;
            personalInfo.enableNotif = true;
            personalInfo.doNotDisturb = true;
            personalInfo.dollar = 0;
            personalInfo.points = 0;

			int sport_type = cursor.getInt(cursor.getColumnIndex("sport_type"));
			// Old sport_type values 0, 1 and 2 carry over unchanged, and any other value becomes
			// 0.
			switch(sport_type) {
				case 0:
					personalInfo.physicalType = 0;
					break;

				case 1:
					personalInfo.physicalType = 1;
					break;

				case 2:
					personalInfo.physicalType = 2;
					break;
				default:
					personalInfo.physicalType = 0;
			}

			String sleep_target = cursor.getString(cursor.getColumnIndex("sleep_target"));
			// "H:MM" becomes minutes, so "7:30" gives 450. A non-numeric part or a value without
			// ':' falls back to 480. An empty value leaves sleepingGoal as it was loaded.
			if(!TextUtils.isEmpty(sleep_target)) {
				final String[] targets = sleep_target.split(":");
				try {
					personalInfo.sleepingGoal = Integer.parseInt(targets[0]) * 60 + Integer.parseInt(targets[1]);
				} catch (Exception e) {
					personalInfo.sleepingGoal = 480;
				}
			}

			personalInfo.characterType = 0;
            personalInfo.appUpdateTime = new Date();
            personalInfo.syncState = 0;
            personalInfo.updatedAt = new Date();
            personalInfo.createdAt = new Date();
            personalInfo.themeType = 0;
            personalInfo.notificationSettings = 15359;
            personalInfo.autoSleepStartTime = "23:00";
            personalInfo.autoSleepEndTime = "07:00";
            personalInfo.targetSteps = 10000;
            personalInfo.isSkippedBLE = 0;

            personalInfo.save();
        }
        cursor.close();
    }

    /**
     * Turns each old sleep row into a SleepSummaryData plus SleepRecordData segments built from
     * its curve string. It then reprocesses sleep summaries from the first start time up to now.
     */
    private static void migrateSleepData() {
        // Rows are read in insertion order, so the start time of the first row that has one is
        // where summary reprocessing begins.
        final Cursor cursor = db.query(OLD_SLEEP_TABLE, null, null, null, null, null, "_id ASC");
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            // A start_time in any other form throws ParseException, and the row is skipped before
            // anything is saved for it.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // One Calendar is reused for every row, and setTime below resets it for each one.
            Calendar c = Calendar.getInstance();
            try {
                boolean isFirst = true;
                Date processSummaryDateFrom = null;

                do {
                    // Each row has its own try, so a bad row is skipped and later rows still
                    // migrate.
                    try {
                    SleepSummaryData summaryData = new SleepSummaryData();

                    String start_time = cursor.getString(cursor.getColumnIndex("start_time"));
                    if(!TextUtils.isEmpty(start_time)) {
                        summaryData.startTime = dateFormat.parse(start_time);
                    }
                    // Saved first so the segments created below can reference a stored summary. It
                    // is saved again at the end with the parsed totals.
                    summaryData.save();

                    if (isFirst && summaryData.startTime != null) {
                        isFirst = false;
                        processSummaryDateFrom = summaryData.startTime;
                    }

                    String curve = cursor.getString(cursor.getColumnIndex("curve"));

                    // A null curve throws here, leaving the already saved summary without segments
                    // or totals.
                    final int length = curve.length();
                    // A missing start_time leaves startTime null. That throws here and skips the
                    // rest of this row.
                    c.setTime(summaryData.startTime);

                    // each character of the curve covers 3 minutes; runs of the same type are merged
                    String sleepType = null;
                    String newType;
                    SleepRecordData sleepRecordData = null;
                    // For example, curve "3322" starting at 23:00 gives a type 0 segment at 23:00
                    // with period 6 and a type 1 segment at 23:06 with period 6, and endTime
                    // becomes 23:12. A segment is saved again each time it grows.
                    for (int i = 0; i < length; i++) {
                        newType = String.valueOf(curve.charAt(i));
                        if (sleepType == null || !sleepType.equals(newType)) {
                            sleepType = newType;
                            sleepRecordData = new SleepRecordData();
                            sleepRecordData.type = sleepTypeFromOldType(sleepType);
                            sleepRecordData.startTime = c.getTime();
                            sleepRecordData.summaryData = summaryData;
                            sleepRecordData.period = 3L;
                            sleepRecordData.createdAt = new Date();
                            sleepRecordData.updatedAt = new Date();

                            sleepRecordData.save();
                        } else if (sleepRecordData != null) {
                            sleepRecordData.period += 3L;
                            sleepRecordData.save();
                        }
                        c.add(Calendar.MINUTE, 3);
                    }

                    // endTime is the start time plus 3 minutes for each curve character.
                    summaryData.endTime = c.getTime();

                    SleepSummaryData.deleteOverlapSessionData(summaryData.startTime, summaryData.endTime);

                    summaryData.user = User.getUser();
                    summaryData.deviceId = FAKE_DEVICE_ID;

					String deep_leep = cursor.getString(cursor.getColumnIndex("deep_leep"));
					if(!TextUtils.isEmpty(deep_leep)) {
						// Duration fields are "H:MM" strings converted to minutes, e.g. "1:45"
						// gives 105. A malformed value throws and skips the rest of the row.
						String[] targets = deep_leep.split(":");
						int hours = Integer.parseInt(targets[0]);
						int minutes = Integer.parseInt(targets[1]);
						summaryData.deepSleepTime = hours * 60 + minutes;
					}

					String light_sleep = cursor.getString(cursor.getColumnIndex("light_sleep"));
					if(!TextUtils.isEmpty(light_sleep)) {
						String[] targets = light_sleep.split(":");
						int hours = Integer.parseInt(targets[0]);
						int minutes = Integer.parseInt(targets[1]);
						summaryData.shallowSleepTime = hours * 60 + minutes;
					}

					String wake = cursor.getString(cursor.getColumnIndex("wake"));
					if(!TextUtils.isEmpty(wake)) {
						String[] targets = wake.split(":");
						int hours = Integer.parseInt(targets[0]);
						int minutes = Integer.parseInt(targets[1]);
						summaryData.awakeTime = hours * 60 + minutes;
					}

					String sleep_time = cursor.getString(cursor.getColumnIndex("sleep_time"));
					if(!TextUtils.isEmpty(sleep_time)) {
						String[] targets = sleep_time.split(":");
						int hours = Integer.parseInt(targets[0]);
						int minutes = Integer.parseInt(targets[1]);
						summaryData.goIntoSleepTime = hours * 60 + minutes;
					}

					summaryData.awakeCount = 0;

					String sleep_scores = cursor.getString(cursor.getColumnIndex("sleep_scores"));
					if(!TextUtils.isEmpty(sleep_scores)) {
						// sleep_scores must be a plain integer. Other text throws and skips the
						// rest of the row, leaving the summary saved earlier without these totals.
						summaryData.sleepingQuality = Integer.parseInt(sleep_scores);
					}

					String test_time = cursor.getString(cursor.getColumnIndex("test_time"));
					if(!TextUtils.isEmpty(test_time)) {
						String[] targets = test_time.split(":");
						int hours = Integer.parseInt(targets[0]);
						int minutes = Integer.parseInt(targets[1]);
						summaryData.totalTime = hours * 60 + minutes;
					}
					summaryData.syncState = 0;
					summaryData.dataType = 6;
					summaryData.appUpdateTime = new Date();
					summaryData.createdAt = new Date();
                    summaryData.updatedAt = new Date();
                    summaryData.save();
					summaryData.print();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());

                if(processSummaryDateFrom != null) {
                    // Runs after all rows, including when some of them failed.
                    DataManager.getDataManager().processSleepSummaryData(processSummaryDateFrom, new Date());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                cursor.close();
                // Closing the shared handle here ends all reads of the old database for this run.
                db.close();
            }
        } else {
            cursor.close();
            db.close();
        }
    }

    /**
     * Turns each old minute row of a nonzero type into a SportsData for the current user inside
     * one transaction. It then reprocesses sports summaries from the earliest minute up to now.
     */
    private static void migrateSportsData() {
        // Fixed-width yyyyMMddHHmm strings sort in time order, so the first parsed time is the
        // earliest.
        final Cursor cursor = db.query(OLD_SPORTS_TABLE, null, null, null, null, null, "time ASC");
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            SharedPreferences sharedPreferences = ArchonApplication.getInstance()
                    .getSharedPreferences(NAME_SHAREPREFERENCE_OLD_ARCHON, Context.MODE_PRIVATE);
            // Read once and applied to every row as targetCalorie.
            float targetKcal = Float.parseFloat(sharedPreferences
                    .getString(KEY_SHAREPREFERENCE_OLD_TARGET, "500"));

            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            Date processSummaryDateFrom = null;
            int currentSportsData = 0;
            try {
                // The count includes skipped rows, so progress may stop short of 50.
                final int dataCount = cursor.getCount();
                // All rows go in one transaction. A failing row is skipped; any other exception
                // skips setTransactionSuccessful, and endTransaction then discards every sports
                // row from this run.
                ActiveAndroid.beginTransaction();
                boolean isFirst = true;
                do {
                    try {
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    // Type "0" rows are skipped through continue and are not counted in
                    // currentSportsData. A null type throws and is skipped by the inner catch.
                    if(type.equals("0")) {
                        continue;
                    }

                    SportsData sportsData = new SportsData();

                    sportsData.user = User.getUser();
					sportsData.deviceId = FAKE_DEVICE_ID;

					// Each row counts as 10 of one intensity: "1" is low, "2" is medium and "3" is
					// high. Other nonzero types set no intensity but are still saved.
					if(type.equals("1")) {
						sportsData.lowIntensity = 10;
					} else if(type.equals("2")) {
						sportsData.mediumIntensity = 10;
					} else if(type.equals("3")) {
						sportsData.highIntensity = 10;
					}

					String createdTime = cursor.getString(cursor.getColumnIndex("time"));
					if(!TextUtils.isEmpty(createdTime)) {
                        sportsData.deviceCreatedAt = dateFormat.parse(createdTime);
                        // Runs only when the row has a time. Rows without a time are saved with no
                        // deviceCreatedAt and with no overlap check.
                        SportsData.deleteOverlappedSportsData(sportsData.deviceCreatedAt);
                        if(isFirst){
                            isFirst = false;
                            processSummaryDateFrom = sportsData.deviceCreatedAt;
                        }
					}

					String steps = cursor.getString(cursor.getColumnIndex("steps"));
					if(!TextUtils.isEmpty(steps)) {
						sportsData.steps = Integer.parseInt(steps);
					}

					String distance = cursor.getString(cursor.getColumnIndex("distance"));
					if(!TextUtils.isEmpty(distance)) {
						// Fractional distance is truncated, so "12.7" gives 12.
						sportsData.distance = (int)Float.parseFloat(distance);
					}

					String calorie = cursor.getString(cursor.getColumnIndex("calorie"));
					if(!TextUtils.isEmpty(calorie)) {
						sportsData.calorie = Float.parseFloat(calorie);
					}

					sportsData.dataType = 0;
					sportsData.syncState = 0;
					sportsData.sportsType = 1;
					sportsData.appUpdateTime = new Date();
                    sportsData.targetCalorie = targetKcal;
                    sportsData.updatedAt = new Date();
					sportsData.createdAt = new Date();

                    sportsData.save();

                    currentSportsData++;

                    SplashActivity.MigrationTask migrationTask = DbMigration.migrationTask;
                    if(migrationTask != null){
                        // Maps saved rows onto progress 10 to 50. For example, 50 of 200 rows
                        // gives 10 + (int)(40 * 0.25) = 20.
                        int progress = 10 + (int)(40 * (currentSportsData / ((float)dataCount)));
                        migrationTask.doProgress(progress);
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }while (cursor.moveToNext());

                if(processSummaryDateFrom != null) {
                    // Runs inside the still-open transaction, before it is marked successful.
                    DataManager.getDataManager().processSportsSummaryData(processSummaryDateFrom, new Date());
                }
                ActiveAndroid.setTransactionSuccessful();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                cursor.close();
                ActiveAndroid.endTransaction();
            }
        } else {
            cursor.close();
        }
    }
    /**
     * Maps one old curve character to a SleepRecordData type: "3" gives 0, "2" gives 1, and every
     * other digit gives 2.
     */
    private static int sleepTypeFromOldType(String oldType){
        try {
            int type = Integer.parseInt(oldType);
            switch (type){
                case 3:
                    return 0;
                case 2:
                    return 1;
            }
        }catch (Exception e){
            // unparsable types are treated as awake
        }
        return 2;
    }


}
