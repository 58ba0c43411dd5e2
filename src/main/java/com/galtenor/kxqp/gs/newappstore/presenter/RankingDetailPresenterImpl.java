package com.galtenor.kxqp.gs.newappstore.presenter;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.newappstore.contract.detail.RankingDetailPresenter;
import com.galtenor.kxqp.gs.newappstore.contract.detail.RankingDetailView;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.detail.DetailCallback;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailParser;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Banner detail page data: requests run on the worker thread, results reach the view on the main
 * thread while the presenter is not released.
 */
public class RankingDetailPresenterImpl extends BasePresenter implements RankingDetailPresenter {
    private RankingDetailView view;

    public RankingDetailPresenterImpl(Context context, RankingDetailView view) {
        super(context);
        this.view = view;
    }

    @Override
    protected int getSuccessCode() {
        return 1;
    }

    private void postToView(Runnable r) {
        mainHandler.post(() -> {
            if (view != null && context != null) {
                r.run();
            }
        });
    }

    @Override
    public void loadRankingDetail(final int categoryId, final String pkg) {
        postToWorker(() -> {
            if (context == null) {
                return;
            }
            final Context appContext = context.getApplicationContext();
            JSONObject json = VipUtil.getApiInfo(appContext);
            try {
                json.put("pkgname", pkg);
                json.put("cateid", categoryId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final ResponseData<RankingDetailInfo> response = new RepositoryExecutor(appContext)
                    .execute(json.toString(), ServerUrls.rankDetailUrl, new ResponseParser<RankingDetailInfo>() {
                        @Override
                        public ResponseData<RankingDetailInfo> parse(String source) {
                            try {
                                return RankingDetailParser.parseDetail(appContext, source);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    });
            final RankingDetailInfo info = response != null && response.code == getSuccessCode() ? response.data : null;
            postToView(() -> view.onRankingDetailLoaded(info));
        });
    }

    @Override
    public void loadAppInfo(final String pkg) {
        postToWorker(() -> {
            if (context == null) {
                return;
            }
            final GaltenorAppInfo appInfo = InitialData.getInstance(context).findAppInfo(-1, 0, pkg);
            postToView(() -> view.onAppInfoLoaded(appInfo));
        });
    }

    @Override
    public void checkImage(final DetailCallback callback, final String imageUrl) {
        postToWorker(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int code = connection.getResponseCode();
                String type = connection.getContentType();
                boolean image = code == HttpURLConnection.HTTP_OK && type != null && type.startsWith("image");
                callback.onSuccess(image ? "Y" : "N");
            } catch (Exception e) {
                callback.onFailure(String.valueOf(e.getMessage()));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        view = null;
    }
}
