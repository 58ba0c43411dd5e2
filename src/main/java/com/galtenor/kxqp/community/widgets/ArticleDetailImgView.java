/*
 * Shows an article's images, either as one large picture that opens a preview when tapped or as a
 * three-column grid of thumbnails. The child views and grid adapter are built once in the
 * constructor. setData then picks which child is visible, so it can be called again on the same
 * view.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.ArticleImgAdapter;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.community.widgets.photo.ImagePreviewHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailImgView extends FrameLayout {

    private RecyclerView recyclerView;
    private ImageView imageView;

    private ArticleImgAdapter adapter;


    public ArticleDetailImgView(@NonNull Context context) {
        this(context, null);
    }

    public ArticleDetailImgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleDetailImgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this with attach set to true adds the layout as this frame's child, so both
        // lookups below search the inflated views.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_article_detail_img, this, true);
        recyclerView = view.findViewById(R.id.rv_img);
        imageView = view.findViewById(R.id.iv_img);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new ArticleImgAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null or empty list hides both children, one image uses the image view, and two or more go
     * to the grid, so at most one child is visible at a time.
     */
    public void setData(final List<String> images) {
        if(images == null || images.isEmpty()) {
            recyclerView.setVisibility(GONE);
            imageView.setVisibility(GONE);
            return;
        }
        int size = images.size();
        Context context = getContext();
        if(size == 1) {
            recyclerView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            Glide.with(context)
                    .load(images.get(0))
                    .override(800, 5000)
                    .fitCenter()
                    .into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // Opens the preview at index 0 of the full list, with the tapped image view as
                    // the source view.
                    ImagePreviewHelper.
                            showImages(view.getContext(), imageView, images, 0,
                                    800, 5000);
                }
            });
        } else {
            imageView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            List<AppScreenshot> screenshots = new ArrayList<>();
            for (String url : images) {
                // Each URL is wrapped as an AppScreenshot with 0 for both numeric arguments, since
                // the grid adapter takes that type.
                screenshots.add(new AppScreenshot(url, 0, 0));
            }
            adapter.submitList(screenshots);
        }
    }
}
