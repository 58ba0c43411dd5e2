/*
 * Turns a click on an app's download button into one of several behaviours chosen by an integer
 * action code, which is the ordinal of ButtonAction. The singleton maps each ordinal to a
 * ClickHandler once, at construction. handleClick and handleClickInfo derive the action from the
 * app's buttonStatus, override it for subscribed apps and for the Vivo alternate channel, report a
 * BI click event and then hand off to the handler. handleClick serves the detail-request path
 * called from RequestSecondAppDetailConsumer, while handleClickInfo works on bare app info and
 * passes a continuation Runnable that only some handlers run. Download paths chain interceptor
 * objects whose innermost step calls AppController.prepareDownload.
 */
package com.galtenor.kxqp.gs.download;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.ui.download.BuyInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.DownloadNoticeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.community.helper.PayHandlerHelper;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.RealNameGuard;
import com.zero.support.core.AppContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * 按钮点击分发：按动作类型交给对应的处理器
 */
public class DownButtonHandler {

    /**
     * Handler per action ordinal, filled only in the private constructor; an action with no entry
     * is dropped without a report by both click entry points.
     */
    private HashMap<Integer, ClickHandler> handlers = new HashMap<>();

    /**
     * True for any code other than EMPTY's ordinal 0, including codes that have no handler.
     */
    public boolean isNotEmpty(int action){
        return action != ButtonAction.EMPTY.ordinal();
    }

    public boolean isDownNow(int action){
        return action == ButtonAction.DOWN_NOW.ordinal();
    }

    public boolean isThirdLink(int action){
        return action == ButtonAction.THIRD_LINK.ordinal();
    }

    /**
     * The plain download (and update) button applies when no custom action is set or the action
     * is an immediate download.
     */
    public boolean isDownloadEnabled(int action) {
        // Example: 0 (EMPTY) and 1 (DOWN_NOW) give true, while 2 (THIRD_LINK) gives false.
        return !isNotEmpty(action) || isDownNow(action);
    }

    /**
     * Shares the download rule, so both buttons are enabled for exactly the same action codes.
     */
    public boolean isUpdateEnabled(int action) {
        return isDownloadEnabled(action);
    }

    /**
     * Created eagerly when the class is initialised, so the constructor's PackageChecker test runs
     * once and its outcome is fixed from then on.
     */
    private static final DownButtonHandler instance = new DownButtonHandler();

    private DownButtonHandler() {
        handlers.put(ButtonAction.EMPTY.ordinal(), new EmptyHandler());
        handlers.put(ButtonAction.DOWN_NOW.ordinal(), new DownNowHandler());
        handlers.put(ButtonAction.THIRD_LINK.ordinal(), new DownThirdLinkHandler());
        handlers.put(ButtonAction.GO_PRIVATE.ordinal(), new GoPrivateHandler());
        handlers.put(ButtonAction.GO_PRIVATE_WITH_DIALOG.ordinal(), new GoPrivateWithDialogHandler());
        handlers.put(ButtonAction.GO_OFFICIAL_WEB.ordinal(), new GoOfficialWebHandler());
        handlers.put(ButtonAction.SHOW_NOT_INSTALLED.ordinal(), new ShowToastHandler());
        // BOOKING gets the real booking flow only when PackageChecker is neither initialised nor
        // in the FunPlay runtime; otherwise a booking click just shows the not-installed toast.
        if (!PackageChecker.getInstance().isInitialized() && !PackageChecker.getInstance().isFunPlayRuntime())
            handlers.put(ButtonAction.BOOKING.ordinal(), new BookingHandler());//预约
        else
            handlers.put(ButtonAction.BOOKING.ordinal(), new GameNotInstalledHandler());
    }

    public static DownButtonHandler getInstance() {
        return instance;
    }

    /**
     * A request without app info returns before any report or handler call.
     */
    public void handleClick(SecondAppDetailRequest request) {
        GaltenorAppInfo info = request.getAppInfo();
        PageDes pageDes = request.getPageDes();
        int order = request.getExposureOrder();
        if (info == null) {
            return;
        }

        // isGp is the negation of the stored GP display switch, so subscribed apps turn into
        // BOOKING only while that switch is on.
        boolean isGp = !SwitchConfig.getInstance(request.getContext()).loadGpPgDisplay();

        int action = info.buttonStatus;

        // Example: buttonStatus 1 with subscribe 1 and the switch on becomes BOOKING, ordinal 7.
        if (info.subscribe == 1 && !isGp) {
            action = ButtonAction.BOOKING.ordinal();
        }

        // Applied last, so on the Vivo alternate channel every click maps to EMPTY, even for
        // subscribed apps; it is still reported, but the handler only logs.
        if (VivoChannelHelper.isVivoAltChannel()) {
            action = ButtonAction.EMPTY.ordinal();
        }

        Log.d("DownButtonHandler", "click action = " + action);
        Log.d("DownButtonHandler", "click action = " + action + "" + isGp);

        // Codes with no entry, such as a buttonStatus of 8 or 9, skip both the report and the
        // handler.
        ClickHandler handler = handlers.get(action);
        if (handler != null) {
            // The click is reported before the handler runs, using the request's exposure order.
            reportButtonClick(info, pageDes, order);
            handler.handle(request);
        }
    }

    /**
     * Same action derivation as handleClick but for callers holding only app info; the handler
     * receives callback as the step to run when the click should go ahead.
     */
    public void handleClickInfo(GaltenorAppInfo info, Context context, Runnable callback) {
        if (info == null) {
            return;
        }
        // The page description is built from the info's own fromPage fields, and the report below
        // always uses exposure order 0.
        PageDes pageDes = new PageDes(info.fromPage, info.fromPageArea);
        boolean isGp = !SwitchConfig.getInstance(context).loadGpPgDisplay();

        int action = info.buttonStatus;

        if (info.subscribe == 1 && !isGp) {
            action = ButtonAction.BOOKING.ordinal();
        }

        if (VivoChannelHelper.isVivoAltChannel()) {
            action = ButtonAction.EMPTY.ordinal();
        }

        Log.d("DownButtonHandler", "click action = " + action);
        Log.d("DownButtonHandler", "click 2 action = " + action + "" + isGp);
        ClickHandler handler = handlers.get(action);
        if (handler != null) {
            reportButtonClick(info, pageDes, 0);
            handler.handle(info, context, callback);
        }
    }

    /**
     * Asks for storage and notification permission first; only onGranted is overridden, so nothing
     * in this method runs on denial.
     */
    public void requestPermissionThenClick(GaltenorAppInfo info, Context context) {
        PermissionHelper.requestStorageAndNotification(context, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The continuation nests download notice, buy, subscribe and third-party
                // interceptors from outermost to innermost, with prepareDownload (empty source,
                // order 0) at the core; whether it runs depends on the handler chosen for the
                // derived action.
                handleClickInfo(info, context, new DownloadNoticeInterceptor
                        (context, new BuyInterceptor(context, PayHandlerHelper.getPayListener(context), info,
                                new SubscribeInterceptor(context, info, new ThirdPartyInterceptor(context, info,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                AppController.prepareDownload(context, info, "", 0);
                                            }
                                        })
                                )
                        ), info));
            }
        });
    }

    /**
     * Fills a BI click event and uploads it; with null app info only the order and page fields are
     * set.
     */
    public void reportButtonClick(GaltenorAppInfo appInfo, PageDes pageDes, int order) {
        BiEventAppButtonClick biEventAppButtonClick = new BiEventAppButtonClick();
        if (appInfo != null) {
            biEventAppButtonClick.button_name = appInfo.buttonText;
            biEventAppButtonClick.button_function = "";
            boolean before = false;
            // buttonStatus values match ButtonAction ordinals: 1 DOWN_NOW, 2 THIRD_LINK, 3
            // GO_PRIVATE, 4 GO_PRIVATE_WITH_DIALOG, 5 GO_OFFICIAL_WEB, 6 SHOW_NOT_INSTALLED; 3, 4
            // and 6 set before, all other values keep false.
            if (appInfo.buttonStatus == 1) {
                biEventAppButtonClick.button_function = "";
                before = false;
            } else if (appInfo.buttonStatus == 2) {
                //第三方下载
                biEventAppButtonClick.button_function = "来自第三方链接下载";
                before = false;
            } else if (appInfo.buttonStatus == 3) {
                biEventAppButtonClick.button_function = "";
                before = true;
            } else if (appInfo.buttonStatus == 4) {
                biEventAppButtonClick.button_function = "";
                before = true;
            } else if (appInfo.buttonStatus == 5) {
                biEventAppButtonClick.button_function = "点击出现引导下载官网包";
                before = false;
            } else if (appInfo.buttonStatus == 6) {
                biEventAppButtonClick.button_function = "";
                before = true;
            }

            // Subscribed apps overwrite the name and function chosen above, whatever their
            // subscribeState.
            if (appInfo.subscribe == 1) {
                if (appInfo.subscribeState == 0) {
                    biEventAppButtonClick.button_name = "";
                    biEventAppButtonClick.button_function = "";
                } else {
                    biEventAppButtonClick.button_name = "";
                    biEventAppButtonClick.button_function = "";
                }
            }
            biEventAppButtonClick.game_packagename = appInfo.getAppPackageName();
            biEventAppButtonClick.game_update_time = appInfo.appUpdateTime;
            biEventAppButtonClick.game_version = appInfo.serverVc + "";
            biEventAppButtonClick.business_type = appInfo.getBusinessType();
            biEventAppButtonClick.game_tag = appInfo.game_tag;
            biEventAppButtonClick.set__items("game", appInfo.appPackageName);
            // Only statuses 3, 4 and 6 mark the package in StatisticsManager2.
            if (before) {
                StatisticsManager2.getInstance().markPackage(AppContext.getApplication(), appInfo.getAppPackageName());
            }
        }
        // Example: order 3 is sent as the text "3"; calls from handleClickInfo always send "0".
        biEventAppButtonClick.expose_banner_order = order + "";
        if (pageDes != null) {
            biEventAppButtonClick.current_page = pageDes.firstPage;
            biEventAppButtonClick.expose_banner_area = pageDes.secondArea;
        }
        BiUploadHelper.getInstance().reportAppButtonClick(biEventAppButtonClick);
    }

    /**
     * The ordinals are the action codes compared with the server's buttonStatus and used as
     * handler keys, so inserting or reordering constants changes what every code means.
     */
    public enum ButtonAction {
        EMPTY,
        DOWN_NOW,           //立即下载
        THIRD_LINK,         //第三方链接下载
        GO_PRIVATE,         //跳转到指定应用
        GO_PRIVATE_WITH_DIALOG,   //跳转到指定应用，带弹窗效果
        GO_OFFICIAL_WEB,     //跳转到外部表单网页
        SHOW_NOT_INSTALLED,  //不能下载
        BOOKING,             //立即预约游戏
    }

    /**
     * Each handler has two entry points: one for the detail-request flow and one for app info plus
     * a continuation from handleClickInfo.
     */
    interface ClickHandler {
        void handle(SecondAppDetailRequest request);

        void handle(GaltenorAppInfo info, Context context, Runnable callback);
    }

    /**
     * EMPTY: logs on the request path and does nothing on the info path, so a supplied callback is
     * never run.
     */
    class EmptyHandler implements ClickHandler {

        @Override
        public void handle(SecondAppDetailRequest request) {
            Log.d("DownButtonHandler", "handleClick EmptyHandler");
        }

        @Override
        public void handle(GaltenorAppInfo info, Context context, Runnable callback) {
            //空不实现
        }
    }

    /**
     * SHOW_NOT_INSTALLED: both paths only show the not-installed toast and ignore any callback.
     */
    class ShowToastHandler implements ClickHandler {

        @Override
        public void handle(SecondAppDetailRequest request) {
            Log.d("DownButtonHandler", "handleClick ShowToastHandler");
            ToastUtil.show(request.getContext(), request.getContext().getString(R.string.not_install_game));
        }

        @Override
        public void handle(GaltenorAppInfo info, Context context, Runnable callback) {
            Log.d("DownButtonHandler", "handleClick ShowToastHandler");
            ToastUtil.show(context, context.getString(R.string.not_install_game));
        }
    }

    /**
     * BOOKING when PackageChecker allows it: starts the download chain without the anti-addiction
     * gate that DownNowHandler applies.
     */
    class BookingHandler implements ClickHandler {

        @Override
        public void handle(SecondAppDetailRequest request) {
            Log.d("DownButtonHandler", "handleClick BookingHandler");
            GaltenorAppInfo info = request.getAppInfo();
            // Innermost step: prepares the download with the request's source and order, then
            // passes the app info to the first-download callback when one is set.
            Runnable download = new Runnable() {
                @Override
                public void run() {
                    Log.d("DownButtonHandler", "handleClick BookingHandler");
                    AppController.prepareDownload(request.getContext(), info, request.getSourceFrom(), request.getOrder());
                    if (request.getFirstDownloadCallback() != null) {
                        LogUtil2.debug("DownButtonHandler", "RequestSecondAppDetailConsumer/accept appInfo:" + info);
                        request.getFirstDownloadCallback().onResult(request.getAppInfo());
                    }
                }
            };
            ThirdPartyInterceptor thirdPartyInterceptor = new ThirdPartyInterceptor(request.getContext(), info, download);
            SubscribeInterceptor subscribeInterceptor = new SubscribeInterceptor(request.getContext(), info, thirdPartyInterceptor);
            // Running the outer download-notice interceptor starts the chain; the nesting is
            // notice, then subscribe, then third party, then download.
            new DownloadNoticeInterceptor(request.getContext(), subscribeInterceptor, info).run();
        }

        /**
         * The info path runs the caller's continuation straight away, with no checks of its own.
         */
        @Override
        public void handle(GaltenorAppInfo info, Context context, Runnable callback) {
            callback.run();
        }
    }

    /**
     * DOWN_NOW: same interceptor chain as booking, but gated by an anti-addiction check unless the
     * detail response or app info opts out.
     */
    class DownNowHandler implements ClickHandler {

        @Override
        public void handle(SecondAppDetailRequest request) {
            GaltenorAppInfo info = request.getAppInfo();
            Runnable download = new Runnable() {
                @Override
                public void run() {
                    Log.d("DownButtonHandler", "handleClick DownNowHandler");
                    AppController.prepareDownload(request.getContext(), info, request.getSourceFrom(), request.getOrder());
                    if (request.getFirstDownloadCallback() != null) {
                        LogUtil2.debug("DownButtonHandler", "RequestSecondAppDetailConsumer/accept appInfo:" + info);
                        request.getFirstDownloadCallback().onResult(request.getAppInfo());
                    }
                }
            };
            ThirdPartyInterceptor thirdPartyInterceptor = new ThirdPartyInterceptor(request.getContext(), info, download);
            SubscribeInterceptor subscribeInterceptor = new SubscribeInterceptor(request.getContext(), info, thirdPartyInterceptor);
            DownloadNoticeInterceptor noticeInterceptor = new DownloadNoticeInterceptor(request.getContext(), subscribeInterceptor, info);
            // The response data must be a SecondAppDetailInfo; a value of 0 sends the click
            // through RealNameGuard, and any other value runs the chain directly.
            if (((SecondAppDetailInfo) request.getResponseData().data).noDLAntiAddiction == 0) {
                // Page name for the guard: the request's first page, else the app's non-empty
                // fromPage, else an empty name.
                String fromPage = request.getPageDes() != null ? request.getPageDes().firstPage
                        : !StringUtils.isEmpty(request.getAppInfo().fromPage) ? info.fromPage : "";
                // Adds the package to the sp_key_DLANTIADDICTION set in sp_config before the
                // guard; the other branch removes it, so the set follows whether the latest click
                // needed the check.
                Set<String> stringSet = SharedPrefsHelper.open(request.getContext(), "sp_config").getStringSet("sp_key_DLANTIADDICTION", new HashSet<>());
                stringSet.add(request.getAppInfo().appPackageName);
                SharedPrefsHelper.open(request.getContext(), "sp_config").putStringSet2("sp_key_DLANTIADDICTION", stringSet);
                // The context must be a FragmentActivity; noticeInterceptor is handed to the guard
                // as the continuation.
                RealNameGuard.checkAntiAddiction((FragmentActivity) request.getContext(), noticeInterceptor, true, fromPage, info);
            } else {
                Set<String> stringSet = SharedPrefsHelper.open(request.getContext(), "sp_config").getStringSet("sp_key_DLANTIADDICTION", new HashSet<>());
                if (stringSet.contains(info.appPackageName)) {
                    stringSet.remove(info.appPackageName);
                }
                SharedPrefsHelper.open(request.getContext(), "sp_config").putStringSet2("sp_key_DLANTIADDICTION", stringSet);
                noticeInterceptor.run();
            }
        }

        /**
         * Info-path twin of the request handler: reads noDLAntiAddiction from the app info and
         * takes the page name only from info.fromPage.
         */
        @Override
        public void handle(GaltenorAppInfo info, Context context, Runnable callback) {
            // Without a continuation the method returns before touching the saved set.
            if (callback == null) {
                return;
            }
            if (info.noDLAntiAddiction == 0) {
                String fromPage = "";
                if (!StringUtils.isEmpty(info.fromPage)) {
                    fromPage = info.fromPage;
                }
                Set<String> stringSet = SharedPrefsHelper.open(context, "sp_config").getStringSet("sp_key_DLANTIADDICTION", new HashSet<>());
                stringSet.add(info.appPackageName);
                SharedPrefsHelper.open(context, "sp_config").putStringSet2("sp_key_DLANTIADDICTION", stringSet);
                RealNameGuard.checkAntiAddiction((FragmentActivity) context, callback, true, fromPage, info);
            } else {
                Set<String> stringSet = SharedPrefsHelper.open(context, "sp_config").getStringSet("sp_key_DLANTIADDICTION", new HashSet<>());
                if (stringSet.contains(info.appPackageName)) {
                    stringSet.remove(info.appPackageName);
                }
                SharedPrefsHelper.open(context, "sp_config").putStringSet2("sp_key_DLANTIADDICTION", stringSet);
                callback.run();
            }
        }
    }

    /**
     * THIRD_LINK: after storage and notification permission is granted, hands the app's thirdLink
     * list, filled by RequestSecondAppDetailConsumer, to the request's third-link listener.
     */
    class DownThirdLinkHandler implements ClickHandler {

        @Override
        public void handle(SecondAppDetailRequest request) {
            Log.d("DownButtonHandler", "handleClick DownThirdLinkHandler");
            PermissionHelper.requestStorageAndNotification(
                    request.getContext(), true, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            request.getThirdLinkListener().onResult(request.getAppInfo().thirdLink);
                        }
                    });
        }

        /**
         * The info path runs the continuation without asking for permission.
         */
        @Override
        public void handle(GaltenorAppInfo info, Context context, Runnable callback) {
            callback.run();
        }
    }

    /**
     * GO_PRIVATE: opens DialogUtil's go-private flow with two page names and the app's package,
     * datafinder game id and app id.
     */
    class GoPrivateHandler implements ClickHandler {

        @Override
        public void handle(SecondAppDetailRequest request) {
            PageDes pageDes = request.getPageDes();
            String firstPage = "";
            String secondPage = "";
            // Names come from the request's PageDes; without one, a non-null source tag is used as
            // the first page.
            if (pageDes != null) {
                firstPage = request.getPageDes().firstPage;
                secondPage = request.getPageDes().secondArea;
            } else {
                if (request.getSourceFrom() != null) {
                    firstPage = request.getSourceFrom();
                }
            }
            // An empty second area falls back to the app's fromPageArea, for example when there is
            // no PageDes at all.
            if (StringUtils.isEmpty(secondPage)) {
                secondPage = request.getAppInfo().fromPageArea;
            }
            Log.d("DownButtonHandler", "handleClick GoPrivateHandler");
            DialogUtil.getInstance().showGoPrivate(false, (FragmentActivity) request.getContext(), firstPage, secondPage, request.getAppInfo().appPackageName, request.getAppInfo().datafinder_game_id, request.getAppInfo().appId);
        }

        /**
         * Info path: both names come from the app only when fromPage is non-null; otherwise both
         * stay empty even if fromPageArea is set.
         */
        @Override
        public void handle(GaltenorAppInfo info, Context context, Runnable callback) {
            String firstPage = "";
            String secondPage = "";
            if (info.fromPage != null) {
                firstPage = info.fromPage;
                secondPage = info.fromPageArea;
            }
            Log.d("DownButtonHandler", "handleClick GoPrivateHandler");
            DialogUtil.getInstance().showGoPrivate(false, (FragmentActivity) context, firstPage, secondPage, info.appPackageName, info.datafinder_game_id, info.appId);
        }
    }

    /**
     * GO_PRIVATE_WITH_DIALOG: same page-name rules as GoPrivateHandler but opens DialogUtil's
     * dialog variant.
     */
    class GoPrivateWithDialogHandler implements ClickHandler {

        @Override
        public void handle(SecondAppDetailRequest request) {
            PageDes pageDes = request.getPageDes();
            String firstPage = "";
            String secondPage = "";
            if (pageDes != null) {
                firstPage = request.getPageDes().firstPage;
                secondPage = request.getPageDes().secondArea;
            } else {
                if (request.getSourceFrom() != null) {
                    firstPage = request.getSourceFrom();
                }
            }
            // Unlike GoPrivateHandler, the fallback is skipped when the request has no app info.
            if (StringUtils.isEmpty(secondPage) && request.getAppInfo() != null) {
                secondPage = request.getAppInfo().fromPageArea;
            }

            Log.d("DownButtonHandler", "handleClick GoPrivateWithDialogHandler  ABOutUtil.isDB1() false  ABOutUtil.isDB2() true");
            DialogUtil.getInstance().showGoPrivateDialog((FragmentActivity) request.getContext(), firstPage, secondPage, request.getAppInfo().appPackageName, request.getAppInfo().datafinder_game_id, request.getAppInfo().appId);
        }

        @Override
        public void handle(GaltenorAppInfo info, Context context, Runnable callback) {
            String firstPage = "";
            if (info.fromPage != null) {
                firstPage = info.fromPage;
            }
            // The second area is always taken from the app here, whatever fromPage holds.
            String secondPage = info.fromPageArea;
            Log.d("DownButtonHandler", "handleClick GoPrivateWithDialogHandler");
            DialogUtil.getInstance().showGoPrivateDialog((FragmentActivity) context, firstPage, secondPage, info.appPackageName, info.datafinder_game_id, info.appId);
        }
    }

    /**
     * GO_OFFICIAL_WEB: opens webUrl, which the consumer copies from the detail response, in
     * CommonWebViewActivity; a null or empty URL shows the server-busy toast instead.
     */
    class GoOfficialWebHandler implements ClickHandler {

        @Override
        public void handle(SecondAppDetailRequest request) {
            String webUrl = request.getAppInfo().webUrl;
            Log.d("DownButtonHandler", "handleClick GoOfficialWeb");
            if (!StringUtils.isEmpty(webUrl)) {
                CommonWebViewActivity.startActivity(request.getContext(), webUrl);
            } else {
                ToastUtil.show(request.getContext(), request.getContext().getString(R.string.server_busy_plase_wait), 0);
            }
        }

        @Override
        public void handle(GaltenorAppInfo info, Context context, Runnable callback) {
            String webUrl = info.webUrl;
            Log.d("DownButtonHandler", "handleClick GoOfficialWeb");
            if (!StringUtils.isEmpty(webUrl)) {
                CommonWebViewActivity.startActivity(context, webUrl);
            } else {
                ToastUtil.show(context, context.getString(R.string.server_busy_plase_wait), 0);
            }
        }
    }

    /**
     * Used for BOOKING when PackageChecker is initialised or in the FunPlay runtime; both paths
     * show the not-installed toast and ignore any callback.
     */
    class GameNotInstalledHandler implements ClickHandler {

        @Override
        public void handle(SecondAppDetailRequest request) {
            ToastUtil.show(request.getContext(), request.getContext().getResources().getString(R.string.not_install_game));
        }

        @Override
        public void handle(GaltenorAppInfo info, Context context, Runnable callback) {
            ToastUtil.show(context, context.getResources().getString(R.string.not_install_game));
        }
    }
}
