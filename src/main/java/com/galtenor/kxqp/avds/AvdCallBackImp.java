/*
 * Gives empty defaults for the load, click, error and ad-type hooks, so a subclass has to
 * implement only onHandle. It also holds the action codes and the map and JSON keys that go with
 * these reports. The action codes form a block from 100 to 110, and TYPE_IMAGE and TYPE_VIDEO are
 * the two ad types onAdType is documented to receive.
 */
package com.galtenor.kxqp.avds;

import android.view.ViewGroup;

import java.util.Map;

public abstract class AvdCallBackImp  extends AvdCallBack  {
    /**
     * Key whose value reports whether opening a mini ad succeeded.
     */
    public static final String IS_MINI_GAME_SUCCESS = "isSuccess";//打开小广告是否成功
    public static final int ACTION_AD_START_LOAD = 100;						                    //调用SDK加载广告
    public static final int ACTION_AD_LOAD_SUCCESS = 101;						                //SDK返回加载广告成功
    public static final int ACTION_AD_LOADED = 102;							                    //SDK回调广告成功
    public static final int ACTION_AD_CLICK = 103;		    						            //点击广告
    public static final int ACTION_AD_TYPE = 104;				    				            //返回广告类型 是图片还是视频
    public final static String KEY_AD_TYPE = "ad_type";
    /**
     * TYPE_IMAGE (1) and TYPE_VIDEO (2) are the values the onAdType hook distinguishes between.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * Though declared after the type constants, ACTION_AD_ERROR continues the sequence, so the
     * action codes have no gap from 100 to 110.
     */
    public static final int ACTION_AD_ERROR = 105;			                                    //广告错误
    public static final int ACTION_AD_START_LOAD_FROM_PLAT = 106;	                            //开始请求平台去加载广告
    public static final int ACTION_AD_PLAT_EXPOSURE = 107;			                            //广告平台曝光
    public static final int ACTION_AD_LOAD_SUCCESS_OUTTIME = 108;			                    //广告成功之后但超出广告最大等待时间
    public static final int ACTION_AD_DATA_FOR_USE = 109;			                            //获取到的广告数据用于下载或者接入
    public static final int ACTION_AD_BE_COVERED = 110;                                         //广告被其他页面遮盖
    /**
     * JSON_KEY_ names are camelCase field names, while the KEY_ constants below are mostly
     * snake_case map keys; lookups must use the exact string.
     */
    public final static  String JSON_KEY_AD_ID = "adId";   //请求广告的 id
    public final static String JSON_KEY_PAGE = "page";//广告展示的页面
    public final static String JSON_KEY_APK_VERSION = "apkVer";//当前apk version code
    public final static String JSON_KEY_NET_STATUS = "netType";//当前网络状态
    public final static String JSON_KEY_AD_TYPE = "adType";//广告类型
    public final static String JSON_KEY_AD_ERROR = "adError";//解析广告失败信息
    public static final String KEY_AD_ID = "ad_id"; //广告id表示
    public final static String KEY_AD_TITLE = "ad_title";
    public final static String KEY_AD_NATIVE_OBJECT = "ad_native";
    public final static String KEY_AD_TONGJI_DATA = "tongji_data";
    public final static String KEY_AD_VIEW = "ad_view";
    /**
     * The error code and message keys are upper-case, unlike the other keys, so they must be
     * matched exactly.
     */
    public final static String KEY_AD_ERROR_CODE = "ERROR_CODE";//错误码
    public final static String KEY_AD_ERROR_MSG = "ERROR_MSG";//错误信息
    public final static String JSON_KEY_REQUEST_ORDER = "order";
    public final static String KEY_AD_WIDTH = "width";
    public final static String KEY_AD_HEIGHT = "height";


    /**
     * 加载广告资源成功
     * @param viewGroup
     * @param avds_tongjiData
     */
    @Override
    public void onAdLoaded(ViewGroup viewGroup ,Avds_TongjiData avds_tongjiData){}

    /**
     * 点击广告
     * @param tongjiData
     */
    @Override
    public void onAdclick(Avds_TongjiData tongjiData){}

    /**广告失败回调
     * @param text
     */
    @Override
    public void onError(String text , int code ){}

    /**
     * 返回广告类型 是图片还是视频
     * @param adType
     */
    public void onAdType(Avds_TongjiData tongjiData , int adType){}

    /**
     * 返回错误等一些状态
     * @param state
     * @param message
     */
    public abstract void onHandle(int state, Map<String, Object> message);
}
