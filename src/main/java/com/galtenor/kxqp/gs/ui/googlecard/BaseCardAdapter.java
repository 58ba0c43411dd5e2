package com.galtenor.kxqp.gs.ui.googlecard;

import android.view.View;

import com.galtenor.kxqp.gs.view.other.CardRadioGroup;

/**
 * Fills a {@link CardRadioGroup} with cards, one of which is selected at a time.
 */
public abstract class BaseCardAdapter {

    /**
     * The index of the clicked card, which becomes the selected one, or -1 to leave the selection.
     */
    public abstract int onItemClicked(CardRadioGroup group, View child);

    /**
     * Shows the card at index as selected or not.
     */
    public abstract void updateItemState(View child, int selectedIndex, int index);
}
