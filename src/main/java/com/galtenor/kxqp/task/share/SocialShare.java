/*
 * Sends a ShareBean to QQ, Qzone, WeChat or Weibo through their SDKs, using one SocialShare per
 * use made by create. With no config supplied, the constructor builds one holding the app name, a
 * toast-showing UI listener, a Weibo auth listener and the QQ and WeChat app ids, then creates the
 * Tencent, WeChat and Weibo API objects. QQ and Qzone results reach the UI listener, and Weibo
 * share results reach the WbShareCallback methods. The hosting activity forwards onActivityResult
 * here so the Tencent SDK can deliver results. After release the toast callbacks and the QQ and
 * Qzone share calls return early.
 */
package com.galtenor.kxqp.task.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.task.model.ShareBean;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.auth.f;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 社交分享（QQ、QQ空间、微信、微博），通过 create 创建新对象使用
 */
public class SocialShare implements WbShareCallback {
    private Tencent tencent;
    private Activity activity;
    private com.sina.weibo.sdk.share.b weiboShareApi;
    private com.sina.weibo.sdk.auth.a.a ssoHandler;
    private IWXAPI wxApi;
    /**
     * Share settings plus state from the share flow; shareToWeibo stores its bean here so
     * AuthListener can send it again after authorization.
     */
    private ShareConfig config;

    private SocialShare(Activity activity, ShareConfig config) {
        this.activity = activity;
        this.config = config;
        // create is the only caller and always passes null, so buildConfig runs and this.config is
        // filled before the SDK objects read the app ids from it.
        if (config == null) {
            buildConfig();
        }
        // Reads this.config rather than the parameter, because the parameter is still null after
        // buildConfig.
        tencent = Tencent.createInstance(this.config.qqAppId, this.activity);
        wxApi = WXAPIFactory.createWXAPI(activity, this.config.wxAppId);
        weiboShareApi = new com.sina.weibo.sdk.share.b();
    }

    /**
     * Replaces the listener used for QQ and Qzone shares and for activity results. Passing null
     * makes the next QQ or Qzone share build a fresh toast listener.
     */
    public void setUiListener(IUiListener listener) {
        config.uiListener = listener;
    }

    public static SocialShare create(Activity activity) {
        return new SocialShare(activity, null);
    }

    private void buildConfig() {
        config = new ShareConfig.ShareConfigBuilder()
                .setAppName(ResourceUtil2.getString(activity, "app_name"))
                .setUiListener(createUiListener())
                .setAuthListener(new AuthListener())
                .setQqAppId("YOUR_QQ_APP_ID")
                .setWxAppId(ShareHelper.WECHAT_APPID)
                .build();
    }

    /**
     * Each callback logs first, then shows a toast only while activity is set, so results that
     * arrive after release are logged but not shown. Toast texts are string resources looked up by
     * name.
     */
    private IUiListener createUiListener() {
        return new IUiListener() {
            @Override
            public void onCancel() {
                LogUtil2.d("ShareUtil", "分享取消");
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, ResourceUtil2.getString(activity, "share_canel"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object o) {
                LogUtil2.d("ShareUtil", "分享成功");
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, ResourceUtil2.getString(activity, "share_success"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                LogUtil2.d("ShareUtil", "分享失败:" + uiError.errorMessage);
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, ResourceUtil2.getString(activity, "share_error"), Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void shareToWeibo(ShareBean bean) {
        // The bean is stored for resending after authorization. A TextObject is attached only when
        // both content and title are non-empty, and an ImageObject only when the bean has a
        // bitmap; with neither, the message carries no parts.
        config.shareBean = bean;
        com.sina.weibo.sdk.api.a weiboMessage = new com.sina.weibo.sdk.api.a();
        //文本
        if (!TextUtils.isEmpty(bean.getContent()) && !TextUtils.isEmpty(bean.getTitle())) {
            weiboMessage.a = createTextObject(bean);
        }
        //图片
        if (bean.getBitmap() != null) {
            weiboMessage.b = createImageObject(bean.getBitmap());
        }
        weiboShareApi.a(weiboMessage, false);
    }

    private ImageObject createImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.a(bitmap);
        return imageObject;
    }

    private TextObject createTextObject(ShareBean bean) {
        TextObject textObject = new TextObject();
        textObject.text = bean.getContent();
        textObject.title = bean.getTitle();
        textObject.actionUrl = bean.getUrl();
        // A non-empty URL is appended to the text after a space. Example: content "Join" and URL
        // "u" give the text "Join u".
        if (!TextUtils.isEmpty(textObject.actionUrl)) {
            textObject.text = String.format("%s %s", textObject.text, textObject.actionUrl);
        }
        return textObject;
    }

    /**
     * 分享到微信
     *
     * @param bean
     * @param scene 微信朋友圈/微信好友
     */
    public void shareWebpage(ShareBean bean, int scene) {
        // scene is passed through unchanged and selects the WeChat target, such as friend chat or
        // Moments.
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = bean.getUrl();

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = bean.getTitle();
        msg.description = bean.getContent();
        //缩略图
        if (bean.getBitmap() != null) {
            // The bitmap is first scaled to 150 by 150 with filtering, then converted by
            // ApkImageHelper.bitmapToSquareJpeg into the thumbnail bytes.
            msg.thumbData = ApkImageHelper.bitmapToSquareJpeg(Bitmap.createScaledBitmap(bean.getBitmap(),
                    150, 150, true), true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current milliseconds; at 12345 ms this gives
        // "webpage12345".
        req.transaction = createTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    public void shareToQzone(ShareBean bean) {
        Bundle bundle = new Bundle();
        // Qzone takes a list of image URLs under imageUrl, while shareToQQ passes a single URL.
        // extMap carries config.appName under two keys.
        bundle.putInt("req_type", 1);
        bundle.putString("title", bean.getTitle());
        bundle.putString("summary", bean.getContent());
        bundle.putString("targetUrl", bean.getUrl());
        bundle.putStringArrayList("imageUrl", bean.getImageUrls());

        Bundle extMap = new Bundle();
        extMap.putString("hulian_extra_scene", config.appName);
        extMap.putString("hulian_call_back", config.appName);
        bundle.putBundle("extMap", extMap);
        shareBundleToQzone(bundle);
    }

    public void shareToQQ(ShareBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("title", bean.getTitle());
        bundle.putString("targetUrl", bean.getUrl());
        bundle.putString("summary", bean.getContent());
        // The image keys are added only when non-empty, so a bean without images shares just its
        // title, summary and link.
        if (!StringUtils.isEmpty(bean.getImageUrl())) {
            bundle.putString("imageUrl", bean.getImageUrl());
        }
        if (!StringUtils.isEmpty(bean.getQqLocalImage())) {
            bundle.putString("imageLocalUrl", bean.getQqLocalImage());
        }
        bundle.putString("appName", config.appName);
        bundle.putInt("req_type", 1);
        bundle.putInt("cflag", 2);

        shareBundleToQQ(bundle);
    }

    private void shareBundleToQQ(Bundle bundle) {
        if (activity == null) {
            return;
        }
        // The listener is rebuilt lazily if setUiListener cleared it, so the Tencent call always
        // receives a non-null listener. The same holds for the Qzone path below.
        if (config.uiListener == null) {
            config.uiListener = createUiListener();
        }
        tencent.shareToQQ(activity, bundle, config.uiListener);
    }

    private void shareBundleToQzone(Bundle bundle) {
        if (activity == null) {
            return;
        }
        if (config.uiListener == null) {
            config.uiListener = createUiListener();
        }
        tencent.shareToQzone(activity, bundle, config.uiListener);
    }


    // 以类型前缀加当前时间作为请求的唯一标识
    private String createTransaction(String type) {
        // A null type yields only the milliseconds, for example "12345".
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SSO handler is forwarded to only when it is set. Tencent results go to the listener
        // that is current when the result arrives.
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, config.uiListener);
        }
    }


    /**
     * Releases the Tencent resources and clears activity. Later toasts and QQ or Qzone shares then
     * return early, so a new instance from create is needed to share again.
     */
    public void release() {
        if (tencent != null) {
            tencent.releaseResource();
        }
        activity = null;
    }

    @Override
    public void onWbShareSuccess() {
        // Weibo share results show the same named strings as the QQ listener, again only while
        // activity is set.
        if (activity != null) {
            Toast.makeText(activity, ResourceUtil2.getString(activity, "share_success"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWbShareCancel() {
        if (activity != null) {
            Toast.makeText(activity, ResourceUtil2.getString(activity, "share_canel"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWbShareFail() {
        if (activity != null) {
            Toast.makeText(activity, ResourceUtil2.getString(activity, "share_error"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微博认证授权回调，授权成功后保存 token 并分享到微博
     */
    private class AuthListener implements com.sina.weibo.sdk.auth.e {

        /**
         * onSuccess moves to the UI thread before storing the token and showing toasts. On the
         * branch taken when authToken.a() returns true, the token is saved and the bean stored by
         * the last shareToWeibo call is sent again.
         */
        @Override
        public void onSuccess(final com.sina.weibo.sdk.auth.c token) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The token is stored in config before the check, so it is kept whichever
                        // branch runs.
                        config.authToken = token;
                        if (config.authToken.a()) {
                            // 保存 Token
                            com.sina.weibo.sdk.auth.a_2.a(activity, config.authToken);
                            LogUtil2.d("ShareUtil", "auth success");
                            shareToWeibo(config.shareBean);
                        } else {
                            LogUtil2.d("ShareUtil", "auth failure");
                            Toast.makeText(activity, ResourceUtil2.getString(activity, "auth_failure"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        @Override
        public void cancel() {
            if (activity != null) {
                Toast.makeText(activity, ResourceUtil2.getString(activity, "cancel_auth"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(f error) {
            if (activity != null) {
                Toast.makeText(activity, error.a(), Toast.LENGTH_LONG).show();//认证异常
            }
        }
    }

    /**
     * Builder values are copied in at construction. authToken and shareBean start null and are set
     * later by the Weibo flow. SocialShare reads and writes these private fields directly, which
     * Java allows for nested classes.
     */
    public static class ShareConfig {
        private String appName;
        private IUiListener uiListener;
        private com.sina.weibo.sdk.auth.e authListener;
        private com.sina.weibo.sdk.auth.c authToken;
        private String qqAppId, wxAppId;
        private ShareBean shareBean;

        public ShareConfig(ShareConfigBuilder builder) {
            this.appName = builder.appName;
            this.uiListener = builder.uiListener;
            this.authListener = builder.authListener;
            this.qqAppId = builder.qqAppId;
            this.wxAppId = builder.wxAppId;
        }

        /**
         * Chainable setters; any value left unset stays null in the built ShareConfig.
         */
        public static class ShareConfigBuilder {
            private String appName;
            private IUiListener uiListener;
            private com.sina.weibo.sdk.auth.e authListener;
            private String qqAppId, wxAppId;

            public ShareConfigBuilder setAppName(String appName) {
                this.appName = appName;
                return this;
            }

            public ShareConfigBuilder setUiListener(IUiListener uiListener) {
                this.uiListener = uiListener;
                return this;
            }

            public ShareConfigBuilder setAuthListener(com.sina.weibo.sdk.auth.e authListener) {
                this.authListener = authListener;
                return this;
            }

            public ShareConfigBuilder setQqAppId(String qqAppId) {
                this.qqAppId = qqAppId;
                return this;
            }

            public ShareConfigBuilder setWxAppId(String wxAppId) {
                this.wxAppId = wxAppId;
                return this;
            }

            public ShareConfig build() {
                return new ShareConfig(this);
            }
        }
    }
}
