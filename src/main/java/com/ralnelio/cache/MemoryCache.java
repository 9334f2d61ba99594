package com.ralnelio.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.ralnelio.ILLog;

public class MemoryCache {
    private final static String logTag = "ImageLoader - MemoryCache - RalneLio";
    private LruCache<BitmapInfo, Bitmap> mMemoryCache;

    /**
     * Cache key; two keys are equal only when the URL, width and height all match.
     */
    public class BitmapInfo {
        String url;
        int width;
        int height;

        public BitmapInfo(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (o.getClass() == getClass()) {
                BitmapInfo info = (BitmapInfo) o;
                if (info.url.equals(url) && info.width == width && info.height == height)
                    return true;
                else
                    return false;
            }

            else
                return false;
        }

        @Override
        public int hashCode() {
            // Only the URL is hashed, which agrees with equals because equal keys always share a
            // URL. Sizes of the same URL fall into the same bucket and are told apart by equals.
            return url.hashCode();
        }
    }

    public MemoryCache() {
        //In kilobytes
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        // Example: a 256 MB heap gives maxMemory 262144 KB and cacheSize 32768 KB.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<BitmapInfo, Bitmap>(cacheSize) {
            // Weighs each entry in kilobytes so it matches the budget. Example: a 1000x1000
            // ARGB_8888 bitmap has 4000 row bytes, so 4000*1000/1024 = 3906 KB.
            @Override
            public int sizeOf(BitmapInfo info, Bitmap value) {
                // The cache size will be measured in kilobytes rather than number of items.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    public void clear() {
        mMemoryCache.evictAll();
    }

    public Bitmap get(String url, int targetWidth, int targetHeight) {

        // Local files always count as a miss here, so callers read them from disk instead.
        if (url.startsWith("file://")) {
            return null;
        }

        BitmapInfo info = new BitmapInfo(url, targetWidth, targetHeight);
        Bitmap bitmap = mMemoryCache.get(info);

        ILLog.d(logTag, "MemoryCache get: " + url + " with targetWidth: " + targetWidth + " targetHeight: " + targetHeight);
        if (bitmap != null) {
            ILLog.d(logTag, "MemoryCache hit");
        } else
            ILLog.d(logTag, "MemoryCache miss");
        return bitmap;
    }

    public void put(String url, int targetWidth, int targetHeight, Bitmap bitmap) {

        if (url.startsWith("file://")) {
            return;
        }

        BitmapInfo info = new BitmapInfo(url, targetWidth, targetHeight);

        // An existing entry is kept rather than replaced. The lookup also marks that entry as
        // recently used.
        if (mMemoryCache.get(info) == null) {

            ILLog.d(logTag, "MemoryCache put: " + url + " with targetWidth: " + targetWidth + " targetHeight: " + targetHeight);

            mMemoryCache.put(info, bitmap);
        }
    }
}
