/*
 * Shows a list of commission records, each row read as either money earned or money withdrawn,
 * depending on whether its amount string contains "+". The label strings are loaded once in the
 * constructor, and the list is held by reference and can be extended with addCommissions. A status
 * of 1 colors the row's label green; any other status uses a fixed parsed color.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.gs.bean.CommissionItemBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class TradingFlowAdapter extends BaseAdapter {
    private Context context;
    private List<CommissionItemBean> commissions;

    /**
     * These four strings are resolved once from resource names so getView does not look them up
     * for each row.
     */
    private final String commissionLabel;
    private final String alreadyWithdrawLabel;
    private final String fromAccountLabel;
    private final String withdrawAccountLabel;

    public TradingFlowAdapter(Context context, List<CommissionItemBean> commissions) {
        this.context = context;
        this.commissions = commissions;
        this.commissionLabel = ResourceUtil2.getString(context, "get_commistions");
        this.alreadyWithdrawLabel = ResourceUtil2.getString(this.context, "already_withdraw");
        this.fromAccountLabel = ResourceUtil2.getString(this.context, "from_account");
        this.withdrawAccountLabel = ResourceUtil2.getString(this.context, "withdraw_account");
    }

    /**
     * A null or empty batch is ignored and causes no redraw. Otherwise the records are appended in
     * place to the list given to the constructor, so that list must be non-null and allow
     * additions.
     */
    public void addCommissions(List<CommissionItemBean> commissions) {
        if (commissions != null && commissions.size() != 0) {
            this.commissions.addAll(commissions);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return commissions == null ? 0 : commissions.size();
    }

    @Override
    public Object getItem(int position) {
        return getCommission(position);
    }

    public CommissionItemBean getCommission(int position) {
        // Returns null only when the list is null, and then getCount is 0, so getView never asks
        // for a row.
        return commissions == null ? null : commissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradingFlowViewHolder holder = null;
        View result = null;
        if (convertView == null) {
            result = ResourceUtil2.inflateLayout(context, "item_trading_flow");
            holder = new TradingFlowViewHolder();
            holder.title = result.findViewById(ResourceUtil2.getId(context, "tv_title"));
            holder.amount = result.findViewById(ResourceUtil2.getId(context, "tv_amount"));
            holder.label = result.findViewById(ResourceUtil2.getId(context, "tv_label"));
            holder.account = result.findViewById(ResourceUtil2.getId(context, "tv_account"));
            holder.date = result.findViewById(ResourceUtil2.getId(context, "tv_date"));
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (TradingFlowViewHolder) result.getTag();
        }
        CommissionItemBean item = getCommission(position);

        // Only status 1 gets green; every other value, including unknown ones, falls to the parsed
        // color.
        if (item.status == 1) {
            holder.label.setTextColor(Color.GREEN);
        } else {
            holder.label.setTextColor(Color.parseColor("#c25a4c"));
        }

        //提成
        if (item.amount.contains("+")) {
            // Example: an amount of "+5.00" shows the commission title and "[" + fromAccountLabel
            // + "]" before the account.
            holder.title.setText(commissionLabel);
            holder.account.setText("[" + fromAccountLabel + "]" + item.account);
        } else {    //提现
            // Any amount without "+" is treated as a withdrawal, and its title string is read
            // again from resources on each bind.
            holder.title.setText(ResourceUtil2.getString(context, "already_withdraw"));
            holder.account.setText("[" + withdrawAccountLabel + "]" + item.account);
        }
        holder.amount.setText(item.amount);
        holder.date.setText(item.date);
        // The label text comes straight from the record; only its color depends on status.
        holder.label.setText(item.label);

        return result;
    }

    class TradingFlowViewHolder {
        TextView title;
        TextView amount;
        TextView label;
        TextView account;
        TextView date;
    }
}
