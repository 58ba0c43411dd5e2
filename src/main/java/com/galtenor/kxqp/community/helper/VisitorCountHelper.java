/*
 * Stores the last seen visitor count per user in SharedPreferences named after the user id, and
 * returns the growth since that stored value. Without a user id there are no preferences and the
 * delta is 0.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * @description 访客计数辅助类
 */

public class VisitorCountHelper {
    /**
     * 保存新的访客量并返回相对上次的增量
     * @param newCount 新的访客量
     * @return 增量, > 0 表示有增量，否则无增量
     */
    public static long updateVisitorCount(Context context, long newCount) {
        SharedPreferences sp = getVisitorCountPrefs(context);
        if (sp == null) {
            return 0;
        }
        long oldCount = sp.getLong("key_count", 0);

        // Counts of 0 or below are never stored, so the next call still compares against the older
        // count.
        if (newCount > 0 && newCount != oldCount) {
            sp.edit().putLong("key_count", newCount).apply();
        }

        // For example, stored 0 and new 40 stores 40 and returns 0; then 45 returns 5; then 0
        // returns -45 and keeps 45.
        return oldCount > 0 ? newCount - oldCount : 0L;
    }

    /**
     * 返回当前用户的访客量SharedPreferences，未登录时返回null
     */
    public static SharedPreferences getVisitorCountPrefs(Context context) {
        String rid = UserInfoHelper.getInstance().getUserId(context);
        LogUtil2.d("VisitorCountSpHelper", "getVisitorCountSp: rid = " + rid);

        if (TextUtils.isEmpty(rid)) {
            return null;
        } else {
            // Each user gets a separate file, such as "sp_visitor_123" for user id "123".
            String name = "sp_visitor_" + rid;
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }
}
