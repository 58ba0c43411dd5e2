/*
 * Hosts the personal home page of one user. It reads user_id from the launching intent, parses it
 * to an int with NumberUtil, and places a PersonalHomeFragment for that id into fl_content of the
 * recommend_activity_container layout. The base-class hooks get no presenter, no custom animation
 * and a deepStatus of true.
 */
package com.galtenor.kxqp.gs.discover.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.community.ui.PersonalHomeFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

/** 用户界面 */
public class UserActivity extends GSBaseActivity {

    private PersonalHomeFragment userFragment;
    private String userId;
    private View layoutView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The user_id is the community rid whose home page the fragment shows.
        userId = intent.getStringExtra("user_id");
        userFragment = PersonalHomeFragment.newInstance(NumberUtil.parseInt(userId));

        // replace removes any fragment already in fl_content and tags this one as UserFragment for
        // later lookup.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceHelper.getId(this, "fl_content"), userFragment, "UserFragment").commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initId() {

    }

    @Override
    protected View getLayout() {
        // The inflated view is kept in layoutView as well as returned to the base class.
        layoutView = ResourceUtil2.inflate(mContext, "recommend_activity_container");
        return layoutView;
    }

    @Override
    public void singleClick(View v) {

    }

    @Override
    public BasePresenter initPresenter() {
        return null;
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
