/*
 * A TextView whose onTouchEvent can report only taps on link spans as handled, so that other
 * touches reach the parent view. The nested TouchLinkMovementMethod sets touchConsumed on the
 * widget when a touch lands on a ClickableSpan. onTouchEvent clears that flag, lets TextView run
 * the movement method, and then returns the flag. The view needs this movement method installed
 * for link taps to count as consumed.
 */
package com.galtenor.kxqp.ui.util;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {
    /**
     * While true (the default), onTouchEvent returns whether a link took the touch rather than
     * TextView's own result.
     */
    boolean consumeTouch = true;
    boolean touchConsumed;

    public TextViewFixTouchConsume(final Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The flag is cleared for each event, so a link hit on an earlier event does not carry
        // over.
        touchConsumed = false;
        final boolean handled = super.onTouchEvent(event);
        // With consumeTouch set, a tap on plain text returns false and the parent can handle it,
        // while a tap on a link returns true.
        return consumeTouch ? touchConsumed : handled;
    }

    public static class TouchLinkMovementMethod extends LinkMovementMethod {
        /**
         * Created on the first getSharedInstance call and reused after that.
         */
        static TouchLinkMovementMethod instance;

        public static TouchLinkMovementMethod getSharedInstance() {
            if (instance == null) {
                instance = new TouchLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
            final int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Maps view coordinates into layout coordinates by removing the padding and adding
                // the scroll; for example, x 50 with a left padding of 10 and scrollX 0 gives 40.
                final int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                final int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                final Layout layout = widget.getLayout();
                // Picks the line at y, then the character offset closest to x on that line.
                final int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

                // Only the first span covering the offset is used.
                final ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // The click fires on ACTION_UP; ACTION_DOWN only highlights the span's
                        // range.
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    // Marks the widget, so its onTouchEvent reports the touch as consumed.
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).touchConsumed = true;
                    }
                    return true;
                } else {
                    // Off a link, the highlight is cleared and Touch may scroll; returning false
                    // leaves the widget's flag unset.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // Move, cancel and other actions go only to Touch for scrolling.
            return Touch.onTouchEvent(widget, buffer, event);
        }

    }

    /**
     * Never reports focusable content.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }
}
