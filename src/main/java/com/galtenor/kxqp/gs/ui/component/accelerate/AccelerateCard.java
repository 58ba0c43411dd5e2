/*
 * Home-page acceleration card view that shows the current route, boost state, account area and
 * feedback dot. onShow builds the card's helpers, subscribes to RxBus events, then builds and
 * binds the first AccelerateInfo. Most other methods read or update that info through the
 * AccelerateCardViews binder and repost it as an AccelerateStateEvent. The card keeps its own
 * CompositeDisposable and ignores the one CardManager hands it. In onHide it disposes its
 * subscriptions and unregisters the preference listener. Binder-based methods called before onShow
 * return early, except loadAccelerateInfo and saveAccelerateInfo, which need onShow to have run.
 */
package com.galtenor.kxqp.gs.ui.component.accelerate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.abhelper.AbTestCouponHelper;
import com.galtenor.kxqp.gs.ui.abtestap.AccelerateStateEvent;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo;
import com.galtenor.kxqp.gs.ui.component.common.widget.TrackCardView;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.launch.FavoriteGameManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class AccelerateCard extends TrackCardView implements SharedPreferences.OnSharedPreferenceChangeListener, ComponentCard {

    /**
     * These helpers are created in subscribeEvents and stay null until onShow has run with a
     * LazyLoadFragment.
     */
    private AccelerateStateBuilder infoProvider;
    private AccelerateCardViews infoBinder;
    private AccelerateClickHandler statusPresenter;
    private AccelerateObserver accountSync;
    /**
     * Set only when onShow registered the listener; onHide uses it to unregister.
     */
    private SharedPreferences sharedPrefs;

    /**
     * Holds this card's RxBus subscriptions; setDisposable does not replace it.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    public AccelerateCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void subscribeEvents(LazyLoadFragment fragment) {
        // Creation order matters: the binder installs statusPresenter as its click listener, and
        // accountSync is given the binder, so each must exist before the next.
        infoProvider = new AccelerateStateBuilder();
        statusPresenter = new AccelerateClickHandler(fragment);
        infoBinder = new AccelerateCardViews(this, statusPresenter);
        accountSync = new AccelerateObserver(fragment.getActivity(), infoBinder, this);

        disposables.add(
                RxBus.getInstance().toObservable(String.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String event) throws Exception {
                                handleEvent(event);
                            }

                            public void handleEvent(String event) throws Exception {
                                // login_ga starts the Google account action with no source view,
                                // and AB_CF_receive_free_vip hides the buy-VIP tip. Other strings
                                // are ignored.
                                if (TextUtils.equals(event, "login_ga")) {
                                    if (statusPresenter != null) {
                                        statusPresenter.onGoogleActionClick(null);
                                    }
                                } else if (TextUtils.equals(event, "AB_CF_receive_free_vip")) {
                                    if (infoBinder != null) {
                                        infoBinder.hideBuyVipTip();
                                    }
                                }
                            }
                        }));
        //订阅游戏报错后需要显示在加速卡片上的问题/报错信息
        disposables.add(RxBus.getInstance().toObservable(FavoriteGameManager.GameProblem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FavoriteGameManager.GameProblem>() {
                    @Override
                    public void accept(FavoriteGameManager.GameProblem gameProblem) throws Exception {
                        handleGameProblem(gameProblem);
                    }

                    public void handleGameProblem(FavoriteGameManager.GameProblem data) throws Exception {
                        if (data == null) {
                            return;
                        }
                        // A game message switches the click handler to the tab module and shows
                        // the feedback dot only if the problem carries a red dot. Without a
                        // message the dot is hidden and the default module is restored.
                        if (data.getHasGameMsg()) {
                            if (statusPresenter != null) {
                                statusPresenter.setModule(AccelerateClickHandler.MODULE_TAB);
                            }
                            if (infoBinder != null) {
                                if (data.getHasRedDot()) {
                                    infoBinder.setFeedbackDotVisibility(View.VISIBLE);
                                } else {
                                    infoBinder.setFeedbackDotVisibility(View.GONE);
                                }
                            }
                        } else {
                            //无问题/报错信息时隐藏反馈红点
                            if (infoBinder != null) {
                                infoBinder.setFeedbackDotVisibility(View.GONE);
                            }
                            if (statusPresenter != null) {
                                statusPresenter.setModule(AccelerateClickHandler.MODULE_DEFAULT);
                            }
                            if (infoBinder != null) {
                                infoBinder.setFeedbackDotVisibility(View.GONE);
                            }
                        }
                    }
                }));
        // Runs after the subscriptions are in place, so the first state is built and bound once
        // all helpers exist.
        loadAccelerateInfo();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hides the route text at inflation when the home page is not in full-line mode;
        // onRefresh3 reapplies the same rule later.
        if (MainFragment.sNotFullLine) {
            findViewById(R.id.op_accelerate_route_select_mode).setVisibility(GONE);
        }
    }

    @Override
    public void onShow(Fragment invoker) {
        // Any other fragment type leaves the card without helpers or subscriptions.
        if (!(invoker instanceof LazyLoadFragment)) return;
        //部分策略组需要监听sp的变化
        if (AbTestConfig.isOpenVipRedPointGroup() || AbTestConfig.isCouponTipsGroup() || AbTestConfig.isCouponRedPointGroup() || AbTestConfig.isCouponReportGroup() || AbTestConfig.isVoucherInfoGroup()) {
            sharedPrefs = SharedPrefsHelper.open(getContext(), "sp_config").getPreferences();
            sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        }
        subscribeEvents((LazyLoadFragment) invoker);
    }

    @Override
    public void onStart() {
        // CardManager reaches this through releaseCards, not startCards.
        refreshVipState();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onHide(Fragment invoker) {
        // Destroys the account observer once and clears it, so a second onHide skips it.
        if (accountSync != null) {
            accountSync.destroy();
            accountSync = null;
        }
        if (sharedPrefs != null) {
            sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        // Disposes every RxBus subscription made in subscribeEvents.
        disposables.dispose();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setDisposable(CompositeDisposable disposable) {
        //do nothing
    }

    @Override
    public String getType() {
        return "accelerate";
    }

    @Override
    public void onRefresh3() {
        // The route text follows the full-line flag, and the Google account area is shown only
        // while the switch is enabled. The card itself is made visible either way.
        findViewById(R.id.op_accelerate_route_select_mode).setVisibility(MainFragment.sNotFullLine ? GONE : VISIBLE);
        if (SwitchConfig.getInstance(getContext()).isSwitcherEnabled()) {
            showGoogleAccount();
        } else {
            hideGoogleAccount();
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onRemove() {
        // Only hides the view; subscriptions and listeners stay until onHide.
        setVisibility(View.GONE);
    }

    public void loadAccelerateInfo() {
        Context context = getContext();
        // Requires onShow first, since infoProvider and infoBinder are created there. bindInfo
        // also posts the raw info before this event is posted.
        AccelerateInfo info = infoProvider.build(context);
        infoBinder.bindInfo(context, info);
        //bus
        RxBus.getInstance().post(new AccelerateStateEvent(info));
    }

    public void saveAccelerateInfo() {
        AccelerateInfo current = infoBinder.getInfo();
        // Returns without posting when nothing has been bound yet.
        if (current == null) {
            return;
        }
        Context context = getContext();
        AccelerateStateBuilder.updateGoogleAccount(context, current);
        // Only the account area is redrawn here; the route text keeps its earlier state.
        infoBinder.updateAccountArea(context, current);
        //bus
        RxBus.getInstance().post(new AccelerateStateEvent(current));
    }

    public AccelerateInfo getAccelerateInfo() {
        return infoBinder != null ? infoBinder.getInfo() : null;
    }

    /**
     * Recomputes the VIP and real-name flags and rebuilds the label only when either flag changed.
     * It then rebinds in every case that has info, even when nothing changed.
     */
    private void refreshVipState() {
        if (infoBinder == null) return;
        AccelerateInfo current = infoBinder.getInfo();
        if (current == null) return;
        Context context = getContext();
        boolean realNameVisible = UserInfoHelper.getInstance().isRealNameVerified(context);
        // VIP counts only for a real-name verified user, so a VIP without verification gets
        // vipEnabled false.
        boolean vipEnabled = realNameVisible && UserInfoHelper.getInstance().isVip(context);
        if (vipEnabled != current.vipEnabled || realNameVisible != current.cityVisible) {
            current.cityVisible = realNameVisible;
            current.vipEnabled = vipEnabled;
            // For example, cityEnabled true with vipEnabled true gives vip_speed_up, and
            // cityEnabled true with vipEnabled false gives boost_regin. cityEnabled false gives
            // no_boost_regin whatever the VIP state.
            int labelRes = current.cityEnabled ? (current.vipEnabled ? R.string.vip_speed_up : R.string.boost_regin) : R.string.no_boost_regin;
            current.label = context.getString(labelRes);
        }

        infoBinder.bindInfo(context, current);
    }

    public void setBoostText(Context context, String boostText) {
        // Silently ignored before onShow, when no binder exists.
        if (infoBinder != null) {
            infoBinder.updateBoostText(context, boostText);
        }
    }

    public String getBoostText() {
        return infoBinder == null ? null : infoBinder.getBoostText();
    }

    /**
     * 显示Google账号登录模块
     */
    public void showGoogleAccount() {
        setGoogleAccountVisible(true);
    }

    /**
     * 隐藏Google账号登录模块
     */
    public void hideGoogleAccount() {
        setGoogleAccountVisible(false);
    }

    private void setGoogleAccountVisible(boolean visible) {
        View area_google_login = findViewById(R.id.area_current_google_account);
        // A layout without this area is left untouched.
        if (area_google_login != null) {
            area_google_login.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A red-point key change redraws the coupon red point. Voucher changes are handled only
        // inside the coupon and voucher test groups, which report and redraw the account area.
        if (TextUtils.equals("sp_acc_card_open_vip_red_point", key)) {
            if (infoBinder != null) {
                infoBinder.updateRedPoint();
            }
        } else if (TextUtils.equals("sp_key_voucher_info", key) && (AbTestConfig.isCouponTipsGroup() || AbTestConfig.isCouponRedPointGroup() || AbTestConfig.isCouponReportGroup() || AbTestConfig.isVoucherInfoGroup())) {
            //优惠券信息变化时上报并刷新账号区域
            AbTestCouponHelper.reportCouponBi(getContext());
            if (infoBinder != null) {
                AccelerateInfo info = infoBinder.getInfo();
                if (info != null) {
                    infoBinder.updateAccountArea(getContext(), info);
                }
            }
        }
    }
}
