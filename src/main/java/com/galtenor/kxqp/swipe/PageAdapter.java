package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

/**
 * The settings side of the swipe panel (FuncSwipe side 1). Page 0 chooses the screen side the
 * panel opens from ("swipe_direction": 0 left, 1 right); page 1 the side shown first
 * ("defaultPage": 0 apps, 1 settings). A tap saves the choice and makes the panel read it again.
 */
public class PageAdapter extends BaseAdapter {
    private static final String[] KEYS = {"swipe_direction", "defaultPage"};
    private static final String[][] LABELS = {{"swipe_side_left", "swipe_side_right"}, {"swipe_open_apps", "swipe_open_settings"}};

    private final Context context;
    private final int page;

    public PageAdapter(Context context, int page) {
        this.context = context;
        this.page = page;
    }

    @Override
    public int getCount() {
        return LABELS[page].length;
    }

    @Override
    public String getItem(int position) {
        return ResourceHelper.getString(context, LABELS[page][position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "swipe_page_item"), parent, false);
        }
        final String key = KEYS[page];
        TextView text = (TextView) view.findViewById(ResourceHelper.getId(context, "swipe_page_text"));
        text.setText(getItem(position));
        text.setSelected(SwipeConfig.getPrefs(context).getInt(key, 0) == position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwipeConfig.getPrefs(context).edit().putInt(key, position).commit();
                SwipeServicer.refresh(context);
            }
        });
        return view;
    }
}
