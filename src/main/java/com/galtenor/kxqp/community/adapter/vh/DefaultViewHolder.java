/*
 * Fallback holder that shows its inflated layout unchanged: bindData ignores both position and
 * item, so nothing depends on data.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;

public class DefaultViewHolder extends BaseMultiViewHolder {
    public DefaultViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(int position, AdapterItem item) {

    }
}
