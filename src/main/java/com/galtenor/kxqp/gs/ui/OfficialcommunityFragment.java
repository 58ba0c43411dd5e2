/*
 * Builds a page of links to community channels. setupView looks up each row by its resource name,
 * stores an integer tag on it and registers the fragment as its click listener. singleClick later
 * reads that tag back to choose which launcher to run. QQ group keys are loaded from the
 * appsConfig preferences only when the package is not the main version. The clicks for tags 2, 8
 * and 9 pass those fields on, so on the main version, where the group row is hidden, the fields
 * stay null.
 */
package com.galtenor.kxqp.gs.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.publicnumber.BilibiliPublicNumber;
import com.galtenor.kxqp.publicnumber.DouyinPublicNumber;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.publicnumber.WeiboPublicNumber;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.publicnumber.ZhihuPublicNumber;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public class OfficialcommunityFragment extends BaseLazyFragment {

    /**
     * Set only in the non-main-version branch of setupView; when it is null or empty, the group
     * row is hidden.
     */
    private String qqGroupKey;
    private String qqGroupKeyBug;
    private String qqGroupKeyVip;
    private String qqGroupNumBug;
    private String qqGroupNumVip;

    @Override
    protected void setupView() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        // The tag values given here must match the case labels in singleClick; clicking a row
        // whose tag has no case does nothing.
        View rlQqGroup = viewFinder.findViewByNameAndSetTag(rootView,"qq_group",2);
        rlQqGroup.setOnClickListener(this);
        View rlyWx = viewFinder.findViewByNameAndSetTag(rootView,"public_number",4);
        rlyWx.setOnClickListener(this);

        // The public-number row is hidden whenever the PackageChecker instance reports it is
        // initialized, whichever version branch runs below.
        if(PackageChecker.Companion.getInstance().isInitialized()){
            rlyWx.setVisibility(View.GONE);
        }

        ImageView ivOfferVip = (ImageView)viewFinder.findViewByName("offer_vip_iv", rootView);
        View rlWeibo = viewFinder.findViewByNameAndSetTag(rootView,"weibo_number", 5);
        rlWeibo.setOnClickListener(this);
        View rlZhihu = viewFinder.findViewByNameAndSetTag(rootView,"zhihu_number",6);
        rlZhihu.setOnClickListener(this);
        View rlZhdy = viewFinder.findViewByNameAndSetTag(rootView,"douyin_number",12);
        rlZhdy.setOnClickListener(this);
        View rlyBili = viewFinder.findViewByNameAndSetTag(rootView,"bili_number", 7);
        rlyBili.setOnClickListener(this);
        View llBug = viewFinder.findViewByNameAndSetTag(rootView,"rl_qq_group_bug",8);
        llBug.setOnClickListener(this);
        View llVip = viewFinder.findViewByNameAndSetTag(rootView,"rl_qq_group_vip",9);
        llVip.setOnClickListener(this);
        // The bug and VIP group rows are always hidden, even though they are wired to clicks and
        // their keys are still loaded below.
        llVip.setVisibility(View.GONE);
        llBug.setVisibility(View.GONE);

        if(PackageChecker.Companion.getInstance().isMainVersion()){
            rlQqGroup.setVisibility(View.GONE);
        }else{
            SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "appsConfig");
            String qg = spHelper.getString("qg", null);
            qqGroupKey = spHelper.getString("qgk", null);
            qqGroupNumBug = spHelper.getString("qq_group_num_bug", null);
            qqGroupKeyBug = spHelper.getString("qq_group_key_bug", null);
            qqGroupNumVip = spHelper.getString("qq_group_num_vip", null);
            qqGroupKeyVip = spHelper.getString("qq_group_key_vip", null);

            TextView tvQQGrounp = (TextView) viewFinder.findViewByName( "qq_txt", rootView);
            TextView tvQQBug = (TextView) viewFinder.findViewByName("tv_qq_bug", rootView);
            TextView tvQQVip = (TextView) viewFinder.findViewByName("tv_qq_vip", rootView);
            // The group number is shown after a colon, so qg "12345" gives ":12345". A missing,
            // empty or "0" value leaves the layout's text untouched.
            if (tvQQGrounp != null && !TextUtils.isEmpty(qg) && !qg.equals("0")) {
                tvQQGrounp.setText(":" + qg);
            }

            // Without a group key a click would have nothing to open, so the row is hidden; the
            // number text alone does not keep it visible.
            if (TextUtils.isEmpty(qqGroupKey)) {
                rlQqGroup.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return SwipeResourceUtil.getResourceId(context,"official_community3");
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void singleClick(View v) {
        super.singleClick(v);
        // Tags are stored as objects, so each is turned into text and parsed. Every view routed
        // here needs a numeric tag or this line throws.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag){
            case 2: {
                QqPublicNumber qqPublicNumber = new QqPublicNumber();
                qqPublicNumber.launchQq(context, qqGroupKey);
                break;
            }
            case 4:
                new WeixinJumper().jumpToFocusPage(context);
                break;
            case 5:
                WeiboPublicNumber weiboPublicNumber = new WeiboPublicNumber();
                weiboPublicNumber.openUrl(context);
                // The Weibo, Zhihu and Bilibili clicks also report a statistics event with its own
                // id and label. The WeChat, Douyin and QQ cases report nothing.
                StatisticsManager2.getInstance().reportEvent(context, 73000, "点击微博");
                break;
            case 6:
                ZhihuPublicNumber zhihuPublicNumber = new ZhihuPublicNumber();
                zhihuPublicNumber.openUrl(context);
                StatisticsManager2.getInstance().reportEvent(context, 74000, "点击知乎");
                break;
            case 7:
                BilibiliPublicNumber bilibiliPublicNumber = new BilibiliPublicNumber();
                bilibiliPublicNumber.openUrl(context);
                StatisticsManager2.getInstance().reportEvent(context, 75000, "点击B站");
                break;
            case 12:
                DouyinPublicNumber douyinPublicNumber = new DouyinPublicNumber();
                douyinPublicNumber.openUrl(context);
                break;
            case 8:
                QqPublicNumber qqGroup = new QqPublicNumber();
                qqGroup.launchQq(context, qqGroupKeyBug);
                break;
            case 9:
                QqPublicNumber qqGroup1 = new QqPublicNumber();
                qqGroup1.launchQq(context, qqGroupKeyVip);
                break;
        }
    }
}
