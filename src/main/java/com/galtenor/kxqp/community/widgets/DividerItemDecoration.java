package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖向列表的分割线：每一项下方画一条 setDrawable 给出的线，高度取 drawable 的 intrinsicHeight
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Rect bounds = new Rect();
    private Drawable divider;

    public DividerItemDecoration(Context context) {
    }

    public void setDrawable(@NonNull Drawable drawable) {
        this.divider = drawable;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null || parent.getLayoutManager() == null) {
            return;
        }
        canvas.save();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            divider.setBounds(left, bottom - Math.max(divider.getIntrinsicHeight(), 0), right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 0));
    }
}
