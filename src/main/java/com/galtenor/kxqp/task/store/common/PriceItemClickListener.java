package com.galtenor.kxqp.task.store.common;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row clicks of the store's price lists; a second click within a second is dropped, so one tap
 * starts one purchase.
 */
public abstract class PriceItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            onItemClicked(parent, view, position, id);
        }
    }

    protected abstract void onItemClicked(AdapterView<?> parent, View itemView, int position, long id);
}
