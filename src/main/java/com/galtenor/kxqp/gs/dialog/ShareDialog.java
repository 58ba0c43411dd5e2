/*
 * Wraps a Dialog rather than extending it. buildView inflates share_layout, creates the Dialog and
 * tags each share button with a power of two from 2 to 64. onClick reads a tapped view's tag and
 * passes it, with packageName, to the listener. Tags 0 and 1 close the dialog. buildView, or one
 * of its aliases, must run before showDialog, isDialogShowing, dismissDialog, setShareType or
 * setContent can work, because those fields are only filled there. Powers of two let setShareType
 * take a bitmask.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

/**
 * 分享弹框
 */

public class ShareDialog implements View.OnClickListener {
    private Context context;
    /**
     * The one-argument constructor keeps this default. It is passed to every onShare call.
     */
    private String packageName = "com.mibelor.gspace";
    /**
     * The one-argument constructor fills this from the app_name string.
     */
    private String appName; //应用名称
    private View contentView; // 自定义对话框按键的视图
    private View wxFriendButton; // 微信好友
    private View friendSpaceButton;// 朋友圈
    private View qqFriendButton; // QQ好友
    private View qqSpaceButton; // QQ空间
    private View weiboSpaceButton; // 微博
    private View selectMoreButton; // 更多分享
    private Dialog dialog; // 对话框
    private ViewFinder shareViewFinder; // 对话框ViewFinder
    private OnShareMediaListener shareMediaListener; // 分享监听器
    private TextView contentTextView; // 对话框文本

    public ShareDialog(Context context) {
        this.context = context;
        this.appName = ResourceUtil2.getString(context, "app_name");
    }

    public ShareDialog(Context context, String packageName, String appName) {
        this.context = context;
        this.packageName = packageName;
        this.appName = appName;
    }

    public View buildView() {
        // Every call inflates a new view and creates a new Dialog. Any dialog built earlier is no
        // longer reachable through these fields.
        contentView = LayoutInflater.from(context).inflate(
                R.layout.share_layout, null);
        dialog = new Dialog(context, R.style.sharedialogWindowStyle);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度满屏
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        shareViewFinder = ViewFinder.getInstance(context);

        /****************设置对话框的View开始*****************/
        View closeNoticeView = contentView.findViewById(R.id.close_notice);
        // Hidden only when the layout has it.
        if (closeNoticeView != null) {
            closeNoticeView.setVisibility(View.GONE);
        }
        contentTextView = (TextView) shareViewFinder.findViewByName("share_content", contentView);
        if (contentTextView != null) {
            String shareContent = ResourceUtil2.getString(context, "share_content");
            // The text is set only when both the app name and the share_content template are
            // non-empty. The app name fills the template's format slot.
            if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(shareContent)) {
                String showText = String.format(shareContent, appName);
                contentTextView.setText(showText);
            }
        }
        // Background and cancel both get tag 1, so onClick closes the dialog for either of them.
        View backgroundView = shareViewFinder.findViewByNameAndSetTag(
                contentView, "background", 1);
        backgroundView.setBackgroundColor(0x00000000);
        View cancel = shareViewFinder.findViewByNameAndSetTag(contentView, "cancel", 1);
        // These views are used without null checks below, so share_layout must contain every one
        // of them.
        qqSpaceButton = shareViewFinder.findViewByNameAndSetTag(contentView, "qq_space", 8); // 设置QQ空间分享TAG为8
        qqFriendButton = shareViewFinder.findViewByNameAndSetTag(contentView, "qq_friend", 16); // 设置QQ好友分享TAG为16
        selectMoreButton = shareViewFinder.findViewByNameAndSetTag(contentView, "select_more", 64);
        friendSpaceButton = shareViewFinder.findViewByNameAndSetTag(contentView, "friend_space", 2); // 设置朋友圈分享TAG为2
        wxFriendButton = shareViewFinder.findViewByNameAndSetTag(contentView, "wx_friend", 4); // 设置微信好友分享TAG为4
        weiboSpaceButton = shareViewFinder.findViewByNameAndSetTag(contentView, "weibo_space", 32); // 设置微博分享TAG为32

        /****************设置对话框的View结束*****************/
        /****************设置对话框监听器开始*****************/
        backgroundView.setOnClickListener(this);
        cancel.setOnClickListener(this);
        friendSpaceButton.setOnClickListener(this);
        wxFriendButton.setOnClickListener(this);
        qqSpaceButton.setOnClickListener(this);
        qqFriendButton.setOnClickListener(this);
        weiboSpaceButton.setOnClickListener(this);
        selectMoreButton.setOnClickListener(this);
        /****************设置对话框监听器结束*****************/
        return contentView;
    }

    public void dismissDialog() {
        // After these fields are cleared, buildView fails on this instance because
        // LayoutInflater.from gets a null context. Build a new ShareDialog instead. The button and
        // text fields still hold their old views.
        context = null;
        contentView = null;
        shareViewFinder = null;
        dialog.cancel();
    }

    public void showDialog() {
        dialog.show();
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tag is parsed from its string form. Tags 0 and 1 close the dialog, and the share
        // tags call the listener.
        int clickTag = Integer.valueOf(v.getTag().toString());
        switch (clickTag) {
            case 0:
            case 1:
                dismissDialog();
                break;

            case 2:
                // Share clicks leave the dialog open, and nothing happens when no listener is set.
                if (shareMediaListener != null)
                    shareMediaListener.onShare(2, packageName); // 进行朋友圈分享
                break;

            case 4:
                if (shareMediaListener != null) {
                    shareMediaListener.onShare(4, packageName); // 进行微信好友分享
                }
                break;

            case 8:
                if (shareMediaListener != null) {
                    shareMediaListener.onShare(8, packageName);
                }
                break;

            case 16:
                if (shareMediaListener != null) {
                    shareMediaListener.onShare(16, packageName);
                }
                break;

            case 32:
                if (shareMediaListener != null) {
                    shareMediaListener.onShare(32, packageName);
                }
                break;

            case 64:
                if (shareMediaListener != null) {
                    shareMediaListener.onShare(64, packageName);
                }
                break;
        }

    }

    public void setShareListener(OnShareMediaListener shareListener) {
        this.shareMediaListener = shareListener;
    }

    /**
     * After buildView: replaces the dialog's text.
     */
    public void setContent(String content) {
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
    }

    /**
     * After buildView: shows only the share buttons whose tag (2, 4, 8, 16, 32, 64; see buildView)
     * is set in types, e.g. 10 keeps Moments (2) and QQ space (8).
     */
    public void setShareType(int types) {
        // The buttons and tags arrays are in matching order. For example, 20 (4|16) keeps only
        // wx_friend and qq_friend. Background and cancel are never hidden.
        View[] buttons = {friendSpaceButton, wxFriendButton, qqSpaceButton, qqFriendButton,
                weiboSpaceButton, selectMoreButton};
        int[] tags = {2, 4, 8, 16, 32, 64};
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                buttons[i].setVisibility((types & tags[i]) != 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    // Other names callers use for buildView, showDialog, dismissDialog and setShareListener.
    public View init() {
        // Each alias runs buildView again, so calling more than one alias builds a new dialog each
        // time.
        return buildView();
    }

    public View prepare() {
        return buildView();
    }

    public View create() {
        return buildView();
    }

    public void show() {
        showDialog();
    }

    public void dismiss() {
        dismissDialog();
    }

    public void setCallback(OnShareMediaListener shareListener) {
        setShareListener(shareListener);
    }

    /** Other names callers give {@link OnShareMediaListener}. */
    public interface ShareListener extends OnShareMediaListener {
    }

    /**
     * Callback extends this interface, and both extend OnShareMediaListener, so any of them can be
     * passed to setShareListener or setCallback.
     */
    public interface DialogCallback extends OnShareMediaListener {
    }

    public interface Callback extends DialogCallback {
    }
    /**
     * 分享监听器接口
     */
    public interface OnShareGameListener {
        /**
         * 分享回调
         * @param shareGameBean 分享游戏bean
         * @param media 分享媒体
         */
        void onShare(ShareGameBean shareGameBean, SocializeMedia media);
    }


    public interface OnShareMediaListener {
        /**
         * medal receives the tapped view's tag: 2, 4, 8, 16, 32 or 64.
         */
        void onShare(int medal, String packageName);
    }
}
