/*
 * Subscribe toggle with three states. Subscribed and unsubscribed each map to an icon, label, text
 * color and rounded background in stateStyles, and GONE hides the control. It starts in GONE, so
 * it stays hidden until setSubscribed or setUnsubscribed is called. Each setter changes the state
 * and redraws, and a tap reports the current state to the listener.
 */
package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;

import java.util.HashMap;

public class SubscribeButton extends FrameLayout {
    private View rootView;
    private ImageView iconView;
    private TextView textView;

    private String label = "状态1";

    /**
     * Public and mutable; refreshView reads it on every redraw, so a replaced entry applies from
     * the next state change. GONE has no entry.
     */
    public HashMap<SubscribeState, ButtonStyle> stateStyles = new HashMap<>();

    private SubscribeState state = SubscribeState.GONE;

    /**
     * May be null, in which case taps do nothing beyond tracking.
     */
    OnSubscribeClickListener clickListener;

    public SubscribeButton(Context context) {
        super(context);
        initViews(context);
    }

    public SubscribeButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SubscribeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        // With attachToRoot true, inflate returns this FrameLayout, so rootView is the button
        // itself and hiding it hides the whole control.
        rootView = LayoutInflater.from(context).inflate(R.layout.subscribe_button, this, true);

        textView = rootView.findViewById(R.id.iv_subscribe_text);
        iconView = rootView.findViewById(R.id.iv_subscribe_icon);

        // The cast requires the icon's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dip2px(context, 0);

        //已订阅状态背景
        GradientDrawable background1 = new GradientDrawable();
        background1.setCornerRadius(DensityUtil.dip2px(context, 13));
        // Alpha 150 of 255 makes the subscribed background translucent white behind the white
        // label.
        background1.setAlpha(150);
        background1.setColor(context.getResources().getColor(R.color.white));

        //未订阅状态背景
        GradientDrawable background2 = new GradientDrawable();
        background2.setCornerRadius(DensityUtil.dip2px(context, 13));
        background2.setColor(context.getResources().getColor(R.color.white));

        stateStyles.put(SubscribeState.HAD_SUBSCRIBED,new ButtonStyle(R.drawable.subscribe_icon,"已订阅", Color.parseColor("#FFFFFF"),background1));
        stateStyles.put(SubscribeState.UNSUBSCRIBE,new ButtonStyle(R.drawable.unsubscribe_icon,"订阅", Color.parseColor("#10B8A1"),background2));

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Reports the state at tap time; the button never changes its own state, so
                // changes come only through the setters.
                if (clickListener!=null){
                    clickListener.onStateClick(state);
                }
            }
        });

        refreshView();

    }

    private void refreshView(){

        // Null for GONE, which the branch below never reads.
        ButtonStyle style = stateStyles.get(state);

        if (state == SubscribeState.GONE){
            rootView.setVisibility(GONE);
        }else{
            rootView.setVisibility(View.VISIBLE);
            iconView.setBackgroundResource(style.iconRes);
            textView.setText(style.text);
            textView.setTextColor(style.textColor);
            rootView.setBackground(style.background);
        }


    }

    private class ButtonStyle{
        int iconRes;
        String text;
        int textColor;
        GradientDrawable background;

        public ButtonStyle(int i, String s, int color, GradientDrawable background1) {
            iconRes = i;
            text = s;
            textColor = color;
            background = background1;

        }
    }

    public void setUnsubscribed(){
        state = SubscribeState.UNSUBSCRIBE;
        refreshView();
    }

    public void setSubscribed(){
        state = SubscribeState.HAD_SUBSCRIBED;
        refreshView();
    }

    public enum SubscribeState {HAD_SUBSCRIBED,UNSUBSCRIBE,GONE}

    public void setSubscribeClick( OnSubscribeClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface OnSubscribeClickListener{
        void onStateClick(SubscribeState state);
    }
}
