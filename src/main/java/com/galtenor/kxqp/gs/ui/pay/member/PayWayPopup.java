/*
 * A full-width bottom popup that lists payment channels and reports the one the user picks. The
 * constructor inflates dialog_pay_way, sets size, white background, animation and outside-touch
 * dismissal, then wires the list to a PayWayAdapter and builds the selection string from the
 * channel types. showAtAnchor displays it and sends a local show-shadow broadcast, and a dismiss
 * listener sends the matching hide broadcast. Item clicks reach the OnPayWaySelectListener only if
 * the caller has set one before the user picks.
 */
package com.galtenor.kxqp.gs.ui.pay.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;

import java.util.List;

public class PayWayPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final Context context;
    private View cancelButton;

    private final List<PaymentChannel> payWays;
    private PayWayAdapter adapter;
    private OnPayWaySelectListener listener;
    private String selection = "";
    private TextView voucherText;

    /**
     * Requires an Activity because the width is read from its WindowManager's default display.
     */
    @SuppressLint("InflateParams")
    public PayWayPopup(Activity context, List<PaymentChannel> payWays) {
        super(context);
        this.context = context;
        this.payWays = payWays;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_pay_way, null);
        setContentView(view);
        setWidth(context.getWindowManager().getDefaultDisplay().getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setAnimationStyle(ResourceUtil2.getStyleId(this.context, "IosDialog"));
        // Focusable together with outside-touchable lets a touch outside the popup, or the back
        // key, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        initViews(view);
        buildSelection();
    }

    private void initViews(View view) {
        cancelButton = view.findViewById(R.id.btn_cancel);
        ListView listView = view.findViewById(R.id.listView);
        adapter = new PayWayAdapter(context, payWays);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        if (null != cancelButton) {
            cancelButton.setOnClickListener(this);
        }
        // The voucher text view may be absent from the layout; showVoucherCount then does nothing.
        voucherText = getContentView().findViewById(R.id.voucher_tv);
    }


    /**
     * Puts the count into the you_have_vouchers_wait_for_using string, so a count of 3 is passed
     * as the text "3"; tapping the text opens MyVoucherActivity and dismisses the popup.
     */
    public void showVoucherCount(int count) {
        if (voucherText != null) {
            voucherText.setVisibility(View.VISIBLE);
            voucherText.setText(String.format(context.getString(R.string.you_have_vouchers_wait_for_using), "" + count));
            voucherText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    MyVoucherActivity.start(context);
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before the fast-click guard, so rapid repeats are still reported to
        // Tracker but otherwise ignored.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == cancelButton) {
            dismiss();
        }
    }

    /**
     * Returns without showing when there is no context or the activity is finishing, because a
     * popup cannot be attached to a window that is being torn down.
     */
    public void showAtAnchor(View view) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        showShadow();
    }

    /**
     * The dismiss listener is set on every show, so the hide-shadow broadcast follows every kind
     * of dismissal: cancel, outside touch, item pick or voucher tap.
     */
    private void showShadow() {
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    public void setOnPayWaySelectListener(OnPayWaySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds selection from scratch, appending one part for each channel whose type id is 1, 2
     * or 3, in list order; channels of other types add nothing.
     */
    private void buildSelection() {
        selection = "";
        for (PaymentChannel payWay : payWays) {
            switch (payWay.getTypeId()) {
                case 1:
                    appendSelection("");
                    break;
                case 2:
                    appendSelection("");
                    break;
                case 3:
                    appendSelection("");
                    break;
            }
        }
    }

    private void appendSelection(String select) {
        if (!StringUtils.isEmpty(selection)) {
            selection += "";
        }
        selection += select;
    }

    public String getSelection() {
        return selection;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Does nothing without a listener or adapter, and ignores positions at or past the end of
        // the adapter's items.
        if (listener!=null && adapter != null) {
            List<PaymentChannel> items = adapter.getItems();
            if (!ListUtil.isEmpty(items) && position<items.size()) {
                listener.onPayWaySelected(view, adapter.getItems().get(position));
                PaymentChannel payWay = items.get(position);
                // A channel with type id 3 keeps the popup open after the listener runs; every
                // other channel dismisses it.
                if (payWay.getTypeId() != 3) {
                    dismiss();
                }
            }
        }
    }


    public interface OnPayWaySelectListener {
        void onPayWaySelected(View view, PaymentChannel payWay);
    }

}
