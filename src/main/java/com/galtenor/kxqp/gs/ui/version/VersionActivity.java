/*
 * Shows the version screen by inflating the "activity_version" layout through ResourceUtil2 and
 * letting its back view close the activity. Clicks reach singleClick, which chooses an action from
 * the clicked view's integer tag. No presenter is created.
 */
package com.galtenor.kxqp.gs.ui.version;

import android.view.View;

import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class VersionActivity extends GSBaseActivity {

    private View layoutView;

    @Override
    protected View getLayout() {
        return (layoutView = ResourceUtil2.inflateLayout(this, "activity_version"));
    }

    @Override
    protected void initId() {
        View backView = findViewById(ResourceUtil2.getId(this, "back"));
        backView.setOnClickListener(this);
        // singleClick reads this tag as text and parses it, so tag 0 selects the finish branch.
        backView.setTag(0);
    }

    @Override
    public void singleClick(View v) {
        // Any tag other than 0 falls to the default branch and does nothing.
        int position = Integer.valueOf(v.getTag().toString());
        switch (position) {
            case 0:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }
}
