/*
 * Presenter for the article detail screen. Each load runs on a background thread. Results go to
 * the ArticleView callback on the main thread, or to a caller-supplied listener for share info.
 * loadDetail builds a JSON request body, posts it to the ranking detail URL through
 * RepositoryExecutor and parses the reply with RankingDetailParser. loadAppInfo looks a package up
 * in AppRepository. The callback field is shared state: destroy clears it, and the posted
 * main-thread steps check it for null, so results that arrive after destroy are dropped.
 */
package com.galtenor.kxqp.ui.detail.article;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailParser;
import com.galtenor.kxqp.util.split.SplitApkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticlePresenter extends BasePresenter implements ArticleContract.Presenter {

    protected ShareHelper shareHelper;
    private ArticleContract.ArticleView callback;

    public ArticlePresenter(Context context, ArticleContract.ArticleView callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected int getSuccessCode() {
        return 1;
    }


    @Override
    public void loadShareInfo(String pkg, Context context, final SocializeMedia media, final ShareDialog.OnShareGameListener listener) {
        // The listener is invoked from inside this runnable, so it runs on whatever thread
        // postToWorker uses and not necessarily the main thread.
        postToWorker(new Runnable() {
            @Override
            public void run() {
                String result = GSUtil.fetchShareList(pkg, context);
                ShareGameBean bean = null;
                if (!TextUtils.isEmpty(result)) {
                    bean = JsonUtil.parseShareGameBean(result);
                    // Only a bean that parsed and is not empty per beanIsNull marks the package as
                    // true in the sp_share_info prefs.
                    if (bean != null && !bean.beanIsNull()) {
                        SharedPrefsHelper.open(context, "sp_share_info").putBoolean2(pkg, true);
                    }
                }
                // Called in every case; bean stays null when the fetch result is empty, so the
                // listener must accept null.
                listener.onShare(bean, media);
            }
        });
    }

    @Override
    public void share(FragmentActivity activity, SocializeMedia media, ShareGameBean bean) {
        // The helper from ShareHelper.instance is stored in the field on every call, replacing the
        // earlier reference.
        shareHelper = ShareHelper.instance(activity);
        shareHelper.shareTo(media, bean);
    }

    @Override
    public void loadDetail(String id) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Returns without any callback when context is null, so the view never hears about
                // this load.
                if (context == null) {
                    return;
                }

                // VipUtil supplies the base request fields and the keys below extend them. A
                // JSONException stops adding further keys, but the request is still sent with
                // whatever was put so far.
                JSONObject json = VipUtil.getApiInfo(context);
                try {
                    json.put("v", 2);
                    json.put("id", id);
                    // branch carries the stored defDisplayStyle, or -1 when none is saved.
                    json.put("branch", SharedPrefsHelper.open(context, "global_config").getInt("defDisplayStyle", -1));
                    json.put("userid", UserInfoHelper.getInstance().getUserId(context));
                    json.put("areas", "1");
                    // supportMulti is only sent when SplitApkHelper.fromServer is set; otherwise
                    // the key is absent rather than "0".
                    if (SplitApkHelper.fromServer) {
                        json.put("supportMulti", "1");
                    }

                    json.put("controlapi", 1);
                    if (AppConfig.isFlagT(context)) {
                        json.put("isFromDomestic", "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RepositoryExecutor repositoryExecutor = new RepositoryExecutor(context.getApplicationContext());
                // The reply from rankDetailUrl goes through the parser below, which turns any
                // exception into null.
                final ResponseData<RankingDetailInfo> responseData = repositoryExecutor.execute(json.toString(),
                        ServerUrls.rankDetailUrl, new ResponseParser<RankingDetailInfo>() {

                            @Override
                            public ResponseData<RankingDetailInfo> parse(String json) {
                                try {
                                    return RankingDetailParser.parseDetail(context, json);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        });

                Log.d(tag, "run/responseData: " + responseData);

                // Switches to the main thread before touching the view.
                MainThreadExecutor executor = new MainThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been detached by destroy while the request was in
                        // flight.
                        if (context == null || callback == null) {
                            return;
                        }

                        // Only code 0 counts as success. Any other code, or a null response, still
                        // calls showRankingDetail with null and shows the server_busy toast.
                        if (responseData != null && responseData.code == 0) {
                            callback.showRankingDetail(responseData.data);
                        } else {
                            callback.showRankingDetail(null);
                            ToastUtil.showToast(context, ResourceUtil2.getString(context, "server_busy"));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadAppInfo(String pkg) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The lookup result is passed to the view as is, with no null check.
                final GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
                // Delivered on the main thread and skipped if destroy has cleared callback in the
                // meantime.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.showAppInfo(galtenorAppInfo);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void destroy() {
        // Clearing callback after release is what makes pending main-thread posts from loadDetail
        // and loadAppInfo drop their results.
        super.release();
        this.callback = null;
    }
}
