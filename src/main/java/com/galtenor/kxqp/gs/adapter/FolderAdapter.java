/*
 * Lists image folders for a picker, each row showing the folder name with its image count and a
 * thumbnail from the folder's mImageInformation path. Rows reuse views through a FolderViewHolder
 * stored in the view's tag.
 */
package com.galtenor.kxqp.gs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.bean.ImageFolder;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private Activity activity;
    private List<ImageFolder> folders;
    /**
     * A single holder field that each getView call overwrites; it only ever points at the row
     * currently being bound.
     */
    private FolderViewHolder holder;

    public FolderAdapter(Activity activity, List<ImageFolder> folders) {
        this.activity = activity;
        // A non-empty list is kept by reference. Otherwise the field ends up holding the argument
        // itself, which may be null, so getCount and getFolder check for null.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders = new ArrayList<>();
            this.folders = folders;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public ImageFolder getFolder(int position) {
        return (folders != null && folders.size() > 0) ? folders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView == null) {
            result = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("item_image_folder", "layout",
                    activity.getPackageName()), parent, false);
            holder = new FolderViewHolder();
            int iconResId = SwipeResourceUtil.getId(activity, "iv_icon");
            int nameResId = SwipeResourceUtil.getId(activity, "tv_item");
            holder.icon = result.findViewById(iconResId);
            holder.name = result.findViewById(nameResId);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (FolderViewHolder) result.getTag();
        }
        ImageFolder folder = folders.get(position);
        // The label is the name plus the image count in brackets, for example "Camera (12)".
        holder.name.setText(folder.name + " (" + folder.images.size() + ")");
        // The thumbnail comes from the folder's mImageInformation path, and ic_dele is shown if
        // that file fails to load.
        ImageLoader.with(holder.icon.getContext())
                .load(new File(folder.mImageInformation.path))
                .error(R.drawable.ic_dele)
                .into(holder.icon);
        return result;
    }

    class FolderViewHolder {
        ImageView icon;
        TextView name;
    }
}
