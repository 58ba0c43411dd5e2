/*
 * Hosts the game mall page: it wires a GameMallPresenter that drives the pull-to-refresh content
 * and a GameMallPurchaseHelper that handles payment, and it forwards the contract's payment
 * callbacks to that helper. On each exposure it rereads a stored activity discount value and
 * reloads data in three cases: the value first appears, a time encoded in it has passed since the
 * last exposure mark, or its tag changes from 2 or 3 to 0. When exposure ends it reports the
 * browse duration.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.RiotAccountPriceBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.ui.game_mall.GameMallContract;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;

import java.util.List;

public class GameMallFragment2 extends BaseLazyFragment implements GameMallContract.View2 {
    private GameMallPresenter refreshHelper;
    private GameMallPurchaseHelper presenter2;
    /**
     * Last adopted value of the stored discount setting, -1 when absent; its top bits, read with
     * >> 60, serve as the tag that onExposure compares between the old and new values.
     */
    private long activityDiscount;
    private LoadingDialog loadingDialog;
    /**
     * Set at view creation and moved to a discount time once that time has triggered a reload, so
     * the same time never reloads twice.
     */
    private long lastExposure;// 最后一次曝光的时间点

    @Override
    public BasePresenter createPresenter() {
        return initPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_mall_fragment;
    }

    @Override
    protected void setupView() {
        rootView.findViewById(R.id.op_actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                getActivity().finish();
            }
        });

        // The view model is scoped to the host activity, so it is shared with other fragments of
        // that activity.
        LaunchViewModel viewModel = ViewModelProviders.of(getActivity()).get(LaunchViewModel.class);
        viewModel.init(getActivity());
        presenter2 = new GameMallPurchaseHelper(context, this);
        presenter2.setLaunchViewModel(viewModel);
    }

    /**
     * Looks the refresh layout up in rootView, so the layout must already be inflated; presenter2
     * is passed as it stands, so this depends on setupView having assigned it first.
     */
    public GameMallPresenter initPresenter() {
        PullRefreshLayout refreshView = rootView.findViewById(R.id.game_mall_pull_refresh);
        refreshHelper = new GameMallPresenter(this, presenter2, refreshView);
        return refreshHelper;
    }

    public GameMallPurchaseHelper getMallPresenter() {
        return presenter2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityDiscount = SharedPrefsHelper
                .open(context, "sp_config")
                .getLong("sp_key_kwai_activity_discount", -1L);
        lastExposure = TimeUtil.getTimeMillis(context);
        BiUploadHelper.reportPresetParams(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshHelper != null) {
            refreshHelper.release();
        }
        if(presenter2 != null) {
            presenter2.release();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void updatePayList(List<PaymentChannel> payList) {
        // An empty or null list only logs and leaves the helper's current pay methods unchanged.
        if (!ListUtil.isEmpty(payList)) {
            presenter2.setPayMethods(payList);
        } else {
            LogUtil2.debug("GameMallFragment2", "updatePayList payList == null ");
        }
    }

    @Override
    public void showGGAccountPay(GGAccBean accBean, PaymentChannel payMethod, PayParamExtraData extra) {
        if (accBean == null) {
            return;
        }
        presenter2.showGGAccountPay(accBean, payMethod, extra);
    }

    @Override
    public void showRiotAccountPay(RiotAccountPriceBean accBean, PaymentChannel payMethod, PayParamExtraData extra) {
        if (accBean == null) {
            return;
        }
        presenter2.showRiotAccountPay(accBean, payMethod, extra);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        // A VIP purchase starts only for request code 1 with flag 2 and a non-null VipGoodsBean in
        // the "data" extra; any other result, including a missing Intent, is ignored.
        int flag = data.getIntExtra("flag", 0);
        if (requestCode == 1 && flag == 2) {
            VipGoodsBean goodsBean = data.getParcelableExtra("data");
            if (goodsBean != null) {
                presenter2.purchaseVip(goodsBean);
            }
        }
    }

    @Override
    public void showLoading(String message) {
        // The dialog is created once and reused; showing is skipped when it is already visible or
        // the activity is finishing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }

        if (!loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.showWithMessage(message);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onExposure() {
        super.onExposure();
        LogUtil2.debug("GameMallFragment2", "exposure : " + exposed);
        long newActivityDiscount = SharedPrefsHelper
                .open(context, "sp_config")
                .getLong("sp_key_kwai_activity_discount", -1L);
        // Arithmetic shifts keep the sign, so a stored -1 gives tag -1.
        long lastTag = activityDiscount >> 60;
        long currentTag = newActivityDiscount >> 60;
        // First branch: there was no value before and there is one now. The new value is adopted,
        // and data reloads unless the new tag is 0 or 4.
        if (activityDiscount == -1L && newActivityDiscount != -1) {
            //之前没数据 这次有了
            Log.d("GameMallFragment2", "exposure  accActshow1 : " + currentTag);
            activityDiscount = newActivityDiscount;
            if (currentTag == 0 || currentTag == 4){
                return;
            }
            if (refreshHelper != null) {
                refreshHelper.initData();
            }
        } else {
            //之前有数据  曝光时  当前时间已超过活动时间，并且截止曝光这个活动没展示过 才刷新数据
            long t = newActivityDiscount & 0xefffffffffffffffL;
            Log.d("GameMallFragment2", "exposure accActshow2 : " + currentTag);
            // t is the new value with bit 60 cleared, compared as a millisecond time; the reload
            // happens once, when t lies after the last exposure mark but before now, and
            // lastExposure then moves to t.
            if (lastExposure < t && TimeUtil.getTimeMillis(context) > t) {
                if (refreshHelper != null){
                    lastExposure = t;
                    refreshHelper.initData();
                }
            }
            // A tag change from 2 or 3 to 0 adopts the new value and reloads; in every other case
            // this branch leaves activityDiscount unchanged.
            if (lastTag == 2 || lastTag == 3){
                if (currentTag == 0){
                    if (refreshHelper != null) {
                        activityDiscount = newActivityDiscount;
                        refreshHelper.initData();
                    }
                }

            }
        }
    }

    @Override
    public void onExposureEnd() {
        super.onExposureEnd();
        LogUtil2.debug("GameMallFragment2", "disExposure : " + exposed);
        reportBrowseDuration();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        //展现游戏商城中的商城页面
        BiUploadHelper.getInstance().reportPageOpenFromDes(mPageDes);
    }

    /**
     * Reports only when the exposure helper measured a positive elapsed time, sending the page's
     * first-page descriptor and the formatted duration as a string.
     */
    private void reportBrowseDuration() {
        if (exposureHelper.elapsedTime > 0) {
            BiEventBrowsePage event = new BiEventBrowsePage();
            event.current_page = mPageDes.firstPage;
            event.pageview_duration = DurationUtil.formatDuration(exposureHelper.elapsedTime) + "";
            BiUploadHelper.getInstance().reportBrowsePage(event);
        }
    }
}
