/*
 * Backs a three-column photo grid whose first cell is a camera tile and whose other cells show
 * images from the list. Position 0 maps to no image and every later position maps to
 * images.get(position - 1), which getCount, getImage and getItemViewType all rely on. The camera
 * tile asks for camera permission and then opens the camera through PhotoManager; image cells load
 * the file into their icon and pass taps to the ItemClickListener. Each cell is as tall as one
 * grid column is wide, computed once when the adapter is built.
 */
package com.galtenor.kxqp.gs.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.gs.bean.ImageInformation;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.photo_selector.entity.PhotoManager;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<ImageInformation> images;
    private PhotoManager photoSelector;
    private ItemClickListener listener;
    /**
     * Set once from getColumnWidth, so every cell stays as tall as a column is wide even if the
     * screen width changes later.
     */
    private int itemHeight;

    public AlbumAdapter(Activity activity, ArrayList<ImageInformation> images) {
        this.activity = activity;
        // A null or empty list is swapped for a fresh empty one, so images is never null; a
        // non-empty list is kept by reference, not copied.
        if (images != null && images.size() != 0) {
            this.images = images;
        } else {
            this.images = new ArrayList<>();
        }
        itemHeight = getColumnWidth(activity);
        photoSelector = PhotoManager.getInstance();
    }

    /**
     * Splits the screen width into three columns after taking off three gaps of about 2dp each.
     * Example: width 1080 and density 3 give gap 6, margin 18, and (1080 - 18) / 3 = 354 pixels.
     */
    public static int getColumnWidth(Context context) {
        //手机屏幕宽度
        int screenWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
        //手机dpi
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        //单元格间距
        float gap = context.getResources().getDisplayMetrics().density * 2f;
        //留白宽度
        int marginWidth = 3 * (int) gap;
        //三格单元格
        return (screenWidthPixels - marginWidth) / 3;
    }

    @Override
    public int getCount() {
        // One extra slot for the camera tile, so 5 images give a count of 6.
        return images.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    /**
     * Returns null for the camera slot; position 3 returns images.get(2).
     */
    public ImageInformation getImage(int position) {
        if (position == 0) {
            return null;
        }
        return images.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The two view types keep the list from handing a camera view back into the image branch,
     * which expects a ViewHolder2 tag.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result = null;
        if (getItemViewType(position) == 0) {
            // The camera tile is inflated again on every call and ignores convertView.
            result = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("item_camera_ly", "layout",
                    activity.getPackageName()), parent, false);
            result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            // A null tag marks this view as having no holder, unlike the image cells.
            result.setTag(null);
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    PermissionHelper.requestCameraPermission(activity, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // 1001 is the request code handed to PhotoManager.openCamera.
                            photoSelector.openCamera(activity, 1001);
                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(activity, R.string.please_granted_camera_permission_for_normal_fun, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            ViewHolder2 holder = null;
            if (convertView == null) {
                result = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("item_image_self_ly", "layout",
                        activity.getPackageName()), parent, false);
                result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                holder = new ViewHolder2();
                int iconResId = SwipeResourceUtil.getId(activity, "iv_icon");
                // The icon is only looked up when the resource id resolves to something other than
                // 0.
                if (iconResId != 0) {
                    holder.icon = result.findViewById(iconResId);
                }
                result.setTag(holder);
            } else {
                result = convertView;
                // Only type-1 views reach here, so the tag is the ViewHolder2 set when the view
                // was created.
                holder = (ViewHolder2) result.getTag();
            }
            final ImageInformation info = getImage(position);
            final ViewHolder2 finalHolder = holder;
            // The listener is set again on every bind so a recycled view reports its current image
            // and position, not those of an earlier row.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (listener != null) {
                        listener.onItemClick(finalHolder.icon, info, position);
                    }
                }
            });
            Log.d("AlbumAdapter", "path = " + info.path);
            // If the file cannot be loaded, the ic_dele drawable is shown instead.
            ImageLoader.with(holder.icon.getContext())
                    .load(new File(info.path))
                    .error(R.drawable.ic_dele)
                    .into(holder.icon);
        }
        return result;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Follows the constructor's rule: null or empty becomes an empty list. The grid then redraws,
     * with the camera tile still first.
     */
    public void updateImages(ArrayList<ImageInformation> images) {
        if (images != null && images.size() != 0) {
            this.images = images;
        } else {
            this.images = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(View view, ImageInformation imageInformation, int index);
    }

    class ViewHolder2 {
        ImageView icon;
    }
}
