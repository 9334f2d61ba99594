/*
 * Finds an album directory on external storage and creates uniquely named image or video files in
 * it. getAlbumDir chooses an AlbumStorageDirFactory subclass to compute the directory and then
 * makes sure it exists. createCameraFile fills in a default prefix, suffix and directory, then
 * creates the file with File.createTempFile. It returns null for the directory when storage is not
 * mounted or the directory cannot be created.
 */
package com.ralnelio.albumAccessor;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlbumIOFactory {

    public static final String JPEG_FILE_SUFFIX = ".jpg";
    public static final String MP4_FILE_SUFFIX = ".mp4";
    public static final String PNG_FILE_SUFFIX = ".png";
    private static final String FILE_PREFIX = "IMG_";
    private static final String logTag = "BaseView - Camera - AlbumIOFactory";

    public static File createVideoFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = FILE_PREFIX + timeStamp + "_";
        // The timestamped name is passed as the prefix, so createCameraFile appends its own
        // underscore and uses the default album directory.
        File file = createCameraFile(imageFileName, MP4_FILE_SUFFIX);
        return file;
    }

    public static File getAlbumDir(){
        return getAlbumDir(null,null);
    }

    public static File getAlbumDir(String albumName){
        return getAlbumDir(albumName, null);
    }

    /**
     * A null entityName selects the public Pictures root. Otherwise entityName is used as a custom
     * parent path.
     */
    public static File getAlbumDir(String albumName, String entityName){
        // choice the correct Factory for file creation
        AlbumStorageDirFactory albumStorageDirFactory = null;
        // если entityName не указано, то выбираем Froyo фабрику
        if (entityName == null) {
            albumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            // иначе создаем фабрику по имени entityName
            albumStorageDirFactory = new CustomAlbumDirFactory(entityName);
        }
        File albumDir = null;
        String storageState = Environment.getExternalStorageState();
        // When storage is not mounted, albumDir stays null and null is returned.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (albumName == null) {
                // если albumName не указан, то имя папки будет "Camera"
                albumDir = albumStorageDirFactory.getAlbumStorageDir("Camera");
            } else {
                // иначе, папка с именем "albumName"
                albumDir = albumStorageDirFactory.getAlbumStorageDir(albumName);
            }
            if (albumDir != null) {
                // mkdirs returns false when the directory already exists, so exists() tells
                // "already there" apart from a real failure.
                if (! albumDir.mkdirs()) {
                    if (! albumDir.exists()){
                        return null;
                    }
                }
            }
        }
        return albumDir;
    }

    public static File createCameraFile() throws IOException {
        return createCameraFile(null,null,null);
    }

    public static File createCameraFile(String imageFilePrefix) throws IOException {
        return createCameraFile(imageFilePrefix,null,null);
    }

    public static File createCameraFile(String imageFilePrefix, String fileSuffix) throws IOException {
        return createCameraFile(imageFilePrefix,fileSuffix,null);
    }

    public static File createCameraFile(String imageFilePrefix, String fileSuffix, File albumDir) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The default suffix is .jpg. The default prefix is IMG_ plus a yyyyMMdd_HHmmss timestamp,
        // and a given prefix gets only a trailing underscore.
        fileSuffix = fileSuffix == null ? JPEG_FILE_SUFFIX : fileSuffix;
        String imageFileName = imageFilePrefix == null ? FILE_PREFIX + timeStamp + "_" : imageFilePrefix + "_";
        // If getAlbumDir returns null, createTempFile falls back to the system temporary
        // directory.
        albumDir = albumDir == null ? getAlbumDir() : albumDir;
        // createTempFile inserts random characters between prefix and suffix, for example
        // IMG_yyyyMMdd_HHmmss_ then digits then .jpg. It throws IllegalArgumentException for
        // prefixes under three characters, so a one-letter prefix fails.
        File imageF = File.createTempFile(imageFileName, fileSuffix, albumDir);
        return imageF;
    }

    public static File createVideoFile(String videoFilePrefix) throws IOException {
        return createCameraFile(videoFilePrefix, MP4_FILE_SUFFIX);
    }
}
