/*
 * Builds a list of the user's own non-system apps from the installed packages and compares it by
 * package name with the list AppRepository holds. When the held list is missing or differs, it is
 * replaced with the new one and an update event is posted. The package names and labels are then
 * sent to a server in one blocking Retrofit call. The five int fields are the comparison results
 * that link compareAppLists to uploadNativeAppList, which is synchronized on the singleton so two
 * runs never overlap.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.bean.AppLocalInfo;
import com.galtenor.kxqp.gs.appstore.model.ReponseResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.RequestNativeJaccard;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class NativeAppJaccardUploadHelper {
    /**
     * Results of compareAppLists; uploadNativeAppList acts on server-only, local-only and changed,
     * and does nothing for both-empty and same.
     */
    public static int stateServerOnly = 1;
    public static int stateBothEmpty = 2;
    public static int stateLocalOnly = 3;
    public static int stateSame = 4;
    public static int stateChanged = 5;
    private static volatile NativeAppJaccardUploadHelper instance;
    private NativeAppJaccardUploadHelper() {}

    public static NativeAppJaccardUploadHelper getInstance() {
        if (instance == null) {
            synchronized (NativeAppJaccardUploadHelper.class) {
                if (instance == null) {
                    instance = new NativeAppJaccardUploadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks for the whole network round trip, since execute() below runs the request on the
     * calling thread.
     */
    public synchronized void uploadNativeAppList(Context context) {
        LogUtil2.d("NativeAppJaccardUploadHelper", String.format(
                "NativeAppJaccardUploadHelper/uploadNativeAppList enter :thread(%s)",
                Thread.currentThread().getName()));
        // collectNativeApps never returns null, so from here the state is local-only when the held
        // list is null, and otherwise changed or same.
        List<AppLocalInfo> nativeApps = collectNativeApps(context);
        List<AppLocalInfo> appLocalInfos = AppRepository.getInstance(context).getLocalApps();
        int state = compareAppLists(nativeApps, appLocalInfos);
        LogUtil2.d("NativeAppJaccardUploadHelper", String.format(
                "NativeAppJaccardUploadHelper/uploadNativeAppList enter :thread(%s) state(%s)",
                Thread.currentThread().getName(), "" + state));
        if (state == stateServerOnly) {
            // With no current apps, the held list is only cleared and nothing is uploaded.
            AppRepository.getInstance(context).clearLocalApps();
        } else if (state == stateLocalOnly || state == stateChanged) {
            // Clearing before adding makes the held list exactly nativeApps rather than a merge of
            // old and new.
            AppRepository.getInstance(context).clearLocalApps();
            AppRepository.getInstance(context).addLocalApps(nativeApps);
            LiveDataBus.get().with("NATIVE_APP_LIST_UPDATE").postValue(true);

            // Only package name and label go to the server.
            List<RequestNativeJaccard.RequestNativeAppBean> requestNativeAppBeans = new ArrayList<>();
            for (AppLocalInfo localInfo: nativeApps) {
                RequestNativeJaccard.RequestNativeAppBean bean = new RequestNativeJaccard.RequestNativeAppBean();
                bean.pkgName = localInfo.packageName;
                bean.appName = localInfo.appName;
                requestNativeAppBeans.add(bean);
            }
            RequestNativeJaccard requestNativeJaccard = new RequestNativeJaccard();
            requestNativeJaccard.setList(requestNativeAppBeans);
            try {
                Response<ResponseData<ReponseResult>> response = ApiManager.getInstance()
                        .createPassportApi(context, 15000L,
                                15000L, "https://api.service.example/")
                        .uploadNativeAppJaccard(requestNativeJaccard).execute();
                LogUtil2.d("NativeAppJaccardUploadHelper", String.format(
                        "NativeAppJaccardUploadHelper/uploadNativeAppList :thread(%s) response(%s)",
                        Thread.currentThread().getName(), response));

                // The body is only logged. Because the held list was already replaced above, a
                // later run with the same apps compares as same and sends nothing, whatever this
                // call returned.
                if (response.isSuccessful()) {
                    com.galtenor.kxqp.gs.appstore.model.ResponseData<ReponseResult> responseData = response.body();
                    LogUtil2.d("NativeAppJaccardUploadHelper", String.format(
                            "NativeAppJaccardUploadHelper/uploadNativeAppList :thread(%s) responseData(%s)",
                            Thread.currentThread().getName(), responseData));
                }
            } catch (Exception e) {
                // Network and parse failures end here after printing, and the method then returns
                // normally.
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps a package only if it passes every filter below, so the result may be empty but is
     * never null.
     */
    public List<AppLocalInfo> collectNativeApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> list = NativeAppRepository.getInstance(context).getLocalInstalledPackages(context, true);
        String currentPackageName = context.getPackageName();
        List<AppLocalInfo> result = new ArrayList<>();
        for (PackageInfo packageInfo: list) {
            // VPN, plugin and assisted packages, as NativeVpnHelper and PluginUtil classify them,
            // are left out.
            if (NativeVpnHelper.isNativeVpnPackage(packageInfo.packageName)) {
                continue;
            }
            if (PluginUtil.getPluginIndex(packageInfo.packageName) != -1) {
                continue;
            }
            if (PluginUtil.isAssistedPackage(packageInfo.packageName)) {
                continue;
            }
            // FLAG_SYSTEM is a single bit, so a nonzero AND marks a system app, which is left out.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }
            if (!GSUtil.isPackageInstalled(context, packageInfo.packageName)) {
                continue;
            }
            // Name containment is checked both ways: with this app as com.x.app, both com.x and
            // com.x.app.plugin are skipped, as is the app itself.
            if (currentPackageName.contains(packageInfo.packageName)) {
                continue;
            }
            if (packageInfo.packageName.contains(currentPackageName)) {
                continue;
            }
            AppLocalInfo appLocalInfo = new AppLocalInfo();
            appLocalInfo.packageName = packageInfo.packageName;
            appLocalInfo.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            result.add(appLocalInfo);
        }
        return result;
    }

    /**
     * Compares package names only; labels and order are ignored. Example: native [a,b,c] against
     * held [c,a,b] is same, and against [a,b,d] it is changed because d is missing. Any size
     * difference is changed before names are looked at.
     */
    private int compareAppLists(List<AppLocalInfo> nativeApps, List<AppLocalInfo> appLocalInfos) {
        if (nativeApps == null && appLocalInfos != null) {
            return stateServerOnly;
        } else if (nativeApps == null && appLocalInfos == null) {
            return stateBothEmpty;
        } else if (nativeApps != null && appLocalInfos == null) {
            return stateLocalOnly;
        } else {
            int size = nativeApps.size();
            int size2 = appLocalInfos.size();
            if (size != size2) {
                return stateChanged;
            }
            HashMap<String, AppLocalInfo> hashMap = new HashMap<>();
            for (AppLocalInfo app : nativeApps) {
                hashMap.put(app.packageName, app);
            }
            for (AppLocalInfo app : appLocalInfos) {
                if (!hashMap.containsKey(app.packageName)) {
                    return stateChanged;
                }
            }
            return stateSame;
        }
    }
}
