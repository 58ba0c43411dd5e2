/*
 * Feeds the folder-list popup: each row shows a folder's cover image and its name with its photo
 * count. Rows are recycled through a FolderHolder stored as the row's tag.
 */
package com.galtenor.kxqp.photo_selector.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.photo_selector.bean.PhotoFolder;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * One holder field is reused across getView calls and always refers to the row currently being
     * bound.
     */
    private FolderHolder holder;
    private List<PhotoFolder> folders;

    public FolderAdapter(Activity activity, List<PhotoFolder> list) {
        this.activity = activity;
        if (list == null || list.size() <= 0) {
            folders = new ArrayList<>();
            folders = list;
        } else {
            folders = list;
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so an adapter given null simply shows an empty list.
        return folders == null
                ? 0
                : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public PhotoFolder getFolder(int position) {
        // Returns null when there are no folders; otherwise the position is used as a direct index
        // into the list.
        return (folders == null || folders.size() <= 0)
                ? null
                : folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final int layoutId = activity.getResources().getIdentifier("item_image_folder", "layout", activity.getPackageName());
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            holder = new FolderHolder();
            final int imgId = SwipeResourceUtil.getId(activity, "iv_icon");
            final int nameId = SwipeResourceUtil.getId(activity, "tv_item");
            holder.cover = convertView.findViewById(imgId);
            holder.name = convertView.findViewById(nameId);
            convertView.setTag(holder);
        } else {
            holder = (FolderHolder) convertView.getTag();
        }
        final PhotoFolder folder = folders.get(position);
        // Row text has the form "name (count)", e.g. a folder with 12 photos named Camera reads
        // "Camera (12)".
        holder.name.setText(folder.name + " (" +folder.photos.size() + ")");
        // The cover is loaded from its file path, with ic_dele shown if the load fails.
        ImageLoader.with(holder.cover.getContext())
                .load(new File(folder.cover.path))
                .error(R.drawable.ic_dele)
                .into(holder.cover);
        return convertView;
    }

    class FolderHolder {
        ImageView cover;
        TextView name;
    }
}
