/*
 * Shows a full-screen dialog that plays a ripple-and-gear animation from a point on screen after
 * an app is launched. One lazily created shared instance holds the target state: the app info and
 * coordinates set through chained setters, plus the float-window and private flags. Callers set
 * that state, then call startAppAnimationDialog. It dismisses any earlier dialog, picks the ripple
 * origin, inflates the layout, fills the icon from the app info and starts the ripple once the
 * dialog is shown. The ripple's end callback dismisses the dialog and clears the target fields.
 * disMissDialog resets the flags and either stops the ripple or clears the same state directly.
 */
package com.galtenor.kxqp.ui.view;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.RippleView;
import com.galtenor.kxqp.ui.impl.RippleViewStartListener;
import com.galtenor.kxqp.util.DensityUtil;
import com.galtenor.kxqp.util.AppIconLoader;

import java.lang.reflect.Method;

public class LaunchWindowAnimation {
    /**
     * The one live animation dialog; replaced on every start and nulled when the ripple ends.
     */
    private Dialog mDialog = null;
    /*桌面快捷方式的View*/
    private View desView = null;
    /*应用信息*/
    private GaltenorAppInfo mGaltenorAppInfo = null;
    /*桌面快捷方式的坐标*/
    private int[] coord = null;
    /*是否悬浮窗*/
    private boolean isFloatWindow = true;
    /*是否私人分身*/
    private boolean isPrivate = false;
    private static LaunchWindowAnimation mLaunchWindowAnimation;
    /*是否点击启动*/
    private boolean isLaunchStatus = false;
    private RippleView rippleView;
    private String SYSTEM_REASON = "reason";
    private String SYSTEM_HOME_KEY = "homekey";
    private String SYSTEM_HOME_KEY_LONG = "recentapps";

    /**
     * Double-checked lazy creation; every caller shares this instance, so setters and start or
     * dismiss calls from anywhere act on the same dialog and fields.
     */
    public static LaunchWindowAnimation getInstance() {
        if (mLaunchWindowAnimation == null) {
            synchronized (LaunchWindowAnimation.class){
                if (mLaunchWindowAnimation == null) {
                    mLaunchWindowAnimation = new LaunchWindowAnimation();
                }
            }
        }
        return mLaunchWindowAnimation;
    }

    /**
     * Setters return the shared instance so calls can be chained before startAppAnimationDialog.
     */
    public LaunchWindowAnimation setFloatWindow(boolean status){
        isFloatWindow = status;
        return mLaunchWindowAnimation;
    }


    public LaunchWindowAnimation setLaunchStatus(boolean status){
        isLaunchStatus = status;
        return mLaunchWindowAnimation;
    }

    /**
     * A null argument keeps whatever app info was set before instead of clearing it.
     */
    public LaunchWindowAnimation setAppAnimationDialog(GaltenorAppInfo appInfo){
        if (appInfo != null){
            mGaltenorAppInfo = appInfo;
        }

        return mLaunchWindowAnimation;
    }

    public LaunchWindowAnimation setAppAnimationDialog(GaltenorAppInfo view, int[] coord){
        setAppAnimationDialog(view);
        // Null coordinates likewise keep the previous pair; a non-null array is stored by
        // reference and read as x at index 0, y at index 1.
        if (coord != null){
            this.coord = coord;
        }
        return mLaunchWindowAnimation;
    }

    /**
     * Below KitKat this returns true without checking. From KitKat on it calls AppOpsManager's
     * checkOp(int, int, String) by reflection with the fixed op code shown and the calling uid,
     * and allows only MODE_ALLOWED.
     */
    public boolean checkOpForWindow(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager  appOpsService = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class<?> c = AppOpsManager.class;
                Method method = c.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int code = Integer.parseInt(method.invoke(appOpsService, 24, android.os.Binder.getCallingUid(), context.getPackageName()).toString());
                return code == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                // Any reflection or parse failure is treated as not allowed.
                return false;
            }
        }
        return true;
    }


    /**
     * 启动应用后动画展示.
     */
    public Dialog startAppAnimationDialog(Context context){

        // An earlier dialog is always torn down first, so from here on mDialog is null and the
        // creation branch below always runs.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        // With neither a source view nor app info there is nothing to animate, and null is
        // returned.
        if (desView == null && mGaltenorAppInfo == null){
            return mDialog;
        }

        try {
            View dialogView = null;
            int mIntX = 0;
            int mIntY = 0;
            String packName = context.getPackageName();

            // Ripple origin order: the source view's on-screen position, then the stored
            // coordinates, then x 0 with y taken from the second comma field of the screen-size
            // string, e.g. "1080,2340" gives y 2340.
            if (desView != null) {
                int[] location = new int[2];
                desView.getLocationOnScreen(location);
                mIntX = location[0];
                mIntY = location[1];
            }else if (coord != null){
                mIntX = coord[0];
                mIntY = coord[1];
            }else {
                mIntY = Integer.valueOf(DensityUtil.getScreenSize(context).split(",")[1]);
            }

            if (mDialog == null) {
                // Theme, layout and view ids are looked up by name in the host package at run time
                // rather than through R.
                int themeID = context.getResources().getIdentifier("pop_custom_dialog_theme", "style", packName);
                mDialog = new Dialog(context, themeID);
                dialogView = ResourceHelper.getLayout(context, "start_animation_for_dialog");
                // If the layout cannot be inflated, the created but empty dialog is returned
                // without being shown.
                if (dialogView == null) {
                    return mDialog;
                }

                mDialog.setContentView(dialogView);
                Window dialogWindow = mDialog.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                WindowManager manager = (WindowManager) dialogView.getContext().getSystemService(Context.WINDOW_SERVICE);
                // The window is sized to the full display so the ripple can spread from any screen
                // point.
                int screenWidth = manager.getDefaultDisplay().getWidth();
                int screenHeight = manager.getDefaultDisplay().getHeight();
                lp.width = screenWidth; // 宽度
                lp.height = screenHeight; // 高度
                // NOT_TOUCH_MODAL lets touches outside the window reach windows behind it.
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                if (isFloatWindow) {
                    // In float-window mode the window uses the toast type and is made
                    // non-focusable.
                    dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST); //悬浮窗
                    lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
                dialogWindow.setAttributes(lp);
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is consumed, so the user cannot close the dialog early; it ends
                        // through the ripple's end callback or disMissDialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
            }

            if (mDialog != null && !mDialog.isShowing()){

                rippleView = (RippleView) dialogView.findViewById(dialogView.getResources().getIdentifier("rippleView", "id", packName));

                final ImageView gearView = (ImageView) dialogView.findViewById(dialogView.getResources().getIdentifier("gearView", "id", packName));

                final ImageView iconView = (ImageView) dialogView.findViewById(dialogView.getResources().getIdentifier("iconView", "id", packName));

                // Assumes the gear image is an AnimationDrawable; otherwise the cast throws, the
                // outer catch logs it and the unshown dialog is returned.
                final AnimationDrawable gearViewDrawable = (AnimationDrawable) gearView.getDrawable();

                Drawable bitmapDrawable = null;

                // The icon background comes from the source view's item_app_icon image when a
                // source view is present, otherwise from the loaded app icon.
                if (desView != null){
                    int itemIconId = 0;
                    itemIconId = desView.getResources().getIdentifier("item_app_icon", "id", packName);
                    if (itemIconId > 0){
                        ImageView desIcon = (ImageView) desView.findViewById(itemIconId);
                        if (desIcon != null){
                            Bitmap sourceBitmap = GameUtil.drawableToBitmap(desIcon.getBackground());
                            bitmapDrawable = new BitmapDrawable(sourceBitmap);
                        }
                    }
                }else if (mGaltenorAppInfo != null){
                    Bitmap sourceBitmap = AppIconLoader.loadIcon(mGaltenorAppInfo, context);
                    bitmapDrawable = new BitmapDrawable(context.getResources(), sourceBitmap);
                }

                // setBackground exists only from API 16, so older releases use the deprecated
                // setter.
                if (Build.VERSION.SDK_INT >= 16) {
                    iconView.setBackground(bitmapDrawable);
                } else {
                    iconView.setBackgroundDrawable(bitmapDrawable);
                }

                int frontIconId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());

                // Non-private launches draw the icon_front overlay over the app icon; private ones
                // show the bare icon only.
                if (!isPrivate){
                    iconView.setImageDrawable(context.getResources().getDrawable(frontIconId));
                }else {
                    iconView.setImageDrawable(null);
                }

                // Below Android M the views are made visible at once; from M on they appear only
                // when the ripple reports its start.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (gearView != null) {
                        gearView.setVisibility(View.VISIBLE);
                    }
                    if (iconView != null) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                    if (rippleView != null) {
                        rippleView.setVisibility(View.VISIBLE);
                    }

                }

                rippleView.setClickable(true);

                // The start callback runs the gear frames. The end callback dismisses the dialog
                // and nulls the target fields, so the next launch must set app info or coordinates
                // again.
                rippleView.setStartAnimationLister(new RippleViewStartListener() {
                    @Override
                    public void animationStart() {
                        if (gearViewDrawable != null) {
                            gearViewDrawable.start();
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (gearView != null) {
                                gearView.setVisibility(View.VISIBLE);
                            }
                            if (iconView != null) {
                                iconView.setVisibility(View.VISIBLE);
                            }
                            if (rippleView != null) {
                                rippleView.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    @Override
                    public void animationEnd() {
                        if (mDialog != null && mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                        mDialog = null;

                        if (desView != null){
                            desView = null;
                        }

                        if (mGaltenorAppInfo != null){
                            mGaltenorAppInfo = null;
                        }

                        if (coord != null){
                            coord = null;
                        }
                    }
                });

                // Copied to finals so the show listener can capture the chosen origin.
                final int x = mIntX;
                final int y = mIntY;

                // The ripple starts only after the dialog is on screen, from the origin picked
                // above.
                mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Log.d("LaunchWindowAnimation", "dialog:"+dialog);
                        rippleView.startAnimal(x, y);
                    }
                });

                // Any exception from here up is logged and the dialog built so far is returned.
                mDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return mDialog;
    }

    /**
     * 停止动画并销毁dialog.
     */
    public void disMissDialog(){

        // Flags go back to their defaults: not launching, not private, float window.
        isLaunchStatus = false;
        isPrivate = false;
        isFloatWindow = true;

        // Once any dialog has been shown rippleView stays set, so this branch only calls
        // stopAnimal and does not itself dismiss the dialog or clear the target fields.
        if (rippleView != null){
            rippleView.stopAnimal();
        }else {
            // Reached only before any ripple view exists; dismisses and clears the same state as
            // the ripple's end callback.
            if (mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
            mDialog = null;

            if (desView != null){
                desView = null;
            }

            if (mGaltenorAppInfo != null){
                mGaltenorAppInfo = null;
            }

            if (coord != null){
                coord = null;
            }
        }
    }

}
