/*
 * Feeds a grid of app entries, each showing an icon and a name. setData filters out preinstalled
 * packages, and the filtered list becomes the backing list. getView reuses row views through a
 * holder tag, resets their look, and hands off to bindView, which loads the icon from a URL or a
 * local file path and sets the title.
 */
package com.galtenor.kxqp.gs.ui.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class GameGridAdapter extends BaseAdapter {

    private Context context;
    private List<GaltenorAppInfo> appList;

    public GameGridAdapter(Context context) {
        this.context = context;
        appList = new ArrayList<>();
    }

    /**
     * Removes preinstalled packages from the passed list itself through its iterator, so the list
     * must support removal and the caller sees the change. The same list object is then kept, not
     * a copy, and a null argument gives an empty list. No change notification is sent here.
     */
    public void setData(List<GaltenorAppInfo> list) {
        if (list != null) {
            for (ListIterator<GaltenorAppInfo> iterator = list.listIterator(); iterator.hasNext(); ) {
                GaltenorAppInfo next = iterator.next();
                if (PluginUtil.isPreinstalledPackage(next.getAppPackageName())) {
                    iterator.remove();
                }
            }
        }
        appList = list != null ? list : new ArrayList<GaltenorAppInfo>();
        
    }

    public GaltenorAppInfo getAppInfo(int pos) {
        return appList.get(pos);
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int i) {
        return appList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView iconView;
        TextView titleView;

        GameViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, SwipeResourceUtil.getResourceId(context, "grid_item"), null);
            iconView = (ImageView) view.findViewById(SwipeResourceUtil.getId(context, "game_icon"));
            titleView = (TextView) view.findViewById(SwipeResourceUtil.getId(context, "game_title"));
            viewHolder = new GameViewHolder(view);
            viewHolder.iconView = iconView;
            viewHolder.titleView = titleView;
            view.setTag(viewHolder);
        } else {
            viewHolder = (GameViewHolder) view.getTag();
            // Only reused views get the one-line, six-em limit; together with the alpha and color
            // reset below, this undoes any styling a previous row left on the view.
            viewHolder.titleView.setLines(1);
            viewHolder.titleView.setMaxEms(6);
        }
        viewHolder.iconView.setAlpha(1.0F);
        viewHolder.titleView.setTextColor(Color.BLACK);
        bindView(viewHolder, i);
        return view;
    }

    private void bindView(GameViewHolder viewHolder, int i) {
        // An out-of-range position leaves the view's old content in place.
        if (i < 0 || i >= appList.size()) {
            return;
        }
        GaltenorAppInfo appInfo = appList.get(i);
        String title = appInfo.getAppName();
        String iconPath = appInfo.getAppIconPath();

        if (viewHolder.iconView != null && !TextUtils.isEmpty(iconPath)) {
            // Any path beginning with http (so https too) is loaded by the image loader with
            // corner radius 12 and a default placeholder; anything else is decoded as a local
            // file.
            if (iconPath.startsWith("https") || iconPath.startsWith("http")) {
                ImageLoader.with(context).load(iconPath).roundedCorners(12).placeholder(com.mibelor.ggspace.main.R.drawable.default_icon).into(viewHolder.iconView);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                // When decoding fails, as for a missing file, the icon keeps what the view showed
                // before; the same holds for an empty icon path.
                if (bitmap != null) {
                    viewHolder.iconView.setImageBitmap(com.galtenor.kxqp.gs.util.BitmapUtil.roundCorners(bitmap, 12));
                }
            }
        }
        viewHolder.titleView.setText(title);
    }

    class GameViewHolder {

        View itemView;
        ImageView iconView;
        TextView titleView;

        public GameViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
