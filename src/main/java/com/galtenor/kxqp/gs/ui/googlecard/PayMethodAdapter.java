package com.galtenor.kxqp.gs.ui.googlecard;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.gs.view.other.CardRadioGroup;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay-method cards of a purchase page. Without data it offers Alipay (pay type 1) and WeChat
 * Pay (pay type 2); the first card starts selected.
 */
public class PayMethodAdapter<T> extends BaseCardAdapter {
    private final Context context;
    private final CardRadioGroup group;
    private final List<Object> items = new ArrayList<>();
    private int selectedIndex;

    public PayMethodAdapter(Context context, CardRadioGroup group) {
        this.context = context;
        this.group = group;
    }

    /**
     * Shows the given pay methods, or the default two when data is null or empty.
     */
    public void setData(List<T> data) {
        items.clear();
        if (data == null || data.isEmpty()) {
            items.add(context.getString(R.string.pay_method_alipay));
            items.add(context.getString(R.string.pay_method_wechat));
        } else {
            items.addAll(data);
        }
        selectedIndex = 0;
        group.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView card = new TextView(context);
            card.setGravity(Gravity.CENTER);
            card.setText(String.valueOf(items.get(i)));
            updateItemState(card, selectedIndex, i);
            group.addView(card);
        }
    }

    /**
     * Selects the card of that item; null selects the first card.
     */
    public void setSelected(T item) {
        int index = item == null ? 0 : items.indexOf(item);
        if (index < 0) {
            return;
        }
        selectedIndex = index;
        for (int i = 0; i < group.getChildCount(); i++) {
            updateItemState(group.getChildAt(i), selectedIndex, i);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The pay type of the selected card: 1 Alipay, 2 WeChat Pay.
     */
    public int getSelectedPayMethod() {
        return selectedIndex + 1;
    }

    @Override
    public int onItemClicked(CardRadioGroup group, View child) {
        int index = group.indexOfChild(child);
        if (index >= 0) {
            selectedIndex = index;
        }
        return index;
    }

    @Override
    public void updateItemState(View child, int selectedIndex, int index) {
        child.setSelected(selectedIndex == index);
        child.setBackgroundResource(selectedIndex == index ? R.drawable.combine_selected : R.drawable.gaccount_combine_top_unselect);
    }
}
