/*
 * Runs the video feed's share, store-switch and download actions off the main thread through
 * workHandler. The fragment creates one presenter in createView and passes it to its adapter,
 * which is where these actions are triggered.
 */
package com.galtenor.kxqp.ui.detail.gamervideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class GamerVideoPresenter implements BasePresenter {

    private GamerVideoFragment fragment;
    private Context context;
    private Handler mainHandler;
    private Handler workHandler;
    protected ShareHelper shareHelper;
    private static HandlerThread sWorkThread;

    /**
     * synchronized ensures concurrent first calls create and start only one thread; getLooper
     * waits until the started thread has prepared its looper.
     */
    private static synchronized Looper workLooper() {
        if (sWorkThread == null) {
            sWorkThread = new HandlerThread("VipPresenter", Process.THREAD_PRIORITY_BACKGROUND);
            sWorkThread.start();
        }
        return sWorkThread.getLooper();
    }

    public GamerVideoPresenter(GamerVideoFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // All presenters share one background-priority thread; all three public tasks post to
        // it in order.
        this.workHandler = new Handler(workLooper());
    }

    @Override
    public void initData() {

    }

    public void shareGame(final String pkgName, final Context ctx, final SocializeMedia socializeMedia) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the work thread. A non-empty response that parses to a non-empty bean is
                // recorded under the package name in sp_share_info and then shared; anything else,
                // including an empty response, shows the no-info toast.
                String shareGame = GSUtil.fetchShareList(pkgName, ctx);
                ShareGameBean bean = null;
                if (!TextUtils.isEmpty(shareGame)) {
                    bean = JsonUtil.parseShareGameBean(shareGame);
                    if (bean != null && !bean.beanIsNull()) {
                        SharedPrefsHelper.open(ctx, "sp_share_info").putBoolean2(pkgName, true);
                    }
                }
                if (bean != null && !bean.beanIsNull()) {
                    share(socializeMedia, bean);
                } else {
                    Toast.makeText(context, ResourceUtil2.getString(context, "share_sdk_share_no_info"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void share(SocializeMedia socializeMedia, ShareGameBean shareGameBean) {
        // context must be an Activity, or this cast throws ClassCastException.
        shareHelper = ShareHelper.instance((Activity) context);
        shareHelper.shareTo(socializeMedia, shareGameBean);
    }

    public void dispatchAction(final Context ctx, final String pkg, final String action) {
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Queued on the work thread behind any earlier task.
                GoogleAccountHelper.switchRegionAndOpenStore(ctx, action, pkg, "GamerVideoPresenter");
            }
        });
    }

    public void downloadApp(final GaltenorAppInfo info) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                DownManager downManager = DownManager.getInstance(context);
                // If getInstance returns null, the request is dropped without notice.
                if (downManager != null) {
                    downManager.changeDownloadStatus(info);
                }
            }
        });
    }
}
