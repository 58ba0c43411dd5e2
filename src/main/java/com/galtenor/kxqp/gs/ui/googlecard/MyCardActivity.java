package com.galtenor.kxqp.gs.ui.googlecard;

import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

/**
 * The "my Google cards" page opened from the card store and from share items: shows the
 * activity_my_card page with a back button. No presenter is used.
 */
public class MyCardActivity extends GSBaseActivity {

    private View rootView;

    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "activity_my_card");
        return rootView;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initId() {
        View back = ViewFinder.getInstance(mContext).findViewByNameAndSetTag(rootView, "back", 0);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    @Override
    public void singleClick(View view) {
        if ("0".equals(String.valueOf(view.getTag()))) {
            finish();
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
