package com.galtenor.kxqp.ui.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.task.ClickGuardRunnable;
import com.galtenor.kxqp.bitmap.ui.loader.ImageLoader;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.gs.adapter.GiftPackAdapter;
import com.galtenor.kxqp.gs.appstore.AppStoreUtils;
import com.galtenor.kxqp.gs.appstore.common.CommonDialog;
import com.galtenor.kxqp.gs.base.BaseDialogs;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.pay.AppGoodsPayHelper;
import com.galtenor.kxqp.gs.newappstore.ui.AppPayDialog;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.view.ImagePagerIndicator;
import com.galtenor.kxqp.gs.ui.view.RankingDetailIndicator;
import com.galtenor.kxqp.gs.util.ChannelUtil;
import com.galtenor.kxqp.gs.util.ConfigUrls;
import com.galtenor.kxqp.gs.util.EventTracker;
import com.galtenor.kxqp.gs.util.GmsChecker;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkUtil;
import com.galtenor.kxqp.gs.util.PermissionUtil;
import com.galtenor.kxqp.gs.util.ResUtil;
import com.galtenor.kxqp.gs.util.SpHelper;
import com.galtenor.kxqp.gs.util.StringUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.res.ResourceHelper;
import com.galtenor.kxqp.ui.detail.comment.CommentFragment;
import com.galtenor.kxqp.util.ThirdLinkHelper;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import java.util.ArrayList;
import java.util.List;

public class RankingDetailActivity extends DeepBaseActivity implements ShareDialog.ShareListener, DetailContract.DetailView {

    private static final String TAG = "RankingDetailActivity";
    View rootView;
    GaltenorAppInfo appInfo;
    private RecyclerView giftPackList;
    private GiftPackAdapter giftPackAdapter;
    private View bottomBar;
    private View emptyView;
    private View emptyEntrancesView;

    private boolean isLaunchPrompted = false;
    public AppGoodsPayHelper newAppStoreHelper;

    private View descriptionView;

    private LinearLayout infoLayout;
    private ImageView cornerIcon;
    private TextView titleText, subtitleText;
    private ExTextView expandText;
    private RankingDetailIndicator rankingIndicator;
    private ImagePagerIndicator imageIndicator;

    private ViewPager contentPager;
    private List<String> fragmentTitles;
    private List<Fragment> fragments;
    private CommentFragment commentFragment;

    private ViewGroup subscribeLayout;
    private TextView actionText;
    private Button actionButton2;
    private ImageView bannerView;
    private ImageView bannerImage;

    private DownloadTaskManager adapterHelper;
    private int categoryId;
    private String categoryString;
    //游戏包名
    private String pkg;
    private int position;
    private String extraParam;
    private int recordId;
    private String entrySource;
    //三方链接弹窗相关
    private String pendingLinkUrl;
    private ThirdLinkDialog thirdLinkDialog;

    private ArrayList<GamerVideoBean> gamerVideos;
    private RankingDetailInfo detailInfo = new RankingDetailInfo();
    private TextView rankText;
    private GaltenorAppInfo appInfo2;
    private NiceVideoPlayer videoPlayer;
    private boolean dialogShowing;

    private class AppImportTask implements Runnable {
        private GaltenorAppInfo appInfo;
        private Context context;

        public AppImportTask(GaltenorAppInfo appInfo, Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        /**
         * run executes on whatever thread TaskExecutor provides, not directly on the caller's
         * thread.
         */
        public void submit() {
            TaskExecutor.execute(this);
        }

        @Override
        public void run() {
            // Repository status and version state are written before importApp is called, so they
            // are already in place while the import runs.
            AppRepository.getInstance(context).updateStatus(appInfo.getAppPackageName(), 8);
            VersionManager.getInstance().updateState(appInfo.getAppPackageName(), 0, 9);
            ImportParams params = new ImportParams();
            params.setPkgs(appInfo.getAppPackageName());
            // The APK is not copied, and the app is started once the import finishes.
            params.setCopyApk(false);
            params.setStartApp(true);
            params.setPosition(12);
            AppImporter.getInstance(context).importApp(params);
        }
    }


    @Override
    public void onShare(ShareGameBean bean, SocializeMedia socializeMedia) {
        if (bean == null || bean.beanIsNull()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mContext, ResUtil.getString(mContext, "share_sdk_share_no_info"));
                }
            });
            return;
        }
        ((DetailPresenter) mPresenter).share(this, socializeMedia, bean);
    }

    /**
     * 将截取出来的字符串转为ImageSize类型的list
     */
    private List<ImageSize> parseEntries(String[] entries) {
        List<ImageSize> imageSizes = null;
        if (entries.length > 0) {
            imageSizes = new ArrayList<>();
            for (int i = 0; i < entries.length; i++) {
                String[] regex = entries[i].split("\\*");
                if (regex.length > 0) {
                    for (int j = 0; j < entries.length; j++) {
                        ImageSize imageSize = new ImageSize();//创建对象
                        imageSize.setWidth(Integer.valueOf(regex[0]));
                        imageSize.setHeight(Integer.valueOf(regex[1]));
                        imageSizes.add(imageSize);//添加对象到集合中
                    }

                }
            }
        }
        return imageSizes;
    }


    public RankingDetailInfo getDetailInfo() {
        return detailInfo;
    }

    /**
     * Null until the first onGamerVideosLoaded call.
     */
    public ArrayList<GamerVideoBean> getGamerVideos() {
        return gamerVideos;
    }

    public void showWarningDialog(Context context, final Message message) {
        // what is read up front so the listener and the later setters all see the same dialog
        // type.
        final int what = message.what;
        CommonDialog3 dg3 = new CommonDialog3(context,
                ResUtil.getStyle(context, "theme_dialog_no_title2"), "account_dialog");
        // Only the left click does anything. It finishes this screen, broadcasts the tab switch to
        // the launch tab, then opens MainActivity. The right click is a no-op.
        dg3.setButtonListener(new BaseDialogs.ButtonListener() {
            @Override
            public void onLeftClick(int v, Message message, int which) {
                finish();
                Intent intentAction = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                intentAction.putExtra("index", MainPageConfig.getLaunchTabIndex());
                mContext.sendBroadcast(intentAction);
                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void onRightClick(int v, Message message, int which) {
            }
        });
        // For what 4 the dialog gets the environment text and three labels; for any other value
        // the content is empty and only one label is set.
        if (!dg3.isShowing()) {
            String leftStr = ResUtil.getString(context, "dialog_sure");
            String content = "";
            String cancelStr = null;
            String titleStr = ResUtil.getString(context, "legal_alert_dialog_title");
            if (what == 4) {
                content = ResUtil.getString(context, "ranking_detail_environment_toast");
                leftStr = ResUtil.getString(context, "i_know");
                cancelStr = ResUtil.getString(context, "to_look");
            }
            // The dialog is shown first, and its type, message, text and buttons are filled in
            // afterwards.
            dg3.show();
            dg3.setType(what);
            dg3.setMessage(message);
            dg3.setContent(content);
            dg3.setTitle(titleStr);
            if (what == 4) {
                dg3.setButtons(true, cancelStr, leftStr);
            } else {
                dg3.setButtons(true, leftStr, null);
            }
        }
    }

    public void launchGame(Context context, int operate, GaltenorAppInfo appInfo) {
        if (operate == 1) {
            // The GMS warning returns before any launch or confirm, so a GMS-dependent app never
            // starts on a device reported as missing GMS.
            if (GmsChecker.isGmsMissing(mContext, false) && appInfo.gms) {
                Message message = new Message();
                message.what = 4;
                showWarningDialog(context, message);
                return;
            }
            Runnable actualRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intentAction = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                    intentAction.putExtra("index", MainPageConfig.getLaunchTabIndex());
                    mContext.sendBroadcast(intentAction);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("launch", true);
                    mContext.startActivity(intent);
                    // The tourist operation is passed appInfo2, the field, not the appInfo
                    // argument of this method.
                    RankingListFragment.operateTouristGame(mContext, operate, "游戏详情页", appInfo2);
                }
            };
            Runnable clickGuardRunnable = new Runnable() {
                @Override
                public void run() {
                    ((DetailPresenter) mPresenter).subscribe(detailInfo.getPkgname());
                    actualRunnable.run();
                }
            };
            // adapterHelper is only assigned in onFixInfoLoaded, so fix info must have arrived
            // with non-null data before a launch reaches this point.
            if (adapterHelper.shouldConfirm()) {
                // Both runnables end in the same launch. clickGuardRunnable first subscribes to
                // the package shown on this page, then runs actualRunnable.
                ConfirmHelper.showConfirm(mContext, actualRunnable, clickGuardRunnable);
            } else {
                actualRunnable.run();
            }
        } else if (AppStoreUtils.isEnabled(context) && !isLaunchPrompted && operate == 1) {
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setTitle(ResourceHelper.getString(mContext, "title")).setContent(ResourceHelper.getString(mContext, "go_launch_tab"))
                    .setConfirmText(ResourceHelper.getString(mContext, "confirm")).setCancelText(ResourceHelper.getString(mContext, "cancel"))
                    .setListener(new CommonDialog.DialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            Intent intentAction = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                            intentAction.putExtra("index", MainPageConfig.getLaunchTabIndex());
                            mContext.sendBroadcast(intentAction);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show(((FragmentActivity) mContext).getSupportFragmentManager(), "CommonDialog");
        } else {
            RankingListFragment.operateTouristGame(mContext, operate, appInfo2);
        }
    }

    /**
     * 启动app详情页面
     */
    public static void start(Context context, String pkg, String sourceFrom) {
        Intent intent = new Intent(context, RankingDetailActivity.class);
        intent.putExtra("pkg", pkg);
        intent.putExtra("sourceFrom", sourceFrom);
        context.startActivity(intent);
    }

    @Override
    public void onDetailLoaded(RankingDetailInfo detailInfo, boolean result) {
        if (result && detailInfo != null) {
            handleLoadData(detailInfo);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
        // Loading is hidden on both success and failure.
        hideLoading();
    }

    @Override
    public void onFollowResult(int percent, boolean isSubscribed) {
        // Nothing changes unless isSubscribed is true. A percent of 1 means followed and drives
        // the button state, the banner and the toast together.
        if (isSubscribed) {
            actionButton2.setActivated(percent == 1);
            bannerImage.setVisibility(percent == 1 ? View.VISIBLE : View.INVISIBLE);
            actionButton2.setText(percent == 1 ? "已关注" : "关注");
            Toast.makeText(mContext, ResUtil.getString(mContext, percent == 1 ? "rank_detail_follow" : "rank_detail_unfollow"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFixInfoLoaded(DownloadTaskManager data) {
        // A null result keeps whatever adapterHelper was set earlier.
        if (data == null) {
            return;
        }
        adapterHelper = data;
        if (adapterHelper.fixAvailable) {
            subscribeLayout.setVisibility(View.VISIBLE);
            if (adapterHelper.subscribed) {
                actionText.setText(ResUtil.getString(mContext, "ranking_fix_subscribed"));
                actionText.setClickable(false);
            } else {
                actionText.setText(ResUtil.getString(mContext, "ranking_fix_go_subscribe"));
                actionText.setClickable(true);
            }
        } else {
            subscribeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubscribeResult(boolean success) {
        if (success) {
            // This assumes onFixInfoLoaded already set adapterHelper.
            adapterHelper.subscribed = true;
            actionText.setText(ResUtil.getString(mContext, "ranking_fix_subscribed"));
            actionText.setClickable(false);
            Toast.makeText(mContext, ResUtil.getString(mContext, "ranking_fix_subscribe_success"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, ResUtil.getString(mContext, "ranking_fix_subscribe_failed"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentStateLoaded(boolean success, int commentCount) {
        if (commentFragment != null) {
            // Comments are enabled only when the load succeeded and the count is exactly 1.
            commentFragment.setCommentEnabled(success && commentCount == 1);
        }
    }

    public GaltenorAppInfo getAppInfo() {
        return appInfo2;
    }

    public String getEntrySource() {
        return entrySource;
    }


    public int getStrategyMode() {
        // This overwrites categoryId rather than just returning 3. After it fires once, later
        // calls and the tracking that reads categoryId keep seeing 3 even when dialogShowing turns
        // false.
        if (appInfo2.market_strategy == 1 && dialogShowing) {
            categoryId = 3;
        }
        return categoryId;
    }


    public void removeFragment(Fragment fragment) {
        if (fragment == null) return;
        if (!ListUtil.isEmpty(fragments)) {
            // The index must be taken before fragments.remove below. Only a tab at index 1 or
            // later loses its title, so the first fragment's title is never dropped even though
            // the fragment itself is removed.
            int i = fragments.indexOf(fragment);
            if (i>0 && i < fragmentTitles.size()) {
                fragmentTitles.remove(i);

                imageIndicator.setTitles(fragmentTitles.toArray(new String[0]), 14);
                rankingIndicator.setTitles(fragmentTitles.toArray(new String[0]), new String[fragmentTitles.size()], 16, 12);
            }
            fragments.remove(fragment);
            if (contentPager != null && contentPager.getAdapter() != null) {
                contentPager.getAdapter().notifyDataSetChanged();
                LogUtil.d(TAG, "requestHide:" + fragment);
            }
            // Once a single page is left, the tab strips and description are hidden, since there
            // is nothing to switch between.
            if (fragments != null  && fragments.size() == 1) {
                imageIndicator.setVisibility(View.GONE);
                rankingIndicator.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 三方链接 三方链接广告对象点击
     */
    private void onThirdLinkClick(Object data) {
        if (PermissionUtil.hasStoragePermission(mContext, true)) {
            SpHelper.getInstance(mContext, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
            UserManager.getInstance().refreshUser(mContext);

            LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if (data != null) {
                LogUtil.d(TAG, "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            // The entry-source check wins over the category check. The position is reported
            // 1-based, so item 0 is sent as 1.
            if ("from_ranking_activity_then_enter_detail_activity".equals(entrySource)) {
                EventTracker.getInstance().trackAction(mContext, 145000, 5, "详情页点击三方链接");
            } else if (TextUtils.isEmpty(categoryString)) {
                EventTracker.getInstance().trackDownloadClick(mContext, appInfo2.getAppPackageName(), categoryId,
                        extraParam, position + 1, recordId);
            } else {
                EventTracker.getInstance().trackButtonClick(mContext, 76000, appInfo2.getAppPackageName(), categoryId,
                        extraParam, position + 1, recordId, categoryString);
            }
            // Any open third-link dialog is dismissed before the link is opened.
            if (thirdLinkDialog != null) {
                thirdLinkDialog.dismiss();
            }
            Runnable actualRunnable = new Runnable() {
                @Override
                public void run() {
                    // Non-ThirdLink data and links with an empty url open nothing, but the click
                    // is still tracked above.
                    if (data == null || !(data instanceof ThirdLink)) {
                        return;
                    }
                    ThirdLink thirdLink = (ThirdLink) data;
                    LogUtil.d(TAG, "mThirdLinkOnClickLister onClick position:" + position + " thirdLink:" + thirdLink);
                    if (!StringUtil.isEmpty(thirdLink.url)) {
                        ThirdLinkHelper.open(thirdLink, mContext, TAG);
                    }
                }
            };
            // & binds tighter than &&, so this reads as !excluded && (!noticeDisabled &
            // connected). The network check still runs whenever the channel is not excluded; the
            // click guard wraps the launch only when all three hold.
            if (!ChannelUtil.isExcluded(mContext)
                    && !SpHelper.getInstance(mContext, "global_config").getBoolean("sp_disable_time_error_not_notice", false)
                    & NetworkUtil.isConnected(mContext)) {
                new ClickGuardRunnable(mContext, actualRunnable).run();
            } else {
                actualRunnable.run();
            }
        } else {
            boolean shouldShowRequestPermissionRationale = PermissionUtil.shouldShowRationale(mContext, true);
            Runnable req = new Runnable() {
                @Override
                public void run() {
                    // The request code records whether a rationale was due: 5 when it was, 2 when
                    // it was not.
                    int requestCode = shouldShowRequestPermissionRationale ? 5 : 2;
                    ActivityCompat.requestPermissions(RankingDetailActivity.this,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                }
            };
            PermissionUtil.showPermissionGuide(mContext, req, shouldShowRequestPermissionRationale);
            // The url is kept in pendingLinkUrl only when data is a ThirdLink, so a plain object
            // leaves the previous value in place.
            if (data != null && (data instanceof ThirdLink)) {
                ThirdLink thirdLink = (ThirdLink) data;
                pendingLinkUrl = thirdLink.url;
            }
        }

    }

    /**
     * 设置gift pack
     *
     * @param list gift pack 列表
     */
    private void setGiftPacks(List<GiftPackBean> list) {
        LogUtil.d(TAG, "setGiftPackView giftPackBeans" + list);
        if (list != null && list.size() > 0) {
            // The adapter is built only once. Later lists replace its data, and the empty and
            // entrance views are then left as they are.
            if (giftPackAdapter == null) {
                emptyView.setVisibility(View.VISIBLE);
                giftPackList.setLayoutManager(new LinearLayoutManager(mContext,
                        RecyclerView.VERTICAL, false));

                giftPackAdapter = new GiftPackAdapter(mContext, list, (DetailPresenter) mPresenter, pkg);
                giftPackAdapter.setExpanded(false);
                giftPackList.setAdapter(giftPackAdapter);
                emptyEntrancesView.setVisibility(View.GONE);
            } else {
                giftPackAdapter.updateData(list);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            emptyEntrancesView.setVisibility(View.GONE);
        }
    }

    /**
     * 更改单个gift pack中的数据
     *
     * @param giftPackCode 领取的激活码
     * @param id           对应giftPack的id
     */
    private void updateGiftPack(String giftPackCode, int id) {
        LogUtil.d(TAG, "setSingleGiftPack giftPackCode:" + giftPackCode + " id:" + id);
        // An empty code is ignored, so the pack stays unclaimed.
        if (StringUtil.isEmpty(giftPackCode)) {
            return;
        }

        if (giftPackAdapter != null) {
            List<GiftPackBean> list = giftPackAdapter.getData();
            boolean isUpdateAdapter = false;
            // Only the first pack with a matching id is updated, and the list is refreshed only
            // when a match was found.
            for (GiftPackBean bean : list) {
                if (id == bean.id) {
                    bean.code = giftPackCode;
                    bean.state = GiftPackBean.GETED;
                    isUpdateAdapter = true;
                    break;
                }
            }
            if (isUpdateAdapter) {
                giftPackAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置官方下载资源点击事件
     */
    private void setOfficialDownloadClick() {
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Above API 17 the page opens in the in-app web view; older versions hand the url
                // to the browser.
                if (Build.VERSION.SDK_INT > 17) {
                    Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                    intent.putExtra("url", ConfigUrls.OFFICIAL_DOWNLOAD_URL);
                    intent.putExtra("clickToOfficialDownload", true);
                    mContext.startActivity(intent);
                } else {
                    GmsChecker.openInBrowser(mContext, ConfigUrls.OFFICIAL_DOWNLOAD_URL);
                }
            }
        });
    }

    private void showPayDialog(AppGoodsBean appGoodsBean, GaltenorAppInfo appInfo) {
        AppPayDialog appPayDialog = new AppPayDialog((Activity) mContext, appInfo);
        appPayDialog.setOnOptionClickListener(new AppPayDialog.PayOptionListener() {
            @Override
            public void onOptionClick(View v, int optionType) {
                // Any option type other than 1 or 2 is ignored.
                switch (optionType) {
                    case 1:
                        appGoodsBean.setPayMethod(1);
                        appGoodsBean.setGoodsType(6);
                        newAppStoreHelper.pay(appGoodsBean);

                        break;
                    case 2:
                        // WeChat pay goes ahead only if com.tencent.mm is installed; otherwise the
                        // user gets a toast and no payment starts.
                        if (GmsChecker.isAppInstalled(mContext, "com.tencent.mm")) {
                            appGoodsBean.setPayMethod(2);
                            appGoodsBean.setGoodsType(6);
                            newAppStoreHelper.pay(appGoodsBean);

                        } else {
                            String text = ResUtil.getString(mContext, "share_sdk_not_install_wechat");
                            ToastUtil.showToast(mContext, text);
                        }
                        break;
                }
            }
        });
        appPayDialog.show(((Activity) mContext).findViewById(android.R.id.content));
    }


    public void updateCommentCount(int commentCount) {
        if (!ListUtil.isEmpty(fragments) && commentFragment != null) {
            int i = fragments.indexOf(commentFragment);
            // Index 0 never gets a badge. Every other slot in arr stays null, so only the comment
            // tab can show a count, and only when commentCount is above zero.
            if (i>0 && i < fragmentTitles.size()) {
                imageIndicator.setTitles(fragmentTitles.toArray(new String[0]), 14);
                String[] arr = new String[fragmentTitles.size()];
                if (commentCount > 0) {
                    arr[i] = String.valueOf(commentCount);
                }
                rankingIndicator.setTitles(fragmentTitles.toArray(new String[0]), arr, 16, 12);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A matched request code with a non-OK result falls through to the else branch and reaches
        // super as well.
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            Toast.makeText(mContext, "申请成功", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            checkStoragePermission();
        } else if (requestCode == 10003 && resultCode == RESULT_OK && data != null
                && "login_op_message_from_detail".equals(data.getStringExtra("flag"))) {
            if (appInfo2 != null) {
                ImageLoader.load(mContext, appInfo2, null, 0);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGiftPacksLoaded(List<GiftPackBean> list) {
        setGiftPacks(list);
        hideLoading();
    }

    @Override
    public void onGiftPackReceived(String giftPackCode, int id) {
        updateGiftPack(giftPackCode, id);
        hideLoading();
    }

    @Override
    public void onGamerVideosLoaded(List<GamerVideoBean> gamerVideoBeans) {
        // Each load builds a fresh list, so an earlier list returned by getGamerVideos is not
        // changed.
        gamerVideos = new ArrayList<>();
        gamerVideos.addAll(gamerVideoBeans);
        // The package name travels with the list so receivers can ignore lists meant for another
        // game.
        Intent intent = new Intent(mContext.getPackageName() + ".action_ranking_detail_refresh_gamer_video_list");
        intent.putParcelableArrayListExtra("videoList", gamerVideos);
        intent.putExtra("gamePackageName", pkg);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
