/*
 * Shows a single-line text bubble with a drawable background beside a tracked view. setConfig must
 * run first: it applies the PopTextConfig's background, text, tag, size and colour, builds
 * WRAP_CONTENT FrameLayout params, creates the listeners and measures the text width. attach()
 * adds the bubble once to config.container from a Runnable posted to the tracked view, and
 * registers a draw listener on that view that calls updatePosition. The deprecated show() path
 * instead adds the bubble as activity content and listens for global layout on the decor view.
 * updatePosition only recomputes margins when the container size differs from lastSize, and
 * remove() undoes both paths.
 */
package com.galtenor.kxqp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;

/**
 * 描述:带气泡的TextView
 */
public class PopText extends AppCompatTextView {
    /**
     * Set only by setConfig. show and attach check it for null, but updatePosition, remove and
     * shouldShow read it directly, so it must be set before any of them runs.
     */
    private PopTextConfig config;
    private ViewGroup decorView;
    private ViewTreeObserver.OnGlobalLayoutListener attachToActivity;
    private ViewTreeObserver.OnDrawListener drawListener;
    /**
     * Container width and height at the last recompute, starting at {0, 0}. A container still
     * measuring 0x0 is therefore skipped. At a steady size, for example 1080x1920, every later
     * draw returns early, so the margins only move when the container size changes.
     */
    private int[] lastSize;
    /**
     * These hold the margins from the last recompute and are read through getTrackViewTop and
     * getTrackViewLeft.
     */
    private int trackViewTop = 0;
    private int trackViewLeft = 0;
    /**
     * Text width in pixels, measured with this view's paint in setConfig. Only the TOP_LEFT
     * position uses it.
     */
    private int textWidth = 0;
    private FrameLayout.LayoutParams layoutParams;

    public PopText(Context context) {
        super(context);
        lastSize = new int[2];
    }

    public PopText(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastSize = new int[2];
    }

    public PopText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastSize = new int[2];
    }

    public void setConfig(PopTextConfig config) {
        this.config = config;

        setBackgroundResource(config.iconRes);
        // A textSize of 0, the default, keeps the view's current size; positive values are taken
        // as pixels.
        if (config.textSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, config.textSize);
        }
        setText(this.config.text);
        setTag(this.config.tag);
        // textColor is a colour resource id resolved through config.activity, so the activity must
        // be set on the attach path too.
        setTextColor(this.config.activity.getResources().getColor(this.config.textColor));
        setSingleLine(true);

        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        // Each listener is created only once, so later setConfig calls keep the same instances and
        // remove() unregisters exactly what was added.
        if (attachToActivity == null) {
            attachToActivity = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updatePosition();
                }
            };
        }

        if (drawListener == null) {
            drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    updatePosition();
                }
            };
        }

        Paint paint = getPaint();

        // Measured after the size and text are applied, so the paint reflects the configured size.
        textWidth = (int) paint.measureText(this.config.text);
    }

    @Deprecated
    public void show() {
        if (config == null) {
            Log.e("PopText", " 缺少 PopTextConfig");
            return;
        }

        attachToDecor();

        // The add in attachToDecor is posted, so visibility is set here before the view is
        // attached.
        if (shouldShow()) {
            setVisibility(VISIBLE);
            registerLayoutListener();
        } else {
            setVisibility(GONE);
        }
    }

    public void attach() {
        if (config == null) {
            Log.e("PopText", " 缺少 PopTextConfig");
            return;
        }

        attachWhenLaidOut();
    }

    private void attachWhenLaidOut() {
        if (config.trackView == null) {
            Log.e("PopText", "缺少跟踪的vie");
            return;
        }

        if (config.container == null) {
            Log.e("PopText", "容器的frameLayout");
            return;
        }

        // A view with this tag already in the container means the bubble is attached, so repeated
        // attach calls add no duplicate.
        if (config.container.findViewWithTag(config.tag) != null) {
            return;
        }

        // Removing before adding keeps a single registration when attach runs more than once.
        config.trackView.getViewTreeObserver().removeOnDrawListener(drawListener);
        config.trackView.getViewTreeObserver().addOnDrawListener(drawListener);
        config.trackView.post(new Runnable() {
            @Override
            public void run() {
                // The parent check stops a second add when two posted Runnables run back to back.
                if (getParent() == null) {
                    config.container.addView(PopText.this, layoutParams);

                    // Visibility is decided once, at add time. Later changes in the condition are
                    // not re-read on this path.
                    if (config.condition.shouldShow()) {
                        PopText.this.setVisibility(VISIBLE);
                    } else {
                        PopText.this.setVisibility(GONE);
                    }
                }
            }
        });
    }

    @Deprecated
    private void attachToDecor() {
        if (config.activity == null) {
            Log.e("PopText", "缺少activity");
            return;
        }

        decorView = (ViewGroup) config.activity.getWindow().getDecorView();

        // Drops any earlier view with the same tag from the decor tree, so repeated show calls
        // leave one bubble.
        View existView = decorView.findViewWithTag(config.tag);
        if (existView != null && existView.getParent() instanceof ViewGroup) {
            ((ViewGroup) existView.getParent()).removeView(existView);
        }

        if (config.trackView == null) {
            Log.e("PopText", "缺少跟踪的view");
            return;
        }

        // Kept invisible until the posted Runnable runs; show() then sets VISIBLE or GONE right
        // after this returns.
        setVisibility(INVISIBLE);
        config.trackView.post(new Runnable() {
            @Override
            public void run() {
                // Margins are filled in before the params are used for the add.
                updatePosition();
                if (decorView != null) {
                    config.activity.addContentView(PopText.this, layoutParams);
                    // Each add reports one dialog-show event named by position. TOP and
                    // MID_LOGIN_GOOGLE_ACCOUNT send the same name, and TOP_LEFT sends none.
                    switch (config.position) {
                        case MID_LOGIN_GOOGLE_ACCOUNT: {
                            reportShow("登录谷歌账号提示");
                            break;
                        }
                        case BOTTOM: {
                            reportShow("切换加速线路提示");
                            break;
                        }
                        case TOP: {
                            reportShow("登录谷歌账号提示");
                            break;
                        }
                        case TOP_LEFT: {
                            break;
                        }
                    }
                }
            }
        });
    }

    public void updatePosition() {
        if (config.container == null) {
            return;
        }

        int[] location = new int[2];
        // The container size only drives the change check. The margins come from the tracked
        // view's window coordinates.
        int height = config.container.getHeight();
        int width = config.container.getWidth();

        switch (config.position) {
            case TOP: {
                if (lastSize[0] == width && lastSize[1] == height) {
                    return;
                }

                config.trackView.getLocationInWindow(location);

                // The bubble starts a quarter of the way into the tracked view, sits 38dp above
                // its top and is shifted by yOffset. For a view at (200, 600) with width 400, at a
                // density where 38dp is 114px and with yOffset 0, this gives leftMargin 300 and
                // topMargin 486.
                layoutParams.leftMargin = location[0] + config.trackView.getWidth() / 4;
                layoutParams.topMargin = location[1] - DensityUtil.dip2px(config.activity, 38.0F) + config.yOffset;

                lastSize[0] = width;
                lastSize[1] = height;
                trackViewTop = layoutParams.topMargin;
                trackViewLeft = layoutParams.leftMargin;
                break;
            }

            case MID_LOGIN_GOOGLE_ACCOUNT: {
                if (lastSize[0] == width && lastSize[1] == height) {
                    return;
                }

                config.trackView.getLocationInWindow(location);

                // The bubble is left-aligned with the tracked view and 38dp above it; yOffset is
                // not applied here.
                layoutParams.leftMargin = location[0];
                layoutParams.topMargin = location[1] - DensityUtil.dip2px(config.activity, 38.0F);

                lastSize[0] = width;
                lastSize[1] = height;

                trackViewTop = layoutParams.topMargin;
                trackViewLeft = layoutParams.leftMargin;
                break;
            }

            case BOTTOM: {
                if (lastSize[0] == width && lastSize[1] == height) {
                    return;
                }

                config.trackView.getLocationInWindow(location);
                layoutParams.leftMargin = location[0];
                // The bubble is placed below the tracked view's bottom edge with a 16dp gap.
                layoutParams.topMargin = location[1] + config.trackView.getHeight() + DensityUtil.dip2px(config.activity, 16.0F);

                lastSize[0] = width;
                lastSize[1] = height;

                trackViewTop = layoutParams.topMargin;
                trackViewLeft = layoutParams.leftMargin;
                break;
            }

            case TOP_LEFT: {
                if (lastSize[0] == width && lastSize[1] == height) {
                    return;
                }

                config.trackView.getLocationInWindow(location);
                // This right-aligns the bubble: the view's right edge minus the text width minus
                // 90px. For x 100, width 500 and textWidth 200, that is 600 - 200 - 90 = 310. With
                // no measured text, or the view at x 0, it falls back to the quarter-width rule.
                if (textWidth > 0 && location[0] > 0) {
                    int rightEdge = location[0] + config.trackView.getWidth();
                    layoutParams.leftMargin = rightEdge - this.textWidth - 90;
                } else {
                    layoutParams.leftMargin = location[0] + config.trackView.getWidth() / 4;
                }

                layoutParams.topMargin = location[1] - DensityUtil.dip2px(config.activity, 38.0F);

                lastSize[0] = width;
                lastSize[1] = height;
                trackViewTop = layoutParams.topMargin;
                trackViewLeft = layoutParams.leftMargin;
                break;
            }
        }
    }

    public void setTopMargin(int marginTop) {
        // Changes the shared params in place. updatePosition overwrites the value whenever the
        // container size changes.
        this.layoutParams.topMargin = marginTop;
    }

    public int getTrackViewTop() {
        return trackViewTop;
    }

    public int getTrackViewLeft() {
        return trackViewLeft;
    }

    private void registerLayoutListener() {
        // Removing before adding keeps one registration across repeated show calls.
        decorView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(attachToActivity);
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(attachToActivity);
    }

    public void remove() {
        // Undoes the show path: the layout listener is unregistered and the bubble is detached
        // from wherever addContentView placed it.
        if (decorView != null) {
            decorView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(attachToActivity);
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        if (config.trackView != null) {
            config.trackView.getViewTreeObserver().removeOnDrawListener(drawListener);
        }

        if (config.container != null) {
            setVisibility(View.GONE);
            config.container.removeView(this);
        }
    }

    /**
     * With no condition, the bubble is treated as hidden.
     */
    public boolean shouldShow() {
        if (config.condition != null) {
            return config.condition.shouldShow();
        }
        return false;
    }

    public void reportShow(String dialog_name) {
        // Builds a toast-type dialog-show event with a fixed page name and the given dialog name,
        // then hands it to BiUploadHelper.
        BiEventDialogShow dialogShow = new BiEventDialogShow();
        dialogShow.current_page = "启动页";
        dialogShow.dialog_name = dialog_name;
        dialogShow.dialog_type = "toast";

        BiUploadHelper.getInstance().reportDialogShow(dialogShow);
    }

    /**
     * Builder-style settings for PopText, each setter returning this for chaining. The defaults
     * are the bob drawable, empty text, the color_d15964 colour, textSize 0 (keep the view's size)
     * and yOffset 0; everything else stays null until set.
     */
    public static class PopTextConfig {
        private int iconRes = R.drawable.bob;
        private String text = "";
        private int textColor = R.color.color_d15964;
        private ShowCondition condition;
        private Activity activity;
        private PopTextPosition position;
        private String tag;
        private int textSize;
        private int yOffset;
        private FrameLayout container;
        private View trackView;

        public PopTextConfig setTrackView(View trackView) {
            this.trackView = trackView;
            return this;
        }

        public PopTextConfig setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public PopTextConfig setContainer(FrameLayout container) {
            this.container = container;
            return this;
        }

        public PopTextConfig setCondition(ShowCondition condition) {
            this.condition = condition;
            return this;
        }

        public PopTextConfig setPosition(PopTextPosition position) {
            this.position = position;
            return this;
        }

        public PopTextConfig setTag2(String tag) {
            this.tag = tag;
            return this;
        }

        public PopTextConfig setTextSize2(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public PopTextConfig setYOffset(int offset) {
            this.yOffset = offset;
            return this;
        }

        public PopTextConfig setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public PopTextConfig setText2(String text) {
            this.text = text;
            return this;
        }

        public PopTextConfig setTextColor2(int textColor) {
            this.textColor = textColor;
            return this;
        }
    }

    public enum PopTextPosition {
        TOP,
        BOTTOM,
        MID_LOGIN_GOOGLE_ACCOUNT,
        TOP_LEFT,
    }

    /**
     * Read once at add time on the attach path, and through shouldShow on the show path.
     */
    public interface ShowCondition {
        boolean shouldShow();
    }
}
