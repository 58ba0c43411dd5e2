/*
 * Hosts a list fragment under a title bar with a back button. The subclass names the title string
 * resource and creates the fragment, which is placed in the content container. The activity itself
 * uses no presenter.
 */
package com.galtenor.kxqp.task.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

public abstract class CommonListActivity extends SteepBaseActivity {
    @Override
    protected void initViews() {
        super.initViews();
        View back = findView("back");
        // Tag 1 marks the back button for singleClick, which finishes the activity when it sees
        // this tag.
        back.setTag(1);
        back.setOnClickListener(this);
        TextView tvTitle = (TextView) findView("tv_title");
        // The title is set only when a resource name is given, so an empty name keeps the layout's
        // default text.
        if (!TextUtils.isEmpty(getTitleResName())) {
            tvTitle.setText(ResourceUtil2.getString(context, getTitleResName()));
        }
        BaseListFragment listFragment = createListFragment();
        // If createListFragment returns null, the content container stays empty.
        if (listFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourceUtil2.getId(context, "fl_content"), listFragment)
                    .commit();
        }
    }

    @Override
    public void singleClick(View v) {
        int value = (int) v.getTag();
        if (value == 1) {
            finish();
        }
    }

    @Override
    protected String getLayoutName() {
        return "activity_common_list";
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    public abstract String getTitleResName();

    public abstract BaseListFragment createListFragment();
}
