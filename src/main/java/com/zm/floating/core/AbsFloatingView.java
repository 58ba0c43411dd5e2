/*
 * Base class for views shown in a floating system window. performCreate calls onCreate, wraps the
 * content from onCreateView in a FloatingViewWrapper, adds drag and back-key handling and builds
 * the window LayoutParams. The position is loaded from FloatingLocation, clamped to the screen by
 * resetBoardLine and saved back when it changes. Drags arrive through the TouchProxy callbacks and
 * push new params through the WindowManager held by FloatingViewManager. The moving flag stops the
 * global layout listener, which lives between onResume and onPause, from resetting the position
 * during a drag or animation.
 */
package com.zm.floating.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;

import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;
import com.tencent.qcloud.tuicore.util.SoftKeyBoardUtil;
import com.zm.floating.BiParams;
import com.zm.floating.FloatingResources;

public abstract class AbsFloatingView implements FloatingLifecycle, TouchProxy.DragCallback {


    private static final String TAG = "AbsFloatingView";
    protected Context context;

    protected Activity host;

    protected Intent params;
    private WindowManager.LayoutParams layoutParams;

    protected View vContent;

    private FloatingViewWrapper vRoot;

    private TouchProxy touchProxy;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;




    /**
     * Order matters: context is set before onCreate, and the wrapper exists before onCreateView so
     * content can be inflated against it. Any exception is logged and swallowed, which can leave
     * layoutParams null; onLayoutParamsCreated then returns false.
     */
    public void performCreate(Context context){
        try {


        this.context=context;

        onCreate(context);

        vRoot=new FloatingViewWrapper(context);
        //设置可触摸才能拖动
        if(canDrag()){
            addTouchListener();
        }

        vContent=onCreateView(context,vRoot);
        // This lands in the wrapper's content container rather than the frame itself, because
        // FloatingViewWrapper overrides addView(View).
        vRoot.addView(vContent);

        onViewCreated(vRoot);

        if(needFocus()){
            vRoot.setBackClickEvent(new FloatingViewWrapper.BackClickListener() {
                @Override
                public void onBackClick() {
                    // Back goes to the host only while the soft keyboard is hidden, so one press
                    // can close the keyboard first; a host with no window still gets
                    // onBackPressed.
                    if(host!=null&&(host.getWindow()==null|| !SoftKeyBoardUtil.isSoftKeyboardShown(host.getWindow())))
                        host.onBackPressed();
                }
            });
        }

        // Params are built last, after the view exists, because onLayoutParamsCreated clamps
        // against the view's size.
        initLayoutParams();
        onLayoutParamsCreated();
        } catch (Exception e) {
            Log.e(TAG, "performCreate: ----------------: "+getClass().getName() );
            e.printStackTrace();
            Log.e(TAG, "performCreate: ----------------: "+e.toString() );
        }
    }

    public void performDestroy(){
        onDestroy();
    }

    /**
     * The layout listener is active only between onResume and onPause; onPause also calls
     * onDestroy, so a paused view runs its destroy hook.
     */
    public void onResume() {
        addLayoutListener();
    }

    public void onPause() {
        removeLayoutListener();
        onDestroy();
    }

    private void addLayoutListener() {
        if (vRoot == null) return;
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Skipped while moving so a drag or snap animation is not overwritten by the
                    // stored position; the window is updated only when reloading and clamping
                    // changed x or y.
                    if (!moving && onLayoutParamsCreated()) {
                        WindowManager windowManager = FloatingViewManager.getInstance().getWindowManager();
                        if (windowManager == null) return;
                        windowManager.updateViewLayout(vRoot, layoutParams);
                    }
                }
            };
            vRoot.getViewTreeObserver().
                    addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void removeLayoutListener() {
        if (vRoot != null && layoutListener != null) {
            vRoot.getViewTreeObserver().
                    removeOnGlobalLayoutListener(layoutListener);
            // Cleared so that the next onResume creates and registers a fresh listener.
            layoutListener = null;
        }
    }

    /**
     * Touch events go to TouchProxy, which calls back onDown, onMove and onUp on this class.
     */
    private void addTouchListener() {
        if (touchProxy == null) {
            touchProxy = new TouchProxy(this);
        }
        vRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchProxy.onTouchEvent(v, event);
            }
        });
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // With needFocus the window can take focus, so back-key events reach the wrapper, while
        // touches outside it still pass to windows behind; otherwise the window never takes focus.
        // START|TOP gravity makes x and y offsets from the top-left corner.
        layoutParams.flags = (needFocus()?WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL:WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }


    /**
     * Reloads the saved position and clamps it. Returns true, and saves the new value, only when
     * the clamped position differs from what the params held. Example: a saved x of 2000 on a
     * 1080-wide portrait screen with a 200-wide view clamps to 980, so it is saved and true is
     * returned.
     */
    public boolean onLayoutParamsCreated() {
        if (layoutParams == null) return false;
        int oldX = layoutParams.x;
        int oldY = layoutParams.y;

        int[] xy = FloatingLocation.loadLocation(context);
        layoutParams.x = xy[0];
        layoutParams.y = xy[1];



        resetBoardLine(layoutParams);

        if (oldX != layoutParams.x || oldY != layoutParams.y) {
            FloatingLocation.saveLocation(context, layoutParams.x, layoutParams.y);
            return true;
        }
        return false;
    }

    public void setHost(Activity host) {
        this.host = host;
    }

    public Activity getHost() {
        return host;
    }

    public void setParams(Intent intentInf){
        this.params = intentInf;
    }

    public View getView() {
        return vRoot;
    }

    public void clearToken() {
        if (layoutParams != null) {
            layoutParams.token = null;
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        // Any token from an earlier window add is dropped and the position reloaded before the
        // params are handed out.
        clearToken();
        onLayoutParamsCreated();
        return layoutParams;
    }


    public void showBack(){
        vRoot.showBackButton();
    }

    public void hideBack(){
        vRoot.hideBackButton();
    }




    //TouchProxy.DragCallback
    private boolean moving;

    @Override
    public void onDown(int x, int y) {

    }

    @Override
    public void onMove(int x, int y, int dx, int dy) {
        //不能拖
        if(!canDrag()){
            return;
        }


            // Deltas are applied and then clamped, so dragging past an edge holds the view at the
            // limit.
            layoutParams.x += dx;
            layoutParams.y += dy;
            resetBoardLine(layoutParams);

            WindowManager windowManager = FloatingViewManager.getInstance().getWindowManager();
            if (windowManager == null) return;

            moving = true;
            windowManager.updateViewLayout(vRoot, layoutParams);

    }

    @Override
    public void onUp(int x, int y) {
        //不能拖
        if(!canDrag()){
            return;
        }

        // Saving here records the release point; the snap animation's end or cancel saves the
        // final edge position again.
        endMoveAndRecord();

        if(edgePinned()){
            animatedMoveToEdge();
        }






    }

    private void endMoveAndRecord() {
        if (layoutParams != null) {
            FloatingLocation.saveLocation(context, layoutParams.x, layoutParams.y);
        }
        moving = false;
    }

    private void resetBoardLine(WindowManager.LayoutParams layoutParams) {
        if (layoutParams == null) return;
        // Half sizes let the view hang up to half off the left, right and bottom edges but never
        // past the top. Example: a 1080x2340 portrait screen with a 200x100 view allows x in
        // -100..980 and y in 0..2290.
        int viewWidth = getView().getWidth() / 2;
        int viewHeight = getView().getHeight() / 2;
        int screenShortSideLength = getScreenShortSideLength();
        int screenLongSideLength = getScreenLongSideLength();
        Log.e("Robin", "resetBoardLine: "+screenShortSideLength+":"+screenLongSideLength+"-"+statusBarHeight );

        // The status bar height is read once, as the top of the host's visible display frame, and
        // kept while nonzero; animatedMoveToEdge uses it.
        if(statusBarHeight==0&&host!=null&&host.getWindow()!=null){
            Rect rectangle = new Rect();
            Window window = host.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            statusBarHeight=rectangle.top;
        }

        int maxY;
        int maxX;
        // The short and long sides are swapped back by orientation, so maxX is always measured
        // against the real screen width and maxY against the real height.
        if (ScreenUtils.isPortrait(context)) {
            maxX=screenShortSideLength - viewWidth;
            maxY=screenLongSideLength - viewHeight;
        } else {
            maxX=screenLongSideLength - viewWidth;
            maxY=screenShortSideLength - viewHeight;
        }
        layoutParams.x = Math.max(-viewWidth, Math.min(layoutParams.x, maxX));
        layoutParams.y = Math.max(0, Math.min(layoutParams.y, maxY));
    }

    private int statusBarHeight;

    private int getScreenShortSideLength() {
        return ScreenUtils.isPortrait(context) ?
                ScreenUtils.getScreenRealWidth(context) : ScreenUtils.getScreenRealHeight(context);
    }

    private int getScreenLongSideLength() {
        return ScreenUtils.isPortrait(context) ?
                ScreenUtils.getScreenRealHeight(context) : ScreenUtils.getScreenRealWidth(context);
    }

    private void animatedMoveToEdge() {
        if (vRoot == null || layoutParams == null) return;

        int screenWidth = ScreenUtils.getScreenWidth(context);
        // In landscape the snap width is reduced by the status bar height.
        int maxX = ScreenUtils.isPortrait(context) ? screenWidth : (screenWidth-statusBarHeight);
        makeAnimator(layoutParams.x, vRoot.getWidth(), maxX);
    }

    private void makeAnimator(int startX, int viewWidth, int maxX) {
        // Skips when the view has no measured width yet or the width is not positive.
        if (viewWidth <= 0 || maxX <= 0) {
            return;
        }

        int endX = 0;
        // Snaps to the side that the midpoint test picks. Example: maxX 1080 and width 200 give a
        // threshold of 440, so a start of 500 ends at 880 and a start of 400 ends at 0.
        if (startX > (maxX - viewWidth) / 2) {
            endX = maxX - viewWidth;
        }

        ValueAnimator va = ValueAnimator.ofInt(startX, endX);
        va.setDuration(500);
        BounceInterpolator interpolator = new BounceInterpolator();
        va.setInterpolator(interpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.x = (int) animation.getAnimatedValue();

                WindowManager windowManager = FloatingViewManager.getInstance().getWindowManager();
                if (windowManager == null) return;

                moving = true;
                windowManager.updateViewLayout(vRoot, layoutParams);
            }
        });
        // Both end and cancel save the position and clear moving, so the layout listener takes
        // effect again after the snap.
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                endMoveAndRecord();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                endMoveAndRecord();
            }
        });
        va.start();
    }

    protected void start(String className){
        start(className,true);
    }

    /**
     * Does nothing without a host; addBack is passed on as the request's addToStack flag.
     */
    protected void start(String className,boolean addBack){
        if(host==null)return;
        FloatingRequest request = new FloatingRequest();
        request.host = host;
        request.className = className;
        request.addToStack = addBack;
        FloatingViewManager.getInstance().startRequest(request);
    }


    /**
     * Returns null when there is no context or the resource is missing; only
     * Resources.NotFoundException is caught.
     */
    protected String getString(String name){
        Log.e(TAG, "getString: "+name);

        if(context!=null){
            try{
                return FloatingResources.getString(context,name);
            }
            catch (Resources.NotFoundException e){
                Log.e(TAG, "getString: "+e );
            }

        }


        return null;
    }

    protected String getString(int ResId){
        Log.e(TAG, "getString: "+ResId);

        if(context!=null){
            try{
                return FloatingResources.getString(context,ResId);
            }
            catch (Resources.NotFoundException e){
                Log.e(TAG, "getString: "+e );
            }

        }


        return null;
    }

    //使用当前的用户上下文环境，并且向指定event发送指定页面的名字
    protected void biPageOpen(String pageName){

        // Sends event type 1 with the floating marker; with no dialog set, toBundle fills the page
        // type with the main-page label.
        if(context!=null)
        DataProvider.biEvent(context, BiParams.forEventType(1).setPage(pageName).setGamePkgName(context.getPackageName()).setFloating().toBundle());

    }

    //使用当前的用户上下文环境，并且向指定event发送指定页面的名字和指定用户的信息
    protected void biPageOpen(String pageName,String rid,String nickname){

        if(context!=null)
        DataProvider.biEvent(context, BiParams.forEventType(1).setPage(pageName).setGamePkgName(context.getPackageName()).setRid(rid).setNickname(nickname).setFloating().toBundle());

    }

    /**
     * Overridable hooks: canDrag is checked at creation and on every move and release, edgePinned
     * decides whether to snap on release, and needFocus sets the window focus flags and the
     * back-key handling in performCreate.
     */
    public boolean canDrag(){
        return true;
    }

    public boolean edgePinned(){
        return false;
    }

    public boolean needFocus(){
        return false;
    }


}
