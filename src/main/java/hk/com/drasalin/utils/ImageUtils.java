/*
 * Builds remote image URLs for banner and news photos, from a plain filename or from a name,
 * extension and size, and writes bitmaps into an app-private directory. The sized overloads go
 * through getImageFilename, which checks the size, and then the two-argument getImageUrl. That
 * method joins the fixed base address, the uploads/photos path, the folder and the filename.
 */
package hk.com.drasalin.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    public static String getBannerImageUrl(String filename) {
        return getImageUrl("banner", filename);
    }

    /**
     * Lowercases size and accepts only l, m or s, otherwise it throws InvalidParameterException.
     * For example, ("hero", "jpg", "M") gives "hero_m.jpg". A null size throws at toLowerCase.
     */
    public static String getImageFilename(String filenameWithoutExtension, String fileExtension, String size) {
        size = size.toLowerCase();
        if (!size.equals("l") && !size.equals("m") && !size.equals("s")) {
            throw new InvalidParameterException("Size must be \"l\", \"m\" or \"s\".");
        }
        return String.format("%s_%s.%s", filenameWithoutExtension, size, fileExtension);
    }

    private static String getImageUrl(String folder, String filenameWithoutExtension, String fileExtension,
                                     String size) {
        return getImageUrl(folder, getImageFilename(filenameWithoutExtension, fileExtension, size));
    }

    public static String getNewsImageUrl(String filename) {
        return getImageUrl("news", filename);
    }

    public static Target getTarget(final Context context, final String url) {
        Target target = new Target() {
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }


        };
        return target;
    }



    /**
     * Writes the bitmap to filename inside the private "archon" app directory and returns that
     * directory's path, not the file's. Failures are only printed, and the path is still returned.
     */
    public static String saveToInternalStorage(Context context, Bitmap bitmap, String filename, String extension){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("archon", Context.MODE_PRIVATE);
        File mypath = new File(directory, filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            int quality;
            Bitmap.CompressFormat format;
            // Only a "png" extension, in any case, selects PNG; everything else is written as
            // JPEG. PNG is lossless and ignores the quality value.
            if (extension.toLowerCase().equals("png")) {
                format = Bitmap.CompressFormat.PNG;
                quality = 85;
            }
            else {
                format = Bitmap.CompressFormat.JPEG;
                quality = 85;
            }
            bitmap.compress(format, quality, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(fos!=null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    public static String getBannerImageUrl(String filenameWithoutExtension, String fileExtension, String size) {
        return getImageUrl("banner", filenameWithoutExtension, fileExtension, size);
    }

    /**
     * filename is inserted as given, with no escaping.
     */
    private static String getImageUrl(String folder, String filename) {
        String baseUrl = "https://app.vendor.example/app";
        return String.format("%s/uploads/photos/%s/%s", baseUrl, folder, filename);
    }

    public static String getNewsImageUrl(String filenameWithoutExtension, String fileExtension, String size) {
        return getImageUrl("news", filenameWithoutExtension, fileExtension, size);
    }

}
