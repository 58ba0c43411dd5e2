/*
 * Shows the offer to receive an account: a description with a highlighted phrase, a pay button,
 * the user's already received account, and a voucher image. ReceivePresenterImpl drives the screen
 * through showLoading, hideLoading and setUpData. setUpData stores receiveBean, which the account
 * link and pay() both read; each does nothing but return or show a toast while it is null. Paying
 * opens a popup, and the chosen method is sent back to the presenter with requestPay. The retry
 * action of the loading helper calls initData again.
 */
package com.galtenor.kxqp.gs.ui.gaccount.receive;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.adapter.PayWayAdapter;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.ui.pay.PaywayPopupWindow;
import com.galtenor.kxqp.gs.util.AccountUtil2;
import com.galtenor.kxqp.gs.util.CommonUtils;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

public class ReceiveAccountFragment extends BaseLazyFragment<ReceiveContract.ReceivePresenter> implements ReceiveContract.ReceiveView{

    private TextView descView;
    private Button payButton;
    private ReceiveBean receiveBean;
    private TextView accountView;
    private ImageView voucherIcon;
    /**
     * Declared as UiCallback but holds the ProgressLoadingHelper created in setupDescription.
     */
    private UiCallback stateHelper;
    private View contentView;
    private TextView voucherText;

    public BasePresenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected void setupView() {
        descView = findViewByName("tv_receive_desc");
        payButton = findViewByName("btn_pay");
        accountView = findViewByName("tv_my_account");
        voucherIcon = findViewByName("iv_icon");
        contentView = findViewByName("ll_content");
        voucherText = findViewByName("tv_voucher");
        setupDescription();
    }

    /**
     * Fills the description using a time taken from resources; setUpData later replaces it when
     * the server sends its own time.
     */
    private void setupDescription() {
        String defText = ResourceUtil2.getString(context, "receive_gaccount_desc");
        String child = ResourceUtil2.getString(context, "receive_gaccount_desc_child");
        String desc = String.format(defText, ResourceUtil2.getString(context, "google_account_activity_time"));
        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
        // The phrase "child" must occur in the formatted text. If its first match starts at index
        // 10 and it is 4 characters long, the span covers 10 up to but not including 14. A missing
        // phrase gives indexOf -1, which setSpan rejects.
        builder.setSpan(new ForegroundColorSpan(ResourceUtil2.getColor(context, "green_main_theme"))
                , desc.indexOf(child), desc.indexOf(child) + child.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.setText(builder);
        payButton.setOnClickListener(this);
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Ignored until setUpData has stored data, because the extra comes from it.
                if (receiveBean == null) return;
                Intent intent = new Intent();
                intent.setClass(context, MineReceiveAccountActivity.class);
                intent.putExtra("qq", receiveBean.qq);
                startActivity(intent);
            }
        });
        stateHelper = new ProgressLoadingHelper(context);
        stateHelper.attachView((ViewGroup) contentView.getParent(), contentView);
        stateHelper.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ((ReceiveContract.ReceivePresenter) presenter).initData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_receive_gaccount");
    }

    public ReceiveContract.ReceivePresenter createPresenter() {
        return new ReceivePresenterImpl(context, this);
    }

    @Override
    public void singleClick(View v) {
        // Only payButton is registered with this fragment as its listener, so other views never
        // reach pay() from here.
        if (v == payButton) {
            StatisticsManager2.getInstance().report(context, 33000, 4, "");
            pay();
        }
    }

    @Override
    public void showLoading() {
        stateHelper.showToast("");
    }

    @Override
    public void hideLoading() {
        stateHelper.onSuccess();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsManager2.getInstance().report(context, 33000, 3, "进入了活动详情页");
    }

    @Override
    public void setUpData(boolean success, ReceiveBean receiveBean) {
        if (success) {
            this.receiveBean = receiveBean;
            Log.d("setUpData:", "setUpData: " + this.receiveBean);
            if (receiveBean != null) {
                // Payment is enabled only if allow is true and limit is positive; allow true with
                // limit 0 leaves the button disabled.
                payButton.setEnabled(receiveBean.allow && receiveBean.limit > 0);
                // With no accounts the link is disabled and cleared; otherwise it shows only the
                // first account, in the theme color with a right-hand icon.
                if (ListUtil.isEmpty(receiveBean.account)) {
                    accountView.setEnabled(false);
                    accountView.setText("");
                    accountView.setTextColor(ResourceUtil2.getColor(context, "text_gray"));
                    accountView.setCompoundDrawables(null, null, null, null);
                } else {
                    accountView.setEnabled(true);
                    accountView.setText(receiveBean.account.get(0));
                    accountView.setTextColor(ResourceUtil2.getColor(context, "green_main_theme"));
                    Drawable drawable = ResourceUtil2.getDrawable(context, "ic_gacc_right");
                    // setCompoundDrawables does not size the drawable, so its bounds are set from
                    // its minimum size first, or it would not be drawn.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    accountView.setCompoundDrawables(null, null,
                            drawable, null);
                }
                if (ListUtil.isEmpty(this.receiveBean.voucher)) {//没有余额抵用券
                    voucherText.setVisibility(View.VISIBLE);
                    voucherIcon.setVisibility(View.GONE);
                } else {
                    // The image replaces the text only when at least one voucher exists.
                    voucherIcon.setVisibility(View.VISIBLE);
                    voucherText.setVisibility(View.GONE);
                    voucherIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            StatisticsManager2.getInstance().report(context, 33000, 6, "点击了现金抵用券");
                            // Nothing happens for a user id of -1. Otherwise the refresh broadcast
                            // goes out, the host activity finishes, and the voucher click handler
                            // then runs with the fragment's context.
                            if (CommonUtils.getUserId() != -1) {
                                // The action name is prefixed with this app's package name, so
                                // receivers must register that same prefixed string.
                                Intent intent = new Intent(context.getPackageName() + ".ACTION_UPDATE_VOUCHER_INFO");
                                context.sendBroadcast(intent);//通知刷新现金抵用券
                                getActivity().finish();
                                AccountUtil2.handleVoucherClick(context);
                            }
                        }
                    });
                    //只显示一张现金券
                    Glide.with(context)
                            .load(receiveBean.voucher.get(0).imageUrl)
                            .into(voucherIcon);
                }
                // With no time from the server, the description built from resources in
                // setupDescription stays as it is.
                if (!TextUtils.isEmpty(receiveBean.time)) {
                    String defText = ResourceUtil2.getString(context, "receive_gaccount_desc");
                    String child = ResourceUtil2.getString(context, "receive_gaccount_desc_child");
                    String desc = String.format(defText, receiveBean.time);
                    SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                    builder.setSpan(new ForegroundColorSpan(ResourceUtil2.getColor(context, "green_main_theme"))
                            , desc.indexOf(child), desc.indexOf(child) + child.length()
                            , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    descView.setText(builder);
                }
            }
        } else {
            stateHelper.showError(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released only if it is a BasePresenter, since only that type is known
        // to have release().
        if (presenter instanceof BasePresenter) {
            ((BasePresenter)presenter).release();
        }
    }

    private void pay() {
        // Without loaded data there is no price or goods id to pay with, so a busy message is
        // shown instead.
        if (receiveBean == null) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "server_busy"));
            return;
        }
        PaywayPopupWindow payDialog = new PaywayPopupWindow(activity);
        // The popup shows the price from the stored bean.
        payDialog.setVoucherPrice(receiveBean.price, ResourceUtil2.getString(context, "pay_way_title_desc"));
        payDialog.setOnItemClickListener(new PaywayPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(View mDialogView, int payWay) {
                switch (payWay) {
                    // Only choices 1 and 2 are handled, and any other value is ignored. Both send
                    // the choice as the first argument along with the same fixed values, goodsid
                    // and vtype.
                    case 1:
                        //开始调用支付接口
                        ((ReceiveContract.ReceivePresenter) presenter).requestPay(1, 1, 5, receiveBean.goodsid, receiveBean.vtype);
                        break;
                    case 2:
                        // Choice 2 is sent only when that package is installed; otherwise a toast
                        // explains it is missing.
                        if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                            ((ReceiveContract.ReceivePresenter) presenter).requestPay(2, 1, 5, receiveBean.goodsid, receiveBean.vtype);
                        } else {
                            ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                        }
                        break;
                }
            }
        });
        // The popup is anchored to the activity's root content view so it appears at the bottom of
        // the screen.
        payDialog.showAtScreenBottom(activity.findViewById(android.R.id.content));
    }
}
