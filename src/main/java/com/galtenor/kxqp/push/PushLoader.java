/*
 * Static facade that forwards to a single anonymous subclass of the
 * com.galtenor.kxqp.push.use.PushLoader base class. The subclass reports enable as false. To load
 * a jar, it first hands the context to VersionManager and the context's class loader to
 * Reflecting, then asks InitialData to load the jar.
 */
package com.galtenor.kxqp.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.Reflecting;

public class PushLoader {
    private static final String TAG = "PushLoader";

    /**
     * Created once when the class initializes and shared by every static method below.
     */
    private static com.galtenor.kxqp.push.use.PushLoader mLoader =
            new com.galtenor.kxqp.push.use.PushLoader() {
        @Override
        public  boolean enable(){
            return false;
        }

        @Override
        public void loadJar(Context context, String jarName, String pluginName) {
            Log.d("PushLoader", "setContext: " + context);
            VersionManager.getInstance().setContext(context);
            // Both assignments happen before loadDynamicJar runs.
            Reflecting.mClassLoader = context.getClassLoader();
            InitialData.getInstance(context).loadDynamicJar(jarName,pluginName);
        }
    };

    public static void loadPushSdk(Context context) {
        mLoader.loadPushSdk(context);
    }

    public static void initPushSdk(Context context) {
        mLoader.initPushSdk(context);
    }

    public static void connectToHMSAgent(Activity activity){
        mLoader.connectToHMSAgent(activity);
    }

    /**
     * Calls the base class's static method directly and does not go through mLoader.
     */
    public static boolean checkIsManufacturerPush(Context context, int type) {
        return com.galtenor.kxqp.push.use.PushLoader.checkIsManufacturerPush(context,type);
    }

}
