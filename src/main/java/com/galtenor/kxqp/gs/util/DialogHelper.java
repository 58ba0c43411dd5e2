/*
 * Builds and shows the app's dialogs and reports each show and button press to BiUploadHelper.
 * Most are ContainerDialog fragments configured through its builder; a few are plain android
 * Dialog windows. Many entry points are static and follow the same order: return early on an
 * unusable activity, read strings and stored flags (mostly from the sp_config preferences), wire
 * button and dismiss listeners, show, then report. Results go back through caller listeners,
 * RxJava Observers or DialogResult. Several dialogs keep a one-element array or a StringBuilder so
 * the dismiss listener can tell a button press from any other close. The private-domain WeChat
 * flow runs on INSTANCE: it loads remote config, then shows PrivacyInfoDialog with a handler, or a
 * game-detail prompt when no config arrives.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.ToastUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.ConnectWxAssistantConfig;
import com.galtenor.kxqp.bean.CouponBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.BenefitAdapter;
import com.galtenor.kxqp.gs.bean.CDKBean;
import com.galtenor.kxqp.gs.bean.DrawCouponBean;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.bean.VipNotice;
import com.galtenor.kxqp.gs.dialog.PrivacyInfoDialog;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.task.model.ShareBean;
import com.galtenor.kxqp.task.share.SocialShare;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailParser;
import com.zero.support.core.task.Response;

import io.github.prototypez.service.account.request.LoginRequest;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.api.ServerApi;
import com.zero.support.core.api.ApiManager2;
import com.galtenor.kxqp.api.ApiService;
import com.zero.support.core.AppContext;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.DateUtils;
import com.mibelor.glide.ImageLoader;
import com.mibelor.glide.callback.ViewCallback;
import launch.result.DialogResult;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.util.PopupHelper;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.publicnumber.WeixinJumper;

public class DialogHelper {
    public static String TAG = "DialogHelper";

    /**
     * The shared instance serves the instance methods near the end of the class.
     * PrivacyDialogHandler is a non-static inner class, so it needs an enclosing DialogHelper, and
     * showPrivateDialogNew calls back through DialogHelper.this. The static methods need no
     * instance.
     */
    public static final DialogHelper INSTANCE = new DialogHelper();

    public static DialogHelper getInstance() {
        return INSTANCE;
    }


    /**
     * There is no activity-validity check here, unlike the content variant below. The message is
     * the fixed string resource, and the show event also carries a dialog_name. The only button
     * just dismisses; the dialog is built cancelable and closable by an outside touch.
     */
    public static void showYoungPeopleDialog(final FragmentActivity activity, String currentPage) {
        String dialog_message = activity.getString(R.string.do_not_sell_game_accout_to_young_people_v2);

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setRightText(activity.getString(R.string.agree_and_continue)).setMessage(dialog_message).setTitle(activity.getString(R.string.hint)).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        });
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "youngdialog");

        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = currentPage;
        biEventDialogShow.dialog_name = "未成年人无法购买账号提示弹窗";
        BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
    }

    public static void showYoungPeopleContentDialog(final FragmentActivity activity, String currentPage, String content) {
        // Returns without showing or reporting when the activity is no longer valid. The caller's
        // content replaces the fixed message, and the show event carries only current_page, with
        // no dialog_name set.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setRightText(activity.getString(R.string.agree_and_continue)).setMessage(content).setTitle(activity.getString(R.string.hint)).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        });
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "youngdialog");

        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = currentPage;
        BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
    }

    /**
     * 展示VIP提示
     */
    public static void showVipNotices(final FragmentActivity activity, List<VipNotice> vipNotices, int gameId) {
        // Nothing happens for a null or empty list, or when getPage yields no entries for gameId.
        // Every entry of the page goes to showVipNotice in one loop without waiting for earlier
        // dialogs to close, so several notices can be on screen together. Each one is still
        // skipped if its id was shown before.
        if (vipNotices != null && vipNotices.size() > 0) {
            List<VipNotice> pageData = VipNotice.VipNoticeHelper.getPage(vipNotices, gameId);
            if (pageData != null && pageData.size() > 0) {
                for (VipNotice vipNotice : pageData) {
                    showVipNotice(activity, vipNotice);
                }
            }
        }
    }

    /**
     * VIP提示，每条只展示一次
     */
    public static void showVipNotice(final FragmentActivity activity, VipNotice vipNotice) {
        // Each notice id is shown at most once. The ids already shown are kept as strings in the
        // sp_config set under sp_key_has_show_vip_notice. An id is added only when its dialog is
        // dismissed, so a notice closed in any way counts as shown. Example: with {"3"} stored,
        // notice 3 returns below; notice 5 is shown, and after it is dismissed the stored set is
        // {"3","5"}.
        SharedPrefsHelper helper = SharedPrefsHelper.getInstance(activity, "sp_config");
        Set<String> hasShow = helper.getStringSet("sp_key_has_show_vip_notice", new HashSet<>());
        if (vipNotice == null) {
            return;
        }
        if (hasShow.contains(String.valueOf(vipNotice.id))) {
            return;
        }
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        String explian = vipNotice.explain;
        // The button text defaults to agree_and_continue. Only an isTypeYinXiao notice changes it,
        // to open_vip; the isTypeNotice branch sets the same default text again.
        String clickYinxiao = activity.getResources().getString(R.string.agree_and_continue);
        if (vipNotice.isTypeYinXiao()) {
            clickYinxiao = activity.getResources().getString(R.string.open_vip);
        } else if (vipNotice.isTypeNotice()) {
            clickYinxiao = activity.getResources().getString(R.string.agree_and_continue);
        }
        builder.setShowClose(true).setRightText(clickYinxiao).setContent(explian).setTitle(activity.getString(R.string.hint))
                .setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        // Only the isTypeYinXiao kind runs its action, and it does so before the
                        // dialog is dismissed; every other kind just closes.
                        if (vipNotice.isTypeYinXiao()) {
                            vipNotice.doYinXiaoAction(activity);
                        }
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hasShow.add(String.valueOf(vipNotice.id));
                        helper.putStringSet("sp_key_has_show_vip_notice", hasShow);
                    }
                });
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "vipNotice");
    }

    /**
     * 启动游戏前提示开启性能模式
     *
     * @param resultCallback         结果回调
     * @param activity
     * @param galtenorAppInfo
     * @param startAppTaskInMainLine 未点击"开启"时继续执行的任务
     */
    public static void showPerformanceModeDialog(final DialogResult resultCallback, final FragmentActivity activity, final GaltenorAppInfo galtenorAppInfo, final Runnable startAppTaskInMainLine) {
        // Before a game launch, offers to open the battery settings page. The right button (text
        // first_enable, "Turn on") opens settings and cancels the pending start. Any other way of
        // closing lets startAppTaskInMainLine run. resultCallback and galtenorAppInfo must be
        // non-null.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // currentPage and appPackageName are read once here. Every BI report below uses them,
        // including the button-click reports sent much later.
        String currentPage = UrlOpener.getCurrentPage(activity);
        String appPackageName = galtenorAppInfo.appPackageName;
        View layout = LayoutInflater.from(activity).inflate(R.layout.open_performance_mode_dialog, null, false);
        TextView tvNotice = layout.findViewById(R.id.tv_oepn_performance);
        String message = activity.getString(R.string.please_open_power_mode);
        tvNotice.setText(Html.fromHtml(message));
        CheckBox closeNotice = layout.findViewById(R.id.close_notice);
        closeNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle of the box, whether checked or unchecked, writes 3 into
                // sp_key_show_performance_time. This is the same counter that is read and
                // incremented just before the dialog is shown.
                SharedPrefsHelper.getInstance(activity, "sp_config").putInt("sp_key_show_performance_time", 3);
            }
        });

        // result[0] becomes 1 only in the enable button's listener. The dismiss listener reads it
        // to decide whether the pending game start still runs. A one-element array is used because
        // the anonymous listeners cannot assign a captured local.
        final int[] result = {0};

        // leftBtnName holds the right button's text and rightBtnName the left one's, as the
        // setRightText and setLeftText calls below show. Each click report uses the text of the
        // button that was actually pressed.
        String rightBtnName = activity.getString(R.string.exit_dialog_no);
        String leftBtnName = activity.getString(R.string.first_enable);

        ContainerDialog.Builder builder = new ContainerDialog.Builder();

        builder.setShowClose(true).setRightText(leftBtnName).setLeftText(rightBtnName).setContentView(layout).setTitle(activity.getString(R.string.dialog_title_open_power_mode)).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) { //开启按钮
                try {
                    // The battery page is started only when some activity resolves the action. An
                    // exception while resolving or starting is only printed. In every case
                    // result[0] is still set to 1 below, so the game start is dropped.
                    Intent intent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
                    if (activity.getPackageManager().resolveActivity(intent, 0) != null) { //找到电池页面
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BiEventClick click = BiEventClick.build(currentPage, "华为手机开启性能模式", leftBtnName, appPackageName);
                BiUploadHelper.getInstance().reportClick(click);
                result[0] = 1;
                dialog.dismiss();
            }
        }).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                BiEventClick click = BiEventClick.build(currentPage, "华为手机开启性能模式", rightBtnName, appPackageName);
                BiUploadHelper.getInstance().reportClick(click);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (result[0] != 1) {  //除了点击"立即启动"后，其餘地方消失都继续启动游戏
                    // startAppTaskInMainLine is scheduled on RxJava's io scheduler, not run on the
                    // main thread. This happens after the left button, the close icon, back or an
                    // outside touch.
                    Schedulers.io().scheduleDirect(startAppTaskInMainLine);
                }
            }
        });

        // Each show adds one to sp_key_show_performance_time in sp_config before the dialog
        // appears, so a stored 1 becomes 2. A later checkbox toggle overwrites it with 3.
        int time = SharedPrefsHelper.getInstance(activity, "sp_config").getInt("sp_key_show_performance_time", 0);
        time += 1;
        SharedPrefsHelper.getInstance(activity, "sp_config").putInt("sp_key_show_performance_time", time);

        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "performanceDialog");

        BiEventDialogShow biEventDialogShow = BiEventDialogShow.build(currentPage, "华为手机开启性能模式", message, appPackageName);
        // No show event is uploaded directly in this method. resultCallback gets true together
        // with the event built here and handles it.
        resultCallback.onDialogShow(true, biEventDialogShow);
    }

    /**
     * 代付手机号确认弹窗
     */
    public static void showConfirmPhoneNumberDialog(final FragmentActivity activity, String phoneNumber, ContainerDialog.OnButtonClickListener listener) {
        // Returns without showing when the activity is invalid. phoneNumber must be non-null,
        // because replaceAll is called on it.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        String textFormat = activity.getResources().getString(R.string.confirm_phone_number);
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        // Masks the middle four digits of each run of 3+4+4 digits, for example "12345678901"
        // becomes "123****8901". Input without eleven consecutive digits passes through unchanged.
        phoneNumber = phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        // The masked number is the single format argument for the confirm_phone_number text.
        String text = String.format(textFormat, phoneNumber);
        String yesStr = activity.getString(R.string.reset_sure);
        String cancelStr = activity.getString(R.string.cancel);
        builder.setShowClose(true).setMessage(text).setRightText(yesStr).setLeftText(cancelStr).setRightTextColor(activity.getResources().getColor(R.color.white)).setStyle(0).setCancelable(true).setCanceledOnTouchOutside(true).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        }).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                // The right button never dismisses on its own. With a null listener the dialog
                // stays open after the confirm tap, so the passed listener decides when and
                // whether it closes. The left button just dismisses.
                if (listener != null) {
                    listener.onClick(dialog);
                }
            }
        });
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "confirm phone number");
        BiUploadHelper.getInstance().reportDialogShowWithPage("代付手机号确认弹窗", "发起代付页");
    }

    public static void showShareWxQqDialog(final FragmentActivity activity, final GaltenorAppInfo info) {
        // info may be null. In that case the invite-activity page name and an empty package are
        // reported, the share text gets no app name, and the app's own icon resource is the
        // thumbnail.
        SharedPrefsHelper preferenceHelper = SharedPrefsHelper.getInstance(activity, "sp_total_info");
        int successTime = preferenceHelper.getInt("success_award", 0);
        new StringBuilder().append("invite success time is").append(successTime);
        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_share_wx_qq, null, false);
        LinearLayout layoutWx = (LinearLayout) dialogContent.findViewById(R.id.ll_wx);
        LinearLayout layoutQQ = (LinearLayout) dialogContent.findViewById(R.id.ll_qq);
        // FunctionSwitch can hide the WeChat entry; nothing in this method hides the QQ entry.
        boolean hideWx = FunctionSwitch.Holder.get().isWxShareHidden();
        if (hideWx) {
            layoutWx.setVisibility(View.GONE);
        }
        LinearLayout layout = (LinearLayout) dialogContent.findViewById(R.id.dialog_container);
        // isShared[0] records how the dialog closed so the dismiss listener can report it: 1 after
        // QQ, 2 after WeChat, and 0 for any other close, such as a tap on the surrounding area or
        // back.
        final int[] isShared = {0};
        final Dialog shareDialog = new Dialog(activity, R.style.theme_dialog_no_title2);
        shareDialog.setContentView(dialogContent);
        Window dialogWindow = shareDialog.getWindow();
        // The window fills the screen, sits at the bottom and has a transparent background. The
        // inflated layout therefore decides where the visible panel is drawn, and its
        // dialog_container covers the rest of the screen.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setAttributes(lp);
        dialogWindow.setContentView(dialogContent);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        shareDialog.setCanceledOnTouchOutside(true);
        // Sends exactly one button-click report per dismissal, named from isShared as a QQ tap, a
        // WeChat tap or a tap on the surroundings. Page and package follow the same null-info rule
        // as the show report at the end.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String appPackage = info != null ? info.appPackageName : "";
                String currentPage = info != null ? "启动页" : "邀请好友活动说明页";
                if (isShared[0] == 1) {
                    BiUploadHelper.getInstance().reportButtonClick(currentPage, "", "", "点击QQ按钮", "", appPackage, "微信/QQ分享弹窗");
                } else if (isShared[0] == 2) {
                    BiUploadHelper.getInstance().reportButtonClick(currentPage, "", "", "点击微信按钮", "", appPackage, "微信/QQ分享弹窗");
                } else {
                    BiUploadHelper.getInstance().reportButtonClick(currentPage, "", "", "点击弹窗周边", "", appPackage, "微信/QQ分享弹窗");
                }
            }
        });
        ShareBean shareBean = new ShareBean();
        layoutWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share url is SHARE_PAGE_URL plus "?uqid=" and the device uqid; a base of "U"
                // and a uqid of "q1" give "U?uqid=q1". The app icon resource is the default
                // thumbnail. If info has an icon path whose file decodes to a bitmap, that bitmap
                // replaces it, and the game name is appended to the content.
                ShareBean shareBean = new ShareBean();
                String title = activity.getResources().getString(R.string.give_you_three_day_vip);
                String content = activity.getResources().getString(R.string.paly_with_friends);
                shareBean.setTitle(title);
                shareBean.setAppName("ourPlay");
                // Set before dismiss() is called, so the dismiss listener reports a WeChat tap.
                isShared[0] = 2;
                String deviceId = DeviceUtil.getUqid(AppContext.getContext());
                String imageUrl = UrlConstants.SHARE_PAGE_URL + "?uqid=" + deviceId;
                shareBean.setUrl(imageUrl);
                Bitmap bitmapIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon);
                if (bitmapIcon != null) {
                    shareBean.setBitmap(bitmapIcon);
                }
                LogUtil.d(TAG, ":wx share url  " + imageUrl);
                if (info != null && !StringUtils.isEmpty(info.getIconPath())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(info.getIconPath());
                    if (bitmap != null) {
                        shareBean.setBitmap(bitmap);
                    }
                    content = content + info.appName;
                }
                shareBean.setContent(content);
                SocialShare.create(activity).shareWebpage(shareBean, 0);
                shareDialog.dismiss();
            }
        });
        layoutQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the same url as the WeChat path. With info present, the title gets the
                // game name appended and the game's icon path is passed; without info the path is
                // the empty string.
                String deviceId = DeviceUtil.getUqid(AppContext.getContext());
                String imageUrl = UrlConstants.SHARE_PAGE_URL + "?uqid=" + deviceId;
                String shareTitle = activity.getResources().getString(R.string.paly_with_friends);
                isShared[0] = 1;
                String imagePath = "", title = shareTitle;
                if (info != null) {
                    imagePath = info.getIconPath();
                    title = shareTitle + info.appName;
                }
                LogUtil.d(TAG, ":qq share url  " + imageUrl);
                new StringBuilder().append("onClick: iconPath ").append(imagePath);
                SocialShare.create(activity).shareToQQ(
                        ShareBean.getImageTextQQBean(activity.getResources().getString(R.string.give_you_three_day_vip), title, imageUrl, "", imagePath));
                shareDialog.dismiss();
            }
        });
        // A click on the full-screen container itself, not on a child that handles its own click,
        // closes the dialog. isShared is still 0 then, so the dismiss listener reports a tap on
        // the surroundings.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });
        String appPackage = info != null ? info.appPackageName : "";
        String currentPage = info != null ? "启动页" : "邀请好友活动说明页";
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
        // The show event uses the same rule as the dismiss report. With info it reports the launch
        // page and the game package; without info it reports the invite-activity page and an empty
        // package.
        BiUploadHelper.getInstance().reportDialogShowForGame("微信/QQ分享弹窗", appPackage, currentPage);
    }

    /**
     * No activity check is made here. The right button only dismisses. onKeyDim is installed
     * directly as the dismiss listener, so it runs after every close, whether by button or by
     * cancel. The fragment tag is "getVip".
     */
    public static void showSwitch64BitDialog(final FragmentActivity context, DialogInterface.OnDismissListener onKeyDim) {
        String msg = context.getString(R.string.please_switch_64_bit_game);
        String yesStr = context.getString(R.string.reset_sure);

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(false).setMessage(msg).setShowClose(true).setRightText(yesStr).setRightTextColor(context.getResources().getColor(R.color.white)).setStyle(0).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(
                new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                }
        ).setOnDismissListener(onKeyDim);

        ContainerDialog dialog = builder.build();
        dialog.show(context.getSupportFragmentManager(), "getVip");
    }

    /**
     * Unlike the 64-bit dialog, onKeyDim is wrapped in a null check, so null is accepted here. The
     * message is rendered as HTML inside switch_ip_layout, and the content area is fixed at a
     * height of 300 in the builder's units.
     */
    public static void showSwitchIpDialog(final FragmentActivity context, DialogInterface.OnDismissListener onKeyDim) {
        String title = context.getString(R.string.game_cant_connect);
        String content = context.getString(R.string.game_cant_connect_click);
        String yesStr = context.getString(R.string.agree_and_continue);

        View inflate = LayoutInflater.from(context).inflate(R.layout.switch_ip_layout, null);
        TextView tvMessage = (TextView) inflate.findViewById(R.id.plugin_tv_message);
        tvMessage.setText(Html.fromHtml(content));

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(false).setTitle(title).setRightText(yesStr).setFixedHeight(true).setContentView(inflate).setHeight(300).setRightTextColor(context.getResources().getColor(R.color.white)).setStyle(0).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(
                new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                }
        ).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onKeyDim != null) {
                    onKeyDim.onDismiss(dialog);
                }
            }
        });
        ContainerDialog dialog = builder.build();
        dialog.show(context.getSupportFragmentManager(), "showSwitchIpDialog");
        // Each show appends today's date followed by a comma to
        // sp_key_refresh_ip_info_dilaog_time. With "D1," stored and a current day of D2, the value
        // becomes "D1,D2,". Nothing here shortens the list, so a second show on the same day
        // repeats that day.
        String today = DateUtils.getToday();

        // 记录弹窗显示的日期
        String oldDatas = "";
        // If reading the stored value throws, the key is removed and the history restarts from the
        // empty string.
        try {
            oldDatas = SharedPrefsHelper.getInstance(context, "sp_config").getString("sp_key_refresh_ip_info_dilaog_time", "");
        } catch (Exception exception) {
            SharedPrefsHelper.getInstance(context, "sp_config").remove("sp_key_refresh_ip_info_dilaog_time");
            exception.printStackTrace();
        }
        StringBuilder sb = new StringBuilder(oldDatas);
        sb.append(today + ",");

        new StringBuilder().append(" SWITCH_IP showSwitchIpDialog: save sb is  ").append(sb.toString());
        SharedPrefsHelper.getInstance(context, "sp_config").putString("sp_key_refresh_ip_info_dilaog_time", sb.toString());

        BiUploadHelper.getInstance().reportDialogShowWithType("游戏无法连接切换线路弹窗", "游戏内", "弹窗", "");
    }

    public static void showTaskCompleteDialog(Activity context, int coin, String game_packagename, String message,
                                              String content, View.OnClickListener listener) {
        // Uses a plain Dialog rather than ContainerDialog. Its only button goes to
        // onTaskCompleteClick, which dismisses, reports, calls listener and then finishes the
        // activity.
        if (!ActivityUtils.isActivityValid(context)) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);
        dialog.setContentView(R.layout.dialog_task_complete);
        TextView tv_next = dialog.findViewById(R.id.btn_tomorrow);
        TextView tv_message = dialog.findViewById(R.id.tv_task_complete);
        tv_message.setText(message);
        tv_next.setText(content);
        tv_next.setOnClickListener(view -> onTaskCompleteClick(dialog, coin, message, content, game_packagename, listener, context, view));
        //行为记录
        BiEventDialogShow bdeDialogShow = new BiEventDialogShow();
        bdeDialogShow.dialog_name = "加速引导页_再看激励视频";
        bdeDialogShow.current_page = "加速引导页";
        bdeDialogShow.dialog_type = "弹窗";
        // dialog_content is coin, then "-", message, ",", content. Coin 10, message "M" and
        // content "C" give "10-M,C", and onTaskCompleteClick builds the same string for the click
        // report.
        bdeDialogShow.dialog_content = coin + "-" + message + "," + content;
        bdeDialogShow.game_packagename = game_packagename;
        bdeDialogShow.set__items("game", game_packagename);
        BiUploadHelper.getInstance().reportDialogShowEvent(bdeDialogShow);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        dialog.setCanceledOnTouchOutside(true);
        // This call comes after setCanceledOnTouchOutside(true), which on Dialog also turns
        // cancelable on. Dialog only cancels on an outside touch while it is cancelable, so with
        // this final state neither back nor an outside touch closes it, and the button is the only
        // way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showTranslateDialog(DialogResult resultCallback,
                                           final FragmentActivity activity, final GaltenorAppInfo info,
                                           String title, String msg, DialogInterface.OnDismissListener listener) {

        // A null listener makes the method return without showing anything and without calling
        // resultCallback. info must be non-null. dialogMsg is language_to_chinese_invalid
        // formatted with the app name; it is not displayed, only used to name the dialog in the
        // click report, while the dialog itself shows msg.
        if (activity == null || activity.isFinishing() || listener == null) {
            return;
        }
        String currentPage = UrlOpener.getCurrentPage(activity);
        String appPackageName = info.appPackageName;

        String textBtn = activity.getResources().getString(R.string.i_know2);
        ContainerDialog.Builder builder = new ContainerDialog.Builder();

        String dialogMsg = String.format(activity.getResources().getString(R.string.language_to_chinese_invalid), info.appName);
        builder.setShowClose(true).setTitle(title).setMessage(msg).setStyle(0).setRightText(textBtn).setContentGravity(3).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                // Dismisses only while the underlying Dialog is still showing; the click is
                // reported in either case.
                if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog.dismiss();
                }
                BiEventClick click = BiEventClick.build(currentPage, dialogMsg, textBtn, appPackageName);
                BiUploadHelper.getInstance().reportClick(click);
            }
        }).setOnDismissListener(listener);

        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "showTranslateDialog");

        // resultCallback gets true and a show event with a fixed dialog name and msg as its
        // content. The click report above uses dialogMsg instead.
        resultCallback.onDialogShow(true, BiEventDialogShow.build(currentPage, "汉化中弹窗", msg, appPackageName));
    }

    /**
     * 显示虚拟机更新提示，确认后重启虚拟机
     */
    public static ContainerDialog showUpdateVmMsg(final FragmentActivity activity, final boolean check) {
        // update_info in the multi-process "platform" preferences is a decimal string of flag
        // bits, and bit 0x4 gates this dialog. Example: "6" gives 6 & 4 = 4, so the dialog path
        // runs; when restart is chosen, 6 & ~4 = 2 is written back as "2". With check false the
        // bit is ignored and the path always runs.
        final SharedPreferences refresh_info = activity.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
        String update_info = refresh_info.getString("update_info", "0");
        // A one-element array, so the button listener can clear the bit in place.
        final int[] updateType = {Integer.parseInt(update_info)};
        ContainerDialog dialog = null;
        if ((updateType[0] & 0x4) != 0 || !check) {
            final SharedPreferences prefs = activity.getSharedPreferences("kxqp", Context.MODE_MULTI_PROCESS);
            // forceUpdate and msg come from the "kxqp" preferences. Together with check they
            // decide between a dialog, an immediate restart, a broadcast, or nothing at all.
            int forceUpdate = prefs.getInt("sp_key_update_force_update_vm", 0);
            String msg = prefs.getString("sp_key_update_vm_msg", "");
            new StringBuilder().append("VM_  showUpdateVmMsg: forceUpdate  ").append(forceUpdate).append("    msg  ").append(msg);
            // Clears bit 0x4 and stores it with commit(), which writes synchronously, so the
            // cleared flag is saved before VmUpdater.restart runs. Then it dismisses and restarts.
            ContainerDialog.OnButtonClickListener rightListener = new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialog) {
                    updateType[0] = updateType[0] & (~0x4);
                    SharedPreferences.Editor editor = refresh_info.edit();
                    editor.putString("update_info", String.valueOf(updateType[0]));
                    editor.commit();
                    new StringBuilder().append("onClick:reset   ").append(updateType[0]);
                    dialog.dismiss();
                    VmUpdater.restart(activity);
                }
            };
            ContainerDialog.Builder builder = new ContainerDialog.Builder();
            // The builder starts with restart_take_effect and rightListener on the right, and the
            // branches below adjust it. The dismiss listener sends the auto_open_last_install_app
            // broadcast, whose action is prefixed with the package name, only when forceUpdate is
            // 2 and check is true. That means any close of the forceUpdate 2 dialog triggers it,
            // the right button included.
            builder.setShowClose(true).setRightText(activity.getString(R.string.restart_take_effect)).setContent(msg).setTitle(activity.getString(R.string.hint)).setStyle(0).setCanceledOnTouchOutside(true).setRightListener(rightListener).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (forceUpdate == 2 && check) {
                        Intent intent = new Intent(activity.getPackageName() + "auto_open_last_install_app");
                        activity.sendBroadcast(intent);
                    }
                }
            });
            // With check true, or with forceUpdate 0: forceUpdate 1 with a message shows a dialog
            // that cannot be cancelled; 1 without a message clears the bit and restarts at once
            // with no dialog; 2 with a message adds a left pay_no button; 2 without a message only
            // sends the broadcast. Any other value, 0 included, shows nothing and the method
            // returns null.
            if (check || forceUpdate == 0) {

                builder.setRightText(activity.getString(R.string.restart_take_effect)).setRightListener(rightListener);
                if (forceUpdate == 1 && !StringUtils.isEmpty(msg)) {
                    builder.setCancelable(false);
                    builder.setCanceledOnTouchOutside(false);
                    dialog = builder.build();
                    // The fragment tag is the message text itself.
                    dialog.show(activity.getSupportFragmentManager(), msg);
                } else if (forceUpdate == 1 && StringUtils.isEmpty(msg)) {
                    updateType[0] = updateType[0] & (~0x4);
                    SharedPreferences.Editor editor = refresh_info.edit();
                    editor.putString("update_info", String.valueOf(updateType[0]));
                    editor.commit();
                    VmUpdater.restart(activity);
                } else if (forceUpdate == 2 && !StringUtils.isEmpty(msg)) {
                    builder.setLeftText(activity.getString(R.string.pay_no));
                    builder.setLeftListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog = builder.build();
                    dialog.show(activity.getSupportFragmentManager(), msg);
                } else if (forceUpdate == 2 && StringUtils.isEmpty(msg)) {
                    Intent intent = new Intent(activity.getPackageName() + "auto_open_last_install_app");
                    activity.sendBroadcast(intent);
                }
            } else {
                // Reached only when check is false and forceUpdate is not 0. The right button
                // shows is_downloading with no listener, and the dialog is always shown. It is
                // made non-cancelable only for forceUpdate 1 with a message.
                builder.setRightText(activity.getString(R.string.is_downloading)).setRightListener(null);
                if (forceUpdate == 1 && !StringUtils.isEmpty(msg)) {
                    builder.setCancelable(false);
                    builder.setCanceledOnTouchOutside(false);
                }
                dialog = builder.build();
                dialog.show(activity.getSupportFragmentManager(), msg);
                return dialog;
            }
        }
        // Returns the dialog that was shown, or null when no dialog was built, including when the
        // 0x4 check skipped everything.
        return dialog;
    }

    public static void showUpgradeVipDialog(final FragmentActivity activity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread. The lifecycle observer clears all of the handler's
        // callbacks on ON_DESTROY, so a pending animation stop never runs after the activity is
        // gone.
        final Handler handler = new Handler();
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
        Dialog dialog = new Dialog(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade_vip, null, false);
        ImageView imageView = layout.findViewById(R.id.iv_upgrade_vip);
        // Loads the image resource through ImageLoader. If the loaded drawable is Animatable, it
        // is started, and a stop is posted on the handler for 3600 ms later.
        ImageLoader.with(activity).load(R.drawable.upgrade_vip_member).into(new ViewCallback<Drawable>(imageView) {
            @Override
            public void onResourceReady(Drawable drawable) {
                super.onResourceReady(drawable);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                    if (drawable instanceof Animatable) {
                        Animatable animatable = (Animatable) drawable;
                        handler.postDelayed(() -> animatable.stop(), 3600);
                        animatable.start();
                    }
                }

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceCleared(@Nullable Drawable placeholder) {
                super.onResourceCleared(placeholder);
            }
        });
        // The resource is decoded again as a Bitmap only to get its size. The dialog width is the
        // screen width less 72 dp, and the height keeps the image's ratio. Example: a 1080 px
        // screen where 72 dp is 216 px gives a width of 864; a 600x800 image has a ratio of
        // 800/600 ≈ 1.333, so the height is (int)(1.333 × 864) = 1152.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.upgrade_vip_member);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int dialogWidth = screenWidth - DensityUtil.dip2px(activity, 72.0F);
        float whRatio = (height * 1f) / width;
        int dialogHeight = (int) (whRatio * dialogWidth);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background, so only the inflated layout is visible around the
            // image.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    /**
     * 拉起看视频弹窗
     *
     * @param packageName  游戏包名
     * @param title        弹窗标题
     * @param adTitle      看广告标题
     * @param cancelClick  退出回调监听
     * @param videoClick   看视频回调监听
     */
    public static void showVideoTaskDialog(Activity activity, int adCdType, String packageName, String title, String adTitle, View.OnClickListener cancelClick, View.OnClickListener videoClick) {
        // Returns without showing for an invalid activity. Both buttons close the dialog and
        // finish the activity, through onWatchVideoClick and onExitVideoClick. adCdType travels in
        // their coin parameter and into dialog_content: 2 with title "T" and adTitle "A" gives
        // "2-T,A".
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        final Dialog dialog = newVideoTaskDialog(activity, title, adTitle);
        TextView tvNext = dialog.findViewById(R.id.btn_watch_video);
        TextView tvExit = dialog.findViewById(R.id.tv_exit);

        //看视频
        tvNext.setOnClickListener(v -> onWatchVideoClick(adCdType, title, adTitle, packageName, videoClick, dialog, activity, v));

        //退出
        tvExit.setOnClickListener(v -> onExitVideoClick(cancelClick, adCdType, title, adTitle, packageName, dialog, activity, v));

        //弹窗打点
        BiEventDialogShow bdeDialogShow = new BiEventDialogShow();
        bdeDialogShow.dialog_name = "加速引导页_再看激励视频";
        bdeDialogShow.current_page = "加速引导页";
        bdeDialogShow.dialog_type = "弹窗";
        bdeDialogShow.game_packagename = packageName;
        bdeDialogShow.dialog_content = adCdType + "-" + title + "," + adTitle;
        bdeDialogShow.set__items("game", packageName);
        BiUploadHelper.getInstance().reportDialogShowEvent(bdeDialogShow);
        dialog.show();
    }

    public static void showCoupon(FragmentActivity context, CouponBean bean) {
        // bean may be null; the coupon dialog is then shown with no countdown running.
        showCongratulateGetVipOff(context, bean);
    }

    public static void showBindWxDialog(FragmentActivity activity, String message, String unionId, Runnable runnable) {
        // Returns for a null, finishing or destroyed activity. Neither back nor an outside touch
        // closes this dialog; only the close icon and the right button do. The right button
        // dismisses, reports the click with unionId, and then runs runnable if it is non-null.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.bind_weixin_dialog, null, false);
        View view1 = view.findViewById(R.id.iv_close);
        View view2 = view.findViewById(R.id.tv_button_right);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BiEventClick click = new BiEventClick();
                click.dialog_name = "私域ID绑定";
                click.button_name = "点击绑定";
                click.opsy_user_union_id = unionId;
                BiUploadHelper.getInstance().reportClick(click);

                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    public static void showBindWxSuccessDialog(FragmentActivity activity, String unionId) {
        // Reuses the bind layout but swaps the background to bind_wx_success and the button text
        // to operate_ok. Outside touches do not close it. Dialog is cancelable by default and
        // nothing here turns that off, so back still closes it, and that close sends no click
        // report.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.bind_weixin_dialog, null, false);
        View view1 = view.findViewById(R.id.iv_close);
        View view3 = view.findViewById(R.id.bind_weixin_dialog);
        TextView view2 = view.findViewById(R.id.tv_button_right);
        view2.setText(activity.getResources().getString(R.string.operate_ok));
        view3.setBackground(activity.getResources().getDrawable(R.drawable.bind_wx_success));
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BiEventClick click = new BiEventClick();
                click.dialog_name = "私域ID绑定";
                click.button_name = "好的";
                click.opsy_user_union_id = unionId;
                BiUploadHelper.getInstance().reportClick(click);
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    public static void showCheckSimulatorDialog(final FragmentActivity activity) {
        // Shows at most once per day and on at most three days. Once the box has been ticked
        // (sp_key_game_show_simulator_dialog_again), it never shows again, because the check
        // happens before anything else.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        boolean hasShowAgain = SharedPrefsHelper.getInstance(activity, "sp_config").getBoolean("sp_key_game_show_simulator_dialog_again", false);
        if (hasShowAgain) { //用户勾选过，不再提示
            return;
        }
        String days = SharedPrefsHelper.getInstance(activity, "sp_config").getString("sp_key_game_show_simulator_dialog_day", "");
        String now = DateUtils.getToday();
        // The first call stores today alone and shows. Later calls return if three days are listed
        // or today is already listed; otherwise they append ",today" and show. Example: "A" is
        // stored; on day B "A,B" is stored and the dialog shows; on day C "A,B,C" and it shows; on
        // day D three entries are found and the method returns.
        if (StringUtils.isEmpty(days)) { //第一次储存
            SharedPrefsHelper.getInstance(activity, "sp_config").putString("sp_key_game_show_simulator_dialog_day", now);
        } else {
            // 最多提示3天，且每天只提示一次
            if (days.split(",").length >= 3 || days.contains(now)) {
                return;
            }
            if (!days.contains(now)) {
                days += "," + now;
                SharedPrefsHelper.getInstance(activity, "sp_config").putString("sp_key_game_show_simulator_dialog_day", days);
            }
        }

        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_checkbox_content, null, false);
        CheckBox checkboxNotice = (CheckBox) layout.findViewById(R.id.close_notice);
        TextView content = (TextView) layout.findViewById(R.id.tv_content);

        String titleStr = activity.getResources().getString(R.string.arm_app_title);
        String yesStr = activity.getResources().getString(R.string.download_immediately);
        String refuseStr = activity.getResources().getString(R.string.exit_dialog_no);
        String contentStr = activity.getResources().getString(R.string.check_simulator);

        content.setText(contentStr);
        checkboxNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefsHelper.getInstance(activity, "sp_config").putBoolean("sp_key_game_show_simulator_dialog_again", isChecked);
            }
        });

        // Outside touches are ignored, but the dialog is cancelable, so back and the close icon
        // still close it. Both buttons dismiss only while the underlying Dialog is showing.
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setTitle(titleStr).setContentView(layout).setStyle(0).setRightText(yesStr).setLeftText(refuseStr).setContentGravity(3).setCancelable(true).setCanceledOnTouchOutside(false).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog.dismiss();
                }
                // Opens UrlConstants.DOWNLOAD_URL with ACTION_VIEW, but only if some activity
                // resolves the intent; otherwise it shows a no_browser toast. The dialog is
                // dismissed first in both cases.
                Uri url = Uri.parse(UrlConstants.DOWNLOAD_URL);
                Intent mediaIntent = new Intent();
                mediaIntent.setAction(Intent.ACTION_VIEW);
                mediaIntent.setData(url);
                if (mediaIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(mediaIntent);
                } else {
                    ToastUtil.show(activity, activity.getResources().getString(R.string.no_browser), "", 0);
                }
            }
        }).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        ContainerDialog containerDialog = builder.build();
        containerDialog.show(activity.getSupportFragmentManager(), "checkSimulator");
    }

    public static void showCongratulateGetVip(final FragmentActivity activity) {
        // Returns for a null, finishing or destroyed activity. The single button dismisses and
        // reports a click. The same text, biClick, serves as the dialog name for both the click
        // and the show report.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String title = activity.getResources().getString(R.string.arm_app_title);
        String content = activity.getResources().getString(R.string.congratulation_get_three_day_vip);
        String clickBtn = activity.getString(R.string.experience_now);
        String biClick = "提示立即体验会员";

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setTitle(title).setContent(content).setContentGravity(Gravity.CENTER).setRightText(clickBtn).setRightTextColor(activity.getResources().getColor(R.color.white)).setStyle(0).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                BiUploadHelper.getInstance().reportButtonClick("启动页", "", "", "立即体验", "", "", biClick);
            }
        });
        ContainerDialog containerDialog = builder.build();
        containerDialog.show(activity.getSupportFragmentManager(), "congratulateGetVip");

        BiUploadHelper.getInstance().reportDialogShowWithPage(biClick, "启动页");
    }


    public static void congratulateGetVipOff(final FragmentActivity activity) {
        // The activity is checked only here, before the request. getCoupons("3", isAF, openVip)
        // runs synchronously on an io thread. Only a successful response with data leads to a
        // dialog; a failed or null response shows nothing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Both flags go to the request as ints: true becomes 1 and false becomes 0.
                int isAF = UrlOpener.isAfUser(AppContext.getContext()) ? 1 : 0;
                int openVip = UserInfoHelper.getInstance().isVip(AppContext.getContext()) ? 1 : 0;
                ServerApi service = ApiManager2.create(ServerApi.class);
                Response response = (Response) service.getCoupons("3", isAF, openVip).sync().get();
                LogUtil.d(TAG, "ABCF congratulateGetVipOff " + response);
                if (response != null && response.isSuccess() && response.getData() != null) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, and the activity may have finished during
                            // the request; showCongratulateGetVipOff checks it again before
                            // showing. The first coupon with actType 3 is shown. For actTypes
                            // [1,3,3], index 1 is chosen and the loop stops. With no such coupon,
                            // or a null list, the dialog is shown with a null bean.
                            DrawCouponBean drawCouponBean = (DrawCouponBean) response.getData();
                            CouponBean bean;
                            if (drawCouponBean.getUserCouponList() != null) {
                                for (int i = 0; i < drawCouponBean.getUserCouponList().size(); i++) {
                                    bean = (CouponBean) drawCouponBean.getUserCouponList().get(i);
                                    if (bean.actType == 3) {
                                        showCoupon(activity, bean);
                                        return;
                                    }
                                }
                            }
                            bean = null;
                            showCoupon(activity, bean);
                        }
                    });
                }
            }
        });
    }

    public static void showExperienceEndDialog(final FragmentActivity activity) {
        // The left button dismisses; the right button dismisses and then opens the VIP purchase
        // through VipUtil. Each click is reported under biTitle. The view-created listener reports
        // exposures of both ContainerDialog buttons once the content view exists.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.experience_end_time_vip, null, false);
        String openVipString = activity.getString(R.string.open_vip);
        String cancel = activity.getString(R.string.exit_dialog_no);
        String biTitle = "体验到期提示开通会员";
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setContentView(dialogContent).setLeftText(cancel).setRightText(openVipString).setRightTextColor(activity.getResources().getColor(R.color.white)).setStyle(0).setCancelable(true).setCanceledOnTouchOutside(true).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                BiUploadHelper.getInstance().reportButtonClick("启动页", "", "", "取消", "", "", biTitle);
            }
        }).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                VipUtil.openVip(activity);
                BiUploadHelper.getInstance().reportButtonClick("启动页", "", "", "立即优惠开通", "", "", biTitle);
            }
        });

        ContainerDialog containerDialog = builder.build();
        containerDialog.setOnViewCreatedListener(new ContainerDialog.ContentViewListener() {
            @Override
            public void onContentViewCreated(View dialogView) {
                BiUploadHelper.ViewReporter.reportView(containerDialog.getRightButton(), biTitle, "立即优惠开通", null, "启动页");
                BiUploadHelper.ViewReporter.reportView(containerDialog.getLeftButton(), biTitle, "取消", null, "启动页");
            }
        });
        containerDialog.show(activity.getSupportFragmentManager(), "congratulateGetVip");

        // sp_key_time_get_vip counts shows of this dialog and of the coupon dialog in
        // showCongratulateGetVipOff. It is incremented after show(), so 4 becomes 5.
        SharedPrefsHelper helper = SharedPrefsHelper.getInstance(activity, "sp_config");
        int time = helper.getInt("sp_key_time_get_vip", 0);
        time += 1;
        helper.putInt("sp_key_time_get_vip", time);
        BiUploadHelper.getInstance().reportDialogShowWithPage(biTitle, "启动页");
    }

    public static void showDialogInfoBeforeJumpWx(FragmentActivity activity, final String content, String cancelText, final String confirmText, ContainerDialog.OnButtonClickListener listener) {
        // The left button only dismisses. The right button forwards to listener without
        // dismissing, so the listener decides when the dialog closes; with a null listener it
        // stays open.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        String title = activity.getResources().getString(R.string.arm_app_title);
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setTitle(title).setSubMessage(content).setStyle(0).setRightText(confirmText).setContentGravity(Gravity.CENTER).setLeftText(cancelText).setCancelable(true).setCanceledOnTouchOutside(true).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        }).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                if (listener != null) {
                    listener.onClick(dialog);
                }
            }
        });
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "dialogInfoBeforeJumpWx");
    }

    public static void showJumpWxTip(FragmentActivity activity, String content, String title, String cancelText, String confirmText, ContainerDialog.OnButtonClickListener confirmCallback) {
        // The same dialog as showJumpWxTipDialog, with no content-view listener.
        showJumpWxTipDialog(activity, content, title, cancelText, confirmText, confirmCallback, null);
    }

    public static void showJumpWxTipDialog(FragmentActivity activity, String content, String title, String cancelText, String
            confirmText, ContainerDialog.OnButtonClickListener confirmCallback, ContainerDialog.ContentViewListener contentViewListener) {
        // The left button closes with dismissAllowingStateLoss, which does not throw when the
        // activity state has already been saved. The right button only delegates to
        // confirmCallback, which owns closing.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setTitle(title).setSubMessage(content).setStyle(0).setMessageGravity(0).setRightText(confirmText).setContentGravity(Gravity.CENTER).setLeftText(cancelText).setCancelable(true).setCanceledOnTouchOutside(true).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }
        }).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                if (confirmCallback != null) {
                    confirmCallback.onClick(dialog);
                }
            }
        });
        ContainerDialog dialog = builder.build();
        dialog.setOnViewCreatedListener(contentViewListener);
        dialog.show(activity.getSupportFragmentManager(), "dialogInfoBeforeJumpWx");
    }

    public static void showFinishBindWxDialog(final FragmentActivity activity) {
        // A single-button notice. The button dismisses only while the underlying Dialog is
        // showing.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        String title = activity.getResources().getString(R.string.arm_app_title);
        String bind_tips = activity.getResources().getString(R.string.operate_ok);
        String activation_msg = activity.getResources().getString(R.string.finish_bind_wx);
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setTitle(title).setMessage(activation_msg).setStyle(0).setRightText(bind_tips).setContentGravity(3).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "finishBindWx");
    }

    public static void onTaskCompleteClick(Dialog dialog, int coin, String message, String content, String game_packagename, View.OnClickListener listener, Activity context, View v) {
        // Order: dismiss, report the click with the same coin-message,content string as the show
        // event, call listener with the clicked view, then finish context unless it is already
        // destroyed. The listener therefore runs while the activity is still alive.
        dialog.dismiss();
        //行为记录
        BiEventClick bdeClick = new BiEventClick();
        bdeClick.dialog_name = "加速引导页_再看激励视频";
        bdeClick.button_name = "加速引导页_再看激励视频_明日再来";
        bdeClick.button_function = "返回加速引导页";
        bdeClick.current_page = "加速引导页";
        bdeClick.dialog_content = coin + "-" + message + "," + content;
        bdeClick.game_packagename = game_packagename;
        bdeClick.set__items("game", game_packagename);
        BiUploadHelper.getInstance().reportClick(bdeClick);
        if (listener != null) {
            listener.onClick(v);
        }
        if (null != context && !context.isDestroyed()) {
            context.finish();
        }
    }

    /**
     * In-game variant of showVideoTaskDialog (PluginRewardVideoActivity): same layout and events,
     * but the activity is not finished, since the watch button starts the next video in it.
     * watchCount travels where showVideoTaskDialog puts adCdType.
     */
    public static Dialog showContinueWatchVideoDialog(Activity activity, String currentPage, int watchCount, String packageName,
                                                      String title, String adTitle, View.OnClickListener exitClick,
                                                      View.OnClickListener watchClick) {
        // Returns null without showing for an invalid activity; with canWatch true both buttons
        // are wired.
        return showWatchVideoResultDialog(activity, currentPage, watchCount, packageName, title, adTitle, exitClick, watchClick, true);
    }

    /** The last reward of the day: same dialog without the watch button. */
    public static Dialog showLastWatchVideoDialog(Activity activity, String currentPage, int watchCount, String packageName,
                                                  String title, String adTitle, View.OnClickListener closeClick) {
        // With canWatch false the watch button is hidden, so exit is the only button, and
        // closeClick runs on that tap.
        return showWatchVideoResultDialog(activity, currentPage, watchCount, packageName, title, adTitle, closeClick, null, false);
    }

    /**
     * In-game prompt of PluginRewardVideoActivity when the acceleration time is used up: watching
     * a reward video earns more time, leaving exits the game. Only its two buttons close it.
     */
    public static Dialog showAccTimeUseUpDialog(Activity activity, String packageName, Runnable watchVideo, Runnable exit) {
        // Returns null without showing for an invalid activity. Both buttons dismiss before
        // running their Runnable, and either Runnable may be null. The clicks are reported with
        // empty content, and no show event is reported for this dialog.
        if (!ActivityUtils.isActivityValid(activity)) {
            return null;
        }
        final Dialog dialog = newVideoTaskDialog(activity, activity.getString(R.string.acc_time_use_up_title),
                activity.getString(R.string.acc_time_use_up_ad));
        TextView tvNext = dialog.findViewById(R.id.btn_watch_video);
        TextView tvExit = dialog.findViewById(R.id.tv_exit);
        tvNext.setText(R.string.watch_video);
        tvExit.setText(R.string.acc_time_use_up_exit);
        final String currentPage = "游戏内";
        // reportWatchVideoClick prefixes each button name with this dialog name and an underscore.
        final String dialogName = currentPage + "_加速时长用完";
        tvNext.setOnClickListener(v -> {
            reportWatchVideoClick(currentPage, dialogName, "领取时长", "播放激励视频", "", packageName);
            dialog.dismiss();
            if (watchVideo != null) {
                watchVideo.run();
            }
        });
        tvExit.setOnClickListener(v -> {
            reportWatchVideoClick(currentPage, dialogName, "坚持退出", "", "", packageName);
            dialog.dismiss();
            if (exit != null) {
                exit.run();
            }
        });
        dialog.show();
        return dialog;
    }

    /** The rewarded-video dialog with its texts; it is left only through its buttons. */
    private static Dialog newVideoTaskDialog(Activity activity, String title, String adTitle) {
        // requestWindowFeature must come before setContentView, because Android rejects a feature
        // request once content has been added.
        Dialog dialog = new Dialog(activity, R.style.theme_dialog_no_title2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video_task);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        TextView tvVideoDesc = dialog.findViewById(R.id.tv_video_desc);
        TextView tvVideoFree = dialog.findViewById(R.id.tv_video_free);
        tvVideoDesc.setText(title);
        tvVideoFree.setText(adTitle);
        return dialog;
    }

    private static Dialog showWatchVideoResultDialog(Activity activity, String currentPage, int watchCount, String packageName,
                                                     String title, String adTitle, View.OnClickListener exitClick,
                                                     View.OnClickListener watchClick, boolean canWatch) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return null;
        }
        // Neither button finishes the activity here, and each click dismisses before calling its
        // listener. That is the reverse of onWatchVideoClick, where the listener runs first.
        final Dialog dialog = newVideoTaskDialog(activity, title, adTitle);
        TextView tvNext = dialog.findViewById(R.id.btn_watch_video);
        TextView tvExit = dialog.findViewById(R.id.tv_exit);
        // Example: currentPage "P", watchCount 2, title "T" and adTitle "A" give the dialog name
        // "P_再看激励视频" and the content "2-T,A". The exit tap is reported as the button
        // "P_再看激励视频_坚持退出".
        final String dialogName = currentPage + "_再看激励视频";
        final String content = watchCount + "-" + title + "," + adTitle;
        if (canWatch) {
            tvNext.setOnClickListener(v -> {
                reportWatchVideoClick(currentPage, dialogName, "领取时长", "播放激励视频", content, packageName);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (watchClick != null) {
                    watchClick.onClick(v);
                }
            });
        } else {
            tvNext.setVisibility(View.GONE);
        }
        tvExit.setOnClickListener(v -> {
            reportWatchVideoClick(currentPage, dialogName, "坚持退出", "", content, packageName);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (exitClick != null) {
                exitClick.onClick(v);
            }
        });
        BiEventDialogShow show = new BiEventDialogShow();
        show.dialog_name = dialogName;
        show.current_page = currentPage;
        show.dialog_type = "弹窗";
        show.game_packagename = packageName;
        show.dialog_content = content;
        show.set__items("game", packageName);
        BiUploadHelper.getInstance().reportDialogShowEvent(show);
        dialog.show();
        return dialog;
    }

    private static void reportWatchVideoClick(String currentPage, String dialogName, String buttonName, String buttonFunction,
                                              String content, String packageName) {
        // Builds and sends one click event. button_name is dialogName, "_" and buttonName joined
        // together. content and packageName are copied as given, and the package is also set as
        // the "game" item.
        BiEventClick click = new BiEventClick();
        click.dialog_name = dialogName;
        click.button_name = dialogName + "_" + buttonName;
        click.button_function = buttonFunction;
        click.current_page = currentPage;
        click.dialog_content = content;
        click.game_packagename = packageName;
        click.set__items("game", packageName);
        BiUploadHelper.getInstance().reportClick(click);
    }

    /**
     * Order: report the click, run listener, dismiss if still showing, then finish the activity
     * unless it is destroyed. coin holds whatever the caller passed; showVideoTaskDialog passes
     * adCdType.
     */
    public static void onWatchVideoClick(int coin, String message, String content, String game_packagename, View.OnClickListener listener, Dialog dialog, Activity context, View v) {
        //行为记录
        BiEventClick bdeClick = new BiEventClick();
        bdeClick.dialog_name = "加速引导页_再看激励视频";
        bdeClick.button_name = "加速引导_再看激励视频_领取时长";
        bdeClick.button_function = "播放激励视频";
        bdeClick.current_page = "加速引导页";
        bdeClick.dialog_content = coin + "-" + message + "," + content;
        bdeClick.game_packagename = game_packagename;
        bdeClick.set__items("game", game_packagename);
        BiUploadHelper.getInstance().reportClick(bdeClick);
        if (listener != null) {
            listener.onClick(v);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (null != context && !context.isDestroyed()) {
            context.finish();
        }
    }

    public static void onExitVideoClick(View.OnClickListener listener, int coin, String message, String content, String game_packagename, Dialog dialog, Activity context, View v) {
        // Unlike the watch handler, listener runs before the click report. After that the dialog
        // is dismissed if showing and the activity finished unless destroyed.
        if (listener != null) {
            listener.onClick(v);
        }
        //行为记录
        BiEventClick bdeClick = new BiEventClick();
        bdeClick.dialog_name = "加速引导页_再看激励视频";
        bdeClick.button_name = "加速引导页_再看激励视频_坚持退出";
        bdeClick.button_function = "返回加速引导页";
        bdeClick.current_page = "加速引导页";
        bdeClick.dialog_content = coin + "-" + message + "," + content;
        bdeClick.game_packagename = game_packagename;
        bdeClick.set__items("game", game_packagename);
        BiUploadHelper.getInstance().reportClick(bdeClick);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (null != context && !context.isDestroyed()) {
            context.finish();
        }
    }

    public static void showPayBeforeDialog(FragmentActivity activity,
                                           ContainerDialog.OnButtonClickListener yesCallback, ContainerDialog.OnButtonClickListener noCallback, String currentPage) {
        // When FunctionSwitch disables the pay tip, or the user earlier ticked don't-show-again,
        // no dialog appears and yesCallback runs at once with a null DialogFragment, so callbacks
        // must accept null. An activity that is null or finishing at the next check returns
        // without calling either callback.
        boolean hasShow = FunctionSwitch.Holder.get().isPayTipEnabled();
        if (!hasShow) {
            if (yesCallback != null) {
                yesCallback.onClick(null);
            }
            return;
        }
        hasShow = SharedPrefsHelper.getInstance(activity, "sp_config").getBoolean("sp_key_pay_before_info", false);
        if (hasShow) {//用户勾选过，不再提示
            if (yesCallback != null) {
                yesCallback.onClick(null);
            }
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.pay_before_dialog, null, false);
        CheckBox closeNotice = dialogContent.findViewById(R.id.close_notice);
        // A tick stores true under sp_key_pay_before_info at once, before any button is pressed,
        // and unticking stores false. A tick followed by cancel therefore still skips the dialog
        // on the next call.
        closeNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefsHelper.getInstance(activity, "sp_config").putBoolean("sp_key_pay_before_info", isChecked);
            }
        });

        String titteStr = activity.getResources().getString(R.string.charge_hint);
        String refuseStr = activity.getResources().getString(R.string.exit_dialog_no);
        String yesStr = activity.getResources().getString(R.string.pay_now);
        String contentStr = activity.getResources().getString(R.string.confirm_charage);

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        // builder1 serves only as a was-a-button-pressed flag. Each button appends a word, and the
        // dismiss listener treats an empty builder as a cancel.
        final StringBuilder builder1 = new StringBuilder();
        builder.setShowClose(true).setTitle(titteStr).setContentView(dialogContent).setContent(contentStr).setStyle(0).setMessageGravity(Gravity.RIGHT).setRightText(yesStr).setLeftText(refuseStr).setCancelable(true).setCanceledOnTouchOutside(true).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                builder1.append("left");

                BiEventClick click = new BiEventClick();
                click.dialog_name = "充值提示弹窗";
                click.current_page = currentPage;
                click.button_name = "取消";
                BiUploadHelper.getInstance().reportClick(click);

                // When noCallback is given, the left button does not dismiss: noCallback receives
                // the dialog and owns closing it. Without one, the dialog is dismissed here.
                if (noCallback != null) {
                    noCallback.onClick(dialog);
                    return;
                }
                dialog.dismiss();
            }
        }).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                builder1.append("right");
                // The right button never dismisses. yesCallback runs before the click report and
                // is left to close or replace the dialog.
                if (yesCallback != null) {
                    yesCallback.onClick(dialog);
                }

                BiEventClick click = new BiEventClick();
                click.dialog_name = "充值提示弹窗";
                click.current_page = currentPage;
                click.button_name = "立即支付";
                BiUploadHelper.getInstance().reportClick(click);

            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 未点击任何按钮而关闭时按取消处理
                if (TextUtils.isEmpty(builder1.toString())) {
                    // Here noCallback receives null instead of the dialog.
                    if (noCallback != null) {
                        noCallback.onClick(null);
                    }
                }
            }
        });
        ContainerDialog containerDialog = builder.build();
        containerDialog.show(activity.getSupportFragmentManager(), "payBeforeDialog");

        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.dialog_name = "充值提示弹窗";
        biEventDialogShow.current_page = currentPage;
        BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
    }

    /**
     * Confirm behaves one of two ways. If the target package is installed, confirm starts it by
     * broadcast. Otherwise confirm fetches its detail on an io thread and broadcasts a download.
     * observerWhenApexHasInstalled completes after either path, without waiting for the fetch. The
     * left button is handled by DialogDismissListener with the same observer and dialogResult.
     */
    public static void showApexDialog(final FragmentActivity activity,
                                      final String id, Observer<? super DialogResult> observerWhenApexHasInstalled, DialogResult dialogResult) {
        // Whether the package is installed is read once, when the dialog is built. Both the
        // message and the confirm action follow that value, even if installation changes while the
        // dialog is open.
        GaltenorAppInfo appInfo = AppRepository.getInstance(activity).getAppByPackage("com.levelinfinite.apexlegendsmobile");
        boolean hasApex = appInfo != null && appInfo.isInstalled();
        String dialogTipName;
        if (hasApex) {
            dialogTipName = "接游戏官方通知，后续APEX国际服将停止对国内大陆用户的服务，建议启动APEX英雄(港台服)";

        } else {
            dialogTipName = "接游戏官方通知，后续APEX国际服将停止对国内大陆用户的服务，建议下载APEX英雄(港台服)";

        }

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true);

        ContainerDialog.OnButtonClickListener injectableCallback = new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                if (hasApex) {
                    Intent it = new Intent();
                    // The start broadcast's action is the app's package name plus
                    // ".action.main.start.app.direct", and the target package goes in the "pkg"
                    // extra.
                    it.setAction(activity.getPackageName() + ".action.main.start.app.direct");
                    it.putExtra("pkg", "com.levelinfinite.apexlegendsmobile");
                    activity.sendBroadcast(it);
                } else {
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            // Only id and userid vary between calls; supportMulti is added only
                            // when SplitApkHelper.fromServer is set.
                            JSONObject requestParams = VipUtil.getApiInfo(activity);
                            try {
                                requestParams.put("v", 2);
                                requestParams.put("id", id);
                                requestParams.put("branch", SharedPrefsHelper.open(activity, "global_config").getInt("defDisplayStyle", -1));
                                requestParams.put("userid", UserInfoHelper.getInstance().getUserId(activity));
                                requestParams.put("areas", "1");
                                if (SplitApkHelper.fromServer) {
                                    requestParams.put("supportMulti", "1");
                                }
                                requestParams.put("controlapi", 1);
                                requestParams.put("isFromDomestic", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The request runs synchronously on this io thread. A parse exception
                            // is printed and yields null. A null response, null data or null app
                            // info sends no download broadcast.
                            ResponseData responseData = new RepositoryExecutor(activity.getApplicationContext())
                                    .execute(requestParams.toString(), UrlConstants.RANKING_DETAIL_URL,
                                    new ResponseParser<RankingDetailInfo>() {
                                        @Override
                                        public ResponseData<RankingDetailInfo> parse(String content) {
                                            try {
                                                return RankingDetailParser.parseDetail(activity, content);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }
                                    });


                            RankingDetailInfo rankingDetailInfo = responseData != null ? (RankingDetailInfo) responseData.data : null;
                            GaltenorAppInfo appInfo = rankingDetailInfo != null ? rankingDetailInfo.getAppInfo() : null;
                            if (appInfo != null) {
                                Intent broadcast = new Intent();
                                broadcast.putExtra("appInfo", appInfo);
                                broadcast.setAction("gspace.intent.action.download.by.pkg");
                                activity.sendBroadcast(broadcast);
                            }
                        }
                    });
                }
                // onComplete is delivered on an RxJava io thread, not on the main thread.
                Schedulers.io().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        observerWhenApexHasInstalled.onComplete();
                    }
                });
            }
        };
        ContainerDialog.OnButtonClickListener negativeCallback = new DialogDismissListener(observerWhenApexHasInstalled, dialogResult);
        builder.setRightText(activity.getString(R.string.exit_dialog_yes)).
                setLeftText(activity.getString(R.string.over_sea_lanuch_regin)).
                setMessage(dialogTipName).
                setTitle(activity.getString(R.string.first_guide_dialog_title)).
                setCancelable(true).
                setCanceledOnTouchOutside(true).
                setLeftListener(negativeCallback).
                setRightListener(injectableCallback);
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "apx");
    }

    /**
     * 自动导入微信提示
     */
    public static void showAutoImportWxDialog(DialogResult resultCallback, final FragmentActivity activity,
                                              final GaltenorAppInfo info, DialogInterface.OnDismissListener listener) {
        // There is no activity check, and info must be non-null. Both messages are rendered as
        // HTML. Back and outside touches cannot close this dialog. listener is the dismiss
        // listener, so it also runs after the button.
        String currentPage = UrlOpener.getCurrentPage(activity);
        String appPackageName = info.appPackageName;
        String msgOne = activity.getResources().getString(R.string.auto_import_weixin_v2);
        String msgTwo = activity.getResources().getString(R.string.auto_import_weixin_sub);
        String title = activity.getResources().getString(R.string.dialog_title);
        String textBtn = activity.getResources().getString(R.string.i_know);
        View layout = LayoutInflater.from(activity).inflate(R.layout.auto_import_wx, null);
        TextView tvMsgOne = layout.findViewById(R.id.msg_one);
        TextView tvMsgTwo = layout.findViewById(R.id.msg_two);
        tvMsgOne.setText(Html.fromHtml(msgOne));
        tvMsgTwo.setText(Html.fromHtml(msgTwo));
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setTitle(title).setRightText(textBtn).setContentView(layout).setStyle(0).setTitle(activity.getString(R.string.hint)).setCancelable(false).setCanceledOnTouchOutside(false).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                BiEventClick click = BiEventClick.build(currentPage, "自动导入微信", textBtn, appPackageName);
                BiUploadHelper.getInstance().reportClick(click);
            }
        }).setOnDismissListener(listener);
        ContainerDialog dialog = builder.build();
        // The show is reported to BiUploadHelper before show() is called, and again through
        // resultCallback.onDialogShow. Here that call gets false, while the translate, performance
        // and crack-app dialogs pass true.
        BiUploadHelper.getInstance().reportDialogShowForApp("游戏登录提示弹窗", info);
        dialog.show(activity.getSupportFragmentManager(), "AutoImportWxDialog");
        resultCallback.onDialogShow(false, BiEventDialogShow.build(currentPage, "自动导入微信", msgOne, appPackageName));
    }

    public static void showWxAssistantDialog(final FragmentActivity activity, ConnectWxAssistantConfig config, String currentPage, String appPkg, String biTitle) {
        // config must be non-null. The first click listener dismisses and then reports a
        // dialog-show event for the WeChat customer-service dialog; the second listener only
        // dismisses. No event is reported when the dialog first appears.
        PrivacyInfoDialog dialog = new PrivacyInfoDialog(101, null);
        dialog.setNegativeText(config.getPopCancelText());
        dialog.setPositive2Text(config.getPopConfirmText());
        dialog.setTitleText(config.getPopTitle());
        dialog.setHtmlContent(config.getPopContent());
        dialog.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                BiEventDialogShow bdeDialogShow = new BiEventDialogShow();
                bdeDialogShow.current_page = currentPage;
                bdeDialogShow.dialog_name = "微信客服弹窗";
                bdeDialogShow.dialog_type = "弹窗";
                bdeDialogShow.game_packagename = appPkg;
                bdeDialogShow.set__items("game", appPkg);
                BiUploadHelper.getInstance().reportDialogShowEvent(bdeDialogShow);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "wxFriend");
    }

    public static void showCdkDialog(FragmentActivity activity, CDKBean cdkBean, ContainerDialog.OnButtonClickListener listener) {
        // A null listener means nothing is shown. The right button is the listener itself, so
        // closing after that tap is up to the caller.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (listener == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_get_cdk_content, null, false);
        String continueStr = activity.getResources().getString(R.string.go_get_prize);

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setContentView(view).setStyle(0).setRightText(continueStr).setContentGravity(3).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(listener);
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "showCdkDialog");
    }

    public static void showCommonMsgDialog(FragmentActivity activity, String title, final String content, String cancel, String ok,
                                           ContainerDialog.OnButtonClickListener right, final ContainerDialog.OnButtonClickListener left, DialogInterface.OnDismissListener listener) {
        // An empty title falls back to arm_app_title. The buttons only mark builder1 and forward,
        // neither dismisses, so left and right own closing. listener runs only when the dialog
        // closes without any button press. The show event is reported before show().
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (StringUtils.isEmpty(title)) {
            title = activity.getResources().getString(R.string.arm_app_title);
        }
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        final StringBuilder builder1 = new StringBuilder();
        builder.setShowClose(true).setTitle(title).setMessage(content).setStyle(0).setRightText(ok).setContentGravity(3).setLeftText(cancel).setCancelable(true).setCanceledOnTouchOutside(true).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                builder1.append("click");
                if (left != null) {
                    left.onClick(dialog);
                }
            }
        }).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                builder1.append("click");
                if (right != null) {
                    right.onClick(dialog);
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (TextUtils.isEmpty(builder1.toString())) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                }
            }
        });
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.dialog_name = "兑换码弹窗";
        biEventDialogShow.dialog_content = content;
        biEventDialogShow.current_page = "会员兑换页";
        BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "showCommonMsgDialog");
    }

    /**
     * 恭喜获得优惠券
     */
    public static void showCongratulateGetVipOff(FragmentActivity activity, CouponBean couponBean) {
        // Returns for a null, finishing or destroyed activity. The Handler binds to the calling
        // thread's Looper, so this must run on a Looper thread, normally the main one. The
        // countdown runnable posts itself back onto it.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Handler handler = new Handler();
        CouponBean bean = couponBean;

        String clickIButtonCountext = activity.getString(R.string.open_now);
        String clickRButtonCountext = activity.getString(R.string.exit_dialog_no);
        String biTitle = "体验到期提示已获得优惠券";

        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.experience_end_time_vip_coupon, null, false);

        RecyclerView rvRight = dialogContent.findViewById(R.id.rv_vip_right);
        TextView tvRight = dialogContent.findViewById(R.id.tv_button_right);
        TextView tvLeft = dialogContent.findViewById(R.id.tv_button_left);
        TextView tvLeftTime = dialogContent.findViewById(R.id.tv_left_time);

        tvRight.setText(clickIButtonCountext);
        tvLeft.setText(clickRButtonCountext);

        // 每秒刷新优惠券剩余时间
        Runnable couponRunnable = new Runnable() {
            @Override
            public void run() {
                // With a null coupon the runnable returns immediately and never reposts, so no
                // countdown is shown or scheduled.
                if (bean == null) {
                    return;
                }
                bean.endTime = bean.endTime - 1;
                // endTime is compared with the current time in seconds. When endTime − now is 0 or
                // less, the view is hidden and the loop stops. Otherwise formatSeconds(endTime −
                // now) is displayed and the next tick is posted 1000 ms later.
                long now = System.currentTimeMillis() / 1000;
                if (bean.endTime - now <= 0) {
                    tvLeftTime.setVisibility(View.GONE);
                    handler.removeCallbacks(this);
                    return;
                }
                String time = TimeUtil.formatSeconds(bean.endTime - now);
                tvLeftTime.setText(time);
                tvLeftTime.setVisibility(View.VISIBLE);
                handler.postDelayed(this, 1000);
            }
        };

        // Six fixed (text, icon) privilege entries fill a three-column grid, which makes two rows.
        List<Pair<String, Integer>> titles = new ArrayList<>();
        titles.add(new Pair<>(activity.getString(R.string.vip_privilege_as1), R.drawable.privilege_1));
        titles.add(new Pair<>(activity.getString(R.string.vip_privilege_as2), R.drawable.privilege_2));
        titles.add(new Pair<>(activity.getString(R.string.vip_privilege_as3), R.drawable.privilege_translate));
        titles.add(new Pair<>(activity.getString(R.string.display_enhancement), R.drawable.ic_display_enhance_green));
        titles.add(new Pair<>(activity.getString(R.string.vip_privilege_as4), R.drawable.privilege_5));
        titles.add(new Pair<>(activity.getString(R.string.vip_privilege_4), R.drawable.privilege_4));
        rvRight.setLayoutManager(new GridLayoutManager(activity, 3));
        rvRight.setAdapter(new BenefitAdapter(titles, activity));

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        // setHideButtons(true) hides the builder's buttons; the layout's own tv_button_left and
        // tv_button_right act as the buttons and are wired after build(). The dismiss listener
        // removes the countdown, so the countdown stops on any close.
        builder.setShowClose(true).
                setContentView(dialogContent).
                setHideButtons(true).
                setRightTextColor(activity.getResources().getColor(R.color.white)).
                setStyle(0).
                setCancelable(true).
                setCanceledOnTouchOutside(true).
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.removeCallbacks(couponRunnable);
                    }
                });
        ContainerDialog containerDialog = builder.build();

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the fragment is visible. Then it opens the VIP mall with
                // the coupon, which may be null, and reports the click.
                if (containerDialog != null && containerDialog.isVisible()) {
                    containerDialog.dismiss();
                }
                GameMallVipActivity.startWithCoupon(activity, 0, bean);
                new StringBuilder().append("onClick:ABCF showCongratulateGetVipOff  bean ").append(bean);
                BiUploadHelper.getInstance().reportButtonClick("启动页", "", "", "立即优惠开通", "", "",
                        "体验到期提示已获得优惠券");
            }
        });

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerDialog != null && containerDialog.isVisible()) {
                    containerDialog.dismiss();
                }
                BiUploadHelper.getInstance().reportButtonClick("启动页", "", "", "取消", "", "", "体验到期提示已获得优惠券");
            }
        });

        containerDialog.setOnViewCreatedListener(new ContainerDialog.ContentViewListener() {
            @Override
            public void onContentViewCreated(View dialogView) {
                BiUploadHelper.ViewReporter.reportView(containerDialog.getRightButton(), biTitle, "立即优惠开通", null, "启动页");
                BiUploadHelper.ViewReporter.reportView(containerDialog.getLeftButton(), biTitle, "取消", null, "启动页");
            }
        });
        containerDialog.show(activity.getSupportFragmentManager(), "congratulateGetVip");

        // The same show counter that showExperienceEndDialog increments.
        SharedPrefsHelper helper = SharedPrefsHelper.getInstance(activity, "sp_config");
        int time = helper.getInt("sp_key_time_get_vip", 0);
        time += 1;
        helper.putInt("sp_key_time_get_vip", time);

        // The countdown starts only after show() and the counter update, and its first tick runs
        // on the handler's next loop. A "AB_CF_receive_free_vip" event is then posted on RxBus.
        handler.post(couponRunnable);
        RxBus.getInstance().post("AB_CF_receive_free_vip");
        BiUploadHelper.getInstance().reportDialogShowWithPage(biTitle, "启动页");
    }

    /**
     * 游戏信息校验失败提示，弹出时返回true
     */
    public static boolean showCrackAppDialog(final FragmentActivity activity, GaltenorAppInfo info, Observer observer, DialogResult dialogResult) {
        // Shows the warning and returns true only for a live activity and non-null info. Otherwise
        // observer.onNext(dialogResult) runs at once and false is returned, so the flow continues
        // as if start-anyway had been chosen.
        if (!ActivityUtils.isContextFinished(activity) && info != null) {
            String currentPage = UrlOpener.getCurrentPage(activity);
            String appPackageName = info.getAppPackageName();
            // The don't-remind flag is kept per package: package "a.b" gives
            // "sp_key_crack_app_info_dialog_a.b". It is written on each toggle, and each toggle is
            // also reported as a click.
            String spKey = String.format("sp_key_crack_app_info_dialog_%s", appPackageName);
            String titleStr = activity.getResources().getString(R.string.arm_app_title);
            String yesStr = activity.getResources().getString(R.string.still_start);
            String refuseStr = activity.getResources().getString(R.string.exit_dialog_no);
            String contentStr = activity.getResources().getString(R.string.current_pkg_signature_check_fail);
            View layout = LayoutInflater.from(activity).inflate(R.layout.open_checkbox_info_dialog, null, false);
            ((TextView) layout.findViewById(R.id.tv_msg_content)).setText(contentStr);
            CheckBox closeNotice = layout.findViewById(R.id.close_notice);
            closeNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPrefsHelper.getInstance(activity, "sp_config").putBoolean(spKey, isChecked);
                    BiEventClick click = BiEventClick.build(currentPage, "游戏信息校验失败提示", "" + closeNotice.getText(), appPackageName);
                    click.button_function = isChecked ? "勾选不再提醒" : "取消不再提醒";
                    BiUploadHelper.getInstance().reportClick(click);
                }
            });
            ContainerDialog.Builder builder = new ContainerDialog.Builder();
            // builder1 marks a button press, so the dismiss listener can tell it apart from back,
            // an outside touch or the close icon.
            final StringBuilder builder1 = new StringBuilder();
            builder.setShowClose(true).setTitle(titleStr).setContentView(layout).setStyle(0).setRightText(yesStr).setLeftText(refuseStr).setContentGravity(3).setCancelable(true).setCanceledOnTouchOutside(true).setLeftListener(new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialog) {
                    builder1.append("click");
                    if (observer != null) {
                        // The left button (exit_dialog_no) ends the observer with onComplete. The
                        // right button, and a close without a press, both pass dialogResult to
                        // onNext, so closing without a choice continues like start-anyway.
                        observer.onComplete();
                    }
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    BiEventClick click = BiEventClick.build(currentPage, "游戏信息校验失败提示", refuseStr, appPackageName);
                    BiUploadHelper.getInstance().reportClick(click);
                }
            }).setRightListener(new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment dialog) {
                    builder1.append("click");
                    if (observer != null) {
                        observer.onNext(dialogResult);
                    }
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    BiEventClick click = BiEventClick.build(currentPage, "游戏信息校验失败提示", yesStr, appPackageName);
                    BiUploadHelper.getInstance().reportClick(click);
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (StringUtils.isEmpty(builder1.toString())) {
                        if (observer != null) {
                            observer.onNext(dialogResult);
                        }
                    }
                }
            });
            ContainerDialog containerDialog = builder.build();
            containerDialog.show(activity.getSupportFragmentManager(), "showCrackAppDialog");
            // dialogResult must be non-null on this path; it receives true and the show event.
            dialogResult.onDialogShow(true, BiEventDialogShow.build(currentPage, "游戏信息校验失败提示", contentStr, appPackageName));
            return true;
        }
        if (observer != null) {
            observer.onNext(dialogResult);
        }
        return false;
    }

    /**
     * 被邀请方奖励弹窗
     *
     * @param activity
     * @param dismissListener
     */
    public static void showInvitedVipAwardDialog(final FragmentActivity activity, DialogInterface.OnDismissListener dismissListener) {
        String txt = activity.getString(R.string.friend_give_3_day_vip);
        String getStr = activity.getString(R.string.get_it);

        // clickResult[0] is 1 after the button when the user is logged in, 2 when the button sent
        // the user to log in, and 0 for any close without the button. The dismiss listener turns
        // it into a single click report.
        final int[] clickResult = {0};
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setTitle(txt).setRightText(getStr).setTitleColor(R.color.get_vip_dialog_title_color).setContentColor(R.color.get_vip_dialog_content_color).setBackground(R.drawable.dialog_get_vip).setRightTextColor(activity.getResources().getColor(R.color.white)).setRightBackground(R.drawable.get_3_days_vip_button_bg).setStyle(0).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {

                // When logged in, a broadcast is sent. When not, login is invoked through the
                // account router, and sp_total_info gets actor_award = 2 and HAS_WAIT_VIP_DATA =
                // 1.
                if (UserInfoHelper.getInstance().isLogin(activity)) {
                    clickResult[0] = 1;
                    Intent intent = new Intent();
                    intent.setAction(" com.galtenor.kxqp.invited_vip");
                    activity.sendBroadcast(intent);
                } else {  //登录
                    clickResult[0] = 2;
                    LoginRequest.Builder builder = new LoginRequest.Builder(activity);
                    RouterServices.accountRouter.invokeLogin(builder.build());
                    SharedPrefsHelper.getInstance(activity, "sp_total_info").putInt("actor_award", 2);
                    SharedPrefsHelper.getInstance(activity, "sp_total_info").putInt("HAS_WAIT_VIP_DATA", 1);
                }
                dialog.dismiss();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every close stores today as yyyy/MM/dd under INVITE_FRIENDS_AWARD_DAY, whatever
                // was chosen.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                String today = formatter.format(new Date());
                SharedPrefsHelper.getInstance(activity, "sp_config").putString("INVITE_FRIENDS_AWARD_DAY", today);


                String biName = "被邀请方奖励弹窗";
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "启动页";
                biEventClick.dialog_name = biName;
                biEventClick.button_name = "收下按钮";
                if (clickResult[0] == 1) {
                    biEventClick.button_function = "成功领取奖励";
                } else if (clickResult[0] == 2) {
                    biEventClick.button_function = "跳转OP登陆";
                } else {
                    // Only closes without the button add one to INVITE_FRIENDS_TOTAL_NOT, so 2
                    // becomes 3, and the report then names a tap on the surroundings.
                    int not = SharedPrefsHelper.getInstance(activity, "sp_config").getInt("INVITE_FRIENDS_TOTAL_NOT", 0);
                    not += 1;
                    SharedPrefsHelper.getInstance(activity, "sp_config").putInt("INVITE_FRIENDS_TOTAL_NOT", not);

                    biEventClick.button_function = "未领取奖励";
                    biEventClick.button_name = "点击弹窗周边";
                }
                BiUploadHelper.getInstance().reportClick(biEventClick);

                // The caller's dismiss listener runs last, after the preference writes and the
                // report.
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "showGetVipFromVipFromFriendss");

        BiUploadHelper.getInstance().reportDialogShowWithPage("被邀请方奖励弹窗", "启动页");
    }

    /**
     * 删除订单确认弹窗
     */
    public static void showDeleteOrderDialog(FragmentActivity activity, ContainerDialog.OnButtonClickListener listener) {
        // The left button dismisses. The right button is listener itself, which owns closing the
        // dialog.
        String txt = activity.getString(R.string.confirm_delete_order);
        String getStr = activity.getString(R.string.reset_sure);
        String cancelStr = activity.getString(R.string.exit_dialog_no);


        View inflate = LayoutInflater.from(activity).inflate(R.layout.switch_ip_layout, null);
        TextView tvMessage = (TextView) inflate.findViewById(R.id.plugin_tv_message);
        tvMessage.setText(Html.fromHtml(txt));

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setContent(txt).setContentGravity(Gravity.CENTER).setLeftText(cancelStr).setRightText(getStr).setRightTextColor(activity.getResources().getColor(R.color.white)).setStyle(0).setCancelable(true).setCanceledOnTouchOutside(true).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
            }
        }).setRightListener(listener);
        ContainerDialog dialog = builder.build();
        dialog.show(activity.getSupportFragmentManager(), "deleteGac");
    }

    /**
     * 朋友支付成功
     */
    public static void showFriendPaySuccessDialog(FragmentActivity activity, String serverInfo) {
        // An empty serverInfo keeps the text the layout defines for tv_server_success_info. The
        // button only dismisses.
        String title = activity.getResources().getString(R.string.i_know);
        String cancelTitle = activity.getResources().getString(R.string.cancel);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_friend_pay_succes, null);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_server_success_info);
        if (!StringUtils.isEmpty(serverInfo)) {
            tvMessage.setText(serverInfo);
        }

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setStyle(1)
                .setContentView(dialogView).setRightText(title).setCancelable(true).setCanceledOnTouchOutside(true).setRightTextColor(activity.getResources().getColor(R.color.white)).setStyle(0).setRightListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                }).setCancelable(true)
                .setCanceledOnTouchOutside(true);
        ContainerDialog containerDialog = builder.build();
        containerDialog.show(activity.getSupportFragmentManager(), "showFriendPaySuccess");

        BiUploadHelper.getInstance().reportDialogShowWithPage("好友支付成功通知弹窗", "启动页");
    }

    public static void showJumpToWxDialog(FragmentActivity activity, String title, String content, String cancelText, String confirmText,
                                          ContainerDialog.OnButtonClickListener confirmCallback, ContainerDialog.OnButtonClickListener cancelCallback,
                                          DialogInterface.OnDismissListener listener, ContainerDialog.ContentViewListener contentViewListener) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // An empty cancelText falls back to show_next_time, read through the application context.
        // The buttons forward without dismissing; listener runs only when the dialog closes
        // without a press.
        String cancelStr = TextUtils.isEmpty(cancelText) ? AppContext.getContext().getString(R.string.show_next_time) : cancelText;
        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        final StringBuilder builder1 = new StringBuilder();
        builder.setShowClose(true).setTitle(title).setSubMessage(content).setStyle(0).setMessageGravity(0).setRightText(confirmText).setContentGravity(Gravity.CENTER).setLeftText(cancelStr).setCancelable(true).setCanceledOnTouchOutside(true).setLeftListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                builder1.append("click");
                if (cancelCallback != null) {
                    cancelCallback.onClick(dialog);
                }
            }
        }).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                builder1.append("click");
                if (confirmCallback != null) {
                    confirmCallback.onClick(dialog);
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (TextUtils.isEmpty(builder1.toString())) {
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                }
            }
        });
        ContainerDialog dialog = builder.build();
        dialog.setOnViewCreatedListener(contentViewListener);
        dialog.show(activity.getSupportFragmentManager(), "showJumpToWxDialog");
    }

    @Nullable
    public static ContainerDialog showJumpWxDialog(Context context, FragmentManager manager, String title, String content,
                                                   String cancelText, String confirmText, WXconfig wxConfig,
                                                   PopupHelper.PopupInfo dialogInfo, DialogInterface.OnCancelListener cancelListener) {
        // Returns null without showing when context is unusable, manager is null or wxConfig is
        // null. A null dialogInfo is logged but allowed: the dialog still shows, and every BI
        // report is skipped.
        if (!ActivityUtils.isContextUnusable(context) && manager != null) {
            if (wxConfig == null) {
                Log.e(TAG, "showJumpWxDialog: wXconfig is null");
                return null;
            }
            if (dialogInfo == null) {
                Log.e(TAG, "showJumpWxDialog: dialogInfo is null");
            }
            // A cancel by back or outside touch reaches cancelListener with the dialog, while the
            // left button reaches it with null, so the listener must accept both.
            ContainerDialog containerDialog = new ContainerDialog.Builder().setStyle(0).setShowClose(true).setTitleGravity(3).setTitle(title).setMessage(content).setContentGravity(Gravity.CENTER).setCanceledOnTouchOutside(true).setLeftText(cancelText)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (cancelListener != null) {
                                cancelListener.onCancel(dialog);
                            }
                        }
                    }).setLeftListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            if (dialogInfo != null) {
                                BiEventClick click = new BiEventClick();
                                click.current_page = dialogInfo.currentPage;
                                click.dialog_name = dialogInfo.dialogName;
                                // Button names join the page and the button text, for example page
                                // "P" and cancel text "C" give "P_C". The package is added only
                                // when it is non-empty.
                                click.button_name = dialogInfo.currentPage + "_" + cancelText;
                                if (!StringUtils.isEmpty(dialogInfo.packageName)) {
                                    click.game_packagename = dialogInfo.packageName;
                                    click.set__items("game", click.game_packagename);
                                }
                                BiUploadHelper.getInstance().reportClick(click);
                            }
                            dialog.dismissAllowingStateLoss();
                            if (cancelListener != null) {
                                cancelListener.onCancel(null);
                            }
                        }
                    }).setRightText(confirmText).setRightListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            if (dialogInfo != null) {
                                BiEventClick click = new BiEventClick();
                                click.current_page = dialogInfo.currentPage;
                                click.dialog_name = dialogInfo.dialogName;
                                click.button_name = dialogInfo.currentPage + "_" + confirmText;
                                if (!StringUtils.isEmpty(dialogInfo.packageName)) {
                                    click.game_packagename = dialogInfo.packageName;
                                    click.set__items("game", click.game_packagename);
                                }
                                BiUploadHelper.getInstance().reportClick(click);
                            }
                            // Closes first, then jumps through WeixinJumper with the config's
                            // appid and deeplink; dialogInfo is passed even when null.
                            dialog.dismissAllowingStateLoss();
                            WeixinJumper.jumpWithConfig(context, wxConfig.appid, wxConfig.deeplink, wxConfig, dialogInfo);
                        }
                    }).build();
            containerDialog.show(manager, "showJumpWxDialog");
            if (dialogInfo != null) {
                BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                biEventDialogShow.current_page = dialogInfo.currentPage;
                biEventDialogShow.dialog_name = dialogInfo.dialogName;
                biEventDialogShow.dialog_type = "弹窗";
                if (!StringUtils.isEmpty(dialogInfo.packageName)) {
                    biEventDialogShow.game_packagename = dialogInfo.packageName;
                    biEventDialogShow.set__items("game", biEventDialogShow.game_packagename);
                }
                BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
            }
            return containerDialog;
        }
        Log.e(TAG, "showJumpWxDialog: context is null or fm is null");
        return null;
    }

    @Nullable
    public static ContainerDialog showLuckyDrawDialog(Context context, FragmentManager manager, String title, String content,
                                                      String cancelText, String confirmText, WXconfig wxConfig,
                                                      PopupHelper.PopupInfo dialogInfo, DialogInterface.OnCancelListener cancelListener) {
        // Same checks and null rules as showJumpWxDialog. Here the content goes to the
        // sub-message, clicks are built with BiEventClick.build, and button exposures are reported
        // once the view exists.
        if (!ActivityUtils.isContextUnusable(context) && manager != null) {
            if (wxConfig == null) {
                Log.e(TAG, "showLuckyDrawDialog: wXconfig is null");
                return null;
            }
            if (dialogInfo == null) {
                Log.e(TAG, "showLuckyDrawDialog: dialogInfo is null");
            }
            ContainerDialog containerDialog = new ContainerDialog.Builder().setStyle(0).setShowClose(true).setTitle(title).setSubMessage(content).setMessageGravity(0).setStyle(0).setContentGravity(Gravity.CENTER).setCanceledOnTouchOutside(true).setLeftText(cancelText)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (cancelListener != null) {
                                cancelListener.onCancel(dialog);
                            }
                        }
                    }).setLeftListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            if (dialogInfo != null) {
                                BiEventClick click = BiEventClick.build(dialogInfo.currentPage, dialogInfo.dialogName, cancelText, dialogInfo.packageName);
                                BiUploadHelper.getInstance().reportClick(click);
                            }
                            dialog.dismissAllowingStateLoss();
                            if (cancelListener != null) {
                                cancelListener.onCancel(null);
                            }
                        }
                    }).setRightText(confirmText).setRightListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            if (dialogInfo != null) {
                                BiEventClick click = BiEventClick.build(dialogInfo.currentPage, dialogInfo.dialogName, confirmText, dialogInfo.packageName);
                                BiUploadHelper.getInstance().reportClick(click);
                            }
                            dialog.dismissAllowingStateLoss();
                            // Before the jump, if either SwitchState go-WeChat variant is on,
                            // sp_key_finish_real_name_go_wx is set in sp_config.
                            if (SwitchState.isGoWxTypeOne() || SwitchState.isGoWxTypeTwo()) {
                                SharedPrefsHelper.getInstance(context, "sp_config").putBoolean("sp_key_finish_real_name_go_wx", true);
                            }
                            WeixinJumper.jumpWithConfig(context, wxConfig.appid, wxConfig.deeplink, wxConfig, dialogInfo);
                        }
                    }).build();
            if (dialogInfo != null) {
                containerDialog.setOnViewCreatedListener(new ContainerDialog.ContentViewListener() {
                    @Override
                    public void onContentViewCreated(View dialogView) {
                        // Exposure names append the button text and "按钮": dialog "D" and confirm
                        // "OK" give "D_OK按钮".
                        BiUploadHelper.ViewReporter.reportGameView(containerDialog.getRightButton(), dialogInfo.dialogName,
                                dialogInfo.dialogName + "_" + confirmText + "按钮", null, dialogInfo.currentPage, dialogInfo.packageName);
                        BiUploadHelper.ViewReporter.reportGameView(containerDialog.getLeftButton(), dialogInfo.dialogName,
                                dialogInfo.dialogName + "_" + cancelText + "按钮", null, dialogInfo.currentPage, dialogInfo.packageName);
                    }
                });
            }
            containerDialog.show(manager, "showLuckyDrawDialog");
            if (dialogInfo != null) {
                // The show event uses content as its dialog content.
                BiEventDialogShow biEventDialogShow = BiEventDialogShow.build(dialogInfo.currentPage, dialogInfo.dialogName, content, dialogInfo.packageName);
                BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
            }
            return containerDialog;
        }
        Log.e(TAG, "showLuckyDrawDialog: context is null or fm is null");
        return null;
    }

    /**
     * VIP购买后抽奖弹窗
     */
    public static void showVipLuckyDrawDialog(Context context, FragmentManager manager, WXconfig wxConfig,
                                              PopupHelper.PopupInfo dialogInfo, DialogInterface.OnCancelListener cancelListener) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread through ThreadPool. wxConfig and dialogInfo must be
                // non-null. The caller's dialogInfo.dialogName is overwritten before the context
                // check: page "P" gives "P_VIP购买后抽奖弹窗".
                String popContent = wxConfig.getPopContent();
                String popCancelText = wxConfig.getPopCancelText();
                String popConfirmText = wxConfig.getPopConfirmText();
                String popTitle = wxConfig.getPopTitle();
                dialogInfo.dialogName = dialogInfo.currentPage + "_VIP购买后抽奖弹窗";
                if (ActivityUtils.isContextUnusable(context)) {
                    return;
                }
                showLuckyDrawDialog(context, manager, popTitle, popContent, popCancelText, popConfirmText, wxConfig, dialogInfo, cancelListener);
            }
        });
    }

    /**
     * 退出游戏的游戏群弹窗
     */
    public static void showExitGameGroupDialog(GroupDialogHost host, WXconfig wxConfig, String gameName, String packageName,
                                               DialogInterface.OnCancelListener cancelListener) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // host.getActivity() must be non-null, because its fragment manager is read before
                // the validity check.
                FragmentActivity activity = host.getActivity();
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                if (!ActivityUtils.isActivityValid(activity)) {
                    return;
                }
                // popTitle is used as a format with gameName as the argument, so "X%sY" with "G"
                // gives "XGY".
                String title = String.format(wxConfig.getPopTitle(), gameName);
                String popContent = wxConfig.getPopContent();
                String popCancelText = wxConfig.getPopCancelText();
                String popConfirmText = wxConfig.getPopConfirmText();
                // This PopupInfo gets no currentPage. host is notified only when
                // showLuckyDrawDialog returns a dialog.
                PopupHelper.PopupInfo dialogInfo = new PopupHelper.PopupInfo();
                dialogInfo.dialogName = "退出游戏的游戏群弹窗";
                dialogInfo.packageName = packageName;
                if (showLuckyDrawDialog(activity, supportFragmentManager, title, popContent, popCancelText, popConfirmText, wxConfig,
                        dialogInfo, cancelListener) != null) {
                    host.onGroupDialogShown(false, null);
                }
            }
        });
    }

    /**
     * 完成实名认证后的引导弹窗
     */
    public static void showRealNameFinishDialog(Context context, FragmentManager manager, WXconfig wxConfig, String currentPage,
                                                @Nullable String packageName, DialogInterface.OnCancelListener cancelListener) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                if (ActivityUtils.isContextUnusable(context)) {
                    return;
                }
                // Picks the copy from the first SwitchState test that is on, checked in order:
                // official group, new gift, customer service. With none on, content and dialogName
                // are empty, but the dialog is still attempted with empty content.
                int get_immediately = R.string.get_immediately;
                String confirmStr = context.getString(get_immediately);
                String dialogName;
                String content;
                if (SwitchState.isOfficialGroupTest()) {
                    content = context.getString(R.string.invite_to_join_official_group);
                    confirmStr = context.getString(R.string.add_now);
                    dialogName = currentPage + "_实名认证组队";
                } else if (SwitchState.isNewGiftTest()) {
                    content = context.getString(R.string.we_prepare_new_gift);
                    confirmStr = context.getString(get_immediately);
                    dialogName = currentPage + "_新手大礼包";
                } else if (SwitchState.isCustomerServiceTest()) {
                    content = context.getString(R.string.we_allocation_customer);
                    confirmStr = context.getString(R.string.add_wx_group);
                    dialogName = currentPage + "_专属客服";
                } else {
                    dialogName = "";
                    content = "";
                }
                String title = context.getString(R.string.congratulate_finish_real_name);
                String cancelStr = context.getString(R.string.show_next_time);
                PopupHelper.PopupInfo dialogInfo = new PopupHelper.PopupInfo();
                // With an empty currentPage, dialogInfo is passed as constructed, without page,
                // package or name.
                if (!StringUtils.isEmpty(currentPage)) {
                    dialogInfo.currentPage = currentPage;
                    dialogInfo.packageName = packageName;
                    dialogInfo.dialogName = dialogName;
                }
                // A null wxConfig makes showJumpWxDialog return null, so nothing shows.
                showJumpWxDialog(context, manager, title, content, cancelStr, confirmStr, wxConfig, dialogInfo, cancelListener);
            }
        });
    }

    /**
     * 下载/更新游戏群弹窗
     */
    public static void showDownloadGroupDialog(Context context, FragmentManager manager, WXconfig wxConfig, String gameName,
                                               PopupHelper.PopupInfo dialogInfo) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // A null wxConfig returns before anything else. dialogInfo must be non-null, and
                // its dialogName is overwritten with the page plus the download/update group
                // suffix. No cancel listener is passed on.
                if (wxConfig == null) {
                    return;
                }
                String title = String.format(wxConfig.getPopTitle(), gameName);
                String popContent = wxConfig.getPopContent();
                String popCancelText = wxConfig.getPopCancelText();
                String popConfirmText = wxConfig.getPopConfirmText();
                dialogInfo.dialogName = dialogInfo.currentPage + "_下载/更新游戏群弹窗";
                if (ActivityUtils.isContextUnusable(context)) {
                    return;
                }
                showLuckyDrawDialog(context, manager, title, popContent, popCancelText, popConfirmText, wxConfig, dialogInfo, null);
            }
        });
    }

    /**
     * 下载按钮点击引导私域弹窗
     *
     * @param showCloseDialog 为false时不显示弹窗
     * @param context
     * @param currentPage
     */
    public void showPrivateDialog(boolean showCloseDialog, final FragmentActivity context, final String currentPage,
                                  final String packagename, final String gameName, int openType,
                                  final WXconfig wxConfig) {

        // Returns for an invalid activity or a null wxConfig, and all dialog texts come from the
        // config. The handler is built before the show check. With showCloseDialog false the
        // dialog is never shown and handle(103) runs at once. Otherwise the first click listener
        // calls handle(100) and the second one only dismisses.
        if (!ActivityUtils.isActivityValid(context)) {
            return;
        }
        if (wxConfig == null) {
            return;
        }

        String msg = wxConfig.getPopContent();
        String title = wxConfig.getPopTitle();
        String cancelStr = wxConfig.getPopCancelText();
        String confirmStr = wxConfig.getPopConfirmText();

        PrivacyInfoDialog dialog = new PrivacyInfoDialog(101, wxConfig);
        dialog.setNegativeText(cancelStr);
        dialog.setPositive2Text(confirmStr);
        dialog.setTitleText(title);
        dialog.setHtmlContent(msg);

        PrivacyDialogHandler handler = new DownloadGuideClickCallback(this, dialog, packagename, gameName, wxConfig, currentPage, context, openType);
        if (!showCloseDialog) {
            handler.handle(103);
            return;
        }

        dialog.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(100);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = currentPage;
        biEventDialogShow.dialog_name = "下载按钮点击引导私域弹窗";
        biEventDialogShow.game_packagename = packagename;
        // The "game" item here gets gameName, while game_packagename holds the package.
        biEventDialogShow.set__items("game", gameName);
        BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);

        dialog.show(context.getSupportFragmentManager(), "PrivateDialog");
    }

    /**
     * A non-static inner class, so each subclass instance needs an enclosing DialogHelper;
     * showPrivateDialog supplies this. dialog is the PrivacyInfoDialog the handler works on, and
     * handle(int) receives the codes that showPrivateDialog passes.
     */
    public abstract class PrivacyDialogHandler {
        public PrivacyInfoDialog dialog;

        public PrivacyDialogHandler(PrivacyInfoDialog dialog) {
            this.dialog = dialog;
        }

        public abstract void handle(int type);
    }

    public interface SimpleCallback {
        void onCallback();
    }


    /**
     * 请求云端数据，再拉取微信
     *
     * @param activity
     * @param currentPage
     * @param secondArea
     * @param packagename
     */
    public void requestPrivateDialog(final FragmentActivity activity, final String currentPage, final String
            secondArea, final String packagename, final String gameName, int openType) {
        // With the WeChat package installed, this goes straight to the remote-config flow.
        // Otherwise it shows loading and runs PrivateDialogLoadTask on an io thread, handing it
        // loadingDialog.
        if (UrlOpener.isAppInstalled(activity, "com.tencent.mm")) {
            // On this path showCloseDialog is true, so the guide dialog is shown instead of its
            // handler being called directly.
            showPrivateDialogNew(true, activity, currentPage, secondArea, packagename, gameName, openType);
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.showWithMessage(activity.getString(R.string.loading));

        ThreadPool.io(new PrivateDialogLoadTask(this, activity, packagename, loadingDialog, currentPage,
                openType, secondArea, gameName));
    }


    /**
     * 提示未安装游戏，引导进入游戏详情页
     *
     * @param activity    　此context不能为applicationContext
     * @param packageName 游戏包名
     * @param currentPage 当前页
     * @param secondArea  二级页
     */
    public void showNotInstalledGameDialog(FragmentActivity activity, String packageName, String currentPage, String secondArea) {
        // Only a null activity is checked. The button opens the game detail unless the page is
        // already the detail page, but it still opens from the detail page's recommendation area.
        // Example: page "详情页" with any other secondArea does not navigate; any other page opens
        // AppDetailActivity.
        if (activity == null) {
            return;
        }

        String title = activity.getResources().getString(R.string.not_install_game);
        String content = activity.getResources().getString(R.string.please_download_import_our_play);
        String right = activity.getResources().getString(R.string.exit_dialog_yes);

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        builder.setShowClose(true).setTitle(title).setContent(content).setContentGravity(Gravity.CENTER).setRightText(right).setRightTextColor(activity.getResources().getColor(R.color.white)).setStyle(0).setCancelable(true).setCanceledOnTouchOutside(true).setRightListener(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                if (!TextUtils.equals(currentPage, "详情页") || TextUtils.equals(secondArea, "游戏详情页_为您推荐")) {
                    AppDetailActivity.start(activity, packageName, "");
                }
            }
        });
        ContainerDialog containerDialog = builder.build();
        containerDialog.show(activity.getSupportFragmentManager(), "go_detail_activity");
    }



    /**
     * 下载按钮点击，离开当前页，引导进入到社群弹窗；
     */
    public void showPrivateDialogNew(boolean showCloseDialog, final FragmentActivity activity, final String
            currentPage, final String secondArea, final String packagename, final String gameName, final
                                     int openType) {
        // A loading dialog is shown before any activity check. The request asks for the
        // "siyu_download_qrcode" config, and the LiveData is observed with the activity as owner.
        // The callback is therefore delivered only while the activity is at least started and is
        // removed once it is destroyed.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.showWithMessage(activity.getString(R.string.loading));

        new StringBuilder().append("showPrivateDialogNew: showDialog ").append(showCloseDialog).append("  gamePackage  ").append(packagename)
                .append(" currentPage  ").append(currentPage).append("   secondArea  ").append(secondArea);
        final ServerApi apiService = ApiManager2.create(ServerApi.class);
        apiService.getWxGuideConfig(NewWxConfig.getRequestBody("siyu_download_qrcode")).asLiveData().observe(activity, new androidx.lifecycle.Observer<Response<NewWxConfig>>() {
            @Override
            public void onChanged(Response<NewWxConfig> response) {
                // The loading dialog is closed before the activity check, so the spinner goes
                // away even when nothing else is shown.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                new StringBuilder().append("onChanged: ").append(response);
                if (!ActivityUtils.isActivityValid(activity)) {
                    return;
                }

                // A failed or empty response, or data without that key, falls back to the
                // not-installed-game prompt. Otherwise showPrivateDialog runs with the same
                // showCloseDialog.
                if (response == null || !response.isSuccess() || response.getData() == null) {
                    showNotInstalledGameDialog(activity, packagename, currentPage, secondArea);
                } else {
                    NewWxConfig c = response.getData();
                    WXconfig wxCongif = c.findNewWxConfig("siyu_download_qrcode");

                    if (wxCongif != null) {
                        DialogHelper.this.showPrivateDialog(showCloseDialog, activity, currentPage, packagename, gameName, openType, wxCongif);
                    } else {
                        showNotInstalledGameDialog(activity, packagename, currentPage, secondArea);
                    }
                }
            }
        });
    }

    // ---- The notice dialog of CustomNoticeDialogUtil, under the names the import and media screens use ----

    /** The two buttons of the notice dialog; callers name them left/right or cancel/confirm. */
    public interface DialogButtonListener extends CustomNoticeDialogUtil.DialogClickListener {
        /**
         * Bridges the notice dialog's callbacks: onLeftClick calls onCancel and onRightClick calls
         * onConfirm, and both are empty by default. Implement either pair; overriding onLeftClick
         * or onRightClick bypasses the matching onCancel or onConfirm.
         */
        @Override
        default void onLeftClick(Dialog dialog) {
            onCancel(dialog);
        }

        @Override
        default void onRightClick(Dialog dialog) {
            onConfirm(dialog);
        }

        default void onCancel(Dialog dialog) {
        }

        default void onConfirm(Dialog dialog) {
        }
    }

    /**
     * Adds nothing to CheckChangeListener; it gives callers a DialogHelper name for the checkbox
     * callback.
     */
    public interface DialogCheckListener extends CustomNoticeDialogUtil.CheckChangeListener {
    }

    public static Dialog createCheckDialog(Context context, String content, boolean isHideLeft, String leftText, String rightText,
                                           DialogButtonListener listener, boolean showCheckBox, DialogCheckListener checkListener) {
        // createCheckDialog and showConfirmDialog make the same call with the same arguments and
        // return what createNoticeDialog returns.
        return CustomNoticeDialogUtil.createNoticeDialog(context, content, isHideLeft, leftText, rightText, listener, showCheckBox, checkListener);
    }

    public static Dialog showConfirmDialog(Context context, String content, boolean isHideLeft, String leftText, String rightText,
                                           DialogButtonListener listener, boolean showCheckBox, DialogCheckListener checkListener) {
        return CustomNoticeDialogUtil.createNoticeDialog(context, content, isHideLeft, leftText, rightText, listener, showCheckBox, checkListener);
    }

    public static Dialog createConfirmDialog(Context context, String content, boolean isHideLeft, String leftText, String rightText,
                                             DialogButtonListener listener) {
        // Uses the createNoticeDialog overload that takes no checkbox arguments.
        return CustomNoticeDialogUtil.createNoticeDialog(context, content, isHideLeft, leftText, rightText, listener);
    }

    public static void showYoungUserDialog(FragmentActivity activity, String currentPage) {
        // Alias for showYoungPeopleDialog with the same arguments.
        showYoungPeopleDialog(activity, currentPage);
    }

    public static void showPayConfirmDialog(FragmentActivity activity, ContainerDialog.OnButtonClickListener yesCallback,
                                            ContainerDialog.OnButtonClickListener noCallback, String currentPage) {
        // Alias for showPayBeforeDialog, so the null-dialog callback rules described there apply
        // here too.
        showPayBeforeDialog(activity, yesCallback, noCallback, currentPage);
    }
}
