/*
 * Shows a full-screen, cancelable dialog that lists UserTag entries in a flexbox of chips. The
 * list travels in the arguments under "key_data", set by newInstance or setTags, and onCreate
 * reads it into tags. onCreateDialog builds the Dialog once and caches it, but submits tags to the
 * adapter on every call, so a reused dialog still shows the latest list. A tap that reaches the
 * root view dismisses it.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.UserTagAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class UserTagsDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private List<UserTag> tags;
    private Dialog dialog;

    public static UserTagsDialog newInstance(ArrayList<UserTag> value) {
        UserTagsDialog fragment = new UserTagsDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_data", value);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Replaces the arguments as well as the field, so a later onCreate reads the same list; if the
     * adapter already exists, the new list shows at once.
     */
    public void setTags(ArrayList<UserTag> tags) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_data", tags);
        setArguments(args);
        this.tags = tags;
        if (tagAdapter != null) {
            tagAdapter.submitList(tags);
        }
    }

    private RecyclerView tagRecycler;
    private UserTagAdapter tagAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        Bundle args = getArguments();
        if (args != null) {
            // Leaves tags null when no arguments exist, and the adapter then receives a null list.
            this.tags = args.getParcelableArrayList("key_data");
        }
    }

    public void showDialog(@NonNull FragmentManager manager) {
        // Uses a fixed tag, so the check in show allows only one instance under that tag per
        // manager.
        show(manager, "SelectGameDialog");
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.e("SelectGameDialog", "onCreateDialog: " + dialog);
        // Built once; later calls reuse the same dialog and the same bound views.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.applyStatusBar(window);
            View root = LayoutInflater.from(activity).inflate(R.layout.dialog_user_tags, null);
            bindViews(root);
            dialog.setContentView(root);

            if (window != null) {
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
        }
        // Sits outside the build block, so every call submits the current tags again, including
        // calls that reuse the cached dialog.
        tagAdapter.submitList(tags);
        return dialog;
    }

    private void bindViews(View root) {
        this.rootView = root;
        this.tagRecycler = root.findViewById(R.id.rv_content);

        // The flexbox layout places tag chips side by side and wraps them onto new lines as the
        // width runs out.
        tagRecycler.setLayoutManager(new FlexboxLayoutManager(root.getContext()));
        tagRecycler.setAdapter(tagAdapter = UserTagAdapter.createSeeAllAdapter());

        View background = root.findViewById(R.id.v_background);
        // The background view gets its own listener, so taps on it are consumed there and never
        // reach the root view's dismiss branch.
        background.setOnClickListener(this);
        root.setOnClickListener(this);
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
        Log.e("SelectGameDialog", "onDestroyView: " );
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
        // Only the root view dismisses; background taps arrive here but take no action.
        if (v == rootView) {
            dismissAllowingStateLoss();
            return;
        }
    }
}
