/*
 * Builds the settings screen. onCreateView inflates the layout and binds the view fields through
 * ButterKnife, then initViews wires each row to open another screen, an email composer or a web
 * page, and shows the app version. If log sending was enabled less than five minutes before a tap
 * on the feedback row, the row attaches an encrypted zip of the log folder plus a copy of the app
 * database. copyFile writes that copy into a db_backup folder, which getZippedLogFile then adds to
 * the zip. testSchoolAward recomputes daily star awards over a fourteen-day window ending on a
 * fixed day, saves new or raised SchoolAward rows, and signals the award screen if the stored
 * total grew.
 */
package hk.com.drasalin.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.CharacterActivity;
import hk.com.drasalin.activity.CloudActivity;
import hk.com.drasalin.activity.InstructionActivity;
import hk.com.drasalin.activity.PersonInfoActivity;
import hk.com.drasalin.activity.SelectPairTypeActivity;
import hk.com.drasalin.activity.SyncActivity;
import hk.com.drasalin.activity.ThemesActivity;
import hk.com.drasalin.database.HeartrateData;
import hk.com.drasalin.database.SchoolAward;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.SportsSession;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.utils.FileLogger;
import hk.com.drasalin.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class SettingFragment extends Fragment {
    private static final String TAG = "SettingFragment";
    /**
     * The view fields are package-visible rather than private so the generated binder in the same
     * package can assign and clear them.
     */
    @Bind(R.id.setting_top_title)
    TextView settingTopTitle;
    @Bind(R.id.setting_peron_info_box)
    RelativeLayout personInfoBar;
    @Bind(R.id.setting_archon_cloud_box)
    RelativeLayout archonCloudBar;
    @Bind(R.id.setting_feedback_box)
    RelativeLayout feedbackBar;
    @Bind(R.id.setting_help_box)
    RelativeLayout helpBar;
    @Bind(R.id.setting_device)
    RelativeLayout deviceBar;
    @Bind(R.id.setting_version_box)
    RelativeLayout versionBar;
    @Bind(R.id.setting_themes_box)
    RelativeLayout themesBar;
    @Bind(R.id.setting_characters_box)
    RelativeLayout charactersBar;
    @Bind(R.id.setting_device_sync_box)
    RelativeLayout syncBar;
    @Bind(R.id.setting_privacy_policy_box)
    RelativeLayout privacyPolicyBar;
    @Bind(R.id.version_name_title)
    TextView versionNameTitle;
    @Bind(R.id.version_name)
    TextView versionName;
    @Bind(R.id.setting_version_icon)
    ImageView settingVersionIcon;

    /**
     * Read when the fragment object is constructed, from the application's resources, so
     * ArchonApplication.getInstance() must already return the running application by then.
     */
    final String[] mapChoiceTypes = ArchonApplication.getInstance().getResources().getStringArray(R.array.map_choice_types);

    /**
     * Copies the file at absolutePath byte for byte to db_backup/Archon.db under the activity's
     * files directory, creating the folder first. Every exception is logged and swallowed, so
     * callers go on whether or not the copy succeeded.
     */
    private void copyFile(String absolutePath) {
        Log.d(TAG, "copyFile() called with absolutePath = [" + absolutePath + "]");
        String backupDirPath = getDbBackupFolder();
        try {
            File backupDir = new File(backupDirPath);
            if (! backupDir.exists()) {
                backupDir.mkdirs();
            }
            // The target name is fixed, so each call replaces the previous backup rather than
            // adding a new file.
            File backupFile = new File(backupDirPath + "/Archon.db");
            if (backupFile.exists()) {
                backupFile.delete();
            }
            InputStream myInput;
            myInput = new FileInputStream(absolutePath);

            String backupDBPath = backupDirPath + "/Archon.db";
            OutputStream myOutput = new FileOutputStream(
                    backupDBPath);
            // Copies in 1024-byte chunks. read returns -1 at end of file, and only length bytes of
            // each chunk are written, so a short final chunk is not padded with stale buffer
            // bytes.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.flush();
            myOutput.close();
        } catch (FileNotFoundException exception) {
            Log.e(TAG, exception.getMessage());
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
    }

    /**
     * Needs the fragment attached to an activity. When it is detached, getActivity() returns null
     * and this throws a NullPointerException.
     */
    private String getDbBackupFolder() {
        return getActivity().getFilesDir() + "/db_backup";
    }

    /**
     * Called from onCreateView after binding, so all view fields are set. Each click listener uses
     * the host activity as the Intent context.
     */
    private void initViews() {
        // The characters row is shown and clickable only when Util.isHKOrCNOrMO() is true.
        // Otherwise GONE removes it from the layout, so it needs no listener.
        if (Util.isHKOrCNOrMO()) {
            charactersBar.setVisibility(View.VISIBLE);
            charactersBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), CharacterActivity.class));
                }
            });
        } else {
            charactersBar.setVisibility(View.GONE);
        }
        themesBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ThemesActivity.class));
            }
        });

        deviceBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectPairTypeActivity.class);
                intent.putExtra("entryOfPairAty", true);
                startActivity(intent);
            }
        });

        personInfoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                intent.putExtra("source_class", "SettingFragment");
                startActivity(intent);
            }
        });

        archonCloudBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), CloudActivity.class);
                startActivity(intent);
            }
        });

        syncBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SyncActivity.class);
                startActivity(intent);
            }
        });

        feedbackBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date enableSendingLogTime = SharePreferenceManager.getEnableSendingLogTime();
                // Example: enabled at 10:00:00 and tapped at 10:04:59 gives 299000 ms, which is
                // under 300000, so logs are attached. A tap at 10:05:00 gives exactly 300000 and
                // sends plain mail.
                Date now = new Date();
                // Logs are attached only within five minutes after log sending was enabled
                boolean submitLog = (now.getTime() - enableSendingLogTime.getTime()) < 5*60*1000;
                Intent intent;
                // ACTION_SEND with EXTRA_EMAIL can carry an attachment and a MIME type. Without
                // logs, ACTION_SENDTO with a mailto URI is used, so only apps that handle mailto
                // are offered.
                if (submitLog) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                            getString(R.string.feedback_email)});
                } else {
                    intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", getString(R.string.feedback_email), null));
                }
                String versionName = Util.getPackageVersionName();
                // A null version name becomes empty, so the subject always ends in "(A" plus the
                // version name (possibly nothing) plus ")".
                String versionNumber = versionName == null ? "" : versionName;
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject) + " (A" + versionNumber + ")");
                if (submitLog) {
                    // getZippedLogFile returns null on a zip error. The mail still goes out, only
                    // without EXTRA_STREAM.
                    File zippedLogFile = getZippedLogFile();
                    if (zippedLogFile != null) {
                        // The authority must match a FileProvider declared as the package name
                        // plus .generic.file.provider, and the zip's location must be one that
                        // provider exposes, or getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".generic.file.provider", zippedLogFile);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving mail app read the content
                    // URI, and the type tells it the attachment is a zip.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("application/zip");
                }
                // The chooser lets the user pick which app sends the message each time.
                startActivity(Intent.createChooser(intent, "Send email ..."));
            }
        });

        helpBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), InstructionActivity.class);
                startActivity(intent);
            }
        });
        privacyPolicyBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the URL from the string resources in whichever app handles ACTION_VIEW for
                // it.
                String url = getString(R.string.privacy_policy_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // This local variable shadows the versionName field, hence this.versionName for the
        // TextView.
        String versionName = Util.getPackageVersionName();
        this.versionName.setText(versionName == null ? "" : versionName);
    }

    /**
     * Builds files/archon.zip from the log directory and the db_backup folder. copyFile must run
     * before the second addFolder so that folder holds a current database copy. Returns the zip's
     * File, or null if zip4j throws a ZipException. Failures inside copyFile never reach this
     * catch, because copyFile handles them itself. Needs the fragment attached, since it calls
     * getActivity().
     */
    public File getZippedLogFile() {
        try {
            File filesDir = getActivity().getFilesDir();
            File logDir = FileLogger.getLogDirectory(getActivity());
            ZipFile zipFile = new ZipFile(filesDir + "/archon.zip");
            ZipParameters zipParameters = new ZipParameters();
            zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
            // Both folders are added with these parameters, so every entry, including the database
            // copy, is deflated at the fastest level and encrypted with standard zip encryption.
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zipParameters.setPassword("LOG_ZIP_PASSWORD");
            zipFile.addFolder(logDir, zipParameters);
            // The zip receives this copy of the database file, not the file at getDatabasePath
            // itself.
            copyFile(getActivity().getDatabasePath("Archon.db").toString());
            zipFile.addFolder(getDbBackupFolder(), zipParameters);
            return zipFile.getFile();
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Binding must come before initViews, which dereferences every bound field.
        ButterKnife.bind(this, rootView);

        initViews();

        return rootView;
    }

    // region award


    private void testSchoolAward() {
        // Snapshot of the stored total before any rows change. It is compared at the end to detect
        // growth.
        int origTotalStars = SchoolAward.getTotalStars();
        Date date = LocalDateTime.parse("2019-11-28 14:55:55", DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).toDate();
        Date date14DaysAgo = LocalDateTime.parse("2019-11-28 14:55:55", DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).minusDays(14).toDate();
        // midNightTomorrow is 00:00 of the reference day itself, and sevenDayAgo is 13 days
        // earlier. The loop covers both ends, fourteen days in all.
        LocalDateTime midNightTomorrow = LocalDateTime.fromDateFields(date).withTime(0, 0, 0, 0);
        LocalDateTime sevenDayAgo = midNightTomorrow.minusDays(13);

        LocalDateTime rolling = sevenDayAgo;
        // isBefore or isEqual makes the last day inclusive.
        while (rolling.isBefore(midNightTomorrow) || rolling.isEqual(midNightTomorrow)) {
            // Each day spans 00:00:00.000 to 23:59:59.999 of the rolling date.
            LocalDateTime startDateTime = rolling.withTime(0, 0, 0, 0);
            LocalDateTime endDateTime = rolling.withTime(23, 59, 59, 999);
            Date startDate = startDateTime.toDate();
            Date endDate = endDateTime.toDate();
            // The previous day's stored totalStars is carried forward, so totalStars is a running
            // sum. A missing previous row counts as 0.
            SchoolAward prevSchoolAward = SchoolAward.getSchoolAward(startDateTime.minusDays(1).toDate());
            int prevTotalStars = 0;
            if (prevSchoolAward != null) {
                prevTotalStars = prevSchoolAward.totalStars;
            }
            int exerciseStars = 0;
            // Any sport-mode session starting within the day earns one exercise star.
            SportsSession sportModeSportsSession = SportsSession.getSportModeSportsSessionStartWithTime(startDate, endDate);
            if (sportModeSportsSession != null) {
                exerciseStars = 1;
            }
            List<HeartrateData> heartrateDataList = HeartrateData.heartrateData(startDate, endDate);
            if (heartrateDataList != null) {
                heartrateDataList.isEmpty();
            }
            int stepStars = 0;
            int mvpaStars = 0;
            int dailySteps = 0;
            int dailyMediumIntensity = 0;
            // An empty list gives zero steps and intensity, so no step or intensity stars and a
            // non-effective day.
            List<SportsData> data = SportsData.getDailyData(startDate, endDate);
            for (SportsData sportsData : data) {
                dailySteps += sportsData.steps;
                dailyMediumIntensity += sportsData.mediumIntensity;
            }
            // The thresholds are strict: exactly 8000 steps or exactly 60 medium-intensity units
            // earn nothing. Example: 8001 steps, 61 units and one session give 3 stars for the
            // day.
            if (dailySteps > 8000) {
                stepStars = 1;
            }
            if (dailyMediumIntensity > 60) {
                mvpaStars = 1;
            }
            // A day counts as effective only when some steps were recorded.
            boolean shouldMarkEffective = dailySteps > 0;
            SchoolAward schoolAward = SchoolAward.getSchoolAward(startDate);
            if (schoolAward == null) {
                schoolAward = new SchoolAward();
                schoolAward.user = User.getUser();
                schoolAward.awardDate = startDate;
                schoolAward.stepStars = stepStars;
                schoolAward.exerciseStars = exerciseStars;
                schoolAward.mvpaStars = mvpaStars;
                // Example: 2 stars today after a previous day totalling 10 gives a stored total of
                // 12.
                schoolAward.totalStars = stepStars + exerciseStars + mvpaStars + prevTotalStars;
                schoolAward.isEffectiveDay = shouldMarkEffective;
                schoolAward.syncState = 0;
                schoolAward.updatedAt = new Date();
                schoolAward.createdAt = new Date();
                schoolAward.save();
                Log.d(TAG, "processAwardData new award: " + schoolAward);
            } else {
                // An existing row is rewritten only if a star count differs, the day newly becomes
                // effective, or the recomputed running total exceeds the stored one.
                if (
                        schoolAward.stepStars != stepStars
                                || schoolAward.exerciseStars != exerciseStars
                                || schoolAward.mvpaStars != mvpaStars
                                || ((!schoolAward.isEffectiveDay) && shouldMarkEffective)
                                || stepStars + exerciseStars + mvpaStars + prevTotalStars > schoolAward.totalStars) {
                    schoolAward.stepStars = stepStars;
                    schoolAward.exerciseStars = exerciseStars;
                    schoolAward.mvpaStars = mvpaStars;
                    // totalStars never decreases. Example: stored 12 and recomputed 11 keeps 12,
                    // while recomputed 13 stores 13.
                    schoolAward.totalStars = Math.max(schoolAward.totalStars, stepStars + exerciseStars + mvpaStars + prevTotalStars);
                    // Set from the current step count on every rewrite, so a rewrite caused by a
                    // star change can turn an effective day back to false.
                    schoolAward.isEffectiveDay = shouldMarkEffective;
                    schoolAward.syncState = 0;
                    schoolAward.updatedAt = new Date();
                    schoolAward.save();
                }

                Log.d(TAG, "processAwardData existing award: " + schoolAward);
            }
            rolling = rolling.plusDays(1);
        }

        // Only a net rise in the stored total sets the preference flag and posts
        // StartAwardActivityEvent on the app's event bus.
        if (origTotalStars < SchoolAward.getTotalStars()) {
            SharePreferenceManager.setShouldShowAwardActivity(true);
            Util.getEventBus().post(new CommonEvents.StartAwardActivityEvent());
        }
    }

    // endregion

}
