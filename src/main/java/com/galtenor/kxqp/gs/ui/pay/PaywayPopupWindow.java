/*
 * Shows a bottom popup that lists the payment methods whose switches are on, and reports the
 * chosen method id (1 or 2) to a listener before dismissing. The switches live in a static array
 * shared by every instance and are read once, when initView builds the adapter, so later changes
 * only affect popups created afterwards. Showing the popup broadcasts a local show-shadow intent,
 * and dismissing it broadcasts the matching hide intent. An optional voucher header can be filled
 * with a highlighted price and a subject.
 */
package com.galtenor.kxqp.gs.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.adapter.PayWayAdapter;
import com.galtenor.kxqp.gs.util.ABTestUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式
 * 开关修改的使用方式
 * PaywayPopupWindow.setPayMethodSwitch(1, false);//true打开
 */
public class PaywayPopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int PAY_METHOD_ALIPAY = 1;
    private static final int PAY_METHOD_WXP = 2;

    /**
     * The array is indexed by method id minus one: slot 0 is PAY_METHOD_ALIPAY and slot 1 is
     * PAY_METHOD_WXP, and both start enabled.
     */
    public static boolean[] PAY_SWITCHS = new boolean[2];

    static {
        PAY_SWITCHS[0] = true;
        PAY_SWITCHS[1] = true;
    }

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    private View mLl_title;
    private TextView mTv_voucher_text;
    private TextView mTv_desc;

    private PayWayAdapter mPayWayAdapter;

    public PaywayPopupWindow(Activity context) {
        this(context, ResourceUtil2.getLayoutId(context, "dialog_pay_way"));
    }

    public PaywayPopupWindow(Activity context, int layoutId) {
        super(context);
        mContext = context;
        // The layout is inflated without a parent, so its root layout parameters are dropped and
        // the width and height set below apply instead.
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        this.setContentView(view);
        initView();

        /*设置宽度和高度，设置宽度为window的宽度（兼容三星老手机）*/
        this.setWidth(((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        /*设置弹出框背景*/
        this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        /*设置点击空白处时隐藏弹出框*/
        setAnimationStyle(ResourceUtil2.getStyleId(mContext, "IosDialog"));
        // Making the popup focusable and outside-touchable lets a tap outside the window dismiss
        // it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
    }


    private void initView() {
        /*初始化控件*/
        ViewFinder fvu = ViewFinder.getInstance(mContext);
        // The cancel button is tagged 0, which onClick maps to dismiss.
        View btn_cancel = fvu.findViewByNameAndSetTag(getContentView(), "btn_cancel", 0);
        ListView listView = (ListView) fvu.findViewByName("listView", getContentView());
        List<PayWayAdapter.PayWayItem2> data = getPayMethod();
        mPayWayAdapter = new PayWayAdapter(mContext, data);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mPayWayAdapter);

        mLl_title = ViewUtils.findView("ll_title", getContentView());
        mTv_voucher_text = (TextView) ViewUtils.findView("tv_voucher_text", getContentView());
        mTv_desc = (TextView) ViewUtils.findView("tv_desc", getContentView());

        if (btn_cancel != null) {
            btn_cancel.setOnClickListener(this);
        }
    }

    public void setVoucherPrice(float voucherPrice, String voucherSubject) {
        mLl_title.setVisibility(View.VISIBLE);
        String ss = ResourceUtil2.getString(mContext, "receive_gaccount_pay_title");
        // Example: a price of 5.0f becomes "5.0", which is formatted into the template, found with
        // indexOf and coloured; only the first occurrence of that text is coloured.
        String keywords = String.format(ss, String.valueOf(voucherPrice));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(keywords);
        int startInt = keywords.indexOf(String.valueOf(voucherPrice));
        int endInt = startInt + String.valueOf(voucherPrice).length();
        stringBuilder.setSpan(new ForegroundColorSpan(ResourceUtil2.getColor(mContext, "green_main_theme")), startInt, endInt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_voucher_text.setText(stringBuilder);
        mTv_desc.setText(voucherSubject);
    }

    @Override
    public void onClick(View v) {
        // Reads the tag set in initView; tag 0 dismisses, and tag 1 is accepted but does nothing.
        int type = (int) v.getTag();
        switch (type) {
            case 0:
                dismiss();
                break;
            case 1:
                break;
        }
    }

    public void showAtScreenBottom(View view) {
        this.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popOutShadow();
    }


    private void popOutShadow() {
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Setting this listener replaces any dismiss listener set earlier, so each show pairs one
        // show-shadow broadcast with one hide-shadow broadcast when the popup is dismissed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * @param payMwthodIndex 支付方式 下标 1 2
     * @param isEnable       读取开关是否开通
     */
    public static void setPayMethodSwitch(int payMwthodIndex, boolean isEnable) {
        // Ids outside 1..2 are ignored. For example, setPayMethodSwitch(2, false) clears slot 1
        // and leaves PAY_METHOD_WXP out of popups built afterwards.
        if (payMwthodIndex < PAY_METHOD_ALIPAY || payMwthodIndex > PAY_METHOD_WXP) {
            return;
        }
        PAY_SWITCHS[payMwthodIndex - 1] = isEnable;
    }

    /**
     * @param payMethodIndex 支付方式 下标 1 2
     * @return 是否支持该支付方式
     */
    public static boolean getPayMethodEnable(int payMethodIndex) {
        // There is no range check here, so the id passed in must be 1 or 2.
        return PAY_SWITCHS[payMethodIndex - 1];
    }

    public List<PayWayAdapter.PayWayItem2> getPayMethod() {
        List<PayWayAdapter.PayWayItem2> list = new ArrayList<>();
        PayWayAdapter.PayWayItem2 wxPay = new PayWayAdapter.PayWayItem2("ic_wchat_pay", PAY_METHOD_WXP);
        PayWayAdapter.PayWayItem2 aliPay = new PayWayAdapter.PayWayItem2("ic_ali_pay", PAY_METHOD_ALIPAY);
        // The AB result only changes the order: with R1 the PAY_METHOD_WXP item comes first,
        // otherwise PAY_METHOD_ALIPAY does, and disabled methods are skipped either way.
        if (ABTestUtil.isR1Version(mContext)) {//ABTestUtil控制支付方式的优先级
            if (PAY_SWITCHS[PAY_METHOD_WXP - 1])
                list.add(wxPay);
            if (PAY_SWITCHS[PAY_METHOD_ALIPAY - 1])
                list.add(aliPay);
        } else {
            if (PAY_SWITCHS[PAY_METHOD_ALIPAY - 1])
                list.add(aliPay);
            if (PAY_SWITCHS[PAY_METHOD_WXP - 1])
                list.add(wxPay);
        }

        // In any package other than com.mibelor.gspace, wxPay is removed whatever its switch says.
        // With a null context it is kept.
        if (mContext != null && !"com.mibelor.gspace".equals(mContext.getPackageName())) {
            list.remove(wxPay);//非com.mibelor.gspace不提供微信支付
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemClickListener != null && mPayWayAdapter != null) {
            List<PayWayAdapter.PayWayItem2> data = mPayWayAdapter.getItems();
            // Guards against an empty list or a position beyond the current items before reading
            // one.
            if (ListUtil.isEmpty(data) || position >= data.size()) {
                return;
            }
            // The listener receives the method id, 1 or 2, rather than the list position, because
            // the order of the list can vary.
            mOnItemClickListener.onItemClick(view, mPayWayAdapter.getItems().get(position).type);
            dismiss();
        }
    }

    public interface OnItemClickListener {
        /**
         * @param payWayIndex 支付方式 下标 1 2
         */
        void onItemClick(View view, int payWayIndex);
    }
}
