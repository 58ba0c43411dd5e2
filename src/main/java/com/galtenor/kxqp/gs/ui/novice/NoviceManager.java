package com.galtenor.kxqp.gs.ui.novice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the novice guide (NoviceGuideActivity). The home registers the views the guide points at:
 * the game grid, whose first cell is the game icon step, and the banner container of the plugin
 * step. getGuideIntent reads their current screen bounds.
 */
public class NoviceManager {
    private static volatile NoviceManager instance;

    private WeakReference<View> gameGrid;
    private WeakReference<View> bannerContainer;
    private final List<Runnable> finishCallbacks = new ArrayList<>();

    private NoviceManager() {
    }

    public static NoviceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NoviceManager.class) {
                if (instance == null) {
                    instance = new NoviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called by the home screen once its views exist.
     */
    public void setGuideTargets(View gameGrid, View bannerContainer) {
        this.gameGrid = new WeakReference<>(gameGrid);
        this.bannerContainer = new WeakReference<>(bannerContainer);
    }

    /**
     * Bundles "game_icon" and "bannerContainer", each with the PointF "start" (top left) and "end"
     * (bottom right) of its target on screen. Null while a shown target is not laid out yet, so the
     * guide asks again. A target that is absent or hidden gives a bundle without bounds: the guide
     * then shows its step without a spotlight, and a tap goes on.
     */
    public Intent getGuideIntent() {
        View grid = gameGrid == null ? null : gameGrid.get();
        View icon = grid;
        if (grid instanceof ViewGroup && ((ViewGroup) grid).getChildCount() > 0) {
            icon = ((ViewGroup) grid).getChildAt(0);
        }
        View banner = bannerContainer == null ? null : bannerContainer.get();
        if (isWaiting(icon) || isWaiting(banner)) {
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("game_icon", boundsOf(icon));
        intent.putExtra("bannerContainer", boundsOf(banner));
        return intent;
    }

    private static boolean isWaiting(View view) {
        return view != null && view.isShown() && (view.getWidth() == 0 || view.getHeight() == 0);
    }

    private static Bundle boundsOf(View view) {
        Bundle bundle = new Bundle();
        if (view != null && view.isShown()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            bundle.putParcelable("start", new PointF(location[0], location[1]));
            bundle.putParcelable("end", new PointF(location[0] + view.getWidth(), location[1] + view.getHeight()));
        }
        return bundle;
    }

    /**
     * Runs once when the guide completes. Each novice page that is open adds its own (the label
     * page, then the interest apps page over it), and all of them run.
     */
    public void setFinishCallback(Runnable callback) {
        if (callback != null) {
            finishCallbacks.add(callback);
        }
    }

    /**
     * The novice pages were skipped (from 1: the interest apps page); the flow ends.
     */
    public void onSkip(int from) {
        completeGuide(null);
    }

    /**
     * An interest app was tapped; the flow ends and the novice pages close.
     */
    public void onAppClick() {
        completeGuide(null);
    }

    /**
     * Closes the guide and runs the finish callbacks, if any.
     */
    public void completeGuide(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        List<Runnable> callbacks = new ArrayList<>(finishCallbacks);
        finishCallbacks.clear();
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }
}
