/*
 * Hosts a CategoryListFragment under a title bar with a back button and a shadow view. start and
 * startWithPageDes pack the category id, title, type numbers and page descriptors into the intent;
 * initId reads them back, copies them into the fragment's arguments and puts the fragment into the
 * content container. initId forwards mPageDes, which initCurrentPageDes fills from the intent, so
 * those two values reach the fragment only if initCurrentPageDes has already run.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.newappstore.ui.category.list.CategoryListFragment;
import com.galtenor.kxqp.gs.ui.component.ranking.RankDialogShadowHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

/**
 * 新商店 分类应用列表界面，承载 CategoryListFragment
 */

public class NewStoreAppListActivity extends GSBaseActivity<BasePresenter> {

    /**
     * Created in initId and unregistered in onDestroy when present.
     */
    RankDialogShadowHelper shadowHelper;

    @Override
    protected void initId() {
        findViewById(R.id.store_actionbar_back).setOnClickListener(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.store_actionbar_title)).setText(title);
        }
        View shadowView = findViewById(R.id.new_store_app_window_shadow);
        shadowHelper = new RankDialogShadowHelper(this, shadowView);

        // A new fragment replaces the container each time initId runs.
        LazyLoadFragment mFragment = new CategoryListFragment();
        mFragment.setVisibleType(1);
        Bundle bundle = new Bundle();
        String categoryId = intent.getStringExtra("category_id");
        String categoryName = intent.getStringExtra("category_string");
        LogUtil2.d("NewStoreAppListActivity", "initId title : " + title + " categoryId : " + categoryId + " categoryName : " + categoryName);
        bundle.putString("category_id", categoryId);
        // Extras missing from the intent arrive as null strings, false and 0, because
        // startWithPageDes adds the source and category name only when they are non-empty.
        bundle.putString("source_from", intent.getStringExtra("source_from"));
        bundle.putBoolean("isSecondActivity", intent.getBooleanExtra("isSecondActivity", false));
        bundle.putInt("url_type", intent.getIntExtra("url_type", 0));
        bundle.putInt("source_type", intent.getIntExtra("source_type", 0));
        bundle.putString("category_string", categoryName);
        bundle.putString("key_current_page_first_des", mPageDes.firstPage);
        bundle.putString("key_current_page_second_des", mPageDes.secondArea);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.store_fragment_content, mFragment)
                .commit();
    }

    @Override
    public void initCurrentPageDes() {
        mPageDes.firstPage = getIntent().getStringExtra("key_current_page_first_des");
        mPageDes.secondArea = getIntent().getStringExtra("key_current_page_second_des");
    }

    @Override
    public BasePresenter initPresenter() {
        // There is no presenter, so the base class gets null.
        return null;
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    protected View getLayout() {
        return ResourceUtil2.inflateLayout(mContext, "new_store_app_list_activity");
    }

    @Override
    public void singleClick(View view) {
        int i = view.getId();
        // The back button is the only view whose clicks are handled.
        if (i == R.id.store_actionbar_back) {
            onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shadowHelper != null) {
            shadowHelper.unregister();
        }
    }

    public static void start(Context context, String categoryId, String title, int urlType, int sourceType, String firstPageDes, String secondPageDes) {
        // Passes null for the source and the category name, so those extras are left out of the
        // intent.
        startWithPageDes(context, categoryId, title, urlType, sourceType, null, null, firstPageDes, secondPageDes);
    }

    public static void startWithPageDes(Context context, String categoryId, String title, int urlType, int sourceType, String sourceFrom, String categoryString, String firstPageDes, String secondPageDes) {
        Intent intent = new Intent(context, NewStoreAppListActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("url_type", urlType);
        intent.putExtra("source_type", sourceType);
        intent.putExtra("key_current_page_first_des", firstPageDes);
        intent.putExtra("key_current_page_second_des", secondPageDes);
        // The category name and source are added only when non-empty, so the fragment receives
        // null rather than an empty string.
        if (!TextUtils.isEmpty(categoryString)) {
            intent.putExtra("category_string", categoryString);
        }
        if (!TextUtils.isEmpty(sourceFrom)) {
            intent.putExtra("source_from", sourceFrom);
        }
        context.startActivity(intent);
    }

}
