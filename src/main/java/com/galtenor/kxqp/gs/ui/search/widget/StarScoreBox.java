/*
 * Shows a horizontal row of five star icons followed by a grey score text, all built in code when
 * the view is constructed. setStars stores a score and refreshes both the text and the stars. The
 * static setStarImages maps a score to full, half and empty stars, and bindStars applies the same
 * mapping to ImageViews in an inflated layout looked up by the names iv_star0 to iv_star4.
 */
package com.galtenor.kxqp.gs.ui.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.game.collection.util.DensityUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.ui.util.TextViewUtils;

public class StarScoreBox extends LinearLayout {
    private int starCount;
    private ImageView[] starViews;
    /**
     * Starts at 0.0, so a first setStars(0) returns early and the text keeps the value formatted
     * at creation.
     */
    private double score;
    private TextView scoreText;

    private int starSize;
    private int starMargin;
    private int starPadding;
    private Context context;

    public StarScoreBox(Context context) {
        this(context, null);
    }

    public StarScoreBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        starCount = 5;
        starPadding = 3;
        starMargin = 4;
        starSize = 12;
        scoreText = createScoreText();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dpToPx(18));
        int padding = dpToPx(starPadding);
        setPadding(padding, padding, padding, padding);

        setStarCount(starCount);
    }

    public void setStars(double score) {
        // Exact double comparison only skips a repeat of the same value.
        if (score == this.score) {
            return;
        }
        this.score = score;
        refreshScore();
    }

    private void refreshScore() {
        // The format must take one floating-point argument; with the fallback, 8.6 renders as
        // "8.6分".
        String temp = ResourceUtil2.getString(context, "star_score");
        if (temp == null) {
            temp = "%.1f分";
        }
        scoreText.setText(String.format(temp, score));
        setStarImages(starViews, score);
    }

    public static void bindStars(View parent, double score) {
        if (parent == null) {
            return;
        }
        ImageView[] starViews = new ImageView[5];
        for (int i = 0; i < 5; i++) {
            starViews[i] = (ImageView) TextViewUtils.findViewByIdName("iv_star" + i, parent);
        }
        setStarImages(starViews, score);
    }

    public static void setStarImages(ImageView[] starViews, double score) {
        if (starViews == null) {
            return;
        }
        // The score is treated as out of ten: e.g. 7.4 rounds to 7, halves to 3.5, giving three
        // full stars plus a half star, four lit in all; 8 gives four full and no half; 12 gives 6,
        // so all five are lit.
        score = Math.round(score);
        float temp = (float) score / 2;
        // 需要填充个数
        int needFillStars = (int) temp;
        // 是否有半星
        boolean halfStar = (temp - needFillStars) >= 0.5f;
        if (halfStar) {
            needFillStars++;
        }

        // Every array entry is dereferenced, so all of them must be non-null.
        for (int i = 0; i < starViews.length; i++) {
            if (i < needFillStars) {
                boolean showHalf = (i == (needFillStars - 1)) && halfStar;
                starViews[i].setImageResource(showHalf ? R.drawable.ic_start_half : R.drawable.ic_star_active);
            } else {
                starViews[i].setImageResource(R.drawable.ic_star_inactive);
            }
        }
    }

    private StarScoreBox setStarCount(int count) {
        starCount = count;
        // Clears every child and rebuilds the stars, then appends the score text again so it stays
        // last in the row.
        removeAllViews();
        starViews = new ImageView[starCount];
        for (int i = 0; i < starViews.length; i++) {
            starViews[i] = createStarView();
            addView(starViews[i]);
        }
        if (scoreText == null) {
            scoreText = createScoreText();
        }
        addView(scoreText);
        return this;
    }

    private ImageView createStarView() {
        ImageView imageView = new ImageView(context);
        int size = dpToPx(starSize);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(0, 0, dpToPx(starMargin), 0);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The initial empty-star image is resolved by name, while setStarImages uses R.drawable
        // ids directly.
        imageView.setImageResource(ResourceUtil2.getDrawableId(context, "ic_star_inactive"));
        return imageView;
    }

    private TextView createScoreText() {
        TextView textView = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(starMargin), 0, 0, 0);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(10);
        String temp = ResourceUtil2.getString(context, "star_score");
        if (temp == null) {
            temp = "%.1f分";
        }
        textView.setText(String.format(temp, score));
        return textView;
    }

    private int dpToPx(float dpValue) {
        return DensityUtils.dpToPx(context, dpValue);
    }
}
