/*
 * Keeps one process-wide mute flag for article playback, persisted in SharedPreferences and
 * defaulting to muted when nothing is stored.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.content.SharedPreferences;

// 帖子是否静音播放
public class ArticleMuteSetting {
    private final SharedPreferences.Editor editor;
    private boolean muted;

    private ArticleMuteSetting(Context context) {
        // Uses the application context, so the singleton keeps no activity alive.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("sp_article_mute", Context.MODE_PRIVATE);
        editor = sp.edit();
        muted = sp.getBoolean("key_mute", true);
    }

    private static volatile ArticleMuteSetting instance;

    /**
     * Double-checked locking on a volatile field; the context matters only on the first call.
     */
    public static ArticleMuteSetting getInstance(Context context) {
        if (instance == null) {
            synchronized (ArticleMuteSetting.class) {
                if (instance == null) {
                    instance = new ArticleMuteSetting(context);
                }
            }
        }
        return instance;
    }

    public boolean isMuted() {return muted; }

    /**
     * Writes only when the value changes; apply saves asynchronously while the in-memory flag
     * updates at once.
     */
    public void setMuted(boolean muted) {
        if (this.muted != muted && editor != null) {
            this.muted = muted;
            editor.putBoolean("key_mute", muted).apply();
        }
    }
}
