/*
 * Shows the activity_card_attention layout, reports a user action when its views are set up, and
 * closes on the back control; it has no presenter.
 */
package com.galtenor.kxqp.gs.ui.googlecard;

import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.sdk.StatisticsGS;

public class CardAttentionActivity extends GSBaseActivity {

    private View rootView;

    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "activity_card_attention");
        return rootView;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initId() {
        //上报关注动作
        StatisticsGS.getInstance().uploadUserAction(getApplicationContext(),
                134, 5, 1);

        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        // Tag 0 lets singleClick recognise the back control; if the layout lacks it, nothing is
        // wired.
        View back = viewFinder.findViewByNameAndSetTag(rootView, "back", 0);
        if(back != null){
            back.setOnClickListener(this);
        }
    }

    @Override
    public void singleClick(View view) {
        // Only tag 0, the back control, is handled; it closes the screen.
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag) {
            case 0: {
                finish();
                break;
            }
        }
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }
}
