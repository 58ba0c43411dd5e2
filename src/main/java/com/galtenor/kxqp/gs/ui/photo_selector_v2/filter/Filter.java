package com.galtenor.kxqp.gs.ui.photo_selector_v2.filter;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.entity.IncapableCause;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.entity.Item;

/**
 * 过滤
 */
public abstract class Filter {

    /**
     * 过滤
     */
    public abstract IncapableCause filter(Context context, Item item);
}
