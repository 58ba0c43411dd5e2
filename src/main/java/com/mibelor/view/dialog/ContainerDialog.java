/*
 * Builds a configurable alert-style dialog as a DialogFragment: Builder fills one Params object,
 * and build applies its style and hands it to a new ContainerDialog. onCreateView inflates the
 * plain or scrollable container layout. bindViews looks up the title, message, buttons, close
 * button, border and content frame, then applyParams sets text, colors, margins, visibility,
 * optional HTML web content and an optional custom view from Params. bindClickListeners routes
 * button clicks to the Params listeners, onStart sizes the window from the Params width and
 * height, and dismiss and cancel events are forwarded to listeners copied from Params.
 */
package com.mibelor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.view.R;
import com.galtenor.game.collection.util.ViewHeightCalculator;
import com.galtenor.kxqp.util.DensityUtil;

/**
 * 可填充CustomView
 *
 * 若要使自定义布局完全填充, 设置删除标题和内部的按钮组
 */
public class ContainerDialog extends DialogFragment {
    /**
     * Set only through setParams. When it is null, the layout keeps its own content and onStart
     * uses the default width.
     */
    protected Params params;

    /**
     * Captured in onCreateView and used by applyParams and by onStart, which runs later.
     */
    private Context context;
    private View containerView;
    FrameLayout contentFrame;
    LinearLayout buttonGroup;
    private int cachedWidth = 0;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    TextView titleView;
    TextView messageView;
    TextView leftButton;
    TextView rightButton;
    ImageView closeButton;
    View borderView;

    private Runnable pendingRunnable;
    private long delayMillis = 0;
    /**
     * Taken from params.customView in applyParams, and added to contentFrame when set.
     */
    View customView;
    private ContentViewListener contentViewListener;

    /**
     * The order matters. params.scrollable must be set before this runs, because it picks the
     * layout. bindViews, which calls applyParams, must run before bindClickListeners, since both
     * use the bound views. The window content view is passed as parent only so the inflated root
     * gets layout params. attachToRoot is false because DialogFragment attaches the returned view
     * itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        Window window = getDialog().getWindow();
        if(params != null && params.scrollable){
            containerView = inflater.inflate(R.layout.customize_scroll_dialog_container,
                    (ViewGroup)window.findViewById(android.R.id.content), false);
        }else {
            containerView = inflater.inflate(R.layout.customize_dialog_container,
                    (ViewGroup)window.findViewById(android.R.id.content), false);
        }
        // A transparent window background lets the container layout's own background show. onStart
        // later replaces the size set here.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        bindViews(containerView);
        bindClickListeners();

        if(pendingRunnable != null){
            containerView.postDelayed(pendingRunnable, delayMillis);
        }
        if(contentViewListener != null){
            // The listener fires after params are applied and clicks are bound, so it sees the
            // final text and visibility.
            contentViewListener.onContentViewCreated(containerView);
        }
        return containerView;
    }

    /**
     * Called once the content view and its buttons exist, e.g. to report their exposure.
     */
    public void setOnViewCreatedListener(ContentViewListener listener) {
        this.contentViewListener = listener;
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // 不保存状态
    }

    /**
     * params.width above 0 is read as dp, so setWidth(280) gives dpToPx(280). WRAP_CONTENT (-2)
     * wraps. Any other value, including the default 0 and MATCH_PARENT (-1), gives the screen
     * width minus dpToPx(72). These attributes are set after onCreateView, so they override its
     * setLayout call.
     */
    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        if(params != null){
            if(params.width > 0){
                lp.width = DensityUtil.dpToPx(context, params.width);
            }else if(params.width == WindowManager.LayoutParams.WRAP_CONTENT){
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            }else{
                lp.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 72f);
            }
        }else {
            lp.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 72f);
        }
        // Height wraps, so content size decides it, unless a fixed height in dp is set.
        if(params != null && params.fixedHeight && params.height > 0){
            lp.height = DensityUtil.dpToPx(context, params.height);
        }else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        getDialog().getWindow().setAttributes(lp);
    }

    /**
     * Has the same signature as DialogFragment.show, so it overrides it. commitAllowingStateLoss
     * lets the dialog be added even after the manager has saved its state, where commit() would
     * throw.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * dismissListener and cancelListener are copied from params in applyParams. Without params
     * they stay null and nothing is forwarded.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null){
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if(cancelListener != null){
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * 绑定控件
     * @param contentView
     */
    private void bindViews(View contentView){
        titleView = contentView.findViewById(R.id.tv_title);
        messageView = contentView.findViewById(R.id.tv_message);
        leftButton = contentView.findViewById(R.id.tv_button_left);
        rightButton = contentView.findViewById(R.id.tv_button_right);
        closeButton = contentView.findViewById(R.id.close_btn);
        contentFrame = contentView.findViewById(R.id.fl_content);
        buttonGroup = contentView.findViewById(R.id.btn_group);
        borderView = contentView.findViewById(R.id.v_border);
        // applyParams must run only after every view field is looked up, since it writes to all of
        // them. Each id is expected in both container layouts, because the fields are used without
        // null checks.
        applyParams();
    }

    private void applyParams() {
        // Without params no view is changed, so the layout's own text and buttons show.
        if(params == null){
            return;
        }
        Dialog dialog = getDialog();
        if(dialog != null) {
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            // When cancelable is false, the key listener consumes every BACK key event, so BACK
            // never cancels; other keys return false and pass on. setCancelable is not called on
            // this path. Touching outside still follows canceledOnTouchOutside.
            if(!params.cancelable){
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // 拦截返回键
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }else{
                dialog.setCancelable(params.cancelable);
            }
        }
        cachedWidth = params.width;
        dismissListener = params.onDismissListener;
        cancelListener = params.onCancelListener;
        customView = params.customView;

        // The title is parsed as HTML. A null or empty title hides the view with GONE, and
        // titleColorRes 0 keeps the layout's color.
        if(!TextUtils.isEmpty(params.title)){
            titleView.setText(Html.fromHtml(params.title));
            titleView.setGravity(params.titleGravity);
            if(params.titleColorRes != 0){
                titleView.setTextColor(context.getResources().getColor(params.titleColorRes));
            }
        }else {
            titleView.setVisibility(View.GONE);
        }
        rightButton.setText(params.rightText);
        // Null or empty button text hides that button with GONE.
        if(!TextUtils.isEmpty(params.leftText)) {
            leftButton.setText(params.leftText);
        }else {
            leftButton.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(params.rightText)) {
            rightButton.setText(params.rightText);
        }else {
            rightButton.setVisibility(View.GONE);
        }
        // For each of these button settings, 0 means unset, so the layout's background or color
        // stays.
        if(params.rightBackgroundRes != 0){
            rightButton.setBackground(containerView.getContext().getResources().getDrawable(params.rightBackgroundRes));
        }
        if(params.rightTextColor != 0){
            rightButton.setTextColor(params.rightTextColor);
        }
        if(params.leftTextColor != 0){
            leftButton.setTextColor(params.leftTextColor);
        }
        if(TextUtils.isEmpty(params.message)) {
            messageView.setVisibility(View.GONE);
        }else {
            messageView.setText(params.message);
            // messageColor, a color int, takes precedence over contentColorRes, a color resource
            // id.
            if(params.messageColor != 0){
                messageView.setTextColor(params.messageColor);
            }else if(params.contentColorRes != 0){
                messageView.setTextColor(context.getResources().getColor(params.contentColorRes));
            }
        }
        // Gravity 0 keeps the layout's gravity.
        if(params.messageGravity != 0) {
            messageView.setGravity(params.messageGravity);
        }
        // Runs after the plain message, so the HTML text replaces it. It makes the message view
        // visible even when message was empty, and sets the line spacing multiplier to 1.2.
        if(!TextUtils.isEmpty(params.htmlMessage)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(Html.fromHtml(params.htmlMessage));
            messageView.setLineSpacing(0, 1.2f);
        }
        // HTML content goes into a WebView inside contentFrame. The frame gets new constraint
        // params, placed below the title, that replace the layout's own. The frame height is
        // ViewHeightCalculator's result plus dpToPx(36): a result of 300 px with 108 px for 36 dp
        // gives a 408 px frame holding a 300 px WebView. The border and message top margins drop
        // to 0.
        if(!TextUtils.isEmpty(params.contentHtml)){
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int contentHeight = ViewHeightCalculator.calculate(context, params.contentHtml);
            layoutParams.height = contentHeight + DensityUtil.dpToPx(context, 36);
            layoutParams.topToBottom = R.id.tv_title;
            layoutParams.leftMargin = DensityUtil.dpToPx(context, 16);
            layoutParams.rightMargin = DensityUtil.dpToPx(context, 16);
            contentFrame.setLayoutParams(layoutParams);
            ConstraintLayout.LayoutParams border = (ConstraintLayout.LayoutParams) borderView.getLayoutParams();
            border.topMargin = 0;
            ConstraintLayout.LayoutParams messagelayoutParams = (ConstraintLayout.LayoutParams) messageView.getLayoutParams();
            messagelayoutParams.topMargin = 0;
            WebView webView = createWebView(context);
            FrameLayout.LayoutParams webLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
            webLayoutParams.leftMargin = DensityUtil.dpToPx(context, 12);
            webLayoutParams.rightMargin = DensityUtil.dpToPx(context, 12);
            webLayoutParams.gravity = Gravity.CENTER;
            contentFrame.addView(webView, webLayoutParams);
            // The UTF-8 bytes are base64-encoded without padding, then passed with a matching
            // base64 encoding label and a utf-8 MIME charset.
            String encodedHtml = Base64.encodeToString(params.contentHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
            Tracker.loadData(webView, encodedHtml, "text/html; charset=utf-8", "base64");
        }
        // lineSpacing is in dp. When it is 0, the message keeps its own spacing. When it is above
        // 0, it also replaces the 1.2 multiplier set for htmlMessage. The title is always set to
        // dpToPx(lineSpacing) extra spacing with multiplier 1.
        if(params.lineSpacing > 0){
            messageView.setLineSpacing(DensityUtil.dpToPx(context, params.lineSpacing), 1f);
        }
        titleView.setLineSpacing(DensityUtil.dpToPx(context, params.lineSpacing), 1f);

        // INVISIBLE, unlike GONE, keeps the border's space in the layout.
        if(params.borderHidden) {
            borderView.setVisibility(View.INVISIBLE);
        }

        if(params.closeVisible){
            closeButton.setVisibility(View.VISIBLE);
        }else {
            closeButton.setVisibility(View.GONE);
        }

        // contentTopMargin is in pixels, with no dp conversion. The default -1 leaves the margin
        // alone and 0 clears it. It applies on top of any params set for contentHtml.
        if(params.contentTopMargin >= 0){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, params.contentTopMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            contentFrame.setLayoutParams(layoutParams);
        }

        if(params.containerBackgroundRes != 0){
            containerView.setBackground(containerView.getContext().getResources().getDrawable(params.containerBackgroundRes));
        }

        // leftButtonMarginEnd is in dp. -1 skips it, 0 removes the end margin, and 8 sets
        // dpToPx(8) as the left button's end margin.
        if(params.leftButtonMarginEnd >= 0){
            int marginEnd = DensityUtil.dpToPx(context, params.leftButtonMarginEnd);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) leftButton.getLayoutParams();
            lp.setMarginEnd(marginEnd);
            leftButton.setLayoutParams(lp);
        }

        if(params.leftBackground != null){
            leftButton.setBackground(params.leftBackground);
        }

        if(params.buttonGroupHidden){
            buttonGroup.setVisibility(View.GONE);
        }

        // buttonTopMargin is in pixels. The default -1 leaves the layout margin.
        if(params.buttonTopMargin >= 0){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) buttonGroup.getLayoutParams();
            lp.topMargin = params.buttonTopMargin;
            buttonGroup.setLayoutParams(lp);
        }

        if(customView == null) {
            if(params.customLayoutRes == 0){
                return;
            }
            View resView = LayoutInflater.from(getContext()).inflate(params.customLayoutRes, null, false);
            if(resView != null){
                customView = resView;
            }
        }else {
            // customView must not already have a parent, since addView refuses a child that has
            // one. Two dialogs built from one Builder share the same view.
            contentFrame.addView(customView);
            // Gravity.TOP pins the content frame to the parent's top, places the title below the
            // frame and places the button group below the message.
            if(params.layoutMode == Gravity.TOP){
                ConstraintLayout.LayoutParams frameLayoutParams = (ConstraintLayout.LayoutParams) contentFrame.getLayoutParams();
                frameLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                contentFrame.setLayoutParams(frameLayoutParams);
                ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
                titleParams.topToBottom = contentFrame.getId();
                titleView.setLayoutParams(titleParams);
                ConstraintLayout.LayoutParams btnGroupParams = (ConstraintLayout.LayoutParams) buttonGroup.getLayoutParams();
                btnGroupParams.topToBottom = messageView.getId();
                buttonGroup.setLayoutParams(btnGroupParams);
            }
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners(){
        // Left and right clicks don't dismiss the dialog. Their listeners receive the fragment and
        // must dismiss it themselves if needed. Every click is reported to Tracker.onClick first.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(params != null && params.leftClickListener != null){
                    params.leftClickListener.onClick(ContainerDialog.this);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if(params != null && params.rightClickListener != null){
                    params.rightClickListener.onClick(ContainerDialog.this);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Dismisses before the close listener runs, with state loss allowed, as in show.
                dismissAllowingStateLoss();
                if(params != null && params.closeClickListener != null){
                    params.closeClickListener.onClick(ContainerDialog.this);
                }
            }
        });
    }

    /**
     * Called by Builder.build. Params set after onCreateView affect only onStart's sizing and the
     * click handlers.
     */
    protected void setParams(Params params) {
        this.params = params;
    }

    /**
     * Settings filled by Builder. Most fields are package-private, so outside this package they
     * are set only through the Builder. Resource ids and colors use 0 for unset, and margins use
     * -1.
     */
    public static class Params{
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        String title;
        String message;
        String htmlMessage;
        String contentHtml;

        int messageGravity;

        String leftText;
        String rightText;

        View customView;
        int customLayoutRes;
        // 弹窗背景
        int containerBackgroundRes;
        // 消息文字颜色
        int messageColor;
        // 左边按钮文字颜色
        int leftTextColor;
        // 右边按钮文字颜色
        int rightTextColor;
        // 右边按钮背景
        int rightBackgroundRes;

        OnButtonClickListener leftClickListener;
        OnButtonClickListener rightClickListener;
        OnButtonClickListener closeClickListener;

        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnCancelListener onCancelListener;

        boolean borderHidden = false;
        int contentTopMargin = -1;
        int buttonTopMargin = -1;
        // 左边按钮与右边按钮的距离, 单位dp
        float leftButtonMarginEnd = -1;
        // 左边按钮背景
        Drawable leftBackground;
        // 是否显示关闭按钮
        boolean closeVisible = false;
        // 布局模式 可选值: Gravity.TOP
        int layoutMode;
        // 弹窗宽度
        int width;
        // content 区域是否可以滚动
        boolean scrollable = false;
        int titleGravity = Gravity.CENTER;

        int lineSpacing = 0;
        boolean buttonGroupHidden = false;
        // 标题与内容文字颜色资源, 0 保持布局颜色
        int titleColorRes;
        int contentColorRes;
        // 固定高度, 单位dp, fixedHeight 为 true 时生效
        int height;
        boolean fixedHeight = false;
        // DialogFragment 样式, 如 DialogFragment.STYLE_NORMAL
        int style = DialogFragment.STYLE_NORMAL;

        /**
         * Package-private, so other packages obtain Params only through a Builder.
         */
        Params() {}
    }

    /**
     * Receives the dialog, so a handler can dismiss it.
     */
    public static interface OnButtonClickListener{

        void onClick(DialogFragment dialogFragment);
    }

    /** Other names callers give the button listener; each is an {@link OnButtonClickListener}. */
    public static interface ClickListener extends OnButtonClickListener {}

    public static interface ClickCallback extends OnButtonClickListener {}

    public static interface OnClickCallback extends OnButtonClickListener {}

    public static interface DialogListener extends OnButtonClickListener {}

    /**
     * Notified on each onCreateView with the container's root view.
     */
    public static interface ContentViewListener{

        void onContentViewCreated(View view);
    }

    /**
     * Every setter writes into the single public params object and returns this for chaining.
     * Setters that share a field overwrite each other, so the last call wins. build hands this
     * same Params instance to the dialog, so Builder calls made after build still change that
     * dialog until its views are created.
     */
    public static class Builder {
        public Params params = new Params();

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setHtmlMessage(String htmlMessage) {
            params.htmlMessage = htmlMessage;
            return this;
        }

        public Builder setContentHtml(String contentHtml){
            params.contentHtml = contentHtml;
            return this;
        }

        public Builder setBorderHidden(boolean borderHidden){
            params.borderHidden = borderHidden;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            params.messageGravity = gravity;
            return this;
        }

        /**
         * The content text is the message under the title.
         */
        public Builder setContent(String content) {
            params.message = content;
            return this;
        }

        /**
         * setMessage, setContent and setSubMessage all write params.message.
         */
        public Builder setSubMessage(String subMessage) {
            params.message = subMessage;
            return this;
        }

        public Builder setContentGravity(int gravity) {
            params.messageGravity = gravity;
            return this;
        }

        /**
         * Writes the same field as setCustomView.
         */
        public Builder setContentView(View contentView) {
            params.customView = contentView;
            return this;
        }

        public Builder setShowClose(boolean showClose) {
            params.closeVisible = showClose;
            return this;
        }

        /**
         * @param style DialogFragment style, e.g. DialogFragment.STYLE_NORMAL (0)
         */
        public Builder setStyle(int style) {
            params.style = style;
            return this;
        }

        public Builder setTitleGravity(int gravity) {
            params.titleGravity = gravity;
            return this;
        }

        /**
         * Takes a color resource id, resolved in applyParams. setLeftTextColor, setRightTextColor
         * and setMessageColor take color ints instead.
         */
        public Builder setTitleColor(int colorRes) {
            params.titleColorRes = colorRes;
            return this;
        }

        public Builder setContentColor(int colorRes) {
            params.contentColorRes = colorRes;
            return this;
        }

        /**
         * Writes the same field as setContainerBackground, a drawable resource id.
         */
        public Builder setBackground(int backgroundRes) {
            params.containerBackgroundRes = backgroundRes;
            return this;
        }

        /**
         * @param height dialog height in dp, used with setFixedHeight(true)
         */
        public Builder setHeight(int height) {
            params.height = height;
            return this;
        }

        public Builder setFixedHeight(boolean fixedHeight) {
            params.fixedHeight = fixedHeight;
            return this;
        }

        /**
         * setLeftListener and setLeftClickListener set the same field.
         */
        public Builder setLeftListener(OnButtonClickListener listener) {
            params.leftClickListener = listener;
            return this;
        }

        public Builder setRightListener(OnButtonClickListener listener) {
            params.rightClickListener = listener;
            return this;
        }

        public Builder setLeftText(String leftText) {
            params.leftText = leftText;
            return this;
        }

        public Builder setLeftClickListener(OnButtonClickListener listener){
            params.leftClickListener = listener;
            return this;
        }

        public Builder setRightText(String rightText) {
            params.rightText = rightText;
            return this;
        }

        public Builder setRightClickListener(OnButtonClickListener rightClickListener) {
            params.rightClickListener = rightClickListener;
            return this;
        }

        public Builder setCloseClickListener(OnButtonClickListener closeClickListener) {
            params.closeClickListener = closeClickListener;
            return this;
        }

        public Builder setCustomView(View customView) {
            params.customView = customView;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setContainerBackground(int containerBackgroundRes) {
            params.containerBackgroundRes = containerBackgroundRes;
            return this;
        }

        public Builder setLeftTextColor(int leftTextColor) {
            params.leftTextColor = leftTextColor;
            return this;
        }

        public Builder setMessageColor(int messageColor) {
            params.messageColor = messageColor;
            return this;
        }

        public Builder setRightTextColor(int rightTextColor) {
            params.rightTextColor = rightTextColor;
            return this;
        }

        public Builder setRightBackground(int rightBackgroundRes) {
            params.rightBackgroundRes = rightBackgroundRes;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener){
            params.onDismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener){
            params.onCancelListener = listener;
            return this;
        }

        /**
         * Pixels, applied without dp conversion. -1 leaves the layout margin.
         */
        public Builder setContentTopMargin(int contentTopMargin) {
            params.contentTopMargin = contentTopMargin;
            return this;
        }

        public Builder setButtonTopMargin(int buttonTopMargin) {
            params.buttonTopMargin = buttonTopMargin;
            return this;
        }

        public Builder setLeftBackground(Drawable leftBackground) {
            params.leftBackground = leftBackground;
            return  this;
        }

        /**
         * leftButtonMarginEnd 左边按钮与右边按钮的距离
         * 单位: dp
         * @param leftButtonMarginEnd 左边按钮边界
         * @return
         */
        public Builder setLeftButtonMarginEnd(float leftButtonMarginEnd) {
            params.leftButtonMarginEnd = leftButtonMarginEnd;
            return this;
        }

        public Builder setCloseVisible(boolean visible){
            params.closeVisible = visible;
            return this;
        }

        public Builder setButtonGroupHidden(boolean hidden){
            params.buttonGroupHidden = hidden;
            return this;
        }

         /**
         * @param layoutMode Gravity.TOP 时自定义内容在标题上方，需要与 customView 同用
         * @return
         */
        public Builder setLayoutMode(int layoutMode) {
            params.layoutMode = layoutMode;
            return this;
        }

        /**
         * Positive values are dp. WRAP_CONTENT wraps, and any other value gives the screen width
         * minus 72 dp, as resolved in onStart.
         */
        public Builder setWidth(int width) {
            params.width = width;
            return this;
        }

        /**
         * Read in onCreateView to choose the scrollable container layout, so it must be set before
         * showing.
         */
        public Builder setScrollable(boolean scrollable) {
            params.scrollable = scrollable;
            return this;
        }

        /**
         * Extra spacing in dp for the title and message lines.
         */
        public Builder setLineSpacing(int lineSpacing) {
            params.lineSpacing = lineSpacing;
            return this;
        }

        /**
         * The setters from here to setLeftButtonBackground are aliases that forward to the primary
         * setters above.
         */
        public Builder setLeftButton(String leftText) {
            return setLeftText(leftText);
        }

        public Builder setLeftButtonText(String leftText) {
            return setLeftText(leftText);
        }

        public Builder setNegativeText(String leftText) {
            return setLeftText(leftText);
        }

        public Builder setRightButton(String rightText) {
            return setRightText(rightText);
        }

        public Builder setRightButtonText(String rightText) {
            return setRightText(rightText);
        }

        public Builder setPositiveText(String rightText) {
            return setRightText(rightText);
        }

        public Builder setPositiveListener(OnButtonClickListener listener) {
            return setRightListener(listener);
        }

        public Builder setRightButtonListener(OnButtonClickListener listener) {
            return setRightListener(listener);
        }

        public Builder setRightAction(OnButtonClickListener listener) {
            return setRightListener(listener);
        }

        public Builder setLeftButtonListener(OnButtonClickListener listener) {
            return setLeftListener(listener);
        }

        public Builder setLeftAction(OnButtonClickListener listener) {
            return setLeftListener(listener);
        }

        public Builder setLeftButtonBackground(Drawable leftBackground) {
            return setLeftBackground(leftBackground);
        }

        /** BACK cancels the dialog only when true, as with setCancelable. */
        public Builder setCancelableBackPress(boolean cancelable) {
            return setCancelable(cancelable);
        }

        /** @param type DialogFragment style, as with setStyle */
        public Builder setType(int type) {
            return setStyle(type);
        }

        /**
         * true gives the message Gravity.CENTER, and false gives it Gravity.START.
         */
        public Builder setContentCenter(boolean center) {
            return setContentGravity(center ? Gravity.CENTER : Gravity.START);
        }

        /**
         * Alias for setContentTopMargin, so the value is a top margin in pixels.
         */
        public Builder setContentMargin(int contentTopMargin) {
            return setContentTopMargin(contentTopMargin);
        }

        public Builder setHideButtons(boolean hidden) {
            return setButtonGroupHidden(hidden);
        }

        public ContainerDialog build() {
            ContainerDialog dialog = new ContainerDialog();
            // setStyle must come before the dialog is created. Theme 0 lets DialogFragment pick
            // its default theme for the style.
            dialog.setStyle(params.style, 0);
            dialog.setParams(params);
            return dialog;
        }
    }

    /**
     * 自定义加载webview 可自定义重写
     * @param context
     * @return
     */
    public WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        // A link navigation that reaches shouldOverrideUrlLoading is cancelled by returning true
        // and triggers the right button listener instead.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if(params != null && params.rightClickListener != null){
                    params.rightClickListener.onClick(ContainerDialog.this);
                }
                return true;
            }
        });
        return webView;
    }
}
