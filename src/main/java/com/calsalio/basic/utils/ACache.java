/*
 * Stores strings and serializable objects as files, one per key, in an "ACache" folder under the
 * app's cache directory. Each file is named by the MD5 hex of its key, so any key string yields a
 * valid file name. get hands out one instance per folder path, so all callers in the process share
 * the same object, and its synchronized methods serialize reads, writes and removals. Writing null
 * under a key deletes that key's file.
 */
package com.calsalio.basic.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Small file cache: one file per key under the app's cache folder "ACache"; survives restarts.
 */
public class ACache {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Keyed by absolute folder path and guarded by synchronizing on the map itself in get.
     */
    private static final Map<String, ACache> caches = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        synchronized (caches) {
            ACache cache = caches.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                caches.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * Both put overloads and both readers use this name, so a string and an object stored under
     * the same key overwrite each other.
     */
    private File file(String key) {
        return new File(dir, MD5.encrypt(key));
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(UTF8));
        } catch (IOException e) {
            // Write failures are printed and swallowed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    public synchronized void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored text, or null when absent.
     */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        // Sizes the buffer from the file length. The loop handles short reads, and off records how
        // much arrived if the stream ended early, so only those bytes are decoded.
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The stored object, or null when absent or unreadable.
     */
    public synchronized Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        // Any readObject failure, such as a missing or changed class, is caught below and yields
        // null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * False when no file existed for the key or it could not be deleted.
     */
    public synchronized boolean remove(String key) {
        return file(key).delete();
    }
}
