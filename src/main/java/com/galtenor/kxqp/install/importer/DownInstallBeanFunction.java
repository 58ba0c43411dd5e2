/*
 * Builds an install bean for a downloaded apk from the "bundle" extra of an intent. The package,
 * apk path, install and source types, download source, split and native-copy flags, position,
 * start flag and BI upload info are all read from that bundle. Auto import is always turned off on
 * the result.
 */
package com.galtenor.kxqp.install.importer;

import android.content.Intent;
import android.os.Bundle;

import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.galtenor.kxqp.install.InstallBean;
import com.galtenor.kxqp.gs.util.LogUtil2;

import io.reactivex.functions.Function;

public class DownInstallBeanFunction implements Function<Intent, InstallBean> {
    public DownInstallBeanFunction() {
    }

    @Override
    public InstallBean apply(Intent intent) throws Exception {
        // The intent must carry this bundle, because it is dereferenced below with no null check.
        Bundle bundle = intent.getBundleExtra("bundle");
        LogUtil2.i("DownInstallBeanFunction",
                "DownInstallBeanFunction/apply() called" + " with: thread = 【" + Thread.currentThread() + "】, bundle = 【" + bundle + "】");
        InstallBean installBean = new InstallBean(bundle.getString("pkg"));
        installBean.setFilePath(bundle.getString("apkPath"));
        // These are the defaults used when a key is absent: install type 1, which
        // InstallTypeFlatMapFunction installs directly, source type 0, position -1, and false for
        // every flag.
        installBean.setInstallType(bundle.getInt("installType", 1));
        installBean.setSourceType(bundle.getInt("sourceType", 0));
        installBean.setDownloadSource( bundle.getString("downloadSource") );
        installBean.setSplitApk( bundle.getBoolean("is_split_apk",false) );
        installBean.setCopyNativeFile(bundle.getBoolean("copy_native_file",false) );
        installBean.setPosition(bundle.getInt("position", -1));
        installBean.setStartApp(bundle.getBoolean("isStartApp",false));
        installBean.setBiAppUploadInfo((BiAppUploadInfo) bundle.getParcelable("biAppUploadInfo"));
        installBean.setAutoImport(false);
        return installBean;
    }
}
