/*
 * Remembers, in the sp_app_comment preferences, whether the user has published a comment or an
 * article. One process-wide instance loads both flags once at creation and serves reads from
 * memory. The mark methods only ever turn a flag to true and persist it; nothing here sets one
 * back to false.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PublishStateStore {
    private static final String PREF_NAME = "sp_app_comment";
    private static final String KEY_HAS_PUBLISHED_COMMENT = "key_has_published_comment";
    private static final String KEY_HAS_PUBLISHED_ARTICLE = "key_has_published_article";
    private static volatile PublishStateStore instance;

    private final SharedPreferences.Editor editor;
    private boolean hasPublishedComment;
    private boolean hasPublishedArticle;

    /**
     * No Context is kept. The editor is obtained once and reused by both mark methods.
     */
    private PublishStateStore(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        hasPublishedComment = sharedPreferences.getBoolean(KEY_HAS_PUBLISHED_COMMENT, false);
        hasPublishedArticle = sharedPreferences.getBoolean(KEY_HAS_PUBLISHED_ARTICLE, false);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; the context passed
     * on later calls is ignored.
     */
    public static PublishStateStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PublishStateStore.class) {
                if (instance == null) {
                    instance = new PublishStateStore(context);
                }
            }
        }
        return instance;
    }

    public boolean getHasPublishedComment() {
        return hasPublishedComment;
    }

    public boolean getHasPublishedArticle() {
        return hasPublishedArticle;
    }

    public void markPublishedComment() {
        // Memory is updated before the write, which apply() saves asynchronously. Calls after the
        // first do nothing.
        if (!hasPublishedComment && editor != null) {
            hasPublishedComment = true;
            editor.putBoolean(KEY_HAS_PUBLISHED_COMMENT, true).apply();
        }
    }

    public void markPublishedArticle() {
        if (!hasPublishedArticle && editor != null) {
            hasPublishedArticle = true;
            editor.putBoolean(KEY_HAS_PUBLISHED_ARTICLE, true).apply();
        }
    }
}
