/*
 * Shows a user's following, follower, like, currency and diamond counts and turns taps on them
 * into navigation, but only when the shown user matches the stored user id. Each setData overload
 * fills the texts, recomputes isMyself from the record's rid, decides whether the diamond pair is
 * shown, and makes the view visible; null input hides it with INVISIBLE instead. onClick checks
 * isMyself and then consults the shared DiamondManager to pick what a diamond tap does.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.bean.DiamondSwitch;
import com.galtenor.kxqp.gs.diamond.recharge.DiamondRechargeActivity;
import com.galtenor.kxqp.gs.discover.circle.follow.FollowerFollowingActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.gs.util.NumberUtil;

public class UserExpendInfoView extends FrameLayout implements View.OnClickListener {

    private TextView followingCountView;
    private View followingLabel;
    private TextView followerCountView;
    private View followerLabel;
    private TextView likedCountView;
    private TextView gameCurrencyView;
    private TextView gameCurrencyLabel;
    private TextView domainCurrencyView;
    private View domainCurrencyLabel;

    /**
     * Gates every click action and is overwritten by each setData call.
     */
    private boolean isMyself;

    /**
     * The same instance is consulted when binding data and again on each diamond tap.
     */
    DiamondManager diamondManager = DiamondManager.getInstance();

    public UserExpendInfoView(Context context) {
        this(context, null);
    }

    public UserExpendInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserExpendInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_user_expend_info, this, true);
        view.setVisibility(VISIBLE);
        followingCountView = view.findViewById(R.id.tv_following_count);
        followerCountView = view.findViewById(R.id.tv_follower_count);
        likedCountView = view.findViewById(R.id.tv_liked_count);
        gameCurrencyView = view.findViewById(R.id.tv_game_currency);
        gameCurrencyLabel = view.findViewById(R.id.tv_game_currency_label);
        domainCurrencyView = view.findViewById(R.id.tv_domain_currency);
        gameCurrencyView.setOnClickListener(this);
        gameCurrencyLabel.setOnClickListener(this);
        followingCountView.setOnClickListener(this);
        followingLabel = view.findViewById(R.id.tv_following_count_label);
        followingLabel.setOnClickListener(this);
        followerCountView.setOnClickListener(this);
        followerLabel = view.findViewById(R.id.tv_follower_count_label);
        followerLabel.setOnClickListener(this);
        domainCurrencyView.setOnClickListener(this);
        domainCurrencyLabel = view.findViewById(R.id.tv_domain_currency_label);
        domainCurrencyLabel.setOnClickListener(this);
    }

    private boolean isSelfRid(int rid) {
        // Only positive rids can match. An empty stored id leaves selfRid at 0, which never equals
        // a positive rid; a stored id "123" with rid 123 gives true.
        if (rid > 0) {
            String id = UserInfoHelper.getInstance().getUserId(getContext());
            int selfRid = 0;
            if (!TextUtils.isEmpty(id)) {
                selfRid = NumberUtil.parseInt(id);
            }
            return selfRid == rid;
        }
        return false;
    }

    /**
     * 设置是否为自己，如果是自己需要响应点击效果
     */
    public void setIsMyself(boolean myself) {
        // setData recomputes this flag, so a value set here lasts only until the next setData;
        // call it afterwards to override.
        isMyself = myself;
    }

    public void setData(UserInfo userInfo) {
        if (userInfo == null) {
            // INVISIBLE rather than GONE keeps the view's layout space reserved.
            setVisibility(INVISIBLE);
            return;
        }
        // Replaces any value set earlier through setIsMyself.
        isMyself = isSelfRid(userInfo.getRid());
        followingCountView.setText(userInfo.getIdol());
        followerCountView.setText(userInfo.getFans());
        likedCountView.setText(userInfo.getLikeNum());
        gameCurrencyView.setText(String.valueOf(userInfo.getCurrency()));
        domainCurrencyView.setText(String.valueOf(userInfo.getDiamondRemainder()));

        DiamondSwitch diamondSwitch = diamondManager.getDiamondSwitch(getContext());
        // The diamond pair shows when DiamondManager reports diamonds shown or the switch's
        // showType is 1; a null switch can only pass through the first condition. The JSON
        // overload repeats this rule, and onClick relies on the same two checks.
        if (diamondManager.isDiamondShown() || (diamondSwitch != null && diamondSwitch.getShowType() == 1)) {
            domainCurrencyView.setVisibility(VISIBLE);
            domainCurrencyLabel.setVisibility(VISIBLE);
        } else {
            domainCurrencyView.setVisibility(GONE);
            domainCurrencyLabel.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
    }

    public void setData(JSONObject json) {
        if (json == null) {
            setVisibility(INVISIBLE);
            return;
        }
        // A missing rid reads as 0 through getIntValue, which isSelfRid treats as not self.
        isMyself = isSelfRid(json.getIntValue("rid"));
        followingCountView.setText(json.getString("idol"));
        followerCountView.setText(json.getString("fans"));
        likedCountView.setText(json.getString("likeNum"));
        gameCurrencyView.setText(json.getString("currency"));
        domainCurrencyView.setText(json.getString("diamondRemainder"));
        DiamondSwitch diamondSwitch = diamondManager.getDiamondSwitch(getContext());
        if (diamondManager.isDiamondShown() || (diamondSwitch != null && diamondSwitch.getShowType() == 1)) {
            domainCurrencyView.setVisibility(VISIBLE);
            domainCurrencyLabel.setVisibility(VISIBLE);
        } else {
            domainCurrencyView.setVisibility(GONE);
            domainCurrencyLabel.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // For other users, the tap is still passed to Tracker but nothing else happens.
        if (!isMyself) {
            return;
        }
        if (v == gameCurrencyView || v == gameCurrencyLabel) {
            // game currency clicks have no action
        } else if (v == followingCountView || v == followingLabel) {
            // Number and label open the same list, so either one is a valid tap target.
            FollowerFollowingActivity.start("TYPE_IDOL", getContext());
        } else if (v == followerCountView || v == followerLabel) {
            FollowerFollowingActivity.start("TYPE_FANS", getContext());
        } else if (v == domainCurrencyView || v == domainCurrencyLabel) {
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.current_page = "我的页面";
            biEventClick.button_name = "我的页面_我的头像_钻石";
            // Both branches report the click before acting, differing only in button_function.
            // When diamonds are shown, the recharge screen opens; otherwise showType 1 hands the
            // switch's item URL to QqPublicNumber.launchQq, and anything else, including a null
            // switch, is logged and answered with an error toast.
            if (diamondManager.isDiamondShown()) {
                biEventClick.button_function = "进入钻石充值页";
                BiUploadHelper.getInstance().reportClick(biEventClick);
                DiamondRechargeActivity.start(getContext(), 0);
            } else {
                biEventClick.button_function = "进入钻石退款页";
                BiUploadHelper.getInstance().reportClick(biEventClick);
                DiamondSwitch diamondSwitch = diamondManager.getDiamondSwitch(getContext());
                if (diamondSwitch != null && diamondSwitch.getShowType() == 1) {
                    QqPublicNumber.launchQq(getContext(), diamondSwitch.getShowItemUrl());
                } else {
                    Log.e("UserExpendInfoView", "onClick: diamondSwitch = " + diamondSwitch);
                    ToastUtil.showToast(getContext(), "发生错误(-1)");
                }
            }
        }
    }

}
