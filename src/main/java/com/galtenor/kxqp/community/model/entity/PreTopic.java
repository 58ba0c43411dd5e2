/*
 * Subclasses Topic without adding fields, and both adapter diff checks delegate to Topic, so it
 * compares exactly as a Topic does.
 */
package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

public class PreTopic extends Topic {
    @Override
    public boolean areItemsTheSame(AdapterItem o) {
        return super.areItemsTheSame(o);
    }

    @Override
    public boolean areContentsTheSame(AdapterItem o) {
        return super.areContentsTheSame(o);
    }
}
