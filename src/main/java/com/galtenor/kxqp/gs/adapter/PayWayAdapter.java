/*
 * Builds rows for a list of payment methods from PayWayItem2 entries held by BaseListAdapter. Each
 * row shows an icon looked up by name, a title, an optional corner badge on the icon and a divider
 * line. Views are looked up by resource name and reused through a tag holder.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BaseListAdapter;
import com.galtenor.kxqp.gs.ui.googlecard.bean.BaseBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.widget.TopLeftImageView;

import java.util.List;

public class PayWayAdapter extends BaseListAdapter<PayWayAdapter.PayWayItem2> {
    /**
     * When true, the divider on row 0 is hidden. It is package-private and has no setter here.
     */
    boolean hideFirstDivider;

    /**
     * Passes null context and items to the base class, so this form relies on those values being
     * supplied some other way before rows are drawn.
     */
    protected PayWayAdapter() {
        super(null, null);
    }

    public PayWayAdapter(Context context, List<PayWayItem2> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PayWayViewHolder holder;
        if (view == null) {
            view = ResourceUtil2.inflateLayout(context, "item_pay_way");
            holder = new PayWayViewHolder();
            holder.icon = (TopLeftImageView) TextViewUtils.findView("iv_icon", view);
            holder.label = (TextView) TextViewUtils.findView("tv_pay_name", view);
            holder.divider = TextViewUtils.findView("split_line", view);
            view.setTag(holder);
        } else {
            holder = (PayWayViewHolder) view.getTag();
        }

        PayWayItem2 item = getItem(position);
        holder.icon.setImageResource(ResourceUtil2.getDrawableId(context, item.iconName));

        // Both branches set visibility because recycled views may carry the state of another row.
        if(position == 0 && hideFirstDivider) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.label.setText(item.title);
        // The badge is only set when the item has non-empty badge text.
        if (!TextUtils.isEmpty(item.badge)) {
            holder.icon.setShowText(true);
            holder.icon.setTopLeftText(item.badge);
        }
        holder.icon.setImageResource(ResourceUtil2.getDrawableId(context, item.iconName));
        // The label is forced visible on every bind, and the title is applied only when it is not
        // empty.
        holder.label.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(item.title)) {
            holder.label.setText(item.title);
        }
        return view;
    }

    /**
     * One payment option: iconName is resolved to a drawable id by name, type is an int carried
     * for callers, and title and badge are optional.
     */
    public static class PayWayItem2 extends BaseBean {

        public String iconName;
        public int type;
        public String title;
        public String badge;

        public PayWayItem2(String iconName, int type) {
            this.iconName = iconName;
            this.type = type;
        }

        public PayWayItem2(String iconName, String title, int type) {
            this(iconName, type);
            this.title = title;
        }
    }


    class PayWayViewHolder {
        public TopLeftImageView icon;
        public TextView label;
        public View divider;
    }
}
