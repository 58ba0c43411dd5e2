/*
 * Message list fragment for the "notify" category that shows the items the base fragment accepts
 * except subTypes 5 and 6. It uses NotifyMessageAdapter. SubType 5 therefore belongs to the
 * dynamics list, and subType 6 appears in neither list.
 */
package com.galtenor.kxqp.ui.notify;

import android.content.Context;

import com.android.spush.PushItem;
import com.galtenor.kxqp.ui.base.adapter.BaseMessageAdapter;
import com.galtenor.kxqp.ui.base.fragment.BaseMessageFragment;

public class NotifyMessageFragment extends BaseMessageFragment {
    @Override
    protected BaseMessageAdapter<PushItem> createAdapter(Context mContext) {
        return new NotifyMessageAdapter(mContext);
    }

    @Override
    protected boolean isVisibleItem(PushItem item) {
        // Both exclusions apply after the base check; for example, subType 3 passes, while 5 and 6
        // fail.
        return super.isVisibleItem(item) && item.subType != 5 && item.subType != 6;
    }

    @Override
    protected String getCategory() {
        return "notify";
    }
}
