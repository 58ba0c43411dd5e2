/*
 * Shows an app's icon, name, star rating, score and a download progress button, and routes taps on
 * that button. The only_one_star attribute, read in the constructor, chooses a single outlined
 * star instead of a rating bar that reflects the app's stars. setData fills the views and then
 * calls setupDownloadState, which stores the app info the click callbacks use. Each of the four
 * button callbacks hands the button and the stored info to a DownloadClickListener when one is
 * set, and otherwise falls back to DownloadActionHelper.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibelor.bytedancebi.viewtracker.ExFrameLayout;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.community.helper.DownloadActionHelper;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.widget.SimpleRatingBar;

/**
 * 包含图标，名字、评分和对应的下载按钮
 */
public class AppInfoView extends ExFrameLayout implements DownloadProgressButton.OnDownLoadClickListener {

    private ImageView iconView;
    private TextView nameView;
    private SimpleRatingBar ratingBar;
    private TextView scoreView;
    private DownloadProgressButton downloadButton;

    public AppInfoView(@NonNull Context context) {
        this(context, null);
    }

    public AppInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppInfoView);
        // Read before initViews, which uses it to style the rating bar.
        onlyOneStar = ta.getBoolean(R.styleable.AppInfoView_only_one_star, false);
        ta.recycle();
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_app_info, this, true);
        iconView = root.findViewById(R.id.iv_app_icon);
        nameView = root.findViewById(R.id.tv_app_name);
        ratingBar = root.findViewById(R.id.rating_bar);
        scoreView = root.findViewById(R.id.tv_score);
        downloadButton = root.findViewById(R.id.btn_download);
        downloadButton.setEnablePause(true);
        downloadButton.setOnDownLoadClickListener(this);

        // In one-star mode the bar shows a single unfilled star with a 2-width border and
        // transparent background, and setData never sets its rating.
        if (onlyOneStar) {
            ratingBar.setNumberOfStars(1);
              ratingBar.setDrawBorderEnabled(true);
                ratingBar.setStarBorderWidth(2);
                ratingBar.setStarBackgroundColor(Color.TRANSPARENT);
                ratingBar.setBorderColor(getContext().getResources().getColor(R.color.color_10B8A1));
                ratingBar.setFillColor(Color.TRANSPARENT);
        }
    }

    public void setData(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        ImageLoader.with(getContext())
                .load(appInfo.getIconPath())
                .placeholder(R.drawable.default_icon)
                .into(iconView);
        nameView.setText(appInfo.appName);
        // Only the normal multi-star bar reflects the app's star value.
        if (!onlyOneStar){
            ratingBar.setRating((float) appInfo.getStar());
        }
        // A positive opScore is shown as it is; 0 or below falls back to the app's star value
        // converted by RatingScale.toStars.
        if (appInfo.opScore > 0) {
            scoreView.setText(String.valueOf(appInfo.opScore));
        } else {
            scoreView.setText(String.valueOf(RatingScale.toStars((float) appInfo.getStar())));
        }
        // A downloadButtonVisible of 0 shows the button and any other value hides it; the download
        // state below is updated either way.
        downloadButton.setVisibility(appInfo.downloadButtonVisible == 0 ?
                VISIBLE :
                GONE);
        setupDownloadState(appInfo);
    }

    private boolean onlyOneStar;

    private GaltenorAppInfo appInfo;

    /**
     * 设置当前应用的下载状态
     */
    public void setupDownloadState(GaltenorAppInfo appInfo) {
        // Stored before the null check, so a null argument makes every click callback return
        // without acting.
        this.appInfo = appInfo;
        if (appInfo == null) {
            return;
        }
        // The same state text becomes the button's current text and is also passed to updateState
        // with the progress, status and isBuy flag.
        String message = RankingItem.getStateNameForCommunity(getContext(), appInfo);
        downloadButton.setCurrentText(message);
        downloadButton.updateState(appInfo.getDownloadProgress(), message, appInfo.getDownloadStatus(), appInfo.isBuy);
    }

    private DownloadClickListener downloadListener;

    public interface DownloadClickListener {
        void onDownloadWrapperClick(DownloadProgressButton v, GaltenorAppInfo appInfo);
    }

    /**
     * Passing null restores the DownloadActionHelper fallback in every click callback.
     */
    public void setDownLoadWrapperClickListener(DownloadClickListener listener) {
        this.downloadListener = listener;
    }

    /**
     * 处理Btn的点击事件
     * 详细见{@link #setDownLoadWrapperClickListener(DownloadClickListener)}
     */
    @Override
    public void clickDownload() {
        // Does nothing until setupDownloadState has stored a non-null app info.
        if (appInfo == null) {
            return;
        }
        if (downloadListener == null) {
            DownloadActionHelper.handleDownloadClick(downloadButton, appInfo);
        } else {
            downloadListener.onDownloadWrapperClick(downloadButton, appInfo);
        }
    }

    /**
     * Routed exactly like clickDownload: the custom listener if set, otherwise the helper.
     */
    @Override
    public void clickPause() {
        if (appInfo == null) {
            return;
        }
        if (downloadListener == null) {
            DownloadActionHelper.handleDownloadClick(downloadButton, appInfo);
        } else {
            downloadListener.onDownloadWrapperClick(downloadButton, appInfo);
        }
    }

    /**
     * Routed exactly like clickDownload: the custom listener if set, otherwise the helper.
     */
    @Override
    public void clickResume() {
        if (appInfo == null) {
            return;
        }
        if (downloadListener == null) {
            DownloadActionHelper.handleDownloadClick(downloadButton, appInfo);
        } else {
            downloadListener.onDownloadWrapperClick(downloadButton, appInfo);
        }
    }

    /**
     * Routed exactly like clickDownload: the custom listener if set, otherwise the helper.
     */
    @Override
    public void clickFinish() {
        if (appInfo == null) {
            return;
        }
        if (downloadListener == null) {
            DownloadActionHelper.handleDownloadClick(downloadButton, appInfo);
        } else {
            downloadListener.onDownloadWrapperClick(downloadButton, appInfo);
        }
    }
}
