/*
 * Shows a share card for one game comment (cover, game icon and name, author avatar and nickname,
 * star rating, comment text and a QR code for the game's detail page) and lets the user share it
 * or save it to the gallery. Each static show entry point builds the dialog, calls show() first so
 * onCreate inflates and binds the views, and only then calls the setters, which both store a field
 * and update a view. A share or save click waits for write-storage permission, captures the card
 * layout as a bitmap, writes it to a file and hands it to ShareHelper, then counts the share on an
 * IO thread. When showSuccess is set, closing the dialog also finishes the host activity.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.GalleryImageSaver;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.QrCodeUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.widget.SimpleRatingBar;

import java.io.File;

/**
 * Built only through the static show methods, because the constructors are private. The fields
 * below keep what was shown on the card so that buildShareText and the share text can be rebuilt
 * at click time.
 */
public class ShareCommentDialog extends Dialog implements View.OnClickListener {

    private final Context context;

    private TextView titleView;
    private ViewGroup contentLayout;
    private ImageView coverImage;
    private ImageView gameIconImage;
    private TextView gameNameView;
    private AvatarView avatarView;
    private TextView nicknameView;
    private TextView commentView;
    private SimpleRatingBar ratingBar;
    private ImageView squareCodeImage;
    private ViewGroup wechatLayout;
    private ViewGroup momentLayout;
    private ViewGroup qqLayout;
    private ViewGroup saveAlbumLayout;
    private View closeView;

    /**
     * Stays 0 on the plain-field show path, because that path never calls setCommentId.
     * recordShare skips the server count in that case.
     */
    private int commentId;
    private String detailUrl;

    private String coverUrl; // 封面图
    private String iconUrl; // 游戏 icon
    private String gameName; // 游戏名
    private String avatarKey;
    private String nickname; // 昵称
    private float rating; // 评分
    private String content; // 评论内容

    /**
     * Chooses the title text. When true, closing or pressing back also finishes the host activity
     * through finishActivity.
     */
    private boolean showSuccess; // 显示成功

    private ShareCommentDialog(Context context) {
        this(context, R.style.FullScreenDialogTheme);
    }

    private ShareCommentDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public static void show(Fragment fragment, AppComment appComment, boolean showSuccess) {
        if(fragment == null || appComment == null){
            return;
        }
        // Takes the game from the comment's own appInfo. If that is null, the Activity overload
        // returns without showing anything.
        show(fragment.getActivity(), appComment, appComment.appInfo, showSuccess);
    }

    /**
     * Does nothing for a finished activity or when either model is null. A null pair never reaches
     * showWithAppInfo's finishActivity branch from here.
     */
    public static void show(Activity activity, AppComment appComment, GaltenorAppInfo app, boolean showSuccess){
        if(ActivityUtils.isActivityFinished(activity)){
            return;
        }
        if (null != appComment && null != app) {
            showWithAppInfo(activity, appComment, app, showSuccess);
        }
    }

    public static void show(Fragment fragment, AppComment appComment, RankingDetailInfo rankingDetailInfo, boolean showSuccess){
        if(fragment == null){
            return;
        }
        show(fragment.getActivity(), appComment, rankingDetailInfo, showSuccess);
    }

    public static void show(Activity activity, AppComment appComment, RankingDetailInfo rankingDetailInfo, boolean showSuccess) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }

        if (null != appComment && null != rankingDetailInfo) {
            showRanking(activity, appComment, rankingDetailInfo, showSuccess);
        }
    }

    /**
     * Share card of the signed-in user's comment on a game, from the game's plain fields (the
     * app-detail comment screens hold no AppComment).
     */
    public static void show(Context context, String iconUrl, String gameName, String gameId, String coverUrl, float rating, String content, boolean showSuccess) {
        final ShareCommentDialog dialog = new ShareCommentDialog(context);
        // show() must come before the setters: it runs onCreate, which binds the views that every
        // setter writes to. Calling a setter earlier would hit null views.
        dialog.show();

        dialog.setNickname(UserInfoHelper.getInstance().getNickName(context));
        dialog.setAvatar(UserInfoHelper.getInstance().getAvatar(context), com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore.readAvatarPref(context));
        dialog.setContent(content);
        dialog.setIconUrl(iconUrl);
        dialog.setGameName(gameName);
        dialog.setDetailUrl(gameId);
        dialog.setCoverUrl(coverUrl);
        dialog.setRating(rating);
        dialog.setShowSuccess(showSuccess);
    }

    private static void showWithAppInfo(Context context, AppComment appComment, GaltenorAppInfo app, boolean showSuccess) {
        if (null == appComment || null == app) {
            finishActivity(context, showSuccess);
            return;
        }

        final ShareCommentDialog dialog = new ShareCommentDialog(context);
        dialog.show();

        dialog.setNickname(appComment.nickname);
        dialog.setAvatar(appComment.header, appComment.avatarFrame);
        dialog.setCommentId(appComment.id);
        // An unreviewed comment shows an empty text, so its content never appears on the card or
        // in the share text.
        dialog.setContent(appComment.reviewed ? appComment.content : "");
        dialog.setIconUrl(app.getIconPath());
        dialog.setGameName(app.getAppName());
        dialog.setDetailUrl(String.valueOf(app.getSeoGameId()));
        dialog.setCoverUrl(app.coverUrl);
        dialog.setRating(appComment.stars);
        dialog.setShowSuccess(showSuccess);
    }

    /**
     * Same flow as showWithAppInfo, but it reads the game fields from a ranking entry and also
     * logs that the share dialog was shown, using the entry's package name.
     */
    private static void showRanking(Context context, AppComment appComment, RankingDetailInfo rankingDetailInfo, boolean showSuccess) {
        // Also rejects an entry without app info. When showSuccess is set, it finishes the
        // activity instead of leaving the user on it with no dialog.
        if (null == appComment || null == rankingDetailInfo || null == rankingDetailInfo.getAppInfo()) {
            finishActivity(context, showSuccess);
            return;
        }

        final ShareCommentDialog dialog = new ShareCommentDialog(context);
        dialog.show();

        dialog.setNickname(appComment.nickname);
        dialog.setAvatar(appComment.header, appComment.avatarFrame);
        dialog.setCommentId(appComment.id);
        dialog.setContent(appComment.reviewed ? appComment.content : "");
        dialog.setIconUrl(rankingDetailInfo.getIcon());
        dialog.setGameName(rankingDetailInfo.getName());
        dialog.setDetailUrl(String.valueOf(rankingDetailInfo.getSeoGameId()));
        dialog.setCoverUrl(rankingDetailInfo.getTitlepic());
        dialog.setRating(appComment.stars);
        dialog.setShowSuccess(showSuccess);
        CommunityTrackHelper.DialogTracker.trackShareDialog(context, rankingDetailInfo.getPkgname());
    }

    /**
     * Finishes the host only when the dialog was opened after a successful comment. If the context
     * does not resolve to an Activity, nothing happens.
     */
    private static void finishActivity(Context context, boolean showSuccess) {
        if (showSuccess) {
            Activity activity = ActivityUtils.toActivity(context);
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the host on back when showSuccess is set, but still passes the key on to the
        // default dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishActivity(context, showSuccess);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_comment, null));

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getDialogWidth(getWindow().getWindowManager());
        // -2 is WRAP_CONTENT, so the height follows the card while the width is fixed by
        // getDialogWidth.
        layoutParams.height = -2;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);

        setCanceledOnTouchOutside(false);

        bindViews();
        setListeners();
    }

    /**
     * Screen width minus a 30 dp margin on each side. For example, a 1080 px screen at density 3
     * loses 2 × 90 px, giving 900 px.
     */
    protected int getDialogWidth(WindowManager windowManager) {
        return windowManager.getDefaultDisplay().getWidth() - DensityUtil.dpToPx(getContext(), 30.0F) - DensityUtil.dpToPx(getContext(), 30.0F);
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.layout_content);
        coverImage = findViewById(R.id.iv_cover_round);
        gameIconImage = findViewById(R.id.iv_game_icon);
        gameNameView = findViewById(R.id.tv_game_name);
        avatarView = findViewById(R.id.v_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        commentView = findViewById(R.id.tv_comment);
        ratingBar = findViewById(R.id.srb);
        squareCodeImage = findViewById(R.id.iv_square_code);

        wechatLayout = findViewById(R.id.layout_share_wechat);
        momentLayout = findViewById(R.id.layout_share_moment);
        qqLayout = findViewById(R.id.layout_share_qq);
        saveAlbumLayout = findViewById(R.id.layout_save_album);
        closeView = findViewById(R.id.iv_close);

        // Once PackageChecker is initialized, the first two share rows are hidden. Their click
        // branches in onClick then cannot fire.
        if (PackageChecker.getInstance().isInitialized()){
            wechatLayout.setVisibility(View.GONE);
            momentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites the comment's nickname and header with the decrypted values stored under the
     * user-info preferences, and returns the same object it was given.
     */
    public static AppComment fillUserInfo(Context context, AppComment appComment) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        appComment.nickname = UserInfoHelper.getInstance().getDecryptedString(sp, SpKeys.KEY_USER_NAME);
        appComment.header = UserInfoHelper.getInstance().getDecryptedString(sp, SpKeys.KEY_HEADER_URL);
        return appComment;
    }

    private void setListeners() {
        wechatLayout.setOnClickListener(this);
        momentLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        saveAlbumLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // ClickGuard drops a rapid repeat tap on the same view, so one gesture does not start two
        // permission requests or shares.
        if (ClickGuard.isFastClick(v)) {
            return;
        }

        if (v.getId() == wechatLayout.getId()) {
            // Each share or save branch runs only after write storage is granted. Inside the
            // granted action the order is: share or save, then the server count, then the click
            // log.
            runWithPermission(new Runnable() {
                @Override
                public void run() {
                    shareTo(SocializeMedia.WEIXIN);
                    recordShare();
                    CommunityTrackHelper.ClickTracker.trackShareDialogClick(context, "微信按钮", null, commentId);
                }
            });
        } else if (v.getId() == momentLayout.getId()) {
            runWithPermission(new Runnable() {
                @Override
                public void run() {
                    shareTo(SocializeMedia.WEIXIN_MONMENT);
                    recordShare();
                    CommunityTrackHelper.ClickTracker.trackShareDialogClick(context, "微信朋友圈按钮", null, commentId);
                }
            });
        } else if (v.getId() == qqLayout.getId()) {
            runWithPermission(new Runnable() {
                @Override
                public void run() {
                    // When PackageChecker recognizes a package, this row uses the MORESHARE target
                    // instead of QQ. The label logged is the same either way.
                    if (PackageChecker.getInstance().isKnownPackage(getContext())){
                        shareTo(SocializeMedia.MORESHARE);
                    } else{
                        shareTo(SocializeMedia.QQ);
                    }
                    recordShare();
                    CommunityTrackHelper.ClickTracker.trackShareDialogClick(context, "QQ按钮", null, commentId);
                }
            });
        } else if (v.getId() == saveAlbumLayout.getId()) {
            runWithPermission(new Runnable() {
                @Override
                public void run() {
                    saveToAlbum();
                    recordShare();
                    CommunityTrackHelper.ClickTracker.trackShareDialogClick(context, "保存本地按钮", null, commentId);
                }
            });
        } else if (v == closeView) {
            dismiss();
            finishActivity(context, showSuccess);
            CommunityTrackHelper.ClickTracker.trackShareDialogClick(context, "取消按钮", null, commentId);
        }
    }

    /**
     * Runs on an IO thread so the network count does not block the click. It is skipped when the
     * dialog has no context or the comment id is still 0.
     */
    private void recordShare() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context != null && commentId != 0) {
                    CommunitySource.addShareNum(context, commentId);
                }
            }
        });
    }

    public void setCoverUrl(String url) {
        this.coverUrl = url;
        // The placeholder shows until the cover loads and stays if the URL is null or fails to
        // load.
        ImageLoader.with(getContext()).load(url).placeholder(R.drawable.comment_success_poster_cover_raw).into(coverImage);
    }

    public void setRating(float rating) {
        this.rating = rating;
        // The bar gets RatingScale's clamped value, while the raw value stays in rating for
        // buildShareText.
        ratingBar.setRating(RatingScale.clampRating(rating));
    }

    public void setShowSuccess(boolean showSuccess) {
        this.showSuccess = showSuccess;
        titleView.setText(showSuccess ? context.getString(R.string.comment_success) : context.getString(R.string.share));
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        nicknameView.setText(nickname);
    }

    public void setAvatar(String icon, String avatarFrame) {
        // The plain concatenation of both strings, kept only as part of buildShareText.
        this.avatarKey = icon + avatarFrame;
        avatarView.setAvatarWithFrame(icon, avatarFrame);
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
        commentView.setText(content);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        ImageLoader.with(getContext()).asBitmap().load(iconUrl).placeholder(R.drawable.default_icon).into(gameIconImage);
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
        gameNameView.setText(gameName);
    }

    /**
     * Builds detailUrl from a fixed detail-page prefix plus the game id. It then renders the QR
     * code off the main thread and posts the bitmap back to set the image view.
     */
    public void setDetailUrl(String gameId) {
        this.detailUrl = "https://m.gamebox.example/rank/detail/" + gameId;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                int codeSize = DensityUtil.dpToPx(getContext(), 45.0F);
                int logoSize = DensityUtil.dpToPx(getContext(), 45.0F);
                // Both the code size and the logo size argument are 45 dp, for example 135 px at
                // density 3. detailUrl is read when the task runs, not when it was queued.
                final Bitmap qrBitmap = QrCodeUtil.createQrCode(detailUrl, codeSize, logoSize);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed QR render leaves the image view as it was in the layout.
                        if (qrBitmap != null) {
                            squareCodeImage.setImageBitmap(qrBitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap captureCard() {
        return captureView(contentLayout);
    }

    /**
     * Tries the view's drawing cache first. Only if that gives no bitmap does it draw the view
     * into a new ARGB_8888 bitmap of its current size.
     */
    private Bitmap captureView(View v) {
        if (v == null) {
            return null;
        }
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        if (bitmap != null) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(
                v.getWidth(),
                v.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(result);
        // Shifts the canvas by the scroll offset so the visible part of the view lands at the
        // bitmap origin.
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        return result;
    }

    /**
     * Concatenates every card field in a fixed order; null fields become "null". The result is
     * passed as the third argument to each GalleryImageSaver call.
     */
    private String buildShareText() {
        return coverUrl + iconUrl + gameName + avatarKey + nickname + rating + content + detailUrl;
    }

    private void shareTo(SocializeMedia media) {
        Bitmap bitmap = captureCard();
        // The game name and comment are read back from the views, so the share text matches what
        // the card shows.
        String localGameName = gameNameView.getText().toString();
        String localContent = commentView.getText().toString();
        if (bitmap == null) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String localFilePath = GalleryImageSaver.saveBitmapAndGetPath(context, bitmap, buildShareText());
        // Either a null path or an empty path counts as a failed save and stops before ShareHelper
        // is created.
        if (localFilePath == null || TextUtils.isEmpty(localFilePath)) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ShareHelper shareHelper = ShareHelper.instance((Activity) context);
        shareHelper.from(1);
        // Keeps at most the first 52 characters. For example, an 80-character comment shares its
        // first 52, and a 30-character one is sent whole.
        String truncateTxt = localContent.length() > 52 ? localContent.substring(0, 52) : localContent;

        // The title reads "#game#comment", and the detail page URL is the link. The saved card
        // file becomes the thumbnail.
        BigImageShareParam p = new BigImageShareParam("#" +
                localGameName +
                "#" +
                truncateTxt,
                "Gamebox评论成功",
                detailUrl);
        ShareImage image = new ShareImage();
        image.setLocalFile(new File(localFilePath));
        p.setThumb(image);
        shareHelper.shareMediaTo(media, p);
    }

    /**
     * The action runs only from onGranted. If permission is not granted, nothing in this class
     * runs, so no share is made or counted.
     */
    private void runWithPermission(final Runnable action) {
        PermissionHelper.requestWriteStorage(context, new PermissionCallback() {
            @Override
            public void onGranted() {
                action.run();
            }
        });
    }

    /**
     * Uses the same capture as sharing but shows its own failure toast. Success feedback is left
     * to saveBitmapWithToast.
     */
    private void saveToAlbum() {
        final Bitmap bitmap = captureCard();
        if (bitmap == null) {
            Toast.makeText(context, "生成失败", Toast.LENGTH_SHORT).show();
            return;
        }
        GalleryImageSaver.saveBitmapWithToast(context, bitmap, buildShareText());
    }
}
