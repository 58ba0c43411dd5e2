package com.galtenor.kxqp.gs.download;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.bytedancebi.bean.PageDes;

/**
 * One download request of a list or detail screen, built with Builder and handed through the
 * download steps (checks, start, result).
 */
public class DownloadManager2 {
    private Context context;
    private Activity activity;
    private GaltenorAppInfo appInfo;
    private String fromPage;
    private String from;
    private int source;
    private int marketType;
    private String pageTag;
    private boolean hasThird;
    private DownloadStateListener thirdLinkCallback;
    private DownloadStartCallback<GaltenorAppInfo> startCallback;
    private DownloadCallback downloadCallback;
    private PageDes pageDes;
    private int position;

    private DownloadManager2() {
    }

    public Context getContext() {
        return context != null ? context : activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public GaltenorAppInfo getAppInfo() {
        return appInfo;
    }

    public String getFromPage() {
        return fromPage;
    }

    public String getFrom() {
        return from;
    }

    public int getSource() {
        return source;
    }

    public int getMarketType() {
        return marketType;
    }

    public String getPageTag() {
        return pageTag;
    }

    public boolean hasThird() {
        return hasThird;
    }

    public DownloadStateListener getThirdLinkCallback() {
        return thirdLinkCallback;
    }

    public DownloadStartCallback<GaltenorAppInfo> getStartCallback() {
        return startCallback;
    }

    public DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public PageDes getPageDes() {
        return pageDes;
    }

    public int getPosition() {
        return position;
    }

    public static class Builder {
        private final DownloadManager2 request = new DownloadManager2();

        public Builder setContext(Context context) {
            request.context = context;
            return this;
        }

        public Builder setActivity(Activity activity) {
            request.activity = activity;
            return this;
        }

        public Builder setAppInfo(GaltenorAppInfo appInfo) {
            request.appInfo = appInfo;
            return this;
        }

        public Builder setFromPage(String fromPage) {
            request.fromPage = fromPage;
            return this;
        }

        public Builder setFrom(String from) {
            request.from = from;
            return this;
        }

        public Builder setDetailSource(int source) {
            request.source = source;
            return this;
        }

        public Builder setSource(int source) {
            return setDetailSource(source);
        }

        public Builder setMarketType(int marketType) {
            request.marketType = marketType;
            return this;
        }

        public Builder setPageTag(String pageTag) {
            request.pageTag = pageTag;
            return this;
        }

        public Builder setHasThird(boolean hasThird) {
            request.hasThird = hasThird;
            return this;
        }

        public Builder setThirdLinkCallback(DownloadStateListener callback) {
            request.thirdLinkCallback = callback;
            return this;
        }

        public Builder setDownloadStateListener(DownloadStateListener listener) {
            return setThirdLinkCallback(listener);
        }

        public Builder setStartCallback(DownloadStartCallback<GaltenorAppInfo> callback) {
            request.startCallback = callback;
            return this;
        }

        public Builder setFirstDownloadCallback(DownloadStartCallback<GaltenorAppInfo> callback) {
            return setStartCallback(callback);
        }

        public Builder setDownloadCallback(DownloadCallback callback) {
            request.downloadCallback = callback;
            return this;
        }

        public Builder setPageDes(PageDes pageDes) {
            request.pageDes = pageDes;
            return this;
        }

        public Builder setPosition(int position) {
            request.position = position;
            return this;
        }

        public DownloadManager2 build() {
            return request;
        }
    }
}
