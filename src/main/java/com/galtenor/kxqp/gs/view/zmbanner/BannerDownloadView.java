/*
 * Shows one app's icon, name, tag and size above a download progress button, for laying over a
 * banner page. The first bind fills the static parts and keeps that info object. Later binds copy
 * only download status and progress into the kept object, and then updateButton redraws the
 * button. updateButton saves the button's original background color when the status becomes 2 or 4
 * and puts it back once the status leaves those values. A value of -1 in savedBgColor means no
 * color is saved.
 */
package com.galtenor.kxqp.gs.view.zmbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.ui.imp.DebouncedClickListener;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.mibelor.ggspace.main.R;

import java.util.HashMap;
import java.util.Map;

public class BannerDownloadView extends ConstraintLayout {

    DownloadProgressButton downloadButton;
    ImageView gameIcon;
    TextView titleView;
    TextView descView;
    TextView sizeView;
    View resourceView;
    View divider;
    /**
     * -1 marks that no original color is held; any other value is the color to restore when the
     * status leaves 2 and 4.
     */
    int savedBgColor = -1;
    /**
     * Set by the first bind only and kept afterwards; later binds write status and progress into
     * this same object.
     */
    GaltenorAppInfo appInfo;
    Map<String, GaltenorAppInfo> appInfoMap;
    Context context;

    public BannerDownloadView(Context context) {
        this(context,null);
    }

    public BannerDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BannerDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before initViews, whose dpToPx calls read this field rather than the
        // parameter.
        this.context = context;
        initViews(context);
        appInfoMap = new HashMap<>();
    }

    public void bind(GaltenorAppInfo appInfo,AppButtonDisplayResult displayResult){
        // Name, tag, size and icon are filled only on the first bind; binding a different app
        // later still shows the first app's details here.
        if(this.appInfo == null){
            this.appInfo = appInfo;
            titleView.setText(appInfo.appName);
            descView.setText(appInfo.tag);
            // A size of 0 hides the size text and its divider; INVISIBLE keeps their space so the
            // rest of the layout does not shift.
            if (appInfo.size == 0) {
                sizeView.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.INVISIBLE);
            } else {
                sizeView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                sizeView.setText(com.galtenor.kxqp.gs.util.FileSizeUtil.formatSizeInEnglish(context, appInfo.size));
            }
            Glide.with(context)
                    .load(appInfo.getIconDownloadPath())
                    .error(R.drawable.icon)
                    .placeholder(R.drawable.icon)
                    .into(gameIcon);
        }else{
            this.appInfo.downloadStatus = appInfo.downloadStatus;
            this.appInfo.downloadProress = appInfo.downloadProress;
        }
        // Checks the passed-in object, not the kept one, so the resource hint follows the latest
        // bind.
        boolean obbSplitDelta = appInfo.loseObb() || appInfo.loseYalpSplit() || appInfo.loseYalpDelta();
        if(obbSplitDelta){
            resourceView.setVisibility(View.VISIBLE);
        }else{
            resourceView.setVisibility(View.INVISIBLE);
        }
        // Reads progress and status from the kept object, which the branch above has just filled
        // or updated.
        updateButton(this.appInfo.getDownloadProgress(), this.appInfo.getDownloadStatus(),displayResult);
    }

    public void setDownloadBtnClick(DebouncedClickListener clickListener){
        if(downloadButton != null){
            downloadButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Example: status 4 maps to button state 3; if the button is already in state 3, only its text
     * changes, otherwise updateProgress sets progress, text and status together. Status 2 always
     * goes through updateProgress, so progress keeps moving while the state stays the same.
     */
    public void updateButton(float progress, int status, AppButtonDisplayResult displayResult) {
        // statuses 2 and 4 show the button in the main color, others restore the saved one
        if (status == 2 || status == 4) {
            // Saves the original color only on entering status 2 or 4, so moving between 2 and 4
            // does not overwrite it with the main color.
            if(savedBgColor == -1){
                savedBgColor = downloadButton.getBackgroundColor();
                downloadButton.setBackgroundColor(ContextCompat.getColor(context, R.color.new_main_color));
            }
        }else if(savedBgColor != -1){
            // Restores once and resets the sentinel so the next entry into 2 or 4 saves the color
            // afresh.
            downloadButton.setBackgroundColor(savedBgColor);
            savedBgColor = -1;
        }
        if (downloadButton.getState() != toButtonState(status) || status == 2) {
            downloadButton.updateProgress(progress, displayResult.text, status);
        }else {
            downloadButton.setCurrentText(displayResult.text);
        }
    }

    private void initViews(Context context) {
        // Inflates the layout with this view as its parent, so the findViewById calls below search
        // its new children.
        inflate(context, R.layout.view_banner_download,this);
        downloadButton = findViewById(R.id.btn_download);
        gameIcon = findViewById(R.id.game_recommand_ic);
        titleView = findViewById(R.id.game_recommand_title);
        descView = findViewById(R.id.game_recommand_desc);
        sizeView = findViewById(R.id.game_recommand_size);
        divider = findViewById(R.id.hr);
        resourceView = findViewById(R.id.download_resource);
        setBackgroundResource(R.drawable.bg_banner_recommand_game);
        setPadding(
                DensityUtil.dpToPx(this.context, 12.0F),
                DensityUtil.dpToPx(this.context, 20.0F),
                DensityUtil.dpToPx(this.context, 10.0F),
                DensityUtil.dpToPx(this.context, 12.0F)
        );
    }

    // maps a download status to the state of the download button
    private int toButtonState(int downloadStatus) {
        // Statuses not listed, such as 3, stay -1, which differs from every button state except
        // -1, so updateButton then takes the full updateProgress path.
        int downloadState = -1;
        switch (downloadStatus) {
            case 0:
                downloadState = 1;
                break;
            case 1:
                downloadState = 4;
                break;
            case 2:
                downloadState = 2;
                break;
            case 4:
                downloadState = 3;
                break;
            case 5:
                downloadState = 6;
                break;
            case 9:
                downloadState = 5;
                break;
        }
        return downloadState;
    }
}
