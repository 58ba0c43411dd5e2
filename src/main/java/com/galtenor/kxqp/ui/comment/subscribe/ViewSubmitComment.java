/*
 * Compound rating panel the comment screen inflates into itself: an app icon, a summary star
 * rating, four labelled sub-ratings and a device toggle that shows Build.BRAND. The screen fills
 * it through setIcon, setComment and setAppType, and reads it back through the rating getters and
 * isDeviceChecked. The sub-rating panel becomes visible when the summary rating changes or a saved
 * comment is loaded. The constructor must run initLabels before initViews, because initLabels sets
 * the context field that inflation and image loading use.
 */
package com.galtenor.kxqp.ui.comment.subscribe;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.ui.comment.subscribe.widgets.ViewCommentRatingBase;
import com.galtenor.kxqp.ui.comment.subscribe.widgets.ViewCommentRatingIndividual;
import com.galtenor.kxqp.ui.comment.subscribe.widgets.ViewCommentRatingSummary;
import com.galtenor.kxqp.ui.detail.comment.Comment;
import com.galtenor.kxqp.widget.RoundedCornerTransform;
import com.mibelor.ggspace.main.R;

/**
 * 描述进行提交的评论控件
 */
public class ViewSubmitComment extends LinearLayout implements View.OnClickListener {
    /**
     * Assigned in initLabels from getContext(); initViews and setIcon read it, so it stays null
     * until initLabels runs.
     */
    private Context context;
    private View rootView;
    private ImageView iconView;
    private ViewCommentRatingSummary summaryRating;
    private ViewGroup devicePanel;
    private TextView deviceText;
    private ImageView deviceChecked;
    private TextView sub1Label, sub2Label, sub3Label, sub4Label;
    private ViewCommentRatingIndividual
            sub1Rating, sub2Rating, sub3Rating, sub4Rating;
    private ViewGroup individualPanel;
    /**
     * Index 0 to 3 map to sub1 to sub4; setAppType picks one array or the other.
     */
    private String[] gameLabels = new String[4], appLabels = new String[4];

    public ViewSubmitComment(Context context) {
        this(context, null);
    }

    public ViewSubmitComment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSubmitComment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This order matters: initViews inflates with the context field that initLabels assigns.
        initLabels();
        initViews();
    }

    private void initViews() {
        // Attaches the layout to this LinearLayout, so the lookups below search this view's own
        // children.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_comment_rating_summary, this, true);
        iconView = rootView.findViewById(R.id.iv_icon);
        summaryRating = rootView.findViewById(R.id.vcr_summary);
        devicePanel = rootView.findViewById(R.id.layout_device);
        deviceText = rootView.findViewById(R.id.tv_device);
        deviceChecked = rootView.findViewById(R.id.iv_device_checked);
        sub1Label = rootView.findViewById(R.id.tv_sub1);
        sub2Label = rootView.findViewById(R.id.tv_sub2);
        sub3Label = rootView.findViewById(R.id.tv_sub3);
        sub4Label = rootView.findViewById(R.id.tv_sub4);
        sub1Rating = rootView.findViewById(R.id.vcr_sub1);
        sub2Rating = rootView.findViewById(R.id.vcr_sub2);
        sub3Rating = rootView.findViewById(R.id.vcr_sub3);
        sub4Rating = rootView.findViewById(R.id.vcr_sub4);
        individualPanel = rootView.findViewById(R.id.layout_rating_individual);
        // Tag 1 is the case onClick handles; the cast in onClick needs every clicked view here to
        // carry an Integer tag.
        devicePanel.setTag(1);
        devicePanel.setOnClickListener(this);
        deviceText.setText(Build.BRAND);
        // The device toggle starts selected, so showDevice is true unless the user taps the panel.
        deviceChecked.setSelected(true);
        //汇总的评价
        summaryRating.setRatingListener(summaryListener);

    }

    private void initLabels() {

        context = getContext();
        gameLabels[0] = context.getString(R.string.comment_plot);
        gameLabels[1] = context.getString(R.string.comment_play);
        gameLabels[2] = context.getString(R.string.comment_graphics);
        gameLabels[3] = context.getString(R.string.comment_music);

        appLabels[0] = context.getString(R.string.comment_function);
        appLabels[1] = context.getString(R.string.comment_content);
        appLabels[2] = context.getString(R.string.comment_interface);
        appLabels[3] = context.getString(R.string.comment_practical);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Only tag 1 does anything: it flips the device check mark on each tap.
        switch (((Integer) v.getTag())) {
            case 1:
                deviceChecked.setSelected(!deviceChecked.isSelected());
                break;
        }
    }

    public void setIcon(String url) {
        // An empty or null URL leaves the icon as it is.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Loads with the application context, center-crops, then rounds the corners with radius
        // 12, and shows default_icon both while loading and on error.
        Glide.with(context.getApplicationContext())
                .load(url)
                .transform(
                        new CenterCrop(),
                        new RoundedCornerTransform(context, 12)
                )
                .error(R.drawable.default_icon)
                .placeholder(R.drawable.default_icon)
                .into(iconView);
    }

    public void setComment(Comment comment) {
        if (comment != null) {
            // Grades are parsed as floats and truncated, so "4.5" shows 4 stars.
            summaryRating.setRating((int) NumberUtil.parseFloat(comment.grade));
            sub1Rating.setRating((int) NumberUtil.parseFloat(comment.sub1));
            sub2Rating.setRating((int) NumberUtil.parseFloat(comment.sub2));
            sub3Rating.setRating((int) NumberUtil.parseFloat(comment.sub3));
            sub4Rating.setRating((int) NumberUtil.parseFloat(comment.sub4));
            // A saved comment shows its sub-ratings right away instead of waiting for a summary
            // change.
            individualPanel.setVisibility(VISIBLE);
            // The label set follows the stored comment's appType, not the one the screen was
            // launched with.
            setAppType(comment.appType);
        }
    }

    public void setAppType(int appType) {
        String[] labels;
        // 0 selects the game labels; any other value selects the app labels.
        if (appType == 0) {
            labels = gameLabels;
        } else {
            labels = appLabels;
        }

        sub1Label.setText(labels[0]);
        sub2Label.setText(labels[1]);
        sub3Label.setText(labels[2]);
        sub4Label.setText(labels[3]);

    }

    public int getRatingSummary() {
        return summaryRating.getRating();
    }

    public int getRatingSub1() {
        return sub1Rating.getRating();
    }

    public int getRatingSub2() {
        return sub2Rating.getRating();
    }

    public int getRatingSub3() {
        return sub3Rating.getRating();
    }

    public int getRatingSub4() {
        return sub4Rating.getRating();
    }

    /**
     * The selected state of the check mark doubles as the stored toggle value.
     */
    public boolean isDeviceChecked() {
        return deviceChecked.isSelected();
    }

    public String getDevice() {
        return deviceText.getText().toString();
    }

    /**
     * Any summary rating change reveals the sub-rating panel; nothing here hides it again.
     */
    final ViewCommentRatingBase.RatingListener summaryListener = new ViewCommentRatingBase.RatingListener() {
        @Override
        public void onRatingChanged(int rating) {
            individualPanel.setVisibility(VISIBLE);
        }
    };
}
