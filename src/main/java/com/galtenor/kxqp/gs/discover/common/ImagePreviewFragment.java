package com.galtenor.kxqp.gs.discover.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.gs.discover.photoview.PhotoView;

/**
 * A page-sized preview of the one image URL in the "image" argument, zoomable; a tap closes it (it is added
 * on the back stack over the page).
 */
public class ImagePreviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true);
        PhotoView photoView = new PhotoView(inflater.getContext());
        root.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String image = getArguments() == null ? null : getArguments().getString("image");
        Glide.with(this).load(image).into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    getParentFragmentManager().popBackStack();
                }
            }
        });
        return root;
    }
}
