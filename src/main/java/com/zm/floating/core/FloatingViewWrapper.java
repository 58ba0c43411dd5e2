/*
 * Frame that inflates a layout holding back and close buttons and a content container, then puts
 * added content inside that container. The back button asks FloatingViewManager to show the next
 * view, and the close button clears the manager. Both button clicks are reported as analytics
 * event type 2. A BackClickListener, when set, receives back-key releases dispatched to this
 * frame.
 */
package com.zm.floating.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;
import com.zm.floating.BiParams;
import com.zm.floating.FloatingResources;
import com.zm.floating.R;

public class FloatingViewWrapper extends FrameLayout implements View.OnClickListener {

    private ImageView backButton;
    private ImageView closeButton;

    private ViewGroup contentContainer;

    private BackClickListener backClickListener;

    public void setBackClickEvent(BackClickListener backClickEvent) {
        this.backClickListener = backClickEvent;
    }

    public FloatingViewWrapper(Context context) {
        this(context, null);
    }

    public FloatingViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as parent attaches the inflated layout to the frame, and views are found by
        // resource name; the content container must be set before addView(View) can be used.
        View view = FloatingResources.getLayout(context, "view_floating_wrapper", this);
        backButton = view.findViewById(FloatingResources.getViewId(context,"v_back_floating"));
        closeButton = view.findViewById(FloatingResources.getViewId(context,"v_close_floating"));
        contentContainer = view.findViewById(FloatingResources.getViewId(context,"vg_content_floating"));
        backButton.setImageDrawable(FloatingResources.getDrawable(context, R.drawable.floating_ic_back));
        closeButton.setImageDrawable(FloatingResources.getDrawable(context, R.drawable.floating_ic_close));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Only the one-argument overload is redirected; the other addView overloads still add straight
     * to the frame.
     */
    @Override
    public void addView(View child) {
        contentContainer.addView(child);
    }

    @Override
    public void onClick(View v) {
        // Tracker is told of every click, including one on neither button.
        Tracker.onClick(v);
        if (v == backButton) {
            FloatingViewManager.getInstance().showNext();

            trackClick("返回按钮",v.getContext());

        } else if (v == closeButton) {
            FloatingViewManager.getInstance().clear();

            trackClick("关闭按钮",v.getContext());
        }
    }

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
        backButton.setClickable(true);
    }

    public void hideBackButton() {
        // INVISIBLE keeps the button's space in the layout, so the rest of the frame does not
        // shift.
        backButton.setVisibility(INVISIBLE);
        backButton.setClickable(false);
    }





    public ViewGroup getContentView() {
        return contentContainer;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Fires only on the key-up of BACK, so once per press, and still lets normal dispatch
        // continue.
        if(backClickListener!=null&&event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
            backClickListener.onBackClick();
        }
        return super.dispatchKeyEvent(event);
    }


    private void trackClick(String btnName,Context context){
        // Uses a fixed page name; toBundle prefixes the button name with it before the event is
        // sent.
        DataProvider.biEvent(context, BiParams.forEventType(2).setPage("游戏内_IM小窗").setBtnName(btnName).setGamePkgName(context.getPackageName()).setFloating().toBundle());
    }

    public interface BackClickListener{
         void onBackClick();
    }

}
