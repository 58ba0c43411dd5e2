package com.galtenor.kxqp.gs.ui.mine.v3;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.bean.RiotAccountBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBeansWrapper;
import com.galtenor.kxqp.gs.ui.gaccount.MineContract;
import com.galtenor.kxqp.gs.ui.gaccount.MinePresenter;
import com.galtenor.kxqp.gs.ui.mine.v3.page.MinePageLoader;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.util.List;

/**
 * Loads the mine page into the container (the cached page first, then the built one), reloads
 * single cards when their data changes, and asks to bind the game accounts after a login.
 */
public class MineRefresher implements PullRefreshLayout.RefreshListener {

    private final MineFragment3 fragment;
    private final ContainerEngine engine;
    private final MinePageLoader loader = new MinePageLoader();
    private final RefreshListener refreshListener;
    private boolean pageBuilt;
    private boolean loading;
    private String loadedUserId;

    public MineRefresher(MineFragment3 fragment, ContainerEngine engine, List<String> namespace) {
        this.fragment = fragment;
        this.engine = engine;
        loader.insertAchieveItem(namespace);
        refreshListener = new RefreshListener(fragment, this);
        refreshListener.register();
    }

    private Context getContext() {
        return fragment.getContext();
    }

    @Override
    public void onRefresh() {
        refreshAllData();
    }

    /**
     * Shows the cached page while the page is built for the first time, then the built page.
     */
    public void loadCards() {
        final Context context = getContext();
        if (context == null || loading) {
            return;
        }
        loading = true;
        if (!pageBuilt) {
            loader.loadCachedPage(context, new PageCallback());
        }
        loader.loadPage(context, new PageCallback());
        loadedUserId = UserInfoHelper.getInstance().getUserId(context);
        checkBindAccounts(context);
    }

    public void refreshAllData() {
        loadCards();
    }

    /**
     * Rebuilds one card and puts it in place of the shown one.
     */
    public void refreshCard(String name) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        loader.loadItem(context, name, new PageCallback());
    }

    public void refreshStatus() {
        refreshCard("recommend-service");
        refreshCard("other-service");
    }

    public void refreshRealName() {
        refreshCard("user-info");
    }

    public void updateHeadName() {
        refreshCard("user-info");
    }

    /**
     * True when the page was built for another user than the one logged in now.
     */
    public boolean needsRelogin() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        String userId = UserInfoHelper.getInstance().getUserId(context);
        return loadedUserId == null || !loadedUserId.equals(userId);
    }

    public void reloadAfterLogin() {
        loadCards();
    }

    public void resume() {
        refreshCard("msg-hint");
    }

    public void pause() {
    }

    public void onVisibleChanged() {
        refreshCard("vip-member");
    }

    public void scrollToTop(int index) {
        if (engine.getRefreshLayout() != null) {
            engine.getRefreshLayout().scrollToCard(index);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        refreshCard("user-info");
    }

    public void destroy() {
        refreshListener.unregister();
    }

    /**
     * Binds the Google game accounts to the user; the Riot account has no bind request, so it is
     * reported as not part of the bind.
     */
    public void bindAccounts(Context context, boolean bindGoogle, boolean bindRiot) {
        if (!bindGoogle) {
            fragment.showBindResult(null, null);
            return;
        }
        new MinePresenter(context, null, new MineContract.BindCallback() {
            @Override
            public void onBindResult(boolean success) {
                fragment.showBindResult(success, null);
            }
        }).bindAccount();
    }

    /**
     * After a login the accounts are read once, and the bind dialog is offered when they need it.
     */
    private void checkBindAccounts(final Context context) {
        final SharedPrefsHelper prefs = SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info");
        if (!prefs.getBoolean("sp_key_google_account_bind_need_request", false)
                && !prefs.getBoolean("sp_key_riot_account_bind_need_request", false)) {
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final AccountBeansWrapper accounts = JsonUtil.parseGAccountList(context, GSUtil.getGoogleAccountFromGc2(context));
                final RiotAccountBean riotAccount = GSUtil.getRiotAccountList(context);
                if (accounts == null || riotAccount == null) {
                    return;
                }
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.getActivity() != null) {
                            fragment.checkNeedShowBindDialog(accounts, riotAccount);
                        }
                    }
                });
            }
        });
    }

    private class PageCallback implements MinePageLoader.MineItemCallback {
        @Override
        public void onCached(JSONObject jsonObject) {
            if (!pageBuilt && jsonObject != null) {
                engine.setData(jsonObject);
            }
        }

        @Override
        public void onBuilt(JSONObject jsonObject) {
            loading = false;
            if (jsonObject != null) {
                pageBuilt = true;
                engine.setData(jsonObject);
            }
        }

        @Override
        public void onItem(JSONObject jsonObject) {
            if (jsonObject != null && jsonObject.getString("id") != null) {
                engine.updateCard(jsonObject.getString("id"), jsonObject);
            }
        }
    }
}
