/*
 * Hosts the game mall list: it creates a GameMallAdapter and a GameMallPresenter that is built
 * with this fragment as its view, and the GameMallContract methods below pass the presenter's
 * results (items, pay channels, account prices, buy status, loading state) on to the adapter.
 * Reloads through presenter.initData() come from login, logout and VIP-pay broadcasts, an RxBus
 * VIP pay event under AB tests, medal info changes, and changes in a packed long read from prefs
 * when the page is exposed. The receiver is registered in initView and unregistered in
 * onDestroyView, and onDestroy nulls the presenter, which is why each reload path checks it for
 * null.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.ui.GameMallActivity;
import com.galtenor.kxqp.init.AppInitHelper;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.callback.AccountPriceCallback;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.game_mall.GameMallAdapter;
import com.galtenor.kxqp.gs.ui.game_mall.GameMallPresenter;
import com.galtenor.kxqp.gs.ui.game_mall.contract.GameMallContract;
import com.galtenor.kxqp.gs.ui.game_mall.items.MallItem;
import com.galtenor.kxqp.gs.ui.medal.util.ImageUtil;
import com.galtenor.kxqp.gs.ui.medal.util.MedalManager;
import com.galtenor.kxqp.gs.ui.pay.VipFragment;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ChannelUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.zhifu.PayEvent;
import com.galtenor.kxqp.task.model.BuyGoogleAccountSupportPayResult;
import com.galtenor.kxqp.task.model.YLBuyStatusResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Objects;

public class GameMallFragment extends BaseLazyFragment implements GameMallContract {
    private GameMallAdapter adapter;
    private LoadingDialog loadingDialog;
    private LaunchViewModel launchViewModel;
    /**
     * Packed value from the "sp_config" prefs: the bits above 60 hold a show state, the rest is
     * used as a time, and -1 means no value has been stored.
     */
    private long lastKwaiValue;
    /**
     * Service time taken in onViewCreated; onExposed moves it forward to the expiry time once that
     * time has been passed, so each expiry triggers one reload.
     */
    private long currentTime;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    private void registerReceiver() {
        IntentFilter intent = new IntentFilter();
        // Each action is prefixed with the app package name, so senders must use the same prefix
        // for the receiver to get them.
        intent.addAction(context.getPackageName() + ".user_login_in");
        intent.addAction(context.getPackageName() + ".user_login_out");
        intent.addAction(context.getPackageName() + ".action.vip.periodical.pay.finish");
        context.registerReceiver(accountReceiver, intent);
    }

    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Builds the expected action names from the fragment's context, not the context passed
            // to onReceive, and reloads only while a presenter exists.
            String pkg = GameMallFragment.this.context.getPackageName();
            if ((Objects.equals(pkg + ".user_login_out", action)
                    || Objects.equals(pkg + ".user_login_in", action)
                    || Objects.equals(pkg + "GAccountFragment.google_account_buy_success", action)
                    || Objects.equals(pkg + ".action.vip.periodical.pay.finish", action))
                    && presenter != null) {
                ((GameMallPresenter) presenter).initData();
            }
        }
    };

    @Override
    protected void initView() {
        // Without a root view the method returns before the adapter is created or the receiver is
        // registered.
        if (rootView == null) {
            return;
        }
        // ViewModelProviders.of(activity) scopes the view model to the activity, so it is shared
        // with other fragments in the same activity.
        launchViewModel = ViewModelProviders.of(getActivity()).get(LaunchViewModel.class);
        launchViewModel.init(getActivity());
        // The adapter starts with no data; items arrive later through setMallItems.
        adapter = new GameMallAdapter(context, null, this);
        adapter.setShowHeader(false);
        adapter.setPageDes(mPageDes);
        adapter.setViewTrackerBus(viewTrackerBus);
        // The adapter shares the fragment's composite disposable, so its subscriptions are
        // disposed along with the fragment's.
        adapter.setDisposable(mCompositeDisposable);
        adapter.setLaunchViewModel(launchViewModel);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        registerReceiver();


        // The VIP pay event subscription exists only when one of the two AB tests is on; adding it
        // to mCompositeDisposable ties its disposal to the fragment.
        if (AbTestConfig.isGameMallAbTest(context) || AbTestConfig.isVipAbTest(context)) {
            Disposable disposable = RxBus.getInstance().toObservable(VipFragment.VipPayEvent.class).subscribe(new Consumer<VipFragment.VipPayEvent>() {
                @Override
                public void accept(VipFragment.VipPayEvent payEvent) throws Exception {
                    if (presenter != null){
                        ((GameMallPresenter) presenter).initData();
                    }
                }
            });
            mCompositeDisposable.add(disposable);
        }

        // Observing with the view lifecycle owner stops delivery once the view is destroyed; every
        // medal info change triggers a full reload.
        MedalManager.getInstance(context).getMedalInfo().observe(getViewLifecycleOwner(), new Observer<MedalManager.MedalInfo>() {
            @Override
            public void onChanged(MedalManager.MedalInfo medalInfo) {
                if (presenter != null){
                    ((GameMallPresenter) presenter).initData();
                }
            }
        });

        View title = rootView.findViewById(R.id.v_mall_back);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ImageUtil.goBack(getActivity());
            }
        });
        // The back bar is shown and the outer padding removed only when the host is
        // GameMallActivity; in any other host the bar is hidden.
        if (getActivity() instanceof GameMallActivity) {
            title.setVisibility(View.VISIBLE);
            LinearLayout parentLayout = rootView.findViewById(R.id.mall_parent_layout);
            parentLayout.setPadding(0, 0, 0, 0);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending payments are resumed only for a logged-in user.
        if (GSUtil.isLoggedIn(context)) {
            adapter.resumePendingPayments();
        }

        if (presenter != null) {
            ((GameMallPresenter) presenter).onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter hook runs only when logged in; the pref value and service time read next
        // are the baselines compared in onExposed.
        if(GSUtil.isLoggedIn(context)){
            ((GameMallPresenter) presenter).onViewCreated();
        }

        lastKwaiValue = SharedPrefsHelper.getSp(context, "sp_config").getLong("sp_key_kwai_activity_discount", Long.valueOf(-1L));
        currentTime = ChannelUtil.getServiceTime(context);
        AppInitHelper.init();
    }

    /**
     * A null result is only logged, and an empty pay list is skipped, so the adapter keeps
     * whatever channels it already had.
     */
    @Override
    public void updatePayList(BuyGoogleAccountSupportPayResult payResult) {
        if (payResult != null) {
            if (!ListUtil.isEmpty(payResult.payList)) {
                adapter.applyPayChannels(payResult.payList);
            }
        } else {
            LogUtil.d("GameMallFragment", "updatePayList buyGoogleAccountSupportPayResult == null ");
        }
    }

    @Override
    public void setMallItems(List<MallItem> items) {
        // A null or empty list is ignored and the current items stay; otherwise the presenter also
        // becomes the adapter's pay callback before the full refresh.
        if (items != null && items.size() > 0) {
            adapter.setItems(items);
            adapter.setPayCallback((GameMallPresenter) presenter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateGAccount(GGAccBean mGAccBean, int position, AccountPriceCallback accountPriceCallback) {
        // A null bean is ignored and the callback is never invoked.
        if (mGAccBean == null) {
            return;
        }
        adapter.buyGoogleAccount(mGAccBean, position, accountPriceCallback);
    }

    @Override
    public void updateRiotPrice(RiotAccountPriceBean riotAccountPriceBean, int position, AccountPriceCallback accountPriceCallback) {
        if (riotAccountPriceBean == null) {
            return;
        }
        adapter.buyRiotAccount(riotAccountPriceBean, position, accountPriceCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int bundleFlag = data.getIntExtra("flag", 0);
            // Only request code 1 returning flag 2 with a parcelable VipGoodsBean starts a VIP
            // purchase; any other result is dropped.
            if (requestCode == 1 && bundleFlag == 2) {
                VipGoodsBean vipGoodsBean = data.getParcelableExtra("data");
                if (vipGoodsBean != null) {
                    adapter.purchaseVip(vipGoodsBean);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_mall_layout;
    }

    public GameMallPresenter buildPresenter() {
        return new GameMallPresenter(context, this);
    }

    @Override
    public void updateBuyStatus(YLBuyStatusResult ylBuyStatusResult) {
        //更新买直接结果
        if (adapter != null) {
            adapter.onBuyStatusResult(ylBuyStatusResult);
        }
    }

    @Override
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        // Shows the dialog only when it is not already showing and the activity is not finishing;
        // the dialog is created once and reused.
        if (!loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.show(message);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPayFinished(PayEvent event) {
        if (adapter != null) {
            adapter.onVipPurchaseSuccess();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release() is called here and in onDestroyView, so the adapter gets it twice when both
        // run.
        if (adapter != null) {
            adapter.release();
        }

        if (presenter != null) {
            ((GameMallPresenter) presenter).onDestroy();
            // With the presenter nulled, later broadcasts, bus events or medal updates skip their
            // reload.
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }
        if (getActivity() != null) {
            // Pairs with registerReceiver in initView and is skipped when the fragment has no
            // activity.
            getActivity().unregisterReceiver(accountReceiver);
        }
    }

    @Override
    public void onExposed() {
        super.onExposed();
        LogUtil.d("GameMallFragment", "exposure exposure:" + exposed);
        if (adapter != null) {
            // Passes the exposed flag that the base class maintains on to the adapter.
            adapter.setVisible(exposed);
        }
        long newKwaiValue = (long) SharedPrefsHelper.getSp(context, "sp_config").getLong("sp_key_kwai_activity_discount", Long.valueOf(-1L));
        Log.d("GameMallFragment", "onVisible:mLastKwaiValue:" + lastKwaiValue + ",newKwaiValue::" + newKwaiValue);
        // An arithmetic shift keeps the sign: a stored value of (2L << 60) + T gives 2, while the
        // default -1 gives -1.
        long accActShow = newKwaiValue >> 60;
        // First exposure after a value first appears in prefs: the new value is adopted, and a
        // reload happens unless its state is 0 or 4.
        if (lastKwaiValue == -1 && newKwaiValue != -1) {
            Log.d("GameMallFragment", "onVisible1: accActshow:" + accActShow);
            lastKwaiValue = newKwaiValue;
            if (accActShow != 0 && accActShow != 4 && presenter != null) {
                ((GameMallPresenter) presenter).initData();
            }
        } else {
            // The mask clears only bit 60 and keeps every other bit; for (1L << 60) + 5000 the
            // time is 5000.
            long time = newKwaiValue & 0xefffffffffffffffL;
            Log.d("GameMallFragment", "onVisible2: accActshow:" + accActShow);
            Log.d("GameMallFragment", "onVisible2: mCurrentTime::" + currentTime + ",getServiceTime:" + ChannelUtil.getServiceTime(context) + ",expiredTime:" + time);
            // Reloads once when the service time has moved past the stored time since the
            // baseline; moving currentTime up to that time stops the same crossing from firing
            // again.
            if (currentTime < time && ChannelUtil.getServiceTime(context) > time && presenter != null) {
                currentTime = time;
                ((GameMallPresenter) presenter).initData();
            }
            // Outside the first-value case, lastKwaiValue is updated only here, when the state
            // moves from 2 or 3 to 0, which also triggers a reload.
            long lastKwaiActShow = lastKwaiValue >> 60;
            if (((lastKwaiActShow == 2 || lastKwaiActShow == 3) && accActShow == 0) && presenter != null) {
                lastKwaiValue = newKwaiValue;
                ((GameMallPresenter) presenter).initData();
            }
        }
    }

    @Override
    public void onDisExposed() {
        super.onDisExposed();
        LogUtil.d("GameMallFragment", "disExposure exposure:" + exposed);
        // The browse duration is reported before the adapter is told it is hidden.
        trackBrowsePage();
        if (adapter != null) {
            adapter.setVisible(exposed);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reports the page description each time the page becomes visible, separately from the
        // duration report sent when it stops being exposed.
        BiUploadHelper.getInstance().reportPage(mPageDes);
    }

    private void trackBrowsePage() {
        // A zero elapsed time sends no browse event; the duration is formatted by DurationUtil and
        // sent with the first-page name.
        if (exposureHelper.elapsedTime > 0) {
            BiEventBrowsePage page = new BiEventBrowsePage();
            page.current_page = mPageDes.firstPage;
            page.pageview_duration = "" + DurationUtil.format(exposureHelper.elapsedTime);
            BiUploadHelper.getInstance().reportPage(page);
        }
    }

}
