/*
 * Draws a scroll indicator: a grey pill across the view's width and a colored pill half that width
 * that slides with a RecyclerView's horizontal scroll. setup attaches a scroll listener that
 * converts the scroll position into offset and redraws; onDraw reads offset. The paint colors are
 * set only in onFinishInflate, so the view expects to be inflated from XML.
 */
package com.galtenor.kxqp.gs.ui.component.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;

public class HorizontalIndicator extends View {
    /**
     * The thumb's horizontal shift in pixels, from 0 at the start of scrolling to half the view
     * width at the end.
     */
    private float offset;

    private Paint selectedPaint = new Paint();
    private Paint unselectedPaint = new Paint();

    private static final int selectedColorRes = R.color.new_main_color;
    private static final int unselectedColorRes = R.color.color_CCCCCC;


    public HorizontalIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initPaints();
    }

    private void initPaints() {
        Resources resources = getContext().getResources();
        selectedPaint.setColor(resources.getColor(selectedColorRes));
        unselectedPaint.setColor(resources.getColor(unselectedColorRes));
        // Ensures onDraw is called for this view.
        setWillNotDraw(false);
    }

    /**
     * Puts the thumb back at the start, for example when the list content is replaced.
     */
    public void reset() {
        offset = 0;
        invalidate();
    }

    public void setup(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView == null) return;
                float percent;
                int scrollWidth = recyclerView.computeHorizontalScrollRange();
                if (scrollWidth < 0) {
                    scrollWidth = 0;
                }
                // The distance that can actually be scrolled is the content width minus the
                // visible width. For example, range 1000 and extent 400 give 600; a scroll offset
                // of 300 gives percent 0.5.
                int scrollRange = scrollWidth - recyclerView.computeHorizontalScrollExtent();
                percent = scrollRange > 0
                        ? recyclerView.computeHorizontalScrollOffset() / (float) scrollRange : 0f;
                // getWidth() / 2 is integer division. With a width of 200 and percent 0.5, offset
                // is 100 × 0.5 = 50.
                offset = getWidth() / 2 * percent;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int wHeight = getHeight();
        int wWidth = getWidth();
        // A radius of half the height makes both ends semicircles, and the track is inset by r on
        // each side.
        float r = wHeight / 2f;
        RectF bg = new RectF(r, 0f, wWidth - r, wHeight);
        canvas.drawRoundRect(bg, r, r, unselectedPaint);
        // The thumb spans half the width minus the end caps. With width 200 and height 8 (r = 4),
        // it covers 4..96 at offset 0 and 104..196 at offset 100, which ends flush with the track.
        RectF indicator = new RectF(offset + r, 0f, offset - r + wWidth / 2, wHeight);
        canvas.drawRoundRect(indicator, r, r, selectedPaint);
    }
}
