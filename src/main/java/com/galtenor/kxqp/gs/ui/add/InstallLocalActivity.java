/*
 * Screen shown after a local install. It lets the user launch the installed app through the
 * platform or simply continue. startSelf passes the package and app name as extras, and initId
 * shows the name. Choosing to launch marks the package in AppRepository and VersionManager on an
 * io thread, then starts SmtServService with an add-apps intent that carries an ImportParams with
 * start-app set. Either choice opens MainActivity and finishes, and onResume shows a success toast
 * each time the screen returns.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.repository.AppRepository;

public class InstallLocalActivity extends DeepBaseActivity implements SearchGameContract.SearchGameView {

    private String pkgName;
    private String appName;
    private Button okButton, noButton;
    private TextView appNameView;

    @Override
    public BasePresenter initPresenter() {
        // The presenter is used here only to be detached in onDestroy.
        return createPresenter();
    }

    @Override
    protected void initId() {
        appNameView = (TextView) findId("tv_install_app_name");
        // The tags 1 and 2 set here are the ids onClick switches on.
        noButton = (Button) findIdAndSetTag("no_btn", 1);
        noButton.setOnClickListener(this);
        okButton = (Button) findIdAndSetTag("ok_btn", 2);
        okButton.setOnClickListener(this);
        appNameView.setText(appName);
    }

    @Override
    public String getLayoutName() {
        return "install_local_activity";
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initOther() {
        pkgName = getIntent().getStringExtra("pkg");
        appName = getIntent().getStringExtra("appName");
    }

    public SearchGameContract.SearchGamePresenter createPresenter() {
        return new SearchGamePresenterImpl(mContext,this);
    }

    /**
     * id is the button tag. 1 just leaves, and 2 imports the app first; both then open
     * MainActivity and close this screen.
     */
    @Override
    public void onClick(int id) {
        switch (id){
            case 1:// stay in platform
                MainActivity.launch(mContext);
                finish();
                break;
            case 2://start local game
                // Without a package extra the import is skipped and only MainActivity opens.
                if (!StringUtils.isEmpty(pkgName)){
                    importInstallApp(pkgName);
                }
                // The import runs on an io thread, so MainActivity opens and this screen finishes
                // without waiting for it.
                MainActivity.launch(mContext);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ToastUtil.showToast(mContext, ResourceUtil2.getStringByName(mContext,"install_local_success_to_start_app"));
    }

    @Override
    public void initStatusbar() {
        // From Lollipop on, the status bar is transparent, content is laid out behind it and the
        // light-status-bar flag is set. On KitKat only the translucent flag is set, and older
        // versions change nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Starts this screen with the pkg and appName extras. No new-task flag is added, so the
     * context should be an Activity.
     */
    public static void startSelf(Context context, String appName, String pkg) {
        LogUtil2.debug("InstallLocalActivity", "startSelf appName:" + appName + " pkg:" + pkg);
        Intent intent = new Intent(context, InstallLocalActivity.class);
        intent.putExtra("pkg", pkg);
        intent.putExtra("appName", appName);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter from this view when the screen is destroyed.
        if(mPresenter != null) {
            ((SearchGameContract.SearchGamePresenter)mPresenter).detach();
        }
    }

    private void importInstallApp(final String pkg) {
        Log.d("InstallLocalActivity", String.format("InstallLocalActivity/importInstallApp:thread(%s)", Thread.currentThread().getName()));
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                StringBuilder pkgs = new StringBuilder();
                pkgs.append(pkg);
                // Marks the package with status 8 and adds it as a local package with 0 and 9
                // before the service is asked to add it.
                AppRepository.getInstance(mContext).updateImportWhiteGameStatus(pkg, 8);
                VersionManager.getInstance().addLocalPkg(pkg, 0, 9);
                LogUtil2.debug("InstallLocalActivity", "importInstallApp action add app" + pkgs);
                Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
                // An explicit component makes the add-apps action go to this app's own
                // SmtServService.
                intent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                ImportParams importParams = new ImportParams();
                importParams.setPkgs(pkgs.toString());
                // pkgs holds just this one package, and start-app is flagged for the service.
                importParams.setStartApp(true);
                intent.putExtra("importParams", importParams);
                mContext.startService(intent);
            }
        });
    }
}
