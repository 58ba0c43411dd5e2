/*
 * Controls the way into PublishArticleActivity. A user whose stored state shows no published
 * article first sees PrePublishArticleDialog, which is given the launch as its pending action.
 * Other users go straight to the page. Each open method first resolves the context to an activity
 * and checks eligibility, which needs a ComponentActivity and no published article. It then either
 * builds a helper and calls show or starts the activity at once. The topic and community variants
 * first check PermissionHelper and put their data into intent extras.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.ui.PublishArticleActivity;

import com.galtenor.kxqp.community.widgets.dialog.PrePublishArticleDialog;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

/**
 * Shows PrePublishArticleDialog before entering the publish page, unless this user has published
 * an article before (PublishStateStore).
 */
public class PrePublishArticleHelper {

    /**
     * Set only when the dialog is needed; while null, show returns at once.
     */
    public ComponentActivity activity;

    @Nullable
    public Runnable pendingAction;

    public Dialog dialog;

    public LifecycleEventObserver lifecycleObserver;

    /**
     * When the activity is not alive or the user has already published, the pending action runs
     * immediately and the fields stay null, so a following show does nothing. A null action is
     * then simply skipped.
     */
    public PrePublishArticleHelper(@Nullable ComponentActivity activity, @Nullable Runnable pendingAction) {
        if (!ActivityUtils.isActivityAlive(activity) || PublishStateStore.getInstance(activity).getHasPublishedArticle()) {
            if (pendingAction != null) pendingAction.run();
        } else {
            this.activity = activity;
            this.pendingAction = pendingAction;
        }
    }

    /** 显示 Dialog，并监听页面生命周期 */
    public final void show() {
        if (activity == null) return;

        // Dismisses any earlier dialog and unregisters the observer before adding it again, so
        // repeated show calls keep one registration.
        dismissAndRemoveObserver();

        // 页面销毁时，需要隐藏 Dialog，并移除生命周期监听
        if (lifecycleObserver == null) {
            lifecycleObserver = new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        detachHelper(PrePublishArticleHelper.this);
                    }
                }
            };
        }
        activity.getLifecycle().addObserver(lifecycleObserver);

        // The dialog is built once with the pending action given at construction; later show calls
        // show the same instance again.
        if (dialog == null) {
            dialog = new PrePublishArticleDialog(activity, pendingAction);

            // Dialog 消失时移除生命周期监听
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing unregisters the observer, so a dismissed dialog no longer reacts
                    // to the activity's destroy event.
                    if (getLifecycleObserver(PrePublishArticleHelper.this) != null
                            && getActivity(PrePublishArticleHelper.this) != null) {
                        getActivity(PrePublishArticleHelper.this).getLifecycle().removeObserver(getLifecycleObserver(PrePublishArticleHelper.this));
                    }
                }
            });
        }
        dialog.show();
    }

    public static LifecycleEventObserver getLifecycleObserver(PrePublishArticleHelper helper) {
        return helper.lifecycleObserver;
    }

    public static ComponentActivity getActivity(PrePublishArticleHelper helper) {
        return helper.activity;
    }

    public final void dismissAndRemoveObserver() {
        if (dialog != null) dialog.dismiss();
        if (lifecycleObserver != null && activity != null) {
            activity.getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    public static void openPublish(final @NonNull Context context) {
        // A context that is not a ComponentActivity fails the eligibility check and starts the
        // page directly.
        final Context hostContext = ActivityUtils.toActivityOrContext(context);
        if (isActivityEligible(hostContext)) {
            Runnable pendingAction = new Runnable() {
                @Override
                public void run() {
                    launchPublish(hostContext);
                }
            };
            // If the activity is no longer alive, the constructor starts the page itself and show
            // returns without a dialog.
            new PrePublishArticleHelper((ComponentActivity) hostContext, pendingAction).show();
        } else {
            startActivity(hostContext);
        }
    }

    public static void launchPublish(Context context) {
        startActivity(context);
    }

    private static void startActivity(Context context) {
        ActivityUtils.startActivity(context, PublishArticleActivity.class);
        TrackReporter.trackButtonClick(context, "发布按钮", "进入社区帖子编辑页");
    }

    /** 携带话题进入发帖页 */
    public static void openPublishWithTopic(@NonNull Context context, Topic topic) {
        if (topic == null) {
            // A null topic falls back to openPublish, which does no permission check.
            openPublish(context);
            return;
        }

        // When the check fails, neither the dialog nor the page is shown.
        if (!PermissionHelper.check(context)) return;

        final Context hostContext = ActivityUtils.toActivityOrContext(context);
        if (isActivityEligible(hostContext)) {
            Runnable pendingAction = new Runnable() {
                @Override
                public void run() {
                    launchPublishWithTopic(hostContext, topic);
                }
            };
            new PrePublishArticleHelper((ComponentActivity) hostContext, pendingAction).show();
        } else {
            startActivity(hostContext, topic);
        }
    }

    public static void launchPublishWithTopic(Context context, Topic topic) {
        startActivity(context, topic);
    }

    private static void startActivity(Context context, Topic topic) {
        ActivityUtils.startActivity(context, PublishArticleActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("key_topic", topic);
            }
        });
        // The tracking event also carries the topic's content id.
        TrackReporter.trackButtonClick(context, "发布按钮", "进入社区帖子编辑页", topic.getBiContentId());
    }

    /** 携带社区与板块进入发帖页 */
    public static void openPublishWithCommunity(@NonNull Context context, Community community, PlanetClassify plate) {
        if (community == null) {
            // A null community also falls back to openPublish, dropping the plate.
            openPublish(context);
            return;
        }

        if (!PermissionHelper.check(context)) return;

        final Context hostContext = ActivityUtils.toActivityOrContext(context);
        if (isActivityEligible(hostContext)) {
            Runnable pendingAction = new Runnable() {
                @Override
                public void run() {
                    launchPublishWithCommunity(hostContext, community, plate);
                }
            };
            new PrePublishArticleHelper((ComponentActivity) hostContext, pendingAction).show();
        } else {
            startActivity(hostContext, community, plate);
        }
    }

    public static boolean isActivityEligible(Context context) {
        // A plain Context always yields false, so first-time users reached through a non-activity
        // context skip the dialog.
        return context instanceof ComponentActivity && !PublishStateStore.getInstance(context).getHasPublishedArticle();
    }

    public static void launchPublishWithCommunity(Context context, Community community, PlanetClassify plate) {
        startActivity(context, community, plate);
    }

    private static void startActivity(Context context, Community community, PlanetClassify plate) {
        ActivityUtils.startActivity(context, PublishArticleActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("key_community", community);
                // The plate is added only when it is non-null and its id passes isRemote;
                // otherwise only the community is passed.
                if (plate != null && PlanetClassify.isRemote(plate.getId())) {
                    intent.putExtra("key_plate", plate);
                }
            }
        });
        TrackReporter.trackButtonClick(context, "发布按钮", "进入社区帖子编辑页", community.getBiContentId());
    }

    /**
     * Called by the lifecycle observer on destroy: it dismisses the dialog and unregisters the
     * observer.
     */
    public static void detachHelper(PrePublishArticleHelper helper) {
        helper.dismissAndRemoveObserver();
    }
}
