/*
 * Builds a dialog that shows the download_qrcode drawable as a 200dp square centred in the
 * inherited container. Tapping the image opens the website through AboutActivity. Tapping the
 * container outside the image dismisses the dialog.
 */
package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.util.DensityUtil;

public class QRCodeDialog extends BaseDialogFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView img = new ImageView(context);
        // Both sides are converted from 200dp to pixels, so the image has the same physical size
        // on every screen density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 200.0F), DensityUtil.dpToPx(context, 200.0F));
        params.gravity = Gravity.CENTER;
        img.setLayoutParams(params);
        int id =  SwipeTheme.ResourceHelper.getIdOfDrawable(context,"download_qrcode");
        // Only a found drawable gets a click listener. Without one, the image is not clickable and
        // a tap on it reaches the container, which dismisses the dialog.
        if (id != 0) {
            img.setImageDrawable(context.getResources().getDrawable(id));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    AboutActivity.openWebsite(v.getContext());
                }
            });
        } else {
            Log.e("QRCodeDialog", "download_qrcode is not exist");
        }
        // When there is no container, the image is never added and nothing is shown.
        if (container != null) {
            container.addView(img);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    dismiss();
                }
            });
        }
    }
}
