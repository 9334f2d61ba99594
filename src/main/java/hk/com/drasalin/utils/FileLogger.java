package hk.com.drasalin.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the app's logcat output in files under files/logs, which the feedback e-mail zips and
 * attaches (SettingFragment.getZippedLogFile).
 */
public class FileLogger {

    private static final String TAG = "FileLogger";
    private static final String LOG_DIRECTORY = "logs";
    private static final String LOG_FILE = "logcat.txt";

    /** files/logs, created when missing. */
    public static File getLogDirectory(Context context) {
        File directory = new File(context.getFilesDir(), LOG_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Starts logcat writing this process's log to files/logs/logcat.txt, rotated over 4 files of
     * 512 KB. Where logcat cannot be run, the (empty) log file is still created.
     */
    public static void redirectLogCat(Context context) {
        File logFile = new File(getLogDirectory(context), LOG_FILE);
        try {
            logFile.createNewFile();
            Runtime.getRuntime().exec(new String[]{"logcat", "-f", logFile.getAbsolutePath(), "-r", "512", "-n", "4"});
        } catch (IOException e) {
            Log.e(TAG, "cannot redirect logcat: " + e.getMessage());
        }
    }
}
