package app.settings;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders: the internal one and, where external storage has one, the external one.
 */
public final class CacheUtils {
    private CacheUtils() {
    }

    public static void clearInternalCache(Context context) {
        clear(context.getCacheDir());
    }

    public static void clearExternalCache(Context context) {
        clear(context.getExternalCacheDir());
    }

    public static long getInternalCacheSize(Context context) {
        return size(context.getCacheDir());
    }

    public static long getExternalCacheSize(Context context) {
        return size(context.getExternalCacheDir());
    }

    /** Deletes what the folder holds; the folder itself stays. */
    private static void clear(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) clear(file);
            file.delete();
        }
    }

    private static long size(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) size += size(child);
        }
        return size;
    }
}
