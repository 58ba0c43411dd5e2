/*
 * A 189dp-square loading dialog the user cannot dismiss, built on BaseLayoutDialog from the
 * "dialog_choose_google_account" layout, with an animated image loaded into "iv_loading".
 */
package com.galtenor.kxqp.gs.dialog;

import com.android.app.util.resource.ViewUtils;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class GoogleAccountDialog extends BaseLayoutDialog {

    public GoogleAccountDialog(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "dialog_choose_google_account";
    }

    @Override
    protected void onContentReady(View content) {
        // Neither back nor an outside tap closes it, so whatever code shows it must also dismiss
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ImageView imageView = (ImageView) ViewUtils.findView("iv_loading", content);
        ImageLoader.with(getContext()).load(R.drawable.gif_google_account).into(imageView);
    }

    @Override
    protected int getDialogWidth(WindowManager windowManager) {
        return DensityUtil.dip2px(getContext(), 189f);
    }

    @Override
    protected int getDialogHeight(WindowManager windowManager) {
        return DensityUtil.dip2px(getContext(), 189f);
    }
}
