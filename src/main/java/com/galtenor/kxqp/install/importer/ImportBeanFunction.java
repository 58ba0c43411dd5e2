/*
 * Turns one import request into a stream of install beans, one for each package in its
 * semicolon-separated list. Each bean gets the package's apk path and an install type chosen by
 * whether that apk is copied. Every bean also shares the request's position, upload info,
 * auto-import-done flag and extra info. Only the last entry may carry the start flag, and an empty
 * package list fails the stream at once.
 */
package com.galtenor.kxqp.install.importer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.install.InstallBean;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gamelib.GameLibManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ImportBeanFunction implements Function<ImportParams, ObservableSource<InstallBean>> {

    private Context context;

    public ImportBeanFunction(Context context) {
        this.context = context;
    }

    @Override
    public ObservableSource<InstallBean> apply(ImportParams params) throws Exception {
        Log.d("ImportBeanFunction", "ImportBeanFunction/apply() called" +
                " with: thread = 【" + Thread.currentThread() + "】, params = 【" + params + "】");
        String packages = params.getPkgs();
        if(TextUtils.isEmpty(packages)){
            return Observable.error(new Exception());
        }
        if(GameUtil.isNewUser(context, 0)){
            GameLibManager.getInstance().updateState(0, 1);
        }
        String[] ss = packages.split(";");
        List<InstallBean> installBeans = new ArrayList<>();
        String pkg;
        // The loop ends at the first empty entry, so "a;;b" gives a bean for a only. Trailing
        // separators do no harm, because split drops trailing empty strings: "a;b;" still gives a
        // and b.
        for (int i = 0; i < ss.length && (pkg = ss[i]).length() > 0; i++) {
            InstallBean installBean = new InstallBean(pkg);
            installBean.setFilePath(GameUtil.getIntance().getApkPath(pkg));
            // Copied apks get install type 1 and all others get type 5. InstallTypeFlatMapFunction
            // sends type 1 straight to the client and every other type through ImportWorkFunction.
            if(params.isCopyApk(pkg)){
                installBean.setInstallType(1);
            } else{
                installBean.setInstallType(5);
            }
            installBean.setCopyApk(params.isCopyApk(pkg));
            // The index is checked against the full split length, so an early stop leaves no bean
            // with the start flag. For "a;;b" the loop stops at index 1, and a, at index 0, never
            // counts as last.
            if(ss.length - 1 == i ){
                //最后一个游戏才启动
                installBean.setStartApp(params.isStartApp());
            }else{
                installBean.setStartApp(false);
            }
            installBean.setPosition(params.getPosition());
            installBean.setBiAppUploadInfo(params.getAppUploadInfo());
            installBean.setAutoImportDone(params.isAntPlugin());
            installBean.setExtraInfo(params.getExtraInfo());
            installBeans.add(installBean);
        }
        // Emits the beans in list order and then completes. With no usable first entry, as in
        // ";a", the stream completes empty.
        return Observable.fromIterable(installBeans);
    }
}
