/*
 * Drives a four-step first-launch guide made of dialogs anchored to views of the main screen, plus
 * a skip button overlaid on the guide activity. A layout listener records each anchor view's
 * on-screen rectangle into a Bundle, and the later step dialogs read those rectangles to set their
 * vertical offsets, so steps two to four need a successful capture first. Each step's confirm
 * button, and the skip button, raise currentStep and send a package-scoped broadcast carrying it.
 * One shared instance holds the step counters, the current dialog, the captured positions and the
 * overlay views, and onActivityDestroyed and onGuideFinished tear them down.
 */
package com.galtenor.kxqp.gs.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

public class GuideHelper {

    /**
     * Step recorded when the skip button is pressed; shouldShowStep hides steps at or below it
     * until the guide is finished. It starts at 0, so every positive step counts as new.
     */
    private int savedStep;
    /**
     * Step number sent with each broadcast; it starts at 0 and only moves up, through the
     * increments in advanceStep and resumeNextStep.
     */
    private int currentStep;
    /**
     * The one guide dialog on screen; createDialog dismisses it before each replacement, and
     * sendNextStepBroadcast and onActivityDestroyed null it.
     */
    private RegionSelectDialog dialog;

    /**
     * Capture taken just before positions, compared against it in isPositionChanged to spot layout
     * shifts.
     */
    private Bundle previousPositions;
    /**
     * Latest capture: maps each view name to a Bundle holding "start" (left, top) and "end"
     * (right, bottom) PointF values in screen pixels. Null until the first successful capture.
     */
    private Bundle positions;

    /**
     * Index 0 is the time of the last successful capture and index 1 the time of the latest
     * attempt, in milliseconds; capturePositions uses their gap to drop layouts that arrive within
     * 200 ms.
     */
    private long[] lastLayoutTimes = new long[2];
    private GuideLayoutListener layoutListener;

    /**
     * Runnables queued by runWhenReady while guideState is 2, run in order and cleared by
     * onGuideFinished.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    /**
     * 记录是否需要调整位置
     */
    private boolean needsAdjust;

    /**
     * Overlay windows added by addSkipButton, kept so removeSkipButtons can take them off the
     * window manager.
     */
    private List<View> guideViews = new ArrayList<>();

    /**
     * Looked up on each layout pass until found, then reused until onActivityDestroyed clears it.
     */
    private View scrollerView;

    /**
     * 指引状态：为 2 时任务排队等待，指引结束后为 3
     */
    private volatile static int guideState = 3;

    /**
     * 指引单例
     */
    public static class InstanceHolder {
        /**
         * Created when the holder class is first loaded, that is on the first getInstance call, so
         * every caller shares the same step state.
         */
        private static GuideHelper instance = new GuideHelper();
    }

    public static GuideHelper getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isReady = false;

    /**
     * Runs the runnable at once on the calling thread unless guideState is 2; then it is queued
     * under this object's lock for onGuideFinished. The context argument is not used.
     */
    public void runWhenReady(Context context, Runnable runnable) {
        if (guideState != 2) {
            runnable.run();
        } else {
            synchronized (this) {
                pendingActions.add(runnable);
            }
        }
    }

    /**
     * Detaches the listener from the current activity's decor view; if no decor view is reachable
     * the field stays set, so a later call can try again.
     */
    public void removeLayoutListener() {
        if (layoutListener != null) {
            View view = getDecorView();
            if (view != null) {
                view.removeOnLayoutChangeListener(layoutListener);
                layoutListener = null;
            }
        }
    }

    /**
     * Re-measures the guide's anchor views on each layout pass of the view it is attached to and,
     * when they moved while a dialog is up, re-sends the current step so the dialog can be placed
     * again.
     */
    private class GuideLayoutListener implements View.OnLayoutChangeListener {
        GuideHelper owner;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                // Keys are rebuilt each pass: scanner_layout only until the first capture
                // succeeds, after which capturePositions carries its rectangle over, and the
                // account root only when neither AB flag hides it, so a hidden view does not make
                // the capture fail.
                List<String> positionKeys = new ArrayList<>();
                if (owner.positions == null) {
                    positionKeys.add("scanner_layout");
                }
                if (!AbTestConfig.isAccountEntryHidden(v.getContext()) && !AbTestConfig.isAccountAreaHidden(v.getContext())) {
                    positionKeys.add("op_google_account_root");
                }
                positionKeys.add("area_app_list2");
                positionKeys.add("iv_add_app");
                positionKeys.add("main_bottom_tab_layout");
                if (owner.scrollerView == null) {
                    owner.scrollerView = owner.findViewByName(v.getContext(), v, "scroller_main_child_layout");
                }
                boolean capturePositionSuccess = owner.capturePositions(v, positionKeys);
                if (capturePositionSuccess) {
                    boolean isPositionChanged = owner.isPositionChanged(positionKeys);
                    if (isPositionChanged) {
                        // When the anchors moved under a visible dialog, the current step is
                        // re-sent unchanged; on step 1 sendNextStepBroadcast ignores it.
                        if (owner.dialog != null && owner.dialog.isShowing()) {
                            LogUtil2.d("GuideHelper", "调整位置，修复错位问题~");
                            owner.sendNextStepBroadcast(v.getContext());
                        }
                    }
                }
                // True whenever guideState is 3, its starting value, or the current step is above
                // savedStep; the listener then detaches, so it keeps measuring only while neither
                // holds.
                if (owner.shouldShowCurrentStep()) {
                    v.removeOnLayoutChangeListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no activity is held or it has no window yet.
     */
    private View getDecorView() {
        Activity cur = activity;
        if (cur == null) {
            return null;
        }
        Window window = cur.getWindow();
        return window != null ? window.getDecorView() : null;
    }

    /**
     * Captures one set of rectangles, throttled and gated on the bar and float roots. Example: a
     * success at t=1000 sets index 0 to 1000; a layout at 1150 differs by 150 and is dropped, one
     * at 1250 goes ahead. Failed attempts leave index 0 alone, so they do not push the window
     * forward.
     */
    private boolean capturePositions(View v, List<String> positionKeys) {
        boolean result = false;
        Context context = v.getContext();
        lastLayoutTimes[1] = System.currentTimeMillis();
        if ((lastLayoutTimes[1] - lastLayoutTimes[0] <= 200)) {
            return result;
        }

        View barRoot = findViewByName(context, v, "ll_bars");
        View floatRoot = findViewByName(context, v, "scanner_layout");

        // Both roots must be present in this view tree; otherwise nothing is captured and the old
        // positions stay.
        if (barRoot == null || floatRoot == null) {
            return result;
        }

        Bundle checkPositions = new Bundle();
        result = collectPositions(context, v, barRoot, positionKeys, checkPositions);
        // A partial capture is thrown away, so positions only holds sets where every key was found
        // and in bounds.
        if (result) {
            lastLayoutTimes[0] = lastLayoutTimes[1];
            lastLayoutTimes[1] = System.currentTimeMillis();
            // scanner_layout is copied from the earlier capture, so its first recorded rectangle
            // is kept although later passes no longer measure it.
            if (positions != null) {
                Bundle flo = positions.getBundle("scanner_layout");
                if (flo != null) {
                    checkPositions.putBundle("scanner_layout", flo);
                }
            }

            // The old capture becomes the baseline for isPositionChanged.
            previousPositions = positions;
            positions = checkPositions;
        }
        return result;
    }

    /**
     * Compares the last two captures for the given keys, skipping keys missing from either. Start
     * points are checked before end points and the loop stops at the first difference.
     * Float.compare treats 0.0 and -0.0 as different and NaN as equal to itself. False while
     * either capture is null, so the first capture never counts as a change.
     */
    private boolean isPositionChanged(List<String> positionKeys) {
        boolean isChanged = false;
        if (previousPositions != null) {
            if (positions != null) {
                for (String key : positionKeys) {
                    Bundle prePosition = previousPositions.getBundle(key);
                    Bundle curPosition = positions.getBundle(key);
                    if (prePosition != null && curPosition != null) {
                        PointF preRectStart = (PointF) prePosition.getParcelable("start");
                        PointF preRectEnd = (PointF) prePosition.getParcelable("end");
                        PointF curRectStart = (PointF) curPosition.getParcelable("start");
                        PointF curRectEnd = (PointF) curPosition.getParcelable("end");
                        if (preRectStart != null && curRectStart != null) {
                            if (Float.compare(preRectStart.x, curRectStart.x) != 0 || Float.compare(preRectStart.y, curRectStart.y) != 0) {
                                isChanged = true;
                                LogUtil2.d("GuideHelper", "judgePositionChanged/Start has diff: ");
                                break;
                            }
                        }
                        if (preRectEnd != null && curRectEnd != null) {
                            if (Float.compare(preRectEnd.x, curRectEnd.x) != 0 || Float.compare(preRectEnd.y, curRectEnd.y) != 0) {
                                isChanged = true;
                                LogUtil2.d("GuideHelper", "judgePositionChanged/End has diff: ");
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isChanged;
    }

    /**
     * Records every key into the given Bundle. A missing view stops the loop and fails at once; a
     * view with bad bounds fails the result but the loop goes on with the remaining keys.
     */
    private boolean collectPositions(Context context, View contentView, View barRoot, List<String> positionKeys, Bundle positions) {
        boolean result = true;
        for (String key : positionKeys) {
            View targetV;
            if (TextUtils.equals("iv_add_app", key)) {
                targetV = findTargetView(context, contentView, key);
            } else {
                targetV = findViewByName(context, contentView, key);
            }
            if (targetV != null) {
                result &= recordPosition(context, contentView, barRoot, targetV, key, positions);
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Resolves the view by name exactly as findViewByName does.
     */
    private View findTargetView(Context context, View contentView, String key) {
        View target = null;
        target = findViewByName(context, contentView, key);
        return target;
    }

    /**
     * Looks up a view by resource name under v; null when the context or view is null or the name
     * is empty.
     */
    private View findViewByName(Context context, View v, String name) {
        if (context != null && v != null && !TextUtils.isEmpty(name)) {
            return v.findViewById(ResourceUtil2.getIdByName(context, name));
        }
        return null;
    }

    /**
     * Stores a key's screen rectangle and returns whether it lies on screen. Zero width or height
     * stores nothing. The right edge is clamped to the screen width but the bottom is not: on a
     * 1080 px wide screen, a view at x=900 with width 300 records end.x 1080. The entry is stored
     * before the bounds check, so a failing one still sits in the Bundle that capturePositions
     * then discards.
     */
    private boolean recordPosition(Context context, View contentView, View barRoot, View targetV, String key, Bundle position) {
        boolean result = false;
        int w = targetV.getWidth();
        int h = targetV.getHeight();
        if (w > 0 && h > 0) {
            // Both offsets are zero as written, so the rectangle is the view's raw on-screen
            // bounds.
            h += getTopOffset(contentView, key);
            int[] loc = new int[2];
            targetV.getLocationOnScreen(loc);
            int locX = loc[0];
            int locY = loc[1];
            locY += getBottomOffset(barRoot, key);

            int sw = context.getResources().getDisplayMetrics().widthPixels;
            int sh = DeviceUtil.getScreenHeight(context);

            int afterWidth = locX + w;
            if (afterWidth > sw) {
                afterWidth = sw;
            }
            int afterHeight = locY + h;

            PointF fromPoint = new PointF();
            fromPoint.set(locX, locY);
            Bundle point = new Bundle();
            point.putParcelable("start", fromPoint);
            PointF endPoint = new PointF();
            endPoint.set(afterWidth, afterHeight);
            point.putParcelable("end", endPoint);
            position.putBundle(key, point);

            // Only the app list and account root set needsAdjust, when their bottom passes the
            // screen height; nothing here resets it, so one tall layout keeps it true.
            boolean needCheckHeight = key.equals("area_app_list2") || key.equals("op_google_account_root");
            if (needCheckHeight) {
                if (afterHeight > sh) {
                    needsAdjust = true;
                }
            }

            // The start must lie within the screen and the end must not be negative; the end is
            // not checked against the screen height.
            if (locX < 0 || locX > sw
                    || locY > sh || locY < 0 || afterWidth < 0 || afterHeight < 0) {
                //位置获取异常
            } else {
                result = true;
            }
        }
        return result;
    }

    private int getTopOffset(View contentView, String key) {
        return 0;
    }

    private int getBottomOffset(View barRoot, String key) {
        return 0;
    }

    private Activity activity;

    /**
     * Tears down what is bound to the dying activity. Skip buttons are removed from the window
     * manager only when it is a GuideActivity, yet guideViews is cleared in every case. The
     * captured positions and step counters are kept.
     */
    public void onActivityDestroyed(Activity destroyActivity) {
        removeLayoutListener();
        removeSkipButtons(destroyActivity);
        scrollerView = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        guideViews.clear();
    }

    /**
     * Returns the live Bundle held in the field; null before the first capture.
     */
    public Bundle getPositions() {
        return positions;
    }

    /**
     * Step one: a dialog with title and environment tips that uses no captured position, so it can
     * show before any capture.
     */
    public void showFirstStepDialog(Context context) {
        dialog = createDialog(context, "theme_dialog_no_title_light");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int id, Message msg, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                advanceStep(context);
                BiUploadHelper.getInstance().reportParamFirstStart(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_NEW_USER_FIRST_STRATEGY_DIALOG,
                        BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_NEXT_STEP);
            }

            @Override
            public void onNegative(int id, Message msg, int which) {
            }
        });
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // On screens under 1800 px tall the dialog is shifted by 20 dp.
        if (displayMetrics.heightPixels < 1800) {
            dialog.setYOffset(DensityUtil.dpToPx(context, 20.0f));
        }
        if (!dialog.isShowing()) {
            dialog.setType(24);
            String buttonText = ResourceUtil2.getStringByName(context, "user_guide_next_step");
            String title = ResourceUtil2.getStringByName(context, "user_guide_title");
            String content = ResourceUtil2.getStringByName(context, "user_guide_environment_tips_v2");
            dialog.show();
            // Cancel is disabled, so only the positive button or the skip overlay moves on;
            // onNegative does nothing.
            dialog.setCancelable(false);
            dialog.setSubText(title);
            dialog.setMessage(content);
            dialog.updateDownloadButtons(true, buttonText, null);
        }
    }

    /**
     * Step two: places the dialog above the account root. It needs positions holding
     * op_google_account_root, which are captured only when the AB flags show that view.
     */
    public void showSecondStepDialog(Context context) {
        dialog = createDialog(context, "theme_dialog_no_title_light");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int id, Message msg, int which) {
                dialog.dismiss();
                advanceStep(context);
                BiUploadHelper.getInstance().reportParamFirstStart(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_NEW_USER_SECONDE_STRATEGY_DIALOG,
                        BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_NEXT_STEP);
            }

            @Override
            public void onNegative(int id, Message msg, int which) {
            }
        });
        PointF end = positions.getBundle("op_google_account_root").getParcelable("end");
        PointF start = positions.getBundle("op_google_account_root").getParcelable("start");
        int dialogHeight = DensityUtil.dpToPx(context, 223.0f);
        // Top of the dialog in px: the view's top minus the dialog height. Example: start.y 900
        // with dpToPx(223) giving 669 leaves 231 px, then converted to dp for setYOffset.
        int willPlaceHeight = (int) (start.y - dialogHeight);
        int yoffset = DensityUtil.pxToDp(context, willPlaceHeight);
        dialog.setYOffset(yoffset);

        if (!dialog.isShowing()) {
            dialog.setType(24);
            String buttonText = ResourceUtil2.getStringByName(context, "user_guide_next_step");
            String content = ResourceUtil2.getStringByName(context, "user_guide_content_tips_2");
            dialog.show();
            dialog.setCancelable(false);
            dialog.setSubText("");
            dialog.setMessage(content);
            dialog.updateDownloadButtons(true, buttonText, null);
            // Gravity is set to TOP after show(), unlike step one, which keeps the dialog's own
            // gravity.
            dialog.getWindow().setGravity(Gravity.TOP);
        }
    }

    public void showThirdStepDialog(Context context) {
        dialog = createDialog(context, "theme_dialog_no_title_light");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int id, Message msg, int which) {
                dialog.dismiss();
                advanceStep(context);
                BiUploadHelper.getInstance().reportParamFirstStart(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_NEW_USER_THREE_STRATEGY_DIALOG,
                        BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_NEXT_STEP);
            }

            @Override
            public void onNegative(int id, Message msg, int which) {
            }
        });
        // Step three: anchors the dialog above the app list's captured top.
        Bundle appListRoot = positions.getBundle("area_app_list2");
        PointF listRootPointF = appListRoot.getParcelable("start");
        // Offset in dp: the list's top converted to dp, minus 183 and then 50. Example: a top of
        // 400 dp gives 167.
        int yoffset = DensityUtil.pxToDp(context, (int) listRootPointF.y) - 183 - 50;
        dialog.setYOffset(yoffset);

        if (!dialog.isShowing()) {
            dialog.setType(24);
            String buttonText = ResourceUtil2.getStringByName(context, "user_guide_next_step");
            String content = ResourceUtil2.getStringByName(context, "user_guide_content_tips_3");
            dialog.show();
            dialog.setCancelable(false);
            dialog.setSubText("");
            dialog.setMessage(content);
            dialog.updateDownloadButtons(true, buttonText, null);
            dialog.getWindow().setGravity(Gravity.TOP);
        }
    }

    /**
     * Final step: anchors above iv_add_app with the same dp arithmetic as step three, and its
     * button reports the I-know option instead of next step.
     */
    public void showFourthStepDialog(Context context) {
        dialog = createDialog(context, "theme_dialog_no_title_light");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int id, Message msg, int which) {
                dialog.dismiss();
                advanceStep(context);
                BiUploadHelper.getInstance().reportParamFirstStart(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_NEW_USER_FOUR_STRATEGY_DIALOG,
                        BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_I_KNOW);
            }

            @Override
            public void onNegative(int id, Message msg, int which) {
            }
        });
        Bundle appAdd = positions.getBundle("iv_add_app");
        PointF pointF = appAdd.getParcelable("start");
        int yoffset = DensityUtil.pxToDp(context, (int) pointF.y) - 183 - 50;
        dialog.setYOffset(yoffset);

        if (!dialog.isShowing()) {
            dialog.setType(24);
            String buttonText = ResourceUtil2.getStringByName(context, "i_know");
            String content = ResourceUtil2.getStringByName(context, "user_guide_content_tips_4");
            dialog.show();
            dialog.setCancelable(false);
            dialog.setSubText("");
            dialog.setMessage(content);
            dialog.updateDownloadButtons(true, buttonText, null);
            dialog.getWindow().setGravity(Gravity.TOP);
        }
    }

    /**
     * Adds a transparent skip button as its own window at the top right of a GuideActivity, 85 by
     * 55 dp; other contexts get nothing. Each call adds another window and list entry.
     */
    public void addSkipButton(Context context) {
        if (context instanceof GuideActivity) {
            GuideActivity activity = (GuideActivity) context;
            Button button = new Button(context);
            button.setText(ResourceUtil2.getStringByName(context, "jump"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(Color.WHITE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Reports the skip for the step in view before resumeNextStep moves
                    // currentStep.
                    reportSkipStep();
                    resumeNextStep(context);
                }
            });
            int width = DensityUtil.dpToPx(context, 85.0f);
            int height = DensityUtil.dpToPx(context, 55.0f);
            WindowManager.LayoutParams layoutParams = createOverlayParams(Gravity.TOP | Gravity.RIGHT, width, height);
            activity.getWindowManager().addView(button, layoutParams);
            guideViews.add(button);
        }
    }

    /**
     * Maps steps 1 to 4 to their dialog keys; any other step reports nothing.
     */
    private void reportSkipStep() {
        String key;
        switch (currentStep) {
            case 1:
                key = BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_NEW_USER_FIRST_STRATEGY_DIALOG;
                break;
            case 2:
                key = BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_NEW_USER_SECONDE_STRATEGY_DIALOG;
                break;
            case 3:
                key = BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_NEW_USER_THREE_STRATEGY_DIALOG;
                break;
            case 4:
                key = BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_NEW_USER_FOUR_STRATEGY_DIALOG;
                break;
            default:
                key = null;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        BiUploadHelper.getInstance().reportParamFirstStart(key,
                BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_NEW_USER_STRATEGY_DIALOG_CLICK_SKIP);
    }

    /**
     * Removes every overlay through the given activity's window manager and empties the list; for
     * any other context the views stay listed.
     */
    public void removeSkipButtons(Context context) {
        if (context instanceof GuideActivity) {
            if (!ListUtil.isEmpty(guideViews)) {
                for (View view : guideViews) {
                    ((GuideActivity) context).getWindowManager().removeView(view);
                }
                guideViews.clear();
            }
        }
    }

    /**
     * FLAG_NOT_FOCUSABLE keeps key input with the activity underneath, TRANSLUCENT lets the
     * transparent background show through, and TYPE_APPLICATION makes it an ordinary application
     * window.
     */
    private WindowManager.LayoutParams createOverlayParams(int gravity, int width, int height) {
        WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
        layoutParam.gravity = gravity;
        layoutParam.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParam.format = PixelFormat.TRANSLUCENT;
        layoutParam.width = width;
        layoutParam.height = height;
        layoutParam.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        return layoutParam;
    }

    public void sendNextStepBroadcast(Context context) {
        // Counts as showing only when the dialog is both showing and attached.
        boolean dialogShowing = dialog != null && dialog.isShowing() && dialog.attached;

        // On step 1 a visible dialog blocks the broadcast, so layout re-sends cannot replace the
        // first dialog.
        if (currentStep == 1 && dialogShowing) {
            return;
        }
        if (dialogShowing) {
            dialog.dismiss();
            dialog = null;
        }
        // The action is prefixed with the package name; the extra carries currentStep as it
        // stands, after any increment by the caller.
        String action = context.getPackageName() + ".action_guide_activity_next_step";
        Intent nextStepIntent = new Intent(action);
        nextStepIntent.putExtra("currentStep", currentStep);
        context.sendBroadcast(nextStepIntent);
    }

    /**
     * Increments before broadcasting, so receivers get the new step.
     */
    public void advanceStep(Context context) {
        currentStep++;
        sendNextStepBroadcast(context);
    }

    /**
     * Saves the current step and skips one step. Example: on step 1, savedStep becomes 1,
     * currentStep 2, and advanceStep then broadcasts step 3.
     */
    public void resumeNextStep(Context context) {
        // savedStep now marks the step skipped from, so shouldShowStep hides it and earlier steps
        // while guideState is not 3.
        savedStep = currentStep;
        currentStep = savedStep;
        currentStep++;
        advanceStep(context);
    }

    /**
     * Marks the guide done, runs queued actions on this thread in the order queued, clears them,
     * and detaches the layout listener last.
     */
    public void onGuideFinished() {
        guideState = 3;
        for (Runnable runnable : pendingActions) {
            runnable.run();
        }
        pendingActions.clear();
        removeLayoutListener();
    }

    /**
     * Example: savedStep 2 makes steps 1 and 2 false and step 3 true, but all are true once
     * guideState is 3.
     */
    public boolean shouldShowStep(int step) {
        return step > savedStep || guideState == 3;
    }

    public boolean shouldShowCurrentStep() {
        return GuideHelper.this.shouldShowStep(currentStep);
    }

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Lets outside code leave step one without the dialog's button; on any other step it does
     * nothing.
     */
    public void advanceIfFirstStep(Context context) {
        if (currentStep == 1) {
            advanceStep(context);
        }
    }

    /**
     * Set by recordPosition and only ever latched true.
     */
    public boolean isNeedsAdjust() {
        return needsAdjust;
    }

    /**
     * Dismisses any dialog still held before building a new one from the named style, so one
     * step's dialog never stays under the next.
     */
    private RegionSelectDialog createDialog(Context context, String style) {
        if (dialog != null) {
            dialog.dismiss();
        }
        int styleId = ResourceUtil2.getStyleByName(context, style);
        return new RegionSelectDialog(context, styleId);
    }
}
