package com.galtenor.kxqp.gs.view.folder;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rows of the folder FileBrowser shows: its folders, then its APK files, each with its name. */
public class FileAdapter extends BaseAdapter {
    private final Context context;
    private final List<File> files = new ArrayList<>();

    public FileAdapter(Context context) {
        this.context = context;
    }

    public void setFiles(List<File> list) {
        files.clear();
        files.addAll(list);
        notifyDataSetChanged();
    }

    /** The file of that row, or null past the end. */
    public File getFile(int position) {
        return position >= 0 && position < files.size() ? files.get(position) : null;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return getFile(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ResourceUtil2.inflateLayout(context, "item_folder_file");
        }
        File file = files.get(position);
        TextView name = convertView.findViewById(ResourceUtil2.getId(context, "tv_file_name"));
        TextView info = convertView.findViewById(ResourceUtil2.getId(context, "tv_file_info"));
        name.setText(file.getName());
        info.setText(file.isDirectory() ? "" : Formatter.formatFileSize(context, file.length()));
        return convertView;
    }
}
