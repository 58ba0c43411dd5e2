/*
 * A notice dialog shown before a comment is posted. It links the agreement text in its layout to a
 * click tracker. Its confirm button dismisses the dialog, runs the action given to the constructor
 * and records the click.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickableTextHelper;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;

/**
 * 发评论须知
 */
public class PrePublishCommentDialog extends BaseLayoutDialog {

    private final Runnable dismissAction;

    /**
     * Constructor.
     *
     * @param context       Context.
     * @param dismissAction Runnable to execute after the confirm button is clicked.
     */
    public PrePublishCommentDialog(Context context, Runnable dismissAction) {
        super(context);
        this.dismissAction = dismissAction;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pre_publish_comment;
    }

    @Override
    protected void onContentReady(View rootView) {
        TextView tvAgreement = rootView.findViewById(R.id.tv_agreement);
        // Tapping the linked part of the agreement text only records a tracking event here.
        ClickableTextHelper.linkConventionText(tvAgreement, R.string.pre_comment_agreement, new Runnable() {
            @Override
            public void run() {
                CommunityTrackHelper.ClickTracker.trackWelcomeConventionClick(context);
            }
        });
        rootView.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Dismissed before dismissAction runs; a null action only closes the dialog.
                dismiss();
                if (dismissAction != null) {
                    dismissAction.run();
                }
                CommunityTrackHelper.ClickTracker.trackWelcomeKnowClick(context);
            }
        });
    }
}
