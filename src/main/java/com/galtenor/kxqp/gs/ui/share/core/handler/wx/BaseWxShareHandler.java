package com.galtenor.kxqp.gs.ui.share.core.handler.wx;

import android.app.Activity;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;
import com.galtenor.kxqp.gs.ui.share.core.error.ShareException;
import com.galtenor.kxqp.gs.ui.share.core.handler.BaseShareHandler;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareImageHelper;
import com.galtenor.kxqp.gs.ui.share.core.helper.ZMShareEngine;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.ui.share.core.param.TextShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.WebPageShareParam;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares through WeChat; the subclass picks the scene (chat or moments). WeChat answers through
 * the app's WXEntryActivity.
 */
public abstract class BaseWxShareHandler extends BaseShareHandler {
    private final IWXAPI api;

    public BaseWxShareHandler(Activity shareActivity, ZMShareConfiguration shareConfiguration) {
        super(shareActivity, shareConfiguration);
        api = WXAPIFactory.createWXAPI(shareActivity, shareConfiguration.getWxAppId(), true);
        api.registerApp(shareConfiguration.getWxAppId());
    }

    /**
     * The WeChat scene: SendMessageToWX.Req.WXSceneSession (0) or WXSceneTimeline (1).
     */
    abstract int getShareType();

    @Override
    protected void shareWebPage(WebPageShareParam param) throws ShareException {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = param.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = param.getTitle();
        msg.description = param.getContent();
        msg.thumbData = thumbData(param.getThumb());
        send(msg, "webpage");
    }

    @Override
    protected void shareBigImage(BigImageShareParam param) throws ShareException {
        ShareImage image = param.getThumb();
        WXImageObject imageObject = new WXImageObject();
        if (image != null && image.isLocalImage()) {
            imageObject.imagePath = image.getLocalPath();
        } else if (image != null && image.isBitmapImage()) {
            imageObject = new WXImageObject(image.getBitmap());
        } else {
            throw new ShareException("no image to share");
        }
        WXMediaMessage msg = new WXMediaMessage(imageObject);
        msg.thumbData = thumbData(image);
        send(msg, "img");
    }

    @Override
    protected void shareText(TextShareParam param) throws ShareException {
        WXTextObject textObject = new WXTextObject();
        textObject.text = param.getContent();
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.title = param.getTitle();
        msg.description = param.getContent();
        send(msg, "text");
    }

    private byte[] thumbData(ShareImage image) {
        if (image == null) {
            return null;
        }
        return new ShareImageHelper(activity, configuration, null).buildThumbData(image);
    }

    private void send(WXMediaMessage msg, String type) throws ShareException {
        if (TextUtils.isEmpty(configuration.getWxAppId()) || !api.isWXAppInstalled()) {
            throw new ShareException("WeChat is not installed");
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = getShareType();
        ZMShareEngine.global().setPendingHandler(this);
        if (!api.sendReq(req)) {
            throw new ShareException("WeChat refused the share");
        }
    }
}
