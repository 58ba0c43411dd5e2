package com.galtenor.kxqp.ui.detail.comment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 支持可点击文字片段的 TextView：addLinkSpan 标出的片段被点击时回调 OnTextLinkClickListener
 */
public class SpanTextView extends AppCompatTextView {
    /** 由 addLinkSpan 加入的片段类型 */
    public static final int TYPE_LINK = 0;

    public interface OnTextLinkClickListener {
        void onTextLinkClick(View view, String spanStr, int spanType, String spanFlag);
    }

    private OnTextLinkClickListener textLinkClickListener;

    public SpanTextView(Context context) {
        super(context);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTextLinkClickListener(OnTextLinkClickListener listener) {
        this.textLinkClickListener = listener;
    }

    /**
     * 把当前文字中 [start, end) 标为可点击，点击时回调 flag
     */
    public void addLinkSpan(int start, int end, final String flag, final boolean underline, final int color) {
        CharSequence text = getText();
        if (text == null || start < 0 || end > text.length() || start >= end) {
            return;
        }
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        final String spanStr = text.subSequence(start, end).toString();
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (textLinkClickListener != null) {
                    textLinkClickListener.onTextLinkClick(widget, spanStr, TYPE_LINK, flag);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (spannable != text) {
            setText(spannable, BufferType.SPANNABLE);
        }
        setMovementMethod(ClickableSpanMovement.getInstance());
    }

    public void addOmittedSpan(int start, int end, String flag, boolean underline, int color) {
        addLinkSpan(start, end, flag, underline, color);
    }

    /**
     * 只处理落在 ClickableSpan 上的触摸，其余触摸交还给 View，条目自身的点击不受影响
     */
    public static class ClickableSpanMovement extends LinkMovementMethod {
        private static ClickableSpanMovement instance;

        public static ClickableSpanMovement getInstance() {
            if (instance == null) {
                instance = new ClickableSpanMovement();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (spans.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                spans[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
            }
            return true;
        }
    }

    /**
     * 与文字垂直居中的图标
     */
    public static class IconSpan extends ImageSpan {
        public IconSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
