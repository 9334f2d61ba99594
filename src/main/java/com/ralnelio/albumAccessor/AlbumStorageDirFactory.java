/*
 * Abstract strategy that maps an album name to a directory File.
 */
package com.ralnelio.albumAccessor;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public AlbumStorageDirFactory() {}

    public abstract File getAlbumStorageDir(String albumName);
}
