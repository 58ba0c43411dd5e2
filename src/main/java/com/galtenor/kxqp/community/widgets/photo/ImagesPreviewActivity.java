/*
 * Hosts an ImageGalleryPreview as the whole content view and passes it the ImgInfo list and start
 * index from the launching Intent. launch clamps the index and turns off the window transition, so
 * the gallery's own enter animation is what appears. The gallery's dismiss task finishes the
 * activity, again without a window transition. Back presses go to the gallery first.
 */
package com.galtenor.kxqp.community.widgets.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.im.floating.FloatingListener;

import java.util.ArrayList;

/**
 * 图片预览Activity。
 * <p>
 * 可以从大图的位置进入，支持左右滑动切换和缩放。
 */
public class ImagesPreviewActivity extends BaseActivity implements FloatingListener {
    private ImageGalleryPreview galleryPreview;

    /**
     * 启动相册预览效果。
     *
     * @param context       启动的上下文
     * @param list          图片信息列表
     * @param currentIndex 当前选择的图片
     */
    public static void launch(Context context, ArrayList<ImgInfo> list, int currentIndex) {
        if (context == null || list == null || list.isEmpty()) {
            return;
        }
        // For example, index 7 for a 5-item list becomes 4, and -1 becomes 0.
        currentIndex = currentIndex < 0 ? 0 : currentIndex;
        currentIndex = currentIndex >= list.size() ? list.size() - 1 : currentIndex;
        Intent intent = new Intent(context, ImagesPreviewActivity.class);
        intent.putExtra("index", currentIndex);
        intent.putParcelableArrayListExtra("data", list);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<ImgInfo> list = null;
        int current = 0;
        Intent intent = getIntent();
        if (intent != null) {
            list = getIntent().getParcelableArrayListExtra("data");
            current = getIntent().getIntExtra("index", 0);
        }
        // A missing list closes the activity at once. An empty list still reaches showImages,
        // which ignores it.
        if (list == null) {
            finish();
            return;
        }

        if (galleryPreview == null) {
            galleryPreview = new ImageGalleryPreview(this);
            galleryPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            galleryPreview.setDismissTask(new Runnable() {
                @Override
                public void run() {
                	finish();
                	overridePendingTransition(0, 0);
                }
            });
        }

        setContentView(galleryPreview);
        StatusBarHelper.setupStatusBar(getWindow());

        galleryPreview.showImages(list, current);
    }

    @Override
    public void onBackPressed() {
        // If the gallery does not consume back, for example because no page view was found, the
        // default handling finishes the activity.
        if (!galleryPreview.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void singleClick(View v) {

    }
}
