/*
 * Shows a full-screen dialog that pages through images with a ViewPager. It keeps a position
 * counter such as "2/5" and, when saving is enabled, a button that saves the current image.
 * onCreate reads the URLs, image items and start index once to build the adapter and counter, so
 * callers must set them through the setters before the dialog is first shown.
 */
package com.galtenor.kxqp.ui.detail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.GalleryImageSaver;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;
import java.util.Locale;

public class ImagePreviewDialog extends Dialog {
    private Activity activity;
    private Bitmap thumbnail;
    private TextView numberText;
    private RelativeLayout groupLayout;
    private ViewPager imagePager;
    private String[] imageUrls;
    private List<ImageItem> imageList;
    /**
     * Zero-based page shown first; the counter displays this value plus one.
     */
    private int startIndex;

    private boolean saveEnabled;

    private MakeMoneySharePopup.OnShareItemClickListener callback;

    public void setImages(List<ImageItem> images) {
        this.imageList = images;
    }

    /**
     * Returns this so setImageUrls and setStartIndex can be chained before show.
     */
    public ImagePreviewDialog setImageUrls(String[] url) {
        this.imageUrls = url;
        return this;
    }

    public ImagePreviewDialog setStartIndex(int index) {
        this.startIndex = index;
        return this;
    }

    public ImagePreviewDialog(Activity activity, Bitmap thumbnail, MakeMoneySharePopup.OnShareItemClickListener listener) {
        // Looks up the no-title dialog theme by resource name, then keeps the thumbnail and share
        // listener.
        this(activity, ResourceUtil2.getStyle(activity, "theme_dialog_no_title2"));
        this.thumbnail = thumbnail;
        this.callback = listener;
    }

    public ImagePreviewDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*****无标题*****/
        Window dialogWindow = getWindow();
        // Requested before setContentView below, because a window rejects feature requests once
        // its content is set.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setWindowAnimations(ResourceUtil2.getStyle(activity, "view_image_Dialog")); // 设置退出动画
        View view = ResourceUtil2.inflateLayout(activity, "layout_bit_view_image");

        LogUtil2.d("ImageDialog", "imagesize = " + imageList);

        View saveView = view.findViewById(R.id.v_save_img);
        // The save button appears only when saveEnabled is true; otherwise GONE removes it from
        // the layout.
        if (saveEnabled) {
            saveView.setVisibility(View.VISIBLE);
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // Reads the page at click time, so the image saved is whichever page the user
                    // has swiped to.
                    int currentItem = imagePager.getCurrentItem();
                    // Saves only an index inside imageUrls, e.g. page 2 with three URLs saves
                    // imageUrls[2]; any page past the end of the URL array does nothing.
                    if (currentItem >= 0 && currentItem < imageUrls.length) {
                        GalleryImageSaver.saveImage(activity, imageUrls[currentItem]);
                    }
                }
            });
        } else {
            saveView.setVisibility(View.GONE);
        }
        /*****初始化*****/
        numberText = view.findViewById(ResourceUtil2.getId(activity, "tv_num"));
        groupLayout = (RelativeLayout) view.findViewById(ResourceUtil2.getId(activity, "rl_gp"));
        /*****Group*****/
        ViewPager groupViewPager = (ViewPager) view.findViewById(ResourceUtil2.getId(activity, "vp_group"));
        this.imagePager = groupViewPager;
        groupViewPager.setAdapter(new ImagePagerAdapter(activity, this, imageUrls, imageList));
        groupViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                if (imageUrls != null && imageUrls.length > 0) {
                    // Converts the zero-based page to one-based text, so page 1 with four URLs
                    // shows "2/4"; the total comes from imageUrls, not imageList.
                    numberText.setText(String.format(Locale.getDefault(), "%d/%d", arg0 + 1, imageUrls.length));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Opens at startIndex and writes the counter here so it is right before any swipe, e.g.
        // startIndex 0 with three URLs shows "1/3".
        groupViewPager.setCurrentItem(startIndex);
        if (imageUrls != null && imageUrls.length > 0) {
            numberText.setText(String.format(Locale.getDefault(), "%d/%d", startIndex + 1, imageUrls.length));
        }

        setContentView(view);//对话框布局
        // Tapping outside or pressing back closes the dialog.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        /*****设置对话框大小*****/
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; //设置高度
        lp.gravity = Gravity.CENTER;//设置位置
        lp.dimAmount = 1.0f;//设置阴暗度
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
    }

}
