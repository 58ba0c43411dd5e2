/*
 * Builds a centred confirmation dialog with content text, an optional hint, one or two buttons
 * and, when package names are supplied, a paged carousel of app icons. Callers set text, icons and
 * listeners through the chained setters before the dialog is first shown, because onCreate reads
 * those fields once when it inflates the layout. The carousel pairs a horizontal RecyclerView
 * backed by IconAdapter with a LinearSnapHelper and RecyclerViewPageChangeListenerHelper, which
 * reports the settled page so the dialog can scroll to it and update the PointIndicator. Button
 * clicks dismiss the dialog, then route through each button's tag to the positive or negative
 * listener.
 */
package com.galtenor.kxqp.gs.ui.search.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.util.ArrayList;

public class CustomDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * The window's android.R.id.content container, animated by show and dismiss.
     */
    private View contentView;

    /**
     * A null hint hides the hint view in onCreate.
     */
    private String hint;
    private String content;
    private String positiveText;
    private ButtonClickListener positiveListener;
    private String negativeText;
    private ButtonClickListener negativeListener;
    private ViewFinder viewFinder;
    /**
     * Chooses which buttons onCreate shows; the one-argument constructor passes 1, which falls to
     * the default case and shows both.
     */
    private int buttonMode;

    /**
     * Package names for the carousel; null or empty hides the whole icon area.
     */
    private ArrayList<String> icons;
    
    public CustomDialog(Context context) {
        this(context, 1);
    }

    /**
     * 自定义提示dialog
     *
     * @param mode 弹框模式
     */
    public CustomDialog(Context context, int mode) {
        super(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"));
        buttonMode = mode;
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;

        Window window = getWindow(); //得到当前窗体
        if (window != null) {
            // Cached so show and dismiss can animate it; it stays null when the dialog has no
            // window.
            contentView = window.getDecorView().findViewById(android.R.id.content);
        }
        viewFinder = ViewFinder.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp;
        if (dialogWindow != null) {
            lp = dialogWindow.getAttributes();
            //设置宽高
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        // The layout is resolved by name. A non-positive id means it was not found, and then only
        // an error is logged and no content view is set.
        int layoutId = ResourceUtil2.getLayoutId(context, "dialog_custom");
        if (layoutId > 0) {
            View view = View.inflate(context, layoutId, null);
            setContentView(view);

            // The fields read here come from the setters; changing them after onCreate has run
            // does not update these views.
            TextView tvContent = (TextView) viewFinder.findViewByName("content", view);
            if (content != null) {
                tvContent.setText(content);
            }
            TextView otherHint = (TextView) viewFinder.findViewByName("other_hint", view);
            if (otherHint != null) {
                if (hint == null) {
                    otherHint.setVisibility(View.GONE);
                } else {
                    otherHint.setText(hint);
                    otherHint.setVisibility(View.VISIBLE);
                }
            }
            // Tags 0 and 1 are how onClick tells the positive and negative buttons apart.
            Button btnPositive = (Button) viewFinder.findViewByNameAndSetTag(view, "positiveButton", 0);
            if (positiveText != null) {
                btnPositive.setText(positiveText);
            }
            btnPositive.setOnClickListener(this);

            Button btnNegative = (Button) viewFinder.findViewByNameAndSetTag(view, "negativeButton", 1);
            if (negativeText != null) {
                btnNegative.setText(negativeText);
            }
            btnNegative.setOnClickListener(this);

            LinearLayout llIcon = (LinearLayout) viewFinder.findViewByName("ll_icons",view);

            if(icons == null || icons.size() == 0){
                llIcon.setVisibility(View.GONE);
            }else{
                llIcon.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = (RecyclerView) viewFinder.findViewByName("icon_recycler_view",view);

                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

                // Each adapter item is a page of up to four icons, so 9 names give 3 pages.
                IconAdapter adapter = new IconAdapter(context, icons);
                recyclerView.setAdapter(adapter);

                // Snapping makes a fling settle with one page centred, which is the view the
                // scroll listener reads as the current page.
                LinearSnapHelper helper = new LinearSnapHelper();
                helper.attachToRecyclerView(recyclerView);

                PointIndicator pointIndicator = (PointIndicator)viewFinder.findViewByName("icon_point_indicator", view);
                // A single page needs no dots; the total is still passed so the indicator stays
                // consistent.
                if (adapter.getPageCount() == 1) {
                    pointIndicator.setVisibility(View.GONE);
                } else {
                    pointIndicator.setVisibility(View.VISIBLE);
                }
                pointIndicator.setTotalPage(adapter.getPageCount());
                recyclerView.addOnScrollListener(
                        new RecyclerViewPageChangeListenerHelper(
                                helper,
                                new RecyclerViewPageChangeListenerHelper.PageSelectedListener() {
                                    @Override
                                    public void onPageSelected(int position) {
                                        Log.d("CustomDialog", "onPageSelected: position = " + position );
                                        // Finish scrolling onto the settled page and highlight its
                                        // dot.
                                        recyclerView.smoothScrollToPosition(position);
                                        pointIndicator.setCurrentPage(position);
                                    }
                                }
                        )
                );
            }

            LinearLayout llBtn = (LinearLayout) viewFinder.findViewByName("ll_btn", view);
            // Side padding for the button bar, applied only when a single button is shown.
            final int DEFAULT_PADDING = dpToPx(16);
            // 2: 只显示取消按钮, 3: 只显示确认按钮, 其他: 两个按钮都显示
            switch (buttonMode) {
                case 3:
                    btnNegative.setVisibility(View.GONE);
                    btnPositive.setVisibility(View.VISIBLE);
                    llBtn.setPadding(DEFAULT_PADDING, 0, DEFAULT_PADDING, 0);
                    break;
                case 2:
                    btnNegative.setVisibility(View.VISIBLE);
                    btnPositive.setVisibility(View.GONE);
                    llBtn.setPadding(DEFAULT_PADDING, 0, DEFAULT_PADDING, 0);
                    break;
                default:
                    btnNegative.setVisibility(View.VISIBLE);
                    btnPositive.setVisibility(View.VISIBLE);
                    llBtn.setPadding(0, 0, 0, 0);
                    break;
            }

            // The new store theme gives the positive button its own background drawable.
            if (ThemeColors.isNewStoreTheme(context)) {
                if (btnPositive != null) {
                    Drawable bgPositiveDrawable = ResourceUtil2.getDrawable(context, "bg_custom_dialog_button2_new_store");
                    ThemeColors.setBackground(btnPositive, bgPositiveDrawable);
                }
            }
        } else {
            Log.e("CustomDialog", "bg_custom_dialog资源文件未找到");
        }
    }

    /**
     * super.show creates the dialog on first show, which runs onCreate, so the views exist before
     * the push-in animation starts on the content view.
     */
    @Override
    public void show() {
        super.show();
        AnimationSet in = (AnimationSet) AnimationUtils.loadAnimation(getContext(), ResourceUtil2.getAnimId(context,
            "dialog_push_in"));
        contentView.startAnimation(in);
    }

    /**
     * The push-out animation is started on the content view after the window is dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Animation out = AnimationUtils.loadAnimation(
            context, ResourceUtil2.getAnimId(context, "dialog_push_out"));
        contentView.startAnimation(out);
    }

    /**
     * Closes the dialog before the callback runs, then maps the tag (0 positive, 1 negative) to
     * its listener; if that listener is null, the click only closes the dialog.
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        dismiss();
        Object tag = view.getTag();
        // The tag is read back by parsing its string form as an integer.
        int mode = Integer.valueOf(tag.toString());
        switch (mode) {
            case 0:
                if (positiveListener != null) {
                    positiveListener.onButtonClick(view);
                }
                break;
            case 1:
                if (negativeListener != null) {
                    negativeListener.onButtonClick(view);
                }
                break;
        }
    }
    
    /**
     * Setters return this so calls can be chained before show.
     */
    public CustomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CustomDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }
    public CustomDialog setIcons( ArrayList<String> icons) {
        this.icons = icons;
        return this;
    }

    /**
     * 设置确认按钮的文字
     */
    public CustomDialog setPositiveText(String text) {
        positiveText = text;
        return this;
    }

    /**
     * 设置确认按钮的文字和监听器
     */
    public CustomDialog setPositiveButton(String text, ButtonClickListener listener) {
        // Sets the text and then delegates the listener to setPositiveListener, returning its
        // result for chaining.
        positiveText = text;
        return setPositiveListener(listener);
    }

    /**
     * 设置确认按钮点击监听器
     */
    public CustomDialog setPositiveListener(ButtonClickListener listener) {
        positiveListener = listener;
        return this;
    }

    /**
     * 设置取消按钮的文字
     */
    public CustomDialog setNegativeText(String text) {
        negativeText = text;
        return this;
    }

    /**
     * dp转px
     */
    private int dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 按钮点击事件回调接口
     */
    public interface ButtonClickListener {
        void onButtonClick(View view);
    }
}
