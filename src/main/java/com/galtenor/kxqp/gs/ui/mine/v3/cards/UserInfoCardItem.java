/*
 * Renders the user-info card of the mine page from a JSON item and routes taps on it to the
 * personal home or login, the task center, the title and medal walls, and the real-name dialog.
 * bindView fills the views from the item, keeps the item as the root view's tag and keeps the root
 * in rootView, which later callbacks use to update the real-name label. Real-name submit and
 * cancel run their network calls on ThreadPool.io and hop to ThreadPool.mainThread for view work.
 * On success both write encrypted real-name fields into the "USERINFO" preferences and post
 * "real_name_state_change" on RxBus, while failed submits count commits in "sp_config".
 */
package com.galtenor.kxqp.gs.ui.mine.v3.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.ui.TitleWallActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.community.widgets.UserExpendInfoView;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.medal.MedalWallActivity;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;
import com.galtenor.user.account.binding.NetworkUtils;

import retrofit2.Call;

/**
 * Card registered under the type returned by getType; it is its own click listener for every
 * tappable view in the card and dispatches by view id.
 */
public class UserInfoCardItem extends BaseCardFragment implements View.OnClickListener {

    /**
     * Root of the most recent bindView call, null until the first bind; read on the main thread by
     * showVerifyResult and showNotRealName.
     */
    private View rootView;

    @Override
    public View createView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(R.layout.op_mine_user_info, container, false);
    }

    @Override
    public void bindView(View viewRoot, JSONObject itemData, int pos) {
        // Both binders read from the same item; the tag set next holds that same JSONObject, so
        // later writes to the tag change the item data itself.
        bindUserInfo(viewRoot, itemData, pos);
        bindExpendInfo(viewRoot, itemData, pos);
        viewRoot.setTag(itemData);
        // Raises the card's z so it draws above sibling views with a lower z.
        viewRoot.setZ(90F);
        this.rootView = viewRoot;
    }

    private void bindExpendInfo(View viewRoot, JSONObject itemData, int pos) {
        UserExpendInfoView userExpendInfoView =
                viewRoot.findViewById(R.id.v_user_expend_info);
        // The "userInfo" value is cast straight to JSONObject, so a value of another type throws
        // ClassCastException; a missing key yields null, which is passed on as is.
        JSONObject element = (JSONObject) itemData.get("userInfo");
        userExpendInfoView.setData(element);
    }

    private void bindUserInfo(View viewRoot, JSONObject itemData, int pos) {
        String avatarUrl = itemData.getString("avatar");
        String frameUrl = itemData.getString("avatarFrame");
        String username = itemData.getString("userName");
        String realName = itemData.getString("realName");
        String planetLevel = itemData.getString("planetLevel");
        String titleCount = itemData.getString("titleCount");
        String medalCount = itemData.getString("medalCount");
        // Kept boxed because the key may be absent; the null check before setManito turns absent
        // into false.
        Boolean manito = itemData.getBoolean("manito");
        // getBooleanValue yields false for a missing key, so these three flags default to off.
        boolean ellipsize = itemData.getBooleanValue("ellipsize");
        boolean isLogin = itemData.getBooleanValue("isLogin");
        boolean showFreeAccelerate = itemData.getBooleanValue("showFreeAccelerate");

        AvatarView avatarItemView = viewRoot.findViewById(R.id.v_avatar);
        TextView usernameItemView = viewRoot.findViewById(R.id.tv_username);
        TextView realNameItemView = viewRoot.findViewById(R.id.real_name_tv);
        View foreverCardView = viewRoot.findViewById(R.id.fl_forever_poxy_card);
        View planetLevelView = viewRoot.findViewById(R.id.v_planet_level);
        TextView planetLevelItemView = viewRoot.findViewById(R.id.tv_planet_level);
        TextView titlesItemView = viewRoot.findViewById(R.id.tv_titles);
        TextView medalItemView = viewRoot.findViewById(R.id.tv_medal);

        // onClick acts on the root only when its id is rl_user, since dispatch is by id.
        viewRoot.setOnClickListener(this);
        titlesItemView.setOnClickListener(this);
        medalItemView.setOnClickListener(this);
        realNameItemView.setOnClickListener(this);
        planetLevelView.setOnClickListener(this);

        // 用户名
        usernameItemView.setText(username);
        // With ellipsize the name is one line cut at the end and capped at 140 dp in pixels; the
        // else branch resets all three settings so a view bound earlier with ellipsize on doesn't
        // keep them.
        if (ellipsize) {
            usernameItemView.setEllipsize(TextUtils.TruncateAt.END);
            usernameItemView.setSingleLine(true);
            usernameItemView.setMaxWidth(DensityUtil.dp2px(viewRoot.getContext(), 140f));
        } else {
            usernameItemView.setEllipsize(null);
            usernameItemView.setSingleLine(false);
            usernameItemView.setMaxWidth(Integer.MAX_VALUE);
        }
        // 实名认证
        if (!TextUtils.isEmpty(realName)) {
            realNameItemView.setText(realName);
            realNameItemView.setVisibility(View.VISIBLE);
        } else {
            realNameItemView.setVisibility(View.GONE);
        }
        //永久代理加速
        foreverCardView.setVisibility(showFreeAccelerate ? View.VISIBLE : View.GONE);
        // 显示称号个数
        if (!TextUtils.isEmpty(titleCount)) {
            titlesItemView.setText(titleCount);
            titlesItemView.setVisibility(View.VISIBLE);
        } else {
            titlesItemView.setVisibility(View.GONE);
        }
        // 显示勋章个数
        if (!TextUtils.isEmpty(medalCount)) {
            medalItemView.setText(medalCount);
            medalItemView.setVisibility(View.VISIBLE);
        } else {
            medalItemView.setVisibility(View.GONE);
        }
        //显示星球等级
        if (TextUtils.isEmpty(planetLevel)) {
            planetLevelView.setVisibility(View.GONE);
        } else {
            planetLevelView.setVisibility(View.VISIBLE);
            planetLevelItemView.setText(planetLevel);
        }
        // 头像
        if (!isLogin) {
            avatarItemView.setAvatarWithFrame("", "");
        } else if (!TextUtils.isEmpty(avatarUrl)) {
            avatarItemView.setAvatarWithFrame(avatarUrl, frameUrl);
        }

        avatarItemView.setManito(manito != null && manito);
    }

    @Override
    public void onClick(View v) {
        // Passes the view to the click tracker before any dispatch, so every tap on the card is
        // recorded, even one whose id matches no branch.
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_user) {
            onAvatarClick(v);
        } else if (id == R.id.v_planet_level) {
            openPlanetLevel();
        } else if (id == R.id.real_name_tv) {
            onRealNameClick(v);
        } else if (id == R.id.tv_titles) {
            openTitleWall();
        } else if (id == R.id.tv_medal) {
            openMedalWall();
        }
    }

    /**
     * Opens the mission center for the host fragment's context, then records a task-center click
     * for that fragment.
     */
    private void openPlanetLevel() {
        CommunityWebHelper.openMissionCenter(fragment.getContext());
        CommunityTrackHelper.ClickTracker.trackTaskCenterClick(fragment);
    }

    private void openMedalWall() {
        MedalWallActivity.startWithTracking(fragment.getContext(), -1, "我的页面", "主页",
                "我的页面勋章按钮");
    }

    private void openTitleWall() {
        TitleWallActivity.start(fragment.getContext(), -1);
    }

    /**
     * Reports a statistics event, then a BI click whose button_function names the branch taken:
     * personal home when the isRealNameVerified check passes, otherwise login.
     */
    private void onAvatarClick(View view) {
        Context context = view.getContext();
        StatisticsManager2.getInstance().track(context, "", 170000, 20,
                "游戏讨论区相关-点击我的游戏人生");
        BiEventClick e = new BiEventClick();
        e.current_page = "我的页面";
        e.page_type = "主页";
        e.button_name = "我的页面头像";
        if (UserInfoHelper.getInstance().isRealNameVerified(context)) {
            // Integer.parseInt throws NumberFormatException when the stored user id is null or not
            // a decimal integer, and then no click event is reported.
            PersonalHomeActivity.start(context, Integer.parseInt(UserInfoHelper.getInstance().getUserId(context)));
            e.button_function = "进入个人主页";
        } else {
            // Stores 1 under sp_key_login_from_mine_page in the sp_total_info preferences before
            // login starts.
            SharedPrefsHelper.open(context, "sp_total_info").putInt2("sp_key_login_from_mine_page", 1);
            RouterServices.accountRouter.invokeLogin(context);
            e.button_function = "去登录";
        }

        BiUploadHelper.getInstance().reportClick(e);
    }

    /**
     * Shows the real-name dialog with two listeners: the submit listener only uses onSubmit and
     * the cancel listener only uses run, each leaving the other callback empty.
     */
    private void onRealNameClick(View v) {
        Fragment host = fragment;
        // This activity is the context every later step receives, including the FragmentActivity
        // cast after a successful submit.
        Context context = host.getActivity();
        RealNameAuthenticationDialogUtil.VerifySubmitListener submitListener = new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
            @Override
            public void onSubmit(String realName, String idNumber, ShowLuckyDrawBean bean) {
                requestRealNameVerify(context, realName, idNumber, bean);
            }

            @Override
            public void run() {

            }
        };
        RealNameAuthenticationDialogUtil.VerifySubmitListener cancelListener = new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
            @Override
            public void run() {
                // Confirmation dialog for cancelling verification: the right button confirms and
                // the left button only dismisses.
                new ContainerDialog.Builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setTitle(context.getString(R.string.cancel_real_name_verify))
                        .setMessage(context.getString(R.string.cancel_real_name_verify_tip))
                        .setBorderHidden(true)
                        .setContentTopMargin(0)
                        .setLeftBackground(context.getDrawable(R.drawable.customize_btn_rectangle_round_grey_stroke_1px))
                        .setLeftText(context.getString(R.string.cancel))
                        .setRightText(context.getString(R.string.cancel_real_name_verify_confirm))
                        .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                BiEventClick e = new BiEventClick();
                                e.current_page = "我的页面";
                                e.dialog_name = "确认注销实名认证弹窗";
                                e.button_name = "确认注销实名认证按钮";
                                BiUploadHelper.getInstance().reportClick(e);

                                // The dialog closes first, so when offline the user sees only the
                                // network toast and no request is sent.
                                fragment.dismissAllowingStateLoss();
                                if (!NetworkUtils.isNetworkConnected(context)) {
                                    ToastUtil.showToast(context, context.getString(R.string.account_network_unavailable));
                                    return;
                                }
                                cancelRealNameVerify(context);
                            }
                        })
                        .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                fragment.dismissAllowingStateLoss();
                            }
                        }).build().show(host.getChildFragmentManager(), "cancelRealName");
            }

            @Override
            public void onSubmit(String realName, String idNumber, ShowLuckyDrawBean bean) {

            }
        };
        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
        boolean isVerified;
        String realName;
        String idNumber;

        // When the isRealNameVerified check passes the dialog gets the user-level status, name and
        // id number; otherwise it gets the device-level ones.
        if (userInfoHelper.isRealNameVerified(context)) {
            isVerified = userInfoHelper.isUserRealNameVerified(context);
            realName = userInfoHelper.getUserRealName(context);
            idNumber = userInfoHelper.getUserIdNumber(context);
        } else {
            isVerified = userInfoHelper.isDeviceIdVerified(context);
            realName = userInfoHelper.getDeviceRealName(context);
            idNumber = userInfoHelper.getDeviceIdNumber(context);
        }
        RealNameAuthenticationDialogUtil.getInstance().showRealNameDialog(host.getActivity(), isVerified, realName, idNumber, submitListener, cancelListener);
    }

    /**
     * Runs the verify request on the IO pool and reports each outcome through showVerifyResult,
     * which moves the view work to the main thread.
     */
    private void requestRealNameVerify(Context context, String realName, String idNumber, ShowLuckyDrawBean bean) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                RealNameAuthenticationDialogUtil instance = RealNameAuthenticationDialogUtil.getInstance();
                try {
                    UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
                    // Blocking call; it runs here because this Runnable is on the IO pool.
                    ResponseData response = GSUtil.verifyRealName(realName, idNumber);
                    Log.e("requestRealNameVerify","USER_VERIFY requestForRealNameAuthentication run: response:"+response);
                    if (response != null) {
                        final int code = response.code;
                        final String msg = response.msg;
                        // Stays -1 when the response has no data, and that -1 is what gets stored
                        // as the adult flag on success.
                        int isAdult = -1;
                        if (response.data != null) {
                            RealNameInfo data = (RealNameInfo) response.data;
                            isAdult = data.isAdult();
                        }
                        // Code 0 means success in this request.
                        if (code == 0) {
                            // showVerifyResult is only posted to the main thread, so its view
                            // updates may run before or after the preference writes below.
                            showVerifyResult(context, true, msg, true, code);
                            SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            userInfoHelper.putEncryptedInt(sharedPreferences, "USER_REAL_NAME_VERIFY", 1);
                            userInfoHelper.putEncryptedInt(sharedPreferences, "USER_IS_ADULT", isAdult);
                            userInfoHelper.putEncryptedString(sharedPreferences, "USER_REAL_NAME", realName);
                            userInfoHelper.putEncryptedString(sharedPreferences, "USER_ID_NUMBER", idNumber);
                            // Device-level copies are written only when the isRealNameVerified
                            // check fails, so the device fields keep their earlier values when it
                            // passes.
                            if (!userInfoHelper.isRealNameVerified(context)) {
                                userInfoHelper.putEncryptedInt(sharedPreferences, "DEVICE_ID_VERIFY", 1);
                                userInfoHelper.putEncryptedString(sharedPreferences, "DEVICE_REAL_NAME", realName);
                                userInfoHelper.putEncryptedString(sharedPreferences, "DEVICE_ID_NUMBER", idNumber);
                                userInfoHelper.putEncryptedInt(sharedPreferences, "DEVICE_IS_ADULT", isAdult);
                            }
                            RealNameAuthenticationDialogUtil.sendRefreshBroadcast(context);
                            instance.checkThreeDayVip(context);
                            // The mini-program dialog appears only when the bean from the dialog
                            // is non-null and says to show.
                            if (bean != null && bean.isShow()) {
                                DialogUtil.showMiniProgramDialog(context, ((FragmentActivity) context).getSupportFragmentManager(), bean.getMiniProgramConfig(), "我的页面", null, null);
                            }
                            RxBus.getInstance().post("real_name_state_change");
                        } else {
                            // save is true because the server answered, so this rejection counts
                            // toward the commit total.
                            showVerifyResult(context, false, msg, true, code);
                            if (!StringUtils.isEmpty(msg)) {
                                instance.showToast(context, "我的页面", msg);
                            }
                        }
                    } else {
                        // No response: save is false so the commit counter is not changed, and
                        // Integer.MAX_VALUE is passed as the error code.
                        showVerifyResult(context, false, "", false, Integer.MAX_VALUE);
                        instance.showToast(context, "我的页面", context.getString(R.string.network_error_retry));
                    }
                } catch (Exception e) {
                    // Any exception, including one from the success branch above, ends in the same
                    // result as a missing response.
                    showVerifyResult(context, false, "", false, Integer.MAX_VALUE);
                    instance.showToast(context, "我的页面", context.getString(R.string.network_error_retry));
                }
            }
        });
    }


    /**
     * Applies a verify result on the main thread: success updates the card and reports events;
     * failure updates the commit counter and passes the error to the open dialog.
     */
    private void showVerifyResult(Context context, boolean isSuccess, String msg, boolean save, int errorCode) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                    //show real name ui
                    String realName = context.getString(R.string.finish_identity_authentication);
                    // The tag is the item bound in bindView, so writing realName there keeps the
                    // verified label if the card is bound again from the same object.
                    JSONObject tag = (JSONObject) rootView.getTag();
                    tag.put("realName", realName);
                    TextView realNameView = rootView.findViewById(R.id.real_name_tv);
                    realNameView.setText(realName);

                    SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    // Writes the verify flag again on the main thread, independent of the write in
                    // requestRealNameVerify.
                    UserInfoHelper.getInstance().putEncryptedInt(sharedPreferences, "USER_REAL_NAME_VERIFY", 1);
                    BiSendContentEvent bs = new BiSendContentEvent();
                    bs.current_page = "我的页面";
                    bs.content_type = "实名认证";
                    BiUploadHelper.getInstance().reportSendContent(bs);
                    String toastStr = context.getString(R.string.real_name_verify_success);
                    ToastUtil.showToast(context, toastStr);
                    BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
                    dialogShowEvent.current_page = "我的页面";
                    dialogShowEvent.dialog_type = "toast";
                    dialogShowEvent.toast_name = toastStr;
                    BiUploadHelper.getInstance().reportDialogShowEvent(dialogShowEvent);
                } else {
                    // Example: with a stored count of 0, a failure with code 5 makes times 1 and
                    // calls setLastTimeToTomorrow; the next failure makes 2 and doesn't call it;
                    // code -101 leaves the count unchanged.
                    if (save) {
                        int times = SharedPrefsHelper.open(context, "sp_config")
                                .getInt("sp_key_real_name_commit_times", 0);
                        if (errorCode != -101) {
                            times++;
                        }
                        if (times == 1) {
                            RealNameAuthenticationDialogUtil.setLastTimeToTomorrow(context);
                        }
                        SharedPrefsHelper.open(context, "sp_config").putInt2("sp_key_real_name_commit_times", times);
                    }

                    // Variants are checked in the order 6, 8, 7 and the first that matches picks
                    // the text; with none, the base rules text is used.
                    int rulesTextId = R.string.real_name_authentication_rules;
                    if (AbTestConfig.isRulesVariant6()) {
                        rulesTextId = R.string.real_name_authentication_rules6_with_warn_params;
                    } else if (AbTestConfig.isRulesVariant8()) {
                        rulesTextId = R.string.real_name_authentication_rules8_with_warn_params;
                    } else if (AbTestConfig.isRulesVariant7()) {
                        rulesTextId = R.string.real_name_authentication_rules7_with_warn_params;
                    }
                    FragmentActivity activity = fragment.getActivity();
                    RealNameAuthenticationDialogUtil.getInstance().updateVerifyError(activity, rulesTextId, msg, errorCode);
                }
            }
        });
    }

    /**
     * Asks the server to cancel verification on the IO pool with 15-second timeouts, then clears
     * local state and shows a toast with the result.
     */
    private void cancelRealNameVerify(Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // -1 marks that no success happened; every other outcome, including a thrown
                // exception, ends with the failure toast.
                int msgId = -1;
                try {
                    ResponseCallExecutor<Object> executor = new ResponseCallExecutor<>(context);
                    Call<ResponseData<Object>> call = ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "https://api.example/")
                            .cancelRealNameAuth();
                    executor.setCall(call);
                    ResponseData<Object> response = executor.execute2();
                    // Unlike the verify request, this call treats code 1 as success.
                    if (response.code == 1) {
                        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
                        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                        // Resets both the device-level and the user-level fields to 0 or empty,
                        // whichever branch set them.
                        userInfoHelper.putEncryptedInt(sharedPreferences, "DEVICE_ID_VERIFY", 0);
                        userInfoHelper.putEncryptedString(sharedPreferences, "DEVICE_REAL_NAME", "");
                        userInfoHelper.putEncryptedString(sharedPreferences, "DEVICE_ID_NUMBER", "");
                        userInfoHelper.putEncryptedInt(sharedPreferences, "DEVICE_IS_ADULT", 0);
                        userInfoHelper.putEncryptedInt(sharedPreferences, "USER_REAL_NAME_VERIFY", 0);
                        userInfoHelper.putEncryptedString(sharedPreferences, "USER_REAL_NAME", "");
                        userInfoHelper.putEncryptedString(sharedPreferences, "USER_ID_NUMBER", "");
                        userInfoHelper.putEncryptedInt(sharedPreferences, "USER_IS_ADULT", 0);
                        RxBus.getInstance().post("real_name_state_change");
                        // Changes only the label text, not the tag, so a rebind from the same item
                        // still shows the old realName value.
                        showNotRealName();
                        msgId = R.string.cancel_real_name_verify_success;
                    }
                } catch (Exception ignore) {
                }
                if (msgId == -1) {
                    msgId = R.string.cancel_real_name_verify_fail;
                }
                ToastUtil.showToast(context, context.getString(msgId));
            }
        });
    }

    /**
     * Sets the label to the not-verified text on the main thread, doing nothing when no bind has
     * run yet or the root has no label view.
     */
    private void showNotRealName() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (rootView == null) {
                    return;
                }
                TextView realNameView = rootView.findViewById(R.id.real_name_tv);
                if (realNameView == null) {
                    return;
                }
                realNameView.setText(R.string.not_real_name);
            }
        });
    }

    @Override
    public String getType() {
        // Key that links this card class to items of type "user-info".
        return "user-info";
    }
}
