package com.galtenor.kxqp.ui.detail;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.mibelor.ggspace.main.AppResources;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DownloadManager;
import com.galtenor.kxqp.gs.support.BiReporter;
import com.galtenor.kxqp.gs.support.DownloadPermission;
import com.galtenor.kxqp.gs.listener.ThirdLinkClickListener;
import com.galtenor.kxqp.gs.main.MainRouter;
import com.galtenor.kxqp.gs.executor.TaskExecutor;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.view.ImagePagerIndicator;
import com.galtenor.kxqp.gs.ui.view.ProgressButton;
import com.galtenor.kxqp.gs.ui.view.RankingDetailIndicator;
import com.galtenor.kxqp.gs.util.AppUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.EventTracker;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.raiders.StrategyFragment;
import com.galtenor.kxqp.ui.minify.util.NumberFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RankingDetailActivity extends DeepBaseActivity implements ShareDialog.ShareListener, DetailContract.DetailView {
    private View iconViewBg;
    private ImageView iconView;
    private TextView titleText;
    private TextView subtitleText;
    private TextView rankName;
    private TextView rankText;
    private TextView downloadCountText;
    private View rankContainer;
    private ImageView bannerView;
    private LinearLayout infoLayout;
    private String[] tagArray;
    private String gamePackageName;
    private ImagePagerIndicator imageIndicator;
    private ExTextView expandText;
    private ProgressButton progressButton;
    private Button actionButton;
    private View descriptionView;
    private ViewGroup container;
    private String categoryString;
    private CoordinatorLayout coordinatorLayout;
    private List<Fragment> fragments;
    private List<String> fragmentTitles;
    private FragmentStatePagerAdapter pagerAdapter;
    private ViewPager contentPager;
    private DownloadProgressButton downloadButton2;
    private RankingDetailIndicator rankingIndicator;
    private TextView apkStatusText;
    private View playButton;
    View rootView;
    GaltenorAppInfo appInfo;
    private GaltenorAppInfo appInfo2;
    private RankingDetailInfo detailInfo = new RankingDetailInfo();

    //统计信息
    private int categoryId;
    private String extraParam;
    private int position;

    private boolean downloadable;

    private boolean hasImported;

    private ArrayList<GaltenorAppInfo> appInfoList;

    private AppButtonDisplayResult buttonDisplayResult;

    /**
     * 是否第三方下载
     */
    private boolean hasThirdLink;

    private View.OnClickListener downloadClickListener;

    private View.OnClickListener openClickListener;

    private ThirdLinkClickListener itemClickListener;

    /**
     * Marks the app in the repository and the version manager first, then imports it. The APK is
     * not copied, and the app is started after import. submit() hands the task to TaskExecutor
     * instead of running it on the caller.
     */
    private class AppImportTask implements Runnable {

        private GaltenorAppInfo mAppInfo;
        private Context mContext;

        public AppImportTask(GaltenorAppInfo appInfo, Context context) {
            mAppInfo = appInfo;
            mContext = context;
        }

        public void submit() {
            TaskExecutor.execute(this);
        }

        @Override
        public void run() {
            AppRepository.getInstance(mContext).updateStatus(mAppInfo.getAppPackageName(), 8);
            VersionManager.getInstance().updateAppState(mAppInfo.getAppPackageName(),
                    0, 9);

            ImportParams params = new ImportParams();
            params.setPkgs(mAppInfo.getAppPackageName());
            params.setCopyApk(false);
            params.setStartApp(true);
            params.setPosition(12);
            AppImporter.getInstance(mContext).importApps(params);
        }
    }

    /**
     * Order matters in this method: later assignments override earlier ones. Every button first
     * gets a listener that goes through checkStoragePermission(). Then third-link, imported and
     * downloadable states replace those listeners and texts. Moving a block changes which handler
     * and text win.
     */
    private void bindActionButtons() {
        final String buttonText = detailInfo.buttonText;
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                checkStoragePermission();
            }
        });
        actionButton.setOnClickListener(


new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        checkStoragePermission();
                    }
                }
        );
        downloadButton2.setOnDownLoadClickListener(new DownloadProgressButton.OnDownLoadClickListener() {
            @Override
            public void clickDownload() {
                checkStoragePermission();

            }

            @Override
            public void clickPause() {
                checkStoragePermission();

            }

            @Override
            public void clickResume() {
                checkStoragePermission();

            }

            @Override
            public void clickFinish() {
                checkStoragePermission();

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Set before pinging so later handling can tell that the ping came from a user
                // tap.
                flagR = true;
                RankingDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext.getResources().getString(AppResources.StringRes.loading2));
                    }
                });
                appInfo2.playable = 1;
                BiReporter.getInstance().reportClick(mContext, mPageDes.firstPage, 1, appInfo2);
                pingServersAndPlay(appInfo2.appPackageName);
            }
        });
        // In simple button mode actionButton is the visible control. Otherwise downloadButton2 is
        // used.
        if (AppUtil.isSimpleButtonMode(mContext)) {
            // When the button is hidden or downloads are restricted, rootView stays INVISIBLE
            // rather than GONE, so it still takes its space in the layout. actionButton is shown
            // only for third-link apps or green-button packages.
            if (appInfo2.downloadButtonVisible == 1 || DownloadPermission.isDownloadRestricted(mContext)) {
                rootView.setVisibility(View.INVISIBLE);
                if (hasThirdLink) {
                    actionButton.setVisibility(View.VISIBLE);
                    if (!hasImported) {
                        buttonDisplayResult.appButtonTextFunction.function = "\u6765\u81ea\u7b2c\u4e09\u65b9\u94fe\u63a5\u4e0b\u8f7d";
                        buttonDisplayResult.text = buttonText;
                        actionButton.setOnClickListener(downloadClickListener);
                    }
                }else if (!GreenButtonChecker.isGreenButton(appInfo2.appPackageName)) {
                    actionButton.setVisibility(View.INVISIBLE);
                } else {
                    actionButton.setVisibility(View.VISIBLE);
                }
            } else {
                buttonDisplayResult.appButtonTextFunction.function = "\u76f4\u63a5\u4e0b\u8f7d";
                buttonDisplayResult.text = buttonText;
                actionButton.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
            }
        } else {
            if (DownloadManager.getInstance().needsCustomButton(appInfo2.buttonStatus) || DownloadPermission.isDownloadRestricted(mContext)) {
                if (DownloadManager.getInstance().isThirdLinkStatus(appInfo2.buttonStatus)) {
                    if (!hasImported && appInfo2.downloadStatus == 0) {
                        buttonDisplayResult.appButtonTextFunction.function = "\u6765\u81ea\u7b2c\u4e09\u65b9\u94fe\u63a5\u4e0b\u8f7d";
                        buttonDisplayResult.text = buttonText;
                        // Clears the download callbacks so that a tap on downloadButton2 reaches
                        // only downloadClickListener.
                        downloadButton2.setOnDownLoadClickListener(null);
                        downloadButton2.setOnClickListener(downloadClickListener);
                        downloadButton2.setVisibility(View.VISIBLE);
                    }
                } else {
                    buttonDisplayResult.appButtonTextFunction.function = "\u76f4\u63a5\u4e0b\u8f7d";
                    buttonDisplayResult.text = buttonText;
                    downloadButton2.setVisibility(View.VISIBLE);
                }
            }
        }

        // The play button is shown only when the detail is playable and the download status is
        // neither 5 nor 1. Server pinging starts here as soon as the page binds, not only on tap.
        if (detailInfo.gamePlayable() && appInfo2.getDownloadStatus() != 5 && appInfo2.getDownloadStatus() != 1) {
            playButton.setVisibility(View.VISIBLE);
            pingServersAndPlay(appInfo2.getAppPackageName());
        } else {
            playButton.setVisibility(View.GONE);
        }

        // These base texts are overwritten further down for imported third-link apps, and again
        // when the app is downloadable.
        actionButton.setText(buttonText);
        downloadButton2.setCurrentText(buttonText);

        progressButton.text(buttonText)
                .size(detailInfo.getSize())
                .state(ProgressButton.ButtonState.of(appInfo2.getDownloadStatus(), appInfo2.getGameType()))
                .free(appInfo2.free)
                .update(appInfo2.needUpdate);


        if (appInfo2 != null) {
            LogUtil.d("RankingDetailActivity", "7--progress = " + appInfo2.getDownloadProgress()
                    + " statename = " + RankingItem.getStateName(mContext, appInfo2)
                    + " status = " + appInfo2.getDownloadStatus() +
                    " hasThirdLink " + hasThirdLink
            );
            if (hasThirdLink) {
                if (hasImported) {
                    buttonDisplayResult.appButtonTextFunction.function = "\u6253\u5f00";
                    buttonDisplayResult.text = mContext.getResources().getString(AppResources.StringRes.state_open);
                    actionButton.setText(mContext.getResources().getString(AppResources.StringRes.state_open));
                    progressButton.text(mContext.getResources().getString(AppResources.StringRes.state_open));
                    downloadButton2.setCurrentText(mContext.getResources().getString(AppResources.StringRes.state_open));
                    //open
                    actionButton.setOnClickListener(openClickListener);
                    // Clears the download callbacks here too, so an imported third-link app opens
                    // through openClickListener instead of a download action.
                    downloadButton2.setOnDownLoadClickListener(null);
                    downloadButton2.setOnClickListener(openClickListener);
                }
            } else {
                refreshButtonText();
                onPageSizeChanged(appInfo2.getDownloadProgress(),appInfo2.getDownloadStatus());
            }
        }
        refreshSubscribeButton();

        // Runs after the third-link handling, so in the downloadable case the import action and
        // text replace whatever was bound above.
        if (downloadable) {
            if (AppUtil.isSimpleButtonMode(mContext)) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(AppResources.StringRes.ascent_guide_import);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        new AppImportTask(appInfo2, mContext).submit();
                        actionButton.setText(AppResources.StringRes.state_importing);
                        ToastUtil.showToast(mContext, mContext.getString(AppResources.StringRes.importing));
                    }
                });
            } else {
                downloadButton2.setVisibility(View.VISIBLE);
                downloadButton2.setCurrentText(getString(AppResources.StringRes.ascent_guide_import));
                downloadButton2.setOnDownLoadClickListener(new DownloadProgressButton.OnDownLoadClickListener() {
                    @Override
                    public void clickDownload() {
                        new AppImportTask(appInfo2, mContext).submit();
                        downloadButton2.setCurrentText(getString(AppResources.StringRes.state_importing));
                        ToastUtil.showToast(mContext, mContext.getString(AppResources.StringRes.importing));
                    }

                    @Override
                    public void clickPause() {

                    }

                    @Override
                    public void clickResume() {

                    }

                    @Override
                    public void clickFinish() {

                    }
                });
                // Redraws downloadButton2 so it picks up the import text set above.
                downloadButton2.refreshState();
            }
        }

        // apkStatusText is made visible only for non-green packages. Its text and listener are
        // still set for every package below.
        if (!GreenButtonChecker.isGreenButton(appInfo2.appPackageName)) {
            apkStatusText.setVisibility(View.VISIBLE);
        }

        // When the package is installed, the label shows the accelerate text if the stored extra
        // says so, otherwise the open text. A missing extra (null) falls back to the open text.
        if (appInfo2.isApkInstalled()) {
            AppExtraBean bean = AppRepository.getInstance(mContext).getAppExtra(appInfo2.appPackageName);
            if (bean != null && bean.isAccelerate()) {
                apkStatusText.setText(getString(AppResources.StringRes.accelerate));
            } else {
                apkStatusText.setText(getString(AppResources.StringRes.state_open));
            }
            apkStatusText.setOnClickListener(openClickListener);
        } else {
            apkStatusText.setText(getString(AppResources.StringRes.not_install));
            apkStatusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    final Dialog dialog = new Dialog(mContext, AppResources.StyleRes.theme_dialog_no_title2);
                    dialog.setContentView(AppResources.LayoutRes.download_game_first_dialog);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        // Dialog width is screen width minus 60dp. For example, a 1080px screen at
                        // density 3 gives 1080 - 180 = 900px.
                        layoutParams.width = getResources().getDisplayMetrics().widthPixels
                                - DensityUtil.dp2px(mContext, 60.0F);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    dialog.show();
                    dialog.findViewById(AppResources.IdRes.i_know_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

    }

    private boolean flagR;

    /**
     * Adds the strategy tab at most once. The instanceof scan keeps repeated calls from appending
     * a second StrategyFragment. fragmentTitles must stay index-aligned with fragments.
     */
    private void refreshContentPager() {
        LogUtil.i("RankingDetailActivity", "RankingDetailActivity/refreshContentPager() called mAppInfoDetail: " + detailInfo);
        if (detailInfo.hasStrategy()) {
            boolean hasContain = false;
            for (Fragment f : fragments) {
                if (f instanceof StrategyFragment) {
                    hasContain = true;
                    break;
                }
            }
            if (!hasContain) {
                StrategyFragment fragment = new StrategyFragment();
                Bundle bundle = new Bundle();
                bundle.putString("appId", gamePackageName);
                fragment.setArguments(bundle);
                fragments.add(fragment);
                fragmentTitles.add(getResources().getString(AppResources.StringRes.detail_strategy));
                // The indicator is shown only when there is more than one page.
                imageIndicator.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
                imageIndicator.setIndicatorWidth(DensityUtil.dp2px(mContext, 55.0F));
                imageIndicator.setIndicatorHeight(DensityUtil.dp2px(mContext, 3.0F));
                imageIndicator.setTitles(fragmentTitles.toArray(new String[0]), 14.0F);
                imageIndicator.setViewPager(contentPager, 0);
                imageIndicator.invalidate();
                rankingIndicator.setVisibility(View.GONE);
                descriptionView.setVisibility(View.VISIBLE);
                // Called last, after both lists are updated, so the adapter sees a matching page
                // count and titles.
                pagerAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 发送推荐游戏广播
     */
    public void sendRecommendBroadcast() {
        // Broadcasts only when the "game" flag in "sp_customization" is true. A missing key counts
        // as true.
        if (SpHelper.getInstance(mContext, "sp_customization").getBoolean("game", true)) {
            // The action is prefixed with this package name, and it is sent through
            // LocalBroadcastManager, so only receivers in this process registered for that action
            // get it.
            Intent intent = new Intent(mContext.getPackageName() + ".action_recommend_game");
            intent.putParcelableArrayListExtra("appList", appInfoList);
            intent.putExtra("pkgName", gamePackageName);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    private ThirdLinkDialog thirdLinkDialog;

    /**
     * 展示第三方客户端列表
     */
    private void showThirdLinkDialog() {
        if (!TextUtils.isEmpty(categoryString)) {
            // Reported only when a category is known. position + 1 makes the reported position
            // 1-based, so field value 0 is sent as 1.
            EventTracker.getInstance().reportEvent(mContext, 147000, appInfo2.getAppPackageName(), categoryId, extraParam, position + 1, 2, categoryString);
        }
        thirdLinkDialog = new ThirdLinkDialog(mContext, detailInfo.thirdLink,
                new ThirdLinkClickListener() {
                    @Override
                    public void onItemClick(View v, Object object, int position) {
                        // Only ThirdLink items get the BI upload info attached. Every click,
                        // whatever its object, is still forwarded to itemClickListener.
                        if ((object != null) && (object instanceof ThirdLink)) {
                            ThirdLink link = (ThirdLink) object;
                            link.mBiAppUploadInfo = BiReporter.toUploadInfo(appInfo2);
                            LogUtil.d("RankingDetailActivity",
                                    "showThirdLinkDialog onClick position:" + position
                                            + " thirdLink:" + link);
                        }
                        itemClickListener.onItemClick(v, object, position);
                    }
                });
        thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cleared on dismiss so the field is non-null only while a dialog is showing.
                thirdLinkDialog = null;
            }
        });
        thirdLinkDialog.show();
    }

    private void bindRankInfo() {
        // Nothing is bound when rank info is disabled or there is no rank. The download count
        // below is bound only inside the rank branch as well.
        if (!AppUtil.isRankInfoEnabled(mContext) || detailInfo.getRank() == null) {
            return;
        }
        // Only ranks 1 to 100 are shown. Positions of 0, negative, or above 100 leave the views
        // untouched.
        if (detailInfo.getRank().position <= 100 && detailInfo.getRank().position > 0) {
            // Position 7 gives "#7". The '#' is drawn at 12dp and the digits at 18dp, since the
            // true flag makes the sizes dip.
            SpannableStringBuilder builder = new SpannableStringBuilder(String.format("#%d", detailInfo.getRank().position));
            // Any position from 1 upward gives at least two characters, so both span ranges are
            // valid.
            if (builder.length() >= 2) {
                builder.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(18, true), 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rankName.setText(detailInfo.getRank().title);
                rankText.setText(builder);
                rankContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (AppUtil.isCommonRankPageEnabled(mContext)) {
                            Intent intent = new Intent(mContext, CommonActivity.class);
                            intent.putExtra("title", detailInfo.getRank().title);
                            intent.putExtra("page", 5);
                            intent.putExtra("source_from", "detail");
                            intent.putExtra("category_id", String.valueOf(detailInfo.getRank().categoryId));
                            startActivity(intent);
                        } else {
                            MainRouter.openPage(mContext, "rank", String.valueOf(detailInfo.getRank().categoryId), null);
                        }
                    }
                });
                if (!TextUtils.isEmpty(detailInfo.getDownload())) {
                    // Strips every non-digit. For example, "12,345x" becomes "12345". A string
                    // with no non-digit at all fails find() and leaves the count text unset.
                    Pattern pattern = Pattern.compile("[^0-9]");
                    Matcher matcher = pattern.matcher(detailInfo.getDownload());
                    if (matcher.find()) {
                        Integer count = null;
                        // Parsing fails if no digits remain or the value exceeds
                        // Integer.MAX_VALUE. The error is logged, count stays null, and the text
                        // is not set.
                        try {
                            count = Integer.valueOf(matcher.replaceAll("").trim());
                        } catch (NumberFormatException e) {
                            LogUtil.d("RankingDetailActivity", "ex:" + e.getMessage());
                            e.printStackTrace();
                        }
                        if (count != null) {
                            SpannableStringBuilder countBuilder = new SpannableStringBuilder(NumberFormatter.format(count) + "+");
                            int i = 0;
                            // Finds the length of the leading digit run in the formatted text.
                            for (i = 0; i < countBuilder.length(); i++) {
                                if (countBuilder.charAt(i) >= '0' && countBuilder.charAt(i) <= '9') {
                                } else {
                                    break;
                                }
                            }
                            // For "12345+" this gives i = 5: the digits get 18dp and the "+" gets
                            // 12dp. Spans are skipped when the text does not start with a digit.
                            if (i > 0 && i < countBuilder.length()) {
                                countBuilder.setSpan(new AbsoluteSizeSpan(18, true), 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                countBuilder.setSpan(new AbsoluteSizeSpan(12, true), i, countBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            downloadCountText.setText(countBuilder);
                        }
                    }
                }
            }
        }

    }
}
