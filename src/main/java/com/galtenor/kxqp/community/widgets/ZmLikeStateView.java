/*
 * A LinearLayout that inflates a layout named by its layout attribute and hands that layout's like
 * and dislike views to a LikeStateViewHelper. setData and setOnClickCallback only forward to that
 * helper, so without the attribute there is no helper and both calls do nothing.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.model.entity.ILikeState;

public class ZmLikeStateView extends LinearLayout {

    private LikeStateViewHelper likeHelper;

    public ZmLikeStateView(Context context) {
        this(context, null);
    }

    public ZmLikeStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZmLikeStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.ZmLikeStateView);
        // 0 is returned when the attribute is absent, and the constructor then skips inflation.
        int layout = ta.getResourceId(R.styleable.ZmLikeStateView_layout,0);
        // The TypedArray is recycled as soon as the id is read, before any inflation.
        ta.recycle();
        if(layout != 0) {
            inflateLayout(layout);
        }
    }

    private void inflateLayout(int layoutRes) {
        View inflate = LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        View tvLike = inflate.findViewById(R.id.tv_like);
        View tvDis = inflate.findViewById(R.id.tv_dis);
        // The helper is created only here, so it exists only when the inflated layout was
        // requested; it receives whatever tv_like and tv_dis resolve to.
        likeHelper = new LikeStateViewHelper(tvLike, tvDis);
    }



    public void setData(ILikeState data) {
        if (this.likeHelper != null) {
            this.likeHelper.bindLikeState(data);
        }
    }

    public void setOnClickCallback(LikeStateViewHelper.OnLikeStateChangeListener listener) {
        if (this.likeHelper != null) {
            this.likeHelper.setLikeStateListener(listener);
        }
    }
}
