package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.galtenor.kxqp.ui.common.RoundCornerImageView;

import java.util.List;

/**
 * The invite cards of the poster share screen, one page each. Every page is the image view of
 * its card, kept by index while the card stays the same, so the poster set on it (and any tag on
 * it) survives swipes; a page whose card changed gets a new, empty view.
 */
public class InviteCardAdapter extends PagerAdapter {

    private final List<InviteCardBean> cards;
    private final Context context;
    private final SparseArray<RoundCornerImageView> icons = new SparseArray<>();
    private final SparseArray<InviteCardBean> iconCards = new SparseArray<>();
    private int selectedPosition;
    private OnCardClickListener onCardClickListener;

    public InviteCardAdapter(List<InviteCardBean> cards, Context context) {
        this.cards = cards;
        this.context = context;
    }

    public void setOnCardClickListener(OnCardClickListener listener) {
        this.onCardClickListener = listener;
    }

    /** The image view of the card at index, or null when there is no such card. */
    public ImageView getIconView(int index) {
        if (cards == null || index < 0 || index >= cards.size()) {
            return null;
        }
        RoundCornerImageView icon = icons.get(index);
        if (icon == null || iconCards.get(index) != cards.get(index)) {
            icon = new RoundCornerImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setSelected(index == selectedPosition);
            final int position = index;
            icon.setOnClickListener(v -> {
                if (onCardClickListener != null) {
                    onCardClickListener.onCardClick(v, position);
                }
            });
            icons.put(index, icon);
            iconCards.put(index, cards.get(index));
        }
        return icon;
    }

    public SparseArray<RoundCornerImageView> getIcons() {
        return icons;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < icons.size(); i++) {
            icons.valueAt(i).setSelected(icons.keyAt(i) == position);
        }
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View icon = getIconView(position);
        if (icon.getParent() instanceof ViewGroup) {
            ((ViewGroup) icon.getParent()).removeView(icon);
        }
        container.addView(icon);
        return icon;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Views of indices past the end of the list are dropped. */
    @Override
    public void notifyDataSetChanged() {
        for (int i = icons.size() - 1; i >= 0; i--) {
            if (icons.keyAt(i) >= getCount()) {
                iconCards.remove(icons.keyAt(i));
                icons.removeAt(i);
            }
        }
        super.notifyDataSetChanged();
    }

    /** Pages are rebuilt on every data change, since a card at an index may have been replaced. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public interface OnCardClickListener {
        void onCardClick(View view, int index);
    }
}
