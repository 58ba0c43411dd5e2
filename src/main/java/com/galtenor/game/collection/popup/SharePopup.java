/*
 * A bottom share sheet with six target buttons that all go to one click listener. show stores the
 * ShareInfo, dims the activity window to half opacity and shows the popup on the bottom edge; a
 * null ShareInfo makes it do nothing. A tap maps the view's id to a ShareMedia and passes the
 * activity, the target and the four ShareInfo fields to MainRouterHolder.mainRouter.shareH5, then
 * dismisses. The dismiss listener restores full opacity.
 */
package com.galtenor.game.collection.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.router.main.MainRouterHolder;

import io.github.prototypez.service.main.ShareMedia;

public class SharePopup extends PopupWindow {

    private Context context;
    private Activity activity;
    private View contentView;
    private ViewGroup momentLayout;
    private ViewGroup wechatLayout;
    private ViewGroup qzoneLayout;
    private ViewGroup qqLayout;
    private ViewGroup weiboLayout;
    private ViewGroup moreLayout;
    private ShareInfo shareInfo;

    /**
     * Field initializers run after super(context) returns and before the rest of the constructor,
     * so this listener exists by the time initViews attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Taps do nothing until show has stored a ShareInfo.
            if (shareInfo != null) {
                ShareMedia shareMedia;
                // Dispatch compares view ids, so the six layouts need distinct ids. An id that
                // matches none falls back to MORE, the same result as the more button.
                if (v.getId() == momentLayout.getId()) {
                    shareMedia = ShareMedia.MOMENT;
                } else if (v.getId() == wechatLayout.getId()) {
                    shareMedia = ShareMedia.WECHAT;
                } else if (v.getId() == qzoneLayout.getId()) {
                    shareMedia = ShareMedia.QZONE;
                } else if (v.getId() == qqLayout.getId()) {
                    shareMedia = ShareMedia.QQ;
                } else if (v.getId() == weiboLayout.getId()) {
                    shareMedia = ShareMedia.WEIBO;
                } else if (v.getId() == moreLayout.getId()) {
                    shareMedia = ShareMedia.MORE;
                } else {
                    shareMedia = ShareMedia.MORE;
                }
                // The ShareInfo fields are passed as they are, and any of them can be null, since
                // ShareInfo has no constructor or checks.
                MainRouterHolder.mainRouter.shareH5(activity, shareMedia, shareInfo.title, shareInfo.content,
                        shareInfo.imageUrl, shareInfo.linkUrl);
                // Dismissing after the hand-off triggers the listener that restores the window's
                // opacity.
                SharePopup.this.dismiss();
            }
        }
    };


    public SharePopup(Activity context) {
        super(context);
        this.activity = context;
        this.context = context;
        setContentView(initViews());

        // Unlike OptionsPopup, this sheet spans the full width with no side margin.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.collection_bg_popup_options));
        setAnimationStyle(R.style.collection_pop_window_translate_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        setupDismissListener();
    }

    private View initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.collection_layout_share, null);
        momentLayout = contentView.findViewById(R.id.layout_moment);
        wechatLayout = contentView.findViewById(R.id.layout_wechat);
        qzoneLayout = contentView.findViewById(R.id.layout_qzone);
        qqLayout = contentView.findViewById(R.id.layout_qq);
        weiboLayout = contentView.findViewById(R.id.layout_weibo);
        moreLayout = contentView.findViewById(R.id.layout_more);

        momentLayout.setOnClickListener(clickListener);
        wechatLayout.setOnClickListener(clickListener);
        qzoneLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        weiboLayout.setOnClickListener(clickListener);
        moreLayout.setOnClickListener(clickListener);

        return contentView;
    }

    private void setupDismissListener() {
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                Window window = ((Activity) context).getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 1f;
                window.setAttributes(layoutParams);
            }
        });
    }

    /**
     * The stored info survives a dismissal, and the next show call replaces it.
     */
    public void show(ShareInfo shareInfo) {
        if (shareInfo != null) {
            this.shareInfo = shareInfo;
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 0.5f;
            window.setAttributes(layoutParams);
            // There is no y offset, so the sheet sits directly on the bottom edge.
            showAtLocation(window.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    /**
     * A plain holder filled in field by field by the caller before show.
     */
    public static class ShareInfo {
        public String title;
        public String content;
        public String imageUrl;
        public String linkUrl;
    }
}
