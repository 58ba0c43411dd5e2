/*
 * Shows an animated screen for up to three app packages and records where their icons end up
 * before starting the swipe service. onCreate reads the semicolon-separated "pkgs" extra, builds
 * one AppItem and one empty Point per package in SwipeState.positions, and loads a rounded icon
 * for each. It finishes early if the "guide_viewed" preference is set or no icon loads. On first
 * window focus the icons are laid out below the machine view, and the shake and ripple animations
 * loop until adDone is set or SmtServService reports equal processed and total counts. A fade-in
 * then calls savePositions, which writes each icon's coordinates and starts the service, and
 * hideHandler slides the machine view away once SwipeState.ready turns true.
 */
package com.galtenor.kxqp.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class AddAnimeActivity extends Activity {
    /**
     * Set to this in onCreate and used for every resource, preference and service call below.
     */
    Context context;
    private DisplayMetrics displayMetrics;
    /**
     * Resolved id of the "machine" view; each added icon is laid out BELOW it.
     */
    private int machineId;
    private RelativeLayout mainLayout;
    private int iconId;
    private int iconSize;
    private int roundRadius;
    private String pkgList;
    private ArrayList<AppItem> appItems;
    private ValueAnimator shakeAnimator;
    private View machineView;
    private int iconFrontRes;
    private View diffusView1;
    private View diffusView2;
    private View diffusView3;
    private ValueAnimator diffusAnimator;
    AlphaAnimation fadeAnimation;
    /**
     * One inflated icon view per loaded drawable, each tagged with its AppItem; while it is empty,
     * onWindowFocusChanged has not yet laid out the icons.
     */
    ArrayList<View> itemViews = new ArrayList<View>();
    int frontImageId;
    /**
     * Zero means "dr_whitefront" has not been looked up yet; startFadeIn resolves and caches it.
     */
    int whiteFrontRes = 0;
    /**
     * Message 3 polls every 10 ms until SwipeState.ready is true, then clears that flag so one
     * ready signal produces one slide, moves the machine view up and hides the icons.
     */
    Handler hideHandler = new Handler(){
        public void handleMessage(Message message){
            super.handleMessage(message);
            if(message.what == 3){
                if(SwipeState.ready){
                    SwipeState.ready = false;
                    // Moving up by the view's bottom coordinate puts its bottom edge at the top of
                    // the parent; fillAfter keeps it there after the 300 ms run.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,0, -machineView.getBottom());
                    translateAnimation.setDuration(300);
                    translateAnimation.setFillAfter(true);
                    machineView.startAnimation(translateAnimation);
                    for(int i = 0 ; i < itemViews.size(); i++){
                        itemViews.get(i).setVisibility(View.INVISIBLE);
                    }

                }else{
                    hideHandler.sendEmptyMessageDelayed(3, 10);
                }

            }
        }
    };
    /**
     * Length of one shake cycle and one ripple cycle; completion is checked only when the shake
     * cycle repeats, so the screen reacts within about one second.
     */
    private long animDuration = 1000;
    private ArrayList<Drawable> iconDrawables = new ArrayList<Drawable>();
    /**
     * Read on each shake repeat; set from the intent extras in onCreate or by the
     * ".action.addList.done" broadcast.
     */
    private boolean adDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        // The receiver is registered before the early finish() checks because onDestroy
        // unregisters it without a check.
        IntentFilter intentFilter = new IntentFilter("closeAddAnimeActivity");
        intentFilter.addAction(getPackageName()+".action.addList.done");
        registerReceiver(closeReceiver, intentFilter);


        // Once "guide_viewed" is true the activity closes before any layout or animation starts;
        // onNewIntent repeats the same check.
        SharedPreferences sharedPreferences = context.getSharedPreferences("hello",
                android.os.Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE :MODE_MULTI_PROCESS);
        boolean guideViewed = sharedPreferences.getBoolean("guide_viewed", false);
        if(guideViewed){
            finish();
            return;
        }

        ArrayList<HashMap<String, Object>> pkgs = new ArrayList<HashMap<String, Object>>();
        mainLayout = (RelativeLayout)ResourceHelper.getLayout(context, "ly_swipeadd");
        setContentView(mainLayout);
        mainLayout = (RelativeLayout) mainLayout.findViewById(ResourceHelper.getId(context, "rl_main"));

        iconSize = ResourceHelper.dimToPx(context, "main_app_icon_size");
        roundRadius = ResourceHelper.dimToPx(context, "round_radius");

        // 待添加的包名列表，以分号分隔
        pkgList = getIntent().getStringExtra("pkgs");
        // adDone becomes true when "isAdone" is true, or else when "choices" is present and false;
        // a missing "choices" defaults to true and leaves adDone false.
        adDone = getIntent().getBooleanExtra("isAdone", false);
        if(!adDone){
            adDone = !getIntent().getBooleanExtra("choices", true);
        }
        // For example "a;b;c;d" splits into four names, of which only the first three get items;
        // trailing empty entries are dropped by split.
        String[] pkgArray= pkgList.split(";");
        // A fresh map each time; keys are package names, and the Points stay at (0,0) until
        // savePositions fills them in place.
        SwipeState.positions = new HashMap<String, Point>();
        appItems = new ArrayList<>();
        // 限制一次传入一到三个应用
        for(int i = 0 ;i < pkgArray.length &&i< 3; i++){
            AppItem appItem = new AppItem();
            if(i == 0){
                // Only the item at index 0 gets frist set to true.
                appItem.frist = true;
            }else{
                appItem.frist = false;
            }
            // 预添加坐标
            SwipeState.positions.put(pkgArray[i], new Point());
            appItem.pkgName = pkgArray[i];
            appItems.add(appItem);
        }

        if(appItems.size() == 0){
            // 未找到应用程序，没有待添加的对象，直接退出
            finish();
            return;
        }

        iconDrawables.clear();
        // Iterates over a copy because appItems is shrunk inside the loop; removing a failed item
        // keeps appItems and iconDrawables aligned by index, which onWindowFocusChanged relies on.
        for(AppItem appItem : new ArrayList<>(appItems)){
            Drawable iconDrawable = ResourceHelper.getDrawableByPkg(appItem.pkgName, context);
            if(iconDrawable != null){
                // The icon is scaled to an iconSize square, then its corners are rounded with
                // roundRadius on both axes.
                iconDrawable = new BitmapDrawable(context.getResources(),
                        ResourceHelper.drawableToRoundBitmap(
                                ResourceHelper.scalBitmap(context, iconDrawable,
                                        iconSize, iconSize),
                                roundRadius, roundRadius));
                iconDrawables.add(iconDrawable);
            }else{
                appItems.remove(appItem);
            }
        }
        // Reaching zero here means every package failed to load an icon, so appItems is empty too.
        if(iconDrawables.size() == 0){
            finish();
            return;
        }
        frontImageId = ResourceHelper.getId(context, "iv_front");
        machineId = ResourceHelper.getId(context, "machine");
        iconId = ResourceHelper.getId(context, "icon");
        iconFrontRes = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        machineView =  findViewById(machineId);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the guide flag is re-checked; the new intent's "pkgs" extra is not read, so the
        // icons stay those from the first intent.
        super.onNewIntent(intent);
        SharedPreferences sharedPreferences = context.getSharedPreferences("hello",
                android.os.Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE :MODE_MULTI_PROCESS);
        boolean guideViewed = sharedPreferences.getBoolean("guide_viewed", false);
        if(guideViewed){
            finish();
            return;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on every focus change, once the window has a size. The icons are added and
        // the animations started only the first time.
        if(!itemViews.isEmpty()){
            return;
        }
        itemViews.clear();
        // One icon goes in the center, two go left then right, and three are placed by the
        // backward loop below.
        if(iconDrawables.size() == 1){
            itemViews.add(addIconCenter(iconDrawables.get(0)));
            itemViews.get(0).setTag(appItems.get(0));

        }else if(iconDrawables.size() == 2){
            for(int i = 0 ; i < iconDrawables.size(); i++){
                if(i == 0){
                    itemViews.add(addIconLeft(iconDrawables.get(i)));
                }else if(i == 1){
                    itemViews.add(addIconRight(iconDrawables.get(i)));
                }
                itemViews.get(i).setTag(appItems.get(i));
            }
        }else{
            // The loop runs from the last drawable down, so itemViews holds right, left, center in
            // that order; index counts up while the tag uses i. For example itemViews[0] is the
            // right icon, tagged with appItems[2].
            int index = 0;
            for(int i =iconDrawables.size()-1 ; i >= 0; i--){
                if(i == 0) {
                    itemViews.add(addIconCenter(iconDrawables.get(i)));
                }else if(i == 1){
                    itemViews.add(addIconLeft(iconDrawables.get(i)));
                }else if(i == 2){
                    itemViews.add(addIconRight(iconDrawables.get(i)));
                }
                itemViews.get(index).setTag(appItems.get(i));
                index++;
            }
        }

        Versioning.setBackgroundDrawable(context.getResources().getIdentifier("machine", "drawable", context.getPackageName()), machineView, context);
        for(int i = 0 ; i < itemViews.size(); i++){
            // Any leftover animation is cleared so the shake starts from the laid-out spot.
            itemViews.get(i).clearAnimation();
        }
        startShakeAnimation(itemViews);
        mainLayout.startAnimation(ResourceHelper.getAnim(context, "addanim_in"));

    }

    /**
     * Lays out a full-size icon horizontally centered, for example screen width 1080 and icon 144
     * give a left margin of 468, placed "addicon_t" below the machine view; the returned root is
     * later tagged and searched for its front image.
     */
    private View addIconCenter(Drawable iconDrawable){
        // 被添加的应用图标
        int iconSize = ResourceHelper.dimToPx(context, "main_app_icon_size");
        /** 居中 */
        // 相对于父容器左边初始边距
        int leftIconMargin = (displayMetrics.widthPixels - iconSize) / 2;
        // 相对于控制平台顶部的的初始高度
        int topIconMargin = ResourceHelper.dimToPx(context, "addicon_t");

        ViewGroup addApp = (ViewGroup) ResourceHelper.getLayout(context, "ly_addicon_item");
        View dragIcon = (View) addApp.findViewById(iconId);
        ViewGroup.LayoutParams iconLayoutParams = dragIcon.getLayoutParams();
        iconLayoutParams.width = iconSize;
        iconLayoutParams.height = iconSize;
        dragIcon.setLayoutParams(iconLayoutParams);
        Versioning.setBackground(dragIcon, iconDrawable);

        RelativeLayout.LayoutParams addAppParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addAppParams.addRule(RelativeLayout.BELOW, machineId);
        addAppParams.setMargins(leftIconMargin,topIconMargin,0,0);
        mainLayout.addView(addApp, addAppParams);
        return addApp;
    }

    /**
     * Uses the smaller "w_app" size with its right edge at the screen center, then moves it left
     * by half of "icon_offset" and down by a full offset. For example width 1080, w_app 120 and
     * offset 20 give left 540 - 120 - 10 = 410.
     */
    private View addIconLeft(Drawable iconDrawable){
        // 位于机器视图左侧
        // 1. 平台图标
        int machineIconSize = ResourceHelper.dimToPx(context, "main_app_icon_size");
        int iconSize = ResourceHelper.dimToPx(context, "w_app");

        /** 居左 */
        int leftIconMargin;
        int topIconMargin;
        int iconOffset = ResourceHelper.dimToPx(context, "icon_offset");

        leftIconMargin = (int)displayMetrics.widthPixels / 2 - iconSize;
        // Adding main_app_icon_size minus w_app lines this icon's bottom up with the bottom of a
        // centered icon before the offset is applied.
        topIconMargin = ResourceHelper.dimToPx(context, "addicon_t") + machineIconSize - iconSize;

        ViewGroup addApp = (ViewGroup) ResourceHelper.getLayout(context, "ly_addicon_item");
        View dragIcon = (View) addApp.findViewById(iconId);
        ViewGroup.LayoutParams iconLayoutParams = dragIcon.getLayoutParams();
        iconLayoutParams.width = iconSize;
        iconLayoutParams.height = iconSize;
        dragIcon.setLayoutParams(iconLayoutParams);
        Versioning.setBackground(dragIcon, iconDrawable);

        RelativeLayout.LayoutParams addAppParams = new RelativeLayout.LayoutParams(iconSize, iconSize);


        addAppParams.addRule(RelativeLayout.BELOW, machineId);
        addAppParams.setMargins(leftIconMargin - iconOffset / 2,topIconMargin + iconOffset,0,0);

        mainLayout.addView(addApp, addAppParams);
        return addApp;
    }

    /**
     * Mirror of addIconLeft, but the left edge starts at the screen center and moves right by one
     * and a half offsets.
     */
    private View addIconRight(Drawable iconDrawable){

        // 2. 平台图标
        int machineIconSize = ResourceHelper.dimToPx(context, "main_app_icon_size");
        int iconSize = ResourceHelper.dimToPx(context, "w_app");
        /** 居右 */
        int leftIconMargin;
        int topIconMargin;
        int iconOffset = ResourceHelper.dimToPx(context, "icon_offset");

        leftIconMargin = (int)displayMetrics.widthPixels / 2;
        topIconMargin = ResourceHelper.dimToPx(context, "addicon_t") + machineIconSize - iconSize;
        ViewGroup addApp = (ViewGroup)ResourceHelper.getLayout(context, "ly_addicon_item");
        View dragIcon = (View)addApp.findViewById(iconId);
        ViewGroup.LayoutParams iconLayoutParams1 = dragIcon.getLayoutParams();
        iconLayoutParams1.width = iconSize;
        iconLayoutParams1.height = iconSize;
        dragIcon.setLayoutParams(iconLayoutParams1);
        Versioning.setBackground(dragIcon, iconDrawable);

        RelativeLayout.LayoutParams addAppParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        addAppParams.addRule(RelativeLayout.BELOW, machineId);
        // Integer math multiplies before dividing: an offset of 20 gives 30 and 21 gives 31, so
        // with width 1080 the left margin is 570 for offset 20.
        addAppParams.setMargins(leftIconMargin + iconOffset * 3 / 2,topIconMargin + iconOffset,0,0);

        mainLayout.addView(addApp, addAppParams);
        return addApp;
    }

    /**
     * 启动添加动画
     * @param views 需要抖动的图标视图
     */
    void startShakeAnimation(final ArrayList<View> views){
        if(shakeAnimator != null){  // 已动画在运行
            return;
        }

        startDiffusAnimation();

        shakeAnimator = ValueAnimator.ofInt(0, 100).setDuration(animDuration);
        shakeAnimator.setRepeatMode(ValueAnimator.RESTART);
        shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Checked only at repeat boundaries, so the earliest stop is after one full cycle;
                // ending both animators, hiding the ripples and starting the fade happens once
                // because the ended shake no longer repeats.
                if(adDone||SmtServService.processedCount == SmtServService.totalCount){
                    diffusAnimator.end();
                    shakeAnimator.end();
                    hideDiffusViews();
                    startFadeIn();

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random random = new Random();
            int shareWidth = ResourceHelper.dimToPx(context, "shareW");
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Icons are only moved on updates whose animated value is even.
                if(((Integer)valueAnimator.getAnimatedValue()) % 2 == 0){
                    for(int i = 0 ; i <views.size(); i++){
                        // nextFloat is in [0,1), so the offset is in [-shareW/2, shareW/2); with
                        // shareW 10 that is -5 up to just under 5 px. It replaces rather than adds
                        // to the last offset, so icons jitter around their laid-out spot.
                        views.get(i).setTranslationX((random.nextFloat()-0.5f) * shareWidth);
                    }
                }

            }
        });
        shakeAnimator.start();
    }

    /**
     * 记录添加图标的位置并启动应用平台服务
     */
    private void savePositions(){
        for(int i = 0 ;i < itemViews.size(); i++){
            View itemView = itemViews.get(i);
            View img = itemView.findViewById(frontImageId);
            Versioning.setBackgroundDrawable(iconFrontRes, img, context);
            img.clearAnimation();
            img.setVisibility(View.VISIBLE);
            // SwipeState.positions is null after onDestroy, in which case the loop stops but the
            // service is still started.
            if (SwipeState.positions == null) {
                break;
            }
            Point point = SwipeState.positions.get(((AppItem)itemViews.get(i).getTag()).pkgName);
            // The Point is changed in place, so anything already holding it from the map sees the
            // new coordinates.
            point.x = (int) itemViews.get(i).getX();
            point.y = (int) itemViews.get(i).getY();
        }
        startSwipeService();
    }


    /**
     * One 200 ms AlphaAnimation from 0 to 1 is shared by every front image, and fillAfter keeps
     * them opaque; when it ends, positions are saved and the slide-away polling starts.
     */
    private void startFadeIn(){

        if(whiteFrontRes == 0){
            whiteFrontRes = context.getResources().getIdentifier("dr_whitefront", "drawable", context.getPackageName());
        }
        fadeAnimation = new AlphaAnimation(0,1);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimation.setDuration(200);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setRepeatMode(Animation.REVERSE);

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                savePositions();
                // Positions are saved before the slide starts, so they are recorded while the
                // icons are still visible and in place.
                hideHandler.sendEmptyMessageDelayed(3, 0);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        for(int i = 0 ;i < itemViews.size(); i++){
            View itemView = itemViews.get(i);
            View img = itemView.findViewById(frontImageId);
            img.setVisibility(View.VISIBLE);
            Versioning.setBackgroundDrawable(whiteFrontRes, img, context);
            img.startAnimation(fadeAnimation);
        }
    }



    /**
     * An explicit component in this package is targeted, with "isHome", "cleanStart" and "show"
     * all set to true.
     */
    private void startSwipeService(){
        Intent intent = new Intent("com.galtenor.kxqp.action.swpmain");
        intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.swipe.SwipeServicer"));
        intent.putExtra("isHome", true);
        intent.putExtra("cleanStart", true);
        intent.putExtra("show", true);
        intent.setPackage(getPackageName());
        context.startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing positions makes any later savePositions stop early instead of writing into a
        // discarded map.
        SwipeState.positions = null;
        unregisterReceiver(closeReceiver);
        if(diffusAnimator != null){
            // Both animators repeat forever, so they are ended here; ending the ripple animator
            // also hides its views through its end listener.
            diffusAnimator.end();
        }
        if(shakeAnimator != null){
            shakeAnimator.end();
        }
    }

    /**
     * Runs once; the three oval views share one drawable and one animator whose value goes 0 to 2
     * per cycle.
     */
    private void startDiffusAnimation(){
        if(diffusAnimator != null){
            // 波峰动画运行中
            return;
        }

        int diffus_ovel = context.getResources().getIdentifier("diffus_ovel", "drawable", context.getPackageName());
        diffusView1 = findViewById(ResourceHelper.getId(context, "diffus_ovel1"));
        diffusView2 = findViewById(ResourceHelper.getId(context, "diffus_ovel2"));
        diffusView3 = findViewById(ResourceHelper.getId(context, "diffus_ovel3"));
        Versioning.setBackgroundDrawable(diffus_ovel, diffusView1, context);
        Versioning.setBackgroundDrawable(diffus_ovel, diffusView2, context);
        Versioning.setBackgroundDrawable(diffus_ovel, diffusView3, context);
        diffusView1.setVisibility(View.INVISIBLE);
        diffusView2.setVisibility(View.INVISIBLE);
        diffusView3.setVisibility(View.INVISIBLE);
        diffusView1.setVisibility(View.VISIBLE);
        diffusView2.setVisibility(View.VISIBLE);
        diffusView3.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = new ValueAnimator();
        diffusAnimator = valueAnimator.ofFloat(0f, 2f).setDuration(animDuration);
        diffusAnimator.setRepeatMode(ValueAnimator.RESTART);
        diffusAnimator.setRepeatCount(ValueAnimator.INFINITE);
        diffusAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideDiffusViews();
            }
        });
        diffusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float fraction;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each oval gets its own 0 to 1 window, with starts half a unit apart: at 1.2 the
                // first is left as it was, the second is at 0.7 and the third at 0.2. Outside its
                // window an oval keeps its last state.
                fraction = (float) animation.getAnimatedValue();
                if(fraction >= 0 && fraction <= 1){
                    animateView(diffusView1, fraction);
                }

                float fraction1 = fraction;
                if(fraction1 >= 0.5f && fraction1 <= 1.5f){
                    fraction1 -= 0.5f;
                    animateView(diffusView2, fraction1);
                }

                float f2 = fraction;
                if(f2 >= 1 && f2 <= 2){
                    f2 -= 1;
                    animateView(diffusView3, f2);
                }


            }

            /**
             *
             * @param target view
             * @param fra 0~1
             */
            private void animateView(View target, float fra){
                // At 0 an oval has zero scale and full alpha; at 0.5 it is 40.5 px down, 4x wide,
                // 2x tall and half transparent; at 1 it is 81 px down, 8x by 4x and fully
                // transparent.
                target.setTranslationY(81 * fra);
                target.setScaleX(fra * 8);
                target.setScaleY(fra * 4);
                target.setAlpha(1f - fra);
            }
        });

        diffusAnimator.start();
    }

    /**
     * Called both from the ripple animator's end listener and from the shake repeat check;
     * repeating it does no harm.
     */
    private void hideDiffusViews() {
        diffusView1.setVisibility(View.GONE);
        diffusView3.setVisibility(View.GONE);
        diffusView2.setVisibility(View.GONE);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to Tracker before normal dispatch, and the result is still the
        // framework's own.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Left empty so the back key does not close the screen; it ends through the close broadcast,
     * the guide check or its own finish() calls.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * pkgName is both the key into SwipeState.positions and, via the view tag, the link from an
     * icon view back to its package.
     */
    public class AppItem{
        boolean frist;
        String pkgName;
    }

    public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // "closeAddAnimeActivity" finishes at once, while the add-list-done action only sets
            // adDone, which the next shake repeat acts on.
            if (intent.getAction().equals("closeAddAnimeActivity")) {
                finish();
            }else if(intent.getAction().equals(getPackageName()+".action.addList.done")){
                adDone = true;
            }

        }
    };
}
