/*
 * Builds and controls a share dialog, inflated by resource name, that sits at the bottom of the
 * screen. createView creates the dialog, tags each option view with an integer and routes every
 * click to one onClick. Tags 0 and 1 close the dialog through release, and tags 2 to 7 are passed
 * to the listener as the share type. show, dismiss and release all use the dialog, so createView
 * must run before any of them.
 */
package com.galtenor.kxqp.gs.discover.share;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

public class ShareDialog implements View.OnClickListener{
    private Context context;
    private Dialog dialog;
    private View contentView;
    private String content;
    private ViewFinder resourceHelper;
    private OnShareListener listener;

    public ShareDialog(Context context, String content) {
        this.context = context;
        this.content = content;
    }

    public View createView(){
        // The layout is inflated with no parent. The dialog below then sets it to full width and
        // wrap-content height.
        contentView = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "share_layout"), null);
        dialog = new Dialog(context, ResourceUtil2.getStyleId(context, "sharedialogWindowStyle"));

        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = dialog.getWindow();
        window.setWindowAnimations(ResourceUtil2.getStyleId(context,"main_menu_animstyle"));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        // The vertical offset is set to the full display height, and the window uses the menu
        // animation style.
        lp.y = window.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The changed layout params only take effect once passed back to the dialog here.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        resourceHelper = ViewFinder.getInstance(context);

        // Optional views are null-checked and skipped if the layout lacks them.
        View noticeLayout = resourceHelper.findViewByName("close_notice",contentView);
        if (noticeLayout != null){
            noticeLayout.setVisibility(View.GONE);
        }

        TextView shareContent = (TextView) resourceHelper.findViewByName("share_content",contentView);
        if (shareContent != null){
            shareContent.setText(content);
        }

        // Tagged views are used without null checks, so the layout must contain all eight named
        // views. A background color of 0 makes the backdrop transparent.
        View viewClose = resourceHelper.findViewByNameAndSetTag(contentView , "background",0);
        viewClose.setBackgroundColor(0);
        View viewCancel = resourceHelper.findViewByNameAndSetTag(contentView , "cancel",1);
        View qqSpaceLayout = resourceHelper.findViewByNameAndSetTag(contentView , "qq_space",4);
        View qqFriendLayout = resourceHelper.findViewByNameAndSetTag(contentView , "qq_friend",5);
        View moreSelectLayout = resourceHelper.findViewByNameAndSetTag(contentView , "select_more",7);

        View wxSpaceLayout = resourceHelper.findViewByNameAndSetTag(contentView , "friend_space",2);
        View wxFriendLayout = resourceHelper.findViewByNameAndSetTag(contentView , "wx_friend",3);
        View weiboSpaceLayout = resourceHelper.findViewByNameAndSetTag(contentView , "weibo_space",6);


        viewClose.setOnClickListener(this);
        viewCancel.setOnClickListener(this);
        wxSpaceLayout.setOnClickListener(this);
        wxFriendLayout.setOnClickListener(this);
        qqSpaceLayout.setOnClickListener(this);
        qqFriendLayout.setOnClickListener(this);
        weiboSpaceLayout.setOnClickListener(this);
        moreSelectLayout.setOnClickListener(this);

        return contentView;
    }

    /**
     * After release, context and the view finder are null. This instance should therefore not have
     * createView called again.
     */
    public void release() {
        context = null;
        contentView = null;
        resourceHelper = null;
        dialog.cancel();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public void show(){
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tag is parsed from its string form. Tags outside 0 to 7 match no case and are
        // ignored.
        switch (Integer.valueOf(v.getTag().toString())){
            case 0://背景关闭
            case 1://取消关闭
                release();
                break;
            case 2://微信朋友圈
                // With no listener set, share options do nothing and the dialog stays open. A
                // share click never closes the dialog by itself.
                if (listener != null){
                    listener.onShare(2);
                }
                break;
            case 3://微信好友
                if (listener != null){
                    listener.onShare(3);
                }
                break;
            case 4://QQ空间
                if (listener != null){
                    listener.onShare(4);
                }
                break;
            case 5://QQ好友
                if (listener != null){
                    listener.onShare(5);
                }
                break;
            case  6://微博分享
                if (listener != null){
                    listener.onShare(6);
                }
                break;
            case 7://更多
                if (listener != null){
                    listener.onShare(7);
                }
                break;
        }
    }

    /**
     * shareType receives the option tag: 2 WeChat Moments, 3 WeChat friend, 4 QQ Zone, 5 QQ
     * friend, 6 Weibo, 7 more.
     */
    public interface OnShareListener{
        void onShare(int shareType);
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }
}
