/*
 * Binds a list of cloud games, one layout per row, each showing an icon, a name and a play button.
 * Tapping a row reports a click and opens the app detail page. Tapping play reports a launch,
 * shows a loading dialog and runs a LaunchRequest through LaunchFunction, then dismisses the
 * dialog when the launch ends. A failed launch shows a dialog offering a download; that download
 * checks storage permission on a background thread and then either asks for the permission,
 * remembering the package in pendingPermissionPkg, or starts or continues the download. The
 * tracker bus, playable flag, disposable and second page descriptor are set by callers and passed
 * into the reports.
 */
package com.galtenor.kxqp.gs.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.i_2;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CloudGameInfo;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.appstore.helper.download.AppStoreLauncher;
import com.galtenor.kxqp.gs.base.BaseMultiRecyclerAdapter;
import com.galtenor.kxqp.gs.bean.LaunchRequest;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.launch.function.LaunchFunction;
import com.galtenor.kxqp.gs.callback3.ItemResolver;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.CommonDialog;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.List;

public class CloudGameAdapter extends BaseMultiRecyclerAdapter<CloudGameInfo> {

    private ViewTrackerRxBus trackerBus;
    protected boolean playableEnabled;
    protected io.reactivex.b.a_2 disposable;
    /**
     * Created lazily by the first showLoadingDialog call and reused afterwards, bound to the
     * context given on that first call.
     */
    private LoadingDialog loadingDialog;
    private Fragment fragment;
    /**
     * Package whose download is waiting on the storage permission request; null until such a
     * request is made.
     */
    private String pendingPermissionPkg = null;
    private PageDes secondPageDes;


    public CloudGameAdapter(Context context, Fragment fragment, List<CloudGameInfo> dataList) {
        super(context, dataList, new CloudGameLayoutProvider());
        this.fragment = fragment;
    }

    public void setTrackerBus(ViewTrackerRxBus bus) {
        trackerBus = bus;
    }

    public void setPlayableEnabled(boolean playableEnabled) {
        this.playableEnabled = playableEnabled;
    }

    public void setDisposable(io.reactivex.b.a_2 disposable) {
        this.disposable = disposable;
    }

    public void setSecondPageDes(PageDes secondPageDes) {
        this.secondPageDes = secondPageDes;
    }

    /**
     * Shows the dialog only for an Activity context that is not finishing, and only when it is not
     * already showing; any other context leaves it hidden, although the dialog is still created.
     */
    public void showLoadingDialog(String title, Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.showWithMessage(title);
            }
        }
    }

    /**
     * Dismisses only for an Activity that is not finishing, and only when the dialog exists and is
     * showing; otherwise it does nothing.
     */
    public void dismissLoadingDialog(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }


    @Override
    protected void bindItem(ViewHolder holder, final int position) {
        getItemViewType(position);
        final CloudGameInfo gameInfo = getItem(position);
        // Reports an exposure on every bind, passing the row position and both page descriptors
        // together with the tracker bus and disposable.
        BiUploadHelper.getInstance().trackExposure(holder.itemView, true, playableEnabled, trackerBus, disposable,
                gameInfo, BiUploadHelper.getPageDes(context), secondPageDes, position);
        ImageView imageView = (ImageView) holder.findView(R.id.iv_icon);
        TextView textView = (TextView) holder.findView(R.id.tv_name);
        textView.setText(gameInfo.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                GaltenorAppInfo appInfo = new GaltenorAppInfo();
                appInfo.setAppPackageName(gameInfo.pkg);
                appInfo.appUpdateTime = gameInfo.updateTime;
                int verCode = 0;
                // versoinCode is parsed as an int, and any failure, such as null or "12a", leaves
                // the version code at 0.
                try {
                    verCode = Integer.parseInt(gameInfo.versoinCode);
                } catch (Exception e) {
                }
                appInfo.setVersionCode(verCode);
                appInfo.playable = 1;
                // Placement is one-based, so the row at position 0 reports "1".
                appInfo.fromPageAreaPlacement = String.valueOf(position + 1);
                BiUploadHelper.getInstance().reportClick(appInfo, secondPageDes);
                AppDetailActivity.start(context, gameInfo.pkg, "homeCloudGame", 5, 1);
            }
        });

        // Loads gameInfo.icon into iv_icon through the application context, with a
        // RoundedCornerTransform of 12 among the transforms and default_icon_v1 passed to two of
        // the builder calls.
        i_2.b(context.getApplicationContext())
                .a(gameInfo.icon)
                .a(new com.bumptech.glide.d.d.a.d[]{new com.bumptech.glide.d.d.a.e(context),
                        new RoundedCornerTransform(context, 12)})
                .e(R.drawable.default_icon_v1)
                .b(R.drawable.default_icon_v1)
                .a(1000)
                .a(imageView);
        TextView tvPlayable = (TextView) holder.findView(R.id.tv_play);
        tvPlayable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Built like the row click's app info but without a placement, then used for the
                // launch report and for both result reports below.
                final GaltenorAppInfo appInfo = new GaltenorAppInfo();
                appInfo.setAppPackageName(gameInfo.pkg);
                appInfo.appUpdateTime = gameInfo.updateTime;
                int verCode = 0;
                try {
                    verCode = Integer.parseInt(gameInfo.versoinCode);
                } catch (Exception e) {
                }
                appInfo.setVersionCode(verCode);
                appInfo.playable = 1;
                BiUploadHelper.getInstance().reportLaunch(context, pageInfo.firstPage, 1, appInfo);
                LogUtil.d(tag, "bindView tvPlayable setOnClickListener" +
                        " gameInfo:" + gameInfo + " position:" + position
                        + ",mSecondPageDes = " + secondPageDes);
                // The dialog goes up before the launch starts, and each of the three handlers
                // below dismisses it, so it closes whether the launch emits, fails or completes.
                showLoadingDialog(context.getResources().getString(R.string.loading2), context);
                // Wraps a LaunchRequest for this context and game, passes it through
                // LaunchFunction and subscribes handlers for an emitted request, an error and
                // completion, as their log messages name them. The handlers log the thread they
                // run on and post their dialog work through runOnMainThread, because dialogs must
                // be touched on the UI thread.
                io.reactivex.i.b(
                        new LaunchRequest.
                                Builder().
                                setContext(context)
                                .setGameInfo(gameInfo)
                                .build()).
                        a(io.reactivex.g.a_2.b()).
                        a(new LaunchFunction()).
                        a(new io.reactivex.d.d<LaunchRequest>() {
                                      @Override
                                      public void accept(LaunchRequest gameInfo) throws Exception {
                                          // The parameter named gameInfo here is the
                                          // LaunchRequest, and it hides the outer CloudGameInfo
                                          // only inside this handler.
                                          LogUtil.i(tag, "bindView/onNext() called with: thread = 【"
                                                  + Thread.currentThread() + "】, gameInfo = 【" + gameInfo + "】");
                                          TaskExecutor.runOnMainThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  dismissLoadingDialog(context);
                                              }
                                          });

                                      }
                                  }
                                , new io.reactivex.d.d<Throwable>() {
                                    @Override
                                    public void accept(Throwable t) throws Exception {
                                        LogUtil.i(tag, "bindView/onError() called with: " +
                                                "thread = 【" + Thread.currentThread() + "】," +
                                                " t = 【" + t + "】");
                                        // The error and completion handlers report the same result
                                        // code and differ only in the message text.
                                        BiUploadHelper.getInstance().reportLaunchResult
                                                (context, pageInfo.firstPage, 3,
                                                        "启动失败", appInfo);
                                        TaskExecutor.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoadingDialog(context);
                                                // gameInfo here is the outer CloudGameInfo, because
                                                // this handler's parameter is t, so the dialog
                                                // offers to download that game.
                                                showExceedDialog(gameInfo);
                                            }
                                        });

                                    }
                                }, new io.reactivex.d.a_2() {
                                    @Override
                                    public void a() {
                                        LogUtil.i(tag, "bindView/onComplete() called with: " +
                                                "thread = 【" + Thread.currentThread() + "】");
                                        BiUploadHelper.getInstance().reportLaunchResult
                                                (context, pageInfo.firstPage, 3,
                                                        "启动成功", appInfo);
                                        TaskExecutor.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoadingDialog(context);
                                            }
                                        });
                                    }
                                });

            }
        });
    }

    /**
     * Casts context to FragmentActivity to show the dialog, so the adapter must have been built
     * with a FragmentActivity context. The positive button dismisses the dialog and runs
     * downloadGame for the game's package; the negative button only dismisses it.
     */
    private void showExceedDialog(final CloudGameInfo gameInfo) {
        new CommonDialog()
                .setMessage(context.getResources().getString(R.string.playing_users_exceed_max))
                .setPositiveText(context.getResources().getString(R.string.download))
                .setNegativeText(context.getResources().getString(R.string.cancel))
                .setCallback(new CommonDialog.DialogCallback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        dialog.dismiss();
                        downloadGame(gameInfo.pkg);
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show(((FragmentActivity) context).getSupportFragmentManager(), "CommonDialog");
    }

    /**
     * 下载游戏
     */
    private void downloadGame(final String pkg) {
        // Runs the permission check and the repository lookup off the main thread, and posts the
        // UI steps back with runOnMainThread.
        TaskExecutor.runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (!PermissionUtil.hasStoragePermission(context)) {
                    TaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Handed to showStoragePermissionDialog. When run with a
                            // FragmentActivity context, it records pkg and asks the fragment for
                            // WRITE_EXTERNAL_STORAGE with request code 120, and it skips the
                            // request if the fragment is null.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (context != null && context instanceof FragmentActivity) {
                                        pendingPermissionPkg = pkg;
                                        if (fragment != null) {
                                            fragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                    120);
                                        }
                                    }

                                }
                            };
                            PermissionUtil.showStoragePermissionDialog(context, runnable);
                        }
                    });
                } else {
                    // A package already known to AppRepository is handled by its download status:
                    // 0 starts a download, 4 hands the app to
                    // RankingListFragment.operateTouristGame, and any other status does nothing.
                    GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                    LogUtil.d(tag, "downloadGame entry appInfo = " + appInfo);
                    if (appInfo != null) {
                        int downStatus = appInfo.getDownloadStatus();
                        switch (downStatus) {
                            case 0: {
                                AppStoreLauncher.startDownload(context, appInfo, "mainPage", 5);
                            }
                            break;
                            case 4: {
                                RankingListFragment.operateTouristGame(context, 3,
                                        appInfo);
                            }
                            break;
                        }
                    } else {
                        //执行下载
                        RankingDetailInfo response = GSUtil.fetchAppDetail(context, pkg);
                        LogUtil.d(tag, "downloadGame response data = " + response);
                        // An unknown package is fetched through GSUtil.fetchAppDetail, cached in
                        // AppRepository and then downloaded; a null response is only logged.
                        if (response != null) {
                            AppRepository.cacheApp(response.getAppInfo());
                            GaltenorAppInfo downloadAppInfo = response.getAppInfo();
                            AppStoreLauncher.startDownload(context, downloadAppInfo,
                                    "mainPage", 5);
                        } else {
                            Log.d(tag, "downloadGame response null");
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the package recorded when storage permission was requested, or null if no request
     * has been made; the value is not cleared here.
     */
    public String getPendingPermissionPkg() {
        return pendingPermissionPkg;
    }

    /**
     * Every item maps to item_cloud_game, so the adapter has a single view type whatever the data
     * or position.
     */
    public static class CloudGameLayoutProvider implements ItemResolver<CloudGameInfo> {
        @Override
        public int getViewType(int viewType) {
            return R.layout.item_cloud_game;
        }

        @Override
        public int getViewTypeFor(CloudGameInfo data, int position) {
            return R.layout.item_cloud_game;
        }
    }

    @Override
    protected int getLoadMoreLayoutId() {
        return R.layout.item_store_load_more;
    }
}
