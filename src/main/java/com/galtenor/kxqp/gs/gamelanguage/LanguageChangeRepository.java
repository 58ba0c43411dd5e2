/*
 * Asks the server which language package fits an installed game, and keeps a per-package counter
 * in shared preferences. getLanguageInfo collects the game's version code, whether its recorded
 * path is a directory, and, for the Chinese pack, the version from the local language record, then
 * posts them as a form and returns the parsed response directly. The singleton holds the
 * application context; languageLoading is a shared flag that this class itself never reads or
 * sets.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gamelib.AppLifecycleProxy;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;

public class LanguageChangeRepository {

    private volatile static LanguageChangeRepository instance;

    /**
     * Double-checked locking on the volatile field; the first caller's application context is kept
     * and later context arguments are ignored.
     */
    public static LanguageChangeRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (LanguageChangeRepository.class) {
                if (instance == null) {
                    instance = new LanguageChangeRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static final AtomicBoolean languageLoading = new AtomicBoolean();

    private Context context;

    private LanguageChangeRepository(Context context) {
        this.context = context;
    }

    /**
     * The call is made through execute2 and its result returned here, so the caller waits for the
     * network round trip.
     */
    public ResponseData<ResponseRemoteAppLanguageInfo> getLanguageInfo(boolean original,
                                                                       String pkg,
                                                                       boolean downloadOriginalLanguage) {
        ResponseCallExecutor<ResponseRemoteAppLanguageInfo> responseCallExecutor = new ResponseCallExecutor<>(context);
        int verCode = 0;
        int languageVer = 0;
        int needSplit = 0;
        // Without an app record, verCode and split stay 0 and the query is still sent.
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
        if (appInfo != null) {
            verCode = appInfo.getVersionCode();
            String libPath = appInfo.getPath();
            if (!TextUtils.isEmpty(libPath)) {
                File libRoot = new File(libPath);
                // split is 1 only when the recorded path exists and is a directory; a plain file
                // or a missing path gives 0.
                if (libRoot.exists() && libRoot.isDirectory()) {
                    needSplit = 1;
                }
            }
        }


        int currentChineseVersion = 0;
        // The local record is read only for the Chinese pack; for original both version values
        // stay 0.
        if (!original) {
            LanguagePackageInfo languagePackageInfo = AppRepository.getInstance(context).getLanguagePackageInfo(pkg);
            LogUtil2.d("LanguageChangeRepository", "getLanguageInfo pkg: " + pkg + ",vc:" + verCode + ", languagePackageInfo:" + languagePackageInfo);
            // Inside this branch original is false, so type is 1 and matches a record whose
            // languageType is 1.
            int type = original ? 2 : 1;
            // currentChineseVersion takes the stored version whenever the record has status 1,
            // whatever its languageType.
            if (languagePackageInfo != null && type == 1 && languagePackageInfo.downloadStatus == 1) {
                currentChineseVersion = languagePackageInfo.languageVersion;
            }
            // language_ver is sent only for a matching type with status 1, no recorded download
            // progress, and downloadOriginalLanguage set; e.g. type 1, status 1, size 0 and
            // version 12 sends 12, while the same record with size 500 sends 0.
            if (languagePackageInfo != null && type == languagePackageInfo.languageType
                    && languagePackageInfo.downloadStatus == 1) {
                if ((languagePackageInfo.currentPos <= 0 || languagePackageInfo.size <= 0)
                        && downloadOriginalLanguage) {
                    languageVer = languagePackageInfo.languageVersion;
                }
            }
        }

        // For one hard-coded package with a stored Chinese version from 1 to 29, records returned
        // by queryMap(0, pkg) are cleared through AppLifecycleProxy before the query is sent.
        if (TextUtils.equals(pkg,"com.nexon.mdnf")){
            LogUtil2.d("LanguageChangeRepository", "getLanguageInfo to clear pkg: " + pkg + ",vc:" + verCode+", currentChineseVersion:"+currentChineseVersion);
            if (currentChineseVersion > 0 && currentChineseVersion<30){
                HashMap map = AppLifecycleProxy.getInstance().queryMap(0,pkg);
                LogUtil2.d("LanguageChangeRepository", "getLanguageInfo to clear pkg: " + pkg + ",vc:" + verCode+", map:"+map);
                if (map != null && map.size()>0){
                    LogUtil2.d("LanguageChangeRepository", "getLanguageInfo  clear pkg: " + pkg + ",vc:" + verCode+", result:"+ AppLifecycleProxy.getInstance().clearRecords(0,pkg,null));
                }
            }
        }

        LogUtil2.d("LanguageChangeRepository", "getLanguageInfo pkg: " + pkg + ",vc:" + verCode + ", split:" + needSplit + ",languageVersion:" + languageVer);
        // Form fields are pkg, language_type as chinese or original, ver, split and language_ver,
        // all sent as strings.
        FormBody.Builder body = new FormBody.Builder();
        body.add("pkg", pkg + "");
        body.add("language_type", original ? "original" : "chinese");
        body.add("ver", String.valueOf(verCode));
        body.add("split", String.valueOf(needSplit));
        body.add("language_ver", String.valueOf(languageVer));
        FormBody builder = body.build();
        // Uses a dedicated API client built with two 15 second timeouts.
        responseCallExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 15 * 1000, 15 * 1000, "https://api.example/").getGameLanguageInfo(builder));
        ResponseData<ResponseRemoteAppLanguageInfo> responseData = responseCallExecutor.execute2();
        LogUtil2.d("LanguageChangeRepository", "getLanguageInfo responseData:" + responseData);
        return responseData;
    }

    /**
     * All three counter methods join the same key prefix directly to the package name in one
     * preferences file, so resetTimes removes exactly what setTimes wrote.
     */
    public void resetTimes(String pkg) {
        String keyValue = "sp_key_pkg_language_times" + pkg;
        SharedPrefsHelper.open(context, "sp_total_info").remove(keyValue);
    }

    /**
     * Returns 0 when nothing has been stored for the package.
     */
    public int getTimes(String pkg) {
        String keyValue = "sp_key_pkg_language_times" + pkg;
        return SharedPrefsHelper.open(context, "sp_total_info").getInt(keyValue, 0);
    }

    public void setTimes(String pkg, int times) {
        String keyValue = "sp_key_pkg_language_times" + pkg;
        SharedPrefsHelper.open(context, "sp_total_info").putInt2(keyValue, times);
    }
}
