/*
 * Hosts the APK and split-APK import tabs in a ViewPager linked to a custom tab bar. getLayout
 * inflates and stores rootView, and initId then finds views within it, so getLayout must run
 * first. Back presses go to the current tab's canBackPress. Tab titles come from each fragment's
 * getTitle, or from string resources when that title is empty.
 */
package com.galtenor.kxqp.gs.ui.folder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class ImportFromSDCardActivity extends GSBaseActivity {
    private ViewPager viewPager;
    private List<BaseImportableFragment> fragments;
    /**
     * Indexed by page position, so its order and length must match createFragments.
     */
    private int[] titleResIds = new int[]{R.string.apk, R.string.dir_split};
    private View rootView;

    @Override
    protected void initId() {
        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        // Tag 1 marks the back view so singleClick can recognise it.
        View back = viewFinder.findViewByNameAndSetTag(rootView,"back", 1);
        if (back != null) {
            back.setOnClickListener(this);
        }

        int tabId = ResourceHelper.getId(mContext, "tab_layout");
        int vpId = ResourceHelper.getId(mContext, "view_pager");
        ZmTabLayout tabLayout = (ZmTabLayout) rootView.findViewById(tabId);
        viewPager = (ViewPager) rootView.findViewById(vpId);

        // fragments must be filled before the adapter is attached, because getCount and getItem
        // read it.
        fragments = createFragments();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);

        // With the new store skin, the status area and top bar take the theme colour; either view
        // may be absent.
        if (ThemeColors.isNewStoreSkin(mContext)) {
            View statusbar = viewFinder.findViewByName("folder_top_status", rootView);
            if (statusbar != null) {
                statusbar.setBackgroundColor(ThemeColors.themeColor);
            }

            View topRoot = viewFinder.findViewByName("folder_top_root", rootView);
            if (topRoot != null) {
                topRoot.setBackgroundColor(ThemeColors.themeColor);
            }
        }
    }

    private List<BaseImportableFragment> createFragments() {
        List<BaseImportableFragment> fragmentList = new ArrayList<>();
        // The insertion order sets the tab order and must match titleResIds.
        fragmentList.add(LocalApkFragment.newInstance());
        fragmentList.add(LocalSplitApkFragment.newInstance());
        return fragmentList;
    }

    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "activity_folder");
        return rootView;
    }

    @Override
    public void singleClick(View view) {
        // The id comes from the view's tag, and only tag 1 (the back view) finishes the activity.
        int id = Integer.parseInt(view.getTag().toString());
        if (id == 1) {
            finish();
        }
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The pager position indexes straight into fragments, because getItem returns
        // fragments.get(i).
        BaseImportableFragment current = fragments.get(viewPager.getCurrentItem());
        if (current == null) {
            super.onBackPressed();
        } else if (current.canBackPress()) {
            super.onBackPressed();
        }
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter implements ZmTabLayout.TabViewProvider {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Fragment fragment = fragments.get(position);
            // The resource title is the default and is replaced by the fragment's own title when
            // that is not empty.
            String title = getString(titleResIds[position]);
            String shuffleOut = getString(R.string.dir_split);
            if (fragment instanceof BaseImportableFragment && !TextUtils.isEmpty(((BaseImportableFragment) fragment).getTitle())) {
                title = ((BaseImportableFragment) fragment).getTitle();
            }
            return title;
        }

        @Override
        public View getSelectedTabView(int position, ViewGroup parent, View convertView) {
            // A passed-in view is reused, and a tab item is inflated only when there is none.
            if (convertView == null) {
                int id = ResourceUtil2.getLayoutId(mContext, "ranking_zm_tab_item");
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(id, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(ResourceUtil2.getId(mContext, "item"));
            tv.setText(getPageTitle(position));
            // The selected tab is opaque white and bold; getNormalTabView uses partly transparent
            // white in the normal weight.
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            return convertView;
        }

        @Override
        public View getNormalTabView(int position, ViewGroup parent, View convertView) {
            if (convertView == null) {
                int id = ResourceUtil2.getLayoutId(mContext, "ranking_zm_tab_item");
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(id, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(ResourceUtil2.getId(mContext, "item"));
            tv.setText(getPageTitle(position));
            tv.setTextColor(Color.parseColor("#AAFFFFFF"));
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            return convertView;
        }
    }
}
