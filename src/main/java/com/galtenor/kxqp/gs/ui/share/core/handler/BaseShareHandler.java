package com.galtenor.kxqp.gs.ui.share.core.handler;

import android.app.Activity;

import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;
import com.galtenor.kxqp.gs.ui.share.core.error.ShareException;
import com.galtenor.kxqp.gs.ui.share.core.inter.SocializeListeners;
import com.galtenor.kxqp.gs.ui.share.core.param.BaseShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.TextShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.VideoShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.WebPageShareParam;

/**
 * Shares to one platform. Each kind of parameter goes to its own method; a kind the platform does
 * not take fails with a ShareException.
 */
public abstract class BaseShareHandler {
    protected final Activity activity;
    protected final ZMShareConfiguration configuration;
    protected SocializeListeners.ShareListener listener;

    public BaseShareHandler(Activity activity, ZMShareConfiguration configuration) {
        this.activity = activity;
        this.configuration = configuration;
    }

    public abstract SocializeMedia getShareMedia();

    public SocializeListeners.ShareListener getListener() {
        return listener;
    }

    /**
     * Starts the share; the outcome reaches the listener, now or when the platform answers.
     */
    public void share(BaseShareParam param, SocializeListeners.ShareListener listener) throws ShareException {
        this.listener = listener;
        if (param instanceof WebPageShareParam) {
            shareWebPage((WebPageShareParam) param);
        } else if (param instanceof BigImageShareParam) {
            shareBigImage((BigImageShareParam) param);
        } else if (param instanceof VideoShareParam) {
            shareVideo((VideoShareParam) param);
        } else if (param instanceof TextShareParam) {
            shareText((TextShareParam) param);
        } else {
            throw new ShareException("unknown share param " + param);
        }
    }

    protected void shareWebPage(WebPageShareParam param) throws ShareException {
        throw new ShareException(getShareMedia() + " does not share web pages");
    }

    protected void shareBigImage(BigImageShareParam param) throws ShareException {
        throw new ShareException(getShareMedia() + " does not share images");
    }

    protected void shareText(TextShareParam param) throws ShareException {
        throw new ShareException(getShareMedia() + " does not share text");
    }

    protected void shareVideo(VideoShareParam param) throws ShareException {
        throw new ShareException(getShareMedia() + " does not share videos");
    }

    public void release() {
        listener = null;
    }
}
