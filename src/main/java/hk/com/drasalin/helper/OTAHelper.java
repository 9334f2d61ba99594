/*
 * Prepares the resource upgrade for an AA01 device from firmware bundled as a raw zip resource. On
 * first use the zip is unpacked into a directory named after latestFirmwareVersionString() under
 * the app's files dir, and later reads take color565.bin and color565MD5.txt from there.
 * getCheckResourceUpdateJob loads both files and hands them to the device's update job. I/O
 * failures surface as RuntimeException.
 */
package hk.com.drasalin.helper;

import android.content.Context;
import android.util.Log;

import hk.com.drasalin.R;
import hk.com.drasalin.ble.AA01.AA01BLEManager;
import hk.com.drasalin.ble.AA01.AA01ResourceUpdateJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.utils.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class OTAHelper {

    private static final String TAG = "OTAHelper";

    public static AA01ResourceUpdateJob getCheckResourceUpdateJob(Context context, ArchonDevice archonDevice) {
        // The cast only succeeds for devices whose manager is an AA01BLEManager.
        AA01BLEManager aa01BLEManager  = (AA01BLEManager)archonDevice.bleManager();
        AA01ResourceUpdateJob resourceUpdateJob = aa01BLEManager.getResourceUpdateJob();
        byte[] binData = OTAHelper.getResourceUpgradeBinFile(context);

        // Exceptions from setDataByte are logged and rethrown wrapped; the bin file was already
        // read above, outside this try.
        try {
            resourceUpdateJob.setDataByte(binData, OTAHelper.getUpgradeMD5Bytes(context));
            return resourceUpdateJob;
        } catch (Exception e) {
            Log.e(TAG, "getCheckResourceUpdateJob: ", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Also names the unzip directory, so it must change together with latestFirmwareResourceID.
     */
    public static final String latestFirmwareVersionString() {
        return "0.7.6.4";
    }

    public static int latestFirmwareResourceID() {
        return R.raw.aa01_0_7_6_4;
    }

    public static void unzipFirmwareIfNecessary(Context context, int resourceId, File unzipTarget) {
        if (!unzipTarget.exists()) {
            unzipTarget.mkdirs();
        }
        // skip unzipping if firmware.zip is already there
        File testFile = new File(unzipTarget, "firmware.zip");
        // firmware.zip marks that unpacking already happened; if the archive has no such entry, it
        // is unpacked again on every call.
        if (!testFile.exists()) {
            try {
                InputStream srcInputStream = context.getResources().openRawResource(resourceId);
                BufferedInputStream bis = new BufferedInputStream(srcInputStream);
                Util.unzip(bis, unzipTarget);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; a missing file or read error becomes a
     * RuntimeException.
     */
    public static byte[] getUnzippedResourceFile(Context context, String fileName) {
        File firmwareDir = new File(context.getFilesDir(), latestFirmwareVersionString());
        int latestFirmwareResourceID = latestFirmwareResourceID();
        unzipFirmwareIfNecessary(context, latestFirmwareResourceID, firmwareDir);
        byte[] fileBytes;
        File resource = new File(firmwareDir, fileName);
        try (FileInputStream fis = new FileInputStream(resource)) {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            for (int bytesRead; (bytesRead = fis.read(buffer)) != -1;) {
                byteBuffer.write(buffer, 0, bytesRead);
            }
            fileBytes = byteBuffer.toByteArray();

        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return fileBytes;
    }

    public static byte[] getUpgradeMD5Bytes(Context context) {
        byte[] md5Data;
        try {
            String md5 = new String(OTAHelper.getUnzippedResourceFile(context, "color565MD5.txt"), "UTF-8");
            // Strips line breaks so a trailing newline in the text file does not reach
            // Util.getMd5Byte.
            md5 = md5.replaceAll("\\n", "");
            md5 = md5.replaceAll("\\r", "");
            md5Data = Util.getMd5Byte(md5);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getUpgradeMD5Bytes: ", e);
            throw new RuntimeException(e);
        }

        return md5Data;
    }

    public static byte[] getResourceUpgradeBinFile(Context context) {
        return getUnzippedResourceFile(context, "color565.bin");
    }
}
