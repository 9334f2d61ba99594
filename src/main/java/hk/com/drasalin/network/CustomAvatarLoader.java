/*
 * Loads the user's avatar into an ImageView on a background AsyncTask, downloading it with
 * ArchonNetworkHelper.getBitmapFromUrl. Each successful download is cached in a single file in the
 * app's private avatar directory. When the download fails, the cached file is decoded instead, and
 * when neither yields a bitmap the view shows the cloud user placeholder. onPostExecute runs on
 * the UI thread, so the ImageView is touched only there.
 */
package hk.com.drasalin.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CustomAvatarLoader {
    private static final String TAG = "CustomAvatarLoader";

    public static void setAvatar(final ImageView avatarImageView, final String urlString) {
        File avatarFolder = ArchonApplication.getInstance().getDir("avatar", Context.MODE_PRIVATE);
        // Every call writes to this same file, so the latest successful download replaces the
        // previous cache. The bytes are PNG despite the .jpg name; BitmapFactory detects the
        // format from the content.
        final File avatarFile = new File(avatarFolder, "avatar.jpg");
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            public Bitmap doInBackground(Void... voids) {
                try {
                    Bitmap avatarBitmap = ArchonNetworkHelper.getBitmapFromUrl(urlString);
                    // A null bitmap is turned into an exception so that a failed download takes
                    // the same cache fallback as a thrown error.
                    if (avatarBitmap != null) {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        byte avatarBitmapBytes[] = outputStream.toByteArray();
                        FileOutputStream fos = new FileOutputStream(avatarFile);
                        try {
                            fos.write(avatarBitmapBytes);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        return avatarBitmap;
                    } else throw new Exception("network error");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fall back to the cached avatar when the download fails
                    if (avatarFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        return BitmapFactory.decodeFile(avatarFile.getAbsolutePath(), options);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Bitmap avatar) {
                if (avatar == null)
                    avatarImageView.setImageResource(R.drawable.cloud_user_icon);
                else
                    avatarImageView.setImageBitmap(avatar);
            }
        };
        task.execute();
    }

}
