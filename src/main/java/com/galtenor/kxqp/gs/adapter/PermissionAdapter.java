/*
 * Binds permission entries to list rows built from a layout resolved by name at runtime. The base
 * adapter calls convert for each row, which casts the item to PermissionBean and hands it to
 * bindPermissionItem. That method sets the icon from the permission key, the name and description
 * text, the line limit and a granted or not-granted status image.
 */
package com.galtenor.kxqp.gs.adapter;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.bean.PermissionBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.List;

public class PermissionAdapter extends CommonBaseAdapter {
    @Override
    protected void convert(ViewHolder viewHolder, Object o, int position) {
        // Items that are not PermissionBean instances fail this cast with ClassCastException.
        bindPermissionItem(viewHolder, (PermissionBean) o, position);
    }

    public PermissionAdapter(Context context, List datas, boolean isFlag) {
        super(context, datas, isFlag);
    }

    @Override
    protected int getItemLayoutId() {
        return ResourceUtil2.getLayoutId(mContext, "permission_dialog_list_item_layout_v2");
    }

    protected void bindPermissionItem(ViewHolder viewHolder, PermissionBean permissionBean, int position) {
        LogUtil2.d("PermissionAdapter", " permissionBean:" + permissionBean);

        ImageView icon = (ImageView) viewHolder.findView(ResourceUtil2.getId(mContext, "iv_icon"));
        // The key is compared against known permission strings, and a null key throws here. Write
        // and manage external storage share one icon, as do phone state and the installed-apps
        // permission.
        if(permissionBean.key.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || permissionBean.key.equals("android.permission.MANAGE_EXTERNAL_STORAGE")){
            icon.setImageResource(R.drawable.permission_storage_v2);
        } else if(permissionBean.key.equals(Manifest.permission.READ_PHONE_STATE)) {
            icon.setImageResource(SwipeResourceUtil.getIdOfDrawable(mContext, "phone_state_v2"));
        } else if(permissionBean.key.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            icon.setImageResource(SwipeResourceUtil.getIdOfDrawable(mContext, "permission_location_v2"));
        } else if(permissionBean.key.equals(Manifest.permission.CAMERA)) {
            icon.setImageResource(R.drawable.camera_permission_icon);
        } else if(permissionBean.key.equals("NOTIFICATION_PERMISSION")) {
            icon.setImageResource(R.drawable.notification_permission_icon);
        } else if (permissionBean.key.equals("com.android.permission.GET_INSTALLED_APPS")) {
            icon.setImageResource(SwipeResourceUtil.getIdOfDrawable(mContext, "phone_state_v2"));
        } else {
            // Any other key is used directly as a drawable name, so a permission whose key matches
            // a drawable name needs no branch of its own.
            icon.setImageResource(SwipeResourceUtil.getIdOfDrawable(mContext, permissionBean.key));
        }

        TextView name = (TextView) viewHolder.findView(ResourceUtil2.getId(mContext, "tv_name"));
        name.setText(permissionBean.name);

        TextView content = (TextView) viewHolder.findView(ResourceUtil2.getId(mContext, "tv_content"));
        content.setText(permissionBean.content);

        // Both branches set both the line limit and the ellipsis, so a recycled row that was
        // multi-line before is fully reset when it becomes single-line.
        if(permissionBean.multiLine) {
            content.setMaxLines(Integer.MAX_VALUE);
            content.setEllipsize(null);
        } else {
            content.setMaxLines(1);
            content.setEllipsize(TextUtils.TruncateAt.END);
        }

        ImageView status = (ImageView) viewHolder.findView(ResourceUtil2.getId(mContext, "iv_status"));
        // Granted shows the selected checkbox image; not granted shows the clear button image.
        if (permissionBean.grant) {
            status.setImageResource(R.drawable.checkbox_select);
        } else {
            status.setImageResource(R.drawable.btn_clear);
        }
    }
}
