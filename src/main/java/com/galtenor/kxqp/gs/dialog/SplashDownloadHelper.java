/*
 * Shows a bottom download dialog for one recommended app and sends analytics events for its use.
 * showDownloadDialog builds a ContainerDialog from the bean, the dismiss listener and the download
 * callback, commits it to the activity's fragment manager and reports a show event. The dialog
 * fills its views from the bean and links a privacy text to a web page. Its close and download
 * buttons record which action ended the dialog in dismissAction. onDismiss reads that field so
 * that a dismissal by any other path, such as a tap outside or back, is reported as a close.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.BiEventAppDownload;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.StringUtils;

public class SplashDownloadHelper {

    public static void showDownloadDialog(FragmentActivity activity, CombineRecommendBean.SubBean bean, DialogInterface.OnDismissListener dismissListener, Runnable downloadCallback) {
        ContainerDialog downloadDialog = new ContainerDialog(bean, dismissListener, downloadCallback);
        // The commit is made with state loss allowed, so the show event below is reported right
        // after the transaction is committed, not when the dialog first draws.
        downloadDialog.show(activity.getSupportFragmentManager(), "plash");
        reportDialogShow();
    }

    public static class ContainerDialog extends DialogFragment {
        CombineRecommendBean.SubBean bean;

        private final int actionClose = 1;
        private final int actionOther = 2;
        private final int actionDownload = 3;
        private Context context;
        /**
         * Stays 0 unless a button sets it; onDismiss reports a close only when the value is
         * neither actionClose nor actionDownload.
         */
        private int dismissAction = 0;
        private DialogInterface.OnDismissListener dismissListener;
        private Runnable downloadCallback;

        public ContainerDialog() {
            // Used when the framework recreates the fragment, which leaves the bean, listener and
            // callback null, so bindViews keeps the layout's default texts and no callbacks run.
            this(null, null, null);
        }

        public ContainerDialog(CombineRecommendBean.SubBean bean,
                               DialogInterface.OnDismissListener dismissListener,
                               Runnable downloadCallback) {
            this.bean = bean;
            this.dismissListener = dismissListener;
            this.downloadCallback = downloadCallback;
            this.dismissAction = 0;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            context = getContext();
            // Gravity BOTTOM with MATCH_PARENT width anchors the dialog to the bottom edge;
            // onStart then sets the width to the exact screen width in pixels.
            Window window = getDialog().getWindow();
            View view = inflater.inflate(R.layout.dialog_splash_down_load, container, false);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bindViews(view);
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();

            //重新设置大小
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            //适配
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            attributes.width = widthPixels;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(attributes);
        }

        @Override
        public void show(FragmentManager fragmentManager, String tag) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }

        /**
         * Does not call the superclass, so this override saves nothing into the outgoing bundle.
         */
        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {

        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            Log.d("ContainerDialog", "onDismiss: ");
            super.onDismiss(dialog);
            // The caller's listener is called on every dismissal, before the close report is made.
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
            // The close button reports its own event before dismissing, so skipping actionClose
            // here means each close is reported once, while a download dismissal reports download
            // events instead.
            if (dismissAction != actionClose && dismissAction != actionDownload) {
                reportDialogClose("开屏下载弹窗空白区域");
            }
        }

        private void bindViews(View view) {
            TextView mTvAppName = (TextView) view.findViewById(R.id.tv_name);
            TextView mTvVersion = (TextView) view.findViewById(R.id.tv_version);
            TextView mTvComp = (TextView) view.findViewById(R.id.tv_comp);
            TextView mTvDownLoad = (TextView) view.findViewById(R.id.tv_button_right);
            TextView mTvPolicy = (TextView) view.findViewById(R.id.tv_policy);
            ImageView mIvIcon = (ImageView) view.findViewById(R.id.iv_icon);
            ImageView mIvClose = (ImageView) view.findViewById(R.id.iv_chacha);
            // Cancelable means back and outside touches can dismiss the dialog, and those paths
            // reach onDismiss with dismissAction still 0.
            setCancelable(true);

            if (bean != null) {
                mTvAppName.setText(bean.name);
                mTvComp.setText(bean.developer);
                // The version label comes from a string resource looked up by name and filled with
                // bean.version through StringUtils.format2.
                mTvVersion.setText(StringUtils.format2(ResourceUtil2.getString(context, "update_apk_ver"), new String[]{bean.version}));
                ImageLoader.with(context).load(bean.icon).into(mIvIcon);
                // Keeps the layout's default download label when the bean has no button text.
                if (!StringUtils.isEmpty(bean.buttonText)) {
                    mTvDownLoad.setText(bean.buttonText);
                }
            }

            // The clickable span covers characters 0 to 13, which is the full length of this
            // 13-character literal.
            SpannableString ss = new SpannableString("《OurPlay隐私协议》");//定义需要添加点击事件的文字
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    final Intent intent = new Intent();
                    // The activity is named by class string within the current package and
                    // receives the privacy page address under the url extra.
                    intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                    intent.putExtra("url", ServerUrls.privacyUrl);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    // Draws the span underlined in the app's main color instead of the default
                    // link style.
                    ds.setColor(context.getResources().getColor(R.color.new_main_color));
                }
            };
            ss.setSpan(clickable, 0, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mTvPolicy.setText(ss);
            mIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Log.d("ContainerDialog", "mIvClose onClick: ");
                    // Set before dismiss so that onDismiss sees the button action and does not
                    // report a second close.
                    dismissAction = actionClose;
                    reportDialogClose("开屏下载弹窗关闭按钮");
                    dismiss();
                }
            });

            mTvDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Log.d("ContainerDialog", "mTvDownLoad onClick: ");

                    if (downloadCallback != null) {
                        // The download callback runs before the dialog is dismissed, and the two
                        // download events are sent after dismiss is requested.
                        downloadCallback.run();
                    }
                    dismissAction = actionDownload;
                    dismiss();
                    reportDownloadClick();
                    reportAppDownload();
                }
            });

            // A click on the policy text opens the same page as the span, through a listener on
            // the whole TextView.
            mTvPolicy.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            final Intent intent = new Intent();
                            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                            intent.putExtra("url", ServerUrls.privacyUrl);
                            context.startActivity(intent);
                        }
                    }
            );
        }
    }

    /**
     * Each report method fills an event object with fixed page, area and dialog names, and only
     * reportDialogClose takes a value from its caller.
     */
    private static void reportDownloadClick() {
        BiEventAppButtonClick biEventAppButtonClick = new BiEventAppButtonClick();
        biEventAppButtonClick.current_page = "开屏页";
        biEventAppButtonClick.expose_banner_area = "开屏引导页";
        biEventAppButtonClick.dialog_name = "开屏下载弹窗";
        biEventAppButtonClick.button_name = "下载";
        biEventAppButtonClick.button_function = "下载";
        // Click and show events go through BiUploadHelper, while download and close events go
        // straight to BiEventUploader.
        BiUploadHelper.getInstance().reportAppButtonClick(biEventAppButtonClick);
    }

    private static void reportDialogShow() {
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = "开屏页";
        biEventDialogShow.expose_banner_area = "开屏页_任意区域";
        biEventDialogShow.dialog_type = "弹窗";
        biEventDialogShow.dialog_name = "开屏下载弹窗";
        BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
    }

    private static void reportAppDownload() {
        BiEventAppDownload biEventAppDownload = new BiEventAppDownload();
        biEventAppDownload.current_page = "开屏页";
        biEventAppDownload.dialog_name = "开屏下载弹窗";
        biEventAppDownload.expose_banner_area = "开屏引导页";
        biEventAppDownload.originating_app_name = "OP";
        BiEventUploader.getInstance().uploadAppDownloadEvent(biEventAppDownload);
    }


    /**
     * The buttonName parameter tells apart a close by the close button from a close by the blank
     * area outside the dialog.
     */
    private static void reportDialogClose(String buttonName) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = "开屏页";
        biEventClick.expose_banner_area = "开屏页_任意区域";
        biEventClick.dialog_name = "开屏下载弹窗";
        biEventClick.page_type = "弹窗页";
        biEventClick.button_function = "关闭弹窗";
        biEventClick.button_name = buttonName;
        BiEventUploader.getInstance().uploadClickEvent(biEventClick);
    }

}
