package com.galtenor.kxqp.gs.ui.share.core.handler.wx;

import android.app.Activity;

import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;

/**
 * Share handler for the SocializeMedia.WEIXIN target: a WeChat chat.
 */
public class WxChatShareHandler extends BaseWxShareHandler {
    public WxChatShareHandler(Activity shareActivity, ZMShareConfiguration shareConfiguration) {
        super(shareActivity, shareConfiguration);
    }

    @Override
    public SocializeMedia getShareMedia() {
        return SocializeMedia.WEIXIN;
    }

    @Override
    int getShareType() {
        return 0;
    }
}
