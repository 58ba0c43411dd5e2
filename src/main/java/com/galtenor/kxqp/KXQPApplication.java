/*
 * Routes the Android application lifecycle to one handler object, chosen from the name of the
 * process this instance runs in. The attach step runs a native hook, installs MultiDex and runs
 * startup, then resolves the process name and builds the matching BaseProcess subclass. Later
 * framework callbacks call the superclass first, then forward to that handler. A missing or
 * unmatched name leaves the handler null, so those callbacks do only the framework's default work.
 */
package com.galtenor.kxqp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.mibelor.util.ProcessUtils;
import com.galtenor.kxqp.nat.NativeHelper;
import com.galtenor.kxqp.process.BaseProcess;
import com.galtenor.kxqp.process.LbcoreProcess;
import com.galtenor.kxqp.process.MainProcess;
import com.galtenor.kxqp.process.MainProcess2;
import com.galtenor.kxqp.process.OuterVpnProcess;
import com.galtenor.kxqp.process.SubProcess;
import com.galtenor.kxqp.process.SubProcess2;
import com.galtenor.kxqp.startup.Startup;
import com.zero.support.core.AppContext;

public class KXQPApplication extends Application {

    public static final String TAG = "KXQPApplication";
    private BaseProcess mCurrentProcess;
    private String mProcessName;

    public int visible;


    /**
     * Returns null when no handler matched this process; otherwise the handler decides.
     */
    public Activity getTopActivity() {
        if (mCurrentProcess == null) {
            return null;
        }
        return mCurrentProcess.getTopActivity();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs on the raw base context, before the superclass has attached it.
        NativeHelper.onAttachBaseContext(base);
        super.attachBaseContext(base);
        // MultiDex needs the base context already attached, so it must follow the superclass call.
        MultiDex.install(this);
        Startup.init();
        mProcessName = ProcessUtils.getProcessName();
        // Must run after the process name is resolved, because the handler choice depends only on
        // that name.
        mCurrentProcess = getCurrentProcess(base, mProcessName);
        // A null handler also passes this test, so AppContext is still initialised (with false)
        // when no handler matched.
        if (!(mCurrentProcess instanceof SubProcess) && !(mCurrentProcess instanceof LbcoreProcess)) {
            AppContext.init(this, mCurrentProcess instanceof MainProcess);
        }
        if (mCurrentProcess != null) {
            // The handler gets the base context before the application reference is set.
            mCurrentProcess.attachBaseContext(base);
            mCurrentProcess.setApplication(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mCurrentProcess != null) {
            mCurrentProcess.onCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mCurrentProcess != null) {
            mCurrentProcess.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCurrentProcess != null) {
            mCurrentProcess.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mCurrentProcess != null) {
            mCurrentProcess.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mCurrentProcess != null) {
            mCurrentProcess.onTrimMemory(level);
        }
    }

    private native String getProcessNameExternal();

    // Picks the process handler by the suffix of the running process name.
    private BaseProcess getCurrentProcess(Context base, String processName) {
        if (TextUtils.isEmpty(processName)) {
            return null;
        }
        // An exact package name match is the main process; for example "pkg:lebian" fails this and
        // goes to the next branch.
        if (processName.equals(base.getPackageName())) {
            return new MainProcess(this);
        } else if (processName.endsWith(":lebian")) {
            return new MainProcess2(this);
        } else if (processName.contains(":platform.gameplugin")) {
            return new SubProcess(this);
        } else if (processName.contains(":lbcore")) {
            return new LbcoreProcess(this);
        } else if (processName.endsWith(":olle") || processName.endsWith(":chk")) {
            return new SubProcess2(this);
        } else if (processName.endsWith(":outer_vpn_bg")) {
            return new OuterVpnProcess(this);
        }
        return null;
    }

    public native boolean isApplicationInForeground();
}
