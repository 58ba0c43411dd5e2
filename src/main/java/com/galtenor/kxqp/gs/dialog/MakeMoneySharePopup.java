/*
 * A full-width popup shows share targets. Each button carries an integer tag, and every click goes
 * to the one onClick here. Tag 0 only closes the popup. Any other tag closes it and passes the tag
 * to the registered listener. showAtAnchor shows the popup at the bottom and broadcasts a local
 * "show shadow" intent, and the dismiss listener it installs broadcasts the matching "hide"
 * intent.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

public class MakeMoneySharePopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private OnShareItemClickListener itemClickListener;

    /**
     * Inflates the layout and sizes the popup to the display width with wrapped height. It is
     * focusable and outside-touchable, so it takes focus and reacts to touches outside it.
     */
    public MakeMoneySharePopup(Activity context, int resource) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popContent = inflater.inflate(resource, null);
        setContentView(popContent);
        setWidth(context.getWindowManager().getDefaultDisplay().getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗口的高
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));// 设置弹出窗口的背景
        setAnimationStyle(ResourceUtil2.getStyleId(this.context, "IosDialog"));// 设置动画
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Must come after setContentView, because bindItemClicks looks buttons up through
        // getContentView().
        bindItemClicks(popContent);
    }




    public MakeMoneySharePopup(Activity context) {
        this(context, ResourceUtil2.getLayoutId(context, "dialog_make_money_share"));
    }

    private void bindItemClicks(View content) {
        ViewFinder shareFinder = ViewFinder.getInstance(context);
        // These tags become the shareType given to onItemClick: 3 weixin, 5 moments, 1 qq, 2 qq
        // zone, 4 weibo, 6 link, and 0 for cancel.
        View weChatView = shareFinder.findViewByNameAndSetTag(getContentView(), "btn_share_weixin", 3);
        View timeLineView = shareFinder.findViewByNameAndSetTag(getContentView(), "btn_share_monments", 5);
        View qqView = shareFinder.findViewByNameAndSetTag(getContentView(), "btn_share_qq", 1);
        View qqZoneView = shareFinder.findViewByNameAndSetTag(getContentView(), "btn_share_qq_zone", 2);
        View weiboView = shareFinder.findViewByNameAndSetTag(getContentView(), "btn_weibo", 4);
        View cancelView = shareFinder.findViewByNameAndSetTag(getContentView(), "btn_cancel", 0);
        View linkView = shareFinder.findViewByNameAndSetTag(getContentView(), "btn_link", 6);
        // Each button is optional, so a layout may leave out any of them.
        if (weChatView != null) {
            weChatView.setOnClickListener(this);
        }
        if (timeLineView != null) {
            timeLineView.setOnClickListener(this);
        }
        if (qqView != null) {
            qqView.setOnClickListener(this);
        }
        if (qqZoneView != null) {
            qqZoneView.setOnClickListener(this);
        }
        if (weiboView != null) {
            weiboView.setOnClickListener(this);
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
        if (linkView != null) {
            linkView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Integer shareItemType = (Integer) v.getTag();
        // Tag 0 closes the popup even when no listener is set. Any other tag does nothing at all,
        // not even close the popup, until setItemClickListener has been called.
        if (shareItemType == 0) {
            //取消
            dismiss();
        } else if (itemClickListener != null) {
            // The popup closes before the callback runs, so the hide-shadow broadcast goes out
            // before the listener acts. For example, tapping btn_share_qq calls onItemClick(v, 1).
            dismiss();
            itemClickListener.onItemClick(v, shareItemType);
        }
    }

    public void showAtAnchor(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        showShadow();
    }

    private void showShadow() {
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Set on every showAtAnchor call, replacing any earlier dismiss listener. A popup shown by
        // other means sends no hide broadcast.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    public void setItemClickListener(OnShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 分享item点击监听器
     */
    public interface OnShareItemClickListener {
        /**
         * shareType is the tag of the tapped view, from 1 to 6.
         */
        void onItemClick(View shareItemView, int shareType);
    }


}
