/*
 * Builds each banner page for a pager from a list of page views and matching items. A page whose
 * item has app info and a non-zero appId is wrapped in a FrameLayout with a BannerDownloadView
 * pinned to its bottom edge. That download view is created once per position and cached, so
 * getDownloadView can hand it out for binding and later getView calls reuse it. Other pages go
 * into the container unwrapped. Both kinds forward clicks to the listener with their position, and
 * both report a statistic when the item type is RECEIVE_GOOGLE_ACCOUNT.
 */
package com.galtenor.kxqp.gs.view.zmbanner;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.galtenor.kxqp.gs.base.BasePagerAdapter;
import com.galtenor.kxqp.gs.listener.ViewClickListener;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerPagerAdapter extends BasePagerAdapter<View> {

    private List<BannerHelper.Item> items;
    /**
     * Keyed by page position; entries are never removed, so a position keeps the same download
     * view each time its page is rebuilt.
     */
    private final Map<Integer,BannerDownloadView> downloadViews = new HashMap<>();

    private BannerClickListener listener;

    public BannerPagerAdapter(Context context,
                              List<View> pageView,
                              List<BannerHelper.Item> items,
                              BannerClickListener listener) {
        super(context,pageView);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        Log.i("getView", String.valueOf(position));
        // items is read at the same position as getPageView, so the two lists must line up index
        // for index.
        BannerHelper.Item presenter = items.get(position);
        if (presenter.appInfo != null && presenter.appId != 0) {
            FrameLayout frameLayout = new FrameLayout(container.getContext());
            View view = getPageView(position);
            // A view can have only one parent, so the page view is detached from an earlier frame
            // or container before it is added again.
            ViewParent parentView = view.getParent();
            if (null != parentView) {
                ViewGroup parent = (ViewGroup) parentView;
                parent.removeView(view);
            }
            frameLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                // The listener captures position, so each page reports its own index when clicked.
                view.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        listener.onBannerClick(position);
                    }
                });
            }
            //zmbanner 上报显示
            if (items.get(position).type == BannerHelper.Type.RECEIVE_GOOGLE_ACCOUNT) {
                // Sent every time this page is built, not once per item.
                StatisticsManager2.getInstance().report(context, 33000, 1, "显示0元购Banner");
            }

            BannerDownloadView downloadView;
            // A new download view starts invisible, and this adapter never makes it visible; that
            // is left to whoever binds it through getDownloadView.
            if(!this.downloadViews.containsKey(position)){
                downloadView = new BannerDownloadView(frameLayout.getContext());
                downloadView.setVisibility(View.INVISIBLE);
                this.downloadViews.put(position,downloadView);
            } else {
                downloadView = this.downloadViews.get(position);
                // A cached view may still sit in the frame built by an earlier getView call, so it
                // is detached first.
                ViewParent downloadParent = downloadView.getParent();
                if (null != downloadParent) {
                    ((ViewGroup) downloadParent).removeView(downloadView);
                }
            }

            FrameLayout.LayoutParams downloadViewParams
                    = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Full width, wrapped height and bottom gravity lay the download view over the lower
            // edge of the banner.
            downloadViewParams.gravity = Gravity.BOTTOM;
            frameLayout.addView(downloadView,downloadViewParams);

            // Both page kinds are added at full width and a fixed height of 160dp.
            container.addView(frameLayout,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DensityUtil.dpToPx(context, 160.0F)));
            return frameLayout;
        } else {
            View view = getPageView(position);
            ViewParent parentView = view.getParent();
            if (null != parentView) {
                ViewGroup parent = (ViewGroup) parentView;
                parent.removeView(view);
            }
            container.addView(view,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dpToPx(context, 160.0F)));
            if (listener != null) {
                view.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        listener.onBannerClick(position);
                    }
                });
            }
            //zmbanner 上报显示
            if (items.get(position).type == BannerHelper.Type.RECEIVE_GOOGLE_ACCOUNT) {
                StatisticsManager2.getInstance().report(context, 33000, 1, "显示0元购Banner");
            }
            return view;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the given view; for wrapped pages, the page view and download view stay
        // inside the removed frame until a later getView detaches them.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, so the object must be the view instance itself.
        return view == object;
    }


    /**
     * Returns null for a position whose page was never built with a download overlay.
     */
    public BannerDownloadView getDownloadView(int position){
        return this.downloadViews.get(position);
    }
}
