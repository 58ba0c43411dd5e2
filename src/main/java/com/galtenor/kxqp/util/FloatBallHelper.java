/*
 * Shows a tutorial floating ball, one per caller-given tag. It appears only while a remote switch
 * is on, one of two A/B plans is active, the user has not closed it, and a three-day window opened
 * by the first show has not passed. Views live in a static tag-keyed map that createFloatBall
 * fills and hideFloatBall empties. The plan picks the layout; each layout wires a button that
 * opens the guide video page and reports a click, and a close button that also stores a flag
 * stopping future shows.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.widget.FloatView;

import java.util.HashMap;

public class FloatBallHelper {

    /**
     * Holds the view last created for each tag, so repeated show calls do not stack balls;
     * hideFloatBall removes the entry.
     */
    private static HashMap<String, FloatView> floatBalls = new HashMap<>();

    public static void showFloatBall(Context context, String tag) {
        //switch open
        if (!SwitchConfig.getInstance(context).loadGpPgDisplay()) {
            return;
        }
        //ab test
        if (!(AbTestConfig.isTextFloatBallPlan(context) || AbTestConfig.isCircleFloatBallPlan(context))) {
            return;
        }

        // Defaults to true, so the ball keeps showing until a close button stores false.
        Boolean isShowBall = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_show_float_ball_in_main", true);
        // 0 means no window has been opened yet.
        long showEndTime = SharedPrefsHelper.open(context, "sp_total_info").getLong("sp_key_show_float_end_time", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        if (!isShowBall) {
            return;
        }
        //展示连续天数
        long showDays = 1000 * 60 * 60 * 24 * 3;
        // The window is opened only once. Three days is 1000*60*60*24*3 = 259,200,000 ms, which
        // fits in an int. The end time is stored before createFloatBall, so it is set even if the
        // tag is empty and nothing appears.
        if (showEndTime == 0L) {
            SharedPrefsHelper.open(context, "sp_total_info").putLong3("sp_key_show_float_end_time", currentTimeMillis + showDays);
            createFloatBall(context, tag);
        } else {
            // The test is strictly greater, so a call exactly at the end time still shows the
            // ball.
            if (currentTimeMillis > showEndTime) {
                return;
            }
            createFloatBall(context, tag);
        }

    }

    private static void createFloatBall(Context context, String tag) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        // An entry whose view is still showing is kept as is; a non-showing one is removed so a
        // new view replaces it.
        FloatView floatView = floatBalls.get(tag);
        boolean show = floatView != null && floatView.isShowing();
        if (show) {
            return;
        }
        floatBalls.remove(tag);

        // Captured by the click handlers below and passed to the web page as its title.
        String title = context.getString(R.string.newbie_function_area);
        View root = null;
        // The text plan is checked first, so if both plans report true the text layout is used.
        if (AbTestConfig.isTextFloatBallPlan(context)) {
            //显示悬浮球
            root = LayoutInflater.from(context).inflate(R.layout.float_ball_in_mian, null, false);
            View flowBall = root.findViewById(R.id.ll_flow_ball_text);
            flowBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    /**教程视频 start*/
                    Bundle bundle = new Bundle();
                    bundle.putString("current_page", "教程视频播放页");
                    bundle.putString("title", title);
                    CommonWebViewActivity.startActivity(context, ServerUrls.GUIDE_VIDEO_URL, true, bundle);
                    /**教程视频 end*/
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "启动页";
                    biEventClick.button_name = "教程悬浮球";
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                    // Hiding after opening the video ends the ball for this tag until
                    // showFloatBall is called again.
                    hideFloatBall(context, tag);
                }
            });
            View closeBtn = root.findViewById(R.id.ll_flow_ball_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Storing false makes every later showFloatBall return early, unlike the video
                    // button, which only hides.
                    SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_show_float_ball_in_main", false);
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "启动页";
                    biEventClick.button_name = "教程悬浮球关闭按钮";
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                    hideFloatBall(context, tag);
                }
            });
            floatView = new FloatView(context, root);
        } else if (AbTestConfig.isCircleFloatBallPlan(context)) {
            //B方案，显示圆形悬浮球
            root = LayoutInflater.from(context).inflate(R.layout.float_circle_ball_in_mian, null, false);
            View closeBtn = root.findViewById(R.id.iv_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Same close behavior and report as the text plan's close button.
                    SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_show_float_ball_in_main", false);
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "启动页";
                    biEventClick.button_name = "教程悬浮球关闭按钮";
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                    hideFloatBall(context, tag);
                }
            });
            View watchBtn = root.findViewById(R.id.iv_watch_video);
            watchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    /**教程视频 start*/
                    Bundle bundle = new Bundle();
                    bundle.putString("current_page", "教程视频播放页");
                    bundle.putString("title", title);
                    CommonWebViewActivity.startActivity(context, ServerUrls.GUIDE_VIDEO_URL, true, bundle);
                    /**教程视频 end*/
                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "启动页";
                    biEventClick.button_name = "教程悬浮球";
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                    // Same action as the text plan's ball click, including the same reported
                    // button name.
                    hideFloatBall(context, tag);
                }
            });
            floatView = new FloatView(context, root);
        }

        // The view is stored before show so hideFloatBall can find it. Then one dialog-show event
        // is reported, with a name chosen by the same plan order.
        if (floatView != null) {
            floatBalls.put(tag, floatView);
            floatView.show();

            BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
            biEventDialogShow.current_page = "启动页";
            if (AbTestConfig.isTextFloatBallPlan(context)) {
                biEventDialogShow.dialog_name = "如何玩海外游戏悬浮球";
            } else if (AbTestConfig.isCircleFloatBallPlan(context)) {
                biEventDialogShow.dialog_name = "新手教程悬浮球";
            }
            BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
        }
    }

    public static void hideFloatBall(Context context, String tag) {
        // When neither plan is active, the entry stays in the map and the view is not hidden.
        if (!(AbTestConfig.isTextFloatBallPlan(context) || AbTestConfig.isCircleFloatBallPlan(context))) {
            return;
        }
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        // The entry is removed whether or not its view is showing; only a showing view is hidden.
        FloatView floatView = floatBalls.remove(tag);
        boolean show = floatView != null && floatView.isShowing();
        if (show) {
            floatView.hide();
        }
    }

}
