/*
 * Wraps a banner ad view delivered by an ad platform in a local container and drives an optional
 * "shake" icon animation on it. The strategy first calls scheduleBannerAdMapWithShakeBean, which
 * picks the matching ShakeBean and sets mSupportPlatShake. Later, the platform's onHandle callback
 * with type 1004 inflates the container, inserts the ad view, and runs initShake. initShake posts
 * MSG_ANIM to the main-thread handler; the handler shows the rotating icon, then posts
 * MSG_ANIM_MOVE, which shrinks the icon toward a small icon slot. Every callback is passed on to
 * the wrapped AvdParallelCallBack.
 */
package com.galtenor.kxqp.avds.banner;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.handle.manager.R;
import com.galtenor.kxqp.avds.AvdCallBackImp;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BannerCallBack extends AvdCallBackImp {

    private static final String TAG = "BannerCallBack";
    /**
     * What values handled by mHandler.
     */
    final int MSG_ANIM = 1;

    final int MSG_ANIM_MOVE = 2;
    final int MSG_BE_COVERED = 3;

    /**
     * Receives every onHandle call, with the container in place of the raw ad view when one was
     * built.
     */
    private final AvdParallelCallBack adCallBack;

    private final NativeAvd nativeAvd;
    private final ParallelAdBean parallelAdBean;
    /**
     * 0 fills the title and description texts; any other value removes the title background
     * instead. The strategy passes 1 for ad position 3.
     */
    private final int layoutType;
    private final BannerAdManager nativeAdManager;

    private final Context mContext;
    /**
     * 当前广告是否显示摇一摇
     */
    private boolean mSupportPlatShake;
    /**
     * The first ShakeBean that matched in scheduleBannerAdMapWithShakeBean. It supplies the delay
     * and duration for the shake messages.
     */
    private ShakeBean mShakeBean;
    /**
     * Inflated in onHandle; ShakeHolder reads its child views from it.
     */
    private View banner_container;
    private ObjectAnimator mShakeAnimation;
    private ObjectAnimator mSmallShakeAnimation;
    private ViewTreeObserver.OnWindowFocusChangeListener mFocusChangeListener;
    /**
     * Runs on the main looper, so the animation code touches views on the UI thread. When the
     * manager reports a best bean and it is not this callback's bean, every pending message is
     * dropped and nothing animates. The only exception is MSG_BE_COVERED, which is let through.
     * When the best bean is null, the message is processed normally.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ParallelAdBean bestParallelAdBean = nativeAdManager.getBestParallelAdBean();
            if (bestParallelAdBean != null) {
                LogUtil.d(TAG, "handleMessage: msg.what="+msg.what+", "+parallelAdBean.hashCode()+", "+bestParallelAdBean.hashCode());
                // Beans are compared by hashCode, so the check depends on ParallelAdBean's
                // hashCode telling the two beans apart.
                if (msg.what != MSG_BE_COVERED && parallelAdBean.hashCode() != bestParallelAdBean.hashCode()) {
                    removeCallbacksAndMessages(null);
                    return;
                }
            }
            if (msg.what == MSG_ANIM) {
                showBannerShakeAnim();
            } else if (msg.what == MSG_ANIM_MOVE) {
                bannerTranslateAnimation();
            }
        }
    };

    public BannerCallBack(Context context, int layoutType, AvdParallelCallBack adCallBack,
                          NativeAvd nativeAvd, ParallelAdBean bean, BannerAdManager nativeAdManager) {
        this.mContext = context;
        this.adCallBack = adCallBack;
        this.nativeAvd = nativeAvd;
        this.parallelAdBean = bean;
        this.nativeAdManager = nativeAdManager;
        this.layoutType = layoutType;
    }

    /**
     * Only type 1004 with a non-null map is treated as an ad view delivery. The map must hold
     * adPlat as a number: a missing key becomes the string "null", and parseInt then throws.
     */
    @Override
    public void onHandle(int type, Map<String, Object> map) {
        log("BannerCallBack onHandle: " + type + ", " + map);
        if (type == 1004 && map != null) {
            int adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));
            if (map.containsKey("ad_view")) {
                View bannerView = (View) map.get("ad_view");
                log("onHandle: view = " + bannerView + ", nativeAvd = " + nativeAvd.toString());
                if (bannerView != null) {
                    // The container is inflated with no parent and wraps the platform's view
                    // inside fl_ad_container.
                    banner_container = LayoutInflater.from(mContext).inflate(R.layout.layout_banner_container, null);
                    ViewGroup flAdContainer = banner_container.findViewById(R.id.fl_ad_container);
                    flAdContainer.addView(bannerView);
                    // Must follow the inflate, because ShakeHolder looks its views up in
                    // banner_container.
                    initShake(mContext, adPlat);
                    if (layoutType == 0) {
                        initAdInfoView(nativeAvd);
                    } else {
                        View titleView = banner_container.findViewById(R.id.adv_title_fl);
                        titleView.setBackground(null);
                    }
                    // Replaces the entry in the same map, so adCallBack receives the wrapper
                    // rather than the platform's raw view.
                    map.put("ad_view", banner_container);
                }
            }
        }
        // Reached for every type, including types other than 1004 and a null map.
        if (adCallBack != null) {
            adCallBack.onAdHandle(type, map);
        }

    }

    /**
     * When the description is non-empty, the small title and the description are shown and the
     * large title is hidden. When it is empty, only the large title is shown. A null ad leaves the
     * layout's default visibility.
     */
    private void initAdInfoView(NativeAvd nativeAvd) {
        if (nativeAvd == null) {
            return;
        }
        String desc = nativeAvd.getAd_body();
        String title = nativeAvd.getAd_title();
        TextView tvTitle = banner_container.findViewById(R.id.adv_title);
        TextView tvTitleLittle = banner_container.findViewById(R.id.adv_title_little);
        TextView tvDescLittle = banner_container.findViewById(R.id.adv_dec_little);
        if (!TextUtils.isEmpty(desc)) {
            tvTitle.setVisibility(View.GONE);
            tvDescLittle.setVisibility(View.VISIBLE);
            tvDescLittle.setText(desc);
            tvTitleLittle.setVisibility(View.VISIBLE);
            tvTitleLittle.setText(title);
        } else {
            tvTitleLittle.setVisibility(View.GONE);
            tvDescLittle.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    /**
     * Must run before onHandle delivers the view, since initShake reads the flag and bean set
     * here. It takes the first ShakeBean for this ad's platform whose pos list contains 2 and
     * whose checkShakeId accepts the ad id. The chosen settings are also written into showRequest
     * for the platform.
     */
    public void scheduleBannerAdMapWithShakeBean(Map<Integer, List<ShakeBean>> shakeBeanMap, Map<String, Object> showRequest) {
        log("scheduleBannerAdMapWithShakeBean: " + shakeBeanMap);
        if (shakeBeanMap == null || !shakeBeanMap.containsKey(parallelAdBean.getAdPlat())) {
            return;
        }
        List<ShakeBean> shakeBeans = shakeBeanMap.get(parallelAdBean.getAdPlat());
        if (shakeBeans != null) {
            for (ShakeBean sk : shakeBeans) {
                //存在pos且包含2，且匹配ID
                if (sk.getPos() != null && !sk.getPos().isEmpty() && sk.getPos().contains(2)
                        && sk.checkShakeId(parallelAdBean.getAdId())) {
                    // Shake type 1 uses the showShake flag. Any other type needs an sk array of at
                    // least 3 entries: for example, an sk of length 2 disables the local shake but
                    // is still sent as shake_range.
                    if (sk.getShakeType() == 1) {
                        mSupportPlatShake = sk.getShowShake() == 1;
                        showRequest.put("show_shake", sk.getShowShake());
                    } else {
                        mSupportPlatShake = sk.getSk() != null && sk.getSk().length >= 3;
                        showRequest.put("shake_range", sk.getSk());
                    }
                    // Platform 101 never gets the local shake icon, although the showRequest
                    // entries above stay in place.
                    if (parallelAdBean.getAdPlat() == 101) {
                        mSupportPlatShake = false;
                    }
                    mShakeBean = sk;
                    break;
                }
            }
        }
        log("scheduleBannerAdMapWithShakeBean: " + mSupportPlatShake + ", " + mShakeBean + ", " + showRequest);
    }

    /**
     * The holder is created before the null check and the small icon is hidden first; the small
     * icon appears only after the move animation. removeMessages keeps a repeated call from
     * queuing two MSG_ANIM messages. The first message fires after getDelayTime ms.
     */
    private void initShake(Context context, int adPlat) {
        shakeHolder = new ShakeHolder(banner_container);
        log("initShake: " + mSupportPlatShake + ", " + banner_container + ", adPlat = " + adPlat);
        if (shakeHolder.getImgSmallShake() != null) {
            shakeHolder.getImgSmallShake().setVisibility(View.GONE);
        }
        if (banner_container == null) {
            return;
        }
        if (shakeHolder.getShakeClickTip() != null && mSupportPlatShake) {
            shakeHolder.getShakeClickTip().setText(R.string.shake_click_tip);
            shakeHolder.getShakeClickTip().setTextSize(12);
        }
        log("initShake: " + mFocusChangeListener + ", " + banner_container.hasWindowFocus() + ", " + adPlat);
        if (mSupportPlatShake && mShakeBean != null) {
            mHandler.removeMessages(MSG_ANIM);
            mHandler.sendEmptyMessageDelayed(MSG_ANIM, mShakeBean.getDelayTime());
        }
    }

    /**
     * Set in initShake; the handler's animation methods dereference it, so they rely on initShake
     * having run.
     */
    ShakeHolder shakeHolder;

    /**
     * The first call creates the animator, and shakeAnimation starts it; later calls restart the
     * stored one. After getLen ms, MSG_ANIM_MOVE switches to the move-and-shrink step.
     */
    private void showBannerShakeAnim() {
        log("showBannerShakeAnim: ");
        if (shakeHolder.getBannerShake() != null) {
            shakeHolder.getBannerShake().setVisibility(View.VISIBLE);
            shakeHolder.getBannerShake().setBackgroundResource(R.drawable.bg_translucent_circle);
        }

        if (shakeHolder.getShakeTip() != null) {
            shakeHolder.getShakeTip().setVisibility(View.VISIBLE);
        }

        if (mShakeAnimation == null) {
            mShakeAnimation = shakeAnimation(shakeHolder.getImgBannerShake(), 40);
        } else {
            mShakeAnimation.start();
        }

        mHandler.removeMessages(MSG_ANIM_MOVE);
        mHandler.sendEmptyMessageDelayed(MSG_ANIM_MOVE, mShakeBean.getLen());
    }

    /**
     * Pauses the big rotation, then moves the big shake view toward the small icon's parent, using
     * window coordinates. For example, a small parent at (600,1000), a big icon at (300,900) and a
     * shake view of 100x80 give deltaX 600-300-100=200 and deltaY 1000-900+80=180. It scales to
     * 0.6 at the same time, over 800 ms.
     */
    private void bannerTranslateAnimation() {
        if (mShakeAnimation != null) {
            mShakeAnimation.pause();
        }
        // These stay {0,0} when the matching view is absent, which makes the delta relative to the
        // window origin.
        int[] shakeLocation = new int[2];
        int[] shakeSmallLocation = new int[2];
        if (shakeHolder.getImgBannerShake() != null) {
            shakeHolder.getImgBannerShake().getLocationInWindow(shakeLocation);
        }
        if (shakeHolder.getImgSmallShake() != null) {
            View smallShakeParent = (View) shakeHolder.getImgSmallShake().getParent();
            smallShakeParent.getLocationInWindow(shakeSmallLocation);
        }
        if (shakeHolder.getBannerShake() != null) {
            shakeHolder.getBannerShake().setBackground(null);
        }
        if (shakeHolder.getShakeTip() != null) {
            shakeHolder.getShakeTip().setVisibility(View.GONE);
        }
        float deltaX = shakeSmallLocation[0] - shakeLocation[0] - shakeHolder.getBannerShake().getWidth();
        float deltaY = shakeSmallLocation[1] - shakeLocation[1] + shakeHolder.getBannerShake().getHeight();
        log("showShakeAndMoveAnimation: " + Arrays.toString(shakeLocation) + Arrays.toString(shakeSmallLocation) + ", " + deltaX + ", " + deltaY);
        TranslateAnimation anim = new TranslateAnimation(0, deltaX, 0, deltaY);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.6f, 1, 0.6f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(anim);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(800L);
        animationSet.setFillBefore(true);


        // When the move ends, the big shake view is hidden and the small icon takes over with its
        // own endless rotation.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shakeHolder.getBannerShake() != null) {
                    shakeHolder.getBannerShake().setVisibility(View.GONE);
                }
                if (shakeHolder.getImgSmallShake() != null) {
                    shakeHolder.getImgSmallShake().setVisibility(View.VISIBLE);
                    // This animator is stored, so cancelBannerAnimation can stop it.
                    if (mSmallShakeAnimation != null) {
                        mSmallShakeAnimation.cancel();
                    }
                    mSmallShakeAnimation = shakeAnimation(shakeHolder.getImgSmallShake(), 24);
                    // Stopped while the icon is off the window, and started again when it returns.
                    shakeHolder.getImgSmallShake().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            if (mSmallShakeAnimation != null) {
                                mSmallShakeAnimation.start();
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            if (mSmallShakeAnimation != null) {
                                mSmallShakeAnimation.cancel();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (shakeHolder.getBannerShake() != null) {
            shakeHolder.getBannerShake().startAnimation(animationSet);
        }

        // The bottom content slides 36 dp to the right over the same 800 ms as the move. No
        // fill-after is set, so it is drawn back in place when the animation ends.
        View appView = shakeHolder.getBannerBottomContent();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, ObtainData.dip2px(mContext, 36), 0, 0);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(800);
        if (appView != null) {
            appView.startAnimation(translateAnimation);
        }

    }

    /**
     * Stops a pending shake and the small icon's rotation, and pauses the big rotation. The big
     * shake view is hidden only when its animator had been created.
     */
    private void cancelBannerAnimation() {
        mHandler.removeMessages(MSG_ANIM);
        if (mSmallShakeAnimation != null) {
            mSmallShakeAnimation.cancel();
            mSmallShakeAnimation = null;
        }
        if (mShakeAnimation != null) {
            mShakeAnimation.pause();
            mHandler.removeMessages(MSG_ANIM_MOVE);
            if (shakeHolder.getBannerShake() != null) {
                shakeHolder.getBannerShake().setVisibility(View.GONE);
            }

        }
    }

    /**
     * 创建一个摇一摇的动画
     *
     * @param imageView 摇一摇的图标
     * @param offsetDp  图标实际距离底部的偏移（会影响旋转的轴心）
     * @return 已启动的动画，imageView为空时返回null
     */
    public ObjectAnimator shakeAnimation(ImageView imageView, int offsetDp) {
        // Builds rotation keyframes of 0, -30, 45 and 0 degrees over 1 s, repeated forever and
        // started at once. The pivot is set after start: x is half the converted offset and y is
        // the full offset. For example, if dip2px returns 80, the pivot is (40, 80).
        if (imageView == null) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation",
                0, -30, 45, 0);
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        int offset = ObtainData.dip2px(imageView.getContext(), offsetDp);
        imageView.setPivotX(offset >> 1);
        imageView.setPivotY(offset);
        return animator;
    }

    /**
     * Returns -2 both for null and for a value that does not parse as an int.
     */
    private int parseInt(Object value) {
        try {
            if (value != null) {
                return Integer.parseInt(String.valueOf(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    /**
     * Writes only when LogUtil.isDebug is true.
     */
    public void log(String msg) {
        if (LogUtil.isDebug) {
            LogUtil.d(TAG, msg);
        }
    }
}
