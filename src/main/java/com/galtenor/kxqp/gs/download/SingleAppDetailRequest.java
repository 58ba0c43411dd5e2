/*
 * Carries one app-detail step for SingleAppDetailInfo responses: RequestSingleAppDetailFunction
 * fills responseData through toBuilder, and RequestSingleAppDetailConsumer reads the app, context,
 * callbacks, searchKey and pageDes from it. Its Builder sets only appInfo, context, responseData,
 * sourceFrom, thirdLinkListener, dialogCallback and order. The other fields keep their defaults on
 * a fresh Builder and are carried over only through toBuilder. getContext throws
 * ContextRecycledException instead of returning null.
 */
package com.galtenor.kxqp.gs.download;

import android.app.Activity;
import android.content.Context;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.bean.SingleAppDetailInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.exception.ContextRecycledException;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class SingleAppDetailRequest {

    private GaltenorAppInfo appInfo;
    private Activity activity;
    private Context context;
    /**
     * Set by RequestSingleAppDetailFunction; while still null, onDetailResponse treats it the same
     * as a failed response.
     */
    private ResponseData<SingleAppDetailInfo> responseData;
    private String sourceFrom;
    private ValueCallback2 thirdLinkListener;
    private boolean hasThirdLink;
    private ResultCallback firstDownloadCallback;
    private DialogVisibleCallback dialogCallback;
    private int order;
    private String extraKey;
    private String searchKey;
    private PageDes pageDes;

    /**
     * Copies all thirteen fields, so a new field must be added both here and in
     * Builder(SingleAppDetailRequest).
     */
    SingleAppDetailRequest(Builder builder) {
        appInfo = builder.appInfo;
        activity = builder.activity;
        context = builder.context;
        responseData = builder.responseData;
        firstDownloadCallback = builder.firstDownloadCallback;
        dialogCallback = builder.dialogCallback;
        hasThirdLink = builder.hasThirdLink;
        sourceFrom = builder.sourceFrom;
        order = builder.order;
        thirdLinkListener = builder.thirdLinkListener;
        extraKey = builder.extraKey;
        searchKey = builder.searchKey;
        pageDes = builder.pageDes;
    }

    /**
     * RequestSingleAppDetailFunction uses this to return a copy with the response while leaving
     * the incoming request as it was.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Every path in onDetailResponse calls this, so a request without a context throws
     * ContextRecycledException there, as does fetchAppDetail.
     */
    public Context getContext() {
        if (context == null) {
            throw new ContextRecycledException();
        }
        return context;
    }

    public ResponseData<SingleAppDetailInfo> getResponseData(){
        return responseData;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public int getOrder() {
        return order;
    }

    public ValueCallback2 getThirdLinkListener() {
        return thirdLinkListener;
    }

    public GaltenorAppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Null unless carried in from an existing request, since the Builder has no setter for it;
     * onDetailResponse checks for null before calling it.
     */
    public ResultCallback getFirstDownloadCallback() {
        return firstDownloadCallback;
    }

    public DialogVisibleCallback getDialogCallback() {
        return dialogCallback;
    }

    /**
     * Passed to RealNameGuard.checkAntiAddiction; like pageDes, it stays null for a request made
     * from a fresh Builder.
     */
    public String getSearchKey() {
        return searchKey;
    }

    public PageDes getPageDes() {
        return pageDes;
    }

    @Override
    public String toString() {
        // order, extraKey, searchKey and pageDes are left out of this text.
        return "SecondAppDetailRequest{" +
                "appInfo=" + appInfo +
                ", mActivity=" + activity +
                ", mContext=" + context +
                ", mResponseData=" + responseData +
                ", mSourceFrom='" + sourceFrom + '\'' +
                ", mOnShowThirdLinkClickListener=" + thirdLinkListener +
                ", hasThirdLink=" + hasThirdLink +
                ", mFirstDownloadStartCallback=" + firstDownloadCallback +
                ", mDialogVisibleStateCallBack=" + dialogCallback +
                '}';
    }

    /**
     * Each setter returns this so calls can chain; fields with no setter here can only arrive
     * through Builder(SingleAppDetailRequest).
     */
    public static class Builder {
        private GaltenorAppInfo appInfo;
        private Activity activity;
        private Context context;
        private ResponseData<SingleAppDetailInfo> responseData;
        private String sourceFrom;
        private ValueCallback2 thirdLinkListener;
        private boolean hasThirdLink;
        private ResultCallback firstDownloadCallback;
        private DialogVisibleCallback dialogCallback;
        private int order;
        private String extraKey;
        private String searchKey;
        private PageDes pageDes;

        /**
         * A fresh Builder leaves object fields null, order 0 and hasThirdLink false.
         */
        public Builder() {
        }

        /**
         * Used by toBuilder; it copies references, so the new request shares appInfo, the
         * callbacks and pageDes with the old one.
         */
        Builder(SingleAppDetailRequest request) {
            appInfo = request.appInfo;
            activity = request.activity;
            context = request.context;
            responseData = request.responseData;
            sourceFrom = request.sourceFrom;
            thirdLinkListener = request.thirdLinkListener;
            hasThirdLink = request.hasThirdLink;
            firstDownloadCallback = request.firstDownloadCallback;
            dialogCallback = request.dialogCallback;
            order = request.order;
            extraKey = request.extraKey;
            searchKey = request.searchKey;
            pageDes = request.pageDes;
        }

        public Builder setAppInfo(GaltenorAppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setResponseData(ResponseData<SingleAppDetailInfo> responseData) {
            this.responseData = responseData;
            return this;
        }

        public Builder setSourceFrom(String sourceFrom) {
            this.sourceFrom = sourceFrom;
            return this;
        }

        public Builder setThirdLinkListener(ValueCallback2 thirdLinkListener) {
            this.thirdLinkListener = thirdLinkListener;
            return this;
        }

        public Builder setDialogCallback(DialogVisibleCallback dialogCallback) {
            this.dialogCallback = dialogCallback;
            return this;
        }

        public Builder setOrder(int order) {
            this.order = order;
            return this;
        }

        /**
         * The constructor reads the fields now, so each build gives a separate request that later
         * setter calls do not change.
         */
        public SingleAppDetailRequest build() {
            return new SingleAppDetailRequest(this);
        }
    }

}
