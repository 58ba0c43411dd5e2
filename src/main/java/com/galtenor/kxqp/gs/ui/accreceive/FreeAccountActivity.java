/*
 * Hosts one of several account or diamond screens in a single container, chosen by the "PAGER" int
 * extra. Optional extras set the title text and can hide the title bar and notification bar. Every
 * view lookup uses rootView, and only getLayout assigns it. A back view tagged 0 closes the
 * activity through singleClick.
 */
package com.galtenor.kxqp.gs.ui.accreceive;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.discover.user.EditInfoFragment;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.android.app.util.resource.ViewUtils;

/**
 * 领取免费账号页面
 */
public class FreeAccountActivity extends GSBaseActivity {

    private View rootView;

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initId() {
        // The container is found by its resource name at runtime, not by a generated id constant.
        int containerId = ResourceUtil2.getViewId(mContext, "container");
        Intent intent = getIntent();
        setupTitleBar(intent);
        Fragment frag;
        // A missing extra defaults to 1 (FreeAccountFragment). Values 1 to 5 each pick a screen;
        // any other value leaves the container empty. Only screens 4 and 5 get the "extraBundle"
        // bundle as arguments.
        int pagerType = intent.getIntExtra("PAGER", 1);
        Log.d(TAG, "initId: " + pagerType);
        switch (pagerType) {
            case 1:
                frag = FreeAccountFragment.newInstance();
                // replace, not add, so the container holds only the chosen fragment.
                getSupportFragmentManager().beginTransaction().replace(containerId, frag).commit();
                break;
            case 2:
                frag = MyFreeAccountFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(containerId, frag).commit();
                break;
            case 3:
                frag = BuyDiamondFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(containerId, frag).commit();
                break;
            case 4:
                frag = TakeDiamondFragment.newInstance();
                frag.setArguments(intent.getBundleExtra("extraBundle"));
                getSupportFragmentManager().beginTransaction().replace(containerId, frag).commit();
                break;
            case 5:
                frag = new EditInfoFragment();
                frag.setArguments(getIntent().getBundleExtra("extraBundle"));
                getSupportFragmentManager().beginTransaction().replace(containerId, frag).commit();
                break;
            default:
                break;
        }
        View back = ViewUtils.findView("back", rootView);
        if (back != null) {
            back.setOnClickListener(this);
            // Tag 0 is the value singleClick treats as a request to close.
            back.setTag(0);
        }

    }

    private void setupTitleBar(Intent intent) {
        String title = intent.getStringExtra("PAGER_TITLE");
        View vTitle = ViewUtils.findView("title", rootView);
        if (vTitle instanceof TextView) {
            // An empty or missing title leaves the layout's own title text in place.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) vTitle).setText(title);
            }
        }
        int pagerStyle = intent.getIntExtra("PAGER_STYLE", -1);
        // Styles 1 and 2 hide both bars; the default -1 and any other value keep them.
        if (pagerStyle == 1 || pagerStyle == 2) {
            View title_container = ViewUtils.findView("title_container", rootView);
            if (title_container != null) {
                title_container.setVisibility(View.GONE);
            }

            View notification_bar = ViewUtils.findView("notification_bar", rootView);
            if (notification_bar != null) {
                notification_bar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected View getLayout() {
        View view = ResourceUtil2.inflateLayout(getContext(), "activity_account_acitivity");
        // Kept for initId and setupTitleBar, which search this view for the container, title and
        // back views.
        rootView = view;
        return view;
    }

    @Override
    public void singleClick(View v) {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        // Only tag 0 (the back view) is handled; other tags do nothing.
        if (Integer.valueOf(tag.toString()) == 0) {
            finish();
        }
    }

    @Override
    public boolean customAnimation() {
        return false;
    }
}
