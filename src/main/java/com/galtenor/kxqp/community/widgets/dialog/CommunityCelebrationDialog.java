/*
 * Shows a celebration popup with a horizontal row of prizes and a join button. After a login
 * check, the button opens a fixed community web page and dismisses the popup. The prize list
 * arrives through arguments and is unpacked in onCreate, before onCreateView binds it. Attaching
 * records the popup through AfterGameDialogHelper.markDialogShown. On dismiss, a listener set with
 * setDismissListener takes over; without one, the host activity goes to
 * ActivityUtils.finishActivity.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.PrizesAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.AfterGameDialogHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityCelebrationDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read from arguments in onCreate; it stays null if no arguments were set and is passed to
     * PrizesAdapter as is.
     */
    private List<PrizeInfo> prizes;
    private RecyclerView prizesRecycler;
    private View joinButton;
    private Context context;
    /**
     * Held only in a field rather than in arguments, so it is lost if the fragment is recreated,
     * and dismissal then falls back to finishing the host.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static CommunityCelebrationDialog newInstance(ArrayList<PrizeInfo> infos) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_data", infos);
        CommunityCelebrationDialog dialog = new CommunityCelebrationDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Returns this so the call can be chained between newInstance and showDialog.
     */
    public CommunityCelebrationDialog setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Marks the popup as shown as soon as it attaches, before any view exists.
        AfterGameDialogHelper.markDialogShown(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            prizes = arguments.getParcelableArrayList("key_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        View view = inflater.inflate(R.layout.dialog_invitation_community_celebration,
                window.findViewById(android.R.id.content), false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(-1, -2);
        // A tap outside the window dismisses it, which also goes through onDismiss.
        dialog.setCanceledOnTouchOutside(true);

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        // The fragment itself is the click listener; onClick acts only on this view.
        joinButton = view.findViewById(R.id.tv_join);

        prizesRecycler = view.findViewById(R.id.rv_prizes);
        prizesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false));
        prizesRecycler.setAdapter(new PrizesAdapter(prizes, 3));

        joinButton.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.tv_desc))
                .setText(String.format(getString(R.string.community_celebration_desc),
                        CommunityHelper2.getCommunityName()));
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Using the shorter screen side keeps the width the same in either orientation. On a 2400
        // by 1080 display the base is 1080 both ways, less 72 dp as converted by
        // DensityUtil.dip2px.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        layoutParams.width = width - DensityUtil.dip2px(context, 72.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "InvitationCommunity");
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Commits with state loss allowed and without a tag lookup, so each call adds a new
        // instance.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Skips the base implementation, so no dialog state is written to outState; recreation relies
     * on the arguments alone.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Only one of the two runs: a caller-supplied listener replaces the hand-off of the host
        // activity to ActivityUtils.finishActivity.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        } else {
            ActivityUtils.finishActivity(getActivity());
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Taps that ClickGuard judges too fast are ignored, though they are still reported to the
        // Tracker.
        if (ClickGuard.isFastClick(view)) {
            return;
        }

        if (view == joinButton) {
            // When ensureLoggedIn returns false, nothing else happens and the dialog stays open.
            // Otherwise the page opens, the dialog dismisses and the click is tracked.
            if (UserPreferenceHelper.ensureLoggedIn(context)) {
                CommunityWebHelper.openUrl(context, "https://m.community.example/opActivity/2022/starBirth/");
                dismiss();
                CommunityTrackHelper.ClickTracker.trackAdventureInviteOpenClick();
            }
        }
    }
}
