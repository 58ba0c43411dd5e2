/*
 * A five-star rating row whose star images come from subclasses. The constructor builds five
 * ImageViews through createRatingView and sends each star's click to one shared listener. That
 * listener, like setRating, ends in updateRating, so the stored rating, the listener callback and
 * any subclass redraw all follow one path. While editable is false, clicks are ignored but
 * setRating still applies.
 */
package com.galtenor.kxqp.ui.comment.subscribe.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;

public abstract class ViewCommentRatingBase extends LinearLayout {
    protected int rating = 0;
    protected ImageView[] ratingViews;
    protected RatingListener ratingListener;

    private boolean editable = true;
    
    /**
     * Each click goes to Tracker first, then the clicked view is matched by identity against
     * ratingViews: the third star (index 2) gives rating 3.
     */
    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (editable) {
                for (int i = 0; i < ratingViews.length; i++) {
                    if (v == ratingViews[i]) {
                        updateRating(i);
                        break;
                    }
                }
            }
        }
    };

    public ViewCommentRatingBase(Context context) {
        this(context, null);
    }

    public ViewCommentRatingBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewCommentRatingBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * This runs inside the base constructor, before subclass field initializers, so
     * createRatingView overrides must not rely on fields the subclass sets.
     */
    protected void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        ratingViews = new ImageView[5];
        for (int i = 0; i < 5; i++) {
            ratingViews[i] = createRatingView(i);
            ratingViews[i].setOnClickListener(clickListener);
            addView(ratingViews[i]);
        }
    }

    protected abstract ImageView createRatingView(int index);

    /**
     * The index is zero-based and the stored rating one-based, so -1 gives 0; the listener fires
     * on every call, setRating included.
     */
    protected void updateRating(int index) {
        rating = index + 1;

        if (ratingListener != null) {
            ratingListener.onRatingChanged(rating);
        }
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        // Clamps to 0..5 before converting: 7 becomes index 4 (rating 5), while 0 or -2 become
        // index -1 (rating 0).
        updateRating(Math.max(0, Math.min(5, rating)) - 1);
    }

    public void setRatingListener(RatingListener listener) {
        this.ratingListener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public interface RatingListener {
        void onRatingChanged(int rating);
    }
}
