package com.galtenor.kxqp.swipe;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.AppLaunchHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;

/**
 * The rows of FoldActivity: the space's apps with icon and name (the swipe panel's item layout).
 * Tapping a row picks the app and shows the screen's confirm dialog (ll_folder_dialog); its sure
 * button starts the picked app and closes the folder, its cancel button only hides the dialog.
 */
public class FoldAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private final ArrayList<GaltenorAppInfo> apps;
    private final Activity activity;
    private GaltenorAppInfo picked;

    public FoldAdapter(Context context, ArrayList<GaltenorAppInfo> apps, Activity activity) {
        this.context = context;
        this.apps = apps != null ? apps : new ArrayList<GaltenorAppInfo>();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public GaltenorAppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = RecentAdapter.inflateItem(context, parent);
        }
        final GaltenorAppInfo app = getItem(position);
        RecentAdapter.ViewHolder holder = (RecentAdapter.ViewHolder) view.getTag();
        holder.position = position;
        holder.name.setText(app.getAppName());
        holder.icon.setImageBitmap(RecentAdapter.loadIcon(app));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                picked = app;
                View dialog = activity.findViewById(ResourceHelper.getId(context, "ll_folder_dialog"));
                if (dialog != null) {
                    dialog.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    /** The dialog's buttons: bt_sure starts the picked app, bt_cancel hides the dialog. */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        View dialog = activity.findViewById(ResourceHelper.getId(context, "ll_folder_dialog"));
        if (dialog != null) {
            dialog.setVisibility(View.GONE);
        }
        if (v.getId() == ResourceHelper.getId(context, "bt_sure") && picked != null) {
            GaltenorAppInfo app = picked;
            picked = null;
            PlatSdk.getInstance().startApp(context, app.getPath(), app.getAppPackageName());
            if (FoldActivity.fromFlag == 1) {
                AppLaunchHelper.onFolderClosed(context, FoldActivity.pkgName, true);
            }
            activity.finish();
        }
    }
}
