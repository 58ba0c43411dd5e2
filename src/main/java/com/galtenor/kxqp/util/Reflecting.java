/*
 * Static reflection helpers that load classes by name through the shared mClassLoader, read public
 * fields, create objects and call public methods. Almost every helper catches its exceptions, logs
 * them through printError and returns null, so callers must treat null as failure. The exception
 * is invokeMethod on an object with an argument list, which lets unchecked exceptions through.
 */
package com.galtenor.kxqp.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 结合mClassLoader实现的反射机制
 */
public class Reflecting {
    /**
     * Must be set before the string-based lookups run, because Class.forName with a null loader
     * searches only the bootstrap loader and would not find app classes.
     */
    public static ClassLoader mClassLoader;

    private static String TAG = "Reflecting";

    /**
     * 通过字符串获取class对象，若失败则返回null
     *
     * @param strClass 类路径
     * @return Class
     */
    public static Class getClass(String strClass) {
        Class cClass = null;
        try {
            // Passing false defers static initialization. The class is initialized only when a
            // later step, such as reading a static field or creating an instance, needs it.
            cClass = Class.forName(strClass, false, mClassLoader);

        } catch (ClassNotFoundException e) {
            printError(e);
        }
        return cClass;
    }

    /**
     * 类字段名称， 然后获取该字段，若为空，返回null
     *
     * @param fieldName 字段名
     * @param cClass    类
     * @return Object
     */
    public static Object getFiled(String fieldName, Class cClass) {
        try {
            // getField finds only public fields, inherited ones included. get(null) works only for
            // a static field. For an instance field it throws NullPointerException, which is
            // caught, so the method returns null.
            Field field = cClass.getField(fieldName);
            Object objFiled = field.get(null);
            return objFiled;
        } catch (Exception e) {
            printError(e);
        }
        return null;
    }

    /**
     * @param paramCls   参数列表
     * @param paramValue 调用参数值，若没有则传null
     * @param methodName 调用方法名称
     * @param obj        对象
     * @return
     * @functions 根据对象以及方法名称，指定参数值调用其方法。
     */
    public static Object invokeMethod(Class[] paramCls, Object[] paramValue, String methodName, Object obj) {
        Object returnObj = null;
        try {
            Method method = obj.getClass().getMethod(methodName, paramCls);
            returnObj = method.invoke(obj, paramValue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * @param e 异常
     * @functions 打印异常信息
     */
    public static void printError(Exception e) {
        // The appended space means a null message is logged as the text "null " instead of
        // failing.
        Log.e(TAG + "  getMessage", e.getMessage() + " ");
        Log.e(TAG + "   getLocalizedMessage", e.getLocalizedMessage() + " ");
    }

    public static Object getFiled(String fieldName, Object obj) {
        try {
            // Uses the runtime class of obj, so it can reach a public field declared in a
            // subclass. Any failure, including a null obj, is logged and null is returned.
            Field field = obj.getClass().getField(fieldName);
            Object objFiled = field.get(obj);
            return objFiled;
        } catch (Exception e) {
            printError(e);
        }
        return null;
    }

    /**
     * @param strClass 需要实现的类路径
     * @return
     * @functions 获取一个对象，该对象是通过类路径获取的，会通过反射获取一个构造器，
     * 并通过该构造器和参数值Typevalue返回一个对象
     */
    public static Object getObj(Class type, Object typevalue, String strClass) {
        return getObj(new Class[]{type}, new Object[]{typevalue}, strClass);
    }

    /**
     * @param types      参数列表类型
     * @param typeValues 参数值列表
     * @param strClass   类路径
     * @return Object
     * @functions 获取一个对象，该对象是通过类路径获取的，会通过反射获取一个构造器，
     * 并通过该构造器和参数值Typevalues返回一个对象
     */
    public static Object getObj(Class[] types, Object[] typeValues, String strClass) {
        Object objClass = null;
        new StringBuilder().append("share className = ").append(strClass);
        try {
            //获取对象，当前负载加载器为mClassLoader
            objClass = Class.forName(strClass, false, mClassLoader).getDeclaredConstructor(types).newInstance(typeValues);
        } catch (Exception e) {
            printError(e);
        }
        return objClass;
    }

    /**
     * @param type       参数类型列表
     * @param typevalues 参数值
     * @param methodName 方法名称
     * @param cls        传入Class对象
     * @return Object
     * @functions 指定方法名称调用对应方法获得对象
     */
    public static Object invokeMethod(Class[] type, Object[] typevalues, String methodName, Class cls) {
        Object returnObj = null;
        try {
            Method method = null;
            try {
                // If the lookup fails, method stays null and the next line throws
                // NullPointerException. The generic catch handles it, so the result is null after
                // the error is logged twice.
                method = cls.getMethod(methodName, type);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                printError(e);
            }
            // The Class object is passed as the receiver. That only works for static methods,
            // where the receiver is ignored. An instance method fails with
            // IllegalArgumentException, which is caught.
            returnObj = method.invoke(cls, typevalues);
        } catch (IllegalAccessException e) {
            printError(e);
            e.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
            printError(ex);
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
        return returnObj;
    }

    /**
     * Calls a public static no-argument method; any failure yields null.
     */
    public static Object invokeMethod(String methodName, Class cls) {
        Object returnObj = null;
        try {
            Method method = cls.getMethod(methodName);
            returnObj = method.invoke(cls);
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
        return returnObj;
    }

    public static Object invokeMethod(Class type, Object typevalue, String methodName, Class clss) {
        return invokeMethod(new Class[]{type}, new Object[]{typevalue}, methodName, clss);
    }

    public static Object getObj(String strClass) {
        Object objClass = null;
        new StringBuilder().append("share className = ").append(strClass);
        try {
            // Requires a no-argument constructor; otherwise NoSuchMethodException is caught and
            // null is returned.
            objClass = Class.forName(strClass, false, mClassLoader).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            printError(e);
        }
        return objClass;
    }

    public static Object invokeMethod(String methodName, Object obj) {
        Object returnObj = null;
        try {
            Method method = obj.getClass().getMethod(methodName);
            returnObj = method.invoke(obj);
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
        return returnObj;
    }
}
