/*
 * Shows a full-screen, undimmed dialog after feedback is sent, with a confirm button, a close
 * button and an optional list of apps below them. Setup runs through onAttach (resources and
 * host), onCreate (style), onCreateView (window setup, button wiring and list) and onStart (size).
 * The confirm button finishes the host activity and opens the feedback questions screen. The close
 * button finishes the host too, but first asks the user to turn on notifications when they are
 * off, reporting that prompt as an analytics event; the static showRestartDialog and the nested
 * NotificationPermissionChecker can also be used on their own.
 */
package com.galtenor.kxqp.gs.ui.feedback;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment3;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ShowFeedbackResultDialog extends DialogFragment {

    /**
     * Asks to restart the app (a granted all-files permission takes effect after a restart); OK
     * starts the package's launcher screen in a fresh task and ends this process.
     */
    public static void showRestartDialog(final Context context, final String packageName) {
        new android.app.AlertDialog.Builder(context)
                .setMessage(com.galtenor.kxqp.gs.util.ResourceUtil2.getString(context, "restart_take_effect"))
                .setPositiveButton(com.galtenor.kxqp.gs.util.ResourceUtil2.getString(context, "confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            // CLEAR_TASK takes effect only together with NEW_TASK; combined, they
                            // drop the existing task so the launcher screen starts on its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                        // The process is ended even when no launch intent was found, in which case
                        // the app simply closes.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton(com.galtenor.kxqp.gs.util.ResourceUtil2.getString(context, "cancel"), null)
                .show();
    }

    /**
     * Host activity; both buttons and both confirm-dialog choices end by finishing it.
     */
    Activity activity;
    Context context;

    View rootView;

    /**
     * View id of the area that holds the ranking list child fragment, resolved by name in
     * onAttach.
     */
    private int listContainerId;

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // A dim amount of zero leaves the screen behind undarkened, and MATCH_PARENT in both
            // directions overrides the size from the theme, so the dialog covers the whole window.
            layoutParams.dimAmount = 0;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        listContainerId = SwipeResourceUtil.getId(context,"feedback_suggest_list");
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which DialogFragment does after
        // onCreate, so the theme applies.
        setStyle(STYLE_NO_TITLE, SwipeResourceUtil.getIdOfStyle(context,"theme_dialog_no_title"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null here because DialogFragment builds the dialog before asking for
        // its view.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.FILL);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming Back, on both key down and key up, means Back neither cancels nor
                    // dismisses the dialog.
                    if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // With attachToRoot true, the inflater returns container when container is non-null, and
        // the inflated layout when it is null.
        rootView = inflater.inflate(SwipeResourceUtil.getResourceId(getContext(),"dialog_feedback_succ_container"), container, true);
        TextView knowBtn = (TextView) TextViewUtils.findView("feedback_suggest_know", rootView);
        if (ThemeColors.isNewStore(context)) {
            ThemeColors.applyBackground(knowBtn, SwipeResourceUtil.getDrawable(context, "bg_post_apply_accelerate_new_store"));
        }
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click for analytics, closes the dialog and the host activity, then
                // starts the questions screen from the context kept in onAttach.
                Tracker.onClick(v);
                dismiss();
                activity.finish();
                ActivityFeedbackQuestions.start(context);
            }
        });
        ImageView imageView = (ImageView) TextViewUtils.findView("iv_close", rootView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                // When notifications are already allowed there is nothing to ask, so the host just
                // finishes.
                NotificationPermissionChecker checker = NotificationPermissionChecker.of(context);
                boolean notificationPermissionEnable = checker.isEnabled();
                if(notificationPermissionEnable){
                    activity.finish();
                    return;
                }
                // The negative and positive texts come from the exit dialog strings; either choice
                // finishes the host, and the positive one first opens the app's notification
                // settings.
                Dialog dialog = DialogUtil2.showConfirmDialog(context, SwipeResourceUtil.getString(context, "notification_permission_hint"), false,
                        SwipeResourceUtil.getString(context, "exit_dialog_no"), SwipeResourceUtil.getString(context, "exit_dialog_yes"),
                        new DialogUtil2.ConfirmCallback() {
                            @Override
                            public void onNegative(Dialog dialog) {
                                activity.finish();
                            }

                            @Override
                            public void onPositive(Dialog dialog) {
                                NotificationPermissionChecker.openSettings(context, context.getPackageName());
                                activity.finish();
                            }
                        });
                dialog.show();
                // The prompt is reported with fixed page and dialog names each time it is shown.
                BiEventDialogShow event = new BiEventDialogShow();
                event.current_page = "帮助与反馈页";
                event.dialog_name = "通知弹窗";
                BiUploadHelper.getInstance().reportDialogShowEvent(event);
            }
        });

        if (rootView != null) {
            // Sets WRAP_CONTENT params on the root, then fills the ranking area when apps are set.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            rootView.setLayoutParams(layoutParams);
            showRankingList();
        } else {
            dismiss();
        }
        return rootView;
    }

    /**
     * Must be assigned before the view is created, because showRankingList reads it only when
     * called from onCreateView; null or empty leaves the bottom area and the list untouched.
     */
    public List<GaltenorAppInfo> appList;

    public void showRankingList(){
        if (appList == null || appList.isEmpty()) return;
        //显示底部区域
        View bottomLayout = TextViewUtils.findView("rl_bottom", rootView);
        bottomLayout.setVisibility(View.VISIBLE);
        RankingListFragment3 fragment = new RankingListFragment3();
        fragment.setPayViewType(1);
        fragment.apps.addAll(appList);
        FragmentManager fragmentManager = getChildFragmentManager();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the replace go through even if state was already saved,
        // where commit would throw; the empty Bundle gives the child fragment non-null arguments.
        transaction.replace(listContainerId, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks up listContainerId in getFragmentManager() and, if something is there, removes it
        // in a child-manager transaction.
        Fragment fragment = getFragmentManager().findFragmentById(listContainerId);
        if(fragment != null){
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        return super.onCreateDialog(state);
    }

    /**
     * Wraps one context and its NotificationManager; create one with of() for each check.
     */
    public static class NotificationPermissionChecker{
        private final Context context;
        private final NotificationManager notificationManager;

        private NotificationPermissionChecker(Context context){
            this.context = context;
            this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        public static NotificationPermissionChecker of(Context context){
            return new NotificationPermissionChecker(context);
        }

        //是否打开了通知权限
        public boolean isEnabled() {
            // On API 24 and up the system answers directly. On API 19 to 23, checkOpNoThrow and
            // the OP_POST_NOTIFICATION field are looked up by reflection and called with the app's
            // uid and package, and the app counts as enabled only if the result is MODE_ALLOWED.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return notificationManager.areNotificationsEnabled();
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                Class<?> appOpsClass;
                try {
                    appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                            Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                    // The field is static, so the argument passed to get is ignored.
                    int value = (Integer) opPostNotificationValue.get(Integer.class);
                    return ((Integer) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                } catch(ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                        | InvocationTargetException | IllegalAccessException | RuntimeException ignored) {
                    // Any reflection failure counts as enabled, as do API levels below 19, so no
                    // prompt is shown in those cases.
                    return true;
                }
            } else {
                return true;
            }
        }

        //打开app的通知权限设置页面
        public static void openSettings(Context context, String packageName) {
            try {
                // The preference flag is written first, so it is set even if starting the settings
                // screen then fails; such failures are caught and only printed.
                SharedPrefsHelper.open(context, "sp_config").putBoolean2("sp_key_report_notification_permission_status", true);
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
