package com.galtenor.kxqp.task.helper;

import android.content.Context;

/**
 * The task module's marks: last known values (such as "markTotalMoneyK", the user's K coins after a
 * store purchase) kept by key in the sp_task_mark preferences, as text.
 */
public enum TaskMarkHelper {
    INSTANCE;

    static final String PREFS = "sp_task_mark";

    public void mark(Context context, String key, String value) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
