/*
 * Builds the mine page as a card container. After the view is created, a ContainerEngine is wired
 * to the pull-refresh layout and card types are registered under string keys. A MineRefresher
 * built on that engine then loads, refreshes and binds the cards. Lifecycle callbacks pass resume,
 * pause, visibility, destroy and activity results on to the refresher. Inner list scrolling moves
 * a background view up in step with the refresh layout, and a preference listener adds, updates or
 * removes one plugin item in the recommend-service card. The fragment also shows the
 * account-binding dialog and the toasts that report its outcome.
 */
package com.galtenor.kxqp.gs.ui.mine.v3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper;
import com.galtenor.kxqp.gs.bean.RiotAccountBean;
import com.galtenor.kxqp.gs.dialog.LoadingController;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;
import com.galtenor.kxqp.gs.ui.container.refresh.NestedScrollLayout;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBeansWrapper;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.mine.v3.cards.GameAchieveTab;
import com.galtenor.kxqp.gs.ui.mine.v3.cards.GameMallCard;
import com.galtenor.kxqp.gs.ui.mine.v3.cards.ManitoServiceTab;
import com.galtenor.kxqp.gs.ui.mine.v3.cards.MsgHintCard;
import com.galtenor.kxqp.gs.ui.mine.v3.cards.OtherServiceCard;
import com.galtenor.kxqp.gs.ui.mine.v3.cards.PlanetServiceTab;
import com.galtenor.kxqp.gs.ui.mine.v3.cards.RecommendServiceCard;
import com.galtenor.kxqp.gs.ui.mine.v3.cards.UserInfoCardItem;
import com.galtenor.kxqp.gs.ui.mine.v3.cards.VipMemberCard;
import com.galtenor.kxqp.gs.ui.mine.v3.menu.MineRecommendProvider;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * It is set as GoogleAccountViewWrapper's host in onResume and detached in onDestroy, and
 * onRefresh2 comes from RefreshListener.
 */
public class MineFragment3 extends LazyLoadFragment implements RefreshListener, GoogleAccountViewWrapper.ActivityResultHost {

    /**
     * Background behind the cards; syncBackgroundOffset shifts it up as the refresh layout
     * scrolls.
     */
    View backgroundView;

    /**
     * Set only in game-achieve groups B, C or D; it decides both the extra namespace and whether
     * the game-achieve card is registered.
     */
    private boolean hasGameAchieve = false;
    /**
     * Created in initViews, so it is null before onViewCreated; most lifecycle callbacks check for
     * that.
     */
    private MineRefresher refresher;
    ContainerEngine containerEngine;

    private View rootView;
    /**
     * Created in initViews and used by showLoadingMessage and showBindResult to show and end the
     * loading state.
     */
    private LoadingController loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs from onViewCreated, after createView has set rootView, which every findViewById here
     * depends on.
     */
    private void initViews() {
        {
            loadingDialog = new LoadingController(getActivity());
        }
        containerEngine = new ContainerEngine(this);
        backgroundView = rootView.findViewById(R.id.op_mine_background);
        PullRefreshLayout refreshLayout = rootView.findViewById(R.id.game_mall_pull_refresh);
        containerEngine.setRefreshLayout(refreshLayout);

        // Extra namespaces handed to MineRefresher; empty unless a game-achieve group applies.
        List<String> namespace = new ArrayList<>();
        if (AbTestConfig.isGameAchieveGroupB() || AbTestConfig.isGameAchieveGroupC() || AbTestConfig.isGameAchieveGroupD()) {
            hasGameAchieve = true;
            namespace.add("BK");
        }

        refreshLayout.setLoadingColor(Color.WHITE);

        // These keys are the names cards are later refreshed by, such as user-info and vip-member
        // in RefreshListener.
        containerEngine.registerCard("msg-hint", MsgHintCard.class);
        containerEngine.registerCard("user-info", UserInfoCardItem.class);
        containerEngine.registerCard("vip-member", VipMemberCard.class);
        // game-achieve exists only when hasGameAchieve is set, matching the group check
        // RefreshListener makes before refreshing it.
        if (hasGameAchieve) {
            containerEngine.registerCard("game-achieve", GameAchieveTab.class);
        }
        containerEngine.registerCard("recommend-service", RecommendServiceCard.class);
        containerEngine.registerCard("game-mall", GameMallCard.class);
        containerEngine.registerCard("other-service", OtherServiceCard.class);
        containerEngine.registerCard("manito-service", ManitoServiceTab.class);
        containerEngine.registerCard("planet-service", PlanetServiceTab.class);

        // The refresher gets the engine only after every card type is registered, and it also
        // serves as the pull-to-refresh listener.
        refresher = new MineRefresher(this, containerEngine, namespace);
        refreshLayout.setOnPullRefreshListener(refresher);

        // Only inner list scrolls move the background; onScroll of the outer layout does nothing.
        scrollListener = new NestedScrollLayout.ScrollListener() {
            @Override
            public void onInnerScroll(RecyclerView recyclerView, int dx, int dy) {
                syncBackgroundOffset();
            }

            @Override
            public void onScroll(ViewGroup parent, ViewGroup child, int scrollY) {

            }
        };
        containerEngine.setScrollListener(scrollListener);

        // Paired with unregisterReceiver in onDestroy, not in onDestroyView.
        GoogleAccountViewWrapper.getInstance().registerReceiver(getActivity());

        {
            // Opened once and kept so onDestroyView can detach prefListener from the same
            // instance.
            if (flagPrefs == null) {
                flagPrefs = SharedPrefsHelper.open(getContext(), ".sp.common.disposable.flag.info").getPreferences();
            }
            // The listener is attached only when the plugin switch or dc2 is on; onDestroyView
            // checks the same condition before detaching.
            if (AbTestCnHelper.INSTANCE.isPluginSwitchOn() || AbTestCnHelper.INSTANCE.isDc2Enabled()) {
                flagPrefs.registerOnSharedPreferenceChangeListener(prefListener);
            }
        }
    }

    /**
     * Moves the background up by the refresh layout's scroll, capped at the background height:
     * with height 300, scroll 120 gives translationY -120 and scroll 450 gives -300.
     */
    private void syncBackgroundOffset() {
        if (containerEngine != null && backgroundView != null) {
            int scroll = containerEngine.getRefreshLayout().getScroll();
            int maxHeight = backgroundView.getHeight();
            scroll = -(scroll > maxHeight ? maxHeight : scroll);
            // Skips setTranslationY when the offset is unchanged, since this runs on every inner
            // scroll event.
            if (backgroundView.getTranslationY() != scroll) {
                backgroundView.setTranslationY(scroll);
            }
        }
    }

    @Override
    protected boolean loadData() {
        // Uses refresher from initViews without a null check, so it must run after onViewCreated.
        refresher.loadCards();
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView for initViews; attachToRoot is false, so the container does not receive
        // the view here.
        rootView = inflater.inflate(R.layout.op_mine_fragment, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when the view has not been created yet.
        if (refresher != null) {
            refresher.resume();
        }
        // Makes this fragment the host for Google account results each time it resumes.
        GoogleAccountViewWrapper.getInstance().setHost(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (refresher != null) {
            refresher.onVisibleChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refresher != null) {
            refresher.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        {
            // Same condition as the registration in initViews, so the listener is detached only
            // where it was attached.
            if (AbTestCnHelper.INSTANCE.isPluginSwitchOn() || AbTestCnHelper.INSTANCE.isDc2Enabled()) {
                if (flagPrefs != null) {
                    flagPrefs.unregisterOnSharedPreferenceChangeListener(prefListener);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refresher != null) {
            refresher.destroy();
        }
        // These two calls balance setHost in onResume and registerReceiver in initViews.
        GoogleAccountViewWrapper.getInstance().detachHost(this);
        GoogleAccountViewWrapper.getInstance().unregisterReceiver(getActivity());
    }

    @Override
    public void onRefresh2() {
        if (refresher != null) {
            // Scrolls the card list back to the top through the refresher.
            refresher.scrollToTop(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google account wrapper sees each result first, then the refresher gets the same
        // result.
        GoogleAccountViewWrapper.getInstance().handleActivityResult(requestCode, resultCode, data);
        if (refresher != null) {
            refresher.handleActivityResult(requestCode, resultCode, data);
        }
    }

    protected void showLoadingMessage(String message) {
        // An empty message ends the loading state with onSuccess instead of showing text.
        if (StringUtils.isEmpty(message)) {
            loadingDialog.onSuccess();
        } else {
            loadingDialog.showToast(message);
        }
    }

    /**
     * Shows a confirm dialog when either flag is set; on confirm, both flags are passed unchanged
     * to refresher.bindAccounts.
     */
    protected void checkNeedShowBindDialog(final AccountBeansWrapper accountBeans, final RiotAccountBean riotAccount) {
        FragmentActivity activity = getActivity();
        // getString and the dialog need an attached activity, so a detached fragment shows
        // nothing.
        if (activity == null) {
            return;
        }
        if (accountBeans.isBound() || riotAccount.needBind()) {
            ContainerDialog dialog = new ContainerDialog.Builder()
                    .setTitle(getString(R.string.bind_phone_title))
                    .setMessage(getString(R.string.bind_op_account))
                    .setLeftText(getString(R.string.cancel))
                    .setBorderHidden(true)
                    .setCloseVisible(false)
                    .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            // Cancel dismisses first, then reports the click with the page, dialog
                            // and button names.
                            dialogFragment.dismissAllowingStateLoss();
                            BiEventClick biEventClick = new BiEventClick();
                            biEventClick.current_page = "我的页面";
                            biEventClick.dialog_name = "账号信息绑定手机号确认弹窗";
                            biEventClick.button_name = "取消";
                            BiUploadHelper.getInstance().reportClick(biEventClick);
                        }
                    })
                    .setRightText(getString(R.string.bind))
                    .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialogFragment) {
                            // Reports the click, closes the dialog, shows the binding text as
                            // loading, and then starts binding with the same two flags that made
                            // the dialog appear.
                            BiEventClick biEventClick = new BiEventClick();
                            biEventClick.current_page = "我的页面";
                            biEventClick.dialog_name = "账号信息绑定手机号确认弹窗";
                            biEventClick.button_name = getString(R.string.bind);
                            BiUploadHelper.getInstance().reportClick(biEventClick);
                            dialogFragment.dismissAllowingStateLoss();
                            showLoadingMessage(getString(R.string.user_bounding));
                            refresher.bindAccounts(getContext(), accountBeans.isBound(), riotAccount.needBind());
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        // When the dialog is dismissed, false is written to both bind-request keys
                        // in the flag preferences.
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            SharedPrefsHelper.open(getContext(), ".sp.common.disposable.flag.info")
                                    .putBoolean2("sp_key_google_account_bind_need_request", false);
                            SharedPrefsHelper.open(getContext(), ".sp.common.disposable.flag.info")
                                    .putBoolean2("sp_key_riot_account_bind_need_request", false);
                        }
                    })
                    .build();
            // Shown through the child fragment manager; the dialog-show event is reported right
            // after.
            dialog.show(getChildFragmentManager(), "checkNeedShowBindAccountDialog");
            BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
            biEventDialogShow.current_page = "我的页面";
            biEventDialogShow.dialog_name = "账号信息绑定手机号确认弹窗";
            BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
        }
    }

    /**
     * A null argument means that account was not part of the bind and does not count. Each false
     * shows its own failure toast, and the success toast appears only when no non-null result is
     * false. For example, true and false give one failure toast and no success toast, while null
     * and null give only the success toast.
     */
    protected void showBindResult(Boolean bindGoogleResult, Boolean bindRiotResult) {
        Log.d("MineFragment3", "bindResult: bindGoogleResult=" + bindGoogleResult + ",bindRiotResult=" + bindRiotResult);
        boolean result = true;
        if (bindGoogleResult != null) {
            result = bindGoogleResult;
            if (!result) {
                ToastUtil.show(getContext(), String.format(getString(R.string.x_account_bind_failure), "谷歌游戏账号"));
            }
        }
        if (bindRiotResult != null) {
            // result already holds the Google outcome, so a false from either side blocks the
            // success toast.
            result = result && bindRiotResult;
            if (!bindRiotResult) {
                ToastUtil.show(getContext(), String.format(getString(R.string.x_account_bind_failure), "拳头账号"));
            }
        }

        if (result) {
            ToastUtil.show(getContext(), getString(R.string.google_account_bind_success));
        }
        // The loading state ends here whatever the outcome.
        loadingDialog.onSuccess();
    }

    /**
     * Same flag preferences file the bind dialog writes to; set in initViews and used to detach
     * prefListener.
     */
    private SharedPreferences flagPrefs;

    /**
     * Reacts only to the prepare-environment result key, removing, updating or reinserting the
     * plugin item in recommend-service according to MineRecommendProvider's config.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        // Position of the plugin item before it was removed, so it can be put back there
        int lastIndex = -1;

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Context context = getContext();
            // Changes can arrive after the fragment detaches; without a context nothing is done.
            if (context == null) {
                return;
            }
            if ("sp_common_disposable_cache_prepare_environment_result".equals(key)) {
                JSONObject jsonObject = MineRecommendProvider.buildPluginItemConfig(context);
                if (jsonObject.getBooleanValue("remove")) {
                    // For example, an item removed from index 2 records 2 here, and a later config
                    // without remove puts it back at 2.
                    lastIndex = containerEngine.indexOfItem("recommend-service", "downloadOrClearPlugin");
                    containerEngine.removeItem("recommend-service", "downloadOrClearPlugin");
                } else {
                    // A present item is updated; an absent one is reinserted only if a removal
                    // recorded an index, so with lastIndex -1 nothing is added.
                    if (containerEngine.indexOfItem("recommend-service", "downloadOrClearPlugin") != -1) {
                        containerEngine.updateItem("recommend-service", "downloadOrClearPlugin", jsonObject);
                    } else if (lastIndex >= 0) {
                        containerEngine.insertItem("recommend-service", lastIndex, jsonObject);
                    }
                }
            }
        }
    };

    NestedScrollLayout.ScrollListener scrollListener;
}
