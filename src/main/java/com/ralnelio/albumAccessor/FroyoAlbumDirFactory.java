package com.ralnelio.albumAccessor;

import android.os.Environment;

import java.io.File;

final public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
    @Override
    public File getAlbumStorageDir(String albumName) {
        // Albums go under the shared public Pictures directory on external storage.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName
        );
    }
}
