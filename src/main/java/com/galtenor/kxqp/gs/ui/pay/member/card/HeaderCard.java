/*
 * Binds the member header: user name, expiry text, VIP badge and avatar, all read from a JSON
 * model. The host calls setView, and bindView tags the view with its JSON, so getUserId and
 * refresh work from the last bound model. Tapping the header opens profile editing if the user is
 * real-name verified. If not, it shows a toast and starts a login request. Either way a click
 * event is reported. onTabSelected recolours the background for each tab unless a theme is active.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.exchange.VipThemeManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.user.UserInfoEditActivity;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.google.android.material.imageview.ShapeableImageView;

import io.github.prototypez.service.account.request.LoginRequest;

public class HeaderCard extends BaseCardFragment implements View.OnClickListener {

    private View view;

    /**
     * This value only changes login behaviour when it equals "game-inside", which sets the login
     * request's intent flag to 0.
     */
    private final String loginFrom;

    public HeaderCard(String loginFrom) {
        this.loginFrom = loginFrom;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Returns "id" from the last bound model. It is null before setView, before any bind, or when
     * the model has no id.
     */
    public String getUserId() {
        if (view == null) return null;
        Object object = view.getTag();
        if (!(object instanceof JSONObject)) return null;
        JSONObject wrapped = (JSONObject) object;
        return wrapped.getString("id");
    }

    public void refresh(JSONObject userInfo, int pos) {
        if (view == null || userInfo == null) return;
        Object object = view.getTag();
        if (!(object instanceof JSONObject)) return;
        JSONObject wrapped = (JSONObject) object;
        // New values overwrite the old keys, and keys that are not given keep their bound values
        // before the rebind.
        wrapped.putAll(userInfo);
        bindView(view, wrapped, pos);
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater layoutInflater) {
        // With a non-null parent, this two-argument inflate attaches the layout and returns the
        // parent.
        return layoutInflater.inflate(R.layout.vip_member_fragment_member_info, parent);
    }

    @Override
    public void bindView(View view, JSONObject json, int pos) {
        if (view == null || json == null) return;
        TextView loginName = view.findViewById(R.id.login_name);
        TextView loginTips = view.findViewById(R.id.login_tips);
        View vip = view.findViewById(R.id.iv_vip);
        String name = json.getString("userName");
        String icon = json.getString("avatar");
        String vipState = json.getString("expiredDate");
        // getBooleanValue returns false when the key is missing, so the badge is hidden by
        // default.
        boolean isVip = json.getBooleanValue("showVipIcon");
        loginName.setText(name);
        loginTips.setText(vipState);
        vip.setVisibility(isVip ? View.VISIBLE : View.GONE);
        loadAvatar(view, icon);
        view.setOnClickListener(this);
        view.setTag(json);
    }

    /**
     * On the VIP group page the header takes the colour of the tab under it: the main colour for
     * the mobile VIP tab, gold for the others (the tab cursor's colours). A skin colours it itself.
     */
    public void onTabSelected(int position) {
        if (view == null || VipThemeManager.instance.isThemeEnabled()) return;
        view.setBackgroundColor(tabColor(view.getContext(), position));
    }

    public static int tabColor(Context context, int position) {
        // Only position 0 gets the main colour. Every other position, for example 2, gets the
        // second colour resource.
        return context.getResources().getColor(position == 0 ? R.color.new_main_color : R.color.cor_7F5415);
    }

    public void loadAvatar(View view, String avatarUrl) {
        ShapeableImageView loginIcon = view.findViewById(R.id.login_icon);
        // A null or empty URL shows the default head drawable, and a failed network load falls
        // back to the same drawable.
        if (StringUtils.isEmpty(avatarUrl)) {
            loginIcon.setImageResource(R.drawable.me_head);
        } else {
            ImageLoader.with(loginIcon.getContext())
                    .load(avatarUrl)
                    .error(R.drawable.me_head)
                    .centerCrop()
                    .into(loginIcon);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Context context = fragment.getContext();
        // The page descriptor's first-page value is used as the page field of both click reports.
        String pkg = getPageDes().firstPage;
        // A false result has already launched the login flow as a side effect, so this branch only
        // reports the click.
        boolean ensure = ensureLogin(context);
        if (ensure) {
            Intent intent = new Intent(context, UserInfoEditActivity.class);
            context.startActivity(intent);
            BiUploadHelper.getInstance().reportClickSimple(pkg, null, "主页", "OP账号", "个人信息编辑");
        } else {
            BiUploadHelper.getInstance().reportClickSimple(pkg, null, "主页", "登陆/注册", "去登陆页面");
        }
    }

    private boolean ensureLogin(Context context) {
        // Real-name verification serves as the login check here, so a user who is signed in but
        // not verified is still sent to login.
        boolean ifLogin = UserInfoHelper.getInstance().isRealNameVerified(context);
        if (ifLogin) return true;
        ToastUtil.showToast(context, context.getString(R.string.share_for_login_sure));
        // The login request always uses source code 2, whatever loginFrom holds.
        LoginRequest.Builder builder = new LoginRequest.Builder(context)
                .setLoginFrom(2);
        if("game-inside".equals(loginFrom)) {
            builder.setIntentFlag(0);
        }
        RouterServices.accountRouter.invokeLogin(builder.build());
        return false;
    }

    @Override
    public String getType() {
        return "member-header";
    }
}
