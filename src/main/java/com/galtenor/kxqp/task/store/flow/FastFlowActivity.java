package com.galtenor.kxqp.task.store.flow;

import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.SwipeTheme.ResourceHelper;
import com.galtenor.kxqp.task.store.kcoin.CoinStoreFragment;

/**
 * The task page's flow store: the K coin store's goods pages for the visit the intent's
 * "visit_id" names.
 */
public class FastFlowActivity extends GSBaseActivity {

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
        Bundle args = new Bundle();
        args.putString("visit_id", getIntent().getStringExtra("visit_id"));
        CoinStoreFragment fragment = new CoinStoreFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceHelper.getId(this, "fl_content"), fragment)
                .commit();
    }

    @Override
    protected View getLayout() {
        return ResourceUtil2.inflate(mContext, "recommend_activity_container");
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
