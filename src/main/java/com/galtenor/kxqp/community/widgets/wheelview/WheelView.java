package com.galtenor.kxqp.community.widgets.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚轮选择器：竖直滚动，停下时居中的一项为当前项，当前项变化时回调 OnItemSelectedListener
 */
public class WheelView extends FrameLayout {

    /**
     * 滚轮的数据源
     */
    public interface WheelAdapter {
        int getCount();

        String getText(int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelView wheelView, int index);
    }

    private static final int OFFSET = 2; // 中心项上下各显示的项数

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final com.galtenor.kxqp.community.widgets.wheelview.WheelAdapter wheelAdapter;
    private final int itemSize;
    private int currentItem;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSize = (int) (40 * getResources().getDisplayMetrics().density);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        wheelAdapter = new com.galtenor.kxqp.community.widgets.wheelview.WheelAdapter(RecyclerView.VERTICAL, itemSize, OFFSET);
        recyclerView.setAdapter(wheelAdapter);
        recyclerView.addItemDecoration(new TextDecoration());
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int index = clamp(Math.round(view.computeVerticalScrollOffset() / (float) itemSize));
                    if (index != currentItem) {
                        currentItem = index;
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(WheelView.this, index);
                        }
                    }
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, itemSize * (OFFSET * 2 + 1)));
    }

    public void setAdapter(WheelAdapter adapter) {
        wheelAdapter.dataSource = adapter;
        if (adapter instanceof ListWheelAdapter) {
            ((ListWheelAdapter) adapter).wheelView = this;
        }
        onDataChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCurrentItem(int index) {
        currentItem = clamp(index);
        // The padding items before the data put the item at this position in the centre.
        layoutManager.scrollToPositionWithOffset(currentItem, 0);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The data source changed: the wheel redraws and keeps its index within the new count.
     */
    void onDataChanged() {
        wheelAdapter.notifyDataSetChanged();
        setCurrentItem(currentItem);
    }

    private int clamp(int index) {
        int count = wheelAdapter.dataSource == null ? 0 : wheelAdapter.dataSource.getCount();
        return Math.max(0, Math.min(index, count - 1));
    }

    private class TextDecoration extends WheelItemDecoration {
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint();

        TextDecoration() {
            super(OFFSET, itemSize, 2);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
            linePaint.setColor(0xFFE5E5E5);
            linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        }

        @Override
        void drawItem(Canvas c, Rect itemRect, int position, int alpha, boolean isCenterItem, boolean isVertical) {
            textPaint.setColor(isCenterItem ? 0xFF222222 : 0xFF999999);
            textPaint.setAlpha(alpha);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = itemRect.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
            c.drawText(wheelAdapter.getItemText(position), itemRect.exactCenterX(), baseline, textPaint);
        }

        @Override
        void drawItems(Canvas c, Rect parentRect, boolean isVertical) {
            float top = (parentRect.height() - itemSize) / 2f;
            c.drawLine(0, top, parentRect.width(), top, linePaint);
            c.drawLine(0, top + itemSize, parentRect.width(), top + itemSize, linePaint);
        }
    }
}
