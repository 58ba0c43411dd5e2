package com.galtenor.kxqp.gs.ui.folder.apk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin divider line under each row of the package list.
 */
public class ApkItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public ApkItemDecoration() {
        paint.setColor(Color.parseColor("#1F000000"));
    }

    @Override
    public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(left, child.getBottom(), right, child.getBottom() + 1, paint);
        }
    }
}
