/*
 * Shows an announcement dialog for a game's small-window mode on top of an otherwise empty
 * activity. onCreate reports a dialog-show event for the game named by the pkgName extra. It then
 * builds a ContainerDialog whose two buttons each report a click event before dismissing it. Any
 * dismissal, by button or by tapping outside, runs the dismiss listener, which finishes the
 * activity, so closing the dialog ends the activity.
 */
package com.galtenor.kxqp.gs.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

public class PluginDialogActivity extends BaseActivity {

    @Override
    public void singleClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Window features must be requested before content is added. No layout is set here, so the
        // window only carries the flags and background set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88ff0000")));


        // A missing extra becomes an empty string, so neither the repository lookup nor the event
        // field receives null.
        final String gamePackageName = (intent.getStringExtra("pkgName") == null ? "" : intent.getStringExtra("pkgName"));

        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        final GaltenorAppInfo appInfo = AppRepository.getInstance(this).getAppByPackage(gamePackageName);
        // The game item is attached only when the repository knows the package; the raw package
        // name is sent in either case.
        if(appInfo != null){
            biEventDialogShow.set__items("game", appInfo.appPackageName);
        }
        biEventDialogShow.game_packagename = gamePackageName;

        biEventDialogShow.dialog_name = "小窗模式上线提示弹窗";
        BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);




        new ContainerDialog.Builder()
                .setWidth(300)
                .setContentTopMargin(0)
                .setTitle(getString(R.string.pip_mode_online))
                .setMessage(getString(R.string.inside_plugin_pip_mode_dialog_content))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .setLeftText(getString(R.string.agree_and_continue))
                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {

                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.dialog_name = "小窗模式上线提示弹窗";
                        biEventClick.button_name = "我知道啦";
                        if(appInfo != null){
                            biEventClick.set__items("game", appInfo.appPackageName);
                        }
                        biEventClick.game_packagename = gamePackageName;
                        BiUploadHelper.getInstance().reportClick(biEventClick);

                        // Dismissal triggers the listener above, which finishes the activity.
                        dialog.dismissAllowingStateLoss();

                    }
                })
                .setRightText(getString(R.string.btn_try))
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {

                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.dialog_name = "小窗模式上线提示弹窗";
                        biEventClick.button_name = "试试看";
                        if(appInfo != null){
                            biEventClick.set__items("game", appInfo.appPackageName);
                        }
                        biEventClick.game_packagename = gamePackageName;
                        BiUploadHelper.getInstance().reportClick(biEventClick);

                        // The state-loss variant dismisses without throwing if the activity's
                        // state has already been saved. After that, the user is sent to the home
                        // screen.
                        dialog.dismissAllowingStateLoss();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setCanceledOnTouchOutside(true)
                .build().show(getSupportFragmentManager(), "showInsidePluginPipModeDialog");


    }
}
