/*
 * Error panel that inflates a layout chosen by attribute, falling back to a built-in one. show
 * sets one of two messages, chosen by whether BaseManager reports it is initialized, and makes the
 * panel visible; hide removes it with GONE.
 */
package com.tencent.qcloud.tuicore.floating;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.imsdk.manager.BaseManager;
import com.tencent.qcloud.tuicore.R;

public class FloatingImLoginErrorView extends FrameLayout {
    private TextView tvError;

    public FloatingImLoginErrorView(@NonNull Context context) {
        this(context, null);
    }

    public FloatingImLoginErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingImLoginErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FloatingImLoginErrorView);
        // When the attribute is absent, the built-in layout is used. An explicit 0 skips inflation
        // and leaves tvError null.
        int layoutId = array.getResourceId(R.styleable.FloatingImLoginErrorView_floating_layout, R.layout.floating_view_im_login_error);
        array.recycle();
        if (layoutId != 0) {
            initView(context, layoutId);
        }
    }

    private void initView(Context context, int layoutId) {
        // In the layout editor preview, the plain inflate is used instead of ResourcesHelper.
        if (isInEditMode()) {
            inflate(context, layoutId, this);
        } else {
            ResourcesHelper.getLayout(context, layoutId, this);
        }
        tvError = findViewById(R.id.floating_tv_login_error);
    }

    public void show() {
        // When BaseManager is initialized, the text is a tap-to-retry prompt; otherwise it is a
        // device-not-supported message.
        tvError.setText(BaseManager.getInstance().isInited() ? "登录异常，点击重试~" : "非常抱歉，手机设备不兼容，无法使用该功能！");
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
