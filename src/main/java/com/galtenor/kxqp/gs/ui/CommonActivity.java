/*
 * Hosts one of several fragments in the fl_content container, chosen by the integer "page" extra
 * of the launching intent, under a title bar whose back button calls onBackPressed. An optional
 * "title" extra replaces the default title text, and when the theme is enabled the theme colour
 * tints the header. Some pages copy further intent extras into the fragment's arguments. Page 3
 * also switches the window to landscape full screen and hides the top bar. No presenter is used.
 */
package com.galtenor.kxqp.gs.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;

public class CommonActivity extends GSBaseActivity<BasePresenter> {
    private View rootView;

    @Override
    protected View getLayout() {
        // rootView is cached because initId looks up every child view through it, so initId
        // depends on getLayout having run first.
        rootView = ResourceUtil2.getLayoutView(mContext, "common_acitivity");
        return rootView;
    }

    @Override
    public BasePresenter initPresenter() {
        // This activity has no presenter and only hosts fragments.
        return null;
    }

    @Override
    protected void initId() {
        ViewFinder finder = ViewFinder.getInstance(mContext);
        // The tag 6 is the number singleClick parses to recognise the back button, so the two
        // values must stay in step. fl_content gets tag -1, which matches no click case.
        finder.findViewByNameAndSetTag(rootView, "back", 6).setOnClickListener(this);
        finder.findViewByNameAndSetTag(rootView, "fl_content", -1);

        Intent intent = getIntent();


        String customTitle = intent.getStringExtra("title");

        TextView tvTitle = (TextView) TextViewUtils.findView("title", rootView);
        View frameLayoutView = TextViewUtils.findView("frameLayout_view", rootView);
        if (ThemeColors.isThemeEnabled(mContext)) {
            frameLayoutView.setBackgroundColor(ThemeColors.themeColor);
        }

        // A missing or empty "title" extra leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(customTitle)) {
            TextViewUtils.setText(tvTitle, customTitle, "title");
        }

        // Defaults to 0, so an intent without a "page" extra opens OfficialcommunityFragment.
        // Values outside 0 to 7 match no case and leave the container empty.
        int pageNumber = intent.getIntExtra("page", 0);

        switch (pageNumber) {
            case 0:
                // replace() discards whatever fragment is already in fl_content. None of these
                // transactions is added to the back stack.
                getSupportFragmentManager().beginTransaction().replace(SwipeResourceUtil.getId(mContext, "fl_content"), new OfficialcommunityFragment()).commit();
                break;
            case 1:
                getSupportFragmentManager().beginTransaction().replace(SwipeResourceUtil.getId(mContext, "fl_content"), new DownloadAssistanceFragment()).commit();
                break;
            case 2:
                // Pages 2 and 5 both show RankingListFragment with different arguments. Page 2
                // forwards prompt_text and two booleans, each false when absent. Page 5 forwards
                // source_from instead.
                RankingListFragment fragment2 = new RankingListFragment();
                Bundle bundle2 = new Bundle();
                Log.d("SettingActivity", "initId: " + intent.getStringExtra("category_id"));
                bundle2.putString("category_id", intent.getStringExtra("category_id"));
                bundle2.putString("prompt_text", intent.getStringExtra("prompt_text"));
                bundle2.putBoolean("showInLaunchPage", intent.getBooleanExtra("showInLaunchPage", false));
                bundle2.putBoolean("NOT_NEED_INSTALL_STYLE", intent.getBooleanExtra("NOT_NEED_INSTALL_STYLE", false));
                fragment2.setArguments(bundle2);
                getSupportFragmentManager().beginTransaction().replace(SwipeResourceUtil.getId(mContext, "fl_content"), fragment2).commit();

                break;
            case 3:
                Log.d("SettingActivity", "initId: " + intent.getStringExtra("pkg"));
                // Page 3 forces landscape, sets the window full screen and hides the "top" header,
                // so the free-install fragment gets the whole screen.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制横屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//WindowManager.LayoutParams.FLAG_FULLSCREEN是全屏的意思,
                TextViewUtils.setVisibility(TextViewUtils.findView("top", rootView), View.GONE);
                StartFreeInstallGameFramgment fragment = new StartFreeInstallGameFramgment();
                Bundle bundle = new Bundle();
                bundle.putString("image", intent.getStringExtra("image"));
                bundle.putString("pkg", intent.getStringExtra("pkg"));

                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(SwipeResourceUtil.getId(mContext, "fl_content"), fragment).commit();
                break;
            case 4:
                getSupportFragmentManager().beginTransaction().replace(SwipeResourceUtil.getId(mContext, "fl_content"), new ContactUsFragment()).commit();
                break;
            case 5:
                RankingListFragment fragment5 = new RankingListFragment();
                Bundle bundle5 = new Bundle();
                bundle5.putString("category_id", intent.getStringExtra("category_id"));
                bundle5.putString("source_from", intent.getStringExtra("source_from"));
                fragment5.setArguments(bundle5);
                getSupportFragmentManager().beginTransaction().replace(SwipeResourceUtil.getId(mContext, "fl_content"), fragment5).commit();

                break;
            case 6:
                GoogleSuiteDescFragment fragment6 = new GoogleSuiteDescFragment();
                getSupportFragmentManager().beginTransaction().replace(SwipeResourceUtil.getId(mContext, "fl_content"), fragment6).commit();
                break;
            case 7:
                // This page gets its fragment from a factory method rather than a constructor.
                UploadLogFragment uploadLogFragment = UploadLogFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(SwipeResourceUtil.getId(mContext, "fl_content"), uploadLogFragment).commit();
                break;
        }

    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void singleClick(View view) {
        // Parses the string tag set in initId. A clicked view with no tag would throw here.
        int id = Integer.valueOf(view.getTag().toString());
        switch (id) {
            case 6:
                onBackPressed();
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
