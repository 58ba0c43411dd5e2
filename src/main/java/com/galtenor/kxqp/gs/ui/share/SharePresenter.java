/*
 * Backs ShareActivity: it reads the target package and name from the activity's intent, fetches
 * and parses share data on the io pool, and returns the result to the view. The chosen share is
 * launched through ShareHelper, and mEnterShare records that this happened. onDestroy drops the
 * context and view so late callbacks are skipped.
 */
package com.galtenor.kxqp.gs.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

public class SharePresenter implements ContractShare.SPresenter {
    private static final String TAG = "SharePresenter";
    private Context mContext;
    protected ShareHelper mShare;
    private boolean mEnterShare = false;
    private ContractShare.SView mView;
    private String mPackageName;
    private CharSequence mAppName;
    private Thread shareThread;
    private Context appContext = null;

    public SharePresenter(ShareActivity context) {
        mContext = context;
        appContext = context.getApplicationContext();
        mView = context;
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean checkNativeApp(String packageName) {
        return GSUtil.isPackageInstalled(mContext, packageName);
    }

    @Override
    public void initContent() {
        Intent intent = ((Activity)mContext).getIntent();
        mPackageName = intent.getStringExtra("packageName");
        mAppName = intent.getCharSequenceExtra("appName");
        String packageName = mContext.getPackageName();
        String appName;
        // Without an appName extra, this app's own package name is shown in its place.
        if (TextUtils.isEmpty(mAppName)) {
            appName = packageName;
        } else {
            appName = mAppName.toString();
        }
        mView.setContentName(appName, mPackageName);
    }

    @Override
    public void getShareInfo(final String packageName, final Context context, final SocializeMedia type) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Runs on an io thread, and the bean stays null when the fetch result is empty. A
                // usable bean also marks packageName true in the sp_share_info preferences.
                String fetchStr = GSUtil.fetchShareList(packageName, context);
                ShareGameBean bean = null;
                if (!TextUtils.isEmpty(fetchStr)) {
                    bean = JsonUtil.parseShareGameBean(fetchStr);
                    if (bean != null && !bean.beanIsNull()) {
                        SharedPrefsHelper.open(context, "sp_share_info")
                                .putBoolean2(packageName, true);
                    }
                }
                // mView is read when the task ends, so once onDestroy has cleared it the result is
                // dropped. Otherwise null and empty beans are passed on too, and the view treats
                // them as failure.
                if (mView != null) {
                    mView.responseShareInfo(bean, type);
                }
            }
        });
    }

    @Override
    public void shareToTaraget(SocializeMedia shareType, ShareGameBean shareBean) {
        mShare = ShareHelper.instance((Activity)mContext);
        mShare.shareTo(shareType, shareBean);
        // Set after shareTo returns, so the activity's next onResume closes the dialog.
        mEnterShare = true;
    }

    @Override
    public boolean getEnterShare() {
        return mEnterShare;
    }

    @Override
    public void setEnterShare(boolean mEnterShare) {
        this.mEnterShare = mEnterShare;
    }

    @Override
    public void onDestroy() {
        mContext = null;
        mView = null;
        if (shareThread != null){
            shareThread.interrupt();
            shareThread = null;
        }
    }
}
