/*
 * Shows an app's rating block: an overall score as text and stars, a description line, and up to
 * five labeled progress bars for the breakdown. Row labels come from three string sets loaded once
 * in the constructor. setShowState picks one set and shows the fifth row only for the five-entry
 * star set. setRatesValue fills the bars in the same top-to-bottom order as the labels, so callers
 * must pair the state with the matching value list. setCommentCount and showLessGpHint share the
 * description line, and whichever runs last sets its text and size.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.widget.SimpleRatingBar;

import java.util.ArrayList;
import java.util.List;

public class RatingView extends FrameLayout {

    private TextView summaryView;

    private SimpleRatingBar ratingBar;

    private TextView descView;

    private View sub5Container;
    private TextView sub1Label;
    private TextView sub2Label;
    private TextView sub3Label;
    private TextView sub4Label;
    private TextView sub5Label;

    /**
     * Placeholder arrays that loadLabels replaces during construction.
     */
    private String[] plotTitles = new String[4];
    private String[] functionTitles = new String[4];
    /**
     * Ordered from five stars down to one star, matching rows sub1 to sub5.
     */
    private String[] starLabels = new String[5];

    /**
     * Bars in row order sub1 to sub5; index i receives rates.get(i).
     */
    private final List<ProgressBar> progressBars = new ArrayList<>();

    public RatingView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips its own onDraw by default; this turns drawing back on for this view.
        setWillNotDraw(false);
        loadLabels();
        initViews();
    }

    public RatingView(@NonNull Context context) {
        this(context, null);
    }

    public RatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadLabels() {
        plotTitles = new String[] {
                getContext().getString(R.string.comment_plot),
                getContext().getString(R.string.comment_play),
                getContext().getString(R.string.comment_graphics),
                getContext().getString(R.string.comment_music)
        };
        functionTitles = new String[] {
                getContext().getString(R.string.comment_function),
                getContext().getString(R.string.comment_content),
                getContext().getString(R.string.comment_interface),
                getContext().getString(R.string.comment_practical)
        };
        starLabels = new String[] {
                getContext().getString(R.string.five_star),
                getContext().getString(R.string.four_star),
                getContext().getString(R.string.three_star),
                getContext().getString(R.string.two_star),
                getContext().getString(R.string.one_star)
        };
    }

    private void initViews() {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.view_ranting, this, true);
        this.summaryView = root.findViewById(R.id.tv_grade_summary);
        this.ratingBar = root.findViewById(R.id.rb_grade_summary);
        this.descView = root.findViewById(R.id.tv_comment_desc);
        this.sub5Container = root.findViewById(R.id.v_sub5);
        this.sub1Label = root.findViewById(R.id.tv_sub1);
        this.sub2Label = root.findViewById(R.id.tv_sub2);
        this.sub3Label = root.findViewById(R.id.tv_sub3);
        this.sub4Label = root.findViewById(R.id.tv_sub4);
        this.sub5Label = root.findViewById(R.id.tv_sub5);

        final ProgressBar sub1Bar = root.findViewById(R.id.sb_sub1);
        progressBars.add(sub1Bar);
        final ProgressBar sub2Bar = root.findViewById(R.id.sb_sub2);
        progressBars.add(sub2Bar);
        final ProgressBar sub3Bar = root.findViewById(R.id.sb_sub3);
        progressBars.add(sub3Bar);
        final ProgressBar sub4Bar = root.findViewById(R.id.sb_sub4);
        progressBars.add(sub4Bar);
        final ProgressBar sub5Bar = root.findViewById(R.id.sb_sub5);
        progressBars.add(sub5Bar);
    }

    /**
     * 设置显示不同的详细评分，即剧情、功能这些分类或星级
     * 0：剧情类，1：功能类，其他：星级
     */
    public void setShowState(int showStatus) {
        final String[] subTitles;
        // Any status other than 0 or 1, negatives included, falls through to the star labels.
        if (showStatus == 0) {
            subTitles = plotTitles;
        } else if (showStatus == 1) {
            subTitles = functionTitles;
        } else {
            subTitles = starLabels;
        }
        // Rows one to four are always relabeled, since every label set has at least four entries.
        sub1Label.setText(subTitles[0]);
        sub2Label.setText(subTitles[1]);
        sub3Label.setText(subTitles[2]);
        sub4Label.setText(subTitles[3]);
        // Only the star set has a fifth entry, so the plot and function states hide the fifth row
        // and the star state relabels and shows it.
        if (subTitles.length > 4) {
            sub5Label.setText(subTitles[4]);
            sub5Container.setVisibility(VISIBLE);
        } else {
            sub5Container.setVisibility(GONE);
        }
    }

    /**
     * 设置综合评分
     * @param rate score
     */
    public void setRate(float rate) {
        // The raw float is shown as is, e.g. 4.5 becomes "4.5", while the stars get the value
        // after RatingScale.toRating converts it.
        this.summaryView.setText(String.valueOf(rate));
        this.ratingBar.setRating(RatingScale.toRating(rate));
    }

    /**
     * 评分的总数
     * @param count 数量
     */
    public void setCommentCount(int count) {
        // setTextSize(12) is in sp; the resource string is formatted with the count.
        this.descView.setTextSize(12);
        this.descView.setText(String.format(getResources().getString(R.string.ratings_count_desc), count));
    }


    /**
     * 这个apk评分比较少
     */
    public void showLessGpHint() {
        // Uses a smaller 10 sp size than the count text and shows no count.
        this.descView.setTextSize(10);
        this.descView.setText(getResources().getString(R.string.ratings_less_gp));
    }

    /**
     * 设置每个评分的占比情况
     * @param rates 剧情：剧情，玩法，画面，音乐
     *              功能：功能，内容，界面，实用
     *              星级：五星到一星
     */
    public void setRatesValue(List<Float> rates) {
        // Null or empty input leaves every bar at its previous progress.
        if (rates == null || rates.isEmpty()) {
            return;
        }
        int currentIndex = 0;
        // Only the shorter list is walked, so extra rates are ignored and bars without a rate keep
        // their old value; four scores fill rows one to four and leave row five untouched.
        final int min = Math.min(rates.size(), this.progressBars.size());
        while (currentIndex < min) {
            // Each rate is taken as a fraction, multiplied by 100 and truncated, e.g. 0.456
            // becomes progress 45.
            this.progressBars.get(currentIndex).setProgress((int) (rates.get(currentIndex) * 100));
            currentIndex++;
        }
    }

}
