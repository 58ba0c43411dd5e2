/*
 * Displays a list of ThirdLink entries in a vertical RecyclerView inside a dialog that has a close
 * button. The constructor only stores the context, the links and the listener. The views and the
 * ThirdLinkAdapter are built in onCreate, which hands the listener to the adapter so that item
 * taps go straight to the caller.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.adapter.ThirdLinkAdapter;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class ThirdLinkDialog extends Dialog {
    private Context context;

    private List<ThirdLink> links;
    private RecyclerView recyclerView;
    private ThirdLinkAdapter adapter;
    private ItemClickListener listener;
    public ThirdLinkDialog(@NonNull Context context, List<ThirdLink> links, ItemClickListener listener) {
        // The theme is looked up by name at runtime through ResourceUtil2 instead of through R.
        super(context, ResourceUtil2.getStyleId(context, "pop_custom_dialog_theme"));
        init(context, links, listener);
    }

    private void init(Context context, List<ThirdLink> links, ItemClickListener listener) {
        this.context = context;
        this.links = links;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil2.d("ThirdLinkDialog", "onCreate");
        View convertView = LayoutInflater.from(context).inflate(R.layout.dialog_third_link, null);
        View linkView = convertView.findViewById(R.id.ll_third_link_container);
        // The container is forced visible, whatever visibility the layout declares.
        linkView.setVisibility(View.VISIBLE);
        setContentView(convertView);

        // The close button only dismisses; it does not call the item listener.
        convertView.findViewById(R.id.close_btn).setOnClickListener((click) -> {
            Tracker.onClick(click);
            dismiss();
        });

        recyclerView = convertView.findViewById(R.id.third_link_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new ThirdLinkAdapter(context, links);
        adapter.setOnItemClickListener(listener);
        // The adapter starts out in its collapsed state.
        adapter.setExpanded(false);
        recyclerView.setAdapter(adapter);
    }
}
