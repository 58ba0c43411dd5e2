package com.galtenor.kxqp.bitmap.ui.imp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

/**
 * The actions of a game list's rows (ranking list, a user's games): share a game, pause or resume
 * its download, open its store page in a chosen region. The work runs on the helper's own thread
 * until release(), as in CompilationPresenter.
 * Mode 0 is a page of its own, whose page fields go into the click reports; mode 1 is a list shown
 * inside another screen (the add-game page), whose rows keep the fields they were bound with.
 */
public class GameIconLoader implements ShareHelper.Callback {
    private static final String TAG = "GameIconLoader";

    private final Context context;
    private final Handler workHandler;
    private int mode;

    /** host is the page that shows the list, or null; the work only needs the context. */
    public GameIconLoader(Fragment host, Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Whether clicks are reported with this page's fields. */
    public boolean isReportEnabled() {
        return mode == 0;
    }

    public boolean isEnabled() {
        return isReportEnabled();
    }

    /** Shares the game's share info to the target; without share info a toast says so. */
    public void share(final String packageName, final Context ctx, final SocializeMedia target) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                String data = GSUtil.getShare(packageName, ctx);
                final ShareGameBean bean = TextUtils.isEmpty(data) ? null : JsonUtil.parserShareBean(data);
                if (bean != null && !bean.beanIsNull()) {
                    SharedPrefsHelper.getInstance(ctx, "sp_share_info").putBoolean(packageName, true);
                    ShareHelper share = ShareHelper.instance((Activity) context);
                    share.setCallBack(GameIconLoader.this);
                    share.shareTo(target, bean);
                } else {
                    Toast.makeText(context, context.getString(R.string.share_sdk_share_no_info), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Opens the game's store page after switching to the chosen region. */
    public void shareApp(final Context ctx, final String packageName, final String regionId) {
        switchRegion(ctx, packageName, regionId);
    }

    public void switchRegion(final Context ctx, final String packageName, final String regionId) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleAccountHelper.switchRegionAndOpenStore(ctx, regionId, packageName, TAG);
            }
        });
    }

    /** Pauses a running download or resumes a paused one. */
    public void toggleDownload(final GaltenorAppInfo appInfo) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                DownManager downManager = DownManager.getInstance(context);
                if (downManager != null) {
                    downManager.changeDownloadStatus(appInfo);
                }
            }
        });
    }

    public void onDownloadClick(GaltenorAppInfo appInfo) {
        toggleDownload(appInfo);
    }

    /** Ends the helper's thread; queued work is dropped. */
    public void release() {
        workHandler.getLooper().quit();
    }

    @Override
    public void onShareStart(SocializeMedia media) {
    }

    @Override
    public void onDismiss(SocializeMedia media) {
    }

    @Override
    public void onShareComplete(SocializeMedia media, int state, Bundle data) {
        // 200: 分享成功, 202: 分享失败
        if (state == 200) {
            Toast.makeText(context, context.getString(R.string.share_sdk_share_success), Toast.LENGTH_SHORT).show();
        } else if (state == 202) {
            Toast.makeText(context, context.getString(R.string.share_sdk_share_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
