/*
 * Process-wide singleton that works out once, at construction, whether the current process is
 * 64-bit, and uses that to pick the toolbox that most of its public methods delegate to:
 * CompatToolBox64 for a 64-bit process, GoogleArchCompatToolBox otherwise. The process type never
 * changes after that. The arch mode, the assistant flag and the assistant package name (the own
 * package plus ".b32" or ".b64") are all derived from it. The constructor must set mProcessType
 * before it calls is64Bit, which picks the toolbox.
 */
package com.galtenor.kxqp.gs.ui.home;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.galtenor.kxqp.archcompat.ArchCompatToolBox;
import com.galtenor.kxqp.archcompat.compat.CompatToolBox64;
import com.galtenor.kxqp.archcompat.google.GoogleArchCompatToolBox;
import com.galtenor.kxqp.gs.launch.function.CheckApkCpuFunction;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.master.MainHelper;

import java.lang.reflect.Method;
import java.util.List;

public class ArchCompatManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly built.
     */
    private static volatile ArchCompatManager instance = null;

    private final Context context;

    private ArchCompatManager(Context context) {
        this.context = context;
        mProcessType = detectProcessType();
        Log.d("ArchCompatManager", String.format("ArchCompatManager/ArchCompatManager:thread(%s) mProcessType(%s)",
                Thread.currentThread().getName(), mProcessType));
        if (is64Bit()) archCompat = new CompatToolBox64(context);
        else archCompat = new GoogleArchCompatToolBox(context);
    }

    public static ArchCompatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ArchCompatManager.class) {
                if (instance == null) {
                    // The application context is stored when one is available, so the singleton
                    // does not hold the caller's context. Only the first call's context is used,
                    // and later callers get the same instance.
                    Context ctx = context.getApplicationContext();
                    instance = new ArchCompatManager(ctx != null ? ctx : context);
                }
            }
        }
        return instance;
    }

    private ArchCompatToolBox archCompat;

    private int mProcessType = 0;// 0: 32, 1: 64

    public int getProcessType() {
        return mProcessType;
    }

    /**
     * Returns 1 for 64-bit and 0 for 32-bit. API 23 and up asks Process.is64Bit. API 21–22 calls
     * the hidden ClassLoader.findLibrary("art") by reflection and checks the path for "lib64",
     * falling back to the primary ABI if reflection fails. Below API 21 the result is always 0.
     */
    private int detectProcessType() {
        int processType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Process.is64Bit()) processType = 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Android 5.x, check whether the art library is resolved from a lib64 directory
            try {
                ClassLoader cl = context.getClassLoader();
                Method findLibraryMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                Object libPath = findLibraryMethod.invoke(cl, "art");
                if (libPath != null) {
                    String pathString = (String) libPath;
                    if (pathString.contains("lib64")) {
                        processType = 1;
                    }
                }
            } catch (Exception e) {
                if (isArm64Abi()) {
                    processType = 1;
                }
            }
        }
        return processType;
    }

    /**
     * Reads only the primary ABI (the first SUPPORTED_ABIS entry, or CPU_ABI before API 21). Only
     * a name containing "arm64" counts, so for example "x86_64" returns false.
     */
    private boolean isArm64Abi() {
        String abi = null;
        if (Build.VERSION.SDK_INT >= 21) {
            if (Build.SUPPORTED_ABIS.length > 0) {
                abi = Build.SUPPORTED_ABIS[0];
            }
        } else abi = Build.CPU_ABI;
        return abi != null && abi.contains("arm64");
    }

    public boolean isCompatPrimary() {
        return archCompat.isGoogleFrameworkInstalled();
    }

    public boolean isCompatSecondary() {
        return archCompat.isAssistantEnabled();
    }

    public boolean is64Bit() {
        return mProcessType == 1;
    }

    /**
     * 0 when this process is 64-bit, so 64-bit apps run here without the 64-bit assistant; 1 when
     * it is 32-bit and they need the assistant (PlatSdkHelper.needInstallTo64Assistant).
     */
    public int getArchMode() {
        // For example, a 64-bit process gives 0 and a 32-bit process gives 1.
        return is64Bit() ? 0 : 1;
    }

    /** The assistant package (the other bitness) is the 32-bit one: this process is 64-bit. */
    public boolean is32BitAssistant() {
        return is64Bit();
    }

    public String getAssistantPackageName() {
        return getProcessPackageName();
    }

    /**
     * Returns the package name of the other bitness: for package "p", a 64-bit process gets
     * "p.b32" and a 32-bit one gets "p.b64".
     */
    public String getProcessPackageName() {
        String packageName = context.getPackageName();
        if (is64Bit()) {
            return packageName + ".b32";
        } else {
            return packageName + ".b64";
        }
    }

    /**
     * Label of the other-bitness package. Returns null if that package is not installed or if any
     * Throwable occurs.
     */
    public String getAppLabel() {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getProcessPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * This and the methods below forward to the toolbox chosen in the constructor, so their
     * behaviour depends on the process bitness.
     */
    public GoogleServiceViewModel.GoogleAppInstallState checkPackages(List<String> pkgs) {
        return archCompat.checkGooglePackageState(pkgs);
    }

    public boolean launchCompat(Context context, Bundle appInfoBundle, MainHelper.AssistantStateCallback callback, CheckApkCpuFunction.ChooseListener listener) {
        return archCompat.showGuideInstallDialog(context, appInfoBundle, callback, listener);
    }

    public void prepareApp(GaltenorAppInfo item)  {
        archCompat.reinstallToAssistantApp(item);
    }

    public boolean needInstall(Context context, int code, String pkg, String cmd) {
        return archCompat.needsAssistantInstall(context, code, pkg, cmd);
    }
}
