/*
 * Clickable prompt that inflates a layout chosen by attribute and fills its text from a tip
 * attribute or from setTip. It gives the image a default icon when the layout supplies none. On
 * each click that ClickGuard does not block, it calls DataProvider.triggerLoginOp with the view's
 * Context. show and hide switch between VISIBLE and GONE.
 */
package com.tencent.qcloud.tuicore.floating;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;

public class FloatingLoginOpView extends FrameLayout {

    private TextView tvTip;
    /**
     * Latest tip text. It is set from the attribute before initView reads it, and updated by
     * setTip.
     */
    private String tip;

    public FloatingLoginOpView(@NonNull Context context) {
        this(context, null);
    }

    public FloatingLoginOpView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingLoginOpView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FloatingLoginOpView);
        int layoutId = attr.getResourceId(R.styleable.FloatingLoginOpView_floating_layout, R.layout.floating_view_login_op);
        // Read before initView runs, because initView applies it to the text view.
        tip = attr.getString(R.styleable.FloatingLoginOpView_floating_tip);
        attr.recycle();
        if (layoutId != 0) {
            initView(context, layoutId);
        }
    }

    private void initView(Context context, int layoutId) {
        if (isInEditMode()) {
            inflate(context, layoutId, this);
        } else {
            ResourcesHelper.getLayout(context, layoutId, this);
        }
        tvTip = findViewById(R.id.floating_tv_login_op);
        // An empty or missing tip leaves the layout's own text in place.
        if (!TextUtils.isEmpty(tip)) {
            tvTip.setText(tip);
        }

        ImageView ivLoginOp = findViewById(R.id.floating_iv_login_op);
        // A custom layout may leave out the image or set its own drawable. The default icon is
        // used only when the image exists and has no drawable.
        if (ivLoginOp != null && ivLoginOp.getDrawable() == null) {
            ivLoginOp.setImageDrawable(ResourcesHelper.getDrawable(getContext(), R.drawable.floating_ic_go_login));
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Tracker is notified before the guard check, so blocked clicks are still
                // reported.
                if (ClickGuard.isBlocked(view)) {
                    return;
                }
                DataProvider.triggerLoginOp(getContext());
            }
        });
    }

    public void setTip(int resId) {
        // Resolves the string resource, then goes through setTip(String).
        setTip(ResourcesHelper.getString(getContext(), resId));
    }

    public void setTip(String tip) {
        this.tip = tip;
        // tvTip is null when no layout was inflated or the layout lacks the text id. The tip is
        // still stored either way.
        if (tvTip != null) {
            tvTip.setText(tip);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
