/*
 * Full-screen novice guide that lays a semi-transparent GuideView over the main screen and
 * highlights one target area per step, positioned from rectangles GuideHelper collected. Until
 * GuideHelper has positions, a Handler re-checks every 100 ms, or finishes the activity when
 * isNeedsAdjust reports true. A broadcast carrying currentStep either closes the guide or renders
 * that step, and a tap on the overlay asks GuideHelper to advance. With the after_open_game extra
 * only the Google-account highlight is shown, without a skip button. onDestroy unregisters the
 * receiver, clears pending polls and tells GuideHelper the guide ended.
 */
package com.galtenor.kxqp.gs.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.novice.NoviceView;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导 分为以下几步
 * 1. 扫一扫
 * 2. 谷歌账户
 * 3. 应用列表
 * 4. 添加应用tab
 */
public class GuideActivity extends GSBaseActivity {

    private GuideView guideView;
    private Context appContext;
    private View layoutView;
    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * looper. Message 0 repeats the normal position check and message 1 the after-open check,
     * which lets each poll re-enter the same path it started from.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    judgeLocation();
                    break;
                case 1:
                    judgeLocationAfterOpen();
                    break;
            }
        }
    };
    /**
     * Registered in onCreate and removed in onDestroy, so step changes are only handled while this
     * activity exists. A missing currentStep extra defaults to 0, which matches no case in
     * showStep.
     */
    private BroadcastReceiver nextStepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), context.getPackageName() + ".action_guide_activity_next_step")) {
                int currentStep = intent.getIntExtra("currentStep", 0);
                LogUtil2.d(TAG, "cancel new user guide currentStep:" + currentStep);
                if(GuideHelper.getInstance().shouldShowStep(currentStep)){
                    finish();
                }else{
                    showStep(currentStep);
                }
            }
        }
    };

    @Override
    protected View getLayout() {
        layoutView = ResourceUtil2.inflateLayout(mContext, "activity_new_usr_guide");
        return layoutView;
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action is prefixed with the package name, matching the check in the receiver.
        registerReceiver(nextStepReceiver, new IntentFilter(getPackageName() + ".action_guide_activity_next_step"));
    }

    @Override
    protected void initId() {
        appContext = getApplicationContext();
        // The tag 1 set here is what singleClick reads, so a tap on this view calls
        // GuideHelper.advanceStep.
        guideView = (GuideView) ViewFinder.getInstance(appContext).findViewByNameAndSetTag(layoutView, "guideView", 1);
        // Starts disabled and is only enabled in showStep once positions exist, so taps before any
        // highlight is drawn do not run the click handling.
        guideView.setEnabled(false);
        guideView.setAlpha(0.7f);
        // The extra picks the entry path: without it the current step is shown, with it only the
        // Google-account highlight.
        if(!getIntent().getBooleanExtra("after_open_game", false)){
            judgeLocation();
        }else{
            judgeLocationAfterOpen();
        }
    }

    private void judgeLocation() {
        Log.d("GuideUser", "judgeLocation/uiLocation: " + GuideHelper.getInstance().getPositions());
        // Positions are filled in asynchronously, so a null value means the main UI has not
        // reported them yet.
        if(GuideHelper.getInstance().getPositions() == null){
            //todo 无法在此次处理的再延迟发出判断
            if(GuideHelper.getInstance().isNeedsAdjust()){
                finish();
            }else{
                // Polls again in 100 ms through message 0; the loop ends only when positions
                // appear, isNeedsAdjust becomes true, or onDestroy clears the queue.
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }else{
            // Drops any other queued poll so a step is not shown twice.
            handler.removeCallbacksAndMessages(null);
            showStep(GuideHelper.getInstance().getCurrentStep());
        }
    }

    private void judgeLocationAfterOpen() {
        Log.d("GuideUser", "judgeLocation/uiLocation: " + GuideHelper.getInstance().getPositions());
        if(GuideHelper.getInstance().getPositions() == null){
            //todo 无法在此次处理的再延迟发出判断
            if(GuideHelper.getInstance().isNeedsAdjust()){
                finish();
            }else{
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }else{
            handler.removeCallbacksAndMessages(null);
            showGoogleAccountHighlight();
        }
    }

    @Override
    public void singleClick(View v) {
        // Tags are set as numbers, so valueOf parses them; a view without a tag would throw here.
        int type = Integer.valueOf(v.getTag().toString());
        switch (type) {
            case 1:
                if(guideView != null){
                    GuideHelper.getInstance().advanceStep(mContext);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consuming the back key keeps the user from leaving the guide except through its
                // own steps or skip buttons.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void showStep(int step) {
        if(GuideHelper.getInstance().getPositions() == null){
            guideView.setEnabled(false);
            // When positions vanish, the overlay is disabled and the normal check resumes through
            // message 0, even if this activity was entered with after_open_game.
            handler.sendEmptyMessageDelayed(0, 100);
        } else {
            guideView.setEnabled(true);
            handler.removeCallbacksAndMessages(null);
            switch (step) {
                case 1:
                    showScannerStep();
                    break;
                case 2:
                    // When the A/B config turns the account guide off or bypasses it, the step
                    // advances without drawing, and any next step comes back through the receiver.
                    if(AbTestConfig.isAccountGuideDisabled(mContext)||AbTestConfig.isAccountGuideBypassed(mContext)){
                        GuideHelper.getInstance().advanceStep(getContext());
                    }else{
                        showGoogleAccountStep();
                    }
                    break;
                case 3:
                    showAppListStep();
                    break;
                case 4:
                    showAddAppStep();
                    break;
            }
        }
    }

    /**
     * Returns null when the named view has no bundle or either corner is missing, and each step
     * then draws nothing. Callers reach this only after getPositions() was checked non-null.
     */
    private NoviceView.BaseShape captureRectangle(String viewName) {
        NoviceView.RectShape shape = null;
        Bundle b = GuideHelper.getInstance().getPositions().getBundle(viewName);
        if(b == null){
            return shape;
        }
        PointF start = b.getParcelable("start");
        PointF end = GuideHelper.getInstance().getPositions().getBundle(viewName).getParcelable("end");
        Log.d("captureRectangle", " start:" + start + " end:" + end);
        if (start != null && end != null) {
            shape = new NoviceView.RectShape();
            // Fresh PointF copies keep later edits, such as the width trim in showAddAppStep, from
            // altering the positions GuideHelper holds.
            shape.start = new PointF(start.x, start.y);
            shape.end = new PointF(end.x, end.y);
        }
        return shape;
    }

    /**
     * 增加应用引导
     */
    private void showAddAppStep() {
        NoviceView.BaseShape rect1 = captureRectangle("iv_add_app");
        NoviceView.BaseShape rect2 = captureRectangle("main_bottom_tab_layout");
        // Both rectangles are required even though the tab bar is drawn only under the compliance
        // switches.
        if (rect1 == null || rect2 == null) {
            return;
        }
        List<NoviceView.BaseShape> shapeList = new ArrayList<>();
        shapeList.add(rect1);

        SwitchConfig config = SwitchConfig.getInstance(this);
        if(config.isComplianceEnabled() && config.isComplianceStoreTabEnabled()){
            //高亮区域只保留底部前两个tab的宽度
            rect2.end.x = rect2.end.x / MainTabNavigator.countVisibleTabs() * 2.0F;
            shapeList.add(rect2);
        }
        guideView.setShapeList(shapeList);
        GuideHelper.getInstance().showFourthStepDialog(this);
        // The final step removes the skip buttons the earlier steps added.
        GuideHelper.getInstance().removeSkipButtons(mContext);
    }

    /**
     * 应用列表引导
     */
    private void showAppListStep() {
        NoviceView.BaseShape rect = captureRectangle("area_app_list2");
        if (rect == null) {
            return;
        }
        List<NoviceView.BaseShape> shapeList = new ArrayList<>();
        shapeList.add(rect);
        guideView.setShapeList(shapeList);
        GuideHelper.getInstance().showThirdStepDialog(this);
        GuideHelper.getInstance().addSkipButton(mContext);
    }

    /**
     * google账户引导
     */
    private void showGoogleAccountStep() {
        NoviceView.BaseShape rect = captureRectangle("op_google_account_root");
        if (rect == null) {
            return;
        }
        List<NoviceView.BaseShape> shapeList = new ArrayList<>();
        shapeList.add(rect);
        guideView.setShapeList(shapeList);
        GuideHelper.getInstance().showSecondStepDialog(this);
        GuideHelper.getInstance().addSkipButton(mContext);
    }

    /**
     * 扫一扫引导
     */
    private void showScannerStep() {
        NoviceView.BaseShape rect = captureRectangle("scanner_layout");
        if (rect == null) {
            return;
        }
        // Stops before handing an activity that is finishing or destroyed to showFirstStepDialog.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        List<NoviceView.BaseShape> shapeList = new ArrayList<>();
        shapeList.add(rect);
        guideView.setShapeList(shapeList);
        GuideHelper.getInstance().showFirstStepDialog(this);
        GuideHelper.getInstance().addSkipButton(mContext);
    }

    /**
     * Used only on the after_open_game path; it matches showGoogleAccountStep but adds no skip
     * button.
     */
    private void showGoogleAccountHighlight() {
        NoviceView.BaseShape rect = captureRectangle("op_google_account_root");
        if (rect == null) {
            return;
        }
        List<NoviceView.BaseShape> shapeList = new ArrayList<>();
        shapeList.add(rect);
        guideView.setShapeList(shapeList);
        GuideHelper.getInstance().showSecondStepDialog(this);
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nextStepReceiver != null) {
            unregisterReceiver(nextStepReceiver);
        }
        // Clears pending polls so no judge method runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        GuideHelper.getInstance().onGuideFinished();
    }
}
