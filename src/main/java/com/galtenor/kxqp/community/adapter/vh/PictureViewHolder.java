/*
 * Shows one picture from rich content and opens an image preview on tap. bindData starts an image
 * load and keeps both the request and the RichData. onDetach clears the request and drops the
 * data, so a tap after detaching does nothing.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.rich.h5.RichData;
import com.galtenor.kxqp.community.widgets.photo.ImagePreviewHelper;

public class PictureViewHolder extends BaseMultiViewHolder implements View.OnClickListener {
    private final ImageView imageView;
    private Cancellable imageRequest;
    private RichData picture;

    public PictureViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.iv_pic);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, AdapterItem item) {
        if (item instanceof RichData) {
            RichData pictureItem = (RichData) item;

            picture = pictureItem;
            imageRequest = ImageLoader.with(itemView.getContext()).load(pictureItem.imageUrl).into(imageView);
        }
    }

    @Override
    public void onDetach() {
        if (imageRequest != null) {
            imageRequest.clear();
            imageRequest = null;
        }
        picture = null;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) return;
        // Covers taps before the first bind and after onDetach has cleared picture.
        if (picture == null) return;

        // The preview receives the whole image list and this picture's index, with imageView as
        // the source view.
        ImagePreviewHelper.showImages(v.getContext(), imageView, picture.imageList, picture.index);
    }
}
