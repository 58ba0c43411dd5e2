/*
 * Message list fragment for the "notify" category that keeps only the items the base fragment
 * accepts whose subType is 5, and renders them with DynamicMessageAdapter.
 */
package com.galtenor.kxqp.ui.dynamics;

import android.content.Context;

import com.android.spush.PushItem;
import com.galtenor.kxqp.ui.base.adapter.BaseMessageAdapter;
import com.galtenor.kxqp.ui.base.fragment.BaseMessageFragment;

public class DynamicMessageFragment extends BaseMessageFragment {
    @Override
    protected BaseMessageAdapter<PushItem> createAdapter(Context mContext) {
        return new DynamicMessageAdapter(mContext);
    }

    @Override
    protected boolean isVisibleItem(PushItem item) {
        // The base check runs first and must pass; subType 5 is exactly the value
        // NotifyMessageFragment excludes.
        return super.isVisibleItem(item) && item.subType == 5;
    }

    @Override
    protected String getCategory() {
        return "notify";
    }
}
