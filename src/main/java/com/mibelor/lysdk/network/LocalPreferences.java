/*
 * Implements SharedPreferences over one JSON file so that several processes can share it. Every
 * read calls reload, which re-reads the file only when its timestamp differs from the last one
 * seen. Writes merge editor changes into the current file content while holding an exclusive lock
 * on a sibling .lock file, then write a .tmp file and rename it over the target. Nested lock calls
 * within one instance are counted by FileLockHolder, so the file lock is taken once and released
 * on the last release.
 */
package com.mibelor.lysdk.network;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地轻量级存储，进程安全， 效率不高
 */
public class LocalPreferences implements SharedPreferences {

/**
 * Read once at class load; when the lysdk_prefs tag is verbose-loggable, reload logs the raw file
 * content.
 */
private static final boolean debugEnabled = Log.isLoggable("lysdk_prefs", Log.VERBOSE);
/**
 * Copy of the last content read or written; getters serve from it after reload.
 */
private JSONObject cache = new JSONObject();
private File file;
/**
 * Timestamp that matches cache. It starts at 0, which is also what File.lastModified returns for a
 * missing file, so reloading a file that does not exist yet reads nothing and keeps the empty
 * cache.
 */
private long lastModified;
private static Map<String, LocalPreferences> instances = new HashMap<>();

/**
 * Non-null while this instance holds the file lock.
 */
private FileLockHolder lockHolder;
/**
 * Result of the last temp-file rename; commitChanges clears it before writing and checks it
 * afterwards.
 */
private boolean lastWriteOk;

public LocalPreferences(File file) {
        this.file = file;
        reload();
        }


/**
 * Write failures are printed, not thrown; callers learn of them only through lastWriteOk.
 */
public synchronized void saveJson(JSONObject json) {
        acquireLock();
        try {
        file.getParentFile().mkdirs();
        writeFile(file, json);
        } catch (Exception e) {
        e.printStackTrace();
        } finally {
                releaseLock();
        }
        }

/**
 * True when another writer has touched the file since it was last loaded or written here.
 */
public synchronized boolean isStale() {
        long modified = file.lastModified();
        return lastModified != modified;
        }

public synchronized void reload() {
        long modified = file.lastModified();
        // When nothing has changed this costs one timestamp comparison, with no lock and no read.
        if (lastModified == modified) {
        return;
        }
        file.getParentFile().mkdirs();
        acquireLock();
        try {
        String content = readFile(file);
        if (debugEnabled) {
        Log.d("lysdk_prefs", "inflateInternalLock: " + content);
        }
        // Empty content gives an empty store.
        if (TextUtils.isEmpty(content)) {
        cache = new JSONObject();
        } else {
        cache = new JSONObject(content);
        }
        lastModified = modified;
        } catch (Exception e) {
        // On a read or parse error lastModified stays unchanged, so the next call tries again; the
        // previous cache is kept meanwhile.
        e.printStackTrace();
        if (cache == null) {
        cache = new JSONObject();
        lastModified = modified;
        }
        } finally {
        releaseLock();
        }
        }

/**
 * Reads the whole file in 1024-char chunks with the platform default charset; a missing file
 * raises FileNotFoundException.
 */
public String readFile(File file) throws IOException {

        StringBuilder stringBuilder = new StringBuilder();

        FileReader reader = null;
        try {
        reader = new FileReader(file);
        char[] buffer = new char[1024];
        int len = 0;
        while ((len = reader.read(buffer)) != -1) {
        stringBuilder.append(buffer, 0, len);
        }
        } finally {
        if (reader != null) {
                reader.close();
        }
        }

        return stringBuilder.toString();
        }

private void writeFile(File file, JSONObject json) {
        // The JSON is written to a sibling .tmp file and then renamed over the target, so the
        // target is replaced in one step rather than rewritten in place.
        File tempFile = new File(file.getParentFile(), file.getName() + ".tmp");
        try {
        file.getParentFile().mkdirs();
        tempFile.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(tempFile);
        try {
        writer.write(json.toString());
        } finally {
        writer.close();
        }
        lastWriteOk = tempFile.renameTo(file);
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * Returns a new map on each call; changing it does not change the store.
 */
@Override
public synchronized Map<String, Object> getAll() {
        reload();
        Map<String, Object> result = new HashMap<>(cache.length());
        Iterator<String> iter = cache.keys();
        while (iter.hasNext()) {
        String key = iter.next();
        Object value = cache.opt(key);
        result.put(key, value);
        }
        return result;
        }

@Override
public synchronized String getString(String s, String s1) {
        reload();
        return cache.optString(s, s1);
        }

@Override
public synchronized Set<String> getStringSet(String s, Set<String> set) {
        reload();
        // Sets are stored as JSON arrays, as commitChanges writes them; LinkedHashSet keeps the
        // array order, and an absent or non-array value returns the caller's default.
        JSONArray array = cache.optJSONArray(s);
        if (array != null) {
        Set<String> result = new LinkedHashSet<>(array.length());
        for (int i = 0; i < array.length(); i++) {
        result.add(array.optString(i));
        }
        return result;
        }
        return set;
        }

@Override
public synchronized int getInt(String s, int i) {
        reload();
        return cache.optInt(s, i);
        }

@Override
public synchronized long getLong(String s, long l) {
        reload();
        return cache.optLong(s, l);
        }

@Override
public synchronized float getFloat(String s, float v) {
        reload();
        // Floats are held as JSON numbers and read back through double.
        return (float) cache.optDouble(s, v);
        }

@Override
public synchronized boolean getBoolean(String s, boolean b) {
        reload();
        return cache.optBoolean(s, b);
        }

@Override
public boolean contains(String s) {
        reload();
        return cache.has(s);
        }

@Override
public Editor edit() {
        // Each call returns a separate editor; nothing reaches the store until commit or apply.
        return new PreferencesEditor();
        }

/**
 * Change listeners are accepted and ignored, so nothing is ever notified.
 */
@Override
public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

        }

@Override
public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {

        }


/**
 * Collects puts and removals; a later put of a key cancels an earlier removal of it, and a later
 * removal cancels a put.
 */
private class PreferencesEditor implements Editor {

Map<String, Object> pendingValues = new HashMap<>();
Set<String> removedKeys = new HashSet<>();
boolean clearAll;

@Override
public Editor putString(String s, String s1) {
        // A null value means removal, as in SharedPreferences.
        if (s1 == null) {
        removedKeys.add(s);
        } else {
        removedKeys.remove(s);
        pendingValues.put(s, s1);
        }
        return this;
        }

@Override
public Editor putStringSet(String s, Set<String> set) {
        if (set == null) {
        removedKeys.add(s);
        } else {
        removedKeys.remove(s);
        pendingValues.put(s, set);
        }
        return this;
        }

@Override
public Editor putInt(String s, int i) {
        removedKeys.remove(s);
        pendingValues.put(s, i);
        return this;
        }

@Override
public Editor putLong(String s, long l) {
        removedKeys.remove(s);
        pendingValues.put(s, l);
        return this;
        }

@Override
public Editor putFloat(String s, float v) {
        removedKeys.remove(s);
        pendingValues.put(s, v);
        return this;
        }

@Override
public Editor putBoolean(String s, boolean b) {
        removedKeys.remove(s);
        pendingValues.put(s, b);
        return this;
        }

@Override
public Editor remove(String s) {
        pendingValues.remove(s);
        removedKeys.add(s);
        return this;
        }

@Override
public Editor clear() {
        // Only keys already pending are marked for removal. Example: putInt("a") then clear()
        // drops a, while clear() then putInt("a") keeps it.
        removedKeys.addAll(pendingValues.keySet());
        clearAll = true;
        return this;
        }

@Override
public boolean commit() {
        return commitChanges(pendingValues, removedKeys, clearAll);
        }

@Override
public void apply() {
        // Writes synchronously, exactly like commit; the result is dropped.
        commitChanges(pendingValues, removedKeys, clearAll);
        }
}

public synchronized boolean commitChanges(Map<String, Object> pendingValues, Set<String> removedKeys, boolean clearAll) {
        // Holds the file lock for the whole read-modify-write so that another process cannot write
        // between the read and the write; saveJson and reload nest on the same lock through the
        // reference count.
        acquireLock();
        JSONObject clone = new JSONObject();

        if (clearAll) {
        clone = new JSONObject();
        } else {
        // getAll reloads first, so the merge starts from the file's current content rather than a
        // possibly older cache.
        Map<String, Object> map = getAll();
        clone = new JSONObject(map);
        }
        try {
                for (String key : pendingValues.keySet()) {
                Object o = pendingValues.get(key);
                // Sets are turned into JSON arrays, which getStringSet reads back.
                if (o instanceof Set) {
                clone.put(key, new JSONArray((Set<String>) o));
                } else {
                clone.put(key, o);
                }
                }
                // Removals run after the puts, so keys marked by clear() are dropped even though
                // their values are still pending.
                for (String key : removedKeys) {
                        clone.remove(key);
                }
                } catch (JSONException e) {
                        // A JSONException ends the merge at that key; the keys merged so far are
                        // still written.
                        e.printStackTrace();
                }

                lastWriteOk = false;
                saveJson(clone);
                if (!lastWriteOk) {
                releaseLock();
                return false;
                }
                // Recording the new timestamp lets the next reload skip re-reading this instance's
                // own write.
                lastModified = file.lastModified();
                this.cache = clone;
                releaseLock();
                return true;
        }


/**
 * The first call blocks in FileChannel.lock until no other process holds the .lock file; later
 * calls on this instance only raise the count.
 */
public synchronized void acquireLock() {
        if (lockHolder == null) {
        lockHolder = FileLockHolder.open(new File(file.getParentFile(), file.getName() + ".lock"));
        } else {
                lockHolder.acquire();
        }
        }

/**
 * The holder is dropped once its count reaches zero, so the next acquireLock locks the file again.
 */
public synchronized void releaseLock() {
        if (lockHolder != null) {
        if (lockHolder.release()) {
        lockHolder = null;
        }
        }
        }


/**
 * refCount starts at 1 for the opener; the lock and the file are closed only when the count falls
 * to zero.
 */
private static class FileLockHolder {

FileLock lock;
RandomAccessFile randomAccessFile;
AtomicInteger refCount = new AtomicInteger(1);

/**
 * Creates the lock file's directory if needed; errors are printed, which can leave lock and
 * randomAccessFile null.
 */
public FileLockHolder(File file) {
        try {
        if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
        }
        randomAccessFile = new RandomAccessFile(file, "rw");
        FileChannel fileChannel = randomAccessFile.getChannel();
        lock = fileChannel.lock();
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

public static FileLockHolder open(File file) {
        FileLockHolder holder = new FileLockHolder(file);
        return holder;
        }

public void acquire() {
        refCount.addAndGet(1);
        }

public boolean release() {
        // Returns true only on the release that brings the count to zero or below.
        int raw = refCount.decrementAndGet();
        if (raw <= 0) {
                try {
            lock.release();
                } catch (Exception e) {
                e.printStackTrace();
        }

        try {
        randomAccessFile.close();
        } catch (Exception e) {
        e.printStackTrace();
        }
        return true;
        }
        return false;
        }
        }

}
