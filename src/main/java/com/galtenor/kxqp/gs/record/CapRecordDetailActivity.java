/*
 * Shows one captured record, either an image or an MP4 video, and offers playback, saving,
 * deleting and sharing it. initOther reads the MediaResource and list position from the intent
 * that start() builds. initId binds the views, tags each button with a number and waits for the
 * first global layout before calling loadMedia, which sizes the thumbnail and video through
 * resizeView. onClick(int) dispatches on those tag numbers. Deleting returns the position to the
 * calling fragment. Sharing goes either straight through ShareHelper or, for most video targets,
 * saves to the gallery and shows a guide dialog.
 */
package com.galtenor.kxqp.gs.record;

import com.android.app.util.resource.ViewUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.discover.model.MediaResource;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.ui.share.core.param.VideoShareParam;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.other.LoadingDrawable;
import com.galtenor.kxqp.ui.detail.ImageItem;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import java.io.File;

public class CapRecordDetailActivity extends DeepBaseActivity<BasePresenter> {

    /**
     * Status bar and top bar views, recoloured in initId only when a custom theme is active.
     */
    View statusBarView, topBarView;
    private ImageView thumbView;
    private VideoView videoView;
    private MediaResource mediaResource;
    private ImageView playButton;
    private TextView weixinButton;
    private TextView momentButton;
    private TextView qqButton;
    private TextView deleteButton;
    private TextView saveButton;
    private View resourceLayout;
    private TextView douyinButton;
    /**
     * Index of this record in the caller's list, read from the intent (-1 when absent) and sent
     * back unchanged in the delete result.
     */
    private int position;
    /**
     * Guards the global layout listener so loadMedia runs once, even though the listener is never
     * removed and fires on every later layout pass.
     */
    private boolean layoutDone = false;

    /**
     * The caller receives the result under request code 1. Both extras are read back by initOther,
     * and MediaResource travels as a Serializable extra.
     */
    public static void start(Fragment fragment, MediaResource resource, int position) {
        Intent intent = new Intent(fragment.getContext(), CapRecordDetailActivity.class);
        intent.putExtra("mediaResource", resource);
        intent.putExtra("position", position);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    protected void initId() {
        // The tag numbers given here and below (1 to 8) are the same values that onClick(int)
        // switches on, so a new button needs a matching tag and case.
        findIdAndSetTag("iv_back", 1).setOnClickListener(this);
        thumbView = (ImageView) findId("iv_pic");
        videoView = (VideoView) findId("video_view");
        resourceLayout = findId("rl_resource");
        playButton = (ImageView) findIdAndSetTag("iv_start", 7);
        weixinButton = (TextView) findIdAndSetTag("tv_share_weixin", 2);
        momentButton = (TextView) findIdAndSetTag("tv_share_moment", 3);
        qqButton = (TextView) findIdAndSetTag("tv_share_qq", 4);
        // This button is looked up through the generated R.id rather than by name, so its tag 8 is
        // set by hand on the next line.
        douyinButton = (TextView) mContentView.findViewById(R.id.tv_share_douyin);
        douyinButton.setTag(8);
        deleteButton = (TextView) findIdAndSetTag("tv_share_delete", 5);
        saveButton = (TextView) findIdAndSetTag("tv_share_save", 6);

        // loadMedia must wait for layout because resizeView reads resourceLayout.getHeight() for
        // portrait media, and that height is 0 before the first layout pass.
        resourceLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!layoutDone) {
                    loadMedia();
                    layoutDone = true;
                }
            }
        });
        // Both checks apply independently. The first hides only the two WEIXIN buttons, and the
        // second hides all four third-party share buttons, leaving save and delete.
        if (PackageChecker.Companion.getInstance().isInitialized()) {
            weixinButton.setVisibility(View.GONE);
            momentButton.setVisibility(View.GONE);
        }
        if (PackageChecker.Companion.getInstance().isFunPlayRuntime()){
            weixinButton.setVisibility(View.GONE);
            momentButton.setVisibility(View.GONE);
            douyinButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.GONE);
        }
        weixinButton.setOnClickListener(this);
        momentButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        douyinButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        statusBarView = findId("status_bar");
        topBarView = findId("rl_top");
        if (ThemeColors.isCustomTheme(mContext)) {
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(ThemeColors.themeColor);
            }
            if (topBarView != null) {
                topBarView.setBackgroundColor(ThemeColors.themeColor);
            }
        }
    }

    /**
     * With a null resource nothing is shown. The thumbnail is sized first from the stored width
     * and height, then sized again from the decoded drawable's intrinsic size once the image
     * loads.
     */
    private void loadMedia() {
        if (mediaResource != null) {
            thumbView.setVisibility(View.VISIBLE);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageItem item = new ImageItem();
            item.setWidth(mediaResource.getWidth());
            item.setHeight(mediaResource.getHeight());
            resizeView(item, thumbView);
            // The placeholder takes its size from the layout params that resizeView may have just
            // changed.
            LoadingDrawable loadingDrawable = new LoadingDrawable(mContext, thumbView.getLayoutParams().width, thumbView.getLayoutParams().height);
            ImageLoader.with(mContext).load(mediaResource.getLocalPath()).placeholder(loadingDrawable).listener(new ImageCallback<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource) {
                    return onDrawableReady(resource);
                }

                public boolean onDrawableReady(Drawable drawable) {
                    if (drawable != null) {
                        ImageItem item = new ImageItem();
                        item.setWidth(drawable.getIntrinsicWidth());
                        item.setHeight(drawable.getIntrinsicHeight());
                        resizeView(item, thumbView);
                    }
                    return false;
                }
            }).into(thumbView);
            // Only MP4 resources get a video view. It uses the same metadata-based size as the
            // thumbnail, and the thumbnail stays visible over it until playback starts in case 7.
            if (mediaResource.getResourceType() == ResourceType.VIDEO_MP4) {
                videoView.setVisibility(View.VISIBLE);
                resizeView(item, videoView);
                playButton.setVisibility(View.VISIBLE);
                videoView.setVideoPath(mediaResource.getLocalPath());
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                    }
                });
                // Tapping the video shows the play button. Only when the video is playing and the
                // button was hidden does a 3000 ms hide get scheduled. Any pending hide is removed
                // first, so repeated taps restart the timer instead of stacking callbacks.
                videoView.setOnClickListener(new View.OnClickListener() {
                    private Runnable hideControls = new Runnable() {
                        @Override
                        public void run() {
                            playButton.setVisibility(View.GONE);
                        }
                    };

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (videoView.isPlaying() && playButton.getVisibility() == View.GONE) {
                            playButton.setVisibility(View.VISIBLE);
                            playButton.removeCallbacks(hideControls);
                            playButton.postDelayed(hideControls, 3000);
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // On completion the thumbnail and start icon come back, so the next press of the
                // play button falls into the start branch of case 7 again.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        thumbView.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setImageResource(ResourceUtil2.getDrawableId(mContext, "ic_record_video_start"));
                    }
                });
            }
        }
    }

    // Landscape media is shrunk to the screen width, portrait media is fitted to the container height.
    private void resizeView(ImageItem item, View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Square media counts as landscape. Zero width and height also land here and leave the
        // view unchanged, since 0 is not wider than the screen.
        if (item.getWidth() >= item.getHeight()) {
            if (item.getWidth() > DeviceUtil.getScreenWidth(mContext)) {
                layoutParams.width = DeviceUtil.getScreenWidth(mContext);
                // Example: a 2160x1080 image on a 1080 px wide screen gives width 1080 and height
                // 1080 / 2160 * 1080 = 540.
                layoutParams.height = (int) (layoutParams.width * 1.0f / item.getWidth() * item.getHeight());
                view.requestLayout();
            }
        } else {
            // Example: a 1800 px container minus dip2px(30), about 90 px at 3x density, gives
            // height 1710. A 1080x1920 video then gets width 1710 / 1920 * 1080 = 961.875,
            // truncated to 961.
            layoutParams.height = resourceLayout.getHeight() - DensityUtil.dip2px(mContext, 30.0f);
            layoutParams.width = (int) (layoutParams.height * 1.0f / item.getHeight() * item.getWidth());
            view.requestLayout();
        }
    }

    @Override
    protected void initOther() {
        // These extras are the ones written by start().
        mediaResource = (MediaResource) getIntent().getSerializableExtra("mediaResource");
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    public String getLayoutName() {
        return "activity_cap_record_detail";
    }

    /**
     * The ids are view tags set in initId. Share cases check that the target app's package is
     * installed before calling share, and show a toast otherwise.
     */
    @Override
    public void onClick(int id) {
        switch (id) {
            case 1:
                onBackPressed();
                break;
            case 2:
                if (GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                    share(SocializeMedia.WEIXIN);
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 3:
                if (GSUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                    share(SocializeMedia.WEIXIN_MONMENT);
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 4:
                if (GSUtil.isAppInstalled(mContext, "com.tencent.mobileqq")) {
                    share(SocializeMedia.QQ);
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_qq"));
                }
                break;
            case 5:
                if (mediaResource != null) {
                    showDeleteDialog();
                }
                break;
            case 6:
                if (mediaResource != null) {
                    // The record's local file is handed to DeviceUtil for the gallery. The
                    // confirmation toast follows the call without checking any result.
                    DeviceUtil.saveImageToGallery(mContext, new File(mediaResource.getLocalPath()));
                    ToastUtil.showToast(mContext, "已保存到相册~");
                }
                break;
            case 7:
                // Toggles playback. Pausing shows the start icon. Starting hides the thumbnail,
                // shows the pause icon and hides the button after 1000 ms, but only if the video
                // is still playing by then.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setImageResource(ResourceUtil2.getDrawableId(mContext, "ic_record_video_start"));
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    thumbView.setVisibility(View.GONE);
                    playButton.setImageResource(ResourceUtil2.getDrawableId(mContext, "ic_record_video_pause"));
                    playButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView.isPlaying()) {
                                playButton.setVisibility(View.GONE);
                            }
                        }
                    }, 1000);
                }
                break;
            case 8:
                if (GSUtil.isAppInstalled(mContext, "com.ss.android.ugc.aweme")) {
                    share(SocializeMedia.DOU_YIN);
                } else {
                    ToastUtil.showToast(mContext, getString(R.string.share_sdk_not_install_douyin));
                }
                break;
        }
    }

    /**
     * Builds a full-width, centred confirm dialog that can be dismissed by touching outside. The
     * left button only dismisses it, and the right button deletes the record's file.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.pop_custom_dialog_theme);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_shot, null);
        assert view != null;
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.gravity = Gravity.CENTER;
            window.setAttributes(attrs);
        }
        dialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title);
        TextView tvLeft = view.findViewById(R.id.tv_left);
        tvLeft.setText(R.string.cancel);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView tvRight = view.findViewById(R.id.tv_right);
        tvRight.setText(R.string.delete);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                File file = new File(mediaResource.getLocalPath());
                // The file is deleted only on success. The activity then returns RESULT_OK with
                // the position and operation "delete" so the caller can drop that item. On failure
                // a toast appears and the dialog stays open.
                if (file.delete()) {
                    ToastUtil.showToast(mContext, "删除成功~");
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    intent.putExtra("operation", "delete");
                    setResult(RESULT_OK, intent);
                    dialog.dismiss();
                    finish();
                } else {
                    ToastUtil.showToast(mContext, "删除失败~");
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * JPG images go out as a big-image share for any media. An MP4 video is shared directly only
     * to DOU_YIN, other targets go through shareVideo, and any other resource type does nothing.
     */
    private void share(SocializeMedia media) {
        if (mediaResource == null) {
            return;
        }
        if (mediaResource.getResourceType() == ResourceType.PIC_JPG) {
            ShareHelper helper = ShareHelper.instance((Activity) mContext);
            helper.from(4);
            String nickname = UserInfoHelper.getInstance().getDisplayName(mContext);
            String title = "";
            // An empty display name falls back to the default title. Otherwise the name is
            // formatted into the title string, and the same text is used for both title arguments.
            if (TextUtils.isEmpty(nickname)) {
                title = ResourceUtil2.getString(mContext, "title_capture_image_share_default");
            } else {
                title = String.format(ResourceUtil2.getString(mContext, "title_capture_image_share"), nickname);
            }
            BigImageShareParam shareParam = new BigImageShareParam(title, title, ServerUrls.siteUrl);
            ShareImage shareImage = new ShareImage();
            shareImage.setLocalFile(new File(mediaResource.getLocalPath()));
            shareParam.setThumb(shareImage);
            helper.shareMediaTo(media, shareParam);
        } else {
            if (media == SocializeMedia.DOU_YIN && mediaResource.getResourceType() == ResourceType.VIDEO_MP4) {
                ShareHelper helper = ShareHelper.instance((Activity) mContext);
                helper.from(4);
                VideoShareParam shareParam = new VideoShareParam(mediaResource.getLocalPath());
                helper.shareMediaTo(SocializeMedia.DOU_YIN, shareParam);
            } else {
                if (mediaResource.getResourceType() == ResourceType.VIDEO_MP4) {
                    shareVideo(media);
                }
            }
        }
    }

    /**
     * Shows the video share dialog, then fills its text, background and button for QQ, WEIXIN or
     * WEIXIN_MONMENT. For any other media the dialog keeps its layout defaults and the share area
     * has no click handler.
     */
    private void showShareGuide(SocializeMedia media) {
        BaseLayoutDialog dialog = new BaseLayoutDialog(mContext) {
            @Override
            protected void onContentReady(View contentView) {
            }

            @Override
            public String getLayoutName() {
                return "dialog_share_video";
            }
        };
        dialog.show();
        TextView tvDesc = (TextView) ViewUtils.findView("tv_desc", dialog.getContentView());
        View rlShare = ViewUtils.findView("rl_share", dialog.getContentView());
        TextView tvShare = (TextView) ViewUtils.findView("tv_share", dialog.getContentView());
        if (media == SocializeMedia.QQ) {
            tvDesc.setText("由于QQ分享限制，请到QQ上传视频来享。");
            rlShare.setBackgroundResource(ResourceUtil2.getDrawableId(mContext, "btn_bg_record_share_qq"));
            tvShare.setText("继续分享到QQ");
            TextViewUtils.setCompoundDrawablesWithBounds(tvShare, ResourceUtil2.getDrawable(mContext, "ic_left_record_share_qq"), null, null, null);
            rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    dialog.dismiss();
                    // getLaunchIntentForPackage returns null when the package has no launch
                    // activity, so startActivity can throw here. Any exception is only logged,
                    // after the dialog is already dismissed.
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (media == SocializeMedia.WEIXIN) {
            tvDesc.setText("由于微信分享限制，请到微信上传视频来分享。");
            rlShare.setBackgroundResource(ResourceUtil2.getDrawableId(mContext, "btn_bg_record_share_weixin"));
            tvShare.setText("继续分享到微信");
            TextViewUtils.setCompoundDrawablesWithBounds(tvShare, ResourceUtil2.getDrawable(mContext, "ic_left_record_share_weixin"), null, null, null);
            rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    dialog.dismiss();
                    try {
                        // Opens the named launcher activity in a new task. Only
                        // ActivityNotFoundException is turned into a toast, and other exceptions
                        // propagate.
                        final Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName cmp = new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.LauncherUI");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "没有安装微信~", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (media == SocializeMedia.WEIXIN_MONMENT) {
            tvDesc.setText("由于微信朋友圈分享限制，请到微信朋友圈上传视频来分享。");
            rlShare.setBackgroundResource(ResourceUtil2.getDrawableId(mContext, "btn_bg_record_share_weixin"));
            tvShare.setText("继续分享到朋友圈");
            TextViewUtils.setCompoundDrawablesWithBounds(tvShare, ResourceUtil2.getDrawable(mContext, "ic_left_record_share_weixin"), null, null, null);
            rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    dialog.dismiss();
                    try {
                        final Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName cmp = new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.LauncherUI");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "没有安装微信~", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * The video is first written to the gallery, then the guide dialog tells the user to upload it
     * from the target app. mediaResource is not null-checked here because share() returns early on
     * null.
     */
    private void shareVideo(SocializeMedia media) {
        DeviceUtil.saveImageToGallery(mContext, new File(mediaResource.getLocalPath()));
        showShareGuide(media);
    }

    /**
     * Stops playback when the activity is destroyed. videoView is null if initId never ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
