/*
 * Shows a full-screen dialog with a title and a tip. The tip text gets links through
 * TextViewUtils, and a close icon dismisses the dialog. newInstance stores both strings in
 * arguments, and onCreate reads them back. onCreateDialog builds the dialog once and caches it in
 * a field. show adds the fragment only when neither this instance nor another fragment with the
 * same tag is already present.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.ui.util.TextViewUtils;

public class BottomTipDialog extends DialogFragment {
    private TextView titleView;
    private TextView tipView;
    private String titleText;
    private String tipText;
    /**
     * Built on the first onCreateDialog call and dismissed in onDestroyView if it is still
     * showing.
     */
    private Dialog dialog;

    public static BottomTipDialog newInstance(String title, String tip) {
        Bundle bundle = new Bundle();
        bundle.putString("key_title", title);
        bundle.putString("key_tip", tip);
        BottomTipDialog dialog = new BottomTipDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            titleText = arguments.getString("key_title");
            tipText = arguments.getString("key_tip");
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "BottomTip");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Later calls return the cached dialog as it was built, without re-reading titleText or
        // tipText.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();

            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.setupStatusBar(window);

            // Inflated with a null parent, so the root element's layout attributes are dropped.
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_tip, null);
            titleView = view.findViewById(R.id.tv_title);
            tipView = view.findViewById(R.id.tv_tip);

            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // Allowing state loss lets the close icon work even after the host has saved
                    // its state.
                    dismissAllowingStateLoss();
                }
            });
            dialog.setContentView(view);

            if (window != null) {
                // 设置style
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }

            titleView.setText(titleText);
            TextViewUtils.setTextWithLinks(tipView, tipText, activity);
        }

        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The tag check stops a second tip dialog from stacking when showDialog is called twice,
        // for example on a double tap.
        if (!isAdded() && manager.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Any exception from the base call is swallowed, so a failure there does not propagate to
        // the host.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
