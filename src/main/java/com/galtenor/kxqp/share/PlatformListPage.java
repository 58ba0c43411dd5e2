/*
 * Builds the content view of the share dialog: inflates "share_platform_list", fills its grid with
 * a PlatformGridViewAdapter, and wires the cancel button to hide the dialog. The button background
 * is applied by calling setBackgroundDrawable through Reflecting on the Versioning class looked up
 * in the constructor, passing the drawable id, the button and the resources.
 */
package com.galtenor.kxqp.share;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.util.Reflecting;

public class PlatformListPage implements View.OnClickListener {
    private Context context;
    private PlatformGridViewAdapter adapter;
    private ShareDialog dialog;
    private Class versionClass;

    public PlatformListPage(Context context, ShareDialog dialog) {
        this.context = context;
        this.dialog = dialog;
        // Looked up once per page and used as the target of the reflective call in getview.
        versionClass = Reflecting.getClass("com.galtenor.kxqp.Versioning");
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // hidden only starts the hide animation; the dialog is dismissed when that animation ends.
        dialog.hidden();
    }

    /**
     * Each call inflates a new view and replaces the adapter field; ShareDialog calls it once, in
     * its constructor.
     */
    public View getview() {
        int resId = context.getResources().getIdentifier("share_platform_list", "layout", context.getPackageName());
        View hVersionView = LayoutInflater.from(context).inflate(resId, null);
        adapter = new PlatformGridViewAdapter(context, dialog);
        resId = context.getResources().getIdentifier("gridView", "id", context.getPackageName());
        GridView gridView = (GridView) hVersionView.findViewById(resId);
        gridView.setAdapter(adapter);
        Button btn = (Button) hVersionView.findViewById(context.getResources().getIdentifier("bt_cancel", "id", context.getPackageName()));
        resId = context.getResources().getIdentifier("classic_platform_corners_bg", "drawable", context.getPackageName());
        Reflecting.invokeMethod(new Class[]{int.class, View.class, Resources.class}, new Object[]{resId, btn, context.getResources()}, "setBackgroundDrawable", versionClass);
        btn.setOnClickListener(this);
        return hVersionView;
    }
}
