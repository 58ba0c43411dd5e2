package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of the space on the swipe panel's recent ring, in the order given to setApps. A tap
 * starts the app in the space and closes the panel.
 */
public class RecentAdapter extends BaseAdapter {
    private final Context context;
    private final List<GaltenorAppInfo> apps = new ArrayList<GaltenorAppInfo>();

    /** Tag of an item view; position is the index of its app in the adapter. */
    public static class ViewHolder {
        public int position;
        public ImageView icon;
        public View mask;
        public TextView name;
    }

    public RecentAdapter(Context context) {
        this.context = context;
    }

    public void setApps(List<GaltenorAppInfo> list) {
        apps.clear();
        if (list != null) {
            apps.addAll(list);
        }
        notifyDataSetChanged();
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
            view = inflateItem(context, parent);
        }
        final GaltenorAppInfo app = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.position = position;
        holder.name.setText(app.getAppName());
        holder.icon.setImageBitmap(loadIcon(app));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlatSdk.getInstance().startApp(context, app.getPath(), app.getAppPackageName());
                SwipeView.hideSwipe(false);
            }
        });
        return view;
    }

    /** An item view of the layout swipe_app_item, tagged with its ViewHolder. */
    static View inflateItem(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "swipe_app_item"), parent, false);
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) view.findViewById(ResourceHelper.getId(context, "swipe_item_icon"));
        holder.mask = view.findViewById(ResourceHelper.getId(context, "swipe_item_mask"));
        holder.name = (TextView) view.findViewById(ResourceHelper.getId(context, "swipe_item_name"));
        view.setTag(holder);
        return view;
    }

    /** The icon the app list holds, else the saved icon file. */
    static Bitmap loadIcon(GaltenorAppInfo app) {
        Bitmap icon = app.getAppIcon();
        if (icon == null && app.getIconPath() != null) {
            icon = BitmapFactory.decodeFile(app.getIconPath());
        }
        return icon;
    }
}
