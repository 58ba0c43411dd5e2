/*
 * Contract for a banner that takes a RecyclerView adapter and an indicator; extending
 * LifecycleEventObserver lets it be added to a Lifecycle to follow its events.
 */
package com.galtenor.kxqp.community.widgets.banner;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.community.widgets.banner.indicator.ViewPagerIndicator;

public interface IBanner extends LifecycleEventObserver {
    /**
     * 使用本Banner的Adapter
     */
    void setAdapter(RecyclerView.Adapter<?> adapter);

    /**
     * 此Banner下渲染的Indicator
     */
    void setIndicator(ViewPagerIndicator indicator);
}
