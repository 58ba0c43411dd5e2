/*
 * Shared constants for user-action statistics: event codes, called modes, plus the protocol
 * version that becomes the uploaded id for a mode. getProtocolVersion maps the two share modes to
 * 102 and every other mode to 101. StatisticsGS and StatisticsBuilder use it to choose event ids.
 */
package com.galtenor.kxqp.sdk;

public class StatisticsBase {
    /**
     * These fields are static and not final, so a reassignment from anywhere in the package or a
     * subclass changes every id returned afterwards.
     */
    protected static int defaultProtocolVersion = 101;
    protected static int shareProtocolVersion = 102;
    /** 用户分享到微信好友*/
    public static final int SHARE_TO_WX_FRIEND=2;
    /** 初始化流量数据获取完成*/
    public static final int INITIAL_FLOW_RECEIVE_SUCCESS=2;
    /** 用户分享到微信朋友圈*/
    public static final int SHARE_TO_WX_MOMENTS=1;
    public static final int SHARE_TO_QZONE = 3;
    public static final int SHARE_TO_QQ_FRIEND = 4;
    /** 用户分享到微博*/
    public static final int SHARE_TO_WEIBO = 5;
    /**用户分享到其他*/
    public static final int SHARE_TO_OTHERS = 6;




    public static final int USER_GOOGLE_PLUGIN_INFO = 105;
    public static final int UA_GAME_INSTALL_FAILURE = 107;
    /** goto rank*/
    public static final int UA_MAIN_GOTO_RANK = 99;
    /** to share*/
    public static final int UA_TO_SHARE = 100;
    /**share to*/
    public static final int UA_SHARE_TO = 101;
    /** be sure update*/
    public static final int UA_MAIN_UPDATE_OK =53;
    public static final int UA_MAIN_FIRST =2;
    public static final int UA_MAIN_UPDATE_DIALOG = 52;
    public static final int UA_MAIN_UPDATE_CANCEL =54;
    /** suite downloaded*/
    public static final int UA_SUITE_DOWNLOADED =67;



    /**
     * 获取埋点协议的版本号, 分享相关的埋点使用分享协议的版本号
     */
    public static int getProtocolVersion(int protocolMode) {
        // Example: UA_TO_SHARE (100) gives 102, while UA_MAIN_GOTO_RANK (99) falls to the default
        // and gives 101.
        int convertModel = defaultProtocolVersion;
        switch (protocolMode) {
            case UA_SHARE_TO:
            case UA_TO_SHARE:
                convertModel = shareProtocolVersion;
                break;
            default:
                break;
        }
        return convertModel;
    }


    public static final int UA_SUITE_TO_INSTALL = 96;
    /**开始下载*/
    public static final int UA_SUITE_START_DOWNLOAD = 66;
    public static final int UA_SUITE_INSTALLED = 68;
    public static final int UA_SUITE_INSTALL_FAILED = 75;
    /**下载链接DNS解析失败*/
    public static final int UA_SUITE_DOWNLOAD_DNS_FAILURE = 77;
    public static final int UA_SUITE_DOWNLOAD_ERROR = 81;
    /**超时*/
    public static final int UA_SUITE_DOWNLOAD_TIME_OUT = 85;
    /*用户使用备用地址下载成功率*/
    public static final int UA_SUITE_DOWNLOAD_BACK_UP_URL_OK = 148;

    /**APK下载后临时文件到达碎片文件夹空间上限*/
    public static final int UA_DOWNLOAD_FAIL_TYPE_FRAMENT_OVERFLOW = 1;
    /**APK下载后md5校验失败*/
    public static final int UA_DOWNLOAD_FAIL_TYPE_MD5 = 2;
    /**其它原因引起的APK下载失败*/
    public static final int UA_DOWNLOAD_FAIL_TYPE_OTHER = 4;
}
