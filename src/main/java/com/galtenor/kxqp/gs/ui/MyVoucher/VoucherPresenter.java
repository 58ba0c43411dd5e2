/*
 * Fetches the user's coupons from the server on one background looper shared by all instances and,
 * when the feature switch is on, saves them and shows them to the view. initData posts the
 * blocking request to that looper. A successful reply with a non-null coupon list moves to the
 * main thread. There the code either saves the coupons and reads the stored list back for the
 * view, or blanks the stored list when the switch is off. The voucher string kept in the
 * "sp_config" preferences is the state that links saving and showing.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.CouponServerBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.GsonHolder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads the coupon list on a shared background thread and hands the stored list to the view on
 * the main thread.
 */
public class VoucherPresenter implements VoucherContract {
    /**
     * Static and created lazily, so every presenter posts to the same single thread and requests
     * run one after another.
     */
    private static HandlerThread sharedThread;
    private final Handler handler;
    private VoucherCallbacks.VoucherListCallback view;
    private Context context;

    public VoucherPresenter(VoucherCallbacks.VoucherListCallback voucherListCallback, Context context) {
        // Requests go to the shared background looper rather than the caller's thread, because
        // execute2 below returns its result synchronously.
        handler = new Handler(backgroundLooper());
        view = voucherListCallback;
        // The application context is kept so the background work holds no reference to an Activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two presenters built at once cannot both see null and start two
     * threads. The first call starts the thread and later calls reuse its looper.
     */
    private static synchronized Looper backgroundLooper() {
        if (sharedThread == null) {
            sharedThread = new HandlerThread("RankingPresenter", Process.THREAD_PRIORITY_BACKGROUND);
            sharedThread.start();
        }
        return sharedThread.getLooper();
    }

    @Override
    public void initData() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseCallExecutor<CouponServerBean> executor = new ResponseCallExecutor<>(context);
                    executor.setCall(ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "https://api.appservice.example/").getCouponList());
                    ResponseData<CouponServerBean> response = executor.execute2();
                    LogUtil2.d("MyVoucherPresenter", "run: initData::" + response);
                    // Only code 1 with a body counts as success; any other reply is dropped with
                    // no message to the user.
                    if (response.code == 1 && response.data != null) {
                        // A null coupon list leaves both the stored vouchers and the view
                        // untouched.
                        if (response.data.couponBeans == null) {
                            return;
                        }
                        // The surrounding try covers only the background work; this runnable runs
                        // later on the main thread, outside it.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(SwitchConfig.getInstance(context).isSwitcherEnabled()) {
                                    if (view != null) {
                                        // The list shown is the one read back from the preference
                                        // after saving, not response.data.couponBeans directly.
                                        CouponUtil.saveVouchers(context, response.data.couponBeans, response.data.usableNum);
                                        SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(context, "sp_config");
                                        String voucherString = sharedPreferences.getString("sp_key_voucher_info", null);
                                        LogUtil2.d("MyVoucherPresenter", "getVoucherList: voucherString:" + voucherString);
                                        // A missing or empty string means there is nothing to
                                        // show, so the view is not called at all.
                                        if (!TextUtils.isEmpty(voucherString)) {
                                            Type type = new TypeToken<ArrayList<CouponBean>>() {
                                            }.getType();
                                            ArrayList<CouponBean> vouchers = GsonHolder.getGson().fromJson(voucherString, type);
                                            view.showCoupons(vouchers);
                                        }
                                    }
                                }else {
                                    SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(context, "sp_config");
                                    // With the switch off the stored list is blanked to an empty
                                    // string, which isEmpty checks such as the one above treat as
                                    // no vouchers.
                                    sharedPreferences.putString("sp_key_voucher_info", "");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("MyVoucherPresenter", "run: " + e.toString());
                    // Any failure in building, running or reading the request ends here, and the
                    // toast is raised from the background looper thread.
                    Toast.makeText(context, R.string.server_error, 0).show();
                }
            }
        });
    }
}
