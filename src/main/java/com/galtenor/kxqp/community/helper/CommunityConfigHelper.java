package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 社区本地配置：排序偏好、推荐分页 key、是否已发过帖、首页热门是否加载过
 */
public class CommunityConfigHelper {
    private static final String SP_NAME = "community_config";
    private static final String KEY_INITIALIZED = "initialized";
    private static final String KEY_POPULAR_LOADED = "popular_loaded";
    private static final String KEY_COMMUNITY_KEY = "community_key";
    private static final String KEY_COMMENT_SORT = "comment_sort";
    private static final String KEY_SORT_PREFIX = "sort_";

    private static volatile CommunityConfigHelper instance;
    private final SharedPreferences sp;

    private CommunityConfigHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static CommunityConfigHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CommunityConfigHelper.class) {
                if (instance == null) {
                    instance = new CommunityConfigHelper(context);
                }
            }
        }
        return instance;
    }

    /** 是否已发过帖 */
    public boolean isInitialized() {
        return sp.getBoolean(KEY_INITIALIZED, false);
    }

    public void initialize() {
        sp.edit().putBoolean(KEY_INITIALIZED, true).apply();
    }

    public boolean isEnabled() {
        return isInitialized();
    }

    /** 首页热门请求的 first 参数：还没加载过时为 1 */
    public int getCategoryId() {
        return sp.getBoolean(KEY_POPULAR_LOADED, false) ? 0 : 1;
    }

    public void markLoaded() {
        sp.edit().putBoolean(KEY_POPULAR_LOADED, true).apply();
    }

    public String getCommunityKey() {
        return sp.getString(KEY_COMMUNITY_KEY, "");
    }

    public void saveCommunityKey(String key) {
        sp.edit().putString(KEY_COMMUNITY_KEY, key == null ? "" : key).apply();
    }

    /** 帖子列表的排序，showCount 为该排序下展示的缓存条数，不影响取值 */
    public String getSort(String defaultSort, String sortKey, int showCount) {
        return sp.getString(KEY_SORT_PREFIX + sortKey, defaultSort);
    }

    public void saveSort(String sort, String sortKey) {
        sp.edit().putString(KEY_SORT_PREFIX + sortKey, sort).apply();
    }

    public String getCommentSort(String defaultSort) {
        return sp.getString(KEY_COMMENT_SORT, defaultSort);
    }

    public void setCommentSort(String sort) {
        sp.edit().putString(KEY_COMMENT_SORT, sort).apply();
    }
}
