/*
 * Feeds the photo grid: cell 0 always opens the camera, and every later cell shows the photo at
 * list index position minus one. Both the row height and the width of the three columns come from
 * getItemWidth, which makes the cells square. Photo taps are passed to the registered
 * ItemClickListener with the grid position; camera taps start the camera with request code 1001,
 * which the hosting activity handles in onActivityResult.
 */
package com.galtenor.kxqp.photo_selector.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.photo_selector.bean.PhotoItem;
import com.galtenor.kxqp.photo_selector.entity.PhotoManager;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    private static final int VALUE_TYPE_SELF = 1;
    private static final int VALUE_TYPE_CAMERA = 0;

    private Activity activity;
    private ArrayList<PhotoItem> photos;
    private ItemClickListener listener;
    private int itemHeight = 0;
    private PhotoManager photoManager;

    public AlbumAdapter(Activity activity, ArrayList<PhotoItem> photos) {
        this.activity = activity;
        // A null or empty list is replaced by a new empty list, so photos is never null and
        // getCount is at least 1.
        if (photos == null || photos.size() == 0) {
            this.photos = new ArrayList<>();
        } else {
            this.photos = photos;
        }
        itemHeight = getItemWidth(this.activity);
        photoManager = PhotoManager.getInstance();
    }

    public static int getItemWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        // Three columns, each allowing for a margin of 2dp cut to whole pixels; at density 3.0
        // this is 1080 - 6 * 3 = 1062, and 1062 / 3 = 354 px per cell.
        int i = screenWidth - (int) (1.0F * context.getResources().getDisplayMetrics().density * 2) * 3;
        return i / 3;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the list from handing a camera cell back as convertView for a photo
        // cell, so the ItemHolder tag cast below holds.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VALUE_TYPE_CAMERA : VALUE_TYPE_SELF;
    }

    @Override
    public int getCount() {
        // one extra cell for the camera entry
        return photos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    public PhotoItem getPhoto(int position) {
        // position 0 is the camera entry
        if (position == 0) return null;
        return photos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        if (getItemViewType(position) == VALUE_TYPE_CAMERA) {
            final int cameraLayoutId = activity.getResources().getIdentifier("item_camera_ly", "layout", activity.getPackageName());
            // The camera cell is inflated fresh each time and ignores convertView; its tag is
            // cleared so it never carries an ItemHolder.
            view = LayoutInflater.from(activity).inflate(cameraLayoutId, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
            view.setTag(null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    photoManager.openCamera(activity, 1001);
                }
            });
        } else {
            ItemHolder holder;
            if (convertView == null) {
                int id = activity.getResources().getIdentifier("item_image_self_ly", "layout", activity.getPackageName());
                view = LayoutInflater.from(activity).inflate(id, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
                holder = new ItemHolder();
                id = SwipeResourceUtil.getId(activity, "iv_icon");
                if (id != 0) {
                    holder.image = view.findViewById(id);
                }

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }
            final PhotoItem item = getPhoto(position);
            final ItemHolder finalHolder = holder;
            // The click listener is rebound on each call because recycled cells move between
            // positions; it passes the grid position, which is one more than the photo's list
            // index.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (listener != null)
                        listener.onItemClick2(finalHolder.image, item, position);
                }
            });
            Log.d("AlbumAdapter", "path = " + item.path);
            // Loads the photo from its file path; a file that fails to load shows the ic_dele
            // drawable instead.
            ImageLoader.with(holder.image.getContext())
                    .load(new File(item.path))
                    .error(R.drawable.ic_dele)
                    .into(holder.image);
        }
        return view;
    }

    class ItemHolder {
        ImageView image;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick2(View view, PhotoItem photo, int position);
    }

    public void setPhotos(ArrayList<PhotoItem> photos) {
        if (photos == null || photos.size() == 0) {
            this.photos = new ArrayList<>();
        } else {
            this.photos = photos;
        }
        // Notifying the grid makes it redraw with the new list; null or empty input leaves only
        // the camera cell.
        notifyDataSetChanged();
    }
}
