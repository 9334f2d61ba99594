/*
 * Static helpers for the app's screens, background jobs and device code, all reading shared app
 * state through ArchonApplication.getInstance(), DataManager, PersonalInfo and
 * SharePreferenceManager. They cover theme and icon resource lookup, byte, hex and BCD conversion
 * for device data, date and age arithmetic, health estimates (calorie target, distance, exercise
 * strength, heart-rate zone), and notifications and alarms. Screenshot sharing runs
 * saveCurrentScreenSuccessfully, then saveNormalScreenshot or saveLongScreenshot, then
 * saveShareImageFile into the fixed file from getShareImagePath, which shareScreen then sends.
 * Firmware helpers compare a device's version with the table in latestFirmwareVersion through
 * versionCompare. The only mutable static state is the cached custom theme bitmap, its reload flag
 * and one EventBus.
 */
package hk.com.drasalin.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import de.greenrobot.event.EventBus;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.SplashActivity;
import hk.com.drasalin.activity.UpgradeFirmwareActivity;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.Theme;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.model.Constant;
import hk.com.drasalin.model.Constant.HeartRateZone;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.model.FriendsChallenge;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.model.UserChallengeDetail;
import hk.com.drasalin.receiver.DailyProgressNotifReceiver;
import hk.com.drasalin.receiver.HrmMeasureNotifReceiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class Util
{
    static final String TAG = "Util";

    /**
     * Language codes returned by getCurrentLanguage and checked by getUnitByRankNum and the
     * typeface helpers; the Language annotation below limits int parameters and returns to these
     * four values.
     */
    public static final int SIMPLE_CHINESE = 0;
    public static final int TRADITION_CHINESE = 1;
    public static final int ENGLISH = 2;
    public static final int FRENCH = 3;

    /**
     * Upper-case hex digits indexed by a 4-bit nibble in bytesToHex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Custom theme image decoded once and reused by loadImageInto until isUpdatedCustomThemeImage
     * is set.
     */
    private static Bitmap customThemeImage;
    /**
     * Set to true when the custom theme image file has changed; loadImageInto then decodes the
     * file again and clears the flag.
     */
    public static boolean isUpdatedCustomThemeImage;

    /**
     * A private EventBus instance, not the library default; posters and subscribers must both use
     * getEventBus() to reach each other.
     */
    private static EventBus eventBus = new EventBus();

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SIMPLE_CHINESE, TRADITION_CHINESE, ENGLISH, FRENCH})
    public @interface Language
    {}

    public static EventBus getEventBus()
    {
        return eventBus;
    }

    public static void Logd(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static int getDefaultBgIdentifier()
    {
        // Same as passing 0 to the overload below.
        return Util.getDefaultBgIdentifier(0);
    }

    public static int getDefaultBgIdentifier(int currentTheme)
    {
        // Builds "activity_bg" plus the chosen theme's suffix and resolves it as a drawable;
        // getIdentifier returns 0 when no drawable has that name.
        return getImageIdentifierByName("activity_bg" + DataManager.getDataManager().getCurrentTheme(currentTheme).image_name_suffix);
    }

    public static int getDefaultImageId()
    {
        // Always uses the theme returned for type 0, 0, whatever theme is current.
        return getImageIdentifierByName("activity_bg" + Theme.getThemeByType(0, 0).image_name_suffix);
    }

    public static int getHomeTopImageId()
    {
        return getImageIdentifierByName("activity_bg" + DataManager.getDataManager().getCurrentTheme().image_name_suffix);
    }

    public static int getImageIdentifierByName(String resourceName)
    {
        ArchonApplication context = ArchonApplication.getInstance();
        // Lookup by name at run time, so the drawable must exist under exactly this name or the
        // result is 0.
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public static int getWeatherIconId(int weatherId)
    {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Local hours 6 to 17 pick the day icon and the rest pick night; weather id 3 at 19:00
        // resolves "night_3".
        String prefix = (hour >= 6 && hour < 18) ? "day_" : "night_";

        String resourceName = prefix + weatherId;

        ArchonApplication context = ArchonApplication.getInstance();
        return context.getResources().getIdentifier(resourceName, "drawable",
                context.getPackageName());
    }

    public static String getLevelIndexNumString(Context context, int level)
    {
        // Resolves "level_num_" plus the level as a string resource; a missing name gives id 0 and
        // getString then throws Resources.NotFoundException.
        return context.getString(context.getResources()
                .getIdentifier("level_num_" + level, "string", context.getPackageName()));
    }

    public static String getLevelIndexString(Context context, int level)
    {
        // Same lookup as above with the "level_index_" prefix.
        return context.getString(context.getResources()
                .getIdentifier("level_index_" + level, "string", context.getPackageName()));
    }

    public static String tagName(Class cls, String tag)
    {
        // Joins tag and simple class name with a space, e.g. tag "UI" and class Util give "UI
        // Util".
        return tag + " " + cls.getSimpleName();
    }

    /**
     * Reads an unsigned little-endian value of 2 or 4 bytes from offset. Bytes {0x34, 0x12} give
     * 0x1234 = 4660. Returns -1 when the array is too short or the width is not 2 or 4.
     */
    public static long getLong(byte[] data, int offset, int bytesCount)
    {
        if ((data.length < (offset + bytesCount)) || (bytesCount != 2 && bytesCount != 4)) return -1;
        long mask = 0;
        long rtnValue = 0;
        // Walks from the highest byte down, shifting the total left one byte each step, so the
        // byte at offset ends up lowest.
        for (int i = bytesCount - 1; i >= 0; i--)
        {
            rtnValue <<= 8;
            // Masking with 0xFF stops a negative Java byte from sign-extending into the upper
            // bits.
            mask = (long) data[offset + i] & 0x00FF;
            rtnValue += mask;
        }
        return rtnValue;
    }

    private static byte getByte(String input)
    {
        // Empty input gives 0; any other text that is not hex makes parseInt throw
        // NumberFormatException.
        if (TextUtils.isEmpty(input)) return 0;
        // Values above 127 wrap when cast, so "ff" becomes byte -1.
        return (byte) Integer.parseInt(input, 16);
    }

    /**
     * Turns a hex string into bytes, two characters per byte: "0aff" gives {0x0A, (byte)0xFF}.
     * With an odd length the last character is dropped.
     */
    public static byte[] getMd5Byte(String md5)
    {
        byte[] b = new byte[md5.length() / 2];
        for (int i = 0; i < b.length; i++)
        {
            b[i] = getByte(md5.substring(2 * i, 2 * i + 2));
        }
        return b;
    }

    /**
     * check if location service is opened
     */
    public static void checkLocation(final Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean is_gps_opened = false, is_network_opened = false;
        // Each provider is checked in its own try so a failure for one still lets the other be
        // checked; a failure counts as disabled.
        try
        {
            is_gps_opened = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception ex)
        {
        }

        try
        {
            is_network_opened = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch (Exception ex)
        {
        }

        // The dialog appears only when both GPS and network location are off; Yes opens the system
        // location settings screen.
        if (!(is_gps_opened || is_network_opened))
        {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.alert_location_enable)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }

    public static int getAge(Date birthday)
    {
        // Age as of now, with the same rules as the overload below.
        return getAge(birthday, new Date());
    }

    /**
     * Whole years between birthday and asOfDate. One year is taken off when the as-of month and
     * day are before the birth month and day, so someone born on month 6 day 15 is 19 on month 6
     * day 14 twenty years later. A negative result becomes 1.
     */
    public static int getAge(Date birthday, Date asOfDate)
    {
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(birthday);

        int birthYear = birthCal.get(Calendar.YEAR);
        int birthMonth = birthCal.get(Calendar.MONTH) + 1;
        int birthDay = birthCal.get(Calendar.DAY_OF_MONTH);

        // Get current date
        Calendar nowCal = new GregorianCalendar();
        nowCal.setTime(asOfDate);
        int currentYear = nowCal.get(Calendar.YEAR);
        // Both month values compared below are zero-based Calendar months, so they match even
        // though birthMonth itself was shifted by one.
        int currentMonth = nowCal.get(Calendar.MONTH);
        int currentDay = nowCal.get(Calendar.DAY_OF_MONTH);

        // Calculate current age
        birthCal.set(birthYear, birthMonth - 1, birthDay);
        int age = currentYear - birthCal.get(Calendar.YEAR);
        if (currentMonth < birthCal.get(Calendar.MONTH)
                || (currentMonth == birthCal.get(Calendar.MONTH) && currentDay < birthCal.get(Calendar.DAY_OF_MONTH)))
        {
            --age;
        }
        // For an as-of date earlier than the birth date, age is set to 1, instead of negative number
        if (age < 0)
        {
            age = 1;
        }
        return age;
    }

    /**
     * Moves forward to the next multiple of ten minutes and zeroes seconds and milliseconds:
     * minute 23 becomes 30. A time already on a boundary still moves on, so minute 30 becomes 40.
     */
    public static Date moveDateToNextTenMinute(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int minute = cal.get(Calendar.MINUTE);
        // Calendar.add carries into the hour, so minute 55 plus 5 becomes minute 0 of the next
        // hour.
        cal.add(Calendar.MINUTE, 10 - (minute % 10));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Maps EXIF rotation tags to clockwise degrees; mirrored, transposed and unknown orientations
     * give 0.
     */
    private static int exifToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        { return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        { return 270; }
        return 0;
    }

    /**
     * Loads a raw resource fully into memory in 1 KB reads. Returns null on an IOException, and
     * the stream is closed in either case.
     */
    public static byte[] readResourceFile(Context context, int id)
    {
        InputStream stream = null;
        try {
            stream = context.getResources().openRawResource(id);

            int readedBytes = -1;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            while ((readedBytes = stream.read(buffer)) != -1) {
                byteOutputStream.write(buffer, 0, readedBytes);
            }

            return byteOutputStream.toByteArray();
        }
        catch (IOException e) {
            Log.e(TAG, "readResourceFile: ", e);
            return null;
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e(TAG, "readAssetFile closing stream failed: ", e);
                }
            }
        }
    }

    /**
     * The file stream handed on here is closed when the stream overload closes its ZipInputStream.
     */
    public static void unzip(File zipFile, File targetDirectory) throws IOException
    {
        unzip(new BufferedInputStream(new FileInputStream(zipFile)), targetDirectory);
    }

    /**
     * Extracts each entry under targetDirectory and creates parent folders as needed. The input
     * stream is always closed in the finally block, even when an entry is rejected or a write
     * fails.
     */
    public static void unzip(InputStream inputStream, File targetDirectory) throws IOException
    {
        ZipInputStream zin = new ZipInputStream(inputStream);
        try
        {
            ZipEntry ze = null;
            byte[] buffer = new byte[8192];
            // The canonical target resolves ".." and symbolic links, so the prefix test below
            // compares real paths.
            String targetPath = targetDirectory.getCanonicalPath();

            while ((ze = zin.getNextEntry()) != null)
            {
                File file = new File(targetDirectory, ze.getName());
                // Reject entries that would be written outside the target directory
                String filePath = file.getCanonicalPath();
                // Comparing with targetPath plus a separator stops a sibling folder that shares
                // the name prefix, such as "out2" next to "out", from passing the check.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new IOException("Entry outside target directory: " + ze.getName());
                // A file entry needs its parent folder, while a directory entry is itself the
                // folder to create.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try
                {
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((count = zin.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }
                }
                finally
                {
                    fout.close();
                }
            }
        }
        finally
        {
            zin.close();
        }
    }

    /**
     * Decodes a scaled and EXIF-rotated copy of the image and writes it to filename in the app
     * storage folder. The File is returned even if writing failed and the stack trace was only
     * printed.
     */
    public static File resizeFile(Context context, File file, String filename, int requiredWidth, int requiredHeight)
    {
        Bitmap originalBitmap = decodeSampledBitmapFromFile(file, requiredWidth, requiredHeight);
        File fileResized = new File(ArchonApplication.getStorageFile(context), filename);
        try
        {
            fileResized.createNewFile();
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            // The format comes from the text after the last dot and is case-sensitive, so only a
            // lower-case "png" stays PNG and every other name is written as JPEG at quality 100.
            String temp = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            if (temp.equals("png"))
                originalBitmap.compress(Bitmap.CompressFormat.PNG, 0, byteOutputStream);
            else
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteOutputStream);
            byte[] imageByte = byteOutputStream.toByteArray();
            FileOutputStream fileOutputStream = new FileOutputStream(fileResized);
            fileOutputStream.write(imageByte);
            fileOutputStream.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return fileResized;
    }

    /**
     * Reads the image size first without allocating pixels, picks a sample size, then decodes and
     * rotates the bitmap to upright.
     */
    private static Bitmap decodeSampledBitmapFromFile(File file, int requiredWidth, int requiredHeight)
    {
        String pathForReservedFile = file.getAbsolutePath();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathForReservedFile, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // RGB_565 uses two bytes per pixel instead of four and keeps no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Worked example: a 4000 by 3000 image with 800 by 600 required gives heightRatio
        // round(3000/600) = 5; 4000/5 = 800 is not more than 800, so inSampleSize is 5.
        int heightRatio = (height > requiredHeight) ? Math.round((float) height / (float) requiredHeight) : 1;
        int inSampleSize = (width / heightRatio > requiredWidth) ? Math.round((float) width / (float) requiredWidth) : heightRatio;

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        // Get EXIF data
        ExifInterface exifInterface = null;
        try
        {
            // If EXIF cannot be read the image is treated as normally oriented.
            exifInterface = new ExifInterface(file.getPath());
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        // Get the current orientation of the image from the exif
        int orientation = exifInterface != null
                ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = exifToDegrees(orientation);

        //reset the orientation of image
        Matrix matrix = new Matrix();
        if (orientation != 0f)
        {
            matrix.preRotate(rotationAngle);
        }

        Bitmap bitmap = BitmapFactory.decodeFile(pathForReservedFile, options);

        // Copies the decoded bitmap through the rotation matrix, so width and height swap for 90
        // and 270 degrees.
        Bitmap ImgRscl = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return ImgRscl;
    }

    /**
     * check if any notification setting is enabled
     */
    public static boolean notificationSettingsOn()
    {
        // True when any of the lowest ten bits of the stored notification settings is set.
        return (PersonalInfo.getPersonInfo().notificationSettings & 0x3FF) > 0;
    }

    /**
     * send a custom notification
     */
    private static void sendNotif(int notifId, String message)
    {
        ArchonApplication theApp = ArchonApplication.getInstance();

        Intent notifIntent = new Intent(theApp, SplashActivity.class);
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifIntent.setAction(Intent.ACTION_MAIN);
        notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // notifId doubles as the PendingIntent request code, so each notification id keeps its own
        // intent.
        PendingIntent contentIntent = PendingIntent
                .getActivity(theApp, notifId, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //send notif
        NotificationManager manager = (NotificationManager) theApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = null;
        // From Android O, sound and vibration belong to the notification channel, so they are set
        // on the builder only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder = new Notification.Builder(theApp, "1250013");
        }
        else
        {
            //Play notif sound
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder = new Notification.Builder(theApp)
                    .setVibrate(new long[]{500, 1000})
                    .setSound(uri);
        }
        builder.setSmallIcon(R.mipmap.ic_silhouette)
                .setContentText(message)
                .setAutoCancel(true)
                .setGroup("notif")
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setShowWhen(true)
                .setContentIntent(contentIntent);
        Notification notif = builder.build();

        manager.notify(notifId, notif);
    }

    /**
     * Guesses a region from the current UTC offset text that SimpleDateFormat gives for "Z", such
     * as "+0800". That offset gives CN when the default locale is one of the two simplified
     * Chinese constants, and HK otherwise. "+0530" gives IN, and every other offset gives "ROTW".
     */
    public static String detectCountryCodeRoughly()
    {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("Z");
        String timeZoneString = format.format(date);
        String countryCodeRoughly = "ROTW";

        Locale locale = Locale.getDefault();
        if (timeZoneString.equals("+0800"))
        {
            if (locale == Locale.CHINA || locale == Locale.SIMPLIFIED_CHINESE)
            {
                countryCodeRoughly = "CN";
            }
            else
            {
                countryCodeRoughly = "HK";
            }
        }
        else if (timeZoneString.equals("+0530"))
        {
            countryCodeRoughly = "IN";
        }
        return countryCodeRoughly;
    }


    /**
     * Stride is height times 0.415 for gender 0 and 0.413 otherwise, and distance is stride times
     * steps over 100. Height 170, gender 0 and 1000 steps give 70.55 * 1000 / 100 = 705.5.
     */
    public static double getDistanceFrom(int steps, int gender, int height)
    {
        double ratio = (gender == 0) ? 0.415 : 0.413;
        double stride = height * ratio;
        double distance = stride * steps / 100;
        return distance;
    }

    /**
     * Step length grows with cadence. Height 170 gives base (int)59.5 = 59; 120 steps per minute
     * give extra (int)(49.14 - 44.32) = 4; gender 0 keeps 63, so 1000 steps give about 630. Gender
     * 1 gives (int)(63 * 0.95) = 59.
     */
    public static double getDistanceFrom(int steps, double stepsPerMinute, int gender, int height)
    {
        double ratio = 0.35;
        int baseStepLength = (int) (height * ratio);
        // Below about 108.2 steps per minute the term is negative and is clamped to 0, so slow
        // walking uses the base length only.
        int extraStepLength = Math.max(0, (int) (0.4095 * stepsPerMinute - 44.32));
        // Each int cast truncates, so the length moves in whole units of the height's unit.
        int actualStepLength = (int) ((baseStepLength + extraStepLength) * ((gender == 0) ? 1.0 : 0.95));
        double distance = actualStepLength / 100.0F * steps;

        StringBuilder sb = new StringBuilder();
        sb.append("getDistanceFrom: ");
        sb.append("steps " + steps + " stepsPerMinute " + stepsPerMinute);
        sb.append(" basicStepLength " + baseStepLength + " extraStepLength " + extraStepLength + " actualStepLength " + actualStepLength);
        sb.append(" distance " + distance);

        return distance;
    }

    /**
     * Formats a rank for display: both Chinese languages wrap the number in the Chinese ordinal
     * form, and every other language uses English suffixes such as 112 giving "112th".
     */
    public static String getUnitByRankNum(int rankNum)
    {
        String unit = "";
        // English suffixes depend on the last digit: 21 gives "21st", 4 gives "4th". 11 to 13 take "th".
        int number = (rankNum % 100 >= 11 && rankNum % 100 <= 13) ? 0 : rankNum % 10;
        @Language
        int curLanguage = Util.getCurrentLanguage();
        switch (curLanguage)
        {
            case Util.SIMPLE_CHINESE:
            case Util.TRADITION_CHINESE:
            {
                unit = "第" + rankNum + "名";
                break;
            }
            default:
            {
                switch (number)
                {
                    case 1:
                        unit = rankNum + "st";
                        break;
                    case 2:
                        unit = rankNum + "nd";
                        break;
                    case 3:
                        unit = rankNum + "rd";
                        break;
                    default:
                        unit = rankNum + "th";
                        break;
                }
                break;
            }
        }

        return unit;
    }

    /**
     * calculate target daily calorie according to user's PI
     */
    public static int getTargetCalorie(int height, int weight, Date birthday, int gender,
            int activitylevel)
    {
        int age = getAge(birthday);
        double result;
        double PAL = 0;
        final double abcTOTAL = 0.2;
        // Only levels 0 to 2 set PAL. Any other level leaves PAL at 0, so the result becomes 0 and
        // is later replaced by 500, or by 200 after the over-60 adjustment.
        switch (activitylevel)
        {
            case 0:
                PAL = 1.10f;
                break;
            case 1:
                PAL = 1.20f;
                break;
            case 2:
                PAL = 1.30f;
                break;
            default:
                //keep case, may have more activity level..
                break;
        }

        // Gender other than 0 or 1 also gives 0 before the adjustments below.
        if (gender == 0) // man
        {
            result = (66.473 + (13.751 * weight) + (5.0033 * height) - (6.755 * age)) * 1.16 * abcTOTAL * PAL;
        }
        else if (gender == 1) // woman
        {
            result = (655.0955 + (9.463 * weight) + (1.8496 * height) - (4.6756 * age)) * 1.19 * abcTOTAL * PAL;
        }
        else
        {
            // just for invalid input
            result = 0;
        }

        //Formula changed for old people
        if (age > 60)
        {
            result -= 200;
        }

        // The result is never returned as 0 or negative: zero becomes 500 and a negative value is
        // made positive.
        if (result == 0)
            result = 500;
        else if (result < 0)
            result = Math.abs(result);

        return (int) Math.round(result);
    }

    /**
     * Classifies effort from calories over a number of seconds into 0, 1 or 2. 150 calories in 300
     * seconds give 150 / 3000 * 60 + 1 = 4, so level 1; 30 calories in 300 seconds give 1.6, so
     * level 0.
     */
    public static int getStrengthFrom(float calorie, int sec)
    {
        // Zero or negative duration or calories return 0 before any division.
        if (sec <= 0 || calorie <= 0f)
        {
            return 0;
        }
        float mets = (calorie / (sec * 10f)) * 60f +1;

        if (mets < 3f)
        {
            return 0;
        } else if (mets < 6f)
        {
            return 1;
        } else
        {
            return 2;
        }
    }

    /**
     * True while the current time is before the fixed promotion start set in code; Calendar.set
     * keeps the current milliseconds.
     */
    public static boolean beforePocariPromotion()
    {
        Calendar promotionStartDate = Calendar.getInstance();

        //Set 00:00 on 15th August
        promotionStartDate.set(2016, Calendar.AUGUST, 15, 0, 0, 0);

        Calendar currentDate = Calendar.getInstance();

        return currentDate.before(promotionStartDate);
    }

    /**
     * True once the current time is after the fixed promotion end set in code.
     */
    public static boolean afterPocariPromotion()
    {
        Calendar promotionEndDate = Calendar.getInstance();
        //Set 00:00 on 17th Sept
        promotionEndDate.set(2016, Calendar.SEPTEMBER, 17, 0, 0, 0);

        Calendar currentDate = Calendar.getInstance();

        return currentDate.after(promotionEndDate);
    }

    /**
     * The window includes its own start and end moments.
     */
    public static boolean inPocariPromotion()
    {
        return !beforePocariPromotion() && !afterPocariPromotion();
    }

    public static boolean isHKOrCNOrMO()
    {
        // Returns true regardless of the stored country code.
        return true;
    }

    public static boolean isHK()
    {
        // The region checks below compare the stored country code exactly, so case matters.
        return SharePreferenceManager.getCountryCode().equals("HK");
    }

    public static boolean isCN()
    {
        return SharePreferenceManager.getCountryCode().equals("CN");
    }

    public static boolean isMacau()
    {
        return SharePreferenceManager.getCountryCode().equals("MO");
    }

    public static boolean isIndia()
    {
        return SharePreferenceManager.getCountryCode().equals("IN");
    }

    /**
     * Returns true at most once: the first qualifying call stores a shown time, and while that
     * stored value is non-zero later calls return false.
     */
    public static boolean shouldShowPowCultPopup()
    {
        long powCultBannerShownTime = SharePreferenceManager.getPowCultBannerShownTime();
        if (isIndia() && powCultBannerShownTime == 0)
        {
            SharePreferenceManager.setPowCultBannerShownTime();
            return true;
        }
        return false;
    }

    /**
     * Same show-once pattern as above, limited to the promotion window and the HK country code.
     */
    public static boolean shouldShowPocariPopup()
    {
        long exercisePopupShownTime = SharePreferenceManager.getPocariBannerShownTime();
        if (inPocariPromotion() && isHK() && exercisePopupShownTime == 0)
        {
            SharePreferenceManager.setPocariBannerShownTime();
            return true;
        }
        return false;
    }

    /**
     * Maps a heart rate to its zone with getZoneFromHeartrate and then to the matching background
     * drawable.
     */
    public static int getHRBackgroundResourceIDForHeartrate(int heartrate)
    {
        HeartRateZone zone = getZoneFromHeartrate(heartrate);
        return getHRBackgroundResourceIDForZone(zone);
    }

    public static int getHRBackgroundResourceIDForZone(HeartRateZone zone)
    {
        // Zones not listed in the switch keep this invalid-reading background.
        int backgroundResourceID = R.drawable.activity_hr_bg_invalid_150; // Default background resource ID

        switch (zone)
        {
            case OutOfZone:
                backgroundResourceID = R.drawable.activity_hr_bg_out_of_zone_150;
                break;
            case FatBurn:
                backgroundResourceID = R.drawable.activity_hr_bg_fat_burn_150;
                break;
            case Cardio:
                backgroundResourceID = R.drawable.activity_hr_bg_cardio_150;
                break;
            case Peak:
                backgroundResourceID = R.drawable.activity_hr_bg_peak_150;
                break;
        }

        return backgroundResourceID;
    }

    /**
     * Text color for a heart rate, through the same zone lookup.
     */
    public static int getHRTextColorForHeartrate(int heartrate)
    {
        HeartRateZone zone = getZoneFromHeartrate(heartrate);
        return getHRTextColorForZone(zone);
    }

    public static int getHRTextColorForZone(HeartRateZone zone)
    {
        // Opaque white for every zone except Cardio and Peak, which use their own ARGB values.
        int color = 0xFFFFFFFF; //White color

        switch (zone)
        {
            case Cardio:
                color = 0xFF7A992D;
                break;
            case Peak:
                color = 0xFF3A9992;
                break;
        }

        return color;
    }

    /**
     * Zones come from fractions of today's maximum heart rate, each compared with a strict
     * greater-than. With a maximum of 190, above 171 is Peak, above 152 is Cardio, above 114 is
     * FatBurn, and the rest is OutOfZone.
     */
    public static HeartRateZone getZoneFromHeartrate(int heartrate)
    {
        float maxHeartrate = PersonalInfo.getPersonInfo().getMaxHeartrate(new Date());

        if (heartrate > maxHeartrate * 0.9)
        {
            return HeartRateZone.Peak;
        }
        else if (heartrate > maxHeartrate * 0.8)
        {
            return HeartRateZone.Cardio;
        }
        else if (heartrate > maxHeartrate * 0.7)
        {
            return HeartRateZone.FatBurn;
        }
        else if (heartrate > maxHeartrate * 0.6)
        {
            return HeartRateZone.FatBurn;
        }

        return HeartRateZone.OutOfZone;
    }

    /**
     * Unit label for unit types 0 to 3; any other type gives an empty string.
     */
    public static String getUnitText(int unitType)
    {
        switch (unitType)
        {
            case 0: return ArchonApplication.getInstance().getString(R.string.distance_unit);
            case 1: return ArchonApplication.getInstance().getString(R.string.step_low_unit);
            case 2: return ArchonApplication.getInstance().getString(R.string.intentsive_hour_unit);
            case 3: return ArchonApplication.getInstance().getString(R.string.minute_unit_full);
        }
        return "";
    }

    /**
     * Picks an avatar resource name from gender and age: gender 1 gives the female names, any
     * other the male names, and ages above 30 pick the older figure.
     */
    public static String getUserStaticImageResName()
    {
        PersonalInfo personalInfo = PersonalInfo.getPersonInfo();
        int age = getAge(DateUtil.toBirthdayDate(personalInfo.birthday));
        if (personalInfo.gender == 1)
        {
            return age > 30 ? "mom1" : "girl1";
        }
        return age > 30 ? "dad1" : "boy1";
    }

    /**
     * Turns the app's notification setting bits into the option bits a device of the given type
     * expects. Types 2, 6 and 9 have their own layouts and every other type uses the last one. For
     * type 2 settings 0x41 give 0x01 | 0x10 = 0x11, and for type 6 settings 0x01 give 0x08 | 0x10
     * = 0x18.
     */
    public static int calcBleNotificationOptions(int settings, int deviceType)
    {
        int options = 0;

        if (deviceType == 2) {
            if ((settings & 1) > 0) {
                // Call options
                options |= 0x01;
            }

            if ((settings & 2) > 0) {
                // SMS options
                options |= 0x02;
            }

            if ((settings & 4) > 0) {
                // Remind options
                options |= 0x04;
            }

            if ((settings & 8) > 0) {
                // Alarm options
                options |= 0x08;
            }

            // 0x9E0 covers setting bits 0x20, 0x40, 0x80, 0x100 and 0x800; any one of them turns
            // on the single app option bit.
            if ((settings & 0x9E0) > 0) {
                // App options
                options |= 0x10;
            }

            if ((settings & 0x200) > 0) {
                // SNS options
                options |= 0x20;
            }

            if ((settings & 0x400) > 0) {
                // E-Mail options
                options |= 0x40;
            }
        } else if (deviceType == 6) {
            // Type 6 and the default layout always set 0x08 before adding others, so their result
            // is never 0.
            options = 0x08;

            if ((settings & 0x01) > 0)
                options |= 0x10;

            if ((settings & 0x02) > 0)
                options |= 0x20;

            if ((settings & 0x04) > 0)
                options |= 0x40;

            if ((settings & 0x08) > 0)
                options |= 0x100;

            if ((settings & 0x9E0) > 0)
                options |= 0x80;

            if ((settings & 0x200) > 0)
                options |= 0x200;

            if ((settings & 0x400) > 0)
                options |= 0x01;
        } else if(deviceType == 9) {
            // Call options
            if ((settings & 0x01) > 0)
                options |= 0x01;

            if ((settings & 0x04) > 0)
                options |= 0x02;

            if ((settings & 0x100) > 0)
                options |= 0x04;

            if ((settings & 0x20) > 0)
                options |= 0x08;

            if ((settings & 0x80) > 0)
                options |= 0x200;
        } else {
            options = 0x08;

            if ((settings & 0x01) > 0)
                options |= 0x10;

            if ((settings & 0x02) > 0)
                options |= 0x20;

            if ((settings & 0x04) > 0)
                options |= 0x40;

            if ((settings & 0x08) > 0)
                options |= 0x100;

            if ((settings & 0x9E0) > 0)
                options |= 0x80;

            if ((settings & 0x200) > 0)
                options |= 0x200;

            if ((settings & 0x400) > 0)
                options |= 0x01;

            // Only the default layout maps setting bits 0x2000 and 0x1000; otherwise it matches
            // type 6.
            if ((settings & 0x2000) > 0)
                options |= 0x4000;

            if ((settings & 0x1000) > 0)
                options |= 0x2000;
        }

        return options;
    }

    /**
     * Measuring and end-session messages share one notification id, so whichever was posted last
     * replaces the other.
     */
    public static void sendMeasuringNotification()
    {
        // Display broadcast notification
        String notifMessage = ArchonApplication.getInstance().getResources().getString(R.string.measuring_hrm_message);
        sendNotif(Constant.UUID_MEASUREING_HRM_NOTIFICATION_ID, notifMessage);
    }

    public static void sendEndSessionNotification()
    {
        // Display broadcast notification
        String notifMessage = ArchonApplication.getInstance().getResources().getString(R.string.end_hrm_session_message);
        sendNotif(Constant.UUID_MEASUREING_HRM_NOTIFICATION_ID, notifMessage);
    }

    /**
     * Posts today's steps and percentage of the step target. The cached dashboard data is used
     * unless it is missing or has a zero calorie target, in which case the daily summary is
     * rebuilt from stored data.
     */
    public static void sendDailyProgressNotification()
    {
        SportsData sd = DataManager.getDataManager().getSportsDashBoardData(new Date());
        if (sd == null || sd.targetCalorie == 0)
        {
            // Calculate dashboard data
            sd = SportsData.getDailySummarySportsDataByDateTime(new Date());
        }

        int totalSteps = sd.steps;

        // Calculate percentage
        int percentage = 0;
        int targetSteps = PersonalInfo.getPersonInfo().targetSteps;
        if (targetSteps != 0)
        {
            // Rounds half up: 6667 steps against a target of 10000 give 66.67 + 0.5, so 67. With a
            // zero target the percentage stays 0.
            percentage = (int) ((totalSteps * 100) / (float) targetSteps + 0.5);
        }

        // Prepare notification message
        String pattern = ArchonApplication.getInstance().getResources().getString(R.string.daily_progress_notif);
        // The resource pattern gets steps first and percentage second, so its placeholders must
        // follow that order.
        String notifMessage = String.format(pattern, totalSteps, percentage);

        // Display broadcast notification
        sendNotif(Constant.UUID_DAILY_PROGRESS_NOTIFICATION_ID, notifMessage);
    }

    /**
     * Sets the home header image: theme type 100 uses the cached custom image file, and any other
     * theme uses the drawable from getHomeTopImageId.
     */
    public static void loadImageInto(ImageView target)
    {
        Theme currentTheme = DataManager.getDataManager().getCurrentTheme();
        if (currentTheme.theme_type == 100)
        {
            //Get custom image
            if (customThemeImage == null || isUpdatedCustomThemeImage)
            {
                // A file that cannot be decoded leaves null here, and it is decoded again on the
                // next call because the cache is still null.
                customThemeImage = BitmapFactory.decodeFile(Theme.getCustomThemeFile(target.getContext()).getAbsolutePath());
                isUpdatedCustomThemeImage = false;
            }

            target.setImageBitmap(customThemeImage);
        }
        else
        {
            target.setImageResource(Util.getHomeTopImageId());
        }
    }

    /**
     * Reads six BCD bytes as year since 2000, month (1 to 12), day, hour, minute and second; a
     * month byte of 0x12 gives 12, stored as Calendar month 11. Milliseconds keep the current
     * time's value. Fewer than six bytes return null.
     */
    public static Date bcdToDate(byte[] bcd)
    {
        if (bcd.length < 6)
        {
            Log.e(TAG, "bcdToDate: input length error");
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, bcdToInt(bcd[0]) + 2000);
        calendar.set(Calendar.MONTH, bcdToInt(bcd[1]) - 1);
        calendar.set(Calendar.DATE, bcdToInt(bcd[2]));
        calendar.set(Calendar.HOUR_OF_DAY, bcdToInt(bcd[3]));
        calendar.set(Calendar.MINUTE, bcdToInt(bcd[4]));
        calendar.set(Calendar.SECOND, bcdToInt(bcd[5]));

        return calendar.getTime();
    }

    /**
     * Packs 0 to 99 into one BCD byte, tens in the high nibble: 47 gives 0x47. Values outside that
     * range log an error and give 0.
     */
    public static byte intToBCD(int input)
    {
        byte result = 0;
        int temp = 0;

        if (input > 99 || input < 0)
        {
            Log.e(TAG, "intToBCD: out of range error");
            return result;
        }

        temp = input / 10;
        result = (byte)(temp << 4 | (input - temp * 10));
        return result;
    }

    /**
     * Unpacks one BCD byte: 0x25 gives 2 * 10 + 5 = 25. Bytes of 0xAA or more log an error and
     * give 0.
     */
    public static int bcdToInt(byte input)
    {
        // Masking first makes bytes such as 0x99, negative as a Java byte, read as 153.
        int result = input & 0xFF;

        if (result >= 170) // 0xAA and above: the value exceeds 99
        {
            Log.e(TAG, "bcdToInt: out of range error");
            result = 0;
            return result;
        }
        else
        {
            return ((result&0xF0)>>4)*10 + (result&0x0F);
        }
    }

    /**
     * Looks up a display name for a phone number in the contacts provider. Returns an empty string
     * when permission is missing or nothing matches, and null when the query returns no cursor.
     */
    public static String getContactNameByNumber(String phoneNumber)
    {
        String contactName = "";

        if (checkPermission(Manifest.permission.READ_CONTACTS))
        {
            // The number is URI-encoded so characters such as '+' and '#' survive in the path
            // segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            ContentResolver contentResolver = ArchonApplication.getInstance().getContentResolver();
            Cursor cursor =
                    contentResolver.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null,
                            null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
            }
            else
            {
                return null;
            }

            if (!cursor.isClosed())
            {
                cursor.close();
            }

            new StringBuilder().append("contactName : ").append(contactName).toString();
        }

        return contactName;
    }

    public static boolean checkPermission(String permission)
    {
        // checkCallingOrSelfPermission also counts the app's own permissions when no IPC call is
        // in progress.
        int res = ArchonApplication.getInstance().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Two upper-case hex characters per byte: {0x0A, (byte)0xFF} gives "0AFF", and an empty array
     * gives "".
     */
    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static float convertDpToPixel(float dp)
    {
        DisplayMetrics metrics = ArchonApplication.getInstance().getResources().getDisplayMetrics();
        // 160 dpi is the baseline where one dp is one pixel; at 480 dpi, 10 dp gives 30 px.
        float px = dp * (metrics.densityDpi / 160F);
        return px;
    }

    public static boolean timeToAlertNotificationPermisson()
    {
        Date currentTime = new Date();
        long lastTimeCheckPermission = SharePreferenceManager.getLastAlertNotificationPermissionTime();
        // 7200000 ms is two hours; a stored time of 0 makes this true for any current clock.
        return (currentTime.getTime() - lastTimeCheckPermission) > 7200000L;
    }

    public static int getTimezoneOffset()
    {
        // Offset in milliseconds at the current instant, daylight saving included; UTC+8 gives
        // 28800000.
        return TimeZone.getDefault().getOffset(new Date().getTime());
    }

    public static String getPackageVersionName()
    {
        try
        {
            ArchonApplication context = ArchonApplication.getInstance();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Returns null when the app's own package cannot be found.
            return null;
        }
    }

    /**
     * Starts a repeating alarm that first fires five minutes from now and then roughly every five
     * minutes, even while the device sleeps.
     */
    public static void scheduleMeasuringNotifAlarm(Context context)
    {
        Intent intent = new Intent(context.getApplicationContext(), HrmMeasureNotifReceiver.class);
        intent.setAction("ACTION_HRM_MEASURING_NOTIF");

        // The request code evaluates to 13579. Schedule and cancel must build the same receiver,
        // action and request code, because AlarmManager.cancel matches pending intents by those.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                1234567890 - 1234554311, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent
                        .FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime() + 300000, 300000, pendingIntent); // 5 mins interval
    }

    /**
     * Builds the same pending intent as scheduleMeasuringNotifAlarm so the cancel call removes
     * that alarm.
     */
    public static void cancelMeasuringNotifAlarm(Context context)
    {
        Intent intent = new Intent(context.getApplicationContext(), HrmMeasureNotifReceiver.class);
        intent.setAction("ACTION_HRM_MEASURING_NOTIF");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                1234567890 - 1234554311, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent
                        .FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Today at 16:00 local time; the result is earlier than now when called later in the day.
     */
    private static Date getDailyProgressNotifDate()
    {
        // Today at 16:00 local time
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 16);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTime();
    }

    /**
     * Schedules a single daily progress alarm for 16:00 today. Any earlier alarm is cancelled
     * first, and after 16:00 nothing is scheduled, so another call is needed to schedule a later
     * day.
     */
    public static void scheduleDailyProgressNotifAlarm(Context context)
    {
        cancelDailyProgressNotifAlarm(context);

        Intent intent = new Intent(context.getApplicationContext(), DailyProgressNotifReceiver.class);
        intent.setAction("DAILY_PROGRESS_NOTIF_ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                13580, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Date notifDate = getDailyProgressNotifDate();
        if (new Date().before(notifDate))
        {
            new StringBuilder().append("scheduleDailyProgressNotifAlarm: ").append(notifDate);
            // set is one-shot and may be delivered inexactly on newer Android versions.
            alarmManager.set(AlarmManager.RTC_WAKEUP, notifDate.getTime(), pendingIntent);
        }
    }

    /**
     * Must match the action, receiver and request code 13580 used when scheduling, or the alarm
     * stays set.
     */
    public static void cancelDailyProgressNotifAlarm(Context context)
    {
        Intent intent = new Intent(context.getApplicationContext(), DailyProgressNotifReceiver.class);
        intent.setAction("DAILY_PROGRESS_NOTIF_ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                13580, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Unboxes into a primitive array; null elements become NaN.
     */
    public static float[] toFloatArray(ArrayList<Float> list)
    {
        float[] ret = new float[list.size()];
        int i=0;
        for (Float e : list)
            ret[i++] = (e != null ? e : Float.NaN);
        return ret;
    }

    /**
     * Unboxes into a primitive array; null elements become 0.
     */
    public static int[] toIntArray(ArrayList<Integer> list)
    {
        int[] ret = new int[list.size()];
        int i=0;
        for (Integer e : list)
            ret[i++] = (e != null ? e : 0);
        return ret;
    }

    /**
     * Builds cumulative series for a stacked bar chart and appends four arrays to dataArrays, in
     * order from the tallest stack to the last layer alone. Values 1, 2, 3 and 4 at one index give
     * 10, 9, 7 and 4. Every input must be at least as long as the first.
     */
    public static List<double[]> processCombinedBarRawData(double[] orginalData, double[] originalData2,
                                                           double[] originalData3, double[] originalData4, List<double[]> dataArrays) {
        int length = orginalData.length;
        double[] firstData = new double[length]; // toal of first layer
        double[] sencondData = new double[length];
        double[] thirdData = new double[length];

        for (int i = 0; i < length; i++) {
            firstData[i] = orginalData[i] + originalData3[i] + originalData4[i] + originalData2[i];

            sencondData[i] = originalData2[i] + originalData3[i] + originalData4[i];

            thirdData[i] = originalData3[i] + originalData4[i];
        }

        dataArrays.add(firstData);
        dataArrays.add(sencondData);
        dataArrays.add(thirdData);
        // The fourth input array itself is added, not a copy, so later changes to it show in the
        // list.
        dataArrays.add(originalData4);

        return dataArrays;
    }

    /**
     * Captures the header plus the whole RecyclerView content, taller than the screen, into one
     * image. Header and list are drawn separately, stacked when both exist, saved through
     * saveShareImageFile, and then the list's padding and background are restored. Returns whether
     * an image file was written.
     */
    public static boolean saveLongScreenshot(Activity activity, CommonEvents.ScreenShotEvent screenShotEvent)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        int screenWidth = displayMetrics.widthPixels;
        Bitmap headerScreenBitmap = null;
        Bitmap listScreenBitmap = null;

        View decorView = activity.getWindow().getDecorView();
        View rootView = decorView.getRootView();

        View header = null;
        //Draw header
        if(screenShotEvent != null)
        {
            header = screenShotEvent.topPart;
            if(header != null)
            {
                //get header screen bitmap
                header.setDrawingCacheEnabled(true);
                // Measuring and laying out at the current size forces the header into a known
                // layout before it is drawn.
                header.measure(
                        View.MeasureSpec.makeMeasureSpec(header.getWidth(),
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(header.getHeight(),
                                View.MeasureSpec.EXACTLY));
                header.layout(0, 0, screenWidth, header.getMeasuredHeight());

                // The capture is 100 px taller than the header and is drawn from the whole root
                // view, so it starts at the top of the window.
                int capturedHeight = header.getMeasuredHeight() + 100;
                headerScreenBitmap =
                        Bitmap.createBitmap(screenWidth, capturedHeight, Bitmap.Config.ARGB_8888);
                Canvas headerCanvas = new Canvas(headerScreenBitmap);
                rootView.draw(headerCanvas);
            }
        }

        View listView = null;
        int originalTopPadding = 0;
        //Draw list
        if(screenShotEvent != null)
        {
            RecyclerView adpterView = screenShotEvent.recyclerView;
            if(adpterView != null)
            {
                //Jump to first item
                int initialPosition = 0;
                // Scrolling to the first item makes the drawn list start at the top.
                adpterView.scrollToPosition(initialPosition);
                listView = screenShotEvent.recyclerView;

                {
                    listView.setDrawingCacheEnabled(true);

                    // Without a header the list gets the app background and 100 px of top padding
                    // in place of the header area; with a header it gets a flat light background.
                    if(header == null) {
                        listView.setBackground(activity.getDrawable(R.drawable.bg));
                        originalTopPadding = listView.getPaddingTop();
                        listView.setPadding(listView.getPaddingLeft(), 100, listView.getPaddingRight(), listView.getPaddingBottom());
                    }
                    else
                        listView.setBackgroundColor(0xFFF8F8F8);

                    // An UNSPECIFIED height lets the list measure its full content height, not
                    // only the visible part.
                    listView.measure(
                            View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    listView.layout(0, 0, header != null ? screenWidth : listView.getWidth(),
                            listView.getMeasuredHeight() + 100);

                    int capturedHeight = listView.getMeasuredHeight() + 100;
                    listScreenBitmap = Bitmap
                            .createBitmap(header != null ? screenWidth : listView.getWidth(),
                                    capturedHeight, Bitmap.Config.ARGB_8888);
                    Canvas listCanvas = new Canvas(listScreenBitmap);
                    listView.draw(listCanvas);
                }
            }
        }

        // The combined image places the list directly below the header capture.
        if(headerScreenBitmap != null && listScreenBitmap != null)
        {//Two draw areas
            Bitmap someBitmap = Bitmap.createBitmap(screenWidth,
                    headerScreenBitmap.getHeight() + listScreenBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas nowCanvas = new Canvas(someBitmap);
            nowCanvas.drawBitmap(headerScreenBitmap, 0F, 0F, null);
            nowCanvas.drawBitmap(listScreenBitmap, 0F, headerScreenBitmap.getHeight(), null);
            listScreenBitmap = someBitmap;
        }
        else if (listScreenBitmap != null)
        {//List view only
            Canvas nowCanvas = new Canvas(listScreenBitmap);
        }
        else
        {
            // No list was captured; listScreenBitmap stays null and nothing is shared.
        }

        // A null bitmap here gives a null file and a false result.
        File file = saveShareImageFile(listScreenBitmap, densityDpi);

        //Restore list view properties
        if(listView != null)
        {
            // Undoes the padding and background changes made for the capture.
            listView.setPadding(listView.getPaddingLeft(), originalTopPadding, listView.getPaddingRight(), listView.getPaddingBottom());
            listView.setBackground(null);
            listView.destroyDrawingCache();
        }

        return file != null;
    }

    /**
     * Crops a strip off the top in proportion to density and writes the rest as PNG to the fixed
     * share path, overwriting any earlier file. At 560 dpi the strip is 100 px; at 480 dpi it is
     * 480 * 100 / 560 = 85 px. Returns null for a null bitmap or when writing fails.
     */
    @Nullable
    public static File saveShareImageFile(Bitmap screenBitmap, int densityDpi)
    {
        FileOutputStream fos = null;
        File file = null;
        if (screenBitmap != null)
        {
            file = getShareImagePath();
            try
            {
                file.createNewFile();
                fos = new FileOutputStream(file);
                int pixelToChop = densityDpi * 100 / 560;
                int drawingWidth = screenBitmap.getWidth();
                int drawingHeight = screenBitmap.getHeight();
                screenBitmap = Bitmap.createBitmap(screenBitmap, 0, pixelToChop, drawingWidth, drawingHeight - pixelToChop);
                screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                file = null;
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return file;
    }

    /**
     * Lays out the root view at full screen size, takes its drawing cache as the bitmap, saves it
     * and frees the cache.
     */
    public static boolean saveNormalScreenshot(Activity activity)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        View rootView = activity.getWindow().getDecorView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        rootView.measure(
                View.MeasureSpec.makeMeasureSpec(screenWidth,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight,
                        View.MeasureSpec.EXACTLY));
        rootView.layout(0, 0, rootView.getMeasuredWidth(),
                rootView.getMeasuredHeight());
        rootView.buildDrawingCache();

        Bitmap screenBitmap = rootView.getDrawingCache();
        File file = saveShareImageFile(screenBitmap, densityDpi);

        rootView.destroyDrawingCache();
        return file != null;
    }

    /**
     * One fixed file in the app's files folder; every save overwrites it, and shareScreen reads
     * it.
     */
    public static File getShareImagePath()
    {
        File file = new File(ArchonApplication.getInstance().getFilesDir(), "myArchon.png");
        return file;
    }

    /**
     * A null event takes a plain screenshot; otherwise the header and list from the event are
     * captured.
     */
    public static boolean saveCurrentScreenSuccessfully(Activity activity, CommonEvents.ScreenShotEvent screenShotEvent)
    {
        if (screenShotEvent == null)
        {
            return saveNormalScreenshot(activity);
        }
        else
        {
            return saveLongScreenshot(activity, screenShotEvent);
        }
    }

    public static void shareScreen(Activity context, CommonEvents.ScreenShotEvent screenShotEvent)
    {
        shareScreen(context, screenShotEvent, true);
    }

    /**
     * With needSnapshot false no new image is taken and the file from the last save is shared. The
     * file is handed over through a FileProvider content URI under the app's authority.
     */
    public static void shareScreen(Activity context, CommonEvents.ScreenShotEvent screenShotEvent, boolean needSnapshot)
    {
        boolean saveSuccess = true;
        if(needSnapshot)
            saveSuccess = saveCurrentScreenSuccessfully(context, screenShotEvent);

        if(saveSuccess)
        {
            Intent s = new Intent(Intent.ACTION_SEND);
            s.setType("image/*");

            s.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            File file = Util.getShareImagePath();
            Uri uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    context.getApplicationContext().getPackageName() + ".generic.file.provider", file);
            s.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(s, "Share to"));
        }
    }

    /**
     * True when the version table is newer than the device's software version, or when a type 9
     * device still flags a resource upgrade.
     */
    public static boolean isFirmwareUpdateAvailable(ArchonDevice device)
    {
        String latestFirmwareVersion = latestFirmwareVersion(device);

        boolean isResourceNeedUpgrade = device.deviceType == 9
                && device.resourceUpgradeFlag == 2;

        //AA010 devices don't need to update resources
        if (isResourceNeedUpgrade && device.name.startsWith("AA010"))
        {
            new StringBuilder().append("No need to update resource for: ").append(device.name);

            //Mark it as already updated to bypass the forced firmware update
            ArchonDevice currentDevice = DataManager.getDataManager().getActiveArchonDevice();
            currentDevice.resourceUpgradeFlag = 1;
            currentDevice.save();

            isResourceNeedUpgrade = false;
        }

        // Reports an update when the version table is newer than the device's version, or when a
        // type 9 device other than AA010 has resourceUpgradeFlag 2.
        if (Util.versionCompare(latestFirmwareVersion, device.softwareVersion) > 0 ||
                isResourceNeedUpgrade)
        {
            return true;
        }
        return false;
    }

    public static boolean isFirmwareUpgrading()
    {
        ArchonDevice currentDevice = DataManager.getDataManager().getActiveArchonDevice();
        return currentDevice != null && currentDevice.supportFirmwareUpgrade() &&
                currentDevice.isUpgradingFirmware();
    }

    /**
     * Target firmware version by device type. Type 6 devices below "1.0" keep their own version,
     * so they never report an update; types not listed get the last fixed value.
     */
    public static String latestFirmwareVersion(ArchonDevice device)
    {
        String latestVersion = device.softwareVersion;

        if (device.deviceType == 2)
        {
            latestVersion = "2.11";
        }
        else if (device.deviceType == 6)
        {
            if(versionCompare(latestVersion, "1.0") >= 0)
                latestVersion = "3.0.06";
        }
        else if (device.deviceType == 9)
        {
            if (device.name.startsWith("AA010"))
            {
                latestVersion = "0.7.3.0";
            }
            else
            {
                latestVersion = "0.7.6.4";
            }
        }
        else if (device.deviceType == 7)
        {
            latestVersion = "4.0.06";
        }
        else
        {
            latestVersion = "5.0.08";
        }

        return latestVersion;
    }

    public static void showFirmwareUpgradeAlert(final Context context)
    {
        new AlertDialog.Builder(context)
                .setTitle(R.string.firmware_upgrade)
                .setMessage(R.string.upgrade_firmware_msg)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(context, UpgradeFirmwareActivity.class);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }

    /**
     * Returns:
     * -1 if version < otherVersion
     *  0 if version == otherVersion
     *  1 if version > otherVersion
     *
     * 2.99 > 2.10
     */
    public static int versionCompare(String version, String otherVersion)
    {
        String[] vals1 = version.split("\\.");
        String[] vals2 = otherVersion.split("\\.");
        int i = 0;
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i]))
        {
            i++;
        }
        if (i < vals1.length && i < vals2.length)
        {
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        }
        else
        {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    /**
     * True only while the active device's sync job is running; no device or BLE manager gives
     * false.
     */
    public static boolean isSyncingBracelet()
    {
        ArchonDevice currentDevice = DataManager.getDataManager().getActiveArchonDevice();
        if (currentDevice != null && currentDevice.bleManager() != null)
        {
            return currentDevice.bleManager().getSyncBraceletJob().isProcessing;
        }

        return false;
    }

    /**
     * Returns the default typeface whatever the context.
     */
    public static Typeface getHeaderTypeface(Context context)
    {
        return Typeface.DEFAULT;
    }

    /**
     * Passes the current language on, but the per-language helper also returns the default
     * typeface for every language.
     */
    public static Typeface getContentTypeface(Context context)
    {
        @Util.Language int currentLang = Util.getCurrentLanguage();
        return getContentTypefaceByLang(currentLang, context);
    }

    public static Typeface getContentTypefaceByLang(@Util.Language int language, Context context)
    {
        return Typeface.DEFAULT;
    }

    @Language
    public static int getCurrentLanguage()
    {
        // Configuration.locale.toString() gives forms like "zh_TW" or "zh_HK_#Hant"; traditional
        // Chinese is tested first, and plain "zh" with no region or script falls through to
        // English.
        String lang = ArchonApplication.getInstance().getResources().getConfiguration().locale.toString();
        if (lang.equals("zh_TW") || lang.equals("zh_HK") || lang.contains("Hant"))
        {
            return Util.TRADITION_CHINESE;
        }
        else if (lang.equals("zh_CN") || lang.contains("Hans"))
        {
            return Util.SIMPLE_CHINESE;
        }
        else if(lang.startsWith("fr")) return Util.FRENCH;
        else
        {
            return Util.ENGLISH;
        }
    }

    /**
     * Two code ranges map to the same names; 103 and 107 exist only in the lower range, and
     * unknown codes show the "other exercise" label. Keep these cases in step with
     * getExerciseTypeDrawableRes.
     */
    public static String getExerciseTypeName(Context context, int exerciseType)
    {
        String exerciseName = "";
        switch (exerciseType)
        {
            case 101:
            case 1101:
                exerciseName = context.getString(R.string.jump_rope);
                break;

            case 102:
            case 1102:
            case 1201:
                exerciseName = context.getString(R.string.biking);
                break;

            case 103:
                exerciseName = context.getString(R.string.jogging_title);
                break;

            case 105:
            case 1205:
                exerciseName = context.getString(R.string.yoga);
                break;

            case 106:
            case 1210:
                exerciseName = context.getString(R.string.gymnasium);
                break;

            case 107:
                exerciseName = context.getString(R.string.ball_games);
                break;

            case 108:
            case 1200:
                exerciseName = context.getString(R.string.running);
                break;

            case 109:
            case 1202:
                exerciseName = context.getString(R.string.badminton);
                break;

            case 110:
            case 1203:
                exerciseName = context.getString(R.string.football);
                break;

            case 111:
            case 1204:
                exerciseName = context.getString(R.string.tennis);
                break;

            case 112:
            case 1206:
                exerciseName = context.getString(R.string.breath);
                break;

            case 113:
            case 1207:
                exerciseName = context.getString(R.string.dance);
                break;

            case 114:
            case 1208:
                exerciseName = context.getString(R.string.basketball);
                break;

            case 115:
            case 1209:
                exerciseName = context.getString(R.string.hiking);
                break;

            case 116:
            case 1211:
                exerciseName = context.getString(R.string.table_tennis);
                break;

            default:
                exerciseName = context.getString(R.string.other_exercise);
                break;
        }
        return exerciseName;
    }

    /**
     * Icon for an exercise type, with the same cases as getExerciseTypeName; unknown codes get the
     * heart-rate icon, not the running icon set as the start value.
     */
    public static int getExerciseTypeDrawableRes(int exerciseType)
    {
        int resId = R.drawable.home_running;
        switch (exerciseType)
        {
            case 101:
            case 1101:
                resId = R.drawable.home_jumprope;
                break;
            case 102:
            case 1102:
            case 1201:
                resId = R.drawable.home_cycling;
                break;
            case 103:
                resId = R.drawable.home_jogging;
                break;
            case 105:
            case 1205:
                resId = R.drawable.home_yoga;
                break;
            case 106:
            case 1210:
                resId = R.drawable.home_gymnasium;
                break;
            case 107:
                resId = R.drawable.home_ballgames;
                break;
            case 108:
            case 1200:
                resId = R.drawable.home_running;
                break;
            case 109:
            case 1202:
                resId = R.drawable.home_badminton;
                break;
            case 110:
            case 1203:
                resId = R.drawable.home_football;
                break;
            case 111:
            case 1204:
                resId = R.drawable.home_tennis;
                break;
            case 112:
            case 1206:
                resId = R.drawable.home_breath;
                break;
            case 113:
            case 1207:
                resId = R.drawable.home_dance;
                break;
            case 114:
            case 1208:
                resId = R.drawable.home_basketball;
                break;
            case 115:
            case 1209:
                resId = R.drawable.home_hiking;
                break;
            case 116:
            case 1211:
                resId = R.drawable.home_tabletennis;
                break;
            default:
                resId = R.drawable.home_heartrate;
                break;
        }
        return resId;
    }

    public static void shareUrl(Activity context, String title, String url)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(shareIntent, "Share URL"));
    }

    public static Object urlEncode(String str) throws UnsupportedEncodingException
    {
        // Null becomes JSONObject.NULL so a JSON object stores an explicit null; other text is
        // form-encoded in UTF-8, where a space becomes '+'.
        return str == null ? JSONObject.NULL : URLEncoder.encode(str, "UTF-8");
    }

    public static boolean validateField(JsonElement field)
    {
        // Gson uses JsonNull for an explicit JSON null, so both a missing and a null field count
        // as invalid.
        if (field == null || field instanceof JsonNull) return false;
        return true;
    }

    /**
     * Finds the entry for the signed-in user, or null with an error log when the list has none.
     */
    public static UserChallengeDetail getMyDetail(List<UserChallengeDetail> details)
    {
        for (UserChallengeDetail d : details)
        {
            if (d.userId == User.getUser().userId) return d;
        }

        Log.e("Util", "getMyDetail: can not find my detail in list");
        return null;
    }


    /**
     * Builds the goal text for a challenge type. Type 0 divides by 1000 with integer division, so
     * 5500 shows "5". Type 2 joins three minute targets as hours, and type 3 shows the daily
     * average, which throws ArithmeticException if duration() is 0. Unknown types give "".
     */
    public static String getFriendsChallengeGoal(FriendsChallenge fc)
    {
        String goal = "";

        switch (fc.fcType)
        {
            case 0:
                goal = fc.targetValueLight/1000 + " " + ArchonApplication.getInstance().getResources().getString(R.string.km_unit);
                break;
            case 1:
                goal = fc.targetValueLight + " " + ArchonApplication.getInstance().getResources().getString(R.string.steps_unit);
                break;
            case 2:
                goal = DateUtil.minuteToHour(fc.targetValueLight) + "/" + DateUtil.minuteToHour(fc.targetValueMedium) + "/" + DateUtil.minuteToHour(fc.targetValueHigh) + " " + ArchonApplication.getInstance().getResources().getString(R.string.hours_unit);
                break;
            case 3:
                int average_min = fc.targetValueLight / fc.duration();//daily target min
                goal = ArchonApplication.getInstance().getResources().getString(R.string.mvpa) + " " + average_min;
                break;
            default:
                Log.e(TAG, "getFriendsChallengeGoal wrong fcType");
                break;
        }
        return goal;
    }
}
