/*
 * A notice dialog shown before an article is posted. BaseLayoutDialog inflates the layout given by
 * getLayoutId and passes the root view to onContentReady. onContentReady fills the title and two
 * tips with the community name, wires the confirm button and registers the dialog for tracking,
 * then records the show event. The confirm button closes the dialog, runs the action given to the
 * constructor and records the click.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.ParentProvider;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

/**
 * 发帖须知
 */
public class PrePublishArticleDialog extends BaseLayoutDialog implements ParentProvider {
    private final Runnable dismissAction;

    /**
     * Constructor.
     *
     * @param context       Context.
     * @param dismissAction Action run after the confirm button is clicked.
     */
    public PrePublishArticleDialog(Context context, Runnable dismissAction) {
        super(context);
        this.dismissAction = dismissAction;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pre_publish_article;
    }

    @Override
    protected void onContentReady(View rootView) {
        rootView.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The dialog is dismissed first, so dismissAction runs while the dialog is already
                // closing. A null action only closes the dialog.
                dismiss();
                if (dismissAction != null) {
                    dismissAction.run();
                }
                ViewTracker.trackClickWithDesc(v, "我知道了按钮", "进入帖子发布页");
            }
        });
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(String.format(
                context.getString(R.string.pre_article_title),
                CommunityHelper2.getCommunityName()
        ));
        ((TextView) rootView.findViewById(R.id.tv_tip_one)).setText(String.format(
                context.getString(R.string.pre_article_tip1),
                CommunityHelper2.getCommunityName()
        ));
        ((TextView) rootView.findViewById(R.id.tv_tip_eight)).setText(String.format(
                context.getString(R.string.pre_article_tip8),
                CommunityHelper2.getCommunityName()
        ));

        // The provider is registered before the show event is recorded, so that event carries this
        // dialog's area name and type.
        ViewTracker.setParamsProvider(rootView, this);
        ViewTracker.trackDialogShowDefault(rootView);
    }

    @Override
    public void trackParams(@NonNull TrackParams params) {
        params.setAreaName("欢迎发帖弹窗");
        params.setAreaType("弹窗");
    }

    /**
     * The activity is the parent only when it is Trackable; otherwise the tracked parent is null.
     */
    @Override
    public Trackable provideParent() {
        // Null when the activity is not Trackable; the dialog then has no tracked parent.
        Activity activity = ActivityUtils.toActivity(getContext());
        return activity instanceof Trackable ? (Trackable) activity : null;
    }
}
