package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the swipe panel's views (layout swipe_panel), built once per process, and makes the
 * item views of its rings from the adapter set last.
 */
public class ReceivePresenterImpl {
    private static ReceivePresenterImpl instance;
    private static View rootView;
    private static Context context;

    private RecentAdapter recentAdapter;
    private AppAdapter appAdapter;
    private final List<View> recentViews = new ArrayList<View>();

    public static synchronized ReceivePresenterImpl getInstance() {
        if (instance == null) {
            instance = new ReceivePresenterImpl();
        }
        return instance;
    }

    /** Inflates the panel on the first call; later calls keep it. */
    public static void init(Context ctx) {
        if (rootView == null) {
            context = ctx;
            rootView = LayoutInflater.from(ctx).inflate(ResourceHelper.getLayoutId(ctx, "swipe_panel"), null);
        }
    }

    public static View getRootView() {
        return rootView;
    }

    private static View find(String id) {
        return rootView.findViewById(ResourceHelper.getId(context, id));
    }

    public static View getCenterView() {
        return find("swipe_center");
    }

    public static View getLeftLayout() {
        return find("swipe_left");
    }

    public static View getRightLayout() {
        return find("swipe_right");
    }

    public static View getLeftAppLayout() {
        return find("swipe_left_page");
    }

    public static View getRightAppLayout() {
        return find("swipe_right_page");
    }

    public static View getFuncLayout() {
        return find("swipe_func");
    }

    public static View getCloseLayout() {
        return find("swipe_close");
    }

    public static View getNavView() {
        return find("swipe_nav");
    }

    public void setAdapter(RecentAdapter adapter) {
        recentAdapter = adapter;
        recentViews.clear();
    }

    public void setAdapter(AppAdapter adapter) {
        appAdapter = adapter;
    }

    /** First item of the recent ring: this app, which a tap opens. */
    public View createHeaderView() {
        View view = RecentAdapter.inflateItem(context, (ViewGroup) getLeftLayout());
        RecentAdapter.ViewHolder holder = (RecentAdapter.ViewHolder) view.getTag();
        holder.position = -1;
        holder.name.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        Drawable icon = ResourceHelper.getDrawableByPkg(context.getPackageName(), context);
        holder.icon.setImageDrawable(icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwipeConfig.launchMain(context);
                SwipeView.hideSwipe(false);
            }
        });
        return view;
    }

    public View createAppView(int position) {
        View view = recentAdapter.getView(position, null, (ViewGroup) getLeftLayout());
        recentViews.add(view);
        return view;
    }

    public View createGameView(int position) {
        return appAdapter.adapter.getView(position, null, (ViewGroup) getRightLayout());
    }

    /** The recent app views made since the recent adapter was set, in ring order. */
    public List<View> getRecentViews() {
        return recentViews;
    }
}
