/*
 * Sends shares to the WeChat moments target. It reports its media as WEIXIN_MONMENT and returns
 * scene code 1 to the base class. A big-image share is rewritten as a web-page share with the same
 * title, content, target URL and thumbnail, and goes out through the base shareWebPage.
 */
package com.galtenor.kxqp.gs.ui.share.core.handler.wx;

import android.app.Activity;

import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;
import com.galtenor.kxqp.gs.ui.share.core.error.ShareException;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.WebPageShareParam;

public class WxMomentShareHandler extends BaseWxShareHandler {
    public WxMomentShareHandler(Activity shareActivity, ZMShareConfiguration shareConfiguration) {
        super(shareActivity, shareConfiguration);
    }

    @Override
    public SocializeMedia getShareMedia() {
        return SocializeMedia.WEIXIN_MONMENT;
    }

    @Override
    int getShareType() {
        // 朋友圈场景
        return 1;
    }

    @Override
    protected void shareBigImage(BigImageShareParam param) throws ShareException {
        // Only title, content, target URL and thumb are copied over; no other field of the
        // big-image param reaches the web-page share.
        WebPageShareParam webParam = new WebPageShareParam(param.getTitle(), param.getContent(), param.getTargetUrl());
        webParam.setThumb(param.getThumb());
        shareWebPage(webParam);
    }
}
