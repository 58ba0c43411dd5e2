/*
 * Cuts text that runs past the maximum line count and ends it with "...", by rewriting the text at
 * draw time. When the workaround is on and the API level is Jelly Bean or higher, onDraw finds
 * where the last allowed line ends and cuts the text there. It replaces the final three characters
 * with "..." unless the kept part holds a newline. It then sets the result as the view's text
 * before drawing. One builder is reused across draws.
 */
package com.galtenor.kxqp.gs.discover.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 设置最大行数，超出时显示...
 */
public class FixMaxLinesWithSpannableTextView extends TextView {
    private SpannableStringBuilder ellipsizedText;
    /**
     * Switched by setEnableEllipsizeWorkaround; volatile, so a write from another thread is seen
     * by the drawing thread.
     */
    private volatile boolean ellipsizeWorkaround = true;
    /**
     * Number of trailing characters given up for the "..." suffix. It is also the smallest visible
     * line end that allows a cut.
     */
    private static final int ellipsisReserve = 3;

    public FixMaxLinesWithSpannableTextView(Context context) {
        super(context);
    }

    public FixMaxLinesWithSpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixMaxLinesWithSpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setEnableEllipsizeWorkaround(boolean enable) {
        ellipsizeWorkaround = enable;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.ellipsizeWorkaround && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Layout layout = getLayout();
            int lineCount = layout.getLineCount();
            // getMaxLines exists only from Jelly Bean, which the version check above guards. The
            // rewrite runs only when the layout reaches the limit.
            if (lineCount >= getMaxLines()) {
                CharSequence text = getText();
                int lineEnd = layout.getLineVisibleEnd(getMaxLines() - 1);
                // Example: maxLines 2, second line visibly ends at 20, text length 50. The view
                // keeps chars 0..16 and adds "...", giving 20 characters. A text of exactly 20
                // chars is left alone.
                if (lineEnd >= ellipsisReserve && text.length() > lineEnd) {
                    if (this.ellipsizedText == null) {
                        this.ellipsizedText = new SpannableStringBuilder();
                    } else {
                        ellipsizedText.clear();
                    }
                    // Both branches produce the same result. Text that is not a String, such as a
                    // Spanned, is turned into a String only to test for a newline, while
                    // subSequence keeps its spans.
                    if (text instanceof String) {
                        String str = ((String) text).substring(0, lineEnd);
                        // If the kept part contains a newline, it is cut at lineEnd without adding
                        // "...".
                        if (str.contains("\n")) {
                            ellipsizedText.append(text.subSequence(0, lineEnd));
                        } else {
                            ellipsizedText.append(text.subSequence(0, lineEnd - ellipsisReserve)).append("...");
                        }
                    } else {
                        final String toStr = text.toString();
                        String str = toStr.substring(0, lineEnd);
                        if (str.contains("\n")) {
                            ellipsizedText.append(text.subSequence(0, lineEnd));
                        } else {
                            ellipsizedText.append(text.subSequence(0, lineEnd - ellipsisReserve)).append("...");
                        }
                    }
                    // setText causes a new layout and draw. The new text is exactly lineEnd
                    // characters long, so unless the new layout ends that line earlier, the length
                    // check fails on the next draw and the cut is not repeated.
                    setText(ellipsizedText);
                }
            }
        }
        super.onDraw(canvas);
    }
}
