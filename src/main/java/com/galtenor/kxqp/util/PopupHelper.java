/*
 * Shows popup dialogs that either send the user to another app through WeixinJumper or let them
 * save a QR image to the gallery, and reports each show and click through BiUploadHelper.
 * showWxPopup picks the path. When com.tencent.mm is not installed, it loads a QR bitmap through
 * ImageLoader and builds a Dialog on the Activity behind the context. When the app is installed,
 * it appends common query parameters to the deeplink and jumps straight there. PopupInfo carries
 * the page, button and dialog names reported with each event, and popupTextMap may overwrite
 * PopupInfo.dialogName in place, changing the caller's object. appendTrackParams rewrites the
 * links stored on a WXconfig, so it affects only jumps made after it runs.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.glide.GlideUtils;
import com.mibelor.glide.callback.ResourceCallback;
import com.mibelor.permissions.core.PermissionCallback;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.publicnumber.WeixinJumper;

import java.util.HashMap;

public class PopupHelper {
    /**
     * Static mutable map from a dialog name to the name reported on the no-app path, filled once
     * in the static block; a name with no entry (or an empty value) leaves PopupInfo.dialogName
     * unchanged.
     */
    static HashMap<String, String> popupTextMap = new HashMap<>();

    static {
        popupTextMap.put("启动栏私域弹窗", "启动栏未安装微信");
        popupTextMap.put("游戏商城私域弹窗", "游戏商城未安装微信");
        popupTextMap.put("我的页面私域弹窗", "我的页面未安装微信");
        popupTextMap.put("VIP购买后私域小程序弹窗", "VIP购买后未安装微信");
        popupTextMap.put("引导私域弹窗", "预约未安装微信");
        popupTextMap.put("新注册用户专属福利弹窗", "新注册送VIP未安装微信");
        popupTextMap.put("详情页私域弹窗", "微信交流群未安装微信");
        popupTextMap.put("下载按钮点击引导私域弹窗", "下载导流未安装微信");

    }

    /**
     * 展示图片弹窗
     *
     * @param url
     */
    public static void showImageDialog(Context context, String url, PopupInfo info) {
        // The statistics event is sent before the image loads, so it is counted even when loading
        // fails and no dialog appears.
        StatisticsManager2.getInstance().uploadStatistics(context, 163000, 3, "点击启动栏推广(弹框)");
        // Loading and dialog creation are posted to the main thread; on success showSaveQrDialog
        // builds the dialog, on failure only a server-error toast is shown.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.with(context).asBitmap().load(url).into(new ResourceCallback() {
                    @Override
                    public void onResourceReady(Object resource) {
                        // asBitmap() was requested, so the loaded resource is cast to Bitmap.
                        onBitmapLoaded((Bitmap) resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        ToastUtil.showToast(context, R.string.server_error, Toast.LENGTH_SHORT);
                    }

                    public void onBitmapLoaded(Bitmap bitmap) {
                        showSaveQrDialog(context, bitmap, info);
                    }
                });
            }
        });
    }

    /**
     * Returns without showing anything when the bitmap is null or the context does not resolve to
     * an Activity, since the dialog and the permission request both need one.
     */
    private static void showSaveQrDialog(final Context context, final Bitmap bitmap, PopupInfo info) {
        final Activity activity = ActivityUtils.toActivity(context);
        if (bitmap == null || activity == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.theme_dialog_no_title2);
        dialog.setContentView(R.layout.save_qr_code_layout);
        final Window window = dialog.getWindow();
        if (window != null) {
            // A width and height of -1 equal LayoutParams.MATCH_PARENT, so the dialog window fills
            // the screen.
            final WindowManager.LayoutParams params = window.getAttributes();
            //宽
            params.width = -1;
            //高
            params.height = -1;
            window.setAttributes(params);
        }
        ImageView bgView = dialog.findViewById(R.id.bg_iv);
        // The bitmap is passed to GlideUtils.fitCenter with the screen width in pixels as the
        // width bound and Integer.MAX_VALUE as the height bound, so only the width limits it.
        bgView.setImageBitmap(GlideUtils.fitCenter(context, bitmap, context.getResources().getDisplayMetrics().widthPixels, Integer.MAX_VALUE));
        // Rewrites dialogName before either event is built, so both the click and the show event
        // report the mapped name; for example "引导私域弹窗" becomes "预约未安装微信".
        if (info != null && !StringUtils.isEmpty(popupTextMap.get(info.dialogName))) {
            info.dialogName = popupTextMap.get(info.dialogName);
        }
        TextView callView = dialog.findViewById(R.id.save_to_local);
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Saving happens only inside onGranted, the only callback overridden here;
                // otherwise the dialog closes only through the close button.
                PermissionHelper.requestStoragePermission(activity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The isShowing guard covers a permission result arriving after the close
                        // button has already dismissed the dialog.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        StatisticsManager2.getInstance().uploadStatistics(context, 163000, 4, "保存图片(弹框)");
                        // saveImage runs on the IO pool, so the success toasts below appear before
                        // the write finishes; a failed write later shows its own failure toast.
                        PopupHelper.saveImage(context, bitmap);
                        if (GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                            Toast.makeText(context, R.string.save_success_and_open_wechat, Toast.LENGTH_LONG).show();
                            WeixinJumper wxJumper = new WeixinJumper();
                            wxJumper.openWeixin(context);
                        } else {
                            Toast.makeText(context, R.string.save_success_in_photo_album, Toast.LENGTH_LONG).show();
                        }
                        // Page and dialog names are copied only when info exists; page type and
                        // button fields are fixed for this dialog.
                        BiEventClick biEventClick = new BiEventClick();
                        if (info != null) {
                            biEventClick.current_page = info.currentPage;
                            biEventClick.dialog_name = info.dialogName;
                        }
                        biEventClick.page_type = "弹框页";
                        biEventClick.button_name = "保存图片";
                        biEventClick.button_function = "展示二维码";

                        BiUploadHelper.getInstance().reportClick(biEventClick);
                    }
                });
            }
        });

        View view = dialog.findViewById(R.id.dismiss_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // The show event is reported after show() and only when info is non-null, using the
        // possibly remapped dialogName.
        dialog.show();

        if (info != null) {
            BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
            biEventDialogShow.dialog_name = info.dialogName;
            biEventDialogShow.current_page = info.currentPage;
            biEventDialogShow.dialog_type = "弹窗";
            BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
        }

    }

    /**
     * Writes the bitmap to the system gallery on the IO pool, with a null title and description.
     * Failures are printed and shown in a toast, and the caller is never told the result. The bitmap must stay
     * usable until the task runs.
     */
    public static void saveImage(final Context context, final Bitmap bitmap) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                //保存到本地
                boolean saved = false;
                try {
                    // insertImage returns the new content URI or null, so both a null result and a
                    // thrown exception count as not saved.
                    saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null) != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!saved) {
                    // The failure toast is posted to the main thread because this code runs on an
                    // IO thread.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.save_picture_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 展示弹窗配置
     *
     * @param context
     * @param data
     */
    public static void showWxConfigDialog(final Context context, final WXconfig data, PopupInfo info) {
        // Remaps dialogName before loading, so the events in showVipGainDialog report the mapped
        // name; info must be non-null here.
        if (!StringUtils.isEmpty(popupTextMap.get(info.dialogName))) {
            info.dialogName = popupTextMap.get(info.dialogName);
        }
        showWxQrDialog(context, data, info);
    }


    /**
     * 展示微信二维码弹窗
     */
    public static void showWxQrDialog(final Context context, final WXconfig config, final PopupInfo info) {
        // Unlike showImageDialog, the load is not wrapped in ThreadPool.mainThread, so it starts
        // on the caller's thread.
        ImageLoader.with(context).asBitmap().load(config.qrcode).into(new ResourceCallback() {
            @Override
            public void onResourceReady(Object resource) {
                onBitmapLoaded((Bitmap) resource);
            }

            public void onBitmapLoaded(Bitmap bitmap) {
                showVipGainDialog(context, bitmap, config, info);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                ToastUtil.showToast(context, R.string.server_error, Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Builds a centred dialog from config.title, config.desc and the QR bitmap; returns early when
     * the bitmap is null or no Activity backs the context.
     */
    private static void showVipGainDialog(final Context context, final Bitmap bitmap, final WXconfig config, final PopupInfo info) {
        final Activity activity = ActivityUtils.toActivity(context);
        if (bitmap == null || activity == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);
        View view = LayoutInflater.from(context).inflate(R.layout.vip_gain_dialog_layout, null);
        TextView title = view.findViewById(R.id.vip_dialog_title);
        title.setText(config.title);
        TextView content = view.findViewById(R.id.vip_dialog_content);
        content.setText(config.desc);
        ImageView qrcodeView = view.findViewById(R.id.qr_code_iv);
        qrcodeView.setImageBitmap(bitmap);
        TextView saveView = view.findViewById(R.id.save_picture);
        //vip到账，有微信，保存图片button文案修改
        if (config.type == 2) {
            saveView.setText(GSUtil.isAppInstalled(context, "com.tencent.mm") ? R.string.gain_next_day_award : R.string.save_picture);
        }
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                PermissionHelper.requestStoragePermission(activity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        dialog.dismiss();
                        if (config.type == 2) {
                            SharedPrefsHelper.getInstance(context, "sp_config").putBoolean("sp_key_has_save_picture_from_vip_access_dialog", true);
                        }
                        // Without the app the bitmap is saved to the gallery; with it, the user
                        // goes to the mini program named by config.appid and config.deeplink and
                        // nothing is saved.
                        if (!GSUtil.isAppInstalled(context, "com.tencent.mm")) {
                            //没有微信保存到本地
                            PopupHelper.saveImage(context, bitmap);
                            // This toast appears before the asynchronous save finishes.
                            Toast.makeText(context, R.string.save_success_in_photo_album, Toast.LENGTH_LONG).show();
                        } else {
                            //跳转微信
                            WeixinJumper.launchMiniProgram(context, config.appid, config.deeplink);
                        }
                        // info is used without a null check, so callers must pass one; buttonName
                        // and buttonFunction come from the caller, not from fixed text.
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.current_page = info.currentPage;
                        biEventClick.page_type = "弹框页";
                        biEventClick.button_name = info.buttonName;
                        biEventClick.button_function = info.buttonFunction;
                        biEventClick.dialog_name = info.dialogName;
                        BiUploadHelper.getInstance().reportClick(biEventClick);
                    }
                });
            }
        });

        dialog.setContentView(view);
        final Window window = dialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams lp1 = window.getAttributes();
            // Width is the screen width minus dip2px(30) on each side; if dip2px(30) gives 90px on
            // a 1080px-wide screen, the width is 1080 − 180 = 900px.
            lp1.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 30.0F) * 2;
            lp1.gravity = Gravity.CENTER;
        }

        dialog.show();
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.dialog_name = info.dialogName;
        biEventDialogShow.current_page = info.currentPage;
        biEventDialogShow.dialog_type = "弹窗";
        // For type 2, the reported dialog name is replaced by a fixed string whatever
        // info.dialogName holds.
        if (config.type == 2) {
            biEventDialogShow.dialog_name = "VIP购买后未安装微信";
        }
        BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);


    }

    /**
     * 展示二维码弹窗
     *
     * @param config    配置数据
     * @param showQcode 是否显示二维码
     */
    public static void showWxPopup(final Context context, final WXconfig config, PopupInfo info, boolean showQcode, final String pageType) {
        // When com.tencent.mm is absent, showQcode chooses between the full-screen image dialog
        // (QR URL only) and the config dialog (title, description and QR).
        if (!GSUtil.isAppInstalled(context, "com.tencent.mm")) {
            //展示二维码
            if (showQcode) {
                showImageDialog(context, config.qrcode, info);
            } else {
                showWxConfigDialog(context, config, info);
            }

        } else {
            // With the app installed no dialog is shown; jumpByType receives the deeplink with
            // common parameters appended, plus config.jumpType and config.jumpH5.
            String url = appendCommonParams(context, config.deeplink);
            //进行跳转微信
            WeixinJumper.jumpByType(context, config.appid, url, config.jumpType, config.jumpH5);
        }
    }

    /**
     * 弹窗
     */
    public static void showPopDialog(final FragmentActivity context, final WXconfig config, final PopupInfo info) {
        // Null context or config returns silently; info is read in the callback and after the
        // dialog call, so it must be non-null.
        if (context == null || config == null) {
            return;
        }
        DialogUtil.showContainerDialog(context, config.getPopContent(), config.getPopTitle(), config.getPopCancelText(),
                config.getPopConfirmText(), new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment baseDialogFragment) {
                        // The confirm handler dismisses first, then reports the click, then jumps
                        // using the deeplink with common parameters appended.
                        baseDialogFragment.dismiss();
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.current_page = info.currentPage;
                        biEventClick.page_type = "弹窗页";
                        biEventClick.button_name = info.buttonName;
                        biEventClick.dialog_name = info.dialogName;
                        BiUploadHelper.getInstance().reportClick(biEventClick);
                        //跳转微信
                        WeixinJumper.jumpWithConfig(context, config.appid, appendCommonParams(context, config.deeplink), config, info);
                    }
                });

        //弹窗展示
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        // The show event is reported right after the container dialog is requested, whether or not
        // the user confirms.
        biEventDialogShow.dialog_name = info.dialogName;
        biEventDialogShow.current_page = info.currentPage;
        biEventDialogShow.dialog_type = "弹窗";
        BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
    }

    public static String getActionText(Context context) {
        // The label depends only on whether com.tencent.mm is installed.
        return GSUtil.isAppInstalled(context, "com.tencent.mm") ? "跳转小程序" : "展示二维码";
    }

    public static String getSaveButtonText(Context context) {
        return GSUtil.isAppInstalled(context, "com.tencent.mm") ? "立即领取按钮" : "保存图片";
    }

    /**
     * 追加公共字段
     *
     * @param context
     * @param urlStr
     * @return
     */
    public static String appendCommonParams(Context context, String urlStr) {
        // Parses urlStr and appends rid, aid, pkgname, chid and subchid after any existing query;
        // appendQueryParameter does not replace, so a link that already has rid ends up with two.
        Uri.Builder builder = Uri.parse(urlStr).buildUpon();
        builder.appendQueryParameter("rid", UserInfoHelper.getInstance().getRid(context));
        builder.appendQueryParameter("aid", GameUtil.getIntance().getAid(context));
        builder.appendQueryParameter("pkgname", context.getPackageName());
        // Channel ids are turned into strings by concatenating with an empty string.
        builder.appendQueryParameter("chid", "" + GameUtil.getIntance().getChannelId());
        builder.appendQueryParameter("subchid", "" + GameUtil.getIntance().getSubChannelId());
        return builder.toString();
    }

    /**
     * 给跳转微信链接追加埋点统计参数
     *
     * @param data
     * @param gameId        游戏id
     * @param gamePkg
     * @param downloadState
     */
    public static void appendTrackParams(WXconfig data, int gameId, String gamePkg, int downloadState) {
        // Null data is ignored; deeplink and jumpH5 are each rewritten only when non-empty, and
        // both go through the same steps.
        if (data == null) {
            return;
        }
        if (!StringUtils.isEmpty(data.deeplink)) {
            Uri uri = Uri.parse(data.deeplink);
            Uri.Builder builder = uri.buildUpon();
            // The query is cleared and rebuilt from getQueryParameterNames, which drops parameters
            // with empty values and keeps only the first value of a repeated key; for example
            // a=1&b=&a=2 becomes a=1.
            builder.clearQuery();
            for (String key : uri.getQueryParameterNames()) {
                if (!StringUtils.isEmpty(uri.getQueryParameter(key))) {
                    builder.appendQueryParameter(key, uri.getQueryParameter(key));
                }
            }
            // Each tracking parameter is added only when its input is set and the link lacks a
            // non-empty value for it; gameId 0, empty gamePkg and downloadState -1 mean skip.
            // downloadState 3 gives isGp=1, and any other value gives isGp=0.
            if (gameId != 0 && StringUtils.isEmpty(uri.getQueryParameter("gameid"))) {
                builder.appendQueryParameter("gameid", "" + gameId);
            }
            if (!StringUtils.isEmpty(gamePkg) && StringUtils.isEmpty(uri.getQueryParameter("gamepkg"))) {
                builder.appendQueryParameter("gamepkg", gamePkg);
            }
            if (downloadState != -1 && StringUtils.isEmpty(uri.getQueryParameter("isGp"))) {
                builder.appendQueryParameter("isGp", downloadState == 3 ? "1" : "0");
            }
            data.deeplink = builder.toString();
        }
        // jumpH5 goes through the same rebuild and tracking steps as deeplink.
        if (!StringUtils.isEmpty(data.jumpH5)) {
            Uri uri = Uri.parse(data.jumpH5);
            Uri.Builder builder = uri.buildUpon();
            builder.clearQuery();
            for (String key : uri.getQueryParameterNames()) {
                if (!StringUtils.isEmpty(uri.getQueryParameter(key))) {
                    builder.appendQueryParameter(key, uri.getQueryParameter(key));
                }
            }
            if (gameId != 0 && StringUtils.isEmpty(uri.getQueryParameter("gameid"))) {
                builder.appendQueryParameter("gameid", "" + gameId);
            }
            if (!StringUtils.isEmpty(gamePkg) && StringUtils.isEmpty(uri.getQueryParameter("gamepkg"))) {
                builder.appendQueryParameter("gamepkg", gamePkg);
            }
            if (downloadState != -1 && StringUtils.isEmpty(uri.getQueryParameter("isGp"))) {
                builder.appendQueryParameter("isGp", downloadState == 3 ? "1" : "0");
            }
            data.jumpH5 = builder.toString();
        }
    }

    /**
     * Mutable holder for the names sent with click and show events; the show methods may overwrite
     * dialogName, so the caller sees the reported name afterwards.
     */
    public static class PopupInfo {
        /**
         * 当前页面名称
         */
        public String currentPage;
        /**
         * 页面元素类型
         */
        public String pageType;
        /**
         * 元素按钮名称
         */
        public String buttonName;
        /**
         * 元素按钮功能
         */
        public String buttonFunction;

        /**
         * 弹窗名称
         */
        public String dialogName;
        /**
         * 弹窗类型
         */
        public String dialogType;
        /**
         * 相关游戏包名
         */
        public String packageName;
    }

}
