package com.ralnelio.albumAccessor;

import java.io.File;

final public class CustomAlbumDirFactory extends AlbumStorageDirFactory {

    private String customAlbumDirPath;

    public CustomAlbumDirFactory(String albumDirPath) {
        customAlbumDirPath = albumDirPath;
    }

    @Override
    public File getAlbumStorageDir(String albumName) {
        // The constructor's path is the parent; if that path is null, albumName resolves by
        // itself.
        return new File(customAlbumDirPath, albumName);
    }
}
