/*
 * A star row that shows filled stars through the selected state of a selector drawable rather than
 * by swapping images. After the base class stores the rating, updateRating marks each star
 * selected up to the chosen index. Stars get 4 dp of padding on inner sides only.
 */
package com.galtenor.kxqp.ui.comment.subscribe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class ViewCommentRatingSummary extends ViewCommentRatingBase {
    public ViewCommentRatingSummary(Context context) {
        this(context, null);
    }

    public ViewCommentRatingSummary(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewCommentRatingSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ImageView createRatingView(int index) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(R.drawable.selector_comment_rating);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(index != 0 ? DensityUtil.dp2px(getContext(), 4f) : 0,
                0,
                index != 4 ? DensityUtil.dp2px(getContext(), 4f) : 0,
                0);
        return view;
    }

    @Override
    protected void updateRating(int index) {
        super.updateRating(index);
        // Index 3 selects stars 0 to 3 and clears star 4; index -1 clears all five.
        for (int i = 0; i < ratingViews.length; i++) {
            ratingViews[i].setSelected(i <= index);
        }
    }
}
