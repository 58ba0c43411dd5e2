/*
 * Single-method listener that receives the clicked View for a single-click event.
 */
package com.galtenor.kxqp.gs.callback2;

import android.view.View;

public interface ClickListener {
    /**
     * 单击事件
     */
    void singleClick(View v);
}
