/*
 * Hosts a download dialog for an ad entry. start stores an optional show callback in a static
 * field and launches this activity with the entry wrapped in a Bundle extra. onCreate unwraps the
 * entry and asks SplashDownloadHelper to show the dialog. The helper's show callback sets shown
 * and runs the static callback, while its dismiss listener sets dismissed and finishes. If the
 * activity pauses before either flag is set, it starts a new instance of itself.
 */
package com.mibelor.ggspace.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.dialog.SplashDownloadHelper;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;

public class ApkDownDialogActivity extends BaseActivity {

    /**
     * Set only by the dialog's dismiss listener.
     */
    boolean dismissed = false;
    private boolean shown = false;

    @Override
    public void singleClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ApkDownDialogActivity", "onCreate: ");
        Bundle bundle = getIntent().getBundleExtra("splash_ad_detail");
        // Without the outer bundle there is nothing to show, so the activity closes at once.
        if (bundle == null) {
            finish();
            return;
        }
        CombineRecommendBean.SubBean bean = bundle.getParcelable("ad_detail");
        if (bean == null) {
            finish();
            return;
        }
        SplashDownloadHelper.showDownloadDialog(this, bean, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("ApkDownDialogActivity", "showDownloadDialog onDismiss: ");
                dismissed = true;
                finish();
            }
        }, new Runnable() {
            @Override
            public void run() {
                shown = true;
                Log.d("ApkDownDialogActivity", "showDownloadDialog run: ");
                if (showCallback != null) {
                    showCallback.run();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("ApkDownDialogActivity", "onNewIntent: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ApkDownDialogActivity", "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ApkDownDialogActivity", "onPause: mDismiss = " + dismissed + ", " + shown);
        // The relaunch happens only while the dialog has neither appeared nor been dismissed.
        if (!shown && !dismissed) {
            Intent intent = new Intent(this, ApkDownDialogActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        Log.d("ApkDownDialogActivity", "finish: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ApkDownDialogActivity", "onDestroy: ");
        // Drops the reference to the caller's Runnable so it does not outlive this activity.
        showCallback = null;
    }

    /**
     * Static so that start can hand the callback to the instance the system creates; only one
     * callback is held across all instances.
     */
    private static Runnable showCallback;

    public static void start(
            @NonNull Context context,
            @NonNull CombineRecommendBean.SubBean adDetail,
            @Nullable Runnable onShow) {
        Log.d("ApkDownDialogActivity", "startSelf: ");
        Bundle bundle = new Bundle();
        bundle.putParcelable("ad_detail", adDetail);
        Intent intent = new Intent(context, ApkDownDialogActivity.class);
        intent.putExtra("splash_ad_detail", bundle);
        // Stored before startActivity so the callback is in place by the time the dialog's show
        // callback runs.
        setShowCallback(onShow);
        context.startActivity(intent);
    }

    public static void setShowCallback(Runnable callback) {
        showCallback = callback;
    }
}
