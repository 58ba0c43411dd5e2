/*
 * Builds one StatisticBean at a time through chained setters on a process-wide builder and uploads
 * it synchronously through StatisticsManager. Before upload, a bean without a code version gets
 * one from mapCode, whose result depends on a type code that loadVersion derives from the
 * "statistics_version" preference. version and typeCode are static and cached: loadVersion reads
 * preferences only while version is still 0. createBean must come first; until then the setters do
 * nothing and upload returns false.
 */
package com.galtenor.kxqp.sdk.staticslio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.staticslio.StatisticsManager;
import com.android.staticslio.bean.StatisticBean;

public class StatisticsBuilder {
    private StatisticBean bean;
    /**
     * The holder class defers creating the single builder until getInstance first touches it,
     * relying on class initialization to run once.
     */
    private static class StatisticsBuilderHolder {
        private static StatisticsBuilder instance = new StatisticsBuilder();
    }
    private StatisticsBuilder() {

    }
    public static StatisticsBuilder getInstance() {
        return StatisticsBuilderHolder.instance;
    }
    /**
     * 0 means the stored version has not been loaded yet.
     */
    public static int version;
    private static int typeCode = 101;
    private static int altCode = 102;

    /**
     * Replaces any previous bean; since there is only one builder, the bean belongs to whoever
     * called createBean last.
     */
    public StatisticsBuilder createBean() {
        bean = new StatisticBean();
        return this;
    }
    public StatisticsBuilder setType(int type) {
        if (bean != null) {
            bean.setType(type);
        }
        return this;
    }
    public StatisticsBuilder setFlag() {
        if (bean != null) {
            bean.setFlag(1);
        }
        return this;
    }
    public StatisticsBuilder setContent(String content) {
        if (bean != null) {
            bean.content = content;
        }
        return this;
    }

    /**
     * Returns false for a null context, no bean, no manager or a forbidden bean; otherwise returns
     * what uploadBeanSyncImmediate reports. The bean stays in place after upload.
     */
    public boolean upload(Context context) {
        if (context == null || bean == null) {
            return false;
        }
        StatisticsManager manager = StatisticsManager.getInstance(context);
        if (manager != null) {
            if (bean instanceof StatisticBean) {
                if (!bean.hasCodeVersion()) {
                    loadVersion(context);
                    bean.setCodeVersion(mapCode(bean.getCode()));
                }
            }
            prepare(bean);
            if (bean.isForbid()) {
                Log.d("StatisticBean", "StatisticBean isForbid "+bean.content);
                return false;
            }
            boolean uploadSyncSuc = manager.uploadBeanSyncImmediate(bean);
            return uploadSyncSuc;
        }
        return false;
    }

    /**
     * Runs just before the forbid check; does nothing in this class.
     */
    public void prepare(StatisticBean bean) {

    }
    /**
     * Examples: stored 2 gives typeCode 201; 358 gives (358 - 356) * 100 + 601 = 801; 353 to 356
     * give 601; 352 gives 501, 351 gives 401, 350 gives 301. Any other value, including the
     * default 1, leaves typeCode at 101. A stored 0 keeps version at 0, so preferences are read
     * again on the next call.
     */
    public static void loadVersion(Context context) {
        if (version == 0 && context != null) {
            int mode =
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE :
                            Context.MODE_MULTI_PROCESS;
            SharedPreferences helloSp = context.getSharedPreferences("hello", mode);
            version = helloSp.getInt("statistics_version", 1);
            if (version == 2) {
                typeCode = 201;
            } else {
                if (version > 356) {
                    typeCode = (version - 356) * 100 + 601;
                } else if (version >= 353) {
                    typeCode = 601;
                } else if (version >= 352) {
                    typeCode = 501;
                } else if (version >= 351) {
                    typeCode = 401;
                } else if (version >= 350) {
                    typeCode = 301;
                }
            }
        }
    }

    /**
     * Codes 100 and 101 map to altCode 102; any other code maps to the current typeCode, e.g. code
     * 5 with stored version 352 gives 501, and 101 if loadVersion has not raised it.
     */
    public static int mapCode(int code) {
        int retCode = typeCode;
        if (code == 100 || code == 101) {
            retCode = altCode;
        }
        return retCode;
    }
}
