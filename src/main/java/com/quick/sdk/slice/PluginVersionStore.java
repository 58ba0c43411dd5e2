package com.quick.sdk.slice;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.lysdk.network.LocalPreferences;
import com.galtenor.kxqp.util.FileUtil;

import java.io.File;

/**
 * Two alternating install slots, baseName-1 and baseName-2, kept in a JSON-backed preferences file
 * with current, previous and a pending next version.
 */
public class PluginVersionStore {

    private final LocalPreferences prefs;
    private final File directory;
    private final String baseName;

    public PluginVersionStore(File root, String baseName) {
        this(new File(root, baseName + ".json"), root, baseName);
    }

    public String getBaseName() {
        return baseName;
    }

    public PluginVersionStore(File storeFile, File directory, String baseName) {
        this.baseName = baseName;
        this.directory = directory;
        this.prefs = new LocalPreferences(storeFile);
        // A leftover previous path is deleted as soon as the store opens.
        if (getPrevious() != null) {
            removePrevious();
        }
    }

    public void deleteStore() {
        prefs.edit().clear().commit();
    }

    /**
     * Returns the slot not in use. "-1" is returned when nothing is current or current is not
     * named "-1"; e.g. current ".../base-1" yields "base-2".
     */
    public File getNextFile() {
        String current = getCurrent();
        if (current == null) {
            return new File(directory, baseName + "-1");
        }
        File file = new File(current);
        //找到a b 里不是当前的，
        if (TextUtils.equals(baseName + "-1", file.getName())) {
            return new File(directory, baseName + "-2");
        } else {
            return new File(directory, baseName + "-1");
        }
    }


    public boolean commitVersion(String path, long token, String extra) {
        SharedPreferences.Editor editor = prefs.edit();
        // install.token keeps the first committed token only; later commits update just "token".
        if (getInstallToken() == -1) {
            editor.putLong("install.token", token);
        }
        editor.putLong("token", token);
        // Current moves to previous and the pending next entry is cleared. Previous files are
        // deleted only after the commit is written.
        editor.putString("previous", getCurrent())
                .putString("current", path)
                .putString("extra", extra)
                .putString("next", null)
                .putString("next.extra", null)
                .putLong("next.token", -1);
        if (editor.commit()) {
            removePrevious();
        }
        return true;
    }

    /**
     * previous is cleared even if deleting the files fails; the failure is only logged.
     */
    public void removePrevious() {
        String previous = getPrevious();
        if (previous != null) {
            File file = new File(previous);
            boolean dirCreate = FileUtil.deleteFile(file);
            boolean fileCreate = !dirCreate && file.exists();
            if (fileCreate) {
                Log.e("launcher", "removePrevious: fail");
            }
        }
        prefs.edit().putString("previous", null).commit();
    }

    /**
     * Promotes a version staged with setNext; a next.token of -1 means nothing is pending.
     */
    public boolean applyPendingNext() {
        long nextToken = prefs.getLong("next.token", -1);
        if (nextToken != -1) {
            return commitVersion(getNext(), nextToken, prefs.getString("next.extra", null));
        }
        return false;
    }

    public void setNext(String next, long newToken, String extra) {
        prefs.edit().putString("next", next)
                .putLong("next.token", newToken)
                .putString("next.extra", extra)
                .commit();
    }

    public String getPrevious() {
        return prefs.getString("previous", null);
    }

    public String getCurrent() {
        return prefs.getString("current", null);
    }

    public long getToken() {
        return prefs.getLong("token", -1);
    }

    public String getNext() {
        return prefs.getString("next", null);
    }

    public long getInstallToken() {
        return prefs.getLong("install.token", -1);
    }
}
