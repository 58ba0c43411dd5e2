/*
 * Switches the home header bar between its expanded and collapsed looks and passes boost text to
 * the accelerate card. bind must run first, because the transition methods return early while
 * actionBar is null; unbind clears it again. The expanded flag makes each transition run once per
 * state change. currentMode chooses whether the background transition, the status bar style or
 * both change. setBarMode resets the background to a transition drawable and records the mode.
 */
package com.galtenor.kxqp.gs.ui.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.accelerate.AccelerateCard;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.GSUtil;

/**
 * @des 顶部导航栏处理相关
 */
public class HeaderBarController {
    /**
     * Mode keys compared against currentMode. Any other value, including the initial empty string,
     * only animates the background.
     */
    public static String keyUsePic = "use_pic";
    public static String keyUseCalcColor = "use_calc_color";

    private LinearLayout actionBar;
    /**
     * Starts true, so the first call to expandHeader runs its transition and the first call to
     * collapseHeader does nothing.
     */
    private boolean expanded = true;//当前状态头部是否完全展开
    private String currentMode = "";//当前模式
    private MainFragment fragment;
    private Activity activity;
    private View bannerContainer = null;

    public HeaderBarController(MainFragment fragment) {
        this.fragment = fragment;
    }

    public void bind(Activity activity, FrameLayout newUiItem, View.OnClickListener onClickListener, LifecycleOwner owner) {
        this.activity = activity;
        LinearLayout headerLayout = newUiItem.findViewById(R.id.header_layout);
        headerLayout.setFocusable(true);
        headerLayout.setFocusableInTouchMode(true);
        headerLayout.requestFocus();
        actionBar = newUiItem.findViewById(R.id.action_bar);

        bannerContainer = newUiItem.findViewById(R.id.scroll_banner_container);
    }

    public void unbind(){
        actionBar = null;
        activity = null;
    }

    /**
     * 折叠状态顶部
     */
    public void expandHeader() {
        if (actionBar == null) {
            return;
        }
        // Runs only while expanded is true and then sets it to false, so calling this again does
        // nothing until collapseHeader runs.
        if (expanded) {
            // The cast relies on the background being a TransitionDrawable, such as the one
            // setBarMode installs.
            TransitionDrawable transitionBackground = (TransitionDrawable) actionBar.getBackground();
            if (TextUtils.equals(currentMode, keyUsePic)) {
                // Picture mode runs the 400 ms forward transition and applies the expanded status
                // bar style. Calc-colour mode changes only the status bar, and any other mode
                // changes only the background.
                transitionBackground.startTransition(400);
                StatusBarHelper.applyExpandedStyle(activity);
            } else if (TextUtils.equals(currentMode, keyUseCalcColor)) {
                StatusBarHelper.applyExpandedStyle(activity);
            } else {
                transitionBackground.startTransition(400);
            }
            expanded = false;
        }
    }

    /**
     * 展开状态顶部
     */
    public void collapseHeader() {
        // When this GSUtil check returns true the method does nothing, and expanded stays false.
        if (GSUtil.isPrepareEnvironmentResult(activity, false)) {
            return;
        }
        if (actionBar == null) {
            return;
        }
        if (!expanded) {
            TransitionDrawable transitionBackground = (TransitionDrawable) actionBar.getBackground();
            if (TextUtils.equals(currentMode, keyUsePic)) {
                // reverseTransition over the same 400 ms undoes the forward transition started in
                // expandHeader.
                transitionBackground.reverseTransition(400);
                StatusBarHelper.applyCollapsedStyle(activity);
            } else if (TextUtils.equals(currentMode, keyUseCalcColor)) {
                StatusBarHelper.applyCollapsedStyle(activity);
            } else {
                transitionBackground.reverseTransition(400);
            }
            expanded = true;
        }
    }

    /**
     * 设置顶部状态
     */
    public void setBarMode(String mode) {
        // Clearing the background first and then setting the resource gives a fresh transition
        // drawable. The mode is stored only while bound, so a call before bind leaves currentMode
        // unchanged.
        if (actionBar != null) {//设置初始背景
            actionBar.setBackground(null);
            actionBar.setBackgroundResource(R.drawable.transition_white_action_bar_domestic);
            currentMode = mode;
        }
        if (bannerContainer != null) {
            // The banner elevation is set whether or not the bar is bound.
            bannerContainer.setElevation(5);
        }
    }

    public void setAccelerateText(String txt) {
        AccelerateCard accelerateCard = getAccelerateCard();
        if (accelerateCard != null) {
            accelerateCard.setBoostText(fragment.getContext(), txt);
        }
    }

    /**
     * Returns the card's current boost text, with the vip_speed_up string swapped for boost_regin.
     * Returns null when there is no accelerate card.
     */
    private String resolveBoostText(Context context) {
        AccelerateCard accelerateCard = getAccelerateCard();
        if (accelerateCard == null) {
            return null;
        }
        String text = accelerateCard.getBoostText();
        if (context.getString(R.string.vip_speed_up).equals(text)) {
            text = context.getString(R.string.boost_regin);
        }
        return text;
    }

    /**
     * Returns null when the fragment has no "accelerate" component or that component is not an
     * AccelerateCard.
     */
    private AccelerateCard getAccelerateCard() {
        ComponentCard card = fragment.getComponent("accelerate");
        AccelerateCard accelerateCard;
        if (card instanceof AccelerateCard) {
            accelerateCard = (AccelerateCard) card;
        } else {
            return null;
        }
        return accelerateCard;
    }


    //公用刷新逻辑
    public void refreshBoostText(Context context) {
        // Reads the card's text and writes it back after the string swap, using the fragment's
        // context for the write.
        setAccelerateText(resolveBoostText(context));
    }

    public void onBoostTextChanged(String text) {
    }
}
