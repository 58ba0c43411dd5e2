/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the page dots under the face panel.
 */
package com.tencent.qcloud.tuikit.tuichat.component.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page; the current page's dot is drawn darker.
 */
public class EmojiIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int current;

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    /** Shows count dots, the first one current. */
    public void init(int count) {
        this.count = count;
        this.current = 0;
        invalidate();
    }

    /** The page changed from startPosition to nextPosition. */
    public void playBy(int startPosition, int nextPosition) {
        if (nextPosition < 0 || nextPosition >= count) {
            return;
        }
        current = nextPosition;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1) {
            return;
        }
        float gap = radius * 3;
        float start = (getWidth() - (count - 1) * gap) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * gap, y, radius, paint);
        }
    }
}
