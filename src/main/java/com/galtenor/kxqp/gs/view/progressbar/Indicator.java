package com.galtenor.kxqp.gs.view.progressbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.gs.ui.component.common.widget.PageIndicator;

/**
 * Page dots under the guide pager (CustomViewPager). It starts with the guide's four pages.
 */
public class Indicator extends PageIndicator {

    public Indicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setPageCount(4);
    }

    public int getmCount() {
        return getPageCount();
    }

    public void setmCount(int count) {
        setPageCount(count);
    }

    public void setSelectedPosition(int position) {
        setCurrentIndex(position);
    }
}
