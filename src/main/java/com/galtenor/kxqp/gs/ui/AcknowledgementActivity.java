package com.galtenor.kxqp.gs.ui;

import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

/**
 * 致谢界面
 */
@Deprecated
public class AcknowledgementActivity extends GSBaseActivity<BasePresenter> {

    private View layoutView;

    @Override
    protected void initId() {
        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        // Tag 6 is the value singleClick matches to close the page; change both together.
        viewFinder.findViewByNameAndSetTag(layoutView, "back", 6).setOnClickListener(this);

        // Looked up by name at runtime; if the id is absent, getIdentifier gives 0 and
        // findViewById returns null, hence the null check below.
        int topRootId = mContext.getResources()
                .getIdentifier("top_fragment_root", "id", getPackageName());
        View topRoot = layoutView.findViewById(topRootId);

        if (ThemeColors.isStyleEnabled(mContext) && topRoot != null) {
            topRoot.setBackgroundColor(ThemeColors.themeColor);
        }
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected View getLayout() {
        layoutView = ResourceUtil2.inflateLayout(mContext, "acknowledgement");
        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void singleClick(View v) {
        // Every clickable view here must carry a numeric tag, or parsing throws.
        Integer whichPage = Integer.valueOf(v.getTag().toString());
        switch (whichPage) {
            case 6:
                finish();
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
