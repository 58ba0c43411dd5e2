/*
 * Shows a full-screen picker for two impression labels; on save it passes both choices to an
 * activity-scoped tag view model and closes. The label comes in through the arguments, set by
 * newInstance or setLabel, and onCreate reads it back. The first onCreateDialog builds the dialog
 * and fills the picker with both option lists. A later call with the cached dialog only moves the
 * picker to the values from getRandomFirst and getRandomSecond. All clicks go through one onClick,
 * which compares view identity to decide whether to close, save or show the loading state.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.UserImpressionLabel;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.vm.EditUserTagsViewModel;
import com.galtenor.kxqp.community.widgets.PickerImpressionLabelLayout;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

public class SelectImpressionLabelDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set by the first onCreateDialog and kept afterwards, which is why later calls take the else
     * branch.
     */
    private Dialog dialog;
    /**
     * Taken from the activity's view model store, so saved choices reach anything else in that
     * activity that uses the same view model.
     */
    private EditUserTagsViewModel tagsViewModel;
    private View rootView;
    private View cancelView;
    private View saveView;
    private PickerImpressionLabelLayout labelLayout;
    private View tipView;
    private View loadingView;
    private View retryView;
    /**
     * Filled by onCreate from the arguments or directly by setLabel; when it is null, the picker
     * is not filled.
     */
    private UserImpressionLabel label;

    /**
     * The label goes into the arguments so onCreate can read it back, including when the fragment
     * manager recreates the fragment.
     */
    public static SelectImpressionLabelDialog newInstance(UserImpressionLabel label) {
        SelectImpressionLabelDialog dialog = new SelectImpressionLabelDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_data", label);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Replaces the arguments with a new bundle holding only this label. If the picker already
     * exists, it is refilled now; otherwise onCreateDialog fills it later.
     */
    public void setLabel(UserImpressionLabel label) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_data", label);
        setArguments(bundle);
        this.label = label;
        if (labelLayout != null) {
            labelLayout.setOptions(this.label.first,
                    this.label.getRandomFirst(),
                    this.label.second,
                    this.label.getRandomSecond());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagsViewModel = ViewModelProviders.of(requireActivity()).get(EditUserTagsViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            label = bundle.getParcelable("key_data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("SelectImpressionLabel", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing is observed here; this class reads no LiveData.
        Log.e("SelectImpressionLabel", "onViewCreated: ");
    }

    public void showDialog(FragmentManager manager) {
        // Uses a fixed tag, so once one such dialog is in the manager, show skips further adds.
        show(manager, "SelectImpressionLabel");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.e("SelectImpressionLabel", "onCreateDialog: " + dialog);
        // First call: build the dialog and set both option lists with their starting items.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.setupWindow(window);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_impression_label, null);
            initViews(view);
            dialog.setContentView(view);
            if (window != null) {
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
            if (label != null) {
                labelLayout.setOptions(this.label.first,
                        this.label.getRandomFirst(),
                        this.label.second,
                        this.label.getRandomSecond());
            }
        } else {
            // The dialog and its option lists already exist, so only the selected items are moved.
            if (label != null) {
                labelLayout.setCurrentItems(this.label.getRandomFirst(),
                        this.label.getRandomSecond());
            }
        }
        return dialog;
    }

    private void initViews(View content) {
        rootView = content;
        cancelView = content.findViewById(R.id.v_cancel);
        saveView = content.findViewById(R.id.v_save);
        labelLayout = content.findViewById(R.id.v_impression);
        tipView = content.findViewById(R.id.v_tip);
        loadingView = content.findViewById(R.id.v_loading);
        retryView = content.findViewById(R.id.v_retry);
        // This listener makes the background clickable, so it takes its own taps; onClick has no
        // branch for it, so a tap there does nothing, unlike a tap on the root, which closes the
        // dialog.
        content.findViewById(R.id.iv_background).setOnClickListener(this);
        content.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        retryView.setOnClickListener(this);
    }

    private void showLoading() {
        // INVISIBLE keeps the picker's space in the layout while the loading and tip views show.
        labelLayout.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Skips the add when this instance is already added or the tag is taken;
        // commitAllowingStateLoss lets it run after the host has saved its state.
        if (!isAdded() && manager.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        Log.e("SelectImpressionLabel", "onDestroyView: ");
        super.onDestroyView();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Recorded before the guard, so clicks that the guard then ignores are still tracked.
        Tracker.onClick(v);
        if (ClickGuard.shouldIgnore(v)) {
            return;
        }
        // Compared by identity with the views stored in initViews.
        if (v == cancelView || v == rootView) {
            dismissAllowingStateLoss();
        } else if (v == saveView) {
            // The picker's choices must be UserTag instances, or these casts throw
            // ClassCastException.
            UserTag tag1 = (UserTag) labelLayout.getFirstChoose();
            UserTag tag2 = (UserTag) labelLayout.getSecondChoose();
            tagsViewModel.updateImpressionIndex(tag1, tag2);
            // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
            // where plain dismiss would throw.
            dismissAllowingStateLoss();
        } else if (v == retryView) {
            showLoading();
        }
    }
}
