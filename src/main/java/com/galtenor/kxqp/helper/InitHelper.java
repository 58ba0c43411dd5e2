/*
 * Runs app start-up work: third-party SDK setup, background sync and service starts, and the
 * stored privacy-consent flag. initSelf hands most of its work to the IO and statistic thread
 * pools, so those steps finish in no fixed order after it returns. checkSent and
 * startServiceForCheckNewVersion are reached only from those tasks. The privacy flag is cached in
 * two static fields that putPrivacyAgreed fills, while getPrivacyAgreed reads from preferences
 * until then.
 */
package com.galtenor.kxqp.helper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.spush.NotificationPermissionTask;
import com.android.staticslio.StatisticsManager;
import com.android.zmpush.StatisticsUqidWatcher;
import com.mibelor.ab_builder.manager.DefaultABManager;
import com.mibelor.tool.TraceLog;
import com.galtenor.kxqp.community.helper.GamesCommunityHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.ApiParamBuilder;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.StyleCodeUtil;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.UserInfoSync;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.process.MainProcess;
import com.galtenor.kxqp.process.ProcessUtil;
import com.galtenor.kxqp.sdk.staticslio.StatisticsBuilder;
import com.galtenor.kxqp.util.IpInfoUtil;
import com.galtenor.kxqp.utils.CKService;

public class InitHelper {
    private static final String TAG = "InitHelper";
    /**
     * Becomes true only in putPrivacyAgreed; while it is false, every getPrivacyAgreed call
     * re-reads preferences into mPrivacyAgreed.
     */
    private static boolean mPrivacySet = false;
    private static boolean mPrivacyAgreed = false;

    /**
     * Stays -1 until the init task in initSelf reads defDisplayStyle from global_config, which
     * defaults to 62.
     */
    private static int mDefBannerStyle = -1;

    public static void init3rdSdk(Context context) {
        // Uses the context as is when it is already an Application, otherwise its application
        // context, so the cast below holds for Activity or Service contexts too.
        Context ctx = context instanceof Application ? context : context.getApplicationContext();
        MainProcess mainProcess = new MainProcess((Application)ctx);
        mainProcess.init3rdSdk(ctx, true);
    }

    /**
     * The context must be an Application, since it is cast for the uqid watcher and the
     * notification task at the end. When init is false, the switch fetch and service starts are
     * skipped, but the sync and statistic tasks still run.
     */
    public static void initSelf(Context context, boolean init) {

        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                UserInfoSync.syncAccount();
                TraceLog.with(context).setEnabled(true).setUploadUrl(ServerUrls.logHost+"tracelog.php").build();
                DefaultABManager.getInstance().syncFromLocal(context);
            }
        });
        ThreadPool.statistic(new Runnable() {
            @Override
            public void run() {
                ProcessUtil.checkProcess(context);
                checkSent(context);
            }
        });
        if (init) {
            // The common request params are built first because fetchSwitchAsync sends them.
            String aesString = ApiParamBuilder.buildCommonRequestParams(context);
            SwitchConfig switchConfig = SwitchConfig.getInstance(context);
            switchConfig.fetchSwitchAsync(aesString);
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // Below API 11 MODE_PRIVATE is used, otherwise MODE_MULTI_PROCESS, so values
                    // written by another process are re-read; on API 28, for example, the
                    // multi-process mode is chosen.
                    mDefBannerStyle = context.getSharedPreferences("global_config", Build.VERSION.SDK_INT <
                            11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("defDisplayStyle", 62);

                    Intent intentInit = new Intent("com.galtenor.kxqp.action.init");
                    intentInit.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                    intentInit.putExtra("defDisplayStyle", mDefBannerStyle);
                    context.startService(intentInit);
                    // Only the launcher start is guarded, so a failure there still lets the
                    // version check below run.
                    try {
                        Intent i = new Intent("com.galtenor.kxqp.action.launcher");
                        i.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        context.startService(i);
                    } catch (Exception e){

                    }
                    startServiceForCheckNewVersion(context);
                }
            });
        }
        GamesCommunityHelper.start();
        ThreadPool.mainThreadDelayed(() -> {
        }, 600);

        StatisticsUqidWatcher.watchUqid((Application)context);

        NotificationPermissionTask.init((Application)context);
    }

    /**
     * 获取隐私协议是否同意的结果
     *
     * @return 结果。
     */
    public static boolean getPrivacyAgreed(Context context) {
        // A null context counts as agreed.
        if (context == null) {
            return true;
        }
        if (!mPrivacySet){
            SharedPreferences sp = ActivityUtils.getAppContext(context).getSharedPreferences("hello", Context.MODE_PRIVATE);
            // Either the "nav" key or the "privacy_agreed" key being true counts as agreed; if
            // both are missing the result is false.
            mPrivacyAgreed = sp.getBoolean("nav", false) || sp.getBoolean("privacy_agreed", false);
        }
        return mPrivacyAgreed;
    }

    public static void putPrivacyAgreed(Context context, boolean agreed) {
        if (context == null) {
            return;
        }
        // Setting mPrivacySet stops later getPrivacyAgreed calls from reading preferences, so the
        // in-memory value wins even before apply finishes writing to disk.
        mPrivacySet = true;
        mPrivacyAgreed = agreed;
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        sp.edit().putBoolean("privacy_agreed", agreed).apply();
        DataInfo.setAgreePrivacy(agreed);
    }

    public static void initIPv4Info(Context context) {
        if (context == null) {
            return;
        }
        // Returns at once; the IPv4 info lookup runs on the IO pool.
        ThreadPool.io(() -> IpInfoUtil.initIpv4Info(context));
    }

    private static void startServiceForCheckNewVersion(Context mContext) {
        try {
            Intent lService = new Intent(mContext, CKService.class);
            lService.setAction(mContext.getPackageName()+".action_check_new_version");
            mContext.startService(lService);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCheckNewVersion: " + e.getMessage());
        }
    }

    private static void checkSent(Context context) {
        SharedPreferences uploadTime = context.getSharedPreferences("UPLOADTIME", Build
            .VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // FIRST_SENT stays false until an upload succeeds, so each call retries the first send
        // until then.
        boolean firstSent = uploadTime.getBoolean("FIRST_SENT", false);
        int defDisplayStyle = context.getSharedPreferences("global_config",
            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
            .getInt("defDisplayStyle", 62);
        if (!firstSent) {
            String content = StyleCodeUtil.formatStyleCodeWithSuffix(defDisplayStyle, true);
            StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
            if (statisticsManager != null) {
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        if (!firstSent && statisticsManager != null) {
                            boolean checkSent = statisticsManager.upLoadBasicInfoStaticDataSyncImmediate
                                ("105", "200", 19, false, content, true);

                            StatisticsBuilder.getInstance().createBean()
                                    .setContent("service活跃").setType(1000).setFlag()
                                    .upload(context);

                            Log.d(TAG, "checkSent = " + checkSent);
                            if (checkSent) {
                                // getLong falls back to the current time, so the first success
                                // records now, while an already stored UPDATA_TIME is written back
                                // unchanged; a stored 1000, for example, stays 1000.
                                long userTime = uploadTime.getLong("UPDATA_TIME",
                                    System.currentTimeMillis());
                                // commit writes synchronously on this background thread, and
                                // UPDATA_TIME is committed before FIRST_SENT.
                                uploadTime.edit().putLong("UPDATA_TIME", userTime).commit();
                                uploadTime.edit().putBoolean("FIRST_SENT", true).commit();
                            }
                        }
                    }
                });
            }
        }

        // The upload service start runs on every call, whether or not the first send is done, and
        // it carries the same defDisplayStyle read above.
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.upload");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor" +
                ".kxqp.SmtServService"));
            intent.putExtra("defDisplayStyle", defDisplayStyle);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
