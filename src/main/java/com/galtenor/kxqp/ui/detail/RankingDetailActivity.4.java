package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestChecker;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.ui.MiniProgramHelper;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.bi.BiReporter;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.thread.TaskExecutor;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.view.ImagePagerIndicator;
import com.galtenor.kxqp.gs.ui.view.RankingDetailIndicator;
import com.galtenor.kxqp.gs.util.AppUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.EventTracker;
import com.galtenor.kxqp.gs.util.GreenButtonChecker;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.MarketAppUtil;
import com.galtenor.kxqp.gs.util.ResUtil;
import com.galtenor.kxqp.gs.util.SpHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.comment.CommentFragment;
import com.galtenor.kxqp.ui.detail.raiders.StrategyFragment;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.widget.video.PlayerController;
import com.google.android.material.appbar.AppBarLayout;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingDetailActivity extends DeepBaseActivity implements
        ShareDialog.ShareListener, DetailContract.DetailView {
    View rootView;
    private RankingDetailInfo detailInfo = new RankingDetailInfo();
    GaltenorAppInfo appInfo;
    private String fromSource;
    private boolean hasVideoLayout = false;
    private boolean isExpanded;
    private AppBarLayout appBarLayout;
    private ImagePagerIndicator imageIndicator;
    private ImageView bannerImage;
    private RankingDetailIndicator rankingIndicator;
    private NiceVideoPlayer videoPlayer;
    private ImageView cornerIcon;
    private PlayerController videoController;
    private ImageView bannerImage2;
    private View descriptionView;
    private DownloadProgressButton downloadButton;
    private ViewPager contentPager;
    private List<Fragment> fragments;
    private List<String> fragmentTitles;
    private FragmentStatePagerAdapter pagerAdapter;
    private int pageIndex;
    private String categoryString;
    private RankingDetailFragment detailFragment;
    private CommentFragment commentFragment;
    private String appName;
    private String gamePackageName;
    private Button actionButton2;
    private DownloadProgressButton downloadButton2;
    private ImageView primaryButton;
    private ImageView secondaryButton;
    private LinearLayout actionLayout;
    private ImageView closeButton;
    private ImageView backButton;
    private TextView actionText;
    private TextView countText;
    private boolean isLaunchPrompted = false;
    private RankingDetailViewModel viewModel;
    private GaltenorAppInfo appInfo2;
    private int buttonStatus;
    private String buttonText;
    private boolean autoRefresh;
    private int recordId;
    private String rankingId;
    private BiEventAppButtonClick buttonClickEvent;
    private ExTextView expandText;


    private Observer<GaltenorAppInfo> appInfoObserver;
    private Observer<AppBuyBean> buyObserver;

    // 在后台更新应用状态，并导入、启动该应用
    private class StartAppTask implements Runnable {
        private GaltenorAppInfo appInfo;
        private Context context;

        public StartAppTask(GaltenorAppInfo appInfo, Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        public void start() {
            // run() executes on a background thread, never on the caller's thread.
            TaskExecutor.runOnBackground(this);
        }

        @Override
        public void run() {
            // The app state and download state are written before the import starts. The import is
            // for this one package, with startApp set to true and copyApk set to false.
            AppRepository.getInstance(context).updateAppState(appInfo.getAppPackageName(), 8);
            VersionManager.getInstance().updateDownloadState(appInfo.getAppPackageName(), 0, 9);
            ImportParams params = new ImportParams();
            params.setPkgs(appInfo.getAppPackageName());
            params.setCopyApk(false);
            params.setStartApp(true);
            params.setPosition(12);
            AppImporter.getInstance(context).importApps(params);
        }
    }

    private void initViews() {
        imageIndicator = findId("image_indicator");
        rankingIndicator = findId("ranking_indicator");
        descriptionView = findId("indicator_line");
        contentPager = findId("view_pager");
        detailFragment = new RankingDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_type", appName);
        bundle.putString("gamePackageName", gamePackageName);
        detailFragment.setArguments(bundle);
        descriptionView.setVisibility(View.VISIBLE);
        contentPager.setVisibility(View.VISIBLE);
        fragments = new ArrayList<>();
        fragmentTitles = new ArrayList<>();
        fragments.add(detailFragment);
        fragmentTitles.add("详情");

        if (AppUtil.isImageIndicatorEnabled(mContext)) {
            setupImageIndicator();
        } else if (AppUtil.isCommentTabEnabled(mContext)) {
            setupCommentIndicator();
        } else {
            hideIndicators();
        }
        // This must run after the indicator setup, because setupCommentIndicator may add a second
        // tab. With only the detail tab the separator line is hidden.
        descriptionView.setVisibility(fragmentTitles.size() <= 1 ? View.GONE : View.VISIBLE);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return fragmentTitles.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged, so changes to the fragments list show up instead of cached
                // pages being reused.
                return POSITION_NONE;
            }
        };
        contentPager.setAdapter(pagerAdapter);
    }

    private void setupImageIndicator() {
        imageIndicator.setVisibility(View.VISIBLE);
        rankingIndicator.setVisibility(View.GONE);
        int indicatorWidth = DensityUtil.dip2px(mContext, 55);
        int indicatorHeight = DensityUtil.dip2px(mContext, 3);
        imageIndicator.setIndicatorWidth(indicatorWidth);
        imageIndicator.setIndicatorHeight(indicatorHeight);
        imageIndicator.setTitles(fragmentTitles.toArray(new String[]{}), 14);
        imageIndicator.setViewPager(contentPager, 0);
        imageIndicator.invalidate();
        imageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                trackTabClick(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Pages up to 3 away from the current one stay alive instead of being destroyed.
        contentPager.setOffscreenPageLimit(3);
    }

    private void setupCommentIndicator() {
        imageIndicator.setVisibility(View.GONE);
        rankingIndicator.setVisibility(View.VISIBLE);
        commentFragment = new CommentFragment();
        final Bundle bd2 = new Bundle();
        bd2.putString("pkgName", gamePackageName);
        commentFragment.setArguments(bd2);
        // The comment fragment is added before the titles are passed to the indicator, so the
        // indicator receives both tab names.
        fragments.add(commentFragment);
        fragmentTitles.add("评论");
        int indicatorWidth = DensityUtil.dip2px(mContext, 55);
        int indicatorHeight = DensityUtil.dip2px(mContext, 3);
        rankingIndicator.setIndicatorWidth(indicatorWidth);
        rankingIndicator.setIndicatorHeight(indicatorHeight);
        // The second array has the same length as the titles, with every entry null.
        rankingIndicator.setTitles(fragmentTitles.toArray(new String[]{}), new String[fragmentTitles.size()], 16f, 12f);
        rankingIndicator.setViewPager(contentPager, 0);
        rankingIndicator.invalidate();
        rankingIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                trackTabClick(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Pages up to 2 away from the current one stay alive.
        contentPager.setOffscreenPageLimit(2);
    }

    private void trackTabClick(int position) {
        // Positions past the last fragment are ignored, so the list is never indexed out of range.
        if (position > fragments.size() - 1) return;
        Fragment fragment = fragments.get(position);
        if (fragment instanceof CommentFragment) {
            EventTracker.getInstance().reportEvent(mContext, 60000, 1, "点击评论");
        } else if (fragment instanceof StrategyFragment) {
            EventTracker.getInstance().reportEvent(mContext, 60000, 2, "点击攻略");
        }
    }

    private void hideIndicators() {
        rankingIndicator.setVisibility(View.GONE);
        imageIndicator.setVisibility(View.GONE);
        ViewGroup header = (ViewGroup) findViewByName("ll_header");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) header.getLayoutParams();
        // A flag value of 1 alone is AppBarLayout's plain scroll flag, so the header scrolls away
        // with the content when there are no tabs.
        params.setScrollFlags(1);
    }

    private void setupVideoPlayer() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The height is the screen width scaled to 360/640. For example, a width of 1080 gives
        // 607.5, truncated to 607.
        int height = (int) (width * 360f / 640f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
        params.height = height;
        params.width = width;
        // The corner icon and the player get the same width and height.
        cornerIcon.setLayoutParams(params);
        videoPlayer.setLayoutParams(params);
        videoPlayer.setPlayerType(222);
        videoController = new PlayerController(this);
        videoPlayer.setController(videoController);
    }

    private void setupListeners() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Once the app bar has scrolled 160dp or more, the controller is told the player
                // is out of view.
                if (Math.abs(i) >= DensityUtil.dip2px(mContext, 160)) {
                    videoController.onScrolledOutOfView();
                }
                // pageIndex holds the absolute app bar offset, not a pager position.
                pageIndex = Math.abs(i);
                if (AbTestChecker.isTopDownloadEnabled(mContext)) {
                    adjustTitleDownload();
                }
            }
        });
        actionButton2.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        videoController.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ToastUtil.showToast(mContext, "分享");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                onBackPressed();
            }
        });
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Runnable cancelListener = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                // pkgname is read from detailInfo when the user confirms, not when the listener is
                // created.
                Runnable confirmListener = new Runnable() {
                    @Override
                    public void run() {
                        ((RankingDetailPresenter) mPresenter).confirmAction(detailInfo.getPkgname());
                    }
                };
                // Cancelling the dialog does nothing.
                DialogHelper.showConfirmDialog(mContext, cancelListener, confirmListener);
            }
        });
    }

    private void loadRecordId() {
        if (TextUtils.isEmpty(rankingId)) {
            return;
        }
        // When rankingId is empty, recordId keeps its previous value.
        recordId = EventTracker.getInstance().getRecordId(rankingId);
    }

    private void showDownloadGuide(String pkg) {
        // isExpanded is true only between onResume and onPause, so the guide toast is never shown
        // while the activity is in the background.
        if (!isExpanded) {
            return;
        }
        int displayTimes = SpHelper.getInstance(mContext, "global_config").getInt("sp_key_download_guide_tip_display", 0);
        boolean hasDisplay = SpHelper.getInstance(mContext, "global_config").getBoolean("sp_key_download_guide_tip_display" + pkg, false);
        // Two limits apply: at most 5 guides across all packages, counted in one shared key, and
        // at most one per package, under the same key with the package name appended.
        if (displayTimes >= 5 || hasDisplay) {
            return;
        }
        Toast toast = new Toast(mContext);
        TextView tv = new TextView(mContext);
        tv.setPadding(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5),
                DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5));
        tv.setAlpha(0.7f);
        tv.setBackgroundResource(ResUtil.getDrawableId(mContext, "bg_crape"));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(ResUtil.getString(mContext, "download_guide_msg"));
        toast.setView(tv);
        int[] location = new int[2];
        downloadButton2.getLocationOnScreen(location);
        // The toast is placed 2.5 button heights above the button's top edge. For example, a
        // button at y=1800 with height 40 gives y=1700.
        toast.setGravity(Gravity.TOP, location[0], (int) (location[1] - downloadButton2.getHeight() * 2.5f));
        toast.show();
        // Both counters are written only after the toast is shown, so an early return does not use
        // up a display.
        SpHelper.getInstance(mContext, "global_config").putInt("sp_key_download_guide_tip_display", displayTimes + 1);
        SpHelper.getInstance(mContext, "global_config").putBoolean("sp_key_download_guide_tip_display" + pkg, true);
    }

    public RankingDetailPresenter createPresenter() {
        // The presenter gets the application context along with this view.
        return new RankingDetailPresenter(mContext.getApplicationContext(), this);
    }

    @Override
    protected void initAfterPresenter() {
        // This is set before the empty-package return, so it applies even when no details are
        // loaded.
        if (TextUtils.equals("ranking_list", fromSource)) {
            isLaunchPrompted = true;
        }
        // Without a package name, no detail, extra or related data is requested.
        if (TextUtils.isEmpty(gamePackageName)) {
            return;
        }
        ((RankingDetailPresenter) mPresenter).loadDetail(gamePackageName);
        if (AppUtil.isExtraDataEnabled(mContext)) {
            ((RankingDetailPresenter) mPresenter).loadExtraData(gamePackageName);
        }
        if (AbTestChecker.isRelatedDataEnabled(mContext)) {
            ((RankingDetailPresenter) mPresenter).loadRelatedData(gamePackageName);
        }
    }

    private void updateLocalAppStatus() {
        Log.d("RankingDetailActivity", " mAppInfo" + appInfo2);
        // This applies only when the APK is installed and market_install_local is 1; otherwise
        // appInfo2 is left untouched.
        if (appInfo2 != null && appInfo2.haveApkInstalled() && appInfo2.market_install_local == 1) {
            Log.d("RankingDetailActivity", " 1 mAppInfo" + appInfo2);
            //如果安装完毕，更新详情页已安装按钮状态
            appInfo2.setGameType("7");
            appInfo2.setDownloadProgress(0);
            //要把进度隐藏
            appInfo2.setDownloadStatus(0);
            appInfo2.setFree(autoRefresh);
            appInfo2.buttonStatus = buttonStatus;
            appInfo2.buttonText = buttonText;
            applyClickToInfo(appInfo2, buttonClickEvent);
            // Both arguments are the zeros just set above.
            updateCommentCount(appInfo2.getDownloadProgress(), appInfo2.getDownloadStatus());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isExpanded = true;
        Log.d("RankingDetailActivity", String.format("RankingDetailActivity/onResume:thread(%s)", Thread.currentThread
                ().getName()));
        if (!TextUtils.isEmpty(gamePackageName)) {
            // Observers are added in onResume and removed in onPause under the same conditions.
            // Keep both checks identical so that every observer added is also removed.
            viewModel.getAppInfo(gamePackageName).observe(this, appInfoObserver);
        }
        // The buy observer is only attached when buying is enabled, the package is known, and it
        // is not a green-button package; onPause repeats exactly this test.
        if (AppUtil.isBuyEnabled(mContext) && !TextUtils.isEmpty(gamePackageName) && !GreenButtonChecker.isGreenButton(gamePackageName)) {
            viewModel.getAppBuyInfo(gamePackageName).observe(this, buyObserver);
        }
        if (!TextUtils.isEmpty(rankingId) && !TextUtils.isEmpty(gamePackageName)) {
            // Without a category string, only the entrance is reported. With one, the category is
            // sent as typeId in a JSON payload.
            if (TextUtils.isEmpty(categoryString)) {
                EventTracker.getInstance().reportEntrance(mContext, rankingId, gamePackageName);
            } else {
                try {
                    JSONObject json = new JSONObject();
                    json.put("typeId", categoryString);
                    // A fromSource of "ranking_list" selects the same branch that sets
                    // isLaunchPrompted in initAfterPresenter.
                    if (!TextUtils.isEmpty(fromSource) && "ranking_list".equals(fromSource)) {
                        EventTracker.getInstance().reportEvent(mContext, 3000, "进入更多列表中一款游戏的详情", json.toString());
                    } else {
                        EventTracker.getInstance().reportEvent(mContext, 3000, 1, "进入商店页中一款游戏的详情", json.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The market app upload runs on every resume while these conditions hold, not just once.
        if (appInfo2 != null && appInfo2.haveApkInstalled() && appInfo2.market_install_local == 1
                && !GreenButtonChecker.isGreenButton(gamePackageName)) {
            LogUtil.i("RankingDetailActivity",
                    "rankdetail uploadMarketAppAndRemoveMarketNoshort pkg:" + appInfo2.getAppPackageName());
            MarketAppUtil.uploadMarketAppAndRemoveMarketNoshort(mContext.getApplicationContext());
        }
        //从添加好友小程序返回
        if (SpHelper.getInstance(mContext, "sp_config").getBoolean("sp_key_is_back_from_add_friends_mini_program", false)) {
            MiniProgramHelper.onBackFromMiniProgram(mContext);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(gamePackageName)) {
            viewModel.getAppInfo(gamePackageName).removeObserver(appInfoObserver);
        }
        if (AppUtil.isBuyEnabled(mContext) && !TextUtils.isEmpty(gamePackageName) && !GreenButtonChecker.isGreenButton(gamePackageName)) {
            viewModel.getAppBuyInfo(gamePackageName).removeObserver(buyObserver);
        }
        isExpanded = false;
    }

    private void applyClickToInfo(GaltenorAppInfo info, BiEventAppButtonClick click) {
        info.exchangePageDes(mPageDes, -1);
        if (click != null) {
            info.appUpdateTime = click.game_update_time;
            info.datafinder_game_id = click.get__itemsFirst("game");
            try {
                // A game_version that is not a number is ignored and serverVc keeps its old value.
                info.serverVc = Integer.valueOf(click.game_version);
            } catch (Exception e) {
            }
        }
    }

    private void fillClickEvent(RankingDetailInfo detail, BiEventAppButtonClick click) {
        if (click != null && detail != null) {
            click.game_update_time = detail.appUpdateTime;
            click.set__items("game", detail.getPkgname());
            // The version is stored as a string here and parsed back to an int in
            // applyClickToInfo.
            click.game_version = detail.apk_update_version + "";
        }
    }

    /**
     * 把event中的数据填充到ExcellianceAppInfo中
     */
    private void updateClickEvent(GaltenorAppInfo info, BiEventAppButtonClick event, RankingDetailInfo detail) {
        // The order matters: the detail fields go into the event first, then the event goes into
        // the info, then the event is rebuilt from the info. expose_banner_area is read from the
        // current field before the rebuild and passed back in, so it survives; the field must not
        // be null here.
        fillClickEvent(detail, event);
        applyClickToInfo(info, event);
        // This reads the buttonClickEvent field, not the event parameter.
        String expose_banner_area = buttonClickEvent.expose_banner_area;
        buttonClickEvent = BiReporter.buildButtonClick(info, info.fromPageAreaPosition, info.fromPage, expose_banner_area);
    }

    public void updateExposeBannerArea(GaltenorAppInfo info) {
        // The area from info is only the default. With top download enabled it is replaced based
        // on whether the top download button is visible. With bottom download enabled, it is
        // replaced only while the action layout is visible.
        buttonClickEvent.expose_banner_area = info.fromPageArea;
        if (AbTestChecker.isTopDownloadEnabled(mContext)) {
            if (downloadButton.getVisibility() == View.VISIBLE) {
                buttonClickEvent.expose_banner_area = "游戏详情页_顶部（非运营位）";
            } else {
                buttonClickEvent.expose_banner_area = "游戏详情页_中部（非运营位）";
            }
        } else if (AbTestChecker.isBottomDownloadEnabled(mContext) && actionLayout.getVisibility() == View.VISIBLE) {
            buttonClickEvent.expose_banner_area = "详情页底部";
        }
    }
}
