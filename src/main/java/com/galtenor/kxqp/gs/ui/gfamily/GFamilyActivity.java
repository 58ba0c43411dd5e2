/*
 * Displays the activity_gfamily layout, whose only wired control is a back button that closes the
 * screen, and pairs the screen with a GFamilyPresenterImpl built around this view.
 */
package com.galtenor.kxqp.gs.ui.gfamily;

import android.view.View;
import android.widget.ImageView;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

public class GFamilyActivity extends GSBaseActivity implements GFamilyContract.GFamilyView{
    private View rootView;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected View getLayout() {
        // Kept in a field because initId looks up the back button inside this view, so getLayout
        // must have run before initId.
        rootView = ResourceUtil2.inflateLayout(this, "activity_gfamily");
        return rootView;
    }

    @Override
    protected void initId() {
        // ViewFinder gives the back button tag 0, which singleClick reads to decide what to do.
        ImageView back = (ImageView) ViewFinder.getInstance(this).findViewByNameAndSetTag(rootView, "back", 0);
        back.setOnClickListener(this);
    }

    public GFamilyContract.GFamilyPresenter createPresenter() {
        return new GFamilyPresenterImpl(this);
    }

    @Override
    public void singleClick(View view) {
        // Any tag other than 0 is ignored, so only the back button has an effect.
        int tag = Integer.valueOf(view.getTag().toString());
        if (tag == 0) {
            finish();
        }
    }

    @Override
    public boolean customAnimation() {
        // 自定义activity切换动画
        return true;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }
}
