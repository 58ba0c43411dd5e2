/*
 * Holds a display name and a target url, and opens that url in whatever app handles ACTION_VIEW
 * for it. Subclasses preset url, or override openUrl and fall back to this one.
 */
package com.galtenor.kxqp.publicnumber;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class BasePublicNumber {
    public String name;
    public String url;

    public BasePublicNumber() {

    }

    /**
     * Returns true when the request was handled, which includes the offline case that only shows a
     * toast and a failed launch that is only logged. It returns false only when url is null or
     * empty.
     */
    public boolean openUrl(Context context) {
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            Toast.makeText(context, ResourceUtil2.getString(context, "net_unusable"), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (!TextUtils.isEmpty(this.url)) {
            try {
                Uri uri = Uri.parse(this.url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
            } catch (Exception e) {
                Log.e("BasePublicNumber", "jump: " + e);
            }
            return true;
        }
        return false;
    }
}
