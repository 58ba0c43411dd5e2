/*
 * Handles the result of a single app-detail lookup and chooses what happens next for one app. A
 * missing response, or a code other than 1, only shows a toast. On success it reports the button
 * click, then reads appInfo to pick one of three paths: hand the app's third-party link to the
 * listener, start a download wrapped in an anti-addiction check and two interceptors, or open the
 * app's detail page on the main thread. The request object carries the context, callbacks and
 * statistics fields through every path.
 */
package com.galtenor.kxqp.gs.download;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.SingleAppDetailInfo;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.RealNameGuard;

import io.reactivex.functions.Consumer;

/**
 * As an RxJava Consumer this sits at the end of a stream whose upstream has already filled in the
 * response data; accept only forwards to onDetailResponse.
 */
public class RequestSingleAppDetailConsumer implements Consumer<SingleAppDetailRequest> {
    @Override
    public void accept(SingleAppDetailRequest request) throws Exception {
        onDetailResponse(request);
    }

    public void onDetailResponse(final SingleAppDetailRequest request) throws Exception {
        LogUtil.d("RequestSingleAppDetailConsumer", String.format("accept/accept:thread(%s) request(%s)",
                Thread.currentThread().getName(), request));
        // Null data and any code other than 1 both land here; getContext throws
        // ContextRecycledException when the request has no context, so even this toast needs one.
        if (request.getResponseData() == null || request.getResponseData().code != 1) {
            ToastUtil.showToast(request.getContext(), request.getContext().getString(R.string.pay_over_exception4));
        } else {
            //获取状态成功
            final SingleAppDetailInfo singleAppDetailInfo = request.getResponseData().data;
            // Runs before any appInfo field is read below, so the branch checks see appInfo as it
            // stands after this call.
            SingleAppDetailInfo.exchangeSecondAppDetail(request.getAppInfo(), singleAppDetailInfo);
            final GaltenorAppInfo appInfoFromNewApi = request.getAppInfo();
            //状态逻辑处理
            DownButtonHandler.getInstance().reportButtonClick(appInfoFromNewApi, request.getPageDes(), 0);
            //需要请求三方渠道
            if (isThirdLinkAvailable(request.getAppInfo(), request.getContext())) {
                //有第三方渠道时，回调展示三方渠道
                if (request.getThirdLinkListener() != null) {
                    request.getThirdLinkListener().onResult(request.getAppInfo().thirdLink);
                }
            } else if (isDetailPageRequired(appInfoFromNewApi, request.getContext())) { //直接下载或跳转详情页。
                // Reached when downloadButtonVisible is 0 and isControl2 is false; the download
                // click is counted here, before any of the wrapped steps below run.
                StatisticsManager2.getInstance().reportDownloadClick(request.getContext(), appInfoFromNewApi.getAppPackageName(), request.getSourceFrom(), request.getOrder());
                // prepareDownload runs first, and the first-download callback, if set, gets
                // appInfo only after it.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        AppController.prepareDownload(request.getContext(), appInfoFromNewApi, request.getSourceFrom(), request.getOrder());
                        if (request.getFirstDownloadCallback() != null) {
                            LogUtil.d("RequestSingleAppDetailConsumer", "RequestSingleAppDetailConsumer/accept appInfo:" + appInfoFromNewApi);
                            request.getFirstDownloadCallback().onResult(request.getAppInfo());
                        }
                    }
                };
                // The chain is built inside out: subscribeInterceptor is given
                // thirdPartyInterceptor, which is given the runnable, so each step receives the
                // next one to run.
                ThirdPartyInterceptor thirdPartyInterceptor = new ThirdPartyInterceptor(request.getContext(), appInfoFromNewApi, runnable);
                SubscribeInterceptor subscribeInterceptor = new SubscribeInterceptor(request.getContext(), appInfoFromNewApi, thirdPartyInterceptor);
                //判断防沉迷获取（防沉迷逻辑要在预约之前）
                if (singleAppDetailInfo.noDLAntiAddiction == 0) {   //防沉迷判断
                    // Any value of noDLAntiAddiction other than 0 skips this check. The cast needs
                    // the request context to be a FragmentActivity; any other context throws
                    // ClassCastException.
                    RealNameGuard.checkAntiAddiction((FragmentActivity) request.getContext(), subscribeInterceptor, true, request.getSearchKey(), request.getAppInfo());
                } else {
                    subscribeInterceptor.run();
                }
            } else {
                /*自此以下逻辑为直接跳转详情页*/
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every remaining case ends here. For example, visible 1 with
                        // hasThirdDomin 0, or isControl2 true, makes both checks false. The page
                        // opens with the source tag "other", posted through ThreadPool.mainThread.
                        AppDetailActivity.start(request.getContext(), appInfoFromNewApi.getAppPackageName(), "other");
                    }
                });
            }
        }
    }

    /**
     * 是否需要展示三方或者外网渠道点
     *
     * @param appInfo app信息
     * @return true：展示三方
     */
    private boolean isThirdLinkAvailable(GaltenorAppInfo appInfo, Context context) {
        // Reduces to downloadButtonVisible == 1 && !isControl2 && hasThirdDomin == 1: once
        // isControl2 must be false, the left group can only hold through downloadButtonVisible ==
        // 1.
        return (appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(context)) && !VivoChannelHelper.isControl2(context) && appInfo.hasThirdDomin == 1;
    }

    /**
     * 是否直接走下载流程
     *
     * @return true：下载，false：跳转详情页
     */
    private boolean isDetailPageRequired(GaltenorAppInfo appInfo, Context context) {
        // Checked only after isThirdLinkAvailable returned false, so false here always leads to
        // the detail page and true to the download branch.
        return appInfo.downloadButtonVisible == 0 && !VivoChannelHelper.isControl2(context);
    }


}
