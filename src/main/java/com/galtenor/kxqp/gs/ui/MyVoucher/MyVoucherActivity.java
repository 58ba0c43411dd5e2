/*
 * Shows the stored coupons in a vertical RecyclerView backed by MyVoucherAdapter. initId builds
 * the list, wires the back button and registers a local receiver for the show-shadow and
 * hide-shadow actions that CouponUtil.showPurchaseDialog broadcasts; onDestroy unregisters it.
 * onResume reparses the stored JSON list into the adapter each time the page comes back.
 * showCoupons, the VoucherListCallback method, replaces the rows or clears them.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.GsonHolder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyVoucherActivity extends DeepBaseActivity implements VoucherCallbacks.VoucherListCallback{

    private MyVoucherAdapter adapter;
    private View windowShadow;
    /**
     * Toggles windowShadow for the two shadow actions only; other actions and empty actions are
     * ignored. It dereferences windowShadow, so it relies on initId having set that field first.
     */
    private final BroadcastReceiver shadowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("action.hide.window.shadow".equals(action)) {
                    hideShadow();
                } else if ("action.show.window.shadow".equals(action)) {
                    showShadow();
                }
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, MyVoucherActivity.class);
        context.startActivity(intent);
    }
    @Override
    public String getLayoutName() {
        return "my_voucher_activity_layout";
    }

    private void hideShadow() {
        windowShadow.setVisibility(View.GONE);
    }

    private void showShadow() {
        windowShadow.setVisibility(View.VISIBLE);
    }

    @Override
    public BasePresenter initPresenter() {
        return new VoucherPresenter(this,mContext);
    }

    @Override
    protected void initId() {
        super.initId();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.voucher_recycler_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyVoucherAdapter(this);
        recyclerView.setAdapter(adapter);
        // Looked up before the receiver is registered, because the receiver uses this view as soon
        // as a broadcast arrives.
        windowShadow = findViewById(R.id.v_window_shadow);
        final IntentFilter intentFilter = new IntentFilter("action.show.window.shadow");
        intentFilter.addAction("action.hide.window.shadow");
        // Registered here and unregistered in onDestroy, so the receiver does not outlive the
        // page.
        LocalBroadcastManager.getInstance(this).registerReceiver(shadowReceiver, intentFilter);
        BiEventPageOpen eventPageOpen = new BiEventPageOpen();
        eventPageOpen.current_page = "优惠券列表页";
        // Reports one page-open event each time the views are set up.
        BiUploadHelper.getInstance().reportPageOpenEvent(eventPageOpen);
    }

    @Override
    public void onClick(int id){
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same key that CouponUtil.saveVouchers, addCoupons and removeUsedCoupon write. The list
        // is reloaded into the adapter each time, so a change that keeps the count is shown too.
        String voucherString = SharedPrefsHelper.open(mContext, "sp_config").getString("sp_key_voucher_info", null);
        // A missing or empty stored value leaves the adapter's current rows in place rather than
        // clearing them.
        if (!TextUtils.isEmpty(voucherString)) {
            Type listType = new TypeToken<ArrayList<CouponBean>>() {}.getType();
            ArrayList<CouponBean> couponBeans = GsonHolder.getGson().fromJson(voucherString, listType);
            if (adapter != null) {
                adapter.setCoupons(couponBeans);
            }
        }
    }

    @Override
    public void showCoupons(ArrayList<CouponBean> beans) {
        if (beans != null && beans.size() > 0) {
            if (adapter != null) {
                adapter.setCoupons(beans);
            }
        } else {
            adapter.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shadowReceiver);
    }
}
