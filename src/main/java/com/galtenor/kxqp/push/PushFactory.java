/*
 * Creates one process-wide PushControl by reflection and caches it in a static field. The class
 * name comes from PushUtils for the device manufacturer. That class must declare a static
 * no-argument getInstance returning a PushControl. initPush and connectHmsAgent both act on the
 * cached instance. connectHmsAgent does nothing until getControl, createControl or initPush has
 * produced one.
 */
package com.galtenor.kxqp.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PushFactory {

    /**
     * Stays null while reflective creation fails, so later calls try again.
     */
    private static PushControl control;

    public static PushControl getControl(Context context){
        if(control == null){
            String clsName = PushUtils.getInstance().getControlClassName();
            control = createControl(context, clsName);
        }
        return control;
    }

    /**
     * Once a control is cached, controlName is ignored and the cached instance is returned.
     */
    public static PushControl createControl(Context context, String controlName) {
        Log.d("PushFactory", "getPushControl");
        if (control != null) {
            return control;
        }
        ClassLoader classLoader = context.getClassLoader();
        Method method = null;
        Object instance = null;
        Log.d("PushFactory", "className = " + controlName);
        try {
            // An unsupported brand yields "" as the name, so forName throws ClassNotFoundException
            // and null is returned. Passing false delays static initialization until getInstance
            // is invoked.
            Class<?> cls = Class.forName(controlName, false, classLoader);
            // getDeclaredMethod finds only methods declared on that exact class, not inherited
            // ones.
            method = cls.getDeclaredMethod("getInstance");
            instance = method.invoke(null);
            control = (PushControl) instance;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return control;
    }

    public static void initPush(Context context){
        Log.d("PushFactory", "init");
        if(control == null){
            control = getControl(context);
        }
        try{
            // If no control could be created this throws NullPointerException. The exception is
            // caught, so initPush does nothing on unsupported devices.
            control.init(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void connectHmsAgent(Activity activity){
        if(control == null){
            Log.d("PushFactory", "Can not get PushControl");
            return;
        }

        Method method = null;
        try{
            Class<?> cls = control.getClass();
            // Only controls whose own class declares connectToHMSAgent(Activity) respond; for
            // others the NoSuchMethodException is printed and the call returns.
            method = cls.getDeclaredMethod("connectToHMSAgent", Activity.class);
            method.invoke(control, activity);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
