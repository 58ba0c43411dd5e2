/*
 * Shows a Google suite description page whose text comes from an HTML string resource, and reports
 * a BI browse-page event with the time spent on it. onResume stamps the start with
 * System.nanoTime, and onDestroyView reports the elapsed time. The reported duration therefore
 * covers only the span since the last resume.
 */
package com.galtenor.kxqp.gs.ui;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public class GoogleSuiteDescFragment extends BaseLazyFragment {

    private TextView descView;
    /*页面打开时间*/
    private long pageStartTime;

    @Override
    protected void setupView() {
        // The view and the text are both looked up by name at runtime, and the string is parsed as
        // HTML before display.
        descView = (TextView) ViewFinder.getInstance(context).findViewByName("tv_gms_suite_des", rootView);
        String gmsSuiteDesc = ResourceUtil2.getString(context, "google_suite_des");
        descView.setText(Html.fromHtml(gmsSuiteDesc));
    }

    @Override
    public void onResume() {
        super.onResume();
        pageStartTime = System.nanoTime();
    }

    @Override
    protected int getLayoutId() {
        return SwipeResourceUtil.getResourceId(context, "fragment_google_suite_desc");
    }

    @Override
    public void singleClick(View v) {
        super.singleClick(v);
    }

    private void reportPageBrowse() {
        long pageStayDuration = System.nanoTime() - pageStartTime;

        //开始上报BI
        BiEventBrowsePage event = new BiEventBrowsePage();
        event.current_page = "谷歌套件说明页";
        // The nanosecond difference is converted by DurationUtil.toSeconds and sent as a string.
        event.pageview_duration = "" + DurationUtil.toSeconds(pageStayDuration);

        BiUploadHelper.getInstance().reportBrowsePage(event);
    }

    @Override
    public void onDestroyView() {
        // Reporting before super.onDestroyView sends one event each time the view is torn down.
        reportPageBrowse();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
