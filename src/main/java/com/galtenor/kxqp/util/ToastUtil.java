/*
 * Shows toasts from any thread. The plain showToast and show overloads build a new toast on the
 * main thread, running inline there or posting to a main-looper handler. The centered showToast
 * path reuses one shared toast: it is created once, then cancelled, given new text and re-aligned
 * on the main thread, and shown after 100 ms. The toast overloads build and show a toast at once
 * on the calling thread.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shared toast for the centered path; it is created and changed only on the main thread.
     */
    private static Toast sToast;

    /**
     * Bound to the main looper, so everything posted here runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    public static void showToast(Context context, int stringId) {
        showToast(context, stringId, false);
    }

    public static void showToast(final Context context, final int stringId, final boolean center) {
        // A null context shows nothing, and it is checked before the string id is resolved.
        if (context == null) {
            return;
        }

        String text = context.getString(stringId);
        showToast(context, text, center);
    }

    public static void showToast(final Context context, final String text) {
        showToast(context, text, false);
    }

    public static void showToast(final Context context, final String text, final boolean center) {
        // Non-centered toasts bypass sToast entirely; each call makes its own short toast.
        if (!center) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return;
        }

        // Off the main thread, creation is posted. The show posted below runs later on the same
        // handler, so sToast exists by then.
        if (sToast == null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                initToast(context, text);
            } else {//创建toast单例。
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initToast(context, text);
                    }
                });
            }
        } else {//使用初始化过的toast实例。
            // Updates are posted even on the main thread. cancel hides a toast still on screen
            // before the new text is set.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sToast.cancel();
                    sToast.setText(text);
                    if (center) {
                        sToast.setGravity(Gravity.CENTER, 0, 0);
                    } else {
                        sToast.setGravity(Gravity.BOTTOM, 0, 0);
                    }
                }
            });
        }

        final Runnable show = new Runnable() {
            @Override
            public void run() {
                // The delayed show fires only for an Activity context that is not finishing; an
                // application or service context shows nothing on this path.
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        sToast.show();
                    }
                }
            }
        };

        handler.removeCallbacks(show);
        handler.postDelayed(show, 100);
    }

    private static void initToast(final Context context, final String text) {
        // The application context keeps the static toast from holding an Activity; the toast
        // starts centered.
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.setText(text);
        sToast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static void toast(Context context, int strRes) {
        toast(context, strRes, false);
    }

    public static void toast(Context context, int strRes, boolean center) {
        String text = context.getString(strRes);
        toast(context, text, center);
    }

    public static void toast(Context context, String text) {
        toast(context, text, false);
    }

    public static void toast(Context context, String text, boolean center) {
        // Runs on the calling thread with the application context; no main-thread post is done
        // here.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        toast.setText(text);
        toast.show();
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    /**
     * Resolves to the (Context, String, int) overload, so no detail line is shown.
     */
    public static void show(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    public static void show(Context context, String text, String detail, int duration) {
        showToast(context, text, detail, duration);
    }

    public static void show(Context context, String text, int gravity, int xOffset, int yOffset) {
        showToast(context, text, gravity, xOffset, yOffset);
    }

    public static void showToastAt(Context context, String text, int gravity, int xOffset, int yOffset) {
        showToast(context, text, gravity, xOffset, yOffset);
    }

    public static void showToast(Context context, int stringId, int duration) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(stringId), duration);
    }

    public static void showToast(Context context, String text, int duration) {
        showToast(context, text, null, duration);
    }

    /**
     * A non-empty detail goes on a second line; duration is Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToast(final Context context, String text, String detail, final int duration) {
        if (context == null) {
            return;
        }
        // For example, text "Saved" with detail "2 files" shows "Saved" with "2 files" on the next
        // line; a null or empty detail shows the text alone.
        final String message = detail == null || detail.isEmpty() ? text : text + "\n" + detail;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }

    public static void showToast(final Context context, final String text, final int gravity, final int xOffset, final int yOffset) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The toast is built inside the runnable, so it is always created on the main
                // thread.
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setGravity(gravity, xOffset, yOffset);
                toast.show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously. From any other thread it
        // is queued, and this method returns before it runs.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
