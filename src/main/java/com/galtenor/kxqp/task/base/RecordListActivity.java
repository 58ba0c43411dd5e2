package com.galtenor.kxqp.task.base;

import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.SwipeTheme.ResourceHelper;
import com.galtenor.kxqp.task.store.record.StoreRecordFragment;

/**
 * A task-page record screen: the rows of ServerUrls.apiHost + getPath(), shown by the record page
 * under the title named by getTitleKey().
 */
public abstract class RecordListActivity extends GSBaseActivity {

    protected abstract String getPath();

    protected abstract String getTitleKey();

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
        args.putString("path", getPath());
        args.putString("title", ResourceUtil2.getString(this, getTitleKey()));
        StoreRecordFragment fragment = new StoreRecordFragment();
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
