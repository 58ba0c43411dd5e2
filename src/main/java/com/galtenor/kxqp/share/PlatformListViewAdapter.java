/*
 * Lists share platforms as rows for ShareActivity, one row per name from Platform.getNames, with
 * label and logo taken from "<name>" and "logo_<name>" resources. A row is enabled and clickable
 * only if its platform app is installed or the name is "ad_about"; otherwise both listeners are
 * removed. A click makes sure Reflecting has a class loader, builds the ShareExcute object by
 * reflection on first use, and calls its execushare method with the row's platform name. The row
 * name is then logged, and the dialog is hidden if one was given. resId is a scratch field reused
 * by every resource lookup.
 */
package com.galtenor.kxqp.share;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.Reflecting;

public class PlatformListViewAdapter extends BaseAdapter implements View.OnClickListener, View.OnFocusChangeListener {

    private final Context context;
    private String[] platforms;
    private int resId;
    private Object shareExecutor;
    private ShareDialog shareDialog;

    public PlatformListViewAdapter(Context context) {
        this(context, null);
    }

    public PlatformListViewAdapter(Context context, ShareDialog dialog) {
        this.context = context;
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
        // Only new rows inflate "ly_set_item" and look up their child views; recycled rows reuse
        // the ViewHolder stored as their tag.
        if (convertView == null) {
            resId = context.getResources().getIdentifier("ly_set_item", "layout", context.getPackageName());
            convertView = LayoutInflater.from(context).inflate(context.getResources().getLayout(resId), null);
            holder = new ViewHolder();
            resId = context.getResources().getIdentifier("iv_app_ic", "id", context.getPackageName());
            holder.logoImageView = (ImageView) convertView.findViewById(resId);
            resId = context.getResources().getIdentifier("tx_label", "id", context.getPackageName());
            holder.nameTextView = (TextView) convertView.findViewById(resId);
            // The typeface is set once when the row is created, so recycled rows keep it.
            holder.nameTextView.setTypeface(SwipeResourceUtil.getTypeface(context));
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
            convertView.setOnClickListener(null);
            convertView.setOnFocusChangeListener(null);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (shareExecutor == null) {
            // Reflecting.mClassLoader is static, so setting it here to the application's loader
            // also affects every later reflective lookup in the process.
            if (Reflecting.mClassLoader == null) {
                Reflecting.mClassLoader = context.getApplicationContext().getClassLoader();
            }
            shareExecutor = Reflecting.getObj(Context.class, context, "com.galtenor.kxqp.share.exec.ShareExcute");
            // If ShareExcute cannot be built the click does nothing, and the next click tries
            // again.
            if (shareExecutor == null) {
                return;
            }
        }
        ViewHolder holder = (ViewHolder) v.getTag();

        // The platform name comes from the clicked row's ViewHolder, set on the last bind in
        // getView.
        String ret = (String) Reflecting.invokeMethod(new Class[]{String.class}, new Object[]{holder.platname}, "execushare", shareExecutor);
        String isOpen[] = {"facebook", "twitter"};
        // Logs the platform name at error level under the tag "Tongjisdk" on every click that
        // reaches this point.
        Log.e("Tongjisdk", holder.platname);
        // ShareActivity passes a null dialog, so a row click there shares without closing the
        // page.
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

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);
        ViewHolder holder = (ViewHolder) v.getTag();
    }
}
