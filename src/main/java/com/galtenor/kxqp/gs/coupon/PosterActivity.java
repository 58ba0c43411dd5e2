/*
 * Shows a swipeable pager of invite cards and lets the user enlarge the selected card's poster or
 * share it to one of several targets. Cards come from the presenter, which reports back through
 * the ReceiveView callbacks. A poster is created per page only on demand and cached as a tag on
 * that page's icon. Every presenter callback posts a numbered message to the handler, so view
 * updates run on the main thread. Broadcasts supply an extra card, which is merged in on the next
 * load. They also reload the cards on login and drop the cached posters on logout.
 */
package com.galtenor.kxqp.gs.coupon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.adapter.InviteCardAdapter;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.dialog.ShareLinkDialog;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.make_money.BenefitsActivity;
import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;
import com.galtenor.kxqp.gs.ui.make_money.BoostTransformer;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.make_money.ZoomImageDialog;
import com.galtenor.kxqp.gs.ui.make_money.ReceivePresenterImpl;
import com.galtenor.kxqp.ui.common.RoundCornerImageView;
import com.galtenor.kxqp.gs.ui.make_money.contract.ReceiveContract;
import com.galtenor.kxqp.gs.ui.make_money.contract.ReceiveView;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.ui.share.core.param.WebPageShareParam;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.sdk.StatisticsGS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PosterActivity extends DeepBaseActivity implements InviteCardAdapter.OnCardClickListener,
        MakeMoneySharePopup.OnShareItemClickListener, ReceiveView {

    /**
     * 邀请卡数据，海报图以 mmBitmap 为 tag 保存在对应的 ImageView 上
     */
    private List<InviteCardBean> inviteCards = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Index of the page the pager last reported as selected. Every poster lookup and share reads
     * the card and icon at this index, and it starts at 0 so the first page loads before any
     * swipe.
     */
    private int currentPosition = 0;
    private InviteCardAdapter inviteCardAdapter;
    /**
     * Card delivered by the receive-app broadcast. It is kept across reloads and merged into the
     * list by arrangeInviteCards, and it stays null until such a broadcast arrives.
     */
    private InviteCardBean receivedApp;
    private View inviteCardLayout;
    private View tipsView;
    private View loginLayout;
    private Button loginButton;
    /**
     * Link from the most recent successful poster creation, whichever page that poster was for.
     * The link dialog in onItemClick shows this value.
     */
    private String shareLink;
    private LoadingDialog loadingDialog;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread's looper. Codes: 1 refresh list, 2 toast obj, 3 poster ready, 4 and 5 show and
     * hide tips, 6 card loading ended, 7 card loading started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshAdapter();
                    break;
                case 2:
                    // Both onFailed and the poster error callback put the error text in obj.
                    String message = msg.obj.toString();
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Bitmap waterMark = (Bitmap) msg.obj;
                    int index = msg.arg1;
                    // arg1 carries the page index from the poster callback, so the bitmap lands on
                    // the card it was made for even if the user has since swiped away.
                    ImageView icon = inviteCardAdapter.getIconView(index);
                    icon.setImageBitmap(waterMark);
                    // This tag is the poster cache. loadPoster skips icons that already carry it,
                    // and getCurrentBitmap reads it for zooming and sharing.
                    icon.setTag(ResourceUtil2.getId(mContext, "mmBitmap"), waterMark);
                    break;
                case 4:
                    tipsView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    tipsView.setVisibility(View.GONE);
                    break;
                case 6:
                    // Card loading has ended, so the dialog opened by message 7 is dismissed if it
                    // is still showing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    tipsView.setVisibility(View.GONE);
                    break;
                case 7:
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(mContext);
                    }
                    // The guard stops a second load start from reopening a dialog that is already
                    // visible.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.showWithMessage(ResourceUtil2.getString(mContext, "vip_loading"));
                    }
                    tipsView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        LogUtil.d("MakeMoneyFragment", "applyList:" + inviteCards);
        // The first non-empty result creates the adapter over inviteCards and attaches it to the
        // pager. Later results only notify the existing adapter.
        if (inviteCardAdapter == null) {
            inviteCardAdapter = new InviteCardAdapter(inviteCards, mContext);
            inviteCardAdapter.setOnCardClickListener(this);
            viewPager.setAdapter(inviteCardAdapter);
        } else {
            inviteCardAdapter.notifyDataSetChanged();
        }
        // Runs after every refresh so the selected page gets a poster. loadPoster does nothing
        // when that page's poster is already cached.
        loadPoster(currentPosition);
    }

    /**
     * 根据索引加载海报
     *
     * @param index 索引
     */
    private void loadPoster(int index) {
        ImageView icon = inviteCardAdapter.getIconView(index);
        // A missing icon or a missing tag both trigger creation. A tagged icon means the poster
        // already exists.
        if (icon == null || icon.getTag(ResourceUtil2.getId(mContext, "mmBitmap")) == null) {
            ((ReceiveContract) mPresenter).createPoster(inviteCards.get(index), index, null, new ActionCallback<Bitmap>() {
                @Override
                public void onStart() {
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onResult(Bitmap t, Object... objects) {
                    LogUtil.d("MakeMoneyFragment", " create onSuccess link:" + objects[0]);
                    // objects[0] is the share link for this poster. It overwrites any earlier link
                    // regardless of which page finished last.
                    shareLink = objects[0].toString();
                    Message message = new Message();
                    message.what = 3;
                    message.obj = t;
                    message.arg1 = (Integer) objects[1];
                    handler.sendMessage(message);
                }

                @Override
                public void onError(String error) {
                    LogUtil.d("MakeMoneyFragment", "create failure:" + error);
                    // String.valueOf turns a null error into the text "null", so the toast always
                    // has text to show.
                    handler.obtainMessage(2, String.valueOf(error)).sendToTarget();
                }

                @Override
                public void onFinish() {
                    LogUtil.d("MakeMoneyFragment", "create onComplete:");
                    // Hides the tips shown by onStart.
                    handler.sendEmptyMessage(5);
                }
            });
        }
    }

    @Override
    protected void initId() {
        // The numbers set as tags match cases in onClick: 6 is share, 11 is back and 10 is login.
        View oneKeyShareView = findIdAndSetTag("btn_one_key_share", 6);
        TextView title = (TextView) findId("tv_title");
        title.setText("分享海报");
        findIdAndSetTag("back", 11).setOnClickListener(this);

        viewPager = (ViewPager) findId("view_pager");
        inviteCardLayout = findId("ll_invite_card");
        tipsView = findIdAndSetTag("tv_tips", 7);
        loginLayout = findId("layout_login_in");
        loginButton = (Button) findIdAndSetTag("btn_login", 10);

        oneKeyShareView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        setupViewPager();
        // Starts with the login layout hidden and the card area visible.
        showInviteView();
        // Records an analytics event for opening this page.
        StatisticsManager2.getInstance().track(mContext, 61000, 2, "进入分享海报页面");
    }

    /**
     * 配置ViewPager
     */
    private void setupViewPager() {
        // Keeps up to three pages on each side of the current one alive, so their icons and cached
        // poster tags survive moderate swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new BoostTransformer());
        // A 21dp gap between pages, converted to pixels for the current screen density.
        viewPager.setPageMargin(DensityUtil.dip2px(mContext, 21f));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                StatisticsGS.getInstance().uploadUserAction(mContext, 128, position, 1);
                // The order matters here. The position is stored first because loadPoster and
                // setSelectedPosition both depend on it.
                currentPosition = position;
                inviteCardAdapter.setSelectedPosition(currentPosition);
                // Only fetches a poster if the newly selected page has none cached.
                loadPoster(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCardClick(View view, int index) {
        Bitmap bitmap = getCurrentBitmap();
        // Without a finished poster, the tips text is shown as a toast instead of opening the zoom
        // dialog.
        if (bitmap == null) {
            ToastUtil.showToast(mContext, ((TextView) tipsView).getText().toString());
            return;
        }
        new ZoomImageDialog(this, bitmap, this).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cards are reloaded on every resume. A card delivered by broadcast in the meantime is
        // merged on the next successful load.
        loadInviteCards();
    }

    /**
     * 加载邀请好友APP
     */
    public void loadInviteCards() {
        if (mPresenter != null) {
            ((ReceiveContract) mPresenter).loadInviteApps(UserInfoHelper.getInstance().getUserId(mContext), 3, this);
        }
    }

    public ReceiveContract createPresenter() {
        // Every use of mPresenter in this class casts it to ReceiveContract, so the presenter
        // built here must implement that interface.
        return new ReceivePresenterImpl(mContext);
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case 11:
                onBackPressed();
                break;
            case 1:
            // Tags 1 and 6 both open the share popup. The one-key share button carries tag 6.
            case 6:
                //一键分享
                StatisticsManager2.getInstance().track(mContext, 61000, 3, "点击一键分享");
                StatisticsGS.getInstance().uploadUserAction(mContext, 127);
                showShareDialog();
                break;
            case 5:
                VipUtil.startActivity(mContext, BenefitsActivity.class);
                break;
            case 10:
                //登录
                RouterServices.accountRouter.invokeLogin(mContext);
                break;
        }
    }

    /**
     * 清除Bitmap标记
     */
    private void clearBitmapTags() {
        if (inviteCardAdapter == null) {
            return;
        }
        // Gets the icons the adapter holds so their cached posters can be dropped.
        SparseArray<RoundCornerImageView> mIcons = inviteCardAdapter.getIcons();
        if (inviteCardAdapter != null && mIcons != null && mIcons.size() > 0) {
            for (int i = 0; i < mIcons.size(); i++) {
                RoundCornerImageView icon = mIcons.get(i);
                // With the tag removed, getCurrentBitmap returns null and loadPoster will create a
                // new poster.
                icon.setTag(ResourceUtil2.getId(mContext, "mmBitmap"), null);
            }
            // Only the current page is regenerated now. Other pages regenerate when they are
            // selected.
            loadPoster(currentPosition);
        }
    }

    /**
     * 显示分享弹框
     */
    private void showShareDialog() {
        MakeMoneySharePopup shareDialog = new MakeMoneySharePopup(this);
        shareDialog.setItemClickListener(this);
        // The popup is anchored to the content root, and item clicks come back to onItemClick.
        shareDialog.showAtAnchor(findViewById(android.R.id.content));
    }

    @Override
    public void onItemClick(View view, int type) {
        //1.QQ;2.QQ空间 3.微信  4.微博 5.微信朋友圈
        if (!NetworkStateUtils.isNetworkConnected(mContext)) {
            ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_share_no_info"));
            return;
        }

        // With no cards loaded there is no poster or card text to share.
        if (inviteCards == null || inviteCards.size() == 0) {
            ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "have_no_invited_app"));
            return;
        }

        switch (type) {
            case 1:
                // Each branch reports the chosen target before checking that the target app is
                // installed. The event is therefore sent even when sharing stops at the
                // not-installed toast.
                StatisticsGS.getInstance().uploadUserAction(mContext, 129, 3, 1);
                // The first two targets accept either of two package names.
                if (((ReceiveContract) mPresenter).isAppInstalled("com.tencent.mobileqq")
                        || ((ReceiveContract) mPresenter).isAppInstalled("com.tencent.tim")) {
                    shareToQq();
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_qq"));
                }
                break;
            case 2:
                StatisticsGS.getInstance().uploadUserAction(mContext, 129, 4, 1);
                if (((ReceiveContract) mPresenter).isAppInstalled("com.tencent.mobileqq")
                        || ((ReceiveContract) mPresenter).isAppInstalled("com.tencent.tim")) {
                    shareToQzone();
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_qq"));
                }
                break;
            case 3:
                StatisticsGS.getInstance().uploadUserAction(mContext, 129, 2, 1);
                if (((ReceiveContract) mPresenter).isAppInstalled("com.tencent.mm")) {
                    shareBitmap(SocializeMedia.WEIXIN);
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 4:
                StatisticsGS.getInstance().uploadUserAction(mContext, 129, 5, 1);
                if (((ReceiveContract) mPresenter).isAppInstalled("com.sina.weibo")) {
                    shareToSina();
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_wb"));
                }
                break;
            case 5:
                StatisticsGS.getInstance().uploadUserAction(mContext, 129, 1, 1);
                if (((ReceiveContract) mPresenter).isAppInstalled("com.tencent.mm")) {
                    shareBitmap(SocializeMedia.WEIXIN_MONMENT);
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 6:
                StatisticsGS.getInstance().uploadUserAction(mContext, 129, 6, 1);
                // Shows the link from the latest finished poster rather than one tied to
                // currentPosition.
                ShareLinkDialog shareLinkDialog = new ShareLinkDialog(mContext, shareLink);
                shareLinkDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 分享到QQ
     */
    private void shareToQq() {
        Bitmap bitmap = getCurrentBitmap();
        // Each share method follows the same pattern. It stops with a loading toast until the
        // current page's poster exists.
        if (bitmap == null) {
            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "share_image_loading"), Toast.LENGTH_SHORT).show();
            return;
        }

        // The card and the poster both come from currentPosition, so the text and thumbnail
        // describe the same page.
        InviteCardBean applyInfo = inviteCards.get(currentPosition);
        ShareHelper shareHelper = ShareHelper.instance((Activity) mContext);
        shareHelper.from(3);
        // The summary fills both text fields, and the card's QR code URL is the link.
        BigImageShareParam param = new BigImageShareParam(applyInfo.getSummary(), applyInfo.getSummary(), applyInfo.getQRCodeUrl());

        ShareImage shareImage = new ShareImage();
        // The share param takes a file, so the poster is first written to a cache file and that
        // path is wrapped.
        String waterMarkImage = ApkImageHelper.saveBitmapToCache(bitmap);
        shareImage.setLocalFile(new File(waterMarkImage));
        param.setThumb(shareImage);
        shareHelper.shareMediaTo(SocializeMedia.QQ, param);
    }

    /**
     * 分享到新浪微博
     */
    private void shareToSina() {
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null) {
            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "share_image_loading"), Toast.LENGTH_SHORT).show();
            return;
        }
        InviteCardBean applyInfo = inviteCards.get(currentPosition);
        ShareHelper shareHelper = ShareHelper.instance(this);
        shareHelper.from(3);
        // Unlike the other targets, this one sends a web-page param whose title is a fixed
        // resource string.
        WebPageShareParam param = new WebPageShareParam(applyInfo.getSummary(), ResourceUtil2.getString(mContext, "vip_share_title"), applyInfo.getQRCodeUrl());
        ShareImage shareImage = new ShareImage();
        String path = ApkImageHelper.saveBitmapToCache(bitmap);
        shareImage.setLocalFile(new File(path));
        param.setThumb(shareImage);
        shareHelper.shareMediaTo(SocializeMedia.SINA, param);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        // Action names are prefixed with the package name and the receiver is registered as not
        // exported, so only this app's broadcasts reach it.
        intentFilter.addAction(mContext.getPackageName() + ".action.receive_app");
        intentFilter.addAction(mContext.getPackageName() + ".user_login_in");
        intentFilter.addAction(mContext.getPackageName() + ".user_login_out");
        // Registered on mContext, which is the same context onDestroy unregisters from.
        ContextCompat.registerReceiver(mContext, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void showInviteView() {
        loginLayout.setVisibility(View.GONE);
        inviteCardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQzone() {
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null) {
            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "share_image_loading"), Toast.LENGTH_SHORT).show();
            return;
        }

        InviteCardBean applyInfo = inviteCards.get(currentPosition);
        ShareHelper shareHelper = ShareHelper.instance((Activity) mContext);
        shareHelper.from(3);
        BigImageShareParam param = new BigImageShareParam(applyInfo.getSummary(), applyInfo.getSummary(), applyInfo.getQRCodeUrl());

        ShareImage shareImage = new ShareImage();
        String waterMarkImage = ApkImageHelper.saveBitmapToCache(bitmap);
        shareImage.setLocalFile(new File(waterMarkImage));
        param.setThumb(shareImage);
        shareHelper.shareMediaTo(SocializeMedia.QZONE, param);
    }

    public Bitmap getCurrentBitmap() {
        ImageView icon = inviteCardAdapter.getIconView(currentPosition);
        Object tag = icon.getTag(ResourceUtil2.getId(mContext, "mmBitmap"));
        // The instanceof test already rejects null, and any tag that is not a Bitmap is treated as
        // a missing poster.
        return (tag == null || !(tag instanceof Bitmap)) ? null : (Bitmap) tag;
    }

    /**
     * 分享图片
     */
    private void shareBitmap(SocializeMedia socializeMedia) {
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null) {
            Toast.makeText(mContext, ResourceUtil2.getString(mContext, "share_image_loading"), Toast.LENGTH_SHORT).show();
            return;
        }

        InviteCardBean applyInfo = inviteCards.get(currentPosition);
        ShareHelper shareHelper = ShareHelper.instance((Activity) mContext);
        shareHelper.from(3);
        BigImageShareParam param = new BigImageShareParam(applyInfo.getSummary(), applyInfo.getSummary(), applyInfo.getQRCodeUrl());

        ShareImage shareImage = new ShareImage();
        String waterMarkImage = ApkImageHelper.saveBitmapToCache(bitmap);
        shareImage.setLocalFile(new File(waterMarkImage));
        param.setThumb(shareImage);
        // Two targets share this method, and only the media constant passed in differs between
        // them.
        shareHelper.shareMediaTo(socializeMedia, param);
    }

    @Override
    public void onBegin() {
        // Opens the loading dialog and tips when the presenter starts loading cards.
        Message message = handler.obtainMessage(7);
        handler.sendMessage(message);
    }

    public void onSuccess(List<InviteCardBean> data, Object... objects) {
        LogUtil.d("MakeMoneyFragment", "inviteCardBean Size:" + data.size());
        updateInviteCards(data);
    }

    /**
     * 更新数据
     *
     * @param allCards 所有的数据
     */
    private void updateInviteCards(List<InviteCardBean> allCards) {
        Message message = handler.obtainMessage(1);
        // A null or empty result leaves the previous cards and pager untouched.
        if (allCards == null || allCards.size() == 0) {
            LogUtil.d("MakeMoneyFragment", "nothing...");
            return;
        }
        // The contents are replaced in place instead of reassigning the field, because the adapter
        // was constructed with this list.
        inviteCards.clear();
        inviteCards.addAll(allCards);
        // The list is arranged before the refresh message, so the adapter sees the merged order.
        arrangeInviteCards();
        handler.sendMessage(message);
    }

    /**
     * 排列应用卡片
     */
    private void arrangeInviteCards() {
        if (inviteCards == null) {
            return;
        }

        // Package names are collected before the custom card is removed. A non-empty package name
        // on that card therefore still counts as already present.
        List<String> explicitApps = new ArrayList<>();
        for (InviteCardBean cardBean : inviteCards) {
            if (!StringUtils.isEmpty(cardBean.getPackName())) {
                explicitApps.add(cardBean.getPackName());
            }
        }
        if (inviteCards.size() > 0) {
            ListIterator<InviteCardBean> iterator = inviteCards.listIterator();
            while (iterator.hasNext()) {
                InviteCardBean applyInfo = iterator.next();
                // Only the first card whose custom value is 2 is used. Its link, image, apk and
                // owner are copied into receivedApp, and the card itself is removed.
                if (applyInfo.getCustom() == 2) {
                    if (receivedApp != null) {
                        receivedApp.setCustom(2);
                        receivedApp.setPhpLink(applyInfo.getPhpLink());
                        receivedApp.setImageUrl(applyInfo.getImageUrl());
                        receivedApp.setApk(applyInfo.getApk());
                        receivedApp.setOwner(applyInfo.getOwner());
                    }
                    iterator.remove();
                    break;
                }
            }
        }
        // Example: cards A(pkg a), B(custom 2), C(pkg c) and receivedApp with pkg r. B is removed
        // and its fields are copied into r, then r goes first, giving [r, A, C]. If receivedApp's
        // pkg were a, it would not be added.
        if (receivedApp != null && !explicitApps.contains(receivedApp.getPackName())) {
            inviteCards.add(0, receivedApp);
        }
    }

    @Override
    public void onFailed(String error) {
        Message message = handler.obtainMessage(2);
        // The handler shows this error text as a toast.
        message.obj = error;
        handler.sendMessage(message);
    }

    @Override
    public void onComplete() {
        // Closes the loading dialog and hides the tips whether the load succeeded or failed.
        Message message = handler.obtainMessage(6);
        handler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ReceiveContract) mPresenter).release();
        mContext.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (TextUtils.equals(action, context.getPackageName() + ".action.receive_app")) {
                    // The card is only stored here. arrangeInviteCards merges it the next time
                    // cards load.
                    receivedApp = (InviteCardBean) intent.getSerializableExtra("app");
                } else if (TextUtils.equals(action, context.getPackageName() + ".user_login_in")) {
                    LogUtil.d("MakeMoneyFragment", "登录...");
                    // Reloads the cards for the user who just logged in.
                    loadInviteCards();
                } else if (TextUtils.equals(action, context.getPackageName() + ".user_login_out")) {
                    showInviteView();
                    // Drops every cached poster and regenerates the current one.
                    clearBitmapTags();
                }
            }
        }
    };

    @Override
    public String getLayoutName() {
        // Name of the layout resource this screen uses.
        return "activity_poster_share";
    }
}
