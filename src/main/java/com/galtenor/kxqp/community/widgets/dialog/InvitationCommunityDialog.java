/*
 * Shows a dialog inviting the user to join the community, with a horizontal list of prizes from
 * the arguments and join and cancel buttons. Creating the fragment raises the shared
 * InvitationState flag and dismissing it lowers it, so other code can observe whether the
 * invitation is active. Join must pass a login check before it opens the comment center web page,
 * dismisses and records the join; cancel only dismisses and tracks the click. Each dismissal goes
 * to the dismiss listener, or finishes the host activity when none is set.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.PrizesAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.AfterGameDialogHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区邀请弹框
 */
public class InvitationCommunityDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private DialogInterface.OnDismissListener dismissListener;
    private View cancelView;
    private View joinView;
    private RecyclerView prizesView;
    private List<PrizeInfo> prizes;

    public static InvitationCommunityDialog newInstance(ArrayList<PrizeInfo> list) {
        Bundle args = new Bundle();
        // Stored under "key_data", the key onCreate reads back into prizes.
        args.putParcelableArrayList("key_data", list);
        InvitationCommunityDialog dialog = new InvitationCommunityDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public InvitationCommunityDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;

        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // Called on every attach, before the window appears.
        AfterGameDialogHelper.onCommunityInvitationShown(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            prizes = bundle.getParcelableArrayList("key_data");
        }

        // Raised in onCreate and lowered in onDismiss, so a dialog that is created but never
        // dismissed leaves the flag true.
        InvitationState.getInstance().enable();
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

        // Inflated against the window's content view for its layout params without being attached
        // there; the returned view becomes the dialog content.
        View contentView = inflater.inflate(R.layout.dialog_invitation_community,
                (ViewGroup) window.findViewById(android.R.id.content), false);

        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(-1, ViewGroup.LayoutParams.WRAP_CONTENT);

        initViews(contentView);
        bindClicks();

        return contentView;
    }

    private void bindClicks() {
        cancelView.setOnClickListener(this);
        joinView.setOnClickListener(this);
    }

    private void initViews(View contentView) {
        cancelView = contentView.findViewById(R.id.v_cancel);
        joinView = contentView.findViewById(R.id.tv_join);

        prizesView = contentView.findViewById(R.id.rv_prizes);
        prizesView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        prizesView.setAdapter(new PrizesAdapter(prizes, 3));
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The width is the shorter screen side minus 72 dp. This replaces the MATCH_PARENT width
        // set in onCreateView, because onStart runs after it.
        layoutParams.width = Math.min(metrics.widthPixels, metrics.heightPixels) - DensityUtil.dp2px(context, 72f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    public void showIn(FragmentManager manager) {
        show(manager, "InvitationCommunity");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allowing state loss avoids an exception when the dialog is shown after the host saved
        // its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Lowered before the listener or the activity finish runs, and before the superclass
        // handling.
        InvitationState.getInstance().disable();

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
        // Rapid repeat taps return before any branch, so a quick double tap does not run the join
        // or cancel actions twice.
        if (ClickGuard.isRapidClick(v)) {
            return;
        }

        if (v == joinView) {
            // When the login check fails nothing else happens here and the dialog stays open.
            if (UserPreferenceHelper.ensureLoggedIn(context)) {
                CommunityWebHelper.openWonderfulCommentCenter(context);
                dismiss();
                AfterGameDialogHelper.onCommunityJoined(context);

                CommunityTrackHelper.ClickTracker.trackAdventureInviteOpenClick();
            }
        } else if (v == cancelView) {
            dismiss();

            CommunityTrackHelper.ClickTracker.trackAdventureInviteCancelClick();
        }
    }

    public static class InvitationState {
        /**
         * A single LiveData shared through the singleton. It is true from a community dialog's
         * onCreate until its onDismiss.
         */
        private final ZmLiveData<Boolean> liveData = new ZmLiveData<>();

        private static volatile InvitationState instance;

        /**
         * Double-checked locking on the volatile field creates the instance once, even when called
         * from several threads.
         */
        public static InvitationState getInstance() {
            if (instance == null) {
                synchronized (InvitationState.class) {
                    if (instance == null) {
                        instance = new InvitationState();
                    }
                }
            }

            return instance;
        }

        public ZmLiveData<Boolean> getLiveData() {
            return liveData;
        }

        public void enable() {
            Boolean state = liveData.getValue();
            // Sets the value only when it would change, so observers are not notified again with a
            // value they already hold. disable works the same way for false, and leaves a null
            // value as it is.
            if (state == null || !state) {
                liveData.setValue(true);
            }
        }

        public void disable() {
            Boolean state = liveData.getValue();
            if (state != null && state) {
                liveData.setValue(false);
            }
        }
    }
}
