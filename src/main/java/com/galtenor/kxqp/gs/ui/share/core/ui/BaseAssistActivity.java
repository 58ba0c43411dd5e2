package com.galtenor.kxqp.gs.ui.share.core.ui;

import android.app.Activity;
import android.os.Bundle;

import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;
import com.galtenor.kxqp.gs.ui.share.core.error.ShareException;
import com.galtenor.kxqp.gs.ui.share.core.handler.BaseShareHandler;
import com.galtenor.kxqp.gs.ui.share.core.helper.ZMShareEngine;
import com.galtenor.kxqp.gs.ui.share.core.param.BaseShareParam;
import com.galtenor.kxqp.gs.util.LogUtil2;

/**
 * Invisible helper screen for platforms whose SDK needs an activity of its own: it runs the share
 * with the handler the subclass resolves and ends with the outcome, which also goes to the share
 * engine's listener.
 */
public abstract class BaseAssistActivity<H extends BaseShareHandler> extends Activity {
    protected H mHandler;
    protected BaseShareParam mShareParam;
    protected ZMShareConfiguration mShareConfig;
    protected SocializeMedia mSocializeMedia;
    protected boolean mHasGetResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareParam = getIntent().getParcelableExtra("share_param");
        mShareConfig = getIntent().getParcelableExtra("share_config");
        String type = getIntent().getStringExtra("share_type");
        mSocializeMedia = type == null ? null : SocializeMedia.valueOf(type);
        mHandler = resolveHandler(mSocializeMedia, mShareConfig);
        if (mHandler == null || mShareParam == null) {
            finishWithFailResult("no share handler");
            return;
        }
        if (savedInstanceState == null) {
            try {
                mHandler.share(mShareParam, null);
            } catch (ShareException e) {
                LogUtil2.d(tag(), "share failed: " + e.getMessage());
                finishWithFailResult(e.getMessage());
            }
        }
    }

    protected abstract H resolveHandler(SocializeMedia socializeMedia, ZMShareConfiguration config);

    protected abstract String tag();

    protected void finishWithSuccessResult(Bundle data) {
        mHasGetResult = true;
        ZMShareEngine.global().onSuccess(data);
        setResult(RESULT_OK);
        finish();
    }

    protected void finishWithFailResult(String msg) {
        mHasGetResult = true;
        ZMShareEngine.global().onError(new ShareException(msg == null ? "share failed" : msg));
        setResult(RESULT_FIRST_USER);
        finish();
    }

    protected void finishWithCancelResult() {
        mHasGetResult = true;
        ZMShareEngine.global().onCancel();
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void release() {
        if (mHandler != null) {
            mHandler.release();
            mHandler = null;
        }
    }
}
