/*
 * Implements a two-pane horizontal slide-out menu: a LinearLayout child holds a menu pane and a
 * content pane side by side, and the horizontal scroll offset decides how much of the menu shows.
 * At scroll x 0 the menu is fully shown, and at x equal to rightPadding it is hidden. The first
 * measure pass finds both panes, sizes them and links the content's center scroll view back to
 * this menu. A lift of the finger, a click on the content pane, or open()/close() post the target
 * offset to a handler, which smooth-scrolls there while isOpen and contentPanel.menuOpen are kept
 * in step.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;

public class SlidingMenu extends HorizontalScrollView implements View.OnClickListener{

    /**
     * Integer math truncates before scaling, so a 1080 px screen gives 270 * 3 = 810. It is used
     * only as the default for rightPadding.
     */
    private int menuWidth;  //菜单宽度
    private int screenWidth;
    /**
     * Serves both as the menu pane width and as the scroll x at which the menu is hidden, so the
     * two always agree.
     */
    private int rightPadding; //菜单显示的物理像素宽度
    private int halfOffset; //移动的其他距离
    private  String tag="SlidingMenu";

    private ViewGroup scrollContent;
    public MyViewGroup contentPanel;
    private boolean isOpen = false;
    //和中间的VF交互
    private MyHorizontalScrollView centerScrollView;

    //布局加载完成的标志
    private boolean laidOut;


    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //指定宽度为屏幕的3/4，获取屏幕的宽度
        menuWidth = (getScreenWidth(context)/4)*3;
        screenWidth = getScreenWidth(context);
        //获取滚动多少距离显示菜单，未设置时使用菜单宽度
        int padding = attrs == null ? -1 : attrs.getAttributeIntValue(null, "rightPadding",-1);

        // -1 covers both a missing attribute and a null attrs. An attribute value of 200 at
        // density 2 becomes 400 px.
        if(padding == -1){
            rightPadding = menuWidth;
        }else {
            rightPadding = dpToPx(context, padding);
        }
    }

    public SlidingMenu(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }

    public SlidingMenu(Context context){
        this(context, null);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 100 dp at
        // density 1.5 gives 150.5, which becomes 150.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public boolean getIsopen(){
        return isOpen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // laidOut is set only in onLayout after a changed layout, so measure passes before that
        // repeat this setup. The layout must put a LinearLayout first, with the menu pane at index
        // 0 and the content pane at index 1, or the casts fail.
        if(!laidOut) {
            //在这里获取子控件，和中间的VF交互
            final LinearLayout firstPane = (LinearLayout) getChildAt(0);
            scrollContent= (ViewGroup) firstPane.getChildAt(0);
            contentPanel= (MyViewGroup) firstPane.getChildAt(1);

            halfOffset = rightPadding/2;
            //修改宽度。初始化摆放的时候只是占道，还没有显示
            scrollContent.getLayoutParams().width = rightPadding;
            contentPanel.getLayoutParams().width = screenWidth;
            contentPanel.setOnClickListener(this);
            int scrollId = getResources().getIdentifier("vf_center", "id", contentPanel.getContext().getPackageName());
            // getIdentifier returns 0 when no such id exists, and centerScrollView then stays
            // null.
            if (scrollId > 0) {
                centerScrollView = (MyHorizontalScrollView) contentPanel.findViewById(scrollId);
                centerScrollView.slidingMenu=this;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //布局变化后滚动到内容页，菜单隐藏在左侧
        if (changed) {
            // This runs on every layout whose size or position changed, so the menu snaps shut
            // and the open state is reset to match.
            this.scrollTo(rightPadding, 0);
            isOpen = false;
            contentPanel.menuOpen = false;
            laidOut = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP://手指离开
                // Any scroll left of the hidden position, even by 1 px, counts as a reveal and
                // toggles from the previous state, so dragging while open closes the menu.
                // Returning true without calling super skips the scroll view's own release
                // handling.
                if(getScrollX() < rightPadding){
                    if(!isOpen){
                        open();
                    }else{
                        close();
                    }
                }else{
                    close();
                }
                return true;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void open(){
        contentPanel.menuOpen=true;
        // what = 0 targets the fully open position.
        scrollHandler.sendEmptyMessage(0);
        isOpen = true;
    }

    public void close(){
        contentPanel.menuOpen=false;
        // what = rightPadding targets the hidden position, the same offset onLayout snaps to.
        scrollHandler.sendEmptyMessage(rightPadding);
        isOpen = false;
    }

    // msg.what 为目标滚动位置
    private Handler scrollHandler=  new Handler() {

        // The handler is bound to the looper of the thread that builds the view, so the smooth
        // scroll starts only after the current touch or click handling returns.
        public void handleMessage(Message msg) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                smoothScrollTo(msg.what, 0);
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        //点击内容区域时缩起菜单
        if(v== contentPanel){
            close();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
