/*
 * Screen that composes a new-year share card and shares a capture of it to one of four apps. The
 * card holds a background, an avatar, a bottom image, the user name and a QR code of a link. start
 * passes the avatar URL, link and name as extras, and initId reads them. After the presenter
 * exists, initView loads the three images with ImageLoader and asks ShareImagePresenter to draw
 * the QR code on its worker thread. Four flags record which parts are ready, and a capture of
 * rootLayout is built only when all four are set; it is then cached on the view. View tags 1 to 5
 * pick a share target or close.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.util.ToastUtil;

import java.io.File;

public class NewYearShareImageActivity extends DeepBaseActivity implements ShareImageContract.View2 {

    private ImageView bgImageView;
    private ImageView headImageView;
    private ImageView headBottomImageView;
    private ImageView qrImageView;
    private TextView titleView;
    private RelativeLayout rootLayout;

    private TextView qqShareView;
    private TextView weixinShareView;
    private TextView momentShareView;
    private TextView douyinShareView;
    private View closeView;

    /**
     * Both image URLs are fixed; only the avatar, name and link come from the intent.
     */
    private String bgImageUrl = ServerUrls.cdnHost + "opweb/1611560969893772.png";
    private String headImageUrl;
    private String userName;
    private String bottomImageUrl = ServerUrls.cdnHost + "opweb/1611561007271081.png";
    private String qrLink;

    /**
     * Set by the image load callbacks and by setQrBitmap. shareTo, buildShareBitmap and onClick
     * require all four to be true.
     */
    private boolean bgLoaded = false;
    private boolean headLoaded = false;
    private boolean bottomLoaded = false;
    private boolean qrReady = false;


    @Override
    public String getLayoutName() {
        return "new_year_share_img_activity";
    }

    @Override
    public BasePresenter initPresenter() {
        // initView and onDestroy later cast mPresenter to ShareImageContract.Presenter, so this
        // must return a ShareImagePresenter or another object that implements that contract.
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initId() {
        bgImageView = (ImageView) findViewById(R.id.bg_iv);
        headImageView = (ImageView) findViewById(R.id.icon_head_iv);
        headBottomImageView = (ImageView) findViewById(R.id.icon_head_bottom_iv);
        qrImageView = (ImageView) findViewById(R.id.qr_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        rootLayout = (RelativeLayout) findViewById(R.id.new_year_img_root_layout);

        weixinShareView = findViewById(R.id.tv_share_weixin);
        // Each tag is the number that onClick(int) and shareTo switch on: 1 and 4 check the same
        // app package, 2 and 3 check other packages, and 5 closes the screen.
        weixinShareView.setTag(1);
        weixinShareView.setOnClickListener(this);

        momentShareView = findViewById(R.id.tv_share_moment);
        momentShareView.setTag(4);
        momentShareView.setOnClickListener(this);

        qqShareView = findViewById(R.id.tv_share_qq);
        qqShareView.setTag(2);
        qqShareView.setOnClickListener(this);

        douyinShareView = findViewById(R.id.tv_share_douyin);
        douyinShareView.setTag(3);
        douyinShareView.setOnClickListener(this);

        closeView = findViewById(R.id.close);
        closeView.setTag(5);
        closeView.setOnClickListener(NewYearShareImageActivity.this);

        Intent intent = getIntent();
        // The key is spelled "head_imag" both here and in start; renaming only one side loses the
        // avatar.
        headImageUrl = intent.getStringExtra("head_imag");
        userName = intent.getStringExtra("user_name");
        qrLink = intent.getStringExtra("qr_link");

        LogUtil2.d("NewYearShareImageActivity", "initId headImg:" + headImageUrl + " userName:" + userName + " qrLink:" + qrLink);
    }

    @Override
    protected void initAfterPresenter() {
        // initView runs only after the presenter is set up, because it needs mPresenter to request
        // the QR code.
        initView();
    }

    @Override
    public void onClick(int id) {

        switch (id) {

            // finish() runs after shareTo only once everything has loaded, so a tap before that
            // shows the loading toast and keeps the screen open.
            case 1:
                shareTo(1);
                if (qrReady && bgLoaded && headLoaded && bottomLoaded) finish();
                break;
            case 4:
                shareTo(4);
                if (qrReady && bgLoaded && headLoaded && bottomLoaded) finish();
                break;
            case 2:
                shareTo(2);
                if (qrReady && bgLoaded && headLoaded && bottomLoaded) finish();
                break;
            case 3:
                shareTo(3);
                if (qrReady && bgLoaded && headLoaded && bottomLoaded) finish();
                break;
            case 5:
                // Closing needs no loaded parts, unlike the share cases.
                finish();
                break;
        }
    }


    public ShareImageContract.Presenter createPresenter() {
        return new ShareImagePresenter(mContext, this);
    }

    @Override
    public void showQrLoading() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release quits the worker looper and clears the presenter's view, so a QR job still
        // pending does not report to a finished screen.
        if (mPresenter != null) {
            ((ShareImageContract.Presenter) mPresenter).release();
        }
    }

    @Override
    public void onQrReady(Bitmap result) {
        // This is called from the presenter's worker thread, so the bitmap is set on the main
        // thread.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                setQrBitmap(result);
            }
        });
    }

    @Override
    public void onQrFailed() {

    }

    @Override
    public void hideQrLoading() {

    }


    public static void start(Context context, String headImage, String qrLink, String userName) {
        Intent intent = new Intent(context, NewYearShareImageActivity.class);
        intent.putExtra("head_imag", headImage);
        intent.putExtra("qr_link", qrLink);
        intent.putExtra("user_name", userName);
        context.startActivity(intent);
    }

    private void initView() {
        LogUtil2.d("NewYearShareImageActivity", "initView headImg:" + headImageUrl + " userName:" + userName + " qrLink:" + qrLink);
        // If any extra is missing, the screen stays blank: no title, images or QR code. Every
        // share tap then only shows the loading toast.
        if (TextUtils.isEmpty(headImageUrl) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(qrLink)) {
            return;
        }

        setTitle(userName);
        loadBgImage(bgImageUrl);
        loadHeadImage(headImageUrl);
        loadBottomImage(bottomImageUrl);
        if (mPresenter != null) {
            ShareImageContract.Presenter presenter = (ShareImageContract.Presenter) mPresenter;
            presenter.createQrCode(qrLink);
        }
    }

    private void loadBgImage(String bgImageUrl) {
        // The flag becomes true only in the success callback and is reset on failure, so a failed
        // background keeps sharing blocked. An already-loaded image is not requested again.
        if (!bgLoaded) {
            ImageLoader.with(this)
                    .load(bgImageUrl)
                    .listener(new ImageCallback() {
                        @Override
                        public boolean onResourceReady(Object resource) {
                            return onDrawableLoaded((Drawable) resource);
                        }

                        @Override
                        public boolean onException(Exception e) {
                            bgLoaded = false;
                            return false;
                        }

                        public boolean onDrawableLoaded(Drawable drawable) {
                            bgLoaded = true;
                            return false;
                        }
                    })
                    .into(bgImageView);
        }
    }

    private void loadHeadImage(String headImg) {
        // Follows the same flag pattern as loadBgImage, for the avatar.
        if (!headLoaded) {
            ImageLoader.with(this)
                    .load(headImg)
                    .listener(new ImageCallback() {
                        @Override
                        public boolean onResourceReady(Object resource) {
                            return onDrawableLoaded((Drawable) resource);
                        }

                        @Override
                        public boolean onException(Exception e) {
                            headLoaded = false;
                            return false;
                        }

                        public boolean onDrawableLoaded(Drawable drawable) {
                            headLoaded = true;
                            return false;
                        }
                    })
                    .into(headImageView);
        }
    }

    private void loadBottomImage(String headBottomImg){
        // Follows the same flag pattern as loadBgImage, for the bottom image.
        if (!bottomLoaded) {
            ImageLoader.with(this)
                    .load(headBottomImg)
                    .listener(new ImageCallback() {
                        @Override
                        public boolean onResourceReady(Object resource) {
                            return onDrawableLoaded((Drawable) resource);
                        }

                        @Override
                        public boolean onException(Exception e) {
                            bottomLoaded = false;
                            return false;
                        }

                        public boolean onDrawableLoaded(Drawable drawable) {
                            bottomLoaded = true;
                            return false;
                        }
                    })
                    .into(headBottomImageView);
        }
    }

    private void setQrBitmap(Bitmap qrBitmap) {
        // qrReady is set only when both the view and the bitmap exist, so a null result leaves
        // sharing blocked.
        if (qrImageView != null && qrBitmap != null) {
            qrReady = true;
            qrImageView.setImageBitmap(qrBitmap);
        }
    }

    public Bitmap getShareBitmap() {
        // The capture is stored as a keyed tag on rootLayout under its own id, so later shares
        // reuse the first capture instead of redrawing. setTag(int, Object) needs an application
        // resource id as its key, and the layout's R.id value is one.
        int key = rootLayout.getId();
        Object tag = rootLayout.getTag(key);
        if (tag instanceof Bitmap) {
            return (Bitmap) tag;
        } else {
            final Bitmap bitmap = buildShareBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    private Bitmap buildShareBitmap() {

        // Repeats the readiness check because getShareBitmap can be called directly.
        if(!qrReady || !bgLoaded || !headLoaded || !bottomLoaded){
            return null;
        }

        final Bitmap bitmap = captureView(rootLayout);
        if (bitmap != null) {
            int key = rootLayout.getId();
            rootLayout.setTag(key, bitmap);
        }
        return bitmap;
    }

    private Bitmap captureView(View v) {
        // Works through the view's drawing cache. Caching is switched on and the cache background
        // is made transparent. A cache built with another background colour is dropped so that it
        // is rebuilt, and the view's own settings are restored afterwards.
        v.clearFocus();
        v.setPressed(false);
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        if (color != Color.TRANSPARENT) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        // getDrawingCache gives null when no cache could be built, for example when the view has
        // no size.
        if (bitmap == null) {
            return null;
        }
        // The bitmap is taken before destroyDrawingCache releases the cache.
        Bitmap bitmapClone = Bitmap.createBitmap(bitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmapClone;
    }

    private void shareTo(int type) {

        // The toast uses the string resource named "share_image_loading", looked up by name.
        if (!qrReady || !bgLoaded || !headLoaded || !bottomLoaded) {
            Toast.makeText(mContext, ResourceUtil2.getStringByName(mContext, "share_image_loading"), Toast.LENGTH_SHORT).show();
            return;
        }

        final Bitmap bitmap = getShareBitmap();

        // The capture can still fail after all flags are set, for example if the layout has no
        // size yet.
        if (bitmap == null) {
            Toast.makeText(mContext, ResourceUtil2.getStringByName(mContext, "share_image_loading"), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (type) {

            case 1:
                // Each target first checks that its app package is installed and otherwise shows
                // the matching not-installed string. Cases 1 and 4 check the same package and
                // differ only in the media target.
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                    shareToMedia(SocializeMedia.WEIXIN, bitmap);
                } else {
                    ToastUtil.show(mContext, mContext.getString(R.string.share_sdk_not_install_wechat));
                }
                break;

            case 4:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mm")) {
                    shareToMedia(SocializeMedia.WEIXIN_MONMENT, bitmap);
                } else {
                    ToastUtil.show(mContext, mContext.getString(R.string.share_sdk_not_install_wechat));
                }
                break;

            case 2:
                if (GSUtil.isPackageInstalled(mContext, "com.tencent.mobileqq")) {
                    shareToMedia(SocializeMedia.QQ, bitmap);
                } else {
                    ToastUtil.show(mContext, mContext.getString(R.string.share_sdk_not_install_qq));
                }
                break;

            case 3:
                if (GSUtil.isPackageInstalled(mContext, "com.ss.android.ugc.aweme")) {
                    shareToMedia(SocializeMedia.DOU_YIN, bitmap);
                } else {
                    ToastUtil.show(mContext, mContext.getString(R.string.share_sdk_not_install_douyin));
                }
                break;
        }
    }

    private void shareToMedia(SocializeMedia media, Bitmap bitmap) {
        // mContext is cast to Activity, so it must be this activity.
        ShareHelper shareHelper = ShareHelper.instance((Activity) mContext);
        // Title and description use the same text: new_year_content formatted with userName, or
        // new_year_title when the name is empty.
        final String title = TextUtils.isEmpty(userName) ? mContext.getString(R.string.new_year_title) : String.format(mContext.getString(R.string.new_year_content), userName);
        BigImageShareParam shareParam = new BigImageShareParam(title, title, qrLink);
        ShareImage shareImage = new ShareImage();
        // The bitmap is saved to a cache file that is passed as a local-file thumb; qrLink is sent
        // as the link.
        String path = ApkImageHelper.saveBitmapToCache(bitmap);
        File file = new File(path);
        shareImage.setLocalFile(file);
        shareParam.setThumb(shareImage);
        shareHelper.shareMediaTo(media, shareParam);
    }

    private void setTitle(String name) {
        titleView.setText(name);
    }
}
