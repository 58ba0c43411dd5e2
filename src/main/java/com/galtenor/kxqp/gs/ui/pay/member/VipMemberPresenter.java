/*
 * Presenter of the member page, driving a View2 referent and a PageHost. The constructor creates a
 * PayClient with the host's context, a main-thread executor and a background HandlerThread;
 * setReferent attaches the PayClient to the view, and clearReferent or release destroy the
 * PayClient and stop that thread. fetchWxConfig runs its request on an IO thread and posts the
 * result back through ThreadPool.mainThread, checking that the referent is still set.
 * verifyAndWait blocks its caller and belongs on a background thread.
 */
package com.galtenor.kxqp.gs.ui.pay.member;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.bean.VipNotice;
import com.galtenor.kxqp.gs.data.PayClient;
import com.galtenor.kxqp.gs.data.WeakReferenceHolder;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.store.StoreRepository;
import com.google.gson.Gson;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.List;

public class VipMemberPresenter extends WeakReferenceHolder<VipMemberContract.View2> implements VipMemberContract.Presenter {
    private VipMemberContract.PageHost fragment;
    private VipMemberModel payWayAdapter;
    private MainThreadExecutor helper;
    private PayClient taskManager;
    private Context context;
    private Handler handler;


    public VipMemberPresenter(VipMemberContract.PageHost fragment,
                              VipMemberModel payWayAdapter) {
        this.fragment = fragment;
        this.payWayAdapter = payWayAdapter;
        // The context is read from the host once, so the host must already have one when the
        // presenter is built.
        this.context = fragment.getContext();
        this.taskManager = new PayClient(context, 5);
        this.helper = new MainThreadExecutor();
        // Background-priority thread whose looper is quit in clearReferent and release; once quit,
        // this handler's looper cannot run again.
        HandlerThread thread = new HandlerThread("VipPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void setReferent(VipMemberContract.View2 referent) {
        super.setReferent(referent);
        taskManager.attach(getReferent());
    }

    @Override
    public void clearReferent() {
        super.clearReferent();
        taskManager.destroy();
        handler.getLooper().quit();
    }

    public void release() {
        taskManager.destroy();
        handler.getLooper().quit();
    }

    public void refreshFragment() {
        fragment.refreshAllGoods();
    }

    @Override
    public void initData() {
    }

    public void requestData(String fammryId) {
        taskManager.requestOrderInfo(fammryId);
    }

    /**
     * Reads the cached notice list as JSON from the sp_config preferences and shows it in a notice
     * dialog; the host's context must be a FragmentActivity for the cast to succeed.
     */
    public void showNotice() {
        String notice = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_vip_notice", "");
        List<VipNotice> vipNotices;
        vipNotices = new Gson().fromJson(notice, new com.google.gson.reflect.TypeToken<List<VipNotice>>() {
        }.getType());
        if (getReferent() != null) {
            DialogUtil.showNoticeDialog((FragmentActivity) context, vipNotices, 3);
        }
    }

    public void onStop() {
    }

    public void onUserInfoChanged() {
    }

    public void onLoginChanged() {
    }

    /**
     * Checks an order synchronously: it shows loading, asks StoreRepository.queryOrder, and
     * returns true only when that first check succeeds. On failure it sleeps 4000 ms on the
     * calling thread, asks the host to reload goods if the activity is neither finishing nor
     * destroyed, and returns false. Loading is hidden in both cases through a post to the main
     * thread.
     */
    public boolean verifyAndWait(String orderInfoId) {
        showLoadingDialog();
        boolean isSuccess = StoreRepository.queryOrder(orderInfoId);
        if (!isSuccess) {//失败则休眠4s
            try {
                Thread.sleep(4000L);
                if (context instanceof Activity) {
                    isSuccess = ((Activity) context).isFinishing() || ((Activity) context).isDestroyed();
                    if (!isSuccess) {//刷新
                        refreshFragment();
                    }
                }
            } catch (Exception e) {
                Log.e("VipMemberPresenter", "run: " + e);
                e.printStackTrace();
            }
            isSuccess = false;
        }
        dismissLoadingDialog();
        return isSuccess;
    }

    /**
     * 获取三方支付微信配置项
     */
    public void fetchWxConfig() {
        String type;
        // The A/B test plan selects the config type, which is used both in the request body and to
        // pick the config out of the reply.
        if (AbTestConfig.isWxConfigPlanA()) {
            type = "";
        } else if (AbTestConfig.isWxConfigPlanB()) {
            type = "";
        } else {
            type = "";
        }
        String finalType = type;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    final Response<NewWxConfig> res = ApiManager2
                            .create(ServerApi.class)
                            .getWxGuideConfig(NewWxConfig.getRequestBody(finalType))
                            .sync()
                            .get();
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null, failed or empty reply shows only the server_busy toast; an
                            // exception thrown during the request is only printed.
                            if (null == res || !res.isSuccess() || res.getData() == null) {
                                if (context != null)
                                    ToastUtil.show(context, context.getResources().getString(R.string.server_busy));
                                return;
                            }
                            WXconfig wxconfig = res.getData().findNewWxConfig(finalType);
                            // The view may have gone while the request ran, so the result is
                            // dropped if no referent is set.
                            if (getReferent() != null) {
                                getReferent().showWxConfig(wxconfig);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posting to the main thread lets verifyAndWait call this from a background thread.
     */
    private void showLoadingDialog() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (getReferent() != null) {
                    getReferent().showLoading(context.getString(R.string.loading));
                }
            }
        });
    }

    private void dismissLoadingDialog() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (getReferent() != null) {
                    getReferent().hideLoading();
                }
            }
        });
    }
}
