package com.ralnelio.cache;

import com.ralnelio.ILLog;

import java.io.File;
import java.io.IOException;

/**
 * Process-wide singleton. The cache directory is static, so every caller shares the directory from
 * the last setCacheDir call. Cached entries are named by a string hash of the URL.
 */
public class FileCache  {

    private static final String logTag = "ImageLoader - FileCache - ImgView";
    private static FileCache fileCache;
    private static File cacheDir;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static FileCache getFileCache() {
        if (fileCache == null) {
            synchronized (FileCache.class) {
                if (fileCache == null) {
                    fileCache = new FileCache();

                }
            }
        }
        return fileCache;
    }

    /**
     * Replaces the directory for all callers. If the directory cannot be created, that is only
     * logged, and later writes into it will fail.
     */
    public static void setCacheDir(File file) {
        cacheDir = file;

        // make sure the directory exists before adding things to it later
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                ILLog.d(logTag, "Unable to create " + cacheDir);
            }
        }
    }

    /**
     * Checks only the name from hashedFileName. An entry stored under the plain url.hashCode()
     * name, which getFile also accepts, is reported as absent.
     */
    public boolean cacheExists(String url) {

        // check to make sure the cache directory is set before accessing it
        if (cacheDir == null)
            throw new NullPointerException("Please specify the FileCache location first.");

        File targetFile = new File(cacheDir, hashedFileName(url));
        return targetFile.exists();
    }

    /**
     * Moves the file rather than copying it. The source is gone only when this returns true; on
     * false it stays where it was.
     */
    public boolean cacheFile(File file, String url) {

        // check to make sure the cache directory is set before accessing it
        if (cacheDir == null)
            throw new NullPointerException("Please specify the FileCache location first.");

        // make sure the cache directory exists
        if (!cacheDir.exists()) {
            // if not, create the directory
            cacheDir.mkdirs();
        }

        // move the file to the cache directory
        return file.renameTo(new File(cacheDir, hashedFileName(url)));
    }

    /**
     * Deletes only the direct entries. A non-empty subdirectory is left in place without any
     * error.
     */
    public void clear() {

        // check to make sure the cache directory is set before accessing it
        if (cacheDir == null)
            throw new NullPointerException("Please specify the FileCache location first.");

        File[] files = cacheDir.listFiles();
        // listFiles gives null when the directory is missing or not a directory, so there is
        // nothing to delete.
        if (files == null)
            return;

        for (File f : files)
            f.delete();
    }

    public String getCacheDir() {
        // check to make sure the cache directory is set before accessing it
        if (cacheDir == null)
            throw new NullPointerException("Please specify the FileCache location first.");

        return cacheDir.getPath();
    }

    public File getFile(String url) {

        if (url.startsWith("file://")) {
            String sourcePath = url.substring(7);
            return new File(sourcePath);

        } else {
            // creates a filename that is based on the given URL
            String fileName = String.valueOf(url.hashCode());

            // check to make sure the cache directory is set before accessing it
            if (cacheDir == null)
                throw new NullPointerException("Please specify the FileCache location first.");

            // returns the file if it was found in the cache directory
            File f = new File(cacheDir, fileName);
            ILLog.d(logTag, "FILECACHE ABS PATH:" + f.getAbsolutePath());

            // If neither the plain-hash name nor the hashed name exists, an empty file is created
            // under the hashed name. So the returned file normally exists, and exists() cannot
            // tell a cache hit from a miss.
            if (!f.exists()) {
                fileName = hashedFileName(url);
                f = new File(cacheDir, fileName);
                if (!f.exists()) {
                    if (!f.getParentFile().exists()) {
                        if (!f.getParentFile().mkdirs()) {
                            ILLog.d(logTag, "Unable to create " + f.getParentFile());
                        }

                    }

                    try {
                        f.createNewFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            return f;
        }
    }

    public String hashedFileName(String url) {
        String urlStr = url;

        // for http URLs the scheme and host (before the third slash) are lowercased before hashing
        if (urlStr.toLowerCase().startsWith("http://")) {
            char[] characters = urlStr.toCharArray();
            int slashCount = 0;
            int pathStart = 0;
            for (; pathStart < characters.length; pathStart += 1) {

                if (characters[pathStart] == '/')
                    slashCount += 1;

                if (slashCount == 3) {
                    break;
                }
            }
            // With fewer than three slashes the loop runs to the end, so the whole URL is
            // lowercased.
            urlStr = url.substring(0, pathStart).toLowerCase() + url.substring(pathStart);
        }

        // hashCode can be negative, so names like "-1234" are normal.
        return String.valueOf(urlStr.hashCode());
    }

    /**
     * Removes only the hashed-name entry, not one stored under the plain url.hashCode() name.
     */
    public void remove(String url) {
        // check to make sure the cache directory is set before accessing it
        if (cacheDir == null)
            throw new NullPointerException("Please specify the FileCache location first.");

        File file = new File(cacheDir, hashedFileName(url));
        if (file.exists())
            file.delete();
    }

    /**
     * Private, so instances come only from getFileCache.
     */
    private FileCache() {

    }
}
