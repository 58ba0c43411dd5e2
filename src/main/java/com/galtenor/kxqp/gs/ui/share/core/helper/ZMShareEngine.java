package com.galtenor.kxqp.gs.ui.share.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;
import com.galtenor.kxqp.gs.ui.share.core.error.ShareException;
import com.galtenor.kxqp.gs.ui.share.core.handler.BaseShareHandler;
import com.galtenor.kxqp.gs.ui.share.core.handler.wx.WxChatShareHandler;
import com.galtenor.kxqp.gs.ui.share.core.handler.wx.WxMomentShareHandler;
import com.galtenor.kxqp.gs.ui.share.core.inter.SocializeListeners;
import com.galtenor.kxqp.gs.ui.share.core.param.BaseShareParam;
import com.galtenor.kxqp.gs.ui.share.core.ui.DouYinAssistActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a share: picks the platform's handler, starts it off the main thread and reports the
 * outcome to the listener on the main thread. QQ, Qzone and Weibo sharing is not available.
 */
public class ZMShareEngine {
    private static final int REQUEST_CODE_ASSIST = 0x5a4d;
    private static final ZMShareEngine GLOBAL = new ZMShareEngine();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ZMShareConfiguration configuration;
    private BaseShareHandler pendingHandler;
    private SocializeListeners.ShareListener pendingListener;
    private SocializeMedia pendingMedia;

    public static ZMShareEngine global() {
        return GLOBAL;
    }

    public void config(ZMShareConfiguration configuration) {
        this.configuration = configuration;
    }

    public ZMShareConfiguration getConfiguration() {
        return configuration;
    }

    public void share(Activity activity, SocializeMedia media, BaseShareParam param,
                      SocializeListeners.ShareListener listener) {
        synchronized (this) {
            pendingListener = listener;
            pendingMedia = media;
            pendingHandler = null;
        }
        if (listener != null) {
            listener.onStart(media);
        }
        switch (media) {
            case WEIXIN:
                runHandler(new WxChatShareHandler(activity, configuration), param);
                break;
            case WEIXIN_MONMENT:
                runHandler(new WxMomentShareHandler(activity, configuration), param);
                break;
            case DOU_YIN:
                DouYinAssistActivity.start(activity, param, configuration, media, REQUEST_CODE_ASSIST);
                break;
            case MORESHARE:
                shareToSystem(activity, param);
                break;
            default:
                onError(new ShareException(media + " sharing is not available"));
                break;
        }
    }

    private void runHandler(BaseShareHandler handler, BaseShareParam param) {
        executor.execute(() -> {
            try {
                handler.share(param, pendingListener);
            } catch (ShareException e) {
                onError(e);
            }
        });
    }

    /**
     * The system share sheet, with the text and link.
     */
    private void shareToSystem(Context context, BaseShareParam param) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, param.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, param.getContent());
        Intent chooser = Intent.createChooser(send, param.getTitle());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        onSuccess(null);
    }

    /**
     * The handler whose platform will answer later, e.g. through WXEntryActivity.
     */
    public synchronized void setPendingHandler(BaseShareHandler handler) {
        pendingHandler = handler;
    }

    public void onSuccess(Bundle data) {
        deliver(listener -> listener.onSuccess(pendingMedia, data));
    }

    public void onError(Throwable error) {
        deliver(listener -> listener.onError(pendingMedia, error));
    }

    public void onCancel() {
        deliver(listener -> listener.onCancel(pendingMedia));
    }

    private interface Delivery {
        void to(SocializeListeners.ShareListener listener);
    }

    private void deliver(Delivery delivery) {
        final SocializeListeners.ShareListener listener;
        synchronized (this) {
            listener = pendingListener;
            pendingListener = null;
            if (pendingHandler != null) {
                pendingHandler.release();
                pendingHandler = null;
            }
        }
        if (listener != null) {
            mainHandler.post(() -> delivery.to(listener));
        }
    }
}
