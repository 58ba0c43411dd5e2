/*
 * Maps the intent for a single local apk import into an install bean. Each bean is a direct
 * install of type 1 with auto import off, and it carries the apk path, its original path and the
 * copy flag. An XAPK-flagged intent gets position 2 and a scene type from its BI origin or source
 * package. A web-flagged intent gets position 9 and its web start flag. The download source label
 * is worked out last, from the source package and the host compared with this app's own package
 * name.
 */
package com.galtenor.kxqp.install.importer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.install.InstallBean;
import com.galtenor.kxqp.gs.ui.add.GameImportStarter;
import com.galtenor.kxqp.gs.util.LogUtil2;

import io.reactivex.functions.Function;

public class ImportSingleApkFunction implements Function<Intent, InstallBean> {

    private Context context;

    public ImportSingleApkFunction(Context context) {
        this.context = context;
    }

    @Override
    public InstallBean apply(Intent intent) throws Exception {
        String pkg = intent.getStringExtra("key_package_name");
        String srcPath = intent.getStringExtra("key_apk_path");
        boolean needCopy = intent.getBooleanExtra("key_need_copy", false);
        String envImportHost = intent.getStringExtra("key_env_host");
        String envImportSource = intent.getStringExtra("key_source_from");
        String biFromAct = intent.getStringExtra("key_bi_from");
        String originUrl = intent.getStringExtra("key_origin_path");
        boolean fromXAPKInstall = intent.getBooleanExtra("key_xapk", false);
        boolean fromWEBInstall = intent.getBooleanExtra("key_web", false);
        InstallBean installBean = new InstallBean(pkg);
        installBean.setFilePath(srcPath);
        installBean.setSingleApkPath(originUrl);
        installBean.setCopyApk(needCopy);
        installBean.setInstallType(1);
        installBean.setSourceType(GameImportStarter.DEFAULT_POSITION);
        installBean.setAutoImport(false);
        // The XAPK flag is checked first, so an intent carrying both flags is treated as XAPK and
        // its web start flag is ignored.
        if (fromXAPKInstall) {
            installBean.setPosition(2);
            // Scenes 21 and 22 later choose the page name and import type in ImportWorkFunction.
            // When neither condition matches, the scene type stays at the bean's default.
            if ("导入页_安装包".equals(biFromAct)) {
                installBean.setSceneType(21);
            } else if (TextUtils.equals(envImportSource, "com.hotplaygames.gt")) {
                installBean.setSceneType(22);
            }
        } else if (fromWEBInstall) {
            installBean.setPosition(9);
            boolean fromWEBStart =  intent.getBooleanExtra("key_source_from_web_start", false);
            LogUtil2.d("ImportSingleApkMapFunction", "fromWEBStart :" + fromWEBStart + "  installBean:" + installBean);
            installBean.setStartApp(fromWEBStart);
        }
        installBean.setDownloadSource(getImportSource(envImportHost,envImportSource));
        return installBean;
    }

    private String getImportSource(String envHost, String envImportSource){
        if(TextUtils.equals(envImportSource,"com.hotplaygames.gt")){
            // Counts as inside when the host equals this app's package or contains it. For
            // example, the host "com.example.app:game" with the package "com.example.app" is
            // inside.
            boolean fromGTOpInside = TextUtils.equals(context.getPackageName(),envHost) || (envHost!=null && envHost.contains(context.getPackageName()));
            return fromGTOpInside ? "fromGtOpInside" : "fromGtOutside";
        }else if(TextUtils.equals(envImportSource,"com.mibelor.web")){
            return "fromWebDownload";
        }
        // This label is also returned when the source extra is absent, because TextUtils.equals
        // with null matches neither package string.
        return "guideImport";
    }
}
