package com.galtenor.kxqp.gs.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.util.RequestEncoder;

/**
 * 应用配置
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the VIP group page ignores the entry's preset tab (coupon kind, vipType) and opens on
     * the first tab; no config sets it, so the control branch.
     */
    public boolean isTabPresetDisabled() {
        return false;
    }

    /**
     * Returns -1 when no style has been saved.
     */
    public static int getDisplayStyle(Context context) {
        //从配置信息中获取保存的显示风格，默认-1
        return SharedPrefsHelper.open(context, "global_config").getInt("defDisplayStyle", -1);
    }

    /**
     * These flags are fixed constants and ignore the context.
     */
    public static boolean isFlagCapA(Context context) {return false;}

    public static boolean isFlagB(Context context) { return false;}

    public static boolean isFlagC(Context context) {return false;}

    public static boolean isFlagD(Context context) {return false;}

    public static boolean isFlagE(Context context) {return true;}

    public static boolean isFlagF(Context context) {return false;}

    public static boolean isFlagG(Context context) {return false;}

    public static boolean isFlagH(Context context) {return false;}

    public static boolean isFlagI(Context context) {return false;}

    public static boolean isFlagJ(Context context) {return true;}

    public static boolean isFlagK(Context context) {return true;}

    public static boolean isFlagL(Context context) {return true;}

    public static boolean isFlagM(Context context) {return false;}

    public static boolean isFlagN(Context context) {return false;}

    public static boolean isFlagO(Context context) {return false;}

    public static boolean isFlagP(Context context) {return true;}

    public static boolean isFlagQ(Context context) {return true;}

    public static boolean isFlagR(Context context) {return true;}

    public static boolean isFlagS(Context context) {return false;}

    public static boolean isFlagT(Context context) {return true;}

    public static boolean isFlagU(Context context) {return false;}

    public static boolean isFlagV(Context context) {return true;}

    public static boolean isFlagW(Context context) {return false;}

    public static boolean isFlagX(Context context) {return false;}

    public static boolean isFlagY(Context context) {return false;}

    public static boolean isFlagZ(Context context) {return true;}

    private static long initTime;
    public static boolean isExpired(Context context, int days) {
        // initTime is cached only after a successful read. While it is still 0, the file is read
        // again on every call, and any elapsed-day test against epoch 0 is true.
        if (AppConfig.initTime == 0) {
            boolean canWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            String content = "";
            if(DeviceCheck.isDeviceValid(context) && canWrite) {
                // Read from a hidden "." + package directory under external storage root, and only
                // when the device check passes and write permission is held.
                content = SDCardUtil.readFile(Environment.getExternalStorageDirectory() + "/." + context.getPackageName(), "init_time.txt");
            }
            if(!TextUtils.isEmpty(content)) {
                try {
                    // A decoded value that is not numeric throws NumberFormatException. It is
                    // caught here, which leaves initTime unchanged.
                    Long time = Long.valueOf(RequestEncoder.decodeValue(content, Constant.initTimeKey));
                    if (time != null) {
                        AppConfig.initTime = time;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 24L keeps the arithmetic in long. In int, days × 86,400,000 overflows from 25 days on,
        // because 2,160,000,000 > 2,147,483,647. For example, 7 days adds 604,800,000 ms.
        return System.currentTimeMillis() >= (initTime + days * 24L * 60 * 60 * 1000);
    }

    /**
     * Server-sorted import packages go ahead of the top list.
     */
    public static boolean isImportSortEnabled(Context context) {return true;}

    /**
     * The store rows report how their app icons load (gs/report/IconLoadReporter).
     */
    public static boolean isIconReportEnabled(Context context) {return true;}

    // ---- the flags above under the names their callers use ----

    /** Flag J: downloads by app id from the store backend (apk, splits, deltas, obb). */
    public static boolean isYalpEnabled(Context context) {return isFlagJ(context);}

    public static boolean isYalpSplitEnabled(Context context) {return isFlagJ(context);}

    public static boolean isSplitDownloadEnabled(Context context) {return isFlagJ(context);}

    public static boolean isAppIdDownloadEnabled(Context context) {return isFlagJ(context);}

    /** Flag K: split apks are installed as such. */
    public static boolean isSplitSupported(Context context) {return isFlagK(context);}

    /** Flag T: paid apps show their price and purchase state. */
    public static boolean isAppBuyEnabled(Context context) {return isFlagT(context);}

    public static boolean isPayEnabled(Context context) {return isFlagT(context);}

    public static boolean isPaidAppEnabled(Context context) {return isFlagT(context);}

    public static boolean isAppPurchaseEnabled(Context context) {return isFlagT(context);}

    /** Flag V: games that need it are accelerated at launch. */
    public static boolean isAccelerateEnabled(Context context) {return isFlagV(context);}

    /** Flag T also marks requests as coming from the domestic build (isFromDomestic=1). */
    public static boolean isDomestic(Context context) {return isFlagT(context);}

    public static boolean isFromDomestic(Context context) {return isFlagT(context);}

    /** Flag F: WeChat pay is checked and listed before Alipay. */
    public static boolean isWechatPreferred(Context context) {return isFlagF(context);}

    public static boolean isWechatFirst(Context context) {return isFlagF(context);}

    public static boolean isAlipayPreferred(Context context) {return !isFlagF(context);}

    /** Flag Y: the Google account VIP action banner and its reports. */
    public static boolean isGoogleVipActionEnabled(Context context) {return isFlagY(context);}

    /** Flag P: Google core packages go through the native VPN with the game. */
    public static boolean shouldProxyGoogleApps(Context context) {return isFlagP(context);}

    /** Flag Z: the native VPN accelerator is built in (no com.open.netacc install needed). */
    public static boolean isBuiltInAccelerator(Context context) {return isFlagZ(context);}

    /** The combined VIP page, switched on by the server's online status. */
    public static boolean isCombineVipEnabled(Context context) {
        return GSUtil.isSwitchOn(context, "gaccount_combine_vip_online_status");
    }

    /** This build holds the combined VIP page; whether it is online is the stored switch. */
    public static boolean supportsCombineVip(Context context) {return true;}

    public static boolean isNewAppStore(Context context) {return GSUtil.isNewStoreEnabled(context);}

    public static boolean isNewStoreStyle(Context context) {return GSUtil.isNewStoreEnabled(context);}

    public static boolean isCc1TagEnabled(Context context) {return GSUtil.isCc1Style(context);}

    public static int getAbTestGroup(Context context) {return ABTestUtil.getAbTestGroup(context);}

    /** The "_cl_1" texts belong to A/B test CL, branch 1. */
    public static boolean useAlternateTips(Context context) {return ABTestUtil.isCL1Version(context);}

    // Fixed constants like the letter flags (no switch names them):

    /** Feedback opens the combined feedback-and-help screen rather than the opinion form. */
    public static boolean isFeedbackAndHelpEnabled(Context context) {return true;}

    public static boolean useFeedbackAndHelp(Context context) {return isFeedbackAndHelpEnabled(context);}

    public static boolean isFeedbackHelpEnabled(Context context) {return isFeedbackAndHelpEnabled(context);}

    /** Google account logins are uploaded after a game's Google sign-in. */
    public static boolean isGoogleAccountUploadEnabled(Context context) {return true;}

    public static boolean isAccountLoginUploadEnabled(Context context) {return isGoogleAccountUploadEnabled(context);}

    /** Store installs carry the app id so downloads are checked against it. */
    public static boolean isAppIdCheckEnabled(Context context) {return isFlagJ(context);}

    /** The feedback form asks for contact details. */
    public static boolean isContactEnabled(Context context) {return true;}

    /** Store item layouts: the keynote defaults unless a style is chosen. */
    public static boolean isOtherGameStyle(Context context) {return false;}

    public static boolean isItemStyle(Context context) {return false;}

    /** Off: the server's gms attribute comes first, the local apk is read only without it. */
    public static boolean isApkGmsCheckFirst(Context context) {return false;}

    /** Off: the legal dialog is shown rather than the export tips. */
    public static boolean isExportTipsEnabled(Context context) {return false;}
}
