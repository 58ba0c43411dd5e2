package com.galtenor.kxqp.community.widgets.banner.indicator.style;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.community.widgets.banner.BannerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The banner's dot indicator made in code, with no attribute set: it takes the default sizes.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpringAlphaIndicatorViewTest {

    @Test
    public void indicatorMadeInCodeMeasuresItsDefaultDots() {
        BannerViewPager banner = new BannerViewPager(RuntimeEnvironment.getApplication());
        banner.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        SpringAlphaIndicatorView indicator = new SpringAlphaIndicatorView(RuntimeEnvironment.getApplication());
        banner.setIndicator(indicator);
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // One checked dot of 8 plus two normal dots of 8 with gaps of 2.
        assertEquals(28, indicator.getMeasuredWidth());
        assertEquals(8, indicator.getMeasuredHeight());
    }
}
