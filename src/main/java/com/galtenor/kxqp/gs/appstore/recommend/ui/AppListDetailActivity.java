/*
 * Host activity that reads id, version, type and title from its launching intent in initId and
 * places one AppListDetailFragment, carrying those values as arguments, in the rl_container view.
 * Missing int extras become 0 and missing strings become null.
 */
package com.galtenor.kxqp.gs.appstore.recommend.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 榜单页面容器activity
 */
public class AppListDetailActivity extends DeepBaseActivity {
    private int id;
    private int version;
    private String type;

    private String title;
    @Override
    public String getLayoutName() {
        return "activity_applistdetail_layout";
    }

    @Override
    protected void initId() {
        id = getIntent().getIntExtra("id", 0);
        version = getIntent().getIntExtra("version", 0);
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        // Runs after the fields are read so the fragment's arguments carry the intent values.
        addListFragment();
    }

    /**
     * 装载列表容器
     */
    private void addListFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        AppListDetailFragment listFragment = new AppListDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("version", version);
        bundle.putString("type", type);

        bundle.putString("title", title);


        listFragment.setArguments(bundle);
        // Container id is resolved by name at runtime rather than through a generated constant.
        transaction.add(ResourceUtil2.getId(mContext, "rl_container"), listFragment);
        transaction.commit();
    }

    @Override
    public void onClick(int id) {

    }

}
