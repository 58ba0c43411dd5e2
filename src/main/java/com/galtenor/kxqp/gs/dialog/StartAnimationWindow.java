/*
 * Shows a full-screen cover while a game starts: the app's name and icon over a blurred crop of
 * that icon, a list of tips, and a striped progress bar with a percentage label. show() runs its
 * checks and the repository lookup on a serial background thread, then attaches the view on the
 * main thread. The view goes in as a system overlay when overlay drawing is allowed, otherwise as
 * a child of the given parent. A show() call made while the cover is up dismisses it instead.
 * dismiss() keeps the cover up for at least 3.5 seconds from when it appeared.
 */
package com.galtenor.kxqp.gs.dialog;

import com.android.app.util.resource.ViewUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.TextFeature;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.view.StripeProgressBar;
import com.galtenor.kxqp.gs.util.CommonUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ImageBlurHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.base.adapter.MessageItemDecoration;
import com.galtenor.user.account.binding.AppNameUtil;

import java.util.List;

/**
 * @description: 游戏启动的动画窗口
 */
public class StartAnimationWindow {
    /**
     * Static, so isShowing() answers without an instance. It becomes true only after the view is
     * attached, and false in dismiss once the minimum time has passed.
     */
    private static boolean showing;

    /**
     * Created from the first caller's context. Later getInstance calls ignore their argument until
     * release() clears this field.
     */
    private static StartAnimationWindow instance;
    private Context context;
    private GaltenorAppInfo appInfo;
    private AppExtraBean extraBean;
    private View rootView;
    private StripeProgressBar progressBar;
    private TextView progressText;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private long startTime;
    /**
     * Decided on each show from the overlay permission, and dismiss uses it to remove the view the
     * same way it was added.
     */
    private boolean useWindowManager;
    private boolean finished = false;

    private StartAnimationWindow(Context context) {
        this.context = context;
        initWindowManager();
    }

    private void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static StartAnimationWindow getInstance(Context context) {
        if (instance == null) {
            synchronized (StartAnimationWindow.class) {
                if (instance == null) {
                    instance = new StartAnimationWindow(context);
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing unless showing. If under 3500 ms have passed since attachment, it re-posts
     * itself for the rest. For example, shown 1200 ms ago gives a 2300 ms delay, and the retry
     * then finds zero or less left and proceeds. It then fills the bar to 100, clears showing and
     * detaches the view.
     */
    public void dismiss(final View parent) {
        if (!showing) {
            return;
        }
        long shouldHandleTime = (long) (3500.0 - (System.currentTimeMillis() - startTime));
        if (shouldHandleTime > 0) {
            ThreadPool.mainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss(parent);
                }
            }, shouldHandleTime);
            return;
        }
        if (progressBar != null) {
            progressBar.stopAnimation();
            progressBar.setProgress(100);
        }
        finished = true;
        showing = false;
        if (rootView == null) {
            return;
        }
        if (useWindowManager) {
            // release() nulls windowManager, so in that case the view's own context supplies one.
            // removeViewImmediate detaches the view synchronously.
            WindowManager wm = windowManager != null ? windowManager
                    : (WindowManager) rootView.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.removeViewImmediate(rootView);
            }
            rootView = null;
        } else if (parent != null) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
    }

    /**
     * Drops the singleton and its context before dismissing. The next getInstance therefore builds
     * a new instance, and the pending main-thread posts in show() see a null context and stop. If
     * dismiss must still wait out the minimum time, its delayed retry runs on this detached
     * instance.
     */
    public void release(View parent) {
        instance = null;
        context = null;
        finished = true;

        windowManager = null;

        dismiss(parent);
    }

    public void show(final String packageName, final View parent, final AppExtraBean extraBean) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                // Nothing happens when the game is running and the process for packageName is
                // alive.
                if (GameUtil.isGameRunning() && PlatSdk.getInstance().isProcessRunning(packageName, 0)) {
                    Log.d("StartAnimationWindow", "alive");
                    return;
                }
                // A cover needs app info from the repository and extra data with a non-null tip
                // list. If either is missing, nothing is shown.
                if (!showing) {
                    appInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                    StartAnimationWindow.this.extraBean = extraBean;
                    if (StartAnimationWindow.this.extraBean == null || appInfo == null || StartAnimationWindow.this.extraBean.getTextFeatureList() == null) {
                        return;
                    }
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null context means release() ran between the two posts; showing
                            // means an earlier call already attached a view.
                            if (context == null || showing) {
                                return;
                            }
                            // When overlay drawing is not allowed, the cover goes into the
                            // caller's parent, which is cast to ViewGroup.
                            useWindowManager = CommonUtil.canDrawOverlays(context);

                            initView();
                            if (useWindowManager) {
                                layoutParams = new WindowManager.LayoutParams();
                                // Android O and later require TYPE_APPLICATION_OVERLAY for app
                                // overlays, and earlier versions use TYPE_PHONE.
                                layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  ?
                                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                        : WindowManager.LayoutParams.TYPE_PHONE;
                                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                                layoutParams.format = PixelFormat.RGBA_8888;
                                // The window is not focusable, so key input still reaches whatever
                                // is underneath. Width and height keep the constructor's
                                // MATCH_PARENT defaults.
                                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                                layoutParams.alpha = 1f;
                                windowManager.addView(rootView, layoutParams);
                            } else {
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                rootView.setLayoutParams(params);
                                ((ViewGroup) parent).addView(rootView);
                            }
                            showing = true;
                            // The minimum display time in dismiss is measured from this timestamp.
                            startTime = System.currentTimeMillis();
                        }
                    });
                } else {
                    // This branch handles a call made while the cover is up. It dismisses the
                    // current cover, subject to the same minimum time.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (context == null) {
                                return;
                            }
                            dismiss(parent);
                        }
                    });

                }
            }
        });
    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * Inflates the layout by name and fills it from appInfo and extraBean, so it must run after
     * show() has set both.
     */
    private void initView() {
        LogUtil2.d("StartAnimationWindow", "initView/AppInfo:" + appInfo);
        rootView = ResourceUtil2.inflateLayout(context, "window_start_animation");
        // consumes clicks so they do not reach the views underneath
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
            }
        });
        RecyclerView rvTxxt = (RecyclerView) ViewUtils.findView("rv_text", rootView);
        ImageView ivIcon = (ImageView) ViewUtils.findView("iv_icon", rootView);
        TextView tvName = (TextView) ViewUtils.findView("tv_name", rootView);
        progressBar = (StripeProgressBar) ViewUtils.findView("progressBar", rootView);
        progressText = (TextView) ViewUtils.findView("tv_progress", rootView);
        tvName.setText(appInfo.getAppName());
        rvTxxt.setLayoutManager(new LinearLayoutManager(context));
        // Places half-dip dividers between tips, in white at alpha 0x33 (51 of 255, about 20%).
        MessageItemDecoration dividerItemDecoration = new MessageItemDecoration(DensityUtil.dip2px(context, 0.5f), Color.parseColor("#33ffffff"));
        rvTxxt.addItemDecoration(dividerItemDecoration);
        TextFeatureAdapter adapter = new TextFeatureAdapter(context, extraBean.getTextFeatureList());
        adapter.setLoadMoreEnabled(false);
        rvTxxt.setAdapter(adapter);

        progressBar.setOnProgressChangedListener(new StripeProgressBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                progressText.setText(progress + "%");
            }
        });

        // decodeFile returns null for a missing or unreadable file, and the background and icon
        // are then left as inflated.
        Bitmap iconBitmap = BitmapFactory.decodeFile(appInfo.getIconPath());
        if (iconBitmap != null) {
            LogUtil2.d("StartAnimationWindow", "initView bitWidth:" + iconBitmap.getWidth() + " bitHeight:" + iconBitmap.getHeight());
            // The crop size is a sixth of the icon height, e.g. 32 for a 192-pixel-high icon. On
            // API 17 and later the crop is blurred with radius 15. Older devices use the whole
            // icon without blur as the background.
            final float centerRatio = 1 / 6.f;
            Bitmap cropBit = ImageBlurHelper.cropCenter(iconBitmap, (int) (iconBitmap.getHeight() * centerRatio));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final float blurRadius = 15;
                Bitmap blurBitmap = ImageBlurHelper.blurBitmap(context, cropBit, blurRadius);
                rootView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
            } else {
                rootView.setBackgroundDrawable(new BitmapDrawable(iconBitmap));
            }

            ivIcon.setImageBitmap(iconBitmap);
        }
    }

    /**
     * Binds each tip to its title, its content and a 1-based label, so position 0 shows "Tips 1".
     * It edits the TextFeature objects in place.
     */
    class TextFeatureAdapter extends BaseRecyclerAdapter<TextFeature> {

        public TextFeatureAdapter(Context context, List<TextFeature> textFeatures) {
            super(context, textFeatures);
        }

        @Override
        protected void bindItem(ViewHolder holder, int position) {
            TextFeature textFeature = getItem(position);

            // The name comes from AppNameUtil, falling back to the app_name string resource when
            // that is empty.
            String useAppName = AppNameUtil.getAppName(context);
            if (StringUtils.isEmpty(useAppName)) {
                useAppName = context.getString(R.string.app_name);
            }
            // Rebranded builds replace every case-insensitive match of the pattern with the app
            // name. The title is rewritten only when content is non-empty, because that rewrite
            // sits inside this content check.
            if (!TextUtils.isEmpty(textFeature.content)) {
                if (PackageChecker.Companion.getInstance().isRebrandedApp()) {
                    final String ourplay = "(?i)OurPlay";
                    if (!TextUtils.isEmpty(textFeature.content)) {
                        textFeature.content = textFeature.content.replaceAll(ourplay, useAppName);
                    }
                    if (!TextUtils.isEmpty(textFeature.title)) {
                        textFeature.title = textFeature.title.replaceAll(ourplay, useAppName);
                    }
                }
                // Literal "/n" sequences in the content become real line breaks.
                textFeature.content = textFeature.content.replaceAll("/n", "\n");
            }
            holder.setText(ResourceUtil2.getId(context, "tv_title"), textFeature.title);
            holder.setText(ResourceUtil2.getId(context, "tv_content"), textFeature.content);
            holder.setText(ResourceUtil2.getId(context, "tv_tips"), "Tips " + (position + 1));
        }

        @Override
        protected int getLayoutType(int viewType, ViewGroup parent) {
            // Every row uses the same layout, looked up by name, whatever the view type.
            return ResourceUtil2.getLayoutId(context, "item_start_help_tips");
        }
    }
}
