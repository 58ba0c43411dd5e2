package com.galtenor.kxqp.gs.ui.mine.v2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.TitleLoader;
import com.galtenor.kxqp.community.helper.UserDataLoader;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.manager.ForeverPoxyCardHelper;
import com.galtenor.kxqp.gs.manager.StartAppFreePoxyHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.medal.helper.MedalReachLoader;
import com.galtenor.kxqp.gs.ui.mine.MineContract;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;

import retrofit2.Call;

/**
 * Presenter of the old mine page: header data, page-translation count, welfare entrance,
 * unlimited-card badge and the real-name verification requests. Network work runs on the IO pool
 * and every view call is posted to the main thread; after destroy the view is no longer called.
 */
public class MinePresenter {
    private final Context context;
    private volatile MineContract.MineView view;

    public MinePresenter(Context context, MineContract.MineView view) {
        this.context = context.getApplicationContext();
        this.view = view;
    }

    /** Reloads what the header observes: user info, avatar frame, medal and title counts. */
    public void refreshHeadInfo() {
        UserDataLoader.getInstance(context).startLoad();
        AvatarStore.getInstance(context).refresh();
        MedalReachLoader.getInstance(context).refresh();
        TitleLoader.getInstance(context).startLoad();
    }

    public void loadData() {
        refreshVisibleData();
    }

    /** Page-translation count and the unlimited-card badge. */
    public void refreshVisibleData() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                PageTransHelper.Result<Integer> result = PageTransHelper.getUserPageTransLeaveCount(context, "MinePresenter");
                final int count = result != null && result.data != null ? result.data : -1;
                final int cardState = ForeverPoxyCardHelper.getInstance().hasForeverCard(context)
                        || StartAppFreePoxyHelper.getInstance().hasFreePoxy(context) ? 1 : 0;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        MineContract.MineView v = view;
                        if (v != null) {
                            v.showPageTransLeftCount(count);
                            v.showForeverPoxyCard(cardState);
                        }
                    }
                });
            }
        });
    }

    /** Account-dependent data: the header again, as the user may have changed. */
    public void refreshAccount() {
        refreshHeadInfo();
    }

    public void onLoginSuccess() {
        refreshHeadInfo();
        refreshVisibleData();
    }

    /**
     * The welfare config of the personal page (none while SyFriends is on, as on the v3 tab). It
     * feeds both the entrance and the new-user welfare dialog.
     */
    public void requestWelfare(Activity activity) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final WXconfig config = GSUtil.isSyFriendsEnabled(context) ? null
                        : GSUtil.getWxConfig(context, "personal_page");
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        MineContract.MineView v = view;
                        if (v != null) {
                            v.showPrivateDomainEntrance(config);
                            v.showNewUserWelfare(config);
                        }
                    }
                });
            }
        });
    }

    /**
     * Code 0 verifies: the user-level record is stored, and the device-level one too when the
     * account was not verified yet. Any other answer is a committed failure; no answer is an
     * uncommitted one.
     */
    public void submitRealName(final String realName, final String idNumber, final ShowLuckyDrawBean bean) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                boolean committed = false;
                String msg = "";
                try {
                    ResponseData response = GSUtil.verifyRealName(realName, idNumber);
                    if (response != null) {
                        committed = true;
                        msg = response.msg;
                        if (response.code == 0) {
                            success = true;
                            int isAdult = response.data != null ? ((RealNameInfo) response.data).isAdult() : -1;
                            UserInfoHelper helper = UserInfoHelper.getInstance();
                            SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            helper.putEncryptedInt(sp, "USER_REAL_NAME_VERIFY", 1);
                            helper.putEncryptedInt(sp, "USER_IS_ADULT", isAdult);
                            helper.putEncryptedString(sp, "USER_REAL_NAME", realName);
                            helper.putEncryptedString(sp, "USER_ID_NUMBER", idNumber);
                            if (!helper.isRealNameVerified(context)) {
                                helper.putEncryptedInt(sp, "DEVICE_ID_VERIFY", 1);
                                helper.putEncryptedString(sp, "DEVICE_REAL_NAME", realName);
                                helper.putEncryptedString(sp, "DEVICE_ID_NUMBER", idNumber);
                                helper.putEncryptedInt(sp, "DEVICE_IS_ADULT", isAdult);
                            }
                            RealNameAuthenticationDialogUtil.sendRefreshBroadcast(context);
                            RxBus.getInstance().post("real_name_state_change");
                        }
                    }
                } catch (Exception e) {
                    committed = false;
                }
                final boolean ok = success;
                final boolean sent = committed;
                final String message = msg;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        MineContract.MineView v = view;
                        if (v != null) {
                            v.onRealNameVerifyResult(ok, message, sent);
                        }
                    }
                });
            }
        });
    }

    /** Code 1 cancels: both the user-level and device-level records are cleared. */
    public void cancelRealNameVerify() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                boolean canceled = false;
                try {
                    ResponseCallExecutor<Object> executor = new ResponseCallExecutor<>(context);
                    Call<ResponseData<Object>> call = ApiManager.getInstance()
                            .createCustomApi(context, 15000L, 15000L, "https://api.example/").cancelRealNameAuth();
                    executor.setCall(call);
                    ResponseData<Object> response = executor.execute2();
                    if (response != null && response.code == 1) {
                        UserInfoHelper helper = UserInfoHelper.getInstance();
                        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                        helper.putEncryptedInt(sp, "DEVICE_ID_VERIFY", 0);
                        helper.putEncryptedString(sp, "DEVICE_REAL_NAME", "");
                        helper.putEncryptedString(sp, "DEVICE_ID_NUMBER", "");
                        helper.putEncryptedInt(sp, "DEVICE_IS_ADULT", 0);
                        helper.putEncryptedInt(sp, "USER_REAL_NAME_VERIFY", 0);
                        helper.putEncryptedString(sp, "USER_REAL_NAME", "");
                        helper.putEncryptedString(sp, "USER_ID_NUMBER", "");
                        helper.putEncryptedInt(sp, "USER_IS_ADULT", 0);
                        RxBus.getInstance().post("real_name_state_change");
                        canceled = true;
                    }
                } catch (Exception ignore) {
                }
                if (canceled) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            MineContract.MineView v = view;
                            if (v != null) {
                                v.onRealNameCanceled();
                            }
                        }
                    });
                }
            }
        });
    }

    public void destroy() {
        view = null;
    }
}
