package com.galtenor.kxqp.gs.view.circle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

/**
 * A text that shows at most maxLines lines, cut with "… Show all" (in the open suffix colour) when
 * it is longer; a tap opens the whole text. Unless only-expand is set, the open text ends with a
 * "Fold" suffix (on a line of its own when close-in-new-line is set) that a tap closes again. With
 * animation, the height grows and shrinks between the two.
 */
public class ExpandableTextView extends TextView {

    private CharSequence originalText = "";
    private int collapsedMaxLines = 3;
    private boolean hasAnimation;
    private boolean onlyExpand;
    private boolean closeInNewLine;
    private int openSuffixColor = Color.BLUE;
    private int closeSuffixColor = Color.BLUE;
    private boolean expanded;
    private int laidOutWidth;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    public void setMaxLines(int maxLines) {
        collapsedMaxLines = maxLines;
        if (!expanded) {
            super.setMaxLines(maxLines);
        }
    }

    public void setHasAnimation(boolean hasAnimation) {
        this.hasAnimation = hasAnimation;
    }

    public void setOnlyExpand(boolean onlyExpand) {
        this.onlyExpand = onlyExpand;
    }

    public void setCloseInNewLine(boolean closeInNewLine) {
        this.closeInNewLine = closeInNewLine;
    }

    public void setOpenSuffixColor(int color) {
        this.openSuffixColor = color;
    }

    public void setCloseSuffixColor(int color) {
        this.closeSuffixColor = color;
    }

    /**
     * Shows the text closed again.
     */
    public void setOriginalText(CharSequence text) {
        originalText = text == null ? "" : text;
        expanded = false;
        show();
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != laidOutWidth) {
            laidOutWidth = w;
            post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        }
    }

    private int textWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private Layout layoutOf(CharSequence text) {
        return new StaticLayout(text, getPaint(), Math.max(textWidth(), 1), Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    /** Whether the whole text takes more lines than the closed view shows (unknown before layout: no). */
    private boolean isLong() {
        return textWidth() > 0 && layoutOf(originalText).getLineCount() > collapsedMaxLines;
    }

    private void show() {
        if (expanded) {
            super.setMaxLines(Integer.MAX_VALUE);
            if (onlyExpand || !isLong()) {
                setText(originalText);
            } else {
                SpannableStringBuilder open = new SpannableStringBuilder(originalText);
                open.append(closeInNewLine ? "\n" : " ");
                appendSuffix(open, getContext().getString(R.string.fold), closeSuffixColor);
                setText(open);
            }
            return;
        }
        super.setMaxLines(collapsedMaxLines);
        if (!isLong()) {
            setText(originalText);
            return;
        }
        String suffix = getContext().getString(R.string.show_all);
        String ellipsis = "\u2026 ";
        Layout layout = layoutOf(originalText);
        int end = layout.getLineEnd(collapsedMaxLines - 1);
        // Cut characters off the last shown line until the ellipsis and suffix fit on it.
        while (end > 0) {
            SpannableStringBuilder closed = new SpannableStringBuilder(originalText, 0, end);
            while (closed.length() > 0 && closed.charAt(closed.length() - 1) == '\n') {
                closed.delete(closed.length() - 1, closed.length());
            }
            closed.append(ellipsis);
            appendSuffix(closed, suffix, openSuffixColor);
            if (layoutOf(closed).getLineCount() <= collapsedMaxLines) {
                setText(closed);
                return;
            }
            end--;
        }
        setText(originalText);
    }

    private static void appendSuffix(SpannableStringBuilder text, String suffix, int color) {
        int start = text.length();
        text.append(suffix);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void toggle() {
        if (!isLong() || (expanded && onlyExpand)) {
            return;
        }
        final int from = getHeight();
        expanded = !expanded;
        show();
        if (!hasAnimation || from <= 0 || TextUtils.isEmpty(originalText)) {
            return;
        }
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int to = getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        animator.start();
    }
}
