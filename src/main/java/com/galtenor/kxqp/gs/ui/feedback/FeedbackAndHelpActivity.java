/*
 * Runs the feedback screen, which shows a spinner until the feedback types arrive. onCreate
 * inflates the layout by name, themes the bars and copies the launching intent's extras into
 * static fields, then fetches feedback types on an IO thread. On success the types are stored, the
 * spinner is hidden, and a FeedbackAndHelpFragment is placed in the frame; that fragment reads the
 * types and app details back through the static getters, so the fetch must finish before the
 * fragment is built. On failure a toast is shown and reported as a BI event, and the screen closes
 * unless a success came first.
 */
package com.galtenor.kxqp.gs.ui.feedback;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.model.FeedbackTypes;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAndHelpActivity extends BaseActivity {

    /**
     * Static fields are read by the fragment through the getters below. They outlive each activity
     * instance, so a launch without an extras bundle keeps the previous launch's values; the
     * default 2 applies only until the first bundle overwrites it.
     */
    private static int fromSource = 2;
    private static String appName;
    private static String appPackage;
    private static String appType;
    /**
     * Reset to an empty list at the start of each fetch, then replaced by the server's list on
     * success; it is null only before the first fetch.
     */
    private static List<FeedbackTypes> feedbackTypes;
    private FragmentManager fragmentManager;
    private ProgressBar loadingBar;
    private FrameLayout contentFrame;
    private ImageView backButton;
    private ViewFinder viewFinder;
    /**
     * Taken from the "requestCode" extra; the value 1002 makes onCreate record RESULT_OK straight
     * away.
     */
    private int requestCode;

    /**
     * Only tag 11, which onCreate attaches to the toolbar back button, is handled. When the source
     * is 1 the exit dialog asks first; for any other source the screen closes at once.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            // The tag is stored as an object, so it is parsed back to an integer from its string
            // form.
            Integer viewTag = Integer.valueOf(view.getTag().toString());
            if (viewTag == 11) {
                if (getFromSource() == 1) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View rootView = SwipeResourceUtil.getLayout(this, "activity_feedback_help");
        setContentView(rootView);

        applyStatusBarTheme();


        viewFinder = ViewFinder.getInstance(this);
        loadingBar = (ProgressBar) viewFinder.findViewByName("feedback_help_loading", rootView);
        contentFrame = (FrameLayout) viewFinder.findViewByName("feedback_help_frame", rootView);
        backButton = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "feedback_toolbar_back", 11);
        backButton.setOnClickListener(backClickListener);

        // These ids are resolved by name at run time. The status bar view is null-checked, so a
        // layout without it only skips that recolor.
        View statusBar = rootView.findViewById(getResources().getIdentifier("feedback_help_status", "id", getPackageName()));
        View toolBarLayout = rootView.findViewById(getResources().getIdentifier("feedback_toolbar", "id", getPackageName()));
        if(ThemeColors.isNewStoreTheme(this)){
            if(statusBar != null){
                statusBar.setBackgroundColor(ThemeColors.themeColor);
            }
            toolBarLayout.setBackgroundColor(ThemeColors.themeColor);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults apply per key when the bundle exists but lacks one: source 2, empty strings
            // and request code 0.
            fromSource = bundle.getInt("from", 2);
            appName = bundle.getString("app_name", "");
            appPackage = bundle.getString("app_pkg", "");
            appType = bundle.getString("app_type", "");
            requestCode = bundle.getInt("requestCode", 0);
            // The OK result is recorded as soon as the screen opens, before any feedback is sent,
            // so a caller using 1002 gets RESULT_OK when this screen finishes.
            if (requestCode == 1002) {
                setResult(RESULT_OK);
            }
        }
        // Cleared before the fetch starts; the fetch callback reads it to decide whether the
        // fragment may still be added.
        destroyed = false;
        // 拉取反馈类型，应该在获取fragment之前完成
        loadFeedbackTypes();
    }

    private void loadFeedbackTypes() {

        // Starting with an empty list means the fragment's loop sees zero types rather than null
        // if it reads the list before a success arrives.
        feedbackTypes = new ArrayList<>();

        // The manager is taken on the UI thread before the IO task starts, because the success
        // callback uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragmentManager = getSupportFragmentManager();
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The callback keeps its own state: whether a success has arrived, and the time it
                // was created.
                FeedbackTypesCallback callback = new FeedbackTypesCallback() {
                    boolean responded = false;
                    long startTime = System.currentTimeMillis();

                    @Override
                    public void onSuccess(ResponseData<List<FeedbackTypes>> responseData) {
                        // A success is dropped only when an earlier one was already handled and
                        // more than 1000 ms have passed since the callback was created. Example: a
                        // first success at 300 ms is handled; a second at 800 ms is handled again;
                        // a second at 1500 ms is ignored.
                        if (responded == true && (System.currentTimeMillis() - startTime) > 1000) {
                            return;
                        }
                        responded = true;
                        //拉取到了类型，保存到本地
                        feedbackTypes = responseData.data;
                        for (FeedbackTypes types : feedbackTypes) {
                            Log.i("FeedbackAndHelpActivity", "pull type " + types.type_name);
                        }
                        // After onDestroy the types are still stored, but no views are touched and
                        // no fragment is added.
                        if (!destroyed) {
                            //加入fragment
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingBar.setVisibility(View.GONE);
                                    contentFrame.setVisibility(View.VISIBLE);
                                }
                            });
                            // replace rather than add, so a second handled success swaps the
                            // fragment instead of stacking another. commitAllowingStateLoss does
                            // not throw if state was already saved; the transaction may then be
                            // lost on restore.
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Fragment helpFragment = new FeedbackAndHelpFragment();
                            fragmentTransaction.replace(ResourceUtil2.getId(getApplicationContext(), "feedback_help_frame"), helpFragment).commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // The failure is shown as a toast and also reported as a BI dialog event
                        // of type "toast", named by the same message with the suffix ":-5".
                        BiEventDialogShow diaLogShow = new BiEventDialogShow();
                        ToastUtil.showToast(getApplicationContext(), ResourceUtil2.getString(getApplicationContext(), "connect_service_error"));
                        diaLogShow.dialog_type = "toast";
                        diaLogShow.toast_name = ResourceUtil2.getString(FeedbackAndHelpActivity.this.getApplicationContext(), "connect_service_error") + ":-5";
                        BiUploadHelper.getInstance().reportDialogShow(diaLogShow);
                        Log.i("FeedbackAndHelpActivity", "pull types fail , exit");
                        // The screen closes only if no success arrived first; a failure after a
                        // success leaves the loaded screen open.
                        if (!responded) {
                            FeedbackAndHelpActivity.this.finish();
                        }
                    }
                };
                FeedbackUtils.getInstance(getApplicationContext()).fetchFeedbackTypes(callback);
            }
        });
    }

    /**
     * Returns the "from" extra. A value of 1 turns on the exit dialog here
     * and hides the help panels in the fragment.
     */
    public static int getFromSource() {
        return fromSource;
    }

    /**
     * These getters return whatever the most recent launch stored, or null before any launch
     * supplied the extras.
     */
    public static String getAppName() {
        return appName;
    }

    public static String getAppPackage() {
        return appPackage;
    }

    public static String getAppType() {
        return appType;
    }

    public static List<FeedbackTypes> getFeedbackTypes() {
        return feedbackTypes;
    }

    @Override
    public void singleClick(View v) {

    }

    @Override
    public void applyStatusBarTheme() {
        // From Lollipop on, content is laid out behind a fully transparent status bar so the
        // layout's own status view supplies the colour. On KitKat the bar is made translucent
        // instead; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window win = getWindow();
            win.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
        }
    }

    private void showExitDialog() {
        // The exit dialog reuses the accelerate-tip layout: the "no longer show" checkbox and its
        // label are hidden and both buttons are relabelled. The button held in cancel closes the
        // whole screen; the one held in yes only closes the dialog, so the user stays.
        View actualView = View.inflate(this, ResourceUtil2.getLayoutId(this, "dialog_apply_accelerate_tip"), null);
        Dialog upDateInfosDialog = new Dialog(this, ResourceUtil2.getStyleId(this, "theme_dialog_no_title2"));
        upDateInfosDialog.setContentView(actualView);
        upDateInfosDialog.show();
        TextView text = (TextView) viewFinder.findViewByName("apply_accelerate_app_tips_info", actualView);
        text.setText(ResourceUtil2.getString(this, "help_feedback_tips2"));

        CheckBox noly = (CheckBox) viewFinder.findViewByName("apply_accelerate_app_tips_nolonger", actualView);
        noly.setVisibility(View.GONE);
        TextView onlyText = (TextView) viewFinder.findViewByName("apply_accelerate_app_tips_nolonger_text", actualView);
        onlyText.setVisibility(View.GONE);
        TextView cancel = (TextView) viewFinder.findViewByName("apply_accelerate_cancel", actualView);
        cancel.setText(ResourceUtil2.getString(this, "exit_dialog_no"));
        TextView yes = (TextView) viewFinder.findViewByName("apply_accelerate_yes", actualView);
        yes.setText(ResourceUtil2.getString(this, "help_feedback_continue"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Dismissed before finish so the dialog window is not still attached when the
                // activity goes away.
                upDateInfosDialog.dismiss();
                finish();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                upDateInfosDialog.dismiss();
            }
        });
    }

    /**
     * Set true in onDestroy and read by the fetch callback to skip adding the fragment to a
     * destroyed activity.
     */
    boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
