/*
 * Shows a dialog that invites the user to comment on an app in exchange for the prizes in a
 * PrizeInfoResult passed as arguments. onCreateView builds the greeting and the prize list, and
 * onStart then narrows the window. If the user was not logged in when the fragment was created, it
 * watches the login state. Once a login appears, it loads the user's own comment for the app, and
 * the result either dismisses the dialog or clears hasCommented. The go-comment button starts
 * login, or opens PublishCommentActivity while hasCommented is false, and each dismissal goes to
 * the dismiss listener or, without one, finishes the host activity.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.PrizesAdapter;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.PublishStateStore;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.PrizeInfoResult;
import com.galtenor.kxqp.community.ui.PublishCommentActivity;
import com.galtenor.kxqp.community.vm.AppCommentViewModel;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.AfterGameDialogHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * 激励评论弹窗
 */
public class InvitationCommentDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private PrizeInfoResult prizeInfo;
    private TextView titleView;
    private RecyclerView prizesView;
    private View goCommentView;
    private DialogInterface.OnDismissListener dismissListener;
    private AppCommentViewModel viewModel;
    /**
     * Set to true as soon as a login is seen, and reset to false only when the loaded own comment
     * has an id of 0 or less. While it is true, the button skips opening the publish screen. It
     * stays false when the user was already logged in at creation, because no query runs then.
     */
    private boolean hasCommented;

    public static InvitationCommentDialog newInstance(PrizeInfoResult result) {
        Bundle args = new Bundle();
        // "key_data" must match the key onCreate reads back, and keeping the result in the
        // arguments makes it available again whenever onCreate runs.
        args.putParcelable("key_data", result);
        InvitationCommentDialog dialog = new InvitationCommentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns this so the call can be chained after newInstance. The listener is held only in this
     * field, not in the arguments.
     */
    public InvitationCommentDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;

        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // Runs on every attach, before the dialog window is shown.
        AfterGameDialogHelper.onCommentInvitationShown(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            prizeInfo = bundle.getParcelable("key_data");
        }

        // The view model is created only for a user not yet logged in. For a logged-in user,
        // viewModel stays null and onViewCreated registers no observers.
        if (needsLogin()) {
            viewModel = ViewModelProviders.of(this).get(AppCommentViewModel.class);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (needsLogin()) {
            // Both observers use the view lifecycle owner, so they stop when the dialog's view is
            // destroyed.
            viewModel.getMineComment().observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object o) {
                    handleComment((AppComment) o);
                }

                public void handleComment(AppComment comment) {
                    // A null comment and a comment with a positive id both close the dialog. A
                    // comment with id 0, for example, keeps it open and lets the button open the
                    // publish screen.
                    if (comment == null || comment.id > 0) {
                        dismiss();
                    } else {
                        hasCommented = false;
                    }
                }
            });

            LoginStateManager.getInstance(context).getLoginState().observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object o) {
                    handleLoginState((Boolean) o);
                }

                public void handleLoginState(Boolean aBoolean) {
                    // Reacts only to a true state; false or null leave the dialog unchanged.
                    // hasCommented is set before the query, so a click made before the answer
                    // arrives does not open the publish screen.
                    if (aBoolean != null && aBoolean && viewModel != null) {
                        // 已登录
                        hasCommented = true;
                        // 尝试查询是否已评论
                        if (prizeInfo.appInfo != null) {
                            viewModel.loadMineComment(prizeInfo.appInfo.apkId);
                        }
                        // 更新提示语
                        titleView.setText(String.format(getString(R.string.hey_user),
                                UserInfoHelper.getInstance().getDisplayName(getContext())));
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // state is intentionally not saved
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        // Inflated against the window's content view so its layout params resolve, with attach set
        // to false because the returned view becomes the dialog content.
        View contentView = inflater.inflate(R.layout.dialog_app_comment_invitation,
                (ViewGroup) window.findViewById(android.R.id.content), false);

        // A transparent background lets the layout's own shape show. The width -1 is MATCH_PARENT,
        // which onStart later replaces with a computed width.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(-1, ViewGroup.LayoutParams.WRAP_CONTENT);

        initViews(contentView);
        bindClicks();

        return contentView;
    }

    private void bindClicks() {
        goCommentView.setOnClickListener(this);
    }

    private void initViews(View contentView) {
        titleView = contentView.findViewById(R.id.tv_title);
        // The display name is set here at creation and again after a login, so the greeting
        // updates without recreating the view.
        titleView.setText(String.format(getString(R.string.hey_user),
                UserInfoHelper.getInstance().getDisplayName(getContext())));

        goCommentView = contentView.findViewById(R.id.tv_go_comment);

        prizesView = contentView.findViewById(R.id.rv_prizes);
        prizesView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        prizesView.setAdapter(new PrizesAdapter(prizeInfo.list, 2));
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Uses the shorter screen side so rotation does not change the width. If dp2px returns 216
        // px, a 1080 x 2340 screen gives 1080 - 216 = 864 px.
        layoutParams.width = Math.min(metrics.widthPixels, metrics.heightPixels) - DensityUtil.dp2px(context, 72f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    public void showIn(FragmentManager manager) {
        show(manager, "InvitationComment");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with state loss allowed, so showing after the host has saved its state does not
        // throw. showIn passes the tag "InvitationComment".
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private boolean needsLogin() {
        // Reads the current value without observing it; both null and false count as not logged
        // in.
        Boolean state = (Boolean) LoginStateManager.getInstance(context).getLoginState().getValue();
        return state == null || !state;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener replaces the default handling, and the host activity is finished only when
        // there is no listener. super.onDismiss runs after either path.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        } else {
            // 默认处理
            ActivityUtils.finishActivity(getActivity());
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == goCommentView) {
            if (needsLogin()) {
                // When not logged in, only the login flow starts and the dialog stays open; the
                // login observer then updates it.
                RouterServices.accountRouter.invokeLogin(context);
            } else {
                if (!hasCommented) {
                    PrizeInfoResult.AppInfo appInfo = prizeInfo.appInfo;
                    if (appInfo != null) {
                        PublishCommentActivity.start(getActivity(),
                                appInfo.seoGameId, appInfo.apkId,
                                appInfo.apkName, prizeInfo.pkgName,
                                appInfo.apkIcon, appInfo.poster,
                                appInfo.commentTemplate);
                    }
                }

                // Dismisses whether or not the publish screen was opened, which leads to onDismiss
                // and its listener or activity finish.
                dismiss();

                // The last flag is !hasCommented, so it reports whether the publish screen was
                // offered on this click.
                CommunityTrackHelper.ClickTracker.trackInviteReviewClick(prizeInfo.pkgName,
                        PublishStateStore.getInstance(context).getHasPublishedComment(), !hasCommented);
            }
        }
    }
}
