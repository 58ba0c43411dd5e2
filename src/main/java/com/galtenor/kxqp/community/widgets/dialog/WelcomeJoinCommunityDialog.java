/*
 * Shows a full-screen welcome dialog built from the JoinCommunityResult stored under "key_data".
 * The dialog holds an icon, name, intro, rules, a list of hot plates and an optional identity
 * picker. onCreate takes a PlanetDetailViewModel scoped to the host fragment set by
 * showFromFragment, or to the activity otherwise. onCreateDialog builds and fills the dialog once
 * and caches it. Submitting with a real identity sends a request through that view model, while
 * submitting with the placeholder, or pressing close, dismisses the dialog.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.HotPlatesAdapter;
import com.galtenor.kxqp.community.adapter.PlanetIdentitiesAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.JoinCommunityResult;
import com.galtenor.kxqp.community.vm.PlanetDetailViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class WelcomeJoinCommunityDialog extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;

    private ImageView iconImage;
    private TextView nameText;
    private TextView introText;
    private TextView rulesText;
    private RecyclerView hotPlatesRecycler;
    private TextView hotPlatesLabel;
    private RecyclerView identityRecycler;
    private PlanetIdentitiesAdapter identityAdapter;
    private TextView identityLabel;
    private View submitButton;
    private View closeButton;
    private PlanetDetailViewModel viewModel;
    /**
     * Set only by showFromFragment, before the show transaction; onCreate reads it to choose the
     * ViewModel scope.
     */
    private Fragment hostFragment;

    public static WelcomeJoinCommunityDialog newInstance(JoinCommunityResult result) {
        Bundle args = new Bundle();
        args.putParcelable("key_data", result);

        WelcomeJoinCommunityDialog fragment = new WelcomeJoinCommunityDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hostFragment != null) {
            // Uses the host fragment's ViewModel store, so this dialog gets the same
            // PlanetDetailViewModel instance the host obtains from that store.
            viewModel = ViewModelProviders.of(hostFragment).get(PlanetDetailViewModel.class);
        } else {
            // Fallback when hostFragment is null, for example after a plain showDialog call, which
            // gives the activity-scoped instance.
            viewModel = ViewModelProviders.of(requireActivity()).get(PlanetDetailViewModel.class);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Built once; later calls return the cached dialog without reading the arguments again.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.applyStatusBar(window);
            View root = LayoutInflater.from(activity).inflate(R.layout.dialog_welcome_join_community, null);
            bindViews(root);
            dialog.setContentView(root);

            if (window != null) {
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }

            // Runs last because it fills views and adapters that bindViews assigns.
            populateContent();
        }
        return dialog;
    }

    private void bindViews(View root) {
        this.iconImage = root.findViewById(R.id.iv_app);
        this.nameText = root.findViewById(R.id.tv_name);
        this.introText = root.findViewById(R.id.tv_intro);
        this.rulesText = root.findViewById(R.id.tv_rules);
        this.hotPlatesLabel = root.findViewById(R.id.tv_hot_plates);
        this.hotPlatesRecycler = root.findViewById(R.id.rv_plates);
        this.identityLabel = root.findViewById(R.id.tv_optional_identity);
        this.identityRecycler = root.findViewById(R.id.rv_identity);
        this.submitButton = root.findViewById(R.id.btn_submit_identity);
        this.closeButton = root.findViewById(R.id.iv_close);
        this.submitButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);

        TextView rulesLabel = root.findViewById(R.id.tv_rules_label);
        // The rules heading comes from a string resource, with the community name inserted into
        // it.
        rulesLabel.setText(String.format(getString(R.string.community_rules), CommunityHelper2.getCommunityName()));
    }

    private void populateContent() {

        Context context = getContext();
        Bundle args = getArguments();
        JoinCommunityResult result = null;
        if (args != null) {
            result = args.getParcelable("key_data");
        }
        // When the result or context is missing, nothing is filled in, identityAdapter stays null
        // and the views keep their layout defaults.
        if (result == null || context == null) return;

        ImageLoader.with(context)
                .load(result.icon)
                .roundedCorners(16)
                .placeholder(R.drawable.default_icon)
                .into(iconImage);

        nameText.setText(result.getName());
        introText.setText(result.getIntro());

        hotPlatesRecycler.setLayoutManager(new LinearLayoutManager(context));
        HotPlatesAdapter hotPlatesAdapter = new HotPlatesAdapter();
        hotPlatesRecycler.setAdapter(hotPlatesAdapter);
        hotPlatesAdapter.submitList(result.plateList);
        // Only the label is hidden for a null or empty plate list; the recycler itself stays
        // visible with no rows.
        hotPlatesLabel.setVisibility(result.plateList == null || result.plateList.isEmpty() ?
                View.GONE : View.VISIBLE);

        rulesText.setText(result.getRules());

        // Vertical scrolling is turned off for this list, so the identity chips cannot be scrolled
        // inside it.
        identityRecycler.setLayoutManager(new FlexboxLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        identityRecycler.setAdapter(identityAdapter = new PlanetIdentitiesAdapter());

        List<CommunityRoleGroup> identities = result.identityList;
        if (identities != null && !identities.isEmpty()) {
            // The list is copied before the insert, so the result's own identityList is left
            // unchanged.
            identities = new ArrayList<>(identities);
            // A placeholder group with id 0 goes first and is preselected. For example, groups
            // with ids 5 and 7 become [0, 5, 7] with position 0 selected, which submit treats as
            // no choice.
            identities.add(0, new CommunityRoleGroup(0, "空", ""));
            identityAdapter.setSelectedPosition(0);
        }
        identityAdapter.submitList(identities);
        // Checks the original list, so the label shows only when real identities exist, not just
        // the placeholder.
        identityLabel.setVisibility(result.identityList == null || result.identityList.isEmpty()
                ? View.GONE : View.VISIBLE);

    }

    public void showFromFragment(Fragment fragment) {
        // Must be set before showDialog, because the add transaction leads to onCreate, where
        // hostFragment is read.
        this.hostFragment = fragment;
        // Adds the dialog to the host's child fragment manager, which ties it to that fragment's
        // lifecycle.
        showDialog(fragment.getChildFragmentManager());
    }

    public void showDialog(@NonNull FragmentManager manager) {
        show(manager, "WelcomeJoinCommunity");
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The add is skipped when this instance is already added or the tag is taken, so repeated
        // calls do not stack dialogs.
        if (isAdded() || manager.findFragmentByTag(tag) != null) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Any exception from the superclass call is caught and dropped, so the lifecycle carries
        // on.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached dialog outlives the view, so it is dismissed here if it is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) return;
        if (v == submitButton) {
            // identityAdapter is null when populateContent returned early, and then submit does
            // nothing at all.
            if (identityAdapter != null) {
                CommunityRoleGroup group = identityAdapter.getSelectedGroup();
                // Only a group with a positive id sends a request, and the dialog stays open after
                // it; the id-0 placeholder or no selection dismisses instead.
                if (group != null && group.id > 0) {
                    viewModel.sendPlanetRequest(group.id, group.name);
                } else {
                    dismissAllowingStateLoss();
                }
            }
            return;
        }
        if (v == closeButton) {
            dismissAllowingStateLoss();
            return;
        }
    }
}
