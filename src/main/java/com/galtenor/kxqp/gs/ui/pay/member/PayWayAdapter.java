/*
 * Binds each PaymentChannel to a row from item_pay_way that shows its icon, display name and a
 * separator line, using BaseListAdapter's item storage and getItem.
 */
package com.galtenor.kxqp.gs.ui.pay.member;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseListAdapter;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.widget.TopLeftImageView;

import java.util.List;

public class PayWayAdapter extends BaseListAdapter<PaymentChannel> {

    public PayWayAdapter(Context context, List<PaymentChannel> list) {
        super(context, list);
    }

    /**
     * Inflates against the parent with attachToRoot false, so the row gets layout parameters from
     * the parent while the ListView attaches it; the three child views are cached in a holder kept
     * as the row's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayWayViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_way, parent,false);
            holder = new PayWayViewHolder();
            holder.iconView = convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_pay_name);
            holder.splitLine = convertView.findViewById(R.id.split_line);
            convertView.setTag(holder);
        } else {
            holder = (PayWayViewHolder) convertView.getTag();
        }
        PaymentChannel payWay = getItem(position);
        holder.iconView.setImageResource(payWay.getIconRes());
        holder.splitLine.setVisibility(View.VISIBLE);
        holder.nameView.setText(payWay.getPayShowName());
        // A non-empty corner mark turns on the icon's top-left text and sets it to that mark.
        if (!TextUtils.isEmpty(payWay.getCornerMark())) {
            holder.iconView.setShowText(true);
            holder.iconView.setTopLeftText(payWay.getCornerMark());
        }
        return convertView;
    }

    private static class PayWayViewHolder {
        public TopLeftImageView iconView;
        public TextView nameView;
        public View splitLine;
    }
}
