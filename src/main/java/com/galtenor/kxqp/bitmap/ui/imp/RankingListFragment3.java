/*
 * Ranking list that shows the fixed apps list instead of fetching. On the first fetchData with no
 * items it turns off share buttons, rank numbers, the footer and load-more, sets the apps, and
 * listens for download progress broadcasts until the view is destroyed.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;

public class RankingListFragment3 extends RankingListFragment implements View.OnClickListener {
    /**
     * Set when the progress receiver is registered, so onDestroyView unregisters it only if it was
     * registered, and only once.
     */
    boolean receiverRegistered;
    public final ArrayList<GaltenorAppInfo> apps = new ArrayList<>();

    @Override
    public void showFootView() {
    }

    @Override
    protected void fetchData() {
        needShare = false;
        needRankNum = false;
        if (mRankingItems.isEmpty()) {
            if (mAdapter != null) {
                mAdapter.setShowShareButton(needShare);
                mAdapter.setShowRankingNumber(needRankNum);
                mAdapter.footerEnabled = false;
            }
            Log.d("RankingListFragment3", "fetchData: " + apps);
            setData(apps);
            IntentFilter intentFilter = new IntentFilter();
            // The action is the app's package name plus ".download.notify.progress".
            intentFilter.addAction(getActivity().getPackageName() + ".download.notify.progress");
            getActivity().registerReceiver(progressReceiver, intentFilter);
            receiverRegistered = true;
            stopRefresh();
            mRefreshView.loadMore = false;
        }
    }

    @Override
    public void onDestroyView() {
        if (receiverRegistered && getActivity() != null) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(progressReceiver);
        }
        super.onDestroyView();
    }
}
