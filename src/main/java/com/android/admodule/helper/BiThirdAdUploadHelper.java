/*
 * Forwards third-party ad events (content clicks, ad requests and content exposures) unchanged to
 * the BiUploadHelper singleton, so ad code reports them through one instance. That instance lives
 * in a nested holder class, which the JVM initialises only on the first getInstance call, so
 * creating it lazily needs no explicit locking.
 */
package com.android.admodule.helper;

import com.mibelor.bytedancebi.bean.BiEventAd;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.helper.BiUploadHelper;

/**
 * <p>Summary:上传第三方广告点位数据</p>
 */
public class BiThirdAdUploadHelper {
    private BiThirdAdUploadHelper() {
    }

    public static BiThirdAdUploadHelper getInstance() {
        return BiThirdAdUploadHelperHolder.instance;
    }

    private static class BiThirdAdUploadHelperHolder {
        public static BiThirdAdUploadHelper instance = new BiThirdAdUploadHelper();
    }

    /**
     * 上传广告点击事件
     */
    public void uploadContentClickEvent(BiEventContent bean){
        BiUploadHelper.getInstance().uploadContentClickEvent(bean);
    }
    /**
     * 第三方广告平台请求广告
     */
    public void uploadAdRequestEvent(BiEventAd bean){
        BiUploadHelper.getInstance().uploadAdRequestEvent(bean);
    }
    /**
     * 广告曝光
     */
    public void uploadContentExposureEvent(BiEventContent bean){
        BiUploadHelper.getInstance().uploadContentExposureEvent(bean);
    }
}
