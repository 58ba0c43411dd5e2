package com.galtenor.kxqp.push.use;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.push.PushFactory;
import com.galtenor.kxqp.push.PushUtils;

/**
 * Loads and starts the vendor push of this phone. The vendor push code comes as a plug-in jar,
 * which is loaded only when {@link #enable()} allows it.
 */
public abstract class PushLoader {

    public abstract boolean enable();

    public abstract void loadJar(Context context, String jarName, String pluginName);

    public void loadPushSdk(Context context) {
        if (!enable()) {
            return;
        }
        String brand = PushUtils.getInstance().getLowerManufacturer();
        loadJar(context, PushUtils.getInstance().buildPushName(brand), brand);
    }

    public void initPushSdk(Context context) {
        if (enable()) {
            PushFactory.initPush(context);
        }
    }

    public void connectToHMSAgent(Activity activity) {
        if (enable()) {
            PushFactory.connectHmsAgent(activity);
        }
    }

    /**
     * Whether the phone's brand has a vendor push this app supports; type is the push kind asked
     * for and does not change the answer.
     */
    public static boolean checkIsManufacturerPush(Context context, int type) {
        return PushUtils.getInstance().isSupported(PushUtils.getInstance().getLowerManufacturer());
    }
}
