/*
 * Holds everything one app-detail step needs: the app, the context, callbacks for dialogs,
 * third-party links and first download, statistics fields, and the server response typed as
 * SecondAppDetailInfo. Instances come only from Builder, and toBuilder copies every field into a
 * new Builder so a stage can change one value, such as the response, and build a fresh request.
 * The request has no setters, so a built instance keeps its values. getContext throws
 * ContextRecycledException instead of returning null.
 */
package com.galtenor.kxqp.gs.download;

import android.app.Activity;
import android.content.Context;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.exception.ContextRecycledException;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class SecondAppDetailRequest {

    private GaltenorAppInfo appInfo;
    private Activity activity;
    private Context context;
    /**
     * Null until a stage stores a response through the Builder, so readers must check it before
     * using data or code.
     */
    private ResponseData<SecondAppDetailInfo> responseData;
    private String sourceFrom;
    private ValueCallback2 thirdLinkListener;
    private boolean hasThirdLink;
    private ResultCallback firstDownloadCallback;
    private DialogVisibleCallback dialogCallback;
    private int order;
    private String extraKey;
    private int extraIndex;
    private int pageIndex;
    private PageDes pageDes;
    private String searchKey;
    /**
     * Kept apart from order; each has its own setter and getter.
     */
    private int exposureOrder;

    /**
     * Package-private so requests come from Builder.build. All sixteen fields are copied one by
     * one, so a new field must be added both here and in Builder(SecondAppDetailRequest).
     */
    SecondAppDetailRequest(Builder builder) {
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
        extraIndex = builder.extraIndex;
        pageIndex = builder.pageIndex;
        pageDes = builder.pageDes;
        searchKey = builder.searchKey;
        exposureOrder = builder.exposureOrder;
    }

    /**
     * Returns a Builder preset with every field of this request, which lets a stage add data
     * without changing the original.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * A missing context surfaces as ContextRecycledException, so any caller on a request built
     * without setContext fails here rather than with a NullPointerException later.
     */
    public Context getContext() {
        if (context == null) {
            throw new ContextRecycledException();
        }
        return context;
    }

    public ResponseData<SecondAppDetailInfo> getResponseData() {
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

    public ResultCallback getFirstDownloadCallback() {
        return firstDownloadCallback;
    }

    public DialogVisibleCallback getDialogCallback() {
        return dialogCallback;
    }

    public PageDes getPageDes() {
        return pageDes;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public int getExposureOrder() {
        return exposureOrder;
    }

    @Override
    public String toString() {
        // order, extraKey, extraIndex, pageIndex and pageDes are left out of this text.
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
                ", searchKey=" + searchKey +
                ", exposureOrder=" + exposureOrder +
                '}';
    }

    /**
     * A mutable collector of the same sixteen fields. Each setter returns this so calls can chain.
     * Every field except activity has a setter, so activity is carried over only through
     * toBuilder.
     */
    public static class Builder {
        private GaltenorAppInfo appInfo;
        private Activity activity;
        private Context context;
        private ResponseData<SecondAppDetailInfo> responseData;
        private String sourceFrom;
        private ValueCallback2 thirdLinkListener;
        private boolean hasThirdLink;
        private ResultCallback firstDownloadCallback;
        private DialogVisibleCallback dialogCallback;
        private int order;
        private String extraKey;
        private int extraIndex;
        private int pageIndex;
        private PageDes pageDes;
        private String searchKey;
        private int exposureOrder;

        /**
         * A fresh Builder leaves object fields null, the ints 0 and hasThirdLink false.
         */
        public Builder() {
        }

        /**
         * Used by toBuilder; it copies references, so the new request shares appInfo, the
         * callbacks and the response object with the old one.
         */
        Builder(SecondAppDetailRequest request) {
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
            extraIndex = request.extraIndex;
            pageIndex = request.pageIndex;
            pageDes = request.pageDes;
            searchKey = request.searchKey;
            exposureOrder = request.exposureOrder;
        }

        public Builder setAppInfo(GaltenorAppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setResponseData(ResponseData<SecondAppDetailInfo> responseData) {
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

        public Builder setHasThirdLink(boolean hasThirdLink) {
            this.hasThirdLink = hasThirdLink;
            return this;
        }

        public Builder setFirstDownloadCallback(ResultCallback firstDownloadCallback) {
            this.firstDownloadCallback = firstDownloadCallback;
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

        public Builder setExtraKey(String extraKey) {
            this.extraKey = extraKey;
            return this;
        }

        public Builder setExtraIndex(int extraIndex) {
            this.extraIndex = extraIndex;
            return this;
        }

        public Builder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public Builder setPageDes(PageDes pageDes) {
            this.pageDes = pageDes;
            return this;
        }

        public Builder setSearchKey(String searchKey) {
            this.searchKey = searchKey;
            return this;
        }

        public Builder setExposureOrder(int exposureOrder) {
            this.exposureOrder = exposureOrder;
            return this;
        }

        /**
         * The constructor reads the fields at this point, so later setter calls on this Builder do
         * not change a request that is already built, and each call gives a separate request.
         */
        public SecondAppDetailRequest build() {
            return new SecondAppDetailRequest(this);
        }
    }

}
