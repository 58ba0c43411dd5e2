/*
 * Presenter for the game collection screen that runs sharing, region switching and download
 * toggling on its own background Looper thread. share loads and parses a game's share data on that
 * thread and, when the data is valid, records that in preferences. It then hands the data to
 * ShareHelper, which reports back through the Callback methods here. The view reference and the
 * work thread live until stopWorkThread is called.
 */
package com.galtenor.kxqp.gs.newappstore.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.newappstore.ui.GameCompilationFragment;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * 游戏合集Presenter层
 */
public class CompilationPresenter implements BasePresenter, ShareHelper.Callback {
    private GameCompilationFragment mView;
    private Context mContext;
    private Handler mWorkHandler;
    private Handler mUIHandler;
    protected ShareHelper mShare;

    /**
     * Each instance starts a new background HandlerThread. Its Looper stops only in
     * stopWorkThread, so that call is needed to end the thread.
     */
    public CompilationPresenter(GameCompilationFragment gameCompilationFragment, Context context) {
        mView = gameCompilationFragment;
        mContext = context;
        mUIHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("VipPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mWorkHandler = new Handler(handlerThread.getLooper());
    }


    @Override
    public void initData() {

    }

    /**
     * Once the Looper quits, later posts to mWorkHandler do not run, so share, selectRegion and
     * toggleDownload do nothing after this call.
     */
    public void stopWorkThread() {
        mView = null;
        mWorkHandler.getLooper().quit();
    }

    @Override
    public void onShareStart(SocializeMedia media) {

    }

    @Override
    public void onDismiss(SocializeMedia media) {

    }

    /**
     * Only states 200 and 202 show a toast; any other state is ignored.
     */
    @Override
    public void onShareComplete(SocializeMedia media, int state, Bundle data) {
        // 200: 分享成功, 202: 分享失败
        if (state == 200) {
            Toast.makeText(mContext, mContext.getString(R.string.share_sdk_share_success), Toast.LENGTH_SHORT).show();
        } else if (state == 202) {
            Toast.makeText(mContext, mContext.getString(R.string.share_sdk_share_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the work thread. Share data that is empty, or that parses to an empty bean, shows
     * the no-info toast instead of sharing. A valid bean also sets the boolean for packageName in
     * the "sp_share_info" preferences before sharing.
     */
    public void share(final String packageName, final Context context, final SocializeMedia target) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                String localShareData = GSUtil.getShare(packageName, context);
                ShareGameBean livePlaySdkResponse = null;
                if (!TextUtils.isEmpty(localShareData)) {
                    livePlaySdkResponse = JsonUtil.parserShareBean(localShareData);
                    if (livePlaySdkResponse != null && !livePlaySdkResponse.beanIsNull()) {
                        SharedPrefsHelper.getInstance(context, "sp_share_info").putBoolean(packageName, true);
                    }

                }
                if (livePlaySdkResponse != null && !livePlaySdkResponse.beanIsNull()) {
                    shareToTaraget(target, livePlaySdkResponse);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.share_sdk_share_no_info), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called from the work thread by share. mContext must be an Activity, or the cast throws
     * ClassCastException. Registering this as the callback is what lets onShareComplete show its
     * toasts.
     */
    public void shareToTaraget(final SocializeMedia target, ShareGameBean livePlaySdkResponse) {
        //设置分享内容和目标平台
        mShare = ShareHelper.instance((Activity) mContext);
        mShare.setCallBack(this);
        mShare.shareTo(target, livePlaySdkResponse);
    }

    /**
     * The region switch and store opening run off the caller's thread, tagged with the presenter's
     * name for GoogleAccountHelper.
     */
    public void selectRegion(final Context context, final String pkgName, final String reginId) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleAccountHelper.switchRegionAndOpenStore(context, reginId, pkgName, "GameCompilationPresenter");
            }
        });
    }

    public void toggleDownload(final GaltenorAppInfo appInfo) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null DownManager skips the toggle without telling the view.
                DownManager downManagerForImpl = DownManager.getInstance(mContext);
                if (downManagerForImpl != null) {
                    downManagerForImpl.changeDownloadStatus(appInfo);
                }
            }
        });
    }

}
