/*
 * Drives a download button for one app. setAppInfo2 binds it to an activity and a package, and
 * subscribes to the repository LiveData so every emitted value repaints progress and label through
 * appObserver. A click passes a 300 ms debounce, starts a background HandlerThread on first use,
 * calls the outer listener, then performClick chooses one of three paths: permission-gated status
 * handling, launching an imported game, or opening the detail page. handleStatus switches on the
 * download status to run an Rx request pipeline, post work to the background handler, broadcast a
 * launch intent, or show a toast or dialog. The activity's ON_DESTROY calls release, which
 * disposes the pipeline and stops the thread.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.download.NetworkPredicate;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailConsumer;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailFunction;
import com.galtenor.kxqp.gs.download.SecondAppDetailRequest;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.ObbPermissionFunction;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 下载按钮处理逻辑
 */
public class DownloadProgressButtonWithData extends DownloadProgressButton implements View.OnClickListener {
    private final String logTag = "DownProgressBtnWithData";
    /**
     * App shown by the button; appObserver either replaces it or updates it in place, and
     * handleStatus mutates it directly (cases 5 and 8 rewrite downloadStatus and needUpdate).
     */
    GaltenorAppInfo appInfo;
    FragmentActivity activity;
    /**
     * Holds the status-0 request pipeline so release can dispose it; each new status-0 click
     * overwrites the reference.
     */
    private Disposable subscription;
    private LiveData<GaltenorAppInfo> liveData;
    /**
     * Created on the first accepted click, so sendToDownloadDispatcher and the region dialog's
     * posting rely on onClick having run first; release sets it to null so the next click builds a
     * fresh thread.
     */
    private Handler workHandler;
    /**
     * Outer listener, invoked before the button's own click handling.
     */
    private View.OnClickListener clickListener;
    /**
     * Registered on the activity lifecycle in setAppInfo2 so the button tears itself down when the
     * activity is destroyed.
     */
    private final LifecycleEventObserver destroyObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                release();
            }
        }
    };

    /**
     * 上次点击时间，用于限制在某个时间段内只能进行一次点击操作，避免多次触发一次点击事件。
     */
    long lastClickTime = 0;

    public DownloadProgressButtonWithData(Context context) {
        this(context, null);
    }

    public DownloadProgressButtonWithData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置按钮对应的应用信息
     */
    public void setAppInfo2(FragmentActivity activity, GaltenorAppInfo appInfo, OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;

        // Detach from the previous package's LiveData first, so a reused button stops repainting
        // for the old app when it is bound to a new one.
        if (liveData != null) {
            liveData.removeObserver(appObserver);
        }

        this.appInfo = appInfo;
        // Observation is tied to the activity's lifecycle; with a null activity or app nothing is
        // observed and the button only shows the state painted below.
        if (null != activity && null != appInfo) {
            liveData = AppRepository.getInstance(DownloadProgressButtonWithData.this.activity).observeApp(appInfo.appPackageName);
            liveData.observe(activity, appObserver);
            activity.getLifecycle().addObserver(destroyObserver);

        }
        // The click listener is installed even when appInfo is null.
        setOnClickListener(this);
        // Paints at once from the passed object instead of waiting for the first LiveData
        // emission.
        if (appInfo != null) {
            AppButtonDisplayResult result = RankingItem.getStateNameResult(this.activity, appInfo);
            updateButtonState(appInfo.getDownloadProgress(), result.text, appInfo.getDownloadStatus());
        }
        Log.i(logTag, "DownProgressBtnWithData/setAppInfo(),appinfo=" + appInfo);
    }

    @Override
    protected void setProgressText(String curTxt, int progress) {
        // Writes the inherited progress field and the label together so both describe the same
        // state.
        this.progress = progress;
        setCurrentText(curTxt);
    }

    /**
     * 回调,外部数据(游戏)状态
     */
    private final Observer<GaltenorAppInfo> appObserver = new Observer<GaltenorAppInfo>() {
        @Override
        public void onChanged(GaltenorAppInfo newValue) {
            updateAppInfo(newValue);
        }

        // Same package: only status and progress are copied into the existing object, so fields
        // changed elsewhere (such as needUpdate set in handleStatus) survive; a different package
        // replaces the object outright.
        public void updateAppInfo(GaltenorAppInfo newValue) {
            if (newValue != null) {
                if (appInfo == null || !appInfo.getAppPackageName().equals(newValue.appPackageName)) {
                    appInfo = newValue;
                } else {
                    //仅更新下载状态和进度
                    appInfo.setDownloadStatus(newValue.getDownloadStatus());
                    appInfo.setDownloadProgress(newValue.getDownloadProgress());
                }
                AppButtonDisplayResult result = RankingItem.getStateNameResult(activity, appInfo);
                Log.d(logTag, "onChanged:name = "+appInfo.appName+",progress="+appInfo.getDownloadProgress()+",txt = "+result.text+",status = "+appInfo.getDownloadStatus());
                updateButtonState(appInfo.getDownloadProgress(), result.text, appInfo.getDownloadStatus());
            } else {
                //没有数据时重置为初始状态
                if (appInfo != null && appInfo.getDownloadStatus() != 0) {
                    appInfo.setDownloadStatus(0);
                    appInfo.setDownloadProgress(0);
                    AppButtonDisplayResult result = RankingItem.getStateNameResult(activity, appInfo);
                    updateButtonState(appInfo.getDownloadProgress(), result.text, appInfo.getDownloadStatus());
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks rejected by the interval check show a toast and do nothing else.
        if (checkClickInterval()) {
            // The thread is built only once per handler lifetime; priority 10 is the value of
            // Android's background thread priority.
            if (workHandler == null) {
                HandlerThread handlerThread = new HandlerThread("DownloadProgressButtonWithData", 10);
                handlerThread.start();
                workHandler = new Handler(handlerThread.getLooper());
            }
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            // true marks the click as coming from the user.
            performClick(true);
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.do_not_click_continuous));
        }
    }

    /**
     * 检查是否满足点击频率限制,间隔不低于300ms
     *
     * @return
     */
    private boolean checkClickInterval() {
        // Example: lastClickTime 1000, click at 1200 gives 200 < 300, so it is rejected without
        // updating lastClickTime; a click at 1300 gives 300 and passes.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= 300) {
            lastClickTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    private void performClick(boolean fromHand) {
        Log.d(logTag, "DownloadProgressButtonWithData/performClick,fromHand=" + fromHand + ",appInfo=" + appInfo);
        // hasThird is computed once here and captured by the permission callback below.
        AppButtonDisplayResult result = RankingItem.getStateNameResult(activity, appInfo);
        boolean hasThird = result.hasThird;
        // When buttonStatus is non-empty and isControl2 is false, handling waits for storage and
        // notification permissions; only onGranted continues, so nothing happens here on denial.
        if (DownButtonHandler.getInstance().isNotEmpty(appInfo.buttonStatus) && !VivoChannelHelper.isControl2(activity)) {
            PermissionHelper.requestStorageAndNotification(activity, hasThird, new PermissionCallback() {
                @Override
                public void onGranted() {
                    handleStatus(fromHand, hasThird);
                }
            });
        } else if (!VivoChannelHelper.isControl2(activity) && result.hasImported) {
            // gameType "7" shows the installing toast instead of launching; status 1 in
            // handleStatus applies the same check.
            if ("7".equals(appInfo.getGameType())) {
                Toast.makeText(activity, SwipeResourceUtil.getString(activity, "installing_now"), Toast.LENGTH_SHORT).show();
            } else {
                startTouristGame(activity, 1, appInfo);
            }
        } else {
            // Every other case falls back to the detail page.
            openDetail(appInfo);
        }
    }

    private void handleStatus(boolean fromHand, boolean hasThird) {
        switch (appInfo.getDownloadStatus()) {
            // flatMap runs ObbPermissionFunction on the main thread (subscribeOn), then the
            // network check and detail request run on io; when NetworkPredicate rejects, takeWhile
            // completes the stream without a request, and the consumer runs back on the main
            // thread.
            case 0:
                // 初始状态：经权限与网络检查后请求应用详情
                subscription = Observable.just(new SecondAppDetailRequest.Builder()
                                .setContext(activity)
                                .setSourceFrom("banner")
                                .setAppInfo(appInfo)
                                .setHasThirdLink(hasThird)
                                .build()
                        )
                        .flatMap(new ObbPermissionFunction(activity))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .takeWhile(new NetworkPredicate())
                        .map(new RequestSecondAppDetailFunction())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RequestSecondAppDetailConsumer(appInfo), new ErrorConsumer());
                break;
            // Statuses 2 and 4 are handed to DownManager on the background thread.
            case 2:
            case 4:
                sendToDownloadDispatcher(appInfo);
                break;
            // Launches, then removes this button's observer from the package LiveData.
            case 1:
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(activity, SwipeResourceUtil.getString(activity, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    startTouristGame(activity, 1, appInfo);
                }
                //需要Button自己取消监听
                AppRepository.getInstance(activity).observeApp(appInfo.appPackageName).removeObserver(appObserver);
                break;
            case 11:
                Toast.makeText(activity, SwipeResourceUtil.getString(activity, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(activity, SwipeResourceUtil.getString(activity, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
            // Status 19 only toasts when a rollback is pending for the package; otherwise the
            // click does nothing.
            case 19:
                if (RollBackManager.getInstance().isRollBackPending(appInfo.appPackageName)) {
                    ToastUtil.showToast(activity, activity.getString(R.string.cancel_updating));
                }
                break;
            // Example: needUpdate false and the checker reports no update leads to launch. If an
            // update is needed, the package is listed in the update data with online 3, and
            // gameType is not "1", the store page opens. Otherwise status becomes 0 with
            // needUpdate true and the recursive call lands in case 0, so recursion stops after one
            // step.
            case 5:
            case 8:
                if (!appInfo.needUpdate && !AppUpdateChecker.checkApkUpdate(activity, appInfo.getAppPackageName()).update) {
                    startTouristGame(activity, 1, appInfo);
                } else if (isOfflineInUpdates(appInfo) && !TextUtils.equals("1", appInfo.getGameType())) {
                    GooglePlayInterceptor.jumpToGooglePlaySimple(activity, appInfo, GSUtil.hasAppToKill(activity));
                } else {
                    // 重置为初始状态后重新处理
                    appInfo.downloadStatus = 0;
                    appInfo.needUpdate = true;
                    handleStatus(fromHand, hasThird);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the cached update data; the first entry with the same package decides, returning true
     * only when its online value is 3; no match returns false.
     */
    private boolean isOfflineInUpdates(GaltenorAppInfo data) {
        Context context = activity;
        ArrayList<GaltenorAppInfo> newUpdateData = RankingItem.pareseRankingItems(context, ResponseData.getUpdateData(context), true);
        for (GaltenorAppInfo appinfo : newUpdateData) {
            if (appinfo.appPackageName.equals(data.appPackageName)) {
                return appinfo.getOnline() == 3;
            }
        }
        return false;
    }

    /**
     * 打开应用详情页
     */
    public void openDetail(GaltenorAppInfo galtenorAppInfo) {
        // Uses the same "banner" source as the request pipeline in handleStatus.
        AppDetailActivity.start(activity, galtenorAppInfo.getAppPackageName(), "banner", true);
    }

    /**
     * 模拟游客模式启动或停止app
     */
    public void startTouristGame(Context context, int act, GaltenorAppInfo appInfo) {

        // Only for act 1 with a prepared environment and the gms flag: a type-4 prompt is shown
        // and the method returns without broadcasting.
        if (GSUtil.isPrepareEnvironmentResult(activity, false) && act == 1) {
            if (appInfo.gms) {
                Message message = new Message();
                message.what = 4;
                showPromptDialog(context, message);
                return;
            }
        }

        // The launch is requested by broadcast; the action is the package name plus
        // ".operate_tourist_game", with act, pkg and path as extras.
        Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
        intent.putExtra("act", act);
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("path", appInfo.getPath());
        context.sendBroadcast(intent);
    }

    /**
     * 通用弹窗
     */
    public void showPromptDialog(Context context, Message message) {
        // what selects both the dialog text and the positive-button behaviour.
        int type = message.what;

        RegionSelectDialog regionSelectDialog = new RegionSelectDialog(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"), "account_dialog");
        regionSelectDialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int which, Message message, int selectCityIndex) {
                // Only which 3 acts; message.obj must be a Bundle with "pkgName" and a "regins"
                // list of CityBean.
                if (which == 3) {
                    Bundle data = (Bundle) message.obj;
                    String pkgName = data.getString("pkgName");
                    ArrayList<Parcelable> cityBeans = data.getParcelableArrayList("regins");
                    // An out-of-range index or a missing list is ignored silently.
                    if (cityBeans != null && (selectCityIndex >= 0) && (selectCityIndex < cityBeans.size())) {
                        CityBean bean = (CityBean) cityBeans.get(selectCityIndex);
                        // When the flow tip is shown (true), nothing further runs.
                        if (FlowManager.getInstance().showFlowRunOutTipsBasic(activity, bean.getType())) {
                            //不再进行后面操作
                        } else {
                            // The region switch and store opening run on the background handler,
                            // which only exists once a click has created it.
                            workHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    GoogleAccountHelper.switchRegionAndOpenStore(context, bean.getId(), pkgName, "");
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onNegative(int which, Message message, int selectCityIndex) {
            }
        });
        // Defaults are the sure button and the legal title; types 3 to 6 override the message, and
        // any other type leaves it empty.
        if (!regionSelectDialog.isShowing()) {
            String message1ResId = "";
            String buttonTextResId = ResourceUtil2.getString(context, "dialog_sure");
            String title = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            //弹窗值
            if (type == 3) {
                message1ResId = ResourceUtil2.getString(context, "google_play_need");
                Bundle data = (Bundle) message.obj;
                ArrayList<CityBean> cityBeans = data.getParcelableArrayList("regins");
                title = ResourceUtil2.getString(context, "add_account_select_regin");
                regionSelectDialog.setCityList(cityBeans);
            } else if (type == 4) {
                message1ResId = ResourceUtil2.getString(context, "environment_toast");
                buttonTextResId = ResourceUtil2.getString(context, "i_know");
            } else if (type == 5) {
                // Type 5 expects message.obj to be a String, formatted into the template.
                message1ResId = StringUtils.format2(ResourceUtil2.getString(context, "game_min_sdk_support"), new String[]{(String) (message.obj)});
            } else if (type == 6) {
                message1ResId = ResourceUtil2.getString(context, "cpu_support_alert");
            }

            regionSelectDialog.show();
            // Type, result message, text and title are applied after show().
            regionSelectDialog.setType(type);
            regionSelectDialog.setResultMessage(message);
            regionSelectDialog.setMessage(message1ResId);
            regionSelectDialog.setSubText(title);

            regionSelectDialog.updateDownloadButtons(true, buttonTextResId, null);
            // The radio group is filled only for the region list of type 3.
            if (type == 3) {
                regionSelectDialog.populateRadioGroup();
            }

            //设置主题色
            if (ThemeColors.isNewTheme(context)) {
                regionSelectDialog.setPositiveTextColor(ThemeColors.mainColor);
            }
        }
    }

    /**
     * 下载状态变化
     */
    public void sendToDownloadDispatcher(GaltenorAppInfo appInfo) {
        // changeDownloadStatus runs off the main thread; a null DownManager skips it.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                DownManager downManager = DownManager.getInstance(activity);
                if (downManager != null) {
                    downManager.changeDownloadStatus(appInfo);
                }
            }
        });
    }

    public void release() {
        // Dispose the pipeline, drop queued runnables, quit the looper and clear the handler so a
        // later click recreates it; the activity reference is cleared last.
        if (subscription != null) {
            subscription.dispose();
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
        activity = null;
    }
}
