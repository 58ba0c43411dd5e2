/*
 * Shows a popup anchored to the bottom of the screen, with one tappable row per OptionBean. The
 * constructor sizes the window, sets its background, animation and focus, and installs a dismiss
 * listener. showOptions rebuilds the rows on each call and then shows the popup, dimming the
 * activity window to half alpha. The dismiss listener restores full alpha, and both steps cast
 * mContext back to the Activity given to the constructor.
 */
package com.galtenor.kxqp.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.kxqp.util.DensityUtil;
import com.tool.sdk_show_custom.R;

import java.util.List;

public class PopupMessageOptions extends PopupWindow {

    private Context mContext;
    private ViewGroup layout_container;

    public PopupMessageOptions(Activity context) {
        super(context);
        mContext = context;
        setContentView(initView());
        // The width is the display width in pixels minus what DensityUtil returns for 24dp.
        setWidth(context.getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(mContext, 24));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_jar_bg_popup_options));
        setAnimationStyle(R.style.message_jar_pop_window_translate_animation);
        setFocusable(true);
        // Focusable and outside-touchable let a tap outside or the back key dismiss the popup,
        // which triggers the alpha-restoring listener.
        setOutsideTouchable(true);
        update();
        initShadow();
    }
    private View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_jar_popup_options, null);
        // The inflated root is itself the container for the rows, so the layout's root must be a
        // ViewGroup.
        layout_container = (ViewGroup)view;
        return view;
    }

    private void initShadow() {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = ((Activity)mContext).getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
    }

    public void showOptions(List<OptionBean> options) {
        // Old rows are removed first so that repeated calls don't stack options, and a null or
        // empty list still shows an empty popup.
        layout_container.removeAllViews();
        if (options != null && options.size() > 0) {
            for (OptionBean optionBean: options) {
                TextView tv_option = new TextView(mContext);
                tv_option.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 48)));
                tv_option.setGravity(Gravity.CENTER);
                tv_option.setText(optionBean.text);
                tv_option.setTextColor(optionBean.txtColor);
                tv_option.setTextSize(optionBean.txtSize);
                tv_option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before the optional dismiss, while the popup is still
                        // showing.
                        if (optionBean.callback != null) {
                            optionBean.callback.run();
                        }
                        if (optionBean.autoDismiss) {
                            dismiss();
                        }
                    }
                });
                layout_container.addView(tv_option);
            }
        }
        showAtScreenBottom();
    }

    private void showAtScreenBottom() {
        View v = ((Activity)mContext).getWindow().getDecorView();
        Window window = ((Activity)mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the whole activity window behind the popup, and the listener set in initShadow
        // restores it to 1.
        params.alpha = 0.5f;
        window.setAttributes(params);
        // Positions the popup at the bottom centre of the decor view, raised 20dp from the bottom
        // edge.
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dip2px(mContext, 20));
    }

    /**
     * Describes one row: its label, its colour, the size given to setTextSize, an optional click
     * action, and whether a tap closes the popup.
     */
    public static class OptionBean {
        public String text;
        public int txtColor;
        public float txtSize;
        public Runnable callback;
        public boolean autoDismiss;
        public OptionBean(String text, int txtColor, float txtSize, Runnable callback, boolean dismiss) {
            this.text = text;
            this.txtColor = txtColor;
            this.txtSize = txtSize;
            this.callback = callback;
            this.autoDismiss = dismiss;
        }
    }

}
