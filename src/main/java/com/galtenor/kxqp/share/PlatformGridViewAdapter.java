/*
 * Feeds a grid of share platforms to the share dialog, one cell per name from Platform.getNames.
 * Each cell's label and logo come from resources named after the platform, "<name>" as a string
 * and "logo_<name>" as a drawable. A cell is clickable only if its platform app is installed or
 * the name is "ad_about". A click builds the ShareExcute object by reflection on first use, calls
 * its execushare method with the platform name, then starts the dialog's hide animation. resId is
 * a scratch field reused by every resource lookup.
 */
package com.galtenor.kxqp.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.Reflecting;

public class PlatformGridViewAdapter extends BaseAdapter implements View.OnClickListener, View.OnFocusChangeListener {

    private final Context context;
    private String[] platforms;
    private int resId;
    private Object shareExecutor;
    private ShareDialog shareDialog;

    public PlatformGridViewAdapter(Context context) {
        this(context, null);
    }

    public PlatformGridViewAdapter(Context context, ShareDialog dialog) {
        this.context = context;
        // Names are computed once here, so apps installed or removed later show up only in a new
        // adapter; a null result from getNames gives an empty grid through getCount.
        this.platforms = Platform.getNames(context);
        this.shareDialog = dialog;
    }

    @Override
    public int getCount() {
        return (platforms != null) ? platforms.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return platforms[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean foundPlat = false;
        boolean installed = false;
        String pkgname = null;
        ViewHolder holder;
        // Only new cells look up the layout and child views; recycled cells reuse the ViewHolder
        // stored as their tag.
        if (convertView == null) {
            resId = context.getResources().getIdentifier("share_platform_list_item", "layout", context.getPackageName());
            convertView = LayoutInflater.from(context).inflate(context.getResources().getLayout(resId), null);
            holder = new ViewHolder();
            resId = context.getResources().getIdentifier("logoImageView", "id", context.getPackageName());
            holder.logoImageView = (ImageView) convertView.findViewById(resId);
            resId = context.getResources().getIdentifier("nameTextView", "id", context.getPackageName());
            holder.nameTextView = (TextView) convertView.findViewById(resId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;
        holder.platname = platforms[position];

        // A platform with no matching string or drawable gives id 0, which getString and
        // getDrawable reject with Resources.NotFoundException.
        resId = context.getResources().getIdentifier(platforms[position], "string", context.getPackageName());
        holder.nameTextView.setText(context.getResources().getString(resId));

        resId = context.getResources().getIdentifier("logo_" + platforms[position], "drawable", context.getPackageName());
        holder.logoImageView.setBackgroundDrawable(context.getResources().getDrawable(resId));

        // Names outside this list leave pkgname null, and that null is what the install check
        // receives.
        if ("googleplus".equalsIgnoreCase(holder.platname)) {
            pkgname = "com.google.android.apps.plus";
        } else if ("facebook".equalsIgnoreCase(holder.platname)) {
            pkgname = "com.facebook.katana";
        } else if ("wechat".equalsIgnoreCase(holder.platname) || "wechatmoments".equalsIgnoreCase(holder.platname)) {
            pkgname = "com.tencent.mm";
        } else if ("qq".equalsIgnoreCase(holder.platname)) {
            pkgname = "com.tencent.mobileqq";
        } else if ("ad_about".equalsIgnoreCase(holder.platname)) {
            foundPlat = true;
        }
        if (!foundPlat) {
            installed = isInstalled(pkgname);
        }
        if (installed || foundPlat) {
            convertView.setEnabled(true);
            convertView.setOnClickListener(this);
            convertView.setOnFocusChangeListener(this);
        } else {
            convertView.setEnabled(false);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The executor is built once per adapter and reused; if reflection yields null the click
        // does nothing and the dialog stays open.
        if (shareExecutor == null) {
            shareExecutor = Reflecting.getObj(Context.class, context, "com.galtenor.kxqp.share.exec.ShareExcute");
            if (shareExecutor == null) {
                return;
            }
        }
        // The platform name comes from the clicked cell's ViewHolder, which getView refreshed on
        // the last bind.
        String ret = (String) Reflecting.invokeMethod(new Class[]{String.class}, new Object[]{((ViewHolder) v.getTag()).platname}, "execushare", shareExecutor);
        // shareDialog is null when the one-argument constructor was used, and then nothing is
        // hidden.
        if (shareDialog != null) {
            shareDialog.hidden();
        }
    }

    private boolean isInstalled(String pkgname) {
        return GSUtil.isPackageInstalled(context, pkgname);
    }

    static class ViewHolder {
        public ImageView logoImageView;
        public TextView nameTextView;
        public String platname;
        public Integer position;
    }

    /**
     * Only forwards the focus change to Tracker.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);
        ViewHolder holder = (ViewHolder) v.getTag();
    }
}
