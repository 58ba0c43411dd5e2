/*
 * Builds a toolbar by inflating a layout into itself and wiring a back icon, a centre area (title
 * plus optional small icon), an end area and a right icon. The three-argument constructor inflates
 * first and then applies the styled attributes, so every attribute read finds its view already in
 * place. Taps on the four tappable views all reach one onClick, which drops fast repeats and
 * forwards each tap to its own listener. When no back listener is set, a back tap finishes the
 * host activity instead. setScrollAlpha fades the title and centre and, when start or end colours
 * were given, blends them into one tint for the text and icons.
 */
package com.galtenor.kxqp.community.widgets;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.android.spush.MessagesHelper;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

public class ToolbarView extends FrameLayout implements View.OnClickListener {

    protected View backgroundView;
    protected ImageView backIcon;
    protected View centerView;
    protected LinearLayout centerInner;
    protected TextView titleView;
    protected ImageView smallIcon;
    private View endView;
    protected ImageView endIcon;
    private TextView redPointView;
    protected ImageView rightIcon;

    private OnBackClickListener backClickListener;
    private OnEndClickListener endClickListener;
    private OnCenterClickListener centerClickListener;
    private OnRightClickListener rightClickListener;

    /**
     * Created on first use in setScrollAlpha and then reused for every later call.
     */
    private ArgbEvaluator argbEvaluator;
    /**
     * Read from attributes at the end of the constructor and 0 when absent; when both are 0,
     * setScrollAlpha changes alpha only and leaves every tint alone.
     */
    private final int startColor;
    private final int endColor;

    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnEndClickListener {
        void onEndClick();
    }

    public interface OnCenterClickListener {
        void onCenterClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    /**
     * Combines all four callbacks so one object can be handed to
     * setOnClickListener(ToolbarClickListener) for every button.
     */
    public interface ToolbarClickListener extends OnBackClickListener, OnCenterClickListener,
            OnEndClickListener, OnRightClickListener {
    }

    /**
     * Gives empty bodies for the centre, end and right callbacks but leaves onBackClick abstract,
     * so every subclass must decide what back does.
     */
    public static abstract class ToolbarClickAdapter implements ToolbarClickListener {

        @Override
        public void onCenterClick() {

        }

        @Override
        public void onEndClick() {

        }

        @Override
        public void onRightClick() {

        }
    }

    public ToolbarView(Context context) {
        this(context, null);
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run before any attribute is applied, because the view fields stay null until the
        // layout is inflated.
        initViews();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ToolbarView);
        int backgroundColor = array.getColor(R.styleable.ToolbarView_background_color, 0x10B8A1);
        backgroundView.setBackgroundColor(backgroundColor);

        if (array.hasValue(R.styleable.ToolbarView_title)) {
            String title = array.getString(R.styleable.ToolbarView_title);
            setTitle(title);
        }

        // The end view is made visible only when the drawable actually resolves, so an attribute
        // pointing at nothing leaves it as the layout set it.
        if (array.hasValue(R.styleable.ToolbarView_end_icon)) {
            Drawable endIcon = array.getDrawable(R.styleable.ToolbarView_end_icon);
            if (endIcon != null) {
                this.endIcon.setImageDrawable(endIcon);
                endView.setVisibility(VISIBLE);
            }
        }
        if (array.hasValue(R.styleable.ToolbarView_end_tint)) {
            this.endIcon.setImageTintList(array.getColorStateList(R.styleable.ToolbarView_end_tint));
        }

        if (array.hasValue(R.styleable.ToolbarView_right_icon)) {
            Drawable rightIcon = array.getDrawable(R.styleable.ToolbarView_right_icon);
            if (rightIcon != null) {
                this.rightIcon.setImageDrawable(rightIcon);
                this.rightIcon.setVisibility(VISIBLE);
            }
        }
        if (array.hasValue(R.styleable.ToolbarView_right_tint)) {
            this.rightIcon.setImageTintList(array.getColorStateList(R.styleable.ToolbarView_right_tint));
        }

        if (array.hasValue(R.styleable.ToolbarView_back_tint)) {
            this.backIcon.setImageTintList(array.getColorStateList(R.styleable.ToolbarView_back_tint));
        }
        if (array.hasValue(R.styleable.ToolbarView_title_color)) {
            int color = array.getColor(R.styleable.ToolbarView_title_color,
                    titleView.getCurrentTextColor());
            titleView.setTextColor(color);
        }
        if (array.hasValue(R.styleable.ToolbarView_title_textSize)) {
            // The value is read as a plain float and setTextSize treats it as sp, so 18 means
            // 18sp.
            float size = array.getFloat(R.styleable.ToolbarView_title_textSize, 18);
            titleView.setTextSize(size);
        }
        // A small icon forces the centre container visible even when no title is set.
        if (array.hasValue(R.styleable.ToolbarView_small_icon)) {
            Drawable drawable = array.getDrawable(R.styleable.ToolbarView_small_icon);
            smallIcon.setImageDrawable(drawable);
            smallIcon.setVisibility(VISIBLE);

            centerInner.setVisibility(VISIBLE);
        }
        if (array.hasValue(R.styleable.ToolbarView_small_icon_size)) {
            // Sizes of 0 or less are ignored, keeping the layout's own width and height for the
            // icon.
            int size = array.getDimensionPixelOffset(R.styleable.ToolbarView_small_icon_size, 0);
            if (size > 0) {
                ViewGroup.LayoutParams lp = smallIcon.getLayoutParams();
                lp.width = size;
                lp.height = size;
                smallIcon.setLayoutParams(lp);
            }
        }
        // Maps 0 to START (also the default), 1 to CENTER and 2 to END; any other value keeps the
        // gravity already in the layout.
        int centerGravity = array.getInt(R.styleable.ToolbarView_center_gravity, 0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) centerInner.getLayoutParams();
        switch (centerGravity) {
            case 1:
                lp.gravity = Gravity.CENTER;
                break;
            case 2:
                lp.gravity = Gravity.END;
                break;
            case 0:
                lp.gravity = Gravity.START;
                break;
        }
        centerInner.setLayoutParams(lp);
        int paddingStart = array.getDimensionPixelSize(R.styleable.ToolbarView_center_padding_start, 0);
        int paddingEnd = array.getDimensionPixelSize(R.styleable.ToolbarView_center_padding_end, 0);
        int paddingTop = array.getDimensionPixelSize(R.styleable.ToolbarView_center_padding_top, 0);
        int paddingBottom = array.getDimensionPixelSize(R.styleable.ToolbarView_center_padding_bottom, 0);
        // Padding is applied only if some side is non-zero, so a layout-defined padding survives
        // when no padding attribute is given.
        if (paddingStart != 0 || paddingEnd != 0 || paddingTop != 0 || paddingBottom != 0) {
            centerInner.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
        if (array.hasValue(R.styleable.ToolbarView_center_background)) {
            Drawable drawable = array.getDrawable(R.styleable.ToolbarView_center_background);
            centerInner.setBackground(drawable);
        }
        if (array.hasValue(R.styleable.ToolbarView_center_visibility)) {
            int visibility = array.getInt(R.styleable.ToolbarView_center_visibility, 0);
            // 0 equals VISIBLE, the state the view already has, so only INVISIBLE (4) or GONE (8)
            // is applied.
            if (visibility != 0) {
                centerView.setVisibility(visibility);
            }
        }
        startColor = array.getColor(R.styleable.ToolbarView_start_color, 0x0);
        endColor = array.getColor(R.styleable.ToolbarView_end_color, 0x0);

        // Recycled only after the last read, including the two final colours assigned just above.
        array.recycle();
    }

    private void initViews() {
        // Attaching to this makes the inflated hierarchy a child of the toolbar, and findViewById
        // then searches within it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_alpha_toolbar, this, true);
        backgroundView = view.findViewById(R.id.v_background);
        backIcon = view.findViewById(R.id.iv_back);
        centerView = view.findViewById(R.id.v_center);
        centerInner = view.findViewById(R.id.v_center_inner);
        titleView = view.findViewById(R.id.tv_title);
        smallIcon = view.findViewById(R.id.iv_small_icon);
        endView = view.findViewById(R.id.v_end);
        endIcon = view.findViewById(R.id.iv_end);
        redPointView = view.findViewById(R.id.v_red_point);
        rightIcon = view.findViewById(R.id.iv_right);

        // All four targets share this view's onClick, which tells them apart by identity.
        backIcon.setOnClickListener(this);
        endView.setOnClickListener(this);
        centerInner.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is passed to Tracker before the fast-click check, so even dropped repeats are
        // recorded.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == backIcon) {
            // With no listener, back finishes the activity resolved from the context; if none is
            // resolved, the tap does nothing.
            if (backClickListener == null) {
                Activity activity = ActivityUtils.toActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            } else {
                backClickListener.onBackClick();
            }
        } else if (v == endView) {
            // The end, centre and right taps have no default action and are ignored while their
            // listener is null.
            if (endClickListener != null) {
                endClickListener.onEndClick();
            }
        } else if (v == centerInner) {
            if (centerClickListener != null) {
                centerClickListener.onCenterClick();
            }
        } else if (v == rightIcon) {
            if (rightClickListener != null) {
                rightClickListener.onRightClick();
            }
        }
    }

    /**
     * 设置背景颜色
     */
    public void setAlphaBackgroundColor(@ColorInt int color) {
        backgroundView.setBackgroundColor(color);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        titleView.setText(title);
        // An empty or null title makes the centre follow the small icon: with the icon GONE and
        // title "", the centre becomes GONE; with the icon VISIBLE, it stays visible.
        if (TextUtils.isEmpty(title)) {
            centerInner.setVisibility(smallIcon.getVisibility());
        } else {
            centerInner.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(@StringRes int titleRes) {
        // Unlike the String overload, this always shows the centre, even if the resource text is
        // empty.
        titleView.setText(titleRes);
        centerInner.setVisibility(VISIBLE);
    }

    /**
     * 设置小图标
     */
    public void setSmallIcon(String iconUrl) {
        // An empty URL returns early and leaves whatever icon and visibility were there before.
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        smallIcon.setVisibility(VISIBLE);
        ImageLoader.with(getContext())
                .load(iconUrl)
                .placeholder(R.drawable.default_icon)
                .into(smallIcon);

        centerInner.setVisibility(VISIBLE);
    }

    /**
     * 设置最右侧图标
     */
    public void setEndIcon(@DrawableRes int res) {
        endIcon.setImageResource(res);
    }

    /**
     * 设置右侧图标
     */
    public void setRightIcon(@DrawableRes int res) {
        rightIcon.setImageResource(res);
    }

    /**
     * 设置最右侧视图
     */
    public void setEndVisibility(int visibility) {
        endView.setVisibility(visibility);
    }

    /**
     * 设置右侧视图
     */
    public void setRightVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    /**
     * 设置红点数量
     */
    public void setRedPointCount(String countStr) {
        MessagesHelper.updateCountTextView(redPointView, countStr);
    }

    /**
     * 设置中间视图显示状态
     */
    public void setCenterVisibility(int visibility) {
        // Acts on the outer centre view, while setTitle and setSmallIcon toggle the inner
        // container; the centre shows only when both are visible.
        centerView.setVisibility(visibility);
    }

    /**
     * 设置返回按钮点击监听
     */
    public void setOnBackClickListener(OnBackClickListener clickListener) {
        this.backClickListener = clickListener;
    }

    public void setOnEndClickListener(OnEndClickListener clickListener) {
        this.endClickListener = clickListener;
    }

    public void setOnCenterClickListener(OnCenterClickListener centerClickListener) {
        this.centerClickListener = centerClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    /**
     * An overload separate from View.setOnClickListener; it replaces all four listeners at once
     * with the same object.
     */
    public void setOnClickListener(ToolbarClickListener clickListener) {
        this.backClickListener = clickListener;
        this.centerClickListener = clickListener;
        this.endClickListener = clickListener;
        this.rightClickListener = clickListener;
    }

    /**
     * 设置滚动透明度
     */
    public void setScrollAlpha(float alpha) {
        titleView.setAlpha(alpha);
        centerView.setAlpha(alpha);
        // Blends per channel from startColor at alpha 0 to endColor at alpha 1; alpha 0.5 gives
        // each channel's midpoint. If only one colour is set, the other end is the transparent 0.
        if(startColor != 0 || endColor != 0){
            if(argbEvaluator == null){
                argbEvaluator = new ArgbEvaluator();
            }
            ColorStateList tint = ColorStateList.valueOf((Integer) argbEvaluator.evaluate(alpha, startColor, endColor));
            titleView.setTextColor(tint);
            backIcon.setImageTintList(tint);
            endIcon.setImageTintList(tint);
            rightIcon.setImageTintList(tint);
        }
    }
}
