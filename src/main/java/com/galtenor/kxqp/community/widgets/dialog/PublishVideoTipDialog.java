package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibelor.ggspace.main.R;

/**
 * 发布视频时的上传进度弹框：显示提示文字与进度
 */
public class PublishVideoTipDialog extends Dialog {
    private final TextView tipView;
    private final ProgressBar progressBar;

    public PublishVideoTipDialog(@NonNull Activity activity) {
        super(activity, R.style.theme_dialog_bg_transparent);
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (20 * density);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(8 * density);
        content.setBackground(background);
        tipView = new TextView(activity);
        tipView.setTextColor(0xFF333333);
        tipView.setGravity(Gravity.CENTER);
        content.addView(tipView);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (220 * density), (int) (8 * density));
        lp.topMargin = (int) (12 * density);
        content.addView(progressBar, lp);
        setContentView(content);
    }

    public void bindViews(String tip, int progress) {
        tipView.setText(tip);
        progressBar.setProgress(progress);
    }
}
