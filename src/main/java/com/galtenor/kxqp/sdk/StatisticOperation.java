/*
 * Sends simple counter events to the statistics service. uploadDataByType wraps an event id in a
 * bean whose int key 0 is 1 and passes it to StatisticsManagerHelper. The constants below are the
 * ids callers pass. The holder-based singleton creates its instance lazily on first access, but
 * uploadDataByType is static and needs no instance.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;

import com.android.staticslio.bean.SimpleStatisticBean;
import com.android.staticslio.core.helper.StatisticsManagerHelper;

/**
 * 按类型上传统计数据
 */
public class StatisticOperation {
    private static final String TAG = "StatisticOperation";
    private StatisticOperation(){}
    public static StatisticOperation getInstance(){
        return StatisticOperationHolder.instance;
    }

    private static class StatisticOperationHolder{
        private static StatisticOperation instance = new StatisticOperation();
    }

    /**
     * Runs on the caller's thread. If no helper is obtained, the event is dropped without any log.
     */
    public static void uploadDataByType(Context context, int dataId) {
        SimpleStatisticBean bean = new SimpleStatisticBean();
        bean.setId(dataId);
        // Each upload counts as one occurrence of the event.
        bean.setIntKey0(1);
        StatisticsManagerHelper statisticsManager = StatisticsManagerHelper.getInstance(context, "com.android.staticslio.StatisticsManager");
        if (statisticsManager != null) {
            statisticsManager.upload(bean);
        }
    }

    /**
     * User-center and payment ids run from 6 to 27; ids 1 to 5 are declared further down.
     */
    public static final int UserCenterOpenVIP = 6 ;
    public static final int UserCenterSharePrize = 7 ;
    public static final int UserCenterFillInvitationCode = 8 ;
    public static final int UserCenterMonthPay = 9 ;
    public static final int UserCenterYearPay = 10 ;
    public static final int UserCenterPaySuccess = 11 ;
    public static final int UserCenterPayFail = 12 ;

    public static final int FreeTrial = 13 ;

    public static final int ExperienceImmediately = 14 ;

    public static final int SharePrize = 15 ;

    public static final int TemporarilyNotNeed = 16 ;

    public static final int PayMoreCountsMonthPay = 17;

    public static final int PayMoreCountsYearPay = 18;

    public static final int PayMoreCountsPaySuccess = 19;

    public static final int PayMoreCountsPayFail = 20;

    public static final int MeWeixin = 21;

    public static final int MeWeixinFriends = 22;

    public static final int DoubleWeixin = 23;

    public static final int DoubleWeixinFriends = 24;

    public static final int MeQQ = 25;

    public static final int DoubleQQ = 26;

    public static final int OtherShare = 27;


    public static final int AppicationLockUnpay = 3 ;
    public static final int PrivateSpaceUnpay = 2 ;
    public static final int BannerVipShare = 1 ;
    public static final int PayTipsCancel = 4 ;
    public static final int PayTipsConfirm = 5 ;

    /**即时上传的掩码*/
    private static final int MODE_SHIFT = 30;
    /**
     * 1 << 30 = 1073741824. Adding it to an id sets bit 30 as the immediate-upload flag, as
     * StatisticsBuilder.setId does; for example, AD_SPLASH_ID 163 becomes 1073741987.
     */
    public static final int MODE_UPLOAD_IMMEDIATE = 1 << MODE_SHIFT;

    public static final int AD_SPLASH_ID = 163;

    public static final int AD_BANNER_ID = 164;

    public static final int AD_ICON_ID = 165;

    public static final int AD_INTERSTITIAL_ID = 178;

    /**
     * These splash values 1 to 3 equal BannerVipShare, PrivateSpaceUnpay and AppicationLockUnpay,
     * so a value alone does not tell which group it came from.
     */
    public static final int SPLASH_MAIN = 1;
    public static final int SPLASH_AD_TEMLET_CLICK = 171;
    public static final int SPLASH_APP = 2;
    public static final int SPLASH_SHORTCUT = 3;
}
