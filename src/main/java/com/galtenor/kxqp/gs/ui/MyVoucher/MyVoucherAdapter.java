/*
 * Binds each CouponBean to a row of my_voucher_item_layout, taking the price label and the use
 * action from the CouponHandler returned by CouponUtil.handlerFor. Each row compares the coupon's
 * startTime and endTime, given in seconds, with the current time in milliseconds. Expired coupons
 * get a disabled button; other coupons get an enabled one that refuses to act before the start
 * time. setCoupons copies the given items into the adapter's own list, after dropping diamond
 * coupons while diamonds are shown, and redraws every row.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter;
import com.galtenor.kxqp.gs.ui.MyVoucher.coupon.CouponHandler;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyVoucherAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter; setCoupons and clear change it only together with
     * notifyDataSetChanged.
     */
    private final List<CouponBean> couponBeans = new ArrayList<>();
    /**
     * Used for string lookups, as the time source and as the context passed to useCoupon.
     */
    private final Activity activity;

    public MyVoucherAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public MyVoucherHolder onCreateViewHolder(@NonNull ViewGroup parent, int index) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.my_voucher_item_layout, parent, false);
        return new MyVoucherHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyVoucherHolder voucherHolder = (MyVoucherHolder) holder;
        CouponBean couponBean = couponBeans.get(position);
        CouponHandler couponHandler = CouponUtil.handlerFor(couponBean);
        // An unknown useType has no handler, so the row shows only the coupon's own texts and its
        // button is disabled.
        if (couponHandler == null) {
            voucherHolder.priceView.setText("");
            voucherHolder.typeView.setText(couponBean.title);
            voucherHolder.contentView.setText(couponBean.desc);
            voucherHolder.expireDateView.setText("");
            voucherHolder.usedStatusView.setOnClickListener(null);
            voucherHolder.usedStatusView.setEnabled(false);
            return;
        }
        voucherHolder.priceView.setText(couponHandler.getUnitLabel(activity));
        voucherHolder.typeView.setText(couponBean.title);
        voucherHolder.contentView.setText(couponBean.desc);
        // Converts seconds to milliseconds: a startTime of 100 becomes 100000.
        final long startTime = couponBean.startTime * 1000L;
        final long endTime = couponBean.endTime * 1000L;
        voucherHolder.expireDateView.setText(String.format("有效期至: %s", CouponUtil.formatDate(endTime)));
        // now is read once per bind, and the click handler below compares this same value with
        // startTime.
        final long now = TimeUtil.getCurrentTimeMillis(activity);
        TextView usedStatus = voucherHolder.usedStatusView;
        // At now equal to endTime the coupon is still shown as usable here, while CouponUtil's
        // filters require now to be strictly below endTime.
        if (now > endTime) {
            usedStatus.setText(R.string.last_sign);
            // Enabled is set in both branches because holders are recycled, and a row disabled for
            // an expired coupon may be rebound to a valid one. A disabled view does not perform
            // clicks, so any listener left from an earlier binding does not fire.
            usedStatus.setEnabled(false);
        } else {
            usedStatus.setText(R.string.market_offer_vip_dialog_positive_text);
            usedStatus.setEnabled(true);
            usedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // Before the start time the click only shows coupon_not_start; from the start
                    // time on, it hands over to the handler's useCoupon.
                    if (now < startTime) {
                        ToastUtil.showToast(activity, activity.getString(R.string.coupon_not_start));
                        return;
                    }
                    couponHandler.useCoupon(activity);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return couponBeans.size();
    }

    /**
     * The diamond filter runs on the incoming list before copying, so while isDiamondShown is true
     * the adapter does not hold the coupons the filter drops. Only the items are added to
     * couponBeans, never the caller's list object.
     */
    public void setCoupons(List<CouponBean> coupons) {
        if (DiamondManager.getInstance().isDiamondShown()) {
            coupons = DiamondTextFormatter.INSTANCE.filterDiamondCoupons(coupons);
        }
        if (!ListUtil.isEmpty(couponBeans)) {
            couponBeans.clear();
        }
        couponBeans.addAll(coupons);
        notifyDataSetChanged();
    }

    public void clear() {
        couponBeans.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the five row views, looked up once for each inflated row.
     */
    public static class MyVoucherHolder extends RecyclerView.ViewHolder {
        TextView priceView, typeView, contentView, expireDateView, usedStatusView;

        public MyVoucherHolder(@NonNull View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.my_voucher_price_tv);
            typeView = itemView.findViewById(R.id.voucher_type);
            contentView = itemView.findViewById(R.id.voucher_content);
            expireDateView = itemView.findViewById(R.id.expire_date_tv);
            usedStatusView = itemView.findViewById(R.id.used_status);
        }
    }
}
