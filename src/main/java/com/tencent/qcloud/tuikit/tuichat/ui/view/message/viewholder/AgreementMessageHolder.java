/*
 * Renders an agreement notice in the chat as a rounded text bubble whose text can carry a
 * clickable link, plus the timestamp row from the base holder. The holder registers itself as the
 * tracking params provider for its item view. layoutViews stores the bound message so that
 * trackParams can fill content parameters from whichever agreement message was last bound.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickableTextHelper;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AgreementMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class AgreementMessageHolder extends MessageBaseHolder implements Trackable {
    public static final String TAG = AgreementMessageHolder.class.getSimpleName();
    private final TextView tvAgreement;
    /**
     * Set in layoutViews only for agreement messages, so it stays null until the first such bind,
     * and trackParams passes on whatever it holds.
     */
    private TUIMessageBean data;

    public AgreementMessageHolder(View itemView, boolean isFloating) {
        super(itemView, isFloating);
        tvAgreement = itemView.findViewById(R.id.tv_agreement);
        Drawable background = ResourcesHelper.getDrawable(itemView.getContext(), R.drawable.bg_blue_alpha_solid_radius32);
        tvAgreement.setBackground(background);
        ViewTracker.setParamsProvider(itemView, this);
    }

    @Override
    public int getVariableLayout() {
        return isFloating ? R.layout.item_floating_agreement_msg : R.layout.item_agreement_msg;
    }

    @Override
    public void layoutViews(TUIMessageBean msg, int position) {
        // A message of any other type leaves both the views and the stored data untouched.
        if (!(msg instanceof AgreementMessageBean)) {
            return;
        }
        data = msg;
        AgreementMessageBean bean = (AgreementMessageBean) msg;
        // The base layoutViews runs only when the time should show. Otherwise the time label is
        // hidden directly, so a recycled holder does not keep an earlier timestamp.
        if (bean.showtime()) {
            super.layoutViews(msg, position);
        } else {
            chatTimeText.setVisibility(View.GONE);
        }
        String text = bean.getText();
        String link = bean.getLink();
        // TextUtils.isEmpty treats a null link like an empty one, and both give plain text with no
        // click handling.
        if (TextUtils.isEmpty(link)) {
            tvAgreement.setText(text);
        } else {
            // The floating window shows the text without link or click tracking
            ClickableTextHelper.applyClickableText(tvAgreement, text, isFloating ? null : link,
                    isFloating ? null : new Runnable() {
                        @Override
                        public void run() {
                            // Reports the tap against the whole item view, whose parameters come
                            // from trackParams below.
                            ViewTracker.trackClickByName(itemView, "");
                        }
                    });
        }
    }

    @Override
    public void trackParams(@NonNull TrackParams trackParams) {
        TrackReporter.fillContentParams(trackParams, data);
    }
}
