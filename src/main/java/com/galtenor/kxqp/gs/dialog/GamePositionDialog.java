/*
 * Shows a two-button confirmation dialog whose title, message and click callbacks are set through
 * chained setters before it is shown. onViewCreated copies those values into the inflated layout,
 * hiding the message when it is empty and labelling the right button with the app name. Either
 * button dismisses the dialog and then calls its callback, and onStart widens the window to the
 * screen width less a fixed margin.
 */
package com.galtenor.kxqp.gs.dialog;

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

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.user.account.binding.AppNameUtil;

public class GamePositionDialog extends DialogFragment {
    TextView titleView;
    TextView messageView;
    TextView leftButton;
    TextView rightButton;
    View.OnClickListener leftClickListener;
    View.OnClickListener rightClickListener;
    String title;
    String message;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is only sized here; onStart later overwrites its width with a screen-relative
        // value.
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.dialog_game_position, container, false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.tv_title);
        // An empty title leaves the layout's own text in place instead of blanking it.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        messageView = view.findViewById(R.id.tv_message);
        if (StringUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        leftButton = view.findViewById(R.id.tv_button_left);
        rightButton = view.findViewById(R.id.tv_button_right);

        // Falls back to the app_name resource when the lookup gives null or empty, so the format
        // below always has a name to insert.
        String appName = AppNameUtil.getAppName(getContext());
        if (StringUtils.isEmpty(appName)) {
            appName = getString(R.string.app_name);
        }
        rightButton.setText(String.format(getString(R.string.run_op), appName));

        bindButtonListeners();
        super.onViewCreated(view, savedInstanceState);
    }


    private void bindButtonListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The dialog is dismissed before the callback runs, so a callback that shows
                // another dialog does not overlap this one.
                dismiss();
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * These setters only store values and are read in onViewCreated, so changes made after the
     * view is created are not shown.
     */
    public GamePositionDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public GamePositionDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public GamePositionDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public GamePositionDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();

        //重新设置大小
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        //适配
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        // For example, if dip2px turns 72 into 216 px on a 1080 px-wide screen, the window becomes
        // 864 px wide with wrapped height.
        int padding = DensityUtil.dip2px(getContext(), 72.0f);
        attributes.width = widthPixels - padding;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(attributes);
    }
}
