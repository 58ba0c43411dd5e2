/*
 * Base for per-network ad factories, plus static tables that classify numeric platform ids.
 * getJarNameWithPlatId turns a platform id into a short SDK name, and getSdkAssetFileName turns
 * that name into an asset file, giving a two-step lookup from id to asset. Each factory instance
 * carries an application context, a platform id, a version string and a nextFactory link, so
 * factories can be chained. Subclasses supply getAD and may override the no-op hooks for SDK init,
 * personalisation, position and resume, and getApplication falls back lazily to DataInfo.
 */
package com.galtenor.kxqp.avds;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.DataInfo;

import java.util.Map;

public abstract class AvdsFactory extends BaseAvd {
    private static String TAG = "AvdsFactory";
    public static final int REQUEST_ORDER_MAX = 4;//申请广告最大序
    public static final int BANNER_MAX = 9;
    //所有广告类型
    public final static int ADTYPE_BANNER = 0;//横幅
    public final static int ADTYPE_NATIVE = 1;//原生
    public final static int ADTYPE_INTERSTITIAL = 2;//插屏
    public final static int ADTYPE_NATIVELIST = 3;//原生列表
    public final static int ADTYPE_SPLASH = 4;//开机
    public final static int ADTYPE_CPU = 5;//CPU
    public final static int ADTYPE_ICON = 6;//ICON
    public final static int ADTYPE_HYBRID = 7;//自渲染
    public final static int ADTYPE_REWARD = 8;//激励视频
    public final static int ADTYPE_REWARD_PARALLEL = 9;//激励视频(并行)
    public final static int DEFAULT_AD_TYPE = -1;//默认
    /**
     * Version string returned by getJarVersion; it stays "0" until setVersion is called.
     */
    public String version = "0";
    /**
     * Short SDK names returned by getJarNameWithPlatId and used as keys in JAR_ASSETS_NAMES.
     * mintegral, jingdong and juhe have no asset entry, so getSdkAssetFileName returns null for
     * them.
     */
    public static final String JAR_NAME_ZM = "zm";
    public static final String JAR_NAME_KS = "ks";
    public static final String JAR_NAME_BAI_DU = "bd";
    public static final String JAR_NAME_GDTNEW = "gdtnew";
    public static final String JAR_NAME_JINGDONG = "jingdong";
    public static final String JAR_NAME_JRTTNEW = "jrttnew";
    public static final String JAR_NAME_MINTEGRAL = "mintegral";
    public static final String JAR_NAME_FUSION = "fusion";
    public static final String JAR_NAME_TANX = "tanx";
    public static final String JAR_NAME_JUHE = "juhe";
    /**
     * Platform ids; several ids can share one SDK, for example BD, BD_NO_JUMP and BD_OPT all
     * resolve to the bd name.
     */
    public final static int BD = 1;//百度
    public final static int BD_NO_JUMP = 100;
    public final static int BD_OPT = 101;
    public final static int WDJ = 2;
    public final static int ZH = 4;
    public final static int JC = 5;
    public final static int AL = 6;
    public final static int JD = 7;//京东
    public final static int FB = 8;//FB
    public final static int MT = 12;
    public final static int YZX = 14;
    public final static int AYD = 13;
    public final static int GDT = 10;//广点通
    public final static int CC = 11;
    public final static int JRTT = 15;//今日头条
    public final static int TOUTIAO_STREAM = 16;//头条信息流
    public final static int GDTNEW = 17;//广点通
    public final static int XF = 18;
    public final static int PP = 19;
    public final static int YC = 20;
    public final static int KX = 21;
    public final static int IT = 22;
    public final static int YZ = 23;
    public final static int LS = 24;
    public final static int HT = 25;
    public final static int LM = 26;
    public final static int AV = 27;
    public final static int ZM = 28;
    @Deprecated
    public final static int GDTSPLASH = 29;//广点通的开屏广告
    public final static int ZY_ICON = 30;//ZY ICON广告
    public final static int JRTT_NEW = 31;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_37 = 37;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_38 = 38;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_39 = 39;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_40 = 40;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_41 = 41;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_42 = 42;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_43 = 43;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_44 = 44;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_45 = 45;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_46 = 46;//今日头条新接口
    @Deprecated
    public final static int JRTT_NEW_47 = 47;//今日头条新接口
    public final static int JRTT_NEW_RENDER = 71;//今日头条新接口
    public final static int JRTT_NEW_SHAKE = 85;//今日头条新接口
    public final static int KS = 48;//快手
    public final static int KS_RENDER = 76;//快手
    public final static int JRTT_NEW_TEMPLET = 49;//今日头条模板广告
    public final static int MIMO = 50;
    public final static int GDTNEW2 = 36;//广告第二版
    @Deprecated
    public final static int GDT_TEMPLET = 33;//gdt模板
    @Deprecated
    public final static int GDT_COMPETE_SPLASH = 32;//gdt比价开屏广告
    public final static int GDT_NEW_PLAT_FORM = 53;
    public final static int GDT_NEW_SHAKE = 86;//gdt摇一摇
    public final static int GDT_NEW_SHAKE2 = 91;//gdt摇一摇
    public final static int FUSION = 93;
    public final static int OPPO = 35;
    public final static int LX = 92;
    public final static int JINGDONG = 70;
    public final static int JINGDONG_RENDER = 72;
    public final static int MINTEGRAL = 69;
    public final static int JIAYIN = 61;
    public final static int MEISHU = 63;//美数
    public final static int UMENG_RENDER = 75;//友盟
    public final static int HUAWEI = 66;//华为
    public final static int UMENG = 67;//友盟
    public final static int KLEVIN = 68;//Klevin
    public final static int TANX = 81;//tanx广告
    public final static int TANX_RENDER = 82;
    public final static int TANX_FEED_RENDER = 83;
    public final static int GDTNEW3 = 80;//gdt
    public final static int BANNER_NEW_POLICY = 34;//banner 新的策略
    public final static int JD_RENDER_STYLE = 79;
    public final static int JD_RENDER_STYLE2 = 89;
    public final static int JD_RENDER_VIDEO = 88;
    public final static int JD_SHAKE = 90;
    public final static int JRTT_MINI_GAME = 87;

    public final static int CBX = 62;//CBX平台
    public static final int JUHE = 60;
    public static final int LY_FIRST = 56;
    public static final int LY_COMMON = 57;

    public static final int ADMOB = 9; //谷歌海外adMob

    /**
     * Ids at or above S2S_LIMIT are not listed one by one; getJarNameWithPlatId maps every such id
     * to the zm name, so S2S_ZM (1012) and the 1030 to 1050 range all resolve to zm.
     * S2S_ZM_MF_OPPO and S2S_ZM_MF_MIN share the value 1030, which is the lower bound of that
     * range.
     */
    public static final int S2S_LIMIT = 1000;
    public static final int S2S_ZM = 1012;
    public static final int S2S_ZM_MF_OPPO = 1030;
    public static final int S2S_ZM_MF_MIN = 1030;
    public static final int S2S_ZM_MF_MAX = 1050;
    /**
     * Platform ids each of which getJarNameWithPlatId maps to a non-null SDK name.
     */
    public static int[] AD_PLAT_ARRAY = new int[]{BD, GDTNEW, GDTNEW2, JRTT_NEW, JRTT_NEW_RENDER, KS, KS_RENDER, JUHE, JINGDONG, JINGDONG_RENDER, JD_RENDER_STYLE, JD_RENDER_STYLE2, JD_RENDER_VIDEO, JD_SHAKE, ZM, FUSION, TANX};

    /**
     * Pairs of {SDK name, asset path} searched in order by getSdkAssetFileName; the first pair
     * whose name matches wins, so a repeated name later in the array would never be reached.
     */
    public static final String[][] JAR_ASSETS_NAMES = {
            {JAR_NAME_BAI_DU, "bdxadsdk.jar"},
            {JAR_NAME_GDTNEW, "gdt_plugin/gdtadv2.jar"},
            {JAR_NAME_JRTTNEW, "517047138"},
            {JAR_NAME_ZM, "applist.json"},
            {JAR_NAME_FUSION, "fusv1.jar"},
            {JAR_NAME_TANX, "orange.json"},
            {JAR_NAME_KS, "ksad_common_encrypt_image.png"},
    };

    /**
     * 根据渠道id,获取对应的jar包名称
     */
    public static String getJarNameWithPlatId(int adPlat) {
        // Returns null when the id matches no case and is below S2S_LIMIT, for example GDTNEW3
        // (80) or JRTT_NEW_TEMPLET (49), so callers must handle null. The family checks below
        // cover ids this switch does not map: isGdtPlat(80) is true while this method returns null
        // for 80.
        String jarName = null;
        switch (adPlat) {
            case BD:
                jarName = JAR_NAME_BAI_DU;
                break;
            case BD_NO_JUMP:
            case BD_OPT:
                jarName = JAR_NAME_BAI_DU;
                break;
            case GDTNEW:
            case GDTNEW2:
            case GDT_NEW_SHAKE:
                jarName = JAR_NAME_GDTNEW;
                break;
            case JRTT_NEW:
            case JRTT_NEW_RENDER:
                jarName = JAR_NAME_JRTTNEW;
                break;
            case JRTT_NEW_SHAKE:
                jarName = JAR_NAME_JRTTNEW;
                break;
            case KS:
            case KS_RENDER:
                jarName = JAR_NAME_KS;
                break;
            case JUHE:
                jarName = "juhe";
                break;
            case JINGDONG:
            case JINGDONG_RENDER:
            case JD_RENDER_STYLE:
            case JD_RENDER_STYLE2:
            case JD_RENDER_VIDEO:
            case JD_SHAKE:
                jarName = JAR_NAME_JINGDONG;
                break;
            case ZM:
                jarName = JAR_NAME_ZM;
                break;
            case MINTEGRAL:
                jarName = JAR_NAME_MINTEGRAL;
                break;
            case FUSION:
                jarName = JAR_NAME_FUSION;
                break;
            case TANX:
            case TANX_RENDER:
            case TANX_FEED_RENDER: {
                jarName = JAR_NAME_TANX;
            }
            break;
            default: {
                // Any id of 1000 or more, for example 1012 or 1040, resolves to the zm name.
                if (adPlat >= S2S_LIMIT) {
                    jarName = JAR_NAME_ZM;
                }
            }
            break;
        }
        return jarName;
    }

    /**
     * 是否是百度
     */
    public static boolean isBDPlat(int adPlat) {
        // The BD family is these three ids, the same three that getJarNameWithPlatId maps to bd.
        if (adPlat == BD || adPlat == BD_NO_JUMP || adPlat == BD_OPT) {
            return true;
        }
        return false;
    }

    /**
     * 获取assets下的文件
     */
    public static String getSdkAssetFileName(String jarName) {
        // Matching uses TextUtils.equals, so a null jarName matches no entry and yields null, as
        // does any name without an asset pair; every lookup is logged.
        String fileName = null;
        for (int i = 0; i < JAR_ASSETS_NAMES.length; i++) {
            if (TextUtils.equals(jarName, JAR_ASSETS_NAMES[i][0])) {
                fileName = JAR_ASSETS_NAMES[i][1];
                break;
            }
        }
        Log.d(TAG, "getSdkAssetFileName: " + jarName + ", " + fileName);
        return fileName;
    }

    /**
     * 是gdt平台
     */
    public static boolean isGdtPlat(int adPlat) {
        if (adPlat == GDTNEW ||
                adPlat == GDTNEW2 ||
                adPlat == GDTNEW3 ||
                adPlat == GDT_NEW_SHAKE ||
                adPlat == GDT_NEW_SHAKE2) {
            return true;
        }
        return false;
    }

    /**
     * 是jrtt平台
     */
    public static boolean isJrttPlat(int adPlat) {
        if (adPlat == JRTT_NEW ||
                adPlat == JRTT_NEW_RENDER ||
                adPlat == JRTT_NEW_SHAKE ||
                adPlat == JRTT_NEW_TEMPLET) {
            return true;
        }
        return false;
    }

    /**
     * 是ks平台
     */
    public static boolean isKSPlat(int adPlat) {
        if (adPlat == KS ||
                adPlat == KS_RENDER) {
            return true;
        }
        return false;
    }


    /**
     * Stays -1 until setAdPlatId is called, and -1 matches none of the platform ids above.
     */
    private int adPlatId = -1;
    protected Context applictionContext;

    public void setVersion(String version) {
        this.version = version;
    }

    public static final int OWNBANNERTYPE = 3;//自有广告类型

    public AvdsFactory() {

    }

    /**
     * Stores the application-level context rather than the one passed in, so holding a factory
     * does not keep an Activity alive; a null argument leaves applictionContext null.
     */
    public AvdsFactory(Context application) {
        if (application != null) {
            this.applictionContext = application.getApplicationContext();
        }
    }

    public String getJarVersion() {
        return this.version;
    }

    public AvdsFactory getNextFactory() {
        return nextFactory;
    }

    public void setNextFactory(AvdsFactory nextFactory) {
        this.nextFactory = nextFactory;
    }

    /**
     * Next factory in a chain, set through setNextFactory. toString prints this field and, through
     * it, the rest of the chain, so the chain must end in null rather than loop back on itself.
     */
    protected AvdsFactory nextFactory;
    public String streamId;
    public Context getApplictionContext() {
        return applictionContext;
    }

    //设置个性化状态
    public boolean setPersonalStatus(boolean status) {
        // The base returns false and stores nothing; subclasses that support personalisation
        // override it.
        return false;
    }

    //设置广告标志位
    public void setAdPosition(Context context, int position) {

    }

    //获取广告标志位
    public int getAdPosition() {
        return 0;
    }

    /**
     * Clears only streamId; the context, platform id and chain link stay set.
     */
    public void destory() {
        streamId = null;
    }

    //初始化广告SDK
    public void initSdk(Context app) {

    }

    /**
     * Each subclass returns the ad object for an ADTYPE_ code. The caller chooses the generic T,
     * so expecting the wrong type fails with ClassCastException where the result is assigned.
     */
    public abstract <T> T getAD(int adType);

    /**
     * The base returns null, so callers of this params form get nothing unless a subclass
     * overrides it.
     */
    public <T> T getAD(int adType, Map<String, Object> params) {
        return null;
    }

    public void setAdPlatId(int adplatId) {
        this.adPlatId = adplatId;
    }

    public int getAdPlatId() {
        return adPlatId;
    }

    public void resumAd() {

    }

    @Override
    public String toString() {
        return super.toString() +
                " AdsFactory{" +
                "TAG='" + TAG + '\'' +
                ", applictionContext=" + applictionContext +
                ", version='" + version + '\'' +
                ", nextFactory=" + nextFactory +
                ", streamId='" + streamId + '\'' +
                ", adPlatId=" + adPlatId +
                '}';
    }

    private Application mApplication;

    /**
     * Falls back to DataInfo.getApplicationContext when no application has been set; if that also
     * gives null, the next call tries again. setApplication replaces the cached value.
     */
    public Application getApplication() {
        if (mApplication == null) {
            mApplication = DataInfo.getApplicationContext();
        }
        return mApplication;
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }
}
