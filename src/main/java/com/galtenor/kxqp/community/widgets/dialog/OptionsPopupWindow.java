/*
 * Lists string options in a bottom popup that dims the host Activity while it is open. The
 * constructor sizes the ListView popup to the screen width less 24 dp and makes it focusable and
 * closable by outside touches. It also wires the dismiss listener and the adapter. setOptions()
 * supplies the strings and the selection listener. showWithDimming() halves the window alpha and
 * shows the popup, and each dismissal restores alpha to 1. An item tap closes the popup first and
 * then reports its position.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用底部选项PopupWindow
 */
public class OptionsPopupWindow extends PopupWindow {

    /**
     * Holds the Activity passed to the constructor, which is the only place it is assigned; the
     * dim and undim code casts it back to Activity.
     */
    private final Context activity;

    private final List<String> options = new ArrayList<>();
    private OptionsAdapter adapter;
    private final ListView listView;
    private OnOptionSelectedListener selectionListener;
    private final int hintColor;
    private final int selectedColor;

    public OptionsPopupWindow(Activity activity) {
        super(activity);

        this.activity = activity;

        listView = new ListView(this.activity);
        setContentView(listView);

        // Leaves 12 dp on each side; for example, a 1080 px display at density 3 gives 1080 - 72 =
        // 1008 px.
        setWidth(activity.getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dpToPx(this.activity, 24f));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(ResourcesCompat.getDrawable(this.activity.getResources(), R.drawable.bg_popup_options, this.activity.getTheme()));
        setAnimationStyle(R.style.pop_window_translate_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        registerDismissListener();
        setupList();

        hintColor = Color.parseColor("#999999");
        selectedColor = Color.parseColor("#10B8A1");
    }

    /**
     * Undoes the dimming from showWithDimming(); it runs on every dismissal, whether from an item
     * tap or an outside touch.
     */
    private void registerDismissListener() {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置窗口背景透明度
                Window window = ((Activity)activity).getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1.0f;
                window.setAttributes(params);
            }
        });
    }

    private void setupList() {
        adapter = new OptionsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // The popup is dismissed, and the window alpha restored, before the listener runs.
                OptionsPopupWindow.this.dismiss();
                if (selectionListener != null) {
                    selectionListener.onSelected(position);
                }
            }
        });
    }

    public void showWithDimming(View attachView) {
        Window window = ((Activity)activity).getWindow();
        //设置窗口背景透明度
        WindowManager.LayoutParams params = window.getAttributes();
        // Half alpha makes the whole Activity window translucent while the popup is up.
        params.alpha = 0.5f;
        window.setAttributes(params);
        showAtLocation(attachView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(activity, 20f));
    }

    /**
     * A null list keeps the previous options, yet the listener is still replaced and the list
     * refreshed.
     */
    public void setOptions(List<String> text, OnOptionSelectedListener listener) {
        if (text != null) {
            options.clear();
            options.addAll(text);
        }
        selectionListener = listener;
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the shared options list directly, so changes show only after notifyDataSetChanged().
     */
    class OptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a fresh 48 dp TextView on each call and ignores convertView.
            TextView view = new TextView(activity);
            view.setText(options.get(position));
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activity, 48f)));
            // The last row gets hintColor and the others get selectedColor; with ["Edit",
            // "Delete", "Cancel"], only "Cancel" uses hintColor.
            view.setTextColor(position == getCount() - 1 ? hintColor : selectedColor);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(16);

            return view;
        }
    }

    /**
     * Receives the tapped row's index into the list given to setOptions().
     */
    public interface OnOptionSelectedListener {
        void onSelected(int position);
    }
}
