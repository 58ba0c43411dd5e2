/*
 * Keeps text on one line inside the view's width by shrinking its font in 0.5 px steps from the
 * size it had at construction down to a floor, and lets it wrap once the floor still overflows.
 * Resizing runs on text changes, width changes, each measure pass and a new floor.
 */
package com.galtenor.kxqp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.mibelor.ggspace.main.R;

public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Floor in pixels; a view with attributes defaults it to 12 sp converted to pixels, one built
     * without attributes keeps the raw 12.
     */
    private float minTextSize = 12f;
    private float sizeStep = 0.5f;
    private float maxTextSize;
    private float currentTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeTextView, defStyleAttr, 0);
            minTextSize = a.getDimension(R.styleable.AutoResizeTextView_minTextSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics()));
            a.recycle();
        }

        // 保存初始文本大小作为最大值
        maxTextSize = getTextSize();
        // The ceiling is fixed from the constructed size, so each resize starts again from it.
        currentTextSize = maxTextSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        autoResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            autoResize();
        }
    }

    private void autoResize() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout getWidth is 0, so nothing resizes until the view has a width.
        if (availableWidth <= 0) return;

        resizeText(availableWidth);
    }

    private void resizeText(int availableWidth) {
        if (availableWidth <= 0 || getText().length() == 0) return;

        // 重置到最大字体大小
        currentTextSize = maxTextSize;
        Paint paint = new Paint(getPaint());
        paint.setTextSize(currentTextSize);
        float textWidth = paint.measureText(getText().toString());

        // 逐步缩小字体大小直到文本能完全显示
        while (textWidth > availableWidth && currentTextSize > minTextSize) {
            // Each pass drops 0.5 px and clamps at the floor: 12.3 steps to 11.8, is raised to 12,
            // and the loop ends.
            currentTextSize -= sizeStep;
            currentTextSize = Math.max(currentTextSize, minTextSize);
            paint.setTextSize(currentTextSize);
            textWidth = paint.measureText(getText().toString());
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);

        // 如果还是放不下，考虑换行显示
        boolean singleLine = getMaxLines() == 1;
        // Wrapping is allowed only when even the floor overflows; text that fits switches the view
        // back to one line, whatever maxLines it had.
        if (textWidth > availableWidth && currentTextSize <= minTextSize) {
            // 允许换行
            if (singleLine) setSingleLine(false);
        } else {
            if (!singleLine) setSingleLine(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = widthSize - getPaddingLeft() - getPaddingRight();

        // Resizing before super.onMeasure lets the measured height use the new size; a zero spec
        // size skips it.
        if (availableWidth > 0) {
            resizeText(availableWidth);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置最小文本大小
     */
    public void setMinTextSize(float minTextSize) {
        // The argument is taken in sp and stored in pixels, so getMinTextSize returns pixels.
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                minTextSize, getResources().getDisplayMetrics());
        autoResize();
    }

    /**
     * 获取最小文本大小
     */
    public float getMinTextSize() {
        return minTextSize;
    }
}
