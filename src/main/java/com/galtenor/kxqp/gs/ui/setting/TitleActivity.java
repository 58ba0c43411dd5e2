/*
 * Base activity that wraps subclass layouts in a shared shell with a title, a back button and a
 * transparent status bar. onCreate installs the shell through super.setContentView and stores the
 * title view and content frame. The setContentView overrides then add subclass content into that
 * frame instead of replacing the window. Subclasses must call setContentView and setTitle(int)
 * only after super.onCreate, because both fields are null before it.
 */
package com.galtenor.kxqp.gs.ui.setting;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.zero.support.app.SupportActivity;

public class TitleActivity extends SupportActivity {
    private TextView titleView;
    private FrameLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        // super is called so the shell fills the window instead of going through the override
        // below into a frame that does not exist yet.
        super.setContentView(R.layout.activity_title);
        titleView = findViewById(R.id.title);
        contentContainer = findViewById(R.id.content);
        // Each back tap is reported to Tracker before onBackPressed runs.
        findViewById(R.id.back).setOnClickListener(v -> {
            Tracker.onClick(v);
            onBackPressed();
        });
    }

    public void setStatusBarTransparent() {
        Window window = getWindow();
        // On Lollipop and later the translucent flag is cleared and content is laid out under a
        // status bar drawn fully transparent by the app. On KitKat only the translucent-status
        // flag is set, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //设置透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // attachToRoot is true, so the layout's root params are resolved against the frame and
        // added to it; repeated calls add more children rather than replacing earlier content.
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        contentContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.addView(view, params);
    }
}
