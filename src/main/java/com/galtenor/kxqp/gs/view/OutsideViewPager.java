/*
 * ViewPager that won't start paging from a drag that begins over a horizontal LinearLayoutManager
 * RecyclerView or a SwipeConstraintLayout; it reports such children as able to scroll.
 */
package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class OutsideViewPager extends ViewPager {
    public OutsideViewPager(@NonNull Context context) {
        super(context);
    }

    public OutsideViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        //声明不拦截的控件：本身的话，返回super
        if (v != this) {
            if (v instanceof RecyclerView) {
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) v).getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {

                    // Returning true tells ViewPager the child takes the drag, so the pager
                    // doesn't intercept. Subclasses such as GridLayoutManager also match.
                    return true;
                }

            }else if (v instanceof SwipeConstraintLayout){
                return true;
            }

        }

        // For the pager itself and other views, the normal check recurses into children.
        return super.canScroll(v, checkV, dx, x, y);

    }
}
