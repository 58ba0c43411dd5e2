/*
 * Handles one link in an interceptor chain by reading the app info's virtual_DisPlay_Icon_Type.
 * For each type it recognises, it starts a dedicated action and returns true, which stops the
 * chain; for any other type it lets the next interceptor run. The actions include an import task,
 * a download or detail page, a login screen, dialogs, web pages and event-bus posts. Downloads go
 * through startDownload, which builds a request and runs an Rx pipeline: the permission step runs
 * on the main thread, the detail request on an io thread, and the consumer back on the main
 * thread. The loading dialog, pageDes and downloadHelper are shared state; the two setters must
 * run before any click that reads those fields.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.DeleteAppInfo;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.CommunityHelper;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.download.DialogVisibleCallback;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailConsumer;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailFunction;
import com.galtenor.kxqp.gs.download.RequestSingleAppDetailConsumer;
import com.galtenor.kxqp.gs.download.RequestSingleAppDetailFunction;
import com.galtenor.kxqp.gs.download.SecondAppDetailRequest;
import com.galtenor.kxqp.gs.download.SingleAppDetailRequest;
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.FlagHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.ObbPermissionFunction;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.LoginGAGetVipActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.im.VoiceRoomHelper2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.view.GoogleStateDialog;
import com.galtenor.kxqp.util.PopupHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * result为false的情况：AppInfo.virtual_DisPlay_Icon_Type不是预期的
 * <p>
 * 总结：结果为无需拦截
 */
public class VirtualDisplayInterceptor implements Interceptor2<Interceptor2.Request2> {

    /**
     * Created lazily on the first showProgressDialog call and then reused, so it stays bound to
     * the Context passed the first time, even when later calls pass another one.
     */
    private LoadingDialog progressDialog;

    /**
     * Types 6 and 11 read this object's fields directly, and types 14 and 16 pass it on, so it
     * must be set before those clicks are handled.
     */
    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    private PageDes pageDes;

    /**
     * Passed to every request that startDownload builds, so the request pipeline can show and hide
     * the shared loading dialog through this interceptor.
     */
    private DialogVisibleCallback downloadListener = new DialogVisibleCallback() {
        @Override
        public void showDialog(String string, Context context) {
            showProgressDialog(string, context);
        }

        @Override
        public void dismissDialog(Context context) {
            dismissProgressDialog(context);
        }
    };

    /**
     * The message is shown only when the context is an Activity that is not finishing and the
     * dialog is not already visible. A call made while the dialog is showing keeps the old
     * message. A non-Activity context still creates the dialog but shows nothing.
     */
    public void showProgressDialog(String content, Context ct) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(ct);
        }
        if (ct instanceof Activity) {
            Activity activity = (Activity) ct;
            if (!progressDialog.isShowing() && !activity.isFinishing()) {
                progressDialog.showWithMessage(content);
            }
        }
    }

    /**
     * Nothing happens when the context is not an Activity, when no dialog was ever created, or
     * when the activity is finishing. Any exception thrown by dismiss is caught here and never
     * reaches the caller.
     */
    public void dismissProgressDialog(Context ct) {
        if (ct instanceof Activity) {
            Activity activity = (Activity) ct;

            try {
                if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns true, ending the chain, when handleVirtualIconClick2 claims the click; otherwise it
     * hands the same request to the next interceptor. Every subscription created while handling
     * the click is added to the request's view model, so it can be disposed together with it.
     */
    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 request = chain.request();
        if (handleVirtualIconClick2(request.getAppInfo(), request.getActivity(),
                new DisposableCallback() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        request.getViewModel().addDisposable(disposable);
                    }
                }, request.getPriority(), request)) {
            return true;
        }
        return chain.proceed(request);
    }

    /**
     * Each matched branch starts its action and returns true at once, though most actions run
     * later on the main or io thread, so true means the click was claimed, not that the action
     * finished. Only ImportTask uses curPriority. For example, type 7 queues an import and returns
     * true, while type 9 matches no branch and returns false.
     */
    public boolean handleVirtualIconClick2(GaltenorAppInfo appInfo,
            Context context, DisposableCallback callback, int curPriority, Request2 request) {
        LogUtil2.i("VirtualDisplayInterceptor", "VirtualDisplayInterceptor/handleVirtualIconClick() called with: thread = 【" + Thread.currentThread() + "】, appInfo = 【" + appInfo + "】, context = 【" + context + "");
        // Types 1 and 7 share the import path, and ImportTask.execute moves that work off the
        // calling thread.
        if (appInfo.virtual_DisPlay_Icon_Type == 1 || appInfo.virtual_DisPlay_Icon_Type == 7) {
            //-- 导入白名单
            new ImportTask(appInfo, context, curPriority).execute();
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 2) {
            //-- 启动页推荐游戏
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    // A download starts in place only when the button status is not empty and
                    // VivoChannelHelper.isControl2 returns false; otherwise the detail page opens
                    // with an empty source.
                    if (DownButtonHandler.getInstance().isNotEmpty(appInfo.buttonStatus) &&
                            !VivoChannelHelper.isControl2(context)) {
                        // These fields are overwritten before startDownload reads them. Because
                        // fromPage is "", the PageDes built there leaves firstPage unset and
                        // copies only fromPageArea into secondArea.
                        appInfo.entrance_from = 1;
                        appInfo.fromPage = "";
                        appInfo.fromPageArea = "启动页_启动栏_游戏推荐";

                        startDownload(context, appInfo, "fromStartUpRecommend", callback);
                    } else {
                        AppDetailActivity.start(context, appInfo.appPackageName, "");
                    }
                }
            });
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 4) {
            //-- 启动页Google引导登录
            //标记启动栏埋点
            if (appInfo.googleLoginActionState == 1) {
                StatisticsManager2.getInstance().reportShortcutEvent(context, 9);
            } else if (appInfo.googleLoginActionState == 2) {
                StatisticsManager2.getInstance().reportShortcutEvent(context, 10);
            }
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    LoginGAGetVipActivity.start(context);
                }
            });
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 5) {
            //-- Google安装引导
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    // FlagHelper.isEnabled chooses between downloading in place and opening the
                    // detail page with source "other". startDownload sees type 5 and takes its
                    // single-request branch.
                    if (FlagHelper.isEnabled()) {
                        startDownload(context, appInfo, "other", callback);
                    } else {
                        AppDetailActivity.start(context, appInfo.getAppPackageName(), "other");
                    }
                }
            });
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 6) {
            //-- 启动页H5活动页跳转
            PopupHelper.PopupInfo popupInfo = new PopupHelper.PopupInfo();
            popupInfo.currentPage = "";
            popupInfo.dialogName = "启动栏私域弹窗";
            switch (appInfo.jumpType) {
                case 0:
                    StatisticsManager2.getInstance().reportOperation(context, 163000, 1, "点击启动栏推广(跳转微信公众号)");
                    // The values are copied from appInfo on the calling thread before the dialog
                    // task runs, so later reassignment of appInfo's fields does not change what
                    // the popup shows.
                    WXconfig wxConfig = new WXconfig();
                    wxConfig.appid = appInfo.miniProgramId;
                    wxConfig.deeplink = appInfo.deeplink;
                    wxConfig.qrcode = appInfo.qrcode;
                    wxConfig.title = appInfo.qrCodeTitle;
                    wxConfig.desc = appInfo.qrCodeDesc;

                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cast to FragmentActivity and the dialog call sit inside the try,
                            // so a failure is printed instead of escaping the main-thread task.
                            // Only the confirm button is wired: it dismisses the dialog, then
                            // shows the popup.
                            try {
                                DialogUtil.showConfirmDialog((FragmentActivity) context,
                                        context.getResources().getString(R.string.jump_wx_connect_benefit),
                                        context.getResources().getString(R.string.show_next_time),
                                        context.getResources().getString(R.string.get_immediately), new ContainerDialog.OnButtonClickListener() {
                                            @Override
                                            public void onClick(DialogFragment command) {
                                                command.dismiss();
                                                PopupHelper.showWxPopup(context, wxConfig, popupInfo, false, "");
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // This report is sent at once on the calling thread, before the user answers
                    // the dialog, and it reads pageDes. The banner order is the area position
                    // turned into text, so 3 becomes "3".
                    BiEventContent biEventContent = new BiEventContent();
                    biEventContent.content_type = "";
                    biEventContent.current_page = pageDes.firstPage;
                    biEventContent.expose_banner_area = pageDes.secondArea;
                    biEventContent.expose_banner_order = "" + appInfo.fromPageAreaPosition;
                    biEventContent.mini_program_page = "小程序加企微二维码页面";
                    BiUploadHelper.getInstance().reportContent(biEventContent);
                    break;
                case 1:
                    StatisticsManager2.getInstance().reportOperation(context, 163000, 6, "点击按钮跳转h5页面，页面中点击推广按钮后发送微信一次性订阅消息");
                    CommonWebViewActivity.startActivity(context, appInfo.deeplink);
                    break;
                default:
                    break;
            }
            // The flag defaults to true, so the first click with no stored value posts the removal
            // event. The flag is then written false on every type-6 click, so later clicks skip
            // the post.
            if (SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_activity_icon_red_dot", true)) {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        RxBus.getInstance().post("REMOVE_RED_DOT");
                    }
                });
            }
            //不管如何，点击入口后关闭
            SharedPrefsHelper.open(context, "sp_config").putBoolean2("sp_key_activity_icon_red_dot", false);
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 10) {
            // Unlike the branches that move to the main thread, type 10 casts the context and
            // shows the dialog on the calling thread, then reports the dialog show right away.
            FragmentActivity activity = (FragmentActivity) context;
            GoogleStateDialog dialog = new GoogleStateDialog();
            dialog.show(activity.getSupportFragmentManager(), "GOOGLE_STATE_DIALOG");

            BiEventDialogShow eventDialogShow = new BiEventDialogShow();
            eventDialogShow.dialog_name = "谷歌框架说明弹窗";
            eventDialogShow.current_page = "";
            eventDialogShow.dialog_type = "";
            BiUploadHelper.getInstance().reportDialogShow(eventDialogShow);
            return true;
        } else if (appInfo.shadowGameTye == 8 && appInfo.virtual_DisPlay_Icon_Type == 3) {
            return false;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 11) {
            //购买谷歌帐号启动栏活动
            BuyGameAccountActivity.startPage(context);

            // The purchase page starts on the calling thread; this content report then reads
            // pageDes.secondArea, and a click report follows.
            BiEventContent biEventContent = new BiEventContent();
            biEventContent.content_type = "";
            biEventContent.expose_banner_area = pageDes.secondArea;
            biEventContent.activity_name = "";
            BiUploadHelper.getInstance().reportContent(biEventContent);

            BiEventClick biEventClick = new BiEventClick();
            biEventClick.button_name = "启动页_启动栏_购买谷歌账号活动图标";
            biEventClick.button_function = "进入帐号购买页面";
            biEventClick.current_page = "";
            biEventClick.expose_banner_area = "";
            BiUploadHelper.getInstance().reportClick(biEventClick);
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 12) {
            //新手教学
            Intent intent = new Intent(context, CommonWebViewActivity.class);
            // 参数1: src， 其值为5： 新手引导
            intent.putExtra("src", 5);
            // The intent carries only the src and title extras and is started directly with the
            // given context, on the calling thread.
            intent.putExtra("title", ResourceUtil2.getString(context, "new_hand_guide"));
            context.startActivity(intent);

            BiEventClick biEventClick = new BiEventClick();
            biEventClick.button_name = "启动页_启动栏_购买谷歌账号活动图标";
            biEventClick.button_function = "进入帐号购买页面";
            biEventClick.current_page = "";
            biEventClick.expose_banner_area = "";
            BiUploadHelper.getInstance().reportClick(biEventClick);
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 13) {
            //法律弹窗
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    showLegalAlertDialog(context, appInfo);
                }
            });
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 14) {
            // 社区
            CommunityHelper.openCommunity(context, pageDes);
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 16) {
            // 联机工具
            VoiceRoomHelper2.openTeamPage(context, pageDes);
            return true;
        } else if (appInfo.virtual_DisPlay_Icon_Type == 19) {
            // 进入游戏商城
            RxBus.getInstance().post("action_show_game_store_v2");
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the context is null or the package name is empty. On the positive button
     * it opens the detail page and removes the app from the repository. When the download status
     * is 8 or gameType is "5", it also records a DeleteAppInfo with code 13, but only if none
     * exists yet for the package, so repeated confirmations do not add a second one.
     */
    public static void showLegalAlertDialog(Context context, GaltenorAppInfo appInfo) {
        if ((context != null) && (!TextUtils.isEmpty(appInfo.getAppPackageName()))) {
            int theme_dialog_no_title = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");

            RegionSelectDialog dialog = new RegionSelectDialog(context, theme_dialog_no_title, "legal_alert_dialog");

            // onNegative is empty, and the negative button is hidden below; touching outside the
            // dialog also closes it.
            dialog.setCallback(new BaseDialog.DialogCallback() {
                @Override
                public void onPositive(int dialogIndex, Message dispatchMessage, int index) {
                    AppDetailActivity.start(context, appInfo.appPackageName, "");
                    AppRepository.getInstance(context).removeApp(appInfo.appPackageName);
                    if (appInfo.getDownloadStatus() == 8 || TextUtils.equals(appInfo.gameType, String.valueOf(5))) {
                        if (AppRepository.getInstance(context).getDeletedApp(appInfo.appPackageName) == null) {
                            DeleteAppInfo deleteAppInfo = new DeleteAppInfo(appInfo, 13);
                            AppRepository.getInstance(context).addDeletedApp(deleteAppInfo);
                        }
                    }
                }

                @Override
                public void onNegative(int dialogIndex, Message dispatchMessage, int index) {

                }
            });
            dialog.setCanceledOnTouchOutside(true);

            if (!dialog.isShowing()) {
                // The result message puts the package under "gameLib" with what set to 22, the
                // same value passed to setType next.
                Bundle data = new Bundle();
                data.putString("gameLib", appInfo.getAppPackageName());
                Message msg = new Message();
                msg.what = 22;
                msg.obj = data;
                dialog.setResultMessage(msg);

                dialog.setType(22);

                String positiveText = ResourceUtil2.getString(context, "download_immediately");

                String title = ResourceUtil2.getString(context, "legal_alert_dialog_title");
                String message = context.getString(R.string.legal_alert_dialog_ex_fgo_install_to_native_v3);

                // Title, content and buttons are set after show(). The content string is parsed as
                // HTML, and the positive button uses the "download_immediately" text with an empty
                // negative label.
                dialog.setShowNegative(false);
                dialog.show();
                dialog.setTitleText(title);
                dialog.setContentText(Html.fromHtml(message));
                dialog.setButtons(true, positiveText, "");

                BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                biEventDialogShow.current_page = "";
                biEventDialogShow.dialog_type = "";
                biEventDialogShow.dialog_name = "无游戏数据弹窗";
                biEventDialogShow.game_packagename = appInfo.appPackageName;
                BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
            }
        }
    }

    /**
     * Type 5 uses a single-app detail request; every other type uses a second-level request with a
     * PageDes built from fromPage and fromPageArea. Both pipelines run the permission function on
     * the main thread, the detail request on an io thread and the consumer back on the main
     * thread, and send errors to ErrorConsumer. With a null callback the returned Disposable is
     * not tracked anywhere.
     */
    public void startDownload(Context ct, GaltenorAppInfo info,
            String name, DisposableCallback callback) {
        if (info.virtual_DisPlay_Icon_Type == 5) {
            // The request works on a Parcelable copy whose icon type is reset to 0, so the request
            // sees type 0 while the caller's appInfo keeps type 5.
            GaltenorAppInfo copy = (GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) info);
            copy.virtual_DisPlay_Icon_Type = 0;
            Disposable subscribe = Observable.just(
                            new SingleAppDetailRequest.Builder()
                                    .setContext(ct)
                                    .setAppInfo(copy)
                                    .setSourceFrom(name)
                                    .setThirdLinkListener(downloadHelper)
                                    .setOrder(resolveInstallMode(copy))
                                    .setDialogCallback(downloadListener).build())
                    .flatMap(new ObbPermissionFunction((FragmentActivity) ct))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .map(new RequestSingleAppDetailFunction())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSingleAppDetailConsumer(),
                            new ErrorConsumer());
            if (callback != null) {
                callback.onSubscribe(subscribe);
            }
        } else {
            // A field keeps its PageDes default when its source string is empty; for type-2 clicks
            // only secondArea is filled.
            PageDes pageDes = new PageDes();
            if (!TextUtils.isEmpty(info.fromPage)) {
                pageDes.firstPage = info.fromPage;
            }
            if (!TextUtils.isEmpty(info.fromPageArea)) {
                pageDes.secondArea = info.fromPageArea;
            }
            // The request gets a copy of info, but the third-link flag and the install mode are
            // computed from the original object.
            Disposable subscribe = Observable.just(
                            new SecondAppDetailRequest.Builder()
                                    .setContext(ct)
                                    .setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) info))
                                    .setSourceFrom(name)
                                    .setHasThirdLink(DownButtonHandler.getInstance().isThirdLink(info.buttonStatus))
                                    .setThirdLinkListener(downloadHelper)
                                    .setOrder(resolveInstallMode(info))
                                    .setDialogCallback(downloadListener)
                                    .setPageDes(pageDes).build())
                    .flatMap(new ObbPermissionFunction((FragmentActivity) ct))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .map(new RequestSecondAppDetailFunction())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestSecondAppDetailConsumer(),
                            new ErrorConsumer());
            if (callback != null) {
                callback.onSubscribe(subscribe);
            }
        }
    }

    /**
     * market_strategy为1时返回2，否则返回0
     */
    private int resolveInstallMode(GaltenorAppInfo info) {
        return (info.market_strategy == 1) ? 2 : 0;
    }

    /**
     * Becomes the third-link listener of every request that startDownload builds; if this is never
     * called, those requests get null.
     */
    public void setDownloadHelper(ValueCallback2 valueCallback) {
        downloadHelper = valueCallback;
    }

    private ValueCallback2 downloadHelper;

    /**
     * Carries one app into the import flow off the main thread. position holds the priority passed
     * in by handleVirtualIconClick2 and ends up as fromPageAreaPosition in the upload info.
     */
    private class ImportTask implements Runnable {
        private GaltenorAppInfo appInfo;
        private Context context;
        private int position = -1;

        public ImportTask(GaltenorAppInfo appInfo, Context context, int position) {
            this.appInfo = appInfo;
            this.context = context;
            this.position = position;
        }

        public void execute() {
            // Schedules run on the io pool; calling run directly would do the repository and
            // service work on the caller's thread.
            ThreadPool.io(this);
        }

        @Override
        public void run() {
            LogUtil2.d("VirtualDisplayInterceptor", String.format("ImportTask/run:thread(%s)", Thread.currentThread().getName()));
            // pkgs only ever holds this one package name, used both as the import list and as the
            // statistics extra.
            StringBuilder pkgs = new StringBuilder();
            pkgs.append(appInfo.getAppPackageName());
            AppRepository repository = AppRepository.getInstance(context);
            // The import status and the local package record are updated before the service intent
            // is sent, with the fixed values 8, 0 and 9 passed through unchanged.
            repository.updateImportWhiteGameStatus(appInfo.getAppPackageName(), 8);
            VersionManager.getInstance().addLocalPkg(appInfo.getAppPackageName(), 0, 9);
            LogUtil2.d("VirtualDisplayInterceptor", "handleClickVirtualDisplayIconApp action add app" + pkgs);
            Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
            // The component names a service inside this app's own package, so the intent is
            // explicit and the action string alone does not choose the receiver.
            intent.setComponent(new ComponentName(context.getPackageName(),
                    "com.galtenor.kxqp.SmtServService"));

            // The params carry the package list, the start flag, a fixed position of 3 and upload
            // info holding the caller's priority, and the whole object travels as the
            // "importParams" extra.
            ImportParams params = new ImportParams();
            params.setPkgs(pkgs.toString());
            params.setStartApp(true);
            params.setPosition(3);
            BiAppUploadInfo biAppUploadInfo = new BiAppUploadInfo();
            biAppUploadInfo.fromPageAreaPosition = position;
            params.setAppUploadInfo(biAppUploadInfo);
            intent.putExtra("importParams", params);
            context.startService(intent);
            // The event is reported right after startService returns, so it records that the
            // import was requested, not how it turned out.
            StatisticsManager2.getInstance()
                    .reportEvent(context, 91000, "",
                            StatisticsManager2.buildPackageExtra(pkgs.toString()));
        }
    }
}
