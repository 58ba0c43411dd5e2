/*
 * Checks free storage, then decides how a download continues: straight to the fallback, to the
 * app's detail screen, or to a tips dialog whose download button runs the fallback. The tips
 * dialog has a clickable span that closes it and opens a complaint dialog. That dialog submits the
 * chosen type and text through DownloadHelper and reports the result with toasts via a
 * MainThreadExecutor. complainType is static, so the last spinner choice is shared by every
 * instance. When space is short, only a toast is shown.
 */
package com.galtenor.kxqp.bitmap.ui.download;

import com.android.app.util.resource.ViewUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.adapter.AdapterHelper.ChoiceListener;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.io.File;

public class ThirdPartyInterceptor implements Runnable {

    private Context context;
    private Runnable fallback;
    private GaltenorAppInfo appInfo;
    /**
     * Set by the complaint dialog's spinner to position plus one and read when a complaint is
     * submitted; it stays 0 until an item is selected.
     */
    private static int complainType;

    public ThirdPartyInterceptor(Context context, GaltenorAppInfo appInfo, Runnable fallback) {
        this.context = context;
        this.fallback = fallback;
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        //判断可用空间是否足够，足够才能继续下载
        long appSize = appInfo.getAppSize();
        long freeSpace = getFreeSpace();
        //预约状态为 0 的预约应用不检查空间
        boolean isSubscribe = appInfo.subscribe == 1 && appInfo.getSubscribeState() == 0;
        // Example: a 2,000,000,000-byte app with 1,500,000,000 bytes free stops here with a toast
        // and never reaches the fallback.
        if (appSize > freeSpace && !isSubscribe) {
            Log.e("ThirdPartyResourceDecorator", "intercept:  no enough space to download app:"
                    + appInfo.appName + ",need Size:" +
                    appSize + ",but freeSpace only " + freeSpace);
            // Toast.makeText throws when called from a thread without a Looper, so the catch posts
            // the same toast to the main looper instead.
            try {
                Toast.makeText(context, ResourceUtil2.getString(context, "no_enough_space"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.d("ThirdPartyResourceDecorator", "intercept:  要在主线程中运行");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ResourceUtil2.getString(context, "no_enough_space"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return;
        }

        // Startup recommendations, apps with getOnline() other than 1, subscriptions and apps with
        // apkFrom 2 all continue without any dialog.
        if (appInfo.isStartUpRecommend()
                || appInfo.getOnline() != 1 || appInfo.subscribe == 1 ||
                appInfo.apkFrom == 2) {
            if (fallback != null) {
                fallback.run();
            }
        } else {
            // Other apps either open the detail screen, when entrance_from and
            // downloadButtonVisible are both 1, or get the tips dialog; neither path runs the
            // fallback directly.
            if (appInfo.entrance_from == 1 && appInfo.downloadButtonVisible == 1) {
                AppDetailActivity.start(context, appInfo.getAppPackageName(), "mainPage");
            } else {
                showThirdPartyDialog(appInfo);
            }
        }
    }

    // 获取可用内存大小
    public static long getFreeSpace() {
        // Starts at Long.MAX_VALUE, so if reading the storage stats throws, the method reports
        // unlimited space and the size check in run lets the download through.
        long freeSpace = Long.MAX_VALUE;
        try {
            // 得到sdcard目录
            File path = Environment.getExternalStorageDirectory();
            // 得到sdcard的状态
            StatFs stat = new StatFs(path.getPath());
            // The long-returning StatFs getters exist from API 18, and older devices use the int
            // getters. Free bytes are block size times available blocks, e.g. 4096 × 500,000 =
            // 2,048,000,000.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // 得到每一块的大小(单位：byte)
                long blockSize = stat.getBlockSizeLong();
                // 获取可用块的数量
                long availableBlocks = stat.getAvailableBlocksLong();
                // 计算出可用的存储空间大小
                freeSpace = blockSize * availableBlocks;
            } else {
                // 得到每一块的大小(单位：byte)
                long blockSize = stat.getBlockSize();
                // 获取可用块的数量
                long availableBlocks = stat.getAvailableBlocks();
                // 计算出可用的存储空间大小
                freeSpace = blockSize * availableBlocks;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ThirdPartyResourceDecorator", "getSDCardAvailableSpace: ret = " + freeSpace);
        return freeSpace;
    }

    // 非自有游戏下载弹框
    public void showThirdPartyDialog(final GaltenorAppInfo appInfo) {
        // Returns without any dialog when ActivityUtils reports the context as invalid, and the
        // download then does not continue.
        if (!ActivityUtils.isActivityValid(context)) {
            return;
        }
        Log.d("ThirdPartyResourceDecorator", "showThirdPartyDialog: " + appInfo);
        final CustomDialog dialog = new CustomDialog.CustomDialogBuilder(context)
                .setLayoutName("dialog_download_third_tips").build();
        dialog.show();
        View contentView = dialog.getContentView();
        ImageView ivIcon = (ImageView) ViewUtils.findView("iv_icon", contentView);
        Button btnCancel = (Button) ViewUtils.findView("btn_cancel", contentView);
        Button btnDownload = (Button) ViewUtils.findView("btn_download", contentView);
        TextView tvName = (TextView) ViewUtils.findView("tv_name", contentView);
        TextView tvDialogTitle = (TextView) ViewUtils.findView("tv_dialog_title", contentView);
        TextView tvFileSize = (TextView) ViewUtils.findView("tv_file_size", contentView);
        TextView tvVersionName = (TextView) ViewUtils.findView("tv_version", contentView);
        TextView tvContent = (TextView) ViewUtils.findView("tv_content", contentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The width is the screen width minus 72 dp of margin; if dip2px turns 72 dp into 216 px,
        // a 1080 px wide screen gives an 864 px dialog.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 72);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        // The title, button label and body text all switch on appInfo.free, and apkFrom 2 forces
        // the download label even for a paid app.
        tvDialogTitle.setText(SwipeResourceUtil.getString(context, appInfo.free ?
                "dialog_title_third_party_download" : "dialog_title_third_party_pay"));
        if (appInfo.apkFrom == 2) {
            btnDownload.setText(SwipeResourceUtil.getString(context, "state_download"));
        } else if (!appInfo.free) {
            btnDownload.setText(SwipeResourceUtil.getString(context,
                    "state_go_pay"));
        } else {
            btnDownload.setText(SwipeResourceUtil.getString(context, "state_download"));
        }
        String reportStr = ResourceUtil2.getString(context, "report_text");
        // The body format string takes reportStr as its argument, and the spans below cover the
        // first occurrence of reportStr in the result, so the link spans exactly that phrase.
        String content = String.format(ResourceUtil2.getString(context, appInfo.free ?
                "download_report_text" : "download_report_pay_text"), reportStr);
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        int startIndex = content.indexOf(reportStr);
        int endIndex = startIndex + reportStr.length();
        // LinkMovementMethod is needed for clicks on a ClickableSpan to reach its onClick inside a
        // TextView.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        spannable.setSpan(new ClickableRunnableSpan(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                showComplainDialog(context, appInfo);
            }
        }), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        boolean needReplaceColor = ThemeColors.needReplaceColor(context);
        // The link uses the theme's main color when ThemeColors asks for replacement and the
        // green_main_theme resource color otherwise; tvFileSize follows the same rule at the end.
        spannable.setSpan(new ForegroundColorSpan(needReplaceColor ? ThemeColors.mainColor
                : ResourceUtil2.getColor(context, "green_main_theme")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(spannable);

        ImageLoader.with(context).load(appInfo.getIconDownloadPath())
                .roundedCorners(12).placeholder(R.drawable.default_icon).into(ivIcon);
        tvName.setText(appInfo.getAppName());
        // The file size is formatted from the same getAppSize value that run used for the space
        // check.
        tvFileSize.setText(String.format(ResourceUtil2.getString(context, "download_file_size"), FileSizeUtil.formatSizeInEnglish(context, appInfo.getAppSize())));
        tvVersionName.setText(String.format(ResourceUtil2.getString(context, "download_version_name"), appInfo.getVersionName()));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        // Only this button continues the chain; cancel and the report link close the dialog
        // without running the fallback.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
                if (fallback != null) {
                    fallback.run();
                }
            }
        });
        if (needReplaceColor) {
            tvFileSize.setTextColor(ThemeColors.mainColor);
        }
    }

    /**
     * Static, so the report link can open it with only a context and app info; apart from the
     * static complainType it touches no interceptor state.
     */
    public static void showComplainDialog(final Context context, final GaltenorAppInfo appInfo) {
        View contentView = View.inflate(context, ResourceUtil2.getLayoutId(context, "dialog_complain"), null);
        final Dialog dialog = new Dialog(context, ResourceUtil2.getStyle(context, "theme_dialog_no_title2"));
        dialog.setContentView(contentView);
        dialog.show();
        dialog.getWindow().setLayout(DensityUtil.dip2px(context, 289),
                DensityUtil.dip2px(context, 500.5f));
        dialog.getWindow().setContentView(contentView);
        Spinner spinner = (Spinner) ViewUtils.findView("spinner", contentView);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemSelected(parent, view, position, id);
                // Spinner positions start at zero while complaint types start at 1, so the first
                // item gives 1 and the third gives 3.
                complainType = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        final EditText etContent = (EditText) ViewUtils.findView("et_complain_content", contentView);
        TextView tvCancel = (TextView) ViewUtils.findView("tv_cancel", contentView);
        final TextView tvCommit = (TextView) ViewUtils.findView("tv_commit", contentView);
        if (ThemeColors.needReplaceColor(context)) {
            tvCommit.setTextColor(ThemeColors.mainColor);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // With no network the complaint is not sent and the dialog stays open for another
                // try.
                if (!NetworkStateUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, ResourceUtil2.getString(context, "net_unusable"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new executor and loading dialog are made for each commit click, and the
                // loading dialog and both result toasts are all run through this one executor.
                final MainThreadExecutor executor = new MainThreadExecutor();
                final LoadingDialog loadingDialog = new LoadingDialog(context);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.showWithMessage(ResourceUtil2.getString(context, "plase_wait"));
                    }
                });
                // The text is read at commit time and sent with the current static complainType
                // and a fixed argument of 2; onConfirm leads to the success toast and onCancel to
                // the failure toast.
                DownloadHelper.submitComplaint(context,
                        appInfo.getAppPackageName(), complainType, etContent.getText().toString(),
                        2,
                        new ChoiceListener() {
                            @Override
                            public void onConfirm() {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        Toast.makeText(context,
                                                ResourceUtil2.getString(context, "complain_success"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        Toast.makeText(context,
                                                ResourceUtil2.getString(context, "complain_failure"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                // The complaint dialog closes right after the request starts, while the loading
                // dialog stays until one of the callbacks dismisses it.
                dialog.dismiss();
            }
        });
    }

    /**
     * Wraps a Runnable so a span click can run it; the constructor argument must be non-null
     * because onClick calls it without a check.
     */
    private class ClickableRunnableSpan extends ClickableSpan {
        private Runnable fallback;

        public ClickableRunnableSpan(Runnable fallback) {
            this.fallback = fallback;
        }

        @Override
        public void onClick(View widget) {
            Log.d("ThirdPartyResourceDecorator", "onClick: ");
            fallback.run();
        }

    }
}
