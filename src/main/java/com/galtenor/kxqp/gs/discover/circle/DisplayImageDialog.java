/*
 * Full-screen dialog that pages through a list of images and shows an "n/total" counter that
 * follows the current page. The caller sets the image list and starting index before the dialog is
 * first shown, because onCreate reads them once to build the pager and the counter. Tapping an
 * image closes the dialog, as does an outside touch or back.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.discover.circle.adapter.CircleImagePagerAdapter;
import com.galtenor.kxqp.gs.discover.circle.view.ViewPagerFixed;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;
import java.util.Locale;

public class DisplayImageDialog extends Dialog {

    private Context mContext;
    private List<String> mImageList;
    private TextView mNumTv;

    private ViewPagerFixed mViewPager;
    private int currentItem;

    public DisplayImageDialog(@NonNull Context context) {
        super(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"));
        mContext = context;
    }

    /**
     * Must be called before the dialog is first shown, since onCreate hands the list to the
     * adapter only once.
     */
    public void setmImageList(List<String> imageList) {
        mImageList = imageList;
    }

    /**
     * Zero-based index of the first page; the counter shows it plus one.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A window feature must be requested before content is set, which is why this comes well
        // before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(ResourceUtil2.getStyleId(mContext, "view_image_Dialog_new"));
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_circle_view_image, null);
        mNumTv = view.findViewById(R.id.tv_num);
        mViewPager = view.findViewById(R.id.vp_group);
        CircleImagePagerAdapter adapter = new CircleImagePagerAdapter(mContext, mImageList);
        adapter.setClickCallback(new CircleImagePagerAdapter.ClickCallback() {
            @Override
            public void onItemClick() {
                // The isShowing check keeps a tap from dismissing a dialog that is already closed.
                if (DisplayImageDialog.this.isShowing())
                    DisplayImageDialog.this.dismiss();
            }
        });
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!(mImageList == null || mImageList.size() <= 0)) {
                    // Converts the zero-based page to a one-based count, for example page 0 of
                    // four images shows "1/4".
                    mNumTv.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mImageList.size()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The counter is also set directly below, so it shows the starting page even when no page
        // change is reported for it.
        mViewPager.setCurrentItem(currentItem);
        // For a null or empty list, the counter keeps whatever text the layout gives it.
        if (!(mImageList == null || mImageList.size() <= 0)) {
            mNumTv.setText(String.format(Locale.getDefault(), "%d/%d", currentItem + 1, mImageList.size()));
        }
        setContentView(view);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        // dimAmount 1.0 fully darkens whatever lies behind the dialog, while alpha 1.0 keeps the
        // dialog itself opaque.
        lp.dimAmount = 1.0f;
        lp.alpha = 1.0f;
        window.setAttributes(lp);
    }
}
