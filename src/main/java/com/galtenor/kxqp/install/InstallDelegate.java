/*
 * Abstract template for one install: a subclass implements execute4 and may override four empty
 * hooks, and run2 calls them in a fixed order on the bean given by setInstallBean. Result codes
 * above zero count as success, and an invalid bean short-circuits to -1. Two helpers examine a
 * bean's paths and type fields.
 */
package com.galtenor.kxqp.install;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.StringUtils;

import java.io.File;

/**
 * 安装代理
 */
abstract class InstallDelegate {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected  final String tag = getClass().getSimpleName();

    protected InstallBean installBean;

    protected Context context;

    public InstallDelegate(Context context) {
        this.context = context;
    }

    /**
     * Must be called before run2, which reads installBean without a null check.
     */
    void setInstallBean(InstallBean newInstallBean) {
        this.installBean = newInstallBean;
    }

    /**
     * onBeforeInstall always runs first and onAfterInstall always last, with onSuccess or onFailed
     * between; for example execute4 returning 0 leads to onFailed(0), onAfterInstall(0) and a
     * return of 0.
     */
    public int run2() {
        onBeforeInstall();
        if (installBean.isInvalid()) {
            onFailed(-1);
            onAfterInstall(-1);
            return -1;
        }
        int resultCode = execute4();
        if(resultCode > 0) {
            onSuccess();
        } else {
            onFailed(resultCode);
        }
        onAfterInstall(resultCode);
        return resultCode;

    }

    protected abstract int execute4();

    protected void onBeforeInstall() {

    }
    protected void onFailed(int i) {

    }
    protected void onSuccess() {

    }
    protected void onAfterInstall(int i) {

    }

    /**
     * 返回一个长度为2的数组
     * 第一个元素对应单个apk路径的解析结果
     * 第二个元素对应文件路径的解析结果
     */
    protected String[] resolveInstallPaths(InstallBean installBean) {
        // Only position 2 examines paths; both entries stay null when the bean is null, the
        // position differs, or a path is empty, missing or hidden.
        String packageName = null;
        String installDir = null;
        if(installBean != null && installBean.getPosition() == 2) {
            File file = null;
            if (!StringUtils.isEmpty(installBean.getSingleApkPath())) {
                file = new File(installBean.getSingleApkPath());
                if (file.exists() && !file.isHidden()) {
                    if (!file.isFile()) {
                        packageName = "";
                    } else if (!file.getName().endsWith("")
                            && !file.getName().endsWith(".apk")) {
                        packageName = null;
                    } else {
                        packageName = "";
                    }
                }
            }

            if (!TextUtils.isEmpty(installBean.getFilePath())) {
                file = new File(installBean.getFilePath());
                if (file.exists() && !file.isHidden()) {
                    if (file.isDirectory()) {
                        // Counts visible regular files ending in .apk; a null listFiles result
                        // counts as zero.
                        File[] files = file.listFiles();
                        int sum = 0;
                        if(files != null) {
                            for(File child : files) {
                                if(child.isFile() && !child.isHidden() && child.getName().endsWith(".apk")) {
                                    sum++;
                                }
                            }
                        }
                        if (sum != 0) {
                            installDir = "";
                        } else {
                            installDir = "";
                        }
                    } else if (!file.getName().endsWith(".apk")) {
                        if (file.getName().endsWith("")) {
                            installDir = "";
                        }
                    } else {
                        installDir = "";
                    }
                }
            }
        }
        return new String[]{packageName, installDir};
    }

    protected String getInstallPathOrEmpty(InstallBean installBean) {
        // Returns early for installType 8 and for position 2 or 10 combined with scene type 22.
        String installPath = "";
        if (installBean != null) {
            if (installBean.getInstallType() == 8) {
                return "";
            }
            if ((installBean.getPosition() == 2 ||
                    installBean.getPosition() == 10)
                    && installBean.getSceneType() == 22) {
                return "";
            }
        }
        return installPath;
    }
}
