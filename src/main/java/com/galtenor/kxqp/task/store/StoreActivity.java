/*
 * Hosts the store screen: onCreate places a StoreFragment into the "fl_content" container of the
 * layout returned by getLayout. The back key is offered to that fragment first, before the usual
 * handling runs.
 */
package com.galtenor.kxqp.task.store;

import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.SwipeTheme.ResourceHelper;

public class StoreActivity extends GSBaseActivity {

    private View container;
    private StoreFragment storeFragment;

    @Override
    protected void initId() {

    }

    @Override
    public void singleClick(View v) {

    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StoreFragment adds its StoreRecordFragment to this same "fl_content" id through this
        // activity's fragment manager, so the record page sits on top of the store page.
        storeFragment = new StoreFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceHelper.getId(this, "fl_content"), storeFragment, "StoreFragment")
                .commit();
    }

    @Override
    protected View getLayout() {
        container = ResourceUtil2.inflate(mContext, "recommend_activity_container");
        return container;
    }

    @Override
    public void onBackPressed() {
        // StoreFragment.isBackIntercepted returns false, so the normal back handling always runs,
        // and that handling pops a StoreRecordFragment from the back stack when one is shown.
        if (storeFragment.isBackIntercepted()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }
}
