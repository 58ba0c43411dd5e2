/*
 * Builds the contact page. initId tags each clickable row with a number, hides rows according to
 * an A/B flag and package-variant checks, and fills the phone, group and email texts from the
 * "appsConfig" preferences. singleClick switches on that tag to dial, write mail, open a QQ group
 * or social page, or open the complaints screen. loadWxConfig fetches a remote config whose result
 * both toggles the official WeChat row and is kept in wxConfig for showWxDialog, so that row does
 * nothing until the request has succeeded. onResume reports a page-open event each time the page
 * becomes visible.
 */
package com.galtenor.kxqp.gs.ui.contactus;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.community.model.entity.GameComplains;
import com.galtenor.kxqp.community.ui.ComplainsActivity;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.publicnumber.WeiboPublicNumber;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.publicnumber.BilibiliPublicNumber;
import com.galtenor.kxqp.publicnumber.DouyinPublicNumber;
import com.galtenor.kxqp.publicnumber.ZhihuPublicNumber;
import com.galtenor.kxqp.util.PopupHelper;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

/**
 * 联系我们
 */
public class ContactUsActivity extends GSBaseActivity {
    /**
     * Set by getLayout; initId looks up every view inside it, so it relies on getLayout having run
     * first.
     */
    private View rootView;
    /**
     * Contact values are read from preferences in initId and are null when a key is absent; the
     * phone and email click handlers fall back to string resources in that case.
     */
    private String telNumber;
    private String qqGroupKey;
    private String email;
    private String qqGroupNumBug;
    private String qqGroupKeyBug;
    private String qqGroupNumVip;
    private String qqGroupKeyVip;
    /**
     * Stays null until loadWxConfig gets a successful response containing an "aboutus" entry;
     * showWxDialog is a no-op while it is null.
     */
    private WXconfig wxConfig;
    /**
     * Kept as a field so the asynchronous config callback can change its visibility after initId
     * has returned.
     */
    private View officialWxView;

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initId() {
        // 找到页面id
        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        // Each tag is the key singleClick switches on, so a new row needs a matching case there;
        // the values are not contiguous (8, 10 and 11 are unused).
        viewFinder.findViewByNameAndSetTag(rootView, "back", 0).setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "tele", 1).setOnClickListener(this);
        // 添加qq群
        View qqGroupView = viewFinder.findViewByNameAndSetTag(rootView, "qq_group", 2);
        qqGroupView.setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "e_mail", 3).setOnClickListener(this);
        View publicNumberView = viewFinder.findViewByNameAndSetTag(rootView, "public_number", 4);
        publicNumberView.setOnClickListener(this);
        View weiboView = viewFinder.findViewByNameAndSetTag(rootView, "weibo_number", 5);
        weiboView.setOnClickListener(this);
        View zhihuView = viewFinder.findViewByNameAndSetTag(rootView, "zhihu_number", 6);
        zhihuView.setOnClickListener(this);
        View douyinView = viewFinder.findViewByNameAndSetTag(rootView, "douyin_number", 12);
        douyinView.setOnClickListener(this);
        View biliView = viewFinder.findViewByNameAndSetTag(rootView, "bili_number", 7);
        biliView.setOnClickListener(this);
        View rlConnectUs = viewFinder.findViewByNameAndSetTag(rootView, "rl_connect_us", 13);
        officialWxView = viewFinder.findViewByNameAndSetTag(rootView, "rl_official_wx", 14);
        // The loadWxConfig callback sets this row VISIBLE whenever a config is found, which
        // overrides this and the package checks below.
        if (AbTestConfig.isOfficialWxHidden()) {
            officialWxView.setVisibility(View.GONE);
        }
        View gameComplains = viewFinder.findViewByNameAndSetTag(rootView, "rl_game_complains", 15);
        rlConnectUs.setOnClickListener(this);
        officialWxView.setOnClickListener(this);
        gameComplains.setOnClickListener(this);

        viewFinder.findViewByNameAndSetTag(rootView, "rl_qq_group_vip", 9).setOnClickListener(this);
        // When the checker is initialized, the official WeChat row and the public-account row are
        // hidden regardless of the variant branches that follow.
        if (PackageChecker.Companion.getInstance().isInitialized()) {
            officialWxView.setVisibility(View.GONE);
            publicNumberView.setVisibility(View.GONE);
        }

        // Only one branch applies: this variant keeps just back, phone, email, the VIP group and
        // complaints; the main version also keeps the human-support row.
        if (PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
            qqGroupView.setVisibility(View.GONE);
            officialWxView.setVisibility(View.GONE);
            publicNumberView.setVisibility(View.GONE);
            weiboView.setVisibility(View.GONE);
            zhihuView.setVisibility(View.GONE);
            douyinView.setVisibility(View.GONE);
            biliView.setVisibility(View.GONE);
            rlConnectUs.setVisibility(View.GONE);
        } else if (PackageChecker.Companion.getInstance().isMainVersion()) {
            officialWxView.setVisibility(View.GONE);
            publicNumberView.setVisibility(View.GONE);
            weiboView.setVisibility(View.GONE);
            zhihuView.setVisibility(View.GONE);
            douyinView.setVisibility(View.GONE);
            biliView.setVisibility(View.GONE);
            qqGroupView.setVisibility(View.GONE);
        }

        // 加载本地的号码
        TextView telTxt = (TextView) viewFinder.findViewByName("tel_txt", rootView);
        TextView qgTxt = (TextView) viewFinder.findViewByName("qq_txt", rootView);
        TextView emailTxt = (TextView) viewFinder.findViewByName("e_mail_txt", rootView);
        TextView qqBugTxt = (TextView) viewFinder.findViewByName("tv_qq_bug", rootView);
        TextView qqVipTxt = (TextView) viewFinder.findViewByName("tv_qq_vip", rootView);
        // Every key below returns null when missing, which the text and click code treats as "use
        // the layout or resource default".
        SharedPrefsHelper shared = SharedPrefsHelper.open(mContext, "appsConfig");
        telNumber = shared.getString("tel", null);
        String qgNumber = shared.getString("qg", null);
        email = shared.getString("email", null);
        qqGroupKey = shared.getString("qgk", null);

        qqGroupNumBug = shared.getString("qq_group_num_bug", null);
        qqGroupKeyBug = shared.getString("qq_group_key_bug", null);

        qqGroupNumVip = shared.getString("qq_group_num_vip", null);
        qqGroupKeyVip = shared.getString("qq_group_key_vip", null);

        LogUtil2.d("ContactUsActivity", "-----tel:" + telNumber + "----qg:" + qgNumber + "-----qg_key:" + qqGroupKey + "---");
        // An empty number leaves the layout's own text in place.
        if (telTxt != null && !TextUtils.isEmpty(telNumber)) {
            telTxt.setText(telNumber);
        }

        // A stored "0" counts as no group number; a real value such as "12345" is shown as
        // ":12345".
        if (qgTxt != null && !TextUtils.isEmpty(qgNumber) && !qgNumber.equals("0")) {
            qgTxt.setText(":" + qgNumber);
        } else {
            qgTxt.setText("");
        }

        if (emailTxt != null && !TextUtils.isEmpty(email)) {
            emailTxt.setText(email);
        }

        // Unlike the fields above, this one is set without an emptiness check.
        qqBugTxt.setText(qqGroupNumBug);

        // A custom theme tints only the top bar; the layout colour is kept otherwise.
        if (ThemeColors.isCustomTheme(mContext)) {
            View frameTopRoot = viewFinder.findViewByName("frame_top_root", rootView);
            if (frameTopRoot != null) {
                frameTopRoot.setBackgroundColor(ThemeColors.themeColor);
            }
        }
        // Started last, after officialWxView has been assigned, because the callback writes to it.
        loadWxConfig();
    }

    @Override
    protected View getLayout() {
        // Inflates by resource name and stores the root for initId.
        rootView = ResourceUtil2.inflateLayout(this, "activity_contact_us");
        return rootView;
    }

    @Override
    public void singleClick(View v) {
        // The Integer tag set in initId is turned back into an int through its string form.
        switch (Integer.valueOf(v.getTag().toString())) {
            case 0:
                // 返回上一页
                finish();
                break;
            case 1:
                // 拨打电话
                try {
                    // Falls back to the trimmed "tele" string resource when no number was stored.
                    String number = telNumber;
                    if (TextUtils.isEmpty(number)) {
                        number = ResourceUtil2.getString(mContext, "tele").trim();
                    }
                    // ACTION_DIAL only opens the dialer with the number filled in; any failure to
                    // start it is swallowed.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + number)));
                } catch (Exception e) {
                }
                break;
            case 2:
                // qq群
                new QqPublicNumber();
                // Uses the group key from preferences, which may be null if it was never stored.
                QqPublicNumber.launchQq(mContext, qqGroupKey);
                break;
            case 3:
                // 发邮件
                try {
                    String mailto = email;
                    if (TextUtils.isEmpty(mailto)) {
                        // Same fallback rule as the phone case, using the "e_mail_number"
                        // resource.
                        mailto = ResourceUtil2.getString(mContext, "e_mail_number");
                    }
                    Uri uri = Uri.parse("mailto:" + mailto);
                    // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle
                    // email.
                    startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                } catch (Exception e) {
                }
                break;
            case 4:
                // 微信公众号
                new WeixinJumper().jumpToFocusPage(mContext);
                // The four social rows share one event id and differ by the index 1 to 4; the
                // Douyin row reports nothing.
                StatisticsManager2.getInstance().reportEvent(mContext, 114000, 1, "联系我们-微信公众号");
                break;
            case 5:
                // 微博
                new WeiboPublicNumber().openUrl(this);
                StatisticsManager2.getInstance().reportEvent(mContext, 114000, 2, "联系我们-微博");
                break;
            case 6:
                // 知乎
                new ZhihuPublicNumber().openUrl(this);
                StatisticsManager2.getInstance().reportEvent(mContext, 114000, 3, "联系我们-知乎");
                break;
            case 7:
                // B站
                new BilibiliPublicNumber().openUrl(this);
                StatisticsManager2.getInstance().reportEvent(mContext, 114000, 4, "联系我们-B站");
                break;
            case 9:
                // VIP体验群
                new QqPublicNumber();
                QqPublicNumber.launchQq(this, qqGroupKeyVip);
                break;
            case 12:
                // 抖音
                new DouyinPublicNumber().openUrl(this);
                break;
            case 13:
                //跳转人工客服
                String qgk = SharedPrefsHelper.open(mContext, "sp_total_info").getString("google_account_sell_qq_qgk", "");
                new QqPublicNumber();
                QqPublicNumber.launchQq(mContext, qgk);
                BiUploadHelper.getInstance().reportClickSimple(mPageDes.firstPage, null, null, null, "跳转人工客服");
                break;
            case 14:
                //官方微信
                showWxDialog();
                break;
            case 15:
                //游戏举报
                ComplainsActivity.launch(this, new GameComplains());
                BiUploadHelper.getInstance().reportClickSimple(this.mPageDes.firstPage, null, null, null, "跳转游戏举报");
                break;
            default:
                break;
        }
    }

    /**
     * Requests the WeChat guide config for "aboutus" and observes the result with this activity as
     * lifecycle owner, so the callback is tied to the page's lifecycle; a failed or empty response
     * leaves the row's visibility unchanged.
     */
    public void loadWxConfig() {
        ApiManager2.create(ServerApi.class).getWxGuideConfig(NewWxConfig.getRequestBody("aboutus")).asLiveData().observe(this, new Observer<Response<NewWxConfig>>() {
            @Override
            public void onChanged(Response<NewWxConfig> wxconfig) {
                if (wxconfig != null && wxconfig.isSuccess() && wxconfig.getData() != null) {
                    wxConfig = wxconfig.getData().findNewWxConfig("aboutus");
                    if (wxConfig != null) {
                        // A found entry shows the row even if initId hid it.
                        officialWxView.setVisibility(View.VISIBLE);
                    } else {
                        officialWxView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Builds the confirm dialog entirely from the popup texts in wxConfig.
     */
    public void showWxDialog() {
        if (wxConfig != null) {
            DialogUtil.showConfirmDialog(this,
                    wxConfig.getPopContent(),
                    wxConfig.getPopTitle(),
                    wxConfig.getPopCancelText(),
                    wxConfig.getPopConfirmText(),
                    new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            // The dialog is dismissed before jumping out to WeChat.
                            dialog.dismiss();
                            // Page, button and dialog names passed to jumpWithConfig alongside the
                            // app id and config.
                            PopupHelper.PopupInfo popupInfo = new PopupHelper.PopupInfo();
                            popupInfo.currentPage = "联系我们";
                            popupInfo.buttonName = "未安装微信保存图片按钮";
                            popupInfo.dialogName = "联系我们未安装微信";
                            // The deeplink gets the common parameters appended by PopupHelper
                            // before it is used.
                            WeixinJumper.jumpWithConfig(ContactUsActivity.this, wxConfig.appid, PopupHelper.appendCommonParams(ContactUsActivity.this, wxConfig.deeplink), wxConfig, popupInfo);
                            BiEventClick biEventClick = new BiEventClick();
                            biEventClick.current_page = "联系我们";
                            biEventClick.button_name = "联系我们官方微信按钮";
                            // The click is reported after the jump has been started.
                            BiUploadHelper.getInstance().reportClick(biEventClick);
                        }
                    });
        }


    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, including returns from the dialer, mail or social apps this
        // page launched.
        BiEventPageOpen open = new BiEventPageOpen();
        open.current_page = "联系我们";
        BiUploadHelper.getInstance().reportPageOpenEvent(open);
    }
}
