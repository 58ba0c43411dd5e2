/*
 * Shows a share dialog for one recorded screenshot or MP4 video and sends it to a chosen target.
 * After the container is first laid out, applyResource sizes and loads a preview and, for videos,
 * wires play, pause and completion handling. Each share button carries an integer tag that onClick
 * switches on. Images and videos sent to DOU_YIN go through ShareHelper, while other video shares
 * save the file to the gallery and open a guide dialog that launches the target app.
 */
package com.galtenor.kxqp.gs.record;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.discover.model.MediaResource;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.ui.share.core.param.VideoShareParam;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.other.LoadingDrawable;
import com.galtenor.kxqp.ui.detail.ImageItem;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import java.io.File;

public class RecordShareDialog extends BaseLayoutDialog implements View.OnClickListener{

    /**
     * Button views; each gets a fixed integer tag in onContentReady that onClick maps back to an
     * action.
     */
    private TextView momentView;
    private TextView weixinView;
    private TextView qqView;
    private TextView saveView;
    /**
     * The item being shared; may be null, in which case no preview is built and the share and save
     * actions do nothing.
     */
    private MediaResource resource;
    private ImageView picView;
    private VideoView videoView;
    private View resourceLayout;
    /**
     * Set after the first global layout so applyResource runs once, even though the layout
     * listener fires on every later layout pass.
     */
    private boolean layoutDone = false;
    private ImageView playView;
    private TextView douyinView;
    /**
     * Hides the play/pause button one second after playback starts; case 5 of onClick removes it
     * again when pausing.
     */
    private final Runnable hideStartRunnable = new Runnable() {
        @Override
        public void run() {
            playView.setVisibility(View.GONE);
        }
    };

    /**
     * Only stores the resource; views are bound later in onContentReady.
     */
    public RecordShareDialog(Context context, MediaResource resource) {
        super(context);
        this.resource = resource;
    }

    /**
     * Finds the views by layout name, tags and registers the buttons, and defers the preview until
     * the container has a width.
     */
    @Override
    protected void onContentReady(View root) {
        videoView = TextViewUtils.findView("video_view", root);
        picView = TextViewUtils.findView("iv_pic", root);
        playView = TextViewUtils.findView("iv_start", root);
        weixinView = TextViewUtils.findView("tv_share_weixin", root);
        momentView = TextViewUtils.findView("tv_share_moment", root);
        qqView = TextViewUtils.findView("tv_share_qq", root);
        douyinView = (TextView) root.findViewById(R.id.tv_share_douyin);
        saveView = TextViewUtils.findView("tv_share_save", root);

        resourceLayout = TextViewUtils.findView("rl_resource", root);

        // Tags 1 to 6 must match the case labels in onClick; changing one without the other sends
        // a click to the wrong action.
        weixinView.setTag(1);
        momentView.setTag(2);
        qqView.setTag(3);
        saveView.setTag(4);
        playView.setTag(5);
        douyinView.setTag(6);

        weixinView.setOnClickListener(this);
        momentView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        douyinView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        playView.setOnClickListener(this);

        // apply the resource once, after the container has been laid out and has a width
        resourceLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // adjustSize reads resourceLayout.getWidth(), which is zero before layout, so the
                // preview is built on the first layout callback only.
                if (!layoutDone) {
                    applyResource();
                    layoutDone = true;
                }
            }
        });


        // When the package checker reports it is initialized, the WEIXIN and WEIXIN_MONMENT
        // buttons are hidden and only QQ, DOU_YIN and save stay visible.
        if (PackageChecker.Companion.getInstance().isInitialized()) {
            weixinView.setVisibility(View.GONE);
            momentView.setVisibility(View.GONE);
        }


    }

    /**
     * Builds the preview. It first sizes the views from the width and height stored in the
     * resource, then resizes the picture again once the real image has decoded.
     */
    private void applyResource() {
        if (resource != null) {
            picView.setVisibility(View.VISIBLE);
            picView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Size from the resource metadata; also reused below to size the video view.
            ImageItem imageSize = new ImageItem();
            imageSize.setWidth(resource.getWidth());
            imageSize.setHeight(resource.getHeight());
            Log.d("VideoShareDialog", "applyResource imageSize: " + imageSize);


            adjustSize(imageSize, picView);

            // The placeholder is built after adjustSize so it takes the computed preview size
            // rather than the layout file's size.
            LoadingDrawable drawable = new LoadingDrawable(context, picView.getLayoutParams().width, picView.getLayoutParams().height);
            ImageLoader.with(context).load(resource.getLocalPath()).placeholder(drawable).listener(new ImageCallback() {
                @Override
                public boolean onResourceReady(Object resource) {
                    return adjustImageSize((Drawable)resource);
                }

                // Resizes picView from the decoded drawable's intrinsic size, which can differ
                // from the stored metadata; a null drawable leaves the earlier size in place.
                public boolean adjustImageSize(Drawable drawable) {
                    if (drawable != null) {
                        ImageItem imageItem = new ImageItem();
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        imageItem.setWidth(width);
                        imageItem.setHeight(height);
                        adjustSize(imageItem, picView);
                    }
                    return false;
                }
            }).into(picView);

            // Only MP4 items get a video view and a play button; the picture stays visible on top
            // until playback starts.
            if (resource.getResourceType() == ResourceType.VIDEO_MP4) {
                videoView.setVisibility(View.VISIBLE);
                adjustSize(imageSize, videoView);
                playView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(resource.getLocalPath());
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                    }
                });
                videoView.setOnClickListener(new View.OnClickListener() {

                    // A separate runnable from hideStartRunnable, so removing one from the play
                    // button's queue does not cancel the other.
                    private Runnable hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            playView.setVisibility(View.GONE);
                        }
                    };

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // Tapping a playing video with the button hidden shows the button for
                        // three seconds, with any pending hide reset first; in every other case
                        // the button is just shown.
                        if (videoView.isPlaying() && playView.getVisibility() == View.GONE) {
                            playView.setVisibility(View.VISIBLE);
                            playView.removeCallbacks(hideRunnable);
                            playView.postDelayed(hideRunnable, 3000);
                        } else {
                            playView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When playback ends, the still picture and the start icon come back, so
                        // the preview looks as it did before the first play.
                        picView.setVisibility(View.VISIBLE);
                        playView.setVisibility(View.VISIBLE);
                        playView.setImageResource(ResourceUtil2.getDrawableId(context, "ic_record_video_start"));
                    }
                });
            }
        }
    }

    /**
     * Fits a view into the preview area by aspect ratio. Landscape or square images fill the
     * container width: a 1920x1080 item in a 1000 px container gets 1000 x (1000 / 1920 x 1080) =
     * 1000 x 562. Portrait images get a fixed 320 dp height, with the width scaled to match: if
     * that height is 960 px, a 1080x1920 item gets 960 / 1920 x 1080 = 540 px width.
     */
    private void adjustSize(ImageItem imageItem, View view) {
        // The cast requires the view's parent to be a RelativeLayout; the layout file must keep
        // that.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (imageItem.getWidth() >= imageItem.getHeight()) {
            layoutParams.width = resourceLayout.getWidth();
            // The float multiplier keeps the division from truncating to zero before the height is
            // scaled; the result is cut to an int at the end.
            layoutParams.height = (int) (resourceLayout.getWidth() * 1.0F / imageItem.getWidth()  * imageItem.getHeight());
            view.requestLayout();

        } else {
            // For portrait images the height is set before the width because the width is computed
            // from it.
            layoutParams.height = DensityUtil.dip2px(context, 320.0f);
            layoutParams.width = (int) (layoutParams.height * 1.0F / imageItem.getHeight() * imageItem.getWidth());
            view.requestLayout();

        }
    }

    @Override
    public String getLayoutName() {
        return "dialog_share_record";
    }

    @Override
    public int getLeftMargin() {
        return 0;
    }

    @Override
    public int getRightMargin() {
        return 0;
    }

    /**
     * Routes every button click by the integer tag set in onContentReady. Non-integer or missing
     * tags are ignored.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
            switch ((int)tag) {
                case 1:
                    // Each share case checks that the target package is installed first, and shows
                    // a "not installed" toast instead of sharing when it is missing.
                    if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                        shareMedia(SocializeMedia.WEIXIN);
                    } else {
                        ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 2:
                    if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                        shareMedia(SocializeMedia.WEIXIN_MONMENT);
                    } else {
                        ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                    }
                    break;
                case 3:
                    if (GSUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
                        shareMedia(SocializeMedia.QQ);
                    } else {
                        ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                    }
                    break;
                case 4:
                    //tv_share_save
                    if (resource != null) {
                        // The toast follows the save call directly, without checking whether the
                        // save worked.
                        DeviceUtil.saveImageToGallery(context, new File(resource.getLocalPath()));
                        ToastUtil.showToast(context, "已保存到相册~");
                    }
                    break;
                case 5://iv_start
                    // The play button toggles playback. Starting playback hides the still picture,
                    // switches to the pause icon and hides the button after one second. Pausing
                    // cancels that hide and shows the start icon.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playView.removeCallbacks(hideStartRunnable);
                        playView.setImageResource(ResourceUtil2.getDrawableId(context, "ic_record_video_start"));
                        playView.setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        picView.setVisibility(View.GONE);
                        playView.setImageResource(ResourceUtil2.getDrawableId(context, "ic_record_video_pause"));
                        playView.postDelayed(hideStartRunnable, 1000);
                    }
                    break;
                case 6:
                    if (GSUtil.isAppInstalled(context, "com.ss.android.ugc.aweme")) {
                        shareMedia(SocializeMedia.DOU_YIN);
                    } else {
                        ToastUtil.showToast(context, context.getString(R.string.share_sdk_not_install_douyin));
                    }
                default:
            }
        }
    }

    /**
     * Chooses how to share by resource type. Images go to any target as a big-image share. MP4
     * videos go directly to DOU_YIN as a video share, and to any other target through the
     * save-and-guide path. Other types, or a null resource, do nothing.
     */
    private void shareMedia(SocializeMedia media) {
        if (resource == null) return;

        if (resource.getResourceType() == ResourceType.PIC_JPG) {
            // Casting the context to Activity requires the dialog to have been created with an
            // Activity context.
            ShareHelper shareHelper = ShareHelper.instance((Activity) context);
            shareHelper.from(4);

            String userName = (UserInfoHelper.getInstance().getDisplayName(context));
            // With no display name, a default title is used; otherwise the name is formatted into
            // the title string.
            String title = TextUtils.isEmpty(userName) ? ResourceUtil2.getString(context, "title_capture_image_share_default") : String.format(ResourceUtil2.getString(context, "title_capture_image_share"), userName);
            // The same title is passed twice and the page link is the site URL; the image itself
            // goes in as a local file thumb.
            BigImageShareParam param = new BigImageShareParam(title, title, ServerUrls.siteUrl);
            ShareImage shareImage = new ShareImage();
            shareImage.setLocalFile(new File(resource.getLocalPath()));
            param.setThumb(shareImage);

            shareHelper.shareMediaTo(media, param);
        } else if (media == SocializeMedia.DOU_YIN && resource.getResourceType() == ResourceType.VIDEO_MP4){
            ShareHelper shareHelper = ShareHelper.instance((Activity) context);
            shareHelper.from(4);

            VideoShareParam param = new VideoShareParam(resource.getLocalPath());

            shareHelper.shareMediaTo(SocializeMedia.DOU_YIN, param);
        } else if (resource.getResourceType() == ResourceType.VIDEO_MP4){
            saveAndShowGuide(media);
        }
    }

    /**
     * Shows a second dialog that explains the target's video-share limit and offers a button that
     * opens the target app so the user can upload the saved video there. Media values other than
     * QQ, WEIXIN and WEIXIN_MONMENT get the dialog with no text or click handler set.
     */
    private void showShareGuide(SocializeMedia media) {
        BaseLayoutDialog baseLayoutDialog = new BaseLayoutDialog(context) {
            @Override
            protected void onContentReady(View root) {

            }

            @Override
            public String getLayoutName() {
                return "dialog_share_video";
            }
        };

        // The views below are read from the dialog's content view only after show() has been
        // called.
        baseLayoutDialog.show();
        TextView descView = TextViewUtils.findView("tv_desc", baseLayoutDialog.getContentView());
        View shareLayout = TextViewUtils.findView("rl_share", baseLayoutDialog.getContentView());
        TextView shareTextView = TextViewUtils.findView("tv_share", baseLayoutDialog.getContentView());

        if (media == SocializeMedia.QQ) {
            descView.setText("由于QQ分享限制，请到QQ上传视频来享。");
            shareLayout.setBackgroundResource(ResourceUtil2.getDrawableId(context, "btn_bg_record_share_qq"));
            shareTextView.setText("继续分享到QQ");
            TextViewUtils.setCompoundDrawablesWithBounds(shareTextView, ResourceUtil2.getDrawable(context, "ic_left_record_share_qq"), null, null, null);
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    baseLayoutDialog.dismiss();;
                    try {
                        // getLaunchIntentForPackage returns null when the package has no launch
                        // entry; the broad catch swallows the failure from startActivity in that
                        // case, so nothing opens.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                        context.startActivity(intent);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else if (media == SocializeMedia.WEIXIN) {
            descView.setText("由于微信分享限制，请到微信上传视频来分享。");
            shareLayout.setBackgroundResource(ResourceUtil2.getDrawableId(context, "btn_bg_record_share_weixin"));
            shareTextView.setText("继续分享到微信");
            TextViewUtils.setCompoundDrawablesWithBounds(shareTextView, ResourceUtil2.getDrawable(context, "ic_left_record_share_weixin"), null, null, null);
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    baseLayoutDialog.dismiss();;
                    try {
                        // Launches the target's main screen by explicit component. NEW_TASK is
                        // added because the context may not be an Activity. A missing activity
                        // shows a toast.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(componentName);

                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "没有安装微信~", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (media == SocializeMedia.WEIXIN_MONMENT) {
            descView.setText("由于微信朋友圈分享限制，请到微信朋友圈上传视频来分享。");
            shareLayout.setBackgroundResource(ResourceUtil2.getDrawableId(context, "btn_bg_record_share_weixin"));
            shareTextView.setText("继续分享到朋友圈");
            TextViewUtils.setCompoundDrawablesWithBounds(shareTextView, ResourceUtil2.getDrawable(context, "ic_left_record_share_weixin"), null, null, null);
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    baseLayoutDialog.dismiss();;
                    try {
                        // The WEIXIN_MONMENT branch opens the same launcher screen as WEIXIN; only
                        // the text differs.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(componentName);

                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "没有安装微信~", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Copies the video into the gallery before showing the guide, so the user can pick it from
     * there in the target app; the caller has already checked that resource is not null.
     */
    private void saveAndShowGuide(SocializeMedia media) {
        DeviceUtil.saveImageToGallery(context, new File(resource.getLocalPath()));
        showShareGuide(media);
    }
}
