/*
 * Activity message list: supplies ActivityMessageAdapter to the base fragment, keeps only items
 * that pass the base check and have subType 6, and reports "notify" as its category.
 */
package com.galtenor.kxqp.ui.activities;

import android.content.Context;

import com.android.spush.PushItem;
import com.galtenor.kxqp.ui.base.adapter.BaseMessageAdapter;
import com.galtenor.kxqp.ui.base.fragment.BaseMessageFragment;

public class ActivityMessageFragment extends BaseMessageFragment {
    @Override
    protected BaseMessageAdapter<PushItem> createAdapter(Context context) {
        return new ActivityMessageAdapter(context);
    }

    @Override
    protected boolean isVisibleItem(PushItem item) {
        return super.isVisibleItem(item) && item.subType == 6;
    }

    @Override
    protected String getCategory() {
        return "notify";
    }
}
