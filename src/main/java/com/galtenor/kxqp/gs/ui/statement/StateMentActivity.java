/*
 * Shows a static statement screen inflated from the "activity_statement" layout, and needs no
 * presenter. Its only control is an optional back view tagged 0, which singleClick routes to
 * finish.
 */
package com.galtenor.kxqp.gs.ui.statement;

import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class StateMentActivity extends GSBaseActivity {

    private View layoutView;

    @Override
    protected void initId() {
        View back = findViewById(ResourceUtil2.getId(this, "back"));
        if (back != null) {
            back.setOnClickListener(this);
            // Tag 0 is the value that singleClick's switch matches to close the screen.
            back.setTag(0);
        }
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected View getLayout() {
        layoutView = ResourceUtil2.inflateLayout(this, "activity_statement");
        return layoutView;
    }

    @Override
    public void singleClick(View view) {
        // Every view routed here must carry a tag whose text parses as an integer. Any other
        // integer falls through the switch and does nothing.
        int type = Integer.valueOf(view.getTag().toString());
        switch (type) {
            case 0:
                this.finish();
                break;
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
