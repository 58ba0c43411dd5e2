/*
 * Card of type "other-service" that inherits the grid layout, shared adapter and binding of
 * RecommendServiceCard and replaces only the click handling. A tapped grid entry carries its JSON
 * as the view tag. onClick reads an action string from that tag and dispatches to one of four
 * entries: the Google suite or the official community page (both inside CommonActivity), the
 * settings route through OpRouter, or the feedback questions screen. Each entry then reports the
 * visit to the analytics helpers.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.cards;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.outvpn.OpRouter;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

/**
 * 其他服务卡片
 */
public class OtherServiceCard extends RecommendServiceCard {

    @Override
    public String getType() {
        return "other-service";
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof JSONObject)) {
            // Views without a JSON tag, such as views that were never bound by the adapter, are
            // ignored.
            return;
        }
        JSONObject item = (JSONObject) tag;
        String action = item.getString("");
        Log.d("OtherServiceCard", "" + action);
        // Action names other than the four cases fall through to the empty default, and nothing
        // happens.
        switch (action) {
            case "googleSuite":
                openGoogleSuite();
                break;
            case "setting":
                openSetting();
                break;
            case "customerService":
                openFeedback();
                break;
            case "officialCommunity":
                openCommunity();
                break;
            default:
        }
    }

    /**
     * 谷歌套件入口
     */
    private void openGoogleSuite() {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent();
        // The page extra, 6 here and 0 for the community entry, is the only thing that tells these
        // two otherwise identical CommonActivity launches apart.
        intent.putExtra("page", 6);
        intent.putExtra("title", SwipeResourceUtil.getString(activity, "google_suite"));
        intent.setComponent(new ComponentName(activity, CommonActivity.class));
        activity.startActivity(intent);
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = "";
        biEventClick.button_name = "我的（当前页面）：谷歌套件";
        // The button function field is filled only when GSUtil reports a prepare-environment
        // result for this activity; otherwise the event is sent without it.
        if (GSUtil.isPrepareEnvironmentResult(activity, true)) {
            biEventClick.button_function = "";
        }
        BiUploadHelper.getInstance().reportClick(biEventClick);
    }

    /**
     * 打开设置页
     */
    private void openSetting() {
        FragmentActivity activity = fragment.getActivity();
        // Settings opens through a route string rather than an explicit Intent, and the slide
        // transition is applied afterwards so that it affects this navigation.
        OpRouter.create(activity)
                .navigate("ourplay://page.op/setting?displayView=false");
        playSlideTransition(activity);
        BiUploadHelper.getInstance().reportPageClick(getPageDesc(), "");
    }

    /**
     * 打开官方社群
     */
    private void openCommunity() {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent();
        intent.putExtra("page", 0);
        intent.putExtra("title", activity.getString(R.string.official_community));
        intent.setComponent(new ComponentName(activity, CommonActivity.class));
        activity.startActivity(intent);
        // This entry reports twice: once as a numbered action to StatisticsManager2 and once as a
        // page click to BiUploadHelper.
        StatisticsManager2.getInstance().reportAction(activity, 51000, "进入官方社群");
        BiUploadHelper.getInstance().reportPageClick(getPageDesc(), "");
    }

    /**
     * 进入反馈问题页面
     */
    private void openFeedback() {
        Activity activity = fragment.getActivity();
        // The Intent is built with a Bundle rather than direct extras, but the effect is the same:
        // the "from" value reaches ActivityFeedbackQuestions as an int extra.
        Intent intent = new Intent(activity, ActivityFeedbackQuestions.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);//标记从我的页面进入
        intent.putExtras(bundle);
        activity.startActivity(intent);
        playSlideTransition(activity);
        BiUploadHelper.getInstance().reportPageClick(getPageDesc(), "");
    }
}
