package com.ralnelio.albumAccessor;

import android.os.Environment;

import java.io.File;

final public class BaseAlbumDirFactory extends AlbumStorageDirFactory {

    /**
     * директория по умолчанию для хранения картинок
     */
    private static final String CAMERA_DIR = "/dcim/";

    /**
     * Concatenates the external storage root, /dcim/ and the album name into one path string, for
     * example root/dcim/Camera.
     */
    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory()
                + CAMERA_DIR
                + albumName
        );
    }
}
