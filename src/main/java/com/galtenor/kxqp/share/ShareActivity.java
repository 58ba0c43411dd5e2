/*
 * A full-screen page listing share platforms in a ListView backed by PlatformListViewAdapter.
 * onCreate first checks that the ShareExcute class can be built, loading the "share" dynamic jar
 * through InitialData if not, and reads the app list. Then it inflates "ly_set_page", sets both
 * titles, the divider and the adapter, and shows "no_share_apps" in the second title when the
 * adapter has no rows. The adapter gets no dialog, so row clicks do not close the page; the back
 * button finishes it.
 */
package com.galtenor.kxqp.share;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.Reflecting;

import java.util.ArrayList;

public class ShareActivity extends Activity {

    private ArrayList<GaltenorAppInfo> apps;
    private int resId;
    private TextView titleView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader must be in place before the getObj probe below, which resolves the class
        // through Reflecting.
        if (Reflecting.mClassLoader == null) {
            Reflecting.mClassLoader = getApplicationContext().getClassLoader();
        }
        // If ShareExcute cannot be built here, the share jar that holds it is loaded first. The app
        // list is read either way.
        Object obj = Reflecting.getObj(Context.class, ShareActivity.this, "com.galtenor.kxqp.share.exec.ShareExcute");
        if (obj == null) {
            InitialData.getInstance(ShareActivity.this).loadDynamicJar("share", "com.galtenor.kxqp.share.exec.ShareExcute");
        }
        apps = InitialData.getInstance(ShareActivity.this).getAppInfos();

        // requestWindowFeature must run before setContentView; Android throws
        // AndroidRuntimeException if it comes after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SwipeResourceUtil.getLayout(this, "ly_set_page"));
        listView = (ListView) findViewById(SwipeResourceUtil.getId(this, "lv"));
        titleView = (TextView) findViewById(SwipeResourceUtil.getId(this, "title"));
        titleView.setText(SwipeResourceUtil.getString(this, "ic_share"));
        // titleView now points at "title2", so the empty-list message below replaces this second
        // title, not the first.
        titleView = (TextView) findViewById(SwipeResourceUtil.getId(this, "title2"));
        titleView.setTypeface(SwipeResourceUtil.getTypeface(ShareActivity.this));
        titleView.setText(SwipeResourceUtil.getString(this, "share_title3"));

        //create divider
        resId = getResources().getIdentifier("dr_lv_selector", "drawable", getPackageName());
        // The divider is applied only when the drawable exists, with a fixed height of 1 pixel.
        if (resId != 0) {
            listView.setDivider(getResources().getDrawable(resId));
            listView.setDividerHeight(1);
        }
        listView.setAdapter(new PlatformListViewAdapter(ShareActivity.this, null));
        // The count is 0 when getNames returned null, so no platform survived its filters.
        if (listView.getAdapter() != null && listView.getAdapter().getCount() == 0) {
            titleView.setText(SwipeResourceUtil.getString(this, "no_share_apps"));
        }
        setupBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back button is wired only when an "ib_back" id exists; its image is replaced only when
     * "button_back" exists, otherwise the layout's own image stays.
     */
    private void setupBackButton() {
        resId = getResources().getIdentifier("ib_back", "id", getPackageName());
        if (resId > 0) {
            ImageButton backBtn = (ImageButton) findViewById(resId);
            resId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if (resId > 0) {
                backBtn.setImageDrawable(getResources().getDrawable(resId));
            }
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // finish only schedules the teardown, so the view's window token is still
                    // usable for hiding the keyboard in the same handler.
                    finish();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
                    }
                }
            });
        }
    }

    /**
     * Every touch event goes to Tracker first; the normal dispatch result is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
