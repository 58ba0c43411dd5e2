/*
 * Provides a base for dialog fragments that can show themselves without the caller passing a
 * FragmentManager. The constructor finds the running Application through ActivityThread
 * reflection, sets the default window width from 289.5 via DensityUtil.dip2px, and takes the
 * support FragmentManager of the application's top activity. The show methods commit through that
 * manager and return false when none was found. During creation, onCreateView inflates
 * getLayoutId() and styles the window, and onActivityCreated then passes the arguments to two
 * subclass hooks.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseDialogFragment extends DialogFragment {
    public static final String TAG = "BaseDialogFragment";

    /**
     * Static, so every constructor overwrites it and log lines carry the simple name of the most
     * recently constructed subclass.
     */
    protected static String simpleName;
    /**
     * Set only by the constructor; it stays null when the application is not exactly the expected
     * class, its top activity is not a FragmentActivity, or any reflective step fails.
     */
    protected FragmentManager fragmentManager;
    protected Context context;
    protected View rootView;
    protected ViewFinder appHelper;
    /**
     * Applied only when applyWindowStyle runs from onCreateView, so setWidth must be called before
     * the view is created.
     */
    protected int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Window width in px, applied when the dialog's window is laid out.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public BaseDialogFragment() {
        simpleName = getClass().getSimpleName();
        try {
            Application application = obtainApplication();
            // Replaces the WRAP_CONTENT default with a fixed pixel width, so dialogs are
            // fixed-width unless setWidth or adjustLayoutParams changes it.
            width = DensityUtil.dip2px(application, 289.5f);
            fragmentManager = getFragmentManagerByReflect(application);
        } catch (Exception e) {
            e.printStackTrace();
            fragmentManager = null;
        }
    }

    public boolean show() {
        return showWithTag(null);
    }

    public boolean showWithTag(String tag) {
        if (fragmentManager != null) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            // The fragment is added with a null layout container, so DialogFragment shows it as
            // its own dialog window.
            ft.add(this, tag);
            // Allowing state loss lets the commit proceed even after the activity has saved its
            // state, instead of throwing.
            ft.commitAllowingStateLoss();
            return true;
        } else {
            Log.e(simpleName, String.format("%s/show:thread(%s) hytest  fragmentManager == null"
                    , simpleName, Thread.currentThread()));
            return false;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already stored the context by this point, so the helper is built from the
        // attached context.
        appHelper = ViewFinder.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        applyWindowStyle();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Subclasses always receive a non-null bundle, which is empty when no arguments were set,
        // and the argument hook runs before onActivityReady.
        onArgumentsReady(args);
        onActivityReady();
    }

    /**
     * 获取当前对话框布局id
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Runs from onCreateView, after DialogFragment has created the dialog, and applies the stored
     * width and height with centered gravity. Each missing dialog or window only logs a warning
     * and leaves the window unstyled.
     */
    private void applyWindowStyle() {
        setStyle(STYLE_NO_TITLE, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"));
        Dialog dialog = getDialog();
        if (dialog == null) {
            Log.w(getClass().getSimpleName(), "dialog == null");
            return;
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window == null) {
            Log.w(getClass().getSimpleName(), "dialog.window == null");
            return;
        }
        //背景改为透明
        if (Build.VERSION.SDK_INT >= 23) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent, null)));
        } else {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
        //设置window的padding值为0
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;

        // The returned object, not necessarily the same instance, is the one written to the
        // window, so an override may alter or replace the parameters.
        lp = adjustLayoutParams(lp);
        //增加对话框进入动画效果
        int dialogAnim = ResourceUtil2.getStyleId(context, "dialogAnim");
        window.setWindowAnimations(dialogAnim);
        window.setAttributes(lp);
    }

    protected WindowManager.LayoutParams adjustLayoutParams(WindowManager.LayoutParams lp) {
        return lp;
    }

    protected void onArgumentsReady(@NonNull Bundle args) {

    }

    protected void onActivityReady() {

    }

    /**
     * 通过自带方式获取当前Application
     */
    private Application obtainApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            final Method currentActivityThread = activityThread
                    .getMethod("currentActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver.
            final Object currentActivityThreadInstance = currentActivityThread.invoke(null);
            final Method getApplication = activityThread.getMethod("getApplication");
            final Object app = getApplication.invoke(currentActivityThreadInstance);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached after any caught reflection failure, so every failure path ends in the same
        // NullPointerException as a null application.
        throw new NullPointerException("u should init first");
    }

    /**
     * 反射获取FragmentManager
     */
    private FragmentManager getFragmentManagerByReflect(@NonNull Application application) throws Exception {
        Class<?> KXQPApplicationClass = Class.forName("com.galtenor.kxqp.KXQPApplication");
        Log.d(simpleName, String.format("BaseDialogFragment/getFragmentManagerByReflect:thread(%s)  application = %s",
                Thread.currentThread(), application.getClass().getSimpleName()));
        // The class is compared exactly, so a subclass of that application type yields no manager.
        if (application.getClass() == KXQPApplicationClass) {
            Method getTopActivity = KXQPApplicationClass.getDeclaredMethod("getTopActivity");

            Object byReflect = getTopActivity.invoke(application);
            if (byReflect instanceof FragmentActivity) {
                return ((FragmentActivity) byReflect).getSupportFragmentManager();
            }
        }
        return null;
    }
}
