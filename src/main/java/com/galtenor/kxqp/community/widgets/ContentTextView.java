/*
 * Shows text cut to maxLines lines and ending in an ellipsis plus a clickable suffix, and shows it
 * in full once the suffix is tapped or expand is called. setData stores the full text and clears
 * the cached cut version. The next onMeasure then builds the cut text, installs it, marks the
 * suffix with a link span tagged OMITTED and measures again. The expanded flag and the cached
 * expandedText decide whether onMeasure cuts again, so expansion, setMaxLines and setData each
 * control when the text is recomputed.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;

public class ContentTextView extends SpanTextView {

    /**
     * Own line limit used by ellipsizeText, 5 by default; suffix keeps the literal here unless the
     * suffix attribute is set.
     */
    private int maxLines = 5;
    private String suffix = "全文";
    boolean expanded = false;
    /**
     * Cached cut text; while it is non-empty, onMeasure does not cut again.
     */
    private CharSequence expandedText;
    private CharSequence originalText;
    private OnTextLinkClickListener textLinkClickListener;


    public ContentTextView(Context context) {
        this(context, null);
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray obtainedAttributes = context.obtainStyledAttributes(attrs, R.styleable.ContentTextView);

        if (obtainedAttributes.hasValue(R.styleable.ContentTextView_suffix)) {
            suffix = obtainedAttributes.getString(R.styleable.ContentTextView_suffix);
        }
        obtainedAttributes.recycle();

        setMovementMethod(ClickableSpanMovement.getInstance());
    }


    @Override
    public void setMaxLines(int maxLines) {
        // The value is kept here only and not passed to TextView, so lines are limited solely by
        // the cutting in ellipsizeText.
        if (this.maxLines == maxLines) {
            return;
        }
        this.maxLines = maxLines;
        if(!TextUtils.isEmpty(originalText)){
            expandedText = null;
            // Clearing the cache first makes the next measure cut the text again with the new
            // limit.
            setText(originalText);
        }
    }

    public void setData(CharSequence text) {
        //数据没发生改动则需要手动触发测量逻辑，去除全文
        boolean isTextUnchanged = TextUtils.equals(originalText, text) && !expanded;

        // expanded is not reset, so an expanded view shows new data in full.
        originalText = text;
        expandedText = null;
        setText(text);

        if (isTextUnchanged) {
            requestLayout();
        }
    }

    /**
     * Only clears the flag and keeps the cached cut text, so the displayed text changes only at
     * the next setData or a changed setMaxLines.
     */
    public void collapse() {
        if (expanded) {
            expanded = false;
        }
    }

    public void expand() {
        if (expanded == false) {
            expanded = true;
            // expandedText stays set, but onMeasure skips cutting while expanded.
            if(!TextUtils.isEmpty(originalText)){
                setText(originalText);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cache check also stops the measure call inside ellipsizeText from cutting again,
        // because expandedText is set before that call.
        if( !expanded && TextUtils.isEmpty(expandedText)){
            ellipsizeText(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void ellipsizeText(int widthMeasureSpec, int heightMeasureSpec){
        if (getLineCount() > maxLines && !TextUtils.isEmpty(getText())) {
            Layout layout = getLayout();
            // lineEnd is the end of the last allowed line; if it already reaches the end of the
            // text, nothing is hidden.
            int lineEnd = layout.getLineEnd(maxLines - 1);
            if (lineEnd >= getText().length()) {
                return;
            }
            int fixedLineStart = layout.getLineStart(maxLines - 1);
            // Everything before the last allowed line is kept as is; only that line is shortened.
            CharSequence fixedLine = getText().subSequence(0, fixedLineStart);
            //去掉最后一行末尾的换行符
            CharSequence fixedLineTail = getText().subSequence(fixedLineStart, getText().charAt(lineEnd - 1) == 0x0a ? lineEnd - 1 : lineEnd);
            int screenWidth = DeviceUtil.getScreenWidth(getContext());
            float restWidth = getPaint().measureText(suffix);
            // Example: with a 1080 px screen and 1000 px of content width, max(324, 900) = 900;
            // with a suffix 60 px wide, the line is fitted into 840 px.
            float maxWidth = Math.max(screenWidth * 0.3f, (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * 0.9f);
            //确保更多文字位于同一水平线
            CharSequence tail = TextUtils.ellipsize(fixedLineTail, getPaint(), maxWidth - restWidth, TextUtils.TruncateAt.END);
            // When ellipsize had to shorten the line, it returns a new sequence ending in its own
            // ellipsis character, which is dropped because "…" is appended below; otherwise the
            // line is kept whole.
            if (tail.length() > 2 && tail != fixedLineTail) {
                tail = tail.subSequence(0, tail.length() - 1);
            } else {
                tail = fixedLineTail;
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fixedLine);
            spannableStringBuilder.append(tail);
            spannableStringBuilder.append("…");
            spannableStringBuilder.append(suffix);
            expandedText = spannableStringBuilder;
            super.setText(spannableStringBuilder);

            CharSequence charSequence = spannableStringBuilder.toString();
            // The last suffix.length() characters are the suffix, which receives the link span and
            // colour.
            int start = charSequence.length() - suffix.length();
            int end = charSequence.length();
            addOmittedSpan(start, end, "OMITTED", false, Color.rgb(16, 184, 161));
            // Measures again so the reported size fits the shorter text.
            measure(widthMeasureSpec, heightMeasureSpec);
            // A default listener is created once. If one was set through setTextLinkClickListener
            // it is reused instead, and expanding on a suffix tap is then up to that listener.
            if(textLinkClickListener == null){
                textLinkClickListener = new OnTextLinkClickListener() {
                    @Override
                    public void onTextLinkClick(View widget, String text, int type, String tag) {
                        if("OMITTED".equals(tag)){
                            expanded = true;
                            setText(originalText);
                        }
                    }
                };
            }
            setOnTextLinkClickListener(textLinkClickListener);
        }
    }

    public void setTextLinkClickListener(OnTextLinkClickListener listener){
        this.textLinkClickListener = listener;
        setOnTextLinkClickListener(listener);
    }

    @Override
    public void addOmittedSpan(int start, int end, @NonNull String key, boolean notClickable, @ColorInt int foreColor){
        try{
            // Exceptions from addLinkSpan are printed and swallowed, which leaves the suffix
            // without a link.
            addLinkSpan(start, end, key, notClickable, foreColor);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
