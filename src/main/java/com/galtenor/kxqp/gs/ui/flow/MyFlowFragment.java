/*
 * Drives a user's flow (data allowance) page: the balances, a seven-day sign-in grid, reward
 * claims for sharing, installs, registering and Google registration, flow package purchase, and
 * sharing to QQ, Qzone and WeChat. Config and balances reach the page through the FlowConfigHelper
 * observer: update() hops to the UI thread and runs updateFlowConfig and/or updateFlowStats. Each
 * claim goes through the presenter with a type code, and its callback updates both the shared
 * FlowConfigHelper fields and the views. Clicks are routed by the integer tags set in setupView.
 * WeChat sharing runs in a chain: share popup, OAuth request, a local broadcast carrying the code,
 * handler message 1, server share info, and finally the WeChat message.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.adapter.PayWayAdapter;
import com.galtenor.kxqp.gs.adapter.SignGridAdapter;
import com.galtenor.kxqp.gs.base.BaseDialogs;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.callback.ShareCallback;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.pay.PayController;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.sdk.pay.PaySdkLoader;
import com.galtenor.kxqp.gs.sdk.pay.config.PayConfig;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GoogleAccountLoginUploadHelper;
import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;
import com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.pay.PaywayPopupWindow;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.user.UserInfoEditActivity;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.gs.util.AccountUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.CommonUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.android.app.util.resource.ViewUtils;
import com.quick.sdk.passport.storage.UserInfoStore;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, share-popup listener, presenter view and FlowConfigHelper
 * observer, and is also passed to PayController.setCallback, so most UI events and data pushes end
 * up in methods of this one class.
 */
public class MyFlowFragment extends BaseLazyFragment implements MakeMoneySharePopup.OnShareItemClickListener,
        ShareCallback.Listener, FlowContract.View, FlowObserver {

    /**
     * Floating "+NM" label that is shown only while showAddFlowAnimation runs and hidden again
     * when the animation ends.
     */
    private TextView flowAddText;
    /**
     * Cast to FlowNumberView in updateFlowStats, so the layout view named tv_flow must be of that
     * type or the cast throws.
     */
    private TextView flowText;
    private TextView flowUnitText;
    /**
     * Shows the remaining entire flow: FlowConfigHelper.entireFlow minus used flow, clamped at
     * zero. After a sign-in it shows the new entireFlow instead, or the "nothing" text when that
     * formats to 0.0.
     */
    private TextView entireFlowText;
    private TextView entireFlowUnitText;
    /**
     * Also cast to FlowNumberView in updateFlowStats, with the same layout requirement as
     * flowText.
     */
    private TextView fastFlowText;
    private TextView fastFlowUnitText;
    /**
     * Seven fixed columns are set in initGridView. After a sign-in, the tag of each child view is
     * read back as a SignGridAdapter.ViewHolder.
     */
    private GridView signGridView;
    /**
     * Scrolled 70dp per sign index in updateFlowConfig, and hidden when there are no sign days or
     * when the presenter reports an error.
     */
    private HorizontalScrollView signScrollView;
    /**
     * Filled lazily from the sp_city_config preference in receiveRegisterGoogleFlow, only when it
     * is null or empty; the parsed entries are then written to the log.
     */
    private List<CityBean> cityBeans;
    private TextView loginNameText;
    private ImageView vipImage;
    private AvatarView avatarView;
    /**
     * Hidden in onResume when USER_FIRST_PAY reads 2, and shown for any other value.
     */
    private View firstPayLayout;
    private TextView loginTipsText;
    private View signTipsView;
    /**
     * Made visible by the presenter error callback and made invisible again once updateFlowConfig
     * finds sign days.
     */
    private View emptyMsgView;
    /**
     * Its selected state and text colour are swapped with fastFlowButton by showCommonFlowTab and
     * showFastFlowTab.
     */
    private Button commonFlowButton;
    private Button fastFlowButton;
    private View commonTabView;
    private View fastTabView;
    /**
     * 开通流量背景布局
     */
    private View openFlowLayout;
    /**
     * 流量
     */
    private View payFastFlowLayout;
    /**
     * 获取流量
     */
    private View getFlowLayout;
    /**
     * 获取ve流量
     */
    private View getFlowVeLayout;
    //----------------签到相关控件-----------------
    private Button signButton;
    /**
     * 签到说明点击按钮
     */
    private View signRuleView;
    private Button shareFlowButton;
    private Button installFlowButton;
    /**
     * Created by the first updateFlowConfig that has sign days. Later config pushes reuse it
     * through setSignIndex, setSignState and setData instead of replacing the adapter.
     */
    private SignGridAdapter signAdapter;
    private TextView installCountText;
    private TextView shareCountText;
    private View activityRuleView;
    private Button registerButton;
    private Button registerGoogleButton;
    private TextView registerGoogleMaskText;
    private TextView shareMaskText;
    private TextView installMaskText;
    private TextView registerMaskText;
    private View registerCompleteView;
    private View registerGoogleCompleteView;
    private View entireTabView;
    /**
     * PayController built in initPresenter. shareByType calls its pay method for flow purchases,
     * and onDestroy destroys it.
     */
    private PayController shareHelper;
    /**
     * Per-instance flag that lets onCreate start the pay SDK load only once for this fragment
     * object.
     */
    private boolean guideShown;
    /**
     * 是都显示弹窗
     */
    public boolean guideShown2 = false;
    /**
     * Assigned on an IO thread by initSdks, so it can still be null when a share starts; every use
     * in this file checks for null first.
     */
    private IWXAPI wxApi;
    /**
     * Assigned in initSdks off the UI thread like wxApi. Each of its uses (share, activity result,
     * release) is guarded by a null check.
     */
    private Tencent tencent;
    /**
     * Target chosen in the share popup (1 QQ, 2 Qzone, 3 WeChat friends, 5 WeChat timeline). It is
     * read later by shareToQQ, flowReceiver and handler message 1, which run after asynchronous
     * steps.
     */
    private int shareType;
    /**
     * Created on first use by showLoading and reused afterwards, so there is at most one loading
     * dialog per fragment.
     */
    private LoadingDialog loadingDialog;

    /**
     * Besides returning the presenter, initPresenter also creates shareHelper, so purchases depend
     * on this base-class hook having run.
     */
    @Override
    public BasePresenter createPresenter() {
        return initPresenter();
    }

    /**
     * When the dialog is already showing, the call does nothing; a second message does not replace
     * the first one.
     */
    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(msg);
        }
    }

    /**
     * Safe to call before any showLoading, because of the null check; it only dismisses a dialog
     * that is showing.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a WeChat webpage message whose link is the share URL carrying the three server
     * values. The scene argument picks a chat (WXSceneSession) or the timeline (WXSceneTimeline).
     */
    private void shareToWechat(String zmb, String zmc, String zmd, int scene) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = buildShareUrl(zmb, zmc, zmd);
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = ShareConfig.INSTANCE.shareTitle;
        msg.description = ShareConfig.INSTANCE.shareDescription;
        // The icon_share drawable is decoded, scaled to 150 by 150 pixels, then converted to
        // square JPEG bytes for thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), ResourceUtil2.getDrawableId(context, "icon_share"));
        Bitmap bmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        msg.thumbData = ApkImageHelper.bitmapToSquareJpeg(bmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives each request a unique transaction id, "webpage" followed by the current
        // millisecond count.
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;
        // wxApi is set asynchronously in initSdks; while it is still null the request is silently
        // dropped.
        if (wxApi != null) {
            wxApi.sendReq(req);
        }
    }

    /**
     * Appends six query parameters in a fixed order to ShareConfig.shareUrl, inserting the values
     * as given. For example, zmb "a", zmc "b", zmd "c" yields
     * shareUrl?zmb=a&zmc=b&zmd=c&zma=<android id>&zme=<channel>&zmi=<source>. The QQ paths pass
     * empty strings, giving "?zmb=&zmc=&zmd=&zma=...".
     */
    private String buildShareUrl(String zmb, String zmc, String zmd) {
        StringBuilder builder = new StringBuilder(ShareConfig.INSTANCE.shareUrl);
        builder.append("?zmb=").append(zmb)
                .append("&zmc=").append(zmc)
                .append("&zmd=").append(zmd)
                .append("&zma=").append(GameUtil.getIntance().getAndroidId(context))
                .append("&zme=").append(ShareConfig.INSTANCE.shareChannel)
                .append("&zmi=").append(ShareConfig.INSTANCE.shareSource);
        LogUtil.d("MyFlowFragment", "androidId:" + GameUtil.getIntance().getAndroidId(context));
        return builder.toString();
    }

    /**
     * A null type yields only the millisecond count as a string. Otherwise the type is used as a
     * prefix, for example "webpage" followed by the digits.
     */
    private String buildTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Wires two collaborators. A PayController reports back to this fragment, and a
     * FlowPresenterImpl gets a callback whose start, error and finish steps each post to the UI
     * thread. Its result step does nothing, because data reaches the page through update()
     * instead.
     */
    public FlowContract.FlowDataPresenter initPresenter() {
        shareHelper = new PayController(getActivity());
        shareHelper.setCallback(this);
        return new FlowPresenterImpl(context, new ActionCallback<String>() {
            @Override
            public void onStart() {
                // Posting through runOnUiThread lets the presenter call back from any thread while
                // dialog work stays on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(ResourceUtil2.getString(context, "please_wait"));
                    }
                });
            }

            @Override
            public void onResult(String msg, Object... args) {

            }

            @Override
            public void onError(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a load error, the sign grid is hidden and the empty-message view is
                        // shown in its place before the toast.
                        signScrollView.setVisibility(View.INVISIBLE);
                        emptyMsgView.setVisibility(View.VISIBLE);
                        ToastUtil.show(context, msg);
                    }
                });
            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * Starts loading the payment SDK. The success runnable posted to the UI thread is empty; a
     * failure is only logged.
     */
    private void initPay() {
        PaySdkLoader.load(context, new PaySdkLoader.LoadCallback() {
            @Override
            public void onLoaded() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onError() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("MyFlowFragment", "加载支付系统出错！");
                    }
                });
            }
        });
    }


    /**
     * Pairs with onDestroy: the local receiver and the FlowConfigHelper observer registered here
     * are removed there. The SDK objects are created on the IO pool so that setup stays off the
     * main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zm.login.wechat.result");
        filter.addAction(context.getPackageName() + ".user_diff_line");
        filter.addAction("action.store.cost.diamond");
        // Registered through LocalBroadcastManager, so only in-process local broadcasts of these
        // actions reach flowReceiver; updateUserReceiver in onViewCreated uses the activity's
        // global registration instead.
        LocalBroadcastManager.getInstance(context).registerReceiver(flowReceiver, filter);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                initSdks();
            }
        });
        // From here on, update() can be called at any time. It touches the views found in
        // setupView, so the view hierarchy has to exist by the time FlowConfigHelper notifies.
        FlowConfigHelper.INSTANCE.addObserver(this);
        // guideShown starts false in each new instance, so the pay SDK load happens once per
        // fragment object.
        if (!guideShown) {
            guideShown = true;
            initPay();
        }
    }

    /**
     * Runs on a ThreadPool.io thread. It writes the tencent and wxApi fields, which UI-thread code
     * reads only behind null checks.
     */
    private void initSdks() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        wxApi = WXAPIFactory.createWXAPI(context, ShareHelper.WECHAT_APPID);
    }

    /**
     * Registers updateUserReceiver on the activity for profile updates and logout; onDestroyView
     * unregisters it. The avatar frame is observed only when the AB config enables it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter("updata_user_info");
        filter.addAction(context.getPackageName() + ".user_login_out");
        getActivity().registerReceiver(updateUserReceiver, filter);
        if (AbTestConfig.isAvatarFrameEnabled(context)) {
            // Bound to the view lifecycle owner, so the observation ends with the view and cannot
            // reach a destroyed avatarView.
            AvatarStore.getInstance(context).getAvatar().observe(this.getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    avatarView.setAvatarFrame(s);
                }
            });
        }
    }

    /**
     * Refreshes the first-pay banner and the login header on each resume, so changes made on other
     * screens show up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        //创建要获取的数据的键值对对象
        SharedPreferences userInfo = context.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int flowFirstPay = UserInfoHelper.getInstance().getInt(userInfo, "USER_FIRST_PAY");
        // Only the value 2 hides the first-pay layout; any other stored value shows it.
        if (flowFirstPay == 2) {
            firstPayLayout.setVisibility(View.GONE);
        } else {
            firstPayLayout.setVisibility(View.VISIBLE);
        }
        // getLoginState maps the user state to the four cases handled in updateLoginUi.
        int loginState = getLoginState();
        updateLoginUi(loginState);
    }

    /**
     * Pairs with the registerReceiver call in onViewCreated, so the receiver stops when the view
     * is destroyed even if the fragment object survives.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(updateUserReceiver);
    }

    /**
     * When the guideRankingDialog preference is true, posts handler message 3 with a 3000 ms
     * delay, and the handler then decides whether the ranking guide appears. It is called on every
     * Map update, so several delayed messages can be queued until showing the guide clears the
     * preference.
     */
    private void scheduleGuideDialog() {
        SharedPrefsHelper sf = SharedPrefsHelper.getInstance(context, "sp_total_info");
        boolean guideShown = sf.getBoolean("guideRankingDialog", false);
        // The local guideShown read from preferences is used here, not the field of the same name.
        if (guideShown) {
            Message message = uiHandler.obtainMessage(3);
            uiHandler.sendMessageDelayed(message, 3_000);
        }
    }

    /**
     * Shows a CommonDialog3 according to msg.what: 2 is the ranking guide, 7 uses the
     * dialog_with_image type, and 10 is an update dialog whose Bundle travels in msg.obj. In this
     * file it is called only from handler case 3, with what 2.
     */
    private void showRankingDialog(Message msg) {
        int what = msg.what;
        // The ranking guide appears at most once per fragment instance, because guideShown2 is set
        // the first time it is built.
        if (guideShown2 && what == 2) {
            return;
        }
        // Any what other than 7 or 10 leaves the type null, which is how the what-2 guide is
        // built.
        String type = null;
        if (what == 7) {
            type = "dialog_with_image";
        } else if (what == 10) {
            type = "dialog_update";
        }
        CommonDialog3 dialog = new CommonDialog3(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"),
                type);
        // A right-button click (buttonType 2) sends space stat 99 and broadcasts a switch of the
        // main page to the rank tab index from MainPageConfig.
        dialog.setButtonListener(new BaseDialogs.ButtonListener() {
            @Override
            public void onClick(int buttonType, Message msg, int dialogType) {
                if (buttonType == 2) {
                    sendSpaceStat(99);
                    Intent intent = new Intent(context.getPackageName() + ".action.switch.fragment");
                    intent.putExtra("index", MainPageConfig.getRankTabIndex());
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onDismiss(int buttonType, Message msg, int dialogType) {

            }
        });
        if (!dialog.isShowing()) {
            String leftBtnText = "";
            String rightBtnText = "";
            // For the guide, the texts and content size are set, guideShown2 is marked, and the
            // preference is cleared so scheduleGuideDialog stops posting message 3.
            if (what == 2) {
                leftBtnText = ResourceUtil2.getString(context, "pre_view_rank");
                rightBtnText = ResourceUtil2.getString(context, "dialog_sure");
                guideShown2 = true;
                dialog.setContentWidth(140);
                dialog.setContentHeight(130);
                dialog.setContentMargin(45);
                SharedPrefsHelper.getInstance(context, "sp_total_info").putBoolean("guideRankingDialog", false);
            }
            // The type, message, text and right button are applied after show(), on the dialog
            // instance that is now visible.
            dialog.show();
            dialog.setType(what);
            dialog.setMessage(msg);
            dialog.setContentText(leftBtnText);
            dialog.setRightButton(true, rightBtnText, null);
            // Update mode reads the int "tag" from the Bundle. Tag 0 forces the update:
            // setForceUpdate(true), setShowCancel(false), setHideClose(true) and
            // setLockBack(true). Any other tag, such as 1, allows a cancel button, a close button
            // and the back key.
            if (what == 10) {
                Bundle obj = (Bundle) msg.obj;
                dialog.setUpdateMode(true);
                int tag = obj.getInt("tag");
                LogUtil.d("MyFlowFragment", "showUpdateDialog: " + tag);
                dialog.setForceUpdate(tag == 0);
                dialog.setShowCancel(tag != 0);
                dialog.setHideClose(tag == 0);
                dialog.setLockBack(tag == 0);
                dialog.setUpdateData(obj);
            }
        }
    }

    /**
     * Sends a stat event by starting a service with an explicit component in this package. Any
     * exception is caught and ignored, so a failure to start the service leaves the caller
     * unaffected.
     */
    private void sendSpaceStat(int spaceType) {
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.space.stat");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            intent.putExtra("type", spaceType);
            context.startService(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Reads the common, fast and used totals, treating a missing key as 0. CommonUtils.formatFlow
     * returns "value#unit", which is split at '#': a result of "12.5#MB" parses 12.5 for the
     * number view and puts "MB" in the unit text. Every formatted string must contain '#' and a
     * number before it, or the substring or parse throws.
     */
    private void updateFlowStats(Map<String, Long> map) {
        Long totalFlow = map.get("markTotalCommonFlow");
        Long totalFastFlow = map.get("markTotalFastFlow");
        Long useFlow = map.get("markTotalUseFlow");
        if (totalFlow == null) {
            totalFlow = 0L;
        }
        if (totalFastFlow == null) {
            totalFastFlow = 0L;
        }
        if (useFlow == null) {
            useFlow = 0L;
        }
        String flow = CommonUtils.formatFlow(totalFlow);
        String fastFlow = CommonUtils.formatFlow(totalFastFlow);
        FlowNumberView flowNumberView = (FlowNumberView) flowText;
        float flowValue = Float.parseFloat(flow.substring(0, flow.indexOf("#")));
        // The "%.0f" pattern makes the number view show the value without decimals.
        flowNumberView.setNumber(flowValue, "%.0f");
        flowUnitText.setText(flow.substring(flow.indexOf("#") + 1));

        FlowNumberView fastflowNumberView = (FlowNumberView) fastFlowText;
        float fastFlowValue = Float.parseFloat(fastFlow.substring(0, fastFlow.indexOf("#")));
        fastflowNumberView.setNumber(fastFlowValue, "%.0f");
        fastFlowUnitText.setText(fastFlow.substring(fastFlow.indexOf("#") + 1));
        // A null entireFlow is replaced with 0 on the shared singleton itself, so later readers
        // also see 0.
        if (FlowConfigHelper.INSTANCE.entireFlow == null) {
            FlowConfigHelper.INSTANCE.entireFlow = 0L;
        }
        // Remaining flow is entireFlow minus used flow, floored at zero. For example, entireFlow
        // 100 with useFlow 150 gives -50, which is clamped to 0 before formatting.
        Long leftFlow = FlowConfigHelper.INSTANCE.entireFlow - useFlow;
        if (leftFlow < 0) {
            leftFlow = 0L;
        }
        String recommandFlowUnit = CommonUtils.formatFlow(leftFlow);
        String recommandFlow = recommandFlowUnit.substring(0, recommandFlowUnit.indexOf("#"));
        entireFlowText.setText(recommandFlow);
        entireFlowUnitText.setText(recommandFlowUnit.substring(recommandFlowUnit.indexOf("#") + 1));

    }

    /**
     * Finds the header views by resource name and tags each clickable view with the key onClick
     * switches on. It fills the share and flow view fields through the two init helpers, then
     * adjusts visibility per build mode: VE or VE-lite shows the VE layout, common-only hides the
     * fast tab, and fast-only preselects the fast tab.
     */
    @Override
    protected void setupView() {
        ViewFinder viewFinder = ViewFinder.getInstance(activity);
        loginNameText = (TextView) viewFinder.findViewByName("login_name", rootView);
        avatarView = (AvatarView) ViewUtils.findView("v_avatar", rootView);
        // Tag 41 is shared with tv_open_vip in initFlowViews, so the VIP icon and that button both
        // open child fragment 1.
        vipImage = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "iv_vip", 41);
        loginTipsText = (TextView) viewFinder.findViewByName("login_tips", rootView);
        commonFlowButton = (Button) viewFinder.findViewByName("btn_common_flow", rootView);
        fastFlowButton = (Button) viewFinder.findViewByName("btn_fast_flow", rootView);
        viewFinder.findViewByNameAndSetTag(rootView, "rl_head", 2).setOnClickListener(this);
        commonTabView = viewFinder.findViewByNameAndSetTag(rootView, "rl_common_tab", 3);
        fastTabView = viewFinder.findViewByNameAndSetTag(rootView, "rl_fast_tab", 4);
        commonTabView.setOnClickListener(this);
        fastTabView.setOnClickListener(this);
        vipImage.setOnClickListener(this);
        // Both helpers must run before the mode branch below, because it uses getFlowLayout,
        // getFlowVeLayout, openFlowLayout and payFastFlowLayout, which those helpers assign.
        initShareViews();
        initFlowViews();
        if (CommonUtils.isVeMode() || CommonUtils.isVeLiteMode()) {
            getFlowLayout.setVisibility(View.GONE);
            getFlowVeLayout.setVisibility(View.VISIBLE);
        } else if (CommonUtils.isCommonFlowOnly()) {
            fastTabView.setVisibility(View.INVISIBLE);
        } else if (CommonUtils.isFastFlowOnly()) {
            getFlowLayout.setVisibility(View.GONE);
            openFlowLayout.setVisibility(View.VISIBLE);
            commonTabView.setVisibility(View.INVISIBLE);
            fastFlowButton.setTextColor(ResourceUtil2.getColor(context, "me_item_color"));
            fastFlowButton.setSelected(true);
            fastTabView.setBackgroundResource(ResourceUtil2.getDrawableId(context, "ic_flow_tab"));
            payFastFlowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tags the six purchase items. onClick maps tags 42 to 46 to pay types 1 to 5 and tag 48 to
     * pay type 6; tag 47 is already used by ll_entire_tab.
     */
    private void initFlowViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(activity);
        openFlowLayout = viewFinder.findViewByName("layout_open_flow", rootView);
        payFastFlowLayout = viewFinder.findViewByName("ll_pay_fast_flow", rootView);
        firstPayLayout = viewFinder.findViewByName("ll_flow_meal_first_pay", rootView);
        viewFinder.findViewByNameAndSetTag(rootView, "tv_open_vip", 41).setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "ll_flow_type1", 42).setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "ll_flow_type2", 43).setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "ll_flow_type3", 44).setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "ll_flow_type4", 45).setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "ll_flow_type5", 46).setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "ll_flow_type6", 48).setOnClickListener(this);
        //高速流量
        fastFlowText = (TextView) viewFinder.findViewByName("tv_fast_flow", rootView);

        TextView oldPrice1 = (TextView) viewFinder.findViewByName("tv_old_price_1", rootView);
        TextView oldPrice2 = (TextView) viewFinder.findViewByName("tv_old_price_2", rootView);
        TextView oldPrice3 = (TextView) viewFinder.findViewByName("tv_old_price_3", rootView);
        TextView oldPrice4 = (TextView) viewFinder.findViewByName("tv_old_price_4", rootView);
        TextView oldPrice5 = (TextView) viewFinder.findViewByName("tv_old_price_5", rootView);
        TextView oldPrice6 = (TextView) viewFinder.findViewByName("tv_old_price_6", rootView);
        // OR-ing STRIKE_THRU_TEXT_FLAG into the current flags adds a strike-through to the old
        // price and keeps the other paint flags.
        oldPrice1.setPaintFlags(oldPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice2.setPaintFlags(oldPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice3.setPaintFlags(oldPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice4.setPaintFlags(oldPrice4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice5.setPaintFlags(oldPrice5.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        oldPrice6.setPaintFlags(oldPrice6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        fastFlowUnitText = (TextView) viewFinder.findViewByName("tv_fast_flow_unit", rootView);
    }

    /**
     * Finds the reward and sign-in views and tags the buttons with keys 30 to 40 and 47 for
     * onClick. initGridView is called last because it configures signGridView, which is assigned
     * just above it.
     */
    private void initShareViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(activity);
        getFlowLayout = viewFinder.findViewByName("layout_get_flow", rootView);
        viewFinder.findViewByNameAndSetTag(rootView, "btn_flow_record", 30).setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "btn_flow_analyse", 31).setOnClickListener(this);
        viewFinder.findViewByNameAndSetTag(rootView, "btn_flow_desc", 32).setOnClickListener(this);
        //签到规则
        signRuleView = viewFinder.findViewByNameAndSetTag(rootView, "tv_sign_in_rule", 33);
        signRuleView.setOnClickListener(this);
        activityRuleView = viewFinder.findViewByNameAndSetTag(rootView, "tv_activity_rule", 35);
        activityRuleView.setOnClickListener(this);
        //邀请好友
        viewFinder.findViewByNameAndSetTag(rootView, "btn_share", 37).setOnClickListener(this);
        shareMaskText = (TextView) viewFinder.findViewByName("tv_share_mask_desc", rootView);
        installMaskText = (TextView) viewFinder.findViewByName("tv_install_mask_desc", rootView);
        registerMaskText = (TextView) viewFinder.findViewByName("tv_register_mask_desc", rootView);
        registerGoogleMaskText = (TextView) viewFinder.findViewByName("tv_register_google_mask_desc", rootView);
        shareCountText = (TextView) viewFinder.findViewByName("tv_share_count", rootView);
        registerGoogleCompleteView = viewFinder.findViewByName("iv_register_google_complete", rootView);
        registerCompleteView = viewFinder.findViewByName("iv_register_complete", rootView);
        flowAddText = (TextView) viewFinder.findViewByName("tv_flow_add", rootView);
        flowText = (TextView) viewFinder.findViewByName("tv_flow", rootView);
        flowUnitText = (TextView) viewFinder.findViewByName("tv_flow_unit", rootView);
        entireFlowText = (TextView) viewFinder.findViewByName("tv_entire_flow", rootView);
        signTipsView = viewFinder.findViewByName("iv_sign_tips", rootView);
        entireFlowUnitText = (TextView) viewFinder.findViewByName("tv_entire_flow_unit", rootView);
        emptyMsgView = viewFinder.findViewByName("tv_empty_msg", rootView);
        signScrollView = (HorizontalScrollView) viewFinder.findViewByName("horizontalScrollView", rootView);
        signGridView = (GridView) viewFinder.findViewByName("gridView", rootView);
        installCountText = (TextView) viewFinder.findViewByName("tv_install_count", rootView);
        signButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "btn_sign", 34);
        shareFlowButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "btn_share_flow", 36);
        installFlowButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "btn_install_flow", 38);

        entireTabView = viewFinder.findViewByNameAndSetTag(rootView, "ll_entire_tab", 47);
        registerButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "btn_register", 39);
        registerGoogleButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "btn_register_google", 40);
        getFlowVeLayout = viewFinder.findViewByName("layout_get_flow_ve", rootView);


        signButton.setOnClickListener(this);
        shareFlowButton.setOnClickListener(this);
        installFlowButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        registerGoogleButton.setOnClickListener(this);
        entireTabView.setOnClickListener(this);
        initGridView();
    }


    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_my_flow");
    }

    /**
     * Lays out the sign grid as a single row of seven 55dp cells with 8dp gaps inside the
     * horizontal scroll view. The width is 7 × 55 + 6 × 8 = 433dp, converted to pixels. NO_STRETCH
     * keeps the cells at their set width.
     */
    private void initGridView() {
        int item_width = DensityUtil.dip2px(context, 55);
        signGridView.setColumnWidth(item_width);
        int h_margin = DensityUtil.dip2px(context, 8);
        int grid_width = item_width * 7 + h_margin * 6;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(grid_width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        signGridView.setLayoutParams(layoutParams);
        signGridView.setStretchMode(GridView.NO_STRETCH);
        signGridView.setNumColumns(7);
        signGridView.setHorizontalSpacing(h_margin);
        signGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item click is first passed to the Tracker library, then treated as a sign-in
                // attempt for that day position.
                Tracker.onItemClick(adapterView, view, position, l);
                signIn(position);
            }
        });
    }

    /**
     * Applies the FlowConfigHelper config to the page: the sign grid and button, the reward
     * description texts, and the share, install, register and Google-register items. Item states
     * follow the same pattern throughout: 0 is unavailable, 1 is claimable, and 2 is done or
     * exhausted. Without an initialized config, only a toast is shown.
     */
    private void updateFlowConfig() {
        LogUtil.d("MyFlowFragment", "flowConfigHelper:" + FlowConfigHelper.INSTANCE);
        if (FlowConfigHelper.INSTANCE == null || !FlowConfigHelper.INSTANCE.initialized) {
            ToastUtil.show(context, ResourceUtil2.getString(context, "init_flow_data_fail"));
            return;
        }
        // With no sign days, the scroll view is hidden; the empty message keeps whatever
        // visibility it already had.
        if (FlowConfigHelper.INSTANCE.signInfo == null ||
                FlowConfigHelper.INSTANCE.signInfo.signDays == null ||
                FlowConfigHelper.INSTANCE.signInfo.signDays.size() <= 0) {
            signScrollView.setVisibility(View.INVISIBLE);
        } else {
            signScrollView.setVisibility(View.VISIBLE);
            LogUtil.d("MyFlowFragment", "initFlowConfig:" + FlowConfigHelper.INSTANCE);
            emptyMsgView.setVisibility(View.INVISIBLE);
            // State 0 means already signed, so the button is disabled and grey. State 1 enables it
            // and shows the tips badge. Any other state leaves the button as it was.
            int state = FlowConfigHelper.INSTANCE.signInfo.state;
            if (state == 0) {
                signButton.setEnabled(false);
                signButton.setTextColor(
                        ResourceUtil2.getColor(context, "text_gray"));
            } else if (state == 1) {
                signButton.setEnabled(true);
                signTipsView.setVisibility(View.VISIBLE);
                signButton.setTextColor(Color.WHITE);
            }

            // SparseArray.get(i) looks up key i, not the i-th entry, so the days are expected
            // under keys 0 to size-1. A missing key puts null into the list.
            SparseArray map = FlowConfigHelper.INSTANCE.signInfo.signDays;
            if (map.size() > 0) {
                List list = new ArrayList<>();
                for (int i = 0; i < map.size(); i++) {
                    list.add(map.get(i));
                }
                if (signAdapter == null) {
                    signAdapter = new SignGridAdapter(context, list,
                            FlowConfigHelper.INSTANCE.signInfo.signIndex,
                            FlowConfigHelper.INSTANCE.signInfo.state);
                    signGridView.setAdapter(signAdapter);
                } else {
                    signAdapter.setSignIndex(FlowConfigHelper.INSTANCE.signInfo.signIndex);
                    signAdapter.setSignState(FlowConfigHelper.INSTANCE.signInfo.state);
                    signAdapter.setData(list);
                }
            }
            // Scrolls the current day into view at 70dp per index; for example, signIndex 3
            // scrolls to 210dp converted to pixels.
            int signDays = FlowConfigHelper.INSTANCE.signInfo.signIndex;
            signScrollView.smoothScrollTo(DensityUtil.dip2px(context, 70) * signDays, 0);
            signGridView.smoothScrollToPosition(signDays);
        }

        shareMaskText.setText(ResourceUtil2.getString(context, "share_flow_desc"));
        // The reward amount is wrapped in a green font tag with "MB" appended and placed in the
        // resource format string. For example, installRewardMb 50 inserts <font
        // color='#0F9D58'>50MB</font>, which Html.fromHtml then renders.
        installMaskText.setText(Html.fromHtml(String.format(
                ResourceUtil2.getString(context, "invite_install_desc"),
                "<font color='#0F9D58'>" + FlowConfigHelper.INSTANCE.installRewardMb + "MB</font>")));
        registerMaskText.setText(Html.fromHtml(String.format(
                ResourceUtil2.getString(context, "register_flow_desc"),
                "<font color='#0F9D58'>" + FlowConfigHelper.INSTANCE.registerRewardMb + "MB</font>")));
        registerGoogleMaskText.setText(Html.fromHtml(String.format(
                ResourceUtil2.getString(context, "register_google_flow_desc"),
                "<font color='#0F9D58'>" + FlowConfigHelper.INSTANCE.registerGoogleRewardMb + "MB</font>")));


        FlowConfigHelper.FlowItem shareItem = FlowConfigHelper.INSTANCE.shareItem;
        if (shareItem != null) {
            // States 0 and 2 both grey out the share claim. State 1 enables it and shows
            // shareItem.flow formatted by CommonUtils.formatMb, followed by "MB".
            if (shareItem.state == 0 || shareItem.state == 2) {
                shareFlowButton.setEnabled(false);
                shareCountText.setTextColor(ResourceUtil2.getColor(context, "text_gray"));
                shareFlowButton.setTextColor(ResourceUtil2.getColor(context, "text_gray"));
                shareCountText.setText(ResourceUtil2.getString(context, "no_friends_share"));
            } else if (shareItem.state == 1) {
                shareFlowButton.setEnabled(true);
                shareCountText.setTextColor(ResourceUtil2.getColor(context, "me_item_color"));
                shareFlowButton.setTextColor(Color.WHITE);
                String str = CommonUtils.formatMb(shareItem.flow);
                shareCountText.setText(String.format(ResourceUtil2.getString(context, "friends_share_count"), str) + "MB");
            }
        }

        FlowConfigHelper.FlowItem installItem = FlowConfigHelper.INSTANCE.installItem;
        if (installItem != null) {
            if (installItem.state == 0 || installItem.state == 2) {
                installFlowButton.setEnabled(false);
                installCountText.setTextColor(ResourceUtil2.getColor(context, "text_gray"));
                installFlowButton.setTextColor(ResourceUtil2.getColor(context, "text_gray"));
                installCountText.setText(ResourceUtil2.getString(context, "no_friends_install"));
            } else if (installItem.state == 1) {
                // Each time a config with state 1 is applied, remaining is reset to total. With
                // total 3, the text becomes the unclaimed label followed by "3/3", and
                // receiveInstallFlow counts down from there.
                installItem.remaining = installItem.total;
                installFlowButton.setEnabled(true);
                installCountText.setTextColor(ResourceUtil2.getColor(context, "me_item_color"));
                installFlowButton.setTextColor(Color.WHITE);
                installCountText.setText(ResourceUtil2.getString(context, "unclaimed")
                        + installItem.remaining + "/" + installItem.total);
            }
        }

        FlowConfigHelper.FlowItem registerItem = FlowConfigHelper.INSTANCE.registerItem;
        if (registerItem != null) {
            // State 0 shows the register button, and state 2 swaps it for the completed mark.
            // State 1 only relabels the button as "receive" and leaves its visibility unchanged.
            if (registerItem.state == 0) {
                registerButton.setVisibility(View.VISIBLE);
                registerCompleteView.setVisibility(View.INVISIBLE);
            } else if (registerItem.state == 2) {
                registerButton.setVisibility(View.INVISIBLE);
                registerCompleteView.setVisibility(View.VISIBLE);
            } else if (registerItem.state == 1) {
                registerButton.setText(ResourceUtil2.getString(context, "receive"));
                registerCompleteView.setVisibility(View.INVISIBLE);
            }
        }

        FlowConfigHelper.FlowItem registerGoogle = FlowConfigHelper.INSTANCE.registerGoogleItem;
        if (registerGoogle != null) {
            LogUtil.d("MyFlowFragment", "registerGoogleMask:" + registerGoogle);
            if (registerGoogle.state == 0) {
                registerGoogleButton.setVisibility(View.VISIBLE);
                registerGoogleCompleteView.setVisibility(View.INVISIBLE);
            } else if (registerGoogle.state == 2) {
                registerGoogleButton.setVisibility(View.INVISIBLE);
                registerGoogleCompleteView.setVisibility(View.VISIBLE);
            } else if (registerGoogle.state == 1) {
                registerGoogleButton.setText(ResourceUtil2.getString(context, "receive"));
                registerGoogleCompleteView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Takes a flow amount in bytes and shows it as whole megabytes. 52428800 bytes is 52428800 /
     * 1024 / 1024 = 50, so the label reads "+50M"; anything under 1 MiB shows "+0M". At the end of
     * the animation, the amount is added to the stored common total, written to the views and
     * saved.
     */
    private void showAddFlowAnimation(final long flow) {
        flowAddText.setVisibility(View.VISIBLE);
        int count = (int) (flow / 1024 / 1024);
        flowAddText.setText("+" + count + "M");
        Animation animation = AnimationUtils.loadAnimation(context,
                ResourceUtil2.getAnimId(context, "add_flow"));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flowAddText.setVisibility(View.INVISIBLE);
                // The new total is built from the stored markTotalCommonFlow value, not from the
                // view. Each call therefore adds its flow exactly once to the persisted total.
                long totalFlow = FlowConfigHelper.INSTANCE.getFlow("markTotalCommonFlow");
                totalFlow += flow;
                String flowUnit = CommonUtils.formatFlow(totalFlow);
                flowText.setText(flowUnit.substring(0, flowUnit.indexOf("#")));
                flowUnitText.setText(flowUnit.substring(flowUnit.indexOf("#") + 1));
                FlowConfigHelper.INSTANCE.saveFlow(context, "markTotalCommonFlow",
                        String.valueOf(totalFlow));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flowAddText.startAnimation(animation);
    }

    /**
     * Maps the UserInfoHelper state to the four cases of updateLoginUi: 0 is no account, 1 is a local
     * account only, 2 is logged in, and 3 is logged in with user state 4. Any value above 0
     * unlocks payment and sharing.
     */
    private int getLoginState() {
        int state = UserInfoHelper.getInstance().getUserState(context);
        int loginState;
        if (state > 0) {
            loginState = (state == 4) ? 3 : 2;
        } else {
            loginState = (UserInfoHelper.getInstance().hasLocalAccount(context) ? 1 : 0);
        }
        return loginState;
    }

    /**
     * Fills the name, tips and VIP icon for login states 0 to 3. Cases 2 and 3 show the account
     * name with VIP dates. Case 1 shows the name with plain login tips. Case 0 and any other value
     * show the generic "me_login" text, but still show a VIP date when isVip reports true.
     */
    private void updateLoginUi(int loginState) {
        String name = UserInfoHelper.getInstance().getUserName(context);
        ResourceUtil2.getDrawable(context, "ic_vip_no");
        Drawable vip_yes = ResourceUtil2.getDrawable(context, "icon_vip_v2");
        switch (loginState) {
            case 1:
                loginNameText.setText(name);
                ResourceUtil2.setText(context, loginTipsText, "me_login_tips");
                vipImage.setImageDrawable(null);
                break;
            case 2:
                // For a logged-in user, syncUser is triggered each time this state is rendered,
                // before the tips are composed from the VIP end date.
                UserInfoStore.syncUser();
                loginNameText.setText(name);
                String vip_tips_head = ResourceUtil2.getString(context, "me_login_tips_vip");
                String vip_tips_latter = UserInfoHelper.getInstance().getVipEndDate(context);
                loginTipsText.setText(vip_tips_head + vip_tips_latter);
                vipImage.setImageDrawable(vip_yes);
                break;
            case 3:
                // Case 3 asks GSUtil to refresh VIP info when no user info is cached, then chooses
                // between the expire-date tips and the expired tips using isVip.
                if (!UserInfoHelper.getInstance().hasUserInfo(context)) {
                    GSUtil.refreshVipInfo(context);
                }
                loginNameText.setText(name);
                if (UserInfoHelper.getInstance().isVip(context)) {
                    String vip_tips_head2 = ResourceUtil2.getString(context, "me_login_tips_vip");
                    String vip_tips_latter2 = UserInfoHelper.getInstance().getVipExpireDate(context);
                    loginTipsText.setText(vip_tips_head2 + vip_tips_latter2);
                    vipImage.setImageDrawable(vip_yes);
                } else {
                    ResourceUtil2.setText(context, loginTipsText, "me_login_tips_expired");
                    vipImage.setImageDrawable(null);
                }
                break;
            default:
                if (UserInfoHelper.getInstance().isVip(context)) {
                    String vip_tips_head3 = ResourceUtil2.getString(context, "me_login_tips_vip");
                    String vip_tips_latter3 = UserInfoHelper.getInstance().getVipExpireDate(context);
                    loginTipsText.setText(vip_tips_head3 + vip_tips_latter3);
                    ResourceUtil2.setText(context, loginNameText, "me_login");
                    vipImage.setImageDrawable(vip_yes);
                } else {
                    ResourceUtil2.setText(context, loginTipsText, "me_login_tips");
                    ResourceUtil2.setText(context, loginNameText, "me_login");
                    vipImage.setImageDrawable(null);
                }
                break;
        }
    }

    /**
     * Used by the claim callbacks. It posts to the UI thread, so the presenter may call it from
     * any thread.
     */
    @Override
    public void onRequestStart() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(ResourceUtil2.getString(context, "please_wait"));
            }
        });
    }

    @Override
    public void onRequestFinish() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    /**
     * Every view given this listener must carry an Integer tag, set by findViewByNameAndSetTag; a
     * view without a tag would fail when the tag is unboxed to int. Tags 42 to 46 and 48 share one
     * pattern: upload a stat, then open the pay window if logged in, or show a toast and start
     * login.
     */
    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        switch (index) {
            case 2://修改头像
                VipUtil.startActivity(context, UserInfoEditActivity.class);
                break;
            case 3:
                showCommonFlowTab();
                break;
            case 4:
                showFastFlowTab();
                break;
            case 30:
                startActivity(new Intent(context, FlowRecordActivity.class));
                break;
            case 31:
                startActivity(new Intent(context, FlowAnalysisActivity.class));
                break;
            case 32:
                startActivity(new Intent(context, FlowDescActivity.class));
                break;
            case 33:
                CommonUtils.showRuleTips(activity, ResourceUtil2.getString(context, "sign_rule_desc"), signRuleView);
                break;
            case 34:
                // Signing in from the button always targets the current signIndex, so signIn takes
                // its "same day" branch here.
                if (FlowConfigHelper.INSTANCE.signInfo != null) {
                    int signDay = FlowConfigHelper.INSTANCE.signInfo.signIndex;
                    signIn(signDay);
                }
                break;
            case 35:
                CommonUtils.showRuleTips(activity, ResourceUtil2.getString(context, "flow_rule_desc"), activityRuleView);
                break;
            case 36:
                receiveShareFlow();
                break;
            case 37:
                StatisticsGS.getInstance().uploadUserAction(context, 113, 0, 1);
                showShareDialog();
                break;
            case 38:
                receiveInstallFlow();
                break;
            case 39:
                StatisticsGS.getInstance().uploadUserAction(context, 115, 3, 1);
                receiveRegisterFlow();
                break;
            case 40:
                StatisticsGS.getInstance().uploadUserAction(context, 115, 4, 1);
                receiveRegisterGoogleFlow();
                break;
            // Tag 41 broadcasts a switch to child fragment index 1 instead of opening a purchase
            // directly.
            case 41: {
                //高速流量开通按钮
                StatisticsGS.getInstance().uploadUserAction(context, 118, 7, 1);
                Intent intent = new Intent(context.getPackageName() + ".action.switch.child.fragment");
                intent.putExtra("childIndex", 1);
                context.sendBroadcast(intent);
                break;
            }
            case 42: {
                StatisticsGS.getInstance().uploadUserAction(context, 118, 1, 1);
                if (getLoginState() > 0) {
                    showPayWindow(1);
                } else {
                    String tips = ResourceUtil2.getString(context, "share_for_login_sure");
                    ToastUtil.show(context, tips);
                    RouterServices.accountRouter.invokeLogin(context);
                }
                break;
            }
            case 43: {
                StatisticsGS.getInstance().uploadUserAction(context, 118, 2, 1);
                if (getLoginState() > 0) {
                    showPayWindow(2);
                } else {
                    String tips = ResourceUtil2.getString(context, "share_for_login_sure");
                    ToastUtil.show(context, tips);
                    RouterServices.accountRouter.invokeLogin(context);
                }
                break;
            }
            case 44: {
                StatisticsGS.getInstance().uploadUserAction(context, 118, 3, 1);
                if (getLoginState() > 0) {
                    showPayWindow(3);
                } else {
                    String tips = ResourceUtil2.getString(context, "share_for_login_sure");
                    ToastUtil.show(context, tips);
                    RouterServices.accountRouter.invokeLogin(context);
                }
                break;
            }
            case 45: {
                StatisticsGS.getInstance().uploadUserAction(context, 118, 4, 1);
                if (getLoginState() > 0) {
                    showPayWindow(4);
                } else {
                    String tips = ResourceUtil2.getString(context, "share_for_login_sure");
                    ToastUtil.show(context, tips);
                    RouterServices.accountRouter.invokeLogin(context);
                }
                break;
            }
            case 46: {
                StatisticsGS.getInstance().uploadUserAction(context, 118, 5, 1);
                if (getLoginState() > 0) {
                    showPayWindow(5);
                } else {
                    String tips = ResourceUtil2.getString(context, "share_for_login_sure");
                    ToastUtil.show(context, tips);
                    RouterServices.accountRouter.invokeLogin(context);
                }
                break;
            }
            case 47:
                startActivity(new Intent(context, OverdueFlowActivity.class));
                break;
            case 48: {
                StatisticsGS.getInstance().uploadUserAction(context, 118, 6, 1);
                if (getLoginState() > 0) {
                    showPayWindow(6);
                } else {
                    String tips = ResourceUtil2.getString(context, "share_for_login_sure");
                    ToastUtil.show(context, tips);
                    RouterServices.accountRouter.invokeLogin(context);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks a sign-in attempt for day index against the current signIndex and state. With signDay
     * 2: tapping 3 gives the "tomorrow" toast, tapping 2 with state 1 sends the request, and
     * tapping 5 does nothing. With signDay 6, tapping 0 also counts as tomorrow, wrapping the
     * seven-day week.
     */
    private void signIn(int index) {
        if (FlowConfigHelper.INSTANCE == null ||
                FlowConfigHelper.INSTANCE.signInfo == null) {
            ToastUtil.show(context, ResourceUtil2.getString(context, "data_exception"));
        } else {
            int signDay = FlowConfigHelper.INSTANCE.signInfo.signIndex;
            int state = FlowConfigHelper.INSTANCE.signInfo.state;
            // Indexes more than one day ahead or in the past match no branch and are ignored
            // without any message.
            if ((index <= 6 && index == (signDay + 1)) || (index == 0 && signDay == 6)) {
                ToastUtil.show(context, ResourceUtil2.getString(context, "tomorrow_sign"));
                return;
            } else if (signDay == index) {
                if (state == 0) {
                    ToastUtil.show(context, ResourceUtil2.getString(context, "signed"));
                    return;
                } else {
                    ((FlowContract.FlowDataPresenter) presenter).signIn(new ActionCallback<Long>() {
                        // Each callback step posts to the UI thread, so the presenter may deliver
                        // on a worker thread.
                        @Override
                        public void onStart() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(ResourceUtil2.getString(context, "please_wait"));
                                }
                            });
                        }

                        @Override
                        public void onResult(final Long flow, Object... args) {
                            // The sign-in stat is uploaded before the UI work, even when the
                            // returned flow is null.
                            StatisticsGS.getInstance().uploadUserAction(context, 112);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-null flow is animated into the common total, added to
                                    // the shared entireFlow, and appended to flowRecords with
                                    // today's date plus a " 24:00" label, creating the list on
                                    // first use.
                                    if (flow != null) {
                                        showAddFlowAnimation(flow);
                                        FlowConfigHelper.INSTANCE.entireFlow += flow;

                                        String flowUnit = CommonUtils.formatFlow(FlowConfigHelper.INSTANCE.entireFlow);
                                        String count = flowUnit.substring(0, flowUnit.indexOf("#"));
                                        // A formatted value of exactly "0.0" shows the "nothing"
                                        // text and hides the unit view instead of showing "0.0".
                                        if ("0.0".equals(count)) {
                                            entireFlowText.setText(ResourceUtil2.getString(context, "nothing"));
                                            entireFlowUnitText.setVisibility(View.INVISIBLE);

                                        } else {
                                            entireFlowText.setText(count);
                                            entireFlowUnitText.setText(flowUnit.substring(flowUnit.indexOf("#") + 1));
                                        }
                                        if (FlowConfigHelper.INSTANCE.flowRecords == null) {
                                            FlowConfigHelper.INSTANCE.flowRecords = new ArrayList<>();
                                        }
                                        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
                                        FlowConfigHelper.INSTANCE.flowRecords.add(new FlowBean(sim.format(new Date()) + " 24:00", flow));
                                    }
                                    // getChildAt counts the grid's current child views, so the
                                    // holder is updated only when the signed day's cell has a
                                    // child view at that index.
                                    if (signGridView.getChildAt(signDay) != null) {
                                        Object obj = signGridView.getChildAt(signDay).getTag();
                                        SignGridAdapter.ViewHolder holder = (SignGridAdapter.ViewHolder) obj;
                                        holder.contentText.setSelected(true);
                                        holder.contentText.setTextColor(Color.WHITE);
                                        holder.titleText.setTextColor(Color.parseColor("#3e80ff"));
                                        Drawable bg = holder.animView.getBackground();
                                        // Starts the cell's background AnimationDrawable only when
                                        // the background is one; other drawable types are left
                                        // alone.
                                        if (bg instanceof AnimationDrawable) {
                                            AnimationDrawable animationDrawable = (AnimationDrawable) bg;
                                            if (animationDrawable != null) {
                                                animationDrawable.start();
                                            }
                                        }
                                    }
                                    signTipsView.setVisibility(View.GONE);
                                    // Broadcasts the package-prefixed flow_sign_success action
                                    // globally, so other components can react to the sign-in.
                                    context.sendBroadcast(new Intent(context.getPackageName() + ".flow_sign_success"));
                                    // State 0 is set on the shared signInfo, so a later tap on the
                                    // same day gets the "signed" toast without reloading the
                                    // config.
                                    FlowConfigHelper.INSTANCE.signInfo.state = 0;
                                    signButton.setEnabled(false);
                                    signButton.setTextColor(
                                            ResourceUtil2.getColor(context, "text_gray"));
                                    ToastUtil.show(context, ResourceUtil2.getString(context, "sign_success"));
                                }
                            });
                        }

                        @Override
                        public void onError(final String msg) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(context, msg);
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                }
                            });
                        }
                    });
                }
            }

        }
    }

    /**
     * Claims the register reward (presenter type 5) only while registerItem.state is 1. A null
     * item shows the data-exception toast, and any other state starts the login flow. A successful
     * result hides the button, marks the item 2 and forwards the flow to
     * ReceivePresenterImpl.addFlow.
     */
    private void receiveRegisterFlow() {
        if (FlowConfigHelper.INSTANCE != null
                && FlowConfigHelper.INSTANCE.registerItem != null
                && FlowConfigHelper.INSTANCE.registerItem.state == 1) {
            ((FlowContract.FlowDataPresenter) presenter).receiveFlow(new ActionCallback<Long>() {
                @Override
                public void onStart() {
                    MyFlowFragment.this.onRequestStart();
                }

                @Override
                public void onResult(final Long flow, Object... args) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (flow != null) {
                                showAddFlowAnimation(flow);
                                registerButton.setVisibility(View.INVISIBLE);
                                FlowConfigHelper.INSTANCE.registerItem.state = 2;
                                registerCompleteView.setVisibility(View.VISIBLE);
                                ReceivePresenterImpl.getInstance(context).addFlow(flow);
                            }
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    ToastUtil.show(context, ResourceUtil2.getString(context, "receive_fail"));
                }

                @Override
                public void onFinish() {
                    MyFlowFragment.this.onRequestFinish();
                }
            }, 5);
        } else if (FlowConfigHelper.INSTANCE.registerItem == null) {
            ToastUtil.show(context, ResourceUtil2.getString(context, "data_exception"));
        } else {
            RouterServices.accountRouter.invokeLogin(context);
        }
    }

    /**
     * Claims one install reward (presenter type 4) with no state precondition. Each result
     * decrements installItem.remaining, which therefore has to be non-null: with remaining 2 and
     * total 3, the text becomes the unclaimed label followed by "1/3". The next claim reaches 0,
     * sets state 2 and greys out the button.
     */
    private void receiveInstallFlow() {
        ((FlowContract.FlowDataPresenter) presenter).receiveFlow(new ActionCallback<Long>() {
            @Override
            public void onStart() {
                MyFlowFragment.this.onRequestStart();
            }

            @Override
            public void onResult(Long flow, Object... args) {
                // The install stat is uploaded on every result, including results whose flow is
                // null; the count is still decremented in that case.
                StatisticsGS.getInstance().uploadUserAction(context, 115, 2, 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (flow != null) {
                            showAddFlowAnimation(flow);
                            LogUtil.d("MyFlowFragment", "flow:" + String.valueOf(flow));
                            ReceivePresenterImpl.getInstance(context).addFlow(flow);
                        }
                        FlowConfigHelper.FlowItem item = FlowConfigHelper.INSTANCE.installItem;
                        int count = item.remaining;
                        count--;
                        item.remaining = count;
                        if (count <= 0) {
                            FlowConfigHelper.INSTANCE.installItem.state = 2;
                            installFlowButton.setEnabled(false);
                            installCountText.setTextColor(ResourceUtil2.getColor(context, "text_gray"));
                            installFlowButton.setTextColor(ResourceUtil2.getColor(context, "text_gray"));
                            installCountText.setText(ResourceUtil2.getString(context, "no_friends_install"));
                        } else {
                            installFlowButton.setEnabled(true);
                            installCountText.setTextColor(ResourceUtil2.getColor(context, "me_item_color"));
                            installFlowButton.setTextColor(Color.WHITE);
                            installCountText.setText(ResourceUtil2.getString(context, "unclaimed")
                                    + count + "/" + FlowConfigHelper.INSTANCE.installItem.total);
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                ToastUtil.show(context, ResourceUtil2.getString(context, "receive_fail"));
            }

            @Override
            public void onFinish() {
                MyFlowFragment.this.onRequestFinish();
            }
        }, 4);
    }

    /**
     * Claims the share reward (presenter type 3) as a one-shot action. Any result, even a null
     * flow, sets shareItem.state to 2 and disables the button, while only a non-null flow is
     * animated and forwarded to ReceivePresenterImpl.
     */
    private void receiveShareFlow() {
        ((FlowContract.FlowDataPresenter) presenter).receiveFlow(new ActionCallback<Long>() {
            @Override
            public void onStart() {
                MyFlowFragment.this.onRequestStart();
            }

            @Override
            public void onResult(Long flow, Object... args) {
                StatisticsGS.getInstance().uploadUserAction(context, 115, 1, 1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (flow != null) {
                            showAddFlowAnimation(flow);
                        }
                        shareFlowButton.setEnabled(false);
                        if (flow != null) {
                            ReceivePresenterImpl.getInstance(context).addFlow(flow);
                        }
                        FlowConfigHelper.INSTANCE.shareItem.state = 2;
                        shareCountText.setText(ResourceUtil2.getString(context, "no_friends_share"));
                        shareFlowButton.setTextColor(
                                ResourceUtil2.getColor(context, "text_gray"));
                        shareCountText.setTextColor(ResourceUtil2.getColor(context, "text_gray"));
                    }
                });

            }

            @Override
            public void onError(String msg) {
                ToastUtil.show(context, ResourceUtil2.getString(context, "receive_fail"));
            }

            @Override
            public void onFinish() {
                MyFlowFragment.this.onRequestFinish();
            }
        }, 3);
    }

    /**
     * Claims the Google-register reward (presenter type 6) when the item's state is 1. A null item
     * shows the data-exception toast. Otherwise the city config is loaded and, with a network, the
     * presenter is asked to add a "com.google" account. Without a network, a toast is shown.
     */
    private void receiveRegisterGoogleFlow() {
        if (FlowConfigHelper.INSTANCE != null
                && FlowConfigHelper.INSTANCE.registerGoogleItem != null
                && FlowConfigHelper.INSTANCE.registerGoogleItem.state == 1) {
            ((FlowContract.FlowDataPresenter) presenter).receiveFlow(new ActionCallback<Long>() {
                @Override
                public void onStart() {
                    MyFlowFragment.this.onRequestStart();
                }

                @Override
                public void onResult(final Long flow, Object... args) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (flow != null) {
                                showAddFlowAnimation(flow);
                                FlowConfigHelper.INSTANCE.registerGoogleItem.state = 2;
                                registerGoogleButton.setVisibility(View.INVISIBLE);
                                registerGoogleCompleteView.setVisibility(View.VISIBLE);
                                ReceivePresenterImpl.getInstance(context).addFlow(flow);
                            }
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    ToastUtil.show(context, ResourceUtil2.getString(context, "receive_fail"));
                }

                @Override
                public void onFinish() {
                    MyFlowFragment.this.onRequestFinish();
                }
            }, 6);
        } else if (FlowConfigHelper.INSTANCE.registerGoogleItem == null) {
            ToastUtil.show(context, ResourceUtil2.getString(context, "data_exception"));
        } else {
            if (cityBeans == null || cityBeans.size() == 0) {
                // The parsed city list is cached in cityBeans; the prefs string is parsed again
                // only while that list is null or empty.
                cityBeans = JsonUtil.parseCityBeans(SharedPrefsHelper.getInstance(context, "sp_city_config").getString("sp_city_config", ""), true);
            }
            for (CityBean cityBean : cityBeans) {
                LogUtil.i("MyFlowFragment", " ---- cityBean: " + cityBean);
            }
            if (NetworkStateUtils.isNetworkAvailable(context)) {
                StatisticsGS.getInstance().uploadUserAction(context, 31, 0, "none");
                ((FlowContract.FlowDataPresenter) presenter).addAccount(0, "com.google", "none");
            } else {
                Toast.makeText(context, ResourceUtil2.getString(context, "net_unusable"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Selects the fast tab: swaps the button selection and the tab backgrounds, shows the
     * open-flow layout and hides both get-flow layouts. It is ignored in common-only mode, where
     * the fast tab is invisible.
     */
    public void showFastFlowTab() {
        if (CommonUtils.isCommonFlowOnly()) {
            return;
        }
        StatisticsGS.getInstance().uploadUserAction(context, 118, 0, 1);
        fastFlowButton.setTextColor(ResourceUtil2.getColor(context, "me_item_color"));
        fastFlowButton.setSelected(true);
        commonFlowButton.setSelected(false);
        fastTabView.setBackgroundResource(ResourceUtil2.getDrawableId(context, "ic_flow_tab"));
        commonFlowButton.setTextColor(Color.WHITE);
        commonTabView.setBackgroundDrawable(null);
        openFlowLayout.setVisibility(View.VISIBLE);
        getFlowLayout.setVisibility(View.INVISIBLE);
        getFlowVeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects the common tab as the mirror of showFastFlowTab. It shows the VE get-flow layout in
     * VE or VE-lite mode and the normal get-flow layout otherwise.
     */
    public void showCommonFlowTab() {
        commonFlowButton.setTextColor(ResourceUtil2.getColor(context, "me_item_color"));
        commonFlowButton.setSelected(true);
        fastFlowButton.setSelected(false);
        commonTabView.setBackgroundResource(ResourceUtil2.getDrawableId(context, "ic_flow_tab"));
        fastFlowButton.setTextColor(Color.WHITE);
        fastTabView.setBackgroundDrawable(null);
        openFlowLayout.setVisibility(View.INVISIBLE);
        if (CommonUtils.isVeMode() || CommonUtils.isVeLiteMode()) {
            getFlowVeLayout.setVisibility(View.VISIBLE);
        } else {
            getFlowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a purchase to PayController.pay with the trade type and the chosen way, but only for a
     * logged-in user. Way 2 additionally requires the com.tencent.mm package to be installed,
     * otherwise a toast is shown. Logged-out users get the login toast and the login flow.
     */
    private void shareByType(int tradeType, int shareType) {
        if (getLoginState() > 0) {
            if (shareType == 2) {
                if (GSUtil.isInstalled(context, "com.tencent.mm")) {
                    shareHelper.pay(tradeType, shareType, null);
                } else {
                    ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                }
            } else {
                shareHelper.pay(tradeType, shareType, null);
            }
        } else {
            String tips = ResourceUtil2.getString(context, "share_for_login_sure");
            ToastUtil.show(context, tips);
            RouterServices.accountRouter.invokeLogin(context);
        }
    }

    /**
     * Sends a WeChat OAuth request with the snsapi_userinfo scope and a fixed state value. This
     * fragment learns the outcome from the com.zm.login.wechat.result local broadcast handled in
     * flowReceiver.
     */
    private void sendWechatAuth() {
        if (!GSUtil.isInstalled(context, "com.tencent.mm")) {
            ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "xspace_wx_login";
        if (wxApi != null) {
            wxApi.sendReq(req);
        }
    }

    /**
     * Opens the share popup anchored at the activity content root; the choices come back through
     * onItemClick.
     */
    private void showShareDialog() {
        LogUtil.d("MyFlowFragment", "立即分享");
        MakeMoneySharePopup dialog2 = new MakeMoneySharePopup(activity, ResourceUtil2.getLayoutId(context, "dialog_flow_share"));
        dialog2.setItemClickListener(this);
        dialog2.showAtAnchor(activity.findViewById(android.R.id.content));
    }


    /**
     * Undoes onCreate and initPresenter in turn: releases the presenter, destroys the
     * PayController, frees the QQ SDK resources, unregisters the local receiver and detaches the
     * observer, all before the base class is destroyed.
     */
    @Override
    public void onDestroy() {
        ((FlowContract.FlowDataPresenter) presenter).release();
        shareHelper.destroy();
        if (tencent != null) {
            tencent.releaseResource();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(flowReceiver);
        FlowConfigHelper.INSTANCE.removeObserver(this);
        super.onDestroy();
    }

    /**
     * Records the share target in shareType before checking that the app is installed, so the
     * later asynchronous steps know where to send the share. Ids 1 and 2 go straight to shareToQQ.
     * Ids 3 and 5 go through WeChat OAuth first. Any other id is ignored, and nothing happens
     * without a network.
     */
    @Override
    public void onItemClick(View view, int id) {
        if (!NetworkStateUtils.isNetworkAvailable(context)) {
            ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_share_no_info"));
            return;
        }
        switch (id) {
            case 1:
                StatisticsGS.getInstance().uploadUserAction(context, 113, 3, 1);
                shareType = 1;
                if (GSUtil.isInstalled(context, "com.tencent.mobileqq")) {
                    shareToQQ();
                } else {
                    ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                }
                break;
            case 3:
                StatisticsGS.getInstance().uploadUserAction(context, 113, 2, 1);
                shareType = 3;
                if (GSUtil.isInstalled(context, "com.tencent.mm")) {
                    sendWechatAuth();
                } else {
                    ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                }
                break;
            case 5:
                shareType = 5;
                StatisticsGS.getInstance().uploadUserAction(context, 113, 1, 1);
                if (GSUtil.isInstalled(context, "com.tencent.mm")) {
                    sendWechatAuth();
                } else {
                    ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                }
                break;
            case 2:
                StatisticsGS.getInstance().uploadUserAction(context, 113, 4, 1);
                shareType = 2;
                if (GSUtil.isInstalled(context, "com.tencent.mobileqq")) {
                    shareToQQ();
                } else {
                    ToastUtil.show(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the QQ share Bundle for the current shareType. Type 1 is a QQ share with a single
     * cached image path and cflag 2. Type 2 is a Qzone share with an image list and an extMap of
     * the app name. Both use a share URL with empty zmb, zmc and zmd. Other shareType values send
     * nothing.
     */
    private void shareToQQ() {
        String appName = ResourceUtil2.getString(context, "app_name_inner");
        Bundle params = new Bundle();
        switch (shareType) {
            case 1://qq
                params.putString("title", ShareConfig.INSTANCE.shareTitle);
                params.putString("targetUrl", buildShareUrl("", "", ""));
                params.putString("summary", ShareConfig.INSTANCE.shareDescription);
                params.putString("imageUrl",
                        ApkImageHelper.saveBitmapToCache(BitmapFactory.decodeResource(getResources(),
                                ResourceUtil2.getDrawableId(context, "icon_share"))));
                params.putString("appName", appName);
                params.putInt("req_type", 1);
                params.putInt("cflag", 2);
                shareToQQWithBundle(params);
                break;
            case 2://qq空间
                params.putInt("req_type", 1);
                params.putString("title", ShareConfig.INSTANCE.shareTitle);
                params.putString("summary", ShareConfig.INSTANCE.shareDescription);
                params.putString("targetUrl", buildShareUrl("", "", ""));
                ArrayList<String> imgList = new ArrayList<>();
                imgList.add(ApkImageHelper.saveBitmapToCache(BitmapFactory.decodeResource(getResources(),
                        ResourceUtil2.getDrawableId(context, "icon_share"))));
                params.putStringArrayList("imageUrl", imgList);
                Bundle extMap = new Bundle();
                extMap.putString("hulian_extra_scene", appName);
                extMap.putString("hulian_call_back", appName);
                params.putBundle("extMap", extMap);
                shareToQzone(params);
                break;
        }
    }

    /**
     * Silently skips sharing while tencent is still null, since initSdks may not have finished.
     */
    private void shareToQQWithBundle(Bundle params) {
        if (tencent != null) {
            tencent.shareToQQ(activity, params, qqListener);
        }
    }

    /**
     * A single listener serves both QQ and Qzone shares; it logs each outcome and shows a success,
     * error or cancel toast.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            LogUtil.d("MyFlowFragment", "分享成功");
            Toast.makeText(context, ResourceUtil2.getString(context, "share_success"), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            LogUtil.d("MyFlowFragment", "分享失败:" + uiError.errorMessage);
            Toast.makeText(context, ResourceUtil2.getString(context, "share_error"), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            LogUtil.d("MyFlowFragment", "分享取消");
            Toast.makeText(context, ResourceUtil2.getString(context, "share_canel"), Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * For request code 1, OK copies the result to the activity, posts handler message 2 (user
     * sync) after 200 ms and, when enabled, uploads the Google account login. Cancel applies any
     * pending pre-account config on the serial pool, then clears it so it is applied only once.
     * Every result is also forwarded to the QQ SDK, which uses it to report share outcomes to
     * qqListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MyFlowFragment", "[data: " + data + ",code:" + resultCode + "]");
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                Message message = uiHandler.obtainMessage(2);
                uiHandler.sendMessageDelayed(message, 200);
                if (GSUtil.isAccountReceiveEnabled(context)) {
                    GoogleAccountLoginUploadHelper.getInstance(context).uploadGoogleAccountLogin();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ThreadPool.serial(new Runnable() {
                    @Override
                    public void run() {
                        String spName = "sp_pre_account_config";
                        SharedPrefsHelper sp = SharedPrefsHelper.getInstance(context, spName);
                        String jstr = sp.getString("sp_pre_account_config", "");
                        LogUtil.i("MyFlowFragment", "onActivityResult: ----config: " + jstr);
                        // Only a non-empty saved config is applied; clearing it right after
                        // prevents it from being applied again on a later cancel.
                        if (!TextUtils.equals(jstr, "")) {
                            GSUtil.applyAccountConfig(context, 0, jstr);
                            sp.putString("sp_pre_account_config", "");
                        }
                    }
                });

            }
        }
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void shareToQzone(Bundle params) {
        if (tencent != null) {
            tencent.shareToQzone(activity, params, qqListener);
        }
    }

    public void onSuccess(FlowBean flowBean, Object... args) {
    }

    @Override
    public void onFailed(String msg) {
    }


    /**
     * A null or empty message dismisses the loading dialog, and any other text shows it, so the
     * presenter uses this one call for both.
     */
    @Override
    public void showProgress(String msg) {
        if (StringUtils.isEmpty(msg)) {
            dismissLoading();
        } else {
            showLoading(msg);
        }
    }

    /**
     * Gives the presenter the same handler that processes guide, user-sync and WeChat-code
     * messages in this fragment.
     */
    @Override
    public Handler getHandler() {
        return uiHandler;
    }

    @Override
    public void updateView() {

    }


    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Called by FlowConfigHelper observers and posted to the UI thread. A FlowConfigHelper payload
     * refreshes the whole config and the stats from its flow map. A Map payload, expected to hold
     * Long values, refreshes only the stats and then may schedule the ranking guide. Other payload
     * types are ignored.
     */
    @Override
    public void update(Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data instanceof FlowConfigHelper) {
                    LogUtil.d("MyFlowFragment", "更新流量配置信息");
                    updateFlowConfig();
                    updateFlowStats(FlowConfigHelper.INSTANCE.getFlowMap());
                } else if (data instanceof Map) {
                    LogUtil.d("MyFlowFragment", "更新流量信息");
                    updateFlowStats((Map<String, Long>) data);
                    scheduleGuideDialog();
                }
            }
        });
    }

    /**
     * Turns a package number (1 to 6) into a trade type through PayConfig and opens the pay-way
     * popup at the bottom of the screen. Choosing way 2 or 1 uploads a stat and passes the
     * captured trade type to shareByType.
     */
    private void showPayWindow(final int payType) {
        int tradeType = PayConfig.getTradeType(payType);
        Log.d("MyFlowFragment", "showPaywayWindow Flag: " + tradeType);
        StatisticsGS.getInstance().uploadUserAction(context, 119, 0, 1);
        PaywayPopupWindow payDialog = new PaywayPopupWindow(activity);
        payDialog.setOnItemClickListener(new PaywayPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int payWay) {
                switch (payWay) {
                    case 2:
                        StatisticsGS.getInstance().uploadUserAction(context, 119, 2, 1);
                        shareByType(tradeType, 2);
                        break;
                    case 1:
                        StatisticsGS.getInstance().uploadUserAction(context, 119, 1, 1);
                        shareByType(tradeType, 1);
                        break;
                }
            }
        });
        payDialog.showAtScreenBottom(activity.findViewById(android.R.id.content));
    }


    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Message 3 decides whether to show the ranking guide, 2 syncs
     * the user, and 1 carries a WeChat OAuth code to be exchanged for share info.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3: {
                    FragmentActivity activity = getActivity();
                    boolean notOnHome = true;
                    if (activity instanceof MainActivity) {
                        // When the host is a MainActivity showing fragment index 2, the guide is
                        // skipped and guideShown2 is set so it is not tried again. Any other host
                        // activity lets the guide show.
                        notOnHome = ((MainActivity) activity).getFragmentIndex() != 2;
                        Log.d("MyFlowFragment", "switchNecessary: " + notOnHome);
                    }
                    if (notOnHome) {
                        Message message = new Message();
                        message.what = 2;
                        showRankingDialog(message);
                    } else {
                        guideShown2 = true;
                    }
                    break;
                }
                case 2:
                    UserInfoStore.syncUser();
                    break;
                // msg.obj is the OAuth code posted by flowReceiver. The presenter turns it into
                // share info, whose onResult message and its first two args become the zmb, zmc
                // and zmd link parameters.
                case 1:
                    ((FlowContract.FlowDataPresenter) presenter).requestShareInfo(msg.obj.toString(), new ActionCallback<String>() {
                        @Override
                        public void onStart() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(ResourceUtil2.getString(context, "plase_wait"));
                                }
                            });
                        }

                        @Override
                        public void onResult(String msg, Object... args) {
                            StatisticsGS.getInstance().uploadUserAction(context, 114);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only shareType 3 (chat) and 5 (timeline) produce a WeChat
                                    // share here; other values do nothing.
                                    switch (shareType) {
                                        case 3://朋友
                                            shareToWechat(msg, args[0].toString(), args[1].toString(),
                                                    SendMessageToWX.Req.WXSceneSession);
                                            break;
                                        case 5://朋友圈
                                            shareToWechat(msg, args[0].toString(), args[1].toString(),
                                                    SendMessageToWX.Req.WXSceneTimeline);
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String msg) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(context, ResourceUtil2.getString(context, "wx_oauth_error"));
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Registered with the activity in onViewCreated. The "updata_user_info" action pushes the new
     * name and avatar into the header. The package-prefixed logout action clears the avatar and
     * re-renders the login UI.
     */
    private BroadcastReceiver updateUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("updata_user_info".equals(action)) {
                String userName = intent.getStringExtra("user_name");
                String userSignature = intent.getStringExtra("user_signature");
                String userImage = intent.getStringExtra("user_image");
                updateUserInfo(userName, userSignature, userImage);
            } else if ((MyFlowFragment.this.context.getPackageName() + ".user_login_out").equals(action)) {
                avatarView.setAvatarWithFrame("", "");
                updateLoginUi(getLoginState());
            }
        }
    };

    /**
     * A null or empty name or image leaves the current view unchanged; the signature argument is
     * not applied to any view.
     */
    private void updateUserInfo(String userName, String userSignature, String userImage) {
        if (userName != null && !"".equals(userName)) {
            loginNameText.setText(userName);
        }
        if (userImage != null && !"".equals(userImage)) {
            avatarView.setAvatar(userImage);
        }
    }

    /**
     * Receives local broadcasts. A successful WeChat OAuth posts handler message 1 with the code.
     * A failed one still shares to the stored scene, with empty link values. A line change or a
     * diamond purchase re-renders the login header.
     */
    private BroadcastReceiver flowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("MyFlowFragment", "onReceive intent:" + intent.toString());
            if ("com.zm.login.wechat.result".equals(intent.getAction())) {
                String code = intent.getStringExtra("oauth_code");
                if ("oauth_suc".equals(intent.getStringExtra("oauth_result"))) {
                    LogUtil.d("MyFlowFragment", "code:" + code);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = code;
                    uiHandler.sendMessage(message);
                } else {
                    switch (shareType) {
                        case 3://朋友
                            shareToWechat("", "", "", SendMessageToWX.Req.WXSceneSession);
                            break;
                        case 5://朋友圈
                            shareToWechat("", "", "", SendMessageToWX.Req.WXSceneTimeline);
                            break;
                    }
                }
            } else if (TextUtils.equals(intent.getAction(),
                    MyFlowFragment.this.context.getPackageName() + ".user_diff_line")) {
                updateLoginUi(getLoginState());
            } else if ("action.store.cost.diamond".equals(intent.getAction())) {
                updateLoginUi(getLoginState());
            }
        }
    };
}
