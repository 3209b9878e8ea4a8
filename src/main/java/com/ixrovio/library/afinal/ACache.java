package com.ixrovio.library.afinal;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file-backed key/value cache. Each cache is a directory under the app's cache dir (named
 * "ACache" or the given name), each key one file. A value may carry a lifetime in seconds; an
 * expired value reads as null and is deleted.
 */
public class ACache {

    private static final String DEFAULT_NAME = "ACache";
    /** Separates the expiry time (millis, or -1 for never) from the value in a file. */
    private static final char SEPARATOR = ' ';

    private static final Map<String, ACache> mInstanceMap = new HashMap<>();

    private final File mCacheDir;

    /**
     * @return the default cache of the app
     */
    public static ACache get(Context context) {
        return get(context, DEFAULT_NAME);
    }

    /**
     * @return the cache named cacheName
     */
    public static ACache get(Context context, String cacheName) {
        File dir = new File(context.getApplicationContext().getCacheDir(), cacheName);
        String path = dir.getAbsolutePath();
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(path);
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(path, cache);
            }
            return cache;
        }
    }

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * Stores value under key, without expiry.
     */
    public void put(String key, String value) {
        write(key, value, -1L);
    }

    /**
     * Stores value under key for saveTime seconds.
     */
    public void put(String key, String value, int saveTime) {
        write(key, value, System.currentTimeMillis() + saveTime * 1000L);
    }

    /**
     * @return the value stored under key, or null when there is none or it expired
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        String content;
        try {
            content = readFile(file);
        } catch (IOException e) {
            return null;
        }
        int index = content.indexOf(SEPARATOR);
        if (index < 0) {
            return null;
        }
        long expiresAt;
        try {
            expiresAt = Long.parseLong(content.substring(0, index));
        } catch (NumberFormatException e) {
            return null;
        }
        if (expiresAt >= 0 && System.currentTimeMillis() > expiresAt) {
            file.delete();
            return null;
        }
        return content.substring(index + 1);
    }

    /**
     * Removes the value stored under key.
     *
     * @return whether a value was removed
     */
    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    /**
     * Removes every value of this cache.
     */
    public synchronized void clear() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private synchronized void write(String key, String value, long expiresAt) {
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(key);
            return;
        }
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write((expiresAt + String.valueOf(SEPARATOR) + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the value is simply not cached
        }
    }

    private File fileOf(String key) {
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    private static String readFile(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        }
    }
}
