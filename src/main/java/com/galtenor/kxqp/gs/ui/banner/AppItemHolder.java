package com.galtenor.kxqp.gs.ui.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.ui.component.common.ImageLoadHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

/**
 * One row of BannerAppAdapter, kept as the row view's tag: the app's icon, name and download state.
 */
public class AppItemHolder {
    public final View itemView;
    public final ImageView icon;
    public final TextView name;
    public final TextView state;

    public AppItemHolder(View itemView) {
        this.itemView = itemView;
        icon = itemView.findViewById(R.id.iv_interest_app_icon);
        name = itemView.findViewById(R.id.tv_interest_app_name);
        state = itemView.findViewById(R.id.tv_interest_app_state);
        itemView.setTag(this);
    }

    public void bind(Context context, GaltenorAppInfo app) {
        name.setText(app.appName);
        ImageLoadHelper.loadImage(context, app.getIconPath(), icon);
        refresh(app);
    }

    /**
     * Shows the state of GaltenorAppInfo.downloadStatus: downloading with its percent, installed
     * (1, 5, 8), failed (12), else not downloaded.
     */
    public void refresh(GaltenorAppInfo app) {
        Context context = itemView.getContext();
        switch (app.getDownloadStatus()) {
            case 2:
                state.setText(context.getString(R.string.downloading) + " " + app.getDownloadProgress() + "%");
                break;
            case 1:
            case 5:
            case 8:
                state.setText(R.string.open);
                break;
            case 12:
                state.setText(R.string.retry);
                break;
            default:
                state.setText(R.string.download);
                break;
        }
    }
}
