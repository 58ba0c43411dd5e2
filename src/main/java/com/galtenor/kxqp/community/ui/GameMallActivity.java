/*
 * Hosts a single fragment in fragment_container. It is a FlowFragment carrying a childIndex when
 * shouldShowFlow says so, otherwise GameMallFragment2 with a page description argument. It also
 * shows or hides a window shadow view in response to two local broadcast actions. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.galtenor.kxqp.community.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.ui.FlowFragment;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.GameMallFragment2;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * 游戏商城页面
 */
public class GameMallActivity extends BaseActivity {
    private View windowShadow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_mall_vip_purchase);
        StatusBarHelper.applyImmersive(this);

        // The fragment is built on every creation but added only when savedInstanceState is null,
        // because on recreation the fragment manager restores the one already added.
        Fragment fragment;
        if (shouldShowFlow()) {
            fragment = new FlowFragment();
            Bundle bundle = new Bundle();
            // childIndex defaults to 0 when the launching Intent has none.
            bundle.putInt("childIndex", getIntent().getIntExtra("childIndex", 0));
            fragment.setArguments(bundle);
        } else {
            fragment = new GameMallFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("key_current_page_first_des", "游戏商城页");
            fragment.setArguments(bundle);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                    .commit();
        }

        windowShadow = findViewById(R.id.v_window_shadow);
        IntentFilter intentFilter = new IntentFilter("action.show.window.shadow");
        intentFilter.addAction("action.hide.window.shadow");
        // Only broadcasts sent through LocalBroadcastManager within this app reach the receiver,
        // and the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(shadowReceiver, intentFilter);
    }

    /**
     * Decides in order and stops at the first value that is present. A non-empty pageId in the
     * data Uri returns true only for "vipMember". Otherwise a non-empty shortcut extra returns
     * true only for "openVip". Otherwise the result is true when the stored account-entrance flag
     * is false, expense is enabled and the plugin is available.
     */
    private boolean shouldShowFlow() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String pageId = uri.getQueryParameter("pageId");
                if (!TextUtils.isEmpty(pageId)) {
                    return "vipMember".equals(pageId);
                }
            }
            String shortCut = intent.getStringExtra("shortcut");
            if (!TextUtils.isEmpty(shortCut)) {
                return TextUtils.equals("openVip", shortCut);
            }
        }

        return !SharedPrefsHelper.open(this, "sp_total_info")
                .getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false) && FlowManager.isExpenseEnabled()
                && !PluginUtil.isPluginUnavailable(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shadowReceiver);
    }

    @Override
    public void singleClick(View view) {
    }

    private void showShadow() {
        // The null check keeps a broadcast that arrives before the shadow view is looked up from
        // crashing.
        if (windowShadow != null) {
            windowShadow.setVisibility(View.VISIBLE);
        }
    }

    private void hideShadow() {
        if (windowShadow != null) {
            windowShadow.setVisibility(View.GONE);
        }
    }

    private final BroadcastReceiver shadowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts with no action are ignored, and any action other than the two registered
            // ones changes nothing.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("action.hide.window.shadow".equals(action)) {
                hideShadow();
            } else if ("action.show.window.shadow".equals(action)) {
                showShadow();
            }
        }
    };
}
