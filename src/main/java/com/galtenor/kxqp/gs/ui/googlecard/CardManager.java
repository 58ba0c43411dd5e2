package com.galtenor.kxqp.gs.ui.googlecard;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.gs.ui.googlecard.bean.CardBean;
import com.galtenor.kxqp.gs.ui.googlecard.bean.CardReginBean;
import com.galtenor.kxqp.gs.view.other.CardRadioGroup;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The order part of the Google card store: the regions ("regin_group"), the selected region's
 * cards ("card_group"), the pay methods ("pay_method") and the order's total ("total_money").
 * Choosing a region shows its cards with the first selected; the ordered card is the selected
 * card of the selected region.
 */
public class CardManager {
    private final List<CardReginBean> regins = new ArrayList<>();
    private int selectedRegin;
    private int selectedCard;
    private Context context;
    private CardRadioGroup reginGroup;
    private CardRadioGroup cardGroup;
    private TextView totalView;
    private PayMethodAdapter<Object> payMethodAdapter;

    public void setData(List<CardReginBean> data) {
        regins.clear();
        regins.addAll(data);
        selectedRegin = 0;
        selectedCard = 0;
    }

    public void bindView(View rootView, Context context) {
        this.context = context;
        reginGroup = ViewUtils.findView("regin_group", rootView);
        cardGroup = ViewUtils.findView("card_group", rootView);
        totalView = ViewUtils.findView("total_money", rootView);
        CardRadioGroup payGroup = ViewUtils.findView("pay_method", rootView);
        if (payGroup != null && payMethodAdapter == null) {
            payMethodAdapter = new PayMethodAdapter<>(context, payGroup);
            payGroup.setAdapter(payMethodAdapter);
            payMethodAdapter.setData(null);
        }
    }

    /** Shows the data: regions, the selected region's cards and the total. */
    public void refresh() {
        if (reginGroup != null) {
            fill(reginGroup, regins, selectedRegin, new TextAdapter() {
                @Override
                void onSelected(int index) {
                    selectedRegin = index;
                    selectedCard = 0;
                    showCards();
                }
            });
        }
        showCards();
    }

    private void showCards() {
        if (cardGroup != null) {
            fill(cardGroup, cardsOf(selectedRegin), selectedCard, new TextAdapter() {
                @Override
                void onSelected(int index) {
                    selectedCard = index;
                    showTotal();
                }
            });
        }
        showTotal();
    }

    private void showTotal() {
        if (totalView == null) {
            return;
        }
        CardBean card = getOrderedCard();
        totalView.setText(card == null ? "" : String.format(Locale.US, "%.2f", card.getTotalMoney()));
    }

    private List<CardBean> cardsOf(int reginIndex) {
        if (reginIndex < 0 || reginIndex >= regins.size() || regins.get(reginIndex).getCards() == null) {
            return new ArrayList<>();
        }
        return regins.get(reginIndex).getCards();
    }

    private void fill(CardRadioGroup group, List<?> items, int selected, TextAdapter adapter) {
        group.setAdapter(adapter);
        group.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setText(String.valueOf(items.get(i)));
            adapter.updateItemState(item, selected, i);
            group.addView(item);
        }
    }

    /** The selected card of the selected region, or null when there is none. */
    public CardBean getOrderedCard() {
        List<CardBean> cards = cardsOf(selectedRegin);
        return selectedCard >= 0 && selectedCard < cards.size() ? cards.get(selectedCard) : null;
    }

    /** 1 Alipay, 2 WeChat Pay (Alipay before the pay methods are shown). */
    public int getPayMethod() {
        return payMethodAdapter == null ? 1 : payMethodAdapter.getSelectedPayMethod();
    }

    /** Text cards of which one is selected; a click selects the card and tells onSelected. */
    private abstract static class TextAdapter extends BaseCardAdapter {
        abstract void onSelected(int index);

        @Override
        public int onItemClicked(CardRadioGroup group, View child) {
            int index = group.indexOfChild(child);
            if (index >= 0) {
                onSelected(index);
            }
            return index;
        }

        @Override
        public void updateItemState(View child, int selectedIndex, int index) {
            child.setSelected(selectedIndex == index);
            child.setBackgroundResource(selectedIndex == index ? R.drawable.combine_selected
                    : R.drawable.gaccount_combine_top_unselect);
        }
    }
}
