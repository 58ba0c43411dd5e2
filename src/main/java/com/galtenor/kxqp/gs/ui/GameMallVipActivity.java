/*
 * Hosts FlowFragment in fragment_container and turns the launch intent extras into that fragment's
 * arguments. The static start helpers put childIndex and purchase data into the intent that
 * onCreate reads back. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, shows or hides the shadow view on action.show.window.shadow and
 * action.hide.window.shadow. Back presses go to the hosted fragment through BackPressHandler only
 * while A/B test A or B is on.
 */
package com.galtenor.kxqp.gs.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;

/**
 * 会员页面的宿主Activity。
 * <p>
 * 承载{@link FlowFragment}，传递入口参数，并根据广播显示或隐藏阴影view。
 */
public class GameMallVipActivity extends DeepBaseActivity {

    private View windowShadowView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FlowFragment内显示两个tab
        //通过参数childIndex设置显示哪个Tab

        FlowFragment flowFragment = new FlowFragment();
        // Each extra missing from the intent falls back to 0, false or null. A plain start
        // therefore opens the VIP tab with no goods preset.
        flowFragment.setVisibleType(1);
        Bundle arguments = new Bundle();
        arguments.putInt("childIndex", getIntent().getIntExtra("childIndex", 0));

        arguments.putString("goodsId", getIntent().getStringExtra("goodsId"));
        arguments.putInt("goodsType", getIntent().getIntExtra("goodsType", 0));
        arguments.putString("entrance" ,getIntent().getStringExtra("entrance"));
        arguments.putBoolean("finishAfterPay" ,getIntent().getBooleanExtra("finishAfterPay", false));
        arguments.putInt("fromVipSrc", getIntent().getIntExtra("fromVipSrc", 0));

        arguments.putSerializable("app", getIntent().getSerializableExtra("app"));

        arguments.putParcelable("couponBean", getIntent().getParcelableExtra("couponBean"));

        flowFragment.setArguments(arguments);

        // The arguments are set before the fragment is added, since FlowFragment reads them when
        // it builds its pager.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, flowFragment)
                .commit();

        windowShadowView = findViewById(R.id.v_window_shadow);
        IntentFilter filter = new IntentFilter("action.show.window.shadow");
        filter.addAction("action.hide.window.shadow");
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager in
        // this process toggle the shadow. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(windowShadowReceiver, filter);

    }

    /**
     * Implemented by pages that may consume a back press. Return true when the press was handled,
     * or false to let the container handle it.
     */
    public interface BackPressHandler {
        boolean canHandleBack();
    }

    @Override
    public void onBackPressed() {
        // Outside A/B tests A and B, the default back handling runs without asking the fragment.
        if (AbTestConfig.isAbTestAEnabled() || AbTestConfig.isAbTestBEnabled()) {
            handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    private void handleBackPress() {
        // 内部Fragment未处理返回时，由容器处理
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment instanceof BackPressHandler) {
            BackPressHandler innerHandler = (BackPressHandler) fragment;
            boolean shouldInternalHandleBack = innerHandler.canHandleBack();
            if (!shouldInternalHandleBack) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(windowShadowReceiver);
    }

    private void showWindowShadow() {
        // Both toggles tolerate a layout without v_window_shadow, where findViewById returned
        // null.
        if (windowShadowView != null) {
            windowShadowView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWindowShadow() {
        if (windowShadowView != null) {
            windowShadowView.setVisibility(View.GONE);
        }
    }

    private final BroadcastReceiver windowShadowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An empty action, or any action other than the two shadow actions, is ignored.
            if (!TextUtils.isEmpty(action)) {
                if ("action.hide.window.shadow".equals(action)) {
                    hideWindowShadow();
                } else if ("action.show.window.shadow".equals(action)) {
                    showWindowShadow();
                }
            }
        }
    };

    public static void startWithCoupon(Context context, int childIndex, CouponBean couponBean) {
        Intent intent = new Intent(context, GameMallVipActivity.class);
        intent.putExtra("childIndex", childIndex);
        intent.putExtra("couponBean", couponBean);
        context.startActivity(intent);
    }

    public static void start(Context context, int childIndex) {
        Intent intent = new Intent(context, GameMallVipActivity.class);
        intent.putExtra("childIndex", childIndex);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so this
        // helper adds it for such contexts.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWithGoodsType(Activity activity, int childIndex, int goodsType) {
        Intent intent = new Intent(activity, GameMallVipActivity.class);
        intent.putExtra("childIndex", childIndex);
        intent.putExtra("goodsType", goodsType);
        activity.startActivity(intent);
    }

    public static void startWithEntrance(Activity activity, int childIndex, int goodsType, String entrance) {
        Intent intent = new Intent(activity, GameMallVipActivity.class);
        intent.putExtra("childIndex", childIndex);
        intent.putExtra("goodsType", goodsType);
        intent.putExtra("entrance", entrance);
        activity.startActivity(intent);
    }

    public static void startWithGoodsId(Context context, int childIndex, String goodsId) {
        Intent intent = new Intent(context, GameMallVipActivity.class);
        intent.putExtra("childIndex", childIndex);
        intent.putExtra("goodsId", goodsId);
        context.startActivity(intent);
    }

    public static void startWithInviteCard(Context context, int childIndex, InviteCardBean inviteCardBean) {
        Intent intent = new Intent(context, GameMallVipActivity.class);
        intent.putExtra("childIndex", childIndex);
        // The invite card travels under the key app, which onCreate copies into the fragment
        // arguments with getSerializableExtra.
        intent.putExtra("app", inviteCardBean);
        context.startActivity(intent);
    }

    @Override
    public String getLayoutName() {
        // The layout is looked up by name. It must contain fragment_container, which onCreate adds
        // the fragment into.
        return "game_mall_vip_purchase";
    }

    @Override
    public void onClick(int id) {

    }
}
