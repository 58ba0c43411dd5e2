package com.galtenor.kxqp.ui.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.i_2;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.viewtracker.ExRelativeLayout;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.mibelor.ab_builder.checker.AbTestChecker;
import com.mibelor.ggspace.main.AppResources;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.importer.AppImporter;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.bitmap.model.RankBean;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.report.BiReporter;
import com.galtenor.kxqp.gs.newappstore.theme.ColorSchemeUtil;
import com.galtenor.kxqp.gs.executor.TaskExecutor;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.AppUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.ServerConfig;
import com.galtenor.kxqp.gs.util.NetworkUtil;
import com.galtenor.kxqp.gs.util.UserManager;
import com.galtenor.kxqp.gs.util.SpHelper;
import com.galtenor.kxqp.gs.util.EventTracker;
import com.galtenor.kxqp.gs.util.StringUtil;
import com.galtenor.kxqp.gs.util.ComplianceManager;
import com.galtenor.kxqp.gs.util.ResUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.social.QqGroupHelper;
import com.galtenor.kxqp.social.WxMiniLauncher;
import com.galtenor.kxqp.util.WxMiniUtil;
import com.galtenor.kxqp.util.device.DeviceUtil;
import com.galtenor.kxqp.widget.video.PlayerController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

// Detail page for an app from the ranking list: entrance buttons, the rank label,
// the WeChat and QQ group entries, the cover images and importing the app.
public class RankingDetailActivity extends DeepBaseActivity implements ShareDialog.ShareListener, DetailContract.DetailView {

    // Marks the app's state and imports it in the background.
    private class AppImportTask implements Runnable {
        private GaltenorAppInfo appInfo;
        private Context context;

        public AppImportTask(GaltenorAppInfo appInfo, Context context) {
            this.appInfo = appInfo;
            this.context = context;
        }

        public void submit() {
            TaskExecutor.execute(this);
        }

        @Override
        public void run() {
            AppRepository.getInstance(context).updateAppState(appInfo.getAppPackageName(), 8);
            VersionManager.getInstance().setAppState(appInfo.getAppPackageName(), 0, 9);

            ImportParams importParams = new ImportParams();
            importParams.setPkgs(appInfo.getAppPackageName());
            importParams.setCopyApk(false);
            importParams.setStartApp(true);
            importParams.setPosition(12);
            AppImporter.getInstance(context).importApps(importParams);
        }
    }

    private boolean isExpanded;
    private boolean hasVideoLayout = false;
    private View contentView;
    private LinearLayout detailLayout;
    private View detailDivider;
    private LinearLayout infoLayout;
    private LinearLayout bottomInfoLayout;
    private LinearLayout entrancesContainer;
    private TextView detailText;
    private ExTextView giftTitleText;
    private ImageView bannerView, iconView, cornerIcon;
    private TextView expandText;

    private TextView subtitleText;

    private ViewGroup detailContainer;
    private TextView descView;

    private View emptyEntrancesView;

    private TextView actionText;
    private PlayerController videoController;
    private ViewGroup bottomContainer;

    private String appName;
    GaltenorAppInfo appInfo;
    private GaltenorAppInfo appInfo2;
    private int pageIndex;
    private RankingDetailInfo detailInfo = new RankingDetailInfo();
    View rootView;

    private void setUpQqGroup() {
        final String qq = detailInfo.getQq();

        String title = null, btnText = null;
        View.OnClickListener listener = null;
        final String qqKey = detailInfo.getQqKey();
        if (!StringUtil.isEmpty(qq) && !detailInfo.getQq().equals("0")) {
            if (appName != null && (appName.equals(ResUtil.getString(mContext, "app_game_type1")) ||
                    appName.equals(ResUtil.getString(mContext, "app_game_type2")))) {
                title = String.format(ResUtil.getString(mContext, "game_qq_group"), qq);
            } else {
                title = String.format(ResUtil.getString(mContext, "app_qq_group"), qq);
            }
            if (!StringUtil.isEmpty(qqKey)) {
                btnText = ResUtil.getString(mContext, "click_join");
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);new QqGroupHelper();
                        QqGroupHelper.joinGroup(mContext, qqKey);
                        reportButtonClick("");
                    }
                };
            } else {
                btnText = ResUtil.getString(mContext, "click_copy_zone_number");
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("gplayspace", detailInfo.getQq());
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(mContext, "已复制QQ群号到剪切板~", Toast.LENGTH_SHORT).show();
                        reportButtonClick("");
                    }
                };
            }
        } else {
            title = ResUtil.getString(mContext, "app_game_qq_group");
            btnText = ResUtil.getString(mContext, "click_create_qq_group");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);if (detailInfo != null) {
                        StringBuilder info = new StringBuilder(ServerConfig.BASE_URL + "applyForQq");
                        try {
                            info.append("?icon=" + URLEncoder.encode(detailInfo.getIcon(), "UTF-8"));
                            info.append("&gamename=" + URLEncoder.encode(detailInfo.getName(), "UTF-8"));
                            info.append("" + URLEncoder.encode(UserManager.getInstance().getUserId(mContext), "UTF-8"));
                            info.append("&pkg=" + URLEncoder.encode(detailInfo.getPkgname(), "UTF-8"));
                            info.append("" + URLEncoder.encode(DeviceUtil.getDeviceInfo(mContext), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        reportButtonClick("");
                        WebNoVideoActivity.startActivityForResult(RankingDetailActivity.this, 10002, info.toString(), null);
                    }
                }
            };
        }


        if (!TextUtils.isEmpty(title)) {
            descView.setText(title);
        }
        if (!TextUtils.isEmpty(btnText)) {
            subtitleText.setText(btnText);
        }

        detailContainer.setOnClickListener(listener);
    }

    public void reportButtonClick(String button_name) {
        BiEventClick click = new BiEventClick();
        click.current_page = "";
        click.button_name = button_name;
        BiReporter.getInstance().reportClick(click);
    }

    private void setUpAgentRechargeEntrances() {
        if (AppUtil.isRechargeEntranceEnabled(mContext)) {
            List<Entrance> entrances = detailInfo.mEntrancesList;
            boolean showGa = ComplianceManager.getInstance(this).isAllowed() &&
                    SpHelper.getInstance(this, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
            if (entrances != null && entrances.size() > 0 && showGa) {
                entrancesContainer.setVisibility(View.VISIBLE);
                LinearLayout entranceLayout = entrancesContainer.findViewById(AppResources.IdRes.entrances_layout);
                entranceLayout.removeAllViews();
                for (int i = 0; i < entrances.size(); i++) {
                    Entrance entrance = entrances.get(i);
                    LogUtil.d("RankingDetailActivity", "setUpAgentRechargeEntrances: " + entrance);
                    ExRelativeLayout entranceItemView = (ExRelativeLayout) LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.recharge_entrance_item, entranceLayout, false);
                    TextView entranceTitleTV = entranceItemView.findViewById(AppResources.IdRes.entrance_title);
                    entranceTitleTV.setText(entrance.title);
                    Button entranceBtn = entranceItemView.findViewById(AppResources.IdRes.entrance_btn);
                    BiReporter.getInstance().trackExposure(entranceItemView, true, isExpanded, mViewTrackerRxBus, mCompositeDisposable, entrance, 0, appInfo2.appPackageName, "", "", "");

                    BiEventContent content = new BiEventContent();
                    content.current_page = mPageDes.firstPage;
                    content.content_type = "";
                    content.link_address = entrance.url;
                    content.link_mapping_name = entrance.title;
                    content.game_packagename = appInfo2.appPackageName;

                    entranceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);CommonWebViewActivity.startActivity(mContext, entrance.url);
                            try {
                                EventTracker.getInstance().reportEvent(mContext, 146000, "",
                                        Integer.valueOf(entrance.id));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            BiReporter.getInstance().reportContent(content);
                        }
                    });

                    if (AbTestChecker.isAccountEntranceEnabled(mContext)) {

                        if (detailInfo.isGms()) {
                            View sparation3 = new View(this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 1));
                            params.leftMargin = DensityUtil.dp2px(mContext, 12);
                            params.rightMargin = DensityUtil.dp2px(mContext, 12);
                            params.topMargin = DensityUtil.dp2px(mContext, 5);
                            params.bottomMargin = DensityUtil.dp2px(mContext, 5);
                            sparation3.setBackgroundColor(Color.parseColor(""));

                            if (entranceLayout.getChildCount() != 0) {
                                entranceLayout.addView(sparation3, params);
                            }

                            entranceLayout.addView(entranceItemView);
                        }
                    } else {
                        entranceLayout.addView(entranceItemView);
                        if (i != entrances.size() - 1) {
                            View separateView = new View(mContext);
                            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                    DensityUtil.dp2px(mContext, 312), DensityUtil.dp2px(mContext, 0.5f));
                            lineParams.gravity = Gravity.CENTER;
                            separateView.setLayoutParams(lineParams);
                            separateView.setBackgroundColor(Color.rgb(229, 229, 229));
                            entranceLayout.addView(separateView);
                        }
                    }
                }
            } else {
                emptyEntrancesView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyEntrancesView.setVisibility(View.VISIBLE);
            entrancesContainer.setVisibility(View.GONE);
        }

        if (AbTestChecker.isAccountEntranceEnabled(mContext)) {
            if (detailInfo.apkFrom != 2) {
                boolean showGa = SpHelper.getInstance(this, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
                LinearLayout entranceLayout = entrancesContainer.findViewById(AppResources.IdRes.entrances_layout);
                ExRelativeLayout entranceItemView = (ExRelativeLayout) LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.recharge_entrance_item, entranceLayout, false);
                ImageView entranceFlagIV = entranceItemView.findViewById(AppResources.IdRes.recharge_entrance_im);
                TextView entranceTitleTV = entranceItemView.findViewById(AppResources.IdRes.entrance_title);
                Button entranceBtn = entranceItemView.findViewById(AppResources.IdRes.entrance_btn);
                entranceFlagIV.setBackground(null);
                ColorSchemeUtil.applyImage(entranceFlagIV, ResUtil.getDrawable(mContext, "enter_google_account"));
                entranceTitleTV.setText(ResUtil.getString(mContext, "ga_account"));
                entranceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);BuyGameAccountActivity.start(mContext, 0);

                        BiEventClick click = new BiEventClick();
                        click.current_page = "";
                        click.button_name = "";
                        click.button_function = "";
                        BiReporter.getInstance().reportClick(click);
                    }
                });

                View sparation = new View(this);
                sparation.setBackgroundColor(Color.parseColor(""));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 1));
                params.leftMargin = DensityUtil.dp2px(mContext, 12);
                params.rightMargin = DensityUtil.dp2px(mContext, 12);
                params.topMargin = DensityUtil.dp2px(mContext, 5);
                params.bottomMargin = DensityUtil.dp2px(mContext, 5);
                if (showGa) {
                    entrancesContainer.setVisibility(View.VISIBLE);
                    if (entranceLayout.getChildCount() > 0) {
                        entranceLayout.addView(sparation, params);
                    }
                    entranceLayout.addView(entranceItemView);

                    ExRelativeLayout entranceItemView2 = (ExRelativeLayout) LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.recharge_entrance_item, entranceLayout, false);
                    ImageView entranceFlagIV2 = entranceItemView2.findViewById(AppResources.IdRes.recharge_entrance_im);
                    TextView entranceTitleTV2 = entranceItemView2.findViewById(AppResources.IdRes.entrance_title);
                    Button entranceBtn2 = entranceItemView2.findViewById(AppResources.IdRes.entrance_btn);
                    entranceFlagIV2.setBackground(null);
                    ColorSchemeUtil.applyImage(entranceFlagIV2, ResUtil.getDrawable(mContext, "enter_riot_account"));
                    entranceTitleTV2.setText(ResUtil.getString(mContext, "riot_account"));
                    entranceBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);BuyGameAccountActivity.start(mContext, 1);

                            BiEventClick click = new BiEventClick();
                            click.current_page = "";
                            click.button_name = "";
                            click.button_function = "跳转拳头账号购买页面";
                            BiReporter.getInstance().reportClick(click);
                        }
                    });

                    View sparation2 = new View(this);
                    sparation2.setBackgroundColor(Color.parseColor(""));
                    entranceLayout.addView(sparation2, params);
                    entranceLayout.addView(entranceItemView2);
                } else {
                    entrancesContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setUpRankLabel() {
        if (AppUtil.isRankLabelEnabled(mContext)) {
            RankBean rankBean = detailInfo.mRankBean;
            if (rankBean != null) {
                if (!TextUtils.isEmpty(rankBean.categoryName) && !TextUtils.isEmpty(rankBean.orderNumber)) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(String.format("", rankBean.categoryName, rankBean.orderNumber));
                } else {
                    detailText.setVisibility(View.GONE);
                }
            } else {
                detailText.setVisibility(View.GONE);
            }
        }
    }

    private void setUpWxMiniGroup() {
        final String wxMiniAppId = detailInfo.mWxminiappid;
        final String wxMiniLink = detailInfo.mWxminilink;
        if (!TextUtils.isEmpty(wxMiniAppId) && !TextUtils.isEmpty(wxMiniLink)) {
            detailLayout.setVisibility(View.VISIBLE);
            detailDivider.setVisibility(View.VISIBLE);

            TextView joinGameTV = (TextView) findViewById(AppResources.IdRes.tv_join_game_group);
            joinGameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);WxMiniUtil.ReportInfo gdpr = new WxMiniUtil.ReportInfo();
                    gdpr.currentPage = mPageDes.firstPage;
                    gdpr.pageType = "";
                    gdpr.buttonFunction = "";
                    gdpr.buttonName = "";
                    WXconfig config = new WXconfig();
                    config.appid = wxMiniAppId;
                    config.deeplink = wxMiniLink;
                    config.qrcode = detailInfo.qrcode;
                    config.title = detailInfo.wxminititle;
                    config.desc = detailInfo.wxminidesc;
                    WxMiniLauncher.launch(mContext, wxMiniAppId, WxMiniUtil.buildPath(mContext, wxMiniLink, detailInfo.getAppInfo().appId, detailInfo.getPkgname()), config, gdpr);

                    BiEventClick click = new BiEventClick();
                    click.current_page = mPageDes.firstPage;
                    click.page_type = "";
                    click.button_name = "";
                    click.button_function = "";
                    BiReporter.getInstance().reportClick(click);
                }
            });
        }
    }

    private void loadImages(final String[] imageurl) {
        LogUtil.d("RankingDetailActivity", "imglist = " + imageurl[0]);
        ((RankingDetailPresenter) mPresenter).loadImage(new ImageLoadCallback() {
            @Override
            public void onResult(String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (str.equals("") && !hasVideoLayout) {
                            infoLayout.setVisibility(View.GONE);
                            if (mContext != null) {
                                i_2.b(mContext.getApplicationContext())
                                        .a(imageurl[0])
                                        .b(ResUtil.getDrawableId(mContext, "ic_ranking_temp"))
                                        .e(ResUtil.getDrawableId(mContext, "ic_ranking_temp"))
                                        .a(cornerIcon);
                            }
                        } else if (str.equals("") && !hasVideoLayout) {
                            contentView.setVisibility(View.GONE);
                            bottomInfoLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.VISIBLE);

                        } else if (str.equals("") && hasVideoLayout) {
                            LogUtil.d("RankingDetailActivity", str);
                            videoController.setImage(imageurl[0]);
                            if (NetworkUtil.isWifiConnected(mContext) && pageIndex < DensityUtil.dp2px(mContext, 160)) {
                                LogUtil.d("RankingDetailActivity", "mScrollY = " + pageIndex + "" + DensityUtil.dp2px(mContext, 160));
                                videoController.startPlay();
                            }
                        } else if (str.equals("") && hasVideoLayout) {
                            LogUtil.d("RankingDetailActivity", str);
                            if (NetworkUtil.isWifiConnected(mContext) && pageIndex < DensityUtil.dp2px(mContext, 160)) {
                                LogUtil.d("RankingDetailActivity", "mScrollY = " + pageIndex + "" + DensityUtil.dp2px(mContext, 160));
                                videoController.startPlay();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String str) {
                LogUtil.d("RankingDetailActivity", str);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hasVideoLayout) {
                            if (NetworkUtil.isWifiConnected(mContext) && pageIndex < DensityUtil.dp2px(mContext, 160)) {
                                videoController.startPlay();
                            }
                        } else {
                            contentView.setVisibility(View.GONE);
                            bottomInfoLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, imageurl[0]);
    }
}
