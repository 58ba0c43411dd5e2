/*
 * Item decoration that draws a line after each child of a RecyclerView. The line comes from the
 * theme's listDivider drawable and, when the four-argument constructor is used, also from a solid
 * paint of the given color. onDraw picks the line direction from the orientation passed in, while
 * getItemOffsets reserves dividerHeight pixels below every item in either orientation.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * The theme attribute whose drawable gives the default divider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    //列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
    private int orientation;
    /**
     * May be null if the theme defines no listDivider; the draw methods then skip it.
     */
    private Drawable divider;
    //分割线尺寸
    private int dividerHeight = 2;
    /**
     * Null with the two-argument constructor, so only the theme drawable is drawn.
     */
    private Paint dividerPaint;

    public RecycleViewDivider(Context context, int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value throws.
        if(orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        // The attribute array is released once the drawable has been read.
        typedArray.recycle();
    }

    /**
     * 自定义分割线
     * @param orientation   列表方向
     * @param dividerHeight 分割线高度
     * @param dividerColor  分割线颜色
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation);
        this.dividerHeight = dividerHeight;
        // Drawn after the theme drawable in the draw methods, so this color ends up on top.
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces any offsets from the base class with space only at the bottom, for both
        // orientations.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL draws strips to the right of each child; every other accepted value, that is
        // HORIZONTAL, draws lines under each child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制横向 item 分割线
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // The line spans the width inside the list's padding.
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin; for example, a child bottom of 100 with
            // margin 0 and height 2 gives a line from y 100 to 102.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + dividerHeight;
            if (this.divider != null) {
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(canvas);
            }

            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * 绘制纵向 item 分割线
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // Each strip spans the height inside the list's padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts past the child's right margin and is dividerHeight pixels wide.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (this.divider != null) {
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(canvas);
            }

            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
