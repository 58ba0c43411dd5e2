/*
 * Rating summary header for an app's detail page. The title is the host app's label. The overall
 * grade is shown on a doubled scale, and four sub-ratings are labelled for either a game or an
 * app. Labels are resolved once in the constructor, and setAppType picks which set fills the four
 * text views. setSubRatings hides the whole view unless all four sub-ratings are non-zero.
 */
package com.galtenor.kxqp.ui.detail.comment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.widget.SimpleRatingBar;
import com.mibelor.ggspace.main.R;

/**
 * 应用详情-评论模块
 */
public class ViewCommentSummary extends LinearLayout {

    private View root;
    private TextView gradeText;
    private TextView titleText;
    private ViewGroup ratingContainer;
    private TextView sub1Text, sub2Text, sub3Text, sub4Text;
    private SimpleRatingBar sub1Rating, sub2Rating, sub3Rating, sub4Rating;

    /**
     * Each array holds four labels in the order of sub1 to sub4.
     */
    private String[] gameLabels = new String[4];
    private String[] appLabels = new String[4];

    public ViewCommentSummary(Context context) {
        this(context, null);
    }

    public ViewCommentSummary(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewCommentSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLabels();
        initViews();
    }

    private void initLabels() {
        gameLabels[0] = getContext().getString(R.string.comment_plot);
        gameLabels[1] = getContext().getString(R.string.comment_play);
        gameLabels[2] = getContext().getString(R.string.comment_graphics);
        gameLabels[3] = getContext().getString(R.string.comment_music);
        appLabels[0] = getContext().getString(R.string.comment_function);
        appLabels[1] = getContext().getString(R.string.comment_content);
        appLabels[2] = getContext().getString(R.string.comment_interface);
        appLabels[3] = getContext().getString(R.string.comment_practical);
    }

    private void initViews() {
        root = LayoutInflater.from(getContext()).inflate(
                R.layout.item_app_comment_grade_summary, this, true);
        gradeText = root.findViewById(R.id.tv_grade_summary);
        titleText = root.findViewById(R.id.tv_comment_title);
        ratingContainer = root.findViewById(R.id.layout_rating_individual);
        sub1Text = root.findViewById(R.id.tv_sub1);
        sub2Text = root.findViewById(R.id.tv_sub2);
        sub3Text = root.findViewById(R.id.tv_sub3);
        sub4Text = root.findViewById(R.id.tv_sub4);
        sub1Rating = root.findViewById(R.id.sb_sub1);
        sub2Rating = root.findViewById(R.id.sb_sub2);
        sub3Rating = root.findViewById(R.id.sb_sub3);
        sub4Rating = root.findViewById(R.id.sb_sub4);
        titleText.setText(getAppName());
    }

    /**
     * Looks up the label resource of this app's own package through PackageManagerHelper. Any
     * failure, such as a null package info or a missing resource, keeps the fallback "评分".
     */
    private String getAppName() {
        String title = "评分";
        try {
            getContext().getPackageManager();
            PackageInfo p = PackageManagerHelper.getInstance(getContext())
                    .getNativePackageInfo(getContext().getPackageName(), 0);
            title = getContext().getResources().getString(p.applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * 0 selects the game labels, and any other value selects the app labels.
     */
    public void setAppType(int appType) {
        String[] labels = appType == 0 ?
                gameLabels : appLabels;
        sub1Text.setText(labels[0]);
        sub2Text.setText(labels[1]);
        sub3Text.setText(labels[2]);
        sub4Text.setText(labels[3]);
    }

    /**
     * average is used when it compares greater than 0, otherwise accurate, and the result is
     * doubled. For example, average 4.3 shows "8.6", and average 0 with accurate 3.5 shows "7.0".
     */
    public void setAverageGrade(float average, float accurate) {
        float grade = Float.compare(average, 0f) > 0 ? average : accurate;
        grade = grade * 2;
        gradeText.setText(String.valueOf(grade));
    }

    public void setSubRatings(float sub1Rate, float sub2Rate, float sub3Rate, float sub4Rate) {
        // A single zero sub-rating hides the entire summary view, not only the sub-rating row.
        if (sub1Rate == 0 || sub2Rate == 0 || sub3Rate == 0 || sub4Rate == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            ratingContainer.setVisibility(View.VISIBLE);
            sub1Rating.setRating(sub1Rate);
            sub2Rating.setRating(sub2Rate);
            sub3Rating.setRating(sub3Rate);
            sub4Rating.setRating(sub4Rate);
        }
    }
}
