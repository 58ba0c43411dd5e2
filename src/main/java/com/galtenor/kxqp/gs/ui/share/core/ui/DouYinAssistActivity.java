/*
 * Runs a Douyin share from a helper activity and returns its outcome to the caller. start launches
 * it for a result, passing the share param, the configuration and the media name as extras.
 * resolveHandler supplies the Douyin handler. The result arrives as a broadcast on ACTION_RESULT,
 * through a receiver registered in onCreate and unregistered in onDestroy. The receiver maps the
 * status code to a success, failure or cancel finish.
 */
package com.galtenor.kxqp.gs.ui.share.core.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.config.ZMShareConfiguration;
import com.galtenor.kxqp.gs.ui.share.core.handler.douyin.DouYinShareHandler;
import com.galtenor.kxqp.gs.ui.share.core.param.BaseShareParam;
import com.galtenor.kxqp.gs.util.LogUtil2;

public class DouYinAssistActivity extends BaseAssistActivity<DouYinShareHandler> {
    private static final String TAG = "DouYinAssistActivity";

    public static final String ACTION_RESULT = "com.zm.share.douyin.result";
    public static final String BUNDLE_STATUS_CODE = "status_code";
    public static final String BUNDLE_STATUS_MSG = "status_msg";

    private boolean mIsFirstIntent;

    public static void start(Activity activity, BaseShareParam param, ZMShareConfiguration c, SocializeMedia media, int requestCode){
        Intent i = new Intent(activity, DouYinAssistActivity.class);
        i.putExtra("share_param", param);
        i.putExtra("share_config", c);
        // The media is passed by its enum name rather than the enum value.
        i.putExtra("share_type", media.name());
        activity.startActivityForResult(i, requestCode);
        // Zero animation ids suppress the activity's open transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //注册广播来接收抖音分享结果
            IntentFilter filter = new IntentFilter(ACTION_RESULT);
            registerReceiver(mResultReceiver, filter);
            LogUtil2.d(tag(), "broadcast has register");
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        // The flag is set only on a fresh creation. After recreation from saved state it stays
        // false, so the next resume is not skipped.
        if (savedInstanceState == null) {
            mIsFirstIntent = true;
        }
    }

    @Override
    protected DouYinShareHandler resolveHandler(SocializeMedia socializeMedia, ZMShareConfiguration config) {
        if (socializeMedia == SocializeMedia.DOU_YIN) {
            LogUtil2.d(tag(), "create douyin share handler");
            return new DouYinShareHandler(this, config);
        }
        // Any media other than DOU_YIN yields no handler.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil2.d(tag(), "mIsFirstIntent: " + mIsFirstIntent + "mHasGetResult: " + mHasGetResult);
        // The first resume after a fresh creation only clears the flag, so just later resumes get
        // past this point.
        if (mIsFirstIntent) {
            mIsFirstIntent = false;
            return;
        }
        if (mHasGetResult) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
        try {
            unregisterReceiver(mResultReceiver);
            LogUtil2.d(tag(),"broadcast has unregister");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data == null){
                return;
            }
            // A missing status code defaults to -1. That value, like any code other than 200, 201
            // or 202, matches no branch, so the broadcast is ignored and the activity stays open.
            int code = data.getIntExtra(BUNDLE_STATUS_CODE, -1);
            String msg = data.getStringExtra(BUNDLE_STATUS_MSG);
            if (code == 200){
                LogUtil2.d(tag(), "get result from broadcast: success");
                Bundle resultBundle = new Bundle();
                // On success the original share param is returned under "zm_share_params".
                resultBundle.putParcelable("zm_share_params", mShareParam);
                finishWithSuccessResult(resultBundle);
            }else if (code == 202){
                LogUtil2.d(tag(), "get result from broadcast: failed");
                finishWithFailResult(msg);
            }else if (code == 201){
                LogUtil2.d(tag(), "get result from broadcast: cancel");
                finishWithCancelResult();
            }
        }
    };

    @Override
    protected String tag() {
        return TAG;
    }
}
