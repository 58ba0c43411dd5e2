package com.galtenor.kxqp.gs.appstore.recommend.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 列表用的 LinearLayoutManager，高度随内容（wrap_content）测量
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
