package com.galtenor.kxqp.gs.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * Dialog whose subclass gives the layout, window size, gravity, cancel rules and window
 * animation style; initView runs once the layout is set.
 */
public abstract class PermissionBaseDialog extends Dialog {
    protected Context mContext;
    protected View mRootView;

    public PermissionBaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        mRootView = LayoutInflater.from(getContext()).inflate(getLayoutName(), null);
        setContentView(mRootView);
        setCancelable(getCancel());
        setCanceledOnTouchOutside(getOutCancel());
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getWidth();
        lp.height = getHeight();
        lp.gravity = getGravity();
        window.setAttributes(lp);
        String animation = getWindowAnimationIdString();
        if (animation != null) {
            int style = ResourceUtil2.getStyleId(getContext(), animation);
            if (style != 0) {
                window.setWindowAnimations(style);
            }
        }
        initView();
    }

    /**
     * Finds a view of the layout by its id name.
     */
    protected View bindViewById(String idName) {
        return mRootView.findViewById(ResourceUtil2.getViewId(getContext(), idName));
    }

    /**
     * 布局id
     */
    public abstract int getLayoutName();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getGravity();

    public abstract boolean getCancel();

    public abstract boolean getOutCancel();

    public abstract String getWindowAnimationIdString();

    protected abstract void initView();
}
