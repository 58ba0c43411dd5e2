package com.galtenor.user.account;

import android.view.View;

/**
 * 单击事件监听器
 */
public interface SingleClickListener {
    
    /**
     * 单击事件回调
     * @param view 触发事件的视图
     */
    void singleClick(View view);
}
