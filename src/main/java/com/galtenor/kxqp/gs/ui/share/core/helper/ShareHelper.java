/*
 * Builds web-page shares, sends them through the global ZMShareEngine and reacts to their results.
 * instance() creates the helper, which sets up the engine with the QQ, WeChat and Sina keys. The
 * share methods build a WebPageShareParam, adjust its text for Sina and the generic "more" target,
 * and pass it to the engine with one shared listener. That listener reports statistics for the
 * value set by from(), shows a result toast and passes the outcome to the Callback set by
 * setCallBack.
 */
package com.galtenor.kxqp.gs.ui.share.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.dualaid.DualAidApp;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;
import com.galtenor.kxqp.gs.ui.share.core.inter.SocializeListeners;
import com.galtenor.kxqp.gs.ui.share.core.param.BaseShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.ui.share.core.param.WebPageShareParam;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.Locale;

public final class ShareHelper {
    /**
     * Values for from(). Only the first three pick a statistics event in the listener, so
     * RECORD_SHARE or any other value reports nothing.
     */
    public static final int COMMON_SHARE = 1;
    public static final int VIP_SHARE = 2;
    public static final int COUPON_SHARE = 3;
    public static final int RECORD_SHARE = 4;

    public static final String PKG_SINA = "com.sina.weibo";
    public static final String PKG_MM = "com.tencent.mm";
    public static final String PKG_MOBILEQQ = "com.tencent.mobileqq";
    public static final String PKG_TIM = "com.tencent.tim";

    public static final String SINA_APPKEY = "SINA_APP_KEY";
    public static final String QQ_APPID = "QQ_APP_ID";
    /**
     * Not final: every constructor call rewrites this static field, so all instances share one
     * value.
     */
    public static String WECHAT_APPID = "WECHAT_APP_ID";

    /**
     * Picks which statistics event a successful share reports; defaults to COMMON_SHARE.
     */
    private int from = COMMON_SHARE;
    private static final String TAG = "ShareHelper";


    /**
     * Only onShareComplete is called from this class; onShareStart and onDismiss are not invoked
     * here.
     */
    public interface Callback {
        void onShareStart(SocializeMedia media);

        void onShareComplete(SocializeMedia media, int stCode, Bundle data);

        void onDismiss(SocializeMedia medias);
    }

    private Activity mContext;
    /**
     * Throws NullPointerException for a null activity, after storing it. Each construction builds
     * a new configuration and installs it on the global engine, replacing whatever an earlier
     * helper set.
     */
    private ShareHelper(Activity context) {
        mContext = context;
        if (context == null) {
            throw new NullPointerException();
        }

        if (ArchCompatManager.getInstance(context).is64Bit()){
            WECHAT_APPID = "WECHAT_APP_ID_ALT";
        }

        // The id handed to the configuration is the one DualAidApp maps to this app's package
        // name.
        WECHAT_APPID = DualAidApp.getAppIdByPackage(context.getPackageName());

        ZMShareConfiguration configuration = new ZMShareConfiguration.Builder(mContext)
            .qq(QQ_APPID)
            .weixin(WECHAT_APPID)
            .sina(SINA_APPKEY, null, null)
            .build();
        ZMShareEngine.global().config(configuration);
    }
    public static ShareHelper instance(Activity context){
        return new ShareHelper(context);
    }

    private Callback mCallBack;
    /**
     * Status codes follow the toast texts: 200 success, 201 cancel, 202 failure. Any other code
     * shows nothing but is still passed to the callback.
     */
    private SocializeListeners.ShareListener shareListener = new SocializeListeners.ShareCallBackListener() {
        @Override
        protected void onComplete(SocializeMedia platform, int stCode, Throwable error, Bundle data) {
            Log.i(TAG, "onComplete: ["+platform+","+stCode+"]");
            // Statistics are reported only on success.
            if(stCode == 200){
                if(from == COMMON_SHARE){
                    StatisticsManager2.getInstance().reportEvent(mContext, 39000, "分享上报");
                }else if(from == VIP_SHARE){
                    StatisticsManager2.getInstance().reportEvent(mContext, 40000, "分销上报");
                }else if(from == COUPON_SHARE){
                    StatisticsManager2.getInstance().reportEventWithValue(mContext, 61000,4, "折扣卷分享成功");
                }
            }

            if (mContext != null) {
                switch (stCode) {
                    case 200:
                        // WeChat and moments get no success toast; other platforms do.
                        if(platform == SocializeMedia.WEIXIN || platform == SocializeMedia.WEIXIN_MONMENT) {
                            break;
                        }
                        ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext,
                            "share_sdk_share_success"));
                        break;
                    case 202:
                        ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_share_failed"));
                        break;
                    case 201:
                        ToastUtil.showToast(mContext,
                            ResourceUtil2.getString(mContext, "share_sdk_share_cancel"));
                        break;
                    default:
                        break;
                }
            }

            // Called after the toast for every status code, unknown ones included.
            if (mCallBack != null) {
                mCallBack.onShareComplete(platform, stCode, data);
            }
        }

        @Override
        public void onStart(SocializeMedia platform) {
        }
    };

    public void shareTo(SocializeMedia media, ShareGameBean shareGameBean) {
        // Example: title Foo, rating 4.5 and 120 reviews give "Foo【评分:4.5,评论人数120】".
        String title = shareGameBean.getTitle() + "【评分:" + shareGameBean.getRatingValue() + ",评论人数" + shareGameBean.getRatingCount() + "】";
        String content = shareGameBean.getDescription();
        // The media's string form is appended as the utm_source query value.
        String link = shareGameBean.getLink()+"?utm_source="+media;

        BaseShareParam param = new WebPageShareParam(title, content, link);
        ((WebPageShareParam) param).setThumb(generateImage(shareGameBean.getTitlePic()));

        //特殊处理文案
        if (media == SocializeMedia.SINA) {//新浪微博
            // Sina gets a trailing " , " after the text, so "Fun" becomes "Fun , ".
            content = String.format(Locale.CHINA, "%s , ", content);
            param.setContent(content);
        }else if (media == SocializeMedia.MORESHARE){//更多分享
            // The generic target carries the link inside the text: "Fun" with link L becomes "Fun
            // L".
            content = content + " " + link;
            param.setContent(content);
        }

        ZMShareEngine.global().share(mContext, media, param, shareListener);
    }

    /**
     * 通过url进行分享
     *
     * @param media     分享到哪里
     * @param title     标题
     * @param summary   总结
     * @param imagePath 图标Url
     * @param url       链接
     */
    public void shareMediaTo(SocializeMedia media, String title, String summary, String imagePath, String url) {
        // Same text rules as shareTo, but title, summary and URL are used as given, with no rating
        // or utm_source added.
        BaseShareParam param = new WebPageShareParam(title, summary, url);
        ((WebPageShareParam) param).setThumb(generateImage(imagePath));

        //特殊处理文案
        if (media == SocializeMedia.SINA) {//新浪微博
            String content = String.format(Locale.CHINA, "%s , ", summary);
            param.setContent(content);
        }else if (media == SocializeMedia.MORESHARE){//更多分享
            summary = summary + " " + url;
            param.setContent(summary);
        }

        ZMShareEngine.global().share(mContext, media, param, shareListener);
    }

    /**
     * 分享媒体
     */
    public void shareMediaTo(SocializeMedia media, BaseShareParam param) {
        //特殊处理文案
        if (param instanceof WebPageShareParam) {
            // Edits the caller's param in place, so sharing the same object again appends the
            // suffix a second time. Params of other types are sent unchanged.
            String content = param.getContent();
            if (media == SocializeMedia.SINA) {//新浪微博
                content = String.format(Locale.CHINA, "%s , ", content);
                param.setContent(content);
            }else if (media == SocializeMedia.MORESHARE){//更多分享
                content = content + " " + param.getTargetUrl();
                param.setContent(content);
            }
        }

        ZMShareEngine.global().share(mContext, media, param, shareListener);
    }

    public void reset() {
    }

    public static ShareImage generateImage(String imagePath) {
        ShareImage csImage = new ShareImage();
        // Only records the URL as a network image; nothing is downloaded here.
        csImage.setNetImageUrl(imagePath);
        return csImage;
    }

    public void setCallBack(Callback callback) {
        mCallBack = callback;
    }

    public void from(int type){
            this.from = type;
    }

    /**
     * 监测 native 是否安装
     */
    public static boolean checkNativeInstall(Context context, String packageName){
        context.getPackageManager();
        boolean isInstalled = false;
        try {
            // Returns true only when the lookup yields package info; any exception is printed and
            // the result stays false.
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
            if(packageInfo != null){
                isInstalled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }
}
