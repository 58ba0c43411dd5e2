package com.galtenor.kxqp.bitmap.ui.imp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.download.DownloadHelper;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * Runs the row actions of a game list (RankingRecyclerAdapter) for its page: the game's share
 * text is fetched and shared, a picked region is switched to before the Play store opens, and a
 * download is paused or resumed. Network work runs on the helper's own background thread, which
 * release() ends when the page's view goes.
 */
public class GameIconLoader {
    private static final String TAG = "GameIconLoader";
    private Fragment fragment;
    private Context context;
    private int mode;
    private final Handler workHandler;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * fragment is the page the list belongs to; it may be null for a list that has no page of its
     * own.
     */
    public GameIconLoader(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    /**
     * The page sets 1 when the list is shown inside the add-game screen.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Click events are reported with the page's own description only when the list belongs to a
     * page.
     */
    public boolean isReportEnabled() {
        return fragment != null;
    }

    /**
     * Fetches the share text of packageName and shares it to target (the host must be an
     * Activity). A package with no share text shows a toast. The package is marked in
     * "sp_share_info" once its share text was found.
     */
    public void share(final String packageName, final Context ctx, final SocializeMedia target) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareGameBean bean = null;
                String data = GSUtil.fetchShareList(packageName, ctx);
                if (!TextUtils.isEmpty(data)) {
                    bean = JsonUtil.parseShareGameBean(data);
                }
                final ShareGameBean shareBean = bean;
                if (shareBean != null && !shareBean.beanIsNull()) {
                    SharedPrefsHelper.open(ctx, "sp_share_info").putBoolean2(packageName, true);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shareBean != null && !shareBean.beanIsNull() && ctx instanceof Activity) {
                            ShareHelper.instance((Activity) ctx).shareTo(target, shareBean);
                        } else {
                            Toast.makeText(ctx, ResourceUtil2.getString(ctx, "share_sdk_share_no_info"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Switches to the region the user picked (regionId) and opens the Play store page of pkgName.
     */
    public void shareApp(final Context ctx, final String pkgName, final String regionId) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleAccountHelper.switchRegionAndOpenStore(ctx, regionId, pkgName, TAG);
            }
        });
    }

    /**
     * Pauses a running download of the app, or resumes it.
     */
    public void toggleDownload(GaltenorAppInfo appInfo) {
        DownloadHelper.prepareDownload(context, appInfo);
    }

    /**
     * Ends the background thread; work posted afterwards is dropped.
     */
    public void release() {
        fragment = null;
        workHandler.getLooper().quitSafely();
    }
}
