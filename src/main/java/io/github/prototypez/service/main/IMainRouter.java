package io.github.prototypez.service.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.List;

/**
 * Router of the main module, handed out by AppJoint to the other modules.
 */
public interface IMainRouter {
    void onEnterLogin(Context context, int type);

    void onEnterInputAccount(Context context, int type);

    void onEnterRegister(Context context, int type);

    void onRegisterSuccess(Context context, int type);

    void onLoginCanceled(Context context);

    void onLoginSuccess(Context context, int from, String account, String uid, String text, boolean register);

    void onLoginSuccessWithRequestCode(Context context, int from, int requestCode, String account, String uid, String token, boolean register);

    String getAppListInJson(Context context);

    String getAppPath(Context context, String packageName);

    String getAppConfigInJson(Context context, String packageName);

    void installApk(Context context, String packageName, String apkPath, String srcPath, String envHost, String source, String bi);

    boolean getDisplayNewTheme(Context context);

    void openXapk(Context context, String packageName);

    void initMemoryCache(Context context);

    void inflateLayoutAsync(Context context);

    void decodeBitmapAsync(Context context);

    void invokeCustomImagePicker(Context context, IImagePickerCallback callback);

    String encrypt(String text);

    String decrypt(String text);

    List<String> queryInstalledPackageNames(Context context);

    void shareH5(Activity activity, ShareMedia shareMedia, String title, String desc, String url, String imgUrl);

    IDownloadView getDownloadView(Context context);

    void enterGameDetail(Context context, String gameId);

    void onOperateFromFreePwd(Context context, int from);

    boolean isSplitSupport();

    JSONObject getRequestParams(Context context);

    void skipMainTabPage(Context context, int tabPage, int leftMenu);

    void onLoginGoogleSucceed(Context context);

    boolean checkArchCompat(Context context);

    void showArchCompatFixView(Context context);

    void showPayBeforeDialog(Context context, String title, Runnable runnable);

    void jumpToGooglePage(Context context);

    String getLoginGoogleAccount();

    void showLoginGoogleDialog(Fragment fragment, String from);

    void detachView();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void sendBroadcast(Context context, String action);

    void jumpConnectCustomer(Context context);

    boolean hasProperty(Context context);

    boolean displayNewUi();

    String getApiBaseUrl();

    String getLoginAction();
}
