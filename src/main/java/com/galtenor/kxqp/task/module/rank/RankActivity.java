/*
 * Shows the ranking screen: a pager with one RankTaskGroupFragment page, a friend/world tab header
 * and a share button that opens a popup of share targets. Clicks arrive through onClick. The popup
 * reports its choice through onItemClick, which stores shareType and then calls shareToQQ,
 * shareToWeChat or shareToWeibo. The first two read shareType to pick a branch, so it must be set
 * before the call. Share content combines ShareConfig.INSTANCE values, a bundled icon bitmap and a
 * link from buildShareUrl. The SocialShare helper is created in onCreate, receives
 * onActivityResult callbacks and is released in onDestroy.
 */
package com.galtenor.kxqp.task.module.rank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.ui.flow.ShareConfig;
import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.share.SocialShare;
import com.galtenor.kxqp.task.model.ShareBean;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行 页面
 */
public class RankActivity extends DeepBaseActivity implements MakeMoneySharePopup.OnShareItemClickListener {

    /**
     * Each page that pagerAdapter.getItem creates is appended here, in creation order.
     */
    private List<BaseLazyFragment> fragments = new ArrayList<>();//fragment集合

    private ImageButton shareButton;//分享按钮
    private View worldTabLayout;//世界tab
    private TextView worldRankText;//世界tab上的文本
    private TextView worldRankUnderline;//世界tab下面的line
    private View friendTabLayout;//朋友tab
    private TextView friendRankText;//朋友tab上的文本
    private TextView friendRankUnderline;//朋友tab下面的line
    private ViewPager rankViewPager;//根界面

    private FragmentPagerAdapter pagerAdapter;

    /**
     * Only showFriendTab writes it, and always with 0, which matches the pager's single page.
     */
    private int selectedTab = 0;//选择的tab(朋友是0)
    private SocialShare shareManager;//分享相关
    /**
     * onItemClick sets this just before dispatch. Values 1 and 2 pick the two branches of
     * shareToQQ, and 3 and 5 pick the scene 0 and scene 1 calls in shareToWeChat. Value 4 is
     * stored, but shareToWeibo does not read it.
     */
    private int shareType;//分享类型


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the helper is bound to a fully created activity;
        // onActivityResult and onDestroy still check it for null.
        shareManager = SocialShare.create(this);
    }

    @Override
    public void onClick(int id) {
        // Id 0 closes the screen, 3 reselects the friend tab and 4 opens the share popup; any
        // other id changes nothing.
        switch (id) {
            case 0:
                finish();
                break;
            case 2:
                LogUtil2.d(TAG, "world_btn" + id);
                break;
            case 3:
                LogUtil2.d(TAG, "friend_btn" + id);
                showFriendTab();
                break;
            case 4:
                LogUtil2.d(TAG, "friend_btn" + id);
                onShareDialogRequested();
                break;
        }
    }

    @Override
    protected void initId() {
        // 初始化界面控件
        findViewByName("back").setOnClickListener(this);
        // Like every view here, the title and its text are looked up by resource name rather than
        // by generated id.
        TextView mTitle = (TextView) findViewByName("tv_title");
        mTitle.setText(ResourceUtil2.getString(mContext, "task_rank_title"));

        //tab
        worldTabLayout = findViewByName("rl_world_tab");
        friendTabLayout = findViewByName("rl_friend_tab");

        shareButton = (ImageButton) findViewByName("btn_share");
        shareButton.setOnClickListener(this);

        friendRankText = (TextView) findViewByName("tv_friend_rank");
        friendRankUnderline = (TextView) findViewByName("tv_friend_rank_underline");
        worldRankText = (TextView) findViewByName("tv_world_rank");
        worldRankUnderline = (TextView) findViewByName("tv_world_rank_underline");

        rankViewPager = (ViewPager) findViewByName("view_pager_group");

        worldTabLayout.setOnClickListener(this);
        friendTabLayout.setOnClickListener(this);
        // getCount is 1, so position is always 0 and each call builds a RankTaskGroupFragment with
        // argument type 1, which that fragment copies into its own list pages.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                RankTaskGroupFragment rankListFragment = new RankTaskGroupFragment();
                Bundle userArgs = new Bundle();
                userArgs.putInt("type", 1);
                rankListFragment.setArguments(userArgs);

                fragments.add(rankListFragment);
                return rankListFragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        rankViewPager.setAdapter(pagerAdapter);
    }

    /**
     * Jumps to page 0 without animation and recolours the header: friend text gets the theme
     * green, world text the item colour, and only the friend underline stays visible.
     */
    private void showFriendTab() {
        LogUtil2.d(TAG, "friend_tab");
        selectedTab = 0;
        rankViewPager.setCurrentItem(0, false);
        friendRankText.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
        worldRankText.setTextColor(ResourceUtil2.getColor(mContext, "me_item_color"));
        friendRankUnderline.setVisibility(View.VISIBLE);
        worldRankUnderline.setVisibility(View.INVISIBLE);
    }

    /**********************************  share ************************************/
    private void onShareDialogRequested() {
        showShareDialog();
    }

    private void showShareDialog() {
        // The popup layout is found by name and shown against the activity's content root; this
        // activity is its listener, so a chosen target comes back through onItemClick.
        MakeMoneySharePopup shareDialog = new MakeMoneySharePopup(this,
                ResourceUtil2.getLayoutId(mContext, "dialog_task_rank_shared"));
        shareDialog.setItemClickListener(this);
        shareDialog.showAtAnchor(this.findViewById(android.R.id.content));
    }

    @Override
    public void onItemClick(View view, int id) {
        // The network is checked before any target, so with no connection only a toast appears and
        // shareType keeps its previous value.
        if (!NetworkStateUtils.isNetworkAvailable(mContext)) {
            ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_share_no_info"));
            return;
        }
        // Example: id 5 sets shareType to 5, shareToWeChat passes its installed-app check and
        // calls shareWebpage with scene 1; id 3 follows the same path with scene 0. Ids outside 1
        // to 5 leave shareType unchanged and share nothing.
        switch (id) {
            case 1:
                shareType = 1;
                shareToQQ();
                break;
            case 2:
                //分享到QQ空间
                shareType = 2;
                shareToQQ();
                break;
            case 3:
                shareType = 3;
                shareToWeChat();
                break;
            case 4:
                shareType = 4;
                //微博分享
                shareToWeibo();
                break;
            case 5:
                shareType = 5;
                shareToWeChat();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the share helper before the base activity tears down.
        if (shareManager != null) {
            shareManager.release();
        }
        super.onDestroy();
    }

    /**
     * 分享回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results returned to this activity go to the base class first, then to the share helper
        // so it can complete a pending share.
        super.onActivityResult(requestCode, resultCode, data);
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private ShareBean createShareBean() {
        // An empty or null configured title falls back to the literal text shareRankTitle, and
        // content falls back to shareRankContent; TextUtils.isEmpty treats null as empty.
        String title = TextUtils.isEmpty(ShareConfig.INSTANCE.shareTitle) ? "shareRankTitle"
                : ShareConfig.INSTANCE.shareTitle;
        String content = TextUtils.isEmpty(ShareConfig.INSTANCE.shareDescription) ? "shareRankContent"
                : ShareConfig.INSTANCE.shareDescription;
        // All three query values are passed empty, so only the device id and channel differ
        // between links.
        String targetUrl = buildShareUrl("", "", "");
        // The icon is decoded from the drawable named icon_share on every call, so each share
        // builds a new bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil2.getDrawableId(mContext, "icon_share"));
        return ShareBean.getCommonBean(title, content, targetUrl, bitmap);
    }

    /**
     * 分享到微信
     */
    private void shareToWeChat() {
        // If the target package is not installed, a toast is shown and nothing is sent.
        boolean appInstalled = GSUtil.isAppInstalled(mContext, "com.tencent.mm");
        if (!appInstalled) {
            ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_wechat"));
            return;
        }
        // 第二个参数为微信分享场景
        if (shareType == 3) {
            // Only shareType 3 and 5 lead to a call; any other value reaches neither branch and
            // nothing is shared.
            shareManager.shareWebpage(createShareBean(), 0);
        } else if (shareType == 5) {
            shareManager.shareWebpage(createShareBean(), 1);
        }

    }

    /**
     * 分享图片文本到QQ
     */
    private void shareToQQ() {
        boolean appInstalled = GSUtil.isAppInstalled(mContext, "com.tencent.mobileqq");
        if (!appInstalled) {
            ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_qq"));
            return;
        }
        // Uses the same title and content fallbacks as createShareBean, rebuilt here because this
        // path needs an image path string rather than a bitmap.
        String title = TextUtils.isEmpty(ShareConfig.INSTANCE.shareTitle) ? "shareRankTitle"
                : ShareConfig.INSTANCE.shareTitle;
        String content = TextUtils.isEmpty(ShareConfig.INSTANCE.shareDescription) ? "shareRankContent"
                : ShareConfig.INSTANCE.shareDescription;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil2.getDrawableId(mContext, "icon_share"));
        // The bitmap is written to the cache, and the returned string becomes the image reference
        // for both branches below.
        String imgUrl = ApkImageHelper.saveBitmapToCache(bitmap);
        String targetUrl = buildShareUrl("", "", "");
        if (shareType == 1) {
            shareManager.shareToQQ(ShareBean.getImageTextQQBean(title, content, targetUrl, imgUrl, ""));
        } else if (shareType == 2) {
            // The Qzone bean takes a list, so the single cached image path is wrapped in a
            // one-element list.
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(imgUrl);
            shareManager.shareToQzone(ShareBean.getImageTextQQZone(title, content, targetUrl, imageUrls));
        }
    }

    /**
     * 分享到微博
     */
    private void shareToWeibo() {
        boolean appInstalled = GSUtil.isAppInstalled(mContext, "com.sina.weibo");
        if (!appInstalled) {
            ToastUtil.showToast(mContext, ResourceUtil2.getString(mContext, "share_sdk_not_install_wb"));
            return;
        }
        // Sends the same common bean that the webpage share path uses.
        shareManager.shareToWeibo(createShareBean());
    }

    /**
     * 构造分享链接
     *
     * @return 分享链接
     */
    private String buildShareUrl(String zmb, String zmc, String zmd) {
        // Values are appended without URL encoding. With all-empty arguments, android id "a1" and
        // share channel "p", the result is shareUrl + "?zmb=&zmc=&zmd=&zma=a1&zme=p".
        StringBuilder urlSb = new StringBuilder(ShareConfig.INSTANCE.shareUrl);
        urlSb.append("?zmb=").append(zmb).append
        ("&zmc=").append(zmc).append
                ("&zmd=").append(zmd).append
                ("&zma=")
                .append(GameUtil.getIntance().getAndroidId(mContext))
                .append("&zme=")
                .append(ShareConfig.INSTANCE.shareChannel);
        // The device id is looked up a second time just for this log line.
        LogUtil2.d(TAG, "androidId:" + GameUtil.getIntance().getAndroidId(mContext));
        return urlSb.toString();
    }

    @Override
    public String getLayoutName() {
        return "activity_rank_layout";
    }
}
