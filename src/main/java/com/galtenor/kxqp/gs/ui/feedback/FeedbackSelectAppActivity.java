/*
 * Lets the user pick one installed app for feedback. The grid lists GSUtil.getUserApps after the
 * list has been passed through GSUtil.removeMarketLocalApps. Tapping an entry returns its
 * GaltenorAppInfo under the "app_info" extra with RESULT_OK and closes. The back button closes
 * without setting a result, so the caller receives the default RESULT_CANCELED.
 */
package com.galtenor.kxqp.gs.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.other.FullGridView;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.List;

public class FeedbackSelectAppActivity extends Activity {

    private ViewFinder viewFinder;
    private ImageView backButton;
    private FullGridView appGrid;
    private GameGridAdapter appAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = SwipeResourceUtil.getLayout(this, "activity_feedback_select_app");
        setContentView(rootView);

        viewFinder = ViewFinder.getInstance(this);

        backButton = (ImageView) viewFinder.findViewByName("feedback_toolbar_back", rootView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                finish();
            }
        });


        // The grid is prepared and its click listener attached before the adapter is set, so every
        // item is clickable once shown.
        appGrid = (FullGridView) viewFinder.findViewByName("feedback_select_app_gird", rootView);
        appGrid.initGridView(this);
        appGrid.setOnItemClickListener(appClickListener);

        // The same list object is passed to removeMarketLocalApps and then given to the adapter.
        List<GaltenorAppInfo> userApps = GSUtil.getUserApps(this);
        GSUtil.removeMarketLocalApps(userApps);
        appAdapter = new GameGridAdapter(this);
        appAdapter.setData(userApps);
        appGrid.setAdapter(appAdapter);

        // With the new store theme, the toolbar and the grid title flag take the theme colour.
        if(ThemeColors.isNewStoreTheme(this)){
            View toolbarFlag = viewFinder.findViewByName("feedback_toolbar_include", rootView);
            View selectAppFlag = viewFinder.findViewByName("feedback_select_app_gird_title_flag", rootView);
            toolbarFlag.setBackgroundColor(ThemeColors.themeColor);
            selectAppFlag.setBackgroundColor(ThemeColors.themeColor);
        }
    }

    private AdapterView.OnItemClickListener appClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Tracker.onItemClick(adapterView, view, position, l);
            // The tapped position maps straight to the adapter's item, which is sent back whole as
            // the "app_info" extra.
            GaltenorAppInfo appInfo = appAdapter.getAppInfo(position);
            Intent intent = new Intent();
            intent.putExtra("app_info", appInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracker sees every touch before normal dispatch, and the framework's result is returned
        // unchanged.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
