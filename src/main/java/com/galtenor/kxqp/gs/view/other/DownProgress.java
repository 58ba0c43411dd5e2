/*
 * A horizontal row wrapping an inflated layout that holds a progress bar and a percentage label.
 * The layout is chosen by the new-store style setting. When theme colors are enabled, the bar's
 * drawable is replaced by a named drawable that matches that style. setProgress clamps the value,
 * makes the view visible and updates both the bar and the text. The fields are protected so
 * subclasses can measure the children themselves.
 */
package com.galtenor.kxqp.gs.view.other;

import com.android.app.util.resource.ViewUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

public class DownProgress extends LinearLayout {

    protected ProgressBar progressBar;
    protected TextView progressText;
    protected float density;

    /**
     * Every constructor builds the children.
     */
    public DownProgress(Context context) {
        super(context);
        initView(context);
    }

    public DownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        density = getContext().getResources().getDisplayMetrics().density;
        // Inflated without a parent, so the layout's root params are ignored. The view is then
        // added with a MATCH_PARENT width.
        View view = LayoutInflater.from(context).inflate(AppConfig.isNewStoreStyle(context) ?
                        R.layout.layout_down_progress : R.layout.layout_down_progress_default,
                null, false);
        // Children are found by name, so both layout variants must contain "progress_main" and
        // "progress_text".
        progressBar = (ProgressBar) ViewUtils.findView("progress_main", view);
        if (ThemeColors.isEnabled(context)) {
            if (AppConfig.isNewStoreStyle(context)) {
                progressBar.setProgressDrawable(ResourceUtil2.getDrawable(context, "ic_download_progress_bg_new_store"));
            } else {
                progressBar.setProgressDrawable(ResourceUtil2.getDrawable(context, "new_download_progress_bg"));
            }
        }
        progressText = (TextView) ViewUtils.findView("progress_text", view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }


    /**
     * 设置进度条的 current&max
     */
    public void setProgress(int max, int current) {
        // Values above max are clamped: max 100 and current 130 give a full bar, and the text is
        // formatted from 100 of 100. Values below zero are not clamped here.
        if (current >= max) {
            current = max;
        }

        int progress = current;

        // Setting progress also makes the view visible.
        setVisibility(View.VISIBLE);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        String format = StringUtils.formatPercent((long) current, (long) max);
        progressText.setText(format);
    }

    /**
     * Read back from the bar, so it returns the clamped value.
     */
    public int getCurrentPrgress() {
        return progressBar.getProgress();
    }

    public int getMaxProgress() {
        return progressBar.getMax();
    }

}
