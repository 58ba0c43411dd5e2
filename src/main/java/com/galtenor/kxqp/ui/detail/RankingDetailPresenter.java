package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 应用详情页的数据加载：请求在工作线程执行，结果在主线程回调 DetailContract.DetailView
 */
public class RankingDetailPresenter extends BasePresenter implements DetailView {
    private DetailContract.DetailView view;
    private RankingDetailInfo detailInfo;

    public RankingDetailPresenter(Context context, DetailContract.DetailView view) {
        super(context);
        this.view = view;
    }

    @Override
    protected int getSuccessCode() {
        return 1;
    }

    private void postToView(Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null && context != null) {
                    r.run();
                }
            }
        });
    }

    public void loadDetail(final String pkg) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                JSONObject json = VipUtil.getApiInfo(context);
                try {
                    json.put("pkgname", pkg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Context appContext = context.getApplicationContext();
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
                final boolean success = response != null && response.code == getSuccessCode() && response.data != null;
                if (success) {
                    detailInfo = response.data;
                }
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        view.onDetailLoaded(success ? response.data : null, success);
                        if (success) {
                            view.onGiftPacksLoaded(response.data.mGiftPackBeanList);
                        }
                    }
                });
            }
        });
    }

    /** 重新拉取礼包列表（登录后领取状态会变化） */
    public void refreshGiftPack(final String pkg) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                List<GiftPackBean> list = null;
                try {
                    JSONObject json = VipUtil.getApiInfo(context);
                    json.put("pkg", pkg);
                    String response = NetUtils.postEncrypted(ServerUrls.giftCodeInfoUrl, json.toString(), 3000, 3000);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject mainObj = new JSONObject(VipUtil.decryptInfo(response));
                        JSONObject dataObj = mainObj.optJSONObject("data");
                        if (mainObj.optInt("code") == 0 && dataObj != null) {
                            JSONArray array = dataObj.optJSONArray("gift_code");
                            if (array != null && array.length() > 0) {
                                list = new Gson().fromJson(array.toString(), new TypeToken<List<GiftPackBean>>() {
                                }.getType());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<GiftPackBean> result = list;
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        view.onGiftPacksLoaded(result);
                    }
                });
            }
        });
    }

    /** 领取礼包，成功时回调激活码 */
    public void receiveGiftPack(final String pkg, final int id) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                String code = null;
                try {
                    JSONObject json = VipUtil.getApiInfo(context);
                    json.put("pkg", pkg);
                    json.put("group_id", id);
                    String response = NetUtils.postEncrypted(ServerUrls.giftCodeUrl, json.toString(), 3000, 3000);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject mainObj = new JSONObject(VipUtil.decryptInfo(response));
                        int resultCode = mainObj.optInt("code");
                        JSONObject dataObj = mainObj.optJSONObject("data");
                        if ((resultCode == 0 || resultCode == 2) && dataObj != null) {
                            code = dataObj.optString("code");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String giftCode = code;
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        view.onGiftPackReceived(giftCode, id);
                    }
                });
            }
        });
    }

    /** 推荐列表来自最近一次加载的详情 */
    public void loadRecommendInfo() {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (context == null || detailInfo == null || detailInfo.getRecommendList() == null) {
                    return;
                }
                final List<GaltenorAppInfo> list = RankingRepository.getInstance(context)
                        .convertAppInfos(detailInfo.getRecommendList());
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        view.onAppInfoListLoaded(list);
                    }
                });
            }
        });
    }

    /** 查询评论是否开放：回调的 commentCount 为 1 表示开放 */
    public void loadCommentInfo(String pkg) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                boolean success = false;
                int allowed = 0;
                try {
                    JSONObject json = VipUtil.getApiInfo(context);
                    json.put("pkg", pkg);
                    String response = NetUtils.postEncrypted("https://api.gamebox.example/comment/can", json.toString(), 3000, 3000);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject mainObj = new JSONObject(VipUtil.decryptInfo(response));
                        success = mainObj.optInt("code") == 0;
                        allowed = mainObj.optInt("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = success;
                final int count = allowed;
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        view.onCommentStateLoaded(ok, count);
                    }
                });
            }
        });
    }

    /** 取分享信息，取到后回调 listener.onShare */
    public void share(final String pkg, final Context ctx, final SocializeMedia media, final ShareDialog.OnShareGameListener listener) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                String data = GSUtil.fetchShareList(pkg, ctx);
                ShareGameBean bean = null;
                if (!TextUtils.isEmpty(data)) {
                    bean = JsonUtil.parseShareGameBean(data);
                    if (bean != null && !bean.beanIsNull()) {
                        SharedPrefsHelper.open(ctx, "sp_share_info").putBoolean2(pkg, true);
                    }
                }
                final ShareGameBean result = bean;
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        listener.onShare(result, media);
                    }
                });
            }
        });
    }

    public void share(FragmentActivity activity, SocializeMedia media, ShareGameBean bean) {
        ShareHelper.instance(activity).shareTo(media, bean);
    }

    /** Posts the request with the api info plus the given fields; the decrypted reply, or null. */
    private JSONObject post(String url, Object... keyValues) {
        try {
            JSONObject json = VipUtil.getApiInfo(context);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
            String response = NetUtils.postEncrypted(url, json.toString(), 3000, 3000);
            if (!TextUtils.isEmpty(response)) {
                return new JSONObject(VipUtil.decryptInfo(response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Fix (repair) info of the game: whether a fix exists and whether the user subscribed to it. */
    public void loadExtraData(final String pkg) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                JSONObject main = post(ServerUrls.apiHost + "rank/fixinfo", "pkg", pkg);
                final DownloadTaskManager info;
                if (main != null && main.optInt("code") == 0 && main.optJSONObject("data") != null) {
                    JSONObject data = main.optJSONObject("data");
                    info = DownloadTaskManager.getInstance();
                    info.fixAvailable = data.optInt("fix") == 1;
                    info.subscribed = data.optInt("subscribed") == 1;
                } else {
                    info = null;
                }
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        view.onFixInfoLoaded(info);
                    }
                });
            }
        });
    }

    /** Subscribes to the game's fix; the view is told whether it worked. */
    public void subscribe(final String pkg) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                JSONObject main = post(ServerUrls.apiHost + "rank/fixsubscribe", "pkg", pkg);
                final boolean success = main != null && main.optInt("code") == 0;
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        view.onSubscribeResult(success);
                    }
                });
            }
        });
    }

    /** Follows (state 1) or unfollows (state 2) the game; percent 1 tells the view it is followed. */
    public void updateCollectState(final int state, final String appId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                JSONObject main = post(ServerUrls.apiHost + "rank/follow", "appid", appId, "type", state);
                final boolean success = main != null && main.optInt("code") == 0;
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        view.onFollowResult(state == 1 ? 1 : 0, success);
                    }
                });
            }
        });
    }

    /** Apps related to this game; the view gets the list (empty when none came). */
    public void loadRelatedData(final String pkg) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                List<GaltenorAppInfo> list = new java.util.ArrayList<>();
                JSONObject main = post(ServerUrls.apiHost + "rank/related", "pkg", pkg);
                JSONArray array = main != null && main.optInt("code") == 0 ? main.optJSONArray("data") : null;
                if (array != null && array.length() > 0) {
                    List<GaltenorAppInfo> parsed = new Gson().fromJson(array.toString(), new TypeToken<List<GaltenorAppInfo>>() {
                    }.getType());
                    if (parsed != null) {
                        list.addAll(parsed);
                    }
                }
                final List<GaltenorAppInfo> result = list;
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        view.onAppInfoListLoaded(result);
                    }
                });
            }
        });
    }

    /** Loads the image at url: "" to onResult when it came, else the reason to onError. */
    public void loadImage(final ImageLoadCallback callback, final String url) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (TextUtils.isEmpty(url)) {
                    error = "no image";
                } else {
                    java.net.HttpURLConnection connection = null;
                    try {
                        connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                        connection.setConnectTimeout(3000);
                        connection.setReadTimeout(3000);
                        int code = connection.getResponseCode();
                        if (code != 200) {
                            error = "image http " + code;
                        }
                    } catch (Exception e) {
                        error = String.valueOf(e.getMessage());
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                if (error == null) {
                    callback.onResult("");
                } else {
                    callback.onError(error);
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
