package com.galtenor.kxqp.community.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.community.vm.AppDetailViewModel;
import com.galtenor.kxqp.community.widgets.AppDetailToolbar;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DownloadProgressButtonWithData;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.google.android.material.tabs.TabLayout;
import com.mibelor.ggspace.main.R;

/**
 * App detail screen: loads the app's detail by package name and shows it in two pages, the
 * detail (AppDetailFragment) and the player comments (AppCommentFragment). The extras keep the
 * names the earlier detail screen read, so the page a visit came from travels on to the comment
 * screens and downloads.
 */
public class AppDetailActivity extends DeepBaseActivity {

    private AppDetailViewModel detailViewModel;
    private AppDetailToolbar toolbar;
    private ImageView iconView;
    private TextView nameView;
    private DownloadProgressButtonWithData downloadButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private String pkgName;
    private String sourceFrom;
    private int sourceMarket;

    public static void start(Context context, String pkg, String sourceFrom) {
        start(context, createIntent(context, pkg, sourceFrom));
    }

    public static void start(Context context, String pkg, String sourceFrom, boolean fromBanner) {
        Intent intent = createIntent(context, pkg, sourceFrom);
        intent.putExtra("from_banner", fromBanner);
        start(context, intent);
    }

    /**
     * The fourth value is the search word for a global search and the page's own source otherwise.
     */
    public static void start(Context context, String pkg, String sourceFrom, String from) {
        Intent intent = createIntent(context, pkg, sourceFrom);
        intent.putExtra("from", from);
        intent.putExtra("search_word", from);
        start(context, intent);
    }

    public static void start(Context context, String pkg, String sourceFrom, String from, String pageTag) {
        Intent intent = createIntent(context, pkg, sourceFrom);
        intent.putExtra("from", from);
        intent.putExtra("page_tag", pageTag);
        start(context, intent);
    }

    public static void start(Context context, String pkg, String sourceFrom, String from, int sourceMarket) {
        start(context, pkg, sourceFrom, from, sourceMarket, 0);
    }

    public static void start(Context context, String pkg, String sourceFrom, String from, int sourceMarket,
            int position) {
        Intent intent = createIntent(context, pkg, sourceFrom);
        intent.putExtra("from", from);
        intent.putExtra("sourceFrom_market", sourceMarket);
        intent.putExtra("position", position);
        start(context, intent);
    }

    public static void start(Context context, String pkg, String sourceFrom, int sourceMarket, int maxShowTimes) {
        Intent intent = createIntent(context, pkg, sourceFrom);
        intent.putExtra("sourceFrom_market", sourceMarket);
        intent.putExtra("max_show_times", maxShowTimes);
        start(context, intent);
    }

    public static void start(Context context, String pkg, String scene, String subScene, String tencentPosition,
            String tencentGameId) {
        Intent intent = createIntent(context, pkg, "other");
        intent.putExtra("sence", scene);
        intent.putExtra("sSence", subScene);
        intent.putExtra("tencentPosition", tencentPosition);
        intent.putExtra("tencentGameId", tencentGameId);
        start(context, intent);
    }

    public static void startFromArticle(Context context, String pkg, String title, String url, String sourceFrom) {
        Intent intent = createIntent(context, pkg, sourceFrom);
        intent.putExtra("article_title", title);
        intent.putExtra("article_url", url);
        start(context, intent);
    }

    private static Intent createIntent(Context context, String pkg, String sourceFrom) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("pkg", pkg);
        intent.putExtra("sourceFrom", sourceFrom);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (context == null || TextUtils.isEmpty(intent.getStringExtra("pkg"))) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public int getSourceMarket() {
        return sourceMarket;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        detailViewModel = ViewModelProviders.of(this).get(AppDetailViewModel.class);
        super.onCreate(savedInstanceState);
        detailViewModel.getLoadingMessage().observe(this, message -> {
            if (message == null) {
                hideLoading();
            } else {
                showLoading(message);
            }
        });
        detailViewModel.getRankingDetail().observe(this, this::bindDetail);
    }

    @Override
    protected void initOther() {
        Intent intent = getIntent();
        pkgName = intent.getStringExtra("pkg");
        sourceFrom = intent.getStringExtra("sourceFrom");
        // "other" stands for an unknown source, so later checks always compare a value.
        if (TextUtils.isEmpty(sourceFrom)) {
            sourceFrom = "other";
        }
        sourceMarket = intent.getIntExtra("sourceFrom_market", 0);
    }

    @Override
    protected void initId() {
        toolbar = findViewById(R.id.v_app_toolbar);
        toolbar.setShareVisible(false);
        toolbar.setOnClickListener(new AppDetailToolbar.OnToolbarClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onShareClick() {
            }
        });
        iconView = findViewById(R.id.iv_app_icon);
        nameView = findViewById(R.id.tv_app_name);
        downloadButton = findViewById(R.id.mid_download);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void loadData() {
        if (TextUtils.isEmpty(pkgName)) {
            finish();
            return;
        }
        detailViewModel.loadRankingDetail(pkgName);
    }

    private void bindDetail(RankingDetailInfo info) {
        if (info == null) {
            return;
        }
        GaltenorAppInfo appInfo = info.getAppInfo();
        nameView.setText(info.getName());
        toolbar.setTitle(info.getName());
        toolbar.setIcon(info.getIcon());
        ImageLoader.with(this).load(info.getIcon()).placeholder(R.drawable.default_icon).into(iconView);
        if (appInfo != null) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setAppInfo2(this, appInfo, null);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
        toolbar.setDownloadVisibility(appInfo != null);
        // The pages are created once; later loads reach them through the shared view model.
        if (viewPager.getAdapter() == null) {
            setupPages(parseAppId(info.getId()));
        }
    }

    /**
     * The detail carries the app id as text; a missing or malformed one gives 0.
     */
    private static int parseAppId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setupPages(int appId) {
        final Fragment[] pages = {
                AppDetailFragment.newInstance(appId, pkgName, null),
                AppCommentFragment.newInstance(appId, pkgName)
        };
        final String[] titles = {
                ResourceUtil2.getString(this, "app_detail_tab_detail"),
                ResourceUtil2.getString(this, "app_detail_tab_comment")
        };
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(int tag) {
    }

    @Override
    public String getLayoutName() {
        return "activity_app_detail";
    }
}
