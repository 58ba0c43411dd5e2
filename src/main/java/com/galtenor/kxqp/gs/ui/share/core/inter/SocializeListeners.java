package com.galtenor.kxqp.gs.ui.share.core.inter;

import android.os.Bundle;

import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;

/**
 * Listeners of a share. Status codes: 200 success, 201 cancelled, 202 failed.
 */
public final class SocializeListeners {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_CANCEL = 201;
    public static final int CODE_FAILED = 202;

    private SocializeListeners() {
    }

    public interface ShareListener {
        void onStart(SocializeMedia platform);

        void onSuccess(SocializeMedia platform, Bundle data);

        void onError(SocializeMedia platform, Throwable error);

        void onCancel(SocializeMedia platform);
    }

    /**
     * Turns the outcomes into one onComplete call with its status code.
     */
    public abstract static class ShareCallBackListener implements ShareListener {
        @Override
        public void onStart(SocializeMedia platform) {
        }

        @Override
        public void onSuccess(SocializeMedia platform, Bundle data) {
            onComplete(platform, CODE_SUCCESS, null, data);
        }

        @Override
        public void onError(SocializeMedia platform, Throwable error) {
            onComplete(platform, CODE_FAILED, error, null);
        }

        @Override
        public void onCancel(SocializeMedia platform) {
            onComplete(platform, CODE_CANCEL, null, null);
        }

        protected abstract void onComplete(SocializeMedia platform, int stCode, Throwable error, Bundle data);
    }
}
