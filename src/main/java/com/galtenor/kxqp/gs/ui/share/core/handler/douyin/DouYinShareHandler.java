package com.galtenor.kxqp.gs.ui.share.core.handler.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;
import com.galtenor.kxqp.gs.ui.share.core.error.ShareException;
import com.galtenor.kxqp.gs.ui.share.core.handler.BaseShareHandler;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.VideoShareParam;

import java.util.ArrayList;

/**
 * Shares a video or an image to Douyin; Douyin answers through DouYinEntryActivity, which
 * broadcasts the outcome to DouYinAssistActivity.
 */
public class DouYinShareHandler extends BaseShareHandler {
    private final DouYinOpenApi api;

    public DouYinShareHandler(Activity activity, ZMShareConfiguration configuration) {
        super(activity, configuration);
        api = DouYinOpenApiFactory.create(activity);
    }

    @Override
    public SocializeMedia getShareMedia() {
        return SocializeMedia.DOU_YIN;
    }

    @Override
    protected void shareVideo(VideoShareParam param) throws ShareException {
        send(param.getVideoPath());
    }

    @Override
    protected void shareBigImage(BigImageShareParam param) throws ShareException {
        if (param.getThumb() == null || !param.getThumb().isLocalImage()) {
            throw new ShareException("no image to share");
        }
        send(param.getThumb().getLocalPath());
    }

    private void send(String path) throws ShareException {
        if (!api.isAppInstalled()) {
            throw new ShareException("Douyin is not installed");
        }
        Share.Request request = new Share.Request();
        request.mediaPaths = new ArrayList<>();
        request.mediaPaths.add(path);
        if (!api.share(request)) {
            throw new ShareException("Douyin refused the share");
        }
    }
}
