/*
 * A star row in which every filled star shows the same image, chosen by the overall rating. A
 * six-entry drawable table is indexed by rating, with entry 0 as the empty image. After the base
 * class stores the rating, all five stars are redrawn.
 */
package com.galtenor.kxqp.ui.comment.subscribe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class ViewCommentRatingIndividual extends ViewCommentRatingBase {
    private int[] ratingDrawables;

    public ViewCommentRatingIndividual(Context context) {
        this(context, null);
    }

    public ViewCommentRatingIndividual(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewCommentRatingIndividual(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The table is filled only after super.initViews has created the stars, which is why
        // createRatingView sets the empty drawable directly instead of reading this table.
        ratingDrawables = new int[6];
        ratingDrawables[0] = R.drawable.comment_rating_individual_none;
        ratingDrawables[1] = R.drawable.comment_rating_individual_1;
        ratingDrawables[2] = R.drawable.comment_rating_individual_2;
        ratingDrawables[3] = R.drawable.comment_rating_individual_3;
        ratingDrawables[4] = R.drawable.comment_rating_individual_4;
        ratingDrawables[5] = R.drawable.comment_rating_individual_5;
    }

    @Override
    protected ImageView createRatingView(int index) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(R.drawable.comment_rating_individual_none);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Eight dp of padding goes on inner sides only, so the first star has no left gap and the
        // last star no right gap.
        view.setPadding(index != 0 ? DensityUtil.dp2px(getContext(), 8f) : 0,
                0,
                index != 4 ? DensityUtil.dp2px(getContext(), 8f) : 0,
                0);
        return view;
    }

    @Override
    protected void updateRating(int index) {
        super.updateRating(index);
        for (int i = 0; i < ratingViews.length; i++) {
            // Example: index 2 (rating 3) gives stars 0 to 2 drawable entry 3, and stars 3 and 4
            // the empty entry; index -1 empties every star.
            if (i <= index) {
                ratingViews[i].setImageResource(ratingDrawables[index + 1]);
            } else {
                ratingViews[i].setImageResource(ratingDrawables[0]);
            }
        }
    }
}
