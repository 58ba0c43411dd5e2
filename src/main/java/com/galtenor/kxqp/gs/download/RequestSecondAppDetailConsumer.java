/*
 * Handles the result of the app-detail request: for a response with code 1 it copies page info,
 * the web URL and third-party links into the request's app info, merges the rest of the detail
 * through SecondAppDetailInfo.exchangeSecondAppDetail and dispatches the click to
 * DownButtonHandler.handleClick. A null response or any other code only shows an error toast. The
 * copies come before the dispatch because the button handlers read fromPage, webUrl and thirdLink
 * from the app info.
 */
package com.galtenor.kxqp.gs.download;

import android.text.TextUtils;

import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 分发点击事件
 */
public class RequestSecondAppDetailConsumer implements Consumer {

    private GaltenorAppInfo appInfo;

    public RequestSecondAppDetailConsumer(GaltenorAppInfo appInfo){
        this.appInfo = appInfo;
    }

    public RequestSecondAppDetailConsumer(){

    }
    @Override
    public void accept(Object o) throws Exception {
        SecondAppDetailRequest request = (SecondAppDetailRequest) o;
        handleResponse(request);
    }

    public void handleResponse(SecondAppDetailRequest request) throws Exception {
        LogUtil2.debug("RequestSecondAppDetailConsumer",String.format("accept/accept:thread(%s) request(%s)",Thread.currentThread().getName(), request));
        // Code 1 must come with SecondAppDetailInfo data, since the lines below cast to that type.
        if (request.getResponseData() != null && request.getResponseData().code == 1) {

            applyPageInfo(request.getAppInfo(),request.getPageDes());
            request.getAppInfo().webUrl = ((SecondAppDetailInfo) request.getResponseData().data).webUrl;
            applyThirdLinks(((SecondAppDetailInfo) request.getResponseData().data).thirdLink,request.getAppInfo(),request);
            SecondAppDetailInfo.exchangeSecondAppDetail(request.getAppInfo(), (SecondAppDetailInfo) request.getResponseData().data);

            DownButtonHandler.getInstance().handleClick(request);

        } else {
            ToastUtil.show(request.getContext(), request.getContext().getString(R.string.pay_over_exception4));
        }

    }

    private void applyThirdLinks(List<ThirdLink> thirdLinks, GaltenorAppInfo appInfo, SecondAppDetailRequest request) {
        // An empty list or package name returns early and leaves the app's existing thirdLink
        // untouched.
        if (ListUtil.isEmpty(thirdLinks) || TextUtils.isEmpty(appInfo.getAppPackageName())) {
            return;
        }
        for (ThirdLink thirdLink : thirdLinks) {
            // Own links get the package appended, e.g. url "abc/" with package "com.x" becomes
            // "abc/com.x"; sourceFromMarket is 1 only when market_strategy is 1.
            if (thirdLink.isOurSelf == 1 && !StringUtils.isEmpty(appInfo.getAppPackageName())&& !StringUtils.isEmpty(thirdLink.url)) {
                thirdLink.url = thirdLink.url + appInfo.getAppPackageName();
                thirdLink.pkgName = appInfo.getAppPackageName();
                thirdLink.sourceFromMarket = appInfo.market_strategy == 1 ? 1 : 0;
            }
            //绑定上报数据
            BiAppUploadInfo biAppUploadInfo = BiUploadHelper.buildUploadInfo(appInfo);
            biAppUploadInfo.keyword_search = request.getSearchKey();
            thirdLink.mBiAppUploadInfo = biAppUploadInfo;
        }
        // The same list, with its links changed in place, becomes the app's thirdLink.
        appInfo.thirdLink = thirdLinks;
    }

    /**
     * 根据来源页面设置应用的来源信息
     */
    private void applyPageInfo(GaltenorAppInfo appInfo, PageDes pageDes) {
        // A null PageDes keeps the app's current fromPage and fromPageArea.
        if(pageDes != null) {
            appInfo.fromPage = pageDes.firstPage;
            appInfo.fromPageArea = pageDes.secondArea;
        }
    }
}
