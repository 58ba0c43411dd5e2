/*
 * Joins a headline, a "more" link, a RatingView and a fallback view into one section; the fallback
 * view is shown when there is no rating to display. setData turns the detail's starStatus and
 * apkType into a display status. It then either shows only the fallback view or sets up the
 * RatingView with the matching label set, overall score, description and value list. The two links
 * report through a separately set RatingWrapperClickCallback, after tracking and a fast
 * double-click check.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

import java.util.List;

/**
 * 评分信息的整合区域
 */
public class RatingWrapperView extends FrameLayout implements View.OnClickListener {

    private View headlineView;
    private TextView moreView;
    private RatingView ratingView;
    private View lessView;
    private View toRatingView;

    /**
     * From the headline_visible attribute, true when absent; applied once in initViews, and
     * nothing in this class changes it later.
     */
    private final boolean headlineVisible;

    private RatingWrapperClickCallback clickCallback;

    public RatingWrapperView(@NonNull Context context) {
        this(context, null);
    }

    public RatingWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatingWrapperView);
        headlineVisible = ta.getBoolean(R.styleable.RatingWrapperView_headline_visible, true);
        ta.recycle();
        initViews();
    }

    private void applyHeadlineVisibility() {
        headlineView.setVisibility(headlineVisible ? VISIBLE : GONE);
    }

    private void initViews() {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.view_ranting_wrapper, this, true);

        this.headlineView = root.findViewById(R.id.v_headline);
        this.moreView = root.findViewById(R.id.tv_ranting_more);
        this.ratingView= root.findViewById(R.id.ranting);
        this.lessView = root.findViewById(R.id.v_ranting_less);
        this.toRatingView = root.findViewById(R.id.tv_to_rating);

        this.moreView.setOnClickListener(this);
        this.toRatingView.setOnClickListener(this);

        applyHeadlineVisibility();
    }

    /**
     * 设置apk详情信息
     */
    public void setData(RankingDetailInfo gameDetail) {
        // gameDetail is dereferenced directly and must not be null.
        final int appType = gameDetail.apkType;
        final int starStatus = gameDetail.starStatus;
        final int status = resolveShowStatus(appType, starStatus);
        if (status == -1) {
            this.moreView.setVisibility(GONE);
            this.ratingView.setVisibility(GONE);
            this.lessView.setVisibility(VISIBLE);
        } else {
            this.ratingView.setShowState(status);
            this.ratingView.setRate(gameDetail.getXs_score());
            // isGpStar puts the hint in place of the comment count, so only one of the two writes
            // the description line on each call.
            if (gameDetail.isGpStar) {
                this.ratingView.showLessGpHint();
            } else {
                this.ratingView.setCommentCount(gameDetail.commentNum);
            }
            final List<Float> ratesValue;
            // Labels and values come from the same status, so star labels pair with starList and
            // category labels with scoreList.
            if (status == 2) {
                ratesValue = gameDetail.starList;
            } else {
                ratesValue = gameDetail.scoreList;
            }
            this.ratingView.setRatesValue(ratesValue);
            this.lessView.setVisibility(GONE);
            this.ratingView.setVisibility(VISIBLE);
            this.moreView.setVisibility(VISIBLE);
        }
    }

    public void setOnClickCallback(RatingWrapperClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Without a callback, clicks stop here, before ClickGuard is consulted.
        if (clickCallback == null) {
            return;
        }
        if (ClickGuard.isFastDoubleClick(v)) {
            return;
        }
        if (v == moreView) {
            clickCallback.onMoreClick();
        } else if (v == toRatingView) {
            clickCallback.onToRatingClick();
        }
    }

    /**
     * -1：无评分；0：剧情类；1：功能类；2：星级
     */
    private int resolveShowStatus(int appType, int starStatus) {
        // Examples: starStatus 0 gives -1 (nothing to show); starStatus 1 with apkType 0 gives 0
        // (plot labels); starStatus 1 with any other apkType gives 1 (function labels); any other
        // starStatus gives 2 (stars).
        if (starStatus == 0) {
            return -1;
        } else if (starStatus == 1) {
            return appType == 0 ? 0 : 1;
        } else {
            return 2;
        }
    }

    @interface ShowStatus {
    }

    @interface AppType {
    }

    public interface RatingWrapperClickCallback {
        void onMoreClick();
        void onToRatingClick();
    }
}
