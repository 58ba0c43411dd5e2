/*
 * Shows a shared game as a chat bubble: a cover image under a tinted mask, an icon and a caption.
 * Outside the floating window it also adds a download button and a tappable cover. The constructor
 * finds the views, wires click handling only in non-floating mode and builds two corner shapes up
 * front. layoutVariableViews stores the bound message, fills the views and picks a shape by
 * sender. Every download-button tap goes through invokeDownloadClick, which uses isNotNull either
 * to pass the app info to the download helper or, when there is no app info, to open the game's
 * detail page.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DownloadActionHelper;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.GameMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class GameMessageHolder extends MessageContentHolder {
    public static final String TAG = GameMessageHolder.class.getSimpleName();
    private final ShapeableImageView ivCover;
    private final ShapeableImageView vMask;
    private final ImageView ivIcon;
    private final TextView tvName;
    private final ShapeAppearanceModel myselfModel;
    private final ShapeAppearanceModel otherModel;
    /**
     * Stays null in the floating window. setupDownloadState returns early there and no listener is
     * attached, so it is never dereferenced in that mode.
     */
    private DownloadProgressButton btnDownload;
    /**
     * The last bound game message. Both click paths read it and do nothing while it is null.
     */
    private GameMessageBean data;

    public GameMessageHolder(View itemView, boolean isFloating) {
        super(itemView, isFloating);
        ivCover = itemView.findViewById(R.id.iv_game_cover);
        vMask = itemView.findViewById(R.id.v_game_mask);
        ivIcon = itemView.findViewById(R.id.iv_game_icon);
        tvName = itemView.findViewById(R.id.tv_game_desc);
        // The floating window gets no download button and no cover click.
        if (!isFloating) {
            btnDownload = itemView.findViewById(R.id.btn_download);
            btnDownload.setEnablePause(true);
            // Download, pause, resume and finish taps share one handler, which does not itself
            // look at which state was tapped.
            btnDownload.setOnDownLoadClickListener(new DownloadProgressButton.DownloadClickListener() {
                @Override
                public void clickDownload() {
                    invokeDownloadClick();
                }

                @Override
                public void clickPause() {
                    invokeDownloadClick();
                }

                @Override
                public void clickResume() {
                    invokeDownloadClick();
                }

                @Override
                public void clickFinish() {
                    invokeDownloadClick();
                }
            });
            ivCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is logged before the fast-click check, so taps the guard drops are
                    // still recorded.
                    Tracker.onClick(v);
                    if (ClickGuard.isFastClick(v)) {
                        return;
                    }
                    if (data == null) {
                        return;
                    }
                    String packageName = data.getPackageName();
                    // Without a package name the tap does nothing.
                    if (!TextUtils.isEmpty(packageName)) {
                        Context context = v.getContext();
                        AppDetailActivity.start(context, packageName, "other");
                        ViewTracker.trackClickWithDesc(v, "", "");
                    }
                }
            });
        }

        // Bubble corners: the small corner points towards the sender
        int smallRadius = ScreenUtil.dip2px(2);
        // Example: a message the user sent gets a 2dp top-right corner and 10dp on the other three
        // corners, while someone else's message gets the 2dp corner at the top left.
        int normalRadius = ScreenUtil.dip2px(10);
        myselfModel = ShapeAppearanceModel.builder()
                .setTopLeftCornerSize(normalRadius)
                .setTopRightCornerSize(smallRadius)
                .setBottomLeftCornerSize(normalRadius)
                .setBottomRightCornerSize(normalRadius)
                .build();
        otherModel = ShapeAppearanceModel.builder()
                .setTopLeftCornerSize(smallRadius)
                .setTopRightCornerSize(normalRadius)
                .setBottomLeftCornerSize(normalRadius)
                .setBottomRightCornerSize(normalRadius)
                .build();
    }

    @Override
    public int getVariableLayout() {
        return isFloating ? R.layout.chat_item_floating_game_msg : R.layout.chat_item_game_msg;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        if (!(msg instanceof GameMessageBean)) {
            return;
        }
        data = (GameMessageBean) msg;
        GlideEngine.loadImageSetDefault(ivIcon, data.getIcon(), R.drawable.chat_ic_default_game);
        GlideEngine.loadImage(ivCover, data.getCover());
        tvName.setText(data.getText());
        vMask.setBackgroundColor(data.getColor());
        // The mask and the cover take the same shape so that the tint lines up with the image at
        // every corner.
        ShapeAppearanceModel model = msg.isSelf() ? myselfModel : otherModel;
        vMask.setShapeAppearanceModel(model);
        ivCover.setShapeAppearanceModel(model);
        // If the app info is null, the button keeps whatever state it already shows (see
        // setupDownloadState).
        setupDownloadState(data.appInfo);
        // Zero padding lets the cover and mask fill the message area right up to its edge.
        msgArea.setPadding(0, 0, 0, 0);
    }

    /**
     * Computes one state label and uses it both as the button text and alongside the progress,
     * status and purchase flag, so the text and the progress display agree.
     */
    private void setupDownloadState(GaltenorAppInfo appInfo) {
        if (isFloating) {
            return;
        }
        if (appInfo == null) {
            return;
        }
        String stateName = RankingItem.getStateNameForCommunity(itemView.getContext(), appInfo);
        btnDownload.setCurrentText(stateName);
        btnDownload.updateProgress(appInfo.getDownloadProgress(), stateName, appInfo.getDownloadStatus(), appInfo.isBuy);
    }

    private void invokeDownloadClick() {
        if (!isNotNull()) {
            return;
        }
        // isNotNull has already checked data and data.appInfo, so both are non-null here.
        GaltenorAppInfo appInfo = data.appInfo;
        // Writes the source page onto the bound message's app info object before handing that
        // object to the helper.
        appInfo.fromPage = "消息对话框页";
        appInfo.fromPageArea = appInfo.fromPage + "";
        DownloadActionHelper.handleDownloadClick(btnDownload, appInfo);
    }

    // Without app info the click opens the app detail page instead
    private boolean isNotNull() {
        // With no bound message there is nothing to open or download.
        if (data == null) {
            return false;
        }
        // A false result here does more than report a missing value, because the detail page may
        // already have been opened. invokeDownloadClick must therefore stop on false and not
        // retry.
        if (data.appInfo == null) {
            String packageName = data.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                Context context = itemView.getContext();
                AppDetailActivity.start(context, packageName, "other");
                TrackReporter.trackButtonClick(context, "", "");
            }
            return false;
        }
        return true;
    }
}
