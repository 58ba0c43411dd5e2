package com.galtenor.game.collection.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of tags: each tag becomes a view from the factory, and the tags that no longer fit in
 * the row's width are left out.
 */
public class TagLinearLayout extends LinearLayout {

    public interface TagViewFactory {
        /**
         * Returns the measured view of one tag.
         */
        TextView createTagView(String tag, int position);
    }

    private TagViewFactory factory;
    private List<String> tags = new ArrayList<>();
    private final int spacing;

    public TagLinearLayout(Context context) {
        this(context, null);
    }

    public TagLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setTextViewFactory(TagViewFactory factory) {
        this.factory = factory;
    }

    public void setTags(List<String> tags) {
        this.tags = tags == null ? new ArrayList<String>() : tags;
        fillTags(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    fillTags(getWidth());
                }
            });
        }
    }

    /**
     * A width of 0 (not laid out yet) takes all tags; the row is filled again once it has a size.
     */
    private void fillTags(int width) {
        removeAllViews();
        if (factory == null) {
            return;
        }
        int available = width - getPaddingLeft() - getPaddingRight();
        int used = 0;
        for (int i = 0; i < tags.size(); i++) {
            TextView view = factory.createTagView(tags.get(i), i);
            int margin = i == 0 ? 0 : spacing;
            int needed = view.getMeasuredWidth() + margin;
            if (width > 0 && used + needed > available) {
                break;
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            addView(view, params);
            used += needed;
        }
    }
}
