/*
 * Turns accelerometer shakes into a short vibration plus a main-thread callback, aimed at the
 * registered view that has window focus and is on screen, or at a registration with no view. One
 * listener at a time is registered with SensorManager. Each event is moved to the "shake"
 * HandlerThread, where the bean to use comes from mShakeBeanMap or from the bean captured at
 * registration, and its per-axis thresholds are checked. View registrations follow window focus:
 * gaining focus re-registers and losing it drops the view's bean. The sensor is released when no
 * view bean and no view-less bean remain, or on destroy. mShakeRange, mCallBack and
 * lastCallBackTime are shared by all registrations and are rewritten on each event.
 */
package com.galtenor.kxqp.avds;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdShakeManager {
    private static final String TAG = "AdShakeManager";
    private final SensorManager mSensorMgr;
    private final Vibrator mVibrator;
    /**
     * Thresholds of the bean chosen for the latest event, in x, y, z order; overwritten on the
     * shake thread before each check.
     */
    private int[] mShakeRange ;
    /**
     * Time of the last fired shake; the debounce below measures each new shake against it.
     */
    private long lastCallBackTime ;
    private CallBack mCallBack ;
    /**
     * The listener currently registered; unRegister sets it to null, so each register call builds
     * a new one that captures that call's shakeBean and resumeForCurView.
     */
    private SensorEventListener mSensorEventListener ;
    /**
     * Bean of the view-less register; while it is non-null, unRegister(View, boolean) keeps the
     * sensor on even when mShakeBeanMap is empty.
     */
    private ShakeBean mShakeBean;
    /**
     * True between registerListener and the matching release, so unRegister releases at most once.
     */
    private boolean hasRegister ;
    private static AdShakeManager sAdShakeManager;
    /**
     * Gate used only by view-less registrations, which pass resumeForCurView true: their shakes
     * fire only after resume() and stop after pause(). Starts false.
     */
    private boolean resume;
    /**
     * 在后台线程处理传感器事件
     */
    private final Handler shakeHandler;
    /**
     * Beans keyed by root view; the shake thread iterates this map while focus callbacks add and
     * remove entries, which is why it is a ConcurrentHashMap.
     */
    private final ConcurrentHashMap<View, ShakeBean> mShakeBeanMap = new ConcurrentHashMap<>();
    /**
     * Focus listeners kept per view so unRegister(view) can detach them later.
     */
    private final Map<View, ViewTreeObserver.OnWindowFocusChangeListener> mListenerMap = new HashMap<>();

    /**
     * 获取AdShakeManager的instance
     *
     * @return AdShakeManager
     */
    public static AdShakeManager getInstance(Context context) {
        // Double-checked creation; only the application context is passed to the constructor.
        if (sAdShakeManager == null) {
            synchronized (AdShakeManager.class) {
                if (sAdShakeManager == null) {
                    sAdShakeManager = new AdShakeManager(context.getApplicationContext());
                }
            }
        }
        return sAdShakeManager;
    }

    private AdShakeManager(Context context) {
        mSensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Dedicated looper thread that receives every reposted sensor event.
        HandlerThread handlerThread = new HandlerThread("shake");
        handlerThread.start();
        shakeHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 注册指定ShakeBean
     */
    public void register(int[] shakeRange, final View rootView, final CallBack callBack) {
        Log.d(TAG, "register: rootView=" + rootView);
        final ShakeBean shakeBean = new ShakeBean(shakeRange, callBack);
        // post defers the focus check until the view is attached; a view without focus now is
        // registered later by the focus listener.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "register: hasWindowFocus=" + rootView.hasWindowFocus());
                if (rootView.hasWindowFocus()) {
                    mShakeBeanMap.put(rootView, shakeBean);
                    register(shakeBean, false);
                }
            }
        });
        ViewTreeObserver.OnWindowFocusChangeListener listener = new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                Log.d(TAG, "onWindowFocusChanged: " + hasWindowFocus + ", " + mCallBack + ", " + rootView);
                // Focus gain restores the bean and re-registers the sensor; focus loss passes
                // false, which keeps the listener attached for the next gain.
                if (hasWindowFocus) {
                    //获取到焦点：1.恢复之前的传感器状态, 2.更新响应事件
                    mShakeBeanMap.put(rootView, shakeBean);
                    register(shakeBean, false);
                } else {
                    //失去焦点：反注册
                    unRegister(rootView, false);
                }
            }
        };
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(listener);
        //缓存一下以释放
        mListenerMap.put(rootView, listener);
    }

    /**
     * 不绑定view的注册
     */
    public void register(int[] shakeRange, CallBack callBack) {
        // Passes resumeForCurView true, so shakes fire only after resume(). mShakeBean is assigned
        // after the call because the unRegister inside register sets it to null.
        ShakeBean shakeBean = new ShakeBean(shakeRange, callBack);
        register(shakeBean, true);
        this.mShakeBean = shakeBean;
    }

    /**
     * Each call first releases the current listener, so the new listener captures only this call's
     * bean and flag.
     */
    public synchronized void register(final ShakeBean shakeBean, final boolean resumeForCurView) {
        LogUtil.d(TAG, "register: shakeBean =" + shakeBean);
        LogUtil.d(TAG, "register: hasRegister = " + hasRegister + ", mSensorEventListener = " + mSensorEventListener + ", " + mShakeBeanMap);
        unRegister();
        if (mSensorEventListener == null) {
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    final SensorEvent sensorEvent = event;
                    // Sensor callbacks are reposted to shakeHandler, so the map lookup and
                    // threshold checks run on the shake thread.
                    shakeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "onSensorChanged: " +
                                    (mShakeRange != null ? mShakeRange.length : null) + ", resume = " + resume + ", " + Thread.currentThread().getName());
                            Set<Map.Entry<View, ShakeBean>> entries = mShakeBeanMap.entrySet();
                            // While the captured bean is still in the map, the first view that has
                            // focus and is visible supplies thresholds and callback; otherwise the
                            // captured bean itself is used.
                            if (mShakeBeanMap.containsValue(shakeBean)) {
                                for (Map.Entry<View, ShakeBean> entry : entries) {
                                    View view = entry.getKey();
                                    if (view.hasWindowFocus()) {
                                        Rect rect = new Rect();
                                        view.getGlobalVisibleRect(rect);
                                        // Example: a visible rect of (0, -50, 720, 300) fails
                                        // because top is negative, so that view is skipped for
                                        // this event.
                                        if ((rect.left >= 0 && rect.top >= 0 && rect.right > 0 && rect.bottom > 0)) {
                                            LogUtil.d(TAG, "onSensorChanged: hasWindowFocus =" + view + ", " + rect);
                                            ShakeBean shakeBeanT = mShakeBeanMap.get(view);
                                            if (shakeBeanT != null) {
                                                mShakeRange = shakeBeanT.shakeRange;
                                                mCallBack = shakeBeanT.getCallBack();
                                                onShakeCallback(sensorEvent);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Returns after the loop even when no view qualified, so such an
                                // event fires nothing.
                                return;
                            } else {
                                mShakeRange = shakeBean.shakeRange;
                                mCallBack = shakeBean.getCallBack();
                                //调用onShake()回调方法
                                onShakeCallback(sensorEvent);
                            }
                        }
                    });
                }

                /**
                 * onShake回调方法
                 * @param event
                 */
                private void onShakeCallback(SensorEvent event) {
                    //如果数组长度小于3不处理
                    if (mShakeRange != null && mCallBack != null
                        && mShakeRange.length >= 3 && (!resumeForCurView || resume)) {
                        // Reached only when at least three thresholds and a callback are set and,
                        // for view-less registrations, resume() has been called.
                        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                            Log.d(TAG, "onShakeCallback: TYPE_ACCELEROMETER=>" + Thread.currentThread().getName());
                            float[] values = event.values;
                            float x = values[0]; //x轴方向的重力加速度，向右为正
                            float y = values[1]; //y轴方向的重力加速度，向前为正
                            float z = values[2]; //z轴方向的重力加速度，向上为正
                            //当所受重力加速度在x，y，z方向上的值只要有一个超过某个阈值，即判断
                            //现在处于摇晃的状态
                            if (Math.abs(x) > mShakeRange[0] || Math.abs(y) > mShakeRange[1] || Math.abs(z) > mShakeRange[2]) {
                                //判断时间间隔，限制接下来的摇一摇
                                long diffTime = Math.abs(System.currentTimeMillis() - lastCallBackTime);
                                Log.d(TAG, "onSensorChanged: diffTime = " + diffTime);
                                // Example: a shake fires at t=1000 ms, one at 1400 ms (diff 400)
                                // is dropped, and one at 1600 ms (diff 600) fires, because only
                                // fired shakes update lastCallBackTime.
                                if (diffTime < 500) {
                                    return;
                                }
                                lastCallBackTime = System.currentTimeMillis();
                                //开始震动
                                mVibrator.vibrate(200);
                                // mCallBack is read again on the main thread, so destroy() before
                                // this runs suppresses it, and a later event may already have
                                // swapped in another bean's callback.
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "onShakeCallback: onShake");
                                        if (mCallBack != null) {
                                            mCallBack.onShake();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.d(TAG, "onSensorChanged onAccuracyChanged: " + accuracy);
                }
            };
        }
        // Registers at SENSOR_DELAY_NORMAL; setting hasRegister lets the next unRegister actually
        // release the listener.
        mSensorMgr.registerListener(mSensorEventListener, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        hasRegister = true;
    }
    public interface CallBack{
        /**
         * 摇一摇回调 onShake
         */
        void onShake();
    }
    /**
     * 摇一摇动画效果
     */
    public void shakeAnim(final View imgShake) {
        if (imgShake != null) {
            imgShake.setVisibility(View.VISIBLE);
            // Posting waits for layout, so the view's context is ready before the pivot is set.
            imgShake.post(new Runnable() {
                @Override
                public void run() {
                    shakeAnimation(imgShake, 60);
                }
            });
        }
    }

    /**
     * 摇一摇动画
     *
     * @param view   动画效果的view
     * @param height 元素高度
     */
    public void shakeAnimation(View view, int height) {
        // Swings 0 → 30 → -30 → 0 degrees over one second and repeats indefinitely (repeat count
        // -1).
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 30f, -30f, 0f);
        animator.setDuration(1000);
        animator.setRepeatCount(-1);
        animator.start();
        // The height argument is in dp. Example: if 60 dp converts to 180 px, the pivot is (90,
        // 180), so the rotation swings around the bottom edge.
        height = ObtainData.dip2px(view.getContext(), height);
        view.setPivotX(height >> 1);
        //设置view的Y轴值，使动画效果以view的下方为基准点来动画
        view.setPivotY(height);
    }

    /**
     * 摇一摇继续时调用
     */
    public void resume(){
        // Affects only registrations made with resumeForCurView true; view-bound ones ignore this
        // flag.
        resume = true;
    }

    /**
     * 摇一摇结束时调用
     */
    public void pause(){
        resume = false;
    }

    public void  destroy(){
        // Clearing mCallBack stops a queued onShake; unRegister then releases the sensor whether
        // or not view beans remain.
        this.mCallBack = null;
        Log.d(TAG, "destroy: ");
        unRegister();
    }

    public void unRegister(View view) {
        // Passing true also detaches the focus listener, so the view is not registered again on a
        // later focus gain.
        unRegister(view, true);
    }

    /**
     * view 失去焦点时调用
     */
    public void unRegister(View view, boolean resumeForCurView) {
        Log.d(TAG, "unRegister: " + view + ", " + mShakeBean);
        if (view != null) {
            // On focus loss (false) the listener stays in the map and on the view; with true it is
            // removed from both.
            ViewTreeObserver.OnWindowFocusChangeListener listener = resumeForCurView ? mListenerMap.remove(view) : mListenerMap.get(view);
            if (resumeForCurView && listener != null) {
                view.getViewTreeObserver().removeOnWindowFocusChangeListener(listener);
            }
            ShakeBean remove = mShakeBeanMap.remove(view);
            Log.d(TAG, "unRegister: remove=" + remove + ", " + mShakeBeanMap.isEmpty());
        }
        // The sensor is released only when no view bean and no view-less bean remain.
        if (mShakeBeanMap.isEmpty() && mShakeBean == null) {
            unRegister();
        }
    }

    private void unRegister() {
        Log.d(TAG, "unRegister: " + hasRegister + ", " + mSensorEventListener);
        // The guard makes repeated calls harmless. Clearing pending handler work drops queued
        // events of the released listener.
        if (hasRegister && mSensorEventListener != null) {
            mSensorMgr.unregisterListener(mSensorEventListener);
            Log.d(TAG, "unRegister: real");
            hasRegister = false;
            mSensorEventListener = null;
            mShakeBean = null;
            shakeHandler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * Thresholds for x, y and z, compared with the absolute accelerometer values, together with
     * the callback to run.
     */
    private static class ShakeBean {
        private int[] shakeRange;
        private CallBack callBack;

        public ShakeBean(int[] shakeRange, CallBack callBack) {
            this.shakeRange = shakeRange;
            this.callBack = callBack;
        }

        public CallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public String toString() {
            return "ShakeBean{" +
                    "shakeRange=" + Arrays.toString(shakeRange) +
                    ", callBack=" + callBack +
                    '}';
        }
    }
}
