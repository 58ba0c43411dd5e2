/*
 * Opens the Google Play jump for a package when started with action event 1, then closes itself.
 * onCreate stores the action code and extras, onAttachedToWindow calls handleDialog, and the
 * jump's callback or any pause finishes the activity.
 */
package com.galtenor.kxqp.gs.out;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.bean.JumpGpBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.BaseActivity;

public class DialogActivity extends BaseActivity {

    private Context context;
    private int actionEvent;
    private Bundle extras;
    /**
     * Set at the end of handleDialog on every branch, so a later attachment to a window does
     * nothing.
     */
    private boolean handled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionEvent = getIntent().getIntExtra("ext_action_event", 0);
        extras = getIntent().getExtras();
        context = this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        handleDialog();
    }

    private void handleDialog(){
        if (handled) return;
        if(actionEvent== 1){
            if(extras!=null) {
                JumpGpBean gpBean = (JumpGpBean) extras.getParcelable("ext_action_extras_jump_gp_bean");
                Log.d("DialogActivity", "gpBean:" + gpBean);
                // Both the package and the trimmed area must be non-empty or no jump happens;
                // handled is still set afterwards.
                if(!TextUtils.isEmpty(gpBean.getPkg())&&!TextUtils.isEmpty(gpBean.getArea().trim())) {
                    // A stored app record is used when the repository has one; only when it
                    // returns null is a record built from the bean's fields.
                    GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(gpBean.getPkg());
                    if (appInfo == null) {
                        appInfo = new GaltenorAppInfo();
                        appInfo.setAppPackageName(gpBean.getPkg());
                        // Only the outer spaces are trimmed, so an area of "a, b" gives the
                        // entries "a" and " b".
                        appInfo.areas = gpBean.getArea().trim().split(",");
                        appInfo.setIconDownloadPath(gpBean.getIcon());
                        appInfo.setAppName(gpBean.getName());
                        Log.d("DialogActivity", "handleDialog: appInfo::"+appInfo);
                    }

                  Runnable callback = new Runnable() {
                      @Override
                      public void run() {
                          finish();
                      }
                  };
                  GooglePlayInterceptor.jumpToGooglePlayWithCallback(context,appInfo,true,false,callback);
                }
            }
        }
        handled = true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the activity, so it does not come back once another screen covers it.
        finish();
    }
}
