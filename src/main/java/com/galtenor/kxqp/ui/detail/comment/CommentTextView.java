/*
 * Text view that collapses long text to maxLines lines and ends it with "…" plus a tappable "查看全文"
 * link. After the normal measure, onMeasure truncates while the view is not expanded. Truncation
 * keeps the full text in originalText, sets the shortened spannable, marks the view expanded and
 * measures again. Tapping the link puts originalText back. The expanded flag stops the second
 * measure, and any later one, from truncating again.
 */
package com.galtenor.kxqp.ui.detail.comment;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galtenor.kxqp.gs.util.DeviceUtil;

public class CommentTextView extends SpanTextView {

    /**
     * Line limit used only by this class's truncation.
     */
    private int maxLines = 5;
    private CharSequence originalText;
    /**
     * True once truncated or restored; while true, onMeasure leaves the text as it is.
     */
    boolean expanded = false;


    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does not call super, so TextView's own line limit is never set. Only the truncation in
     * onMeasure uses this value.
     */
    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded) {
            truncateToMaxLines(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 截断
     */
    private void truncateToMaxLines(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getLineCount();
        Layout layout = getLayout();
        // Runs only when the layout reaches maxLines lines. It returns early if line maxLines-1
        // already ends at the end of the text, because nothing would be cut.
        if (count >= maxLines && !TextUtils.isEmpty(getText())) {
            int lastLineEnd = layout.getLineEnd(maxLines - 1);
            int lastLineStart = layout.getLineStart(maxLines - 1);
            if (lastLineEnd >= getText().length()) {
                return;
            }
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            CharSequence omitted = getText().subSequence(0, lastLineStart);
            String more = "查看全文";
            CharSequence moreText = more;
            float moreWidth = getPaint().measureText(moreText.toString());
            int screenWidth = DeviceUtil.getScreenWidth(getContext());

            CharSequence substring;
            // A trailing newline on the kept last line is dropped so that "…查看全文" stays on that
            // line.
            if (String.valueOf(getText().charAt(lastLineEnd - 1)).equals("\n")) {
                substring = getText().subSequence(lastLineStart, lastLineEnd - 1);
            } else {
                substring = getText().subSequence(lastLineStart, lastLineEnd);
            }

            // Width budget for the last line. For example, a screen 1080 wide and a content width
            // of 900 give max(324, 810) = 810, and the width of "查看全文" is then subtracted.
            float maxTextWidth = Math.max(screenWidth * 0.3f, width * 0.9f);
            CharSequence ellipsize = TextUtils.ellipsize(substring, getPaint(), maxTextWidth - moreWidth, TextUtils.TruncateAt.END);
            if (ellipsize.length() > 2) {
                // When ellipsize shortened the line, its result ends in its own ellipsis
                // character. That character is cut because "…" is appended below.
                if (ellipsize != substring) {
                    substring = ellipsize.subSequence(0, ellipsize.length() - 1);
                }
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder(omitted);
            ssb.append(substring);
            ssb.append("…");
            ssb.append(moreText);
            originalText = getText();
            String finalString = ssb.toString();
            super.setText(ssb);

            // The link span covers the last four characters, which are exactly "查看全文".
            int moreStartIndex = finalString.length() - 4;
            addLinkSpan(moreStartIndex, finalString.length(), "OMITTED", false, Color.rgb(16, 184, 161));

            // Set before measure() so the nested onMeasure skips truncation and does not recurse.
            expanded = true;
            measure(widthMeasureSpec, heightMeasureSpec);

            //添加点击监听
            setOnTextLinkClickListener(new SpanTextView.OnTextLinkClickListener() {
                @Override
                public void onTextLinkClick(View view, String spanStr, int spanType, String spanFlag) {
                    if ("OMITTED".equals(spanFlag)) {
                        expanded = true;
                        setText(originalText);
                    }
                }
            });
        }
    }
}
