/*
 * Lets the user choose a quantity of connection-code service, shows the total price, and pays
 * through a presenter. Clickable views carry int tags that singleClick switches on. Picker changes
 * recompute the total from the last loaded price. onPriceInfoLoaded sets the limit and the picker
 * maximum, and submits the order when its pay flag is set. onPaySuccess broadcasts the account
 * with the most services. The needLoad flag limits loading, retry and content switching to the
 * first load or a retry.
 */
package com.galtenor.kxqp.gs.ui.conncode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.StringUtils.SimpleTextWatcher;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.conncode.ConnectionCodeContract.ConnectionPresenterApi;
import com.galtenor.kxqp.gs.ui.conncode.ConnectionCodeContract.ConnectionViewApi;
import com.galtenor.kxqp.gs.ui.googlecard.PayMethodAdapter;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.other.CardRadioGroup;
import com.galtenor.kxqp.gs.view.other.PickerView;
import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel;

import java.util.List;

public class ConnectionCodeFragment extends BaseLazyFragment implements ConnectionViewApi {

    private TextView numTextView;
    private TextView limitTextView;
    private TextView totalMoneyTextView;
    private PickerView pickerView;
    private TextView payNowTextView;
    private TextView retryTextView;
    private TextView myConnCodeTextView;
    private TextView descTextView;
    private TextView connectCodeService;
    private RelativeLayout loadingLayout;
    private LinearLayout contentLayout;
    private ProgressWheel progressWheel;
    private CnCodeBean priceInfo;
    private PayMethodAdapter payMethodAdapter;
    private CardRadioGroup payMethodGroup;
    private boolean needLoad = true;
    private boolean fromRegister = false;

    /**
     * The base class takes the presenter from here, and createPresenter builds it with this
     * fragment as its view.
     */
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void setupView() {
        LogUtil2.trace();
        // Tags 1 to 5 set here are the cases in singleClick. Every view given a listener carries
        // one, because singleClick unboxes the tag.
        descTextView = (TextView) findViewAndSetTag("tv_desc_content", 5);
        connectCodeService = (TextView) findViewAndSetTag("connect_code_service", 4);
        myConnCodeTextView = (TextView) findViewAndSetTag("tv_my_connection_code", 3);
        payNowTextView = (TextView) findViewAndSetTag("tv_pay_now", 1);
        numTextView = (TextView) findViewByName("tv_num");
        limitTextView = (TextView) findViewByName("tv_limit");
        totalMoneyTextView = (TextView) findViewByName("tv_total_money");
        pickerView = (PickerView) findViewByName("pickerView");
        payMethodGroup = (CardRadioGroup) findViewByName("pay_method");
        loadingLayout = (RelativeLayout) findViewByName("rl_loading");
        progressWheel = (ProgressWheel) findViewByName("progressWheel");
        retryTextView = (TextView) findViewAndSetTag("tv_retry", 2);
        contentLayout = (LinearLayout) findViewByName("ll_content");
        // Starts at 0, so paying is refused until a price load sets a default quantity.
        pickerView.setNum(0);
        highlightDesc();

        setListeners();
        initPayMethods();
        Bundle bundle = this.getArguments();
        // TextUtils.equals accepts a null "from" value, so fromRegister stays false unless the
        // argument is exactly "register".
        if (bundle != null && TextUtils.equals("register", bundle.getString("from"))) {
            fromRegister = true;
        }
    }

    /**
     * 部分高亮显示描述
     */
    private void highlightDesc() {
        String desc = ResourceUtil2.getString(context, "connection_code_desc");
        String childDesc = ResourceUtil2.getString(context, "child_connection_code_desc");
        // The child text must occur inside desc. If it does not, indexOf returns -1 and setSpan
        // rejects a negative start.
        int childIndex = desc.indexOf(childDesc);

        SpannableString styledText = new SpannableString(desc);
        // The whole text gets dark grey, then the red span, added second, covers only the child
        // part.
        styledText.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), childIndex, childIndex + childDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descTextView.setText(styledText);
    }

    private void setListeners() {
        payNowTextView.setOnClickListener(this);
        retryTextView.setOnClickListener(this);
        connectCodeService.setOnClickListener(this);
        myConnCodeTextView.setOnClickListener(this);
        descTextView.setOnClickListener(this);

        pickerView.setTextChangeAdapter(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged editable: " + editable);
                // Before any price has loaded, text changes leave the total untouched.
                if (priceInfo != null) {
                    double num = pickerView.getNumText();
                    double price = priceInfo.getPrice();
                    // Example: 3 units at 1.5 gives 4.5, shown as "RMB  ￥4.5". A whole sum prints
                    // with ".0", because a double is concatenated.
                    double money = StringUtils.round(num * price, 2);
                    // Written as a negation so that negative results and NaN both fall back to 0.
                    if (!(money >= 0)) {
                        money = 0;
                    }
                    final String totolMoneyStr = "RMB  ￥" + money;
                    totalMoneyTextView.setText(totolMoneyStr);
                }
            }
        });
    }

    private void initPayMethods() {
        if (payMethodGroup == null) return;
        //设置支付方式
        payMethodAdapter = new PayMethodAdapter<>(context, payMethodGroup);
        payMethodGroup.setAdapter(payMethodAdapter);
        payMethodAdapter.setData((List) null);
    }

    @Override
    public void singleClick(View view) {
        int tag = (int) view.getTag();
        switch (tag) {
            case 1:
                // A quantity of 0 only shows a toast and sends no request.
                if (pickerView.getNumText() == 0) {
                    //提示选择数量
                    ToastUtil.showToast(context, "请选择要购买的数量！");
                    return;
                }
                ((ConnectionPresenterApi) presenter).loadPriceInfo(true, pickerView.getNumText());

                break;
            case 2:
                // Re-arms needLoad, so the loading, failure and content callbacks switch views
                // again for this retry.
                needLoad = true;
                if (null != presenter) {
                    ((ConnectionPresenterApi) presenter).initData();
                }
                break;
            case 3:
                startActivity(new Intent(context, MineConncodeActivity.class));
                break;
            case 4:
            // Both the service link and the description open the same web page, with src 4.
            case 5:
                Intent intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("src", 4);
                startActivity(intent);
                break;
        }
    }

    /**
     * 提交订单
     *
     * @param priceInfo 选中的信息
     */
    private void submitOrder(CnCodeBean priceInfo) {
        ((ConnectionPresenterApi) presenter).createOrder(priceInfo, pickerView.getNumText(), payMethodAdapter.getSelectedPayMethod());
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_connection_code");
    }

    public ConnectionPresenterApi createPresenter() {
        return new ConnectionCodePresenter(context, this);
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base fragment is torn down.
        if (presenter != null) {
            ((ConnectionPresenterApi) presenter).release();
        }
        super.onDestroy();
    }


    @Override
    public void onPriceInfoLoaded(boolean isSuccess, boolean isPaySuccess, CnCodeBean priceInfo) {
        // Stored before the success check, so the price watcher uses whatever the presenter
        // passed, even on failure.
        this.priceInfo = priceInfo;
        if (isSuccess) {
            String descTemplate = ResourceUtil2.getString(context, "connection_code_limit");
            String desc = String.format(descTemplate, priceInfo.getLimit());
            limitTextView.setText(desc);
            // The picker's maximum is the same limit shown in the formatted text above it.
            pickerView.setMaxNum(priceInfo.getLimit());
            if (isPaySuccess) {
                submitOrder(priceInfo);
            } else {
                // The default quantity is 1 when the loaded number is positive, and 0 otherwise.
                pickerView.setNum(priceInfo.getNumber() > 0 ? 1 : 0);
            }
        } else {
            // Once content has been shown, needLoad is false and a failed load leaves the screen
            // unchanged.
            if (needLoad) {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                retryTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPaySuccess(List<CodeData.CodeAccount> connCodeRecords) {
        LogUtil2.d(TAG, "paySuccess");
        // A null or empty list sends nothing and keeps the fragment open.
        if (connCodeRecords != null && connCodeRecords.size() > 0) {
            // 取当前用户拥有的接码服务个数最多的一条记录
            CodeData.CodeAccount maxServiceRecord = connCodeRecords.get(0);
            for (CodeData.CodeAccount item : connCodeRecords) {
                // A strict comparison, so ties keep the earlier record. Counts 2, 5, 5 pick the
                // first 5.
                if (item.getServiceCount() > maxServiceRecord.getServiceCount()) {
                    maxServiceRecord = item;
                }
            }
            Intent intent = new Intent("com.exce.wvRECEIVE_REGISTER_PHONE");
            intent.putExtra("phoneNumber", maxServiceRecord.getAccount());
            context.sendBroadcast(intent);
            try {
                // Closes the host activity only when opened from registration. A detached
                // fragment's null activity lands in the catch.
                if (fromRegister) {
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showLoading() {
        if (needLoad) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryTextView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showContent() {
        if (needLoad) {
            // Cleared on the first content display, so later showLoading calls leave the screen
            // alone until a retry.
            needLoad = false;
            loadingLayout.setVisibility(View.GONE);
            retryTextView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
