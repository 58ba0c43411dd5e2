/*
 * Plays a full-screen animation while an app is being added, keyed by the package name passed as
 * the "pkg" extra. On the first window focus it shows that package's icon, fades in an
 * illustration, shakes the icon and pulses three ripple views. If no icon is found it finishes at
 * once. Before it moves on, two conditions must both hold: the illustration fade has ended and an
 * "added" broadcast has arrived. Whichever happens second calls tryFinishAnimations, which stops
 * the shake and ripples and runs handler steps 0, 1 and 2: fade the panels to white, open the hole
 * view and slide the icon away, then shrink the hole and finish the activity.
 */
package com.galtenor.kxqp.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AddGameAdd extends Activity {
    private Context context;
    private int frontImageId;
    /**
     * Found in onCreate and kept hidden until step 1 makes it visible and grows it.
     */
    private MyHoleGif holeGif;
    /**
     * Stays null until the first window focus, and its non-null value stops onWindowFocusChanged
     * from running the setup again.
     */
    private View iconLayout;
    /**
     * Runs from 0 to 2 over 1000 ms. With the repeat count of 60 set later it plays 61 cycles,
     * about 61 s. The field is set to null when it ends, so startDiffusAnimation and
     * hideDiffusViews skip it afterwards.
     */
    private ValueAnimator diffusAnimator = ValueAnimator.ofFloat(0.0f, 2.0f).setDuration(1000);
    private View diffusView1, diffusView2, diffusView3;
    AlphaAnimation fadeOutAnimation, fadeInAnimation;
    /**
     * Set by the "added" broadcast. It is one of the two conditions tryFinishAnimations waits for.
     */
    public boolean addedFlag = false;
    /**
     * Set when the illustration's alpha fade ends. It is the other condition tryFinishAnimations
     * waits for.
     */
    public boolean animationEnded = false;
    private DisplayMetrics metrics = new DisplayMetrics();
    private View bottomView, topView;
    private String packageName;


    // 抖动动画最长持续60秒
    private long progressDuration = 60 * 1000;
    /**
     * Steps from 0 to 100 over 60 s, so the int value changes about every 600 ms. The end listener
     * sets this field to null, and tryFinishAnimations sets it to null after ending it.
     */
    ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(progressDuration);

    /**
     * The full slide-away length. The hole's grow and shrink use scaleDuration / 3, which is 166
     * ms by long division.
     */
    private long scaleDuration = 500;
    private long fadeDuration = 500;


    /**
     * Runs the closing steps in order: 0 fades, 1 opens the hole and slides the icon, 2 shrinks
     * the hole and finishes. A no-argument Handler binds to the looper of the thread that creates
     * the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // tryFinishAnimations can send 0 twice: ending progressAnimator fires its end
                    // listener, which calls tryFinishAnimations again. Clearing the queued 0, 1
                    // and 2 here makes the sequence run once.
                    handler.removeMessages(1);
                    handler.removeMessages(0);
                    handler.removeMessages(2);

                    List<View> vlist = new ArrayList<>();
                    final View topView = findViewById(ResourceHelper.getId(context, "top"));
                    final View btmView = findViewById(ResourceHelper.getId(context, "btm"));

                    View textView = findViewById(ResourceHelper.getId(context, "tx_work"));
                    vlist.clear();
                    vlist.add(topView);
                    vlist.add(btmView);
                    vlist.add(textView);


                    // The animation is built on first use and reset on later runs. fillAfter keeps
                    // the faded views invisible after the fade ends.
                    if (fadeOutAnimation == null) {
                        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                        fadeOutAnimation.setFillAfter(true);
                        fadeOutAnimation.setDuration(fadeDuration);
                    } else {
                        fadeOutAnimation.cancel();
                        fadeOutAnimation.reset();
                    }

                    for (int i = 0; i < vlist.size(); i++) {
                        View vw = vlist.get(i);
                        // Copies each view's current pixel size into its layout params, so it
                        // holds that size while it turns white and fades.
                        ViewGroup.LayoutParams params = vw.getLayoutParams();
                        int width = vw.getWidth();
                        int height = vw.getHeight();
                        params.width = width;
                        params.height = height;
                        vw.setBackgroundColor(Color.WHITE);
                        vw.setLayoutParams(params);
                        vw.startAnimation(fadeOutAnimation);
                    }
                    if (fadeInAnimation == null) {
                        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                        fadeInAnimation.setDuration(fadeDuration);
                        fadeInAnimation.setRepeatMode(Animation.REVERSE);
                    } else {
                        fadeInAnimation.cancel();
                        fadeInAnimation.reset();
                    }
                    // The iv_front view inside the icon layout fades in over the icon with a white
                    // drawable while the panels fade out.
                    View iconView = iconLayout.findViewById(ResourceHelper.getId(context, "iv_front"));
                    iconView.setVisibility(View.VISIBLE);
                    Versioning.setBackgroundDrawable(context.getResources().getIdentifier("dr_whitefront", "drawable", context.getPackageName()), iconView, context);
                    iconView.startAnimation(fadeInAnimation);

                    // Step 1 is delayed by fadeDuration, so the hole opens as the 500 ms fades
                    // finish.
                    handler.sendEmptyMessageDelayed(1, fadeDuration);
                    break;
                case 1:
                    AddGameAdd.this.holeGif.setVisibility(View.VISIBLE);
                    holeGif.beginHoleAnimation();
                    // A pivot of (0, 1 relative to self) is the bottom-left corner, so the hole
                    // grows from that corner to full size in 166 ms and stays there because of
                    // fillAfter.
                    ScaleAnimation scaleAnimation1 = new ScaleAnimation(0, 1, 0, 1,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    scaleAnimation1.setDuration(scaleDuration / 3);
                    scaleAnimation1.setFillAfter(true);
                    AddGameAdd.this.holeGif.startAnimation(scaleAnimation1);
                    // When the slide ends it sends step 2.
                    slideAwayAnimation(iconLayout);
                    break;
                case 2:
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    scaleAnimation.setDuration(scaleDuration / 3);
                    scaleAnimation.setFillAfter(true);
                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The activity finishes only after the hole has shrunk back to zero.
                            AddGameAdd.this.finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    AddGameAdd.this.holeGif.startAnimation(scaleAnimation);
                    break;
            }
        }
    };

    /**
     * 广播
     */
    public BroadcastReceiver addedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate matches only "added", so this check passes for
            // every delivery this receiver gets.
            if (intent.getAction().equals("added")) {
                addedFlag = true;
                tryFinishAnimations();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AddGameAdd.this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getLayout(context, "ly_addgame_add"));
        packageName = getIntent().getStringExtra("pkg");
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        frontImageId = ResourceHelper.getId(context, "iv_front");
        holeGif = (MyHoleGif) findViewById(ResourceHelper.getId(context, "hole_gif"));
        bottomView = findViewById(ResourceHelper.getId(context, "btm"));
        topView = findViewById(ResourceHelper.getId(context, "top"));
        IntentFilter filter = new IntentFilter("added");
        // Unregistered in onDestroy, so the receiver lives as long as the activity.
        registerReceiver(addedReceiver, filter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first gain of focus. Later focus changes, or losing focus, return at
        // once.
        if (!hasFocus || iconLayout != null) return;
        iconLayout = findViewById(ResourceHelper.getId(context, "ll_icon"));

        int backTopId = context.getResources().getIdentifier("illustration_transform_top", "drawable", context.getPackageName());
        int backBottomId = context.getResources().getIdentifier("illustration_transform_btm", "drawable", context.getPackageName());
        Versioning.setBackgroundDrawable(backTopId, topView, context);
        Versioning.setBackgroundDrawable(backBottomId, bottomView, context);

        Drawable icon = ResourceHelper.getDrawableByPkg(packageName, context);
        // Without an icon the activity finishes before any animation starts, so
        // tryFinishAnimations is never reached.
        if (icon == null) {
            packageName = "com.tencent.mm";
            finish();
            return;
        }
        View iconBack = iconLayout.findViewById(ResourceHelper.getId(context, "icon"));
        Versioning.setBackground(iconBack, icon);

        startIllustrationAnimation();
        startShakeAnimation(iconLayout);
    }

    private void startIllustrationAnimation() {

        // The scale goes from 80% to 110% around the center while alpha goes from 0 to 1. Calling
        // setDuration on the set gives both animations 300 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f//0.5f表示控件的中间点
        );

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(300);
        // The alpha animation's end is what marks the illustration as done.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnded = true;
                tryFinishAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        View root = findViewById(ResourceHelper.getId(context, "rl_illstration"));
        root.startAnimation(animationSet);
    }

    void startShakeAnimation(final View view) {
        startDiffusAnimation();
        // Null once the shake has ended, so a later call restarts neither the shake nor its
        // listeners.
        if (progressAnimator == null) return;
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressAnimator = null;
                tryFinishAnimations();
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random random = new Random();
            int shareWidth = ResourceHelper.dimToPx(context, "shareW");

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The value changes about every 600 ms, so the icon jitters on every frame while
                // the value is even and holds still while it is odd.
                if (value % 2 == 0) {
                    // nextFloat() - 0.5 lies in [-0.5, 0.5), so the offset stays within half of
                    // shareW either side of the icon's place.
                    view.setTranslationX((random.nextFloat() - 0.5f) * shareWidth);
                }
            }
        });
        progressAnimator.start();
    }

    private void slideAwayAnimation(final View iconView) {
        View iconBackView = iconView.findViewById(frontImageId);
        iconBackView.setVisibility(View.VISIBLE);
        // Puts the icon_front drawable on iv_front so it covers the icon as it slides.
        Versioning.setBackgroundDrawable(context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName()), iconView.findViewById(frontImageId), context);
        ValueAnimator valueAnimator = new ValueAnimator();
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(scaleDuration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.sendEmptyMessage(2);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float progress;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // At progress 1 the translation equals -getRight(), which moves the view's right
                // edge to x = 0, fully off the left side.
                iconView.setTranslationX(-iconView.getRight() * progress);
                // At progress 1 the top edge lands at heightPixels minus the status bar height.
                // For example, bottom 800, height 100, heightPixels 1920 and status bar 60 give a
                // shift of 1160, which puts the top at 1860.
                iconView.setTranslationY((metrics.heightPixels + iconView.getHeight()
                        - iconView.getBottom()
                        - ResourceHelper.getStatusBarHeight(iconView.getContext())) * progress);
            }
        });
        anim.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(addedReceiver);
    }

    private void startDiffusAnimation() {

        if (diffusAnimator == null) {
            return;
        }
        // All three ripple views share one drawable and are made visible before the animator
        // drives them.
        int diffusId = context.getResources().getIdentifier("diffus_ovel", "drawable", context.getPackageName());
        diffusView1 = findViewById(ResourceHelper.getId(context, "diffus_ovel1"));
        diffusView2 = findViewById(ResourceHelper.getId(context, "diffus_ovel2"));
        diffusView3 = findViewById(ResourceHelper.getId(context, "diffus_ovel3"));
        Versioning.setBackgroundDrawable(diffusId, diffusView1, context);
        Versioning.setBackgroundDrawable(diffusId, diffusView2, context);
        Versioning.setBackgroundDrawable(diffusId, diffusView3, context);
        diffusView1.setVisibility(View.VISIBLE);
        diffusView2.setVisibility(View.VISIBLE);
        diffusView3.setVisibility(View.VISIBLE);

        //循环重新开始
        diffusAnimator.setRepeatMode(ValueAnimator.RESTART);
        //一共循环60次
        diffusAnimator.setRepeatCount(60);

        diffusAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                diffusAnimator = null;
                hideDiffusViews();
            }
        });

        diffusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float currentValue;
            float z;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each view follows its own 0 to 1 window. At 1.2, view 2 gets z = 0.7 and view 3
                // gets z = 0.2, while view 1 keeps its last frame near z = 1, which is almost
                // transparent.
                currentValue = (float) animation.getAnimatedValue();

                //value从0到2，三个视图依次错开0.5变化
                if (currentValue >= 0 && currentValue <= 1) {
                    z = currentValue;
                    applyDiffusFrame(diffusView1, z);
                }
                if (currentValue >= 0.5 && currentValue <= 1.5) {
                    z = currentValue - 0.5f;
                    applyDiffusFrame(diffusView2, z);
                }
                if (currentValue >= 1 && currentValue <= 2) {
                    z = currentValue - 1;
                    applyDiffusFrame(diffusView3, z);
                }
            }

            private void applyDiffusFrame(View view, float z) {
                // At z = 0.5 the view moves down 40.5 px, scales to 4 by 2 and is half
                // transparent. At z = 1 it is fully transparent.
                view.setTranslationY(27 * 3 * z);
                view.setScaleX(8 * z);
                view.setScaleY(4 * z);
                view.setAlpha(1 - z);

            }
        });
        diffusAnimator.start();
    }


    private void hideDiffusViews() {
        // end() runs the end listener at once. That listener nulls the field and calls this method
        // again, which then only hides the views.
        if (diffusAnimator != null && diffusAnimator.isRunning()) {
            diffusAnimator.end();
            diffusAnimator = null;
        }
        diffusView1.setVisibility(View.GONE);
        diffusView3.setVisibility(View.GONE);
        diffusView2.setVisibility(View.GONE);
    }

    private void tryFinishAnimations() {
        if (animationEnded && addedFlag) {
            // Ripples and shake are stopped before the closing steps start.
            hideDiffusViews();
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.end();
                progressAnimator = null;
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Leaving this override empty ignores the back key, so the sequence runs until it calls
     * finish.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is passed to Tracker before normal dispatch, and the normal result is
        // returned unchanged.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
