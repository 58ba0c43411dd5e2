/*
 * Offers a one-time feedback prompt to users who have not started any app. Eligibility rests on
 * two preference flags: one marks the prompt as shown, and one records a successful app start. The
 * singleton listens for the system-dialogs-closed broadcast; on the home key while still eligible,
 * it opens NotActiveActivity once and stops listening. showFeedbackDialog shows FeedbackDialog
 * under the same check, and its submit button sends the text through submitFeedback on an io
 * thread, which answers with a failure toast or a thanks dialog. The caller's dismiss callback
 * runs after a plain dismissal or, after a submit, from that result handling.
 */
package com.galtenor.kxqp.gs.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.NotActiveActivity;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 未激活反馈助手类
 */
public class NotActiveFeedbackHelper {
    /**
     * Volatile so double-checked locking never publishes a half-built instance.
     */
    private static volatile NotActiveFeedbackHelper instance;
    /**
     * The application context, so the static singleton does not keep an activity alive; it also
     * starts NotActiveActivity and unregisters the receiver.
     */
    private Context context;
    /**
     * Null once unregistered; the receiver checks it so unregistering happens only once.
     */
    private NotActiveFeedbackHelper.CloseDialogReceiver closeDialogReceiver;

    /**
     * Only the first context's application context is kept. Contexts passed on later calls are
     * ignored.
     */
    public static NotActiveFeedbackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotActiveFeedbackHelper.class) {
                if (instance == null) {
                    instance = new NotActiveFeedbackHelper(context);
                }
            }
        }
        return instance;
    }

    private NotActiveFeedbackHelper(Context context) {
        this.context = context.getApplicationContext();
        closeDialogReceiver = new CloseDialogReceiver();
        // The receiver stays registered on the application context of that first context until
        // the home-key path below unregisters it.
        this.context.registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Reacts only to ACTION_CLOSE_SYSTEM_DIALOGS, reading its reason extra; a missing reason does
     * nothing.
     */
    class CloseDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(homeKeyReason)) {
                        // Same eligibility check as showFeedbackDialog, so once the dialog has
                        // been shown or an app start is recorded, the home key does nothing.
                        if (shouldShowFeedbackDialog(context)) {
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the
                            // non-activity context the receiver gets.
                            context.startActivity(new Intent(NotActiveFeedbackHelper.this.context, NotActiveActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            // Unregistering after the launch means this receiver opens the
                            // activity at most once per process. The null check avoids a second
                            // unregisterReceiver, which would throw IllegalArgumentException.
                            if (closeDialogReceiver != null) {
                                NotActiveFeedbackHelper.this.context.unregisterReceiver(closeDialogReceiver);
                                closeDialogReceiver = null;
                            }
                        }
                    } else if (reason.equals(recentAppsReason)) {
                    }
                }
            }
        }
    }

    /**
     * 显示反馈对话框（带去重功能）
     * 场景1：当弹窗后没有启动app的时候，显示未激活的弹窗
     * @param context 上下文
     */
    public boolean showFeedbackDialog(Context context, Runnable dismissCallback) {
        // 条件1：检查弹窗本身是否已经显示过
        if (!shouldShowFeedbackDialog(context)) {
            // Returns false without creating a dialog; true means show() was called.
            return false;
        }
        FeedbackDialog dialog = new FeedbackDialog(context, dismissCallback);
        // The shown flag is written when the dialog actually appears, not when it is built, and
        // the event is reported on each such show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 标记弹窗已显示
                SharedPrefsHelper.open(context, "global_config")
                        .putBoolean2("sp_key_not_active_feedback_dialog_show", true);
                StatisticsManager2.getInstance().reportEvent(context, 53000, "未激活用户离开Orbix反馈窗口显示");
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Eligible only when the shown flag is false and no app start is recorded. Both reads default
     * to false, so a fresh install is eligible.
     */
    private boolean shouldShowFeedbackDialog(Context context) {
        // 条件1：一次卸载周期内, 弹窗只会展示一次
        boolean isDialogShown = Boolean.valueOf(SharedPrefsHelper.open(context, "global_config")
                .getBoolean("sp_key_not_active_feedback_dialog_show", false));
        if (isDialogShown) {
            return false;
        }

        // 条件2：第一次登录后没有启动过任何app(记录启动app的统计是否启动过)
        boolean isApSuccessful = isAppStartRecorded(context);
        if (isApSuccessful) {
            return false;
        }
        return true;
    }

    /**
     * A missing key reads as false, which counts as no app started.
     */
    private boolean isAppStartRecorded(Context context) {
        // 检查统计信息中是否有启动成功记录
        return SharedPrefsHelper.open(context, "sp_statistics_info")
                .getBoolean("sp_kye_statistics_start_app_success", false);
    }


    /**
     * 提交反馈信息
     *
     * @param ctx           上下文
     * @param suggest       反馈内容
     * @param contactNumber 联系方式
     * @param callback      回调
     */
    public static void submitFeedback(final Context ctx, String suggest, String contactNumber, final Runnable callback) {
        // executor.execute returns the parsed response directly, so this method blocks until the
        // request finishes; FeedbackDialog calls it from ThreadPool.io.
        RepositoryExecutor executor = new RepositoryExecutor(ctx);

        // The request body is the API info object plus info and contact; if a put fails, the error
        // is printed and the body is sent without that field.
        JSONObject objNew = VipUtil.getApiInfo(ctx);
        try {
            objNew.put("info", suggest);
            objNew.put("contact", contactNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String URL = "https://api.service.example/goneload/signoutinfo";

        // The parser keeps only code: a body of {"code":1} counts as success, while a JSON body
        // without code yields 0 and so a failure.
        com.galtenor.kxqp.gs.appstore.model.ResponseData<List> responseData = executor.execute(objNew.toString(), URL, new ResponseParser<List>() {
            @Override
            public com.galtenor.kxqp.gs.appstore.model.ResponseData<List> parse(String result) {
                com.galtenor.kxqp.gs.appstore.model.ResponseData<List> response = new com.galtenor.kxqp.gs.appstore.model.ResponseData<>();
                try {
                    JSONObject json = new JSONObject(result);
                    response.code = json.optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }
        });
        // Any result but code 1 shows the failure toast and runs callback at once; on success,
        // callback waits for the thanks dialog to close.
        if (ctx == null || responseData == null || responseData.code != 1) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(ctx, ResourceUtil2.getString(ctx, "opinion_failure"));
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        } else {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    showFeedbackThanksDialog(ctx, callback);
                }
            });
        }
    }

    private static void showFeedbackThanksDialog(final Context context, final Runnable callback) {
        // Skipped for a null context or a finishing activity, and callback then never runs on this
        // path.
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            final RegionSelectDialog dialog = new RegionSelectDialog(context, ResourceUtil2.getStyle(context, "theme_dialog_no_title2"));
            // The positive button only dismisses, and that dismissal runs callback through the
            // listener below. The negative button does nothing.
            dialog.setCallback(new BaseDialog.DialogCallback() {
                @Override
                public void onPositive(int requestcode, Message msg, int zone) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onNegative(int requestcode, Message msg, int zone) {



                }
            });
            // Runs callback on every dismissal, whether from the button or otherwise.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
            dialog.setType(24);
            String btnStr = ResourceUtil2.getString(context, "confirm");
            String titleStr = ResourceUtil2.getString(context, "title");
            String contentStr = ResourceUtil2.getString(context, "msg_feedback_for_not_active");
            dialog.show();
            dialog.setSubText(titleStr);
            dialog.setMessage(contentStr);
            dialog.updateDownloadButtons(true, btnStr, null);
        }
    }

    /**
     * 未激活反馈对话框
     */
    public class FeedbackDialog extends Dialog {

        private final Runnable dismissCallback;

        public FeedbackDialog(Context context, Runnable dismissCallback) {
            // The popup theme is looked up by resource name at runtime.
            super(context, ResourceUtil2.getTheme(context, "pop_custom_dialog_theme"));
            this.dismissCallback = dismissCallback;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(ResourceUtil2.getLayout(getContext(), "dialog_feedback_not_active"));

            // Width is the screen width less 46dp, e.g. about 942px on a 1080px screen at density
            // 3.
            int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = width - DensityUtil.dip2px(getContext(), 46.0F);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            getWindow().setAttributes(lp);

            // An outside tap dismisses the dialog, which runs dismissCallback through the listener
            // set below.
            setCanceledOnTouchOutside(true);

            initViews();


            // 设置监听器
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 关闭时回调，让FeedbackHelper继续流程
                    if (dismissCallback != null) {
                        dismissCallback.run();
                    }
                }
            });
        }

        private void initViews() {

            final EditText messageEdit = findViewById(ResourceUtil2.getId(getContext(), "et_msg"));
            View contactTitle = findViewById(ResourceUtil2.getId(getContext(), "ll_contact_title"));
            final EditText contactEdit = findViewById(ResourceUtil2.getId(getContext(), "et_contact"));
            // With contact disabled, the field is only hidden; its empty text is still read and
            // sent on submit.
            if (!AppConfig.isContactEnabled(context)) {
                contactTitle.setVisibility(View.GONE);
                contactEdit.setVisibility(View.GONE);
            }
            Button btnSubmit = findViewById(ResourceUtil2.getId(getContext(), "btn_submit"));
            if (ThemeColors.isNewStoreTheme(context)) {
                ThemeColors.applyButtonBackground(btnSubmit, ResourceUtil2.getDrawable(context, "btn_corner3dp_green_solid_new_store"));
            }

            btnSubmit.setOnClickListener(v -> {
                Tracker.onClick(v);
                // A blank or whitespace-only message shows the field's hint as a toast and keeps
                // the dialog open.
                String message = messageEdit.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.show(context, messageEdit.getHint().toString().trim());
                    return;
                }
                // dismissCallback is also passed on as the submit callback, so after a submit it
                // runs only from the result handling and not from this dismissal.
                setOnDismissListener(null);
                // submitFeedback blocks, so it runs on ThreadPool.io, and the dialog is dismissed
                // only after it returns.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        submitFeedback(getContext(), message, contactEdit.getText().toString().trim(), dismissCallback);
                        // When feedback is submitted, it should be dismissed.
                        dismiss();
                    }
                });

            });
        }
    }
}
