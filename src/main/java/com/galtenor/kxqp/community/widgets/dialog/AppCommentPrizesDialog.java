/*
 * Shows the reward popup that follows a first app review. It reads a CreateCommentResult from its
 * arguments and shows the prize just won with its image, name and description. A user who has
 * already signed up gets a wear button; anyone else sees a list of upcoming prizes with join and
 * exit buttons. DialogActivity creates it through newInstance and showDialog, and onCreate must
 * unpack the arguments before onCreateView runs, because bindViews reads commentResult. Any button
 * click dismisses it, and dismissing hands the host activity to ActivityUtils.finishActivity.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.PrizesAdapter;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.model.entity.CreateCommentResult;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.galtenor.kxqp.gs.ui.medal.AvatarFrameActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;

import java.util.List;

public class AppCommentPrizesDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Unpacked from the "key_data" argument in onCreate. bindViews dereferences it and its
     * getPrize without null checks, so it must hold a result with a non-null getPrize;
     * DialogActivity checks this before showing.
     */
    private CreateCommentResult commentResult;
    /**
     * Host context saved in onAttach and used for image loading, layout managers and dp
     * conversion.
     */
    private Context context;

    private Group prizesGroup;
    private View joinButton;
    private View exitButton;
    private TextView titleView;
    private ImageView avatarFrameView;
    private TextView avatarFrameNameView;
    private TextView avatarFrameDescView;
    private RecyclerView prizesRecycler;
    private View wearButton;

    /**
     * Passes the result through the arguments bundle so it survives fragment recreation; the
     * "key_data" key must match the one read in onCreate.
     */
    public static AppCommentPrizesDialog newInstance(CreateCommentResult result) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_data", result);
        AppCommentPrizesDialog dialog = new AppCommentPrizesDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            commentResult = arguments.getParcelable("key_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The window's content view serves only as the layout parent for inflation; attach is
        // false, so the view is returned and attached by the fragment.
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.dialog_app_comment_prizes,
                window.findViewById(android.R.id.content), false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; onStart later replaces this width with a
        // margin-reduced one.
        window.setLayout(-1, -2);

        bindViews(view);
        bindClickListeners();

        return view;
    }

    private void bindClickListeners() {
        exitButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);

        avatarFrameView = view.findViewById(R.id.iv_avatar_frame);
        avatarFrameNameView = view.findViewById(R.id.tv_avatar_frame_name);
        avatarFrameDescView = view.findViewById(R.id.tv_avatar_frame_desc);

        wearButton = view.findViewById(R.id.btn_wear);

        prizesGroup = view.findViewById(R.id.g_prizes);
        prizesRecycler = view.findViewById(R.id.rv_prizes);
        exitButton = view.findViewById(R.id.btn_exit);
        joinButton = view.findViewById(R.id.btn_join);

        // Exit also gets its listener from bindClickListeners, which runs after this method, so
        // exit is clickable whichever branch runs.
        if (commentResult.hasSignUp) {
            wearButton.setOnClickListener(this);
            wearButton.setVisibility(View.VISIBLE);
            prizesGroup.setVisibility(View.GONE);
        } else {
            exitButton.setOnClickListener(this);
            joinButton.setOnClickListener(this);
            wearButton.setVisibility(View.GONE);
            prizesGroup.setVisibility(View.VISIBLE);

            List<PrizeInfo> willGetPrize = commentResult.willGetPrize;
            LinearLayoutManager layoutManager;
            // Fewer than four prizes fill one row, with one grid column per prize; for example, 3
            // prizes give 3 equal columns. A null or empty list or four or more prizes scroll
            // horizontally instead.
            if (willGetPrize != null && !willGetPrize.isEmpty() && willGetPrize.size() < 4) {
                layoutManager = new GridLayoutManager(context, willGetPrize.size());
            } else {
                layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                        false);
            }
            prizesRecycler.setLayoutManager(layoutManager);
            prizesRecycler.setAdapter(new PrizesAdapter(willGetPrize, 0));
        }

        // Shown in both branches; a null getPrize would throw here, which is why the host activity
        // rejects data without one.
        PrizeInfo getPrize = commentResult.getPrize;
        ImageLoader.with(context)
                .load(getPrize.img)
                .into(avatarFrameView);

        avatarFrameNameView.setText(getPrize.name);
        avatarFrameDescView.setText(getPrize.desc);
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Width is the screen width less 72 dp as converted by DensityUtil.dip2px; on a
        // 1080-pixel-wide screen where that gives 216 pixels, the dialog is 864 pixels wide. Set
        // in onStart, after onCreateView, so it replaces the MATCH_PARENT width set there.
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dip2px(context, 72.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "AppCommentPrizes");
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Commits with commitAllowingStateLoss, so showing after the host has saved its state
        // doesn't throw. No existing fragment is looked up by tag first, so each call adds a new
        // instance.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the analytics Tracker before handling it.
        Tracker.onClick(view);
        FragmentActivity activity = getActivity();
        if (view == wearButton) {
            // The activity must be alive before another screen starts from it. The tracking call
            // runs either way, with false on the wear path and true on the join path.
            if (ActivityUtils.isActivityAlive(activity)) {
                AvatarFrameActivity.start(activity);
            }
            CommunityTrackHelper.ClickTracker.trackFirstReviewDialogClick(activity, null, false);

        } else if (view == joinButton) {
            if (ActivityUtils.isActivityAlive(activity)) {
                CommunityWebHelper.openCreatorCenter(activity);
            }
            CommunityTrackHelper.ClickTracker.trackFirstReviewDialogClick(getActivity(), null, true);
        }

        // Runs for every click, including exit, so any button closes the dialog.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        ActivityUtils.finishActivity(getActivity());
        super.onDismiss(dialog);
    }

    /**
     * Skips the base implementation, so the dialog's own state and settings are not written to
     * outState; recreation relies on the arguments alone.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }
}
