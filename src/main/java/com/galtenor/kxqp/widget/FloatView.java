/*
 * Floats a caller-supplied view in a small attached-dialog window over an Activity, pinned to the
 * right edge and draggable only vertically. The constructor reads screen metrics, builds the
 * window parameters and installs the drag listener. show schedules AttachRunnable, which waits for
 * the activity's window token and retries the add. hide removes the view and notifies the dismiss
 * listener. The touch listener, the attach task and hide all share the same layoutParams and
 * windowManager.
 */
package com.galtenor.kxqp.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class FloatView {
    private static boolean sEnabled = false;
    public boolean shown = false;
    private View view;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int screenWidth;
    private int screenHeight;
    private long touchDownTime;
    private final int clickDuration = 150;

    private AttachRunnable attachRunnable;
    private int touchSlop = 0;
    private float lastTouchY;
    /**
     * Created with no arguments, so it posts to the looper of the thread that builds this object;
     * construction therefore needs a thread with a Looper.
     */
    private Handler handler = new Handler();
    private DismissListener dismissListener;

    public FloatView(Context ctx, View view) {
        context = ctx;
        this.view = view;
        initWindowManager();
        initLayoutParams();
        setupTouchListener();
    }

    private void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams() {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The attached-dialog type needs the activity's window token, which AttachRunnable fills
        // in. Not focusable leaves input focus with the activity, and no-limits lets the window
        // extend past the screen edges.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With right-top gravity, x is the gap from the right edge, so x 0 keeps the view flush
        // right. It starts two thirds of the way down, for example y 1600 on a 2400 px screen.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = screenHeight / 3 * 2;
    }

    private void setupTouchListener() {
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        lastTouchY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float y = event.getRawY();
                        // A zero lastTouchY is treated as having no previous point, so that move
                        // only records the pointer.
                        if (lastTouchY != 0) {
                            float dy = y - lastTouchY;
                            // Only y follows the finger; the float delta is added to an int field,
                            // so the fraction is dropped on each move.
                            layoutParams.y += dy;
                            lastTouchY = y;
                            if (layoutParams.x <0) {
                                layoutParams.x = 0;
                            }
                            if (layoutParams.y <0) {
                                layoutParams.y = 0;
                            }
                            // Keeps the window at least two view heights from the top and bottom:
                            // with a 2000 px screen and a 100 px view, y stays within 200 to 1800.
                            if (layoutParams.y > screenHeight - view.getHeight() * 2) {
                                layoutParams.y = screenHeight - view.getHeight() * 2;
                            } else if (layoutParams.y < view.getHeight() * 2) {
                                layoutParams.y = view.getHeight() * 2;
                            }
                            if (lastTouchY > screenHeight - view.getHeight() * 2) {
                                lastTouchY = screenHeight - view.getHeight() * 2;
                            } else if (lastTouchY < view.getHeight() * 2) {
                                lastTouchY = view.getHeight() * 2;
                            }

                            // Update failures are logged and the drag continues.
                            try {
                                windowManager.updateViewLayout(view, layoutParams);
                            } catch (Exception e) {
                                Log.d("SyFloatView", e.toString());
                            }
                            lastTouchY = y;
                        } else {
                            lastTouchY = y;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (lastTouchY > screenHeight - view.getHeight() * 2) {
                            lastTouchY = screenHeight - view.getHeight() * 2;
                        } else if (lastTouchY < view.getHeight() * 2) {
                            lastTouchY = view.getHeight() * 2;
                        } else {
                            lastTouchY = event.getRawY();
                        }
                        break;
                }
                // Returning false leaves the event to the view's own handlers, so its clicks still
                // work after this listener has tracked the motion.
                return false;
            }
        });
    }

    /**
     * context must be an Activity or the cast fails. shown becomes true as soon as the attach is
     * scheduled, before the window exists, so a second call does nothing while retries are
     * pending.
     */
    public void show() {
        if (!shown) {
            attachRunnable = new AttachRunnable((Activity) context);
            handler.postDelayed(attachRunnable, 0);
            shown = true;
        }
    }

    /**
     * Removes the view synchronously and only then calls the dismiss listener; if the removal
     * throws, the failure is logged and shown keeps its value.
     */
    public void hide() {
        try {
            if (shown) {
                windowManager.removeViewImmediate(view);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                shown = false;
            }
        } catch (Exception e) {
            Log.d("SyFloatView", e.toString());
        }
    }

    public boolean isShowing() {
        return shown;
    }

    class AttachRunnable implements Runnable {
        private Activity activity;
        int attempts = 0;

        public AttachRunnable(Activity activity) {
            this.activity = activity;
        }

        /**
         * Looks up the decor view's token, which is null until the activity window is attached,
         * and adds the view with it.
         */
        @Override
        public void run() {
            if (activity == null) return;
            IBinder token = null;
            try {
                token = activity.getWindow().getDecorView().getWindowToken();
            } catch (Exception e) {
            }
            if (token != null) {
                try {
                    layoutParams.token = token;
                    if (windowManager != null && view != null && layoutParams != null) {
                        windowManager.addView(view, layoutParams);
                    }
                    // Dropping the activity reference after a successful add makes any later run
                    // return at once.
                    activity = null;
                    return;
                } catch (Exception ignored) {
                }
            }
            // 窗口尚未就绪或添加失败时稍后重试
            attempts++;
            layoutParams.token = null;
            // attempts counts every failed run, so with runs 20 ms apart the add is tried at most
            // ten times over about 180 ms before it stops without notice.
            if (attempts < 10 && layoutParams != null) {
                handler.postDelayed(attachRunnable, 20);
            }
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
