/*
 * Shows a full-width, white popup anchored to the bottom of the screen with two share buttons, and
 * forwards taps on them to a share-item listener. The constructor inflates the layout, sizes and
 * styles the window, then wires the buttons. Each button carries an integer tag that onClick hands
 * to the listener along with the view, so a listener must be set before a tap does anything.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private MakeMoneySharePopup.OnShareItemClickListener listener;

    public SharePopupWindow(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(ResourceUtil2.getLayoutId(context, "dialog_share_nyactivitys"), null);
        setContentView(popupView);
        // Width is the default display's width in pixels, so the popup spans the screen, while
        // height follows the content.
        setWidth(context.getWindowManager().getDefaultDisplay().getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable colorDrawable = new ColorDrawable(0xFFFFFFFF);
        setBackgroundDrawable(colorDrawable);
        setAnimationStyle(ResourceUtil2.getStyleId(this.context, "IosDialog"));
        // Focusable and outside-touchable, together with the background drawable set above, let a
        // touch outside the popup or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        initButtons();
    }

    private void initButtons() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        // Each button is looked up by resource name and given an integer tag (5 or 2) that onClick
        // reads back, and a button that is not found is skipped below.
        View wechat = viewFinder.findViewByNameAndSetTag(getContentView(), "btn_share_monments", 5);
        View qzone = viewFinder.findViewByNameAndSetTag(getContentView(), "btn_share_qq_zone", 2);

        if (wechat != null) {
            wechat.setOnClickListener(this);
        }

        if (qzone != null) {
            qzone.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The cast relies on initButtons having stored an Integer, and taps are dropped silently
        // while no listener is set.
        Integer tag = (Integer) v.getTag();
        if (listener != null) {
            listener.onItemClick(v, tag);
        }
    }

    /**
     * Anchors the popup at the bottom centre of the window that holds the given view, with no
     * offset.
     */
    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void setListener(MakeMoneySharePopup.OnShareItemClickListener listener) {
        this.listener = listener;
    }
}
