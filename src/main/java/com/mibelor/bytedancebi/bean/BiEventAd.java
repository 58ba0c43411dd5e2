package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * describe: 广告请求
 */
public class BiEventAd extends AppBaseInfo {
    /**
     * 是/否
     */
    public String is_request_successfully;
    /**
     * 请求时所处的情况
     */
    public String current_situation;
    /**
     * 广告所属的平台
     */
    public String platform_ad;
}
