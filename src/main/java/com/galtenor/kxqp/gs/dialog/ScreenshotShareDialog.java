/*
 * A bottom-anchored, full-screen dialog previews a screenshot file and shares it. Each share
 * button first checks that its target app's package is installed. If it is, the dialog builds a
 * big-image share through ShareHelper and closes. If not, a toast appears and the dialog stays
 * open. Tapping the backdrop layout or the close button closes it.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.io.File;

/**
 *
 * 截屏分享弹窗
 */
public class ScreenshotShareDialog extends Dialog {
    /**
     * Only the (context, imagePath) constructor sets this. The themeResId constructor leaves it
     * null.
     */
    private String imagePath;
    private Context context;
    public ScreenshotShareDialog(Context context, String imagePath) {
        this(context, ResourceUtil2.getThemeId(context, "theme_dialog_no_title2"));
        // Assigned after this(...), because the delegating call must be the constructor's first
        // statement.
        this.imagePath = imagePath;
    }

    public ScreenshotShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = View.inflate(context, R.layout.screenshot_share_layout, null);
        setContentView(content);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // -1 is MATCH_PARENT for both width and height, so the transparent window covers the
            // screen and the layout's parent_layout can catch taps on the empty area.
            lp.width = -1;
            lp.height = -1;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(ResourceUtil2.getStyleId(context, "main_menu_animstyle"));
            //点空白处消失
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
        bindButtons(content);
    }

    public void bindButtons(View content) {
        // Every id looked up here must exist in content, because none of the results is
        // null-checked.
        View parentLayout = content.findViewById(R.id.parent_layout);
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
        ImageView imageView = content.findViewById(R.id.screenshot_img);
        // The whole file is decoded. If decoding returns null, the ImageView shows nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bitmap);
        Button close = content.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
        TextView weixinBtn = content.findViewById(R.id.tv_share_weixin);
        weixinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // When the package is missing, the dialog stays open and only shows a toast.
                if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                    //微信分享
                    shareImage(SocializeMedia.WEIXIN, imagePath);
                    dismiss();
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_wechat));
                }
            }
        });
        TextView weixinMonBtn = content.findViewById(R.id.tv_share_moment);
        weixinMonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Same package check as the button above, but shares to the moments media.
                if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                    //朋友圈分享
                    shareImage(SocializeMedia.WEIXIN_MONMENT, imagePath);
                    dismiss();
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_wechat));
                }
            }
        });

        TextView qqBtn = content.findViewById(R.id.tv_share_qq);
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (GSUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
                    //QQ分享
                    shareImage(SocializeMedia.QQ, imagePath);
                    dismiss();
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_qq));
                }
            }
        });
        TextView douyinBtn = content.findViewById(R.id.tv_share_douyin);
        douyinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Each button checks its own target package, and each has its own "not installed"
                // string.
                if (GSUtil.isAppInstalled(context, "com.ss.android.ugc.aweme")) {
                    //抖音分享
                    shareImage(SocializeMedia.DOU_YIN, imagePath);
                    dismiss();
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_douyin));
                }
            }
        });
    }

    private void shareImage(SocializeMedia socializeMedia, String imagePath) {
        // The cast needs an Activity context, so a plain Context here causes a ClassCastException.
        ShareHelper shareHelper = ShareHelper.instance((Activity) context);
        String username = UserInfoHelper.getInstance().getUserName(context);
        String title;
        //分享内容（大图）
        if (TextUtils.isEmpty(username)) {
            title = ResourceUtil2.getString(context,  "title_capture_image_share_default");
        } else {
            title = String.format(ResourceUtil2.getString(context, "title_capture_image_share"), username);
        }
        // The same title is passed for both of the first two arguments, and ServerUrls.siteUrl is
        // the link.
        BigImageShareParam param = new BigImageShareParam(title, title, ServerUrls.siteUrl);
        ShareImage shareImg = new ShareImage();
        shareImg.setLocalFile(new File(imagePath));
        // The thumb is the screenshot file itself, read from imagePath.
        param.setThumb(shareImg);
        shareHelper.shareMediaTo(socializeMedia, param);
    }

}
