/*
 * Reservation dialog offering links to a QQ group, a WeChat official account, and Weibo, Zhihu and
 * Bilibili pages, plus a WeChat bind button and a never-remind checkbox. onCreate sizes the window
 * and tags each clickable view with a number that onClick switches on. It also resolves the QQ
 * group key and the user id from shared preferences, then shows the current bind state. A
 * broadcast receiver, registered in onCreate and unregistered on dismiss, waits for a successful
 * WeChat bind. It stores the nickname and open id encrypted in USERINFO, then refreshes the
 * button.
 */
package com.galtenor.kxqp.bitmap.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.publicnumber.BilibiliPublicNumber;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.publicnumber.WeiboPublicNumber;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.publicnumber.ZhihuPublicNumber;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * 预约弹窗
 */
public class SubscribeDialog extends Dialog implements View.OnClickListener {
    /**
     * Context from the constructor; used for resources, preferences, receiver registration and
     * every jump target.
     */
    private Context context;
    private GaltenorAppInfo appInfo;
    /**
     * Set by registerWechatReceiver during onCreate and unregistered in the dismiss listener.
     */
    private BroadcastReceiver wechatReceiver;
    /**
     * The bind button, whose text, color and enabled state reflect whether a WeChat nickname and
     * open id are cached.
     */
    private TextView bindWechatView;
    /**
     * Decrypted from USERINFO in onCreate and passed to the WeChat bind flow.
     */
    private int userId;
    /**
     * Per-app QQ group key when a per-app group number is configured, otherwise the global "qgk"
     * value; null if neither is stored.
     */
    private String qqGroupKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscribe);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed width of 289.5 dp converted to pixels for the screen density; for example, density
        // 2 gives 579 px. The height follows the content.
        params.width = DensityUtil.dip2px(context, 289.5f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Writing the edited params back applies the new size to the window.
        getWindow().setAttributes(params);

        //绑定事件
        View qqGroup = findViewById(R.id.qq_group);
        // The tag is the number onClick parses and switches on, so it picks this view's action.
        qqGroup.setTag(2);
        qqGroup.setOnClickListener(this);

        View publicNumber = findViewById(R.id.public_number);
        publicNumber.setTag(4);
        publicNumber.setOnClickListener(this);

        View weiboNumber = findViewById(R.id.weibo_number);
        weiboNumber.setTag(5);
        weiboNumber.setOnClickListener(this);

        View zhihuNumber = findViewById(R.id.zhihu_number);
        zhihuNumber.setTag(6);
        zhihuNumber.setOnClickListener(this);

        View biliNumber = findViewById(R.id.bili_number);
        biliNumber.setTag(7);
        biliNumber.setOnClickListener(this);

        bindWechatView = findViewById(R.id.tv_bind_wechat);
        bindWechatView.setTag(11);
        TextView flowWechatView = findViewById(R.id.tv_flow_wechat);
        // Shares tag 4 with the public-number view, so both run the same WeChat account jump.
        flowWechatView.setTag(4);
        bindWechatView.setOnClickListener(this);
        flowWechatView.setOnClickListener(this);
        SpannableString spannableString = new SpannableString(context.getString(R.string.subscribe_dialog_message));
        // Bold runs from character index 14 to the end of the message, so the string resource must
        // be at least 14 characters long or setSpan throws.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 14, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView messageTextView = findViewById(R.id.tv_message);
        messageTextView.setText(spannableString);

        CheckBox neverRemindCheckBox = findViewById(R.id.cb_never_remind);
        SharedPrefsHelper neverRemindPrefs = SharedPrefsHelper.open(context, "sp_subscribe_never_remind");
        // Stored as int 1 for checked and 0 otherwise; a missing key reads as 0, which means
        // unchecked.
        boolean neverRemind = neverRemindPrefs.getInt("sp_key_subscribe_never_remind", 0) == 1;
        neverRemindCheckBox.setChecked(neverRemind);
        neverRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Tracker.onCheckedChanged(compoundButton, isChecked);
                // Saves asynchronously on every toggle, to the same file and key read above.
                SharedPrefsHelper.open(context, "sp_subscribe_never_remind")
                        .putIntAsync("sp_key_subscribe_never_remind", isChecked? 1:0);
            }
        });

        //qq群的key
        SharedPrefsHelper appsConfig = SharedPrefsHelper.open(context, "appsConfig");
        // Per-app entries are keyed by package name; the group number only decides which key
        // source is used.
        String qqGroupNum = appsConfig.getString("qq_group_num_app_" + appInfo.getAppPackageName(), null);
        if (qqGroupNum != null) {
            qqGroupKey = appsConfig.getString("qq_group_key_app_" + appInfo.getAppPackageName(), null);
        } else {
            qqGroupKey = appsConfig.getString("qgk", null);
        }

        SharedPreferences cache = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        userId = UserInfoHelper.getInstance().getDecryptedInt(cache, "USER_ID");

        // Must run after bindWechatView is looked up, since both branches of refreshBindState
        // update it.
        refreshBindState();
        registerWechatReceiver();
        setOnDismissListener(new OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Pairs with the single registration made in onCreate.
                context.unregisterReceiver(wechatReceiver);
            }
        });
        View dialogClose = findViewById(R.id.tv_dialog_close);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
    }

    /**
     * Listens only for the bind-success action; each delivery may store new WeChat data, then
     * re-reads the cache to set the button.
     */
    private void registerWechatReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_bind_wechat_success");
        wechatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // Without extras nothing is stored, and refreshBindState only re-reads what is
                // already cached.
                if (extras != null) {
                    SharedPreferences cache = SubscribeDialog.this.context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
                    UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
                    userInfoHelper.putEncryptedString(cache, SpKeys.WX_NICKNAME, extras.getString("wx_nickname"));
                    userInfoHelper.putEncryptedString(cache, SpKeys.WX_OPEN_ID, extras.getString("open_id"));
                    // Shows the bound state at once; refreshBindState below then re-reads the
                    // values just stored and keeps the bound state when both are non-empty.
                    showBoundState(extras.getString("wx_nickname"));
                }
                refreshBindState();
            }
        };
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits delivery to broadcasts from this
        // app; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wechatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wechatReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tag is parsed from its string form, so every view using this listener needs a
        // numeric tag. For example, tag 11 leads to invokeWechatBind, and numbers not listed below
        // do nothing.
        int index = Integer.valueOf(v.getTag().toString());
        switch (index) {
            case 2:
                QqPublicNumber qqPublicNumber = new QqPublicNumber();
                // Opens QQ with the group key resolved in onCreate, which may be null.
                QqPublicNumber.launchQq(context, qqGroupKey);
                break;
            case 4:
                WeixinJumper weixinPublicNumber = new WeixinJumper();
                // Passes a fixed account id to copyAndOpen.
                weixinPublicNumber.copyAndOpen(context, "ourplay_mobile");
                break;
            case 5:
                WeiboPublicNumber weiboPublicNumber = new WeiboPublicNumber();
                weiboPublicNumber.openUrl(context);
                break;
            case 6:
                ZhihuPublicNumber zhihuPublicNumber = new ZhihuPublicNumber();
                zhihuPublicNumber.openUrl(context);
                break;
            case 7:
                BilibiliPublicNumber bilibiliPublicNumber = new BilibiliPublicNumber();
                bilibiliPublicNumber.openUrl(context);
                break;
            case 11:
                invokeWechatBind();
                break;
        }
    }

    private void invokeWechatBind() {
        // Binding starts only when the dialog was built with an Activity context; otherwise the
        // click does nothing.
        if (context instanceof Activity) {
            RouterServices.accountRouter.invokeBindWx((Activity) context, 11315, userId);
        }
    }

    /**
     * Shows the bound state only when both the decrypted nickname and the open id are non-empty.
     * Otherwise the button is enabled again with the bind-now text and the main color, so a
     * cleared cache undoes an earlier bound display.
     */
    private void refreshBindState() {
        SharedPreferences cache = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
        String nickname = userInfoHelper.getDecryptedString(cache, SpKeys.WX_NICKNAME);
        String openId = userInfoHelper.getDecryptedString(cache, SpKeys.WX_OPEN_ID);
        if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(openId)) {
            showBoundState(nickname);
        }else {
            bindWechatView.setEnabled(true);
            bindWechatView.setText(ResourceUtil2.getString(getContext(), "user_bound_immediately"));
            bindWechatView.setTextColor(context.getResources().getColor(R.color.new_main_color));
        }
    }

    /**
     * Disabling the button stops a bound user from starting another bind; the grey is a fixed
     * opaque ARGB color.
     */
    private void showBoundState(String nickname) {
        bindWechatView.setEnabled(false);
        bindWechatView.setText(ResourceUtil2.getString(getContext(), "subscribe_has_binded"));
        bindWechatView.setTextColor(0xFFCCCCCC);
    }

    protected SubscribeDialog() {
        super(null);
    }

    /**
     * The theme style gives the dialog its look; context and appInfo are kept for onCreate.
     */
    public SubscribeDialog(Context context, GaltenorAppInfo appInfo) {
        super(context, R.style.theme_dialog_no_title2);
        this.context = context;
        this.appInfo = appInfo;
    }

}
