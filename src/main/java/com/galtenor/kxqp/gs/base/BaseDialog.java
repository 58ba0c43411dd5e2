/*
 * A template for dialogs with a positive and a negative button. The constructor records the screen
 * size and installs a key listener. Setters called before show adjust size, offset, title,
 * message, checkbox and callbacks. onCreate then inflates getLayoutRes, finds child views by
 * resource name, wires them and sets the content. Size settings are read only in onCreate, and the
 * button and message setters do nothing until onCreate has found those views. Each click is routed
 * by the button's tag to a DialogActionListener or, failing that, a DialogCallback, and show and
 * dismiss also run the subclass's animations on the window content.
 */
package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.other.MyRadioGroup;

/**
 * 通用对话框
 */
public abstract class BaseDialog extends SafeDialog implements View.OnClickListener {
    protected Context context;
    protected int layoutId = -1;
    protected TextView positiveButton;
    protected TextView negativeButton;
    protected String message = null;
    protected boolean checkBoxHidden = false;
    protected CheckBox checkBox = null;
    protected MyRadioGroup radioGroup;
    protected View dialogView;
    protected View rootContent;
    protected DialogActionListener listener;
    /**
     * Height in dp used whenever height is zero or below.
     */
    protected int defaultHeight = 183;
    /**
     * Width in dp, read only in onCreate. Only a positive value replaces the default of screen
     * width minus margin.
     */
    protected int width = 0;
    /**
     * When true, the window keeps the theme's size and the content is wrap-content in both
     * directions.
     */
    protected boolean centered = false;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private int screenWidth;
    private int screenHeight;
    /**
     * Caller-chosen tag passed back unchanged to DialogCallback; it stays -1 until setType is
     * called.
     */
    private int type = -1;
    /**
     * Passed to DialogCallback. If its obj is a Bundle, the checkbox state is written into it
     * under "checkBox" before the callback runs.
     */
    protected Message payload = null;
    protected int height = -1;
    protected int yOffset = 0;

    /**
     * Total horizontal margin in dp subtracted from the screen width once, not per side.
     */
    protected int margin = 36;
    protected DialogCallback callback;
    protected TextView titleView;
    protected ViewFinder appHelper;
    protected TextView messageView;
    protected DialogInterface.OnKeyListener keyListener;

    /**
     * Returned from the key listener for every key. True therefore consumes all key events,
     * including Back, so Back no longer cancels the dialog.
     */
    private boolean keyHandled = false;
    protected String title = null;
    public boolean attached = false;
    /**
     * Makes the content wrap-content like centered does, but the window still gets the computed
     * width and height.
     */
    protected boolean wrapContent = false;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    private void initWindow(Context context) {
        // The application context is what onCreate uses for dp conversion, inflation and animation
        // loading.
        this.context = context.getApplicationContext();
        appHelper = ViewFinder.getInstance(this.context);
        // Must be requested before content is set, which onCreate does later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);//默认单击Dialog外侧的地方不取消Dialog
        Window window = getWindow();
        // The screen size is read once here, and onCreate computes the default width from these
        // values.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        rootContent = window.getDecorView().findViewById(android.R.id.content);
        setOnKeyListener(new DialogKeyListener());
    }

    class DialogKeyListener implements OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The caller's listener is told of each key, but its return value is ignored;
            // keyHandled alone decides whether the event is consumed.
            if (keyListener != null) {
                keyListener.onKey(dialog, keyCode, event);
            }
            Log.d("BaseDialog", "onKey: " + keyHandled);
            return keyHandled;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example at density 3: a margin of 36 dp on a 1080-pixel screen gives 1080 - 108 = 972
        // pixels wide, and the default 183 dp gives 549 pixels high.
        int totalMargin = DensityUtil.dip2px(context, (float) margin);
        int width = screenWidth - totalMargin;
        int height = DensityUtil.dip2px(context, this.height <= 0 ? defaultHeight : this.height);
        if (this.width > 0) {
            width = DensityUtil.dip2px(context, this.width);
        }
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // When centered, only gravity is set, and the window's width and height stay as the theme
        // gave them.
        if (centered) {
            //是否居中
            getWindow().setGravity(Gravity.CENTER);
        } else {
            lp.width = width;
            lp.height = height;
        }
        // The vertical offset applies in both modes and is converted from dp.
        lp.y = DensityUtil.dip2px(context, this.yOffset);
        lp.gravity = Gravity.CENTER;
        // The content's own layout params are derived separately from the window's: centred or
        // wrap-content dialogs let the layout size itself.
        width = centered || wrapContent ? LinearLayout.LayoutParams.WRAP_CONTENT : width;
        height = centered || wrapContent ? LinearLayout.LayoutParams.WRAP_CONTENT : height;
        LinearLayout.LayoutParams dialogLayoutParams = new LinearLayout.LayoutParams(width, height);
        layoutId = getLayoutRes();
        // A layout id of zero or below leaves the dialog without content.
        if (layoutId > 0) {
            dialogView = View.inflate(context, layoutId, null);
            if (dialogView != null) {
                // Views are found by resource name, so a layout only needs the names it uses. Any
                // name not found stays null and is skipped below.
                titleView = (TextView) appHelper.findViewByName("title", dialogView);
                // Tags 0 and 1 are the values onClick switches on.
                positiveButton = (TextView) appHelper.findViewByNameAndSetTag(dialogView, "positive", 0);
                negativeButton = (TextView) appHelper.findViewByNameAndSetTag(dialogView, "negative", 1);
                messageView = (TextView) appHelper.findViewByName("content", dialogView);
                View checkBoxView = appHelper.findViewByName("close_notice", dialogView);
                if (checkBoxView != null) {
                    checkBox = (CheckBox) checkBoxView;
                    // A hidden state set before onCreate is applied here; setCheckBoxVisible
                    // handles calls made afterwards.
                    if (checkBoxHidden) {
                        checkBox.setVisibility(View.GONE);
                    }
                    if (checkedChangeListener != null) {
                        checkBox.setOnCheckedChangeListener(checkedChangeListener);
                    }
                }
                if (messageView != null && message != null) {
                    messageView.setText(message);
                }
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }

                if (positiveButton != null) {
                    positiveButton.setOnClickListener(this);
                }

                if (negativeButton != null) {
                    negativeButton.setOnClickListener(this);
                }
                // Subclass texts replace the layout's labels only when they are non-empty.
                updateButtonTexts();
                setContentView(dialogView, dialogLayoutParams);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public void setCheckBoxVisible(boolean hasNoticeCheckBox) {
        // Stores the flag for onCreate and, if the checkbox already exists, applies it at once.
        this.checkBoxHidden = !hasNoticeCheckBox;
        if (checkBox != null) {
            checkBox.setVisibility(hasNoticeCheckBox ? View.VISIBLE : View.GONE);
        }
    }

    public void setPositiveIcon(Drawable icon) {
        if (positiveButton != null) {
            ThemeColors.applyDrawable(positiveButton, icon);
        }
    }

    /**
     * Tints the positive button's background with the colour (e.g. the theme colour); like the
     * Drawable form, it does nothing before onCreate.
     */
    public void setPositiveIcon(int color) {
        if (positiveButton != null) {
            positiveButton.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    /** Tints the negative button's background with the colour. */
    public void setNegativeIcon(int color) {
        if (negativeButton != null) {
            negativeButton.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    public void setPositiveTextColor(int textColor) {
        if (positiveButton != null) {
            positiveButton.setTextColor(textColor);
        }
    }

    public void setMessageScrollable(boolean scrollable) {
        if (messageView != null) {
            messageView.setVerticalScrollBarEnabled(scrollable);
        }
    }

    public void setNegativeTextColor(int textColor) {
        if (negativeButton != null) {
            negativeButton.setTextColor(textColor);
        }
    }

    public void setNegativeIcon(Drawable icon) {
        if (negativeButton != null) {
            ThemeColors.applyDrawable(negativeButton, icon);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tag set in onCreate selects the branch: 0 is positive and 1 is negative.
        switch (Integer.valueOf(v.getTag().toString())) {
            case 0:
                // The positive button dismisses only when the subclass allows it. The listener
                // takes precedence, so the callback runs only when no listener is set.
                if (shouldDismissOnPositive()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onPositive();
                } else if (callback != null) {
                    // The radio index and checkbox state are captured first, so the callback
                    // receives them through index and payload.
                    int selectedIndex = this.getCheckedIndex();
                    saveCheckState();
                    callback.onPositive(type, payload, selectedIndex);
                }
                break;
            case 1:
                // The negative button always dismisses before anyone is notified.
                dismiss();
                if (listener != null) {
                    listener.onNegative();
                    dismiss();
                } else if (callback != null) {
                    int selectedIndex = this.getCheckedIndex();
                    saveCheckState();
                    callback.onNegative(type, payload, selectedIndex);
                }
                break;
            default:
                break;
        }
    }

    private void saveCheckState() {
        // Only a Bundle in payload.obj is updated. Any other payload, or a missing checkbox,
        // leaves the payload unchanged.
        Object obj = payload != null ? payload.obj : null;
        if (obj != null && obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            if (checkBox != null) {
                bundle.putBoolean("checkBox", checkBox.isChecked());
                payload.obj = bundle;
            }

        }
    }

    @Override
    public void show() {
        super.show();

        // The show animation is skipped on devices whose board name contains the string checked
        // here.
        if (!Build.BOARD.toLowerCase().contains("meizu")) {
            Animation animation = AnimationUtils.loadAnimation(context, getShowAnimRes());
            rootContent.startAnimation(animation);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The exit animation runs on the content view after super.dismiss, even when SafeDialog's
        // check skipped the dismissal.
        Animation animation = AnimationUtils.loadAnimation(context, getDismissAnimRes());
        rootContent.startAnimation(animation);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setOnActionListener(DialogActionListener listener) {
        this.listener = listener;
    }

    public interface DialogActionListener {
        void onPositive();

        void onNegative();
    }

    /** The two buttons as confirm and cancel, for dialogs that take a DialogListener. */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Returns the position of the first checked child, or -1 when there is no group, no children
     * or nothing checked. Every child is cast to RadioButton, so the group must hold only those.
     */
    public int getCheckedIndex() {
        if (radioGroup != null) {
            int childCount = radioGroup.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    RadioButton c = (RadioButton) radioGroup.getChildAt(i);
                    if (c.isChecked()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public interface DialogCallback {
        void onPositive(int type, Message msg, int index);

        void onNegative(int type, Message msg, int index);
    }

    /** The same two buttons under the names some dialogs' callers use. */
    public interface ClickTypeCallBack {
        void positiveClick(int type, Message msg, int index);

        void negativeClick(int type, Message msg, int index);
    }

    public void setClickTypeCallBack(final ClickTypeCallBack clickTypeCallBack) {
        // Wraps the differently named callback as a DialogCallback. Passing null clears the
        // callback.
        setCallback(clickTypeCallBack == null ? null : new DialogCallback() {
            @Override
            public void onPositive(int type, Message msg, int index) {
                clickTypeCallBack.positiveClick(type, msg, index);
            }

            @Override
            public void onNegative(int type, Message msg, int index) {
                clickTypeCallBack.negativeClick(type, msg, index);
            }
        });
    }

    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Can be called again after onCreate to refresh labels when getPositiveText or getNegativeText
     * change.
     */
    public void updateButtonTexts() {
        if (positiveButton != null) {
            String name = getPositiveText();
            if (!TextUtils.isEmpty(name)) {
                positiveButton.setText(name);
            }

        }
        if (negativeButton != null) {
            String name = getNegativeText();
            if (!TextUtils.isEmpty(name)) {
                negativeButton.setText(name);
            }
        }
    }

    public String getNegativeText() {
        return null;
    }

    public String getPositiveText() {
        return null;
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setKeyHandled(boolean handled) {
        keyHandled = handled;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setWrapContent(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }

    /**
     * 点击对话框确定后是否应该dismiss对话框
     */
    public abstract boolean shouldDismissOnPositive();

    /**
     * Layout inflated by onCreate; zero or below means no content.
     */
    public abstract int getLayoutRes();

    /**
     * Animation resource run on the content by show.
     */
    public abstract int getShowAnimRes();

    /**
     * Animation resource run on the content by dismiss.
     */
    public abstract int getDismissAnimRes();
}
